/*
 * Fills a ListView with an ePub's bookmarks. Each item in the list must be a BookmarkBean. A row's
 * text is the key of the table-of-contents entry the bookmark points to, then " - ", then the
 * bookmark's title name. The contents come from the shared Common.tocContents list, which has to
 * be filled before the list is shown.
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

import com.minodex.lektz.bean.BookmarkBean;
import com.minodex.lektz.bean.TocBean;
import com.minodex.lektz.util.Common;

import java.util.ArrayList;

/*
 * Adapter used to bind the values for Bookmarks of ePub.
 */
public class BookmarkAdapterEpub extends BaseAdapter {
	public Activity context;
	public LayoutInflater inflater;
	ArrayList<Object> itemList;

	public BookmarkAdapterEpub(Activity context, ArrayList<Object> list) {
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
		try
		{
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.view_bookmark_epub_item,
						null);
				holder.title = (TextView) convertView
						.findViewById(R.id.bookmarktitle);
				convertView.setTag(holder);
			} else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			// Cleared first so that, if the lookup below fails, a reused row does not keep the
			// previous bookmark's text.
			holder.title.setText("");
			BookmarkBean bookmark = (BookmarkBean) itemList.get(position);

			// The bookmark's page number is used directly as a list index. For example, page
			// number 3 reads the fourth contents entry.
			TocBean toc= (TocBean)Common.tocContents.get(bookmark.getPagenumber());
			holder.title.setText(toc.getKey()+" - "+bookmark.getTitlename());
		}
		catch (Exception e)
		{
			// Any failure here, such as a bad index or cast, is only logged. The row is still
			// returned, with its text left empty.
			e.printStackTrace();
		}
		return convertView;
	}

	public static class ViewHolder {
		TextView title;
	}
}
