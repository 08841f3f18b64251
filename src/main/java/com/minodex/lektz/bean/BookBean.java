/*
 * Holds one book record as plain String fields, each with a getter and a setter and no logic,
 * validation or conversion of its own. Every value, including ids, dates and flags such as DRM or
 * public status, is kept exactly as set, so the code that fills or reads the bean does all parsing
 * and comparison. Unlike several other beans in this package it does not implement Serializable,
 * so it cannot be passed where a Serializable is required.
 */
package com.minodex.lektz.bean;

public class BookBean {

	/**
	 * Every field starts as null and stays null until its setter is called. No getter substitutes
	 * a default, so readers must handle null for any field the producer did not fill.
	 */
	private String bookId;
	private String bookType;
	/**
	 * Kept apart from bookType: setting one never changes the other, so code reading either one
	 * only sees what was passed to that field's own setter.
	 */
	private String bookTypeNew;
	private String bookShowType;
	private String bookTitle;
	private String bookThumbnailUrl;
	private String bookAuthor;
	private String bookDescription;
	/**
	 * Dates here and in bookDateAdded are opaque strings with no format imposed by the bean, so
	 * any parsing must agree with the format the producer stored.
	 */
	private String bookLaunchDate;
	private String bookCategory;
	private String bookDrm;
	private String bookPublic;
	private String bookDateAdded;
	private String bookFileType;
	private String bookFilePath;
	private String bookOrderId;
	/**
	 * userId, collectionBookId and collectionBookStatus tie the book to a collection entry, but
	 * the bean never checks that the three values belong together.
	 */
	private String userId;
	private String collectionBookId;
	private String collectionBookStatus;
	private String isbn;


    public String getIsbn() {
        return isbn;
    }

    public void setIsbn(String isbn) {
        this.isbn = isbn;
    }

    public String getCollectionBookStatus() {
		return collectionBookStatus;
	}
	public void setCollectionBookStatus(String collectionBookStatus) {
		this.collectionBookStatus = collectionBookStatus;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getBookId() {
		return bookId;
	}
	public String getBookType() {
		return bookType;
	}
	public String getBookShowType() {
		return bookShowType;
	}
	public String getBookTitle() {
		return bookTitle;
	}
	public String getBookThumbnailUrl() {
		return bookThumbnailUrl;
	}
	public String getBookAuthor() {
		return bookAuthor;
	}
	public String getBookDescription() {
		return bookDescription;
	}
	public String getBookLaunchDate() {
		return bookLaunchDate;
	}
	public String getBookCategory() {
		return bookCategory;
	}
	public String getBookDrm() {
		return bookDrm;
	}
	public String getBookPublic() {
		return bookPublic;
	}
	public String getBookDateAdded() {
		return bookDateAdded;
	}
	public String getBookFileType() {
		return bookFileType;
	}
	public String getBookFilePath() {
		return bookFilePath;
	}
	public String getBookOrderId() {
		return bookOrderId;
	}
	public String getCollectionBookId() {
		return collectionBookId;
	}
	public void setCollectionBookId(String collectionBookId) {
		this.collectionBookId = collectionBookId;
	}
	public void setBookId(String bookId) {
		this.bookId = bookId;
	}
	public void setBookType(String bookType) {
		this.bookType = bookType;
	}
	public void setBookShowType(String bookShowType) {
		this.bookShowType = bookShowType;
	}
	public String getBookTypeNew() {
		return bookTypeNew;
	}
	public void setBookTypeNew(String bookTypeNew) {
		this.bookTypeNew = bookTypeNew;
	}
	public void setBookTitle(String bookTitle) {
		this.bookTitle = bookTitle;
	}
	public void setBookThumbnailUrl(String bookThumbnailUrl) {
		this.bookThumbnailUrl = bookThumbnailUrl;
	}
	public void setBookAuthor(String bookAuthor) {
		this.bookAuthor = bookAuthor;
	}
	public void setBookDescription(String bookDescription) {
		this.bookDescription = bookDescription;
	}
	public void setBookLaunchDate(String bookLaunchDate) {
		this.bookLaunchDate = bookLaunchDate;
	}
	public void setBookCategory(String bookCategory) {
		this.bookCategory = bookCategory;
	}
	public void setBookDrm(String bookDrm) {
		this.bookDrm = bookDrm;
	}
	public void setBookPublic(String bookPublic) {
		this.bookPublic = bookPublic;
	}
	public void setBookDateAdded(String bookDateAdded) {
		this.bookDateAdded = bookDateAdded;
	}
	public void setBookFileType(String bookFileType) {
		this.bookFileType = bookFileType;
	}
	public void setBookFilePath(String bookFilePath) {
		this.bookFilePath = bookFilePath;
	}
	public void setBookOrderId(String bookOrderId) {
		this.bookOrderId = bookOrderId;
	}
	
	/**
	 * Declared after the accessors but behaves like every other field: null until set, then stored
	 * as given.
	 */
	private String bookRefundStatus;
	
	
	public void setBookRefundStatus(String bookRefundStatus) {
		this.bookRefundStatus = bookRefundStatus;
	}

	public String getBookRefundStatus() {
		return bookRefundStatus;
	}
	
	
	/**
	 * The time-bound flag and its start date are two independent strings that neither setter
	 * links, so a start date can be present while the flag is null, or the reverse.
	 */
	private String booktimebound;
	private String booktimeboundstartdate;
	public String getBooktimebound() {
		return booktimebound;
	}
	public void setBooktimebound(String booktimebound) {
		this.booktimebound = booktimebound;
	}
	public String getBooktimeboundstartdate() {
		return booktimeboundstartdate;
	}
	public void setBooktimeboundstartdate(String booktimeboundstartdate) {
		this.booktimeboundstartdate = booktimeboundstartdate;
	}
	
	
	

}
