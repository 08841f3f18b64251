/*
 * Builds the table of contents for a fixed-layout ePub from the shared Common.arrFixedLayoutTOC
 * list, one row per two-page spread. Row 0 is page index 0 alone, and row n covers indices 2n-1
 * and 2n. For example, with 5 entries there are 5/2+1 = 3 rows: {0}, {1,2} and {3,4}. With 4
 * entries there are also 3 rows, and the last holds only index 3. A marker appears on rows whose
 * position is in FixedLayoutActivity.bookmarkList.
 */
package com.minodex.lektz.adapter;

import minodex.lektzlite.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.minodex.lektz.activity.FixedLayoutActivity;
import com.minodex.lektz.util.AELUtil;
import com.minodex.lektz.util.Common;

/**
 * Adapter used to bind values for Fixedlayout ePub TableOfContent.
 */
public class FixedlayoutTOCAdapter extends BaseAdapter {

	Context context;
	String chapterpath;

	public FixedlayoutTOCAdapter(Context c, String path) {
		context = c;
		chapterpath = path;
	}

	@Override
	public int getCount() {
		// One row per spread, as the reader's pager counts them.
		return Common.arrFixedLayoutTOC.size() / 2 + 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is inflated on every call; convertView is not reused.
		View gridView;
		LayoutInflater li = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		gridView = li.inflate(R.layout.view_fixedlayout_toc_item, null);
		TextView tv = (TextView) gridView.findViewById(R.id.tvFixedlayoutTOCItem);
		ImageView imgBookmark = (ImageView) gridView.findViewById(R.id.ivBookmarked);
		// Bookmarks are stored as row positions, so they match spreads, not single pages.
		if (FixedLayoutActivity.bookmarkList.contains(position))
		{
			imgBookmark.setVisibility(View.VISIBLE);
		}
		// The first row is labelled "1." while later rows use the page index itself. A missing key
		// shows "Page" with the number instead.
		if (position == 0) {
			String title = Common.arrFixedLayoutTOC.get(0).getKey();

			if (title != null) {
				tv.setText("1. " + title);
			} else {
				tv.setText("Page 1");
			}
		} else {

			// For example, position 1 gives pos 2, which reads indices 1 and 2.
			int pos = (position * 2);
			if ((pos - 1) < Common.arrFixedLayoutTOC.size()) {
				AELUtil.log("KEY : "
						+ Common.arrFixedLayoutTOC.get(pos - 1).getKey()
						+ " X Value : "
						+ Common.arrFixedLayoutTOC.get(pos - 1).getValue());
				String title = Common.arrFixedLayoutTOC.get(pos - 1).getKey();
				if (title != null) {
					tv.setText((pos - 1) + ". " + title);
				} else {
					tv.setText("Page " + (pos - 1));
				}
			}
			// When the right-hand page exists, its label replaces the left one. Row 1 therefore
			// ends up showing "2. " and index 2's key.
			if (pos < Common.arrFixedLayoutTOC.size()) {
				String title = Common.arrFixedLayoutTOC.get(pos).getKey();
				if (title != null) {
					tv.setText(pos + ". " + title);
				} else {
					tv.setText("Page " + pos);
				}

			}

		}

		return gridView;
	}

}
