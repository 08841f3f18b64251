/*
 * Backs an expandable side menu whose group rows get their titles from arrGroupelements and, for
 * positions 0 to 3, an icon. Under group 1 the single child is a brightness slider. It changes the
 * hosting reader window at once and stores the value when the touch ends. Other children are plain
 * text rows from arrChildelements. selectedGroup is set from outside, and getGroupView reads it to
 * darken the open group that matches it.
 */
package com.minodex.lektz.localpdf;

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

import com.minodex.lektz.pdf.LocalPDFReader;
import com.minodex.lektz.util.AELUtil;

public class PDFReaderSlideMenuAdapter extends BaseExpandableListAdapter {

	private Context myContext;
	// Array of Group names(Elements)
	public String[] arrGroupelements = new String[7];
	/**
	 * Group position compared in getGroupView; highlighting needs both a match and an expanded
	 * group.
	 */
	private int selectedGroup;
	// Array of Child names(SubElements)
	public final String[][] arrChildelements;
	/**
	 * Shared by the slider callbacks: onProgressChanged writes it, onStopTrackingTouch saves it,
	 * and it stays 0.3 until a change arrives.
	 */
	private float backLightValue = 0.3f;

	public PDFReaderSlideMenuAdapter(Context context) {

		this.myContext = context;
		if (AELUtil.getPreference(myContext, "bookType", "cloud").equals("cloud")) {
			arrChildelements = new String[][]{{""},{""},{"Facebook", "Twitter"}};
		} else {
			arrChildelements = new String[][]{{""},{""},{"Facebook", "Twitter"}};
		}
	}
	
	public int getSelectedGroup() {
		return selectedGroup;
	}
	
	public void setSelectedGroup(int viewID) {

		this.selectedGroup = viewID;
	}


	// method to get data of child
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return arrChildelements[groupPosition][childPosition];
	}

	// method to get id of child
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are just child positions, which is why hasStableIds returns false.
		return childPosition;
	}

	/**  Method to get child view. This will be called repeatedly for
	 *   all subitems of all group items. 
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) myContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mView = null;
		if (groupPosition == 1) {	//Brightness
			mView = inflater.inflate(R.layout.dialog_brightness, null);
			// The context must be the LocalPDFReader activity, because the slider edits that
			// activity's window attributes.
			LocalPDFReader pdfReader = (LocalPDFReader) myContext;
			final SeekBar seekbar = (SeekBar) mView.findViewById(R.id.seekBar1);
			seekbar.setMax(100);
			WindowManager.LayoutParams lp = pdfReader.getWindow().getAttributes();
			// The stored 0–1 brightness maps to the 0–100 slider, so 0.5 becomes progress 50. When
			// nothing is stored yet, the window's current value is used.
			float currentBrightness = AELUtil.getPreference(myContext, "brightness", lp.screenBrightness);
			seekbar.setProgress((int) (currentBrightness * 100));
			
			seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					AELUtil.setPreference(myContext, "brightness", backLightValue);
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
					// Keeps the screen from going too dark. A drag to 8 is pushed back to 15.
					// setProgress calls this listener again with 15, which passes, so the value
					// applied is 0.15.
					if (progress < 15) {
						progress = 15;
						seekbar.setProgress(progress);
					}

					backLightValue = ((progress ) / 100.0f );
					WindowManager.LayoutParams lp = pdfReader.getWindow().getAttributes();
					// The change applies only to this window, not to the system brightness
					// setting.
					lp.screenBrightness = backLightValue;
					pdfReader.getWindow().setAttributes(lp);
					
				}

			});
		} else {
		
			// Inflating child layout and setting textview
			mView = inflater.inflate(R.layout.view_child_row, null);
			TextView tvChild = (TextView) mView.findViewById(R.id.tvChildName);
			tvChild.setClickable(false);
			ImageView ivImage = (ImageView) mView.findViewById(R.id.ivSelectIcon);
			ToggleButton tvTgl = (ToggleButton) mView.findViewById(R.id.rtlToggle);
			tvTgl.setVisibility(View.INVISIBLE);
			
			ivImage.setVisibility(View.INVISIBLE);

			// Mark the currently chosen sync option
			if (groupPosition == 3 && AELUtil.getPreference(myContext, "SYNC_ANNOTATION", 2) ==  childPosition) {
				ivImage.setVisibility(View.VISIBLE);
			}

			tvChild.setText((CharSequence) arrChildelements[groupPosition][childPosition]);
			
		}
		return mView;
	}

	// method to get the total number of child items of group item
	@Override
	public int getChildrenCount(int groupPosition) {
		// Only three child rows exist, so groups from index 3 up report no children instead of
		// going past the array.
		if (groupPosition >= arrChildelements.length)
			return 0;
		return arrChildelements[groupPosition].length;
	}

	// method to get group item
	@Override
	public Object getGroup(int groupPosition) {
		return groupPosition;
	}

	@Override
	public int getGroupCount() {
		// Seven groups come from the array length, while getGroupView sets icons only for
		// positions 0 to 3.
		return arrGroupelements.length;
	}

	// method to get group id
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	// method to get groupview. 
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		
		LayoutInflater inflater = (LayoutInflater) myContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A fresh row is inflated on every call and convertView is not reused, so no state carries
		// over between rows.
		View mView = inflater.inflate(R.layout.view_group_row, null);
		if (isExpanded && (getSelectedGroup() == groupPosition) ) 
			mView.setBackgroundColor(Color.parseColor("#252525"));
		
		TextView tvGroup = (TextView) mView.findViewById(R.id.tvGroupName);
		tvGroup.setText((CharSequence) arrGroupelements[groupPosition]);

		ImageView ivImage = (ImageView) mView.findViewById(R.id.ivGroupIcon);
		switch(groupPosition) {
			case 0: ivImage.setImageResource(R.drawable.ic_toc); 
					break;
			case 1: ivImage.setImageResource(R.drawable.ic_brightness); 
					break;
			case 2: ivImage.setImageResource(R.drawable.ic_share);
					break;
			case 3: ivImage.setImageResource(R.drawable.ic_sync);
					break;
		}
		
		return mView;
	}

	@Override
	// ids are not stable across data changes
	public boolean hasStableIds() {
		return false;
	}

	@Override
	// method for checkable childItem.
	public boolean isChildSelectable(int arg0, int arg1) {
		return true;
	}
}
