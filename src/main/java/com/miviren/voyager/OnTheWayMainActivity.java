package com.miviren.voyager;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.Toast;

/**
 * The main screen: the header that the home tab's pages recolour (a tap on 到过/同去 turns the page),
 * the gender filter it broadcasts to the visible page, the destination search (IndexSearchResult),
 * and the tabs at the bottom.
 */
public class OnTheWayMainActivity extends TabActivity {
	private TabHost tabHost;
	private RadioGroup tabs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.onthewaymain);
		OnthewayApp.add(this);
		tabHost = getTabHost();
		tabs = (RadioGroup) findViewById(R.id.main_tabs);
		tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				tabHost.setCurrentTabByTag(String.valueOf(checkedId));
			}
		});
		View.OnClickListener genderClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				findViewById(R.id.index_chakan_gender).setVisibility(View.GONE);
				Intent intent = new Intent(homePage() == 0 ? "com.miviren.voyager.IndexBroadcastReceiver"
						: "com.miviren.voyager.IndexBroadcastReceiver2");
				intent.putExtra("click", getResources().getResourceEntryName(v.getId()));
				sendBroadcast(intent);
			}
		};
		findViewById(R.id.index_boy).setOnClickListener(genderClick);
		findViewById(R.id.index_gril).setOnClickListener(genderClick);
		findViewById(R.id.index_boy_and_gril).setOnClickListener(genderClick);
		findViewById(R.id.index_tonglu_sousuo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				View panel = findViewById(R.id.index_chakan_gender);
				panel.setVisibility(panel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});
		View.OnClickListener pageClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewPager pager = homePager();
				if (pager != null) {
					pager.setCurrentItem(v.getId() == R.id.index_daoguo ? 0 : 1);
				}
			}
		};
		findViewById(R.id.index_daoguo).setOnClickListener(pageClick);
		findViewById(R.id.index_tongqu).setOnClickListener(pageClick);
		findViewById(R.id.index_search_but).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String to = ((EditText) findViewById(R.id.index_input)).getText().toString().trim();
				if (to.length() == 0) {
					Toast.makeText(OnTheWayMainActivity.this, "亲，请输入您的目的地", Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent = new Intent(OnTheWayMainActivity.this, IndexSearchResult.class);
				intent.putExtra("to", to);
				intent.putExtra("from", OnthewayApp.city);
				intent.putExtra("city", OnthewayApp.city);
				intent.putExtra("lon", OnthewayApp.lon);
				intent.putExtra("lat", OnthewayApp.lat);
				startActivity(intent);
			}
		});
		findViewById(R.id.main_setting).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(OnTheWayMainActivity.this, SettingActivity.class));
			}
		});
		findViewById(R.id.main_mine).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The logged-in user's own page; logged out (no id), the login first.
				com.miviren.voyager.bean.Usermanage me = new com.miviren.voyager.bean.Usermanage();
				me.id = android.preference.PreferenceManager.getDefaultSharedPreferences(OnTheWayMainActivity.this)
						.getInt(com.miviren.voyager.utils.ContastUtil.userManageId, -1);
				startActivity(me.id <= 0 ? new Intent(OnTheWayMainActivity.this, LoginActivity.class)
						: new Intent(OnTheWayMainActivity.this, PersonalDataActivity.class).putExtra("user", me));
			}
		});
		addTab(R.string.main_tab_way, WayActivity.class);
		addTab(R.string.main_tab_square, SquareActivity.class);
		addTab(R.string.main_tab_record, CenterMenuActivity.class);
		addTab(R.string.main_tab_letter, PrivateLetterMainActivity.class);
		selectTab(getIntent());
		startService(new Intent(this, PrivateLetterService.class));
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		selectTab(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		OnthewayApp.remove(this);
	}

	/** A login started from the record tab ("from" 3) comes back to it; anything else shows the first tab. */
	private void selectTab(Intent intent) {
		((RadioButton) tabs.getChildAt(intent.getIntExtra("from", 0) == 3 ? 2 : 0)).setChecked(true);
	}

	/** Adds a tab and its button at the bottom; the intent carries this screen's extras on. */
	private void addTab(int label, Class<?> screen) {
		RadioButton button = new RadioButton(this);
		button.setId(View.generateViewId());
		button.setText(label);
		button.setLayoutParams(new RadioGroup.LayoutParams(0, RadioGroup.LayoutParams.MATCH_PARENT, 1));
		tabs.addView(button);
		Intent intent = new Intent(this, screen);
		if (getIntent().getExtras() != null) {
			intent.putExtras(getIntent().getExtras());
		}
		tabHost.addTab(tabHost.newTabSpec(String.valueOf(button.getId())).setIndicator(getString(label)).setContent(intent));
	}

	/** The page the home tab shows: 0 (到过) or 1 (同去). */
	private int homePage() {
		ViewPager pager = homePager();
		return pager == null ? 0 : pager.getCurrentItem();
	}

	/** The home tab's pager, once the tab has been shown. */
	private ViewPager homePager() {
		android.app.Activity way = getLocalActivityManager().getActivity(String.valueOf(((RadioButton) tabs.getChildAt(0)).getId()));
		View pager = way == null ? null : way.findViewById(R.id.fragment_container);
		return pager instanceof ViewPager ? (ViewPager) pager : null;
	}
}
