/*
 * Builds table-of-contents rows. The items list sets only the row count, while the text and target
 * of each row come from the shared Common.tocContents at the same position, so the two lists must
 * line up. Each row indents its entry key by its nesting level, on the left when the stored book
 * language is "en" and after the key otherwise. It also shows a media overlay icon when the
 * entry's value appears in mediaUrl.
 */
package com.minodex.lektz.adapter;

import minodex.lektzlite.R;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.minodex.lektz.bean.TocBean;
import com.minodex.lektz.util.AELUtil;
import com.minodex.lektz.util.Common;

import java.util.ArrayList;

public class ItemsAdapter extends BaseAdapter {

	private ArrayList<String> items;
	private ArrayList<String> mediaUrl = new ArrayList<>();
	private Context context;

	public ItemsAdapter(Context context, int textViewID, ArrayList<String> items, ArrayList<String> mediaUrl) {
		this.items = items;
		this.mediaUrl = mediaUrl;
		this.context = context;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the string at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		TextView textView;
		ImageView iv;
		if (convertView == null) {
			LayoutInflater inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflator.inflate(R.layout.view_toc_list_item, null);
		}
		textView = (TextView) rowView.findViewById(R.id.post);
		iv = (ImageView) rowView.findViewById(R.id.ivMediaOverlay);
		// Content is read from Common.tocContents rather than from items. That list needs at least
		// getCount() entries, and each entry must be a TocBean.
		TocBean bean = (TocBean) Common.tocContents.get(position);
		StringBuilder s = new StringBuilder();
		// Each level adds seven spaces; for example, level 2 gives 14 spaces of indent.
		for (int n = 0; n < bean.getLevel(); n++) {
			s.append("       ");
		}
		
		// When "bookLang" is "en" (also the default if unset), the padding goes before the key;
		// for any other language it is appended after the key.
		if(AELUtil.getPreference(context, "bookLang", "en").equals("en")){
			textView.setText(" "+s + bean.getKey());
		}else{
			textView.setText("  "+bean.getKey() + s);
		}
		// The icon is hidden first on every bind, because recycled rows may still show it from an
		// earlier entry.
		iv.setVisibility(View.GONE);
		if (mediaUrl.contains(bean.getValue())) {
			iv.setVisibility(View.VISIBLE);
		}
		rowView.setBackgroundColor(Color.WHITE);
		return rowView;
	}
}
