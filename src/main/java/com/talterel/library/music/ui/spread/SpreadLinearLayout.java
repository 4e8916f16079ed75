/*
 * A LinearLayout that handles every touch itself. On down it marks itself and every child pressed
 * and disables the children, and on up or cancel it undoes this. Each event also goes to a
 * GestureDetector, whose single-tap callback calls the listener stored by setOnClickListener.
 */
package com.talterel.library.music.ui.spread;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class SpreadLinearLayout extends LinearLayout {

	private OnClickListener mOnClickListener;
	private GestureDetector mGestureDetector;
	
	public SpreadLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public SpreadLinearLayout(Context context) {
		super(context);
		initView(context);
	}
	
	private void initView(Context context) {
		mGestureDetector = new GestureDetector(context, new MyGestureListener());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN
				|| MotionEvent.ACTION_UP == event.getAction()
				|| MotionEvent.ACTION_CANCEL == event.getAction()) {
			int count = getChildCount();
			for (int i = 0; i < count; i++) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// The layout's own pressed state is set only once per event, on the first
					// child, so a layout with no children is never shown pressed.
					if (i == 0) {
						setPressed(true);
					}
					getChildAt(i).setEnabled(false);
					getChildAt(i).setPressed(true);
				} else {
					if(i == 0) {
						setPressed(false);
					}
					getChildAt(i).setEnabled(true);
					getChildAt(i).setPressed(false);
				}
			}
		}
		mGestureDetector.onTouchEvent(event);
		// Returning true makes the later move and up events arrive here, and the detector needs
		// the up to report a tap.
		return true;
	}
	
	@Override
	public void setOnClickListener(OnClickListener listener) {
		// The listener is kept here instead of being passed to View, so clicks come only from the
		// detector's single tap and never from View's own click handling.
		mOnClickListener = listener;
	}
	
	class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
		/**
		 * 单点事件
		 */
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			if(mOnClickListener != null) {
				mOnClickListener.onClick(SpreadLinearLayout.this);
			}
			return true;
		}
	}
	
}
