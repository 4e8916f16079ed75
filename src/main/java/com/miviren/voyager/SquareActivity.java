/*
 * Shows the square's entry grid through SquareAdapter and manages the badge flags in adapterTiShi,
 * along with the indicator ivGuangChangTishi in the parent activity's layout. The recommend flag
 * turns on at the first open of a day and again from a runnable that repeats every ten minutes. A
 * broadcast on "com.miviren.action.guangchang" turns on the message-board or dynamic flag. Tapping
 * a grid item clears its own flag and hides the parent indicator once the other two flags are off,
 * then starts the matching screen. onDestroy unregisters the receiver and stops the runnable.
 */
package com.miviren.voyager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.sharesdk.framework.ShareSDK;

import com.miviren.voyager.adapter.SquareAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;

public class SquareActivity extends BaseFragmentActivity {
	private GridView lvSquare;
	private SquareAdapter adapter;
	private RadioGroup mRadioGroup;
	private RadioButton rb;
	private String date;
	private SharedPreferences sp;
	/**
	 * Seven flags handed to SquareAdapter. This class uses index 1 (message board), 2 (recommend)
	 * and 3 (dynamic), and calls notifyDataSetChanged after each change so the grid redraws.
	 */
	private boolean[] adapterTiShi;
	private ImageView ivEdit;
	private boolean isCanClick = true;
	/**
	 * Created on the main thread, so run_show runs there and may touch views.
	 */
	private Handler handler = new Handler();
	private Runnable run_show;

	private ImageView ivGuangChangTishi;// 主页的广场提示

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.square);

		OnthewayApp.add(this);

		ShareSDK.initSDK(this);

		// 注册广播
		registerReceiver(receiver,
				new IntentFilter("com.miviren.action.guangchang"));

		mRadioGroup = (RadioGroup) findViewById(R.id.attentionRG);
		sp = PreferenceManager.getDefaultSharedPreferences(SquareActivity.this);
		lvSquare = (GridView) findViewById(R.id.lvSquare);

		// 提醒内容是否显示
		adapterTiShi = new boolean[7];
		adapter = new SquareAdapter(this, false, adapterTiShi);
		lvSquare.setAdapter(adapter);

		// 提醒设置
		// 推荐
		Calendar ca = Calendar.getInstance();
		// Calendar.MONTH is zero-based, hence the +1; the three parts are joined with no
		// separator.
		date = "" + ca.get(ca.YEAR) + (ca.get(ca.MONTH) + 1)
				+ ca.get(ca.DAY_OF_MONTH);
		// On the first open of a new day the recommend flag turns on; a later open on the same day
		// leaves it off. The date is stored in either case.
		if (date.equals(sp.getString("dateRecommend", ""))) {
			adapterTiShi[2] = false;
			adapter.notifyDataSetChanged();
		} else {
			adapterTiShi[2] = true;
			adapter.notifyDataSetChanged();
		}

		// 存储时间
		Editor edit = sp.edit();
		edit.putString("dateRecommend", date);
		edit.commit();

		if (adapter.isDynamicShow() || adapter.isMessageBoardShow()
				|| adapter.isLickshow()) {
			// getParent must be non-null: this activity has to run inside a host whose layout
			// contains ivGuangChangTishi, or this line throws.
			ImageView iv = (ImageView) (getParent())
					.findViewById(R.id.ivGuangChangTishi);
			iv.setVisibility(View.VISIBLE);
		} else {
			ImageView iv = (ImageView) (getParent())
					.findViewById(R.id.ivGuangChangTishi);
			iv.setVisibility(View.GONE);
		}

		ivGuangChangTishi = (ImageView) (getParent())
				.findViewById(R.id.ivGuangChangTishi);

		run_show = new Runnable() {

			@Override
			public void run() {
				ivGuangChangTishi.setVisibility(View.VISIBLE);
				adapterTiShi[2] = true;
				adapter.notifyDataSetChanged();
				// Reschedules itself every 600 * 1000 ms, which is ten minutes. The first run
				// comes 600 ms after onCreate, and every run turns on both the recommend flag and
				// the parent indicator.
				handler.postDelayed(this, 600 * 1000);
			}
		};

		handler.postDelayed(run_show, 600);

		lvSquare.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Positions 0 to 5 each open a screen. Positions 1, 2 and 3 first clear their own
				// flag.
				switch (position) {
				case 0:
					Intent intent0 = new Intent(SquareActivity.this,
							DarenActivity.class);
					intent0.putExtra("title", "达人推荐");
					SquareActivity.this.startActivity(intent0);
					break;
				case 1:

					adapterTiShi[1] = false;
					adapter.notifyDataSetChanged();
					// The parent indicator is hidden only when none of flags 1, 2 and 3 is still
					// on.
					if (ivGuangChangTishi.getVisibility() == View.VISIBLE
							&& !adapterTiShi[2] && !adapterTiShi[3]) {
						ivGuangChangTishi.setVisibility(View.GONE);
					}
					Intent intent = new Intent(SquareActivity.this,
							MessageboardActivity.class);
					SquareActivity.this.startActivity(intent);
					break;
				case 2:
					adapterTiShi[2] = false;
					adapter.notifyDataSetChanged();
					if (ivGuangChangTishi.getVisibility() == View.VISIBLE
							&& !adapterTiShi[1] && !adapterTiShi[3]) {
						ivGuangChangTishi.setVisibility(View.GONE);
					}
					Intent recIntent = new Intent(SquareActivity.this,
							RecommendActivity.class);
					SquareActivity.this.startActivity(recIntent);
					break;
				case 3:
					adapterTiShi[3] = false;
					adapter.notifyDataSetChanged();
					if (ivGuangChangTishi.getVisibility() == View.VISIBLE
							&& !adapterTiShi[2] && !adapterTiShi[1]) {
						ivGuangChangTishi.setVisibility(View.GONE);
					}
					Intent dyIntent = new Intent(SquareActivity.this,
							DynamicActivity.class);
					SquareActivity.this.startActivity(dyIntent);
					break;
				case 4:
					Intent it = new Intent(SquareActivity.this,
							BrowserActivity.class);
					// When location and city are all known, they go into the booking page URL. If
					// any of them is null, the URL carries an empty city and fixed coordinate
					// values.
					if (OnthewayApp.lon != null && OnthewayApp.lat != null
							&& OnthewayApp.city != null) {
						String journeyId = "0";
						String city = OnthewayApp.city;
						String nowlat = OnthewayApp.lat;
						String nowlng = OnthewayApp.lon;
						String str_url = "http://voyager.example:8088"
								+ "/onTheWay/yuding?" + "&journeyId="
								+ journeyId + "&city=" + city + "&nowlat="
								+ nowlat + "&nowlng=" + nowlng;
						it.putExtra("str_url", str_url);
					} else {// 定位失败（获取没有经纬度）
						String str_url = "http://voyager.example:8088"
								+ "/onTheWay/yuding?" + "&journeyId=0"
								+ "&city=" + "&nowlat=" + 200 + "&nowlng="
								+ 200;
						it.putExtra("str_url", str_url);
					}
					startActivity(it);
					break;
				case 5:
					// 旅程查询
					Intent sfIntent = new Intent(SquareActivity.this,
							SearchFormFirst.class);
					sfIntent.putExtra("lon", OnthewayApp.lon);
					sfIntent.putExtra("lat", OnthewayApp.lat);
					sfIntent.putExtra("city", OnthewayApp.city);
					sfIntent.putExtra("from", 2);// 标识来自广场页面的查询
					SquareActivity.this.startActivity(sfIntent);
					break;
				}
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent arg) {
		super.onActivityResult(requestCode, resultCode, arg);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		OnthewayApp.remove(this);
		unregisterReceiver(receiver);
		// Stops the self-rescheduling runnable, which would otherwise keep posting after the
		// activity is gone.
		handler.removeCallbacks(run_show);
	}

	PrivateLetterMainBroadcastReceiver receiver = new PrivateLetterMainBroadcastReceiver();

	class PrivateLetterMainBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 私信广播接收数据
			int contentType = intent.getIntExtra("contentType", 0);
			// contentType 1 sets the message-board flag and 2 sets the dynamic flag. Any other
			// value, including a missing extra read as 0, changes no flag. The parent indicator is
			// not updated here.
			if (contentType == 1) {
				adapterTiShi[1] = true;
			} else if (contentType == 2) {
				adapterTiShi[3] = true;
			}
			adapter.notifyDataSetChanged();
		}
	}
}
