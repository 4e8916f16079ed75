/*
 * A ViewPager that, on each touch down, asks CanChildScroll whether the touch point can scroll
 * horizontally inside the view passed to addChart; when it can, the pager steps aside so that view
 * gets the drag instead of a page swipe.
 */
package com.talterel.library.music.ui.intercept;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class InterceptViewPager extends ViewPager {

	private View mContentContainer;
	private OnInterceptMoveEventListener mOnInterceptMoveEventListener;
	
	public InterceptViewPager(Context context) {
		super(context);
	}
	
	public InterceptViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void addChart(View chart) {
		// The down-event check runs against this stored view, not against the pager; the field
		// stays null until this method is called.
		mContentContainer = chart;
	}
	
	public void setOnInterceptMoveEventListener(OnInterceptMoveEventListener onInterceptMoveEventListener) {
		mOnInterceptMoveEventListener = onInterceptMoveEventListener;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			float x = ev.getX();
			float y = ev.getY();
			if (mOnInterceptMoveEventListener != null && 
					CanChildScroll.canChildScrollHorizontally(mOnInterceptMoveEventListener, mContentContainer, false, (int) x,(int) y)) {
				requestDisallowInterceptTouchEvent(true);
				return false;
			}
		default:
			return super.onInterceptTouchEvent(ev);
		}
	}
}
