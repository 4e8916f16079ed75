/*
 * A ListView with a small progress footer, kept out of sight by a negative top padding equal to
 * the footer's measured height. When scrolling stops or a fling starts with the last row visible,
 * the list opens the footer, jumps to the end and asks the listener once. isLoadingMore then
 * blocks further requests until hideFooterView hides the footer again.
 */
package com.miviren.refreshlistview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.miviren.refreshlistview.interf.OnRefreshListener;
import com.miviren.voyager.utils.DensityUtil;

/**
 * Load-more list: scrolled to its last row, it shows a "loading" footer and asks its listener for
 * more, once, until hideFooterView.
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {
	private LinearLayout footerView;
	private int footerViewHeight;
	private boolean isLoadingMore;
	private OnRefreshListener mOnRefreshListener;

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.HORIZONTAL);
		content.setGravity(Gravity.CENTER);
		int pad = DensityUtil.dip2px(context, 12);
		content.setPadding(0, pad, 0, pad);
		content.addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
		TextView text = new TextView(context);
		text.setPadding(pad, 0, 0, 0);
		text.setText("正在加载更多...");
		content.addView(text);

		footerView = new LinearLayout(context);
		footerView.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		// The footer is measured with no size limits before it is attached, so its natural height
		// is known. Hiding it with padding of minus that height (say -48 px for a 48 px footer)
		// shrinks it to zero visible height without removing it.
		footerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		footerViewHeight = footerView.getMeasuredHeight();
		footerView.setPadding(0, -footerViewHeight, 0, 0);
		// Passing false keeps the footer row from being selectable.
		addFooterView(footerView, null, false);
		setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	/**
	 * The page asked for has arrived (or failed): the footer goes and the next end of list asks
	 * again.
	 */
	public void hideFooterView() {
		footerView.setPadding(0, -footerViewHeight, 0, 0);
		isLoadingMore = false;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the footer, so getCount() - 1 is the footer's own position. The
		// request fires only once the footer row itself has come into view.
		if ((scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_FLING)
				&& getLastVisiblePosition() == getCount() - 1 && !isLoadingMore && mOnRefreshListener != null) {
			isLoadingMore = true;
			footerView.setPadding(0, 0, 0, 0);
			setSelection(getCount() - 1);
			mOnRefreshListener.onLoadingMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
