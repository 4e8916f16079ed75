/*
 * Adds a hidden header to a ListView and drives it from touch events through the states DONE,
 * PULL_TO_REFRESH, RELEASE_TO_REFRESH and REFRESHING. onTouchEvent turns the finger's downward
 * travel, divided by RATIO, into the header's top padding and picks the state.
 * changeHeaderViewByState then sets the text, the spinner and, for DONE and REFRESHING, the
 * padding. Only onRefreshComplete leaves REFRESHING, so the owner must call it.
 */
package com.miviren.voyager.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.miviren.voyager.utils.DensityUtil;

/**
 * Pull-to-refresh list: pulled down from its top, a header appears; let go once the header is
 * fully out and the listener's onRefresh runs, with the header showing until onRefreshComplete.
 */
public class MyListView extends ListView {
	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	/** The finger moves this many pixels for each pixel the header comes out. */
	private static final int RATIO = 3;

	private LinearLayout headView;
	private ProgressBar progressBar;
	private TextView tipsTextView;
	/**
	 * A top padding of minus this height hides the header exactly.
	 */
	private int headContentHeight;
	private int state = DONE;
	private boolean recording;
	private float startY;
	private OnRefreshListener refreshListener;

	public interface OnRefreshListener {
		public void onRefresh();
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.HORIZONTAL);
		content.setGravity(Gravity.CENTER);
		int pad = DensityUtil.dip2px(context, 12);
		content.setPadding(0, pad, 0, pad);
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		content.addView(progressBar);
		tipsTextView = new TextView(context);
		tipsTextView.setPadding(pad, 0, 0, 0);
		tipsTextView.setText("下拉刷新");
		content.addView(tipsTextView);

		headView = new LinearLayout(context);
		headView.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		// Measuring with UNSPECIFIED gives the header's natural height before it is attached
		// anywhere.
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headContentHeight = headView.getMeasuredHeight();
		// Added as a header that cannot be selected, so taps on it do nothing.
		addHeaderView(headView, null, false);
		// Starts in DONE, which hides the header.
		changeHeaderViewByState();
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/**
	 * Shows the header as refreshing and asks the listener to refresh, as a completed pull does.
	 */
	public void onRefresh() {
		// With no listener nothing happens and the state is left as it was.
		if (refreshListener == null) {
			return;
		}
		state = REFRESHING;
		changeHeaderViewByState();
		refreshListener.onRefresh();
	}

	/**
	 * The refresh has finished: the header goes away.
	 */
	public void onRefreshComplete() {
		state = DONE;
		changeHeaderViewByState();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// Recording starts only when the list shows its first position, the header, so the
			// pull begins at the top of the list.
			if (getFirstVisiblePosition() == 0) {
				recording = true;
				startY = ev.getY();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// A drag that began lower down starts recording once the list reaches the top, and the
			// pull is counted from that point.
			if (!recording && getFirstVisiblePosition() == 0) {
				recording = true;
				startY = ev.getY();
			}
			// Moves change nothing while refreshing, and pulling is off when no listener is set.
			if (recording && state != REFRESHING && refreshListener != null) {
				// With a 60 px header, a finger 150 px down gives 50: PULL_TO_REFRESH and padding
				// -10. At 180 px it gives 60: RELEASE_TO_REFRESH and padding 0.
				int pulled = (int) ((ev.getY() - startY) / RATIO);
				if (pulled > 0) {
					state = pulled >= headContentHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
					changeHeaderViewByState();
					// The padding is set after the state change because changeHeaderViewByState
					// does not set it for these two states.
					headView.setPadding(0, pulled - headContentHeight, 0, 0);
				} else if (state != DONE) {
					state = DONE;
					changeHeaderViewByState();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A cancel counts as a release, so a cancelled drag with the header fully out still
			// refreshes.
			if (state == RELEASE_TO_REFRESH) {
				onRefresh();
			} else if (state == PULL_TO_REFRESH) {
				state = DONE;
				changeHeaderViewByState();
			}
			recording = false;
			break;
		}
		// Every event still goes to ListView, so the list keeps scrolling during a pull.
		return super.onTouchEvent(ev);
	}

	private void changeHeaderViewByState() {
		switch (state) {
		case PULL_TO_REFRESH:
			progressBar.setVisibility(View.INVISIBLE);
			tipsTextView.setText("下拉刷新");
			break;
		case RELEASE_TO_REFRESH:
			progressBar.setVisibility(View.INVISIBLE);
			tipsTextView.setText("松开刷新");
			break;
		case REFRESHING:
			// Zero padding shows the header at full height while refreshing.
			headView.setPadding(0, 0, 0, 0);
			progressBar.setVisibility(View.VISIBLE);
			tipsTextView.setText("正在刷新...");
			break;
		default:
			headView.setPadding(0, -headContentHeight, 0, 0);
			progressBar.setVisibility(View.INVISIBLE);
			tipsTextView.setText("下拉刷新");
			break;
		}
	}
}
