package com.minodex.media;

import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Reads EPUB 3 media overlay (SMIL) files. Each call to collectArrayListValues appends the
 * &lt;par&gt; elements of one SMIL file, in document order, to the list returned by getMediaList.
 */
public class MediaOverlay {

	private static final String TAG = "MediaOverlay";

	private ArrayList<MediaOverlayNode> mediaList = new ArrayList<MediaOverlayNode>();

	public ArrayList<MediaOverlayNode> getMediaList() {
		return mediaList;
	}

	/**
	 * Parses the SMIL file at smilPath and appends one node per &lt;par&gt; that has a text
	 * element. Audio sources are resolved against the SMIL file's folder.
	 */
	public void collectArrayListValues(String smilPath) {
		InputStream in = null;
		try {
			File smilFile = new File(smilPath);
			File smilFolder = smilFile.getParentFile();
			in = new FileInputStream(smilFile);
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(in, null);

			boolean inPar = false;
			String txtPath = null, audioSrc = null;
			float clipBegin = 0f, clipEnd = Float.MAX_VALUE;

			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG) {
					String name = localName(parser.getName());
					if ("par".equals(name)) {
						inPar = true;
						txtPath = null;
						audioSrc = null;
						clipBegin = 0f;
						// Without clipEnd the clip runs to the end of the audio file.
						clipEnd = Float.MAX_VALUE;
					} else if (inPar && "text".equals(name)) {
						txtPath = parser.getAttributeValue(null, "src");
					} else if (inPar && "audio".equals(name)) {
						String src = parser.getAttributeValue(null, "src");
						if (src != null)
							audioSrc = resolvePath(smilFolder, src);
						String begin = parser.getAttributeValue(null, "clipBegin");
						String end = parser.getAttributeValue(null, "clipEnd");
						if (begin != null)
							clipBegin = parseClockValue(begin);
						if (end != null)
							clipEnd = parseClockValue(end);
					}
				} else if (event == XmlPullParser.END_TAG) {
					if ("par".equals(localName(parser.getName()))) {
						if (txtPath != null)
							mediaList.add(new MediaOverlayNode(txtPath, audioSrc, clipBegin, clipEnd));
						inPar = false;
					}
				}
				event = parser.next();
			}
		} catch (Exception e) {
			Log.e(TAG, "collectArrayListValues " + smilPath, e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}

	private static String localName(String name) {
		int i = name.indexOf(':');
		return i >= 0 ? name.substring(i + 1) : name;
	}

	/**
	 * Turns an href relative to the SMIL folder ("../audio/p1.mp3") into an absolute path.
	 */
	private static String resolvePath(File folder, String src) {
		try {
			return folder.toURI().resolve(src).normalize().getPath();
		} catch (IllegalArgumentException e) {
			// Not a valid URI reference (for instance an unescaped space): join as a plain path.
			return new File(folder, src).getAbsolutePath();
		}
	}

	/**
	 * SMIL clock value in seconds: full clock "h:mm:ss.f", partial clock "mm:ss.f", or a
	 * timecount "12.5", "12.5s", "1500ms", "2min", "1h".
	 */
	static float parseClockValue(String value) {
		String v = value.trim();
		if (v.contains(":")) {
			String[] parts = v.split(":");
			float seconds = 0f;
			for (String part : parts)
				seconds = seconds * 60f + Float.parseFloat(part);
			return seconds;
		}
		if (v.endsWith("ms"))
			return Float.parseFloat(v.substring(0, v.length() - 2)) / 1000f;
		if (v.endsWith("min"))
			return Float.parseFloat(v.substring(0, v.length() - 3)) * 60f;
		if (v.endsWith("h"))
			return Float.parseFloat(v.substring(0, v.length() - 1)) * 3600f;
		if (v.endsWith("s"))
			return Float.parseFloat(v.substring(0, v.length() - 1));
		return Float.parseFloat(v);
	}
}
