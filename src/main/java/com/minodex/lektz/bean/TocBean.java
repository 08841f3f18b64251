package com.minodex.lektz.bean;

/**
 * One table-of-contents entry. key is the title shown (may be null), value the target path and
 * level the nesting depth. The TOC readers join paths with "\", so readers of value replace it
 * with "/" before use; in Common.arrFixedLayoutTOC the value is a path relative to
 * Common.strFixedLayoutContentsPath using "/".
 */
public class TocBean {

	private String key;
	private String value;
	private int level;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}
}
