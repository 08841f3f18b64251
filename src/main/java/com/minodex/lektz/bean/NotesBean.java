/*
 * Holds one note: its page, chapter id and chapter name, total pages, the noted text, book title
 * and time. The int fields default to 0 and the noted text and chapter name to "", while booktitle
 * and dattime stay null until set. Total pages, book title and time have setters only, so nothing
 * here reads them back.
 */
package com.minodex.lektz.bean;

/**
 * One row of the addnote table.
 */
public class NotesBean {

	private int noteid, pagenumber, chapterid, totalpage;
	private String noted_text = "";
	private String chaptername = "";
	private String booktitle, dattime;

	public int getNoteid() {
		return noteid;
	}

	public void setNoteid(int noteid) {
		this.noteid = noteid;
	}

	public int getPagenumber() {
		return pagenumber;
	}

	public void setPagenumber(int pagenumber) {
		this.pagenumber = pagenumber;
	}

	public int getChapterid() {
		return chapterid;
	}

	public void setChapterid(int chapterid) {
		this.chapterid = chapterid;
	}

	public void setTotalpage(int totalpage) {
		this.totalpage = totalpage;
	}

	public String getNoted_text() {
		return noted_text;
	}

	public void setNoted_text(String noted_text) {
		this.noted_text = noted_text;
	}

	public String getChaptername() {
		return chaptername;
	}

	public void setChaptername(String chaptername) {
		this.chaptername = chaptername;
	}

	public void setBooktitle(String booktitle) {
		this.booktitle = booktitle;
	}

	public void setDattime(String dattime) {
		this.dattime = dattime;
	}
}
