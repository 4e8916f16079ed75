/*
 * Lets the user record a new trip or edit an existing one: it collects start and end places,
 * optional dates, a comment and tags, then posts them to the server. onCreate reads the intent,
 * fills the views, wires the listeners and loads the tag list in the background into sames, a list
 * the grid adapter and both submit tasks share. A new trip goes through CalculateAdressTask, which
 * geocodes both places and asks for confirmation before AddFootPrintTask sends it; in edit mode
 * upDateFootPrintTask sends it directly. Fields such as startAddress1, endAddress1, startTime,
 * endTime, journeyRegion and routedistance carry state between these steps, so their order
 * matters.
 */
package com.miviren.voyager;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Adapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.miviren.voyager.adapter.AddFootAdapter;
import com.miviren.voyager.bean.FootPrint;
import com.miviren.voyager.bean.Same;
import com.miviren.voyager.utils.ContastUtil;
import com.miviren.voyager.utils.GoogleMapUtil;
import com.miviren.voyager.utils.HttpUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also registered as the location listener; only the AMapLocation callback does anything, keeping
 * the latest position and the desc text used by the destination button.
 */
public class AddFootActivity extends BaseActivity1 implements
		AMapLocationListener {

	/**
	 * Path of a local JPEG set by initImagePath; static, so every instance shares it, and null
	 * when preparing the file failed.
	 */
	public static String TEST_IMAGE = null;
	private static final String FILE_NAME = "/pic.jpg";

	private ProgressDialog mDialog;

	private ImageView ivGo;
	private ImageView ivTo;
	private ImageView ivBack;
	private ImageView ivaddFoot;
	private TextView tvTitle;
	private RelativeLayout rlStart;
	private RelativeLayout rlEnd;

	private Adapter addadapter;
	private GridView gvAddFinished;
	private GridView gvAddfoot;
	private RelativeLayout rlStartTime;
	private RelativeLayout rlEndTime;
	private EditText etFootBeizhuET;
	private TextView etStartTime;
	private TextView etEndTime;
	private EditText etStart;
	private EditText etEnd;
	private FootPrint footprint;
	private String startAddress;
	private String endAddress;
	private boolean isfromLogInfo;
	/**
	 * Address text from the latest location update; the destination button trims it in place, so
	 * repeated taps work on the already trimmed text.
	 */
	String desc = "";
	private LocationManagerProxy mAMapLocManager = null;
	Float geoLat;
	Float geoLng;
	/**
	 * Date texts read from the views on submit, with dots turned into dashes; an empty value
	 * leaves that date out of the request.
	 */
	private String startTime = "";
	private String endTime = "";
	/**
	 * Prefix put before both addresses when CalculateAdressTask geocodes; set to the first list
	 * entry only when OnthewayApp.city is known and the first range is picked, otherwise it stays
	 * empty.
	 */
	private String search = "";

	/**
	 * Index picked in the range dialog (0, 1 or 2) and sent as journeyRegion; the value 1 also
	 * makes AddFootPrintTask send the raw typed addresses.
	 */
	private int journeyRegion;
	private String journeyComment;
	/**
	 * Distance from GoogleMapUtil.gps2m, or 0 when either place has no coordinates; each task
	 * overwrites it and returns it to the caller on success.
	 */
	private double routedistance;
	/**
	 * Filled by MyDestTask and shown by the grid adapter; the submit tasks send the ids of the
	 * entries whose check flag is set.
	 */
	ArrayList<Same> sames;
	AddFootAdapter adapter;

	DatePickerDialog datePicker;
	DatePickerDialog datePicker1;
	Calendar calendar;
	DatePickerDialog.OnDateSetListener dateListener;
	DatePickerDialog.OnDateSetListener dateListener1;

	/**
	 * The order is needed: footprint and isfromLogInfo must be read before setupView, which uses
	 * both; addListeners needs the views setupView finds; the adapter must exist before MyDestTask
	 * finishes, since its onPostExecute calls adapter.setData.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addfoot);
		OnthewayApp.add(this);

		mAMapLocManager = LocationManagerProxy.getInstance(this);

		footprint = (FootPrint) getIntent().getSerializableExtra("footprint");
		isfromLogInfo = getIntent().getBooleanExtra("isfromLogInfo", false);
		mDialog = new ProgressDialog(this);

		initImagePath();
		sames = new ArrayList<Same>();
		
		// Registers for location updates; onDestroy removes them.
		mAMapLocManager.requestLocationUpdates("lbs", 5000, 10, this);
		
		mDialog.setMessage(getResources().getString(R.string.shangchuanzuji));

		setupView();
		addListeners();
		// Read after setupView, so in edit mode it holds the existing trip comment.
		journeyComment = etFootBeizhuET.getText().toString();
		adapter = new AddFootAdapter(this, sames);
		gvAddfoot.setAdapter(adapter);
		new MyDestTask().execute("");

	}

	/**
	 * Loads the tag list: asks findUserMileageTag.action for entries from index 0 with length 12
	 * and appends each returned tag to sames, unchecked.
	 */
	class MyDestTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... arg0) {

			JSONObject json = new JSONObject();
			try {
				json.put("startIndex", 0);
				json.put("length", 12);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String result = HttpUtils.getResult(AddFootActivity.this,
					"findUserMileageTag.action", json);

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			System.out.println("result>>>>>"+result);
			// A null or empty response, a nonzero error or malformed JSON leaves the list
			// unchanged and shows nothing to the user.
			if (!"".equals(result) && result != null) {
				try {
					JSONObject obj = new JSONObject(result);
					int error = obj.getInt("error");
					if (error == 0) {

						JSONArray array = obj.getJSONArray("tagMileage");

						for (int i = 0; i < array.length(); i++) {
							Same same = new Same();
							JSONObject json = array.getJSONObject(i);
							// Both keys are optional; a missing one leaves that field of Same at
							// its default.
							if (json.has("tagMileageId")) {
								same.setId(json.getInt("tagMileageId"));
							}
							if (json.has("content")) {
								same.setName(json.getString("content"));

							}
							same.setCheck(false);
							sames.add(same);
						}

						adapter.setData(sames);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		}

	}

	/**
	 * Asks for the trip range from three fixed entries; when OnthewayApp.city is known, the first
	 * entry is that city name. The dialog cannot be cancelled by back or an outside touch, so the
	 * user either picks an entry or the negative button closes the whole activity.
	 */
	private void showListDia() {
		String mList[]=new String[3];
		if(OnthewayApp.city==null||"".equals(OnthewayApp.city)){
			mList[0]="\u57ce\u5185";
			mList[1]="\u56fd\u5185";
			mList[2]="\u56fd\u9645";
		}else{
			mList[0]=OnthewayApp.city;
			mList[1]="\u4e2d\u56fd";
			mList[2]="\u56fd\u9645";
		}
		AlertDialog.Builder listDia = new AlertDialog.Builder(this);
		listDia.setTitle("\u8bf7\u9009\u62e9\u884c\u7a0b\u8303\u56f4");
		listDia.setItems(mList, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Stored even when the city is unknown; only search depends on the city.
				journeyRegion = which;
				if(OnthewayApp.city == null||"".equals(OnthewayApp.city)){
					return;
				}else{
					switch (which) {
					case 0:
						// Only the first entry sets search, so geocoding is prefixed with the city
						// name; other entries leave search as it was.
						search = mList[which];
						break;
					default:
						break;
					}
				}
				
				
			}
		});
		listDia.setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				AddFootActivity.this.finish();
			}
		});
		AlertDialog dialog = listDia.create();
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * i selects the target field: 0 for the start date, 1 for the end date. The first option opens
	 * the matching date picker; the second writes a fixed text into the field instead of a date.
	 */
	private void showSytleListDialog(final int i) {

		String mTimeStyle[] = { "\u5177\u4f53\u65f6\u95f4", "\u5fd8\u8bb0\u4e86" };

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("\u8bf7\u9009\u62e9\u65f6\u95f4");

		builder.setItems(mTimeStyle, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					if (i == 0) {
						 datePicker.show();						
						 
					}
					if (i == 1) {
						 datePicker1.show();
					}
					break;
				case 1:
					// That fixed text is not a yyyy-MM-dd date, so on submit its parse throws, the
					// exception is only printed and the date checks are skipped; the text is still
					// sent as the date.
					if (i == 0) {
						etStartTime.setText("\u5fd8\u8bb0\u4e86");
					}
					if (i == 1) {
						etEndTime.setText("\u5fd8\u8bb0\u4e86");
					}
					break;

				default:
					break;
				}
			}
		});
		builder.create().show();
	}

	/**
	 * Confirmation before adding: the positive button only closes the dialog so the user can keep
	 * editing, and the negative one starts AddFootPrintTask with the two given place names.
	 */
	private void showDialog(String content, final String startAddress,
			final String endAddress) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(content);
		builder.setPositiveButton("\u5426,\u7ee7\u7eed\u4fee\u6539", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {

			}
		});
		builder.setNegativeButton("\u662f,\u6dfb\u52a0\u884c\u7a0b", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				new AddFootPrintTask().execute(startAddress, endAddress);
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Rounds to one decimal place, half up: 1234.56 gives 1234.6, and callers then divide by 1000,
	 * giving 1.2346. new BigDecimal(double) keeps the exact binary value, so a number stored just
	 * below a .x5 boundary rounds down.
	 */
	public static double formatd(double d) {
		BigDecimal bigDecimal = new BigDecimal(d);
		double f1 = bigDecimal.setScale(1,BigDecimal.ROUND_HALF_UP).doubleValue();
		return f1;
	}

	/**
	 * Finds the views and sets the mode. In edit mode (isfromLogInfo) the place fields take no
	 * keyboard input, tapping their rows shows a notice, and footprint must not be null because
	 * its comment is read directly; otherwise the range dialog opens. In both modes a non-null
	 * footprint fills in the dates and places.
	 */
	private void setupView() {
		gvAddfoot = (GridView) findViewById(R.id.gvAddfoot);
		etFootBeizhuET = (EditText) findViewById(R.id.etFootBeizhuET);
		ivBack = (ImageView) findViewById(R.id.ivBack);
		ivaddFoot = (ImageView) findViewById(R.id.ivaddFoot);
		rlStartTime = (RelativeLayout) findViewById(R.id.rlStartTime);
		rlEndTime = (RelativeLayout) findViewById(R.id.rlEndTime);
		etStartTime = (TextView) findViewById(R.id.etStartTime);
		etEndTime = (TextView) findViewById(R.id.etEndTime);
		ivTo = (ImageView) findViewById(R.id.ivTo);
		etStart = (EditText) findViewById(R.id.etStart);
		etEnd = (EditText) findViewById(R.id.etEnd);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		rlStart = (RelativeLayout) findViewById(R.id.rlStart);
		rlEnd = (RelativeLayout) findViewById(R.id.rlEnd);
		if (isfromLogInfo) {
			etStart.setInputType(InputType.TYPE_NULL);
			etStart.setClickable(false);
			etEnd.setInputType(InputType.TYPE_NULL);
			etEnd.setClickable(false);
			rlStart.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Toast.makeText(AddFootActivity.this,
							"\u4eb2,\u51fa\u53d1\u5730,\u76ee\u7684\u5730\u4e0d\u80fd\u4fee\u6539\u54e6\uff01", 3000).show();

				}
			});
			rlEnd.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Toast.makeText(AddFootActivity.this,
							"\u4eb2,\u51fa\u53d1\u5730,\u76ee\u7684\u5730\u4e0d\u80fd\u4fee\u6539\u54e6\uff01", 3000).show();

				}
			});
			tvTitle.setText("\u7f16\u8f91\u884c\u7a0b");
			etFootBeizhuET.setText(footprint.journeyComment);
		}

		else {
			showListDia();
		}
		if (footprint != null) {
			etStartTime.setText(footprint.setOffDate);
			etEndTime.setText(footprint.endDate);
			etStart.setText(footprint.startAddress);
			etEnd.setText(footprint.endAddress);
		}

	}

	/**
	 * Undoes what onCreate registered: the OnthewayApp entry and the location listener.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		OnthewayApp.remove(this);
		mAMapLocManager.removeUpdates(this);
	}

	/**
	 * Forwards resume and pause to MobclickAgent.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Builds the two date pickers, both starting at today's date from calendar, and wires every
	 * click handler; it must run after setupView has set the view fields.
	 */
	private void addListeners() {
		calendar = Calendar.getInstance();

		dateListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month,
					int dayOfMonth) {

				// DatePicker months start at 0, so 1 is added, then month and day are padded to
				// two digits: month 2, day 5 gives <year>-03-05, the format the submit check
				// parses.
				month = month + 1;
				String m = null;
				String d = null;
				if (month < 10) {
					m = "0" + month;

				} else {
					m = "" + month;

				}
				if (dayOfMonth < 10) {
					d = "0" + dayOfMonth;
				} else {
					d = "" + dayOfMonth;
				}
				etStartTime.setText("" + year + "-" + m + "-" + d);

			}
		};

		// Same as dateListener, but writes the end date field.
		dateListener1 = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month,
					int dayOfMonth) {

				month = month + 1;
				String m = null;
				String d = null;
				if (month < 10) {
					m = "0" + month;
				} else {
					m = "" + month;
				}
				if (dayOfMonth < 10) {
					d = "0" + dayOfMonth;
				} else {
					d = "" + dayOfMonth;
				}
				etEndTime.setText("" + year + "-" + m + "-" + d);

			}
		};
		datePicker = new DatePickerDialog(AddFootActivity.this, dateListener,
				calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		datePicker1 = new DatePickerDialog(AddFootActivity.this,
				dateListener1, calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		rlStartTime.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showSytleListDialog(0);
			}
		});
		rlEndTime.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				showSytleListDialog(1);

			}
		});
		// Fills the destination from the location text: spaces are removed, the text is cut before
		// the first occurrence of one marker character, then only what follows the first
		// occurrence of another marker is kept. desc itself is overwritten.
		ivTo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				desc = desc.replace(" ", "");
				if (desc.contains("\u9760")) {
					desc = desc.substring(0, desc.indexOf("\u9760"));
				}
				if (desc.contains("\u7701")) {
					desc = desc.substring(desc.indexOf("\u7701") + 1,
							desc.length());
				}
				etEnd.setText(desc);
			}
		});
		ivBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				finish();
			}
		});
		// Submit: validates the form, then in edit mode updates the trip; otherwise it first
		// geocodes through CalculateAdressTask.
		ivaddFoot.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startAddress = etStart.getText().toString();
				endAddress = etEnd.getText().toString();
				startTime = etStartTime.getText().toString();
				endTime = etEndTime.getText().toString();
				// A date written with dots, such as yyyy.MM.dd, becomes yyyy-MM-dd so the parser
				// below accepts it.
				startTime = startTime.replace(".", "-");
				endTime = endTime.replace(".", "-");

				// An empty start or end place stops the submit with a notice.
				if ("".equals(startAddress) || startAddress == null) {
					Toast.makeText(AddFootActivity.this,
							R.string.chufadibudeweikong, Toast.LENGTH_LONG)
							.show();
					return;
				}
				if ("".equals(endAddress) || endAddress == null) {
					Toast.makeText(AddFootActivity.this,
							R.string.mudidibudeweikong, Toast.LENGTH_LONG)
							.show();
					return;
				}

				// Dates parse to local midnight, so a start date of today passes the not-in-future
				// check, and any start later than now is refused.
				DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
				if (!"".equals(startTime) && startTime != null) {

					try {
						Date d1 = df.parse(startTime);
						long startTime = d1.getTime();
						long currentTime = System.currentTimeMillis();
						if (startTime > currentTime) {
							Toast.makeText(AddFootActivity.this,
									R.string.zujishijianbuheli,
									Toast.LENGTH_LONG).show();
							return;
						}

					} catch (ParseException e) {

						e.printStackTrace();
					}
					// The order check runs only when a start date is present, so an end date alone
					// is sent unchecked; equal dates pass.
					if (!"".equals(endTime) && endTime != null) {
						try {
							Date d1 = df.parse(startTime);
							long startTime = d1.getTime();
							Date d2 = df.parse(endTime);
							long endTime = d2.getTime();
							if (startTime > endTime) {
								Toast.makeText(AddFootActivity.this,
										R.string.chufashijianbixuxiaoyudaodashijian,
										Toast.LENGTH_LONG).show();
								return;
							}
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
				}
				
				if (isfromLogInfo) {
					new upDateFootPrintTask().execute("");
				} else {
					new CalculateAdressTask().execute("");
				}
					
				

			}
		});
	}

	/**
	 * Geocodes both places with the search prefix, builds the confirmation text and short place
	 * names, then hands them to showDialog. It also sets startAddress1, endAddress1 and
	 * routedistance, which AddFootPrintTask reads later.
	 */
	class CalculateAdressTask extends AsyncTask<String, String, String> {

		ProgressDialog pd = new ProgressDialog(AddFootActivity.this);
		String startAddressTemp;
		String endAddressTemp;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			pd.setMessage("\u6b63\u5728\u8ba1\u7b97\u884c\u7a0b\u8ddd\u79bb...");
			pd.setCancelable(false);
			pd.show();

		}

		@Override
		protected String doInBackground(String... arg0) {
			String content = null;

			try {
				double[] startarray = GoogleMapUtil.jingweidu(search + startAddress);
				double[] endarray = GoogleMapUtil.jingweidu(search + endAddress);
				startAddress1 = GoogleMapUtil.getAddress(search +startAddress);
				endAddress1 = GoogleMapUtil.getAddress(search+endAddress);
				// If either lookup returns null, the distance is 0, which leads to the not-found
				// branch below.
				routedistance = startarray == null || endarray == null ? 0 : GoogleMapUtil.gps2m(startarray[0],
						startarray[1], endarray[0], endarray[1]);
				System.out.println("startAddress>>>>>>>" + routedistance);
				

				// Fallback: the message names the typed places, and startAddress1 and endAddress1
				// take the typed text so AddFootPrintTask can still split them.
				if (startAddress1 == null || endAddress1 == null
						|| routedistance == 0) {
					content = "\u672a\u80fd\u591f\u5728\u5730\u56fe\u8303\u56f4\u5185\u627e\u5230" + startAddress + "\u6216" + endAddress
							+ "\u7684\u4f4d\u7f6e\u4fe1\u606f,\u662f\u5426\u6dfb\u52a0";
					startAddressTemp = startAddress;
					endAddressTemp = endAddress;
					startAddress1 = startAddress;
					endAddress1 = endAddress;

				} else {
					
					
					// Shortens the resolved address: if it contains the first marker, only the
					// text after its first occurrence is kept; otherwise, if it contains the
					// two-character marker, the first two characters are dropped. For example
					// "ab<marker>cd ef" becomes "cd ef", and split(" ")[0] then gives "cd".
					if (startAddress1.contains("\u7701")) {
						startAddress1 = startAddress1.substring(
								startAddress1.indexOf("\u7701") + 1,
								startAddress1.length());
					} else if (startAddress1.contains("\u4e2d\u56fd")) {
						startAddress1 = startAddress1.substring(2,
								startAddress1.length());
					}
					if (endAddress1.contains("\u7701")) {
						endAddress1 = endAddress1.substring(
								endAddress1.indexOf("\u7701") + 1,
								endAddress1.length());
					} else if (endAddress1.contains("\u4e2d\u56fd")) {
						endAddress1 = endAddress1.substring(2,
								endAddress1.length());
					}
					// The distance is shown as formatd(routedistance) / 1000 followed by Km, so
					// 1234.56 shows as 1.2346Km.
					content = "\u60a8\u662f\u5426\u66fe\u7ecf\u4ece" + startAddress1.split(" ")[0] + "\u5230"
							+ endAddress1.split(" ")[0] + "\u603b\u884c\u7a0b"
							+ formatd(routedistance) / 1000 + "Km";
					startAddressTemp = startAddress1.split(" ")[0];
					endAddressTemp = endAddress1.split(" ")[0];

				}
			} catch (Exception e) {

				// Any failure is only printed; a null content means onPostExecute shows no dialog,
				// and only the progress dialog closes.
				e.printStackTrace();
			}

			return content;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// Dismissed before the null check so the progress dialog closes even when the lookup
			// failed.
			pd.dismiss();

			if (result != null) {
				showDialog(result, startAddressTemp, endAddressTemp);
			}

		}

	}

	/**
	 * Resolved place names written by CalculateAdressTask and read by AddFootPrintTask, which
	 * splits them and so needs them non-null; that holds only once CalculateAdressTask has run.
	 */
	String startAddress1 = null;
	String endAddress1 = null;

	/**
	 * Sends a new trip to addMileageV2.action, with arg0 holding the short start and end names
	 * from showDialog. Coordinates and distance are looked up again from the first word of
	 * startAddress1 and endAddress1, without the search prefix, and the arrays are kept in fields
	 * so onPostExecute can pass them on.
	 */
	class AddFootPrintTask extends AsyncTask<String, String, String> {

		double startarray[];
		double[] endarray;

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
				// With range 1 the typed text is sent as the addresses; any other range sends the
				// shortened names.
				if (journeyRegion ==1) {
					journey.put("startAddress",  startAddress);
					journey.put("endAddress", endAddress);
				}else {
					journey.put("startAddress",  arg0[0]);
					journey.put("endAddress", arg0[1]);
				}
				
				journey.put("journeyRegion", journeyRegion);
				journey.put("journeyComment", etFootBeizhuET.getText().toString());
				// Only checked tags are sent, as their ids; the array is empty when none is
				// checked.
				JSONArray planTag = new JSONArray();
				for (int i = 0; i < sames.size(); i++) {
					Same same = sames.get(i);
					if (same.isCheck()) {
						planTag.put(same.getId());
					}
				}
				journey.put("journeyTag", planTag);

				JSONObject route = new JSONObject();

				startarray = GoogleMapUtil.jingweidu(startAddress1.split(" ")[0]);

				endarray = GoogleMapUtil.jingweidu( endAddress1.split(" ")[0]);
				
				route.put("routestartAddress", startAddress1.split(" ")[0]);
				JSONObject routestartCoord = new JSONObject();
				// A non-empty array is read as latitude then longitude, so it must hold at least
				// two entries; a null or empty one leaves that coordinate object out of route.
				if (startarray != null && startarray.length > 0) {
					routestartCoord.put("lat", startarray[0]);
					routestartCoord.put("lng", startarray[1]);
					route.put("routestartCoord", routestartCoord);
				}
				JSONObject routedestCoord = new JSONObject();
				if (endarray != null && endarray.length > 0) {
					routedestCoord.put("lat", endarray[0]);
					routedestCoord.put("lng", endarray[1]);
					route.put("routedestCoord", routedestCoord);
				}
				
				if (startarray != null && startarray.length > 0
						&& endarray != null && endarray.length > 0) {
					routedistance = GoogleMapUtil.gps2m(startarray[0],
							startarray[1], endarray[0], endarray[1]);
					route.put("routedistance", routedistance);
				} else {
					routedistance = 0;
					route.put("routedistance", 0);
				}

				route.put("routedestination", endAddress1.split(" ")[0]);
				journey.put("route", route);

				if (!"".equals(startTime)) {
					journey.put("setOffDate", startTime);
				}
				if (!"".equals(endTime)) {
					journey.put("endDate", endTime);
				}

				json.put("journey", journey);
				
				json.put("timeLine", 0);
				SharedPreferences sp = PreferenceManager
						.getDefaultSharedPreferences(AddFootActivity.this);
				// Falls back to -1 when no user id was stored under ContastUtil.userManageId.
				int userId = sp.getInt(ContastUtil.userManageId, -1);
				json.put("userId", userId);
				result = HttpUtils.getResult(AddFootActivity.this,
						"addMileageV2.action", json);
				return result;

			} catch (JSONException e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result1) {
			super.onPostExecute(result1);
			String content = null;
			// Default used when the response has no socialShare.shareUserAlert.
			int shareUserAlert = 2;
			
			mDialog.dismiss();
			System.out.println("result1............" + result1);
			if (result1 == null || "".equals(result1)) {
				Toast.makeText(AddFootActivity.this,
						R.string.weiluoyichangtianjiashibai, Toast.LENGTH_LONG)
						.show();
				return;
			}
			try {
				JSONObject obj = new JSONObject(result1);
				int error = obj.getInt("error");
				// Parsed before the error check: a sinaweibo value overrides content because it is
				// read later, and imageUrl is read but not kept.
				if (obj.has("socialShare")){
					JSONObject socialShare = obj.getJSONObject("socialShare");
					if (socialShare.has("content")){
						content = socialShare.getString("content");
					}
					if (socialShare.has("imageUrl")){
						socialShare.getString("imageUrl");
					}
					if (socialShare.has("sinaweibo")){
						content = socialShare.getString("sinaweibo");
					}
					if (socialShare.has("shareUserAlert")){
						shareUserAlert = socialShare.getInt("shareUserAlert");
					}
				}
				// On success the screenshot screen gets the coordinates, typed addresses and share
				// text, and the caller gets result code 200 with formatd(routedistance) / 1000.
				if (error == 0) {
					Toast.makeText(AddFootActivity.this,
							R.string.tianjiachenggong, Toast.LENGTH_LONG)
							.show();
					
					Intent intent = new Intent(AddFootActivity.this,MapScreenShotActivity.class);
					intent.putExtra("startarray", startarray);
					intent.putExtra("endarray", endarray);
					intent.putExtra("startAddress",  startAddress);
					intent.putExtra("endAddress", endAddress);
					intent.putExtra("shareUserAlert", shareUserAlert);
					intent.putExtra("isFoot", true);
					intent.putExtra("content", content);
					
					startActivity(intent);
					Intent data = new Intent();
					data.putExtra("routedistance", formatd(routedistance) / 1000);
					AddFootActivity.this.setResult(200, data);

					AddFootActivity.this.finish();
				} else if (obj.has("error_msg")) {

					// The server's message is shown if present, otherwise a generic failure
					// notice; either way the activity stays open.
					String error_msg = obj.getString("error_msg");

					Toast.makeText(AddFootActivity.this, error_msg, 1000).show();
				} else {

					Toast.makeText(AddFootActivity.this,
							R.string.tianjiashibai, Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				// A response without an error key, or with a malformed socialShare, ends here with
				// no notice.
				e.printStackTrace();
			}

		}
	}

	/**
	 * Sends the edited trip to updateJourneyInfo.action, adding footprint.id and updateType
	 * modify. Unlike the add path, it geocodes the typed addresses as they are, with no search
	 * prefix and no shortening.
	 */
	class upDateFootPrintTask extends AsyncTask<String, String, String> {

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

				journey.put("startAddress",  startAddress);
				journey.put("endAddress", endAddress);
				journey.put("journeyRegion", journeyRegion);
				journey.put("journeyComment", etFootBeizhuET.getText()
						.toString());
				JSONArray planTag = new JSONArray();
				for (int i = 0; i < sames.size(); i++) {
					Same same = sames.get(i);
					if (same.isCheck()) {
						planTag.put(same.getId());
					}
				}
				journey.put("journeyTag", planTag);

				JSONObject route = new JSONObject();

				double[] startarray = GoogleMapUtil.jingweidu(startAddress);
				double[] endarray = GoogleMapUtil.jingweidu( endAddress);
				route.put("routestartAddress", startAddress);
				JSONObject routestartCoord = new JSONObject();
				if (startarray != null && startarray.length > 0) {
					routestartCoord.put("lat", startarray[0]);
					routestartCoord.put("lng", startarray[1]);
					route.put("routestartCoord", routestartCoord);
				}
				JSONObject routedestCoord = new JSONObject();
				if (endarray != null && endarray.length > 0) {
					routedestCoord.put("lat", endarray[0]);
					routedestCoord.put("lng", endarray[1]);
					route.put("routedestCoord", routedestCoord);
				}

				if (startarray != null && startarray.length > 0
						&& endarray != null && endarray.length > 0) {
					routedistance = GoogleMapUtil.gps2m(startarray[0],
							startarray[1], endarray[0], endarray[1]);
					route.put("routedistance", routedistance);
				} else {
					routedistance = 0;
					route.put("routedistance", 0);
				}
				route.put("routedestination", endAddress);
				journey.put("route", route);

				if (!"".equals(startTime)) {
					journey.put("setOffDate", startTime);
				}
				if (!"".equals(endTime)) {
					journey.put("endDate", endTime);
				}

				json.put("journey", journey);
				json.put("timeLine", 0);
				json.put("journeyId", footprint.id);
				json.put("updateType", "modify");
				SharedPreferences sp = PreferenceManager
						.getDefaultSharedPreferences(AddFootActivity.this);
				int userId = sp.getInt(ContastUtil.userManageId, -1);
				json.put("userId", userId);

				result = HttpUtils.getResult(AddFootActivity.this,
						"updateJourneyInfo.action", json);
				return result;
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result1) {
			super.onPostExecute(result1);
			mDialog.dismiss();
			System.out.println("result1............" + result1);
			if (result1 == null || "".equals(result1)) {
				Toast.makeText(AddFootActivity.this,
						R.string.weiluoyichangtianjiashibai, Toast.LENGTH_LONG)
						.show();
				return;
			}
			try {
				JSONObject obj = new JSONObject(result1);
				int error = obj.getInt("error");
				if (error == 0) {
					mDialog.dismiss();
					Toast.makeText(AddFootActivity.this, "\u4fee\u6539\u6210\u529f", Toast.LENGTH_LONG)
							.show();

					Intent data = new Intent();
					// Returns code 111 with routedistance as computed, not rounded or divided as
					// in the add path.
					data.putExtra("routedistance", routedistance);

					AddFootActivity.this.setResult(111, data);

					AddFootActivity.this.finish();
				} else if (obj.has("error_msg")) {

					String error_msg = obj.getString("error_msg");

					Toast.makeText(AddFootActivity.this, error_msg, 1000).show();
				} else {

					Toast.makeText(AddFootActivity.this,
							R.string.tianjiashibai, Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Picks the external storage root when it is mounted and exists, otherwise the app's files
	 * directory, and appends FILE_NAME. A missing file is created and filled with the launcher
	 * drawable as a quality-100 JPEG; an existing file is left as it is. Any error sets TEST_IMAGE
	 * to null.
	 */
	private void initImagePath() {
		try {
			String state = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(state)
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
				Bitmap pic = BitmapFactory.decodeResource(getResources(),
						R.drawable.lancher);
				FileOutputStream fos = new FileOutputStream(file);
				pic.compress(CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
			}
		} catch (Throwable t) {
			t.printStackTrace();
			TEST_IMAGE = null;
		}
	}

	/**
	 * Same path choice, but a missing file is only created empty, and imageUrl is not read.
	 */
	private void initImagePath(String imageUrl) {
		try {
			String state = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(state)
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
			}
		} catch (Throwable t) {
			t.printStackTrace();
			TEST_IMAGE = null;
		}
	}

	/**
	 * These four callbacks have empty bodies; only the AMapLocation callback below stores
	 * anything.
	 */
	@Override
	public void onLocationChanged(Location arg0) {
		
	}

	@Override
	public void onProviderDisabled(String arg0) {
		
	}

	@Override
	public void onProviderEnabled(String arg0) {
		
	}

	@Override
	public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
		
	}

	/**
	 * Keeps the latest latitude and longitude as floats and replaces desc with the extras' desc
	 * value, keeping the old text when that key is missing; a null location changes nothing, and
	 * missing extras change only the coordinates.
	 */
	@Override
	public void onLocationChanged(AMapLocation location) {
		
		  if (location != null) {  
			  geoLat = (float) location.getLatitude();  
	            geoLng = (float) location.getLongitude();  
	            Bundle locBundle = location.getExtras();  
	            if (locBundle != null) {  
	                locBundle.getString("citycode");  
	                desc = locBundle.getString("desc", desc); 
	            } 
	  }
		
	}

	

}
