/*
 * Supplies a fixed two-row settings list. Each row uses the same layout with its own text, and a
 * top or bottom background so the pair reads as one group; no data or state is held.
 */
package com.miviren.voyager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.miviren.voyager.R;

/*
 * 设置界面的List2 适配器
 */
public class SettingAdapter2 extends BaseAdapter {
	LayoutInflater mLayoutInflater;
	Context mContext;
	
	public SettingAdapter2 (Context context) {
		this.mContext = context;
		this.mLayoutInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		// Fixed at two, matching the two cases handled in getView.
		return 2;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Placeholder returned only for positions outside 0 and 1; both cases replace it with an
		// inflated row.
		View v = new View(mContext);
		switch (position) {
		case 0:
			v = mLayoutInflater.inflate(R.layout.setting_list_item1, null);
			TextView tv = (TextView) v.findViewById(R.id.settingList1TV);
			tv.setText(R.string.xiugaimima);
			v.setBackgroundResource(R.drawable.texf_iput_top);
			break;
		case 1:
			v = mLayoutInflater.inflate(R.layout.setting_list_item1, null);
			TextView tv1 = (TextView) v.findViewById(R.id.settingList1TV);
			tv1.setText(R.string.heimingdan);
			v.setBackgroundResource(R.drawable.texf_iput_bom);
			break;

		default:
			break;
		}
		return v;
	}

}
