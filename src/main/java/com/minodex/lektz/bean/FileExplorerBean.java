/*
 * Serializable entry for a file shown in a list: its name, path, type, size and title, author and
 * image path, an image status flag, and a checked selection flag that can be set or flipped.
 */
package com.minodex.lektz.bean;

import java.io.Serializable;

public class FileExplorerBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String filename, filepath;
	private String filetype, title, author, imagepath;
	/**
	 * Both booleans default to false, so a new entry starts unchecked and with its image status
	 * off.
	 */
	private boolean imagestatus, checked;

	/**
	 * Size is held as a string, not a number, so sorting or summing by size needs parsing first.
	 */
	private String fileSize;

	public String getFileSize() {
		return fileSize;
	}
	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}
	public boolean isChecked() {
		return checked;
	}
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
	/**
	 * Inverts the current selection, so two calls in a row restore the original state without the
	 * caller reading isChecked first.
	 */
	public void toggleChecked() {
		checked = !checked;
	}
	public String getFiletype() {
		return this.filetype;
	}

	public void setFiletype(String filetype) {
		this.filetype = filetype;
	}

	public void setImageStatus(boolean imagestatus) {
		this.imagestatus = imagestatus;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public void setFilePath(String filepath) {
		this.filepath = filepath;
	}

	public String getTitle() {
		return title;
	}

	public String getAuthor() {
		return author;
	}

	public String getImagePath() {
		return this.imagepath;
	}

	public boolean getImageStatus() {
		return this.imagestatus;
	}

	public String getFilename() {
		return this.filename;
	}

	public String getFilePath() {
		return this.filepath;
	}
}
