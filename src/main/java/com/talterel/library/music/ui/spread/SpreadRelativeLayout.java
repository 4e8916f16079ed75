package com.talterel.library.music.ui.spread;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that consumes all touches. A down presses the layout and each child and
 * disables the children, and an up or cancel releases and re-enables them. Every event is also fed
 * to a GestureDetector that calls the stored click listener on a single tap.
 */
public class SpreadRelativeLayout extends RelativeLayout {

	private OnClickListener mOnClickListener;
	private GestureDetector mGestureDetector;
	
	public SpreadRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	public SpreadRelativeLayout(Context context) {
		super(context);
		initView(context);
	}
	
	private void initView(Context context) {
		mGestureDetector = new GestureDetector(context, new MyGestureListener());
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (MotionEvent.ACTION_DOWN == event.getAction()
				|| MotionEvent.ACTION_UP == event.getAction()
				|| MotionEvent.ACTION_CANCEL == event.getAction()) {
			int count = getChildCount();
			for (int i = 0; i < count; i++) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// The layout's own state is toggled only on the first child, so with zero
					// children only the children loop runs and does nothing.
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
		// Always true so the rest of the gesture, including the up the detector needs to report a
		// tap, is delivered to this view.
		return true;
	}
	
	@Override
	public void setOnClickListener(OnClickListener listener) {
		// Stored in a field rather than given to View, so a click fires only through onSingleTapUp
		// below.
		mOnClickListener = listener;
	}
	
	class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			if(mOnClickListener != null) {
				mOnClickListener.onClick(SpreadRelativeLayout.this);
			}
			return true;
		}
	}
}
