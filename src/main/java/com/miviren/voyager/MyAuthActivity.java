/*
 * Builds one row from my_auth_item for each entry of NAMES, takes its label from LABELS at the
 * same index, and keeps the rows in rows. refresh then rewrites each row's state and button text
 * from the platform's isValid. A row's button unbinds a valid platform at once; otherwise it
 * starts authorisation, whose result comes back through listener. ShareSDK.initSDK runs before any
 * getPlatform call on this screen.
 */
package com.miviren.voyager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;

import java.util.HashMap;

/**
 * Account binding: lists the share platforms the share switches check (Sina Weibo, Tencent Weibo,
 * QZone) with their state, and binds (authorises) or unbinds each.
 */
public class MyAuthActivity extends BaseActivity1 {
	/**
	 * NAMES and LABELS are parallel arrays: index i of one matches index i of the other, so both
	 * must change together.
	 */
	private static final String[] NAMES = { SinaWeibo.NAME, TencentWeibo.NAME, QZone.NAME };
	private static final int[] LABELS = { R.string.xinlangweibo, R.string.tengxunweibo, R.string.qqkongjian };

	/**
	 * Sized from NAMES and filled in onCreate before the first refresh, which reads every slot.
	 */
	private View[] rows = new View[NAMES.length];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_auth);
		OnthewayApp.add(this);
		ShareSDK.initSDK(this);
		findViewById(R.id.authBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		LinearLayout list = (LinearLayout) findViewById(R.id.authList);
		for (int i = 0; i < NAMES.length; i++) {
			View row = LayoutInflater.from(this).inflate(R.layout.my_auth_item, list, false);
			((TextView) row.findViewById(R.id.authName)).setText(LABELS[i]);
			// A final copy captured by the click listener, so each row keeps its own platform
			// name.
			final String name = NAMES[i];
			row.findViewById(R.id.authBT).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Platform platform = ShareSDK.getPlatform(MyAuthActivity.this, name);
					if (platform.isValid()) {
						// Unbinding needs no callback, so the rows are refreshed straight away.
						platform.removeAccount();
						refresh();
					} else {
						// The listener is set before showUser so that no callback is missed.
						platform.setPlatformActionListener(listener);
						// Asking for the user's own profile authorises the platform first.
						platform.showUser(null);
					}
				}
			});
			list.addView(row);
			rows[i] = row;
		}
		refresh();
	}

	private void refresh() {
		for (int i = 0; i < NAMES.length; i++) {
			boolean bound = ShareSDK.getPlatform(this, NAMES[i]).isValid();
			((TextView) rows[i].findViewById(R.id.authState)).setText(bound ? R.string.yibangding : R.string.weibangding);
			((Button) rows[i].findViewById(R.id.authBT)).setText(bound ? R.string.jiechubangding : R.string.bangding);
		}
	}

	/** Platform callbacks may come on another thread; the answer is shown on the UI thread. */
	private PlatformActionListener listener = new PlatformActionListener() {
		@Override
		public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
			// Every outcome goes through show, which refreshes the rows as well, since a finished
			// authorisation changes isValid.
			show(R.string.bangdingchenggong);
		}

		@Override
		public void onError(Platform platform, int action, Throwable t) {
			show(R.string.bangdingshibai);
		}

		@Override
		public void onCancel(Platform platform, int action) {
			show(R.string.bangdingquxiao);
		}

		private void show(final int text) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					refresh();
					Toast.makeText(MyAuthActivity.this, text, Toast.LENGTH_SHORT).show();
				}
			});
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		OnthewayApp.remove(this);
	}
}
