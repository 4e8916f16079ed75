/*
 * Runs a two-tab screen in which a ViewPager of fragment pages from MenuPagerAdapter is paired
 * with two text tabs and two indicator views. Tapping a tab and swiping both end in the same
 * state: the matching indicator is visible, the tab text is blue and the other tab is gray. The
 * activity registers itself with OnthewayApp in onCreate and unregisters in onDestroy, and it
 * reports onResume and onPause to MobclickAgent. A result with code 200 from request 123 is passed
 * on to MapScreenShotActivity.
 */
package com.miviren.voyager;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.miviren.voyager.adapter.MenuPagerAdapter;
import com.umeng.analytics.MobclickAgent;

public class CenterMenuActivity extends BaseFragmentActivity{
	/**
	 * tvJilu and centerLeft belong to page 0, and tvFuwu and centerRight belong to page 1.
	 */
	private TextView tvJilu,tvFuwu;
	private View centerLeft,centerRight;
	private ViewPager vp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.centermenu);
		OnthewayApp.add(CenterMenuActivity.this);
		tvJilu=(TextView) findViewById(R.id.tvJilu);
		tvFuwu=(TextView) findViewById(R.id.tvFuwu);
        centerLeft=findViewById(R.id.menuLeft);
        centerRight=findViewById(R.id.menuRight);
		vp=(ViewPager) findViewById(R.id.vPager);
		// The support fragment manager is used because the adapter supplies fragments that this
		// activity hosts.
		vp.setAdapter(new MenuPagerAdapter(getSupportFragmentManager()));
		// This listener restyles the tabs when the user swipes, so the swipe path matches the
		// click handlers below.
		vp.setOnPageChangeListener(new pagerChangeListener());
		//点击加载记录布局
		tvJilu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				centerLeft.setVisibility(View.VISIBLE);
				centerRight.setVisibility(View.INVISIBLE);
				tvJilu.setTextColor(getResources().getColor(R.color.blue));
				tvFuwu.setTextColor(getResources().getColor(R.color.gray));
				// If the page actually changes, this also fires onPageSelected, which applies the
				// same styling again.
				vp.setCurrentItem(0);
			}
		});
		//点击加载服务布局
		tvFuwu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				centerLeft.setVisibility(View.INVISIBLE);
				centerRight.setVisibility(View.VISIBLE);
				tvJilu.setTextColor(getResources().getColor(R.color.gray));
				tvFuwu.setTextColor(getResources().getColor(R.color.blue));
				vp.setCurrentItem(1);
			}
		});
	}

	final class pagerChangeListener implements ViewPager.OnPageChangeListener{
		/**
		 * This only records the latest scroll state; nothing in this class reads it.
		 */
		private int state=0;
		
		 
		
		@Override
		public void onPageScrollStateChanged(int state) {
			this.state=state;
		}
		 
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		 
			
		}
		 
		@Override
		public void onPageSelected(int arg0) {
			// Any index other than 0 is styled as the second tab, which fits the two tabs here.
			if(arg0==0){
				centerLeft.setVisibility(View.VISIBLE);
				centerRight.setVisibility(View.INVISIBLE);
				tvJilu.setTextColor(getResources().getColor(R.color.blue));
				tvFuwu.setTextColor(getResources().getColor(R.color.gray));
				
			}else{
				centerLeft.setVisibility(View.INVISIBLE);
				centerRight.setVisibility(View.VISIBLE);
				tvJilu.setTextColor(getResources().getColor(R.color.gray));
				tvFuwu.setTextColor(getResources().getColor(R.color.blue));
			}
		 
		}}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results without code 200, or with a null intent, are ignored.
		if(200==resultCode&&data!=null){
			String content=data.getStringExtra("content");
			String imageUrl=data.getStringExtra("imageUrl");
			//123 指定是从分享处获得传地址
			if(requestCode==123){
				double []startarray=data.getDoubleArrayExtra("startarray");
				double []endarray=data.getDoubleArrayExtra("endarray");
				String startAddress=data.getStringExtra("startAddress");
				String endAddress=data.getStringExtra("endAddress");
				// Defaults to 2 when the caller did not send shareUserAlert.
				int	shareUserAlert=data.getIntExtra("shareUserAlert", 2);
				//调到分享界面
				Intent intent=new Intent(this,MapScreenShotActivity.class);
				intent.putExtra("startarray", startarray);
				intent.putExtra("endarray", endarray);
				intent.putExtra("shareUserAlert", shareUserAlert);
				intent.putExtra("startAddress", startAddress);
				intent.putExtra("endAddress", endAddress);
				intent.putExtra("content", content);
				startActivity(intent);
				 
			}
		 
		}
		
		 
		
	
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(CenterMenuActivity.this);
		
	}
	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		// This undoes the OnthewayApp.add call made in onCreate.
		OnthewayApp.remove(this);
		
	}

}
