/*
 * A ViewPager that keeps its parents from taking a drag from the moment it is touched, and gives
 * the drag back once it moves more up and down than sideways.
 */
package com.miviren.voyager.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

/**
 * Banner pager inside a list header, itself inside a paging screen: a sideways drag pages the
 * banner and not the screen around it, while an up-and-down drag is left to the list.
 */
public class MyViewPager extends ViewPager {
	private float downX;
	private float downY;

	public MyViewPager(Context context) {
		super(context);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			// Set again on every down, because the flag is cleared when a new gesture starts.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// Measured from the down point: 10 px right and 30 px down counts as vertical, and the
			// parents may take the drag for the rest of the gesture.
			if (Math.abs(ev.getY() - downY) > Math.abs(ev.getX() - downX)) {
				getParent().requestDisallowInterceptTouchEvent(false);
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
