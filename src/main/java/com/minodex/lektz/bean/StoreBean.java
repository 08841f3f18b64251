/*
 * Holds one store's id, name, URL, logo, book count and user id as strings that start null. The id
 * and store URL can only be set, not read, here.
 */
package com.minodex.lektz.bean;

/**
 * A publisher store. BooksCount is the server's text; "0" means an empty store.
 */
public class StoreBean {

	private String id;
	private String name;
	private String storeURL;
	private String storeLogo;
	private String booksCount;
	private String userId;

	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setStoreURL(String storeURL) {
		this.storeURL = storeURL;
	}
	public String getStoreLogo() {
		return storeLogo;
	}
	public void setStoreLogo(String storeLogo) {
		this.storeLogo = storeLogo;
	}
	/**
	 * Text rather than a number; an empty store comes as "0", so compare with equals instead of
	 * parsing.
	 */
	public String getBooksCount() {
		return booksCount;
	}
	public void setBooksCount(String booksCount) {
		this.booksCount = booksCount;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
}
