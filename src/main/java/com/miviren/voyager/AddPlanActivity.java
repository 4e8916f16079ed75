/*
 * Creates a new trip plan, or edits an existing one, and submits it to the server. The user enters
 * start and destination addresses and picks a time style: a specific date, repeating weekdays, or
 * undecided. They also pick a transport mode, tags and a comment. onCreate wires the views and
 * reads the intent extras, and MyDestTask loads the tag grid. The submit button validates the
 * input and starts CalculateAdressTask, which geocodes both addresses and asks for confirmation
 * through showDialog. That dialog starts AddFootPrintTask, which posts the plan and finishes with
 * result 200 or 201. Dialogs and tasks share the address fields, timeFlag, checkedItems,
 * journeyRegion, search, sames and routedistance; each is written earlier and read at submit time.
 */
package com.miviren.voyager;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.LocationManagerProxy;
import com.miviren.voyager.adapter.AddPlanAdapter;
import com.miviren.voyager.bean.FootPrint;
import com.miviren.voyager.bean.Geocode;
import com.miviren.voyager.bean.Same;
import com.miviren.voyager.utils.ContastUtil;
import com.miviren.voyager.utils.GoogleMapUtil;
import com.miviren.voyager.utils.HttpUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddPlanActivity extends BaseActivity1 implements TextWatcher {

	private ImageView ivBack;
	private GridView gvAddfoot;
	private Adapter addadapter;
	private ImageView ivAddPlan;
	private TextView tvAddPlan;
	private LocationManagerProxy mAMapLocManager = null;
	/**
	 * Set by the ivGo click from OnthewayApp.locationDesc after spaces are removed and the text is
	 * trimmed around "靠" and "省".
	 */
	String desc = "";
	private String startTime = "";
	private String endTime = "";
	/**
	 * Prefix put in front of both addresses before geocoding. It becomes the city name only when
	 * the region dialog's first entry is chosen and OnthewayApp.city is known; otherwise it stays
	 * "".
	 */
	private String search = "";
	private ProgressDialog mDialog;
	private GridView gvAddFinished;
	private AddPlanAdapter addplanAdapter;
	private String startAddress;
	private String endAddress;
	/**
	 * Footprint passed in the intent. Edit mode dereferences it without a null check, so it must
	 * be present whenever isFromPlanInfo is true.
	 */
	private FootPrint fp;
	/**
	 * Tag ids of the edited footprint; MyDestTask uses them to mark matching tags as checked.
	 */
	private Integer[] selectId;
	private TextView tvAlertInfo;
	private RelativeLayout rlPlanStart;
	/**
	 * Index picked in showListDia (0 to 2). In edit mode that dialog is never shown, so the value
	 * stays 0.
	 */
	private int journeyRegion;
	private RelativeLayout rlJiHuaTime;
	private TextView tvPlanTime;
	private ImageView ivGo;
	/**
	 * Distance in metres between the geocoded start and end; both CalculateAdressTask and
	 * AddFootPrintTask write it.
	 */
	private double routedistance;

	/**
	 * Position in R.array.jiaotongs; it is sent as the only element of the travelForm array and
	 * defaults to 0.
	 */
	int jiaoTongindex = 0;

	/**
	 * 出行评论
	 */
	String journeyComment = "";

	private EditText etBeizhuET;
	private boolean isFromPlanInfo;
	private boolean isFromJiLu;

	AutoCompleteTextView searchText;

	/**
	 * Display forms of the addresses built by CalculateAdressTask; when adding, AddFootPrintTask
	 * geocodes their first space-separated token, so that task must run first.
	 */
	String startAddress1 = null;
	String endAddress1 = null;

	/**
	 * Suggestion strings; a list position clicked in searchTextTo indexes into this list.
	 */
	List<String> toAddresss;
	String toAddress;
	List<Geocode> geoTo;
	AutoCompleteTextView searchTextTo;
	DatePickerDialog.OnDateSetListener dateListener;
	Calendar calendar;
	DatePickerDialog datePicker;

	private String[] mTimeStyle;// 月周不定
	private String[] mZhouStyle;
	/**
	 * 0 means a specific date, 1 weekly repeat days, 2 undecided; it selects both the submit-time
	 * date check and which time field is posted.
	 */
	private int timeFlag = 2;
	String timeText;// 显示周几
	/**
	 * Weekday indices 0 to 6, each pointing into mZhouStyle; AddFootPrintTask rebuilds it from
	 * checkedItems before posting.
	 */
	int[] weekRpeateDays = null;// 每周重复的星期

	Float geoLat;
	Float geoLng;

	/**
	 * Path of the JPEG written by initImagePath, or null if writing it failed.
	 */
	static public String TEST_IMAGE;

	private static final String FILE_NAME = "/pic.jpg";

	/**
	 * One flag per mZhouStyle entry; the weekday dialog is given this same array, so its toggles
	 * write straight into it.
	 */
	private boolean[] checkedItems = new boolean[7];

	/**
	 * Tags loaded by MyDestTask; their check flags decide which ids AddFootPrintTask posts as
	 * planTag.
	 */
	ArrayList<Same> sames;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addplan);
		// Registers the activity with the app; onDestroy removes it again.
		OnthewayApp.add(this);
		searchText = (AutoCompleteTextView) findViewById(R.id.keyWord);
		searchText.addTextChangedListener(this);
		searchTextTo = (AutoCompleteTextView) findViewById(R.id.keyWord1);

		searchTextTo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				System.out.println("arg2>>>>>" + arg2);
				// The adapter set by GetAddressToTask is built from toAddresss, so the clicked
				// position picks the matching string.
				toAddress = toAddresss.get(arg2);

			}
		});
		searchTextTo.addTextChangedListener(new TextWatcher() {
			/**
			 * 编辑框内容改变时的回调方法
			 */
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 当 编辑框内容改变，调用查询待选列表异步任务
				String newText = s.toString().trim();
				// Each edit of the destination field starts a new suggestion task with the trimmed
				// text.
				new GetAddressToTask().execute(newText);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			/**
			 * 编辑框内容改变之后的值
			 */
			@Override
			public void afterTextChanged(Editable s) {
				String newText = s.toString().trim();
				System.out.println("newText" + newText);
			}

		});

		// Keeps the soft keyboard hidden when the screen opens.
		getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		gvAddfoot = (GridView) findViewById(R.id.gvAddfoot);
		ivGo = (ImageView) findViewById(R.id.ivGo);
		ivBack = (ImageView) findViewById(R.id.ivBack);
		ivAddPlan = (ImageView) findViewById(R.id.ivaddPlan);
		tvAddPlan = (TextView) findViewById(R.id.tvAddPlan);
		tvAlertInfo = (TextView) findViewById(R.id.tvJiaoTongGongJu);
		rlPlanStart = (RelativeLayout) findViewById(R.id.rlPlanStart);
		tvAlertInfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showJiaoTongDialog();

			}
		});
		etBeizhuET = (EditText) findViewById(R.id.etBeizhuET);

		// The order of these three entries matches the cases in showSytleListDialog: 0 date, 1
		// weekly, 2 undecided.
		mTimeStyle = new String[] { getString(R.string.jutishijian),
				getString(R.string.meizhouchongfu),
				getString(R.string.buqueding) };

		// Seven weekday labels; the positions match checkedItems and weekRpeateDays.
		mZhouStyle = new String[] { getString(R.string.ri),
				getString(R.string.yi), getString(R.string.er),
				getString(R.string.san), getString(R.string.si),
				getString(R.string.wu), getString(R.string.liu) };
		initImagePath();

		mDialog = new ProgressDialog(this);
		mDialog.setMessage(this.getResources().getString(
				R.string.shangchuanchuxingjihua));

		isFromPlanInfo = getIntent().getBooleanExtra("isFromPlanInfo", false);
		isFromJiLu = getIntent().getBooleanExtra("isFromJiLu", false);
		fp = (FootPrint) getIntent().getSerializableExtra("footprint");
		if (isFromJiLu) {
			tvAddPlan.setText("提交出行行程");
		}
		sames = new ArrayList<Same>();
		// Edit mode pre-selects the footprint's tags and skips the region dialog, so journeyRegion
		// stays 0 and search stays "".
		if (isFromPlanInfo) {
			// 点击进入的添加规划，不在弹出列数框
			tvAddPlan.setText("编辑行程");
			etBeizhuET.setText(fp.beizhu);
			selectId = new Integer[fp.sames.length];
			for (int i = 0; i < fp.sames.length; i++) {
				selectId[i] = fp.sames[i].getId();
			}
			for (int j = 0; j < selectId.length; j++) {
				System.out.println("id" + selectId[j]);
			}

			// In edit mode, tapping the start area only shows a notice that the addresses cannot
			// be changed.
			rlPlanStart.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Toast.makeText(AddPlanActivity.this,
							"亲,出发地,目的地不能修改哦！", 3000).show();

				}
			});
		} else {
			// The region dialog cannot be cancelled by back; its cancel button closes the whole
			// activity.
			showListDia();// 选择行程列表
		}

		ivBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AddPlanActivity.this.finish();

			}
		});

		ivAddPlan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// tvPlanTime is looked up further down in onCreate, and this click can only run
				// after that. In weekly or undecided mode the text read here is a label, not a
				// date.
				startTime = tvPlanTime.getText().toString();
				startAddress = searchText.getText().toString().trim();
				endAddress = searchTextTo.getText().toString().trim();
				System.out.println("toAddress>>>>>" + toAddress);
				if (!"".equals(startAddress) && startAddress != null) {

					if (!"".equals(endAddress) && endAddress != null) {

						// Only the specific-date style is validated. A date earlier than today
						// shows a toast and stops; text that does not parse as yyyy-MM-dd only
						// prints the exception and submission goes on.
						switch (timeFlag) {
						case 0:
							Date nowdate = new Date();
							SimpleDateFormat sdf = new SimpleDateFormat(
									"yyyy-MM-dd", Locale.CHINA);
							Date d;
							try {
								d = null;
								boolean fl = true;
								if (startTime != null) {
									// Only the date part of nowdate is compared, so today's date
									// is accepted.
									d = sdf.parse(startTime);
									fl = d.before(sdf.parse(sdf.format(nowdate)));

								}
								if (fl) {
									Toast.makeText(AddPlanActivity.this,
											"出行时间不合理", Toast.LENGTH_SHORT)
											.show();
									return;
								}

							} catch (ParseException e) {
								e.printStackTrace();
							}

							break;
						}

						journeyComment = etBeizhuET.getText().toString();
						// Starts the geocoding and confirmation step; the actual upload happens
						// only after the user confirms in showDialog.
						new CalculateAdressTask().execute("");
					} else {
						Toast.makeText(AddPlanActivity.this,
								R.string.mudidibudeweikong, Toast.LENGTH_LONG)
								.show();
					}
				} else {
					Toast.makeText(AddPlanActivity.this,
							R.string.chufadibudeweikong, Toast.LENGTH_LONG)
							.show();
				}

			}
		});
		rlJiHuaTime = (RelativeLayout) findViewById(R.id.rlJiHuaTime);

		tvPlanTime = (TextView) findViewById(R.id.tvJiHuaTime);

		// 初始化添加行程设置时间
		if (fp != null) {
			if (fp.setOffDate != null && !"".equals(fp.setOffDate)) {
				tvPlanTime.setText(fp.setOffDate);
				startTime = fp.setOffDate;
				timeFlag = 0;
			} else if (fp.weekRpeateDays != null && fp.weekRpeateDays.length > 0) {
				// 每周几次处理
				weekRpeateDays = fp.weekRpeateDays;
				timeFlag = 1;
				timeText = getString(R.string.meizhou);
				for (int i = 0; i < weekRpeateDays.length; i++) {
					timeText = timeText + mZhouStyle[weekRpeateDays[i]];
					checkedItems[weekRpeateDays[i]] = true;
				}
				tvPlanTime.setText(timeText);
			}

			else {
				timeFlag = 2;
				tvPlanTime.setText(R.string.buqueding);
			}
			searchText.setText(fp.startAddress);
			searchTextTo.setText(fp.endAddress);
		}

		rlJiHuaTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showSytleListDialog();
			}
		});
		ivGo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!"".equals(OnthewayApp.locationDesc)
						&& OnthewayApp.locationDesc != null) {
					desc = OnthewayApp.locationDesc.replace(" ", "");
					// Keeps the text before the first "靠" and then drops everything up to "省". If
					// "靠" is missing, the whole text is kept.
					if (desc.contains("靠")) {
						desc = desc.substring(0, desc.indexOf("靠"));
					}
					if (desc.contains("省")) {
						desc = desc
								.substring(desc.indexOf("省") + 1, desc.length());
					}
				} else {
					Toast.makeText(AddPlanActivity.this, "定位失败", 1000).show();
				}

			}
		});
		/**
		 * 出行时间设置
		 */

		calendar = Calendar.getInstance();
		// The picker's month is 0-based, so one is added and month and day are zero-padded. Month
		// 2 and day 5 give "-03-05", matching the yyyy-MM-dd pattern parsed at submit.
		dateListener = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year,
					int month, int dayOfMonth) {
				String m = null;
				String d = null;
				if ((month + 1) < 10) {
					m = "0" + (month + 1);
				} else {
					m = (month + 1) +"";
				}
				if (dayOfMonth < 10) {
					d = "0" + (dayOfMonth) + "";
				} else {
					d = (dayOfMonth) + "";
				}
				tvPlanTime.setText(year + "-" + m + "-" + d);
				timeFlag = 0;
			}
		};
		// The picker opens on the date held by calendar when the activity was created.
		datePicker = new DatePickerDialog(this, dateListener,
				calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		addplanAdapter = new AddPlanAdapter(this);
		gvAddfoot.setAdapter(addplanAdapter);
		// Loads the tag list into the grid adapter.
		new MyDestTask().execute("");
	}

	/**
	 * Offers the three time styles. A specific date only takes effect, setting timeFlag to 0, when
	 * the date picker reports a date.
	 */
	private void showSytleListDialog() {

		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
				this);
		builder.setTitle(R.string.qingxuanzeshijian);

		builder.setItems(mTimeStyle, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					datePicker.show();
					break;

				case 1:
					showZhouListDialog();
					// timeFlag is set to 1 only when the weekday choice is confirmed.
					break;
				case 2:
					timeFlag = 2;
					tvPlanTime.setText(R.string.buqueding);
					break;

				}
				Toast.makeText(AddPlanActivity.this, mTimeStyle[which],
						2).show();
			}
		});

		builder.create().show();
	}

	/**
	 * Each toggle rebuilds timeText from every checked flag in index order. Toggling 3 and then 1
	 * still gives the meizhou label plus mZhouStyle[1] and mZhouStyle[3]. The confirm button
	 * commits the text and sets timeFlag to 1.
	 */
	private void showZhouListDialog() {
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
				this);
		builder.setTitle(R.string.qingxuanzeshijian);
		builder.setMultiChoiceItems(mZhouStyle, checkedItems,
				new DialogInterface.OnMultiChoiceClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which,
							boolean isChecked) {
						checkedItems[which] = isChecked;
						timeText = getResources().getString(R.string.meizhou);
						for (int i = 0; i < checkedItems.length; i++) {
							if (checkedItems[i]) {

								timeText = timeText + mZhouStyle[i];
							}
						}
					}
				}).setPositiveButton(R.string.queding,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						timeFlag = 1;
						tvPlanTime.setText(timeText);
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * Rounds half-up to one decimal place using BigDecimal. The confirmation text divides the
	 * result by 1000, so 12345.67 m becomes 12345.7 and prints as 12.3457 Km.
	 */
	public static double formatd(double d) {

		BigDecimal bn = new BigDecimal(d);
		double f1 = bn.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
		return f1;
	};

	/**
	 * Stores the chosen position as the transport index and shows a label for it. The dialog
	 * cannot be cancelled, so it closes only when a choice is made.
	 */
	private void showJiaoTongDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.qingxuanzejiaotonggongju);
		builder.setItems(R.array.jiaotongs,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						jiaoTongindex = which;
						switch (which) {
						case 0:
							tvAlertInfo.setText("飞机");
							break;
						case 1:
							tvAlertInfo.setText("长途汽车");
							break;
						case 2:
							tvAlertInfo.setText("火车");
							break;
						case 3:
							tvAlertInfo.setText("自驾车");
							break;
						case 4:
							tvAlertInfo.setText("公交");
							break;
						case 5:
							tvAlertInfo.setText("地铁");
							break;
						case 6:
							tvAlertInfo.setText("轮船");
							break;
						case 7:
							tvAlertInfo.setText("摩托车");
							break;
						case 8:
							tvAlertInfo.setText("自行车");
							break;
						case 9:
							tvAlertInfo.setText("步行");
							break;
						case 10:
							tvAlertInfo.setText("其他");
							break;
						default:
							break;
						}

					}
				});
		AlertDialog dialog = builder.create();
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * AsyncTask管理对象
	 * 
	 * 
	 */
	class MyDestTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... arg0) {
			// Asks the server for the first 12 plan tags, starting at index 0.
			JSONObject json = new JSONObject();
			try {
				json.put("startIndex", 0);
				json.put("length", 12);

			} catch (JSONException e) {
				e.printStackTrace();
			}
			String result = HttpUtils.getResult(AddPlanActivity.this,
					"findUserPlanTag.action", json);
			return result;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			System.out.println("result>>>>>" + result);
			// Tags are added only when "error" is 0. A tag whose id appears in selectId is marked
			// checked so edit mode shows the existing selection.
			if (!"".equals(result) && result != null) {
				try {
					JSONObject obj = new JSONObject(result);
					int error = obj.getInt("error");
					if (error == 0) {
						JSONArray array = obj.getJSONArray("tagPlan");
						for (int i = 0; i < array.length(); i++) {
							Same same = new Same();
							JSONObject json = array.getJSONObject(i);
							if (json.has("tagPlanId")) {
								same.setId(json.getInt("tagPlanId"));
							}
							if (json.has("content")) {
								same.setName(json.getString("content"));
							}
							if (isFromPlanInfo) {
								// 点击进入编辑消息档匹配行程是点亮行程状态
								for (int j = 0; j < selectId.length; j++) {
									if (same.getId() == selectId[j]) {
										System.out
												.println("selectId[j]>>>>>"
														+ String
																.valueOf(selectId[j]));
										same.setCheck(true);
									}
								}
							}
							sames.add(same);
						}
						// The adapter receives the list only after every entry has been parsed.
						addplanAdapter.setData(sames);
					}
				}

				catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		}
	};

	/**
	 * AsyncTask管理对象
	 * 
	 * 
	 */
	class AddFootPrintTask extends AsyncTask<String, String, String> {
		/**
		 * Each array holds lat at index 0 and lng at index 1, as the keys below show; they are
		 * fields so onPostExecute can return them to the caller.
		 */
		double[] endarray;
		double[] startarray;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialog.show();
		}

		@Override
		protected String doInBackground(String... arg0) {
			JSONObject json = new JSONObject();
			JSONObject journey = new JSONObject();
			String result = null;
			try {
				// For region 1 the address fields are posted. For other regions the posted
				// addresses are the two arguments from showDialog, which are the trimmed first
				// tokens or the typed text.
				if (journeyRegion == 1) {
					journey.put("startAddress", startAddress);
					journey.put("endAddress", endAddress);
				} else {
					journey.put("startAddress", arg0[0]);
					journey.put("endAddress", arg0[1]);
				}

				// Only checked tags are posted, as their ids.
				JSONArray planTag = new JSONArray();
				for (int i = 0; i < sames.size(); i++) {
					Same same = sames.get(i);
					if (same.isCheck()) {
						planTag.put(same.getId());
					}
				}
				journey.put("planTag", planTag);// 行程标签

				journey.put("journeyRegion", journeyRegion);// 行程范围

				JSONObject route = new JSONObject();

				// When adding, the first token of the display forms is geocoded. When editing, the
				// full address fields are geocoded.
				if (!isFromPlanInfo) {
					startarray = GoogleMapUtil.jingweidu(startAddress1
							.split(" ")[0]);
					endarray = GoogleMapUtil.jingweidu(endAddress1.split(" ")[0]);
					route.put("routestartAddress", startAddress1);
				} else {
					startarray = GoogleMapUtil.jingweidu(startAddress);
					endarray = GoogleMapUtil.jingweidu(endAddress);
					route.put("routestartAddress", startAddress);

				}

				JSONObject routestartCoord = new JSONObject();
				// Coordinates are added only when a lookup returned values; otherwise an empty
				// object is posted.
				if (startarray != null && startarray.length > 0) {
					routestartCoord.put("lat", startarray[0]);
					routestartCoord.put("lng", startarray[1]);
				}
				route.put("routestartCoord", routestartCoord);
				JSONObject routedestCoord = new JSONObject();
				if (endarray != null && endarray.length > 0) {
					routedestCoord.put("lat", endarray[0]);
					routedestCoord.put("lng", endarray[1]);

				}
				route.put("routedestCoord", routedestCoord);
				// The distance is recomputed when both points exist; otherwise 0 is posted.
				if ((startarray != null && startarray.length > 0)
						&& (endarray != null && endarray.length > 0)) {
					routedistance = GoogleMapUtil.gps2m(startarray[0],
							startarray[1], endarray[0], endarray[1]);
					route.put("routedistance", GoogleMapUtil.gps2m(
							startarray[0], startarray[1], endarray[0],
							endarray[1]));
				} else {
					route.put("routedistance", 0);
					routedistance = 0;
				}

				if (isFromPlanInfo) {
					route.put("routedestination", endAddress);
				} else {
					route.put("routedestination", endAddress1.split(" ")[0]);

				}

				journey.put("route", route);
				String addTime = null;

				// Style 0 posts setOffDate from startTime. Style 1 collects the checked indices,
				// so flags at 1 and 3 give [1,3]. Style 2 posts no time field.
				switch (timeFlag) {
				case 0:
					/** 其他3个字段没有 */
					addTime = startTime;
					journey.put("setOffDate", addTime);
					break;
				case 1:
					/**
					 * 获取数组被选中数
					 */
					int m = 0;
					for (int i = 0; i < checkedItems.length; i++) {
						if (checkedItems[i]) {
							m++;
						}
					}
					weekRpeateDays = new int[m];
					int k = 0;
					for (int i = 0; i < checkedItems.length; i++) {
						if (checkedItems[i]) {
							weekRpeateDays[k] = i;
							k++;
						}
					}

					System.out.println("weekrepeateDays.leng:"
							+ weekRpeateDays.length);
					JSONArray jsonArray = new JSONArray();
					for (int j = 0; j < weekRpeateDays.length; j++) {
						jsonArray.put(j, weekRpeateDays[j]);
					}
					journey.put("weekRpeateDays", jsonArray);
					break;
				}
				/** 添加交通行程 */

				JSONArray js = new JSONArray();
				js.put(jiaoTongindex);
				journey.put("travelForm", js);

				// Editing an existing journey sends modify together with its id.
				if (isFromPlanInfo) {
					// 编辑已有行程时按修改提交
					json.put("updateType", "modify");
					json.put("journeyId", fp.id);

				}
				journey.put("journeyComment", journeyComment);// 添加出行评论
				json.put("journey", journey);
				json.put("timeLine", 1);
				SharedPreferences sp = PreferenceManager
						.getDefaultSharedPreferences(AddPlanActivity.this);
				// User id from default preferences; -1 if none is stored.
				int userId = sp.getInt(ContastUtil.userManageId, -1);
				json.put("userId", userId);

				// Edit mode posts to the update endpoint; otherwise the plan is added.
				if (isFromPlanInfo) {
					result = HttpUtils.getResult(AddPlanActivity.this,
							"updateJourneyInfo.action", json);
				} else {
					result = HttpUtils.getResult(AddPlanActivity.this,
							"addPlanV2.action", json);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			String content = null;
			String imageUrl = null;
			int shareUserAlert = 0;
			int journeyId = 0;
			System.out.println("result" + result);
			mDialog.dismiss();
			if (result != null && !"".equals(result)) {
				try {
					JSONObject obj = new JSONObject(result);
					// getInt throws if "error" is missing, and the catch below handles it. The
					// share data and journeyId are read before the error check.
					int error = obj.getInt("error");
					if (obj.has("socialShare")) {
						JSONObject socialShare = obj
								.getJSONObject("socialShare");
						if (socialShare.has("content")) {
							content = socialShare.getString("content");
						}
						if (socialShare.has("imageUrl")) {
							imageUrl = socialShare.getString("imageUrl");
						}
						if (socialShare.has("shareUserAlert")) {
							shareUserAlert = socialShare
									.getInt("shareUserAlert");
						}
					}
					if (obj.has("journey")) {
						JSONObject journey = obj.getJSONObject("journey");
						if (journey.has("journeyId")) {
							journeyId = journey.getInt("journeyId");
						}
					}

					if (error == 0) {

						// 提交成功
						Toast.makeText(AddPlanActivity.this,
								R.string.tianjiachenggong, Toast.LENGTH_LONG)
								.show();

						// Editing returns result 201 and closes. Adding opens the finish screen
						// with CLEAR_TOP, then returns 200 with the share data and coordinates and
						// closes.
						if (isFromPlanInfo) {
							/** 编辑行程 */
							Intent data = new Intent();
							setResult(201, data);
							AddPlanActivity.this.finish();
						} else {
							/** 添加行程 */
							Intent itt = new Intent(AddPlanActivity.this,
									AddTripFinishedActivity.class);
							itt.putExtra("startAddress", startAddress);
							itt.putExtra("endAddress", endAddress);
							itt.putExtra("date", startTime);
							itt.putExtra("journeyId", journeyId);
							itt.putExtra("shareUserAlert", shareUserAlert);
							// routedistance is in metres; AddTripFinishedActivity reads it as an
							// int of metres and divides by 1000 itself.
							itt.putExtra("routedistance", (int) routedistance);
							itt.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							AddPlanActivity.this.startActivity(itt);

							Intent data = new Intent();
							data.putExtra("content", content);
							data.putExtra("imageUrl", imageUrl);
							data.putExtra("shareUserAlert", shareUserAlert);
							data.putExtra("startAddress", startAddress);
							data.putExtra("endAddress", endAddress);
							data.putExtra("startarray", startarray);
							data.putExtra("endarray", endarray);

							setResult(200, data);
							AddPlanActivity.this.finish();
						}
					} else if (obj.has("error_msg")) {
						String error_msg = obj.getString("error_msg");
						Toast.makeText(AddPlanActivity.this, error_msg, 1000)
								.show();
					} else {
						Toast.makeText(AddPlanActivity.this,
								R.string.tianjiashibai, Toast.LENGTH_LONG)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				Toast.makeText(AddPlanActivity.this,
						R.string.wangluoyichangtianjiashibai, Toast.LENGTH_LONG)
						.show();
			}
		}
	};

	/**
	 * When the city is known, the first region entry shows the city name; otherwise it shows fixed
	 * labels. Only that first entry with a known city sets search, which then scopes geocoding to
	 * the city.
	 */
	private void showListDia() {
		final String[] mList = new String[3];
		if (((OnthewayApp.city != null) && !"".equals(OnthewayApp.city))) {
			mList[0] = OnthewayApp.city;
			mList[1] = "中国";
			mList[2] = "国际";
		} else {
			mList[0] = "城内";
			mList[1] = "国内";
			mList[2] = "国际";
		}

		AlertDialog.Builder listDia = new AlertDialog.Builder(this);
		listDia.setTitle("请选择行程出行范围");
		listDia.setItems(mList, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				journeyRegion = which;
				if ((OnthewayApp.city != null) && !"".equals(OnthewayApp.city)) {
					switch (which) {
					case 0:
						search = mList[which];
						break;

					default:
						break;
					}
				}

			}
		});

		listDia.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						AddPlanActivity.this.finish();
					}
				});
		AlertDialog dialog = listDia.create();
		dialog.setCancelable(false);
		dialog.show();
	}

	class CalculateAdressTask extends AsyncTask<String, String, String> {
		/**
		 * Created when the task object is built, which happens on the UI thread inside the submit
		 * click.
		 */
		ProgressDialog pd = new ProgressDialog(AddPlanActivity.this);
		String startAddressTemp;
		String endAddressTemp;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd.setMessage("正在计算行程距离...");
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected String doInBackground(String... arg0) {
			String content = "";
			// With a city prefix set, a leading "中国" (two characters) is removed from the typed
			// text. This rewrites the address fields themselves.
			if (!"".equals(search) && startAddress.startsWith("中国")) {
				startAddress = startAddress.substring(2, startAddress.length());
			}
			if (!"".equals(search) && endAddress.startsWith("中国")) {
				endAddress = endAddress.substring(2, endAddress.length());
			}
			// Each lookup uses the prefix joined to the address. For example, city "A" with
			// address "B" is looked up as "AB".
			double[] startarray = GoogleMapUtil.jingweidu(search + startAddress);
			double[] endarray = GoogleMapUtil.jingweidu(search + endAddress);
			// A null from either lookup skips the distance step, and the typed addresses are
			// offered as they are.
			if (startarray != null && endarray != null) {
				// With both points found and a non-zero distance, each display form is cut after
				// the first "省", or loses its first two characters if it contains "中国". Its first
				// space-separated token then goes into the message.
				startAddress1 = startAddress;
				endAddress1 = endAddress;
				routedistance = GoogleMapUtil.gps2m(startarray[0],
						startarray[1], endarray[0], endarray[1]);
				if ((startAddress1 != null && endAddress1 != null)
						&& (routedistance != 0)) {
					if (startAddress1.contains("省")) {
						startAddress1 = startAddress1.substring(
								startAddress1.indexOf("省") + 1,
								startAddress1.length());
					} else if (startAddress1.contains("中国")) {
						startAddress1 = startAddress1.substring(2,
								startAddress1.length());
					}

					if (endAddress1.contains("省")) {
						endAddress1 = endAddress1.substring(
								endAddress1.indexOf("省") + 1,
								endAddress1.length());
					} else if (endAddress1.contains("中国")) {
						endAddress1 = endAddress1.substring(2,
								endAddress1.length());
					}
					content = "您是否行程从" + startAddress1.split(" ")[0] + "到"
							+ endAddress1.split(" ")[0] + "预计行程"
							+ formatd(routedistance) / 1000 + "Km";
					startAddressTemp = startAddress1.split(" ")[0];
					endAddressTemp = endAddress1.split(" ")[0];
				} else {
					content = "未能够在地图范围内找到" + startAddress + "或" + endAddress
							+ "的位置信息,是否添加";
					startAddressTemp = startAddress;
					endAddressTemp = endAddress;

				}
			} else {
				content = "未能够在地图范围内找到" + startAddress + "或" + endAddress
						+ "的位置信息,是否添加";
				// Added anyway, the typed text is what gets submitted.
				startAddress1 = startAddressTemp = startAddress;
				endAddress1 = endAddressTemp = endAddress;
			}
			return content;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();
			// When the geocoding failed, the start and end passed here are the typed text.
			showDialog(result, startAddressTemp, endAddressTemp);
		}
	}

	/**
	 * The positive button only closes the dialog so the user can keep editing. The negative button
	 * confirms and posts the given pair through AddFootPrintTask.
	 */
	private void showDialog(String content, final String startAddress,
			final String endAddress) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(content);
		builder.setPositiveButton("否,继续修改", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
			}
		});
		builder.setNegativeButton("是,添加行程",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						new AddFootPrintTask().execute(startAddress, endAddress);
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		OnthewayApp.remove(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng analytics session tracking; the resume and pause calls must stay paired.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Uses external storage when it is mounted and exists, otherwise the app files directory. The
	 * launcher image is written as a quality-100 JPEG only when the file is missing, and any
	 * failure leaves TEST_IMAGE null.
	 */
	private void initImagePath() {
		try {
			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())
					&& Environment.getExternalStorageDirectory().exists()) {
				TEST_IMAGE = Environment.getExternalStorageDirectory()
						.getAbsolutePath() + FILE_NAME;
			} else {
				TEST_IMAGE = getApplication().getFilesDir().getAbsolutePath()
						+ FILE_NAME;
			}

			File file = new File(TEST_IMAGE);
			if (!file.exists()) {
				file.createNewFile();
				Bitmap pic = BitmapFactory.decodeResource(this.getResources(),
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

	/**
	 * The activity's own watcher on the start field keeps nothing; suggestions are wired only for
	 * the destination field.
	 */
	@Override
	public void afterTextChanged(Editable arg0) {

	}

	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
			int arg3) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String newText = s.toString().trim();

	}

	/**
	 * AsyncTask管理对象 获取地址List
	 * 
	 * 
	 */
	class GetAddressToTask extends AsyncTask<String, List<Geocode>, List<Geocode>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * No lookup runs here; the task hands the current geoTo list on to onPostExecute.
		 */
		@Override
		protected List<Geocode> doInBackground(String... arg0) {
			return geoTo;
		}

		@Override
		protected void onPostExecute(List<Geocode> result) {
			super.onPostExecute(result);
			// toAddresss is rebuilt from each formatted_address on every run. A new adapter is set
			// only for a non-empty result, so the adapter's positions match this list.
			toAddresss = new ArrayList<String>();
			for (int i = 0; result != null && i < result.size(); i++) {
				toAddresss.add(result.get(i).formatted_address);
			}
			if (result != null && result.size() > 0) {
				ArrayAdapter<String> aAdapter = new ArrayAdapter<String>(
						getApplicationContext(), R.layout.route_inputs,
						toAddresss);
				searchTextTo.setAdapter(aAdapter);

				aAdapter.notifyDataSetChanged();
			}
		}

	}
}
