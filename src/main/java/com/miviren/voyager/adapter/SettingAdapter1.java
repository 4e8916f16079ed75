/*
 * Builds the two rows of a settings list. Row 0 carries a toggle bound to the "is_tuisong" boolean
 * in the default SharedPreferences, and row 1 is a plain text row. The constructor fetches the
 * preferences once. getView reads the stored value each time row 0 is built, and the toggle's
 * listener writes every change straight back, so the preference holds the state across redraws.
 */
package com.miviren.voyager.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.miviren.voyager.R;

import java.util.HashMap;
import java.util.List;

/*
 * 设置界面的List1 适配器
 */
public class SettingAdapter1 extends BaseAdapter {
	LayoutInflater mLayoutInflater;
	Context mContext;
	/**
	 * Default preferences of the given context, used both by the read in getView and by the write
	 * in the toggle listener.
	 */
	SharedPreferences sp;
	boolean tuiSong;
	
	/**
	 * Only its size and elements feed getCount and getItem; getView picks each row's content by
	 * position alone.
	 */
	private List<HashMap<String,String>> data;
	
	public SettingAdapter1 (Context context,List<HashMap<String,String>> data) {
		this.mContext = context;
		this.mLayoutInflater = LayoutInflater.from(mContext);
		this.data = data;
		sp = PreferenceManager.getDefaultSharedPreferences(context);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each handled branch replaces convertView with a freshly inflated row; positions other
		// than 0 and 1 return convertView as it was passed in.
		switch (position) {
			case 0:
				convertView = mLayoutInflater.inflate(R.layout.setting_list_item2, null);
				ToggleButton tb = (ToggleButton) convertView.findViewById(R.id.settingListTB);
				
				// An absent key reads as true, so the toggle starts checked until a value has been
				// stored.
				tuiSong = sp.getBoolean("is_tuisong", true);
				if (tuiSong) {
					tb.setChecked(true);
				}else{
					tb.setChecked(false);
				}
				TextView tv = (TextView) convertView.findViewById(R.id.settingList2);
				tv.setText(R.string.tuisonggongneng);
				tv.setTextColor(mContext.getResources().getColor(R.color.black));
				convertView.setBackgroundResource(R.drawable.texf_iput_top);
				
				// The listener is attached after setChecked above, so applying the initial state
				// does not write back to preferences.
				tb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						SharedPreferences.Editor editor = sp.edit();
						editor.putBoolean("is_tuisong", isChecked);
						// commit writes synchronously and returns only after the value is stored.
						editor.commit();
					}
					
				});
				break;
			
			case 1:
				convertView = mLayoutInflater.inflate(R.layout.setting_list_item1, null);
				TextView tv2 = (TextView) convertView.findViewById(R.id.settingList1TV);
				tv2.setText(R.string.shengyinyuzhengdou);
				tv2.setTextColor(mContext.getResources().getColor(R.color.black));
				convertView.setBackgroundResource(R.drawable.texf_iput_bom);
				break; 
		default:
			break;
		}
		return convertView;
	}
}
