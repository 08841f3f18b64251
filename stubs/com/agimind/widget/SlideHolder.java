// Stand-in for the com.agimind.widget SlideHolder (AndroidSideMenu) library, written for this project: a side
// menu container inflated from XML. Its first child is the menu, its second the content; toggle() slides
// the content aside to uncover the menu, or back to cover it.
package com.agimind.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class SlideHolder extends ViewGroup {

    /** The menu lies at the left edge; the content slides to the right. */
    public static final int DIRECTION_LEFT = 1;
    /** The menu lies at the right edge; the content slides to the left. */
    public static final int DIRECTION_RIGHT = -1;

    private static final int ANIMATION_DURATION = 250;

    private int mDirection = DIRECTION_LEFT;
    private boolean mOpened = false;
    /** How far the content is moved aside, from 0 (closed) to the menu width (open). */
    private int mOffset = 0;
    private ValueAnimator mAnimator;

    public SlideHolder(Context context) {
        super(context);
    }

    public SlideHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlideHolder(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDirection(int direction) {
        mDirection = direction;
        requestLayout();
    }

    public boolean isOpened() {
        return mOpened;
    }

    public void toggle() {
        if (mOpened) {
            close();
        } else {
            open();
        }
    }

    private void open() {
        mOpened = true;
        getMenu().setVisibility(View.VISIBLE);
        animateTo(getMenu().getMeasuredWidth());
    }

    private void close() {
        mOpened = false;
        animateTo(0);
    }

    private void animateTo(int target) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofInt(mOffset, target);
        mAnimator.setDuration(ANIMATION_DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mOffset = (Integer) animation.getAnimatedValue();
                // Once the content covers it again the menu is hidden.
                if (mOffset == 0 && !mOpened) {
                    getMenu().setVisibility(View.INVISIBLE);
                }
                requestLayout();
            }
        });
        mAnimator.start();
    }

    private View getMenu() {
        return getChildAt(0);
    }

    private View getContent() {
        return getChildAt(1);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        getMenu().setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // The menu keeps the width its layout params ask for; the content fills the holder.
        View menu = getMenu();
        menu.measure(getChildMeasureSpec(widthMeasureSpec, 0, menu.getLayoutParams().width),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        getContent().measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        View menu = getMenu();
        View content = getContent();
        int menuWidth = menu.getMeasuredWidth();

        // An open holder whose size changed keeps the whole menu uncovered.
        if (mOpened && (mAnimator == null || !mAnimator.isRunning())) {
            mOffset = menuWidth;
        }

        if (mDirection == DIRECTION_RIGHT) {
            menu.layout(width - menuWidth, 0, width, height);
            content.layout(-mOffset, 0, width - mOffset, height);
        } else {
            menu.layout(0, 0, menuWidth, height);
            content.layout(mOffset, 0, width + mOffset, height);
        }
    }
}
