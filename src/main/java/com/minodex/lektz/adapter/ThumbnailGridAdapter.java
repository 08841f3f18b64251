/*
 * Fills a grid whose rows each show two page thumbnails, decoded from numbered PNG files in the
 * shared thumbnail folder. The constructor counts that folder once and keeps the count minus one
 * as the highest index. The row count comes from the shared table-of-contents list, at two entries
 * per row. getView reuses rows through a holder kept in each view's tag, and when the "bookLang"
 * preference is not "en" it fills each row with indexes counting down from the highest.
 */
package com.minodex.lektz.adapter;

import minodex.lektzlite.R;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.minodex.lektz.util.AELUtil;
import com.minodex.lektz.util.Common;

import java.io.File;

public class ThumbnailGridAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Set from the tag of the last recycled view that getView rebinds.
	 */
	private ThumbnailViewHolder viewHolder;
	private int thumbnailWidth;
	private int thumbnailHeight;
	private int thumbnailCounts;
	private class ThumbnailViewHolder {

		private ImageView thumbnailOne;
		private ImageView thumbnailTwo;

		public ThumbnailViewHolder(ImageView thumbnailOne, ImageView thumbnailTwo) {
			this.thumbnailOne = thumbnailOne;
			this.thumbnailTwo = thumbnailTwo;
		}

		public ImageView getThumbnailOne() {
			return thumbnailOne;
		}

		public ImageView getThumbnailTwo() {
			return thumbnailTwo;
		}

		public void setThumbnailOne(ImageView thumbnailOne) {
			this.thumbnailOne = thumbnailOne;
		}

		public void setThumbnailTwo(ImageView thumbnailTwo) {
			this.thumbnailTwo = thumbnailTwo;
		}
	}

	public ThumbnailGridAdapter(Context context) {
		super();
		this.context = context;
		File folder=new File(Common.thubnailFolderPath);
		// With eleven files in the folder this is 10. File.listFiles() returns null when the path
		// is not a readable directory, so the folder must exist before the adapter is built.
		thumbnailCounts=folder.listFiles().length-1;
	}

	@Override
	public int getCount() {

		// Two entries per row, rounded down, plus one: 10 entries give 6 rows, and 9 entries give
		// 5.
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
	public View getView(final int postion, View convertView, ViewGroup parent) {

		ImageView thumbnail1;
		ImageView thumbnail2;

		if (null == convertView) {

			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.view_fixedlalyout_thumbnail_grid_item, null);

			thumbnail1 = (ImageView) convertView.findViewById(R.id.ivThumbnailOne);
			thumbnail2 = (ImageView) convertView.findViewById(R.id.ivThumbnailTwo);
			convertView.setTag(new ThumbnailViewHolder(thumbnail1, thumbnail2));

		} else {

			viewHolder = (ThumbnailViewHolder) convertView.getTag();
			thumbnail1 = viewHolder.getThumbnailOne();
			thumbnail2 = viewHolder.getThumbnailTwo();
		}
		// One params object is shared by both images, so both get the fixed 213-pixel height.
		LinearLayout.LayoutParams textViewParams = (LinearLayout.LayoutParams) thumbnail1.getLayoutParams();
		textViewParams.height = 213;
		thumbnail1.setLayoutParams(textViewParams);
		thumbnail2.setLayoutParams(textViewParams);

		String langId = AELUtil.getPreference(context, "bookLang", "en");

		Bitmap bitmap = null;
		Bitmap bitmap2 = null;
		if (!langId.equalsIgnoreCase("en")) {
			// With thumbnailCounts 10, row 0 shows 10 and 9, and row 2 gives pos 4 and shows 6 and
			// 5.
			int pos = postion * 2;
			if (pos == 0) {			
				bitmap = getThumbnail(thumbnailCounts);
				bitmap2 = getThumbnail(thumbnailCounts-1);
				thumbnail1.setImageBitmap(bitmap);
				thumbnail2.setImageBitmap(bitmap2);
				thumbnail2.setVisibility(View.VISIBLE);
			} else {
				bitmap = getThumbnail(thumbnailCounts-pos);
				thumbnail1.setImageBitmap(bitmap);
				int one=thumbnailCounts-pos-1;
				// When the first image is index 0 it has no partner, so the second slot repeats
				// index 0 and is made INVISIBLE, which keeps its space so the single image stays
				// in place.
				if(one==-1){
					bitmap2 = getThumbnail(thumbnailCounts-pos);
					thumbnail2.setImageBitmap(bitmap2);
					thumbnail2.setVisibility(View.INVISIBLE);
				}else{
					bitmap2 = getThumbnail(thumbnailCounts-pos-1);
					thumbnail2.setImageBitmap(bitmap2);
					thumbnail2.setVisibility(View.VISIBLE);
				}
			}


		}

		return convertView;
	}

	private Bitmap getThumbnail(int pos) {

		Bitmap bitmap = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = false;
			// RGB_565 uses two bytes per pixel instead of four, halving the memory of each
			// thumbnail but dropping alpha.
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inDither = true;

			// Index 7 reads "7.png" under the folder path. decodeFile returns null for a missing
			// or undecodable file, and a null bitmap clears the image it is set on.
			bitmap = BitmapFactory.decodeFile(Common.thubnailFolderPath + pos + ".png", options);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

}
