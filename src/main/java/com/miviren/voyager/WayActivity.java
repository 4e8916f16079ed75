/*
 * Shows a two-page ViewPager holding TongLuFragment1 and TongLuFragment2. Both get the intent's
 * selecttag and isFromStartTrip, but only the first gets isShowVp true. Page changes recolor tab
 * labels that live in the parent activity's layout. While resumed, the activity asks the AMap
 * location manager for network updates. The first non-null fix is copied into static OnthewayApp
 * fields and passed on to tongLu, and then the manager is released. A popup list anchored on
 * tvParty lets the user check one Same entry.
 */
package com.miviren.voyager;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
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
import com.amap.api.location.LocationProviderProxy;
import com.miviren.voyager.Fragment.TongLuFragment1;
import com.miviren.voyager.Fragment.TongLuFragment2;
import com.miviren.voyager.adapter.MyFragmentPagerAdapter;
import com.miviren.voyager.adapter.PopAdapter;
import com.miviren.voyager.bean.Same;
import com.li6a209.PullRefreshScrollView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class WayActivity extends BaseFragmentActivity implements AMapLocationListener{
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
		// Defaults to 0 when the extra is absent; the value is forwarded unchanged to both
		// fragments.
		selecttag = getIntent().getIntExtra("selecttag", 0);
		isFromStartTrip =getIntent().getBooleanExtra("isFromStartTrip",false);
 		
		DisplayMetrics dm = new DisplayMetrics();
		// Density is cached in a static field so code without a Context can read it;
		// onActivityResult refreshes it.
		OnthewayApp.density = getResources().getDisplayMetrics().density;
		
		tongLu = new TongLuFragment1();
		Bundle bundle = new Bundle();
		bundle.putInt("selecttag", selecttag);
		bundle.putBoolean("isFromStartTrip", isFromStartTrip);
		// The first page gets isShowVp true and the second gets false, so each fragment can tell
		// which page it is on.
		bundle.putBoolean("isShowVp", true);
		tongLu.setArguments(bundle);
		ViewPager vp =(ViewPager) findViewById(R.id.fragment_container);
		ArrayList<Fragment> frags = new ArrayList<Fragment>();
		frags.add(tongLu);
		TongLuFragment2 fragment2 =new TongLuFragment2();
		Bundle b = new Bundle();
		b.putInt("selecttag", selecttag);
		b.putBoolean("isFromStartTrip", isFromStartTrip);
		b.putBoolean("isShowVp", false);
		fragment2.setArguments(b);
		frags.add(fragment2);
		vp.setCurrentItem(0);
		// Pager index equals list order: 0 is tongLu and 1 is fragment2, which the page listener
		// below relies on.
		vp.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), frags));
		// These views come from the parent activity's layout, so this activity must be hosted
		// inside a parent; getParent() would be null otherwise.
		final TextView index_daoguo=(TextView) getParent().findViewById(R.id.index_daoguo);
		final TextView index_tongqu=(TextView) getParent().findViewById(R.id.index_tongqu);
		final LinearLayout index_switch_address=(LinearLayout) getParent().findViewById(R.id.index_switch_address);
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				// Page 0 highlights index_daoguo with slide background 1, and page 1 swaps the
				// colors and uses background 2; other indices change nothing.
				if(arg0==0){
					index_daoguo.setTextColor(Color.parseColor("#1889e4"));
				     index_tongqu.setTextColor(Color.parseColor("#b2b2b2"));
				    index_switch_address.setBackgroundResource(R.drawable.index_slid_1);
				}
				else if(arg0==1){
					 index_daoguo.setTextColor(Color.parseColor("#b2b2b2"));
			    	 index_tongqu.setTextColor(Color.parseColor("#1889e4"));
			    	 index_switch_address.setBackgroundResource(R.drawable.index_slid_2);
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		tvParty = (TextView) findViewById(R.id.tvParty);
		mpDialog = new ProgressDialog(this);
		// The manager is only obtained here; updates start in onResume, once the activity is in
		// the foreground.
		mAMapLocManager = LocationManagerProxy.getInstance(this);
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
		MobclickAgent.onResume(this);
		if (mAMapLocManager != null) {
			// Network provider, at least 5000 ms and 10 m between updates, with this activity as
			// listener. After the first fix nulls the manager, this is skipped.
			mAMapLocManager.requestLocationUpdates(LocationProviderProxy.AMapNetwork, 5000, 10, this);
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		if (mAMapLocManager != null) {
			// Stops callbacks while paused; the null check is needed because a received fix
			// already destroyed the manager.
			mAMapLocManager.removeUpdates(this);
		}
	}
	/**
	 * Builds a fresh 220x600 pixel popup on each call. sames must be non-null before an item is
	 * clicked, and ivPop before the popup is dismissed.
	 */
	private void showPopUp() {
		popLinearLayout = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.popway,null);
		ListView lv = (ListView) popLinearLayout.findViewById(R.id.lvWay);

		popupWindow = new PopupWindow(popLinearLayout, 220, 600);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Single selection: only the clicked index stays checked. For example, clicking
				// position 2 of four entries clears 0, 1 and 3, and tvParty shows entry 2's name
				// plus the suffix.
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
				// Hands the updated check flags to the adapter before dismissing, so the next
				// opening shows the selection.
				adapter.setData(sames);
				
				popupWindow.dismiss();
			}

		});
		adapter = new PopAdapter(this, sames);
		lv.setAdapter(adapter);

		popupWindow.setFocusable(true);
		// Runs on any dismissal (item click, outside touch or Back): it clears isPopShowing and
		// restores ivPop's down icon.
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
		// Centered at the top of tvParty's window, shifted 5 px left and 83 px down.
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
		// Unregisters from OnthewayApp, then stops and destroys the manager if a fix has not
		// already done so.
		super.onDestroy();
		OnthewayApp.remove(this);
		if (mAMapLocManager != null) {
			mAMapLocManager.removeUpdates(this);
			mAMapLocManager.destory();
		}
		mAMapLocManager = null;
	}
	/**
	 * Sleeps about one second off the UI thread, then on the UI thread finishes either the
	 * pull-refresh or the load-more state of mScrollView. An interrupt just ends the wait early.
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
			// A refresh also replaces the scroll view's content with a newly inflated
			// scroll_view_content layout.
			if (mIsRefresh) {
				// 刷新完成
				mScrollView.refreshOver();
				view = LayoutInflater.from(WayActivity.this).inflate(R.layout.scroll_view_content, null);
				mScrollView.setContentView(view);
			} else {
				// 加载更多完成
				mScrollView.getMoreOver();
			}

			super.onPostExecute(result);
		}
	}
	
	/**
	 * These platform Location callbacks are required by the interface and do nothing; only the
	 * AMapLocation overload acts.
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
		// Null fixes are ignored, and updates keep flowing until a non-null one arrives.
		if (aLocation != null) {
			mpDialog.dismiss();
			Double geoLat = aLocation.getLatitude();
			Double geoLng = aLocation.getLongitude();
			OnthewayApp.city = aLocation.getCity();
			// Coordinates are stored as strings by concatenation, e.g. 31.2 becomes "31.2".
			OnthewayApp.lat = geoLat + "";
			OnthewayApp.lon = geoLng + "";
			String cityCode = "";
			String desc = "";
			Bundle locBundle = aLocation.getExtras();
			// Without extras, desc stays empty and OnthewayApp.locationDesc keeps its previous
			// value.
			if (locBundle != null) {
				cityCode = locBundle.getString("citycode");
				desc = locBundle.getString("desc");
				OnthewayApp.locationDesc = desc;
			}
			// Called after the statics are written so the fragment reads the new location.
			tongLu.LocationChanged();
			String str = (desc + "省:"
					+ aLocation.getProvince() + "市:" + aLocation.getCity()
					+ "区(县):" + aLocation.getDistrict());
			// One-shot: releasing and nulling the manager makes onResume, onPause and onDestroy
			// skip it from now on.
			if (mAMapLocManager != null) {
				mAMapLocManager.removeUpdates(this);
				mAMapLocManager.destory();
			}
			mAMapLocManager = null;
		}
		
	}
	
	
}
