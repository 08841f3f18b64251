package com.minodex.media;

/**
 * One &lt;par&gt; of a SMIL media overlay: the text fragment it highlights and the audio clip that
 * reads it.
 */
public class MediaOverlayNode {

	// The text element's src as written in the SMIL file, "page.xhtml#elementId".
	private String txtPath;
	// Absolute file path of the audio clip.
	private String audioSrc;
	// Clip start and end in seconds.
	private float stint;
	private float endint;

	public MediaOverlayNode(String txtPath, String audioSrc, float stint, float endint) {
		this.txtPath = txtPath;
		this.audioSrc = audioSrc;
		this.stint = stint;
		this.endint = endint;
	}

	public String getTxtPath() {
		return txtPath;
	}

	public String getAudioSrc() {
		return audioSrc;
	}

	public float getStint() {
		return stint;
	}

	public float getEndint() {
		return endint;
	}
}
