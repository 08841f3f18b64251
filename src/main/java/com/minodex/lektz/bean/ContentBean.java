package com.minodex.lektz.bean;

/**
 * One spine item of the book: ID is the manifest id (the key into Common.mediaOverlayContents),
 * URL the absolute path of its content file.
 */
public class ContentBean {

	private String ID;
	private String URL;

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public String getURL() {
		return URL;
	}

	public void setURL(String uRL) {
		URL = uRL;
	}
}
