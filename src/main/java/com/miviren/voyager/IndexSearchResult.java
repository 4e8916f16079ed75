/*
 * Shows search results for a destination passed in the launching intent as two swipeable fragment
 * pages, with a title bar, a two-tab switcher and a gender filter panel. onCreate reads the lon,
 * lat, city, to and from extras, copies them into each fragment's arguments and wires most
 * clickable views to one shared click listener. Tapping a tab or swiping keeps the tab colours and
 * slider background in step with the pager's current page. A gender choice is broadcast with an
 * action chosen by the current page, after which indexBgImgClick closes the filter panel and its
 * overlay.
 */
package com.miviren.voyager;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miviren.voyager.Fragment.IndexSearchResult1;
import com.miviren.voyager.adapter.MyFragmentPagerAdapter;
import com.miviren.voyager.utils.DensityUtil;

import java.util.ArrayList;

/**
 *首页 到过
 */
public class IndexSearchResult extends BaseFragmentActivity {
	
	private ImageView index_bg_img;
	private ViewPager index_search_container;
	private RelativeLayout index_sousuo;
	private LinearLayout index_chakan_gender;
	private EditText index_input;
	private RelativeLayout index_tongluhuoban;
	private boolean index_flag=true;
	private boolean inpu_flag=false;
	private TextView index_tonglu_title;
	private LinearLayout index_switch_address;
	private TextView index_daoguo;
	private TextView index_tongqu;
	private RelativeLayout index_tishi;
	private View index_show_hidden;
	private InputMethodManager inputMethodManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because a window feature cannot be requested once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);	
		
		Intent intent=getIntent();
		String lon=intent.getStringExtra("lon");
		String lat=intent.getStringExtra("lat");
		String city=intent.getStringExtra("city");
		String to=intent.getStringExtra("to");
		String from=intent.getStringExtra("from");
		setContentView(R.layout.index_search_result);
		index_search_container=(ViewPager)findViewById(R.id.index_search_container);
		index_bg_img=(ImageView)findViewById(R.id.index_search_bg_img);
		// The background image acts as a tap-to-dismiss overlay while the gender panel is open.
		index_bg_img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				indexBgImgClick();
			}
		});
		TextView index_tonglu=(TextView)findViewById(R.id.index_tonglu);
		index_tonglu.setTextColor(Color.WHITE);
		// Appending an empty string turns a missing "to" extra into the text "null" instead of
		// passing null to setText.
		index_tonglu.setText(to+"");
		index_tongluhuoban=(RelativeLayout)findViewById(R.id.index_tongluhuoban);
		index_tongluhuoban.setBackgroundResource(R.drawable.topbackground);
		// The field index_tonglu_title holds the view with id index_tonglu_sousuo, which the click
		// handler treats as the gender panel toggle.
		index_tonglu_title=(TextView)findViewById(R.id.index_tonglu_sousuo);
		index_tonglu_title.setBackgroundResource(R.drawable.index_shai_xuan);
		// The local index_tonglu_sousuo holds the view with id index_tonglu_title, which the click
		// handler treats as the back button that finishes the activity.
		TextView index_tonglu_sousuo=(TextView)findViewById(R.id.index_tonglu_title);
		index_tonglu_title.setOnClickListener(index_Click_Handler);
		//返回
		index_tonglu_sousuo.setText("");
		// The value DensityUtil.px2dip returns for 14 becomes the back view's height, which
		// setHeight takes in pixels.
		int backHeight = DensityUtil.px2dip(this, 14);
		index_tonglu_sousuo.setHeight(backHeight);
		index_tonglu_sousuo.setBackgroundResource(R.drawable.back);
		index_tonglu_sousuo.setOnClickListener(index_Click_Handler);
		index_sousuo=(RelativeLayout)findViewById(R.id.index_sousuo);
		index_input=(EditText)findViewById(R.id.index_input);
		ImageView sousuo_but=(ImageView)findViewById(R.id.index_search_but);
		index_sousuo.setVisibility(View.GONE);
		index_chakan_gender=(LinearLayout)findViewById(R.id.index_chakan_gender);
		ImageView index_boy=(ImageView)findViewById(R.id.index_boy);
		ImageView index_gril=(ImageView)findViewById(R.id.index_gril);
		ImageView index_boy_and_gril=(ImageView)findViewById(R.id.index_boy_and_gril);
		index_boy.setOnClickListener(index_Click_Handler);
		index_gril.setOnClickListener(index_Click_Handler);
		index_boy_and_gril.setOnClickListener(index_Click_Handler);
		index_switch_address=(LinearLayout)findViewById(R.id.index_switch_address);
		index_daoguo=(TextView)findViewById(R.id.index_daoguo);
		// The view named index_daoguo gets the "同去" label and moves the pager to page 0;
		// index_tongqu gets "到过" and moves to page 1.
		index_daoguo.setText("同去"+to);
		index_daoguo.setOnClickListener(index_Click_Handler);
		index_tongqu=(TextView)findViewById(R.id.index_tongqu);
		index_tongqu.setText("到过"+to);
		index_tongqu.setOnClickListener(index_Click_Handler);
		index_tishi=(RelativeLayout)findViewById(R.id.index_tishi);
		index_tishi.setOnClickListener(index_Click_Handler);
		ArrayList<Fragment> frags=new ArrayList<Fragment>();
		// Fully qualified because this fragment class has the same simple name as this activity.
		final com.miviren.voyager.Fragment.IndexSearchResult search=new com.miviren.voyager.Fragment.IndexSearchResult();
		// Both fragments receive the same extras, each with isShowVp set to false.
		Bundle bundle1 = new Bundle();
		bundle1.putBoolean("isShowVp", false);
		bundle1.putString("to", to);
		bundle1.putString("lon", lon);
		bundle1.putString("lat", lat);
		bundle1.putString("from", from);
		bundle1.putString("city", city);
		search.setArguments(bundle1);
		final IndexSearchResult1 search1=new IndexSearchResult1();
		Bundle bundle2 = new Bundle();
		bundle2.putBoolean("isShowVp", false);
		bundle2.putString("to", to);
		bundle2.putString("lon", lon);
		bundle2.putString("lat", lat);
		bundle2.putString("from", from);
		bundle2.putString("city", city);
		search1.setArguments(bundle2);
		// Add order fixes the pages: IndexSearchResult1 is page 0 and the fragment
		// IndexSearchResult is page 1.
		frags.add(search1);
		frags.add(search);
		index_search_container.setAdapter(new MyFragmentPagerAdapter(this.getSupportFragmentManager(), frags));
		index_search_container.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				// Selecting page 0 calls getSex on the page-1 fragment and selecting page 1 calls
				// it on the page-0 fragment, then the tab colours and slider image follow the
				// selected page.
				if(arg0==0){
					search.getSex();
					index_daoguo.setTextColor(Color.parseColor("#1889e4"));
					index_tongqu.setTextColor(Color.parseColor("#b2b2b2"));
					index_switch_address.setBackgroundResource(R.drawable.index_slid_1);
				}else if(arg0==1){
					search1.getSex();
					index_daoguo.setTextColor(Color.parseColor("#b2b2b2"));
					index_tongqu.setTextColor(Color.parseColor("#1889e4"));
					index_switch_address.setBackgroundResource(R.drawable.index_slid_2);
					
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}
	
	
	private View.OnClickListener index_Click_Handler=new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// Built for every click, but only the three gender cases fill in the "click" extra and
			// send it.
			Intent intent=new Intent();
			// The broadcast action follows the visible page, so only that page's receiver sees the
			// gender choice. Page 1 (fragment IndexSearchResult) gets the first action and page 0
			// (IndexSearchResult1) the one ending in 2.
			if(index_search_container.getCurrentItem()==1){
				intent.setAction("com.miviren.voyager.Fragment.IndexSearchResult.IndexBroadcastReceiver");
			}else{
				intent.setAction("com.miviren.voyager.Fragment.IndexSearchResult.IndexBroadcastReceiver2");
			}
			
			switch(arg0.getId()){
			case R.id.index_tonglu_title:
				finish();
				break;
			case R.id.index_tonglu_sousuo:
				// Any state other than VISIBLE, including INVISIBLE, counts as closed, so the
				// first tap opens the panel with its overlay and hides the tab switcher; the next
				// tap reverses all three.
				if(index_chakan_gender.getVisibility()!=View.VISIBLE){
				index_chakan_gender.setVisibility(View.VISIBLE);
				index_bg_img.setVisibility(View.VISIBLE);
				index_switch_address.setVisibility(View.GONE);
				}else{
					index_chakan_gender.setVisibility(View.GONE);
					index_bg_img.setVisibility(View.GONE);
					index_switch_address.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.index_boy:
				// After broadcasting, indexBgImgClick closes the panel so the results are visible
				// again.
				intent.putExtra("click", "index_boy");
				sendBroadcast(intent);
				indexBgImgClick();
				break;
			case R.id.index_gril:
				intent.putExtra("click", "index_gril");
				sendBroadcast(intent);
				indexBgImgClick();
				break;
			case R.id.index_boy_and_gril:
				intent.putExtra("click", "index_boy_and_gril");
				sendBroadcast(intent);
				indexBgImgClick();
				break;
			case R.id.index_daoguo:
				index_daoguo.setTextColor(Color.parseColor("#1889e4"));
				index_tongqu.setTextColor(Color.parseColor("#b2b2b2"));
				// setCurrentItem also fires onPageSelected when the page changes, which repeats
				// these colour and background settings.
				index_search_container.setCurrentItem(0);
				index_switch_address.setBackgroundResource(R.drawable.index_slid_1);
				break;
			case R.id.index_tongqu:
				index_daoguo.setTextColor(Color.parseColor("#b2b2b2"));
				index_tongqu.setTextColor(Color.parseColor("#1889e4"));
				index_search_container.setCurrentItem(1);
				index_switch_address.setBackgroundResource(R.drawable.index_slid_2);
				break;
			case R.id.index_tishi:
				// Only hides the tip; nothing in this class shows it again.
				index_tishi.setVisibility(View.GONE);
				break;
			}
		}
	};
	
	/**
	 * Restores the default layout after a panel is dismissed: overlay, gender panel and search bar
	 * hidden, title bar and tab switcher shown.
	 */
	private void indexBgImgClick(){
		index_bg_img.setVisibility(View.GONE);
		index_tongluhuoban.setVisibility(View.VISIBLE);
		index_switch_address.setVisibility(View.VISIBLE);
		index_sousuo.setVisibility(View.GONE);
		index_chakan_gender.setVisibility(View.GONE);
	}
	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		// Only delegates; the activity's views come from setContentView in onCreate.
		return super.onCreateView(name, context, attrs);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each return to the foreground goes back to page 0; if the pager was on page 1, the page
		// listener runs and resets the tabs to page 0's colours.
		index_search_container.setCurrentItem(0);
	}
	
	@Override
	protected void onDestroy() {
		// Adds nothing beyond the superclass teardown.
		super.onDestroy();
	}
	
	@Override
	protected void onStart() {
		// Adds nothing beyond the superclass start.
		super.onStart();
		
	}
}
