// Stand-in for the pl.polidea.view ZoomView library, written for this project: a FrameLayout whose content
// can be zoomed with two fingers and, while zoomed in, moved with one. At zoom 1 single-finger touches go
// to the children unchanged. getZoom() is exactly 1.0f when not zoomed.
package pl.polidea.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class ZoomView extends FrameLayout {

    private static final float MAX_ZOOM = 4.0f;

    private float mZoom = 1.0f;
    /** Where the zoomed content's top-left corner is drawn, in this view's pixels (0 or less). */
    private float mTranslateX = 0;
    private float mTranslateY = 0;

    private final Matrix mMatrix = new Matrix();
    private final Matrix mInverse = new Matrix();
    private ScaleGestureDetector mScaleDetector;
    private int mTouchSlop;

    /** True while the current gesture zooms or pans; the children then get no further events. */
    private boolean mGestureTaken = false;
    private boolean mScaling = false;
    private boolean mPanning = false;
    private float mLastX;
    private float mLastY;
    private float mDownX;
    private float mDownY;

    public ZoomView(Context context) {
        super(context);
        init(context);
    }

    public ZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ZoomView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                mScaling = true;
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomAround(mZoom * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                mScaling = false;
                // A pinch that ends barely above 1 counts as not zoomed.
                if (mZoom < 1.05f) {
                    zoomAround(1.0f, detector.getFocusX(), detector.getFocusY());
                }
            }
        });
    }

    public float getZoom() {
        return mZoom;
    }

    /**
     * Sets the zoom, keeping the point (focusX, focusY) of this view over the same content.
     * Zoom stays between 1 and MAX_ZOOM, and the content always covers the view.
     */
    private void zoomAround(float zoom, float focusX, float focusY) {
        zoom = Math.max(1.0f, Math.min(zoom, MAX_ZOOM));
        float factor = zoom / mZoom;
        mTranslateX = focusX - (focusX - mTranslateX) * factor;
        mTranslateY = focusY - (focusY - mTranslateY) * factor;
        mZoom = zoom;
        clampTranslation();
        invalidate();
    }

    private void clampTranslation() {
        float minX = getWidth() - getWidth() * mZoom;
        float minY = getHeight() - getHeight() * mZoom;
        mTranslateX = Math.max(minX, Math.min(mTranslateX, 0));
        mTranslateY = Math.max(minY, Math.min(mTranslateY, 0));
        if (mZoom == 1.0f) {
            mTranslateX = 0;
            mTranslateY = 0;
        }
        mMatrix.reset();
        mMatrix.postScale(mZoom, mZoom);
        mMatrix.postTranslate(mTranslateX, mTranslateY);
        mMatrix.invert(mInverse);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        mScaleDetector.onTouchEvent(ev);

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mGestureTaken = false;
                mPanning = false;
                mDownX = mLastX = ev.getX();
                mDownY = mLastY = ev.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger starts a zoom.
                takeGesture(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (ev.getPointerCount() == 1 && !mScaling && mZoom > 1.0f) {
                    if (!mPanning && (Math.abs(ev.getX() - mDownX) > mTouchSlop
                            || Math.abs(ev.getY() - mDownY) > mTouchSlop)) {
                        mPanning = true;
                        takeGesture(ev);
                    } else if (mPanning) {
                        mTranslateX += ev.getX() - mLastX;
                        mTranslateY += ev.getY() - mLastY;
                        clampTranslation();
                        invalidate();
                    }
                }
                mLastX = ev.getX();
                mLastY = ev.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger that stays down continues a pan from where it is now.
                int remaining = ev.getActionIndex() == 0 ? 1 : 0;
                mLastX = mDownX = ev.getX(remaining);
                mLastY = mDownY = ev.getY(remaining);
                mPanning = mZoom > 1.0f;
                break;
            default:
                break;
        }

        if (mGestureTaken) {
            if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                mGestureTaken = false;
                mPanning = false;
            }
            return true;
        }

        // Children get the event in the coordinates of the unzoomed content.
        MotionEvent transformed = MotionEvent.obtain(ev);
        transformed.transform(mInverse);
        boolean handled = super.dispatchTouchEvent(transformed);
        transformed.recycle();
        return handled;
    }

    /** Ends the children's part of the current gesture; zoom and pan handle the rest. */
    private void takeGesture(MotionEvent ev) {
        if (mGestureTaken) {
            return;
        }
        mGestureTaken = true;
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        cancel.transform(mInverse);
        super.dispatchTouchEvent(cancel);
        cancel.recycle();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        clampTranslation();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.save();
        canvas.concat(mMatrix);
        super.dispatchDraw(canvas);
        canvas.restore();
    }
}
