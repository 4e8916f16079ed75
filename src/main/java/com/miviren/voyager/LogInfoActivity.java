/*
 * Shows one trip's detail screen: a header with route, distance, start date and tags, above a
 * paged list of log entries that merges entries stored in the local database with pages fetched
 * from the server. MyTask drives loading: it sends a cursor (lastTerminalId), the journey id and a
 * page size of 18, then in onPostExecute re-reads the local entries (owner only), fills the header
 * from the response and appends the server entries. The list footer works as a load-more button, a
 * status label and, for the owner, an add-log entry. A broadcast receiver, registered only between
 * onResume and onPause, reacts to upload results by refreshing local rows or by resetting paging
 * and reloading. Child activities report back through onActivityResult, keyed on result codes 200,
 * 20, 111 and 201.
 */
package com.miviren.voyager;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.miviren.voyager.adapter.AddPlanFinishAdapter;
import com.miviren.voyager.adapter.LogInfoAdapter;
import com.miviren.voyager.adapter.PopTripAdapter;
import com.miviren.voyager.bean.Comment;
import com.miviren.voyager.bean.FootPrint;
import com.miviren.voyager.bean.LogInfo;
import com.miviren.voyager.bean.Same;
import com.miviren.voyager.bean.TripLog;
import com.miviren.voyager.sql.LogInfoBiz;
import com.miviren.voyager.utils.ContastUtil;
import com.miviren.voyager.utils.HttpUtils;
import com.miviren.voyager.utils.ShareUtil;
import com.miviren.voyager.view.ScrollGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogInfoActivity extends BaseActivity1 {
	/**
	 * Paging cursor sent as lastTerminalId. It starts at 0 for the first page, follows the id of
	 * the last server entry parsed in each page, and returns to 0 only in the receiver's success
	 * branch.
	 */
	private int lastTerminalId = 0;
	/**
	 * Page size sent to the server. A page with fewer entries than this marks the end of the data
	 * (isFinished).
	 */
	private final int length = 18;
	private PopupWindow popupWindow;
	private ListView lvInfo;
	private ImageView ivEditFoot;
	private ImageView ivBack;
	private RelativeLayout rllogtop;
	private FootPrint mFootPrint;
	/**
	 * List shared with mAdapter: local database entries first, then all server entries loaded so
	 * far. It is rebuilt by clearing and re-adding rather than edited in place.
	 */
	private ArrayList<TripLog> mListData;
	private ArrayList<TripLog> mDataBaseData; // 数据库里面的数据
	/**
	 * Grows with every server page and is not cleared by MyTask. Each load re-adds the whole of it
	 * to mListData after onPreExecute has emptied that list, so the screen shows every page
	 * fetched so far.
	 */
	private ArrayList<TripLog> mNetWorkData; // 从网络上面获取的数据

	private LinearLayout mFootView;
	private ProgressBar mProgressBar;
	private RelativeLayout pull_to_refresh_header;
	private TextView mLoadMoreTV;
	private LogInfoAdapter mAdapter;
	private LogBroadCastReceiver reCeiver;
	/**
	 * Set in onPreExecute and cleared in onPostExecute. The footer click skips starting a task
	 * while it is set, so footer taps never run two loads at once.
	 */
	private boolean isLoading;
	/**
	 * Once true, footer taps stop loading and, for the owner, can open AddLogActivity instead.
	 */
	private boolean isFinished; // 记录是否已经加载完全部数据,默认为false
	/**
	 * Mirrors the adapter's delete mode, which the first popup item toggles.
	 */
	private boolean isDelete;
	private TextView trafficTextView;
	private int sex;
	private DisplayImageOptions options;
	/**
	 * Set only when the caller passed the Addlog extra. MyTask then uses journeyId instead of
	 * mFootPrint.id for both the server request and the database lookup.
	 */
	private boolean addLog;
	private LinearLayout trafficLayout;
	/**
	 * Also decides whether local database entries are merged in and whether the bottom bars can
	 * show.
	 */
	private boolean isMy = false; // 是否是我的星途

	private boolean isfromdynamic = false;
	/**
	 * Stays -1 when no userId extra was passed. Report includes userId in its request only when
	 * this is not -1.
	 */
	private int otherId;
	
	private ScrollGridView gvLogInfo;
	private AddPlanFinishAdapter adapter;
	
	private int journeyId;

	private LinearLayout llbottom;
	/**
	 * Caller's list position. It is returned unchanged with result code 20 when the user confirms
	 * deleting the trip.
	 */
	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loginfo);
		((ImageView) findViewById(R.id.pictruebtn_302)).setAlpha(60);
		OnthewayApp.add(this);
		// The loading, empty-URI and failure states all show the same placeholder. Images are
		// cached in memory and on disk, and EXIF orientation is honoured.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.loading_pic)
				.showImageForEmptyUri(R.drawable.loading_pic)
				.showImageOnFail(R.drawable.loading_pic).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true).build();
		ShareSDK.initSDK(this);
		// addLog and journeyId are read only when the Addlog key is present. Otherwise addLog
		// stays false and the trip id comes from the footprint extra.
		if(getIntent().getExtras().containsKey("Addlog")){
			addLog = getIntent().getBooleanExtra("Addlog", false);
			journeyId = getIntent().getIntExtra("JourId", 0);
		}
		// Must run before setListeners and MyTask, because both use the views, mFootPrint and
		// mAdapter that setUpView creates.
		setUpView();
		setListeners();
		// The receiver is created here but registered in onResume, so broadcasts sent while the
		// screen is paused are not received.
		reCeiver = new LogBroadCastReceiver();
		// First page load, with lastTerminalId still 0.
		new MyTask().execute("");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the unregister in onPause. The receiver is active only while the screen is
		// in the foreground.
		IntentFilter filter = new IntentFilter("com.miviren.voyager.log");
		this.registerReceiver(reCeiver, filter);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onPause() {
		super.onPause();
		this.unregisterReceiver(reCeiver);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		OnthewayApp.remove(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 200 re-reads the owner's local rows from the database and places them ahead of
		// the server rows already loaded, without a network call.
		if (resultCode == 200) {
			if (isMy) {
				mListData.clear();
				mDataBaseData.clear();
				LogInfoBiz lib = new LogInfoBiz(this);
				ArrayList<LogInfo> logInfos = (ArrayList<LogInfo>) lib
						.find(mFootPrint.id);
				// Copies the nine image-path slots in order and skips nulls, so photos holds 0 to
				// 9 entries. For example, if only paths 1 and 3 are set, photos has two entries in
				// that order.
				for (int i = 0; i < logInfos.size(); i++) {
					LogInfo info = logInfos.get(i);
					TripLog log = new TripLog();
					log.photos = new ArrayList<String>();
							if (info.getImagePath1() != null)
								log.photos.add(info.getImagePath1());
							if (info.getImagePath2() != null)
								log.photos.add(info.getImagePath2());
							if (info.getImagePath3() != null)
								log.photos.add(info.getImagePath3());
							if(info.getImagePath4() != null){
								log.photos.add(info.getImagePath4());
							}
							if(info.getImagePath5() != null){
								log.photos.add(info.getImagePath5());
							}
							 if(info.getImagePath6() != null){
								 log.photos.add(info.getImagePath6());
							 }
							 if(info.getImagePath7() != null){
								 log.photos.add(info.getImagePath7());
							 }
							 if(info.getImagePath8() != null){
								 log.photos.add(info.getImagePath8());
							 }
							 if(info.getImagePath9() != null){
								 log.photos.add(info.getImagePath9());
							 }
					log.commentNum = 0;
					log.id = info.getJourneyId();
					log.likeNum = 0;
					log.publishTime = info.getDate();
					// Local rows are marked not clickable and get zero comment and like counts.
					// Server rows are marked clickable.
					log.isAbleClick = false;
					log.logContent = info.getLogContent();
					log.sqlId = info.getId();
					mDataBaseData.add(log);
				}
				mListData.addAll(mDataBaseData);
				mListData.addAll(mNetWorkData);
				mAdapter.setListData(mListData);
			}
		}else if (20 == resultCode) {
			Comment comment = (Comment) data.getExtras().getSerializable("comment");
			int userlogid = data.getIntExtra("userlogid", 0);
			int position = data.getIntExtra("position", 0);
			if(mAdapter != null){
				mAdapter.notifPin(userlogid, position);
			}
		}else if (111 == resultCode) {
			Intent routeData = new Intent();
			int routedistance = data.getIntExtra("routedistance", 0);
			routeData.putExtra("routedistance", routedistance);
			setResult(200, data);
			finish();
		}else if(resultCode == 201){
			String imageUrl = data.getStringExtra("path");
			String content = data.getStringExtra("Content");
			initImagePath();
			ShareUtil.showShare(true, null,this, TEST_IMAGE, content, imageUrl,
					null);
		}
	}

	/**
	 * Static, so every instance shares it. initImagePath overwrites it and sets it to null when
	 * preparing the file throws.
	 */
	public static String TEST_IMAGE;
	private static final String FILE_NAME = "/b.jpg";
	
	// 初始化要分享的图片
	private void initImagePath() {
		// Uses external storage when it is mounted and exists, otherwise the app's private files
		// directory. The launcher icon is written as a quality-100 JPEG only when the file is
		// missing, so an existing file at that path is reused as it is. Any Throwable clears
		// TEST_IMAGE.
		try {
			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())
					&& Environment.getExternalStorageDirectory().exists()) {
				TEST_IMAGE = Environment.getExternalStorageDirectory()
						.getAbsolutePath() + FILE_NAME;
			} else {
				TEST_IMAGE = getApplicationContext().getFilesDir()
						.getAbsolutePath() + FILE_NAME;
			}
			File file = new File(TEST_IMAGE);
			if (!file.exists()) {
				file.createNewFile();
				Bitmap pic = BitmapFactory.decodeResource(getResources(),
						R.drawable.lancher);
				FileOutputStream fos = new FileOutputStream(file);
				pic.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
			}
		} catch (Throwable t) {
			t.printStackTrace();
			TEST_IMAGE = null;
		}
	}
	
	private void setListeners() {
		ivEditFoot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The owner gets the management popup. Anyone else gets the report confirmation.
				if (isMy) {
					// 显示popWindow
					showPopUp();
				} else {
					// 弹出AlertDialog
					showListDialog();
				}
			}
		});
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If the screen was opened with the addTrip extra, Back opens MyFootActivity as
				// the owner's list and closes this screen. Otherwise it closes with result 404.
				if(getIntent().getExtras().containsKey("addTrip")){
					Intent intent = new Intent(LogInfoActivity.this,MyFootActivity.class);
					intent.putExtra("addTrip", true);
					intent.putExtra("isMy", true);
					startActivity(intent);
					finish();
				}else {
					setResult(404);
					finish();
				}
			}
		});

		pull_to_refresh_header.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// While more pages remain, a tap starts a load unless one is already running.
				// After the end is reached, only the owner acts, and only when the label shows the
				// add-log text set for an empty first page. AddLogActivity's result then comes
				// back through onActivityResult.
				if (!isFinished) {
					if (!isLoading) {
						new MyTask().execute("");
					}
				} else {
					if (isMy) {
						if(mLoadMoreTV.getText().toString().equals(getString(R.string.tianjiaxinrizhi))){
							Intent intent = new Intent(LogInfoActivity.this,
									AddLogActivity.class);
							intent.putExtra("journeyId", mFootPrint.id);
							intent.putExtra("footprint", mFootPrint);
							intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							startActivityForResult(intent, 0);
						}
					}
				}
			}
		});
	}

	/**
	 * Confirming starts the Report task. Cancelling only closes the dialog.
	 */
	private void showListDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("你确定要举报该用户的日志吗？");
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 发一个请求
						new Report().execute("");
					}
				});
		builder.setNegativeButton("取消", null);
		builder.create().show();
	}

	private void showPopUp() {
		// The popup and its list are rebuilt on every call. The item positions below match the
		// order in which the three Same entries are added to the list.
		LinearLayout popLinearLayout = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.poplist, null);
		ListView lv = (ListView) popLinearLayout.findViewById(R.id.lvPopList);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				popupWindow.dismiss();
				switch (position) {
				case 0:
					// Item 0 flips the adapter between normal and delete mode and keeps isDelete
					// in step.
					if (!isDelete) {
						mAdapter.isDelete(true);
						isDelete = true;
					} else {
						mAdapter.isDelete(false);
						isDelete = false;
					}
					break;
				case 1:
					Intent intent = new Intent(LogInfoActivity.this,AddTripActivity.class);
					intent.putExtra("isFromPlanInfo", true);
					intent.putExtra("footprint", mFootPrint);
					startActivity(intent);
					break;
				// Confirming sends no request from here. It only returns result 20 with the
				// caller's position and finishes.
				case 2:
					// 确认删除
					Dialog alertDialog = new AlertDialog.Builder(
							LogInfoActivity.this)
							.setTitle(R.string.tips)
							.setMessage(R.string.quedingshanchuzuji)
							.setPositiveButton(R.string.queding,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface arg0, int arg1) {
											Intent data = new Intent();
											data.putExtra("position", LogInfoActivity.this.position);
											LogInfoActivity.this.setResult(20, data);
											LogInfoActivity.this.finish();
										}
									})
							.setNegativeButton(R.string.quxiao,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									}).create();// 创建对话框
					alertDialog.show();// 显示对话框
					break;
				}
			}
		});
		// Fixed width of 200 px. The height wraps the three rows.
		popupWindow = new PopupWindow(popLinearLayout, 200,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		ArrayList<Same> sames = new ArrayList<Same>();
		Same same = new Same();
		same.setId(R.drawable.deletetriplog);
		same.setName("删除日志");
		Same same1 = new Same();
		same1.setId(R.drawable.edittrip);
		same1.setName("编辑行程");
		Same same2 = new Same();
		same2.setId(R.drawable.deletetrip);
		same2.setName("删除行程");
		sames.add(same);
		sames.add(same1);
		sames.add(same2);
		PopTripAdapter popAdapter = new PopTripAdapter(this, sames);
		lv.setAdapter(popAdapter);
		// A PopupWindow dismisses on outside touches only when it is focusable, outside-touchable
		// and has a background drawable, so all three settings are needed.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// 设置允许在外点击消失
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// rllogtop only supplies the window token. The popup is placed from the window's top-right
		// corner with offsets -5 and 100.
		popupWindow.showAtLocation(rllogtop, Gravity.RIGHT
				| Gravity.TOP, -5, 100);
	}

	private TextView tvLogXingCheng;
	private TextView etEndress;
	private TextView tvLogJuLi;
	private TextView tvTime;
	private TextView tvTripContent;
	private LinearLayout ll_bottom;
	private ImageView ivPartner;
	private ImageView ivYuDing;
	private ImageView ivPicture;

	private void setUpView() {
		lvInfo = (ListView) findViewById(R.id.lvLogInfo);
		ivEditFoot = (ImageView) findViewById(R.id.ivEditFoot);
		ivBack = (ImageView) findViewById(R.id.ivBack);
		llbottom = (LinearLayout) findViewById(R.id.llbottom);
		// The bottom bar opens AddLogActivity with request code 0, like the footer's add-log
		// action.
		llbottom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(LogInfoActivity.this,
						AddLogActivity.class);
				intent.putExtra("journeyId", mFootPrint.id);
				intent.putExtra("footprint", mFootPrint);
				startActivityForResult(intent, 0);
			}
		});
		rllogtop = (RelativeLayout) findViewById(R.id.rllogtop);
		// Trip header. It is added to the list as a header view below, so it scrolls with the
		// entries.
		View view = LayoutInflater.from(this).inflate(R.layout.tripheadinfo,
				null);
		// The footprint extra is needed: mFootPrint is dereferenced throughout, for example for
		// its id.
		mFootPrint = (FootPrint) getIntent().getSerializableExtra("footprint");
		isfromdynamic = getIntent().getBooleanExtra("isfromdynamic", false);
		otherId = getIntent().getIntExtra("userId", -1);
		sex = getIntent().getIntExtra("sex", 0);
		isMy = getIntent().getBooleanExtra("isMy", false);
		// Falls back to the field's current value, which is 0 on a fresh instance.
		position = getIntent().getIntExtra("position", position);
		tvLogXingCheng = (TextView) view.findViewById(R.id.tvLogXingCheng);
		etEndress = (TextView) view.findViewById(R.id.etEndress);
		tvLogJuLi = (TextView) view.findViewById(R.id.tvLogJuLi);
		tvTime = (TextView) view.findViewById(R.id.tvTime);
		trafficLayout = (LinearLayout) view.findViewById(R.id.trafficLayout);
		trafficTextView = (TextView) view.findViewById(R.id.traffic);
		tvTripContent = (TextView) view.findViewById(R.id.tvTripContent);
		// The footer holds the load-more label, the progress bar, the tappable status row and a
		// bottom bar with three action icons.
		mFootView = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.refresh_footer_310, null);
		mLoadMoreTV = (TextView) mFootView.findViewById(R.id.loadmore);
		mProgressBar = (ProgressBar) mFootView.findViewById(R.id.progress);
		ll_bottom = (LinearLayout) mFootView.findViewById(R.id.ll_bottom);
		pull_to_refresh_header = (RelativeLayout) mFootView.findViewById(R.id.pull_to_refresh_header);

		ivPartner = (ImageView) mFootView.findViewById(R.id.ivPartner);
		ivYuDing = (ImageView) mFootView.findViewById(R.id.ivYuDing);
		ivPicture = (ImageView) mFootView.findViewById(R.id.ivPicture);
		ivPartner.setOnClickListener(yuding_tonglu_paizao);
		ivYuDing.setOnClickListener(yuding_tonglu_paizao);
		ivPicture.setOnClickListener(yuding_tonglu_paizao);
		
		// Non-owners never see either bottom bar. MyTask can show llbottom again, but only for the
		// owner.
		if (!isMy) {
			llbottom.setVisibility(View.GONE);
			ll_bottom.setVisibility(View.GONE);
		}
		gvLogInfo = (ScrollGridView) view.findViewById(R.id.gvLogInfo);
		// The header and footer are added before setAdapter, which older ListView versions
		// require.
		lvInfo.addFooterView(mFootView);
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(this);
		sp.getInt(ContastUtil.userManageId, -1);

		lvInfo.addHeaderView(view);
		mListData = new ArrayList<TripLog>();
		mDataBaseData = new ArrayList<TripLog>();
		mNetWorkData = new ArrayList<TripLog>();
		ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
		// The adapter receives the same mListData instance, and isMy controls owner-only row
		// behaviour.
		mAdapter = new LogInfoAdapter(this, lvInfo, mListData, isMy, false,
				options, animateFirstListener);
		lvInfo.setAdapter(mAdapter);
		lvInfo.setCacheColorHint(0);
		
		// The tag grid starts empty. MyTask fills it via changeData after each response.
		adapter = new AddPlanFinishAdapter(this,false);
		gvLogInfo.setAdapter(adapter);
	}
	
	/**
	 * One listener for the three footer icons, dispatched by view id.
	 */
	private View.OnClickListener yuding_tonglu_paizao = new View.OnClickListener() {

		@Override
		public void onClick(View view) {

			switch (view.getId()) {

			case R.id.ivPartner:

				// Opens the partner list for this trip's start address, end address and journey
				// id.
				Intent intent = new Intent(LogInfoActivity.this, PartyerListActivity.class);
				intent.putExtra("from", mFootPrint.startAddress);
				intent.putExtra("to", mFootPrint.endAddress);
				intent.putExtra("journeyId", mFootPrint.id);
				startActivity(intent);

				break;
			case R.id.ivYuDing:
				// WebView

				Intent it = new Intent(LogInfoActivity.this, BrowserActivity.class);
				// The booking page gets the current city and coordinates only if lon, lat and city
				// are all known. Otherwise it sends an empty city and 200 for both coordinates.
				// The distance is divided by 1000, the same value the header shows in km.
				if (OnthewayApp.lon != null && OnthewayApp.lat != null && OnthewayApp.city != null) {
					
					it.putExtra(
							"str_url",
							"http://www.voyager.example:8088/onTheWay/yuding?&journeyId="
									+ mFootPrint.id + "&city="+OnthewayApp.city+"&nowlat="+OnthewayApp.lat+"&nowlng="+OnthewayApp.lon+"&distance="
									+ mFootPrint.footPrintXingcheng / 1000);
					
				} else {
					it.putExtra(
							"str_url",
							"http://www.voyager.example:8088/onTheWay/yuding?&journeyId="
									+ mFootPrint.id + "&city=&nowlat=200&nowlng=200&distance="
									+ mFootPrint.footPrintXingcheng / 1000);
				}
				
				startActivity(it);
				break;
			// Same action as the footer's add-log entry. It uses request code 0, so the result
			// reaches onActivityResult.
			case R.id.ivPicture:
				
				Intent addLogIntent = new Intent(LogInfoActivity.this, AddLogActivity.class);
				addLogIntent.putExtra("journeyId", mFootPrint.id);
				addLogIntent.putExtra("footprint", mFootPrint);
				startActivityForResult(addLogIntent, 0);
				
				
				break;
			default:
				break;
			}
		}
	};
	
	
	
	/**
	 * Compares a yyyy-MM-dd string with today's date. It returns true when the date is earlier or
	 * either parse fails, and false when it is today or later. For example, yesterday's date gives
	 * true, while today's date gives false through the string check alone, without parsing.
	 */
	private boolean dateJudge(String date) {
		boolean isVisable = false;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		// 当前时间
		String nowDate = sdf.format(new Date());
		// 判断是否为同一天
		if (!nowDate.equals(date)) {
			// 目标天
			Date d = null;
			// 当前天
			Date n = null;
			try {
				d = sdf.parse(date);
				n = sdf.parse(nowDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// 两个日期都解析成功时比较先后
			if (n != null && d != null) {
				// 目标天在当前天之后
				if (n.before(d)) {
					isVisable = false;
				} else {
					// 目标天在当前天之前
					isVisable = true;
				}
			} else {
				// Any unparseable input, such as a value in another format, counts as an earlier
				// date.
				isVisable = true;
			}
		}
		return isVisable; // 目标天早于当天或无法解析时返回true
	}

	/**
	 * Fades in an image only the first time its URI is displayed.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static, so it is shared by every list and screen instance for the life of the process.
		 * The synchronized wrapper guards concurrent add and contains calls.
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
					// 500 ms fade. Repeat displays of the same URI, for example after scrolling
					// back, appear without animation.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	// 加载本地数据库或者从网络获取数据
	private class MyTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The display list is emptied before every load. onPostExecute rebuilds it from the
			// local rows plus all server pages so far.
			mListData.clear();
			mAdapter.notifyDataSetChanged();
			mProgressBar.setVisibility(View.VISIBLE);
			mLoadMoreTV.setText(R.string.jiazaizhong);
			isLoading = true;
		}

		@Override
		protected String doInBackground(String... params) {
			// Request body: cursor, journey id and page size. A JSONException is printed and null
			// is returned, which onPostExecute treats as a failed load.
			JSONObject json = new JSONObject();
			String result = null;
			try {
				json.put("lastTerminalId", lastTerminalId);
				if(addLog){
					json.put("journeyId", journeyId);
				}else {
					json.put("journeyId", mFootPrint.id);
				}
				json.put("length", length);
				result = HttpUtils.getResult(LogInfoActivity.this,
						"findByMileageOrPlanId.action", json);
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

			// For the owner, local rows are re-read on every load and always come before server
			// rows. Unlike the server rows, they take isShow from the stored state.
			if (isMy) {
				mDataBaseData.clear();
				LogInfoBiz lib = new LogInfoBiz(LogInfoActivity.this);
				ArrayList<LogInfo> logInfos = new ArrayList<LogInfo>();
				if(addLog){
					logInfos  = (ArrayList<LogInfo>) lib.find(journeyId);
				}else {
					logInfos  = (ArrayList<LogInfo>) lib.find(mFootPrint.id);
				}
				for (int i = 0; i < logInfos.size(); i++) {
					LogInfo info = logInfos.get(i);
					TripLog log = new TripLog();
					log.photos = new ArrayList<String>();
							if (info.getImagePath1() != null)
								log.photos.add(info.getImagePath1());
							if (info.getImagePath2() != null)
								log.photos.add(info.getImagePath2());
							if (info.getImagePath3() != null)
								log.photos.add(info.getImagePath3());
							if(info.getImagePath4() != null){
								log.photos.add(info.getImagePath4());
							}
							if(info.getImagePath5() != null){
								log.photos.add(info.getImagePath5());
							}
							 if(info.getImagePath6() != null){
								 log.photos.add(info.getImagePath6());
							 }
							 if(info.getImagePath7() != null){
								 log.photos.add(info.getImagePath7());
							 }
							 if(info.getImagePath8() != null){
								 log.photos.add(info.getImagePath8());
							 }
							 if(info.getImagePath9() != null){
								 log.photos.add(info.getImagePath9());
							 }
					log.commentNum = 0;
					log.id = info.getJourneyId();
					log.likeNum = 0;
					log.publishTime = info.getDate();
					log.isShow = info.getState();
					log.isAbleClick = false;
					log.logContent = info.getLogContent();
					log.sqlId = info.getId();
					mDataBaseData.add(log);
				}
				mListData.addAll(mDataBaseData);
			}
			// An empty string and null both show the retry label. A nonzero error code does the
			// same. A malformed body only prints the exception, leaving the label as it was.
			if (!"".equals(result)) {
				if (null != result) {
					try {
						JSONObject obj = new JSONObject(result);
						Log.e("LOG", obj.toString());
						int error = obj.getInt("error");
						if (error == 0) {
							// Default label for a successful page. It is overwritten below when
							// the page turns out to be short.
							mLoadMoreTV.setText(R.string.jiazaigengduo);
							if (obj.has("startDate")) {
								mFootPrint.setOffDate = obj
										.getString("startDate");
							}
							if (obj.has("startAddress")) {
								mFootPrint.startAddress = obj
										.getString("startAddress");
							}
							if (obj.has("endAddress")) {
								mFootPrint.endAddress = obj
										.getString("endAddress");
							}
							if (obj.has("journeyComment")) {
								mFootPrint.journeyComment = obj
										.getString("journeyComment");
							}
							// The server sends one travel form, which is stored as a one-element
							// array.
							if (obj.has("travelForm")) {
								int[] travelForms = new int[1] ;
								mFootPrint.travelForms = travelForms;
								mFootPrint.travelForms[0] = obj.getInt("travelForm");
							}
							if(obj.has("distance")){
								mFootPrint.footPrintXingcheng = obj.getInt("distance");
							}
							// Tags replace mFootPrint.sames entirely. Each keeps its content text
							// and tagMileageId.
							if(obj.has("tags")){
								JSONArray js = obj.getJSONArray("tags");
								mFootPrint.sames = new Same[js.length()];
								for (int j = 0; j< js.length(); j++) {
									mFootPrint.sames[j] = new Same();
									mFootPrint.sames[j].setName(js.getJSONObject(j).getString("content"));
									mFootPrint.sames[j].setTagId(js.getJSONObject(j).getInt("tagMileageId"));
								}
							}
							if(obj.has("timeLine")){
								mFootPrint.type = obj.getInt("timeLine");
								obj.getInt("timeLine");
							}
							
							obj.has("travelForm");

							// Only an exactly empty comment hides the text view. Any other value
							// is shown.
							if ("".equals(mFootPrint.journeyComment)) {
								tvTripContent.setVisibility(View.GONE);
							} else {
								tvTripContent
										.setText(mFootPrint.journeyComment);
							}
							tvLogXingCheng.setText(mFootPrint.startAddress);
							etEndress.setText(mFootPrint.endAddress);
							tvLogJuLi.setText(mFootPrint.footPrintXingcheng
									/ 1000 + "km");
							// Start-date values "0" and "1" are mapped to fixed texts. Any other
							// value is shown with dashes changed to dots, so yyyy-MM-dd becomes
							// yyyy.MM.dd. dateJudge still receives the original dashed string, and
							// a date before today shows the owner's llbottom and hides the
							// footer's bottom bar.
							String startTime = mFootPrint.setOffDate;
							if (mFootPrint.setOffDate.equals("0")) {
								startTime = "忘记了";
							} else if (mFootPrint.setOffDate.equals("1")) {
								startTime = "不确定";
							}
							if (startTime.equals(getResources().getString(
									R.string.wangjile))) {
								tvTime.setText(getResources().getString(
										R.string.wangjile));
							} else if (startTime.equals("不确定")) {
								tvTime.setText("不确定");
							} else {
								tvTime.setText(startTime.replace("-", "."));
								if (dateJudge(startTime) && isMy) {
									llbottom.setVisibility(View.VISIBLE);
									ll_bottom.setVisibility(View.GONE);
								}
							}
							
							// Tags are copied into a LinkedList for the grid. With no tags the
							// grid is hidden, but changeData still receives the empty list.
							LinkedList<Same> sames = new LinkedList<Same>();
							if(mFootPrint.sames != null && mFootPrint.sames.length > 0){
								for (int i = 0; i < mFootPrint.sames.length; i++) {
									Same same = mFootPrint.sames[i];
									sames.add(same);
								}
							}else {
								gvLogInfo.setVisibility(View.GONE);
							}
							adapter.changeData(sames);
							
							// A missing logs array throws, and the JSONException is caught below
							// after the header has already been updated.
							JSONArray array = obj.getJSONArray("logs");
							// With 18 requested, 7 returned ends paging with the "done" label and
							// hides the tappable footer row. 0 returned shows the owner a black
							// add-log prompt, which the footer listener opens, and shows others
							// the empty label. A full page of 18 leaves more to load.
							if (array.length() < length) {
								isFinished = true;
								if(array.length() == 0){
									if(isMy){
										mLoadMoreTV.setTextColor(getResources().getColor(R.color.black));
										mLoadMoreTV.setText(R.string.tianjiaxinrizhi);
									}else {
										mLoadMoreTV.setText(R.string.zanwurizhi);
									}
								}else {
									mLoadMoreTV.setText(R.string.jiazaiwanbi);
									pull_to_refresh_header.setVisibility(View.GONE);
								}
							}
							// Each server entry is parsed with defaults for missing keys.
							// commentNum and logId are also stored in OnthewayApp, so after the
							// loop those hold the last entry's values.
							for (int i = 0; i < array.length(); i++) {
								TripLog tl = new TripLog();
								tl.photos = new ArrayList<String>();
								JSONObject json = array.getJSONObject(i);
								if (json.has("logContent")) {
									tl.logContent = json.getString("logContent");
								}
								if (json.has("publishTime")) {
									tl.publishTime = json
											.getString("publishTime");
								}
								if(json.has("commentNum")){
									tl.commentNum = json.getInt("commentNum");
									OnthewayApp.setCommentNum(tl.commentNum + "");
								}
								if (json.has("likeNum")) {
									tl.likeNum = json.getInt("likeNum");
								} else {
									tl.likeNum = 0;
								}
								if (json.has("logId")) {
									tl.id = json.getInt("logId");
									OnthewayApp.setLogId(tl.id + "");
								}
								// Server rows always start with isShow 0.
								tl.isShow = 0;
								if(json.has("socialShare")){
									JSONObject social = json.getJSONObject("socialShare");
									if(social.has("content")){
										tl.defaultContent = social.getString("content");
									}
								}
								if (json.has("imageUrls")) {
									JSONArray logAnnexs = json.getJSONArray("imageUrls");
									for (int j = 0; j < logAnnexs.length(); j++) {
										String url = logAnnexs.getString(j);
										tl.photos.add(url);
									}
								}
								tl.isAbleClick = true;
								// The cursor advances to each entry in turn, so the next request
								// continues after the last entry of this page.
								lastTerminalId = tl.id;
								mNetWorkData.add(tl);
							}
							// The whole accumulated server list is added after the local rows,
							// then handed to the adapter.
							mListData.addAll(mNetWorkData);
							mAdapter.setListData(mListData);
						} else {
							mLoadMoreTV
									.setText(R.string.jiazaishibeidianjichongxinjiazai);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					mLoadMoreTV
							.setText(R.string.jiazaishibeidianjichongxinjiazai);
				}
			}else {
				mLoadMoreTV.setText(R.string.jiazaishibeidianjichongxinjiazai);
			}
		}
	}

	// 接收自定义的广播
	public class LogBroadCastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The extra key is read as spelled, "seccess". A missing key counts as failure.
			boolean isSeccess = intent.getBooleanExtra("seccess", false);
			int id = intent.getIntExtra("id", 0);
			LogInfoBiz lib = new LogInfoBiz(LogInfoActivity.this);
			// On failure, the row with this id is updated in the database. Local rows are then
			// rebuilt, looked up by mFootPrint.id, and merged with the already loaded server rows,
			// with no network call.
			if (!isSeccess) {
				lib.update(id);
				mListData.clear();
				mDataBaseData.clear();
				LogInfoBiz dbBiz = new LogInfoBiz(LogInfoActivity.this);
				ArrayList<LogInfo> logInfos = (ArrayList<LogInfo>) dbBiz
						.find(mFootPrint.id);
				for (int i = 0; i < logInfos.size(); i++) {
					LogInfo info = logInfos.get(i);
					TripLog log = new TripLog();
					log.photos = new ArrayList<String>();
					if (info.getImagePath1() != null)
						log.photos.add(info.getImagePath1());
					if (info.getImagePath2() != null)
						log.photos.add(info.getImagePath2());
					if (info.getImagePath3() != null)
						log.photos.add(info.getImagePath3());
					if (info.getImagePath4() != null)
						log.photos.add(info.getImagePath4());
					if (info.getImagePath5() != null)
						log.photos.add(info.getImagePath5());
					if (info.getImagePath6() != null)
						log.photos.add(info.getImagePath6());
					if (info.getImagePath7() != null)
						log.photos.add(info.getImagePath7());
					if (info.getImagePath8() != null)
						log.photos.add(info.getImagePath8());
					if (info.getImagePath9() != null)
						log.photos.add(info.getImagePath9());
					log.commentNum = 0;
					log.id = info.getJourneyId();
					log.likeNum = 0;
					log.publishTime = info.getDate();
					log.isAbleClick = false;
					log.isShow = info.getState();
					log.logContent = info.getLogContent();
					log.sqlId = info.getId();
					mDataBaseData.add(log);
				}
				mListData.addAll(mDataBaseData);
				mListData.addAll(mNetWorkData);
				mAdapter.setListData(mListData);
			} else {
				// On success, the local row is deleted, all lists and the cursor are reset, and
				// loading restarts from the first page, so the uploaded entry arrives from the
				// server instead.
				lib.delete(id);
				mListData.clear();
				mNetWorkData.clear();
				mDataBaseData.clear();
				lastTerminalId = 0;
				new MyTask().execute("");
			}
		}

	}

	private class Report extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			JSONObject json = new JSONObject();
			String result = null;
			try {
				SharedPreferences sp = PreferenceManager
						.getDefaultSharedPreferences(LogInfoActivity.this);
				// The reporting user's id comes from preferences and is -1 if never stored. The
				// reported user's id is included only when the caller supplied it.
				int userId = sp.getInt(ContastUtil.userManageId, -1);
				if(otherId != -1){
					json.put("userId", otherId);
				}
				json.put("masterId", userId);
				json.put("reportType", "reportJourney");
				json.put("journeyId", mFootPrint.id);
				result = HttpUtils.getResult(LogInfoActivity.this,
						"report.action", json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null or empty response shows nothing to the user.
			if ("".equals(result) || null == result) {

			} else {
				try {
					JSONObject obj = new JSONObject(result);
					int error = obj.getInt("error");
					// Error codes 0, 1 and 2 each show their own toast. Any other code shows none.
					if (error == 0) {
						Toast.makeText(LogInfoActivity.this,
								R.string.jubaochenggongwomenhuijinkuaiheshi,
								2).show();
					} else if (error == 1) {
						Toast.makeText(LogInfoActivity.this,
								R.string.jubaoshibaiqingchongshi,
								2).show();
					} else if (error == 2) {
						Toast.makeText(LogInfoActivity.this,
								R.string.niyichenggongjubaogaiyonghu,
								2).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	}

}
