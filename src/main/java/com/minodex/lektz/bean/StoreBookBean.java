package com.minodex.lektz.bean;

import java.io.Serializable;

/**
 * A related book shown under the book detail. Nothing fills these beans yet.
 */
public class StoreBookBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String bookName;
	private String author;
	private String thumbnailUrl;

	public String getBookName() {
		return bookName;
	}
	public String getAuthor() {
		return author;
	}
	public String getThumbnailUrl() {
		return thumbnailUrl;
	}
}
