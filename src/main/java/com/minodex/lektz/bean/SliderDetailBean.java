package com.minodex.lektz.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A slider (home tab) or a category, with its books. The book list starts empty so the parser can
 * add to it directly.
 */
public class SliderDetailBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String sliderName;
	private ArrayList<BookDetailBean> sliderBooks = new ArrayList<BookDetailBean>();

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getSliderName() {
		return sliderName;
	}
	public void setSliderName(String sliderName) {
		this.sliderName = sliderName;
	}
	public ArrayList<BookDetailBean> getSliderBooks() {
		return sliderBooks;
	}
	public void setSliderBooks(ArrayList<BookDetailBean> sliderBooks) {
		this.sliderBooks = sliderBooks;
	}
}
