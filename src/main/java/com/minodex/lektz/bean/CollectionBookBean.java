/*
 * Serializable record of a book in a collection: ids, descriptive metadata, file and thumbnail
 * locations, DRM status and id, an action string and an ISBN, each a String with a plain getter
 * and setter. Values are stored as given without checks or conversion, so all typing and
 * validation happen in the code that fills or reads the bean.
 */
package com.minodex.lektz.bean;

import java.io.Serializable;

public class CollectionBookBean implements Serializable{

	/**
	 * With the serialVersionUID fixed at 1L, previously serialized instances stay readable only
	 * while the fields remain compatible. Changing field types without changing this id can make
	 * stored objects fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	private String bookId;
	/**
	 * Written through setCollectonBookId, spelled as it stands, and read through
	 * getCollectionBookId. Callers must use those exact names.
	 */
	private String collectionBookId;
	private String Description;
	private String DrmStatus;
	private String LaunchDate;
	private String OrderId;
	private String DateAdded;
	private String Author;
	private String FilePath;
	private String ThumbnailUrl;
	private String Title;
	private String Category;
	private String FileType;
	private String BookType;
	private String DrmId;
	private String userId;
	/**
	 * Action is an opaque string: the bean gives it no meaning and does not restrict its values.
	 */
	private String Action;
	/**
	 * Kept as a String, so leading zeros and a trailing X survive. No length or checksum check is
	 * made here.
	 */
	private String ISBN;
	
	
	
	public String getBookId() {
		return bookId;
	}
	public void setBookId(String bookId) {
		this.bookId = bookId;
	}
	public String getCollectionBookId() {
		return collectionBookId;
	}
	public void setCollectonBookId(String collectionBookId) {
		this.collectionBookId = collectionBookId;
	}
	public String getDescription() {
		return Description;
	}
	public void setDescription(String description) {
		Description = description;
	}
	public String getDrmStatus() {
		return DrmStatus;
	}
	public void setDrmStatus(String drmStatus) {
		DrmStatus = drmStatus;
	}
	public String getLaunchDate() {
		return LaunchDate;
	}
	public void setLaunchDate(String launchDate) {
		LaunchDate = launchDate;
	}
	public String getOrderId() {
		return OrderId;
	}
	public void setOrderId(String orderId) {
		OrderId = orderId;
	}
	public String getDateAdded() {
		return DateAdded;
	}
	public void setDateAdded(String dateAdded) {
		DateAdded = dateAdded;
	}
	public String getAuthor() {
		return Author;
	}
	public void setAuthor(String author) {
		Author = author;
	}
	public String getFilePath() {
		return FilePath;
	}
	public void setFilePath(String filePath) {
		FilePath = filePath;
	}
	public String getThumbnailUrl() {
		return ThumbnailUrl;
	}
	public void setThumbnailUrl(String thumbnailUrl) {
		ThumbnailUrl = thumbnailUrl;
	}
	public String getTitle() {
		return Title;
	}
	public void setTitle(String title) {
		Title = title;
	}
	public String getCategory() {
		return Category;
	}
	public void setCategory(String category) {
		Category = category;
	}
	public String getFileType() {
		return FileType;
	}
	public void setFileType(String fileType) {
		FileType = fileType;
	}
	public String getBookType() {
		return BookType;
	}
	public void setBookType(String bookType) {
		BookType = bookType;
	}
	public String getDrmId() {
		return DrmId;
	}
	public void setDrmId(String drmId) {
		DrmId = drmId;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getAction() {
		return Action;
	}
	public void setAction(String action) {
		Action = action;
	}
	public String getISBN() {
		return ISBN;
	}
	public void setISBN(String ISBN) {
		this.ISBN = ISBN;
	}
	
	
	
}
