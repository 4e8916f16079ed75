/*
 * Shows a home-page summary fetched from the server (plan and footprint counts for a destination
 * city, plus up to three hot cities) and lets the user get a new network location fix with AMap.
 * onCreateView reads the arguments, wires the click handlers and starts MyTask. MyTask posts
 * coordinates from OnthewayApp to "findHomePage.action", then stores the reply in fields and fills
 * the views. The click handlers pass those same fields on to SearchFormFirst. A new fix, from the
 * tvFujin tap or from the location broadcast received between onResume and onPause, updates
 * OnthewayApp and runs MyTask again.
 */
package com.miviren.voyager.Fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.miviren.voyager.OnthewayApp;
import com.miviren.voyager.R;
import com.miviren.voyager.SearchActivity;
import com.miviren.voyager.SearchFormFirst;
import com.miviren.voyager.bean.FootPrint;
import com.miviren.voyager.bean.Hot;
import com.miviren.voyager.utils.AsyncImageLoader;
import com.miviren.voyager.utils.HttpUtils;
import com.miviren.voyager.utils.Utils;

import java.util.ArrayList;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 同路fragment
 * 
 */
public class TongLuFragment extends Fragment implements AMapLocationListener {
	/**
	 * Root view inflated in onCreateView; the image callback and onActivityCreated find children
	 * through it, so it must be set before either runs.
	 */
	private View view;
	private int startIndex=0;
	private int length=5;
	private RelativeLayout rlNo1,rlNo2,rlNo3,llSearch;
	private LinearLayout llOnceWent,llPlanTo,llTop1,llTop2,llTop3;
	private TextView tvPlanAddress,tvFootAddress,tvFootNum,tvPlanUserNum,
	tvNo1adress,tvNo2adress,tvNo3adress,tvFujin,tvRemen,tvNo1Num,tvNo2Num,tvNo3Num;
	private LinearLayout mDianLL;
	private EditText etSearch;
	private ImageView ivSearch;
	private ArrayList<ImageView> dians;
	private AsyncImageLoader.Callback callback;
	private ViewPager vp;
	AsyncImageLoader loader;
	private ProgressBar progress;
	private LinearLayout llAddress;
	private ArrayList<FootPrint> fps;
	private ArrayList<FootPrint> fps1;
	/**
	 * Hot cities in the order the server sent them; MyTask clears the list before each request,
	 * and the three top-row handlers read indices 0, 1 and 2 only after checking the size.
	 */
	private ArrayList<Hot> hots;
	/**
	 * Both come from the fragment arguments; doInBackground uses selecttag only when
	 * isFromStartTrip is true.
	 */
	private int selecttag;
	private boolean isFromStartTrip;
	/**
	 * Non-null from a tvFujin tap until the first fix, or until onDestroy releases it.
	 */
	private LocationManagerProxy mAMapLocManager = null;
	/**
	 * These are set from the server reply only when its key is present, so they keep earlier
	 * values (0 before any reply); the click handlers forward them as extras.
	 */
	private int journeyId;
	private double longitude;
	private double latitude;
	private double nowlat;
	private double nowlng;
	private double precise;
	private ImageView ivPlanGo;
	private ImageView ivOnceWent;
	private	ImageView ivLocation;
	private ImageView ivNear;
	private TextView tvStart;
	/**
	 * Set from the reply in onPostExecute and forwarded by the click handlers; each stays null
	 * until the server sends that key.
	 */
	String nowCity,destCity,planLat,planLon,nearLat,nearLon,tripLat,tripLon,tripDestCity;
	/**
	 * Locating spinner created by the tvFujin tap and dismissed in onLocationChanged; MyTask has
	 * its own dialog field that hides this one inside the task.
	 */
	ProgressDialog dialog;
	Timer timer;
	Timer timer1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		view=inflater.inflate(R.layout.tonglu, container, false);
		llOnceWent=(LinearLayout) view.findViewById(R.id.llOnceWent);
		llPlanTo=(LinearLayout) view.findViewById(R.id.llPlanTo);
		llTop1=(LinearLayout) view.findViewById(R.id.llTop1);
		llTop2=(LinearLayout) view.findViewById(R.id.llTop2);
		llTop3=(LinearLayout) view.findViewById(R.id.llTop3);
		tvPlanAddress=(TextView) view.findViewById(R.id.tvPlanAddress);
		tvFootAddress=(TextView) view.findViewById(R.id.tvFootAddress);
		tvFootNum=(TextView) view.findViewById(R.id.tvFootNum);
		tvPlanUserNum=(TextView) view.findViewById(R.id.tvPlanUserNum);
		tvNo1adress=(TextView)view.findViewById(R.id.tvNo1adress);
		tvNo2adress=(TextView)view.findViewById(R.id.tvNo2adress);
		tvNo3adress=(TextView)view.findViewById(R.id.tvNo3adress);
		tvNo1Num=(TextView)view.findViewById(R.id.tvNo1Num);
		tvNo2Num=(TextView)view.findViewById(R.id.tvNo2Num);
		tvNo3Num=(TextView)view.findViewById(R.id.tvNo3Num);
		llSearch=(RelativeLayout) view.findViewById(R.id.llSearch);
		tvFujin=(TextView) view.findViewById(R.id.tvFujin);
		tvRemen=(TextView) view.findViewById(R.id.tvRemen);
		etSearch=(EditText) view.findViewById(R.id.etSearch);
		// TYPE_NULL keeps the soft keyboard from opening, so the field acts only as a button for
		// SearchActivity.
		etSearch.setInputType(InputType.TYPE_NULL);
		ivSearch=(ImageView) view.findViewById(R.id.search);
		//接收数据，selecttag，先出发
		Bundle bundle=getArguments();
		// The fragment must be created with an arguments bundle; a null bundle throws a
		// NullPointerException here.
		selecttag=bundle.getInt("selecttag");
		isFromStartTrip=bundle.getBoolean("isFromStartTrip");
		llSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(getActivity(), SearchActivity.class);
				startActivity(intent);
			}
		});
		etSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(getActivity(), SearchActivity.class);
				startActivity(intent);
			}
		});
		ivSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(getActivity(), SearchActivity.class);
				startActivity(intent);
				
			}
		});

		tvFujin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The old listener is removed first, so repeated taps leave only one registration
				// with the location proxy.
				if (mAMapLocManager != null) {
					mAMapLocManager.removeUpdates(TongLuFragment.this);
				}
				mAMapLocManager = LocationManagerProxy.getInstance(getActivity());
				// 网络定位，最短间隔5000毫秒，距离间隔10米
				mAMapLocManager.requestLocationUpdates("lbs", 5000, 10, TongLuFragment.this);
				// A new spinner is made on each tap; onLocationChanged dismisses whichever one was
				// made last.
				dialog = new ProgressDialog(getActivity());
				dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				dialog.setMessage("正在定位中,请稍候...");
				dialog.setIndeterminate(false);
				dialog.show();
			}
		});
		llOnceWent.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(getActivity(), SearchFormFirst.class);
				// Coordinates go as strings, so before any reply they read "0.0"; "from" is 1 here
				// and 0 for the plan row, which tells SearchFormFirst which row was tapped.
				intent.putExtra("lon", longitude+"");
				intent.putExtra("lat", latitude+"");
				intent.putExtra("city", destCity);
				intent.putExtra("planId", journeyId);
				intent.putExtra("from", 1);
				intent.putExtra("destCity", destCity);
				startActivity(intent);
				
			}
		});
		llPlanTo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(getActivity(), SearchFormFirst.class);
				intent.putExtra("lon", longitude+"");
				intent.putExtra("lat", latitude+"");
				intent.putExtra("city", destCity);
				intent.putExtra("planId", journeyId);
				intent.putExtra("from", 0);
				intent.putExtra("destCity", destCity);
				startActivity(intent);
			}
		});
		llTop1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// cityList can hold fewer than three cities, so each top row does something only
				// if its index exists; "from" is 3, 4 or 5 to match rank 1, 2 or 3.
				if(hots.size()>0){
					System.out.println("hots.get(0)"+hots.get(0).hotCity);
					Intent intent=new Intent(getActivity(), SearchFormFirst.class);
					intent.putExtra("lon", longitude+"");
					intent.putExtra("lat", latitude+"");
					intent.putExtra("city", destCity);
					intent.putExtra("nowCity", nowCity);
					intent.putExtra("nowlat", nowlat+"");
					intent.putExtra("nowlng", nowlng+"");
					intent.putExtra("planId", journeyId);
					intent.putExtra("precise", precise);
					intent.putExtra("hot", hots.get(0));
					intent.putExtra("from", 3);
					intent.putExtra("destCity", destCity);
					startActivity(intent);
				}
			}
		});
		llTop2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(hots.size()>1){
					Intent intent=new Intent(getActivity(), SearchFormFirst.class);
					intent.putExtra("lon", longitude+"");
					intent.putExtra("lat", latitude+"");
					intent.putExtra("city", destCity);
					intent.putExtra("nowCity", nowCity);
					intent.putExtra("nowlat", nowlat+"");
					intent.putExtra("nowlng", nowlng+"");
					intent.putExtra("planId", journeyId);
					intent.putExtra("precise", precise);
					intent.putExtra("hot", hots.get(1));
					intent.putExtra("from", 4);
					intent.putExtra("destCity", destCity);
					startActivity(intent);
				}
			}
		});
		llTop3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(hots.size()>2){
					Intent intent=new Intent(getActivity(), SearchFormFirst.class);
					intent.putExtra("lon", longitude+"");
					intent.putExtra("lat", latitude+"");
					intent.putExtra("city", destCity);
					intent.putExtra("nowCity", nowCity);
					intent.putExtra("nowlat", nowlat+"");
					intent.putExtra("nowlng", nowlng+"");
					intent.putExtra("planId", journeyId);
					intent.putExtra("precise", precise);
					intent.putExtra("hot", hots.get(2));
					intent.putExtra("from", 5);
					intent.putExtra("destCity", destCity);
					startActivity(intent);
				}
			}
		});
		
		// A null city means there is no fix yet, so the hot label stays hidden until the receiver
		// or onLocationChanged supplies one.
		if(OnthewayApp.city==null){
			tvFujin.setText("定位失败,点击重新定位！");
			tvRemen.setVisibility(View.GONE);
		}else{
			tvFujin.setText(OnthewayApp.city);
			tvRemen.setVisibility(View.VISIBLE);
		}
		loader=new AsyncImageLoader();
		// Finds the image by the view tag equal to its URL and skips the bitmap when no view has
		// that tag.
		callback=new AsyncImageLoader.Callback() {
			
			@Override
			public void imageLoaded(String url, Bitmap drawable) {
				ImageView imageView = (ImageView) view.findViewWithTag(url);
				if (imageView != null) {
					imageView.setImageBitmap(drawable);
				}
			}
		};
		fps=new ArrayList<FootPrint>();
		fps1=new ArrayList<FootPrint>();
		hots=new ArrayList<Hot>();
		MyTask task=new MyTask();
		// Runs after the lists are allocated, because onPreExecute clears hots and onPostExecute
		// fills it.
		task.execute("");
		return view;
	}

	public void LocationChanged() {
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mDianLL=(LinearLayout) view.findViewById(R.id.DianLL);
		vp=(ViewPager) view.findViewById(R.id.Pager);
		vp.setOnPageChangeListener(new pagerChangeListener());
		// Old dots are cleared before three new ones are added, so a rerun of onActivityCreated
		// does not duplicate the indicator.
		mDianLL.removeAllViews();
		dians=new ArrayList<ImageView>();
			for(int j=0;j<3;j++){
				ImageView iv=new ImageView(view.getContext());
				iv.setImageResource(R.drawable.circle);
				iv.setPadding(5, 0, 5, 0);
				dians.add(iv);
				mDianLL.addView(iv);
			}
		initCircle(0);
		// 轮播线程，未启动
		new Thread(){
			
			@Override
			public void run(){
				while(true){
					SystemClock.sleep(3000);
						for(int i=0;i<3;i++){
							vp.setCurrentItem(i);
						}
				}
			}
		};
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	  /**
	   * On a location broadcast it shows the app-wide city, reveals the hot label and runs MyTask
	   * again so the request carries the new coordinates.
	   */
	  private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		  
	        @Override
	        public void onReceive(Context context, Intent intent) {
	            Toast.makeText(context, "myReceiver receive",
	                    Toast.LENGTH_SHORT).show();
	            tvFujin.setText(OnthewayApp.city);
	            tvRemen.setVisibility(View.VISIBLE);
	            MyTask task=new MyTask();
	    		task.execute("");
	        }
	    };
	    /**
	     * The receiver is registered on every resume and unregistered on every pause. Its
	     * maximum priority puts it first among ordered-broadcast receivers for this action.
	     */
	    @Override
	    public void onResume() {
	    	super.onResume();
	    	System.out.println("onResume");
	        IntentFilter filter = new IntentFilter();
	        filter.addAction("com.miviren.voyager.location");
	        filter.setPriority(Integer.MAX_VALUE);
	        // Registration pairs with the unregister in onPause; unregistering a receiver that is
	        // not registered throws IllegalArgumentException.
	        getActivity().registerReceiver(myReceiver, filter);
	    }
	   @Override
	   public void onPause() {
		super.onPause();
		getActivity().unregisterReceiver(myReceiver);
	}
	   @Override
	   public void onDestroy() {
		super.onDestroy();
		// Stops updates and releases the proxy, then nulls it so later null checks skip it.
		if (mAMapLocManager != null) {
			mAMapLocManager.removeUpdates(this);
			mAMapLocManager.destory();
			mAMapLocManager = null;
		}
	}	
	/**
	 * Keeps the dot indicator in step with the pager by calling initCircle with each selected
	 * page.
	 */
	final class pagerChangeListener implements ViewPager.OnPageChangeListener{		
		private int state=0;
		@Override
		public void onPageScrollStateChanged(int state) {
			
			this.state = state;
		}
		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			
		}
		@Override
		public void onPageSelected(int position) {
			initCircle(position);
		}		
	}
	/**
	 * Marks one dot as selected and resets the rest; with three dots and index 1, dot 1 gets
	 * circleselected while dots 0 and 2 get circle. An index of 3 or more leaves all of them
	 * plain.
	 */
	private void initCircle(int index){
		for(int j=0;j<dians.size();j++){
			if(index==j){
				dians.get(j).setImageResource(R.drawable.circleselected);
			}else{
				dians.get(j).setImageResource(R.drawable.circle);
			}
		}
	}
	/**
	 * Started from onCreateView, the broadcast receiver and onLocationChanged; each run shows its
	 * own loading dialog, sends one request and refreshes the counts and hot cities.
	 */
	class MyTask extends AsyncTask<String, String, String>{
		ProgressDialog dialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(getActivity());
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setMessage("正在加载数据,请稍候...");
			dialog.setIndeterminate(false);
			dialog.show();
			// Runs on the UI thread before the request, so a new reply replaces the hot cities
			// instead of adding to the old ones.
			hots.clear();
		}
		@Override
		protected String doInBackground(String... params) {
			JSONObject json=new JSONObject();
			try {
				// All three app-wide values are needed; otherwise both coordinates are sent as
				// 200, which lies outside valid latitude and longitude ranges, with an empty
				// destCity.
				if(OnthewayApp.lon!=null&&OnthewayApp.lat!=null&&OnthewayApp.city!=null){
					// The strings must parse as numbers; a NumberFormatException is not caught by
					// the JSONException handler below.
					json.put("longitude", Double.parseDouble(OnthewayApp.lon));
					json.put("latitude", Double.parseDouble(OnthewayApp.lat));
					json.put("destCity", OnthewayApp.city);
				}else{
					json.put("longitude", 200);
					json.put("latitude", 200);
					json.put("destCity", "");
				}
				// identifier is 1 with a fixed spot when the screen was opened from starting a
				// trip, and 2 otherwise; selecttag 2, for example, adds spotsLat "24.479834". A
				// selecttag outside 1 to 14 sends identifier 1 with no spot fields.
				if(isFromStartTrip){
					switch (selecttag) {
					case 1:
						json.put("spotsName", "三亚");
						json.put("spotsLat", "18.252847");
						json.put("spotsLng", "109.511909");
						break;
					case 2:
						json.put("spotsName", "厦门");
						json.put("spotsLat", "24.479834");
						json.put("spotsLng", "118.089425");
						break;
					case 3:
						json.put("spotsName", "成都");
						json.put("spotsLat", "30.572269");
						json.put("spotsLng", "104.066541");
						break;
					case 4:
						json.put("spotsName", "台湾");
						json.put("spotsLat", "23.69781");
						json.put("spotsLng", "120.960515");
						break;	
					case 5:
						json.put("spotsName", "泰国");
						json.put("spotsLat", "15.870032");
						json.put("spotsLng", "100.992541");
						break;
					case 6:
						json.put("spotsName", "丽江");
						json.put("spotsLat", "26.855047");
						json.put("spotsLng", "100.227751");
						break;
					case 7:
						json.put("spotsName", "张家界");
						json.put("spotsLat", "29.117096");
						json.put("spotsLng", "110.479191");
						break;
					case 8:
						json.put("spotsName", "马尔代夫");
						json.put("spotsLat", "1.977247");
						json.put("spotsLng", "73.5361034");
						break;
					case 9:
						json.put("spotsName", "韩国");
						json.put("spotsLat", "35.907757");
						json.put("spotsLng", "127.766922");
						break;	
					case 10:
						json.put("spotsName", "北京");
						json.put("spotsLat", "39.90403");
						json.put("spotsLng", "116.407526");
						break;	
					case 11:
						json.put("spotsName", "香港");
						json.put("spotsLat", "22.396428");
						json.put("spotsLng", "114.109497");
						break;	
					case 12:
						json.put("spotsName", "西藏");
						json.put("spotsLat", "29.646923");
						json.put("spotsLng", "91.1172119");
						break;	
					case 13:
						json.put("spotsName", "西安");
						json.put("spotsLat", "34.341568");
						json.put("spotsLng", "108.940175");
						break;	
					case 14:
						json.put("spotsName", "巴黎");
						json.put("spotsLat", "48.856614");
						json.put("spotsLng", "2.3522219");
						break;	
					}
					json.put("identifier", 1);
				}else{
					json.put("identifier", 2);
				}
				// The reply string goes to onPostExecute; if building the JSON fails, the method
				// returns null.
				return HttpUtils.getResult(getActivity(), "findHomePage.action", json);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The dialog is dismissed first, so it closes even when the reply is empty or
			// malformed.
			dialog.dismiss();
			if (result != null && !"".equals(result)) {
			try {
				JSONObject obj = new JSONObject(result);
				// An error value of 0 means success; any other value shows the server's error_msg
				// in a toast.
				if (obj.getInt("error") == 0) {
					if(obj.has("journeyId")){
						journeyId=obj.getInt("journeyId");
					}
					// Counts are shown with the suffix "人", so a totalPlanNum of 12 displays as
					// "12人".
					if(obj.has("totalPlanNum"))	tvPlanUserNum.setText(obj.getString("totalPlanNum")+"人");
					if(obj.has("totalFootNum"))	tvFootNum.setText(obj.getString("totalFootNum")+"人");
					if(obj.has("longitude")) longitude=obj.getDouble("longitude");
					if(obj.has("latitude")) latitude=obj.getDouble("latitude");
					if(obj.has("destCity")){
						destCity=obj.getString("destCity");
						tvPlanAddress.setText(destCity);
						tvFootAddress.setText(destCity);
					}
					if(obj.has("nowlat")) nowlat=obj.getDouble("nowlat");
					if(obj.has("nowlng")) nowlng=obj.getDouble("nowlng");
					if(obj.has("nowCity")) nowCity=obj.getString("nowCity");
					if(obj.has("precise")) precise=obj.getDouble("precise");
					
					// A missing cityList throws here and is caught below, while the fields set
					// above keep their new values; a bad entry stops the loop, leaving only the
					// cities read before it.
					JSONArray array = obj.getJSONArray("cityList");
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj1 = array.getJSONObject(i);
							Hot hot = new Hot();
							hot.hotCity = obj1.getString("hotCity");
							hot.hotlat = obj1.getDouble("hotlat");
							hot.hotlng = obj1.getDouble("hotlng");
							hot.hottotalNum = obj1.getInt("hottotalNum");
							hots.add(hot);
						}
						// Fills the three ranked name and count labels from hots.
						Utils.showHots(hots, new TextView[] { tvNo1adress, tvNo2adress, tvNo3adress },
								new TextView[] { tvNo1Num, tvNo2Num, tvNo3Num });
				} else {
					String error_msg = obj.getString("error_msg");
					Toast.makeText(getActivity(), error_msg, 1000).show();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			}
		}
	}
	/**
	 * The android.location callbacks here are empty; only the AMapLocation overload acts on a fix.
	 */
	@Override
	public void onLocationChanged(Location location) {
		
	}
	@Override
	public void onProviderDisabled(String provider) {
		
	}
	@Override
	public void onProviderEnabled(String provider) {
		
	}
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}
	@Override
	public void onLocationChanged(AMapLocation bundle) {
		// A fix stores the city and coordinates in OnthewayApp as strings before MyTask starts,
		// because doInBackground reads them there; a latitude of 30.5 becomes "30.5".
		if (bundle != null) {
			Double geoLat = bundle.getLatitude();
			Double geoLng = bundle.getLongitude();
			OnthewayApp.city=bundle.getCity();
			tvFujin.setText(OnthewayApp.city);
			// This dialog is the spinner made by the tvFujin tap.
			dialog.dismiss();
			OnthewayApp.lat=geoLat+"";
			OnthewayApp.lon=geoLng+"";
			MyTask task=new MyTask();
    		task.execute("");
			String desc = "";
			Bundle locBundle = bundle.getExtras();
			if (locBundle != null) {
				locBundle.getString("citycode");
				desc = locBundle.getString("desc");
				// The location description is kept app-wide when the fix carries extras.
				OnthewayApp.locationDesc=desc;
			}
			String str = desc + "省:" + bundle.getProvince() + "市:" + bundle.getCity()
					+ "区(县):" + bundle.getDistrict();
			// The fix is one-shot: the proxy is removed after the first result, so later updates
			// cannot start more requests.
			if (mAMapLocManager != null) {
				mAMapLocManager.removeUpdates(this);
		       mAMapLocManager.destory();
			}
			mAMapLocManager = null;
		}
	}
}
