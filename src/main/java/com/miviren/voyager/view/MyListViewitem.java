/*
 * A ListView that reports the full height of all its items, for use inside a scrolling parent.
 */
package com.miviren.voyager.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView for use inside a ScrollView or another list's row: it is as tall as all its items and
 * does not scroll itself.
 */
public class MyListViewitem extends ListView {

	public MyListViewitem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 fits MeasureSpec's size bits, and under AT_MOST ListView adds up
		// its rows' heights.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
