/*
 * Backs the PDF reader's expandable side menu, whose child table has three groups: a blank entry,
 * a brightness slider and two share choices. Group 1's child is a SeekBar that changes the reader
 * window's brightness while it is dragged, and writes the value to the "brightness" preference
 * when the finger lifts. That branch casts the context to PDFReaderActivity, so the adapter must
 * be built with one. Group labels come from the public arrGroupelements (seven slots), and groups
 * past the table's three rows report no children.
 */
package com.minodex.lektz.adapter;

import minodex.lektzlite.R;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.minodex.lektz.pdf.PDFReaderActivity;
import com.minodex.lektz.util.AELUtil;

public class MuPDFSlideMenuAdapter extends BaseExpandableListAdapter {

	private SharedPreferences preferences;
	/**
	 * Shared by every slider this adapter creates. Release saves whatever onProgressChanged last
	 * stored here, or 0.3 if it has not fired yet.
	 */
	private float backLightValue = 0.3f;
	private int selectedGroup;
	public int getSelectedGroup() {
		return selectedGroup;
	}

	public void setSelectedGroup(int selectedGroup) {
		this.selectedGroup = selectedGroup;
	}

	public String[] arrGroupelements = new String[7];

	public final String arrChildelements[][];
	private Context myContext;

	public MuPDFSlideMenuAdapter(Context context) {
		myContext = context;
		preferences = AELUtil.getSharedPrefrenceInstance(myContext);
		// Row 0 and row 1 each hold one placeholder child. Row 1's child is drawn as the slider,
		// not as this text.
		arrChildelements = new String[][] { { "" }, 
		{ "" }, 
		{ "Facebook", "Twitter" } };

	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		LayoutInflater infalInflater = (LayoutInflater) myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View itemView = null;
		if (groupPosition == 1) {
			final PDFReaderActivity reader = (PDFReaderActivity)myContext;
			itemView = infalInflater.inflate(R.layout.dialog_brightness, null);
			SeekBar seekbar = (SeekBar) itemView.findViewById(R.id.seekBar1);
			seekbar.setMax(100);
			WindowManager.LayoutParams lp = reader.getWindow().getAttributes();
			// The saved value, or the window's current brightness when none is saved, is scaled to
			// 0 to 100. For example, 0.45 gives 45; a negative window value such as -1 scales to
			// -100, which the bar clamps to 0.
			int progress = (int) (preferences.getFloat("brightness", lp.screenBrightness) * 100f);
			// The progress is set before the listener is attached, so this initial value triggers
			// no brightness change and no save.
			seekbar.setProgress(progress);
			seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					// commit writes the value to storage before returning.
					SharedPreferences.Editor edit = preferences.edit();
					edit.putFloat("brightness", backLightValue);
					edit.commit();
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) { }

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// Keeps the brightness at 15% or more. Dragging to 5 resets the bar to 15,
					// which calls back here again, and applies 0.15. The window's attributes must
					// be set again for the new brightness to take effect.
					if (progress < 15) {
						progress = 15;
						seekBar.setProgress(progress);
					}
					backLightValue = progress / 100f;
					WindowManager.LayoutParams lp = reader.getWindow().getAttributes();
					lp.screenBrightness = backLightValue;
					reader.getWindow().setAttributes(lp);
				}
			});
		} else {
			// All groups except 1 get a plain text row with its tick and toggle hidden.
			itemView = infalInflater.inflate(R.layout.view_child_row, null);
			TextView tvchildName = (TextView) itemView.findViewById(R.id.tvChildName);
			tvchildName.setClickable(false);
			ImageView iSelectIcon = (ImageView) itemView.findViewById(R.id.ivSelectIcon);		
			ToggleButton upDownToggleButton = (ToggleButton) itemView.findViewById(R.id.rtlToggle);
			upDownToggleButton.setVisibility(View.INVISIBLE);
			iSelectIcon.setVisibility(View.INVISIBLE);
			tvchildName.setText(arrChildelements[groupPosition][childPosition]);
		}
		return itemView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Positions beyond the three-row table return 0 instead of indexing past the array.
		return groupPosition < arrChildelements.length ? arrChildelements[groupPosition].length : 0;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return arrChildelements[groupPosition][childPosition];
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		LayoutInflater infalInflater = (LayoutInflater) myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View itemView = infalInflater.inflate(R.layout.view_group_row, null);
		if (isExpanded) {
			// The dark background needs both conditions: the group is expanded and it is the one
			// recorded through setSelectedGroup.
			if (getSelectedGroup() == groupPosition)
				itemView.setBackgroundColor(Color.parseColor("#252525"));
		}
		TextView tvGroup = (TextView) itemView.findViewById(R.id.tvGroupName);
		tvGroup.setText(arrGroupelements[groupPosition]);
		ImageView ivGroupIcon = (ImageView) itemView.findViewById(R.id.ivGroupIcon);
		// Only positions 0 to 2 get an icon; other positions keep the layout's default image.
		switch (groupPosition) {
		case 0:
			ivGroupIcon.setImageResource(R.drawable.ic_toc);
			break;
		case 1:
			ivGroupIcon.setImageResource(R.drawable.ic_brightness);
			break;
		case 2:
			ivGroupIcon.setImageResource(R.drawable.ic_share);
			break;
		default:
			break;
		}
		return itemView;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupPosition;
	}

	@Override
	public int getGroupCount() {
		return arrGroupelements.length;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
