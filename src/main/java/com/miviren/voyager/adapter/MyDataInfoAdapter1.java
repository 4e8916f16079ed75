/*
 * Shows one row from a Usermanage. In motto mode it shows the user's motto, or a placeholder when
 * the motto is missing or blank. With isMotto set to true, the same row instead shows a fixed
 * account-binding title with empty text. chanData swaps the user and redraws.
 */
package com.miviren.voyager.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.miviren.voyager.R;
import com.miviren.voyager.bean.Usermanage;

public class MyDataInfoAdapter1 extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private Usermanage user;
	/**
	 * isMotto is set only in the constructor. When it is true, the user object is never read in
	 * getView.
	 */
	private boolean isMotto;
	public MyDataInfoAdapter1(Context context, Usermanage user, boolean isMotto) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.user = user;
		this.isMotto = isMotto;
	}

	public void chanData(Usermanage user) {
		this.user = user;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The adapter always exposes exactly one row.
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ResourceAsColor") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on each call, and convertView is not used.
		View view = inflater.inflate(R.layout.mydatainfoitem1, null);
		TextView etQianMing = (TextView) view.findViewById(R.id.tvQianMing);
		TextView titleTextView = (TextView) view.findViewById(R.id.title);
		if (isMotto) {
			titleTextView.setText("账户绑定");
			etQianMing.setText("");
		} else {
			String qianMing = user.motto;
			etQianMing.setTextColor(R.color.gray);
			// Null is tested first, because trim on null would throw. A value of "   " trims to ""
			// and also gets the placeholder.
			if(qianMing == null){
				etQianMing.setText("未填写");
			}else if (qianMing.trim().equals("")) {
				etQianMing.setText("未填写");
			}else{
				etQianMing.setText(qianMing);
			}
			
		}

		return view;
	}
}
