/*
 * Drives the expandable side menu of the library screen. The constructor picks one of two fixed
 * child tables, depending on whether the stored "UserId" is greater than zero. getGroupView and
 * setChildTickStatus repeat that same test on every render to choose group icons and preference
 * keys. The group labels live in the public arrGroupelements, which callers fill; its length also
 * sets the group count. A child row shows a tick when the integer stored for its group matches its
 * position.
 */
package com.minodex.lektz.adapter;

import minodex.lektzlite.R;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.minodex.lektz.util.AELUtil;
import com.minodex.lektz.util.Common;

import java.util.HashMap;

public class MainSlideMenuAdapter extends BaseExpandableListAdapter {

	/**
	 * Holds only the most recently inflated child row; each getChildView call replaces it.
	 */
	private View itemview;
    HashMap<String, String> checked = new HashMap<String, String>();
    
	/**
	 * Starts as eight nulls. Callers must fill it before groups render, and each group position
	 * must also have a row in arrChildelements.
	 */
	public String[] arrGroupelements = new String[8];
	public final String[][] arrChildelements;
	private Context mContext;
	/**
	 * Stored for callers; no method of this class reads it.
	 */
	private int selectedGroup;
	
	public int getSelectedGroup() {
		return selectedGroup;
	}

	public void setSelectedGroup(int selectedGroup) {
		this.selectedGroup = selectedGroup;
	}

	public MainSlideMenuAdapter(Context context) {
		mContext = context;
		// The table is fixed once here, but icons and tick keys re-read "UserId" on each render.
		// If the login state changes, the adapter should be rebuilt so that table, icons and keys
		// agree.
		if (AELUtil.getPreference(context, "UserId", 0) > 0) {
			// The outer index is the group position. A row holding a single empty string gives
			// that group one blank child, and groups with real choices list their options in
			// display order.
			arrChildelements = new String[][] 
					{ // User 0
							{ "library.example" },// Activation code 1
							{ "" }, // Add books 2
							{ "" }, // Library 3
							{ context.getResources().getString(R.string.childAllBooks),
								context.getResources().getString(R.string.childLocal),
								context.getResources().getString(R.string.childCloud),
								context.getResources().getString(R.string.childSample),
								context.getResources().getString(R.string.childdownloaded) }, 
								// Cart 4
							{""}, // View 5
							{ context.getResources().getString(R.string.childlist), 
								context.getResources().getString(R.string.childshelf)}, // Sort 6
							{ context.getResources().getString(R.string.childTitle), 
								context.getResources().getString(R.string.childAuthor),
								context.getResources().getString(R.string.childRecentlyRead)}, // Filter 7
							{ context.getResources().getString(R.string.childAll),
								context.getResources().getString(R.string.childPDF),
								context.getResources().getString(R.string.childEPub) },
							{ "" },// Help 8
							{ "" },// Feedback 9
							  {" "},// About 10
							  { "" }// Logout 11
					};
		} else {
			// The logged-out table has six rows, so group positions above 5 have no child row
			// here.
			arrChildelements = new String[][] 
					{ // Add books 0
						{ "" },// Library 1
						{ "" }, // View 2
						{ context.getResources().getString(R.string.childlist), 
							context.getResources().getString(R.string.childshelf)}, // Sort 3
						{ context.getResources().getString(R.string.childTitle), 
							context.getResources().getString(R.string.childAuthor),
							context.getResources().getString(R.string.childRecentlyRead)}, // Filter 4
						{ context.getResources().getString(R.string.childAll), 
							context.getResources().getString(R.string.childPDF), 
							context.getResources().getString(R.string.childEPub)}, 
									 // About 5
						{ "" }
					};
		}
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// Inflates a new row on every call and ignores convertView, so no child row is ever
		// reused.
		LayoutInflater infalInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		itemview = infalInflater.inflate(R.layout.view_child_row, null);
		TextView tvchildName = (TextView) itemview.findViewById(R.id.tvChildName);
		tvchildName.setClickable(false);
		ImageView iSelectIcon = (ImageView) itemview.findViewById(R.id.ivSelectIcon);
		final ToggleButton updownToggleButton = (ToggleButton) itemview.findViewById(R.id.rtlToggle);
		// The toggle is always hidden. The tick starts hidden, and setChildTickStatus shows it
		// only for the stored choice.
		updownToggleButton.setVisibility(View.INVISIBLE);
		iSelectIcon.setVisibility(View.INVISIBLE);
		tvchildName.setText(arrChildelements[groupPosition][childPosition]);	
		setChildTickStatus(groupPosition, childPosition, iSelectIcon);
		return itemview;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Indexes the table directly, so groupPosition must be within the bounds of
		// arrChildelements.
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
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		LayoutInflater infalInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is built each time. Only expanded groups get the dark background; collapsed
		// ones keep the layout's own background.
		View itemView = infalInflater.inflate(R.layout.view_group_row, null);
		if (isExpanded) {
			itemView.setBackgroundColor(Color.parseColor("#252525"));
		}
		ImageView ivGroupIcon = (ImageView) itemView.findViewById(R.id.ivGroupIcon);
		ImageView ivGroupArrow = (ImageView) itemView.findViewById(R.id.ivGroupArrow);
		TextView tvGroup = (TextView) itemView.findViewById(R.id.tvGroupName);
		tvGroup.setText(arrGroupelements[groupPosition]);
		// The arrow starts hidden, and only groups that list sub-options turn it on in the switch
		// below.
		ivGroupArrow.setVisibility(View.INVISIBLE);
		// Logged-in positions 0 to 11 each have an icon. Any other position keeps the layout's
		// default image.
		if (AELUtil.getPreference(mContext, "UserId", 0) > 0){
			switch (groupPosition) {
				case 0:
					ivGroupIcon.setImageResource(R.drawable.ic_user);
					break;
				case 1:
					ivGroupIcon.setImageResource(R.drawable.activation_code_icon);
				    break;
				case 2:
					ivGroupIcon.setImageResource(R.drawable.add_books_icon);
					break;
				case 3:
					ivGroupIcon.setImageResource(R.drawable.ic_library);
					ivGroupArrow.setVisibility(View.VISIBLE);
					break;
				case 4:
					ivGroupIcon.setImageResource(R.drawable.shopping_cart);
					break;
				case 5:
					ivGroupIcon.setImageResource(R.drawable.thumbnail);
					ivGroupArrow.setVisibility(View.VISIBLE);
					break;
				case 6:
					ivGroupIcon.setImageResource(R.drawable.ic_sort);
					ivGroupArrow.setVisibility(View.VISIBLE);
					break;
				case 7:
					ivGroupIcon.setImageResource(R.drawable.ic_file_type);
					ivGroupArrow.setVisibility(View.VISIBLE);
					break;
				case 8:
					ivGroupIcon.setImageResource(R.drawable.ic_help);
					break;
				case 9:
					ivGroupIcon.setImageResource(R.drawable.ic_feedback);
					break;
				case 10:
					ivGroupIcon.setImageResource(R.drawable.about_icon);
					break;
				case 11:
					ivGroupIcon.setImageResource(R.drawable.ic_logout);
					break;
			default:
				break;
			}
		}else{
			// Logged-out positions 0 to 5 map to icons in the same order as the logged-out child
			// table.
			switch (groupPosition) {
				case 0:
					ivGroupIcon.setImageResource(R.drawable.add_books_icon);
					break;
				case 1:
					ivGroupIcon.setImageResource(R.drawable.ic_library);
				    break;
				case 2:
					ivGroupIcon.setImageResource(R.drawable.thumbnail);
					ivGroupArrow.setVisibility(View.VISIBLE);
					break;
				case 3:
					ivGroupIcon.setImageResource(R.drawable.ic_sort);
					ivGroupArrow.setVisibility(View.VISIBLE);
					break;
				case 4:
					ivGroupIcon.setImageResource(R.drawable.ic_file_type);
					ivGroupArrow.setVisibility(View.VISIBLE);
					break;
				case 5:
					ivGroupIcon.setImageResource(R.drawable.about_icon);
					break;
			default:
				break;	
			}
		}
		// The arrow image follows the expanded state even for groups whose arrow stays hidden.
		if (isExpanded) {
            ivGroupArrow.setImageResource(R.drawable.ic_arrow_down);
        } else {
        	ivGroupArrow.setImageResource(R.drawable.ic_arrow_right);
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
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	/**
	 * Reads an integer preference keyed by the group's entry in Common.login_maingroup or
	 * Common.nologin_maingroup, defaulting to 0, so the first child is ticked when nothing has
	 * been saved. For example, a stored 2 ticks the third child of that group. The group arrays
	 * need an entry for every group position shown.
	 */
	private void setChildTickStatus(int groupPosition,int childPosition,ImageView iSelectIcon) {
		int id;
		if (AELUtil.getPreference(mContext, "UserId", 0) > 0){
			id=AELUtil.getSharedPrefrenceValue(mContext, Common.login_maingroup[groupPosition], 0);
			AELUtil.log("Main_Group_"+Common.login_maingroup[groupPosition]+" : "+id);
			if(id==childPosition)
				iSelectIcon.setVisibility(View.VISIBLE);
		} else {
			id=AELUtil.getSharedPrefrenceValue(mContext, Common.nologin_maingroup[groupPosition], 0);
			AELUtil.log("Main_Group_"+Common.nologin_maingroup[groupPosition]+" : "+id);
			if(id==childPosition)
				iSelectIcon.setVisibility(View.VISIBLE);
		}
	}
}
