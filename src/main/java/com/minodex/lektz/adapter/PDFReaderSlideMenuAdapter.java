/*
 * Backs the PDF reader's side menu using the same three-group child table for either "bookType".
 * Group 1's child is a brightness SeekBar that sets the reader window's brightness while it is
 * dragged. It saves the value with AELUtil.setPreference when the touch ends and restores it from
 * the "brightness" preference when the row is built. That branch casts the context to
 * PDFReaderActivity. The group view also assigns an icon to position 3, and child rows of group 3
 * show a tick chosen by the "SYNC_ANNOTATION" preference.
 */
package com.minodex.lektz.adapter;

import minodex.lektzlite.R;

import android.content.Context;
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

public class PDFReaderSlideMenuAdapter extends BaseExpandableListAdapter {

	private int selectedGroup;
	/**
	 * Last brightness applied by any slider of this adapter. Release saves it, so releasing before
	 * any progress change saves 0.3.
	 */
	private float backLightValue = 0.3f;

	public int getSelectedGroup() {
		return selectedGroup;
	}

	public void setSelectedGroup(int selectedGroup) {
		this.selectedGroup = selectedGroup;
	}

	public String[] arrGroupelements = new String[7];

	public final String arrChildelements[][];
	private Context myContext;

	public PDFReaderSlideMenuAdapter(Context context) {
		myContext = context;
		// Both branches build the same table, so "bookType" does not change the menu contents.
		if (AELUtil.getPreference(context, "bookType", "cloud").equals("cloud")) {
			arrChildelements = new String[][] { { "" }, 
			{ "" }, 
			{ "Facebook", "Twitter" } };
		} else {

			arrChildelements = new String[][] { { "" }, 
			{ "" }, 
			{ "Facebook", "Twitter" } };
		}
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		LayoutInflater infalInflater = (LayoutInflater) myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View itemView = null;
		if (groupPosition == 1) {
			String packageName=myContext.getPackageName();
			myContext.getPackageManager().getLaunchIntentForPackage(packageName).getComponent().getClassName();
			final PDFReaderActivity reader = (PDFReaderActivity)myContext;
			itemView = infalInflater.inflate(R.layout.dialog_brightness, null);
			SeekBar seekbar = (SeekBar) itemView.findViewById(R.id.seekBar1);
			seekbar.setMax(100);
			WindowManager.LayoutParams lp = reader.getWindow().getAttributes();
			// Falls back to the window's current brightness when nothing is saved. Scaling by 100
			// maps, for example, 0.6 to progress 60; the bar clamps a negative result to 0.
			float backLight = AELUtil.getPreference(myContext, "brightness", lp.screenBrightness);
			int progress = (int) (backLight * 100f);
			seekbar.setProgress(progress);
			seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					AELUtil.setPreference(myContext, "brightness", backLightValue);
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) { }

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// The assignment inside the call updates both the local progress and the bar,
					// so a drag to 10 both applies and shows 15. That setProgress calls back into
					// this method with 15.
					if (progress < 15)
						seekbar.setProgress(progress = 15);
					backLightValue = progress / 100f;
					WindowManager.LayoutParams lp = reader.getWindow().getAttributes();
					lp.screenBrightness = backLightValue;
					reader.getWindow().setAttributes(lp);
				}
			});

		} else {
			itemView = infalInflater.inflate(R.layout.view_child_row, null);
			TextView tvchildName = (TextView) itemView.findViewById(R.id.tvChildName);
			tvchildName.setClickable(false);
			ImageView iSelectIcon = (ImageView) itemView.findViewById(R.id.ivSelectIcon);		
			ToggleButton upDownToggleButton = (ToggleButton) itemView.findViewById(R.id.rtlToggle);
			upDownToggleButton.setVisibility(View.INVISIBLE);
			iSelectIcon.setVisibility(View.INVISIBLE);
			// Shows the tick on group 3's child whose position equals the stored "SYNC_ANNOTATION"
			// value, which defaults to 2 when unset.
			if(groupPosition==3 && AELUtil.getPreference(myContext, "SYNC_ANNOTATION", 2)==childPosition)
				iSelectIcon.setVisibility(View.VISIBLE);
			tvchildName.setText(arrChildelements[groupPosition][childPosition]);
		}
		return itemView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// There is no bounds check, unlike the MuPDF adapter, so only positions 0 to 2 may be
		// asked for children.
		return arrChildelements[groupPosition].length;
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
		// The highlight applies only when the expanded group is also the one recorded through
		// setSelectedGroup.
		if (isExpanded) {
			if (getSelectedGroup() == groupPosition)
				itemView.setBackgroundColor(Color.parseColor("#252525"));
		}
		TextView tvGroup = (TextView) itemView.findViewById(R.id.tvGroupName);
		tvGroup.setText(arrGroupelements[groupPosition]);
		ImageView ivGroupIcon = (ImageView) itemView.findViewById(R.id.ivGroupIcon);
		// Positions 0 to 3 get icons, one more than the child table has rows; other positions keep
		// the layout's default image.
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
		case 3:
			ivGroupIcon.setImageResource(R.drawable.ic_sync);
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
