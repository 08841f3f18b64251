package com.minodex.lektz.bean;

/**
 * A tab of the store pager: its id and the title shown on the tab strip.
 */
public class TabBean {

	private String id;
	private String title;

	public void setId(String id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
}
