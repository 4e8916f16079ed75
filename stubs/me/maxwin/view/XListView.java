/*
 * Stand-in for the XListView widget (me.maxwin.view, a ListView with pull-to-refresh and "load
 * more"): the constructor adds one pull header, which has no height (shows nothing) except while
 * pulled or refreshing; dragging down at the top of the list past a threshold and letting go fires
 * onRefresh. The first setAdapter adds a "load more" footer whose
 * click fires onLoadMore. stopRefresh and stopLoadMore end those states.
 */
package me.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class XListView extends ListView {
	private LinearLayout mHeader;
	private LinearLayout mHeaderContent;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private TextView mFooter;
	private boolean mFooterAdded;
	private int mRefreshHeight;

	private IXListViewListener mListener;
	private boolean mEnablePullRefresh = true;
	private boolean mEnablePullLoad;
	private boolean mRefreshing;
	private boolean mLoading;
	private float mLastY = -1;
	private float mPull;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		// Fixed here at 60 dp, unlike XListView, which takes this release threshold from its
		// header content's laid-out height.
		mRefreshHeight = (int) (60 * density);

		// A list measures a header row by its content whatever height its own layout params ask, so
		// the header row wraps a content box whose height the pull sets (at rest 0, and gone).
		mHeader = new LinearLayout(context);
		mHeader.setOrientation(LinearLayout.VERTICAL);
		mHeaderContent = new LinearLayout(context);
		mHeaderContent.setOrientation(LinearLayout.VERTICAL);
		mHeaderContent.setGravity(Gravity.CENTER);
		mHeaderHint = new TextView(context);
		mHeaderHint.setText("下拉刷新");
		mHeaderTime = new TextView(context);
		mHeaderContent.addView(mHeaderHint);
		mHeaderContent.addView(mHeaderTime);
		mHeader.addView(mHeaderContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		mHeaderContent.setVisibility(View.GONE);
		mHeader.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		addHeaderView(mHeader, null, false);

		mFooter = new TextView(context);
		mFooter.setGravity(Gravity.CENTER);
		mFooter.setPadding(0, (int) (12 * density), 0, (int) (12 * density));
		mFooter.setText("查看更多");
		mFooter.setVisibility(View.GONE);
		// Here loading more starts only on a footer click, unlike XListView, whose footer also
		// starts it when the list is pulled up past its end.
		mFooter.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (mEnablePullLoad && !mLoading) {
					mLoading = true;
					mFooter.setText("正在加载...");
					if (mListener != null) {
						mListener.onLoadMore();
					}
				}
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (!mFooterAdded) {
			mFooterAdded = true;
			LinearLayout holder = new LinearLayout(getContext());
			holder.addView(mFooter, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			addFooterView(holder, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mFooter.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText("最后更新：" + time);
	}

	public void stopRefresh() {
		if (mRefreshing) {
			mRefreshing = false;
			// The header snaps shut at once here, unlike XListView, whose header slides back with
			// a Scroller.
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		if (mLoading) {
			mLoading = false;
			mFooter.setText("查看更多");
		}
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mPull = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			float dy = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (mEnablePullRefresh && !mRefreshing && getFirstVisiblePosition() == 0 && (mPull > 0 || dy > 0)) {
				if (mPull == 0) {
					// The list itself lets go of this touch (no scroll, no row click).
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
				}
				// The header follows the finger at half its speed.
				mPull = Math.max(0, mPull + dy / 2);
				setHeaderHeight((int) mPull);
				mHeaderHint.setText(mPull > mRefreshHeight ? "松开刷新数据" : "下拉刷新");
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			if (mPull > 0) {
				if (mPull > mRefreshHeight && ev.getAction() == MotionEvent.ACTION_UP) {
					mRefreshing = true;
					mHeaderHint.setText("正在刷新...");
					setHeaderHeight(mRefreshHeight);
					if (mListener != null) {
						mListener.onRefresh();
					}
				} else {
					setHeaderHeight(0);
				}
				mPull = 0;
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void setHeaderHeight(int height) {
		mHeaderContent.getLayoutParams().height = height;
		mHeaderContent.setVisibility(height > 0 ? View.VISIBLE : View.GONE);
		mHeaderContent.requestLayout();
	}

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
