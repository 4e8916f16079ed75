/*
 * Builds the fixed six-entry menu of the user's profile page, each row an icon and a title. Two
 * entries can show a notice indicator: the message-board row when setData received a non-zero
 * count, and the friends row when setMessage(true) was called. Both setters store state and call
 * notifyDataSetChanged so the rows redraw.
 */
package com.miviren.voyager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.miviren.voyager.R;

public class MyDataAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	/**
	 * The count given to setData. Only position 1 reads it, and only to decide whether to show the
	 * indicator.
	 */
	int  num;
	/**
	 * When true, position 2 shows the indicator.
	 */
	private boolean isMessage;
	public MyDataAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}
	public boolean isMessage() {
		return isMessage;
	}
	public void setData(int num){
		this.num = num;
		notifyDataSetChanged();
	}
	public void setMessage(boolean isMessage) {
		this.isMessage = isMessage;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		// Six rows, matching the branches for positions 0 to 5 in getView.
		return 6;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyDataAdapter.ViewHolder viewholder = null;
		// a fresh row is inflated every time
		if (true) {
			// Because every row comes straight from the layout, its indicator views start from the
			// layout's defaults. Only rows 1 and 2 change them.
			convertView = inflater.inflate(R.layout.mydatalistitem_302, null);
			viewholder = new ViewHolder();
			viewholder.ivPhoto = (ImageView) convertView
					.findViewById(R.id.ivPlan);
			viewholder.tvname = (TextView) convertView
					.findViewById(R.id.tvdata);
			viewholder.tvTiNum = (TextView) convertView.findViewById(R.id.tvTiNum);
			viewholder.ivTishi = (ImageView) convertView.findViewById(R.id.ivTishi);
			
			convertView.setTag(viewholder);
		} else {
			viewholder = (MyDataAdapter.ViewHolder) convertView.getTag();
		}
		if (position == 0) {
			viewholder.ivPhoto.setImageResource(R.drawable.myfoot);
			viewholder.tvname.setText("我的行程");
		} else if (position == 1) {
			viewholder.ivPhoto.setImageResource(R.drawable.message);
			// A zero count leaves the row as inflated. A count such as 3 sets the text "3", hides
			// the text view and shows the ivTishi image instead.
			if(num!=0){
				viewholder.tvTiNum.setText(""+num);
				viewholder.tvTiNum.setVisibility(View.GONE);
				viewholder.ivTishi.setVisibility(View.VISIBLE);	
			}
			
			viewholder.tvname.setText("我的留言板");
		} else if (position == 2) {
			viewholder.ivPhoto.setImageResource(R.drawable.myfriend);
			viewholder.tvname.setText("我的好友");
			// This follows the same pattern as row 1: the "New" text is set but kept hidden, and
			// the ivTishi image is shown.
			if(isMessage){
				viewholder.tvTiNum.setText("New");
				viewholder.tvTiNum.setVisibility(View.GONE);
				viewholder.ivTishi.setVisibility(View.VISIBLE);	
			}
		} else if (position == 3) {
			viewholder.ivPhoto.setImageResource(R.drawable.mysearch);
			viewholder.tvname.setText("搜索好友");
		} else if (position == 4) {
			viewholder.ivPhoto.setImageResource(R.drawable.mydatainfo);
			viewholder.tvname.setText("个人信息");
		} else if (position == 5) {
			viewholder.ivPhoto.setImageResource(R.drawable.mysetting);
			viewholder.tvname.setText("我的设置");
		}
		return convertView;
	}

	class ViewHolder {
		ImageView ivPhoto;
		TextView tvname,tvTiNum;
		ImageView ivTishi;
	}

}
