/*
 * A ListView that, on each touch down, asks CanChildScroll with the registered listener whether
 * the touch point can scroll horizontally inside this list; if so it blocks ancestor interception
 * and lets the child own the gesture, otherwise it intercepts as a plain ListView.
 */
package com.talterel.library.music.ui.intercept;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class InterceptListView extends ListView {

	private OnInterceptMoveEventListener mOnInterceptMoveEventListener;
	
	public InterceptListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public InterceptListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public InterceptListView(Context context) {
		super(context);
	}
	
	public void setOnInterceptMoveEventListener(OnInterceptMoveEventListener onInterceptMoveEventListener) {
		mOnInterceptMoveEventListener = onInterceptMoveEventListener;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			final float x = ev.getX();
			final float y = ev.getY();
			if (mOnInterceptMoveEventListener != null && 
					CanChildScroll.canChildScrollHorizontally(mOnInterceptMoveEventListener,
							this, false, (int) x,(int) y)) {
				// Keeps parents such as a pager from taking over the rest of this gesture;
				// ViewGroup clears the flag when the gesture ends.
				requestDisallowInterceptTouchEvent(true);
				return false;
			}
		// A down that fails the check falls through to here, as do all other actions.
		default:
			return super.onInterceptTouchEvent(ev);
		}
	}
	
}
