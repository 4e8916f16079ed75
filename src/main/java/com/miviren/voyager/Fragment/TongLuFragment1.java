/*
 * Builds a home feed page with a location line, summary panels for one destination (plan and
 * footprint counts, three hot cities), an optional banner header and a paged list of other users'
 * messages. Loading runs as a chain: MyTask posts the location and chosen spot to the summary
 * endpoint, fills the panels and the spot fields, then starts GetIndexData. GetIndexData sends
 * those spot fields with startIndex, length, timeLine and sex, and merges the page into indexbeans
 * for IndexLVAdapter. Separately, BannerTask fills parallel banner lists that LoadImageTask turns
 * into bitmaps, and a banner tap reads all of them at index rd. Pull-to-refresh, load-more, the
 * location broadcast and IndexBroadcastReceiver trigger reloads; cleanList and startIndex decide
 * whether a result replaces or extends the list.
 */
package com.miviren.voyager.Fragment;

import android.annotation.SuppressLint;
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
import com.amap.api.location.LocationProviderProxy;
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
 * Implements the AMap location callbacks for the re-locate action, and PullDownScrollView's
 * refresh callback, which reruns the summary chain.
 */
public class TongLuFragment1 extends Fragment implements AMapLocationListener, PullDownScrollView.RefreshListener {

	private View recommendActivityPagerRL;
	private FrameLayout index_vp_dian;
	private MyViewPager vp;
	private LinearLayout mDianLL;
	private ArrayList<ImageView> dians;
	/**
	 * Index into the fixed spot table in MyTask (1 to 14); any other value makes MyTask use the
	 * address saved in preferences.
	 */
	private int selecttag;
	ProgressDialog dialog;
	private DaRenFragment1 fragment;
	private TextView index_tongqu;
	private TextView index_daoguo;
	private RelativeLayout index_tishi;
	AsyncImageLoader loader;
	private AsyncImageLoader.Callback callback;
	public ArrayList<String> imageUrlList;
	private ArrayList<Bitmap> bitmaps;
	private ArrayList<Integer> idList;
	private ArrayList<String> contentList;
	private ArrayList<Integer> tripStatusList;
	private ArrayList<Integer> mileageIdList;
	private ArrayList<String> titleList;
	public ArrayList<Integer> typeList;
	private View view;
	private LocationManagerProxy mAMapLocManager = null;
	private EditText etSearch;
	private ImageView ivSearch;
	private TextView tvFujin,tvRemen;
	/**
	 * Offset of the next page requested from the server; reset to 0 on refresh and set to the
	 * current list size on load-more.
	 */
	private int startIndex = 0;
	/**
	 * Page size sent with every message request.
	 */
	private int length = 10;
	/**
	 * Sent as timeLine; onActivityCreated sets 0 when the banner header is shown and 1 otherwise.
	 */
	private int timeLine = 0;
	/**
	 * Sex filter sent with each page request; 2 is both the default and the value the
	 * index_boy_and_gril click sets, while index_boy sets 1 and index_gril sets 0.
	 */
	private int sex = 2;
	private XListView index_lv_content;
	private RelativeLayout llSearch;

	private IndexLVAdapter indexAdapter;
	/**
	 * Backing list of IndexLVAdapter; onDestroy sets it to null, and GetIndexData checks for that
	 * before touching it.
	 */
	private ArrayList<IndexBean.Lists> indexbeans;
	private IndexBroadcastReceiver indexReceiver;
	private Handler mHandler;
	// 刷新
	private PullDownScrollView mPullDownScrollView;
	/**
	 * GetIndexData shows its progress dialog only when this is false; it starts true.
	 */
	private boolean pullLoad=true;
	private boolean isFromStartTrip;
	private boolean isShowVp;
	private LinearLayout llOnceWent;
	private LinearLayout llPlanTo;
	private LinearLayout llTop1;
	private LinearLayout llTop2;
	private LinearLayout llTop3;
	private ImageView ivNear;
	private ImageView ivPlanGo;
	private TextView tvPlanAddress;
	private TextView tvFootAddress;
	private TextView tvFootNum;
	private TextView tvPlanUserNum;
	String nearLon;
	String nearLat;
	private String address;
	String planLon;
	String  planLat;
	
	private ImageView ivOnceWent;
	private ImageView ivLocation;
	private TextView tvNo1adress;
	private TextView tvNo2adress;
	private TextView tvNo3adress;
	private TextView tvNo1Num;
	private TextView tvNo2Num;
	private TextView tvNo3Num;
	private ArrayList<FootPrint> fps;
	private ArrayList<FootPrint> fps1;
	private ArrayList<Hot> hots;
	String nowCity;
	String destCity;
	private double nowlat;
	private double nowlng;
	private double precise;
	/**
	 * When true, the next successful page replaces the list instead of being appended, and the
	 * banner rotates one step; GetIndexData resets it 60 ms after applying the page.
	 */
	private boolean cleanList=false;
	private ProgressBar progress;
	private String spotsName;
	private String spotsLat;
	private String spotsLng;
	
	/**
	 * 监听定位广播，更新当前城市并重新加载数据
	 */
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// The location broadcast reloads from scratch: the summary chain runs again with
			// offset 0 and a cleared list, and load-more is re-enabled.
			tvFujin.setText(OnthewayApp.city);
			tvRemen.setVisibility(View.VISIBLE);
			cleanList = true;
			startIndex = 0;
			isStopLoad = false;
			new MyTask().execute("");
		}
	};
	private String input_key;
	private int journeyId;
	private double latitude;
	private double longitude;
	private SharedPreferences sp;
	Timer timer;
	/**
	 * Count of banner entries, set from imageUrlList after BannerTask parses them; used to wrap
	 * rd.
	 */
	private int bannerNum = 1;
	/**
	 * 轮播图片
	 */
	private ArrayList<Bitmap> indexImgBitmap;
	/**
	 * 展示图片的imageview
	 */
	private ImageView img_temp;
	/**
	 * Index of the banner currently shown, shared by the rotation step in GetIndexData and the
	 * banner click handler so that the tag, bitmap and list lookups stay on the same entry.
	 */
	private int rd = 0;

	/**
	 * Shared builder for list images; getView sets a different displayer on it for the avatar and
	 * for the post thumbnails before each build.
	 */
	private DisplayImageOptions.Builder options;
	/**
	 * Holds the previous sex filter whenever clickChangeSex changes it.
	 */
	private int oldSex = 0;
	
	
	/**
	 * Configures the global image loader to write into an app cache folder, with low-priority
	 * threads and newest-first (LIFO) loading so rows on screen win over rows already scrolled
	 * past. Called from onCreateView and onResume.
	 */
	public static void initImageLoader(Context context) {  
		File cacheDir = StorageUtils.getOwnCacheDirectory(context, "sys/indexCache");
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(50 * 1024 * 1024) // 50 Mb
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs() // Remove for release app
				.diskCache(new UnlimitedDiscCache(cacheDir))// 自定义缓存路径
				.build();
		
		ImageLoader.getInstance().init(config);
	} 
	
	  
	
	/**
	 * 获取当前日期
	 * @return
	 */
	private String getLastUpdateTime() {
		// Pattern gives year/month/day hour:minute:second in the device locale, shown as the
		// list's last refresh time.
		SimpleDateFormat   sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss",Locale.getDefault());
		String  date = sdf.format(new Date());
		return date;
	}
	

		/**
		 * 关闭刷新，更新时间
		 */
		private void onLoad() {
			// Ends both the pull-down and the pull-up indicators and stamps the refresh time;
			// called after each page request and when load-more has nothing left to fetch.
			index_lv_content.stopRefresh();
			index_lv_content.stopLoadMore();
			index_lv_content.setRefreshTime(getLastUpdateTime());
		}

	/**
	 * Set when the server marks the last page; load-more then skips the request. Refresh and every
	 * reload path set it back to false.
	 */
	private boolean isStopLoad = false;//是否停止加载标志
	

	/**
	 * Inflates the page, wires every listener, reads the arguments and kicks off MyTask. The
	 * arguments Bundle is required here, since getInt and getBoolean are called on it directly.
	 */
	@SuppressLint("InlinedApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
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
		index_lv_content = (XListView) view.findViewById(R.id.index_lv_content);
	
		
		// Both gestures are enabled; they feed the onRefresh and onLoadMore callbacks registered
		// below.
		index_lv_content.setPullLoadEnable(true);
		index_lv_content.setPullRefreshEnable(true);
		index_lv_content.setRefreshTime(getLastUpdateTime());
		mHandler = new Handler();
		indexbeans = new ArrayList<IndexBean.Lists>();
		// Opens the message author's journey page for the tapped row; nothing happens while the
		// list is empty.
		index_lv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (indexbeans != null && indexbeans.size() > 0) {
					// The header rows (the refresh header, plus the banner when shown) sit above
					// the data rows, so their count is subtracted. A tap on a header would give a negative index.
					IndexBean.Lists list = indexbeans.get(position-index_lv_content.getHeaderViewsCount());//多了一个图片轮播banner
					Intent intent = new Intent(getActivity(), FootInfoActivity.class);
					Usermanage user = new Usermanage();
					user.id = list.userId;
					user.journeyId = list.journeyId;
					intent.putExtra("user", user);
					intent.putExtra("title", list.userName);
					startActivity(intent);
				}
			}
		});
		
		
		// Listens for the click broadcast that changes the sex filter; it stays registered until
		// onDestroy.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.miviren.voyager.IndexBroadcastReceiver");
		indexReceiver = new IndexBroadcastReceiver();
		getActivity().registerReceiver(indexReceiver, intentFilter);
		
		// Both callbacks post to the main-thread handler so the field updates and the task start
		// happen after the list finishes its own gesture handling.
		index_lv_content.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {

				mHandler.post(new Runnable() {

					@Override
					public void run() {
						// Refresh skips the summary request and fetches page one of messages
						// directly, replacing the list.
						cleanList = true;
						startIndex = 0;
						isStopLoad = false;
						new GetIndexData().execute("");
					}
				});
				
			}

			@Override
			public void onLoadMore() {

				mHandler.post(new Runnable() {

					@Override
					public void run() {

						if (isStopLoad == false) {
							// The next page starts after the items already held, for example 20
							// items loaded gives startIndex 20 and, with length 10, asks for items
							// 20 to 29.
							startIndex = indexbeans.size();
							new GetIndexData().execute("");
						} else {
							// The "no more data" toast is shown once; tip stays false afterwards.
							if (tip) {
								Toast.makeText(getActivity(), "没有数据了！", Toast.LENGTH_LONG).show();
								tip = false;
							}
							onLoad();
						}
					}
				});
			}
		});
		
		recommendActivityPagerRL = (View) view.findViewById(R.id.recommendActivityPagerRL);

		isExit = true;

		// Putting focus on the location label at start means the search box does not begin
		// focused.
		tvFujin.setFocusable(true);
		tvFujin.setFocusableInTouchMode(true);
		tvFujin.requestFocus();
	
		etSearch = (EditText) view.findViewById(R.id.etSearch);
		etSearch.setInputType(InputType.TYPE_CLASS_TEXT);
		tvRemen = (TextView) view.findViewById(R.id.tvRemen);
		ivSearch = (ImageView) view.findViewById(R.id.search);

		Bundle bundle = getArguments();

		sp = PreferenceManager.getDefaultSharedPreferences(getActivity());

		// An argument of 0 or less falls back to the value stored in preferences, and to 0 if none
		// is stored.
		selecttag = bundle.getInt("selecttag");
		if (selecttag <= 0) {
			selecttag = sp.getInt("selecttag", 0);
		}
	
		isFromStartTrip = bundle.getBoolean("isFromStartTrip");
		isFromStartTrip = isFromStartTrip ? bundle
				.getBoolean("isFromStartTrip") : true;// 默认推荐的目的地

		// Decides in onActivityCreated whether the banner is added as a list header.
		isShowVp = bundle.getBoolean("isShowVp");
		// 设置轮播不可见
		recommendActivityPagerRL.setVisibility(View.GONE);

		etSearch.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down half of Enter starts a search, so one press opens one search;
				// the trimmed text is sent as "to" with the coordinates from the last summary
				// answer.
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					if (!TextUtils.isEmpty(etSearch.getText().toString().trim())) {
						Intent intent = new Intent(getActivity(),
								SearchFormFirst.class);
						intent.putExtra("lon", longitude+"");
						intent.putExtra("lat", latitude+"");
						intent.putExtra("city", destCity);
						intent.putExtra("to", etSearch.getText().toString().trim());
						intent.putExtra("from", 6);
						startActivity(intent);
						etSearch.setText("");
					} else {
						Toast.makeText(getActivity(), "亲，请输入您的目的地", Toast.LENGTH_SHORT).show();
					}

				}

				// Returning false lets the EditText still handle the key itself.
				return false;
			}
		});
		ivSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Unlike the Enter path, the button sends the text untrimmed; a value made only of
				// spaces passes this check.
				if (!TextUtils.isEmpty(etSearch.getText().toString())) {
					Intent intent = new Intent(getActivity(),
							SearchFormFirst.class);
					intent.putExtra("lon",longitude+"");
					intent.putExtra("lat", latitude+"");
					intent.putExtra("city", destCity);
					intent.putExtra("to", etSearch.getText().toString());
					intent.putExtra("from", 6);
					startActivity(intent);
					etSearch.setText("");
				} else {
					Toast.makeText(getActivity(), "亲，请输入您的目的地", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		
		tvFujin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//重新定位
				if (mAMapLocManager != null) {
					mAMapLocManager.removeUpdates(TongLuFragment1.this);
				}
				 // Any running request is removed first so only one listener is active; the
				 // network provider is asked for updates every 5000 ms or 10 m, and the first fix
				 // in onLocationChanged shuts the manager down again.
				 mAMapLocManager = LocationManagerProxy.getInstance(getActivity());
				 mAMapLocManager.requestLocationUpdates(LocationProviderProxy.AMapNetwork, 5000, 10, TongLuFragment1.this);
				 dialog.setMessage("正在定位中,请稍候...");
				 dialog.show();
			}
		});
		
		//已去过
		llOnceWent.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The footprint count shown in the panel is forwarded as text, together with the
				// destination and journeyId from the last summary answer.
				Intent intent = new Intent(getActivity(), SearchFormFirst.class);
				intent.putExtra("lon",longitude+"");
				intent.putExtra("lat", latitude+"");
				intent.putExtra("city", destCity);
				intent.putExtra("planId", journeyId);
				intent.putExtra("from", 1);
				intent.putExtra("totalNUmber", tvFootNum.getText().toString());
				intent.putExtra("destCity", destCity);
				startActivity(intent);
			}
		});
		//计划去
		llPlanTo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SearchFormFirst.class);
				intent.putExtra("lon",longitude+"");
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
			public void onClick(View v) {
				// Each hot-city panel opens only when the summary returned at least that many
				// cities, so a panel with no data ignores taps.
				if(hots.size()>0){
					Intent intent = new Intent(getActivity(), SearchFormFirst.class);
					intent.putExtra("lon",longitude+"");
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
			public void onClick(View v) {
				if(hots.size()>1){
					Intent intent = new Intent(getActivity(), SearchFormFirst.class);
					intent.putExtra("lon",longitude+"");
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
			public void onClick(View v) {
				if(hots.size()>2){
					Intent intent = new Intent(getActivity(), SearchFormFirst.class);
					intent.putExtra("lon",longitude+"");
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
		// OnthewayApp.city is null until a location fix has been stored, in which case the label
		// invites a re-locate tap and the hot-city label is hidden.
		if(null==OnthewayApp.city){
			tvFujin.setText("定位失败,点击重新定位！");
			tvRemen.setVisibility(View.GONE);
		}else{
			tvFujin.setText(OnthewayApp.city);
			tvRemen.setVisibility(View.VISIBLE);
		}
		
		loader =new AsyncImageLoader();
		// Delivers a bitmap to whichever ImageView under this page is tagged with the image URL;
		// if the view was recycled to another URL, no view matches and the bitmap is dropped.
		callback = new AsyncImageLoader.Callback() {
			@Override
			public void imageLoaded(String imageUrl, Bitmap bitmap) {
				ImageView iv = (ImageView) view.findViewWithTag(imageUrl);
				if (iv != null) {
					iv.setImageBitmap(bitmap);
				} 
			}
		};
		
		// The hot-city list must exist before MyTask runs, because its onPreExecute clears it.
		fps = new ArrayList<FootPrint>();
		fps1 = new ArrayList<FootPrint>();
		hots = new ArrayList<Hot>();
		new MyTask().execute("");
		return view;
	}
	public void LocationChanged(){
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		// Builds the banner header in code: a 70 dp frame holding the pager, with a bottom-aligned
		// dot row prepared alongside it.
		index_vp_dian = new FrameLayout(getActivity());
		AbsListView.LayoutParams frameLayoutParam = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				DensityUtil.dip2px(getActivity(), 70));
		index_vp_dian.setLayoutParams(frameLayoutParam);
		index_vp_dian.setBackgroundResource(R.drawable.recommendactivitypagerp);

		mDianLL = new LinearLayout(getActivity());
		FrameLayout.LayoutParams index_dian_params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		index_dian_params.gravity = Gravity.BOTTOM;
		mDianLL.setLayoutParams(index_dian_params);
		mDianLL.setOrientation(LinearLayout.HORIZONTAL);
		mDianLL.setGravity(Gravity.CENTER);
		mDianLL.setPadding(0, DensityUtil.dip2px(getActivity(), 5), 0,
				DensityUtil.dip2px(getActivity(), 5));

		vp = new MyViewPager(getActivity());
		FrameLayout.LayoutParams vpParam = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				DensityUtil.dip2px(getActivity(), 70));
		vp.setLayoutParams(vpParam);

		index_vp_dian.addView(vp);
		
		// The header is added before the adapter is set on the list, which older ListView versions
		// require.
		if (isShowVp) {
			index_lv_content.addHeaderView(index_vp_dian);
			index_lv_content.setAdapter(null);
			timeLine = 0;
		} else {
			timeLine = 1;
		}

		// These three views belong to the parent activity's layout, not this fragment's, so the
		// page and its host share the destination labels and the prompt banner.
		index_tongqu = (TextView) getActivity().getParent().findViewById(R.id.index_tongqu);
		index_daoguo = (TextView) getActivity().getParent().findViewById(R.id.index_daoguo);
		index_tishi = (RelativeLayout) getActivity().getParent().findViewById(R.id.index_tishi);
		indexAdapter = new IndexLVAdapter(getActivity());
		index_lv_content.setAdapter(indexAdapter);
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		
		// The banner lists are created here, before BannerTask starts, because its onPostExecute
		// appends to them.
		listFragments = new ArrayList<DaRenFragment1>();
		imageUrlList = new ArrayList<String>();
		typeList = new ArrayList<Integer>();
		bitmaps = new ArrayList<Bitmap>();
		idList = new ArrayList<Integer>();
		contentList = new ArrayList<String>();
		tripStatusList = new ArrayList<Integer>();
		mileageIdList = new ArrayList<Integer>();
		titleList = new ArrayList<String>();
		fragment = new DaRenFragment1();
		
		BannerTask bannerTask = new BannerTask();
		bannerTask.execute(new String[0]);
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				while(true){
					SystemClock.sleep(3000);
					if(isExit){//isExist根据onDestroy改变状态
						getActivity().runOnUiThread(new Runnable() {
							//子线程中运行不能直接运行该控件的Handler
							@Override
							public void run() {
								int currentItem = vp.getCurrentItem();
								vp.setCurrentItem(++currentItem);
							}
						});
					}else{
						return;
					}
				}
			}
		});
	}



	
	/**
	 * Reloads page one when the requested filter differs from the current one. A value of -1
	 * forces a reload without changing the filter: sex is only ever assigned 0, 1 or 2, so -1
	 * never equals it. For example, sex 2 and csex -1 reloads with sex still 2.
	 */
	private void clickChangeSex(int csex, TongLuFragment1 frag) {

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

	/**
	 * Creates the progress dialog shared by every task on this page, before any task can show it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		dialog = new ProgressDialog(getActivity());
		dialog.setIndeterminate(false);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// With cancel disabled, the key listener below is what lets a key press close the dialog.
		dialog.setCancelable(false);
		
		// Any key dismisses the dialog while it is showing and is consumed; otherwise the key is
		// passed on.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
								 KeyEvent event) {
				boolean flag = false;
				if (TongLuFragment1.this.dialog.isShowing()) {
					TongLuFragment1.this.dialog.dismiss();
					flag = true;
				}
				return flag;
			}
		});
		
		// Loading, empty-URI and failure states all show the same placeholder drawable.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.loading_pic)	 
				.showImageForEmptyUri(R.drawable.loading_pic)	 
				.showImageOnFail(R.drawable.loading_pic)
				.cacheInMemory(true)                            //设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)                              //设置下载的图片是否缓存在SD卡中
				.considerExifParams(true);                      //是否考虑JPEG图像EXIF参数（旋转，翻转）
		
	}

	/**
	 * Registers the location receiver on every resume, with the highest priority so it is among
	 * the first to receive an ordered location broadcast.
	 */
	@Override
	public void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.miviren.voyager.location");
		filter.setPriority(Integer.MAX_VALUE);
		getActivity().registerReceiver(myReceiver, filter);
		isExit = true;
		initImageLoader(getActivity());
	}

	/**
	 * Pairs with the registration in onResume, so the receiver is only active while the page is in
	 * the foreground.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (getActivity() != null) {
			getActivity().unregisterReceiver(myReceiver);
		}
	}

	/**
	 * Releases the click receiver and any location request, then clears the list and adapter
	 * references so late task results are dropped.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		if (getActivity() != null) {
			getActivity().unregisterReceiver(indexReceiver);
		}
		if (mAMapLocManager != null) {
			mAMapLocManager.removeUpdates(this);
			mAMapLocManager.destory();
			mAMapLocManager = null;
		}

		isExit = false;
		// The fade-in record is static and would otherwise outlive this page, so the next instance
		// fades its images in again.
		AnimateFirstDisplayListener.displayedImages.clear();
		indexbeans=null;
		indexAdapter=null;
	}

	/**
	 * 滑动过程中图片发生变化，小圆点也要相应的变化，这个方法进行小圆点的变化 第几个图片被选中，小圆点也就被选中
	 * 
	 * @param selected
	 */
	private void initCircle(int selected) {
		// Marks the dot at the selected index and resets every other dot to the plain circle.
		for (int i = 0; i < dians.size(); i++) {
			if (selected == i) {
				dians.get(i).setImageResource(R.drawable.circleselected);
			} else {
				dians.get(i).setImageResource(R.drawable.circle);
			}
		}
	}

	/**
	 * Maps the pager's position onto a banner index with modulo, so a large running position still
	 * selects a valid dot.
	 */
	final class pagerChangeListener implements ViewPager.OnPageChangeListener {
		private int state = 0;
		
		@Override
		public void onPageScrollStateChanged(int arg0) {
			state = arg0;
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// For example, with 3 banners, position 7 selects dot 1.
			int newPosition = arg0 % imageUrlList.size();
			initCircle(newPosition);
		}

	}
	
	
	// 定位的监听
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

	/**
	 * Handles the AMap fix that the re-locate tap requested: it stores the city and coordinates in
	 * the app state, updates the label, closes the dialog and announces the change.
	 */
	@Override
	public void onLocationChanged(AMapLocation location) {
		// A null fix is ignored, which leaves the dialog showing and the updates running.
		if(location!=null){
			Double geoLat = location.getLatitude();
			Double geoLng = location.getLongitude();
			// City, lat and lon are written to the shared app state first; the location broadcast
			// then has every page that listens (this one too) reload with them.
			OnthewayApp.city = location.getCity();
			tvFujin.setText(OnthewayApp.city);
			tvRemen.setVisibility(View.VISIBLE);
			dialog.dismiss();
		    OnthewayApp.lat = "" + geoLat;
			OnthewayApp.lon = "" + geoLng;
			getActivity().sendBroadcast(new Intent(ContastUtil.ACTION));
			String cityCode = "";
			String desc = "";
			// City code and description come from the location's extras and may be absent; only
			// the description is kept in the app state.
			Bundle locBundle = location.getExtras();
			if (locBundle != null) {
				cityCode = locBundle.getString("citycode");
				desc = locBundle.getString("desc");
				OnthewayApp.locationDesc = desc;
			}
			String str = (desc + "省:" + location .getProvince()
					+ "市:" + location.getCity() + "区(县):" + location.getDistrict());
			
			 // 移除定位请求
			if (mAMapLocManager != null) {
				// Stops after the first fix, so each tap on the location label yields one update.
				mAMapLocManager.removeUpdates(this);
				mAMapLocManager.destory();
			}
			mAMapLocManager = null;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	/**
	 * 获取首页消息列表数据
	 *
	 */
	private class GetIndexData extends
			AsyncTask<String, String, IndexBean> {

		/**
		 * The dialog is shown only for loads that are not pull gestures, since the list shows its
		 * own indicator for those.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(!pullLoad){
				dialog.setMessage("正在加载数据,请稍候...");
				dialog.show();
			}
			
		}

		@Override
		protected IndexBean doInBackground(String... params) {

			// The spot fields are read here as MyTask last set them, so a page request made before
			// MyTask finishes sends nulls.
			JSONObject json = new JSONObject();
			IndexBean indexBean = null;
			try {
				
				json.put("spotsName", spotsName);			
				json.put("spotsLat", spotsLat);			
				json.put("spotsLng", spotsLng);			
				
				json.put("length", length);
				json.put("startIndex", startIndex);
				json.put("timeLine", timeLine);// 0--最新 1--最热
				json.put("sex", sex);
				String result = HttpUtils.getResult(getActivity(),
						"findMessageListPage.action", json);
				// A null or empty reply leaves indexBean null, which onPostExecute reports as a
				// network failure.
				if (result != null && !"".equals(result)) {
					result = result.trim();
					Gson gson = new Gson();
					indexBean = gson.fromJson(result, IndexBean.class);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			return indexBean;
		}

		@Override
		protected void onPostExecute(IndexBean result) {
			// Both are null only after onDestroy, so a reply that arrives after the page is gone
			// is discarded.
			if (indexbeans == null || indexAdapter == null) {
				return;
			}

			if (result != null) {
				
				// 有重复不止消息时显示提示
				if (result.prompt == 1) {// 1((有重复不止消息))、2((无重复不止消息))
					// The prompt view lives in the parent activity and is shown or hidden on every
					// reply that parses.
					if(getActivity() != null){
						getActivity().getParent()
					.findViewById(R.id.index_tishi).setVisibility(View.VISIBLE);
					}
					 
				} else {	
					if(getActivity() != null){
						getActivity().getParent()
								.findViewById(R.id.index_tishi).setVisibility(View.GONE);
					}
					
				}

				// error 0 applies the page, error 1 shows the server's message, and any other code
				// changes nothing but the loading indicators.
				int error = result.error;
				if (error == 0) {
					address = result.address;
					if ("end".equals(result.mark)) {// end[([有数据但不是最后一页]、 [无数据]、[最后一页有数据])]
						// Stops further load-more requests until the next reset.
						isStopLoad = true;
					}

					// A refresh, filter change or relocation wipes the old rows before the first
					// page is added.
					if (cleanList) {
						indexbeans.clear();
					}	

					indexbeans.addAll(result.list);

					indexAdapter.notifyDataSetChanged();
					// The label text minus its fixed prefix is compared with the reply's address.
					// When they differ, both labels take the address, or spotsName when the
					// address is blank.
					String t_addr_0 = index_tongqu.getText().toString().replaceFirst("同去", "");
					if(!t_addr_0.equals(address)){
						index_tongqu.setText("同去"+((address != null && !"".equals(address.trim()))?address:spotsName));
						index_daoguo.setText("到过"+((address != null && !"".equals(address.trim()))?address:spotsName));
					}
					String 	t_addr_1 = index_tongqu.getText().toString().replaceFirst("同去", "");
					
					// A broadcast is sent only when the label text actually changed, so receivers
					// of that action react once per destination change.
					if (!t_addr_0.equals(t_addr_1)) {
						Intent intent = new Intent();
						intent.setAction("com.miviren.voyager.IndexBroadcastReceiver2");
						intent.putExtra("click", "index_tongqu");
						getActivity().sendBroadcast(intent);
					}
						
					if (cleanList) {
						mHandler.postDelayed(new Runnable() {

							@Override
							public void run() {
								if (getActivity() != null) {
									try {
										// Steps rd back one banner with wrap-around: with 3
										// banners, rd goes 0 to 2, 2 to 1 and 1 to 0. With no
										// banners it stays 0, and the lookups below then throw and
										// are caught.
										rd = (rd - 1) < 0 ? bannerNum - 1 < 0 ? 0: bannerNum - 1
										: rd - 1;

										img_temp.setTag(typeList.get(rd));
										img_temp.setImageBitmap(indexImgBitmap.get(rd));
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								// Clearing the flag inside the delayed step means the next page
								// appends unless another reset sets the flag again.
								cleanList = false;
							}
						}, 60);
					}
				} else if (error == 1) {// 获取失败
					// Messages are only shown while the page is still attached to an activity.
					if (getActivity() != null) {
						Toast.makeText(getActivity(), result.error_msg,
								Toast.LENGTH_LONG).show();
					}
				}

			} else {
				if (getActivity() != null) {
					Toast.makeText(getActivity(), "网络不畅，获取数据失败，稍后请重试！",
							Toast.LENGTH_LONG).show();
				}
			}
			
			onLoad();//更新已加载时间，关闭上拉/下拉

			// Matches the condition in onPreExecute, so the dialog is dismissed only if that
			// method showed it.
			if(getActivity() != null && !pullLoad){
				dialog.dismiss();
			}
			
		}
	}
	private ArrayList<DaRenFragment1> listFragments;

	@Override
	public void onRefresh(PullDownScrollView view) {
		new MyTask().execute("");
	}
	/**
	 * Fetches the destination summary, fills the panels and hot cities, and always ends by
	 * starting GetIndexData, whether or not the reply was usable.
	 */
	class MyTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.setMessage("正在加载数据,请稍候...");
			// Old hot cities are dropped before the new reply refills the list.
			hots.clear();
		}

		@Override
		protected String doInBackground(String... params) {

			JSONObject json = new JSONObject();
			try {
				// Without a stored fix, 200 is sent for both coordinates, a value outside valid
				// latitude and longitude ranges, together with an empty city.
				if (OnthewayApp.lon!= null
						&& OnthewayApp.lat != null
						&& OnthewayApp.city != null) {
					
					json.put("longitude", Double.parseDouble(OnthewayApp.lon));
					json.put("latitude", Double.parseDouble(OnthewayApp.lat));
					json.put("destCity", OnthewayApp.city);
				} else {
					json.put("longitude", 200);
					json.put("latitude", 200);
					json.put("destCity", "");
				}
				if(isFromStartTrip){
					// Each known tag fixes the spot name and coordinates both in the request and
					// in the fields GetIndexData sends later, so both requests refer to the same
					// spot.
					switch (selecttag) {
					case 1:
						json.put("spotsName","三亚");
						json.put("spotsLat","18.252847");
						json.put("spotsLng","109.511909");
						spotsName = "三亚";
						spotsLat = "18.252847";
						spotsLng = "109.511909";
						break;
					case 2:
						json.put("spotsName","厦门");
						json.put("spotsLat","24.479834");
						json.put("spotsLng","118.089425");
						spotsName = "厦门";
						spotsLat = "24.479834";
						spotsLng = "118.089425";
						break;
					case 3:
						json.put("spotsName","成都");
						json.put("spotsLat","30.572269");
						json.put("spotsLng","104.066541");
						spotsName = "成都";
						spotsLat = "30.572269";
						spotsLng = "104.066541";
						break;
					case 4:
						json.put("spotsName","台湾");
						json.put("spotsLat","23.69781");
						json.put("spotsLng","120.960515");
						spotsName = "台湾";
						spotsLat = "23.69781";
						spotsLng = "120.960515";
						break;
					case 5:
						json.put("spotsName","泰国");
						json.put("spotsLat","15.870032");
						json.put("spotsLng","100.992541");
						spotsName = "泰国";
						spotsLat = "15.870032";
						spotsLng = "100.992541";
						break;
					case 6:
						json.put("spotsName","丽江");
						json.put("spotsLat","26.855047");
						json.put("spotsLng","100.227751");
						spotsName = "丽江";
						spotsLat = "26.855047";
						spotsLng = "100.227751";
						break;
					case 7:
						json.put("spotsName","张家界");
						json.put("spotsLat","29.117096");
						json.put("spotsLng","110.479191");
						spotsName = "张家界";
						spotsLat = "29.117096";
						spotsLng = "110.479191";
						break;
					case 8:
						json.put("spotsName","马尔代夫");
						json.put("spotsLat","1.977247");
						json.put("spotsLng","73.5361034");
						spotsName = "马尔代夫";
						spotsLat = "1.977247";
						spotsLng = "73.5361034";
						break;
					case 9:
						json.put("spotsName","韩国");
						json.put("spotsLat","35.907757");
						json.put("spotsLng","127.766922");
						spotsName = "韩国";
						spotsLat = "35.907757";
						spotsLng = "127.766922";
						break;
					case 10:
						json.put("spotsName","北京");
						json.put("spotsLat","39.90403");
						json.put("spotsLng","116.407526");
						spotsName = "北京";
						spotsLat = "39.90403";
						spotsLng = "116.407526";
						break;
					case 11:
						json.put("spotsName","香港");
						json.put("spotsLat","22.396428");
						json.put("spotsLng","114.109497");
						spotsName = "香港";
						spotsLat = "22.396428";
						spotsLng = "114.109497";
						break;
					case 12:
						json.put("spotsName","西藏");
						json.put("spotsLat","29.646923");
						json.put("spotsLng","91.1172119");
						spotsName = "西藏";
						spotsLat = "29.646923";
						spotsLng = "91.1172119";
						break;
					case 13:
						json.put("spotsName","西安");
						json.put("spotsLat","34.341568");
						json.put("spotsLng","108.940175");
						spotsName = "西安";
						spotsLat = "34.341568";
						spotsLng = "108.940175";
						break;
					case 14:
						json.put("spotsName","巴黎");
						json.put("spotsLat","48.856614");
						json.put("spotsLng","2.3522219");
						spotsName = "巴黎";
						spotsLat = "48.856614";
						spotsLng = "2.3522219";
						break;
					// Any other tag, including 0, uses the address the user entered earlier, read
					// from preferences; missing entries become empty strings.
					default:
						spotsName = sp.getString("input_Adress","");
						spotsLat = sp.getString("input_lat","");
						spotsLng = sp.getString("input_lng","");
						
						json.put("spotsName", spotsName);			
						json.put("spotsLat", spotsLat);			
						json.put("spotsLng", spotsLng);			
						
						break;
					}
					// identifier tells the server which kind of request this is: 1 on the branch
					// that sends spot fields, 2 otherwise.
					json.put("identifier", 1);
				}else{
					json.put("identifier", 2);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
			// Performs the network call on the background thread and returns its raw reply.
			return HttpUtils.getResult(getActivity(), "findHomePage.action", json);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Dismissal is wrapped because the dialog's window may already be gone.
			if (getActivity() != null) {
				try {
					dialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			// A summary answer fills the panels, then the message list loads; no answer (or a
			// JSONException building the request) takes the else branch, which loads it too.
			if(!"".equals(result) && result!=null){
			try {
	
				JSONObject obj = new JSONObject(result);
				// A non-zero error keeps the panels as they were; each optional key is applied
				// only when present, so earlier values survive a partial reply.
				if (obj.getInt("error") == 0) {
					if(obj.has("journeyId")){
						journeyId=obj.getInt("journeyId");
					}
					if(obj.has("totalPlanNum")){
						tvPlanUserNum.setText(obj.getString("totalPlanNum")+"人");
					}
					if(obj.has("totalFootNum")){
						tvFootNum.setText(obj.getString("totalFootNum")+"人");
					}
		
					if(obj.has("longitude")){
						longitude=obj.getDouble("longitude");
					}
					if(obj.has("latitude")){
						latitude=obj.getDouble("latitude");
					}
					if(obj.has("destCity")){
						destCity=obj.getString("destCity");
						tvPlanAddress.setText(destCity);
						tvFootAddress.setText(destCity);
					}
					if(obj.has("nowlat")){
						nowlat=obj.getDouble("nowlat");
					}
					if(obj.has("nowlng")){
						nowlng=obj.getDouble("nowlng");
					}
					if(obj.has("nowCity")){
						nowCity=obj.getString("nowCity");
					}
					if(obj.has("precise")){
						precise=obj.getDouble("precise");
					}
					
					// cityList is required; if it is missing, the JSONException skips the hot
					// cities, but the message load below still runs.
					JSONArray array = obj.getJSONArray("cityList");
					for(int i=0;i<array.length();i++){
						JSONObject obj1 = array.getJSONObject(i);
						Hot hot = new Hot();
						hot.hotCity=obj1.getString("hotCity");
						hot.hotlat=obj1.getDouble("hotlat");
						hot.hotlng=obj1.getDouble("hotlng");
						hot.hottotalNum=obj1.getInt("hottotalNum");
						hots.add(hot);
					}
					// Each slot is filled only when the matching hot city exists.
					Utils.showHots(hots, new TextView[] { tvNo1adress, tvNo2adress, tvNo3adress },
							new TextView[] { tvNo1Num, tvNo2Num, tvNo3Num });
					
				} else {
					String msg = obj.getString("error_msg");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			new GetIndexData().execute("");
			}else{
				// Without a reply, the destination labels fall back to the spot chosen on this
				// device.
				index_tongqu.setText("同去"+spotsName);
				index_daoguo.setText("到过"+spotsName);
				
				new GetIndexData().execute("");
			}
		}
	}
	/**
	 * Fetches the banner entries once per view creation and stores each field in its own list at
	 * the same index, so that rd can look up every field of one banner.
	 */
	private class BannerTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			dialog.setMessage("正在加载数据,请稍候...");
			dialog.show();// 显示耗时操作进度框
		}

		@Override
		protected String doInBackground(String... params) {			
				JSONObject json = new JSONObject();
				// The request body is empty; the reply carries the full banner list.
				String res = HttpUtils.getResult(getActivity(),"findAllabsHome.action", json);
				return res;
		}


		@Override
		protected void onPostExecute(String result) {
			// A dead activity skips both the dialog and the parsing, leaving the lists empty.
			if( getActivity()!=null){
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
							// An entry missing any key throws, ending the loop; entries added
							// before it stay, and the image load below still runs on them.
							for (int i = 0; i < array.length(); i++) {
								JSONObject item = array.getJSONObject(i);
								String imgUrl = item.getString("imageUrl");
								String title = item.getString("title");
								int userId = item.getInt("userId");
								int type = item.getInt("type");
								int mileageId = item.getInt("mileageId");
								String contentUrl = item.getString("contentUrl");
								int tripStatus = item.getInt("tripStatus");
								String imageUrl = imgUrl;
								imageUrlList.add(imageUrl);
								typeList.add(type);
								idList.add(userId);
								contentList.add(contentUrl);
								tripStatusList.add(tripStatus);
								mileageIdList.add(mileageId);
								titleList.add(title);
								
								// The same fragment instance is added once per banner.
								listFragments.add(fragment);
								
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// 加载轮播图
					bannerNum = imageUrlList.size();
					// Images load even if parsing failed; an empty list then gives the "no banner"
					// toast in LoadImageTask.
					new LoadImageTask().execute(imageUrlList);
					
					int currentItem = Integer.MAX_VALUE / 2;
					try {
						currentItem = currentItem - (currentItem % imageUrlList.size());
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The page listener is attached only after data exists, because onPageSelected
					// divides by the banner count.
					vp.setOnPageChangeListener(new pagerChangeListener());// 加载数据完成后添加监听
				}
				
			}
			
		}
		
	}
	/**
	 * Limits the "no more data" toast to one showing.
	 */
	private boolean tip = true;
	/**
	 * Set true in onCreateView and onResume, false in onDestroy; the banner-advance loop in
	 * onActivityCreated reads it.
	 */
	private boolean isExit = true;//退出标志

	public TongLuFragment1() {
		
	}
	/**
	 * Renders one message row per entry in indexbeans, reusing inflated rows through ViewHolder,
	 * and loads avatars and thumbnails through the shared image loader.
	 */
	private class IndexLVAdapter extends BaseAdapter {
		
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
		
		private Context context;

		public IndexLVAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			// Reads the outer list directly, so notifyDataSetChanged after a merge is enough to
			// refresh the rows.
			return indexbeans.size();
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

			// Row views are looked up once on inflate and kept in the tag, so recycled rows skip
			// findViewById.
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.index_item, null);

				holder.index_iv_touxiang = (ImageView) convertView.findViewById(R.id.index_iv_touxiang);
				holder.index_tv_name = (TextView) convertView.findViewById(R.id.index_tv_name);
				holder.index_iv_gender = (TextView) convertView.findViewById(R.id.index_iv_gender);
				holder.index_tv_title = (TextView) convertView.findViewById(R.id.index_tv_title);
				holder.index_tv_content = (TextView) convertView.findViewById(R.id.index_tv_content);
				holder.index_iv_image1 = (ImageView) convertView.findViewById(R.id.index_iv_image1);
				holder.index_iv_image2 = (ImageView) convertView.findViewById(R.id.index_iv_image2);
				holder.index_iv_image3 = (ImageView) convertView.findViewById(R.id.index_iv_image3);
				holder.index_iv_image4 = (ImageView) convertView.findViewById(R.id.index_iv_image4);
				holder.index_ll_image = (LinearLayout) convertView.findViewById(R.id.index_ll_image);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The adapter position matches the data index, since ListView strips header rows
			// before asking the adapter.
			final IndexBean.Lists list = indexbeans.get(position);

			holder.index_tv_name.setText(list.userName);
			// Avatars get a 25 dp corner radius, set on the shared builder right before building.
			DisplayImageOptions option = options.displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(getActivity(), 25))).build();
			
			ImageLoader.getInstance().displayImage(list.userImage, holder.index_iv_touxiang, option,animateFirstListener);
			// Ages above 100 are shown as 24.
			holder.index_iv_gender.setText((list.age > 100 ? 24 : list.age) + "");
			if (list.sex == 0) {
				holder.index_iv_gender.setBackgroundResource(R.drawable.ic_girl);
			} else {
				holder.index_iv_gender.setBackgroundResource(R.drawable.ic_boy);
			}
			
			String seTravel = list.travelContent;
			// A route written as two parts has each side cut to five characters plus "...":
			// "ABCDEFG-XY" becomes "ABCDE...-XY"; any other number of parts is shown unchanged.
			String[] sets = seTravel.split("-");
			if(sets.length == 2){
				seTravel = (sets[0].length() > 5 ? sets[0].substring(0, 5)+"..." : sets[0])+"-"+(sets[1].length() > 5 ? sets[1].substring(0, 5)+"..." : sets[1]);
			}
			
			// An empty or null start date leaves just the leading space before the route.
			holder.index_tv_title.setText(((("".equals(list.startDate)||list.startDate==null)?"":list.startDate)+" "+ seTravel));
			if ("".equals(list.content) || list.content == null) {
				holder.index_tv_content.setVisibility(View.GONE);
			} else {
				holder.index_tv_content.setVisibility(View.VISIBLE);
				holder.index_tv_content.setText(list.content);
			}
			
			ArrayList<String> imageUrls = list.imageUrls;
			if (imageUrls != null && imageUrls.size() > 0) {
				holder.index_ll_image.setVisibility(View.VISIBLE);
				
				// Post thumbnails use a zero radius, replacing the avatar's displayer on the
				// shared builder.
				DisplayImageOptions option1 = options.displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(getActivity(), 0))).build();
				
				for (int i = 0; i < imageUrls.size(); i++) {
					String imag = imageUrls.get(i);
					// URLs carrying the large size marker are switched to the smaller variant for
					// the list.
					if(imag != null && imag.contains("-720x720")){
						imag = imag.replace("-720x720", "-240x240");
					}
					// Each step shows its slot and hides the later ones. With two URLs, image1 and
					// image2 are visible and image3 is invisible, so a recycled row does not keep
					// an old third picture.
					switch (i) {
					case 0:
						holder.index_iv_image1.setVisibility(View.VISIBLE);
						holder.index_iv_image2.setVisibility(View.INVISIBLE);
						holder.index_iv_image3.setVisibility(View.INVISIBLE);
						ImageLoader.getInstance().displayImage(imag, holder.index_iv_image1, option1,
								animateFirstListener);
						break;
					case 1:
						holder.index_iv_image2.setVisibility(View.VISIBLE);
						holder.index_iv_image3.setVisibility(View.INVISIBLE);
						ImageLoader.getInstance().displayImage(imag, holder.index_iv_image2, option1,
								animateFirstListener);
						break;
					case 2:
						holder.index_iv_image3.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(imag, holder.index_iv_image3, option1,
								animateFirstListener);
						break;
					case 9:
						holder.index_iv_image4.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(imag, holder.index_iv_image4, option1,
								animateFirstListener);

						break;
					default:
						break;
					}
				}

			} else {
				holder.index_ll_image.setVisibility(View.GONE);
			}

			/*
			 * 点击头像进入个人资料
			 */
			holder.index_iv_touxiang.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Opens the author's profile; the row's data is captured as final, so the
					// handler refers to this row even after the view is reused.
					Usermanage user = new Usermanage();
					user.id = list.userId;
					Intent intent = new Intent(getActivity(),PersonalDataActivity.class);
					
					intent.putExtra("daRen", true);
					intent.putExtra("user", user);
					intent.putExtra("daRenId", list.userId);	
					intent.putExtra("title", list.userName);	
					startActivity(intent);
				}
			});

			return convertView;
		}

		/**
		 * Holds the row's child views, looked up once per inflated row.
		 */
		private class ViewHolder {
			ImageView index_iv_touxiang;
			TextView index_tv_name;
			TextView index_iv_gender;
			TextView index_tv_title;
			TextView index_tv_content;
			ImageView index_iv_image1;
			ImageView index_iv_image2;
			ImageView index_iv_image3;
			ImageView index_iv_image4;
			LinearLayout index_ll_image;
		}

	}

	/**
	 * Turns the "click" extra of its action into a filter change; the index_tongqu value also
	 * forces a reload with the current filter.
	 */
	public class IndexBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.miviren.voyager.IndexBroadcastReceiver".equals(intent
					.getAction())) {
				String string = intent.getStringExtra("click");
				Clicks click = Clicks.INDEX_DEFAULT;
				// valueOf throws for a null or unknown name; the catch keeps INDEX_DEFAULT, which
				// shows the error toast.
				try {
					click = Clicks.valueOf(string);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// index_daoguo and index_search_but are accepted but change nothing.
				switch (click) {
				case index_tongqu:
					clickChangeSex(-1, TongLuFragment1.this);
					break;
				case index_daoguo:
					break;
				case index_boy_and_gril:
					clickChangeSex(2, TongLuFragment1.this);
					break;
				case index_boy:
					clickChangeSex(1, TongLuFragment1.this);
					break;
				case index_gril:
					clickChangeSex(0, TongLuFragment1.this);
					break;

				case INDEX_DEFAULT:
					Toast.makeText(context, "应用出现错误！", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;

				}
			}
		}

	}
	
	/**
	 * Names must match the "click" extra exactly, since Enum.valueOf is case-sensitive.
	 */
	private static enum Clicks {
		index_search_but, index_boy, index_gril, index_boy_and_gril, index_daoguo, index_tongqu, INDEX_DEFAULT
	}
	
	// 图片加载第一次显示监听器  
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {  
		/**
		 * Shared across instances and synchronized because the image loader calls back from its
		 * own threads.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());  
		@Override  
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {  
			if (loadedImage != null) {  
				ImageView imageView = (ImageView) view;  
				// Only the first display of a URI fades in over 500 ms; later displays of the same
				// URI appear at once.
				boolean firstDisplay = !displayedImages.contains(imageUri);  
				if (firstDisplay) {  
					FadeInBitmapDisplayer.animate(imageView, 500);  
					displayedImages.add(imageUri);  
				}  
			}  
		}  
	}  
	/**
	 * Turns banner URLs into rounded bitmaps, reusing files cached under a sys folder on external
	 * storage when available and app storage otherwise, and shows the first one in a single-page
	 * pager.
	 */
	private class LoadImageTask extends AsyncTask<ArrayList<String>, Integer, List<Bitmap>> {

		@Override
		protected void onPreExecute() {
			dialog.setMessage("正在加载数据,请稍候...");
			dialog.show();//显示耗时操作进度框
		}

		@Override
		protected List<Bitmap> doInBackground(ArrayList<String>... imageUrlList) {
			ArrayList<String> imageUrlList2 = imageUrlList[0];
			// The list is rebuilt on each run, and GetIndexData's rotation step reads it by rd.
			indexImgBitmap = new ArrayList<Bitmap>();
			
			File path = Utils.isSDCardReady() ? new File((Environment.getExternalStorageDirectory().getAbsolutePath())+"/"+"sys"+"/"+"xzicache") : new File(getActivity().getFilesDir().getAbsolutePath()+"/"+"sys"+"/"+"xzicache");
			//删除目录下所有 .jpg 文件
			File[] delJpg = path.listFiles(new FilenameFilter() {				
				@Override
				public boolean accept(File file, String name) {
					if (name.endsWith(".jpg")) {
						return true;
					} else {
						return false;
					}
				}
			});
			// .jpg files in the cache folder are removed; the cache itself uses the .jpp
			// extension, so cached banners are kept.
			if (delJpg != null && delJpg.length > 0) {
				for (int j = 0; j < delJpg.length; j++) {
					delJpg[j].delete();
				}
			}
			for (int i = 0; i < imageUrlList2.size(); i++) {
				String imageUrl = imageUrlList2.get(i);
				try {
					// The file name comes from the URL's disk hash, so the same URL maps to the
					// same file across runs.
					String imgMD5 = ImageCache.hashKeyForDisk(imageUrl);
					if (!path.exists())
					path.mkdirs();
					File img = new File(path,imgMD5+".jpp");
					Bitmap bitmap = null;
					FileOutputStream fos =null;
					// A cached file is decoded directly and no network request is made for it.
					if (img.exists()) {
						bitmap = BitmapFactory.decodeFile(img.getAbsolutePath());
					} else {
						File[] imgs = path.listFiles(new FilenameFilter() {
							@Override
							public boolean accept(File dir, String filename) {
								if (filename.endsWith(".jpp")) {
									return true;
								} else {
									return false;
								}
							}
						});
						// When ten or more cached files exist, all of them are deleted before this
						// download, which bounds the folder's size.
						if (imgs != null && imgs.length >= 10) {
							for (int j = 0; j < imgs.length; j++) {
								imgs[j].delete();
							}
						}
						// The downloaded bytes are decoded, then re-saved as a full-quality JPEG
						// under the hashed name.
						byte[] imgBytes = ImageService.getImage(imageUrl);
						bitmap = BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length);
						if (bitmap != null) {
							fos = new FileOutputStream(img);
							bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
						}
						
					}
					// A failed decode still adds null, so each bitmap keeps the same index as its
					// entries in typeList, idList and the other lists.
					if(bitmap == null){
						indexImgBitmap.add(bitmap);
					}else{
						indexImgBitmap.add(PicUtils.toRoundCorner(bitmap, DensityUtil.dip2px(getActivity().getApplicationContext(), 12)));
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return indexImgBitmap;
		}

		@Override
		protected void onPostExecute(List<Bitmap> result) {

			// The dialog is only dismissed while the host activity is running.
			if (!getActivity().isFinishing()) {
				dialog.dismiss();
			}
			if (result != null && result.size() > 0) {
				// 加载轮播图
				List<ImageView> listImg_temp = new ArrayList<ImageView>();
				// One ImageView shows the current banner; the rotation in GetIndexData swaps its
				// bitmap and tag instead of paging.
				img_temp = new ImageView(getActivity());
				
				img_temp.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				img_temp.setScaleType(ImageView.ScaleType.CENTER_CROP);
				img_temp.setImageBitmap(indexImgBitmap.get(0));
				img_temp.setTag(typeList.get(0));
				listImg_temp.add(img_temp);
				
				// With one view in the adapter, setCurrentItem(0) shows it directly.
				ViewPagerAdapter_1 adapter = new ViewPagerAdapter_1(vp, listImg_temp);
				vp.setAdapter(adapter);  
				vp.setCurrentItem(0);

				img_temp.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// The tag holds the banner's type: 0 opens the user's profile, 1 opens the
						// trip with mileageId as journeyId, 2 opens the list page with the title,
						// and 3 opens the content URL in the browser when it is not empty. Other
						// types do nothing.
						switch (((Integer) img_temp.getTag())) {
						case 0:
							Usermanage user = new Usermanage();
							user.id = idList.get(rd);
							Intent intent = new Intent(getActivity(),PersonalDataActivity.class);
							intent.putExtra("daRen", true);
							intent.putExtra("user", user);
							intent.putExtra("daRenId", idList.get(rd));	
							intent.putExtra("title", titleList.get(rd));	
							startActivity(intent);
							break;
						case 1:
							Intent intent1 = new Intent(getActivity(),FootInfoActivity.class);
							Usermanage user1 = new Usermanage();
							user1.id = idList.get(rd);
							user1.journeyId = mileageIdList.get(rd);
							intent1.putExtra("user", user1);
							intent1.putExtra("title", titleList.get(rd));	
							startActivity(intent1);
							break;
						case 2:
							Intent intent3 = new Intent(getActivity(),DarenActivity.class);
							intent3.putExtra("title", titleList.get(rd));	
							startActivity(intent3);
							break;
						case 3:
							if(!TextUtils.isEmpty(contentList.get(rd))){
								Intent it = new Intent(getActivity(), BrowserActivity.class);
								it.putExtra("str_url", ""+contentList.get(rd));
								it.putExtra("isfromSearch", false);
								it.putExtra("title", ""+titleList.get(rd));	
								startActivity(it);
							}
							break;
						default:
							break;
						}
					
					}
				});
			} else {
				Toast.makeText(getActivity(), "没有获取到首页轮播图！", Toast.LENGTH_SHORT).show();
			}
			
		}

	}

}
