/*
 * Fills a ListView with a PDF's bookmarks. Each item in the list must be a BookmarkBean and is
 * shown as the localized "page" word followed by its page number. Rows are reused through a
 * ViewHolder stored as the view's tag.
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

import com.minodex.lektz.bean.BookmarkBean;
import com.minodex.lektz.util.Common;

import java.util.ArrayList;

/*
 * Adapter used to bind the values for Bookmarks.
 */
public class BookmarkAdapter extends BaseAdapter {
	public Activity context;
	public LayoutInflater inflater;
	ArrayList<Object> itemList;
	
	private String type="";

	/**
	 * The third argument is stored in the type field; getView does not read it.
	 */
	public BookmarkAdapter(Activity context, ArrayList<Object> list, String t) {
		super();
		this.context = context;
		this.itemList = list;
		type = t;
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
			// Only the title view is looked up and stored; the holder's dattime field stays null
			// for these rows.
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		BookmarkBean bookmark = (BookmarkBean) itemList.get(position);
		
		// For example, page number 12 shows as the page string, a space, then "12".
		holder.title.setText(context.getResources().getString(R.string.page) + " " + bookmark.getPagenumber());
		
		// For any language code other than "en", the text is right-aligned.
		if (!Common.lang.equals("en")) {
			holder.title.setGravity(Gravity.RIGHT);
		}
		return convertView;
	}

	public static class ViewHolder {
		TextView title;
		TextView dattime;
	}
}
