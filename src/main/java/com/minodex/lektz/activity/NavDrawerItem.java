package com.minodex.lektz.activity;

/**
 * One row of the navigation drawer: a title and an optional counter shown beside it.
 */
public class NavDrawerItem {

	private String title;
	private String count = "0";
	private boolean isCounterVisible = false;

	public NavDrawerItem(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public boolean getCounterVisibility() {
		return isCounterVisible;
	}

	public String getCount() {
		return count;
	}
}
