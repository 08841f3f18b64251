/*
 * Holds a banner's id and image URL as strings; only the URL can be read back.
 */
package com.minodex.lektz.bean;

/**
 * A store banner image.
 */
public class BannerBean {

	private String id;
	private String url;

	public void setId(String id) {
		this.id = id;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
}
