/*
 * Builds the rows of a square menu in which each position maps to a fixed icon, title and
 * background. Positions 1 to 3 also show a hint badge when the matching entry of a boolean array
 * is true. The same array sets the row count: its full length when flag is true, and one less
 * otherwise, so the last entry is left out of the list.
 */
package com.miviren.voyager.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miviren.voyager.R;

/**
 * 底部广场(第一层) 的适配器
 * 
 */

public class SquareAdapter extends BaseAdapter {

	Context mContext;
	LayoutInflater mLayoutInflater;

	boolean isDynamicShow;
	boolean isLickshow;
	boolean isMessageBoardShow;// 底部广场 留言板上有没有提示 默认是没有

	public void setMessageBoardShow(boolean isMessageBoardShow) {
		this.isMessageBoardShow = isMessageBoardShow;
	}

	public boolean isMessageBoardShow() {
		return isMessageBoardShow;
	}

	public boolean isDynamicShow() {
		return isDynamicShow;
	}

	public boolean isLickshow() {
		return isLickshow;
	}

	public void setDynamicShow(boolean isDynamicShow) {
		this.isDynamicShow = isDynamicShow;
	}

	public void setLickshow(boolean isLickshow) {
		this.isLickshow = isLickshow;
	}

	public SquareAdapter(Context context) {
		mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);

	}

	/**
	 * When true the list shows one row per entry of adapterTiShi; when false it shows one fewer.
	 */
	private boolean flag = false;
	/**
	 * Entry i is the badge flag for row i. Only indices 1, 2 and 3 are read, so the array needs at
	 * least four entries whenever those rows are shown.
	 */
	private boolean[] adapterTiShi;

	public SquareAdapter(Context context, boolean flag,
			boolean[] adapterTiShi) {
		mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);
		this.flag = flag;
		this.adapterTiShi = adapterTiShi;

	}

	@Override
	public int getCount() {
		// Example: a seven-entry array gives 7 rows with flag true and 6 with flag false, hiding
		// the "推荐应用" row at position 6.
		return flag ? adapterTiShi.length : (adapterTiShi.length - 1);
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint({ "ViewHolder", "InflateParams" })
	@Override
	public View getView(int position, View view, ViewGroup parent) {

		// Inflates a new row on each call instead of using the recycled view; rows 0 and 4 to 6
		// leave the badge at the layout's own visibility.
		View view1 = mLayoutInflater.inflate(R.layout.squarelistitem, null);

		ImageView ivImg = (ImageView) view1.findViewById(R.id.ivImg);
		LinearLayout background = (LinearLayout) view1
				.findViewById(R.id.convertview);
		ImageView ivTiShi = (ImageView) view1.findViewById(R.id.ivTiShi);

		TextView tvTitle = (TextView) view1.findViewById(R.id.tvTitle);

		// Positions past 6 match no case and return the row as inflated, with no icon or title
		// set.
		switch (position) {
		case 0:
			ivImg.setImageResource(R.drawable.faxian_daren_tuijian);
			tvTitle.setText("达人推荐");
			background.setBackgroundResource(R.drawable.squareitembackround);
			break;
		case 1:
			ivImg.setImageResource(R.drawable.messageboard);
			tvTitle.setText("留言板");
			if (adapterTiShi[1]) {
				ivTiShi.setVisibility(View.VISIBLE);
			} else {
				ivTiShi.setVisibility(View.GONE);
			}
			background.setBackgroundResource(R.drawable.squareitembackround);
			break;
		case 2:
			ivImg.setImageResource(R.drawable.interest_people);
			tvTitle.setText("感兴趣的人");
			if (adapterTiShi[2]) {
				ivTiShi.setVisibility(View.VISIBLE);
			} else {
				ivTiShi.setVisibility(View.GONE);
			}
			// Row 2 alone uses the squareitembackround1 background.
			background.setBackgroundResource(R.drawable.squareitembackround1);
			break;
		case 3:
			ivImg.setImageResource(R.drawable.socialext);
			tvTitle.setText("好友动态");
			if (adapterTiShi[3]) {
				ivTiShi.setVisibility(View.VISIBLE);
			} else {
				ivTiShi.setVisibility(View.GONE);
			}
			background.setBackgroundResource(R.drawable.squareitembackround);
			break;
		case 4:
			ivImg.setImageResource(R.drawable.bookservice);
			tvTitle.setText("预订服务");
			background.setBackgroundResource(R.drawable.squareitembackround);
			break;
		case 5:
			ivImg.setImageResource(R.drawable.nearpeople);
			tvTitle.setText("附近的人");
			background.setBackgroundResource(R.drawable.squareitembackround);
			break;
		case 6:
			ivImg.setImageResource(R.drawable.yingyongtuijian);
			tvTitle.setText("推荐应用");
			background.setBackgroundResource(R.drawable.squareitembackround);
			break;
		}

		return view1;
	}
}
