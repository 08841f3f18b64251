/*
 * Turns a list of highlight and note beans into list rows. Each row shows a chapter label with a
 * short excerpt of the selected text, a short note, an icon for the entry type and a timestamp.
 * getView inflates the row layout only when no recycled view is passed in, and keeps that row's
 * child views in a ViewHolder stored as its tag. getDisplayDate rewrites "yyyy-MM-dd HH:mm"
 * timestamps from today or yesterday as "Today"/"Yesterday" with a 12-hour clock, and passes every
 * other string through as it is.
 */
package com.minodex.lektz.adapter;

import minodex.lektzlite.R;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.minodex.lektz.bean.HighLightBean;
import com.minodex.lektz.bean.HighLightBean.HighLightType;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class HighLightTocAdapter extends BaseAdapter{

	public Activity context;
	ArrayList<HighLightBean> itemList;

	public LayoutInflater inflater;
	
	public HighLightTocAdapter(Activity c, ArrayList<HighLightBean> itemList) {
		context=c;
		this.itemList = itemList;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return itemList.size();
	}

	@Override
	public Object getItem(int i) {
		return itemList.get(i);
	}

	@Override
	public long getItemId(int arg0) {
		// Every row reports id 0, so item ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View rowView = convertView;
		// Inflation and findViewById run only for a fresh row; recycled rows get their cached
		// views back from the tag.
		if (rowView == null) {
			holder = new ViewHolder();
			rowView = inflater.inflate(R.layout.view_highlight_item, null);
			holder.icon = (ImageView) rowView.findViewById(R.id.hightype);
			holder.title = (TextView) rowView.findViewById(R.id.hightitle);
			holder.note = (TextView) rowView.findViewById(R.id.highnote);
			holder.dattime = (TextView) rowView.findViewById(R.id.hightime);
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}
		HighLightBean ob = itemList.get(position);
		// Keeps at most 30 characters, then turns newlines into spaces, so newlines count toward
		// the limit. For example, a 45-character selection shows characters 0 to 29. A null
		// selected text would throw here.
		String title = ob.getSelectedtext().length() > 30 ?ob.getSelectedtext().substring(0, 30).replace("\n", " ") : ob.getSelectedtext().replace("\n", " ");
		String note = ob.getNotetext().length()>20?ob.getNotetext().substring(0, 20).replace("\n", " ") : ob.getNotetext().replace("\n", " ");
		// The chapter id is shown plus one, so chapter id 0 is labelled with 1 after the chapter
		// string.
		holder.title.setText(context.getResources().getString(R.string.chapter)+(ob.getChapter_id()+1)+" - "+title);
		holder.note.setText(note);
		// An icon is set only for HIGHLIGHT and NOTE. For any other type, a recycled row keeps the
		// icon from its previous use.
		if(ob.getType() ==HighLightType.HIGHLIGHT) 
			holder.icon.setImageResource(R.drawable.highlight_icon);
		else  if(ob.getType() ==HighLightType.NOTE)
			holder.icon.setImageResource(R.drawable.add_note_icon);
		holder.dattime.setText(getDisplayDate(ob.getTimestamp())); 
		return rowView;
	}	

	/**
	 * Returns "Today h:mm AM/PM" or "Yesterday h:mm AM/PM" for timestamps on those days. Any other
	 * parsed date, and any string that fails to parse, comes back unchanged.
	 */
	public String getDisplayDate(String date) {
		Date mydate = new Date();
		Calendar cal = Calendar.getInstance();
		cal.setTime(mydate);
		int currnetDay = cal.get(Calendar.DAY_OF_YEAR);
		int currentYear = cal.get(Calendar.YEAR);
		// The day before today
		Calendar yesterday = Calendar.getInstance();
		yesterday.setTime(mydate);
		// Subtracting through Calendar crosses year boundaries (on January 1 this gives December
		// 31 of the previous year), which is why the year is compared along with the day of year.
		yesterday.add(Calendar.DAY_OF_YEAR, -1);

		DateFormat fmt= new SimpleDateFormat("yyyy-MM-dd HH:mm");
		try {
			Date parsedDate = fmt.parse(date);
			Calendar calendar  = Calendar.getInstance();
			calendar.setTime(parsedDate);
			int amOrpm = calendar.get(Calendar.AM_PM);
			int minute=calendar.get(Calendar.MINUTE);
			// Calendar.HOUR runs 0 to 11, so 0 is shown as 12. For example, 00:05 gives "12:05 AM"
			// and 13:07 gives hour 1, minute 7 padded to "07", shown as "1:07 PM".
			int hour=calendar.get(Calendar.HOUR);
			int selectedDay =calendar.get(Calendar.DAY_OF_YEAR);
			int selectedYear = calendar.get(Calendar.YEAR);
			if (hour== 0 ) {
				hour=12;
			}
			String minuteString ="";
			if(minute<10)
				minuteString ="0";
			String timeOfDay="";
			if(amOrpm==1)
				timeOfDay="PM";
			else if(amOrpm==0)
				timeOfDay="AM";
			// Both the day of year and the year must match, otherwise the same date from an
			// earlier year would read as today.
			if(selectedDay == currnetDay && selectedYear == currentYear){
				date="Today "+hour+":"+minuteString+minute+" "+timeOfDay;
			}else if (selectedDay == yesterday.get(Calendar.DAY_OF_YEAR) && selectedYear == yesterday.get(Calendar.YEAR)){
				date="Yesterday "+hour+":"+minuteString+minute+" "+timeOfDay;
			}
		} catch (ParseException e) {
			// On a parse failure the stack trace is printed and the raw input string is returned
			// below.
			e.printStackTrace();
		}
		return date;
	}
	/**
	 * Caches one row's child views so they are not looked up again when the row is recycled.
	 */
	public static class ViewHolder{
		ImageView icon;
		TextView title,note,dattime;
	}
	
}
