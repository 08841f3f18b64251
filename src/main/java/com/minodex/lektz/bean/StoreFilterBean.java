package com.minodex.lektz.bean;

/**
 * One row of the store's filter/sort drawer. Heading rows ("Sort", "Filter", "Language", ...)
 * carry only a name, with id, type and count empty. Option rows carry the server's id and name;
 * type is "SortInfo", "LanguageInfo", "PriceInfo" or "AgeInfo", and the count is empty for sort
 * options. The int fields hold the size of the list the row came from.
 */
public class StoreFilterBean {

	private String id;
	private String name;
	private String type;
	private String totalBooksCount;
	private int sortInt;
	private int languageInt;
	private int ageInt;
	private int priceInt;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String Name() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String Type() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String totalBooksCount() {
		return totalBooksCount;
	}
	public void setTotalBooksCount(String totalBooksCount) {
		this.totalBooksCount = totalBooksCount;
	}
	public void setSortInt(int sortInt) {
		this.sortInt = sortInt;
	}
	public void setLanguageInt(int languageInt) {
		this.languageInt = languageInt;
	}
	public void setAgeInt(int ageInt) {
		this.ageInt = ageInt;
	}
	public void setpriceInt(int priceInt) {
		this.priceInt = priceInt;
	}
}
