/*
 * Serializable bookmark record holding a chapter, page and date position in both string and int
 * forms, plus chapter and title names and a date-time string, with plain accessors only.
 */
package com.minodex.lektz.bean;

import java.io.Serializable;

public class BookmarkBean implements Serializable {

	/**
	 * The fixed serialVersionUID keeps serialized bookmarks readable across builds as long as the
	 * field set stays compatible.
	 */
	private static final long serialVersionUID = -8920498069585137144L;
	
	/**
	 * These strings are separate from the ints on the next line. setTotalPage(String) and
	 * setTotalpage(int) write different fields, as do setChatpterId and setChapterid, so a value
	 * set in one form is not visible through the other.
	 */
	private String ChatpterId,CurrentPage,Date,TotalPage;
	private int pagenumber,totalpage,chapterid;
	private String chapter_title;
	private String titlename;

	
	public int getChapterid() {
		return chapterid;
	}

	public void setChapterid(int chapterid) {
		this.chapterid = chapterid;
	}

	public int getTotalpage() {
		return totalpage;
	}

	public void setTotalpage(int totalpage) {
		this.totalpage = totalpage;
	}

	public String getChatpterId() {
		return ChatpterId;
	}

	public void setChatpterId(String chatpterId) {
		ChatpterId = chatpterId;
	}

	public String getCurrentPage() {
		return CurrentPage;
	}

	public void setCurrentPage(String currentPage) {
		CurrentPage = currentPage;
	}

	public String getTotalPage() {
		return TotalPage;
	}

	public void setTotalPage(String totalPage) {
		TotalPage = totalPage;
	}

	public String getDate() {
		return Date;
	}

	public void setDate(String date) {
		Date = date;
	}

	public String getChapter_title() {
		return chapter_title;
	}

	public void setChapter_title(String chapter_title) {
		this.chapter_title = chapter_title;
	}

	public int getPagenumber() {
		return pagenumber;
	}

	public void setPagenumber(int pagenumber) {
		this.pagenumber = pagenumber;
	}

	public String getTitlename() {
		return titlename;
	}

	public void setTitlename(String titlename) {
		this.titlename = titlename;
	}

	/**
	 * Separate from Date above; both are free-form strings with no format enforced here.
	 */
	private String dattime;

	public String getDattime() {
		return dattime;
	}

	public void setDattime(String dattime) {
		this.dattime = dattime;
	}

}
