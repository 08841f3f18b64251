/*
 * Serializable record of one highlight with plain accessors only: date, type and colour strings,
 * the selected and note text, a span id, start and end positions, a chapter id and a book id.
 */
package com.minodex.lektz.bean;

import java.io.Serializable;

public class HighLightInfoBean implements Serializable{

	private static final long serialVersionUID = 1L;
	private String Date;
	/**
	 * Type is a plain String here, not the HighLightBean enum, so any mapping between the two must
	 * be done by the caller.
	 */
	private String Type;
	private String SelectedText;
	private String Color;
	private String AddnoteText;
	/**
	 * The int fields default to 0 and are stored as given. No range is checked, and StartPos is
	 * never compared with EndPos.
	 */
	private int SpanId;
	private int StartPos;
	private int EndPos;
	private int ChapterId;
	private String BookId;
	public String getDate() {
		return Date;
	}
	public void setDate(String date) {
		Date = date;
	}
	public String getType() {
		return Type;
	}
	public void setType(String type) {
		Type = type;
	}
	public String getSelectedText() {
		return SelectedText;
	}
	public void setSelectedText(String selectedText) {
		SelectedText = selectedText;
	}
	public String getColor() {
		return Color;
	}
	public void setColor(String color) {
		Color = color;
	}
	public String getAddnoteText() {
		return AddnoteText;
	}
	public void setAddnoteText(String addnoteText) {
		AddnoteText = addnoteText;
	}
	public int getSpanId() {
		return SpanId;
	}
	public void setSpanId(int spanId) {
		SpanId = spanId;
	}
	public int getStartPos() {
		return StartPos;
	}
	public void setStartPos(int startPos) {
		StartPos = startPos;
	}
	public int getEndPos() {
		return EndPos;
	}
	public void setEndPos(int endPos) {
		EndPos = endPos;
	}
	public int getChapterId() {
		return ChapterId;
	}
	public void setChapterId(int chapterId) {
		ChapterId = chapterId;
	}
	public String getBookId() {
		return BookId;
	}
	public void setBookId(String bookId) {
		BookId = bookId;
	}
	
	
}
