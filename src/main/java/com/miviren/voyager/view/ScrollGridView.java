/*
 * A GridView that reports the full height of all its rows, for use inside a scrolling parent.
 */
package com.miviren.voyager.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView for use inside a ScrollView or a list row: it is as tall as all its rows and does not
 * scroll itself.
 */
public class ScrollGridView extends GridView {

	public ScrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 fits MeasureSpec's size bits, and under AT_MOST GridView adds up
		// its rows' heights.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
