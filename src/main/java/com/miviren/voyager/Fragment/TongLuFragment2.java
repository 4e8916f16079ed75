/*
 * Builds a travel companion home page with three parts: a destination summary (plan and footprint
 * counts plus three hot cities), a banner header, and a paged message list. The flow starts when
 * onCreateView runs MyTask, which posts the device location and the chosen spot to
 * findHomePage.action and fills the summary. MyTask then always starts GetIndexData, which pages
 * through findMessageListPage.action using the spot that MyTask stored. A location broadcast
 * restarts that chain, and a second broadcast from the parent screen changes the sex filter and
 * reloads the list. BannerTask fills parallel banner lists and then runs LoadImageTask, whose
 * single image view gets a new picture each time the list is cleared and reloaded.
 */
package com.miviren.voyager.Fragment;

import android.app.Activity;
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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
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
import com.miviren.voyager.BrowserActivity;
import com.miviren.voyager.DarenActivity;
import com.miviren.voyager.FootInfoActivity;
import com.miviren.voyager.OnthewayApp;
import com.miviren.voyager.PersonalDataActivity;
import com.miviren.voyager.R;
import com.miviren.voyager.SearchFormFirst;
import com.miviren.voyager.adapter.ViewPagerAdapter_1;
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
import com.miviren.voyager.utils.PicUtils;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 	同路页面
 *
 */
public class TongLuFragment2 extends Fragment implements AMapLocationListener,PullDownScrollView.RefreshListener {
	//home页定位Client
	private LocationManagerProxy mAMapLocManager = null;
	/**
	 * Set from the home-page response and passed as "lon"/"lat" strings to every search screen;
	 * both stay 0.0 until the first MyTask result arrives.
	 */
	private double latitude;
	private double longitude;
	private ImageView ivPlanGo,ivOnceWent;
	private RelativeLayout llSearch;
	private EditText etSearch;
	private ImageView ivSearch;
	private TextView tvFootNum,tvRemen;
	/**
	 * Chosen by MyTask's background step and then reused by every GetIndexData request, so the
	 * list query only has a spot once MyTask has run at least once.
	 */
	private String spotsName,spotsLat,spotsLng;
	private TextView tvFujin,tvNo1adress,tvNo2adress,tvNo3adress,tvNo1Num,tvNo2Num,tvNo3Num;
	private TextView tvPlanAddress,tvFootAddress,tvPlanUserNum;
	private SharedPreferences sp;
	private DaRenFragment1 fragment;
	/**
	 * Values 1 to 14 select a fixed spot in MyTask; any other value makes MyTask read the spot
	 * saved in the default preferences.
	 */
	private int selecttag;	
	private ImageView ivLocation;
	private LinearLayout llOnceWent,llPlanTo,llTop1,llTop2,llTop3;
	/**
	 * Journey id from the home-page response, sent as "planId" by the summary and hot-city rows.
	 */
	private int journeyId;
	private LinearLayout llAddress;
	private ArrayList<FootPrint> fps,fps1;
	/**
	 * Hot cities from the latest home-page response. MyTask clears the list before each request,
	 * and each top row opens only an index that exists.
	 */
	private ArrayList<Hot> hots;
	String destCity,nowCity,planLat,planLon,tripLat,tripLon,nearLat,nearLon,tripDestCity;
	/**
	 * Current-position values from the home-page response, forwarded only by the three hot-city
	 * rows.
	 */
	private double nowlat,nowlng,precise;
    AsyncImageLoader loader;
    private AsyncImageLoader.Callback callback;
    private ImageView ivNear;
    private ProgressBar progress;
    ProgressDialog dialog;
    private View view;
    /**
     * Nothing in this class changes this from true, so GetIndexData neither shows nor dismisses
     * the progress dialog.
     */
    private boolean pullLoad = true;
    private boolean cleanList = false; // 下拉刷新时清除集合数据
    private IndexLVAdapter indexAdapter;
    private PullDownScrollView mPullDownScrollView;
    private XListView index_lv_content;
    /**
     * Rows of the message list in display order. The adapter reads this list directly, and
     * load-more uses its size as the next offset.
     */
    private ArrayList<IndexBean.Lists> indexbeans;
    /**
     * Offset of the next page. It is 0 on refresh, filter change or location change, and the
     * current row count on load-more.
     */
    private int startIndex = 0;
    /**
     * Page size sent with each list request.
     */
    private int length = 10;
    /**
     * Sent as "timeLine": onActivityCreated sets 0 when isShowVp is true and 1 otherwise.
     */
    private int timeLine = 0;
    /**
     * Sex filter sent with each list request: 1 and 0 come from the male and female broadcasts,
     * and 2 (the start value) comes from the everyone broadcast.
     */
    private int sex = 2;
    /**
     * Becomes true when a response carries mark "end"; load-more then stops asking the server
     * until a refresh or filter change resets it.
     */
    private boolean isStopLoad = false;
    /**
     * Makes the "no more data" toast appear only once per fragment instance.
     */
    private boolean tip = true;
    private Handler mHandler;
    private TextView index_tongqu,index_daoguo;
    private RelativeLayout index_tishi;
    /**
     * Place name from the latest list response; the parent's labels show it, or spotsName when it
     * is blank.
     */
    private String address;
    private IndexBroadcastReceiver indexReceiver;
    private MyViewPager vp;
    private ArrayList<ImageView> dians;
    private FrameLayout index_vp_dian;
	private LinearLayout mDianLL;
	private View recommendActivityPagerRL;
	private RelativeLayout rlNo1,rlNo2,rlNo3;
	/**
	 * When true, MyTask adds the spot fields and identifier 1 to its request; when false, it sends
	 * identifier 2 and no spot.
	 */
	private boolean isFromStartTrip;
	private String input_key;
	/**
	 * Banner data from BannerTask, kept as parallel lists: the entry at index k in every list
	 * describes the same banner, and rd picks one index across all of them.
	 */
	public ArrayList<String> imageUrlList;
	public ArrayList<Integer> typeList;
	private ArrayList<Bitmap> bitmaps;
	private ArrayList<Integer> idList;
	private ArrayList<String> titleList;
	private ArrayList<Integer> tripStatusList;
	private ArrayList<Integer> mileageIdList;
	Timer timer;
	Timer timer1;
	private ArrayList<String> contentList;
	private ArrayList<DaRenFragment1> listFragments;
	private boolean isShowVp;
	/**
	 * Number of banners; it starts at 1 so that rd wraps to 0 before any banner has loaded.
	 */
	private int bannerNum = 1;
	/**
	 * Index of the banner on show, advanced by one on each clearing reload and wrapped at
	 * bannerNum.
	 */
	private int rd = 0;
	/**
	 * Skips the label-change broadcast on the first list response.
	 */
	private boolean isFirst = true;
	private int oldSex = 0;
	/**
	 * Flag for the banner loop: it is true while the page is open and false after onDestroy.
	 */
	private boolean isExit = true;
	/**
	 * Shared image-option builder set up in onCreate; getView adds a rounded displayer to it
	 * before each build.
	 */
	private DisplayImageOptions.Builder options;

	
	/**
	 * 加载图片的适配器
	 * 
	 * @param context
	 */
	public static void initImageLoader(Context context) {
		// The disk cache goes in an "sys/indexCache" folder under the app's own cache directory,
		// and Md5FileNameGenerator names each file after the MD5 of its URL.
		File cacheDir = StorageUtils.getOwnCacheDirectory(context, "sys"
				+ "/" + "indexCache");

		// Worker threads run two steps below normal priority, and LIFO order loads the most
		// recently requested image first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				// 缓存大小
				.diskCacheSize(50 * 1024 * 1024)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs()
				.diskCache(new UnlimitedDiscCache(cacheDir)).build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}
	
	/**
	 * 获取系统当前时间
	 * @return
	 */
	private String getLastUpdateTime() {
		// Uses the device locale and the pattern year/month/day hour:minute:second; the result is
		// the list's "last refreshed" text.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss",
				Locale.getDefault());
		String time = sdf.format(new Date());
		return time;
	}

	/**
	 * 停止刷新或加载更多
	 */
	private void onLoad() {
		// Stops both the pull-down and load-more indicators and stamps the refresh time.
		// GetIndexData calls it after every response, and load-more calls it directly when no data
		// is left.
		index_lv_content.stopRefresh();
		index_lv_content.stopLoadMore();
		index_lv_content.setRefreshTime(getLastUpdateTime());
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		//加载图片的适配器
		initImageLoader(getActivity());
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container.
		view = inflater.inflate(R.layout.tonglu_1, container,false);
		llOnceWent = (LinearLayout) view.findViewById(R.id.llOnceWent);
		llPlanTo = (LinearLayout) view.findViewById(R.id.llPlanTo);
		llTop1=(LinearLayout) view.findViewById(R.id.llTop1);
		llTop2=(LinearLayout) view.findViewById(R.id.llTop2);
		llTop3=(LinearLayout) view.findViewById(R.id.llTop3);
		tvPlanAddress=(TextView) view.findViewById(R.id.tvPlanAddress);
		tvFootAddress=(TextView) view.findViewById(R.id.tvFootAddress);
		tvFootNum=(TextView) view.findViewById(R.id.tvFootNum);
		tvPlanUserNum=(TextView) view.findViewById(R.id.tvPlanUserNum);
		tvNo1adress=(TextView) view.findViewById(R.id.tvNo1adress);
		tvNo2adress=(TextView) view.findViewById(R.id.tvNo2adress);
		tvNo3adress=(TextView) view.findViewById(R.id.tvNo3adress);
		tvNo1Num=(TextView) view.findViewById(R.id.tvNo1Num);
		tvNo2Num=(TextView) view.findViewById(R.id.tvNo2Num);
		tvNo3Num=(TextView) view.findViewById(R.id.tvNo3Num);
		llSearch = (RelativeLayout) view.findViewById(R.id.llSearch);
		tvFujin = (TextView) view.findViewById(R.id.tvFujin);
		
		index_lv_content = (XListView) view.findViewById(R.id.index_lv_content);
		// 可以滚动刷新
		index_lv_content.setPullLoadEnable(true);
		// 可以下拉刷新
		index_lv_content.setPullRefreshEnable(true);
		index_lv_content.setRefreshTime(getLastUpdateTime());
		// Created on the UI thread, so runnables posted from the list callbacks and from
		// GetIndexData change fields and views on that thread.
		mHandler = new Handler();
		
		indexbeans = new ArrayList<IndexBean.Lists>();
		
		index_lv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() { 

			@Override 
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The guard skips clicks while the list is empty.
				if (indexbeans != null 
						&& indexbeans.size() > 0) {
					// Subtracts 2 so that the two header rows above the first message map to index
					// 0.
					IndexBean.Lists list = indexbeans.get(position - 2);
					
					Intent intent = new Intent(getActivity(),
							FootInfoActivity.class);
					// Carries both the user id and the journey id, so FootInfoActivity opens that
					// user's journey.
					Usermanage user = new Usermanage();
					user.id  = list.userId;
					user.journeyId = list.journeyId;
					intent.putExtra("user", user);
					intent.putExtra("title", list.userName);
					startActivity(intent);
				}
			}
		});
		
		
		// Listens for filter taps sent by the parent screen. It is registered on the activity, so
		// it keeps receiving while the fragment is paused.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.miviren.voyager.IndexBroadcastReceiver2");
		indexReceiver = new IndexBroadcastReceiver();
		getActivity().registerReceiver(indexReceiver, intentFilter);
		
		index_lv_content.setXListViewListener(new XListView.IXListViewListener() {
			/**
			 * 下拉刷新
			 */
			@Override
			public void onRefresh() {
				// Resets paging to the first page and marks the list for clearing, so the response
				// replaces the rows instead of being appended.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						cleanList = true;
						startIndex = 0;
						isStopLoad = false;
						new GetIndexData().execute("");
					}
				});
			}

			/**
			 * 加载更多
			 */
			@Override
			public void onLoadMore() {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Example: with 10 rows loaded, startIndex becomes 10 and the server
						// returns rows from 10 onward, up to length more.
						if (!isStopLoad) {
							startIndex = indexbeans.size();
							new GetIndexData().execute("");
						} else {
							if (tip) {
								Toast.makeText(getActivity(),
										"没有数据了！", Toast.LENGTH_LONG)
										.show();
								tip = false;
							}
							// Also stops the load-more indicator that the user just pulled,
							// because no request will finish it.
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
		// Gives focus to the city label so the search field is not focused when the page opens.
		tvFujin.requestFocus();
		tvRemen=(TextView) view.findViewById(R.id.tvRemen);
		etSearch = (EditText) view.findViewById(R.id.etSearch);
		etSearch.setInputType(InputType.TYPE_CLASS_TEXT);
		ivSearch = (ImageView) view.findViewById(R.id.search);
		

		Bundle bundle = getArguments();
		sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// getInt returns 0 for a missing key, so a missing or zero "selecttag" falls back to the
		// value saved in preferences.
		selecttag = bundle.getInt("selecttag");
		if (selecttag <= 0) {
			selecttag = sp.getInt("selecttag", 0);
		} else {
			selecttag = bundle.getInt("selecttag");
		}
		
		isFromStartTrip = bundle.getBoolean("isFromStartTrip") ? bundle.getBoolean("isFromStartTrip") : true;
		// Read before onActivityCreated, which uses it to choose timeLine.
		isShowVp = bundle.getBoolean("isShowVp");
		
		recommendActivityPagerRL.setVisibility(View.GONE);
		
		etSearch.setOnKeyListener(new View.OnKeyListener() {
			
			@Override 
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Reacts only to the Enter key's ACTION_DOWN, so each press starts one search.
				// Returning false lets the key event carry on to the field.
				if (keyCode == KeyEvent.KEYCODE_ENTER 
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					// The text is trimmed here, so input that is only spaces shows the prompt
					// toast instead of starting a search.
					if (!TextUtils.isEmpty(etSearch.getText().toString().trim())) {
						Intent intent = new Intent(getActivity(),
								SearchFormFirst.class);
						intent.putExtra("lon", longitude + "");
						intent.putExtra("lat", latitude + "");
						intent.putExtra("city", destCity);
						intent.putExtra("to", etSearch.getText().toString().trim());
						// Source code 6 tells SearchFormFirst that the search came from free text;
						// the summary rows use 0 and 1 and the hot rows use 3 to 5.
						intent.putExtra("from", 6);
						startActivity(intent);
						etSearch.setText("");
					} else {
						Toast.makeText(getActivity(), "亲，请输入您的目的地", Toast.LENGTH_SHORT)
								.show();
					}
				}
				return false;
			}
		});
		ivSearch.setOnClickListener(new View.OnClickListener() { 
			
			@Override 
			public void onClick(View v) {
				// Unlike the Enter handler, this check does not trim, so input made only of spaces
				// passes and is sent untrimmed.
				if (!TextUtils.isEmpty(etSearch.getText().toString())) {
					Intent intent = new Intent(getActivity(),
							SearchFormFirst.class);
					intent.putExtra("lon", longitude + "");
					intent.putExtra("lat", latitude + "");
					intent.putExtra("city", destCity);	
					intent.putExtra("to", etSearch.getText().toString());
					intent.putExtra("from", 6);
					startActivity(intent);
					etSearch.setText("");
				} else {
					Toast.makeText(getActivity(), "亲，请输入您的目的地", Toast.LENGTH_SHORT)
							.show();
				}

			}
		});

		

		tvFujin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Removes any earlier listener before taking the shared proxy again, so each tap
				// keeps only one registration.
				if (mAMapLocManager != null) {
					mAMapLocManager.removeUpdates(TongLuFragment2.this);
				}
				mAMapLocManager = LocationManagerProxy.getInstance(getActivity());
				// Asks the "lbs" provider for updates every 5000 ms or every 10 m;
				// onLocationChanged removes them after the first fix.
				mAMapLocManager.requestLocationUpdates("lbs", 5000, 10, TongLuFragment2.this);
				dialog.setMessage("正在定位中,请稍候...");
				// The dialog comes from onCreate; onLocationChanged dismisses it when a location
				// arrives.
				dialog.show();
			}
		});
		
	
		
		llOnceWent.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SearchFormFirst.class);
				intent.putExtra("lon", longitude + "");
				intent.putExtra("lat", latitude + "");
				intent.putExtra("city", destCity);
				intent.putExtra("planId", journeyId);
				intent.putExtra("from", 1);
				// Sends the footprint count as the label shows it, with the "人" suffix that MyTask
				// adds.
				intent.putExtra("totalNUmber", tvFootNum.getText().toString());
				intent.putExtra("destCity", destCity);

				startActivity(intent);
			}
		});
		
		
		llPlanTo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {	
				Intent intent = new Intent(getActivity(), SearchFormFirst.class);
				intent.putExtra("lon", longitude + "");
				intent.putExtra("lat", latitude + "");
				intent.putExtra("city", destCity);
				intent.putExtra("planId", journeyId);
				intent.putExtra("from", 0);
				intent.putExtra("destCity", destCity);
				startActivity(intent);
			}
		});
		
		llTop1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens only when the last response held at least one hot city; the rows below
				// need two and three.
				if (hots.size()>0) {
					Intent intent = new Intent(getActivity(), SearchFormFirst.class);
					intent.putExtra("lon", longitude + "");
					intent.putExtra("lat", latitude + "");
					intent.putExtra("city", destCity);
					intent.putExtra("nowCity", nowCity);
					intent.putExtra("nowlat", nowlat + "");
					intent.putExtra("nowlng", nowlng + "");
					intent.putExtra("planId", journeyId);
					intent.putExtra("precise", precise);
					// Passes the whole Hot entry, with its city, coordinates and count, to the
					// search screen.
					intent.putExtra("hot", hots.get(0));
					intent.putExtra("from", 3);
					intent.putExtra("destCity", destCity);
					startActivity(intent);
				}
			}
		});
		llTop2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (hots.size()>1) {
					Intent intent = new Intent(getActivity(), SearchFormFirst.class);
					intent.putExtra("lon", longitude + "");
					intent.putExtra("lat", latitude + "");
					intent.putExtra("city", destCity);
					intent.putExtra("nowCity", nowCity);
					intent.putExtra("nowlat", nowlat + "");
					intent.putExtra("nowlng", nowlng + "");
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
			public void onClick(View v) {
				if (hots.size()>2) {
					Intent intent = new Intent(getActivity(), SearchFormFirst.class);
					intent.putExtra("lon", longitude + "");
					intent.putExtra("lat", latitude + "");
					intent.putExtra("city", destCity);
					intent.putExtra("nowCity", nowCity);
					intent.putExtra("nowlat", nowlat + "");
					intent.putExtra("nowlng", nowlng + "");
					intent.putExtra("planId", journeyId);
					intent.putExtra("precise", precise);
					intent.putExtra("hot", hots.get(2));
					intent.putExtra("from", 5);
					intent.putExtra("destCity", destCity);
					startActivity(intent);
				}
			}
		});
		
		
		// The shared city is null until some location result has been stored, so the label then
		// asks for a retry tap and the hot-city title is hidden.
		if (OnthewayApp.city == null) {
			tvFujin.setText("定位失败,点击重新定位！");
			tvRemen.setVisibility(View.GONE);
		} else {
			
			tvFujin.setText(OnthewayApp.city);
			tvRemen.setVisibility(View.VISIBLE);
		}	
		//加载图片类
		loader = new AsyncImageLoader();
		// Finds the target image by using the image path as the view tag, and skips the bitmap if
		// no view has that tag any more.
		callback = new AsyncImageLoader.Callback() {
			@Override
			public void imageLoaded(String path,Bitmap bitmap) {
				ImageView iv = (ImageView) view.findViewWithTag(path);
				if (iv != null) {
					iv.setImageBitmap(bitmap);
				}
			}
		};	
		// MyTask runs only after the views and lists exist, because its onPostExecute writes the
		// labels and fills hots.
		fps=new ArrayList<FootPrint>();
		fps1=new ArrayList<FootPrint>();
		hots=new ArrayList<Hot>();
		new MyTask().execute("");
		return view;
	}

	public void LocationChanged(){
		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// 动态写一个viewPager
		index_vp_dian = new FrameLayout(getActivity());
		// Uses AbsListView.LayoutParams because this frame becomes a list header; it is 70 dp
		// high.
		index_vp_dian.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getActivity(),
				70)));
	index_vp_dian
		.setBackgroundResource(R.drawable.recommendactivitypagerp);
		mDianLL = new LinearLayout(getActivity());
		FrameLayout.LayoutParams index_dian_params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		index_dian_params.gravity = Gravity.BOTTOM;
		mDianLL.setLayoutParams(index_dian_params);
		mDianLL.setOrientation(LinearLayout.HORIZONTAL);
		mDianLL.setGravity(Gravity.CENTER);
		mDianLL.setPadding(0, DensityUtil.dip2px(getActivity(), 5), 0,
				DensityUtil.dip2px(getActivity(), 5));

		vp = new MyViewPager(getActivity());
		vp.setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(
				getActivity(), 70)));
		index_vp_dian.addView(vp);

		// Both branches add the same banner header; the only difference is the timeLine value sent
		// to the server.
		if (isShowVp) {
			index_lv_content.addHeaderView(index_vp_dian);
			index_lv_content.setAdapter(null);
			timeLine = 0;
		} else {
			index_lv_content.addHeaderView(index_vp_dian);
			index_lv_content.setAdapter(null);
			timeLine = 1;
		}
		
		// These labels belong to the parent activity's layout, so this code needs the activity to
		// be embedded in another one for getParent() to return it.
		index_tongqu = (TextView) getActivity().getParent().findViewById(R.id.index_tongqu);
		index_daoguo = (TextView) getActivity().getParent().findViewById(R.id.index_daoguo);
		index_tishi = (RelativeLayout) getActivity().getParent().findViewById(R.id.index_tishi);
		
		// The adapter is set after addHeaderView, which keeps the banner frame as a header row.
		indexAdapter = new IndexLVAdapter(getActivity());
		index_lv_content.setAdapter(indexAdapter);
		
		// Pans the window instead of resizing it when the keyboard opens over the search field.
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		
		//轮播数据等数据
		listFragments = new ArrayList<DaRenFragment1>();
		imageUrlList  = new ArrayList<String>();
		typeList      = new ArrayList<Integer>();
		bitmaps        = new ArrayList<Bitmap>();
		idList         = new ArrayList<Integer>();
		contentList    = new ArrayList<String>();
		tripStatusList = new ArrayList<Integer>();
		mileageIdList  = new ArrayList<Integer>();
		titleList      = new ArrayList<String>();
		// A single DaRenFragment1 instance; BannerTask adds this same object once for each banner.
		fragment = new DaRenFragment1();
		BannerTask bannerTask = new BannerTask();
		bannerTask.execute();

		// 设置轮播时间
		new Thread(new Runnable() {

			public void run() {
				while (true) {
					SystemClock.sleep(3000);
					if (!isExit) {
						break;
					}

					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							int item = vp.getCurrentItem();
							vp.setCurrentItem(item + 1);
						}
					});
				}
			}
		});
		
	}

	/**
	 * Fades an image in over 500 ms the first time its URI finishes loading, and shows it straight
	 * away after that.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so every adapter instance and loader thread shares one record;
		 * onDestroy clears it.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * 圆点的设置
	 * 
	 * @param i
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
		public void onPageScrollStateChanged(int state) {
			this.state = state;
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			// Maps an unbounded pager position to a banner index. Example: with 3 banners,
			// position 7 gives 7 % 3 = 1.
			int page = arg0 % imageUrlList.size();
			initCircle(page);
		}

	}
	

	/**
	 * 各种点击的类型
	 * 
	 */
	private static enum Clicks {
		/**
		 * Constant names must match the broadcast's "click" extra exactly, because the receiver
		 * looks them up by name.
		 */
		index_search_but, index_boy, index_gril, index_boy_and_gril, index_daoguo, index_tongqu, INDEX_DEFAULT;
	}

	/**
	 * 首页内部的ListView Adapter
	 * 
	 */
	private class IndexLVAdapter extends BaseAdapter {

		private Context context;
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
		
		public IndexLVAdapter(Context context) {
			super();
			this.context = context;
		}

		@Override
		public int getCount() {
			// Reads the shared indexbeans list, so any change to it must be followed by
			// notifyDataSetChanged on the UI thread.
			return indexbeans.size();
		}

		@Override
		public Object getItem(int position) {
			// The item click listener reads indexbeans itself, so these two methods return
			// placeholders.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row inflates index_item once and keeps its child views in a ViewHolder tag; a
			// recycled row reuses them.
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
				holder.index_ll_image = (LinearLayout) convertView
						.findViewById(R.id.index_ll_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final IndexBean.Lists list = indexbeans.get(position);
			holder.index_tv_name.setText(list.userName);
			// Each build() copies the shared builder's current state: avatars get a 25 dp corner
			// radius and photos get 0 dp.
			DisplayImageOptions option = options
					.displayer(
							new RoundedBitmapDisplayer(DensityUtil.dip2px(
									getActivity(), 25))).build();
			ImageLoader.getInstance().displayImage(list.userImage,
					holder.index_iv_touxiang, option, animateFirstListener);
			
			// Ages above 100 are shown as 24; any other age is shown as it is.
			holder.index_iv_gender.setText((list.age > 100 ? 24 : list.age) + "");
			// Sex 0 gets the girl badge, and any other value gets the boy badge.
			if (list.sex == 0) {// 女
				holder.index_iv_gender.setBackgroundResource(R.drawable.ic_girl);
			} else {// 男
				holder.index_iv_gender.setBackgroundResource(R.drawable.ic_boy);
			}

			// Each side of a route with exactly one dash is cut to 5 characters plus "...".
			// Example: "Shanghai-Beijing" becomes "Shang...-Beiji..."; text with no dash or with
			// two dashes is kept whole.
			String seTravel = list.travelContent;
			String[] sets = seTravel.split("-");
			if (sets.length == 2) {
				seTravel = (sets[0].length() > 5 ? (sets[0].substring(0, 5) + "...") : sets[0]) 
				+ "-" + (sets[1].length() > 5 ? (sets[1].substring(0, 5) + "...") : sets[1]);
			}
			// A start date that is null or empty adds nothing before the route, so the title then
			// begins with a space.
			holder.index_tv_title.setText(("".equals(list.startDate) || list.startDate == null ? "" : list.startDate) + " "
					+ seTravel);
			// Hides the content line for null or empty text, so a recycled row does not keep the
			// previous row's content.
			if (!"".equals(list.content) && list.content != null) {
				holder.index_tv_content.setVisibility(View.VISIBLE);
				holder.index_tv_content.setText(list.content);
			} else {
				holder.index_tv_content.setVisibility(View.GONE);
			}

			ArrayList<String> imageUrls = list.imageUrls;
			// Rows with no URLs hide the whole image strip.
			if (imageUrls != null && imageUrls.size() > 0) { // 有图片
				holder.index_ll_image.setVisibility(View.VISIBLE);
				DisplayImageOptions option1 = options
						.displayer(
								new RoundedBitmapDisplayer(DensityUtil.dip2px(
										getActivity(), 0))).build();
				for (int i = 0; i < imageUrls.size(); i++) {
					String imag = imageUrls.get(i);
					
					// Asks for the smaller thumbnail, for example "a-720x720.jpg" becomes
					// "a-240x240.jpg"; URLs without that marker load unchanged.
					if (null != imag && imag.contains("-720x720")) {
						imag = imag.replace("-720x720", "-240x240");
					}
					
					
					// Showing slot 1 hides slots 2 and 3, and later indexes show them again. A
					// one-image row therefore leaves only slot 1 visible, even if the recycled row
					// showed more.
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

					default:

						break;
					}
				}
			} else {
				holder.index_ll_image.setVisibility(View.GONE);
			}
			
			// Sets a new listener on each bind, so the avatar always opens the user of the row now
			// shown.
			holder.index_iv_touxiang.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Usermanage user = new Usermanage();
					user.id = list.userId;
					Intent intent = new Intent(getActivity(),
							PersonalDataActivity.class);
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
			ImageView index_iv_touxiang, index_iv_image1, index_iv_image2,
					index_iv_image3, index_iv_image4;
			TextView index_tv_name, index_iv_gender, index_tv_title,
					index_tv_content;
			LinearLayout index_ll_image;
		}

	}


	/**
	 * 切换性别
	 */
	private void clickChangeSex(int csex, TongLuFragment2 frag) {
		if (csex != sex) {
			if (csex != -1) {
				oldSex = sex;
				sex = csex;
			}
			cleanList = true;
			startIndex = 0;
			isStopLoad = false;
			
			new GetIndexData().execute("");
		}
	}
	private boolean isSetAdapter = false;
	/**
	 * Fetches one page of messages and merges it into indexbeans on the UI thread. It reads the
	 * shared paging fields when doInBackground runs, so those must be set before execute.
	 */
	private class GetIndexData extends
			AsyncTask<String, String, IndexBean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!pullLoad && getActivity() != null) {
				dialog.setMessage("正在加载数据,请稍候...");
				dialog.show();
			}
		}

		@Override
		protected IndexBean doInBackground(
				String... params) {
			
			// The request carries the spot, the page window (startIndex, length), the timeLine
			// mode and the sex filter.
			JSONObject json = new JSONObject();
			IndexBean indexBean = null;
			try {
				json.put("spotsName", spotsName);
				json.put("spotsLat", spotsLat);
				json.put("spotsLng", spotsLng);
				json.put("length", length);
				json.put("startIndex", startIndex);
				json.put("timeLine", timeLine);
				json.put("sex", sex);
				// Any exception, or a null or empty result, leaves indexBean null, and
				// onPostExecute shows the network toast for that case.
				String result = HttpUtils.getResult(
						getActivity(), "findMessageListPage.action", json);
				if (result != null && !"".equals(result)) {
					result = result.trim();
					Gson gson = new Gson();
					indexBean = gson.fromJson(result,
							IndexBean.class);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return indexBean;
		}

		@Override
		protected void onPostExecute(IndexBean indexBean) {
			if (indexBean != null) {
				// Shows the parent screen's tip banner when the server flags a prompt.
				if (indexBean.prompt == 1) {// 有提示信息
					getActivity().getParent().findViewById(R.id.index_tishi).setVisibility(View.VISIBLE);
				}
				int error = indexBean.error;

				if (error == 0) {// 成功
					
					address = indexBean.address;
					// mark "end" blocks further load-more requests until paging is reset.
					if ("end".equals(indexBean.mark)) {// 没有数据了
						isStopLoad = true;
					}
					
					// cleanList is true only after a reset, so a refresh replaces the rows and a
					// load-more appends to them.
					if (cleanList) {// 清除集合
						indexbeans.clear();
					}
					indexbeans.addAll(indexBean.list);
					indexAdapter.notifyDataSetChanged();
				
				
					String t_addr_0 = index_tongqu.getText().toString().replaceFirst("同去", "");
					if(!("t_addr_0".equals(address))){
						
						index_tongqu.setText("同去" + ((address != null && !"".equals(address.trim())) ? address : spotsName));
					index_daoguo.setText("到过" + ((address != null && !"".equals(address.trim())) ? address : spotsName));
					}
					// After the first response, a change in the place shown on the parent's label
					// broadcasts the IndexBroadcastReceiver action with click "index_tongqu".
					if (!isFirst) {
						String t_addr_1 = index_tongqu.getText().toString().replaceFirst("同去", "");
						if (!t_addr_0.equals(t_addr_1)) {
							Intent intent = new Intent();
							intent.setAction("com.miviren.voyager.IndexBroadcastReceiver");
							intent.putExtra("click", "index_tongqu");
							getActivity().sendBroadcast(intent);
						}
					}
					isFirst = false;
					
					if (cleanList) {
						// After 60 ms the banner moves to the next picture and cleanList goes back
						// to false. Example: with bannerNum 3 and rd 2, rd goes to 3 and wraps to
						// 0. Any error while swapping is caught, so the flag is reset anyway.
						mHandler.postDelayed(new Runnable() {
							public void run() {
								if (getActivity() != null) {
									try {
										rd = rd + 1;
										if (rd >= bannerNum) {
											rd = 0;
										}
										img_temp.setTag(typeList.get(rd));
										img_temp.setImageBitmap(indexImgBitmap.get(rd));
										
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								cleanList = false;
							}
						}, 60);
					} 

				} else if (error == 1) {// 失败
					if (getActivity() != null) {
						Toast.makeText(getActivity(), indexBean.error_msg, Toast.LENGTH_LONG).show();
					}
				}
			} else {
				if (getActivity() != null) {
					Toast.makeText(getActivity(), "网络不畅，获取数据失败，稍后请重试！", Toast.LENGTH_LONG).show();
				}
			}
			// Runs for success, server error and network failure alike, so the list indicators
			// always stop.
			onLoad();
			if (getActivity() != null && !pullLoad) {
				dialog.dismiss();
			}
		}
	}
@Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// Created here, before onCreateView, because click handlers and every task use this one
	// dialog.
	dialog = new ProgressDialog(getActivity());
	dialog.setIndeterminate(false);
	dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	dialog.setCancelable(false);
	// Although the dialog is not cancelable, any key pressed while it shows dismisses it, and the
	// key is consumed.
	dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode,
				KeyEvent event) {
		
			if (TongLuFragment2.this.dialog.isShowing()) {
				TongLuFragment2.this.dialog.dismiss();
				return true;
			}
			return false;
		}
	});
	// Uses the same placeholder for loading, empty URI and failure, and caches in both memory and
	// disk.
	options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loading_pic)
			.showImageForEmptyUri(R.drawable.loading_pic)
			.showImageOnFail(R.drawable.loading_pic).cacheInMemory(true)
			.cacheOnDisk(true).considerExifParams(true);
}
@Override
public void onResume() {
	super.onResume();

	
	// Highest priority, so this receiver is among the first to get the location broadcast.
	IntentFilter filter = new IntentFilter();
	filter.addAction("com.miviren.voyager.location");
	filter.setPriority(Integer.MAX_VALUE);
	getActivity().registerReceiver(myReceiver, filter);
	isExit = true;
	
	initImageLoader(getActivity());
}
	public void onPause() {
		super.onPause();
		getActivity().unregisterReceiver(myReceiver);
	}
	
	public void onDestroy() {
		super.onDestroy();
		// myReceiver is registered in onResume and unregistered in onPause; indexReceiver,
		// registered in onCreateView, is unregistered here.
		if (mAMapLocManager != null) {
			// Stops updates still pending from a retry tap, then releases the proxy.
			mAMapLocManager.removeUpdates(this);
			mAMapLocManager.destory();
			mAMapLocManager = null;
		}
		// Clears the flag that the banner loop checks.
		isExit = false;
		// Clears the shared first-display record so the next page fades images in again.
		AnimateFirstDisplayListener.displayedImages.clear();
		getActivity().unregisterReceiver(indexReceiver);
	}
	/**
	 * Banner pictures from LoadImageTask at the same indexes as typeList; entries may be null
	 * where a download failed.
	 */
	private ArrayList<Bitmap> indexImgBitmap; // 首页轮播图bitmap
	/**
	 * The single banner view; its picture and tag change together as rd moves.
	 */
	private ImageView img_temp;
	/**
	 * Part of the platform listener interface; only the AMapLocation overload below does any work.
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
	public void onLocationChanged(AMapLocation location) {
		if (location != null) {
			Double geoLat = location.getLatitude();
            Double geoLng = location.getLongitude();
	        // City, lat and lon are written to the shared app state first; the location broadcast
	        // then has every page that listens (this one too) reload with them.
	        OnthewayApp.city = location.getCity();  
	        tvFujin.setText(OnthewayApp.city);
	        tvRemen.setVisibility(View.VISIBLE);
	        dialog.dismiss();
	        OnthewayApp.lat=geoLat+"";
			OnthewayApp.lon=geoLng+"";
			getActivity().sendBroadcast(new Intent(ContastUtil.ACTION));
			String cityCode = "";
			String desc = "";
			
			// City code and description come from the location's extras bundle; a bundle without
			// them leaves both as returned by getString.
			Bundle locBundle = location.getExtras();
			if (locBundle != null) {
				cityCode = locBundle.getString("citycode");
				desc = locBundle.getString("desc");
				OnthewayApp.locationDesc = desc;
			}
			
			String str = (desc 
					+ "省:" + location.getProvince()
					+ "市:" + location.getCity()
					+ "区(县):" + location.getDistrict() 
					);
			
			if (mAMapLocManager != null) {
				mAMapLocManager.removeUpdates(this);
				mAMapLocManager.destory();
			}
			mAMapLocManager = null;
		}

	}

	@Override
	public void onRefresh(PullDownScrollView view) {
		// Reruns only the summary request; MyTask chains the list request itself.
		new MyTask().execute("");
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	

	/**
	 * Reacts to the location broadcast: it shows the new city, resets paging, and reloads the
	 * summary and then the list.
	 */
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent intent) {
			//收到广播 
			tvFujin.setText(OnthewayApp.city);
	        tvRemen.setVisibility(View.VISIBLE);
	        cleanList = true;
	        startIndex = 0;
	        isStopLoad = false;
	        new MyTask().execute("");	
		}
	};
	
	/**
	 * Loads the destination summary and hot cities, and in onPostExecute always starts
	 * GetIndexData.
	 */
	private class MyTask extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.setMessage("正在加载数据,请稍候...");
			// Clears hots on the UI thread before the new list is added, so the top rows never mix
			// two responses.
			hots.clear();

		}

		@Override
		protected String doInBackground(String... params) {

			JSONObject json = new JSONObject();
			try {  
				// Sends 200 for both coordinates and an empty city when any of the three shared
				// location values is still null.
				if (OnthewayApp.lon == null || OnthewayApp.lat == null
						|| OnthewayApp.city == null) {
					
					json.put("longitude",(int)(200));
					json.put("latitude", (int)(200));
					json.put("destCity", "");

				} else {
					
					json.put("longitude",Double.parseDouble(OnthewayApp.lon));
					json.put("latitude", Double.parseDouble(OnthewayApp.lat));
					json.put("destCity", OnthewayApp.city);

				}
				// Each case sends its spot and also keeps it in the fields that GetIndexData
				// sends.
				if (isFromStartTrip) {
					switch (selecttag) {
					case 1:// 三亚
						json.put("spotsName", "三亚");
						json.put("spotsLat", "18.252847");
						json.put("spotsLng", "109.511909");
						spotsName = "三亚";
						spotsLat = "18.252847"; 
						spotsLng = "109.511909";
						break;
					case 2:// 厦门
						json.put("spotsName", "厦门");
						json.put("spotsLat", "24.479834");
						json.put("spotsLng", "118.089425");
						spotsName = "厦门";
						spotsLat = "24.479834"; 
						spotsLng = "118.089425";

						break;
					case 3:// 成都
						json.put("spotsName", "成都");
						json.put("spotsLat", "30.572269");
						json.put("spotsLng", "104.066541");
						spotsName = "成都";
						spotsLat = "30.572269"; 
						spotsLng = "104.066541";

						break;
					case 4:// 台湾
						json.put("spotsName", "台湾");
						json.put("spotsLat", "23.69781");
						json.put("spotsLng", "120.960515");
						spotsName = "台湾";
						spotsLat = "23.69781"; 
						spotsLng = "120.960515";

						break;
					case 5:// 泰国
						json.put("spotsName", "泰国");
						json.put("spotsLat", "15.870032");
						json.put("spotsLng", "100.992541");
						spotsName = "泰国";
						spotsLat = "15.870032"; 
						spotsLng = "100.992541";

						break;
					case 6:// 丽江
						json.put("spotsName", "丽江");
						json.put("spotsLat", "26.855047");
						json.put("spotsLng", "100.227751");
						spotsName = "丽江";
						spotsLat = "26.855047"; 
						spotsLng = "100.227751";

						break;
					case 7:// 张家界
						json.put("spotsName", "张家界");
						json.put("spotsLat", "29.117096");
						json.put("spotsLng", "110.479191");
						spotsName = "张家界";
						spotsLat = "29.117096"; 
						spotsLng = "110.479191";

						break;
					case 8:// 马尔代夫
						json.put("spotsName", "马尔代夫");
						json.put("spotsLat", "1.977247");
						json.put("spotsLng", "73.5361034");
						spotsName = "马尔代夫";
						spotsLat = "1.977247"; 
						spotsLng = "73.5361034";

						break;
					case 9:// 韩国
						json.put("spotsName", "韩国");
						json.put("spotsLat", "35.907757");
						json.put("spotsLng", "127.766922");
						spotsName = "韩国";
						spotsLat = "35.907757"; 
						spotsLng = "127.766922";

						break;
					case 10:// 北京
						json.put("spotsName", "北京");
						json.put("spotsLat", "39.90403");
						json.put("spotsLng", "116.407526");
						spotsName = "北京";
						spotsLat = "39.90403"; 
						spotsLng = "116.407526";

						break;
					case 11:// 香港
						json.put("spotsName", "香港");
						json.put("spotsLat", "22.396428");
						json.put("spotsLng", "114.109497");
						spotsName = "香港";
						spotsLat = "22.396428"; 
						spotsLng = "114.109497";

						break;
					case 12:// 西藏
						json.put("spotsName", "西藏");
						json.put("spotsLat", "29.646923");
						json.put("spotsLng", "91.1172119");
						spotsName = "西藏";
						spotsLat = "29.646923"; 
						spotsLng = "91.1172119";

						break;
					case 13:// 西安
						json.put("spotsName", "西安");
						json.put("spotsLat", "34.341568");
						json.put("spotsLng", "108.940175");
						spotsName = "西安";
						spotsLat = "34.341568"; 
						spotsLng = "108.940175";

						break;
					case 14:// 巴黎
						json.put("spotsName", "巴黎");
						json.put("spotsLat", "48.856614");
						json.put("spotsLng", "2.3522219");
						spotsName = "巴黎";
						spotsLat = "48.856614"; 
						spotsLng = "2.3522219";

						break;
					// Falls back to the address and coordinates saved in preferences, and uses
					// empty strings when none were saved.
					default:
						spotsName = sp.getString("input_Adress", "");
							spotsLat = sp.getString("input_lat", "");
							spotsLng = sp.getString("input_lng", "");
						json.put("spotsName", spotsName);
						json.put("spotsLat", spotsLat);
						json.put("spotsLng", spotsLng);

						break;
					}

					json.put("identifier", 1);
					
				} else {
					json.put("identifier", 2);
				}
				// Returns null only on a JSONException; the empty-result case is handled in
				// onPostExecute.
				return HttpUtils.getResult(getActivity(), "findHomePage.action", json);

			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.dismiss();
			// A missing or empty response skips parsing but still loads the list, using whatever
			// spot is already set.
			if ("".equals(result) || result == null) {
				new GetIndexData().execute("");
				
			} else {
				try {
					JSONObject obj = new JSONObject(result);
					int error = obj.getInt("error");
					// Each summary field is optional and updates its label or field only when
					// present.
					if (error == 0) {
						if (obj.has("journeyId")) {
							journeyId = obj.getInt("journeyId");
						}
						if (obj.has("totalPlanNum")) {
							tvPlanUserNum.setText(obj.getString("totalPlanNum")+"人");
						}
						if (obj.has("totalFootNum")) {
							tvFootNum.setText(obj.getString("totalFootNum")+"人");
						}
						if (obj.has("longitude")) {
							longitude = obj.getDouble("longitude");
						}
						if (obj.has("latitude")) {
							latitude = obj.getDouble("latitude");
						}

						if (obj.has("destCity")) {
							destCity = obj.getString("destCity");
							
							tvPlanAddress.setText(destCity);
							tvFootAddress.setText(destCity);
						}
						if (obj.has("nowlat")) {
							nowlat = obj.getDouble("nowlat");
						}
						if (obj.has("nowlng")) {
							nowlng = obj.getDouble("nowlng");
						}
						if (obj.has("nowCity")) {
							nowCity = obj.getString("nowCity");
						}
						if (obj.has("precise")) {
							precise = obj.getDouble("precise");
						}
						// The cityList array is required here; if it is missing, a JSONException
						// skips the hot cities, but the fields above stay updated.
						JSONArray array = obj.getJSONArray("cityList"); 
						for(int j=0;j<array.length();j++){
				        	JSONObject obj1=array.getJSONObject(j);
				        	Hot hot=new Hot();
				        	hot.hotCity=obj1.getString("hotCity");
				        	hot.hotlat=obj1.getDouble("hotlat");
				        	hot.hotlng=obj1.getDouble("hotlng");
				        	hot.hottotalNum=obj1.getInt("hottotalNum");
				        	hots.add(hot);
				        }
						// Each top label is filled only when the cityList array has that entry.
						// Only JSONException is caught here.
						Utils.showHots(hots, new TextView[] { tvNo1adress, tvNo2adress, tvNo3adress },
								new TextView[] { tvNo1Num, tvNo2Num, tvNo3Num });
					} else {
						obj.getString("error_msg");
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs after parsing whatever its outcome, so the list loads even when the summary
				// fails.
				new GetIndexData().execute("");
			}

		}
	}
	
	/**
	 * Turns the parent screen's filter broadcast into a sex change; a null or unknown "click"
	 * value makes valueOf throw, which ends in INDEX_DEFAULT and an error toast.
	 */
	public class IndexBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.miviren.voyager.IndexBroadcastReceiver2".equals(intent.getAction())) {
				String stringExtra = intent.getStringExtra("click");
				Clicks valueOf;
				try {
					valueOf = Clicks.valueOf(stringExtra);
					
				} catch (Exception e) {
					e.printStackTrace();
					valueOf = Clicks.INDEX_DEFAULT;
				}
				switch (valueOf) {
				case index_boy:// 男
					clickChangeSex(1, TongLuFragment2.this);
					break;
				case index_gril:// 女
					clickChangeSex(0, TongLuFragment2.this);
					break;
				case index_boy_and_gril:// 所有人
					clickChangeSex(2, TongLuFragment2.this);
					break;
				case index_tongqu:// 同去
					// Uses -1 to reload with the current filter unchanged.
					clickChangeSex(-1, TongLuFragment2.this);
					break;
				case INDEX_DEFAULT:// 错误
					Toast.makeText(context, "应用出现错误！", Toast.LENGTH_SHORT)
							.show();
					break;

				// index_search_but and index_daoguo fall here and do nothing.
				default:
					break;
				}
			}
		}
	}
	/**
	 * Loads each banner picture from a local file cache or the network, rounds its corners and
	 * shows the first one.
	 */
	private class LoadImageTask extends AsyncTask<ArrayList<String>,Integer,List<Bitmap>> {

		@Override 
		protected void onPreExecute() {
			dialog.setMessage("正在加载数据,请稍候...");
			dialog.show();
		}
		
		@Override  
		protected List<Bitmap> doInBackground(ArrayList<String>... params) {
			ArrayList<String> imageUrlList = params[0];
			// Replaces the shared list from the worker thread; the delayed swap in GetIndexData
			// reads it by index.
			indexImgBitmap = new ArrayList<Bitmap>();
			for (int i = 0; i < imageUrlList.size(); i++) {
				String imageUrl = imageUrlList.get(i);
				Bitmap bitmap = null;
				try {
					String imgMD5 = ImageCache.hashKeyForDisk(imageUrl);
					File path = null;
					// Uses external storage when Utils reports the card ready, and otherwise the
					// app's internal files folder.
					if (Utils.isSDCardReady()) {
						path = new File(
								Environment.getExternalStorageDirectory()
										.getAbsolutePath()
										+ "/"
										+ "sys"
										+ "/"
										+ "xzicache");
					} else {
						path = new File(getActivity().getFilesDir()
								.getAbsolutePath()
								+ "/"
								+ "sys"
								+ "/"
								+ "xzicache");
					}

					if (!path.exists()) {
						path.mkdirs();
					}
					// The file is named after the URL's disk hash key, so the same URL always maps
					// to the same file.
					File img = new File(path, imgMD5 + ".jpp");// 文件名为原始图片的MD5加.jpp后缀

					if (img.exists()) {// 图片是否存在
						bitmap = BitmapFactory.decodeFile(img.getAbsolutePath());
					} else {
						File[] imgs = path.listFiles(new FilenameFilter() {
							@Override
							public boolean accept(File dir, String name) {
								return name.endsWith(".jpp");
							}
						});
						// Before a download, when 10 or more cached banners exist, all of them are
						// deleted, which keeps the folder small.
						if (imgs != null && imgs.length >= 10) {// 文件数量大于等于10，全部删除
							for (int j = 0; j < imgs.length; j++) {
								imgs[j].delete();
							}
						}
						
						byte[] data = ImageService
								.getImage(imageUrl);
						if (data != null) {
							bitmap = BitmapFactory.decodeByteArray(data, 0,
									data.length);
						}
						if (bitmap != null) {
							FileOutputStream fos = new FileOutputStream(img);
							// Saves the decoded picture as full-quality JPEG, so the next run
							// reads the file instead of downloading.
							bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
						}
					}

					// A failed picture still adds a null entry, which keeps bitmap indexes lined
					// up with typeList, idList and the other lists.
					if (bitmap == null) {
						indexImgBitmap.add(bitmap);
					} else {
						// Rounds the corners with a 12 dp radius before storing.
						indexImgBitmap.add(PicUtils
								.toRoundCorner(bitmap, DensityUtil.dip2px(
										getActivity(), 12)));
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			return indexImgBitmap;
		}
		
		@Override 
		protected void onPostExecute(List<Bitmap> result) {
			
			if (!getActivity().isFinishing()) {
				dialog.dismiss();
			}
			if (result != null && result.size() > 0) {
				// The pager gets one page; later rotation changes this view's picture and tag
				// instead of moving pages.
				List<ImageView> listImg_temp = new ArrayList<ImageView>();
				img_temp = new ImageView(getActivity());
				img_temp.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				img_temp.setScaleType(ImageView.ScaleType.CENTER_CROP);
				img_temp.setImageBitmap(indexImgBitmap.get(0));
				img_temp.setTag(
						typeList.get(0));
				listImg_temp.add(img_temp);
				vp.setAdapter(new ViewPagerAdapter_1(vp, listImg_temp));

				vp.setCurrentItem(0);
				img_temp.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The tag holds the banner type: 0 opens the user's profile, 1 their
						// journey, 2 the expert list, and 3 the content URL in the browser when it
						// is not empty.
						switch ((Integer) img_temp.getTag()) {
						case 0:
							Usermanage user = new Usermanage();
							user.id = idList.get(rd);
							Intent intent = new Intent(getActivity(),
									PersonalDataActivity.class);
							intent.putExtra("daRen", true);
							intent.putExtra("user", user);
							intent.putExtra("daRenId",
									idList.get(rd));
							intent.putExtra("title",
									titleList.get(rd));
							startActivity(intent);
							break;
						case 1:
							Intent intent1 = new Intent(getActivity(),
									FootInfoActivity.class);
							Usermanage user1 = new Usermanage();
							user1.id = idList.get(rd);
							user1.journeyId = mileageIdList.get(rd);
							intent1.putExtra("user", user1);
							intent1.putExtra("title",
									titleList.get(rd));
							startActivity(intent1);

							break;

							case 2:
							Intent intent2 = new Intent(getActivity(),
									DarenActivity.class);
							intent2.putExtra("title",
									titleList.get(rd));
							startActivity(intent2);
							
							break;
						case 3:
							if (!TextUtils.isEmpty(contentList
									.get(rd))) {
								Intent it = new Intent(
										getActivity(),
										BrowserActivity.class);
								it.putExtra(
										"str_url",
										""
												+ contentList
														.get(rd));
								it.putExtra("isfromSearch", false);
								it.putExtra(
										"title",
										""
												+ titleList
														.get(rd));
									startActivity(it);
							}
								break;
						default:
							break;
						}
					}
				});
			} else {
				if (getActivity() != null) {
					Toast.makeText(getActivity(), "没有获取到首页轮播图！", Toast.LENGTH_SHORT)
					.show();
				}
			}
		}
	}

	/**
	 * Fetches the banner list, fills the parallel lists, then starts LoadImageTask with the URLs.
	 */
	private class BannerTask extends AsyncTask<String, String, String>{

		@Override
		protected void onPreExecute() {
			dialog.setMessage("正在加载数据,请稍候...");
			dialog.show();
		}


		@Override
		protected String doInBackground(String... params) {

			String result = null;
			JSONObject json = new JSONObject();
			// The request body is empty; the server returns every banner.
			result = HttpUtils.getResult(
					getActivity(), "findAllabsHome.action",
					json);
			return result;
		}
		

		@Override 
		protected void onPostExecute(String result) {
			// Skips all work once the fragment is detached, because the dialog and lists belong to
			// it.
			if (getActivity()!=null) {
				if (getActivity()!=null) {
					dialog.dismiss();					
				}
				if (!TextUtils.isEmpty(result)) {
					try {

						JSONObject jsonObject = new JSONObject(result);
						int error = jsonObject.getInt("error");
						if (error == 0) {

							JSONArray array = jsonObject.getJSONArray("list");
							int length = array.length();
							// Every field is read with getString or getInt, so an item missing any
							// of them throws and ends the loop, and the items added before it
							// stay.
							for (int i = 0; i < array.length(); i++) {
								JSONObject item = array.getJSONObject(i);
								String imgUrl = item.getString("imageUrl");
								String title = item.getString("title");
								int userId = item.getInt("userId");
								int type = item.getInt("type");
								int mileageId = item.getInt("mileageId");
								String contentUrl = item.getString("contentUrl");
								int tripStatus = item.getInt("tripStatus");

								final String imageUrl = imgUrl;
								imageUrlList.add(imageUrl);
								typeList.add(type);

								idList.add(userId);
								contentList.add(contentUrl);
								tripStatusList.add(tripStatus);
								mileageIdList.add(mileageId);
								titleList.add(title);
								listFragments.add(fragment);
							}
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					// bannerNum matches the number of URLs collected, which sets where rd wraps.
					bannerNum = imageUrlList.size();
					// Starts even when the list is empty; LoadImageTask then shows the "no banner"
					// toast.
					new LoadImageTask().execute(imageUrlList);
					// 循环 无上限
					int currentItem = Integer.MAX_VALUE / 2;
					// 取0
					try {
						currentItem = currentItem
								- currentItem % imageUrlList.size();
					} catch (Exception e) {
						e.printStackTrace();
					}

					// Keeps the dot choice in step with the pager, using a modulo over the banner
					// count.
					vp.setOnPageChangeListener(new pagerChangeListener());

				}
			}
			
		}
		
	}
	
}
