// Stand-in for the com.viewpagerindicator (ViewPagerIndicator) library's CirclePageIndicator, written for this
// project: a row of small circles, one per page of a ViewPager, the current page's circle filled.
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mRadius;
    private float mGap;

    private ViewPager mViewPager;
    private int mCurrentPage;
    private float mPageOffset;

    public CirclePageIndicator(Context context) {
        super(context);
        init();
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CirclePageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Radius, gap, colours and stroke width are fixed here; the library's indicator reads them
     * from XML attributes and its theme style.
     */
    private void init() {
        mRadius = dp(4);
        mGap = dp(6);
        mPaintFill.setStyle(Paint.Style.FILL);
        mPaintFill.setColor(Color.WHITE);
        mPaintStroke.setStyle(Paint.Style.STROKE);
        mPaintStroke.setStrokeWidth(dp(1));
        mPaintStroke.setColor(Color.GRAY);
    }

    /**
     * Follows the pages of view, whose adapter must already be set.
     */
    public void setViewPager(ViewPager view) {
        // This stub has no adapter check, unlike the library, which throws IllegalStateException
        // when view has no adapter; here getCount gives 0 and nothing is drawn.
        if (mViewPager == view) {
            return;
        }
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = view;
        mViewPager.addOnPageChangeListener(this);
        mCurrentPage = mViewPager.getCurrentItem();
        mPageOffset = 0;
        requestLayout();
        invalidate();
    }

    private int getCount() {
        if (mViewPager == null || mViewPager.getAdapter() == null) {
            return 0;
        }
        return mViewPager.getAdapter().getCount();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        if (count == 0) {
            return;
        }

        float step = 2 * mRadius + mGap;
        float rowWidth = count * 2 * mRadius + (count - 1) * mGap;
        int innerWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int innerHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float left = getPaddingLeft() + (innerWidth - rowWidth) / 2 + mRadius;
        float cy = getPaddingTop() + innerHeight / 2f;

        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * step, cy, mRadius, mPaintStroke);
        }
        // The filled circle slides between two pages while the pager is dragged.
        canvas.drawCircle(left + (mCurrentPage + mPageOffset) * step, cy, mRadius, mPaintFill);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getCount();
        int width = (int) Math.ceil(getPaddingLeft() + getPaddingRight()
                + count * 2 * mRadius + Math.max(0, count - 1) * mGap + mPaintStroke.getStrokeWidth());
        int height = (int) Math.ceil(getPaddingTop() + getPaddingBottom()
                + 2 * mRadius + mPaintStroke.getStrokeWidth());
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mCurrentPage = position;
        mPageOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        // While the pager is still settling, the next onPageScrolled takes over again.
        mCurrentPage = position;
        mPageOffset = 0;
        invalidate();
    }

    /**
     * Empty in this stub; the library records the scroll state here and passes it to its page
     * change listener.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
