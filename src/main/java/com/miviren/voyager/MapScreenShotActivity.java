/*
 * Draws a start and an end point joined by a straight blue line on an AMap map. It then saves a
 * picture of the map as a PNG on external storage and shares it with the intent's text. onCreate
 * reads the intent extras and registers onMapLoaded. onMapLoaded draws the map and posts message 0
 * one second later. The handler then asks the map for a screenshot. onMapScreenShot writes the
 * file, keeps its path in a field, and picks a share mode from shareUserAlert. share reads that
 * path and content. A broadcast with the screenshot action finishes the activity.
 */
package com.miviren.voyager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeDemo;
import cn.sharesdk.onekeyshare.ShareCore;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.weibo.TencentWeibo;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MapScreenShotActivity extends FragmentActivity implements
		AMap.OnMapLoadedListener, AMap.OnMapScreenShotListener,
		AMap.OnCameraChangeListener {
	/**
	 * Taken from mapView once in init; null until then.
	 */
	private AMap aMap;
	private MapView mapView;
	/**
	 * Shown as the titles of the start and end markers.
	 */
	String startAddress = "", endAddress = "";
	/**
	 * Text passed to the share builder by share.
	 */
	String content = "";
	double[] startarray, endarray;
	/**
	 * Share mode from the intent. 1 silently shares to each Weibo platform that
	 * ShareCore.canAuthorize accepts. 2 opens the share dialog. 3 silently shares to each Weibo
	 * platform whose isValid is true, then also opens the dialog. Any other value saves the
	 * picture without sharing.
	 */
	int shareUserAlert;
	boolean isFoot;
	/**
	 * Lets another component close this screen by sending the action registered in onResume.
	 */
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			MapScreenShotActivity.this.finish();
		}
	};
	private TextView tvAddPlan;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mapscreenshot);
		// Each array holds latitude and longitude; either is null when its place was not found,
		// and onMapLoaded then draws nothing.
		startarray = getIntent().getDoubleArrayExtra("startarray");
		endarray = getIntent().getDoubleArrayExtra("endarray");
		startAddress = getIntent().getStringExtra("startAddress");
		endAddress = getIntent().getStringExtra("endAddress");
		content = getIntent().getStringExtra("content");
		// With no extra, mode 2 applies, so the share dialog opens after the capture.
		shareUserAlert = getIntent().getIntExtra("shareUserAlert", 2);
		isFoot = getIntent().getBooleanExtra("isFoot", false);
		tvAddPlan = (TextView) findViewById(R.id.tvAddPlan);
		if (isFoot) {
			tvAddPlan.setText("添加行程行程");
		}
		ShareSDK.initSDK(this);
		mapView = (MapView) findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);// 此方法必须调用
		// Registers this activity with OnthewayApp; onDestroy removes it again.
		OnthewayApp.add(MapScreenShotActivity.this);
		init();

	}

	/**
	 * 初始化AMap对象
	 */
	private void init() {
		if (aMap == null) {
			aMap = mapView.getMap();
		}

		// Drawing and the screenshot both start from onMapLoaded, so without this listener nothing
		// is captured or shared.
		aMap.setOnMapLoadedListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.android.voayeger.screenshot");
		// Registered on each resume but unregistered only in onDestroy.
		registerReceiver(myReceiver, filter);
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		// Drops a pending message 0, so getMapScreenShot is not called on a map that has already
		// been destroyed.
		mhandler.removeMessages(0);
		OnthewayApp.remove(MapScreenShotActivity.this);
		unregisterReceiver(myReceiver);
	}

	@Override
	public void onMapLoaded() {
		// A route added although a place was not found has no points to draw or share.
		if (startarray == null || endarray == null) {
			return;
		}
		// Each marker icon is the marker layout inflated as a view, titled with its address. The
		// end marker swaps its image for the end drawable.
		View view = getLayoutInflater().inflate(R.layout.marker, null);
		TextView tvContent = (TextView) view.findViewById(R.id.marker_title);
		if (tvContent != null) {
			tvContent.setText(startAddress);
		}
		aMap.addMarker(new MarkerOptions()
				.position(new LatLng(startarray[0], startarray[1])).draggable(
						true).icon(BitmapDescriptorFactory.fromView(view)));

		View view1 = getLayoutInflater().inflate(R.layout.marker, null);
		TextView tvContent1 = (TextView) view1.findViewById(R.id.marker_title);
		ImageView ivMap = (ImageView) view1.findViewById(R.id.ivMap);
		ivMap.setImageResource(R.drawable.end);
		if (tvContent1 != null) {
			tvContent1.setText(endAddress);
		}
		aMap.addMarker(new MarkerOptions()
				.position(new LatLng(endarray[0], endarray[1])).draggable(true)
				.icon(BitmapDescriptorFactory.fromView(view1)));
		// A straight segment between the two points, not a route following roads.
		aMap.addPolyline((new PolylineOptions())
				.add(
						new LatLng(startarray[0], startarray[1]),
						new LatLng(endarray[0], endarray[1])).color(
						Color.BLUE).width(5));
		// The bounds include both ends and points 2 degrees north of them, so the padded area
		// stays wider than the two endpoints alone, e.g. start at 30.0 also includes 32.0.
		LatLngBounds bounds = new LatLngBounds.Builder().include(
				new LatLng(startarray[0], startarray[1])).include(
				new LatLng(endarray[0], endarray[1])).include(
				new LatLng(startarray[0] + 2, startarray[1])).include(
				new LatLng(endarray[0] + 2, endarray[1])).build();
		// Fits the bounds into the view with 10 pixels of padding.
		aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 10));
		// Capture is deferred by 1000 ms after the camera move instead of running at once, giving
		// the map time to redraw at the new position.
		mhandler.sendEmptyMessageDelayed(0, 1000);
	}

	/**
	 * Only message 0 does anything: it requests the map screenshot, delivered to onMapScreenShot.
	 */
	Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				aMap.getMapScreenShot(MapScreenShotActivity.this);
				break;

			default:
				break;
			}

		};
	};
	/**
	 * Set by onMapScreenShot and read by share as the image path, so sharing needs a saved capture
	 * first.
	 */
	String path;

	@Override
	public void onMapScreenShot(Bitmap bitmap) {
		// The name uses the time to the second, so two captures in the same second write the same
		// file.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		path = Environment.getExternalStorageDirectory() + "/test_"
				+ sdf.format(new Date()) + ".png";
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(path);
			// b reports whether the bitmap was written; on false, a failure toast and the return
			// skip all sharing.
			boolean b = bitmap.compress(Bitmap.CompressFormat.PNG, 75, fos);
			try {
				fos.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (b)
				Toast.makeText(MapScreenShotActivity.this, "截屏成功",
						Toast.LENGTH_SHORT).show();
			else {
				Toast.makeText(MapScreenShotActivity.this, "截屏失败",
						Toast.LENGTH_SHORT).show();
				return;
			}
			// Modes 1 and 3 pass 1 to share, which makes it silent for the named platform. Mode 2
			// opens the dialog without a fixed platform.
			if (shareUserAlert == 1) {
				Platform tencentWeibo = ShareSDK.getPlatform(
						MapScreenShotActivity.this, TencentWeibo.NAME);
				Platform weibo = ShareSDK.getPlatform(
						MapScreenShotActivity.this, SinaWeibo.NAME);
				if (ShareCore.canAuthorize(MapScreenShotActivity.this,
						tencentWeibo.getName())) {
					share(1, tencentWeibo.getName());
				}
				if (ShareCore.canAuthorize(MapScreenShotActivity.this,
						weibo.getName())) {
					share(1, weibo.getName());
				}
			} else if (shareUserAlert == 2) {
				share(2, null);
			} else if (shareUserAlert == 3) {
				Platform tencentWeibo = ShareSDK.getPlatform(
						MapScreenShotActivity.this, TencentWeibo.NAME);
				Platform weibo = ShareSDK.getPlatform(
						MapScreenShotActivity.this, SinaWeibo.NAME);
				if (tencentWeibo.isValid()) {
					share(1, tencentWeibo.getName());
				}
				if (weibo.isValid()) {
					share(1, weibo.getName());
				}
				share(2, null);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

	}

	/**
	 * The parameters shadow the field of the same name and the Platform class. Modes 1 and 3 post
	 * silently to the named platform. Mode 2 shows the chooser. Any other mode leaves silent
	 * unset.
	 */
	public void share(int shareUserAlert, String Platform) {
		OnekeyShare oks = new OnekeyShare();
		oks.setNotification(R.drawable.lancher, getResources().getString(
				R.string.app_name));

		oks.setAddress("12345678901");
		oks.setTitle("行者行程");
		oks.setTitleUrl("http://www.trip-share.example");
		oks.setText(content);
		oks.setImagePath(path);
		oks.setUrl("http://www.trip-share.example");
		oks.setComment(getResources().getString(R.string.share));
		oks.setSite(getResources().getString(R.string.app_name));
		oks.setSiteUrl("http://www.trip-share.example");
		oks.setVenueName("Southeast in China");
		oks.setVenueDescription("This is a beautiful place!");
		if (shareUserAlert == 1 || shareUserAlert == 3) {
			oks.setSilent(true);
			oks.setPlatform(Platform);
		} else if (shareUserAlert == 2) {
			oks.setSilent(false);
		}
		// 启动分享GUI
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());
		oks.show(MapScreenShotActivity.this);
	}

	@Override
	public void onCameraChange(CameraPosition arg0) {

	}

	@Override
	public void onCameraChangeFinish(CameraPosition position) {
		System.out.println("zoom>>>" + position.zoom);
	}

}
