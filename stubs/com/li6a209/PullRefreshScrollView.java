/*
 * Stand-in for the PullRefreshScrollView widget (com.li6a209, a ScrollView with pull-to-refresh
 * and "load more"). The app never registers a listener on it, so it shows no pull header or
 * footer of its own and has no refresh or load state to end; setContentView replaces its one
 * child.
 */
package com.li6a209;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class PullRefreshScrollView extends ScrollView {
	public PullRefreshScrollView(Context context) {
		super(context);
	}

	public PullRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void refreshOver() {
	}

	public void getMoreOver() {
	}

	public void setContentView(View content) {
		removeAllViews();
		addView(content);
	}
}
