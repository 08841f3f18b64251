/*
 * Shows the image file whose path comes in the "imageSRC" extra, in a TouchImageView with zoom
 * capped at 4x; errors are printed and the view is not set.
 */
package com.minodex.lektz.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.minodex.lektz.customviews.TouchImageView;

/**
 * This class is used for Zooming the Image Page
 */


public class PinchZoomImageActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		TouchImageView img = new TouchImageView(this);
		try {

			String src = getIntent().getStringExtra("imageSRC");
			// decodeFile returns null, rather than throwing, for a path it cannot read or decode.
			Bitmap bm = BitmapFactory.decodeFile(src);
			img.setImageBitmap(bm);
			img.setMaxZoom(4f);
			setContentView(img);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
