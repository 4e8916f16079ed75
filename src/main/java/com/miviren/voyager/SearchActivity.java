/*
 * Collects search criteria for travel plans and passes them to SearchResultActivity in an Intent:
 * departure and arrival place, a departure date, a gender filter and the adapter's selected items.
 * onCreate wires every view. The two locate icons fill a place field from the city held in
 * OnthewayApp, a DatePickerDialog writes the chosen date into the start-time label, and the radio
 * group updates sex. The search button reads these views and the sex field only when tapped, so
 * they are the state the listeners share. The activity registers with OnthewayApp on create,
 * removes itself on destroy, and reports resume and pause to MobclickAgent.
 */
package com.miviren.voyager;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.LocationManagerProxy;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.miviren.voyager.adapter.AddPlanAdapter;
import com.miviren.voyager.view.ScrollGridView;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;

public class SearchActivity extends BaseActivity1 {

	private ImageView ivBack;//返回按钮
	private Button btnSearch;//搜索按钮
	private TextView btnStartTime;//出发时间按钮
	
	private ImageView ivTongCheng;//同程
	private ImageView ivTongChi;//同吃
	private ImageView ivTongWan;//同玩
	private ImageView ivTongXing;//同行
	private ImageView ivTongYou;//同游
	private RelativeLayout rlTongCheng;//同程
	private RelativeLayout rlTongChi;//同吃
	private RelativeLayout rlTongWan;//同玩
	private RelativeLayout rlTongXing;//同行
	private RelativeLayout rlTongYou;//同游
	private boolean isClickStart;//是否开点击啦出发地的定位按钮
	Calendar calendar;
	DatePickerDialog.OnDateSetListener dateListenerStart;
	DatePickerDialog datePickerStart;//日期选择器
	/**
	 * Stays at its default of 0 if the user never touches the radio group, so a search without a
	 * choice filters as 0.
	 */
	private int sex = 0;//性别，0为女，1为男，2为不限
	private EditText etEnd;//到达地EditText
	private EditText etStart;//出发地EditText
	private TextView myLocation;//定位地址
	private RadioGroup rg;
	private ScrollGridView gv;
	private ImageView ivStartDing;
	private ImageView ivEndDing;
	private AddPlanAdapter addplanAdapter;

	/** 声明LocationManagerProxy对象. */
	private LocationManagerProxy mAMapLocManager = null;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		OnthewayApp.add(this);
		
		ivStartDing = (ImageView)findViewById(R.id.ivStartDing);
		ivEndDing = (ImageView)findViewById(R.id.ivEndDing);
		etEnd = (EditText)findViewById(R.id.etEnd);
		rg = (RadioGroup)findViewById(R.id.sexRG);
		gv = (ScrollGridView)findViewById(R.id.gvSearch);
		addplanAdapter = new AddPlanAdapter(SearchActivity.this);
		
		// Maps the three radio ids to sex codes; any other id leaves the previous value unchanged.
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId == R.id.nanRB){
					sex = 1;
				}else if(checkedId == R.id.nvRB){
					sex = 0;
				} else if(checkedId == R.id.allRB){
					sex = 2;
				}
			}
		});
		
		// Read once here, so the date picker always opens on the date the activity was created.
		calendar = Calendar.getInstance();
		//到达地的定位
		ivEndDing.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// A null or empty city counts as a failed location. Otherwise the last character
				// of the city name is dropped, so a four-character name fills the field with its
				// first three.
				if("".equals(OnthewayApp.city) || OnthewayApp.city == null){
					Toast.makeText(SearchActivity.this, "定位失败", 1000).show();
				}else{
					String city = OnthewayApp.city.substring(0, OnthewayApp.city.length()-1);
					etEnd.setText(city);
				}
			}});
		//出发地的定位
				ivStartDing.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						// etStart is assigned further down in onCreate, but this body only runs on
						// a later tap, so the field is set by then.
						if("".equals(OnthewayApp.city) || OnthewayApp.city == null){
							Toast.makeText(SearchActivity.this, "定位失败", 1000).show();
						}else{
							String city = OnthewayApp.city.substring(0, OnthewayApp.city.length()-1);
							etStart.setText(city);
						}
					}});
		
		btnSearch = (Button)findViewById(R.id.btnSearch);
		ivBack = (ImageView)findViewById(R.id.ivBack);
		btnStartTime = (TextView)findViewById(R.id.btnStartTime);
		etStart = (EditText)findViewById(R.id.etStart);

		// Builds a year-month-day label with zero-padded parts. monthOfYear arrives zero-based and
		// is incremented first, so month index 2 and day 5 give "-03-05".
		dateListenerStart = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				String m = "";
				monthOfYear++;
				if (monthOfYear < 10) {
					m = "0" + monthOfYear;
				} else {
					m = monthOfYear + "";
				}
				String d = "";
				if (dayOfMonth < 10) {
					d = "0" + (dayOfMonth);
				} else {
					d = dayOfMonth + "";
				}
				btnStartTime.setText(new StringBuilder().append(year).append("-")
						.append(m).append("-").append(d).toString());

			}

		};

		// One dialog is built with today's date and shown again on every tap of the time label.
		datePickerStart = new DatePickerDialog(SearchActivity.this,
				dateListenerStart, calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		btnStartTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				datePickerStart.show();
			}

		});
		
		ivBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		btnSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				
				String from = etStart.getText().toString();
				String to = etEnd.getText().toString();
				// Blocks the search only when both places are empty; either one alone is enough.
				if("".equals(from) && "".equals(to)){
					Toast.makeText(SearchActivity.this, "至少输入一条地址信息", 3000).show();
				}else{
					String startTime = btnStartTime.getText().toString();//出发时间
					// The unchanged placeholder label means no date was picked. It becomes "不限",
					// and in that case the startTime extra is left out entirely, so the result
					// screen gets no startTime key.
					if(startTime.equals("点击选择出发时间")){
						startTime = "不限";
					}
					Intent intent = new Intent(SearchActivity.this,SearchResultActivity.class);
					intent.putExtra("from", from);
					intent.putExtra("to", to);
					// Always sent, including 2, which the field comment defines as no restriction.
					intent.putExtra("sex", sex);
					// Reads the adapter's selection at tap time, so changes made in the grid after
					// creation are included.
					intent.putExtra("sames", addplanAdapter.selectSames);
					if(!"不限".equals(startTime)){
						intent.putExtra("startTime", startTime);
					}
					startActivity(intent);
					
					
					
				}
				
				
			}
		});
		
		
		gv.setAdapter(addplanAdapter);
		
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		OnthewayApp.remove(this);
	}

	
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
	 * 设置LocationClientOption类的配置信息
	 * 
	 */
	private void setLocationOption() {
		// Sets gcj02 coordinates, full address and POI info, a scan span of 500, priority 2, ten
		// POIs and no cache. It then applies the option to mLocClient, which must already be
		// created when this runs.
		LocationClientOption option = new LocationClientOption();
		// 设置坐标类型
		option.setCoorType("gcj02");

		// 设置定位服务的版本
		option.setServiceName("com.baidu.location.service_v2.9");
		// 设置是否返回POI附加信息
		option.setPoiExtraInfo(true);
		// 设置地址类型
		option.setAddrType("all");
		option.setScanSpan(500);
		option.setPriority(2);
		// 设置查询的POI数量
		option.setPoiNumber(10);
		// 禁用缓存
		option.disableCache(true);

		mLocClient.setLocOption(option);
	}

	private LocationClient mLocClient;

}
