/*
 * Setters store the given value as is, so passing null replaces the "" default and the matching
 * getter then returns null. Category, launch date, sample book status, temp book amount and price
 * have setters but no getters, so they are carried along, also through serialization, without
 * being readable here. The list getters return the bean's own lists, so callers that add to them
 * change the bean.
 */
package com.minodex.lektz.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One store book as the server describes it (list rows and the detail screen). It travels in
 * Bundles and Intents, so it and everything it holds are Serializable. The text fields start as ""
 * and the lists start empty, so a bean the server filled only in part still answers its getters.
 * Amounts, rating and counts are kept as the server's text; nothing here parses them.
 */
public class BookDetailBean implements Serializable {

	/**
	 * A fixed serialVersionUID lets a serialized bean be read back by a build of this class with
	 * compatible fields, instead of depending on an id computed from the members that changes with
	 * any edit.
	 */
	private static final long serialVersionUID = 1L;

	private String id = "";
	private String bookName = "";
	private String author = "";
	private String thumbnailUrl = "";
	private String description = "";
	private String category = "";
	private String action = "";
	private String launchDate = "";
	private String sampleBookStatus = "";
	private String bookStatus = "";
	private String bookType = "";
	private String fileType = "";
	private String filePath = "";
	private String rating = "";
	private String bookAmount = "";
	private String orgBookAmount = "";
	private String tempBookAmount = "";
	private String currency = "";
	private String currencyCode = "";
	private String discount = "";
	private String discountAmount = "";
	private String price = "";

	/**
	 * Starts empty; setReviewList replaces the whole list, and passing null makes getReviewList
	 * return null.
	 */
	private ArrayList<ReviewBean> reviewList = new ArrayList<ReviewBean>();
	/**
	 * Nothing fills this list, so it stays empty.
	 */
	private ArrayList<StoreBookBean> relatedBooks = new ArrayList<StoreBookBean>();
	/**
	 * Its elements are written with the bean when it is serialized, so each CollectionBookBean put
	 * here must itself be Serializable or writing the bean fails.
	 */
	private ArrayList<CollectionBookBean> collectionInfo = new ArrayList<CollectionBookBean>();

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getBookName() {
		return bookName;
	}
	public void setBookName(String bookName) {
		this.bookName = bookName;
	}
	public String getAuthor() {
		return author;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	public String getThumbnailUrl() {
		return thumbnailUrl;
	}
	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public String getAction() {
		return action;
	}
	public void setAction(String action) {
		this.action = action;
	}
	public void setLaunchDate(String launchDate) {
		this.launchDate = launchDate;
	}
	public void setSampleBookStatus(String sampleBookStatus) {
		this.sampleBookStatus = sampleBookStatus;
	}
	public String getBookStatus() {
		return bookStatus;
	}
	public void setBookStatus(String bookStatus) {
		this.bookStatus = bookStatus;
	}
	public String getBookType() {
		return bookType;
	}
	public void setBookType(String bookType) {
		this.bookType = bookType;
	}
	public String getFileType() {
		return fileType;
	}
	public void setFileType(String fileType) {
		this.fileType = fileType;
	}
	public String getFilePath() {
		return filePath;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	public String getRating() {
		return rating;
	}
	public void setRating(String rating) {
		this.rating = rating;
	}
	public String getBookAmount() {
		return bookAmount;
	}
	public void setBookAmount(String bookAmount) {
		this.bookAmount = bookAmount;
	}
	public String getOrgBookAmount() {
		return orgBookAmount;
	}
	public void setOrgBookAmount(String orgBookAmount) {
		this.orgBookAmount = orgBookAmount;
	}
	public void setTempBookAmount(String tempBookAmount) {
		this.tempBookAmount = tempBookAmount;
	}
	public String getCurrency() {
		return currency;
	}
	public void setCurrency(String currency) {
		this.currency = currency;
	}
	public String getCurrencyCode() {
		return currencyCode;
	}
	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}
	public String getDiscount() {
		return discount;
	}
	public void setDiscount(String discount) {
		this.discount = discount;
	}
	public String getDiscountAmount() {
		return discountAmount;
	}
	public void setDiscountAmount(String discountAmount) {
		this.discountAmount = discountAmount;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	/**
	 * Returns the bean's own list, not a copy, so a caller's changes show in the bean and in later
	 * reads.
	 */
	public ArrayList<ReviewBean> getReviewList() {
		return reviewList;
	}
	public void setReviewList(ArrayList<ReviewBean> reviewList) {
		this.reviewList = reviewList;
	}
	/**
	 * With no setter, this is always the list created with the bean.
	 */
	public ArrayList<StoreBookBean> getRelatedBooks() {
		return relatedBooks;
	}
	public ArrayList<CollectionBookBean> getCollectionInfo() {
		return collectionInfo;
	}
	public void setCollectionInfo(ArrayList<CollectionBookBean> collectionInfo) {
		this.collectionInfo = collectionInfo;
	}
}
