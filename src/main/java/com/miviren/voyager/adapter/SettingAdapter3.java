/*
 * Supplies a fixed seven-row settings list from one row layout. The first row gets a top
 * background, the last a bottom one, and the five between a middle one. Row 3 also compares the
 * installed app's versionCode with the version held by OnthewayApp and shows a marker when the
 * held one is newer. No state is kept, and every call builds a fresh row.
 */
package com.miviren.voyager.adapter;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.miviren.voyager.OnthewayApp;
import com.miviren.voyager.R;
import com.miviren.voyager.bean.Version;

/*
 * 设置界面的List3 适配器
 */
public class SettingAdapter3 extends BaseAdapter {
	LayoutInflater mLayoutInflater;
	Context mContext;

	public SettingAdapter3 (Context context) {
		this.mContext = context;
		this.mLayoutInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		// Must match the seven cases in getView; a larger count would yield the blank placeholder
		// view for the extra rows.
		return 7;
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
		// Fallback for positions outside 0 to 6; every case replaces it.
		View v = new View(mContext);
		switch (position) {
		case 0:
			v = mLayoutInflater.inflate(R.layout.setting_list_item1, null);
			TextView tv = (TextView) v.findViewById(R.id.settingList1TV);
			tv.setText(R.string.yijianfankui);
			v.setBackgroundResource(R.drawable.texf_iput_top);
			break;
		case 1:
			v = mLayoutInflater.inflate(R.layout.setting_list_item1, null);
			TextView tv1 = (TextView) v.findViewById(R.id.settingList1TV);
			tv1.setText(R.string.geixingzhepingfen);
			v.setBackgroundResource(R.drawable.texf_iput_mid);
			break;
		case 2:
			v = mLayoutInflater.inflate(R.layout.setting_list_item1, null);
			TextView tv2 = (TextView) v.findViewById(R.id.settingList1TV);
			tv2.setText(R.string.qingchuhuancun);
			v.setBackgroundResource(R.drawable.texf_iput_mid);
			break;
		case 3:
			v = mLayoutInflater.inflate(R.layout.setting_list_item1, null);
			TextView tv3 = (TextView) v.findViewById(R.id.settingList1TV);
			tv3.setText(R.string.banbengengxin);
			//显示小红点
			TextView news = (TextView) v.findViewById(R.id.tvNew);
			// When OnthewayApp returns no version, the marker keeps the visibility it was inflated
			// with.
			Version version = OnthewayApp.getVersion();
			if (version != null) {
				try {
					// Looks up this app's own package; a lookup failure is caught below and only
					// logged, leaving the marker as inflated.
					PackageInfo pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), PackageManager.GET_CONFIGURATIONS);
					int versionCode = pi.versionCode;
					// The marker appears only when the held version is strictly greater: installed
					// 12 against held 13 shows it, while 13 against 13 does not.
					if (versionCode < version.version) {
						news.setVisibility(View.VISIBLE);
					}
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
			// The background is set after the marker check, so a failed lookup still gets the
			// middle background.
			v.setBackgroundResource(R.drawable.texf_iput_mid);
			break;
		case 4:
			v = mLayoutInflater.inflate(R.layout.setting_list_item1, null);
			TextView tv4 = (TextView) v.findViewById(R.id.settingList1TV);
			tv4.setText(R.string.changjianwenti);
			v.setBackgroundResource(R.drawable.texf_iput_mid);
			break;
		case 5:
			v = mLayoutInflater.inflate(R.layout.setting_list_item1, null);
			TextView tv5 = (TextView) v.findViewById(R.id.settingList1TV);
			tv5.setText(R.string.guanyuwomen);
			v.setBackgroundResource(R.drawable.texf_iput_mid);
			break;
		case 6:
			v = mLayoutInflater.inflate(R.layout.setting_list_item1, null);
			TextView tv6 = (TextView) v.findViewById(R.id.settingList1TV);
			tv6.setText(R.string.fuwuxieyi);
			v.setBackgroundResource(R.drawable.texf_iput_bom);
			break;
				

		default:
			break;
		}
		return v;
	}
}
