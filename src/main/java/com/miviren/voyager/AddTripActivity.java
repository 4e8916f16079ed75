/*
 * Lets a user create a trip (date, departure, destination, note and up to nine photos) or, in edit
 * mode, change an existing trip's date and note, then sends it to the server and can share it to
 * bound social accounts. onCreate sets up the views and starts two background fetches: the
 * server's current date, and the user's photo URL and mileage. Typing in the departure or
 * destination box starts a lookup thread; its result comes back through updateBarHandler, which
 * fills the suggestion list and sets startAddress or endAddress. Confirming runs addTripIsOk, then
 * CalculateAdressTask, then showDialog, AddFootPrintTaskNew and Post; edit mode goes to
 * UpdateFootPrintTaskNew instead. The shared state is fileSelectorList (photo paths plus a
 * trailing ADD_PIC placeholder), state (how the date compares with the server date), dateString
 * and mapMessages.
 */
package com.miviren.voyager;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.miviren.voyager.bean.Address;
import com.miviren.voyager.bean.FootPrint;
import com.miviren.voyager.bean.MapMessage;
import com.miviren.voyager.bean.Same;
import com.miviren.voyager.photoselection.PhotoSelectionActivity_;
import com.miviren.voyager.utils.ContastUtil;
import com.miviren.voyager.utils.DensityUtil;
import com.miviren.voyager.utils.GoogleMapUtil;
import com.miviren.voyager.utils.HttpUtils;
import com.miviren.voyager.utils.ShareUtil;
import com.miviren.voyager.view.ScrollGridView;
import com.talterel.library.music.http.volley.images.ImageCacheManager;
import com.talterel.library.music.http.volley.images.LocalImageView;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**添加行程
 * 
 */
public class AddTripActivity extends BaseActivity1 {
	
	/**
	 * Read from the intent in initData before the views are set up. When true, setUpView disables
	 * the address boxes and photo grid, updateView pre-fills them from footprint, and saving goes
	 * through UpdateFootPrintTaskNew instead of the add path.
	 */
	boolean isFromPlanInfo = false;
	/**
	 * The trip being edited, taken from the intent. Only the edit-mode branches read it:
	 * updateView, the update branch of Post, and UpdateFootPrintTaskNew.
	 */
	private FootPrint footprint;
	private ImageView ivBack;
	private EditText etContent;
	private TextView tvShare;
	private TextView tvDate;
	private LinearLayout llDate;
	private RelativeLayout rlStart;
	private RelativeLayout rlEnd;
	private AutoCompleteTextView searchText;// 输入搜索关键字
	private AutoCompleteTextView searchToText;// 输入搜索关键字
	private Button btnOk;
	private List<Address> startAddresss;
	private List<Address> endAddresss;
	/**
	 * Toggled by ivShareClick and tvShare. It sets the messageflag part sent by Post, and
	 * AddFootPrintTaskNew only tries the social platforms when it is true.
	 */
	boolean isShareClick = false;
	private ImageView ivShareClick;
	// 2表示没有写时间 1表示是未来时间 -1表示过去时间
	private int state = 2;
	// 异步加载地图开始点和终点的地址
	private Handler updateBarHandler = new Handler() {
		// Runs on the UI thread for results posted by the text-watcher threads. what 110 reports a
		// failed lookup; 0 fills the departure suggestions and 1 fills the destination
		// suggestions, both from the List<Address> in msg.obj.
		@Override
		public void handleMessage(Message msg) {
			// For message 110 obj is null; that is harmless because only cases 0 and 1 read the
			// list.
			List<Address> addresss = (List<Address>) msg.obj;
			switch (msg.what) {
				case 110:
					Toast.makeText(AddTripActivity.this, R.string.wangluoyichangtianjiashibai, Toast.LENGTH_LONG).show();
					break;
				case 0:
					// 输入开始点，自动出现提示tip列表
					if (addresss != null) {
						ArrayList<String> list2 = new ArrayList<String>();
						if (addresss.size() > 0) {
							for (int i = 0; i < addresss.size(); i++) {
								// Each suggestion is shortened for display: the country prefix is
								// removed, the four municipalities collapse to one word and long
								// region names become their short forms. list2 stays index-aligned
								// with addresss, which the map below depends on.
								String addr = addresss.get(i).formatted_address.replace("中国", "");
								if(addr.equals("北京市北京")){
									list2.add("北京");
								}else if(addr.equals("上海市上海")){
									list2.add("上海");
								}else if(addr.equals("天津市天津")){
									list2.add("天津");
								}else if(addr.equals("重庆市重庆")){
									list2.add("重庆");
								}else if(addr.contains("西藏自治区")){
									list2.add(addr.replace("西藏自治区", "西藏"));
								}else if(addr.contains("新疆维吾尔自治区")){
									list2.add(addr.replace("新疆维吾尔自治区", "新疆"));
								}else if(addr.contains("宁夏回族自治区")){
									list2.add(addr.replace("宁夏回族自治区", "宁夏"));
								}else if(addr.contains("广西壮族自治区")){
									list2.add(addr.replace("广西壮族自治区", "广西"));
								}else if(addr.contains("内蒙古自治区")){
									list2.add(addr.replace("内蒙古自治区", "内蒙古"));
								}else if(addr.equals("美利坚合众国")){
									list2.add(addr.replace("美利坚合众国", "美国"));
								}else if(addr.contains("(大不列颠)联合王国")){
									list2.add(addr.replace("(大不列颠)联合王国", "英国"));
								}else{
									list2.add(addr);
								}
							}
							AutoCompleteTextView actv = searchText;
							HashMap<String, Address> shown = new HashMap<String, Address>();
							// Filled from the last index down, so when two suggestions show the
							// same text the lower index is written last and wins. For example,
							// display strings [A, B, A] map A to addresss[0], not addresss[2]. The
							// map is stored as the view's tag so the item-click listener can turn
							// the chosen text back into an Address.
							for (int i = list2.size() - 1; i >= 0; i--) {
								shown.put(list2.get(i), addresss.get(i));
							}
							actv.setTag(shown);
							ArrayAdapter<String> aAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.route_inputs, list2);
							actv.setAdapter(aAdapter);
							aAdapter.notifyDataSetChanged();
							// Defaults the departure to the first result, so a user who types a
							// place but never taps a suggestion still has coordinates for the
							// distance step.
							startAddress=addresss.get(0);
						}
					}
					break;
				case 1:
					// 输入目的地，自动出现提示tip列表
					if (addresss != null) {
						ArrayList<String> list2 = new ArrayList<String>();
						if (addresss.size() > 0) {
							for (int i = 0; i < addresss.size(); i++) {
								String addr = addresss.get(i).formatted_address.replace("中国", "");
								if(addr.equals("北京市北京")){
									list2.add("北京");
								}else if(addr.equals("上海市上海")){
									list2.add("上海");
								}else if(addr.equals("天津市天津")){
									list2.add("天津");
								}else if(addr.equals("重庆市重庆")){
									list2.add("重庆");
								}else if(addr.contains("西藏自治区")){
									list2.add(addr.replace("西藏自治区", "西藏"));
								}else if(addr.contains("新疆维吾尔自治区")){
									list2.add(addr.replace("新疆维吾尔自治区", "新疆"));
								}else if(addr.contains("宁夏回族自治区")){
									list2.add(addr.replace("宁夏回族自治区", "宁夏"));
								}else if(addr.contains("广西壮族自治区")){
									list2.add(addr.replace("广西壮族自治区", "广西"));
								}else if(addr.contains("内蒙古自治区")){
									list2.add(addr.replace("内蒙古自治区", "内蒙古"));
								}else if(addr.equals("美利坚合众国")){
									list2.add(addr.replace("美利坚合众国", "美国"));
								}else if(addr.contains("(大不列颠)联合王国")){
									list2.add(addr.replace("(大不列颠)联合王国", "英国"));
								}else{
									list2.add(addr);
								}
							}
							AutoCompleteTextView actv = searchToText;
							HashMap<String, Address> shown = new HashMap<String, Address>();
							for (int i = list2.size() - 1; i >= 0; i--) {
								shown.put(list2.get(i), addresss.get(i));
							}
							actv.setTag(shown);
							ArrayAdapter<String> aAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.route_inputs, list2);
							actv.setAdapter(aAdapter);
							aAdapter.notifyDataSetChanged();
							// Same default as for the departure: the destination becomes the first
							// result until the user picks a suggestion.
							endAddress=addresss.get(0);
						}
					}
					break;
			}
		};
	};

	boolean isWixingClick;
	boolean isSinaShareClick;
	boolean isTengWeiboClick;
	boolean isQqshareClick;
	private LinearLayout llalertlogin;
	private Button btnLogin;
	private ImageView ivStartDing;// 出发地定位按钮
	private ImageView ivEndDing;// 目的地定位按钮
	private boolean dingWeiOne = false;// 开始点和结束点是否只允许使用其中一个定位点
	
	private Calendar calendar;
	/**
	 * Today's date as "yyyy-MM-dd", from the server's clock through getCurrSysTimeTask. Every date
	 * comparison in this class is made against it.
	 */
	private String dateString;
	/**
	 * Spinner shown while AddFootPrintTaskNew uploads. It cannot be cancelled, but pressing back
	 * while it shows finishes the activity.
	 */
	private ProgressDialog uploadLog;

	@SuppressWarnings("deprecation")
	@Override
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters. initData reads isFromPlanInfo and creates datePickerStart; setUpView
		// needs the flag to enable or disable fields; updateView then needs both the views and the
		// picker.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addtrip);
		ShareSDK.initSDK(this);
		initData();
		setUpView();
		updateView();
		// Fetches dateString. The date listener compares the chosen date against it, so picking a
		// date before this returns goes through compare_date's failure path.
		new getCurrSysTimeTask().execute("");
		addListeners();

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AddTripActivity.this);
		// -1 means not logged in. MyDataTask sends this value as is, and the later intents pass it
		// on. Post reads the id again with a default of 0.
		userId = sp.getInt(ContastUtil.userManageId, -1);
		new MyDataTask().execute(userId);
	}
	
	private void addTripMethod(){
		addTripIsOk();
	}

	/**
	 * Checks that date, departure and destination are filled and shows a toast for the first one
	 * missing. Edit mode then goes straight to the update task. Add mode first checks the photo
	 * list.
	 */
	private void addTripIsOk() {
		if(isFromPlanInfo){
			if (tvDate == null ||   "".equals(tvDate.getText().toString().trim())) {
				Toast.makeText(AddTripActivity.this, "你还没选择行程时间", Toast.LENGTH_SHORT).show();
			}else if (searchText == null ||  "".equals(searchText.getText().toString().trim())) {
				Toast.makeText(AddTripActivity.this, "你还没选择出发地", Toast.LENGTH_SHORT).show();
			}else if(searchToText == null ||   "".equals(searchToText.getText().toString().trim())){
				Toast.makeText(AddTripActivity.this, "你还没选择目的地", Toast.LENGTH_SHORT).show();
			}else{
				new UpdateFootPrintTaskNew().execute("");
			}
		}else{
			if (tvDate == null ||   "".equals(tvDate.getText().toString().trim())) {
				Toast.makeText(AddTripActivity.this, "你还没选择行程时间", Toast.LENGTH_SHORT).show();
			}else if (searchText == null ||  "".equals(searchText.getText().toString().trim())) {
				Toast.makeText(AddTripActivity.this, "你还没选择出发地", Toast.LENGTH_SHORT).show();
			}else if(searchToText == null ||   "".equals(searchToText.getText().toString().trim())){
				Toast.makeText(AddTripActivity.this, "你还没选择目的地", Toast.LENGTH_SHORT).show();
			}else {
				// A size over 1 means at least one real photo besides the placeholder. One photo
				// gives [photo, ADD_PIC], size 2; nine photos leave no placeholder and give size
				// 9.
				if(fileSelectorList!=null && fileSelectorList.size()>1){
					// The distance task and the task that saves collected lookups start side by
					// side. The save needs nothing from the distance result.
					new CalculateAdressTask().execute("");
					if (mapMessages.size() > 0) {// 异步调服务器添加地图转换
						new InputAdressTask().execute("");
					}
				}else{
					//提示用户添加美照
					final AlertDialog alertDialog = new AlertDialog.Builder(AddTripActivity.this)
					.setTitle("提醒")
					.setMessage("爆美照可以大大滴增加结伴几率哦，上传美照吧？")
					.setNegativeButton("现在添加",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialogPicture();
						}
					})
					.setPositiveButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Choosing to skip photos continues exactly as the with-photos path
							// does.
							new CalculateAdressTask().execute("");
							if (mapMessages.size() > 0) {
								new InputAdressTask().execute("");
							}
						}
					}).create();
					alertDialog.show();
				}
				
				
			}
		}
	}

	/**
	 * 调手机Back键时执行此方法
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled here on key-down and consumed, so displayIndex decides whether to close
		// or ask first.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			displayIndex();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	/**
	 * 未填写内容时直接关闭，否则确认是否放弃
	 */
	private void displayIndex() {
		// Closes without asking only when date, departure, destination and note are all empty; any
		// text in one of them brings up the discard confirmation.
		if ("".equals(tvDate.getText().toString()) 
				&& "".equals(searchText.getText().toString())
				&& "".equals(searchToText.getText().toString()) 
				&& "".equals(etContent.getText().toString())) {
			finish();
		} else {
			AlertDialog alertDialog = new AlertDialog.Builder(this)
					.setTitle("提醒")
					.setMessage(isFromPlanInfo?"确定放弃修改行程吗？":"确定放弃添加行程吗？")
					.setNegativeButton("取消", null)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
								}
							}).create();
			alertDialog.show();
		}
	}

	/**
	 * 添加监听器
	 */
	private void addListeners() {
		ivBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				displayIndex();
			}
		});
		
		// The checkbox image and its label share identical toggle code, so clicking either one
		// flips isShareClick and the checkbox image.
		ivShareClick.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isShareClick) {
					ivShareClick.setImageResource(R.drawable.checkbox_up);
					isShareClick = false;
				} else {
					ivShareClick.setImageResource(R.drawable.checkbox_selected);
					isShareClick = true;
				}
			}
		});
		
		tvShare.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isShareClick) {
					ivShareClick.setImageResource(R.drawable.checkbox_up);
					isShareClick = false;
				} else {
					ivShareClick.setImageResource(R.drawable.checkbox_selected);
					isShareClick = true;
				}
			}
		});

		ivStartDing.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// dingWeiOne becomes true on the first use of either locate button and is never
				// reset. After that, locating the departure is refused while the destination box
				// has text. Locating only runs while the departure box is empty; if it has text,
				// the tap does nothing.
				if (dingWeiOne && !"".equals(searchToText.getText().toString().trim())) {
					Toast.makeText(AddTripActivity.this, "目的地已经使用了定位！", Toast.LENGTH_SHORT).show();
				} else if ("".equals(searchText.getText().toString().trim())) {
					dingWeiOne = true;
					FootPrint.JW jw = new FootPrint.JW();
					// The app-wide position is held as strings and parsed here. If either one is
					// null, no lookup runs and a failure toast is shown.
					if (OnthewayApp.lat != null && OnthewayApp.lon != null) {
						jw.Lat = Double.parseDouble(OnthewayApp.lat);
						jw.Lng = Double.parseDouble(OnthewayApp.lon);
						new GetDingStartTask().execute(jw);
					} else {
						Toast.makeText(AddTripActivity.this, "定位失败", Toast.LENGTH_SHORT).show();
					}
				}

			}
		});
		
		ivEndDing.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Mirror of the departure button: refused while the departure box has text after
				// any earlier locate, and only active while the destination box is empty.
				if (dingWeiOne && !"".equals(searchText.getText().toString().trim())) {
					Toast.makeText(AddTripActivity.this, "出发地已经使用了定位！", Toast.LENGTH_SHORT).show();
				} else if ("".equals(searchToText.getText().toString().trim())) {
					dingWeiOne = true;
					FootPrint.JW jw = new FootPrint.JW();
					if (OnthewayApp.lat != null && OnthewayApp.lon != null) {
						jw.Lat = Double.parseDouble(OnthewayApp.lat);
						jw.Lng = Double.parseDouble(OnthewayApp.lon);
						new GetDingEndTask().execute(jw);
					} else {
						Toast.makeText(AddTripActivity.this, "定位失败", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		btnOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				addTripMethod();
			}
		});
		ivaddPlan.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				addTripMethod();
			}
		});
		
		// 选择目的地点时，获取该地址
		searchToText.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
									long arg3) {
				// The adapter item is the shortened display text, which the tag map built in
				// updateBarHandler turns back into the full Address.
				endAddress = ((HashMap<String, Address>) searchToText.getTag()).get(arg0.getItemAtPosition(arg2));
			}
		});
		
		// 选择开始地点时，获取该地址的经纬度
		searchText.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				try {
					// A failed lookup, such as a missing tag map, is caught and logged here.
					// startAddress then keeps its earlier value.
					startAddress = ((HashMap<String, Address>) searchText.getTag()).get(arg0.getItemAtPosition(arg2));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// Every text change starts a new thread, which posts to the judgeDiTuMessage.action
		// endpoint through HttpUtils. The result is handed to updateBarHandler as message 1, or
		// 110 when there is no response.
		searchToText.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(final CharSequence s, int start, int before,
					int count) {
				try {
					new Thread(new Runnable() {
						@Override
						public void run() {
							JSONObject json = new JSONObject();
							try {
								json.put("address", s.toString().trim());
							} catch (JSONException e) {
								e.printStackTrace();
							}
							String result = HttpUtils.getResult(
									AddTripActivity.this, "judgeDiTuMessage.action",
									json);
							if (result != null && !"".equals(result)) {
								JSONObject obj;
								try {
									obj = new JSONObject(result);
									int error = obj.getInt("error");
									// error 0 means the server returned stored lookup data in
									// jsonMessage. error 1 means it has none, so the lookup is
									// made through GoogleMapUtil.getAddress3, and the query text
									// and raw result are queued in mapMessages for InputAdressTask
									// to upload.
									if (error == 0) {
										if (obj.has("jsonMessage")) {
											String jsonMessage = obj
													.getString("jsonMessage");
											endAddresss = GoogleMapUtil
													.getAddress2(jsonMessage);
											Message msg = new Message();
											msg.what = 1;
											msg.obj = endAddresss;
											updateBarHandler.sendMessage(msg);
										}
									} else if (error == 1) {
										if(s != null){
											String jsonMessage = GoogleMapUtil.getAddress3(s.toString().trim());
											MapMessage map = new MapMessage();
											map.addresskey = s.toString().trim();
											map.addressvalue = jsonMessage.toString().trim();
											endAddresss = GoogleMapUtil
													.getAddress2(jsonMessage);
											mapMessages.add(map);
											Message msg = new Message();
											msg.what = 1;
											msg.obj = endAddresss;
											updateBarHandler.sendMessage(msg);
										}
									}

								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								updateBarHandler.sendEmptyMessage(110);
							}

						}
					}).start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});

		// Same lookup flow as the destination watcher, delivering message 0 for the departure box.
		searchText.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(final CharSequence s, int start,
					int before, int count) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						JSONObject json = new JSONObject();
						try {
							json.put("address", s.toString().trim());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						String result = HttpUtils.getResult(
								AddTripActivity.this, "judgeDiTuMessage.action",
								json);
						if (result != null && !"".equals(result)) {
							JSONObject obj;
							try {
								obj = new JSONObject(result);
								int error = obj.getInt("error");
								if (error == 0) {
									if (obj.has("jsonMessage")) {
										String jsonMessage = obj
												.getString("jsonMessage");
										startAddresss = GoogleMapUtil
												.getAddress2(jsonMessage);
										Message msg = new Message();
										msg.what = 0;
										msg.obj = startAddresss;
										updateBarHandler.sendMessage(msg);
									}
								} else if (error == 1) {
									String jsonMessage = GoogleMapUtil.getAddress3(s.toString().trim());
									MapMessage map = new MapMessage();
									map.addresskey = s.toString().trim();
									map.addressvalue = jsonMessage.toString().trim();
									startAddresss = GoogleMapUtil
											.getAddress2(jsonMessage);
									mapMessages.add(map);
									Message msg = new Message();
									msg.what = 0;
									msg.obj = startAddresss;
									updateBarHandler.sendMessage(msg);
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							updateBarHandler.sendEmptyMessage(110);
						}

					}
				}).start();
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
		tvDate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showSytleListDialog();
			}
		});
		
		// If the Sina Weibo account is not bound, a dialog offers MyAuthActivity. Otherwise each
		// click flips isSinaShareClick and its icon. onResume sets the flag again from the binding
		// state.
		ivSinaShare.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Platform sinaWeibo = new SinaWeibo(AddTripActivity.this);
				if (!sinaWeibo.isValid()) {
					AlertDialog alertDialog = new AlertDialog.Builder(AddTripActivity.this)
							.setMessage("您没有绑定新浪微博账号")
							.setNegativeButton("去绑定",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
									Intent intent = new Intent(AddTripActivity.this, MyAuthActivity.class);
									startActivity(intent);
								}
							})
							.setPositiveButton("下次吧",null).create();
					alertDialog.show();
				} else if(!isSinaShareClick){
					ivSinaShare.setImageResource(R.drawable.sinashareclick);
					isSinaShareClick = true;
				} else if(isSinaShareClick){
					ivSinaShare.setImageResource(R.drawable.sinashare);
					isSinaShareClick = false;
				}
			}
		});
		// Same pattern for Tencent Weibo: without a binding it offers MyAuthActivity, otherwise it
		// toggles isTengWeiboClick.
		ivTengweibo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				TencentWeibo tencentWeibo = new TencentWeibo(AddTripActivity.this);
				if (!tencentWeibo.isValid()) {
					AlertDialog alertDialog = new AlertDialog.Builder(AddTripActivity.this)
							.setMessage("您没有绑定腾讯微博账号")
							.setNegativeButton("去绑定",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
									Intent intent = new Intent(AddTripActivity.this, MyAuthActivity.class);
									startActivity(intent);
								}
							})
							.setPositiveButton("下次吧",null).create();
					alertDialog.show();
				} else if(!isTengWeiboClick){
					ivTengweibo.setImageResource(R.drawable.tengweiboclick);
					isTengWeiboClick = true;
				} else if(isTengWeiboClick){
					ivTengweibo.setImageResource(R.drawable.tengweibo);
					isTengWeiboClick = false;
				}
			}
		});
		
		
		// This toggle does not check a binding. AddFootPrintTaskNew checks whether WechatMoments
		// is valid before sharing.
		ivWixing.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!isWixingClick){
					ivWixing.setImageResource(R.drawable.wixingclick);
					isWixingClick = true;
					Log.e("微信", "dianjileweixin");
				} else if(isWixingClick){
					ivWixing.setImageResource(R.drawable.wixing);
					isWixingClick = false;
				}
			}
		});
		
		
		// Same pattern for QZone: without a binding it offers MyAuthActivity, otherwise it toggles
		// isQqshareClick.
		ivQqshare.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Platform qZone = new QZone(AddTripActivity.this);
				if (!qZone.isValid()) {
					AlertDialog alertDialog = new AlertDialog.Builder(AddTripActivity.this)
							.setMessage("您没有绑定QQ账号")
							.setNegativeButton("去绑定",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
									Intent intent = new Intent(AddTripActivity.this, MyAuthActivity.class);
									startActivity(intent);
								}
							})
							.setPositiveButton("下次吧",null).create();
					alertDialog.show();
				} else if(!isQqshareClick){
					ivQqshare.setImageResource(R.drawable.qqshareclick);
					isQqshareClick = true;
				} else if(isQqshareClick){
					ivQqshare.setImageResource(R.drawable.qqshare);
					isQqshareClick = false;
				}
			}
		});
	}

	/**
	 * 初始化各种对象
	 */
	private void setUpView() {
		// Looks up all views and sets up the login prompt and the photo grid. isFromPlanInfo must
		// already be set, because it decides whether the inputs and grid are enabled.
		ivSinaShare = (ImageView) findViewById(R.id.ivSinaShare);// 新浪分享的图标
		ivTengweibo = (ImageView) findViewById(R.id.ivTengweibo);// 腾讯分享的图标
		ivaddPlan = (ImageView) findViewById(R.id.ivaddPlan);// 添加行程的图标
		ivBack = (ImageView) findViewById(R.id.ivBack);// 返回按钮
		ivStartDing = (ImageView) findViewById(R.id.ivStartDing);//定位按钮
		ivEndDing = (ImageView) findViewById(R.id.ivEndDing);//定位按钮
		etContent = (EditText) findViewById(R.id.etContent);// 心情输入内容
		tvPlan = (TextView) findViewById(R.id.tvPlan);
		tvDate = (TextView) findViewById(R.id.tvDate);// 选择日期
		ivWixing = (ImageView) findViewById(R.id.ivWixing);
		ivQqshare = (ImageView) findViewById(R.id.ivQqshare);
		llDate = (LinearLayout) findViewById(R.id.llTime);// 日期栏
		rlStart = (RelativeLayout) findViewById(R.id.rlStart);// 选择出发地
		rlEnd = (RelativeLayout) findViewById(R.id.rlEnd);// 选择目的地
		searchText = (AutoCompleteTextView) findViewById(R.id.keyWord);// 出发地
		searchText.setEnabled(isFromPlanInfo?false:true);
		searchToText = (AutoCompleteTextView) findViewById(R.id.keyWord1);// 目的地
		searchToText.setEnabled(isFromPlanInfo?false:true);
		btnOk = (Button) findViewById(R.id.btnOk);// 确定按钮
		ivShareClick = (ImageView) findViewById(R.id.ivShareClick);// 分享勾选按钮
		tvShare = (TextView) findViewById(R.id.tvShare);// 分享勾选文字
		llalertlogin = (LinearLayout) findViewById(R.id.llalertlogin);// 显示没有登录的背景图片
		TextView tvAlert = (TextView) findViewById(R.id.tvAlert);
		tvAlert.setText("您需要登录才能添加行程哦！");
		btnLogin = (Button) findViewById(R.id.btnLogin);
		btnLogin.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(AddTripActivity.this,LoginActivity.class);
				intent.putExtra("from", 1);
				startActivity(intent);
			}
		});
		// The list starts with only the placeholder, which the adapter draws as the "add photo"
		// tile.
		fileSelectorList = new ArrayList<String>();
		// 添加图片的占位项
		fileSelectorList.add(ADD_PIC);
		mAdapter = new PhotoAdapter(this, fileSelectorList);
		addtrip_gv_photo = (ScrollGridView) findViewById(R.id.addtrip_gv_photo);// 添加用户美照列表
		addtrip_gv_photo.setEnabled(isFromPlanInfo?false:true);
		addtrip_gv_photo.setAdapter(mAdapter);
		
	}

	/**
	 * Removes every ADD_PIC entry, then appends one at the end if addFlag is true. Calling it
	 * before and after any change keeps exactly one placeholder, always last. For example, [a,
	 * ADD_PIC, b] with true gives [a, b, ADD_PIC].
	 */
	private void delSomeAddpic(boolean addFlag){
		ListIterator<String> iters = fileSelectorList.listIterator();
		while(iters.hasNext()) {
		    if(ADD_PIC.equalsIgnoreCase(iters.next())){
		        iters.remove();
		    }
		}
		if(addFlag){
			fileSelectorList.add(ADD_PIC);
		}
		
	}
	
	/**
	 * Removes duplicate paths and keeps the first occurrence of each, in order. For example, [a,
	 * b, a] gives [a, b].
	 */
	private void delRepeatPhoyo(){
		ArrayList<String> temp = new ArrayList<String>();
		temp.addAll(fileSelectorList);
		fileSelectorList.clear();
		for(String item:temp){
			if(!fileSelectorList.contains(item)){
				fileSelectorList.add(item);
			}
		}
	}
	
	/**
	 * Offers album or camera. Both branches remove the placeholder first, so
	 * fileSelectorList.size() counts only real photos. onActivityResult adds the placeholder back
	 * when the result returns, including on cancel.
	 */
	private void dialogPicture() {
		CharSequence[] items = {
				getResources().getString(R.string.xiangce),
				getResources().getString(R.string.paizhao) };
		dlg = new AlertDialog.Builder(AddTripActivity.this)
		.setTitle(R.string.xuanzetupian)
		.setCancelable(false)
		.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				if (item == 1) {
					delSomeAddpic(false);
					// 拍照
					long time = SystemClock.elapsedRealtime();
			        Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
			        // The capture path is built from elapsedRealtime under an "ontheway" folder in
			        // external storage and kept in takePhotoName, because the camera writes to
			        // EXTRA_OUTPUT and onActivityResult reads the path from that field.
			        File tempName = new File(Environment.getExternalStorageDirectory().getPath()+"/ontheway/" + time + ".jpg");
			        takePhotoName = tempName.getAbsolutePath();
			        getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(tempName));
			        startActivityForResult(getImageByCamera, 1);
				} else {
					// The picker's limit is 9 minus the photos already chosen. With 3 photos the
					// placeholder is removed first, size is 3, so up to 6 more can be picked. The
					// result comes back with request code 10.
					delSomeAddpic(false);
					// 相册
					PhotoSelectionActivity_.intent(AddTripActivity.this).mMaxSe(9 - fileSelectorList.size()).startForResult(10);
				}
			}
		}).create();
		// The dialog cannot be cancelled by touch, so this listener is what lets back close it.
		dlg.setOnKeyListener(onKeyListener);
		dlg.show();
	}

	private ProgressDialog mDialog;
	/**
	 * Paths of the chosen photos, plus the ADD_PIC marker while there are fewer than nine.
	 * PhotoAdapter reads this list directly, and Post receives it as the upload list.
	 */
	private ArrayList<String> fileSelectorList; // 图片选择
	
	/**
	 * Marker value placed in fileSelectorList for the add tile. It is matched without regard to
	 * case.
	 */
	private final String ADD_PIC = "add_pic";
	private AlertDialog dlg = null;
	/**
	 * Handles back on key-down only: it dismisses dlg if it is showing and consumes the key, so
	 * back never reaches the activity while the picker dialog has focus.
	 */
	private DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
				if (dlg.isShowing()) {
					dlg.dismiss();
				}
				return true;
			}
			return false;
		}
	};

	/**
	 * 初始化数据
	 */
	private void initData() {
		uploadLog = new ProgressDialog(AddTripActivity.this);
		uploadLog.setCancelable(false);
		uploadLog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		uploadLog.setIndeterminate(false);
		uploadLog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getAction() == KeyEvent.ACTION_DOWN
						&& uploadLog.isShowing()) {
					finish();
					return true;
				}
				return false;
			}
		});
		// footprint may be absent when adding. Only the edit-mode branches dereference it.
		isFromPlanInfo = getIntent().getBooleanExtra("isFromPlanInfo",false);
		footprint = (FootPrint) getIntent().getSerializableExtra("footprint");
		mapMessages = new ArrayList<MapMessage>();
		// Turns the picked date into zero-padded "yyyy-MM-dd" so it can be parsed and compared.
		// Then state records whether it is after or before dateString.
		dateListenerStart = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
				// month is zero-based, so month 2 with day 5 gives m "03" and d "05".
				String m = (month + 1) < 10 ? "0" + (month + 1) : ""+ (month + 1);
				String d = dayOfMonth < 10 ? "0" + dayOfMonth : ""+ dayOfMonth;
				String date = year + "-" + m + "-" + d;
				// A later date gives 1 and an earlier date gives -1. An equal date, or a failed
				// comparison (0), also sets 1, so today counts as a future trip.
				if (AddTripActivity.compare_date(date, dateString) == 1) {
					state = 1;
				} else if (AddTripActivity.compare_date(date, dateString) == -1) {
					state = -1;
				} else {
					state = 1;
				}
				// Every branch above sets state to 1 or -1, so the date is always shown. Changing
				// the date also clears selectSames.
				if (state != 2) {
					tvDate.setText(year + "-" + (m) + "-" + d);
					if (selectSames != null) {
						selectSames.clear();
					}
				}
			}
		};

		// The picker opens on the device's today. updateView may later cap its maximum for past
		// trips.
		calendar = Calendar.getInstance();
		// 显示日期选择对话框
		datePickerStart = new DatePickerDialog(AddTripActivity.this, dateListenerStart,
					calendar.get(Calendar.YEAR), 
					calendar.get(Calendar.MONTH), 
					calendar.get(Calendar.DAY_OF_MONTH));
	}

	@Override
	public void onBackPressed() {
		// Empties the photo list and drops the adapter before the activity closes.
		fileSelectorList.clear();
		mAdapter.notifyDataSetChanged();
		mAdapter = null;
		super.onBackPressed();
	}
	@SuppressLint("NewApi")
	private void updateView() {
		// Edit mode only: it makes departure and destination read-only, fills the fields from
		// footprint, and sets state from the trip type (0 gives -1, 1 gives 1).
		if(isFromPlanInfo){
			tvPlan.setText("编辑行程");
			ivBack.setVisibility(View.VISIBLE);
			searchText.setInputType(InputType.TYPE_NULL);  
			searchText.setClickable(false);
			
			searchToText.setInputType(InputType.TYPE_NULL);  
			searchToText.setClickable(false);
			
			etContent.setText(footprint.journeyComment);
			searchText.setText(footprint.startAddress);
			searchToText.setText(footprint.endAddress);
			if(footprint.type==0){
				state = -1;
			}else if(footprint.type==1){
				state = 1;
			}
			int[] travelForms = footprint.travelForms;
			// Copies footprint.sames into selectSames and builds a bracketed label from the names.
			// At the fifth name (i == 4) it appends an ellipsis and stops, so at most five names
			// appear.
			selectSames = new ArrayList<Same>();
			if (footprint.sames != null && footprint.sames.length > 0) {
				for (Same same : footprint.sames) {
					selectSames.add(same);
				}
				String span = "";
				for (int i = 0; i < selectSames.size(); i++) {
					if (i == 4) {
						span = span + "[" + selectSames.get(i).getName()+ "]" + "...";
						break;
					}
					span = span + "[" + selectSames.get(i).getName() + "]" + "  ";
				}
			}
			// setOffDate "0" and "1" are codes shown as text labels; UpdateFootPrintTaskNew turns
			// those labels back into the codes. Any other value is shown as the date itself.
			if ("0".equals(footprint.setOffDate)) {
				tvDate.setText("忘记了(太久记不住了)");
			} else if ("1".equals(footprint.setOffDate)) {
				tvDate.setText("不确定(未来某天)");
			}else {
				tvDate.setText(footprint.setOffDate);
			}
			ivStartDing.setVisibility(View.GONE);
			ivEndDing.setVisibility(View.GONE);
			rlStart.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Toast.makeText(AddTripActivity.this, "亲,出发地,目的地不能修改哦！", Toast.LENGTH_LONG).show();
				}
			});
			rlEnd.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Toast.makeText(AddTripActivity.this, "亲,出发地,目的地不能修改哦！", Toast.LENGTH_LONG).show();
				}
			});
			// For a type-0 trip the picker cannot go past the current device time.
			if(footprint.type==0){
				DatePicker dp = datePickerStart.getDatePicker();
				dp.setMaxDate(System.currentTimeMillis());
			}
		}
	}
	/**
	 * 比较两个日期的先后
	 * @param DATE1  第一个日期
	 * @param DATE2  第二个日期
	 * @return           DATE1晚于DATE2返回1，早于返回-1，否则返回0
	 */
	private static int compare_date(String DATE1, String DATE2) {
		// Parses both strings as "yyyy-MM-dd" and compares their times. Any exception, such as a
		// null or badly formed string, is logged and 0 is returned, the same as equal dates.
		int i = 0;
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
		try {
			Date dt1 = df.parse(DATE1);
			Date dt2 = df.parse(DATE2);
			if (dt1.getTime() > dt2.getTime()) {
				i=1;
			} else if (dt1.getTime() < dt2.getTime()) {
				i=-1;
			} else if(dt1.getTime() == dt2.getTime()){
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return i;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 10 is the album picker. RESULT_OK (-1) appends the returned paths. In every
		// outcome the placeholder goes back when under nine entries, which undoes the removal in
		// dialogPicture.
		if(10==requestCode){
			if(-1==resultCode){
				fileSelectorList.addAll(data.getStringArrayListExtra("Selection"));
				if(fileSelectorList!=null && fileSelectorList.size() <9){
					delSomeAddpic(true);
				}
				mAdapter.notifyDataSetChanged();
			}else{
				if(fileSelectorList!=null && fileSelectorList.size() <9){
					delSomeAddpic(true);
				}
			}
		}else {
			// These result codes go to the superclass unchanged and return at once, without
			// touching the photo list.
			if(resultCode==200||resultCode==201||resultCode==404){
				super.onActivityResult(requestCode, resultCode, data);
				return ;
			}else if(requestCode == 1 && resultCode == RESULT_OK && takePhotoName!=null){
				try {
					String temp = takePhotoName;
					takePhotoName = null;
					fileSelectorList.add(temp);
					if(fileSelectorList!=null && fileSelectorList.size() <9){
						delSomeAddpic(true);
					}
					mAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				// Cancelled or unknown result: only the placeholder removed by dialogPicture is
				// put back.
				if(fileSelectorList!=null && fileSelectorList.size() <9){
					delSomeAddpic(true);
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
		
	}
	/**
	 * 将图片纠正到正确方向
	 * 
	 * @param angle
	 *            ：图片被系统旋转的角度
	 * @param bitmap
	 *            ：需要纠正方向的图片
	 */
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		// 旋转图片 动作
		Matrix matrix = new Matrix();
		// Builds a new bitmap from the whole source with the rotation applied and filtering on.
		// The source bitmap is not changed.
		matrix.postRotate(angle);
		// 创建新的图片
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		return resizedBitmap;
	}

	/**
	 * 读取图片属性：旋转的角度
	 * 
	 * @param path
	 *            图片绝对路径
	 * @return degree旋转的角度
	 */
	public static int readPictureDegree(String path) {
		// Maps the EXIF orientation to 90, 180 or 270 degrees. Any other value, a missing tag or
		// an IOException gives 0.
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * 显示日期选择对话框
	 */
	private void showSytleListDialog() {
		// Shows the picker built in initData. In edit mode of a type-0 trip, updateView has
		// already capped its maximum date.
		datePickerStart.show();
	}
	/**
	 * Runs on a background thread and sends a blocking multipart POST. isAdd picks the
	 * add-with-photos endpoint or the update endpoint. It returns the response body joined line by
	 * line, or an empty string on a non-200 status or any exception; callers treat empty as
	 * failure.
	 */
	private String Post(ArrayList<String> images, String logContent,
			String distance, String startDate,String startAddress,String endAddress, boolean isAdd) {
		StringBuffer stringBuffer = new StringBuffer();
		// In the add path images is fileSelectorList itself, so the placeholder must be removed
		// before the list is turned into files.
		delSomeAddpic(false);
		if(isAdd){
			ArrayList<File> files = new ArrayList<File>();
			if(images!=null){
				for (int i = 0; i < images.size(); i++) {
					File targetFile = new File(images.get(i));
					files.add(targetFile);
				}
			}
			
			String targetURL = "http://www.voyage-host.example:8088/onTheWay/addTripLogPhoto.action";
			PostMethod filePost = new PostMethod(targetURL);
			try {
				// Ten fixed fields follow the photos, so every slot gets filled. With 2 photos the
				// array holds 12 parts: indices 0 and 1 are files and indices 2 to 11 are text
				// fields.
				Part[] parts = new Part[files.size() + 10];
				for (int j = 0; j < files.size(); j++) {
					files.get(j).exists();
					parts[j] = new FilePart("images",files.get(j).getName(), 
											files.get(j),"image/jpeg", "UTF-8");
				}
				parts[files.size()] = new StringPart("logContent",URLEncoder.encode(logContent, "utf-8"));
				parts[files.size() + 1] = new StringPart("distance", distance);
				// messageflag is "1" when sharing is checked and "0" otherwise.
				if(isShareClick){
					parts[files.size() + 2] = new StringPart("messageflag","1");
				}else{
					parts[files.size() + 2] = new StringPart("messageflag","0");
				}
				// The current city and coordinates are sent only when all three app-wide values
				// are present. Otherwise the fixed value 200 is sent for both coordinates.
				if(OnthewayApp.lon != null && OnthewayApp.lat != null && OnthewayApp.city != null){
					parts[files.size() + 3] = new StringPart("nowCity",new String(URLEncoder.encode(OnthewayApp.city,"UTF-8")));
					parts[files.size() + 4] = new StringPart("nowlat",OnthewayApp.lat);
					parts[files.size() + 5] = new StringPart("nowlng",OnthewayApp.lon);
				}else{
					parts[files.size() + 3] = new StringPart("nowCity",new String(URLEncoder.encode("","UTF-8")));
					parts[files.size() + 4] = new StringPart("nowlat",200+"");
					parts[files.size() + 5] = new StringPart("nowlng",200+"");
				}
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AddTripActivity.this);
				// Reads the id again with a default of 0, separate from the userId field filled in
				// onCreate.
				int userId = sp.getInt(ContastUtil.userManageId,0);
				parts[files.size() + 6] = new StringPart("userId", userId+"");
				parts[files.size() + 7] = new StringPart("startDate", ""+startDate);
				parts[files.size() + 8] = new StringPart("startAddress", startAddress);
				parts[files.size() + 9] = new StringPart("endAddress", endAddress);
				filePost.setRequestEntity(new MultipartRequestEntity(parts, filePost.getParams()));
				HttpClient client = new HttpClient();
				client.getHttpConnectionManager().getParams().setConnectionTimeout(5000);
				// Only a connect timeout of 5000 ms is set here. The call blocks until the
				// response arrives or fails.
				int status = client.executeMethod(filePost);
				if (status == HttpStatus.SC_OK) {
					BufferedReader rd = new BufferedReader( new InputStreamReader(filePost.getResponseBodyAsStream(),"UTF-8"));
					stringBuffer = new StringBuffer();
					String line = null;
					while ((line = rd.readLine()) != null) {
						stringBuffer.append(line);
					}
					
					rd.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				filePost.releaseConnection();
			}
		}else{
			// Edit mode sends the user, footprint.id, the encoded note, the date and the share
			// flag. Addresses and photos are not sent.
			String targetURL = "http://www.voyage-host.example:8088/onTheWay/updateTrip.action";
			PostMethod filePost = new PostMethod(targetURL);
			try {
				Part[] parts = new Part[5];
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AddTripActivity.this);
				int userId = sp.getInt(ContastUtil.userManageId,0);
				parts[0] = new StringPart("userId", userId+"");
				parts[1] = new StringPart("journeyId", ""+footprint.id);
				parts[2] = new StringPart("logContent", URLEncoder.encode(logContent, "utf-8"));
				parts[3] = new StringPart("startDate", ""+startDate);
				if(isShareClick){
					parts[4] = new StringPart("messageflag","1");
				}else{
					parts[4] = new StringPart("messageflag","0");
				}
				filePost.setRequestEntity(new MultipartRequestEntity(parts, filePost.getParams()));
				HttpClient client = new HttpClient();
				client.getHttpConnectionManager().getParams().setConnectionTimeout(5000);
				int status = client.executeMethod(filePost);
				if (status == HttpStatus.SC_OK) {
					BufferedReader rd = new BufferedReader( new InputStreamReader(filePost.getResponseBodyAsStream(),"UTF-8"));
					stringBuffer = new StringBuffer();
					String line = null;
					while ((line = rd.readLine()) != null) {
						stringBuffer.append(line);
					}
					rd.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				filePost.releaseConnection();
			}
		}
		// Stays empty unless a 200 response was read, because the buffer is replaced only inside
		// that branch.
		return stringBuffer.toString();
	}

	// 添加地点
	private class AddFootPrintTaskNew extends
			AsyncTask<String, String, String> implements PlatformActionListener {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			uploadLog.setMessage("正在提交行程，请稍候...");
			uploadLog.show();
		}

		/**
		 * Builds the departure and destination objects from the startAddress and endAddress
		 * fields; the strings passed to execute are not read. Text fields are URL-encoded. It then
		 * uploads through Post with the current photo list.
		 */
		@Override
		protected String doInBackground(String... params) {
			JSONObject json = new JSONObject();
			JSONObject start = new JSONObject();
			JSONObject end = new JSONObject();
			String result = null;
			try {
				// startAddress and endAddress are non-null here, because the task is only started
				// from showDialog, and showDialog is reached only when CalculateAdressTask had
				// both.
				start.put("formatted_address",
						URLEncoder.encode(startAddress.formatted_address,
								"utf-8"));

				JSONObject location = new JSONObject();
				location.put("lat", startAddress.lat);
				location.put("lng", startAddress.lng);
				start.put("location", location);
				JSONArray arraytypes = new JSONArray();
				for (int p = 0; p < startAddress.types.length; p++) {
					arraytypes.put(p, startAddress.types[p]);
				}
				start.put("types", arraytypes);

				JSONArray address_components = new JSONArray();
				for (int i = 0; i < startAddress.addressNames.length; i++) {
					JSONObject obja = new JSONObject();

					obja.put("long_name", URLEncoder.encode(startAddress.addressNames[i].long_name, "utf-8"));
					obja.put("short_name", URLEncoder.encode(startAddress.addressNames[i].short_name, "utf-8"));

					JSONArray arraytype = new JSONArray();

					for (int k = 0; k < startAddress.addressNames[i].types.length; k++) {
						arraytype.put(k, startAddress.addressNames[i].types[k]);
					}
					obja.put("types", arraytype);
					address_components.put(i, obja);
				}
				start.put("address_components", address_components);

				end.put("formatted_address",
						URLEncoder.encode(endAddress.formatted_address,
								"utf-8"));
				JSONObject location_end = new JSONObject();
				location_end.put("lat", endAddress.lat);
				location_end.put("lng", endAddress.lng);
				end.put("location", location_end);

				JSONArray arraytypes_end = new JSONArray();
				for (int p = 0; p < endAddress.types.length; p++) {
					arraytypes_end.put(p, endAddress.types[p]);
				}
				end.put("types", arraytypes_end);

				JSONArray address_componentsEnd = new JSONArray();
				for (int i = 0; i < endAddress.addressNames.length; i++) {
					JSONObject obja = new JSONObject();

					obja.put("long_name", URLEncoder.encode(endAddress.addressNames[i].long_name, "utf-8"));
					obja.put("short_name", URLEncoder.encode(endAddress.addressNames[i].short_name, "utf-8"));

					JSONArray arraytype = new JSONArray();

					for (int k = 0; k < endAddress.addressNames[i].types.length; k++) {
						arraytype.put(k,endAddress.addressNames[i].types[k]);
					}
					obja.put("types", arraytype);
					address_componentsEnd.put(i, obja);
				}
				end.put("address_components", address_componentsEnd);

				json.put("startAddress", start);
				json.put("endAddress", end);
				json.put("logContent", etContent.getText().toString());
				json.put("distance", routedistance);
				// The same rule as in Post: real position values when all three are known,
				// otherwise 200 and an empty city.
				if(OnthewayApp.lon != null && OnthewayApp.lat != null && OnthewayApp.city != null){
					json.put("nowlng", Double.parseDouble(OnthewayApp.lon));
					json.put("nowlat", Double.parseDouble(OnthewayApp.lat));
					json.put("nowCity", OnthewayApp.city);
				}else{
					json.put("nowlng", 200);
					json.put("nowlat", 200);
					json.put("nowCity", "");
				}
				if(isShareClick){
					json.put("messageflag", 1);
				}else{
					json.put("messageflag", 0);
				}
				String date = tvDate.getText().toString();
				json.put("startDate", tvDate.getText().toString());
				// Post sends the two address objects as JSON strings in the startAddress and
				// endAddress parts.
				result = Post(fileSelectorList, json.getString("logContent"), json.get("distance")+"", date, start.toString(), end.toString(),true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			String content = null;
			String imageUrl = null;
			int journeyId = 0;
			try {
				uploadLog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reads the share text and image from socialShare and the new trip id from journey. A
			// null or empty result shows a no-data toast and the activity stays open.
			if (result != null && !"".equals(result)) {
				JSONObject obj;
				try {
					obj = new JSONObject(result);
					Log.e("OBJ", obj.toString());
					int error = obj.getInt("error");
					if (obj.has("socialShare")){
						JSONObject socialShare = obj.getJSONObject("socialShare");
						if (socialShare.has("content")) {
							content = socialShare.getString("content");
						}
						if (socialShare.has("imageUrl")) {
							imageUrl = socialShare.getString("imageUrl");
							Log.e("URL", imageUrl.toString());
						}
						if (socialShare.has("shareUserAlert")) {
							@SuppressWarnings("unused")
							int shareUserAlert = socialShare.getInt("shareUserAlert");
						}
					}
					if (obj.has("journey")){
						JSONObject journey = obj.getJSONObject("journey");
						if (journey.has("journeyId")) {
							journeyId = journey.getInt("journeyId");
						}
					}else{
						// With no journey object, state is forced to 1, so success goes to
						// LogInfoActivity with journeyId still 0.
						state = 1;
					}
					if (error == 0) {
						// A platform is shared to only when the master share box is checked, its
						// own toggle is on and it is bound.
						if (isShareClick) {
							Platform tencentWeibo = ShareSDK.getPlatform(AddTripActivity.this, TencentWeibo.NAME);
							Platform weibo = ShareSDK.getPlatform(AddTripActivity.this, SinaWeibo.NAME);

							Platform qZone = ShareSDK.getPlatform(AddTripActivity.this,QZone.NAME);
							
							Platform weixin = ShareSDK.getPlatform(AddTripActivity.this,"WechatMoments");
							// WeChat Moments shares directly with this task as the listener, so
							// its onComplete shows the success toast. The others go through
							// ShareUtil.showShare.
							if (weixin.isValid() && isWixingClick) {
								WechatMoments.ShareParams params = new WechatMoments.ShareParams();
								params.title = content;
								params.imageUrl = imageUrl;
								params.shareType=4;
								String localurl = "http://t.cn/zQ2TfE7";
								params.url=localurl;
								weixin.setPlatformActionListener(this);
								weixin.share(params);
								Log.e("CON", content);
							}
							if(tencentWeibo.isValid() && isTengWeiboClick){
								ShareUtil.showShare(true, tencentWeibo.getName(),AddTripActivity.this, null, content, imageUrl, null);
							}
							if (weibo.isValid() && isSinaShareClick) {
								ShareUtil.showShare(true, weibo.getName(),AddTripActivity.this, null,content, imageUrl, null);
							}
							if (qZone.isValid() && isQqshareClick) {
								ShareUtil.showShare(true, qZone.getName(),AddTripActivity.this, null,content, imageUrl, null);
							}
							
						}
						// A future trip (state 1) opens LogInfoActivity for the new trip. A past
						// trip (-1) opens ShaiLiChengActivity_new with the mileage plus this
						// route's distance, unless the date is after dateString.
						if (state == 1) {
							Intent intent = new Intent(AddTripActivity.this,
									LogInfoActivity.class);
							FootPrint fp = new FootPrint();
							fp.id = journeyId;
							intent.putExtra("footprint", fp);
							intent.putExtra("isMy", true);
							intent.putExtra("addTrip", true);
							intent.putExtra("position", 0);
							intent.putExtra("userId", userId);
							startActivity(intent);
							clearData();
							AddTripActivity.this.finish();
						} else if (state == -1) {
							// If the date turns out to be after dateString, only the form is
							// cleared and the activity stays open.
							if(compare_date(tvDate.getText().toString(), dateString) != 1){
								Intent intent = new Intent(AddTripActivity.this,ShaiLiChengActivity_new.class);
								intent.putExtra("userId", userId + "");
								intent.putExtra("mileageNum", (mileageNum + routedistance)+"");
								intent.putExtra("photoUrl", photoUrl);
								startActivity(intent);
								AddTripActivity.this.finish();
							}
							clearData();
						} else if (state == 0) {
							if(compare_date(tvDate.getText().toString(), dateString) != 1){
								Intent intent = new Intent(AddTripActivity.this,ShaiLiChengActivity_new.class);
								intent.putExtra("userId", userId + "");
								intent.putExtra("mileageNum", (mileageNum + routedistance)+"");
								intent.putExtra("photoUrl", photoUrl);
								startActivity(intent);
							}
							clearData();
							AddTripActivity.this.finish();
						}
					} else if (obj.has("error_msg")) {
						String error_msg = obj.getString("error_msg");
						Toast.makeText(AddTripActivity.this, error_msg,
								Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(AddTripActivity.this,
								R.string.tianjiashibai, Toast.LENGTH_LONG)
								.show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(AddTripActivity.this, "没有返回数据！",
						Toast.LENGTH_LONG).show();
			}
		}

		
		
		/**
		 * PlatformActionListener callbacks for the WeChat share. Only a completed share gives
		 * feedback; cancel and error are ignored.
		 */
		@Override
		public void onCancel(Platform arg0, int arg1) {}

		@Override
		public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
			Toast.makeText(AddTripActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(Platform arg0, int arg1, Throwable arg2) {}
	}

	// 把地图转换信息保存到服务器
	private class InputAdressTask extends AsyncTask<String, String, String> {
		/**
		 * Uploads every collected lookup in mapMessages, as address and message pairs, to
		 * saveDiTuMessage.action. The response is not used.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			JSONObject input = new JSONObject();
			try {
				JSONArray array = new JSONArray();
				// mapMessages is never cleared, so each run sends every entry collected so far.
				for (int a = 0; a < mapMessages.size(); a++) {
					MapMessage map = mapMessages.get(a);
					JSONObject obj = new JSONObject();
					obj.put("address", map.addresskey);
					obj.put("message", map.addressvalue);
					array.put(a, obj);
				}
				input.put("list", array);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String inputstr = HttpUtils.getResult(AddTripActivity.this,"saveDiTuMessage.action", input);
			return inputstr;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}
	}

	/**
	 * Shows the distance summary. The positive button only closes the dialog, so the user can
	 * edit; the negative button starts the add upload.
	 */
	private void showDialog(String content, final String startAddress, final String endAddress) {
		AlertDialog.Builder builder = new AlertDialog.Builder(AddTripActivity.this);
		builder.setMessage(content);
		builder.setPositiveButton("否,返回修改",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {

					}
				});
		builder.setNegativeButton("是,添加行程",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// The addresses given to execute are not read by AddFootPrintTaskNew,
						// which uses the fields.
						new AddFootPrintTaskNew().execute(startAddress,endAddress);
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Runs again after returning from MyAuthActivity or LoginActivity. Each share flag is set from
	 * whether that account is bound, so a manual untick is undone when the activity resumes.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mAdapter.notifyDataSetChanged();
		Platform sinaWeibo = new SinaWeibo(AddTripActivity.this);
		if (sinaWeibo.isValid()) {
			ivSinaShare.setImageResource(R.drawable.sinashareclick);
			isSinaShareClick = true;
		} else {
			ivSinaShare.setImageResource(R.drawable.sinashare);
			isSinaShareClick = false;
		}
		TencentWeibo tencentWeibo = new TencentWeibo(AddTripActivity.this);
		if (tencentWeibo.isValid()) {
			ivTengweibo.setImageResource(R.drawable.tengweiboclick);
			isTengWeiboClick = true;
		} else {
			ivTengweibo.setImageResource(R.drawable.tengweibo);
			isTengWeiboClick = false;
		}
		Platform qZone = new QZone(AddTripActivity.this);
		if (qZone.isValid()) {
			ivQqshare.setImageResource(R.drawable.qqshareclick);
			isQqshareClick = true;
		} else {
			ivQqshare.setImageResource(R.drawable.qqshare);
			isQqshareClick = false;
		}
		// Only hides the login overlay. A later logout does not bring it back here.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AddTripActivity.this);
		int id = sp.getInt(ContastUtil.userManageId, -1);
		if(id != -1){// 已登录时隐藏未登录提示
			llalertlogin.setVisibility(View.GONE);
		}
	}

	// 定位开始点
	private class GetDingStartTask extends AsyncTask<FootPrint.JW, Address, Address> {
		/**
		 * Reverse-geocodes the position into the departure box behind a cancellable spinner.
		 * doInBackground also sets startAddress, so the located place becomes the departure used
		 * for the distance.
		 */
		ProgressDialog mpDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mpDialog = new ProgressDialog(AddTripActivity.this);
			mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mpDialog.setMessage("正在定位中,请稍候...");
			mpDialog.setIndeterminate(false);
			mpDialog.setCancelable(true);
			mpDialog.show();
		}

		@Override
		protected Address doInBackground(FootPrint.JW... params) {
			startAddress = GoogleMapUtil.getAddrLat(params[0].Lat + "", params[0].Lng + "");
			return startAddress;
		}

		@Override
		protected void onPostExecute(Address result1) {
			super.onPostExecute(result1);
			mpDialog.dismiss();
			if (result1 != null) {
				String addr = result1.formatted_address.replace("中国", "");
				// For an "Unnamed" result the label is built from the address components from last
				// to index 1, leaving out index 0. With three components it appends [2] then [1].
				if ("Unnamed".equals(addr)) {
					StringBuilder sb = new StringBuilder();
					for (int i = result1.addressNames.length - 1; i > 0; i--) {
						sb.append(result1.addressNames[i].long_name);
					}
					addr = sb.toString().replace("中国", "");
				}
				// The same shortening as the suggestion list, without the two country cases.
				if(addr.equals("北京市北京")){
					searchText.setText("北京");
				}else if(addr.equals("上海市上海")){
					searchText.setText("上海");
				}else if(addr.equals("天津市天津")){
					searchText.setText("天津");
				}else if(addr.equals("重庆市重庆")){
					searchText.setText("重庆");
				}else if(addr.contains("西藏自治区")){
					searchText.setText(addr.replace("西藏自治区", "西藏"));
				}else if(addr.contains("新疆维吾尔自治区")){
					searchText.setText(addr.replace("新疆维吾尔自治区", "新疆"));
				}else if(addr.contains("宁夏回族自治区")){
					searchText.setText(addr.replace("宁夏回族自治区", "宁夏"));
				}else if(addr.contains("广西壮族自治区")){
					searchText.setText(addr.replace("广西壮族自治区", "广西"));
				}else if(addr.contains("内蒙古自治区")){
					searchText.setText(addr.replace("内蒙古自治区", "内蒙古"));
				}else{
					searchText.setText(addr);
				}
				// addr is the unshortened text and can be longer than what was just set, so a
				// failing setSelection is caught and logged.
				try {
					searchText.setSelection(addr.length());
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(AddTripActivity.this, "定位失败", Toast.LENGTH_LONG).show();
			}
		}
	}

	// 修改数据上传服务器
	private class UpdateFootPrintTaskNew extends AsyncTask<String, String, String> {
		double[] startarray;
		double[] endarray;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Uses the shared mDialog field, which onPostExecute dismisses.
			mDialog = ProgressDialog.show(AddTripActivity.this, "提示", "正在修改行程");
		}

		@Override
		protected String doInBackground(String... params) {
			String date = tvDate.getText().toString();
			// The labels updateView shows for "0" and "1" go back as those codes.
			date = date.startsWith("忘记了") ? "0" : date.startsWith("不确定") ? "1" : date;
			// Update mode sends only the note, the date and the share flag; photos and addresses
			// pass as null because the update branch of Post does not use them.
			return Post(null, etContent.getText().toString(),null,date,null,null,false);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mDialog.dismiss();
			if (result != null && !"".equals(result)) {
				JSONObject obj;
				try {
					obj = new JSONObject(result);
					int error = obj.getInt("error");
					if (obj.has("socialShare")){
						JSONObject socialShare = obj.getJSONObject("socialShare");
						if (socialShare.has("content")) {
							@SuppressWarnings("unused")
							String content = socialShare.getString("content");
						}
						if (socialShare.has("imageUrl")) {
							@SuppressWarnings("unused")
							String imageUrl = socialShare.getString("imageUrl");
						}
						if (socialShare.has("shareUserAlert")) {
							@SuppressWarnings("unused")
							int shareUserAlert = socialShare.getInt("shareUserAlert");
						}
					}
					if (obj.has("journey")){
						JSONObject journey = obj.getJSONObject("journey");
						if (journey.has("journeyId")) {
							@SuppressWarnings("unused")
							int journeyId = journey.getInt("journeyId");
						}
					}
					if (error == 0) {
						Toast.makeText(AddTripActivity.this, "修改成功",1000).show();
						// For a future trip whose new date put state at -1, it goes to the
						// completed-trip screen LogInfoActivity; other future trips return to
						// PlanInfoActivity, and past trips (type 0) go to LogInfoActivity.
						if (footprint.type == 1 && state == -1) {
							// 去已完成界面logInfo
							Intent intent = new Intent(AddTripActivity.this,LogInfoActivity.class);
							intent.putExtra("footprint", footprint);
							intent.putExtra("isMy", true);
							startActivity(intent);
						} else if (footprint.type == 1) {
							Intent intent = new Intent(AddTripActivity.this,PlanInfoActivity.class);
							intent.putExtra("footprint", footprint);
							intent.putExtra("isMy", true);
							startActivity(intent);
						} else if (footprint.type == 0) {
							Intent intent = new Intent(AddTripActivity.this,LogInfoActivity.class);
							intent.putExtra("footprint", footprint);
							intent.putExtra("isMy", true);
							startActivity(intent);
						}
					} else if (obj.has("error_msg")) {
						String error_msg = obj.getString("error_msg");
						Toast.makeText(AddTripActivity.this, error_msg,
								Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(AddTripActivity.this, R.string.tianjiashibai, Toast.LENGTH_LONG).show();
					}
					// Finishes after any response that parsed, error or not. A JSON error or an
					// empty result leaves the activity open.
					AddTripActivity.this.finish();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(AddTripActivity.this, R.string.wangluoyichangtianjiashibai, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Empties the date, address and note fields, drops selectSames and sets state back to 2. After
	 * this, displayIndex sees an empty form.
	 */
	private void clearData() {
		searchText.setText("");
		searchToText.setText("");
		etContent.setText("");
		selectSames = null;
		state = 2;
		tvDate.setText("");
	}

	// 定位结束点
	private class GetDingEndTask extends AsyncTask<FootPrint.JW, Address, Address> {
		/**
		 * Destination counterpart of GetDingStartTask. doInBackground sets endAddress, and the
		 * "Unnamed" fallback is wrapped in its own try block.
		 */
		ProgressDialog mpDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mpDialog = new ProgressDialog(AddTripActivity.this);
			mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mpDialog.setMessage("正在定位中,请稍候...");
			mpDialog.setIndeterminate(false);
			mpDialog.setCancelable(true);
			mpDialog.show();
		}

		@Override
		protected Address doInBackground(FootPrint.JW... params) {
			endAddress = GoogleMapUtil.getAddrLat(params[0].Lat + "",
					params[0].Lng + "");
			return endAddress;
		}

		@Override
		protected void onPostExecute(Address result1) {
			super.onPostExecute(result1);
			mpDialog.dismiss();
			if (result1 != null) {
				String addr = result1.formatted_address.replace("中国", "");
				try {
					if ("Unnamed".equals(addr)) {
						StringBuilder sb = new StringBuilder();
						for (int i = result1.addressNames.length - 1; i > 0; i--) {
							sb.append(result1.addressNames[i].long_name);
						}
						addr = sb.toString().replace("中国", "");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(addr.equals("北京市北京")){
					searchToText.setText("北京");
				}else if(addr.equals("上海市上海")){
					searchToText.setText("上海");
				}else if(addr.equals("天津市天津")){
					searchToText.setText("天津");
				}else if(addr.equals("重庆市重庆")){
					searchToText.setText("重庆");
				}else if(addr.contains("西藏自治区")){
					searchToText.setText(addr.replace("西藏自治区", "西藏"));
				}else if(addr.contains("新疆维吾尔自治区")){
					searchToText.setText(addr.replace("新疆维吾尔自治区", "新疆"));
				}else if(addr.contains("宁夏回族自治区")){
					searchToText.setText(addr.replace("宁夏回族自治区", "宁夏"));
				}else if(addr.contains("广西壮族自治区")){
					searchToText.setText(addr.replace("广西壮族自治区", "广西"));
				}else if(addr.contains("内蒙古自治区")){
					searchToText.setText(addr.replace("内蒙古自治区", "内蒙古"));
				}else{
					searchToText.setText(addr);
				}
				try {
					// The cursor goes to the end of the trimmed unshortened address; an
					// out-of-range index is caught.
					searchToText.setSelection(addr.trim().length());
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(AddTripActivity.this, "定位失败", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	// 计算开始点和结束点的距离
	private class CalculateAdressTask extends
			AsyncTask<String, String, String> {
		/**
		 * Computes the straight-line distance between the chosen addresses with
		 * GoogleMapUtil.gps2m, stores it in routedistance and shows it in a confirmation dialog. A
		 * null result, when either address is missing, shows an error toast instead.
		 */
		ProgressDialog pd = new ProgressDialog(AddTripActivity.this);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd.setMessage("正在计算行程距离...");
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String content = null;
			
			if (startAddress != null && endAddress != null) {
				routedistance = GoogleMapUtil.gps2m(startAddress.lat,startAddress.lng, endAddress.lat,endAddress.lng);
				// A distance of 0 gives a message saying the places could not be found. It is not
				// null, so showDialog still shows it with the add button.
				if (routedistance != 0) {
					if (state == -1) {
						// The wording depends on state (-1 is a past trip). formatd rounds before
						// the division by 1000, so 12345.67 becomes 12345.7 and shows as 12.3457
						// Km.
						content = "您曾经从 " + startAddress.formatted_address + " 到 "+ endAddress.formatted_address + " 预计行程" + formatd(routedistance)/1000 + "Km";
					} else {
						content = "您行程从 " + startAddress.formatted_address+ " 到 " + endAddress.formatted_address + " 预计行程" + formatd(routedistance)/1000 + "Km";
					}
				} else {
					content = "未能够在地图范围内找到出发地或者到达地址，请重试！";
				}
			}
			return content;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();
			if (result == null) {
				Toast.makeText(AddTripActivity.this, "服务器异常", Toast.LENGTH_LONG).show();
			} else {
				showDialog(result, startAddress.formatted_address,
						endAddress.formatted_address);
			}
		}
	}

	/**
	 * @param d
	 * @return 保留小数点后一位
	 */
	public double formatd(double d) {
		// Rounds half-up to one decimal place through BigDecimal. For example, 2.45 gives 2.5 and
		// 2.44 gives 2.4.
		BigDecimal b = new BigDecimal(d);
		double f1 = b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
		return f1;
	}
	// 获取用户头像和里程数
	private class MyDataTask extends AsyncTask<Integer, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Integer... params) {
			JSONObject json = new JSONObject();
			String result = null;
			try {
				// Sends the userId given to execute, which is -1 when not logged in. On error 0 it
				// stores photoUrl and mileageNum for the intent that opens
				// ShaiLiChengActivity_new.
				json.put("userId", params[0]);
				result = HttpUtils.getResult(AddTripActivity.this,"getUserInfo.action", json);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			return result;
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null && !"".equals(result)) {
				String s = result.trim();
				JSONObject obj;
				try {
					obj = new JSONObject(s);
					int error = obj.getInt("error");
					if (error == 0) {
						if(obj.has("photoUrl")){
							photoUrl = obj.getString("photoUrl");
						}
						if(obj.has("mileageNum")){
							mileageNum = obj.getDouble("mileageNum");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Bound to addtrip_gv_photo. It is set to null in onBackPressed.
	 */
	private PhotoAdapter mAdapter;
	
	/**
	 * Fetches the server's current time, in milliseconds, and formats it as "yyyy-MM-dd" into
	 * dateString. This date, not the device clock, is what trip dates are compared against.
	 */
	private class getCurrSysTimeTask extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			JSONObject json = new JSONObject();
			String result = HttpUtils.getResult(AddTripActivity.this,"getCurrSysTime.action", json);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null && !"".equals(result)) {
				JSONObject obj;
				try {
					obj = new JSONObject(result);
					int error = obj.getInt("error");
					if (error == 0) {
						long currSysTime = obj.getLong("currSysTime");
						Date date = new Date(currSysTime);
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
						dateString = sdf.format(date);
					} else if (obj.has("error_msg")) {
						String error_msg = obj.getString("error_msg");
						Toast.makeText(AddTripActivity.this, error_msg,Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(AddTripActivity.this,R.string.tianjiashibai, Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(AddTripActivity.this,R.string.wangluoyichangtianjiashibai, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Draws fileSelectorList as 60dp tiles. It reads the activity's list, not the list given to
	 * the constructor, so every change to fileSelectorList must be followed by
	 * notifyDataSetChanged.
	 */
	private class PhotoAdapter extends BaseAdapter {
		private Context context;

		public PhotoAdapter(Context context, ArrayList<String> selectedPhoto) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return fileSelectorList.size();
		}

		@Override
		public Object getItem(int position) {
			return fileSelectorList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every item reports id 0.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LocalImageView imageView;
			// Recycled tiles are reused as is, so the placeholder branch clears any image URL and
			// resets the default picture.
			if (convertView == null) {
				imageView = new LocalImageView(context);
				imageView.setLayoutParams(new AbsListView.LayoutParams(DensityUtil.dip2px(context, 60), DensityUtil.dip2px(context, 60)));
				imageView.setAdjustViewBounds(false);
			} else {
				imageView = (LocalImageView) convertView;
			}
			// The placeholder tile opens the album/camera chooser. Any other tile loads its path
			// through the shared image loader.
			if (((String) getItem(position)).equalsIgnoreCase(ADD_PIC)) {
				imageView.setDefaultImageResId(R.drawable.add_pic);
				imageView.clearUrlImage();
				imageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogPicture();
					}
				});
			} else {
				imageView.setDefaultImageResId(0);
				imageView.setImageUrl(fileSelectorList.get(position),
						ImageCacheManager.getInstance().getImageLoader());
				// Tapping a photo removes it by position and puts the placeholder back at the end.
				// For example, [a, b, ADD_PIC] with b tapped gives [a, ADD_PIC].
				imageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// 点击已选图片即删除
						fileSelectorList.remove(position);
						delSomeAddpic(true);
						notifyDataSetChanged();
					}
				});
			}
			return imageView;
		}
	}
	
	/**
	 * Filled by the text-watcher threads whenever the server has no stored data for a query. It is
	 * uploaded whole by InputAdressTask.
	 */
	private ArrayList<MapMessage> mapMessages;// 装查询地图转换的表的信息
	/**
	 * Profile photo URL from MyDataTask. It stays null if that request failed.
	 */
	private String photoUrl;
	private int userId;
	private TextView tvPlan;
	private ImageView ivSinaShare;
	private ImageView ivTengweibo;
	private ImageView ivWixing;
	private ImageView ivQqshare;
	private DatePickerDialog.OnDateSetListener dateListenerStart;
	private DatePickerDialog datePickerStart;
	/**
	 * The user's total mileage from MyDataTask. It is 0 until that request succeeds.
	 */
	private double mileageNum;
	/**
	 * Set by CalculateAdressTask and sent as the distance field. It is also added to mileageNum
	 * when a past trip opens ShaiLiChengActivity_new.
	 */
	private double  routedistance;
	/**
	 * Set from a suggestion pick, from the first lookup result or by GetDingStartTask.
	 * CalculateAdressTask and AddFootPrintTaskNew read its coordinates.
	 */
	private Address startAddress;
	/**
	 * Destination counterpart of startAddress, set from a suggestion pick, the first lookup result
	 * or GetDingEndTask.
	 */
	private Address endAddress;
	private ScrollGridView addtrip_gv_photo;
	private ArrayList<Same> selectSames;
	/**
	 * Absolute path of the pending camera capture. It is cleared as soon as onActivityResult adds
	 * it to the list.
	 */
	private String takePhotoName;
	private ImageView ivaddPlan;
}
