/*
 * Fills a ListView with an ePub's notes. Each item in the list must be a NotesBean. Each row shows
 * a shortened form of the note text, with the note's chapter name, or the localized "no title"
 * text, under it. The row layout is the one the PDF lists use, and rows are reused through a
 * ViewHolder stored as the view's tag.
 */
package com.minodex.lektz.adapter;

import minodex.lektzlite.R;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.minodex.lektz.bean.NotesBean;

import java.util.ArrayList;

/*
 * Adapter used to bind the values for AddNotes in ePub.
 */
public class AddNoteAdapterEpub extends BaseAdapter {
	public Activity context;
	public LayoutInflater inflater;
	ArrayList<Object> itemList;

	public AddNoteAdapterEpub(Activity context, ArrayList<Object> list) {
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
		// Every row reports id 0.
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
		// 30 characters show as 20.
		if (note.getNoted_text().length() > 20)
			holder.title.setText(note.getNoted_text().substring(0, 18) + "..");
		else
			holder.title.setText(note.getNoted_text());

		// An empty chapter name falls back to the noTitle string. The chapter name must not be
		// null, because its length is read.
		if (note.getChaptername().length() > 0)
			holder.dattime.setText(note.getChaptername());

		else
			holder.dattime.setText(context.getResources().getString(R.string.noTitle));

		return convertView;
	}

	public static class ViewHolder {
		TextView title;
		TextView dattime;
	}
}
