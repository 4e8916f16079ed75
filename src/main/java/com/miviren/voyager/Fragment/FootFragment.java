/*
 * Shows one user's travel records in two views: a paged list and a map of routes. onCreate reads
 * the user id, the isMy flag and the total-mileage text from the arguments. onCreateView builds
 * the views, then starts MyTaskNew for the first list page and MyMapTask for the map routes. Both
 * tasks append to shared lists and set the shared isLoading flag. Tapping a list row opens a
 * detail activity, and a result code of 20 from it starts DeleteFootPrintTask. The share button
 * takes a map screenshot, which onMapScreenShot saves as a PNG and hands to OnekeyShare.
 */
package com.miviren.voyager.Fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeDemo;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.InfoWindowAdapter;
import com.amap.api.maps.AMap.OnInfoWindowClickListener;
import com.amap.api.maps.AMap.OnMapLoadedListener;
import com.amap.api.maps.AMap.OnMapScreenShotListener;
import com.amap.api.maps.AMap.OnMarkerClickListener;
import com.amap.api.maps.AMap.OnMarkerDragListener;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.Projection;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.miviren.voyager.LogInfoActivity;
import com.miviren.voyager.PlanInfoActivity;
import com.miviren.voyager.R;
import com.miviren.voyager.adapter.FootAdapter;
import com.miviren.voyager.bean.FootPrint;
import com.miviren.voyager.bean.UserMileage;
import com.miviren.voyager.bean.UserMileage.Lists;
import com.miviren.voyager.bean.UserMileage.Lists.Datas;
import com.miviren.voyager.utils.HttpUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment registers itself as the AMap listener set in init(), so the callbacks below run on
 * the map's events; most of them are left empty.
 */
@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.HONEYCOMB) 
public class FootFragment extends BaseFragment  implements OnMarkerClickListener,
OnInfoWindowClickListener, OnMarkerDragListener, OnMapLoadedListener,
OnClickListener,InfoWindowAdapter,OnMapScreenShotListener {

private View view;


private MapView mapView;
/**
 * Stays null until init() runs from onActivityCreated; the share click, onDestroy and
 * MyMapTask.onPostExecute all dereference it.
 */
private AMap aMap;

/**
 * Footer row appended to the list: its text shows the load state, and tapping it requests the next
 * page.
 */
private RelativeLayout mFootView;
private TextView mLoadMoreTV;
private ProgressBar mProgressBar;

private LinearLayout llContent;
private ListView lvList;

private FootAdapter mAdapter;
private ProgressDialog mDialog;

private RelativeLayout llMapButton;
private RelativeLayout rlContent;
private LinearLayout llMapButton1;

private ImageView ivmapOpen,ivmapOpen1;
private ImageView ivShare,ivGuide,ivCutBack;
/**
 * Read from the arguments; when true, both total-mileage labels are hidden.
 */
private boolean addTrip;
private int userId;
/**
 * Offset of the next page request. The footer click resets it to listData.size(), and MyTask
 * advances it by the number of entries received.
 */
private int startIndex = 0;
/**
 * Page size sent with each list request; MyTask compares the returned count against the literal 10
 * to detect the last page.
 */
private final int length = 10;
/**
 * When false, the share button is hidden. The flag is passed on to both detail activities and, in
 * MyTask, picks the empty-list prompt.
 */
private boolean isMy=false;
private boolean isLoading;
/**
 * Set only by MyTask on a short page; the footer click refuses to load while it is true.
 */
private boolean isFinished;
/**
 * Together with isClick: the guide and back icons are shown only on the first map-open click, and
 * only when isFirst is false.
 */
private boolean isFirst=true;
private boolean isClick=false;
private boolean isOpen = false;
private TextView tvXingChe,tvCloseXingche;
private String zongXingCheng;
/**
 * Sent with every MyTaskNew request; only MyTask updates it, to the journeyId of the last parsed
 * entry that has one.
 */
private int lastTerminalId=0;
/**
 * Year of the last group of the previous page, so a year that continues onto the next page does
 * not get a second header.
 */
private String fenye_last_yeah;
/**
 * Backing list shared with mAdapter, appended to by the load tasks and shrunk by
 * DeleteFootPrintTask; each change is followed by setListData.
 */
private ArrayList<FootPrint> listData;

/**
 * 1 shows only the map, 2 only the list, and any other value shows both plus the two button bars.
 */
private int mapORmore;
/**
 * Route endpoints filled by MyMapTask; entries are only appended, never cleared.
 */
private ArrayList<FootPrint> listMapData;

/**
 * map地图
 */
private SupportMapFragment smf;

private DisplayImageOptions options;
private MarkerOptions markerOption;

/**
 * Keeps every marker MyMapTask adds so onDestroy can destroy each one before clearing the map.
 */
private ArrayList<Marker> markers;

@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
	
	view = inflater.inflate(R.layout.mapbutton, container, false); 
	llMapButton1 = (LinearLayout) view.findViewById(R.id.llMapButton1);
	markers = new ArrayList<Marker>();	
	mapView = (MapView) view.findViewById(R.id.map);
	
	options = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.loading_pic)
	.showImageForEmptyUri(R.drawable.loading_pic)
	.showImageOnFail(R.drawable.loading_pic)
	.cacheInMemory(true)
	.cacheOnDisc(true)
	.considerExifParams(true)
	.build();
	addTrip = getArguments().getBoolean("addTrip");
	mapORmore = getArguments().getInt("mapORmore");
	ivmapOpen = (ImageView) view.findViewById(R.id.ivmapOpen);
	ivmapOpen1 = (ImageView) view.findViewById(R.id.ivmapOpen1);
	rlContent = (RelativeLayout) view.findViewById(R.id.RlContent);
	llContent = (LinearLayout) view.findViewById(R.id.llContent);
	ivShare = (ImageView) view.findViewById(R.id.ivShare);
	tvXingChe = (TextView) view.findViewById(R.id.tvXingche);
	ivGuide = (ImageView) getActivity().findViewById(R.id.ivGuide);
	ivCutBack = (ImageView) getActivity().findViewById(R.id.ivCutBack);
	tvCloseXingche = (TextView) view.findViewById(R.id.tvCloseXingche);
	if(addTrip){
		tvXingChe.setVisibility(View.GONE);
		tvCloseXingche.setVisibility(View.GONE);
		Log.e("FOO", "sss");
	}else{
		// onCreate runs before onCreateView, so zongXingCheng is already read here; Html.fromHtml
		// lets markup in that value render as styled text.
		tvXingChe.setText(Html.fromHtml("总行程："+zongXingCheng));
		tvCloseXingche.setText(Html.fromHtml("总行程："+zongXingCheng));
	}
	if(!isMy){
		ivShare.setVisibility(View.GONE);
	}
	ivShare.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			// The map calls back onMapScreenShot with the captured bitmap.
			aMap.getMapScreenShot(FootFragment.this);
		}
	});
	llMapButton = (RelativeLayout) view.findViewById(R.id.llMapButton);
	lvList = (ListView) view.findViewById(R.id.lvList);
	isFirst = getArguments().getBoolean("isfirst");
	listData = new ArrayList<FootPrint>();
	listMapData = new ArrayList<FootPrint>();
	
	// 初始化底部加载布局
	mFootView = (RelativeLayout) LayoutInflater.from(view.getContext()).inflate(R.layout.refresh_footer, null);
	mLoadMoreTV = (TextView) mFootView.findViewById(R.id.loadmore);
	mProgressBar = (ProgressBar) mFootView.findViewById(R.id.progress);
	// The footer is added before setAdapter, because older Android versions reject addFooterView
	// after an adapter is set.
	lvList.addFooterView(mFootView);
	
	// 初始化Adapter
	ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	mAdapter = new FootAdapter(view.getContext(), lvList, listData, options, animateFirstListener);
	lvList.setAdapter(mAdapter);
	lvList.setOnItemClickListener(new OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// Row positions index listData directly. index records the position, and a type of 0
			// opens LogInfoActivity (which also gets userId), while other types open
			// PlanInfoActivity.
			FootPrint footPrint = listData.get(position);
			index = position;
			if(listData.size() > 0){
				if(footPrint.type == 0){
					Intent intent = new Intent(getActivity(), LogInfoActivity.class);	
					intent.putExtra("footprint", listData.get(position));
					intent.putExtra("isMy", isMy);
					intent.putExtra("position", position);
					intent.putExtra("userId", userId);
					// Request code 0; the reply arrives in onActivityResult.
					startActivityForResult(intent, 0);
				}else{
					Intent intent = new Intent(getActivity(), PlanInfoActivity.class);
					FootPrint f = (FootPrint) listData.get(position);
					intent.putExtra("footprint", f);
					intent.putExtra("position", position);
					intent.putExtra("isMy", isMy);
					startActivityForResult(intent, 0);				
				}
			}				
		}
	});
	ivmapOpen1.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			// Switches from the map panel to the list panel and hides the activity's guide and
			// back icons.
			llContent.setVisibility(View.VISIBLE);
			rlContent.setVisibility(View.GONE);
			ivGuide.setVisibility(View.GONE);
			ivCutBack.setVisibility(View.GONE);
		}
	});
	mFootView.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			// The guard keeps a second page request from starting while one is running or after
			// the end was reached.
			if(!isFinished && !isLoading){
				startIndex = listData.size();
				new MyTaskNew().execute("");
			}
			
		}
	});
	ivmapOpen.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			llContent.setVisibility(View.GONE);
			rlContent.setVisibility(View.VISIBLE);
			if(!isFirst  && !isClick){
				ivGuide.setVisibility(View.VISIBLE);
				ivCutBack.setVisibility(View.VISIBLE);
				isClick=true;
			}
			
		}
	});
	// Since API 11, execute runs AsyncTasks one at a time on a shared serial executor, so the map
	// request starts after the first list request completes.
	new MyTaskNew().execute("");
	new MyMapTask().execute("");
	// Chooses the visible panels from mapORmore, as set out at the field.
	if(mapORmore == 1){
		mapView.setVisibility(View.VISIBLE);
		llContent.setVisibility(View.GONE);
	}else if(mapORmore == 2){
		llContent.setVisibility(View.VISIBLE);
		mapView.setVisibility(View.GONE);
	}else{
		mapView.setVisibility(View.VISIBLE);
		llContent.setVisibility(View.VISIBLE);
		llMapButton1.setVisibility(View.VISIBLE);
		llMapButton.setVisibility(View.VISIBLE);
	}

	return view;
}

@Override
public void onAttach(Activity activity) {
	super.onAttach(activity);
}
/**
 * Sums the measured height of every adapter row plus the dividers between them. For example, three
 * rows of 100 px with a 2 px divider give 300 + 2 × 2 = 304 px.
 */
public void setListViewHeightBasedOnChildren(ListView listView) {   
    // 获取ListView对应的Adapter
    ListAdapter listAdapter = listView.getAdapter();  
    if (listAdapter == null) {  
        return;  
    }  
   
    int totalHeight = 0;  
    for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目
        View listItem = listAdapter.getView(i, null, listView);  
        // Measuring with 0, 0 (unspecified) gives each row its natural size regardless of the list
        // width.
        listItem.measure(0, 0); // 计算子项View 的宽高
        totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度  
    }  
   
    ViewGroup.LayoutParams params = listView.getLayoutParams();  
    params.height = totalHeight  
            + (listView.getDividerHeight() * (listAdapter.getCount() - 1));  
    // listView.getDividerHeight()获取子项间分隔符占用的高度  
    // params.height最后得到整个ListView完整显示需要的高度  
    listView.setLayoutParams(params);  
}  
@Override
public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Created here and shown only around DeleteFootPrintTask.
    mDialog = new ProgressDialog(getActivity());
    if (getArguments() != null) {
    	userId = getArguments().getInt("userid");
    	isMy = getArguments().getBoolean("isMy", false);
    	zongXingCheng = getArguments().getString("zongXingCheng");
    }
}

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)  
@Override
public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // The saved state must reach the MapView before init() asks it for its map.
    mapView.onCreate(savedInstanceState);
    init();
}

@Override
public void onResume() {
    super.onResume();
    mapView.onResume();
}

@Override
public void onPause() {
    super.onPause();
    mapView.onPause();
    // Clearing the shared set makes images fade in again after the fragment resumes.
    AnimateFirstDisplayListener.displayedImages.clear();
}

@Override
public void onDestroy() {
    super.onDestroy();
    // Markers are destroyed first, then the map is cleared, and the MapView is told last that it
    // is being destroyed.
    for(int i = 0;i < markers.size();i++){
    	Marker m = markers.get(i);
    	m.destroy();
    }
    markers.clear();
    aMap.clear();
    mapView.onDestroy();
}

@Override
public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    mapView.onSaveInstanceState(outState);
}

/**
 * 初始化地图并设置各监听器
 */
private void init() {
	// The null check makes sure the listeners are registered only once, even if this runs again.
	if (aMap == null) {
		aMap = mapView.getMap();
		aMap.setOnMarkerDragListener(this);// 设置marker可拖
		aMap.setOnMapLoadedListener(this);// 设置amap加载成功事件监听器
		aMap.setOnMarkerClickListener(this);// 设置点击marker事件监听器
		aMap.setOnInfoWindowClickListener(this);// 设置点击infoWindow事件监听器
		aMap.setInfoWindowAdapter(this);// 设置自定义InfoWindow样式
	}

}
private Marker XIAN;
private int index;
  
/**
 * Animates the marker over 1500 ms with a bounce. It starts 100 px above a fixed coordinate pair
 * and lands on it, reposting itself every 16 ms until the interpolated fraction reaches 1.0.
 */
public void jumpPoint(final Marker marker) {
	final Handler handler = new Handler();
	final long start = SystemClock.uptimeMillis();
	Projection proj = aMap.getProjection();
	Point startPoint = proj.toScreenLocation(new LatLng(34.341568, 108.940174));
	// A negative y offset moves the start point 100 screen pixels up before it is converted back
	// to a LatLng.
	startPoint.offset(0, -100);
	final LatLng startLatLng = proj.fromScreenLocation(startPoint);
	       final long duration = 1500;
	       final Interpolator interpolator = new BounceInterpolator();
	       handler.post(new Runnable() {
	           @Override
	           public void run() {
	               long elapsed = SystemClock.uptimeMillis() - start;
	              float t = interpolator.getInterpolation((float) elapsed / duration);
	               // Linear blend: at t = 0 the marker sits at the start point, at t = 1 on the
	               // target, and the bounce curve makes t go back and forth on the way.
	               double lng = t * 108.940174 + (1 - t) * startLatLng.longitude;
	               double lat = t * 34.341568 + (1 - t) * startLatLng.latitude;
	               marker.setPosition(new LatLng(lat, lng));
	              if (t < 1.0) {
	                   handler.postDelayed(this, 16);
	                } 
	            }
	        });
	}

@Override
public void onMapLoaded() {
	// Runs once the map has finished loading and applies a fixed zoom level.
	aMap.moveCamera(CameraUpdateFactory.zoomTo(-20));
}

@Override
public boolean onMarkerClick(final Marker marker) {
	  // Returning false leaves the map's default marker click handling (showing the info window)
	  // in place.
	  return false;
}

@Override
public void onMarkerDrag(Marker marker) {
	
}

@Override
public void onMarkerDragEnd(Marker marker) {
	
}

@Override
public void onMarkerDragStart(Marker marker) {
	
}

@Override
public View getInfoContents(Marker marker) {
	// Returning null from both adapter methods makes the map draw its default info window.
	return null;
}

@Override
public View getInfoWindow(Marker marker) {
	return null;
}

@Override
public void onClick(View v) {

}

@Override
public void onInfoWindowClick(final Marker marker) {

}
@Override
public void onActivityResult(int requestCode, int resultCode, Intent data) {
	// Result code 20 from a detail activity asks for deletion. The position comes back in the
	// intent (0 if absent) and is stored in index so onPostExecute removes the same row.
	if (20==resultCode) {
		int position = data.getIntExtra("position", 0);
		index = position;
		new DeleteFootPrintTask().execute(listData.get(position).id);
	}
	
}
/**
 * Sends the journey id to deleteJourney.action under a progress dialog. On error 0 it removes
 * listData[index] and refreshes the adapter; otherwise it shows the server's error_msg or a
 * generic message.
 */
class DeleteFootPrintTask extends AsyncTask<Integer, String, String> {

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mDialog.show();
	}
	
    @Override
    protected String doInBackground(Integer... arg0) {
    	JSONObject json = new JSONObject();
    	String result = null;
    	try {
    		json.put("journeyId", arg0[0]);
    		// If building the JSON throws, result stays null and onPostExecute reports a network
    		// failure.
    		result = HttpUtils.getResult(getActivity(), "deleteJourney.action", json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        mDialog.dismiss();
        // A null or empty response is treated as a network failure.
        if (null != result && !"".equals(result) ) {
			try {
				JSONObject obj = new JSONObject(result);
				int error = obj.getInt("error");
				if(error == 0){
					Toast.makeText(getActivity(), R.string.shanchuchenggong, Toast.LENGTH_SHORT).show();
					// Removal happens only after the server confirms, using the index recorded in
					// onActivityResult.
					listData.remove(index);
					mAdapter.setListData(listData);
				}else{
					//判断返回的结果中有没有错误信息
					if (obj.has("error_msg")) {
						String error_msg = obj.getString("error_msg");
						Toast.makeText(getActivity(),error_msg, 1000).show();
					}else{
						Toast.makeText(getActivity(), R.string.shanchushibai, Toast.LENGTH_SHORT).show();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
        } else {
        	Toast.makeText(getActivity(), R.string.wangluoyichangshanchushibai, Toast.LENGTH_SHORT).show();
        }
    }
}

/**
 * 图片首次显示时的淡入动画
 */
private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

    /**
     * Static and synchronized, so all instances and loader callbacks share one record of URIs
     * already shown; each image fades in only on its first display until onPause clears the set.
     */
    static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        if (loadedImage != null) {
            ImageView imageView = (ImageView) view;
            boolean firstDisplay = !displayedImages.contains(imageUri);
            if (firstDisplay) {
                // 500 ms fade, applied only when the URI is new.
                FadeInBitmapDisplayer.animate(imageView, 500);
                displayedImages.add(imageUri);
            }
        }
    }
    @Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		super.onLoadingFailed(imageUri, view, failReason);
		switch (failReason.getType()) {
			case OUT_OF_MEMORY:
				// On an out-of-memory failure the memory cache is emptied so later loads have
				// room; other failure types get only the superclass handling.
				imageLoader.clearMemoryCache();
				break;
			default:
				break;
		}

	}
}

//加载足迹和计划列表

class MyTask extends AsyncTask<String, String, String>{

	/**
	 * Loads a page from findFootprintAndPlanList.action and parses each entry field by field,
	 * skipping absent keys.
	 */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mProgressBar.setVisibility(View.VISIBLE);
		mLoadMoreTV.setText(R.string.jiazaizhong);
		isLoading = true;
	}

	@Override
	protected String doInBackground(String... arg0) {
		JSONObject json = new JSONObject();
		String result = null;
		try {
			json.put("startIndex", startIndex);
			json.put("userId", userId);
			json.put("length", length);
			result = HttpUtils.getResult(getActivity(), "findFootprintAndPlanList.action", json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		mProgressBar.setVisibility(View.GONE);
		isLoading = false;
		
		System.out.println(" result: " + result);
		
		if (!"".equals(result) && null != result ) {
			try {
				JSONObject obj = new JSONObject(result);
				Log.e("MY",obj.toString());
				if (obj.getInt("error")==0) {
					mLoadMoreTV.setText(R.string.jiazaigengduo);
					
					JSONArray array = obj.getJSONArray("list");
					
					// A page shorter than 10 means the end, e.g. 7 entries set isFinished. If the
					// very first page is empty and the list is the user's own, the footer stays
					// visible with a different prompt instead of being hidden.
					if(array.length() < 10){
						isFinished = true;
						if(array.length() == 0 && isMy && listData.size() == 0){
							mLoadMoreTV.setText(R.string.tianjiazuji);
						}else{
							mLoadMoreTV.setText(R.string.jiazaiwanbi);
							mFootView.setVisibility(View.GONE);
							Toast.makeText(getActivity(), R.string.jiazaiwanbi, Toast.LENGTH_SHORT).show();
						}
					}
					// Advanced by the number received, so the next request starts right after the
					// last entry.
					startIndex += array.length();
					for (int i=0;i<array.length();i++) {
						FootPrint fp = new FootPrint();
						JSONObject json = array.getJSONObject(i);
						if(i == 5){
						System.out.println("hao........>>>>");
						}
						if(json.has("startAddress")){
							fp.startAddress = json.getString("startAddress");
						}
						if(json.has("endAddress")){
							fp.endAddress = json.getString("endAddress");
						}
						if(json.has("imageUrls")){
							fp.logImages = new ArrayList<String>();
							JSONArray jsonArray = json.getJSONArray("imageUrls");
							for(int j = 0;j < jsonArray.length();j++){
								// Only the first four image URLs are kept; a row with 6 URLs
								// stores 4.
								if(j < 4){
									String imageurl = (String) jsonArray.get(j);
									fp.logImages.add(imageurl);
								}
								
							}
						}
						if(json.has("distance")){
							fp.footPrintXingcheng = json.getInt("distance");
						}
						if (json.has("journeyComment")) {
							fp.journeyComment = json.getString("journeyComment");
						}
						if(json.has("content")){
							fp.logContent = json.getString("content");
						}
						if(json.has("startDate")){
							fp.setOffDate = json.getString("startDate");
						}
						if(json.has("timeLine")){
							// timeLine becomes type, which onItemClick uses to choose the detail
							// activity.
							fp.type = json.getInt("timeLine");
						}
						if(json.has("journeyId")){
							fp.id = json.getInt("journeyId");
							// Overwritten on every entry, so after the loop it holds the id of the
							// last entry that had one.
							lastTerminalId = fp.id;
						}
						listData.add(fp);
					}
					mAdapter.setListData(listData);
				} else {
					mLoadMoreTV.setText(R.string.jiazaishibeidianjichongxinjiazai);
				} 
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			mLoadMoreTV.setText(R.string.jiazaishibeidianjichongxinjiazai);
		}
	}
}

/**
 * Fetches the user's mileage records (timeLine 0) and fills listMapData with the endpoints. It
 * centres the camera on the first start at zoom 5, then draws two markers and a blue line for each
 * route whose four coordinates are all nonzero.
 */
class MyMapTask extends AsyncTask<String, String, String>{

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		isLoading = true;
	}

	@Override
	protected String doInBackground(String... arg0) {
		JSONObject json = new JSONObject();
		String result = null;
		try {
			json.put("userId", userId);
			json.put("timeLine",0);
			result = HttpUtils.getResult(getActivity(), "findMileageDataByUser.action", json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// Also hides the list's progress bar and clears isLoading, the flag the list tasks use.
		mProgressBar.setVisibility(View.GONE);
		isLoading = false;
		
		System.out.println(" result: " + result);
		
		if (!"".equals(result) && null != result ) {
			try {
				JSONObject obj = new JSONObject(result);
				Log.e("总行程",obj.toString());
				if (obj.getInt("error") == 0) {
					JSONArray array = obj.getJSONArray("list");
					for(int i = 0;i < array.length();i++){
						FootPrint fp = new FootPrint();
						JSONObject json = array.getJSONObject(i);
						if(json.has("start")){
							fp.startAddress = json.getString("start");
						}
						if(json.has("end")){
							fp.endAddress = json.getString("end");
						}
						if(json.has("start_lat")){
							fp.startCoord.Lat = json.getDouble("start_lat");
						}
						if(json.has("start_lng")){
							fp.startCoord.Lng = json.getDouble("start_lng");
						}
						if(json.has("end_lat")){
							fp.destCoord.Lat = json.getDouble("end_lat");
						}
						if(json.has("end_lng")){
							fp.destCoord.Lng = json.getDouble("end_lng");
						}
						listMapData.add(fp);
					}
					new LatLngBounds.Builder();
					
					if (listMapData.size() > 0 ) {
						aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
								new LatLng(listMapData.get(0).startCoord.Lat,listMapData.get(0).startCoord.Lng), 5));
					}
					for (FootPrint f :listMapData){
						// An entry with any coordinate equal to 0 gets no markers and no line.
						if (f.startCoord.Lat != 0 && f.startCoord.Lng != 0 && f.destCoord.Lat != 0 && f.destCoord.Lng != 0) {
							Marker marker = aMap.addMarker(new MarkerOptions()
					        .position(new LatLng(f.startCoord.Lat,f.startCoord.Lng))
					        .title(f.startAddress.replaceAll("中国", "")).snippet(f.setOffDate)
					        .draggable(true)
					        .icon(BitmapDescriptorFactory
					        .fromResource(R.drawable.pin_red)));
							markers.add(marker);
					        Marker marker1 = aMap.addMarker(new MarkerOptions()
					        .position(new LatLng(f.destCoord.Lat,f.destCoord.Lng))
					        .title(f.endAddress.replaceAll("中国", "")).snippet(f.endDate)
					        .draggable(true)
					        .icon(BitmapDescriptorFactory
					        .fromResource(R.drawable.pin_red)));
					        markers.add(marker1);
					        System.out.println("LLLLLLLLLLL"+marker1);
					        // setGeodesic(true) on the returned polyline draws the segment as a
					        // great-circle arc instead of a straight screen line.
					        aMap.addPolyline((new PolylineOptions())
					        .add(new LatLng(f.startCoord.Lat,f.startCoord.Lng), new LatLng(f.destCoord.Lat,f.destCoord.Lng)).color(Color.BLUE).width(5))
					        .setGeodesic(true);
						}				
					}
				} else {
					mLoadMoreTV.setText(R.string.jiazaishibeidianjichongxinjiazai);
				} 
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			mLoadMoreTV.setText(R.string.jiazaishibeidianjichongxinjiazai);
		}
	}
}

/**
 * Writes the bitmap to the root of external storage as test_ followed by a 14-digit year-to-second
 * stamp. Only when compress succeeds does it open the share dialog with that file; a
 * FileNotFoundException is only logged, with no toast.
 */
@Override
public void onMapScreenShot(Bitmap bitmap) {
	SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
    String path = Environment.getExternalStorageDirectory()
            + "/test_" + sdf.format(new Date()) +".png";
    try {
        FileOutputStream fos = new FileOutputStream(path);
        // PNG is lossless, so the quality argument 100 has no effect.
        boolean b =  bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        try {
            // Flush and close each catch their own IOException, so a failed flush does not skip
            // the close.
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (b) {
			Toast.makeText(getActivity(), "截屏成功", Toast.LENGTH_SHORT).show();
			OnekeyShare oks = new OnekeyShare();
			// 分享时Notification的图标和文字
			 oks.setNotification(R.drawable.lancher, getResources().getString(R.string.app_name));
			// address是接收短信的手机号
			 oks.setAddress("12345678901");
			 oks.setTitle("行者行程");
			// titleUrl是标题的网络链接，仅在人人网和QQ空间使用
			 oks.setTitleUrl("http://www.travelapp.example");
			// text是分享文本，所有平台都需要这个字段
			 oks.setText("这是我在行者上的行程,赶快来看看吧!~我们行走在相会的路上,只是相会的日子还没来。我在#行者-寻找同路伙伴#,你在哪？http://short.example/share");
			// imagePath是图片的本地路径，确保SDcard下面存在此张图片
			 oks.setImagePath(path);
			// url仅在微信（包括好友和朋友圈）中使用
			 oks.setUrl("http://www.travelapp.example");
			// comment是我对这条分享的评论，仅在人人网和QQ空间使用
			 oks.setComment(getResources().getString(R.string.share));
			// site是分享此内容的网站名称，仅在QQ空间使用
			 oks.setSite(getResources().getString(R.string.app_name));
			// siteUrl是分享此内容的网站地址，仅在QQ空间使用
			 oks.setSiteUrl("http://www.travelapp.example");
			 oks.setVenueName("Southeast in China");
			 oks.setVenueDescription("This is a beautiful place!");
			// 是否直接分享（true则直接分享）
			 oks.setSilent(false);
			 oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());
			// 启动分享GUI
			oks.show(getActivity());
		}else {
			Toast.makeText(getActivity(), "截屏失败", Toast.LENGTH_SHORT).show();
		}
    } catch (FileNotFoundException e) {
        e.printStackTrace();
    }
}


/**
 * Loads the list page used by onCreateView and the footer. It sends lastTerminalId, startIndex,
 * userId and length, parses the reply with Gson into year groups, and flattens them into listData.
 */
private class MyTaskNew extends AsyncTask<String, String, String>{

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mProgressBar.setVisibility(View.VISIBLE);
		mLoadMoreTV.setText(R.string.jiazaizhong);
		isLoading = true;
	}

	@Override
	protected String doInBackground(String... arg0) {
		JSONObject json = new JSONObject();
		String result = null;
		try {
			json.put("lastTerminalId", lastTerminalId);
			json.put("startIndex",startIndex);
			json.put("userId", userId);
			json.put("length", length);
			result = HttpUtils.getResult(getActivity(), "findUserMileageList.action", json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		mProgressBar.setVisibility(View.GONE);
		isLoading = false;
		if (!"".equals(result) && null != result ) {
			try {
				Gson gson = new Gson();
				// A malformed response makes Gson throw, which the catch below only logs, leaving
				// the footer text as set in onPreExecute.
				UserMileage userMileage = gson.fromJson(result, UserMileage.class);
				if (userMileage.error == 0) {
					 ArrayList<Lists> list = userMileage.list;
					 // An empty page hides the footer, and with it the only control that requests
					 // more pages.
					 if (list.size() == 0) {
                         mLoadMoreTV.setText(R.string.jiazaiwanbi);
                         mFootView.setVisibility(View.GONE);
                         Toast.makeText(getActivity(), R.string.jiazaiwanbi, Toast.LENGTH_SHORT).show(); 
                     } else {
                         mLoadMoreTV.setText(R.string.jiazaigengduo);
                     }
					 for (int i=0;i<list.size();i++) {
						String year = list.get(i).year;
						 ArrayList<Datas>	data	= userMileage.list.get(i).data;
						 for (int j = 0;j < data.size();j++) {
							 FootPrint fp = new FootPrint();
							 // All image URLs the server sent are kept, with no cap.
							 fp.logImages = data.get(j).imageUrls;
							 fp.logContent = data.get(j).logContent;
							 fp.startDate = data.get(j).startDate;
							 fp.travelContent = data.get(j).travelContent;
							 fp.id = data.get(j).mileageId;
							 fp.type = data.get(j).type;
							 fp.footPrintXingcheng = data.get(j).distance;
							 // 同一年份只在该年第一条数据上显示
							 if (j == 0) {
								 // Example: page one ends with a group for year Y. If page two
								 // opens with Y again, its first item gets "-1", so no second Y
								 // header appears; a new year shows its header on the first item
								 // only.
								 if (year.equals(fenye_last_yeah)) {
									 fp.year = "-1";
								 } else {
								     fp.year = year;
								}
							} else {
								fp.year = "-1";
							}
							listData.add(fp);
						 }
						// Updated after each group, so the last group's year carries over to the
						// next page.
						fenye_last_yeah = year;
					 }
					// The adapter is refreshed once after every group has been appended.
					mAdapter.setListData(listData);
				} else {
					mLoadMoreTV.setText(R.string.jiazaishibeidianjichongxinjiazai);
				} 
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			mLoadMoreTV.setText(R.string.jiazaishibeidianjichongxinjiazai);
		}
	}
}

}
