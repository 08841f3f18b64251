/*
 * Fills a ListView with a PDF's notes. Each item in the list must be a NotesBean. Each row shows a
 * shortened form of the note text and a line with the localized "page" word and the note's page
 * number. Rows are reused by keeping their text views in a ViewHolder stored as the view's tag.
 */
package com.minodex.lektz.adapter;

import minodex.lektzlite.R;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.minodex.lektz.bean.NotesBean;
import com.minodex.lektz.util.Common;

import java.util.ArrayList;

/*
 * Adapter used to bind the values for Addnotes in PDF.
 */
public class AddNoteAdapter extends BaseAdapter {
	public Activity context;
	public LayoutInflater inflater;
	/**
	 * The caller's list is kept by reference, so changes the caller makes appear on the next
	 * redraw.
	 */
	ArrayList<Object> itemList;

	public AddNoteAdapter(Activity context, ArrayList<Object> list) {
		super();
		this.context = context;
		this.itemList = list;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return itemList.size();
	}

	@Override
	public Object getItem(int position) {
		return itemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so the list cannot tell rows apart by id.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.view_bookmark_pdf_item,
					null);
			holder.title = (TextView) convertView
					.findViewById(R.id.bookmarktitle);
			holder.dattime = (TextView) convertView
					.findViewById(R.id.bookmarktime);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		NotesBean note = (NotesBean) itemList.get(position);
		// Text longer than 20 characters is cut to its first 18 characters plus "..". For example,
		// 25 characters show as 20, while a note of exactly 20 characters is shown whole.
		if (note.getNoted_text().length() > 20)
			holder.title.setText(note.getNoted_text().substring(0, 18) + "..");
		else
			holder.title.setText(note.getNoted_text());
		
		// For any language code other than "en", both lines are right-aligned.
		if (!Common.lang.equals("en")) {
			holder.title.setGravity(Gravity.RIGHT);
			holder.dattime.setGravity(Gravity.RIGHT);
		}
		holder.dattime.setText(context.getResources().getString(R.string.page) + " " + note.getPagenumber());
		return convertView;
	}

	public static class ViewHolder {
		TextView title;
		TextView dattime;
	}
}
