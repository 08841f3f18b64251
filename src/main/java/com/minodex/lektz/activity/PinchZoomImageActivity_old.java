/*
 * Shows the image named by the "imageSRC" extra, loaded with Picasso when it is a network URL and
 * decoded from a local path otherwise. Pinch gestures go through a ScaleGestureDetector that keeps
 * a running scale, clamps it and applies it as the view's image matrix. The close image finishes
 * the activity.
 */
package com.minodex.lektz.activity;

import minodex.lektzlite.R;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public class PinchZoomImageActivity_old extends Activity {
	ImageView dialogButtonOK;
	private Matrix matrix = new Matrix();
	/**
	 * Running scale kept across gestures, starting at 1 and kept within 0.1 to 5.
	 */
	private float scale = 1f;

	String src;
	ImageView ivImage;

	private ScaleGestureDetector SGD;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pinchzoom_layout);

		dialogButtonOK = (ImageView) findViewById(R.id.dialogButtonOK);
		ivImage = (ImageView) findViewById(R.id.image);
		src = getIntent().getStringExtra("imageSRC");
		try {
			SGD = new ScaleGestureDetector(this, new ScaleListener());

			// isNetworkUrl is true only for http and https URLs; any other string is treated as a
			// file path.
			if (!URLUtil.isNetworkUrl(src)) {
				Bitmap bitmap = BitmapFactory.decodeFile(src);
				ivImage.setImageBitmap(bitmap);
			} else {
				Picasso.with(PinchZoomImageActivity_old.this).load(src)
						.into(ivImage);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		dialogButtonOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Let the ScaleGestureDetector inspect all events.
		SGD.onTouchEvent(ev);
		return true;
	}

	private class ScaleListener extends
			ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// Example: a scale of 4 times a factor of 1.5 gives 6, which the clamp cuts to 5; 0.2
			// times 0.4 gives 0.08, which becomes 0.1.
			scale *= detector.getScaleFactor();

			// Don't let the object get too small or too large.
			scale = Math.max(0.1f, Math.min(scale, 5.0f));

			// setScale replaces the whole matrix and scales about the top-left corner of the
			// image.
			matrix.setScale(scale, scale);
			ivImage.setImageMatrix(matrix);
			return true;
		}
	}

}
