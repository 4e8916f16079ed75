/*
 * A plain LinearLayout built from XML attributes; it only declares RefreshListener, whose
 * onRefresh receives the PullDownScrollView concerned.
 */
package com.miviren.scrollViewRefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Container of a pull-down-to-refresh scroll view; its RefreshListener is told to refresh.
 */
public class PullDownScrollView extends LinearLayout {

	public interface RefreshListener {
		void onRefresh(PullDownScrollView view);
	}

	public PullDownScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
