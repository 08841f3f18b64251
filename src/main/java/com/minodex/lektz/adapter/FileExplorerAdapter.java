/*
 * Fills the file explorer's list with one row per file or folder. Each row has a type icon, a name
 * and a selection checkbox. The set of selected files is the activity's getArrayAddedbook list of
 * file paths, so the hosting context must be a FileManagerActivity. A click toggles the item's own
 * checked flag and adds or removes its path in that list. On bind, a checkbox is checked when its
 * path is in that list.
 */
package com.minodex.lektz.adapter;

import minodex.lektzlite.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.minodex.lektz.activity.FileManagerActivity;
import com.minodex.lektz.bean.FileExplorerBean;
import com.minodex.lektz.extractor.FileExplorerViewHolder;

import java.util.ArrayList;

/**
 * Adapter class for the ListView in FileExplorer Screen
 *
 */
public class FileExplorerAdapter extends ArrayAdapter<FileExplorerBean> {
	private Context mContext;
	/**
	 * One field shared by every row. getView overwrites it when reusing a row, and each click
	 * handler reads it again from its own row's tag before using it.
	 */
	private FileExplorerViewHolder viewholder;

	/**
	 * The layout id is passed to ArrayAdapter, but getView always inflates view_file_row.
	 */
	public FileExplorerAdapter(Context context, ArrayList<FileExplorerBean> itemsArrayList, int resourceListItem) {
		super(context, resourceListItem, itemsArrayList);
		this.mContext = context;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final FileExplorerBean item = getItem(position);
		final View row;
		final ImageView imageView;
		final TextView textViewTitle;
		final CheckBox cb;

		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = mInflater.inflate(R.layout.view_file_row, null);
			imageView = (ImageView) row.findViewById(R.id.ivFileIcon);
			textViewTitle = (TextView) row.findViewById(R.id.tvFileName);
			cb = (CheckBox) row.findViewById(R.id.cbSelection);

			// For a new row the holder is made as a local and stored only in the tag; the shared
			// viewholder field is not changed on this path.
			FileExplorerViewHolder mItemHolder = new FileExplorerViewHolder(imageView, textViewTitle, cb);
			row.setTag(mItemHolder);
		} else {
			row = convertView;
			viewholder = (FileExplorerViewHolder) row.getTag();
			cb = viewholder.getCheckBox();
			textViewTitle = viewholder.getTextViewtitle();
			imageView = viewholder.getImageView();
			// A reused checkbox is cleared first, and is checked again below only if this item's
			// path is selected.
			cb.setChecked(false);
		}

		cb.setTag(item);
		// A new listener is set on every bind, so it always acts on the item bound last.
		cb.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				item.toggleChecked();
				viewholder = (FileExplorerViewHolder) row.getTag();
				viewholder.getCheckBox().setChecked(item.isChecked());
				if (viewholder.getCheckBox().isChecked()) {
					// The path is added only if it is absent and removed only if it is present, so
					// toggling twice returns the list to what it was.
					if (!((FileManagerActivity) mContext).getArrayAddedbook().contains(item.getFilePath())) {
						((FileManagerActivity) mContext).getArrayAddedbook().add(item.getFilePath());
					}
				} else {
					if (((FileManagerActivity) mContext).getArrayAddedbook().contains(item.getFilePath())) {
						((FileManagerActivity) mContext).getArrayAddedbook().remove(item.getFilePath());
					}
				}
			}
		});

		// Selection shown on screen follows the activity's path list, not the item's own checked
		// flag.
		if (((FileManagerActivity) mContext).getArrayAddedbook().contains(item.getFilePath())) {
			cb.setChecked(true);
		}
		
		textViewTitle.setText(item.getFilename());
		// Types are matched case-insensitively, so "PDF" and "pdf" both get the PDF icon. Any
		// other type leaves the image view unchanged.
		if ("epub".equalsIgnoreCase(item.getFiletype())) {
			imageView.setImageResource(R.drawable.epub_icon);
		} else if ("pdf".equalsIgnoreCase(item.getFiletype())) {
			imageView.setImageResource(R.drawable.pdf_icon);
		} else if ("folder".equalsIgnoreCase(item.getFiletype())) {
			imageView.setImageResource(R.drawable.directory);
		}
		return row;
	}
}
