/*
 * Shows the details of one journey that arrives as a serializable FootPrint extra, refreshes them
 * from the server and lets the owner edit or delete it. onCreate finds the views, starts MyTask to
 * load the details and getCurrSysTimeTask to fetch the server date, then sets click handlers that
 * open other screens or a popup menu. MyTask writes server fields back into the shared footprint
 * object, which later handlers read for the journey id and distance. Result codes from child
 * screens and from the delete task reach the caller through setResult before the screen finishes.
 */
package com.miviren.voyager;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.miviren.voyager.adapter.AddPlanFinishAdapter;
import com.miviren.voyager.adapter.PopTripAdapter;
import com.miviren.voyager.bean.FootPrint;
import com.miviren.voyager.bean.Same;
import com.miviren.voyager.utils.ContastUtil;
import com.miviren.voyager.utils.HttpUtils;
import com.miviren.voyager.view.ScrollGridView;
import com.umeng.analytics.MobclickAgent;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlanInfoActivity extends BaseActivity1{

	private ScrollGridView gvPlanInfo;
	private AddPlanFinishAdapter adapter;
	
	private FootPrint footprint;
	private TextView tvStart, tvEnd, tvJiHua, tvTrafficName, tvTime, tvDistance,tvPrintInfo;
	private LinearLayout llTraffic;
	private ImageView ivYuDing, ivEditPlan, ivBack, ivFanShi,ivPicture,ivPartner;
	private RelativeLayout rlTop;
	private PopupWindow popupWindow;
	/**
	 * startAddress and endAddress are filled only when MyTask succeeds, so the partner button
	 * passes null for both if it is tapped before loading completes.
	 */
	private String startAddress, endAddress, startTime, totalLine;
	private boolean isDelete;
	/**
	 * Shared by DeleteFootPrintTask and ZhuanFootPrintTask; MyTask shows its own dialog instead,
	 * and the delete task replaces this message for every later show.
	 */
	private ProgressDialog mDialog;
	private boolean isFinished, isMy;
	private LinearLayout llBottom;
	/**
	 * Holds the server date as yyyy-MM-dd once getCurrSysTimeTask succeeds; it stays null until
	 * then and after any failure.
	 */
	String dateString;
	/**
	 * Sent as lastTerminalId in every MyTask request; nothing in this class changes it from 0.
	 */
	private int lastTerminalId = 0;
	private RelativeLayout mFootView;
	private TextView mLoadMoreTV;
	private ProgressBar mProgressBar;
	/**
	 * Sent as the length field of the MyTask request.
	 */
	private final int length = 1;
	/**
	 * True from MyTask's onPreExecute until its onPostExecute runs.
	 */
	private boolean isLoading;
	private int state;

	public PlanInfoActivity() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.planinfo);
		OnthewayApp.add(this);
		mDialog = new ProgressDialog(PlanInfoActivity.this);
		mDialog.setMessage(getString(R.string.jiangjihuazhuanhuanweizujizhong));
		// Every click handler and task reads footprint.id from this object, and MyTask overwrites
		// its fields with server values.
		footprint = (FootPrint) getIntent().getSerializableExtra("footprint");
		
		isMy = getIntent().getBooleanExtra("isMy", false);
		gvPlanInfo = (ScrollGridView) findViewById(R.id.gvPlanInfo);

		rlTop = (RelativeLayout) findViewById(R.id.rlTop);
		ivFanShi = (ImageView) findViewById(R.id.ivTraffic);

		ivEditPlan = (ImageView) findViewById(R.id.ivEditPlan);
		ivYuDing = (ImageView) findViewById(R.id.ivYuDing);
		llBottom = (LinearLayout) findViewById(R.id.llbottom);
		llTraffic = (LinearLayout) findViewById(R.id.llTraffic);
		ivPicture = (ImageView) findViewById(R.id.ivPicture);
		ivPartner = (ImageView) findViewById(R.id.ivPartner);
		tvPrintInfo = (TextView) findViewById(R.id.tvPrintInfo);
		tvDistance = (TextView) findViewById(R.id.tvDistance);
		
		// onPostExecute runs on the main thread only after onCreate returns, so the text views and
		// the adapter assigned further down already exist when MyTask fills them.
		new MyTask().execute("");
		new getCurrSysTimeTask().execute("");
		ivEditPlan.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showPopUp();
			}
		});

		ivYuDing.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(PlanInfoActivity.this, BrowserActivity.class);
				if(OnthewayApp.lon!= null&&OnthewayApp.lat != null&&OnthewayApp.city != null){
					// footPrintXingcheng is treated as metres and reduced to whole kilometres by
					// integer division, so 2500 becomes 2 in the distance parameter.
					it.putExtra("str_url", "http://www.travel-app.example:8088/onTheWay/yuding?&journeyId="+footprint.id+"&city="+OnthewayApp.city+"&nowlat="+OnthewayApp.lat+"&nowlng="+OnthewayApp.lon+"&distance="+(footprint.footPrintXingcheng/1000));
				}else{
					// Used when any of city, latitude or longitude is null: an empty city and 200
					// for both coordinates are sent instead.
					it.putExtra("str_url", "http://www.travel-app.example:8088/onTheWay/yuding?&journeyId="+footprint.id+"&city="+""+"&nowlat="+200+"&nowlng="+200+"&distance="+(footprint.footPrintXingcheng/1000));
				}
				startActivity(it);
			}
		});
		ivPicture.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(PlanInfoActivity.this, AddLogActivity.class);
				intent.putExtra("journeyId", footprint.id);
				intent.putExtra("footprint", footprint);
				// Request code 0; AddLogActivity answers through onActivityResult, where result
				// 200 is forwarded to this screen's caller.
				startActivityForResult(intent, 0);
			}
		});
		
		ivPartner.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PlanInfoActivity.this,PartyerListActivity.class);
				intent.putExtra("from", startAddress);
				intent.putExtra("to", endAddress);
				intent.putExtra("journeyId", footprint.id);
				startActivity(intent);
			}
		});
		
		// The bottom bar and edit button only become visible for the owner's own journey;
		// otherwise they keep the visibility set in the layout.
		if (isMy) {
			llBottom.setVisibility(View.VISIBLE);
			ivEditPlan.setVisibility(View.VISIBLE);
		}

		getIntent().getIntExtra("position", 0);
		
		ivBack = (ImageView) findViewById(R.id.ivBack);
		tvStart = (TextView) findViewById(R.id.tvStart);
		tvEnd = (TextView) findViewById(R.id.tvEnd);
		tvJiHua = (TextView) findViewById(R.id.tvJiHua);
		tvTrafficName = (TextView) findViewById(R.id.tvTrafficName);
		tvTime = (TextView) findViewById(R.id.tvTime);
		ivBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// When this screen was opened right after adding a trip, back opens MyFootActivity
				// as the owner's list instead of returning; in every other case the caller
				// receives result code 404.
				if (getIntent().getExtras().containsKey("addTrip")) {
					Intent intent = new Intent(PlanInfoActivity.this,MyFootActivity.class);
					intent.putExtra("addTrip",true);
					intent.putExtra("isMy",true);
					startActivity(intent);
					finish();
				}else{
					setResult(404);
					finish();
				}
			}
		});

		// The adapter starts empty; MyTask fills it through changeData once the tags arrive.
		adapter = new AddPlanFinishAdapter(this, true);
		gvPlanInfo.setAdapter(adapter);
		
	}

	/**
	 * Returns 1 when DATE1 is later than DATE2, -1 when it is earlier, and 0 when they are equal
	 * or either string fails to parse as yyyy-MM-dd.
	 */
	public static int compare_date(String DATE1, String DATE2) { 

        DateFormat df = new SimpleDateFormat("yyyy-MM-dd"); 
        try { 
            Date dt1 = df.parse(DATE1); 
            Date dt2 = df.parse(DATE2); 
            if (dt1.getTime() > dt2.getTime()) { 
               System.out.println("dt1 在dt2前"); 
               return 1; 
            } else if (dt1.getTime() < dt2.getTime()) { 
               System.out.println("dt1在dt2后"); 
               return -1; 
            } else { 
                return 0; 
            } 
        } catch (Exception exception) { 
            exception.printStackTrace(); 
        } 
        return 0; 
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		// Analytics session tracking needs onResume and onPause paired on every activity.
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the OnthewayApp.add call made in onCreate.
		OnthewayApp.remove(this);
	}

	private void showPopUp() {
		// A new layout and popup are built on every tap, and popupWindow always refers to the
		// latest one so the item listener can dismiss it.
		LinearLayout popLinearLayout = (LinearLayout) LayoutInflater.from(PlanInfoActivity.this).inflate(R.layout.poplist, null);
		ListView lv = (ListView) popLinearLayout.findViewById(R.id.lvPopList);
		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				popupWindow.dismiss();
				// Positions match the order the two menu entries are added below: 0 opens
				// AddTripActivity with the footprint and closes this screen, and any other
				// position asks for confirmation before deleting.
				if (position == 0) {
					Intent intent = new Intent(PlanInfoActivity.this, AddTripActivity.class);
					intent.putExtra("isFromPlanInfo", true);
					intent.putExtra("footprint", footprint);
					startActivity(intent);
					finish();
				} else {

					new AlertDialog.Builder(PlanInfoActivity.this).setTitle(R.string.shanchujihuatixing).setMessage(getString(R.string.ninquedingyaoshanchugaijihua)).setPositiveButton(R.string.queding, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							new DeleteFootPrintTask().execute(footprint.id);
						}
					}).setNegativeButton(R.string.quxiao, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();

				}
			}
		});

		// Fixed width of 200 pixels, with height following the list content.
		popupWindow = new PopupWindow(popLinearLayout, 200, LayoutParams.WRAP_CONTENT);
		ArrayList<Same> sames = new ArrayList<Same>();
		Same same1 = new Same();
		same1.setId(R.drawable.edittrip);
		same1.setName("编辑行程");
		
		Same same2 = new Same();
		same2.setId(R.drawable.deletetrip);
		same2.setName("删除行程");

		// Insertion order decides the item positions checked in onItemClick, so reordering these
		// lines swaps the edit and delete actions.
		sames.add(same1);
		sames.add(same2);

		PopTripAdapter trip = new PopTripAdapter(this, sames);
		lv.setAdapter(trip);

		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// A background drawable is needed for the outside-touchable setting to dismiss the popup
		// on older Android versions.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAtLocation(rlTop, Gravity.RIGHT | Gravity.TOP, -5, 100);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 200 from AddLogActivity carries content and imageUrl, which are copied into a new
		// intent for this screen's caller; result 201 is passed on as a bare 200, and any other
		// code keeps this screen open.
		if(resultCode == 200){
			String content = data.getStringExtra("content");
			Intent resultData = new Intent();
			String imageUrl = data.getStringExtra("imageUrl");
			resultData.putExtra("content", content);
			resultData.putExtra("imageUrl", imageUrl);
			setResult(200,resultData);
			finish();
		}else if (resultCode == 201) {
			setResult(200);
			finish();
		}
	}
	/**
	 * Loads the journey details and tags; its own dialog field hides the activity's mDialog, so
	 * the two dialogs never interfere.
	 */
	class MyTask extends AsyncTask<String, String, String> {
		ProgressDialog mDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading = true;
			mDialog = ProgressDialog.show(PlanInfoActivity.this, "提示", "正在加载数据...");
		}

		@Override
		protected String doInBackground(String... params) {

			JSONObject json = new JSONObject();
			String result;
			try {
				json.put("lastTerminalId", lastTerminalId);
				json.put("journeyId", footprint.id);
				json.put("length", length);
				// A null or empty reply is treated as a failure in onPostExecute.
				result = HttpUtils.getResult(PlanInfoActivity.this, "findByMileageOrPlanId.action", json);
			} catch (JSONException e) {
				e.printStackTrace();
				result = null;
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mDialog.dismiss();
			isLoading = false;
			System.out.println(" result: " + result);
			// "".equals(null) is false, so a null result still reaches the null check instead of
			// throwing.
			if (!"".equals(result) && result != null) {
				try {
					JSONObject obj = new JSONObject(result);
					int error = obj.getInt("error");
					// A non-zero error code leaves the views as the layout set them and shows
					// nothing to the user.
					if (error == 0) {
						// Each field is copied only when the key is present, so a missing key
						// keeps the value that came with the intent extra.
						if(obj.has("startDate")){
							footprint.setOffDate = obj.getString("startDate");
						}
						if(obj.has("startAddress")){
							footprint.startAddress = obj.getString("startAddress");
						}
						if(obj.has("endAddress")){
							footprint.endAddress = obj.getString("endAddress");
						}
						if(obj.has("journeyComment")){
							footprint.journeyComment = obj.getString("journeyComment");
						}
						if(obj.has("distance")){
							footprint.footPrintXingcheng = obj.getInt("distance");
						}
						if(obj.has("travelForm")){
							// Replaces any travel forms from the intent with a single entry, the
							// only one the switch below reads.
							footprint.travelForms = new int[1];
							footprint.travelForms[0] = obj.getInt("travelForm");
						}
						if(obj.has("tags")){
							JSONArray js = obj.getJSONArray("tags");
							// The tag array is rebuilt from scratch, each entry taking its name
							// from content and its id from tagMileageId.
							footprint.sames  = new Same[js.length()];
							for (int j = 0; j < js.length(); j++) {
								footprint.sames[j] = new Same();
								footprint.sames[j].setName(js.getJSONObject(j).getString("content"));
								footprint.sames[j].setTagId(js.getJSONObject(j).getInt("tagMileageId"));
							}
						}
						startAddress = footprint.startAddress;
						
						tvStart.setText(startAddress);
						endAddress = footprint.endAddress;
						tvEnd.setText(endAddress);
						startTime = footprint.setOffDate;
						// Whole kilometres by integer division, so a distance of 12345 shows as
						// 12Km.
						tvDistance.setText(footprint.footPrintXingcheng / 1000 + "Km");
						// "1" means the date is unknown, "0" means it was forgotten
						if ("1".equals(startTime)||null==startTime) {
							tvTime.setText("不确定");
						}else if ("0".equals(startTime)) {
							tvTime.setText("忘记了");
						}else {
							tvTime.setText(startTime);
						}
						// Only an empty comment hides the view; any other value, including one
						// left over from the intent, is shown.
						if("".equals(footprint.journeyComment)){
							tvPrintInfo.setVisibility(View.GONE);
						}else{
							tvPrintInfo.setText(footprint.journeyComment);
						} 
						
						if(footprint.travelForms != null){
							// Codes 0 through 10 each pick a label and icon; any other code, or no
							// travel form at all, hides the whole traffic row.
							switch (footprint.travelForms[0]) {
							case 0:
								tvTrafficName.setText(R.string.feiji);
								ivFanShi.setImageResource(R.drawable.feiji1);
								break;
							case 1:
								tvTrafficName.setText(R.string.changtuqiche);
								ivFanShi.setImageResource(R.drawable.changtuqiche1);
								break;
							case 2:
								tvTrafficName.setText(R.string.huoche);
								ivFanShi.setImageResource(R.drawable.huoche1);
								break;
							case 3:
								tvTrafficName.setText(R.string.zijiache);
								ivFanShi.setImageResource(R.drawable.zijiache1);
								break;
							case 4:
								tvTrafficName.setText(R.string.gongjiao);
								ivFanShi.setImageResource(R.drawable.changtuqiche1);
								break;
							case 5:
								tvTrafficName.setText(R.string.ditie);
								ivFanShi.setImageResource(R.drawable.ditie1);
								break;
							case 6:
								tvTrafficName.setText(R.string.lunchuan);
								ivFanShi.setImageResource(R.drawable.lunchuan1);
								break;
							case 7:
								tvTrafficName.setText(R.string.motuoche);
								ivFanShi.setImageResource(R.drawable.motuoche1);
								break;
							case 8:
								tvTrafficName.setText(R.string.zixingche);
								ivFanShi.setImageResource(R.drawable.zixingche1);
								break;
							case 9:
								tvTrafficName.setText(R.string.buxing);
								ivFanShi.setImageResource(R.drawable.buxing1);
								break;
							case 10:
								tvTrafficName.setText(R.string.qita);
								ivFanShi.setImageResource(R.drawable.other);
								break;

							default:
								llTraffic.setVisibility(View.GONE);
								break;
							}
						}else{
							llTraffic.setVisibility(View.GONE);
						}
						// Copies the tag array into the list type that changeData takes, keeping
						// server order.
						LinkedList<Same> sames = new LinkedList<Same>();

						for (int i = 0; i < footprint.sames.length; i++) {
							Same same = footprint.sames[i];
							sames.add(same);

						}
						adapter.changeData(sames);
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				if(mLoadMoreTV != null){
					mLoadMoreTV.setText(R.string.jiazaishibeidianjichongxinjiazai);
				}
			}
		}

	}

	/**
	 * Deletes the journey by id and, on success, returns result 201 with the distance in
	 * kilometres so the caller receives it.
	 */
	class DeleteFootPrintTask extends AsyncTask<Integer, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// This message replaces the one set in onCreate and stays on the shared dialog for any
			// later use.
			mDialog.setMessage("删除行程中.......");
			mDialog.show();
			System.out.println("+++++++++++++++=zhuanonPreExecute");
		}

		@Override
		protected String doInBackground(Integer... params) {
			String result = null;
			JSONObject json = new JSONObject();
			try {

				json.put("journeyId", params[0]);
				result = HttpUtils.getResult(PlanInfoActivity.this, "deleteJourney.action", json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mDialog.dismiss();
			if (result != null && !"".equals(result)) {
				try {
					JSONObject obj = new JSONObject(result);
					int error = obj.getInt("error");
					if (error == 0) {
						Toast.makeText(PlanInfoActivity.this, R.string.shanchuchenggong, Toast.LENGTH_SHORT).show();
						Intent data = new Intent();
						// Same integer division as the display, so 12345 metres is sent as 12.
						data.putExtra("routedistance", footprint.footPrintXingcheng / 1000);
						setResult(201, data);
						finish();
					}else{
						// A server error message, when present, is shown as it stands; otherwise a
						// generic failure string is used.
						if (obj.has("error_msg")) {
							String error_msg = obj.getString("error_msg");
							Toast.makeText(PlanInfoActivity.this, error_msg, 1000).show();
						}else{
							Toast.makeText(PlanInfoActivity.this, R.string.shanchushibai, Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(PlanInfoActivity.this, R.string.wangluoyichangshanchushibai, Toast.LENGTH_SHORT).show();
			}

		}
	}
	/**
	 * Sends a transfer update for the journey with the stored user id and timeLine 0; on success
	 * the caller receives 200 and this screen closes.
	 */
	class ZhuanFootPrintTask extends AsyncTask<Integer, String, String>{
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialog.show();
			System.out.println("+++++++++++++++=zhuanonPreExecute");
		}
		@Override
		protected String doInBackground(Integer... params) {
			String result = null;
			JSONObject json = new JSONObject();
			try {
				
				json.put("journeyId",params[0]);
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(PlanInfoActivity.this);
				// Falls back to -1 when no user id has been saved in the default preferences.
				int userId = sp.getInt(ContastUtil.userManageId, -1);
				json.put("updateType", "transfer");
				json.put("userId",userId);
				json.put("timeLine", 0);
				System.out.println("id:"+params[0]+"逗号"+json.toString()+"逗号"+json.toString().length());
				result = HttpUtils.getResult(PlanInfoActivity.this, "updateJourneyInfo.action", json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mDialog.dismiss();
			System.out.println(result);
			if (result != null && !"".equals(result)) {
				try {
					JSONObject obj = new JSONObject(result);
					int error = obj.getInt("error");
					if (error == 0) {
						Toast.makeText(PlanInfoActivity.this, R.string.zhuanghuanchenggong, Toast.LENGTH_SHORT).show();
						setResult(200);
						finish();
					}else{
						Toast.makeText(PlanInfoActivity.this,  R.string.zhuanhuanshibai, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(PlanInfoActivity.this, R.string.wangluoyichangzhuanhuashibai, Toast.LENGTH_SHORT).show();
				// Unlike the delete task, a missing reply here also closes the screen.
				finish();
			}
			
		}
	}
	/**
	 * Fetches the server's current time in milliseconds and keeps only its calendar day in
	 * dateString.
	 */
	class getCurrSysTimeTask extends AsyncTask<String, String, String>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
		}
		@Override
		protected String doInBackground(String... params) {
			JSONObject json = new JSONObject();
			
			// Nothing is put into the request, so no JSONException can arise and no try block is
			// needed.
			return HttpUtils.getResult(PlanInfoActivity.this, "getCurrSysTime.action", json);
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			System.out.println("result" + result);
			if (result != null && !"".equals(result)) {
				try {
					JSONObject obj = new JSONObject(result);
					int error = obj.getInt("error");
					if (error == 0) {
						long currSysTime = obj.getLong("currSysTime");
						Date date = new Date(currSysTime);
						// SimpleDateFormat uses the device's default time zone, so the stored day
						// follows local time, not the server's.
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");  
						dateString = sdf.format(date); 
					}else{
						if (obj.has("error_msg")) {
							String error_msg = obj.getString("error_msg");
							Toast.makeText(PlanInfoActivity.this, error_msg, 1000).show();
						}else{
							// Failure replies reuse the add-failure strings, with the server's
							// error_msg taking priority when it is present.
							Toast.makeText(PlanInfoActivity.this, R.string.tianjiashibai, Toast.LENGTH_LONG).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				Toast.makeText(PlanInfoActivity.this, R.string.wangluoyichangtianjiashibai, Toast.LENGTH_LONG).show();
			}
		}
		
	}
}
