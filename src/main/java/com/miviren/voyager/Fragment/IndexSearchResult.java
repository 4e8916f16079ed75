/*
 * Shows people who are travelling to, or have been to, the place passed in the fragment's
 * arguments, and loads that list page by page into a pull-to-load-more list. onCreateView wires
 * the views and starts GetIndexData. GetIndexData posts the place, the paging offset and the
 * gender filter to the server, parses the reply with Gson into indexbeans and hands the list to
 * IndexLVAdapter. Gender changes arrive as broadcasts to IndexBroadcastReceiver, which resets the
 * paging state and reloads. Tapping the city label starts a one-shot AMap location request that
 * updates the app-wide city and coordinates. The ProgressDialog made in onCreate is shared by
 * every task and must exist before onCreateView starts the first load.
 */
package com.miviren.voyager.Fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.google.gson.Gson;
import com.miviren.scrollViewRefresh.PullDownScrollView;
import com.miviren.voyager.DarenActivity;
import com.miviren.voyager.FootInfoActivity;
import com.miviren.voyager.OnthewayApp;
import com.miviren.voyager.PersonalDataActivity;
import com.miviren.voyager.R;
import com.miviren.voyager.SearchFormFirst;
import com.miviren.voyager.bean.FootPrint;
import com.miviren.voyager.bean.Hot;
import com.miviren.voyager.bean.IndexBean;
import com.miviren.voyager.bean.Usermanage;
import com.miviren.voyager.photo.ImageCache;
import com.miviren.voyager.photo.ImageService;
import com.miviren.voyager.utils.AsyncImageLoader;
import com.miviren.voyager.utils.ContastUtil;
import com.miviren.voyager.utils.DensityUtil;
import com.miviren.voyager.utils.HttpUtils;
import com.miviren.voyager.utils.Utils;
import com.miviren.voyager.view.MyViewPager;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

import me.maxwin.view.XListView;
import me.maxwin.view.XListView.IXListViewListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gets AMap fixes through onLocationChanged(AMapLocation) once the city label is tapped; the
 * PullDownScrollView refresh callback is implemented empty, and paging goes through the XListView
 * listener instead.
 */
public class IndexSearchResult extends Fragment implements AMapLocationListener, PullDownScrollView.RefreshListener {
	private PullDownScrollView mPullDownScrollView;
	private View recommendActivityPagerRL;
	private RelativeLayout index_tishi;
	private MyViewPager vp;
	private EditText etSearch;
	private ArrayList<DaRenFragment1> listFragments;
	private DaRenFragment1 fragment;
	/**
	 * Kept as a Builder rather than built options, so each display call can set its own
	 * rounded-corner displayer just before build(); the displayer set last stays on the builder
	 * until the next call replaces it.
	 */
	private DisplayImageOptions.Builder options;
	private LinearLayout mDianLL;// 下面的小圆点Layout
	private FrameLayout index_vp_dian;
	private ArrayList<ImageView> dians;
	private ProgressBar progress;
	Timer timer;
	Timer timer1;
	/**
	 * Filled by BannerTask together with typeList, idList, contentList, tripStatusList,
	 * mileageIdList and titleList: index i in each of these lists describes the same banner entry,
	 * so they must always be appended together.
	 */
	public ArrayList<String> imageUrlList;// 首页轮播图
	public ArrayList<Integer> typeList;
	private RelativeLayout llSearch;
	private ImageView ivSearch,ivNear,ivPlanGo,ivOnceWent,ivLocation;
	private LinearLayout llOnceWent,llPlanTo,llTop1,llTop2,llTop3,llAddress;
	private TextView tvPlanAddress,tvFujin,tvRemen,tvFootAddress,tvFootNum,tvPlanUserNum,tvNo1adress,tvNo2adress,tvNo3adress,tvNo1Num,tvNo2Num,tvNo3Num,tvStart;
	private RelativeLayout rlNo1,rlNo2,rlNo3;
	private ArrayList<Bitmap> bitmaps;
	private ArrayList<Integer> idList;
	private ArrayList<String> contentList;
	private ArrayList<Integer> mileageIdList;
	private ArrayList<Integer> tripStatusList;
	private LocationManagerProxy mAMapLocManager = null;
	private String input_key;
	/**
	 * Once true, GetIndexData skips its progress dialog; nothing resets it, so every load after
	 * the first load-more also runs without the dialog.
	 */
	private boolean pullLoad = false;
	/**
	 * Rows shown by IndexLVAdapter; its size is also the server offset for the next page, and the
	 * first page of a load replaces the list object instead of being copied into it.
	 */
	private ArrayList<IndexBean.Lists> indexbeans;
	private IndexLVAdapter indexAdapter;
	/**
	 * Sent as "address" in every GetIndexData request; set from the "to" argument and overwritten
	 * by MyTask when selecttag matches one of its fixed places.
	 */
	private String spotsName;
	private String spotsLat;
	private String spotsLng;
	/**
	 * Read from the "isShowVp" argument; when true, onActivityCreated adds the banner pager as a
	 * list header.
	 */
	private boolean isShowVp;
	String nearLat;
	String nearLon;
	String planLat;
	String planLon;
	String tripDestCity;
	String tripLat;
	String tripLon;
	
	/**
	 * Sets up the Universal Image Loader singleton used by the adapter: a disk cache in the
	 * "sys/indexCache" directory from StorageUtils, MD5-named cache files, and LIFO task order, so
	 * the most recently requested images (the rows just scrolled into view) load first.
	 */
	public static void initImageLoader(Context context) {  
        File cacheDir = StorageUtils.getOwnCacheDirectory(context, "sys/indexCache");  
        System.out.println(cacheDir.getAbsolutePath());  
        // 创建配置ImageLoader  
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(  
                context)  
                .threadPriority(Thread.NORM_PRIORITY - 2)  
                .denyCacheImageMultipleSizesInMemory()  
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())// 修改磁盘缓存的文件名。  
                .diskCacheSize(50 * 1024 * 1024) // 50 Mb sd卡(本地)缓存的最大值  
                .tasksProcessingOrder(QueueProcessingType.LIFO)  
                .writeDebugLogs()  
                .diskCache(new UnlimitedDiscCache(cacheDir))  
                .build();  
        // 初始化ImageLoader  
        ImageLoader.getInstance().init(config);  
    } 
	
	/**
	 * Formats the current time with the device locale as "yyyy/MM/dd HH:mm:ss" for the list
	 * header's last-refresh label.
	 */
	private String getLastUpdateTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss",
				Locale.getDefault());
		return sdf.format(new Date());
	}

	/**
	 * Stops both the refresh and the load-more indicators and stamps the time. It is called after
	 * every GetIndexData result and when load-more is refused, so the footer never stays spinning.
	 */
	private void onLoad() {
		index_lv_content.stopRefresh();
		index_lv_content.stopLoadMore();
		index_lv_content.setRefreshTime(getLastUpdateTime());
	}
	
	
	/**
	 * One dialog shared by location requests and every AsyncTask here; each task sets its own
	 * message before showing it.
	 */
	ProgressDialog dialog;
	private View view;
	AsyncImageLoader loader;
	private int selecttag;
	private boolean isFromStartTrip;
	String nowCity;
	private double nowlat;
	private double nowlng;
	private double precise;
	/**
	 * journeyId, the coordinates, the cities and precise stay at their Java defaults (0, 0.0,
	 * null) until MyTask parses a reply, and are forwarded in the search intents as they are.
	 */
	private int journeyId;
	private double longitude;
	private double latitude;
	String destCity;
	private AsyncImageLoader.Callback callback;
	private ArrayList<FootPrint> fps;
	private ArrayList<FootPrint> fps1;
	private ArrayList<Hot> hots;
	private XListView index_lv_content;
	/**
	 * Registered in onCreateView and unregistered in onDestroy, so gender-filter broadcasts are
	 * handled even while the fragment is paused.
	 */
	private IndexBroadcastReceiver indexReceiver;
	private ArrayList<String> titleList;

	/**
	 * Refreshes the city label when a "com.miviren.voyager.location" broadcast arrives.
	 */
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			tvFujin.setText(OnthewayApp.city);
			tvRemen.setVisibility(View.VISIBLE);
		}

	};
	/**
	 * Server offset for the next page; it is set to indexbeans.size() before a load-more and reset
	 * to 0 when the filter changes.
	 */
	private int startIndex = 0;
	/**
	 * Page size sent to the server; a reply with fewer rows than this is taken as the last page.
	 */
	private int length = 10;
	private int timeLine = 0;
	private int sex = 2; // 0代表女生，1代表男生，2代表不限性别，默认为2
	/**
	 * Set when a reply returns fewer than length rows; after that, load-more shows a notice
	 * instead of requesting again.
	 */
	private boolean isStopLoad = false;
	/**
	 * Makes sure the "no more data" toast is shown at most once per filter; clickChangeSex sets it
	 * back to true.
	 */
	private boolean tip = true;
	/**
	 * True only until the first load-more or filter change; while true, an empty first reply pops
	 * the dialog that offers to leave the screen.
	 */
	private boolean firstEnter = true;
	private int oldSex = 0; // 0女 1男 2不限
	/**
	 * The adapter is created on the first successful reply only; later replies just call
	 * notifyDataSetChanged on it.
	 */
	private boolean isSetAdapter = false;

	public void LocationChanged(){
	}

	/**
	 * Loop flag for the banner auto-advance runnable: it keeps stepping while this is true, and
	 * onDestroy sets it to false.
	 */
	private boolean isExit = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Runs on every view creation, so the image loader is configured before the adapter's
		// first displayImage call.
		initImageLoader(getActivity());  
		view = inflater.inflate(R.layout.tonglu_1, container, false);
		llOnceWent = (LinearLayout) view.findViewById(R.id.llOnceWent);
		llPlanTo = (LinearLayout) view.findViewById(R.id.llPlanTo);
		llTop1 = (LinearLayout) view.findViewById(R.id.llTop1);
		llTop2 = (LinearLayout) view.findViewById(R.id.llTop2);
		llTop3 = (LinearLayout) view.findViewById(R.id.llTop3);
		tvPlanAddress = (TextView) view.findViewById(R.id.tvPlanAddress);
		tvFootAddress = (TextView) view.findViewById(R.id.tvFootAddress);
		tvFootNum = (TextView) view.findViewById(R.id.tvFootNum);
		tvPlanUserNum = (TextView) view.findViewById(R.id.tvPlanUserNum);
		tvNo1adress = (TextView) view.findViewById(R.id.tvNo1adress);
		tvNo2adress = (TextView) view.findViewById(R.id.tvNo2adress);
		tvNo3adress = (TextView) view.findViewById(R.id.tvNo3adress);
		tvNo1Num = (TextView) view.findViewById(R.id.tvNo1Num);
		tvNo2Num = (TextView) view.findViewById(R.id.tvNo2Num);
		tvNo3Num = (TextView) view.findViewById(R.id.tvNo3Num);
		
		llSearch = (RelativeLayout) view.findViewById(R.id.llSearch);
		tvFujin = (TextView) view.findViewById(R.id.tvFujin);
		
		// The "to", "lat" and "lon" arguments give the place to search; getArguments() must be set
		// before this fragment is shown, or these calls fail.
		spotsName=this.getArguments().getString("to");
		spotsLat=this.getArguments().getString("lat");
		spotsLng=this.getArguments().getString("lon");
		index_lv_content = (XListView) view.findViewById(R.id.index_lv_content);
		// Only the load-more footer is active; pull-to-refresh is off, and its onRefresh callback
		// is left empty.
		index_lv_content.setPullLoadEnable(true);
		index_lv_content.setPullRefreshEnable(false);
		
		index_lv_content.setRefreshTime(getLastUpdateTime());
		
		// Load-more work is posted through this handler so it runs on the main thread, after the
		// list's callback has returned.
		mHandler=new Handler();
		indexbeans=new ArrayList<IndexBean.Lists>(); 	
		
		index_lv_content.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list may have header views (the banner when isShowVp is set), so the adapter
				// index is position minus the header count; for example, with one header, a tap on
				// position 3 opens indexbeans.get(2).
				if (indexbeans != null
						&& indexbeans.size() > 0) {
					// Adapter positions are offset by the number of header views the list has.
					IndexBean.Lists list = indexbeans.get(position - index_lv_content.getHeaderViewsCount());
					Intent intent = new Intent(getActivity(),
							FootInfoActivity.class);
					Usermanage user = new Usermanage();
					user.id = list.userId;
					user.journeyId = list.journeyId;
					intent.putExtra("user", user);
					intent.putExtra("title", list.userName);
					startActivity(intent);
				}
			}});
		
		
		// 加入广播接收者
				IntentFilter intentFilter = new IntentFilter();
				// This action string must match what the sender of the gender-filter broadcast
				// uses; IndexBroadcastReceiver checks it again before acting.
				intentFilter
						.addAction("com.miviren.voyager.Fragment.IndexSearchResult.IndexBroadcastReceiver");

				indexReceiver = new IndexBroadcastReceiver();
				// Registered on the activity, not on a local broadcast manager, so any sender of
				// this action reaches it until onDestroy unregisters it.
				getActivity().registerReceiver(indexReceiver, intentFilter);
				
		index_lv_content.setXListViewListener(new IXListViewListener() {

			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
				// After the first load-more, an empty page no longer triggers the "nothing here"
				// dialog.
				firstEnter = false;
					mHandler.post(new Runnable() {
				@Override
				public void run() {
								// Set before the task starts, so GetIndexData.onPreExecute does
								// not cover the list with the progress dialog during paging.
								pullLoad = true;
								if (!isStopLoad) {
									// The next page starts where the current rows end: with 10
									// rows loaded and length 10, the request asks for rows 10 to
									// 19.
									startIndex = indexbeans.size();
									new GetIndexData().execute("");
								} else {
									// The toast appears once per filter; later load-more attempts
									// only stop the footer through onLoad.
									if (tip) {
										Toast.makeText(getActivity(),
												"没有数据了！",
												Toast.LENGTH_LONG).show();
										tip = false;
									}
							// The footer is stopped here because no task will run to call onLoad.
							onLoad();
								}

			}
				});
			}
		});
		recommendActivityPagerRL = view.findViewById(R.id.recommendActivityPagerRL);
		
		isExit = true;
		tvFujin.setFocusable(true);
		tvFujin.setFocusableInTouchMode(true);
		tvFujin.requestFocus();
		tvRemen = (TextView) view.findViewById(R.id.tvRemen);
		etSearch = (EditText) view.findViewById(R.id.etSearch);
		etSearch.setInputType(InputType.TYPE_CLASS_TEXT);
		ivSearch = (ImageView) view.findViewById(R.id.search);
		
		Bundle bundle=getArguments();
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// A positive "selecttag" argument wins; otherwise the value saved in default shared
		// preferences is used, with 0 when neither is set. MyTask maps 1 to 14 onto fixed places.
		selecttag = bundle.getInt("selecttag") > 0 ? bundle.getInt("selecttag")
				: sp.getInt("selecttag", 0);
		isFromStartTrip = bundle.getBoolean("isFromStartTrip") ? bundle.getBoolean("isFromStartTrip")
				: true;
		isShowVp = bundle.getBoolean("isShowVp");
		//隐藏轮播
		recommendActivityPagerRL.setVisibility(View.GONE);
		// Enter on the keyboard starts a new text search with the trimmed input. The action is
		// tied to ACTION_DOWN so one key press launches only one search.
		etSearch.setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				
				// A blank or whitespace-only query shows a prompt instead of opening the search
				// screen.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					if(!TextUtils.isEmpty(etSearch.getText().toString().trim())){
						Intent intent = new Intent(getActivity(), SearchFormFirst.class);
						intent.putExtra("lon"	, longitude + "");
						intent.putExtra("lat"	, latitude + "");
						intent.putExtra("city"	, destCity);
						intent.putExtra("to"	, etSearch.getText().toString().trim());
						intent.putExtra("from"	, 6);
						startActivity(intent);
						etSearch.setText("");
					}else{
						Toast.makeText(getActivity(), "亲，请输入您的目的地", Toast.LENGTH_SHORT).show();
					}
				}
				
				// Returning false lets the EditText go on handling the key itself.
				return false;
			}
		});
		
		ivSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Unlike the Enter path, this button checks the untrimmed text, so a query of only
				// spaces is sent as typed.
				if(!TextUtils.isEmpty(etSearch.getText().toString())){
				Intent intent = new Intent(getActivity(), SearchFormFirst.class);
				intent.putExtra("lon"	, longitude + "");
				intent.putExtra("lat"	, latitude + "");
				intent.putExtra("city"	, destCity);
				intent.putExtra("to"	, etSearch.getText().toString());
				intent.putExtra("from"	, 6);
				startActivity(intent);
				etSearch.setText("");
				}else{
					Toast.makeText(getActivity(), "亲，请输入您的目的地", Toast.LENGTH_SHORT).show();
				}
			}
		});

		
		tvFujin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
					// Any earlier listener is removed before a fresh proxy is requested, so two
					// requests never deliver fixes here at once.
					if (mAMapLocManager != null) {
						mAMapLocManager.removeUpdates(IndexSearchResult.this);
					}
					mAMapLocManager = LocationManagerProxy.getInstance(getActivity());
					// Asks the "lbs" provider for updates at most every 5000 ms or after 10 m of
					// movement; onLocationChanged tears the request down after the first non-null
					// fix.
					mAMapLocManager.requestLocationUpdates("lbs", 5000, 10, IndexSearchResult.this);
					
					// This dialog is dismissed by the first fix in onLocationChanged, or by a key
					// press through the key listener set in onCreate.
					dialog.setMessage("正在定位中,请稍候...");
					dialog.show();
			}
		});
		llOnceWent.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Each entry shortcut opens SearchFormFirst with a different "from" code: 1 here,
				// 0 for planned trips, 3 to 5 for the three hot places and 6 for a typed search.
				Intent intent = new Intent(getActivity(), SearchFormFirst.class);
				intent.putExtra("lon"	, longitude + "");
				intent.putExtra("lat"	, latitude + "");
				intent.putExtra("city"	, destCity);
				intent.putExtra("planId", journeyId);
				intent.putExtra("from"	, 1);
				intent.putExtra("totalNUmber"	,tvFootNum.getText().toString());
				intent.putExtra("destCity"	,destCity);
				startActivity(intent);
			}

		});
		
		llPlanTo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(), SearchFormFirst.class);
				intent.putExtra("lon"	, longitude + "");
				intent.putExtra("lat"	, latitude + "");
				intent.putExtra("city"	, destCity);
				intent.putExtra("planId", journeyId);
				intent.putExtra("from"	, 0);
				intent.putExtra("destCity"	,destCity);
				startActivity(intent);
			}
		});
		
		//同行玩家热门地点 点击
				llTop1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// hots is filled by MyTask; each of the three hot rows opens only when the
						// list holds that many entries, so a tap before data arrives does nothing.
						if(hots.size()>0){
							Intent intent = new Intent(getActivity(), SearchFormFirst.class);
							intent.putExtra("lon"			, longitude + "");
							intent.putExtra("lat"			, latitude + "");
							intent.putExtra("city"			, destCity);
							intent.putExtra("nowCity"		, nowCity);
							intent.putExtra("nowlat"		, nowlat+"");
							intent.putExtra("nowlng"		, nowlng+"");
							intent.putExtra("planId"		, journeyId);
							intent.putExtra("precise"		, precise);
							intent.putExtra("hot"			, hots.get(0));
							intent.putExtra("from"			, 3);
							intent.putExtra("destCity"	,destCity);
							startActivity(intent);
						}
					}
				});
				llTop2.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if(hots.size()>1){
							Intent intent = new Intent(getActivity(), SearchFormFirst.class);
							intent.putExtra("lon"			, longitude + "");
							intent.putExtra("lat"			, latitude + "");
							intent.putExtra("city"			, destCity);
							intent.putExtra("nowCity"		, nowCity);
							intent.putExtra("nowlat"		, nowlat+"");
							intent.putExtra("nowlng"		, nowlng+"");
							intent.putExtra("planId"		, journeyId);
							intent.putExtra("precise"		, precise);
							intent.putExtra("hot"			, hots.get(1));
							intent.putExtra("from"			, 4);
							intent.putExtra("destCity"	,destCity);
							startActivity(intent);
						}
					}
				});
				llTop3.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if(hots.size()>2){
							Intent intent = new Intent(getActivity(), SearchFormFirst.class);
							intent.putExtra("lon"			, longitude + "");
							intent.putExtra("lat"			, latitude + "");
							intent.putExtra("city"			, destCity);
							intent.putExtra("nowCity"		, nowCity);
							intent.putExtra("nowlat"		, nowlat+"");
							intent.putExtra("nowlng"		, nowlng+"");
							intent.putExtra("planId"		, journeyId);
							intent.putExtra("precise"		, precise);
							intent.putExtra("hot"			, hots.get(2));
							intent.putExtra("from"			, 5);
							intent.putExtra("destCity"	,destCity);
							startActivity(intent);
						}
					}
				});
 
		// OnthewayApp.city is null until some location fix sets it; the label then invites a tap,
		// which starts the request wired above.
		if (OnthewayApp.city == null ) {
			tvFujin.setText("定位失败,点击重新定位！");
			tvRemen.setVisibility(View.GONE);
			
		}else{
			tvFujin.setText(OnthewayApp.city);
			tvRemen.setVisibility(View.VISIBLE);
		}
		loader = new AsyncImageLoader();
		// Images loaded through AsyncImageLoader are matched to their view by tag, so a view whose
		// tag is no longer the loaded path is left alone.
		callback = new AsyncImageLoader.Callback() {
			@Override
			public void imageLoaded(String path, Bitmap bitmap) {
				ImageView iv = (ImageView) view.findViewWithTag(path);
				if (iv != null) {
					iv.setImageBitmap(bitmap);
				}
			}
		};
		// Created here, before GetIndexData starts, because the click handlers above and MyTask
		// read these lists.
		fps = new ArrayList<FootPrint>();
		fps1 = new ArrayList<FootPrint>();
		hots = new ArrayList<Hot>();
		
		
		// Starts the first page with startIndex 0, showing the progress dialog because pullLoad is
		// still false.
		new GetIndexData().execute("");
		return view;
	}

	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Builds the banner header in code: a 200dp MyViewPager with a row of page dots over its
		// bottom edge.
		index_vp_dian = new FrameLayout(getActivity());
		index_vp_dian.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		index_vp_dian.setBackgroundResource(R.drawable.recommendactivitypagerp);
		mDianLL = new LinearLayout(getActivity());
		FrameLayout.LayoutParams index_dian_params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		mDianLL.setLayoutParams(index_dian_params);
		index_dian_params.gravity = Gravity.BOTTOM;
		mDianLL.setOrientation(LinearLayout.HORIZONTAL);
		mDianLL.setGravity(Gravity.CENTER);
		mDianLL.setPadding(0, DensityUtil.dip2px(getActivity(), 5), 0,
				DensityUtil.dip2px(getActivity(), 5));
		vp = new MyViewPager(getActivity());
		vp.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,DensityUtil.dip2px(getActivity(), 200)));
		index_vp_dian.addView(vp);
		index_vp_dian.addView(mDianLL);
		// The header is added before any real adapter is set; GetIndexData later replaces the null
		// adapter with IndexLVAdapter.
		if (isShowVp) {
			index_lv_content.addHeaderView(index_vp_dian);
			index_lv_content.setAdapter(null);
		}

		// Pan mode keeps the list from being resized when the keyboard opens for the search box.
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		listFragments = new ArrayList<DaRenFragment1>();
		imageUrlList = new ArrayList<String>();
		typeList = new ArrayList<Integer>();
		bitmaps = new ArrayList<Bitmap>();
		idList = new ArrayList<Integer>();
		contentList = new ArrayList<String>();
		tripStatusList = new ArrayList<Integer>();
		mileageIdList =  new  ArrayList<Integer>();
		titleList = new ArrayList<String>();
		fragment = new DaRenFragment1();

		// The runnable sleeps 3 seconds between steps and moves the banner one page forward on the
		// UI thread, stopping once isExit is false.
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					SystemClock.sleep(3000);
					if (!isExit) {
						return;
					}
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// Pages are only ever increased; pagerChangeListener reduces the
							// position modulo the image count to pick the dot.
							int cur = vp.getCurrentItem() + 1;
							vp.setCurrentItem(cur);
						}
					});
				}

			};
		});
	}

	public int getSex() {
		return sex;
	}

	private enum Clicks {
		index_search_but, index_boy, index_gril, index_boy_and_gril, index_daoguo, index_tongqu, INDEX_DEFAULT
	}

	/**
	 * Switches the gender filter and reloads from the first page; the frag argument is not read.
	 */
	private void clickChangeSex(int csex, IndexSearchResult frag) {
		// Choosing the filter that is already active does nothing, so repeated broadcasts don't
		// refetch.
		if (csex != sex) {
			oldSex = sex;
			sex = csex;
			// Paging state goes back to the start: rows cleared, offset 0, load-more allowed again
			// and its notice re-armed; firstEnter is set to false so an empty filtered result does
			// not offer to leave the screen.
			indexbeans.clear();
			startIndex = 0;
			isStopLoad = false;
			tip = true;
			firstEnter=false;
			new GetIndexData().execute("");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created in onCreate, which runs before onCreateView, so the first GetIndexData can
		// already show it.
		dialog = new ProgressDialog(getActivity());
		dialog.setIndeterminate(false);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setCancelable(false);
		// The dialog is not cancelable, but any key while it is showing dismisses it; the listener
		// returns true so that key goes no further.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
				if (dialog.isShowing()) {
					dialog.dismiss();
					return true;
				}
				return false;
			}
		});
		// Every image falls back to the same loading drawable while loading, for an empty URI and
		// on failure, and is cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.loading_pic)
				.showImageForEmptyUri(R.drawable.loading_pic)
				.showImageOnFail(R.drawable.loading_pic)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true);
	}

	/**
	 * Maps the "click" extra to a Clicks value: index_boy sets sex 1, index_gril sets 0 and
	 * index_boy_and_gril sets 2; the other named values do nothing.
	 */
	public class IndexBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, Intent intent) {
			if ("com.miviren.voyager.Fragment.IndexSearchResult.IndexBroadcastReceiver"
					.equals(intent.getAction())) {
				String stringExtra = intent.getStringExtra("click");
				Clicks clicks;
				try {
					// valueOf throws for a null or unknown string; the catch turns both cases into
					// INDEX_DEFAULT, which shows an error toast.
					clicks = Clicks.valueOf(stringExtra);
				} catch (Exception e) {
					e.printStackTrace();
					clicks = Clicks.INDEX_DEFAULT;
				}
				switch (clicks) {
				case index_boy:
					clickChangeSex(1, IndexSearchResult.this);
					break;
				case index_gril:
					clickChangeSex(0, IndexSearchResult.this);
					break;
				case index_boy_and_gril:
					clickChangeSex(2, IndexSearchResult.this);
					break;
				case INDEX_DEFAULT:
					Toast.makeText(context, "应用出现错误！", Toast.LENGTH_SHORT)
							.show();
					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	/**
	 * Called when the fragment is visible to the user and actively running.
	 * This is generally tied to {@link Activity#onResume() Activity.onResume}
	 * of the containing Activity's lifecycle.
	 */
	@Override
	public void onResume() {
		// Listens for location broadcasts only while resumed; myReceiver refreshes the city label.
		super.onResume();
		IntentFilter filter = new IntentFilter();  
		filter.addAction("com.miviren.voyager.location");
        // Registered with the highest priority, so this screen is among the first to see location
        // broadcasts. The receiver is removed in onPause.
        filter.setPriority(Integer.MAX_VALUE); 
        getActivity().registerReceiver(myReceiver, filter);
        isExit = true;
	}

	/**
	 * Called when the Fragment is no longer resumed. This is generally tied to
	 * {@link Activity#onPause() Activity.onPause} of the containing Activity's
	 * lifecycle.
	 */
	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the registration in onResume, so the receiver is registered at most once at a
		// time.
		getActivity().unregisterReceiver(myReceiver);
	}

	/**
	 * Called when the fragment is no longer in use. This is called after
	 * {@link #onStop()} and before {@link #onDetach()}.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The location proxy is released here in case a tap started a request and no fix ever
		// arrived.
		if (mAMapLocManager != null) {
			mAMapLocManager.removeUpdates(this);
			mAMapLocManager.destory();
			mAMapLocManager = null;
		}
		// Stops the banner auto-advance loop at its next 3-second check.
		isExit = false;
		// The set is static, so clearing it lets images fade in again when this screen is opened
		// next time.
		AnimateFirstDisplayListener.displayedImages.clear();
		getActivity().unregisterReceiver(indexReceiver);

	}

	/**
	 * Fades an image in the first time its URI is displayed; later displays of the same URI, such
	 * as recycled rows, show it straight away.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static and synchronized, since loading callbacks may arrive from more than one thread
		 * and the set must outlive one adapter.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// A null bitmap (failed load) is neither animated nor recorded, so a later
				// successful load of that URI still fades in.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
	
	/**
	 * Binds indexbeans rows to R.layout.index_item: avatar, name, age and gender badge, date and
	 * route, optional text and up to four thumbnails.
	 */
	private class IndexLVAdapter extends BaseAdapter {

		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
		private Context context;

		public IndexLVAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			// Reads the fragment field on every call, so when GetIndexData swaps in a new list
			// object, notifyDataSetChanged still sees it.
			return indexbeans.size();
		}

		@Override
		public Object getItem(int position) {
			// Row clicks are resolved in the fragment's item listener straight from indexbeans, so
			// getItem and getItemId are not used for that.
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// Views are looked up once per inflated row and kept in a ViewHolder tag; recycled
			// rows reuse the holder.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.index_item, null);
				holder.index_iv_touxiang = (ImageView) convertView
						.findViewById(R.id.index_iv_touxiang);
				holder.index_tv_name = (TextView) convertView
						.findViewById(R.id.index_tv_name);
				holder.index_iv_gender = (TextView) convertView
						.findViewById(R.id.index_iv_gender);
				holder.index_tv_title = (TextView) convertView
						.findViewById(R.id.index_tv_title);
				holder.index_tv_content = (TextView) convertView
						.findViewById(R.id.index_tv_content);
				holder.index_iv_image1 = (ImageView) convertView
						.findViewById(R.id.index_iv_image1);
				holder.index_iv_image2 = (ImageView) convertView
						.findViewById(R.id.index_iv_image2);
				holder.index_iv_image3 = (ImageView) convertView
						.findViewById(R.id.index_iv_image3);
				holder.index_iv_image4 = (ImageView) convertView
						.findViewById(R.id.index_iv_image4);
				holder.index_ll_image = (LinearLayout) convertView.findViewById(R.id.index_ll_image);
			
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final IndexBean.Lists list = indexbeans.get(position);
			
			
			holder.index_tv_name.setText(list.userName);
			// The avatar is rounded with a 25dp radius; the thumbnails below set a 0 radius on the
			// same shared builder.
			DisplayImageOptions option = options.displayer(
					new RoundedBitmapDisplayer(DensityUtil.dip2px(getActivity(), 25))).build();
			ImageLoader.getInstance().displayImage(list.userImage,
					holder.index_iv_touxiang, option,
					animateFirstListener);

			
			// Ages above 100 are shown as 24; for example, 150 displays "24" and 30 displays "30".
			holder.index_iv_gender.setText((new StringBuilder().append(list.age > 100 ? 24 : list.age).toString()));
			// Only sex 0 gets the girl badge; any other value, including the "any" value 2, gets
			// the boy badge.
			if (list.sex == 0) {
				holder.index_iv_gender .setBackgroundResource(R.drawable.ic_girl);
			} else {
				holder.index_iv_gender .setBackgroundResource(R.drawable.ic_boy);
			}
			
			
			String seTravel = list.travelContent;
			// A route of exactly two parts has each part cut to 5 characters plus "...":
			// "Shanghai-Chengdu" becomes "Shang...-Cheng..."; a route with no dash or several
			// dashes is shown unchanged.
			String[] sets = seTravel.split("-");
			if (sets.length == 2) {
				seTravel = (sets[0].length() > 5 ? sets[0].substring(0, 5) + "..."
						: sets[0])
						+ "-"
						+ (sets[1].length() > 5 ? sets[1].substring(0, 5)
								+ "..." : sets[1]);
			}
				// An empty or null start date leaves just a leading space before the route.
				holder.index_tv_title
						.setText((!"".equals(list.startDate)&&list.startDate!=null ?list.startDate:"")+ " "+seTravel);

			// The content line is hidden for empty or null text so the row collapses.
			if (!"".equals(list.content) && list.content != null) {
				holder.index_tv_content.setVisibility(View.VISIBLE);
				holder.index_tv_content.setText(list.content);
			} else {
				holder.index_tv_content.setVisibility(View.GONE);
			}
			
			ArrayList<String> imageUrls = list.imageUrls;
			if (imageUrls != null && imageUrls.size() > 0) {
				holder.index_ll_image.setVisibility(View.VISIBLE);
				DisplayImageOptions option1 = options.displayer(
						new RoundedBitmapDisplayer(DensityUtil.dip2px(getActivity(), 0))).build();
				for (int i = 0; i < imageUrls.size(); i++) {
					String imag = imageUrls.get(i);
					// Thumbnails ask for the "-240x240" variant of a "-720x720" URL; URLs without
					// that marker are loaded as given.
					if(imag!=null&&imag.contains("-720x720")){
						imag = imag.replace("-720x720", "-240x240");
					}
					// Each case shows its own slot and hides slots two and three when they come
					// later, so a recycled row with fewer images does not keep showing the
					// previous row's extras. Only list indexes 0, 1, 2 and 9 have a slot.
					switch (i) {
					case 0:
						holder.index_iv_image1.setVisibility(View.VISIBLE);
						holder.index_iv_image2.setVisibility(View.INVISIBLE);
						holder.index_iv_image3.setVisibility(View.INVISIBLE);
						ImageLoader.getInstance().displayImage(imag,
								holder.index_iv_image1, option1,
								animateFirstListener);
						break;
					case 1:
						holder.index_iv_image2.setVisibility(View.VISIBLE);
						holder.index_iv_image3.setVisibility(View.INVISIBLE);
						ImageLoader.getInstance().displayImage(imag,
								holder.index_iv_image2, option1,
								animateFirstListener);
						break;
					case 2:
						holder.index_iv_image3.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(imag,
								holder.index_iv_image3, option1,
								animateFirstListener);
						break;
					case 9:
						holder.index_iv_image4.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(imag,
								holder.index_iv_image4, option1,
								animateFirstListener);
						break;
					}
				}
			}else{
				holder.index_ll_image.setVisibility(View.GONE);
			}

			
			// A tap on the avatar opens the user's profile with the row's userId and name.
			holder.index_iv_touxiang.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Usermanage user=new Usermanage();
							user.id=list.userId;
							Intent intent = new Intent(getActivity(), PersonalDataActivity.class);
							intent.putExtra("daRen", true);
							intent.putExtra("user", user);
							intent.putExtra("daRenId", list.userId);
							intent.putExtra("title", list.userName);
							startActivity(intent);
						}

					});

			return convertView;
		}

		private class ViewHolder {
			TextView index_tv_title;
			TextView index_tv_name;
			TextView index_iv_gender, index_tv_content;
			ImageView  index_iv_image1,
					index_iv_image2, index_iv_image3, index_iv_image4;
			ImageView index_iv_touxiang;
			LinearLayout index_ll_image;
		}
	}

	
	/**
	 * Requests the summary for the current or chosen destination (totals, coordinates, cities, hot
	 * places) and fills the summary views and hots from the reply's "error", "cityList" and
	 * optional fields.
	 */
	private class MyTask extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.setMessage("正在加载数据,请稍候...");
			// hots is cleared before each run so the three hot rows never index stale entries.
			hots.clear();
		}

		@Override
		protected String doInBackground(String... params) {
			JSONObject json = new JSONObject();
			try {
				// All three app-wide values must be set for the real position to be used;
				// otherwise 200/200 and an empty city are sent, and 200 is outside any real
				// latitude or longitude.
				if(OnthewayApp.lon!=null&&OnthewayApp.lat!=null&&OnthewayApp.city!=null){
					json.put("longitude", Double.parseDouble(OnthewayApp.lon));
					json.put("latitude", Double.parseDouble(OnthewayApp.lat));
					json.put("destCity"	, OnthewayApp.city);
				}else{
					json.put("longitude", 200);
					json.put("latitude", 200);
					json.put("destCity"	, "");
				}
				// selecttag 1 to 14 picks a fixed place name and coordinate pair, written both
				// into the request and into spotsName/Lat/Lng, which later GetIndexData requests
				// send. Any other value keeps the argument values.
				if (isFromStartTrip) {
					switch (selecttag) {
					case 1:
						json.put("spotsName", "三亚");
						json.put("spotsLat", "18.252847");
						json.put("spotsLng", "109.511909");
						spotsName="三亚";
						spotsLat="18.252847";
						spotsLng="109.511909";
						break;
					case 2:
						json.put("spotsName", "厦门");
						json.put("spotsLat", "24.479834");
						json.put("spotsLng", "118.089425");
						spotsName="厦门";
						spotsLat="24.479834";
						spotsLng="118.089425";
						break;
					case 3:
						json.put("spotsName", "成都");
						json.put("spotsLat", "30.572269");
						json.put("spotsLng", "104.066541");
						spotsName="成都";
						spotsLat="30.572269";
						spotsLng="104.066541";
						break;
					case 4:
						json.put("spotsName", "台湾");
						json.put("spotsLat", "23.69781");
						json.put("spotsLng", "120.960515");
						spotsName="台湾";
						spotsLat="23.69781";
						spotsLng="120.960515";
						break;
					case 5:
						json.put("spotsName", "泰国");
						json.put("spotsLat", "15.870032");
						json.put("spotsLng", "100.992541");
						spotsName="泰国";
						spotsLat="15.870032";
						spotsLng="100.992541";
						break;
					case 6:
						json.put("spotsName", "丽江");
						json.put("spotsLat", "26.855047");
						json.put("spotsLng", "100.227751");
						spotsName="丽江";
						spotsLat="26.855047";
						spotsLng="100.227751";
						break;
					case 7:
						json.put("spotsName", "张家界");
						json.put("spotsLat", "29.117096");
						json.put("spotsLng", "110.479191");
						spotsName="张家界";
						spotsLat="29.117096";
						spotsLng="110.479191";
						break;
					case 8:
						json.put("spotsName", "马尔代夫");
						json.put("spotsLat", "1.977247");
						json.put("spotsLng", "73.5361034");
						spotsName="马尔代夫";
						spotsLat="1.977247";
						spotsLng="73.5361034";
						break;
					case 9:
						json.put("spotsName", "韩国");
						json.put("spotsLat", "35.907757");
						json.put("spotsLng", "127.766922");
						spotsName="韩国";
						spotsLat="35.907757";
						spotsLng="127.766922";
						break;
					case 10:
						json.put("spotsName", "北京");
						json.put("spotsLat", "39.90403");
						json.put("spotsLng", "116.407526");
						spotsName="北京";
						spotsLat="39.90403";
						spotsLng="116.407526";
						break;
					case 11:
						json.put("spotsName", "香港");
						json.put("spotsLat", "22.396428");
						json.put("spotsLng", "114.109497");
						spotsName="香港";
						spotsLat="22.396428";
						spotsLng="114.109497";
						break;
					case 12:
						json.put("spotsName", "西藏");
						json.put("spotsLat", "29.646923");
						json.put("spotsLng", "91.1172119");
						spotsName="西藏";
						spotsLat="29.646923";
						spotsLng="91.1172119";
						break;
					case 13:
						json.put("spotsName", "西安");
						json.put("spotsLat", "34.341568");
						json.put("spotsLng", "108.940175");
						spotsName="西安";
						spotsLat="34.341568";
						spotsLng="108.940175";
						break;
					case 14:
						json.put("spotsName", "巴黎");
						json.put("spotsLat", "48.856614");
						json.put("spotsLng", "2.3522219");
						spotsName="巴黎";
						spotsLat="48.856614";
						spotsLng="2.3522219";
						break;
					}
					// identifier is 1 when a start-trip place is chosen and 2 otherwise.
					json.put("identifier", 1);
				}else{
					json.put("identifier", 2);
				}
				return "";
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.dismiss();
			// An empty or null result ends the task with only the dialog dismissed.
			if ("".equals(result) || result == null) {
				return;
			}
			JSONObject obj;
			try {
				obj = new JSONObject(result);
			
			// error 0 fills the fields present in the reply, keeping earlier values for absent
			// keys; any other code shows error_msg as a toast.
			int error = obj.getInt("error");
			if (error == 0) {
				if(obj.has("journeyId")){
					journeyId = obj.getInt("journeyId");
				}
				if(obj.has("totalPlanNum")){
					tvPlanUserNum.setText(obj.getString("totalPlanNum")+"人");
				}
				if(obj.has("totalFootNum")){
				tvFootNum.setText(obj.getString("totalFootNum")+"人");
				}
				if(obj.has("longitude")){
				longitude = obj.getDouble("longitude");
				}
				if(obj.has("latitude")){
				latitude = obj.getDouble("latitude");
				}
				if(obj.has("destCity")){
				destCity = obj.getString("destCity");
				tvPlanAddress.setText(destCity);
				tvFootAddress.setText(destCity);
				}
				if(obj.has("nowlat")){
				nowlat = obj.getDouble("nowlat");
				}
				if(obj.has("nowlng")){
				nowlng = obj.getDouble("nowlng");
				}
				if(obj.has("nowCity")){
				nowCity = obj.getString("nowCity");
				}
				if(obj.has("precise")){
				precise = obj.getDouble("precise");	
				}
				
				// Each cityList entry becomes one Hot in reply order; a missing key throws
				// JSONException, which ends parsing with the hots added up to that point.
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
				// A row with no entry in cityList keeps its text. Only JSONException is caught here.
				Utils.showHots(hots, new TextView[] { tvNo1adress, tvNo2adress, tvNo3adress },
						new TextView[] { tvNo1Num, tvNo2Num, tvNo3Num });
				
			} else {
				String error_msg = obj.getString("error_msg");
				Toast.makeText(getActivity(), error_msg, Toast.LENGTH_LONG).show();
			}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onRefresh(PullDownScrollView view) {
	}
	
	/**
	 * Downloads banner images into ImageViews, using a small disk cache, and gives each view a
	 * click target chosen by typeList.
	 */
	private class LoadImageTask extends
		AsyncTask<ArrayList<String>, Integer, List<ImageView>> {

	@Override
	protected void onPreExecute() {
		dialog.setMessage("正在加载数据,请稍候...");
		dialog.show();
	}

	@Override
	protected List<ImageView> doInBackground(ArrayList<String>... arg0) {
		ArrayList<String> imageUrlList = arg0[0];
		List<ImageView> imageViewList = new ArrayList<ImageView>();
		// 从网络读取图片然后写进imageview中
		for (int i = 0; i < imageUrlList.size(); i++) {
			String imageUrl = imageUrlList.get(i);

			try {
				// Cache files are named by the hash of the URL with a ".jpg" suffix in the
				// external "sys/xzicache" directory, so the same URL maps to the same file.
				String imgMD5 = ImageCache.hashKeyForDisk(imageUrl);
				File path = new File(Environment.getExternalStorageDirectory()
						+ "/sys/xzicache");
				if (!path.exists()) {
					path.mkdirs();
				}
				Bitmap bitmap = null;
				File img = new File(path, imgMD5 + ".jpg");
				if (img.exists()) {
					bitmap = BitmapFactory.decodeFile(img.getAbsolutePath());
				} else {
					File[] imgs = path.listFiles(new FilenameFilter() {
						@Override
						public boolean accept(File dir, String filename) {
							return filename.endsWith(".jpg");
						}
					});

					// The cache is bounded by clearing it: once 10 or more ".jpg" files exist, all
					// of them are deleted before the next download.
					if (imgs.length >= 10) {
						for (int j = 0; j < imgs.length; j++) {
							imgs[j].delete();
						}
					}

					// The downloaded bytes are decoded, and written back as quality-100 JPEG only
					// when decoding gives a bitmap.
					byte[] data = ImageService.getImage(imageUrl);
					bitmap = BitmapFactory.decodeByteArray(data, 0,
							data.length);
					if (bitmap != null) {
						FileOutputStream fos = new FileOutputStream(img);
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					}
				}
				ImageView img_temp = new ImageView(getActivity());
				img_temp.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				img_temp.setScaleType(ImageView.ScaleType.CENTER_CROP);
				img_temp.setImageBitmap(bitmap);
				imageViewList.add(img_temp);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return imageViewList;
	}

	@Override
	protected void onPostExecute(List<ImageView> result) {
		
		// The shared dialog is dismissed only while the activity is not finishing.
		if(!getActivity().isFinishing()){
		dialog.dismiss();
		}

		if (result != null && result.size() > 0) {

			for (int i = 0; i < result.size(); i++) {
				final int index = i;
				// Type 1 opens a trip page with the entry's user and mileage ids, type 0 a user
				// profile, and type 2 the DarenActivity list; other types get no click action.
				if (typeList.get(i) == 1) {
					result.get(i).setOnClickListener(
							new View.OnClickListener() {

								@Override
								public void onClick(View arg0) {
									Intent intent=new Intent(getActivity(), FootInfoActivity.class);
									Usermanage user=new Usermanage();
									user.id=idList.get(index);
									user.journeyId=mileageIdList.get(index);
									intent.putExtra("user", user);
									intent.putExtra("title", titleList.get(index));
									startActivity(intent);
								}
							});
				} else if (typeList.get(i) == 0) {
					result.get(i).setOnClickListener(
							new View.OnClickListener() {

								@Override
								public void onClick(View arg0) {
									Usermanage user=new Usermanage();
									user.id=idList.get(index);
									Intent intent = new Intent(getActivity(), PersonalDataActivity.class);
									intent.putExtra("daRen", true);
									intent.putExtra("user", user);
									intent.putExtra("daRenId", idList.get(index));
									intent.putExtra("title", titleList.get(index));
									startActivity(intent);
								}
							});
				} else if (typeList.get(i) == 2) {
					result.get(i).setOnClickListener(
							new View.OnClickListener() {

								@Override
								public void onClick(View arg0) {
									Intent intent = new Intent(
											getActivity(),
											DarenActivity.class);
									intent.putExtra("title", titleList.get(index));
									startActivity(intent);
								}
							});
				}
			}
		}else{
			Toast.makeText(getActivity(), "没有获取到首页轮播图！", Toast.LENGTH_SHORT).show();
		}
	}
}
	

	/**
	 * Fetches the banner list from "findAllabsHome.action", fills the parallel banner lists,
	 * positions the pager near the middle of its range and builds one dot per entry.
	 */
	private class BannerTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			dialog.setMessage("正在加载数据,请稍候...");
			dialog.show();
		}

		@Override
		protected String doInBackground(String... param) {
			JSONObject json = new JSONObject();

			// The request body is an empty JSON object; HttpUtils.getResult builds the request.
			String result = HttpUtils.getResult(getActivity(), "findAllabsHome.action",
					json);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (getActivity() != null) {
				if (!getActivity().isFinishing()) {
					dialog.dismiss();
				}
				if (!TextUtils.isEmpty(result)) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						int error = jsonObject.getInt("error");
						if (error == 0) {
							JSONArray array = jsonObject.getJSONArray("list");
							int length = array.length();
							Log.e("Length", "length="+length);
							for (int i = 0; i < array.length(); i++) {
								JSONObject item = array.getJSONObject(i);
								String imgUrl = item.getString("imageUrl");
								String title = item.getString("title");
								int userId = item.getInt("userId");
								int type = item.getInt("type");
								int mileageId = item.getInt("mileageId");
								String contentUrl=item.getString("contentUrl");
								int tripStatus=item.getInt("tripStatus");
								// 去掉imgUrl最后四个字符
								String url = imgUrl.substring(0,
										imgUrl.length() - 4);
								// The last four characters, normally the extension, are swapped
								// for a size suffix: "a/b.jpg" becomes "a/b_320x568.jpg".
								String imageUrl = url + "_320x568.jpg";
								// All seven lists get one element per banner item, keeping the
								// same index in each.
								imageUrlList.add(imageUrl);
								typeList.add(type);
								idList.add(userId);
								contentList.add(contentUrl);
								tripStatusList.add(tripStatus);
								mileageIdList.add(mileageId);
								titleList.add(title);
								// The same DaRenFragment1 instance is added once per banner; the
								// list's size sets how many dots are drawn.
								listFragments.add(fragment);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Log.e("Size", "size="+listFragments.size());
					Log.e("URL", "imgUrl="+imageUrlList.size());
					// Starts near the middle of the int range at a multiple of the image count, so
					// the first image shows and the user can swipe either way: with 5 images,
					// 1073741823 % 5 is 3, giving 1073741820.
					int currentItem = 1073741823;
					currentItem = currentItem - (currentItem % imageUrlList.size());
					vp.setCurrentItem(currentItem); // 开始为中间值
					vp.setOnPageChangeListener(new pagerChangeListener());
					mDianLL.removeAllViews();
					dians = new ArrayList<ImageView>();
					// One dot per banner; initCircle(0) then highlights the first.
					for (int i = 0; i < listFragments.size(); i++) {
						ImageView iv = new ImageView(view.getContext());
						iv.setImageResource(R.drawable.circle);
						iv.setPadding(5, 0, 5, 0);
						dians.add(iv);
						mDianLL.addView(iv);
					}
					initCircle(0);
				}
				
			}
		}
	}
	
	/**
	 * Loads one page of matching people for spotsName with the current offset and gender filter,
	 * then appends it to indexbeans and updates the list.
	 */
	private class GetIndexData extends
	AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shown only for the first load or a filter change before any load-more, and only
			// while attached to an activity.
			if (!pullLoad && getActivity() != null) {
				dialog.setMessage("正在加载数据,请稍候...");
				dialog.show();
			}
		}

		@Override
		protected String doInBackground(String... param) {
			JSONObject json = new JSONObject();
			String jsonStr = null;
				try {
					// timeLine is always 0 here; length and startIndex set the page window and sex
					// the filter (0, 1 or 2).
					json.put("address", spotsName);
					json.put("length", length);
					json.put("startIndex", startIndex);
					json.put("timeLine", timeLine);
					json.put("sex", sex);
					jsonStr = HttpUtils.getResult(getActivity(),
							"searchSamePeople.action", json);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

			return jsonStr;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			// A null or empty reply is taken as a network failure; the footer is still stopped
			// below.
			if (result == null || "".equals(result)) {
				if (getActivity() != null) {
					Toast.makeText(getActivity(),
							"网络不畅，获取数据失败，稍后请重试！",
							Toast.LENGTH_LONG).show();
				}
			} else if (getActivity() != null) {
				String s = result.trim();
				Gson gson = new Gson();
				IndexBean indexBean = gson.fromJson(s, IndexBean.class);
				
				// Only on the very first load: an empty result pops a dialog whose button finishes
				// the host activity.
				if (firstEnter && (indexBean.list == null || indexBean.list.isEmpty())) {
					new AlertDialog.Builder(getActivity())
							.setMessage("你所搜索的地方暂时没有同行或去过的哦！")
							.setIcon(R.drawable.lancher)
							.setPositiveButton("返回首页",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											 getActivity().finish();
										}
									}).create().show();
				}
				// A short, empty or missing page ends paging, even when error is not 0.
				if ((indexBean.list == null) || indexBean.list.isEmpty() || indexBean.list.size()<length) {
					isStopLoad = true;
				}
				int error = indexBean.error;
				
				if (error == 0) {
					// When indexbeans is empty (first load or after a filter change), the reply
					// list replaces it; otherwise the new rows are appended after the existing
					// ones.
					if(indexBean.list != null && indexbeans.isEmpty()){
						indexbeans = indexBean.list;
					}else if(indexBean.list != null){
						indexbeans.addAll(indexBean.list);
					}
					// The adapter is built once and then only notified; it reads indexbeans
					// through the fragment, so replacing the list object needs no new adapter.
					if (!isSetAdapter) {
						indexAdapter = new IndexLVAdapter(getActivity());

						index_lv_content.setAdapter(indexAdapter);
						isSetAdapter = true;
					} else {
						indexAdapter.notifyDataSetChanged();
					}

				} else if (error == 1) {
					// 1 请求失败
					if (getActivity() != null) {
						Toast.makeText(getActivity(), indexBean.error_msg,
								Toast.LENGTH_LONG).show();
					}
				}
			}
			// Runs for every outcome, so the dialog is closed and both list indicators are stopped
			// even after a failure.
			if (getActivity() != null) {
				dialog.dismiss();
			}
			onLoad();
		}

	}
	/**
	 * Marks dot i as selected and every other dot as normal; an i outside the range leaves all
	 * dots normal.
	 */
	private void initCircle(int i) {
		for (int j = 0; j < dians.size(); j++) {
			if (i == j) {
				dians.get(j).setImageResource(R.drawable.circleselected);
			} else {
				dians.get(j).setImageResource(R.drawable.circle);
			}
		}
	}

	final class pagerChangeListener implements ViewPager.OnPageChangeListener {
		private int state = 0;

		@Override
		public void onPageScrollStateChanged(int arg0) {
			this.state = arg0;

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			// Maps the ever-growing page position onto a dot: with 5 images, page 1073741822 gives
			// 2, the third dot.
			int newPosition = arg0 % imageUrlList.size();

			initCircle(newPosition);
		}
	}

	private Handler mHandler;

	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	/**
	 * Only the AMap callback is handled; the plain android.location callbacks above are empty. A
	 * null location changes nothing and leaves the request running.
	 */
	@Override
	public void onLocationChanged(AMapLocation location) {
		if (location != null) {
			Double geoLat = location.getLatitude();
			Double geoLng = location.getLongitude();

			/*
			 * 获取定位城市名
			 */
			OnthewayApp.city =  location.getCity();
			// The city is written to OnthewayApp before the label, so other screens reading it see
			// the new value.
			tvFujin.setText(OnthewayApp.city);
			tvRemen.setVisibility(View.VISIBLE);
			dialog.dismiss();
			
			OnthewayApp.lat = geoLat+"";
			OnthewayApp.lon = geoLng+"";
			// Coordinates are stored as strings before the broadcast, so receivers of
			// ContastUtil.ACTION read the new position.
			getActivity().sendBroadcast(new Intent(ContastUtil.ACTION));
		    
			String desc = "";
			Bundle locBundle = location.getExtras();
			// The "desc" extra, when present, is kept app-wide as OnthewayApp.locationDesc.
			if (locBundle != null) {
				locBundle.getString("citycode");
				desc = locBundle.getString("desc");
				OnthewayApp.locationDesc = desc;
			}

			String str = desc + "省:" + location.getProvince() + "市:"
					+ location.getCity() + "区(县):" + location.getDistrict();
			// Updates are removed and the proxy destroyed after the first fix, so each tap on the
			// label yields one fix.
			if (mAMapLocManager != null) {
				mAMapLocManager.removeUpdates(this);
				mAMapLocManager.destory();
			}
			
			// Nulled so the next tap creates a fresh proxy and onDestroy skips the release.
			mAMapLocManager = null;
		}
	}
	
}
