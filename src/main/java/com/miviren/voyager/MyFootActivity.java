/*
 * Sets up the back button and the guide overlay. On a first start it copies the intent extras into
 * the argument Bundle of a new FootFragment, renaming some keys ("id" becomes "userid",
 * "ZongXingCheng" becomes "zongXingCheng"). After recreation the fragment manager brings back the
 * earlier fragment with its arguments.
 */
package com.miviren.voyager;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;

import com.miviren.voyager.Fragment.FootFragment;
import com.miviren.voyager.utils.ContastUtil;

/**
 * Hosts FootFragment, a user's footprints: map and year-grouped list. Extras: "id" (the user; the
 * logged-in user when absent), "ZongXingCheng" (total distance text), "mapORmore" (1 map, 2
 * list), "addTrip" and "isMy".
 */
public class MyFootActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_foot);
		OnthewayApp.add(this);
		findViewById(R.id.myFootBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// FootFragment shows the guide and its companion on the first map open; a tap closes both.
		findViewById(R.id.ivGuide).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both overlays hide together; ivCutBack has no listener of its own here.
				findViewById(R.id.ivGuide).setVisibility(View.GONE);
				findViewById(R.id.ivCutBack).setVisibility(View.GONE);
			}
		});
		if (savedInstanceState == null) {
			Intent intent = getIntent();
			Bundle b = new Bundle();
			// Without an "id" extra the stored logged-in id is used; with neither, the id is 0.
			b.putInt("userid", intent.getIntExtra("id",
					PreferenceManager.getDefaultSharedPreferences(this).getInt(ContastUtil.userManageId, 0)));
			b.putString("zongXingCheng", intent.getStringExtra("ZongXingCheng"));
			// Missing extras get defaults: mapORmore 0, addTrip and isMy false, and zongXingCheng
			// null.
			b.putInt("mapORmore", intent.getIntExtra("mapORmore", 0));
			b.putBoolean("addTrip", intent.getBooleanExtra("addTrip", false));
			b.putBoolean("isMy", intent.getBooleanExtra("isMy", false));
			FootFragment foot = new FootFragment();
			foot.setArguments(b);
			getSupportFragmentManager().beginTransaction().replace(R.id.myFootContainer, foot).commit();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		OnthewayApp.remove(this);
	}
}
