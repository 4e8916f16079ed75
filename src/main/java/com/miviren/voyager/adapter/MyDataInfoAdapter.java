/*
 * Shows three label/value rows of a Usermanage: nickname, sex and birthday. chanData swaps in
 * another user and redraws. Every call to getView inflates a new row and ignores convertView.
 */
package com.miviren.voyager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.miviren.voyager.R;
import com.miviren.voyager.bean.Usermanage;

public class MyDataInfoAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private Usermanage user;

	public MyDataInfoAdapter(Context context, Usermanage user) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.user = user;
	}

	/**
	 * Replaces the user and calls notifyDataSetChanged, so all three rows are rebuilt from the new
	 * object.
	 */
	public void chanData(Usermanage user) {
		this.user = user;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A fixed three rows, one per branch in getView.
		return 3;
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
		View view = inflater.inflate(R.layout.mydatainfoitem, null);
		TextView tvBiaoTi = (TextView) view.findViewById(R.id.tvBiaoTi);
		TextView tvContent = (TextView) view.findViewById(R.id.tvContent);
		if (position == 0) {
			tvBiaoTi.setText("昵称");
			tvContent.setText(user.nickName);
			
		} else if (position == 1) {
			tvBiaoTi.setText("性别");
			// Only sex == 0 maps to R.string.nv. Any other value, such as 1 or 2, takes the
			// R.string.nan branch.
			if (user.sex==0) {
				tvContent.setText(R.string.nv);
			} else {
				tvContent.setText(R.string.nan);
			}
		} else if (position==2) {
			tvBiaoTi.setText("生日");
			tvContent.setText(user.birthday);
		}
		
		return view;
	}
}
