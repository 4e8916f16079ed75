/*
 * Hosts a single TongLuFragment1 in fragment_container, passing it selecttag and isFromStartTrip
 * from the intent. When the activity is recreated, it reuses the fragment that the FragmentManager
 * restored. A location fix is copied into static OnthewayApp fields, passed on to the fragment,
 * and then any held manager is released. A popup list anchored on tvParty lets the user check one
 * Same entry.
 */
package com.miviren.voyager;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.miviren.voyager.Fragment.TongLuFragment1;
import com.miviren.voyager.adapter.PopAdapter;
import com.miviren.voyager.bean.Same;
import com.li6a209.PullRefreshScrollView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class WayActivity_1 extends BaseFragmentActivity implements AMapLocationListener{
	PullRefreshScrollView mScrollView;
	View view;
	private TextView tvParty;
	private ImageView ivPop;
	private ImageView ivSearch;
	private ProgressDialog   mpDialog;

	private LinearLayout popLinearLayout;
	private ArrayList<Same> sames;
	private PopupWindow popupWindow;
	private PopAdapter adapter;
	private boolean isPopShowing = false;
	private LocationManagerProxy mAMapLocManager = null;
	private int selecttag;
	TongLuFragment1 tongLu;
	private boolean isFromStartTrip;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.way);
		OnthewayApp.add(this);
		// Defaults to 0 when the extra is absent, and is passed on to the fragment.
		selecttag = getIntent().getIntExtra("selecttag", 0);
		isFromStartTrip =getIntent().getBooleanExtra("isFromStartTrip",false);
 		
		DisplayMetrics dm = new DisplayMetrics();
		// Density is cached statically for code without a Context; onActivityResult refreshes it.
		OnthewayApp.density = getResources().getDisplayMetrics().density;
		
		// After recreation the FragmentManager re-adds the fragment by itself, so looking it up
		// keeps a second copy from being added.
		if (savedInstanceState != null) {
			tongLu = (TongLuFragment1) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		}
		// This also covers a restored state that held no fragment in the container.
		if (tongLu == null) {
			tongLu = new TongLuFragment1();
			Bundle bundle = new Bundle();
			bundle.putInt("selecttag", selecttag);
			bundle.putBoolean("isFromStartTrip", isFromStartTrip);
			tongLu.setArguments(bundle);
			// commitAllowingStateLoss lets the add go through even after the state has been saved,
			// but that add may be missing from a later restore.
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, tongLu).commitAllowingStateLoss();
		}
		tvParty = (TextView) findViewById(R.id.tvParty);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		DisplayMetrics dm = new DisplayMetrics();
		OnthewayApp.density = getResources().getDisplayMetrics().density;
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Only analytics are reported here; no location updates are requested in this method.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Skipped when no manager is held.
		if (mAMapLocManager != null) {
			mAMapLocManager.removeUpdates(this);
		}
	}
	/**
	 * Builds a fresh 220x600 pixel popup each call. sames must be non-null when an item is
	 * clicked, and ivPop when the popup is dismissed.
	 */
	private void showPopUp() {
		popLinearLayout = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.popway,null);
		ListView lv = (ListView) popLinearLayout.findViewById(R.id.lvWay);

		popupWindow = new PopupWindow(popLinearLayout, 220, 600);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Single selection: only the clicked index stays checked, and tvParty shows its
				// name plus the suffix.
				for (int i = 0;i<sames.size();i++) {
					Same same = sames.get(i);
					if (i ==position) {
						same.setCheck(true);
						tvParty.setText(same.getName()+"伙伴");
					}
					else {
						same.setCheck(false);
					}
					
					
				}
				switch (position) {
				
				
				case 0:
					
					break;
					
				case 1:
					
					break;
					
				case 2:
					
					break;
					
				case 3:
					
					break;
					
				case 4:
					
					break;
					
				case 5:
					
					break;
					
				default:
					break;

				}
				// Updates the adapter before dismissing, so a later opening shows the new check
				// state.
				adapter.setData(sames);
				
				popupWindow.dismiss();
			}

		});
		adapter = new PopAdapter(this, sames);
		lv.setAdapter(adapter);

		popupWindow.setFocusable(true);
		// Runs on any dismissal: it clears isPopShowing and restores ivPop's down icon.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@SuppressLint({ "NewApi", "ResourceAsColor" })
			@Override
			public void onDismiss() {
				isPopShowing = false;
				ivPop.setBackgroundColor(android.R.color.transparent);
				ivPop.setImageDrawable(getResources().getDrawable(R.drawable.down));
			}
		});
		// 设置允许在外点击消失
		popupWindow.setOutsideTouchable(true);
		// 这个是为了点击“返回Back”也能使其消失，并且并不会影响你的背景
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// Top-center of tvParty's window, offset -5 px horizontally and 83 px down.
		popupWindow.showAtLocation(tvParty, Gravity.TOP | Gravity.CENTER_HORIZONTAL, -5, 83);
	}
	
	
	public static final int TONGLU = 0;
	public static final int TONGCHI = 1;
	public static final int TONGYOU = 2;
	public static final int TONGCHANG = 3;
	public static final int PINGCHE = 4;
	public static final int TONGXING = 5;
	public static final int TONGWAN = 6;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters from OnthewayApp before releasing any location manager still held.
		OnthewayApp.remove(this);
		if (mAMapLocManager != null) {
			mAMapLocManager.removeUpdates(this);
			mAMapLocManager.destory();
		}
		mAMapLocManager = null;
	}
	/**
	 * Waits about one second in the background, then on the UI thread ends the refresh, which also
	 * replaces the content view, or ends the load-more.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {
		// 下拉刷新和加载更多,true代表下拉刷新,false代表加载更多
		private boolean mIsRefresh = false;

		public GetDataTask(boolean isRefresh) {
			mIsRefresh = isRefresh;
		}

		@Override
		protected String[] doInBackground(Void... params) {
			try {
				// 睡眠1秒
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			if (mIsRefresh) {
				// 刷新完成
				mScrollView.refreshOver();
				view = LayoutInflater.from(WayActivity_1.this).inflate(R.layout.scroll_view_content, null);
				mScrollView.setContentView(view);
			} else {
				// 加载更多完成
				mScrollView.getMoreOver();
			}

			super.onPostExecute(result);
		}
	}
	
	/**
	 * Platform Location callbacks required by the interface; they do nothing.
	 */
	@Override
	public void onLocationChanged(Location arg0) {
	}
	
	@Override
	public void onProviderDisabled(String arg0) {
	}
	
	@Override
	public void onProviderEnabled(String arg0) {
	}
	
	@Override
	public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
	}

	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		// Null fixes are ignored.
		if (aLocation != null) {
			mpDialog.dismiss();
			Double geoLat = aLocation.getLatitude();
			Double geoLng = aLocation.getLongitude();
			OnthewayApp.city = aLocation.getCity();
			OnthewayApp.lat = geoLat + "";
			OnthewayApp.lon = geoLng + "";
			String cityCode = "";
			String desc = "";
			Bundle locBundle = aLocation.getExtras();
			// Without extras, desc stays empty and locationDesc is not touched.
			if (locBundle != null) {
				cityCode = locBundle.getString("citycode");
				desc = locBundle.getString("desc");
				OnthewayApp.locationDesc = desc;
			}
			// Called after the statics are written, so the fragment sees the new location.
			tongLu.LocationChanged();
			String str = (desc + "省:"
					+ aLocation.getProvince() + "市:" + aLocation.getCity()
					+ "区(县):" + aLocation.getDistrict());
			// Releasing and nulling the manager makes onPause and onDestroy skip it afterwards.
			if (mAMapLocManager != null) {
				mAMapLocManager.removeUpdates(this);
				mAMapLocManager.destory();
			}
			mAMapLocManager = null;
		}
		
	}
	
	
}
