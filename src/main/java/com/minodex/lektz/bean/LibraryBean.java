/*
 * Serializable library entry for one book: selection and clickable flags, a drawable value, and
 * string fields for ids, title, author, path, file type, description, category, status, order,
 * refund, activation code, time-bound settings, collection status and ISBN. It has plain accessors
 * and no logic, so all interpretation of the strings lies with its users.
 */
package com.minodex.lektz.bean;

import java.io.Serializable;

public class LibraryBean implements Serializable {

	/**
	 * The fixed serialVersionUID keeps stored instances readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 3911281476097777312L;
	/**
	 * Both flags default to false, so a new entry is unchecked and not clickable until
	 * setClickableOpn(true) is called.
	 */
	private boolean checked, clickableOpn;
	/**
	 * bookID is read and written through getBookid and setBookid, and collectionbookId through
	 * getCollectionBookId and setCollectionBookId, so the accessor names differ from the field
	 * names.
	 */
	private String bookName, collectionbookId, bookID, fileType,path,description,category,status;
	/**
	 * An int that defaults to 0, so an entry never given a drawable value holds 0.
	 */
	private int drawableValue;
	private String aelID;
	/**
	 * thumbnailURL is reached through getThumbnailUrl and setThumbnailUrl, so the accessor casing
	 * differs from the field's.
	 */
	private String thumbnailURL, orderId, refundStatus,author;
	/**
	 * activationCode is written through setActivationCod, spelled as it stands, and read through
	 * getActivationCode.
	 */
	private String bookShowType,bookTypeNew,activationCode,booktimebound,
			booktimeboundStartDate,collectionBookStatus,isbn;
	
	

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

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public boolean isClickableOpn() {
		return clickableOpn;
	}

	public void setClickableOpn(boolean clickableOpn) {
		this.clickableOpn = clickableOpn;
	}
	
	public String getAelID() {
		return aelID;
	}

	public void setAelID(String aelID) {
		this.aelID = aelID;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setBookShowType(String bookShowType) {
		this.bookShowType = bookShowType;
	}

	public String getBookShowType() {
		return bookShowType;
	}

	public String getBookTypeNew() {
		return bookTypeNew;
	}

	public void setBookTypeNew(String bookTypeNew) {
		this.bookTypeNew = bookTypeNew;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getBookid() {
		return bookID;
	}

	public void setBookid(String id) {
		this.bookID = id;
	}

	public String getFileType() {
		return fileType;
	}

	/**
	 * The value passed as contenttype is stored unchanged in fileType and returned by getFileType.
	 */
	public void setFileType(String contenttype) {
		this.fileType = contenttype;
	}

	public int getDrawableValue() {
		return drawableValue;
	}

	public void setDrawableValue(int drawableValue) {
		this.drawableValue = drawableValue;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getBookName() {
		return bookName;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public String getThumbnailUrl() {
		return thumbnailURL;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailURL = thumbnailUrl;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getRefundStatus() {
		return refundStatus;
	}

	public void setRefundStatus(String refundStatus) {
		this.refundStatus = refundStatus;
	}

	public String getActivationCode() {
		return activationCode;
	}

	public void setActivationCod(String activationCode) {
		this.activationCode = activationCode;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
	public String getCollectionBookId() {
		return collectionbookId;
	}

	public void setCollectionBookId(String id) {
		this.collectionbookId = id;
	}

	/**
	 * booktimebound and booktimeboundStartDate are independent strings, and neither setter touches
	 * the other.
	 */
	public String getBooktimebound() {
		return booktimebound;
	}

	public void setBooktimebound(String booktimebound) {
		this.booktimebound = booktimebound;
	}

	public String getBooktimeboundStartDate() {
		return booktimeboundStartDate;
	}

	public void setBooktimeboundStartDate(String booktimeboundStartDate) {
		this.booktimeboundStartDate = booktimeboundStartDate;
	}

	
}
