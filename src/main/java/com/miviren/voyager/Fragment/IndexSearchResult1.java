/*
 * Lists travellers headed for one destination and lets the user change the sex filter, search, or
 * locate themselves. The destination comes from the fragment arguments. GetIndexData posts paged
 * requests to searchSamePeople.action, and the Gson-parsed rows are added to indexbeans, which
 * IndexLVAdapter renders inside an XListView that loads more rows on pull. A broadcast carrying a
 * "click" name resets paging and reloads with a new sex value, and tapping the city label asks the
 * AMap location library for a single fix that is stored in OnthewayApp. Call order matters:
 * onCreate must create the progress dialog before onCreateView starts the first load, and
 * onActivityCreated allocates the banner lists that BannerTask and LoadImageTask fill and read.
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
import android.util.Log;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndexSearchResult1 extends Fragment implements AMapLocationListener,PullDownScrollView.RefreshListener{
	/**
	 * Set from the longitude and latitude keys of a successful MyTask response, then sent to
	 * SearchFormFirst as decimal strings; both stay 0.0 until then.
	 */
	private double longitude,latitude;
	/**
	 * Current-position values from a MyTask response, passed on only by the three top-city rows.
	 */
	private double nowlat,nowlng,precise;
	private FrameLayout index_vp_dian;
	private LinearLayout mDianLL;
	private MyViewPager vp;
	/**
	 * imageUrlList, typeList, idList, contentList, tripStatusList, mileageIdList and titleList are
	 * parallel lists: BannerTask appends one entry to each per banner item, so index i in every
	 * list describes the same banner.
	 */
	public ArrayList<String> imageUrlList;
	public ArrayList<Integer> typeList;
	private LinearLayout llOnceWent,llPlanTo,llTop1,llTop2,llTop3,llAddress;
	private RelativeLayout llSearch;
	private TextView tvPlanAddress,tvFootAddress,tvFootNum,tvPlanUserNum;
	private TextView tvNo1adress,tvNo2adress,tvNo3adress,tvNo1Num,tvNo2Num,tvNo3Num;
	private XListView index_lv_content;
	/**
	 * Plan id taken from a MyTask response and sent as the planId extra by every summary row.
	 */
	private int journeyId;
	String destCity,nowCity;
	/**
	 * Hot cities from the cityList array of a MyTask response; llTop1, llTop2 and llTop3 read
	 * entries 0, 1 and 2 only when the list holds that many.
	 */
	private ArrayList<Hot> hots;
	private View view;
	private Handler mHandler;
	private EditText etSearch;
	private ImageView ivSearch,ivLocation,ivOnceWent;
	private TextView tvFujin,tvRemen,tvStart;
	private ImageView ivPlanGo,ivNear;
	private RelativeLayout rlNo1,rlNo2,rlNo3;
	ProgressDialog dialog;
	private ArrayList<ImageView> dians;
	String nearLat,nearLon;
	String tripLat,tripLon,tripDestCity;
	String planLat,planLon;
	Timer timer,timer1;
	AsyncImageLoader loader;	
	private AsyncImageLoader.Callback callback;	
	private String input_key;
	private IndexBroadcastReceiver indexReceiver;
	private ArrayList<IndexBean.Lists> indexbeans;
	private PullDownScrollView mPullDownScrollView;
	private IndexLVAdapter indexAdapter;
	private ArrayList<DaRenFragment1> listFragments;
	private RelativeLayout index_tishi;
	private View recommendActivityPagerRL;
	private ProgressBar progress;
	private ArrayList<FootPrint> fps,fps1;
	private ArrayList<Bitmap> bitmaps;
	private ArrayList<String> contentList;
	private ArrayList<Integer> idList,tripStatusList, mileageIdList;
	private String spotsName,spotsLat,spotsLng;
	private ArrayList<String> titleList;
	private DisplayImageOptions.Builder options;
	/**
	 * Index of a fixed destination that MyTask uses when isFromStartTrip is true; values 1 to 14
	 * each select one name and coordinate pair.
	 */
	private int selecttag;
    /**
     * pullLoad is set by the first load-more and is never cleared again, so every later
     * GetIndexData run, including one started by a sex change, skips the progress dialog.
     */
    private boolean pullLoad=false,isFromStartTrip,isShowVp;
	
	/**
	 * This updates the city label whenever a "com.miviren.voyager.location" broadcast arrives.
	 */
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			tvFujin.setText(OnthewayApp.city);
			tvRemen.setVisibility(View.VISIBLE);
		}
	};

	/**
	 * startIndex is the offset of the next page, length is the page size sent to the server, and
	 * timeLine is always sent as 1.
	 */
	private int startIndex = 0,length=10,timeLine=1;
	/**
	 * Sex filter sent with every page request: IndexBroadcastReceiver maps both sexes to 2, boys
	 * to 1 and girls to 0, and 2 is the starting value.
	 */
	private int sex = 2;
	/**
	 * isStopLoad turns true once a page comes back shorter than length; tip lets the "no more
	 * data" toast appear only once for the life of the fragment.
	 */
	private boolean isStopLoad=false,tip=true;
	private int oldSex = 0;
	/**
	 * Stays false until the first successful page, so the adapter is created once and later pages
	 * only notify it.
	 */
	private boolean isSetAdapter=false;

	/**
	 * Sets up the shared ImageLoader singleton, keeping files under the app's own cache directory
	 * in a sys/indexCache subfolder, naming them by MD5 and running the newest queued request
	 * first (LIFO). onCreateView calls it each time the view is built.
	 */
	public static void initImageLoader(Context context) {
		File cacheDir = StorageUtils.getOwnCacheDirectory(context, "sys/indexCache");
		System.out.println(cacheDir.getAbsolutePath());
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(50 * 1024 * 1024)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs()
				.diskCache(new UnlimitedDiscCache(cacheDir))
				.build();
		ImageLoader.getInstance().init(config);
	}

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {
		/**
		 * Static and synchronized so that every adapter instance shares one record of URIs already
		 * shown; onDestroy clears it, and the fade-in then plays again.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A failed load passes a null bitmap and is skipped, so that URI can still fade in on
			// a later successful load.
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
	// 用于加载轮播图片
		private class LoadImageTask extends
				AsyncTask<ArrayList<String>, Integer, List<ImageView>> {

			@Override
			protected void onPreExecute() {
				// dialog is created in onCreate, so the task has to run after that.
				dialog.setMessage("正在加载数据,请稍候...");
				dialog.show();
			}

			@Override
			protected List<ImageView> doInBackground(
					ArrayList<String>... arg0) {

				// For each URL the cache file is named by the disk hash key of the URL plus ".jpg"
				// in the external sys/xzicache folder. A cached file is decoded directly;
				// otherwise the image is downloaded, decoded and saved as a full-quality JPEG. An
				// IOException skips only that URL, so the returned list can be shorter than the
				// input.
				ArrayList<String> imageUrlList = arg0[0];
				List<ImageView> imageViewList = new ArrayList<ImageView>();
				for (int i = 0; i < imageUrlList.size(); i++) {
					String imageUrl = imageUrlList.get(i);
					try {
						String imgMD5 = ImageCache.hashKeyForDisk(imageUrl);
						// 将某个图片命名为图片地址的MD5值即可

						File path = new File(Environment
								.getExternalStorageDirectory()
								+ "/sys/xzicache");
						if (!path.exists()) {
							path.mkdirs();
						}

						// 查看缓存图片中是否存在此图片,存在则从缓存中读取，不存则从网络端下载
						File img = new File(path, imgMD5 + ".jpg");
						Bitmap bitmap;
						if (img.exists()) {
							bitmap = BitmapFactory.decodeFile(img
									.getAbsolutePath());
						} else {
							File[] imgs = path.listFiles(new FilenameFilter() {

								@Override
								public boolean accept(File dir,
										String filename) {
									return filename
											.endsWith(".jpg");
								}

							});
							// 如果图片数量超过10个，则先删除后缓存
							if (imgs.length >= 10) {
								for (int j = 0; j < imgs.length; j++) {
									imgs[j].delete();
								}
							}

							byte[] data = ImageService
									.getImage(imageUrl);
							// decodeByteArray returns null for bytes it cannot decode; the null
							// bitmap is still set on the ImageView, but nothing is written to the
							// cache, so the download is tried again next time.
							bitmap = BitmapFactory.decodeByteArray(
									data, 0, data.length);

							if (bitmap != null) {
								FileOutputStream fos = new FileOutputStream(img);
								bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
							}
						}
						ImageView img_temp = new ImageView(getActivity());
						img_temp.setLayoutParams(new ViewGroup.LayoutParams(
								android.view.ViewGroup.LayoutParams.FILL_PARENT,
								android.view.ViewGroup.LayoutParams.FILL_PARENT));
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
				if (!getActivity().isFinishing()) {
					dialog.dismiss();
				}

				// Each image gets a click target chosen by typeList at the same index: type 1
				// opens FootInfoActivity with the user id and journey id, type 0 opens
				// PersonalDataActivity for that user, type 2 opens DarenActivity with the title
				// only; any other type gets no listener.
				if (result != null && result.size() > 0) {
					for(int i=0;i<result.size();i++){
						// Copied into a final local so each anonymous listener keeps its own
						// position rather than the loop variable.
						final int index=i;
						int type=typeList.get(i);
						
						if(type==1){
							result.get(i).setOnClickListener(new View.OnClickListener(){
							
								@Override
								public void onClick(View v) {
									Intent intent=new Intent(getActivity(),FootInfoActivity.class);
									Usermanage user=new Usermanage();
									user.id=idList.get(index);
									user.journeyId=mileageIdList.get(index);
									intent.putExtra("user",user);
									intent.putExtra("title", titleList.get(index));
									startActivity(intent);
								}	
							});
						}else if(type==0){
							result.get(i).setOnClickListener(new View.OnClickListener(){
								@Override
								public void onClick(View v) {
									Usermanage user=new Usermanage();
									user.id=idList.get(index);
									Intent intent=new Intent(getActivity(),PersonalDataActivity.class);
									intent.putExtra("daRen",true);
									intent.putExtra("user",user);	
									intent.putExtra("daRenId", idList.get(index));
									intent.putExtra("title", titleList.get(index));
									startActivity(intent);
								}	
							});
						}else if(type==2){
							result.get(i).setOnClickListener(new View.OnClickListener(){

								@Override
								public void onClick(View v) {
									Intent intent=new Intent(getActivity(),DarenActivity.class);
									intent.putExtra("title",titleList.get(index));
									startActivity(intent);
								}	
							});
						}
					}
				} else {
					Toast.makeText(getActivity(), "没有获取到首页轮播图！",
							Toast.LENGTH_SHORT).show();
				}
			}
		}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Builds the ImageLoader configuration before any row can ask the singleton to display an
		// image.
		initImageLoader(getActivity());
		view = inflater.inflate(R.layout.tonglu_1, container,false);	
		llOnceWent=(LinearLayout)view.findViewById(R.id.llOnceWent);
		llPlanTo=(LinearLayout)view.findViewById(R.id.llPlanTo);
		llTop1=(LinearLayout)view.findViewById(R.id.llTop1);
		llTop2=(LinearLayout)view.findViewById(R.id.llTop2);
		llTop3=(LinearLayout)view.findViewById(R.id.llTop3);
		tvPlanAddress=(TextView)view.findViewById(R.id.tvPlanAddress);
		tvFootAddress=(TextView)view.findViewById(R.id.tvFootAddress);
		tvFootNum=(TextView)view.findViewById(R.id.tvFootNum);
		tvPlanUserNum=(TextView)view.findViewById(R.id.tvPlanUserNum);
		tvNo1adress=(TextView)view.findViewById(R.id.tvNo1adress);
		tvNo2adress=(TextView)view.findViewById(R.id.tvNo2adress);
		tvNo3adress=(TextView)view.findViewById(R.id.tvNo3adress);
		tvNo1Num=(TextView)view.findViewById(R.id.tvNo1Num);
		tvNo2Num=(TextView)view.findViewById(R.id.tvNo2Num);
		tvNo3Num=(TextView)view.findViewById(R.id.tvNo3Num);
		llSearch=(RelativeLayout)view.findViewById(R.id.llSearch);
		tvFujin=(TextView)view.findViewById(R.id.tvFujin);
		  // The destination name sent as "address" in every page request comes from the "to"
		  // argument; "lat" and "lon" are kept alongside it, and MyTask may overwrite all three.
		  spotsName=getArguments().getString("to");
		  spotsLat=getArguments().getString("lat");
		  spotsLng=getArguments().getString("lon");
		  
		index_lv_content=(XListView)view.findViewById(R.id.index_lv_content);
		// Only pull-up loading is turned on; the onRefresh callback below does nothing.
		index_lv_content.setPullLoadEnable(true);
		index_lv_content.setPullRefreshEnable(false);
		index_lv_content.setRefreshTime(getLastUpdateTime());
		mHandler = new Handler();
		indexbeans = new ArrayList<IndexBean.Lists>();
		index_lv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (indexbeans != null && indexbeans.size() > 0) {
					// Adapter positions are offset by the number of header views the list has.
					IndexBean.Lists list = indexbeans.get(position-index_lv_content.getHeaderViewsCount());
					Intent intent = new Intent(getActivity(), FootInfoActivity.class);
					Usermanage user = new Usermanage();
					user.id = list.userId;
					user.journeyId = list.journeyId;
					intent.putExtra("user", user);
					intent.putExtra("title",list.userName);
					startActivity(intent);
				}
			}
		});
		// 我点击了切换男生女生的广播接收者
		IntentFilter intentFilter = new IntentFilter();
		// The action string must match exactly the one checked again in
		// IndexBroadcastReceiver.onReceive.
		intentFilter.addAction("com.miviren.voyager.Fragment.IndexSearchResult.IndexBroadcastReceiver2");
		indexReceiver = new IndexBroadcastReceiver();
		getActivity().registerReceiver(indexReceiver, intentFilter);
		index_lv_content.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
			
			}
			
			@Override
			public void onLoadMore() {
				// The next offset is the number of rows already held: with 20 rows loaded the
				// request asks for rows from index 20, length 10. onLoad runs right away to end
				// the footer spinner, and GetIndexData calls it again when the page arrives.
				mHandler.post(new Runnable(){
					@Override
					public void run() {
						pullLoad=true;
						if(!isStopLoad){
							startIndex = indexbeans.size();
							new GetIndexData().execute("");
						}else{
							if(tip){
							Toast.makeText(getActivity(), "没有数据了！", Toast.LENGTH_LONG).show();
							tip=false;
							}
						}
						onLoad();
					}
				});
			}
		});
		recommendActivityPagerRL=view.findViewById(R.id.recommendActivityPagerRL);
		// Keeps the auto-scroll loop in onActivityCreated alive; onDestroy sets it false to end
		// that loop.
		isExit=true;
		// Making the city label focusable and requesting focus keeps the first focus away from
		// etSearch.
		tvFujin.setFocusable(true);
		tvFujin.setFocusableInTouchMode(true);
		tvFujin.requestFocus();
		tvRemen=(TextView)view.findViewById(R.id.tvRemen);
		etSearch=(EditText)view.findViewById(R.id.etSearch);
		etSearch.setInputType(InputType.TYPE_CLASS_TEXT);
		ivSearch=(ImageView)view.findViewById(R.id.search);
		 Bundle bundle=this.getArguments();	
	     SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
	     // A positive selecttag argument wins; otherwise the value saved under "selecttag" in the
	     // default preferences is used, and 0 if none is saved.
	     selecttag=bundle.getInt("selecttag");
	     selecttag=selecttag>0?bundle.getInt("selecttag"):
			     					sp.getInt("selecttag", 0);	
	     isFromStartTrip=bundle.getBoolean("isFromStartTrip");
	     // Both branches leave isFromStartTrip true, whatever the argument holds.
	     isFromStartTrip=isFromStartTrip?bundle.getBoolean("isFromStartTrip"):
	     	true;// isFromStartTrip:true
	     // Read again in onActivityCreated, where it decides whether the banner pager header is
	     // added to the list.
	     isShowVp=bundle.getBoolean("isShowVp");
	     recommendActivityPagerRL.setVisibility(View.GONE);
		etSearch.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
			
				// Acts only on the key-down half of Enter, so one press starts one search;
				// returning false lets the EditText go on handling the key.
				if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
					if(!TextUtils.isEmpty(etSearch.getText().toString().trim())){
						Intent intent=new Intent(getActivity(),SearchFormFirst.class);
						intent.putExtra("lon",new StringBuilder(String.valueOf(longitude)).toString());
						intent.putExtra("lat", new StringBuilder(String.valueOf(latitude)).toString());
						intent.putExtra("city",destCity);
						intent.putExtra("to",etSearch.getText().toString().trim());
						intent.putExtra("from",6);
						startActivity(intent);
						etSearch.setText("");
					}else{
						Toast.makeText(getActivity(), "亲，请输入您的目的地", Toast.LENGTH_SHORT).show();
						
					}
				}
				return false;
				
			}
		});
		ivSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Unlike the Enter path, this checks and sends the untrimmed text, so input of
				// only spaces still opens the search.
				if(!TextUtils.isEmpty(etSearch.getText().toString())){
					Intent intent=new Intent(getActivity(),SearchFormFirst.class);
					intent.putExtra("lon",new StringBuilder(String.valueOf(longitude)).toString());
					intent.putExtra("lat", new StringBuilder(String.valueOf(latitude)).toString());
					intent.putExtra("city",destCity);
					intent.putExtra("to",etSearch.getText().toString());
					intent.putExtra("from",6);
					startActivity(intent);
					etSearch.setText("");
				}else{
					Toast.makeText(getActivity(), "亲，请输入您的目的地", Toast.LENGTH_SHORT).show();
				}
				
			}
		});		
		tvFujin.setOnClickListener(new View.OnClickListener() {	

			@Override
			public void onClick(View v) {
				// Any earlier request is removed before a new proxy is set up, so a second tap
				// does not leave two listeners active.
				if (mAMapLocManager != null) {
					mAMapLocManager.removeUpdates(IndexSearchResult1.this);
				}
				mAMapLocManager = LocationManagerProxy.getInstance(getActivity());
				// Asks the "lbs" provider for updates at most every 5000 ms or every 10 metres;
				// onLocationChanged dismisses the dialog and stops updates after the first fix.
				mAMapLocManager.requestLocationUpdates(
						"lbs", 5000, 10, IndexSearchResult1.this);
				dialog.setMessage("正在定位中,请稍候...");
				dialog.show();
			}
		});
		llOnceWent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getActivity(),SearchFormFirst.class);
				intent.putExtra("lon",new StringBuilder(String.valueOf(longitude)).toString());
				intent.putExtra("lat", new StringBuilder(String.valueOf(latitude)).toString());
				intent.putExtra("city",destCity);
				intent.putExtra("planId",journeyId);
				intent.putExtra("from",1);
				// Sends the shown footprint count text, suffix included, as the totalNUmber extra.
				intent.putExtra("totalNUmber",tvFootNum.getText().toString());
				intent.putExtra("destCity", destCity);
				startActivity(intent);
			}		
		});
		llPlanTo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getActivity(),SearchFormFirst.class);
				intent.putExtra("lon",new StringBuilder(String.valueOf(longitude)).toString());
				intent.putExtra("lat", new StringBuilder(String.valueOf(latitude)).toString());
				intent.putExtra("city",destCity);
				intent.putExtra("planId",journeyId);
				intent.putExtra("from",0);
				intent.putExtra("destCity", destCity);
				startActivity(intent);
			}		
		});
		llTop1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The size check keeps a tap from failing before MyTask has filled hots; the same
				// pattern guards index 1 and 2 below with from codes 4 and 5.
				if(hots.size()>0){
				Intent intent=new Intent(getActivity(),SearchFormFirst.class);
				intent.putExtra("lon",new StringBuilder(String.valueOf(longitude)).toString());
				intent.putExtra("lat", new StringBuilder(String.valueOf(latitude)).toString());
				intent.putExtra("city",destCity);
				intent.putExtra("nowCity",nowCity);
				intent.putExtra("nowlat",new StringBuilder(String.valueOf(nowlat)).toString());
				intent.putExtra("nowlng", new StringBuilder(String.valueOf(nowlng)).toString());
				intent.putExtra("planId",journeyId);
				intent.putExtra("precise",precise);
				intent.putExtra("hot",hots.get(0));
				intent.putExtra("from",3);
				intent.putExtra("destCity", destCity);
				startActivity(intent);
				}			
			}		
		});
		llTop2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(hots.size()>1){
				Intent intent=new Intent(getActivity(),SearchFormFirst.class);
				intent.putExtra("lon",new StringBuilder(String.valueOf(longitude)).toString());
				intent.putExtra("lat", new StringBuilder(String.valueOf(latitude)).toString());
				intent.putExtra("city",destCity);
				intent.putExtra("nowCity",nowCity);
				intent.putExtra("nowlat",new StringBuilder(String.valueOf(nowlat)).toString());
				intent.putExtra("nowlng", new StringBuilder(String.valueOf(nowlng)).toString());
				intent.putExtra("planId",journeyId);
				intent.putExtra("precise",precise);
				intent.putExtra("hot",hots.get(1));
				intent.putExtra("from",4);
				intent.putExtra("destCity", destCity);
				startActivity(intent);
				}
			}		
		});
		llTop3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(hots.size()>2){
				Intent intent=new Intent(getActivity(),SearchFormFirst.class);
				intent.putExtra("lon",new StringBuilder(String.valueOf(longitude)).toString());
				intent.putExtra("lat", new StringBuilder(String.valueOf(latitude)).toString());
				intent.putExtra("city",destCity);
				intent.putExtra("nowCity",nowCity);
				intent.putExtra("nowlat",new StringBuilder(String.valueOf(nowlat)).toString());
				intent.putExtra("nowlng", new StringBuilder(String.valueOf(nowlng)).toString());
				intent.putExtra("planId",journeyId);
				intent.putExtra("precise",precise);
				intent.putExtra("hot",hots.get(2));
				intent.putExtra("from",5);
				intent.putExtra("destCity", destCity);
				startActivity(intent);
				}			
			}		
		});
		// OnthewayApp.city is a static shared with other screens; null means no fix yet, and the
		// label then invites a retry tap.
		if(OnthewayApp.city==null){
			tvFujin.setText("定位失败,点击重新定位！");
			tvRemen.setVisibility(View.GONE);
		}else{
			tvFujin.setText(OnthewayApp.city);
			tvRemen.setVisibility(View.VISIBLE);
		}	
		loader = new AsyncImageLoader();
		callback = new AsyncImageLoader.Callback(){
		
			@Override
			public void imageLoaded(String path, Bitmap bitmap) {
				// Rows are matched by tag, so the callback only updates an ImageView whose tag
				// equals the loaded path and ignores a view that has already been reused.
				ImageView iv = (ImageView) view.findViewWithTag(path);
				if(iv != null){
					iv.setImageBitmap(bitmap);
				}
			}
		};
		fps=new ArrayList<FootPrint>();
		fps1=new ArrayList<FootPrint>();
		hots=new ArrayList<Hot>();
		
		// Starts the first page with startIndex 0 and the current sex filter.
		new GetIndexData().execute("");
		
		return view;
		
	} 
	// 获取首页轮播图片的异步任务
		private class BannerTask extends AsyncTask<String, String, String> {

			@SuppressWarnings("deprecation")
			@Override
			protected void onPreExecute() {
				dialog.setMessage("正在加载数据,请稍候...");
				dialog.show();
			}

			@Override
			protected String doInBackground(String... params) {
				// Posts an empty JSON body to findAllabsHome.action and hands the raw response
				// text to onPostExecute.
				JSONObject json = new JSONObject();
				String result = HttpUtils.getResult(getActivity(), "findAllabsHome.action", json);
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				// The fragment may be detached by the time the request ends; returning early keeps
				// the dialog and views from being used without an activity.
				if (getActivity() == null) {
					return;
				}

				if (!getActivity().isFinishing()) {
					dialog.dismiss();
				}

				if (!TextUtils.isEmpty(result)) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						int error = jsonObject.getInt("error");

						if (error == 0) {
							JSONArray array = jsonObject.getJSONArray("list");
							int length=array.length();
							Log.e("Length", "length="+length);
							for (int i = 0; i < array.length(); i++) {
								JSONObject item = array.getJSONObject(i);
								String imgUrl = item.getString("imageUrl");
								String title=item.getString("title");
								int userId=item.getInt("userId");
								int type=item.getInt("type");
								int mileageId=item.getInt("mileageId");
								 String contentUrl=item.getString("contentUrl"); 
								 int tripStatus=item.getInt("tripStatus");
								// Drops the last four characters, the file extension, and appends
								// a size suffix: "a/b.jpg" becomes "a/b_320x568.jpg".
								String url=imgUrl.substring(0,imgUrl.length()-4);
								imgUrl=url+"_320x568.jpg";
								imageUrlList.add(imgUrl);
								typeList.add(type);
								idList.add(userId);
								contentList.add(contentUrl);
								tripStatusList.add(tripStatus);
								mileageIdList.add(mileageId);
								titleList.add(title);
								// The same DaRenFragment1 instance is added once per banner, so
								// listFragments serves only as a count for the dot indicators.
								listFragments.add(fragment);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}				
					Log.e("Size", "size="+listFragments.size());
					Log.e("URL", "imgUrl="+imageUrlList.size());
					// Starts in the middle of a very large page range, rounded down to a multiple
					// of the banner count, so the pager can move either way and position % size
					// begins at 0. With 4 banners, 1073741823 % 4 is 3, giving 1073741820.
					int currentItem=Integer.MAX_VALUE / 2;
					int futureItem=currentItem-currentItem%imageUrlList.size(); 
					vp.setCurrentItem(futureItem);
					vp.setOnPageChangeListener(new pagerChangeListener());
					
					mDianLL.removeAllViews();
					
					dians=new ArrayList<ImageView>();
					for(int i=0;i<listFragments.size();i++){
						ImageView iv=new ImageView(view.getContext());
						iv.setImageResource(R.drawable.circle);
						iv.setPadding(5, 0, 5, 0);
						dians.add(iv);
						mDianLL.addView(iv);
					}
					initCircle(0);
				}
			}

		}

	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	
		super.onActivityCreated(savedInstanceState);
		// Builds the banner header in code: a FrameLayout with a 200 dp pager and a centred row of
		// dots laid over its bottom edge.
		index_vp_dian=new FrameLayout(getActivity());
		index_vp_dian.setLayoutParams(new android.widget.AbsListView. LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT,android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
		index_vp_dian.setBackgroundResource(R.drawable.recommendactivitypagerp);
		mDianLL = new LinearLayout(getActivity());
		FrameLayout.LayoutParams index_dian_params=new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT);
		mDianLL.setLayoutParams(index_dian_params);
		// Setting gravity after setLayoutParams still takes effect because the view holds this
		// same params object.
		index_dian_params.gravity=Gravity.BOTTOM;
		mDianLL.setOrientation(LinearLayout.HORIZONTAL);
		mDianLL.setGravity(Gravity.CENTER);
		mDianLL.setPadding(0,DensityUtil.dip2px(getActivity(), 5),0, DensityUtil.dip2px(getActivity(), 5));
		
		vp=new MyViewPager(getActivity());
		vp.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, DensityUtil.dip2px(getActivity(), 200)));
		index_vp_dian.addView(vp);
		index_vp_dian.addView(mDianLL);
		if(isShowVp){
			// The header must be added before the list gets its adapter; GetIndexData sets the
			// real adapter later.
			index_lv_content.addHeaderView(index_vp_dian);	
			index_lv_content.setAdapter(null);
		}
		
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		
			// These lists are created here, after onCreateView, so any banner task must run after
			// onActivityCreated.
			listFragments=new ArrayList<DaRenFragment1>();
			imageUrlList=new ArrayList<String>();
			 typeList=new ArrayList<Integer>();
			 bitmaps=new ArrayList<Bitmap>();
			 idList=new ArrayList<Integer>();
			 contentList=new ArrayList<String>();
			 tripStatusList=new ArrayList<Integer>();
			 mileageIdList=new ArrayList<Integer>();
			 titleList=new ArrayList<String>();
			 fragment=new DaRenFragment1();
		
			 // 每3秒自动翻页的线程，未调用start()
			 new Thread(new Runnable() {

					@Override
					public void run() {
					
				// Each pass sleeps 3 seconds, then moves the pager one page forward on the UI
				// thread; the loop ends at the first check after isExit turns false.
				while (true) {
					SystemClock.sleep(3000);
					if (!isExit) {
						break;
						}
					getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
					
						int currentItem = (vp.getCurrentItem() + 1);
						vp.setCurrentItem(currentItem);
						}
					});
				}
					}
				});
	}
	private DaRenFragment1 fragment;
	
	public int getSex() {
		return sex;
	}

	/**
	 * Ignored when the sex is unchanged. Otherwise the rows are cleared and paging is reset to
	 * offset 0 with loading allowed again before a fresh first page is requested; tip is not
	 * reset.
	 */
	private void clickChangeSex(int csex, IndexSearchResult1 frag){
		if(csex!=sex){
			oldSex=sex;
			sex=csex;
			indexbeans.clear();
			startIndex=0;
			isStopLoad=false;
			new GetIndexData().execute("");
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// Created here because onCreateView and every task use the dialog; it cannot be cancelled
		// the usual way, but the key listener below closes it on any key while it is showing and
		// consumes that key.
		dialog = new ProgressDialog(getActivity());
		dialog.setIndeterminate(false);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setCancelable(false);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialogInterface, int keyCode,
					KeyEvent keyEvent) {
				if (dialog.isShowing()) {
					dialog.dismiss();
					return true;
				} else {
					return false;
				}
			}
		});
		// Kept as a Builder rather than built options because the adapter sets a different rounded
		// displayer on it for avatars and photos before each build.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.loading_pic) // resource or drawable
				.showImageForEmptyUri(R.drawable.loading_pic) // resource or drawable
				.showImageOnFail(R.drawable.loading_pic) // resource or drawable
				.cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true);

	}
	@Override
	public void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.miviren.voyager.location");
		// The receiver is registered on every resume and unregistered on every pause.
		filter.setPriority(Integer.MAX_VALUE);
		// The highest priority places this receiver first among ordered broadcasts of this action.
		getActivity().registerReceiver(myReceiver, filter);
		// Reset here as well as in onCreateView, so the auto-scroll loop keeps running after a
		// return from another screen.
		isExit=true;
	}
	@Override
	public void onPause() {
		
		super.onPause();
		getActivity().unregisterReceiver(myReceiver);
		
	}
	
	private boolean isExit=true;
	@Override
	public void onDestroy() {
		super.onDestroy();
		// indexReceiver, registered in onCreateView, is unregistered here; myReceiver in onPause.
		if (mAMapLocManager != null) {
			mAMapLocManager.removeUpdates(this);
			mAMapLocManager.destory();
			mAMapLocManager = null;
		}
		isExit=false;
		// Clearing the shared URI list lets images fade in again the next time the screen is
		// built.
		AnimateFirstDisplayListener.displayedImages.clear();
		getActivity().unregisterReceiver(indexReceiver);
	}
	/**
	 * Shows the selected drawable on the dot at postion and the plain one on every other dot; a
	 * postion outside the range leaves all dots plain.
	 */
	private void initCircle(int postion) {

		for (int i = 0; i < dians.size(); i++) {
			if (postion == i) {
				dians.get(i).setImageResource(R.drawable.circleselected);
			} else {
				dians.get(i).setImageResource(R.drawable.circle);
			}
		}
	}

	final class pagerChangeListener implements ViewPager.OnPageChangeListener {
		private int state = 0;

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			
		}
		@Override
		public void onPageScrollStateChanged(int state) {
			this.state = state;	
		}
		@Override
		public void onPageSelected(int position) {
			// Maps the virtual page to a banner index: with 3 banners, page 1073741825 gives
			// 1073741825 % 3 = 2, the third dot.
			position =position % imageUrlList.size();
			initCircle(position);
		}
	}
	@Override
	public void onLocationChanged(AMapLocation location) {
		if (location != null) {
			Double geoLat = location.getLatitude();
			Double geoLng = location.getLongitude();
			// The city label, OnthewayApp.city, lat and lon are all updated from the fix; lat and
			// lon are stored as strings for MyTask to parse later.
			OnthewayApp.city=location.getCity();
			tvFujin.setText(OnthewayApp.city);
			tvRemen.setVisibility(View.VISIBLE);
			dialog.dismiss();		
			 OnthewayApp.lat=geoLat+"";
			OnthewayApp.lon=geoLng+"";
			// Tells other components, through ContastUtil.ACTION, that the shared location fields
			// have changed.
			getActivity().sendBroadcast(new Intent(ContastUtil.ACTION));
			String desc = "";
			Bundle locBundle =location.getExtras();
			// The description extra is stored only when the fix carries an extras bundle.
			if (locBundle != null) {
			 locBundle.getString("citycode");
			 desc = locBundle.getString("desc");
			OnthewayApp.locationDesc=desc;		
			}	
			StringBuffer sb = new StringBuffer(256);
			sb.append(desc);
			sb.append("省:");
			sb.append(location.getProvince());
			sb.append("市:");
			sb.append(location.getCity());
			sb.append("区(县):");
			sb.append(location.getDistrict());
			
			// Stops and destroys the manager after the first fix, so each tap on the city label
			// produces exactly one location update.
			if (mAMapLocManager != null) {
				mAMapLocManager.removeUpdates(this);
				mAMapLocManager.destory();
			}
			mAMapLocManager = null;
			
		}
		
	}
	private LocationManagerProxy mAMapLocManager = null;
	/**
	 * Required by the listener interface; fixes are handled by the AMapLocation overload above, so
	 * this and the provider callbacks below do nothing.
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
	
	
	public void LocationChanged() {

	}
	
	/**
	 * Names must match the "click" extra exactly, because Clicks.valueOf does the lookup.
	 */
	private enum Clicks {
		index_search_but, index_boy, index_gril, index_boy_and_gril, 
		index_daoguo, index_tongqu, INDEX_DEFAULT,
	}

	/**
	 * Draws one row per entry in indexbeans. getCount reads the field each time, so the adapter
	 * follows GetIndexData's replacement of the list. getItem and getItemId return fixed values;
	 * the click handler reads indexbeans directly.
	 */
	private class IndexLVAdapter extends BaseAdapter {

		private Context context;

		public IndexLVAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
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
			ViewHolder holder;
			// A recycled row keeps its ViewHolder in the view tag, so the findViewById lookups
			// happen only once per inflated row.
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
			// The shared builder gets a 25 dp rounded displayer before building avatar options;
			// later calls overwrite the displayer on the same builder.
			DisplayImageOptions option = options.displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(getActivity(), 25))).build();
			ImageLoader.getInstance().displayImage(
					list.userImage, holder.index_iv_touxiang, option,
					animateFirstListener);
			// An age above 100 is shown as 24; any other age is shown as it is.
			holder.index_iv_gender.setText(new StringBuilder().append(list.age > 100 ? 24 : list.age).toString());
			if (list.sex == 0) {
				holder.index_iv_gender.setBackgroundResource(R.drawable.ic_girl);
			} else {
				holder.index_iv_gender.setBackgroundResource(R.drawable.ic_boy);
			}
			String seTravel = list.travelContent;
			// Applies only when travelContent splits into exactly two parts: each part longer than
			// five characters is cut to five plus "...", so "ABCDEFG-HI" becomes "ABCDE...-HI".
			// Other shapes are shown whole.
			String[] sets = seTravel.split("-");
			if (sets.length == 2) {
				seTravel = new StringBuilder(sets[0].length()>5?(sets[0].substring(0, 5)+"..."):sets[0]).append("-").append(sets[1].length()>5?sets[1].substring(0, 5)+"...":sets[1]).toString();
			}
			
			// An empty or null start date is replaced by "", so the title then starts with a
			// space.
			holder.index_tv_title.setText(new StringBuilder("".equals(list.startDate) || list.startDate == null ? "" : list.startDate).append(" ").append(seTravel).toString());
			if (!"".equals(list.content) && list.content != null) {
				holder.index_tv_content.setVisibility(View.VISIBLE);
				holder.index_tv_content.setText(list.content);
			} else {
				holder.index_tv_content.setVisibility(View.GONE);
			}
			ArrayList<String> imageUrls = list.imageUrls;
			if (imageUrls != null && imageUrls.size() > 0) {
				holder.index_ll_image.setVisibility(View.VISIBLE);
				// Photo options use a zero radius, so list photos keep square corners.
				DisplayImageOptions option1 = options.displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(getActivity(), 0))).build();
				for (int i = 0; i < imageUrls.size(); i++) {
					String imag=imageUrls.get(i);
				    // Swaps a "-720x720" part of the URL for "-240x240" to load the smaller
				    // version of the image.
				    if(imag!=null&&imag.contains("-720x720")){
				    	imag=imag.replace("-720x720", "-240x240");
				    }
					// Index 0 shows slot 1 and hides slots 2 and 3; index 1 shows slot 2 and hides
					// slot 3; index 2 shows slot 3, so with up to three photos the visible slots
					// match the count. Only a tenth photo, index 9, fills slot 4, and it then
					// falls into the empty default; indexes 3 to 8 and above 9 are not shown.
					switch (i) {
					case 0:
						holder.index_iv_image1.setVisibility(View.VISIBLE);
						holder.index_iv_image2.setVisibility(View.INVISIBLE);
						holder.index_iv_image3.setVisibility(View.INVISIBLE);
						ImageLoader.getInstance().displayImage(
								imag,
								holder.index_iv_image1, option1,
								animateFirstListener);
						break;
					case 1:
						holder.index_iv_image2.setVisibility(View.VISIBLE);
						holder.index_iv_image3.setVisibility(View.INVISIBLE);
						ImageLoader.getInstance().displayImage(
								imag,
								holder.index_iv_image2, option1,
								animateFirstListener);
						break;
					case 2:
						holder.index_iv_image3.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(
								imag,
								holder.index_iv_image3, option1,
								animateFirstListener);
						break;
					case 9:
						holder.index_iv_image4.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(
								imag,
								holder.index_iv_image4, option1,
								animateFirstListener);
					default:
						break;
					}
				}
			} else {
				holder.index_ll_image.setVisibility(View.GONE);
			}
			holder.index_iv_touxiang.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Usermanage user=new Usermanage();
					user.id=list.userId;
					Intent intent=new Intent(getActivity(),PersonalDataActivity.class);
					intent.putExtra("daRen",true);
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
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	}

	/**
	 * Ends both XListView spinners and stamps the header with the current time.
	 */
	private void onLoad() {
		index_lv_content.stopRefresh();
		index_lv_content.stopLoadMore();
		index_lv_content.setRefreshTime(getLastUpdateTime());

	}

	/**
	 * Formats the current time as year/month/day hour:minute:second in the default locale.
	 */
	private String getLastUpdateTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss",
				Locale.getDefault());
		String dateStr = sdf.format(new Date());
		return dateStr;
	}

	 public class IndexBroadcastReceiver extends BroadcastReceiver {

			@Override
			public void onReceive(Context context, Intent intent) {
				if("com.miviren.voyager.Fragment.IndexSearchResult.IndexBroadcastReceiver2".equals(intent.getAction())){
					Clicks c=null;
					try {
						// valueOf throws for an unknown name and also for a missing extra (null),
						// so both cases end at INDEX_DEFAULT and show the error toast.
						c = Clicks.valueOf(intent.getStringExtra("click"));
					} catch (Exception e) {
						e.printStackTrace();
						c=Clicks.INDEX_DEFAULT;
					}
					switch (c) {
					case index_search_but:
						
						break;
					case index_boy_and_gril:
						clickChangeSex(2, IndexSearchResult1.this);
						break;
					case index_boy:
						clickChangeSex(1, IndexSearchResult1.this);
						break;
					case index_gril:
						clickChangeSex(0, IndexSearchResult1.this);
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
		
		
		private class GetIndexData extends AsyncTask<String, String, String> {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Only the first load and loads before any pull-up show the dialog, and only while
				// attached.
				if(!pullLoad){					
					if(getActivity()!=null){						
							dialog.setMessage("正在加载数据,请稍候...");
							dialog.show();						
					}
				}
			}

			@Override
			protected String doInBackground(String... params) {
				String result = null;
				JSONObject json = new JSONObject();
				// Sends the destination, page size, offset, timeLine and sex; a JSONException
				// leaves result null, which onPostExecute reports as a network failure.
				try {
					json.put("address", spotsName);
					json.put("length", length);
					json.put("startIndex", startIndex);
					json.put("timeLine", timeLine);
					json.put("sex", sex);
					result = HttpUtils.getResult(getActivity(),"searchSamePeople.action", json);
				} catch (JSONException e) {
					e.printStackTrace();
				}	
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (result == null || "".equals(result)) {
					if (getActivity() != null) {
						Toast.makeText(getActivity(), "网络不畅，获取数据失败，稍后请重试！", Toast.LENGTH_LONG).show();
					}
			
				} else if (getActivity() != null) {
					result = result.trim();
					Gson gson = new Gson();
					IndexBean indexBean = gson.fromJson(result, IndexBean.class);
					// A short page means the server has no more rows: 7 rows for a length of 10
					// sets isStopLoad, and later pull-ups only show the "no more data" toast.
					if(indexBean.list == null || indexBean.list.isEmpty() || indexBean.list.size() < length){
						isStopLoad = true;
					}
					int error = indexBean.error;
					if (error == 0) {
						// When no rows are held yet, the parsed list itself becomes indexbeans, so
						// a first page or a page after a sex change replaces the data; otherwise
						// the page is appended.
						if(indexBean.list != null && indexbeans.isEmpty())
						indexbeans = indexBean.list;
						else if(indexBean.list != null)
							indexbeans.addAll(indexBean.list);
						// The first successful page creates and attaches the adapter; later pages
						// only notify it, because setAdapter is called just once.
						if(!isSetAdapter){
							indexAdapter = new IndexLVAdapter(getActivity());
							index_lv_content.setAdapter(indexAdapter);
							isSetAdapter=true;
						}else{
							indexAdapter.notifyDataSetChanged();
						}
					} else if (error == 1) {
						Toast.makeText(getActivity(), indexBean.error_msg, Toast.LENGTH_LONG).show();
					}
				}
				// Dismissed on every path while attached, including the failure toast path.
				if(getActivity()!=null){
					dialog.dismiss();
				}
				onLoad();
			}

		}

	private class MyTask extends AsyncTask<String, String, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			dialog.setMessage("正在加载数据,请稍候...");
			// hots is emptied before the request, so taps on llTop1 to llTop3 are ignored until a
			// response fills it again.
			hots.clear();
		
		}

		@SuppressWarnings("deprecation")
		@Override
		protected String doInBackground(String... params) {
			String result = null;
			JSONObject json = new JSONObject();
			try {
				// If any of the shared lon, lat or city values is missing, 200 is sent for both
				// coordinates with an empty city; otherwise the stored strings are parsed into
				// doubles.
				if(OnthewayApp.lon==null||OnthewayApp.lat==null||OnthewayApp.city==null){
					json.put("longitude", 200);
					json.put("latitude", 200);
					json.put("destCity", "");
				}else{
					 json.put("longitude", Double.parseDouble(OnthewayApp.lon));
					 json.put("latitude", Double.parseDouble(OnthewayApp.lat));
					 json.put("destCity", OnthewayApp.city);			
				}			 
				// Each selecttag from 1 to 14 writes one fixed name and coordinate pair into the
				// request and into spotsName, spotsLat and spotsLng, which later page requests
				// use. Any other value leaves them unchanged; identifier is 1 on this branch and 2
				// otherwise.
				if(isFromStartTrip){
					switch ( selecttag) {
					case 1:
						json.put("spotsName", "三亚");
						json.put("spotsLat", "18.252847");
						json.put("spotsLng", "109.511909");
						IndexSearchResult1.this. spotsName="三亚";
						IndexSearchResult1.this. spotsLat="18.252847";
						IndexSearchResult1.this. spotsLng="109.511909";
						break;
					case 2:
						json.put("spotsName", "厦门");
						json.put("spotsLat", "24.479834");
						json.put("spotsLng", "118.089425");
						IndexSearchResult1.this. spotsName="厦门";
						IndexSearchResult1.this. spotsLat="24.479834";
						IndexSearchResult1.this. spotsLng="118.089425";
						break;
					case 3:
						json.put("spotsName", "成都");
						json.put("spotsLat", "30.572269");
						json.put("spotsLng", "104.066541");
						IndexSearchResult1.this. spotsName="成都";
						IndexSearchResult1.this. spotsLat="30.572269";
						IndexSearchResult1.this. spotsLng="104.066541";
						break;
					case 4:
						json.put("spotsName", "台湾");
						json.put("spotsLat", "23.69781");
						json.put("spotsLng", "120.960515");
						IndexSearchResult1.this. spotsName="台湾";
						IndexSearchResult1.this. spotsLat="23.69781";
						IndexSearchResult1.this. spotsLng="120.960515";
						break;
					case 5:
						json.put("spotsName", "泰国");
						json.put("spotsLat", "15.870032");
						json.put("spotsLng", "100.992541");
						IndexSearchResult1.this. spotsName="泰国";
						IndexSearchResult1.this. spotsLat="15.870032";
						IndexSearchResult1.this. spotsLng="100.992541";
						break;
					case 6:
						json.put("spotsName", "丽江");
						json.put("spotsLat", "26.855047");
						json.put("spotsLng", "100.227751");
						IndexSearchResult1.this. spotsName="丽江";
						IndexSearchResult1.this. spotsLat="26.855047";
						IndexSearchResult1.this. spotsLng="100.227751";
						break;
					case 7:
						json.put("spotsName", "张家界");
						json.put("spotsLat", "29.117096");
						json.put("spotsLng", "110.479191");
						IndexSearchResult1.this. spotsName="张家界";
						IndexSearchResult1.this. spotsLat="29.117096";
						IndexSearchResult1.this. spotsLng="110.479191";
						break;
					case 8:
						json.put("spotsName", "马尔代夫");
						json.put("spotsLat", "1.977247");
						json.put("spotsLng", "73.5361034");
						IndexSearchResult1.this. spotsName="马尔代夫";
						IndexSearchResult1.this. spotsLat="1.977247";
						IndexSearchResult1.this. spotsLng="73.5361034";
						break;
					case 9:
						json.put("spotsName", "韩国");
						json.put("spotsLat", "35.907757");
						json.put("spotsLng", "127.766922");
						IndexSearchResult1.this. spotsName="韩国";
						IndexSearchResult1.this. spotsLat="35.907757";
						IndexSearchResult1.this. spotsLng="127.766922";
						break;
					case 10:
						json.put("spotsName", "北京");
						json.put("spotsLat", "39.90403");
						json.put("spotsLng", "116.407526");
						IndexSearchResult1.this. spotsName="北京";
						IndexSearchResult1.this. spotsLat="39.90403";
						IndexSearchResult1.this. spotsLng="116.407526";
						break;
					case 11:
						json.put("spotsName", "香港");
						json.put("spotsLat", "22.396428");
						json.put("spotsLng", "114.109497");
						IndexSearchResult1.this. spotsName="香港";
						IndexSearchResult1.this. spotsLat="22.396428";
						IndexSearchResult1.this. spotsLng="114.109497";
						break;
					case 12:
						json.put("spotsName", "西藏");
						json.put("spotsLat", "29.646923");
						json.put("spotsLng", "91.1172119");
						IndexSearchResult1.this. spotsName="西藏";
						IndexSearchResult1.this. spotsLat="29.646923";
						IndexSearchResult1.this. spotsLng="91.1172119";
						break;
					case 13:
						json.put("spotsName", "西安");
						json.put("spotsLat", "34.341568");
						json.put("spotsLng", "108.940175");
						IndexSearchResult1.this. spotsName="西安";
						IndexSearchResult1.this. spotsLat="34.341568";
						IndexSearchResult1.this. spotsLng="108.940175";
						break;
					case 14:
						json.put("spotsName", "巴黎");
						json.put("spotsLat", "48.856614");
						json.put("spotsLng", "2.3522219");
						IndexSearchResult1.this. spotsName="巴黎";
						IndexSearchResult1.this. spotsLat="48.856614";
						IndexSearchResult1.this. spotsLng="2.3522219";
						break;
					}
				
				    json.put("identifier", 1);
				
				}else{
			        json.put("identifier", 2);
				
				}
				// doInBackground returns an empty string when the JSON was built and null on a
				// JSONException.
				result = "";
				
			} catch (JSONException e) {
				e.printStackTrace();
				result = null;
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.dismiss();
			// An empty or null result only dismisses the dialog, which is done first on every
			// path.
			if ("".equals(result) || result == null) {
				if (getActivity() == null) {
					return;
				}
			} else {
				try {
					JSONObject obj = new JSONObject(result);
					int error = obj.getInt("error");
					if (error == 0) {
						// Each scalar key is optional and read only when present, so a partial
						// response keeps earlier values.
						if(obj.has("journeyId"))
						journeyId=obj.getInt("journeyId");
						
						if(obj. has("totalPlanNum"))
							tvPlanUserNum.setText(obj.getString("totalPlanNum")+"人");
						
						if(obj.has("totalFootNum"))
							tvFootNum.setText(obj.getString("totalFootNum")+"人");
						
						if(obj. has("longitude"))
							longitude=obj.getDouble("longitude");
						
						if(obj. has("latitude"))
							latitude=obj.getDouble("latitude");
						
						if(obj. has("destCity")){
							destCity=obj.getString("destCity");
							tvPlanAddress.setText(destCity);
							tvFootAddress.setText(destCity);
						}
						
						if(obj. has("nowlat"))
							nowlat=obj.getDouble("nowlat");
						
						if(obj. has("nowlng"))
							nowlng=obj.getDouble("nowlng");
						
						if(obj. has("nowCity"))
							nowCity=obj.getString("nowCity");
							
						if(obj. has("precise"))
							precise= obj.getDouble("precise");
							// cityList is required: if it is missing, getJSONArray throws, the
							// catch below logs it, and hots stays empty.
							JSONArray array = obj.getJSONArray("cityList");
							for(int i=0;i<array.length();i++){
								JSONObject obj1=array.getJSONObject(i);
								Hot hot=new Hot();
								hot.hotCity=obj1.getString("hotCity");
								hot.hotlat=obj1.getDouble("hotlat");
								hot.hotlng=obj1.getDouble("hotlng");
								hot.hottotalNum=obj1.getInt("hottotalNum");
								hots.add(hot);
							}
					    // Fills the three top-city name and count labels from hots.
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
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	
	/**
	 * Required by PullDownScrollView.RefreshListener; no pull-down refresh action is done here.
	 */
	@Override
	public void onRefresh(PullDownScrollView view) {
		
	}
	
}
