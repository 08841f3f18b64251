package com.minodex.lektz.customviews;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * ImageView that fits its image to the view, then lets the user zoom with two fingers (between
 * the fitted size and maxZoom times that) and pan the zoomed image with one finger. The image
 * never leaves a gap at an edge it could cover.
 */
public class TouchImageView extends ImageView {

	private Matrix matrix = new Matrix();
	private float[] m = new float[9];

	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	private int mode = NONE;

	private PointF last = new PointF();
	private float minScale = 1f;
	private float maxScale = 3f;
	// Zoom relative to the fitted image: 1 is fitted, maxScale is the largest.
	private float saveScale = 1f;

	private int viewWidth, viewHeight;
	// Size of the image once fitted to the view.
	private float origWidth, origHeight;

	private ScaleGestureDetector mScaleDetector;

	public TouchImageView(Context context) {
		super(context);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		super.setClickable(true);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
		setImageMatrix(matrix);
		setScaleType(ScaleType.MATRIX);

		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mScaleDetector.onTouchEvent(event);
				PointF curr = new PointF(event.getX(), event.getY());

				switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					last.set(curr);
					mode = DRAG;
					break;
				case MotionEvent.ACTION_MOVE:
					if (mode == DRAG) {
						float deltaX = curr.x - last.x;
						float deltaY = curr.y - last.y;
						float fixTransX = getFixDragTrans(deltaX, viewWidth, origWidth * saveScale);
						float fixTransY = getFixDragTrans(deltaY, viewHeight, origHeight * saveScale);
						matrix.postTranslate(fixTransX, fixTransY);
						fixTrans();
						last.set(curr.x, curr.y);
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_POINTER_UP:
					mode = NONE;
					break;
				}
				setImageMatrix(matrix);
				invalidate();
				return true;
			}
		});
	}

	public void setMaxZoom(float x) {
		maxScale = x;
	}

	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			mode = ZOOM;
			return true;
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			float scaleFactor = detector.getScaleFactor();
			float origScale = saveScale;
			saveScale *= scaleFactor;
			if (saveScale > maxScale) {
				saveScale = maxScale;
				scaleFactor = maxScale / origScale;
			} else if (saveScale < minScale) {
				saveScale = minScale;
				scaleFactor = minScale / origScale;
			}

			// While the image is smaller than the view it zooms about the view's centre, otherwise
			// about the fingers.
			if (origWidth * saveScale <= viewWidth || origHeight * saveScale <= viewHeight)
				matrix.postScale(scaleFactor, scaleFactor, viewWidth / 2, viewHeight / 2);
			else
				matrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());

			fixTrans();
			return true;
		}
	}

	/**
	 * Pulls the image back so that it covers the view on each axis where it is larger than the
	 * view, and stays inside it where it is smaller.
	 */
	private void fixTrans() {
		matrix.getValues(m);
		float transX = m[Matrix.MTRANS_X];
		float transY = m[Matrix.MTRANS_Y];

		float fixTransX = getFixTrans(transX, viewWidth, origWidth * saveScale);
		float fixTransY = getFixTrans(transY, viewHeight, origHeight * saveScale);

		if (fixTransX != 0 || fixTransY != 0)
			matrix.postTranslate(fixTransX, fixTransY);
	}

	private float getFixTrans(float trans, float viewSize, float contentSize) {
		float minTrans, maxTrans;
		if (contentSize <= viewSize) {
			minTrans = 0;
			maxTrans = viewSize - contentSize;
		} else {
			minTrans = viewSize - contentSize;
			maxTrans = 0;
		}
		if (trans < minTrans)
			return -trans + minTrans;
		if (trans > maxTrans)
			return -trans + maxTrans;
		return 0;
	}

	private float getFixDragTrans(float delta, float viewSize, float contentSize) {
		// An axis on which the image fits needs no panning.
		if (contentSize <= viewSize)
			return 0;
		return delta;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int newWidth = MeasureSpec.getSize(widthMeasureSpec);
		int newHeight = MeasureSpec.getSize(heightMeasureSpec);
		if (newWidth == viewWidth && newHeight == viewHeight && origWidth > 0)
			return;
		viewWidth = newWidth;
		viewHeight = newHeight;
		fitImageToView();
	}

	@Override
	public void setImageBitmap(android.graphics.Bitmap bm) {
		super.setImageBitmap(bm);
		fitImageToView();
	}

	/**
	 * Scales the image to fit the view, keeps its aspect ratio, centres it and resets the zoom.
	 */
	private void fitImageToView() {
		Drawable drawable = getDrawable();
		if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0
				|| viewWidth == 0 || viewHeight == 0)
			return;
		int bmWidth = drawable.getIntrinsicWidth();
		int bmHeight = drawable.getIntrinsicHeight();

		float scaleX = (float) viewWidth / (float) bmWidth;
		float scaleY = (float) viewHeight / (float) bmHeight;
		float scale = Math.min(scaleX, scaleY);
		matrix.setScale(scale, scale);

		saveScale = 1f;
		origWidth = scale * bmWidth;
		origHeight = scale * bmHeight;
		float redundantXSpace = (viewWidth - origWidth) / 2;
		float redundantYSpace = (viewHeight - origHeight) / 2;
		matrix.postTranslate(redundantXSpace, redundantYSpace);
		setImageMatrix(matrix);
	}
}
