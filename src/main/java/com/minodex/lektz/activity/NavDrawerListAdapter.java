/*
 * Binds a list of NavDrawerItem objects to drawer rows and reuses recycled views when it can. Rows
 * 0 to 2 show a checkbox and later rows show a radio button. Each row's title is set, and its
 * counter is shown only when the item asks for it. Because a recycled row keeps the visibility
 * states from its last position, every branch below sets each view's visibility both ways.
 */
package com.minodex.lektz.activity;

import minodex.lektzlite.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class NavDrawerListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Kept by reference, so getCount and getView see later changes to the list once the adapter is
	 * notified of them.
	 */
	private ArrayList<NavDrawerItem> navDrawerItems;

	public NavDrawerListAdapter(Context context,
			ArrayList<NavDrawerItem> navDrawerItems) {
		this.context = context;
		this.navDrawerItems = navDrawerItems;
	}

	@Override
	public int getCount() {
		return navDrawerItems.size();
	}

	@Override
	public Object getItem(int position) {
		return navDrawerItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids are not stable if items are reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated without a parent only when no recycled view is passed in.
		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.drawer_list_item, null);
		}

		TextView txtTitle = (TextView) convertView.findViewById(R.id.title);
		TextView txtCount = (TextView) convertView.findViewById(R.id.counter);
		CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checking);
		RadioButton radioButton = (RadioButton) convertView
				.findViewById(R.id.radio);
		RelativeLayout drawer = (RelativeLayout) convertView
				.findViewById(R.id.drawer);
		RelativeLayout footer_layout = (RelativeLayout) convertView
				.findViewById(R.id.footer_layout);

		// For example, position 1 shows the checkbox and position 5 shows the radio button.
		if (position<3)
		 {
		     checkBox.setVisibility(View.VISIBLE);
		     radioButton.setVisibility(View.GONE);
		 }
		 else
		 {
		     checkBox.setVisibility(View.GONE);
		     radioButton.setVisibility(View.VISIBLE);
		 }
		 // The drawer and footer layouts are made visible only for row 2 and the last
		 // row. Every other position hides them.
		 if(position==2){
		      drawer.setVisibility(View.VISIBLE);
		 } else {
		      drawer.setVisibility(View.GONE);
		 }
		 // With 4 items, only position 3 shows the footer; with 3 items, position 2 shows both the
		 // drawer and the footer layouts.
		 if(position==navDrawerItems.size()-1){
		     footer_layout.setVisibility(View.VISIBLE);
		 } else {
		     footer_layout.setVisibility(View.GONE);
		 }

		txtTitle.setText(navDrawerItems.get(position).getTitle());

		// displaying count
		// check whether it set visible or not
		if (navDrawerItems.get(position).getCounterVisibility()) {
			txtCount.setText(navDrawerItems.get(position).getCount());
			txtCount.setVisibility(View.VISIBLE);
		} else {
			// hide the counter view
			txtCount.setVisibility(View.GONE);
		}

		return convertView;
	}

}
