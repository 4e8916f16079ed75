/*
 * Supplies a single-row settings list: one row of layout setting_list_item3 with a label and a
 * fixed status text, drawn with the single-item background because it stands alone.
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
 * 设置界面的List4 适配器
 */
public class SettingAdapter4 extends BaseAdapter {
	LayoutInflater mLayoutInflater;
	Context mContext;

	public SettingAdapter4 (Context context) {
		this.mContext = context;
		this.mLayoutInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		// One row, matching the only case in getView.
		return 1;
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
		View v = new View(mContext);
		switch (position) {
		case 0:
			v = mLayoutInflater.inflate(R.layout.setting_list_item3, null);
			TextView tv = (TextView) v.findViewById(R.id.settingList3TV);
			tv.setText(R.string.yinshenmoshi);
			TextView tv1 = (TextView) v.findViewById(R.id.statusTV);
			// The status text is a fixed resource and is not read from any stored setting.
			tv1.setText(R.string.duisuoyourenkejian);
			
			v.setBackgroundResource(R.drawable.texf_iput_single);
			break;
		default:
			break;
		}
		return v;
	}

}
