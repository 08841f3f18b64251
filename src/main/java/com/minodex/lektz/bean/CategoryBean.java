/*
 * Holds one category's id, name, group and book count as strings. Unlike BookDetailBean, the
 * fields start null, so a getter for anything not yet set returns null.
 */
package com.minodex.lektz.bean;

/**
 * A store category. BooksCount is the server's text.
 */
public class CategoryBean {

	private String categoryId;
	private String categoryName;
	private String categoryGroup;
	private String booksCount;

	public String getCategoryId() {
		return categoryId;
	}
	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}
	public String getCategoryName() {
		return categoryName;
	}
	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}
	public String getCategoryGroup() {
		return categoryGroup;
	}
	public void setCategoryGroup(String categoryGroup) {
		this.categoryGroup = categoryGroup;
	}
	/**
	 * Returned exactly as set; a caller that needs a number must parse it and handle text that is
	 * not one.
	 */
	public String getBooksCount() {
		return booksCount;
	}
	public void setBooksCount(String booksCount) {
		this.booksCount = booksCount;
	}
}
