/*
 * Holds one review as strings with no parsing; each field is null until its setter runs. Being
 * Serializable, it can travel inside BookDetailBean's review list.
 */
package com.minodex.lektz.bean;

import java.io.Serializable;

/**
 * One reader review of a book. RevRating is the server's text ("1" to "5" or "null").
 */
public class ReviewBean implements Serializable {

	/**
	 * Fixed so a serialized review stays readable after edits to this class that keep its fields
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String date;
	private String revRating;
	private String revTitle;
	private String revContent;
	private String revUserName;

	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	/**
	 * May return the text "null", which is not a Java null, so callers must test for both before
	 * using it as a number.
	 */
	public String getRevRating() {
		return revRating;
	}
	public void setRevRating(String revRating) {
		this.revRating = revRating;
	}
	public String getRevTitle() {
		return revTitle;
	}
	public void setRevTitle(String revTitle) {
		this.revTitle = revTitle;
	}
	public String getRevContent() {
		return revContent;
	}
	public void setRevContent(String revContent) {
		this.revContent = revContent;
	}
	public String getRevUserName() {
		return revUserName;
	}
	public void setRevUserName(String revUserName) {
		this.revUserName = revUserName;
	}
}
