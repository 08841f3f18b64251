/*
 * Holds the three lists that make up home page content: banners, slider menus and slider details.
 */
package com.minodex.lektz.bean;

import java.util.ArrayList;

public class HomePageContentBean {

	/**
	 * Each list starts empty, so until a setter replaces it the getter returns an empty list,
	 * never null. Getters return the live list and setters keep the caller's reference, so later
	 * changes on either side show in this bean.
	 */
	private ArrayList<BannerBean> banners=new ArrayList<BannerBean>();
	private ArrayList<SliderMenuBean> sliderMenus=new ArrayList<SliderMenuBean>();
	private ArrayList<SliderDetailBean> sliderDetails=new ArrayList<SliderDetailBean>();
	
	public ArrayList<BannerBean> getBanners() {
		return banners;
	}
	public ArrayList<SliderMenuBean> getSliderMenus() {
		return sliderMenus;
	}
	public ArrayList<SliderDetailBean> getSliderDetails() {
		return sliderDetails;
	}
	public void setBanners(ArrayList<BannerBean> banners) {
		this.banners = banners;
	}
	public void setSliderMenus(ArrayList<SliderMenuBean> sliderMenus) {
		this.sliderMenus = sliderMenus;
	}
	public void setSliderDetails(ArrayList<SliderDetailBean> sliderDetails) {
		this.sliderDetails = sliderDetails;
	}
	
	
}
