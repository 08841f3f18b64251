/*
 * Builds one TextView tab per adapter page inside a horizontal LinearLayout and keeps the strip in
 * step with a ViewPager. setViewPager hooks a single PageListener onto the pager and calls
 * notifyDataSetChanged to rebuild the tabs. As the pager scrolls, the listener writes
 * currentPosition and currentPositionOffset, scrolls the strip and invalidates it. onDraw reads
 * those two fields to place the underline. Tab colours change separately in updateTabStyles, when
 * a page is selected. The pager's adapter must be set before setViewPager is called.
 */
package com.minodex.lektz.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A scrollable row of tabs, one per page of the bound ViewPager, titled by the adapter's
 * getPageTitle. Tapping a tab shows its page; the selected tab is drawn in the indicator colour
 * with a bar under it, and the strip scrolls to keep it in view.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	private static final int INDICATOR_COLOR = Color.parseColor("#99b766");
	private static final int TEXT_COLOR = Color.parseColor("#666666");

	private LinearLayout tabsContainer;
	private ViewPager pager;
	/**
	 * One listener serves the strip for its whole life, so setViewPager can remove it from a
	 * previous pager before adding it to the new one.
	 */
	private final PageListener pageListener = new PageListener();
	private final Paint indicatorPaint = new Paint();

	/**
	 * Written by notifyDataSetChanged and PageListener, read by onDraw; the offset is the pager's
	 * fraction of the way from currentPosition towards the next page.
	 */
	private int currentPosition = 0;
	private float currentPositionOffset = 0f;
	private int indicatorHeight;
	private int tabPadding;

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setFillViewport(true);
		// A ViewGroup skips onDraw by default; without this the indicator bar would never be
		// painted.
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);

		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(tabsContainer);

		// Converts dp to pixels for the screen density, e.g. 3 dp at density 2.0 gives a 6 px bar
		// and 16 dp gives 32 px of side padding.
		indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
		tabPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
		indicatorPaint.setAntiAlias(true);
		indicatorPaint.setStyle(Paint.Style.FILL);
		indicatorPaint.setColor(INDICATOR_COLOR);
	}

	/**
	 * Binds the strip to the pager, whose adapter must already be set, and rebuilds the tabs from
	 * it. Callers bind again after the adapter's pages change.
	 */
	public void setViewPager(ViewPager pager) {
		if (this.pager != null) {
			this.pager.removeOnPageChangeListener(pageListener);
		}
		this.pager = pager;
		pager.addOnPageChangeListener(pageListener);
		notifyDataSetChanged();
	}

	private void notifyDataSetChanged() {
		// Clearing first stops repeated binds from duplicating tabs, and keeps each child's index
		// equal to its page index, which onDraw and scrollToChild rely on.
		tabsContainer.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		int tabCount = adapter.getCount();
		for (int i = 0; i < tabCount; i++) {
			CharSequence title = adapter.getPageTitle(i);
			addTab(i, title == null ? "" : title);
		}
		// The bar starts under the pager's current item, with no fraction towards a neighbour.
		currentPosition = pager.getCurrentItem();
		currentPositionOffset = 0f;
		updateTabStyles();
		// Scroll once the tabs have been laid out.
		post(new Runnable() {
			@Override
			public void run() {
				scrollToChild(currentPosition, 0);
			}
		});
	}

	private void addTab(final int position, CharSequence title) {
		TextView tab = new TextView(getContext());
		tab.setText(title);
		tab.setGravity(Gravity.CENTER);
		tab.setSingleLine();
		tab.setPadding(tabPadding, 0, tabPadding, 0);
		tab.setFocusable(true);
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pager.setCurrentItem(position);
			}
		});
		// Tabs are added in order 0, 1, 2…, so inserting at position appends each one.
		tabsContainer.addView(tab, position, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}

	private void updateTabStyles() {
		// With no pager the value is -1, so no tab matches and every tab gets TEXT_COLOR.
		int selected = pager == null ? -1 : pager.getCurrentItem();
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			TextView tab = (TextView) tabsContainer.getChildAt(i);
			tab.setTextColor(i == selected ? INDICATOR_COLOR : TEXT_COLOR);
		}
	}

	private void scrollToChild(int position, int offset) {
		// Skips out-of-range positions, such as the posted scroll landing after the tabs were
		// emptied, or an adapter with no pages.
		if (position < 0 || position >= tabsContainer.getChildCount()) {
			return;
		}
		View child = tabsContainer.getChildAt(position);
		// Centre the tab in the strip where it can be.
		int newScrollX = child.getLeft() + offset - (getWidth() - child.getWidth()) / 2;
		// Example: strip 400 wide, tab left 500 and width 100, offset 0 gives 500 - 150 = 350; the
		// first tab (left 0) gives -150, clamped to 0.
		scrollTo(Math.max(0, newScrollX), 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Draws nothing in the layout editor, with no tabs, or when currentPosition points past
		// the last tab.
		if (isInEditMode() || tabsContainer.getChildCount() == 0 || currentPosition >= tabsContainer.getChildCount()) {
			return;
		}
		final int height = getHeight();

		// The bar slides from the current tab towards the next one while the pager is dragged.
		View currentTab = tabsContainer.getChildAt(currentPosition);
		float lineLeft = currentTab.getLeft();
		float lineRight = currentTab.getRight();
		// Interpolates only while the pager is part-way to a page and a next tab exists.
		if (currentPositionOffset > 0f && currentPosition < tabsContainer.getChildCount() - 1) {
			View nextTab = tabsContainer.getChildAt(currentPosition + 1);
			// Example: offset 0.25, current left 0, next left 120 gives lineLeft = 0.25 × 120 +
			// 0.75 × 0 = 30.
			lineLeft = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * lineLeft;
			lineRight = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * lineRight;
		}
		canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, indicatorPaint);
	}

	private class PageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// Ignores pages that have no tab, e.g. when the adapter grew and the strip was not
			// bound again.
			if (position >= tabsContainer.getChildCount()) {
				return;
			}
			currentPosition = position;
			currentPositionOffset = positionOffset;
			// Converts the fraction to pixels of the current tab, e.g. 0.5 of a 120-wide tab
			// scrolls 60 further, so the strip moves along with the page.
			scrollToChild(position, (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));
			invalidate();
		}

		@Override
		public void onPageSelected(int position) {
			// Colours switch as soon as a page is selected, while the bar keeps following the
			// scroll.
			updateTabStyles();
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				// Once scrolling stops, snaps to the current item and clears any fractional offset
				// left by the last onPageScrolled.
				currentPosition = pager.getCurrentItem();
				currentPositionOffset = 0f;
				scrollToChild(currentPosition, 0);
				invalidate();
			}
		}
	}
}
