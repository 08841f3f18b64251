package com.minodex.lektz.extractor;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds the views of one file explorer row; it is kept as the row's tag.
 */
public class FileExplorerViewHolder {
	private ImageView imageView;
	private TextView textViewTitle;
	private CheckBox checkBox;

	public FileExplorerViewHolder(ImageView imageView, TextView textViewTitle, CheckBox checkBox) {
		this.imageView = imageView;
		this.textViewTitle = textViewTitle;
		this.checkBox = checkBox;
	}

	public ImageView getImageView() {
		return imageView;
	}

	public TextView getTextViewtitle() {
		return textViewTitle;
	}

	public CheckBox getCheckBox() {
		return checkBox;
	}
}
