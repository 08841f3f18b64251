/*
 * Shows two page thumbnails per list row at a width and height given by the caller, with a
 * progress bar that hides once either image of the row has loaded. Each getView call inflates a
 * fresh row, recounts the thumbnail folder and loads images through AELUtil.getThumbnail. When
 * "bookLang" is "en", indexes rise from the first row. Otherwise they are worked out from the
 * highest index, using the row's distance from the end of the list.
 */
package com.minodex.lektz.adapter;

import minodex.lektzlite.R;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.minodex.lektz.util.AELUtil;
import com.minodex.lektz.util.Common;

import java.io.File;

public class ThumbnailListAdapter extends BaseAdapter {
	Context context;
	int thumbnailCounts;
	int thumbnailWidth;
	int thumbnailHeight;
	public ThumbnailListAdapter(Context context, int thumbnailHeight, int thumbnailWidth) {

		super();
		this.context = context;
	
		File folder=new File(Common.thubnailFolderPath);
		thumbnailCounts=folder.listFiles().length-1;
		
		this.thumbnailHeight = thumbnailHeight;
		this.thumbnailWidth = thumbnailWidth;
		

	}

	@Override
	public int getCount() {

		return (int) ((Common.arrFixedLayoutTOC.size()/2f))+1;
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
	public View getView(int postion, View convertView, ViewGroup parent) {
		// The folder is recounted for every row, so thumbnails added after construction are picked
		// up.
		File folder=new File(Common.thubnailFolderPath);
		thumbnailCounts=folder.listFiles().length-1;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// convertView is always replaced by a new inflation, so rows are never reused.
		convertView = inflater.inflate(R.layout.view_fixedlalyout_thumbnail_list_item, null);

		ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);

		ImageView thumbnail1 = (ImageView) convertView.findViewById(R.id.ivThumbnailOne);
		ImageView thumbnail2 = (ImageView) convertView.findViewById(R.id.ivThumbnailTwo);

		LinearLayout.LayoutParams textViewParams = (LinearLayout.LayoutParams) thumbnail1.getLayoutParams();
		textViewParams.height = thumbnailHeight;
		textViewParams.width = thumbnailWidth;
		thumbnail1.setLayoutParams(textViewParams);
		thumbnail2.setLayoutParams(textViewParams);

		String langId = AELUtil.getPreference(context, "bookLang", "en");

		Bitmap bitmap = null;
		Bitmap bitmap2 = null;

		if (langId.equalsIgnoreCase("en")) {
			// Row 0 holds only index 0, placed in the second slot, and the first slot gets no
			// image.
			if (postion == 0) {
				bitmap = AELUtil.getThumbnail(postion);
				thumbnail2.setImageBitmap(bitmap);
				if (bitmap != null) {
					progressBar.setVisibility(View.INVISIBLE);
				}
			} else {
				// Row r shows indexes 2r-1 and 2r, so row 3 shows 5 and 6.
				int pos = postion * 2;

				bitmap = AELUtil.getThumbnail(pos - 1);
				bitmap2 = AELUtil.getThumbnail(pos);

				thumbnail1.setImageBitmap(bitmap);
				thumbnail2.setImageBitmap(bitmap2);

				if (bitmap != null || bitmap2 != null) {
					progressBar.setVisibility(View.INVISIBLE);
				}

			}

		} else {
			
			// pos counts from the end of the list: with 6 rows, row 1 gives pos 8 and the last row
			// gives pos 0.
			int pos = (getCount() - postion - 1) * 2;
			if (postion == getCount() - 1) {
				bitmap = AELUtil.getThumbnail(0);
				bitmap2 = AELUtil.getThumbnail(-1);
			} else {
				bitmap = AELUtil.getThumbnail(pos);
				bitmap2 = AELUtil.getThumbnail(pos - 1);
			}

			if(postion==getCount()-1){
				bitmap = AELUtil.getThumbnail(thumbnailCounts);
				bitmap2= AELUtil.getThumbnail(thumbnailCounts-1);
			} else {
				bitmap = AELUtil.getThumbnail(thumbnailCounts-pos);
				bitmap2= AELUtil.getThumbnail(thumbnailCounts-pos-1);
			}
			// These are the values the row displays. With thumbnailCounts 10 and 6 rows, row 0
			// (pos 10) asks for 0 and -1, row 1 (pos 8) asks for 2 and 1, and the last row (pos 0)
			// asks for 10 and 9.
			if(pos == 0){
				bitmap = AELUtil.getThumbnail(thumbnailCounts);
				bitmap2 = AELUtil.getThumbnail(thumbnailCounts-1);
			}else{
				bitmap = AELUtil.getThumbnail(thumbnailCounts-pos);
				bitmap2 = AELUtil.getThumbnail(thumbnailCounts-pos-1);
			}
			

			thumbnail1.setImageBitmap(bitmap);
			thumbnail2.setImageBitmap(bitmap2);
			
			if (bitmap != null || bitmap2 != null) {
				progressBar.setVisibility(View.INVISIBLE);
			}
		}
		return convertView;
	}
}
