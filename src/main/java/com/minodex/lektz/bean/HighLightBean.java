/*
 * Describes one highlight, note or media mark in a book: its text range, chapter, page, book id,
 * timestamp, colour, note text, media details, a sync id and a HighLightType. The static
 * getHighLightEnum maps a stored type string back to an enum constant.
 */
package com.minodex.lektz.bean;

public class HighLightBean {

    /**
     * Each constant carries the lower-case string that getValue returns; only four of these
     * strings are recognised again by getHighLightEnum.
     */
    public static enum HighLightType {
        REMOVE("remove"), HIGHLIGHT("highlight"), REMOVENIGHT(
                "removenight"), HIGHLIGHTNIGHT("highlightnight"), NOTENIGHT(
                "notenight"), NOTE("note"), VIDEO("video"), AUDIO("audio");

        private String value;

        private HighLightType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
    
  private String high_page_no;


public String getHigh_page_no() {
    return high_page_no;
  }

  public void setHigh_page_no(String high_page_no) {
    this.high_page_no = high_page_no;
  }

/**
 * Compares text case-sensitively against just four values: highlight, note, audio and video map to
 * their constants. Every other string, including remove, notenight, highlightnight and
 * removenight, falls back to REMOVE. For example, "Highlight" returns REMOVE because of the
 * capital H. A null text throws NullPointerException because equals is called on it.
 */
public static HighLightType getHighLightEnum(String text) {
  return text.equals("highlight") ? HighLightType.HIGHLIGHT : text
      .equals("note") ? HighLightType.NOTE : text.equals("audio") ? HighLightType.AUDIO
      : text.equals("video") ? HighLightType.VIDEO : HighLightType.REMOVE;
}
private int chapter_id;
public int getChapter_id() {
	return chapter_id;
}

public void setChapter_id(int chapter_id) {
	this.chapter_id = chapter_id;
}
private String selectedtext;

public String getSelectedtext() {
  return selectedtext;
}

public void setSelectedtext(String selectedtext) {
  this.selectedtext = selectedtext;
}

/**
 * The positions default to 0 and are never compared, so nothing here ensures that endpos is not
 * before startpos.
 */
private int startpos, endpos, high_id;
private String bookid, timestamp;

/**
 * These fields are reached through setColor, setMediatype, setMediaid and setMediaurl and the
 * matching getters, not through accessors named after the fields.
 */
private String high_color, high_media_type, high_media_id, high_media_url;

public int getStartpos() {
  return startpos;
}

public void setStartpos(int startpos) {
  this.startpos = startpos;
}

public int getEndpos() {
  return endpos;
}

public void setEndpos(int endpos) {
  this.endpos = endpos;
}

public int getHigh_id() {
  return high_id;
}

public void setHigh_id(int high_id) {
  this.high_id = high_id;
}

public String getBookid() {
  return bookid;
}

public void setBookid(String bookid) {
  this.bookid = bookid;
}

public String getTimestamp() {
  return timestamp;
}

public void setTimestamp(String timestamp) {
  this.timestamp = timestamp;
}

/**
 * type is null until setType is called. It is not derived from the colour or media fields.
 */
private HighLightType type;
private String notetext;
private String syncid;

public HighLightType getType() {
  return type;
}

public void setType(HighLightType type) {
  this.type = type;
}

public String getNotetext() {
  return notetext;
}

public void setNotetext(String notetext) {
  this.notetext = notetext;
}

public String getSyncid() {
  return syncid;
}

public void setSyncid(String syncid) {
  this.syncid = syncid;
}

public void setColor(String colour) {
  this.high_color = colour;
}

public void setMediatype(String mediatype) {
  this.high_media_type = mediatype;
}

public void setMediaid(String mediaid) {
  this.high_media_id = mediaid;
}

public void setMediaurl(String mediaurl) {
  this.high_media_url = mediaurl;
}

public String getColor() {
  return this.high_color;
}

public String getMediatype() {
  return this.high_media_type;
}

public String getMediaid() {
  return this.high_media_id;
}

public String getMediaurl() {
  return this.high_media_url;
}
    
}
