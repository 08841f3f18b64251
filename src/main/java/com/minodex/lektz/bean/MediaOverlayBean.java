/*
 * Pairs an id string with a media overlay string, both null until set, with plain accessors only.
 */
package com.minodex.lektz.bean;

public class MediaOverlayBean {

	private String id;
	private String mediaoverlay;

	public void setID(String id) {
		this.id = id;
	}

	public String getID() {
		return this.id;
	}

	public String getMediaoverlay() {
		return this.mediaoverlay;
	}

	public void setMediaoverlay(String param) {
		this.mediaoverlay = param;
	}
}
