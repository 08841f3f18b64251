/*
 * Stores a menu entry's id and name through setters only; nothing here reads them back.
 */
package com.minodex.lektz.bean;

/**
 * A store slider menu entry.
 */
public class SliderMenuBean {

	private String id;
	private String sliderMenuName;

	public void setId(String id) {
		this.id = id;
	}
	public void setSliderMenuName(String sliderMenuName) {
		this.sliderMenuName = sliderMenuName;
	}
}
