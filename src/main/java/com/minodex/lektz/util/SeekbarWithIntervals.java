package com.minodex.lektz.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.List;

/**
 * A SeekBar with one label per step drawn above it. setIntervals fixes the number of steps: with
 * seven labels the bar runs from 0 to 6. The labels are spread evenly, each centred over its step.
 */
public class SeekbarWithIntervals extends LinearLayout {

	private LinearLayout intervalsLayout;
	private SeekBar seekBar;

	public SeekbarWithIntervals(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		intervalsLayout = new LinearLayout(context);
		intervalsLayout.setOrientation(HORIZONTAL);
		addView(intervalsLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		seekBar = new SeekBar(context);
		addView(seekBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Replaces the labels and sets the bar's maximum to one less than their number.
	 */
	public void setIntervals(List<String> intervals) {
		intervalsLayout.removeAllViews();
		// The thumb can stop at either end, so the labels are inset by half the thumb's travel
		// margin on each side; each label gets an equal share of the width.
		int inset = seekBar.getPaddingLeft();
		intervalsLayout.setPadding(inset / 2, 0, inset / 2, 0);
		for (int i = 0; i < intervals.size(); i++) {
			TextView label = new TextView(getContext());
			label.setText(intervals.get(i));
			label.setGravity(Gravity.CENTER_HORIZONTAL);
			intervalsLayout.addView(label, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		}
		seekBar.setMax(intervals.size() - 1);
	}

	public void setProgress(int progress) {
		seekBar.setProgress(progress);
	}

	public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
		seekBar.setOnSeekBarChangeListener(listener);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		seekBar.setEnabled(enabled);
	}

	public SeekBar getSeekBar() {
		return seekBar;
	}
}
