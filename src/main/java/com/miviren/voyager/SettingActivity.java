/*
 * Builds the settings page from four adapters. Their rows are placed in fixed LinearLayouts
 * instead of list views. Each row's click is sent to onRowClick as a pair: the group number (1 to
 * 4) and the row index. That pair alone decides which screen opens or which action runs. Any pair
 * not matched there does nothing when tapped. The version check compares the installed versionCode
 * with the Version kept in OnthewayApp.
 */
package com.miviren.voyager;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.miviren.voyager.adapter.SettingAdapter1;
import com.miviren.voyager.adapter.SettingAdapter2;
import com.miviren.voyager.adapter.SettingAdapter3;
import com.miviren.voyager.adapter.SettingAdapter4;
import com.miviren.voyager.bean.Version;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The settings screen: the four lists of SettingAdapter1..4. Rows open sound and vibration,
 * password, blacklist and feedback, clear the image cache and check the version; the push switch
 * sits in its own row. Rating, FAQ, about, terms and invisible mode only show their row.
 */
public class SettingActivity extends BaseActivity1 {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_host);
		OnthewayApp.add(this);
		findViewById(R.id.settingBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// SettingAdapter1 shows one row per entry: the push switch and sound and vibration.
		List<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
		// Two empty maps give SettingAdapter1 two rows, at positions 0 and 1. onRowClick expects
		// sound and vibration at position 1.
		data.add(new HashMap<String, String>());
		data.add(new HashMap<String, String>());
		fill(R.id.settingGroup1, new SettingAdapter1(this, data), 1);
		fill(R.id.settingGroup2, new SettingAdapter2(this), 2);
		fill(R.id.settingGroup3, new SettingAdapter3(this), 3);
		fill(R.id.settingGroup4, new SettingAdapter4(this), 4);
	}

	/**
	 * Asks the adapter for every row once, with no recycled view, and adds each row to the
	 * container. The rows then sit in the page, and each click listener keeps its own group and
	 * index.
	 */
	private void fill(int containerId, BaseAdapter adapter, final int list) {
		LinearLayout container = (LinearLayout) findViewById(containerId);
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, container);
			container.addView(row);
			final int position = i;
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onRowClick(list, position);
				}
			});
		}
	}

	private void onRowClick(int list, int position) {
		// Each branch must match the order of rows inside its adapter. If a row is inserted into
		// an adapter, the indexes here must move with it, or taps will open the wrong screen.
		if (list == 1 && position == 1) {
			startActivity(new Intent(this, SoundActivity.class));
		} else if (list == 2 && position == 0) {
			startActivity(new Intent(this, UpdatePasswordActivity.class));
		} else if (list == 2 && position == 1) {
			startActivity(new Intent(this, BlackListActivity.class));
		} else if (list == 3 && position == 0) {
			startActivity(new Intent(this, AdeviceActivity.class));
		} else if (list == 3 && position == 2) {
			// Clears both the memory and the disk cache of the shared ImageLoader. Pictures are
			// then downloaded again when next shown.
			ImageLoader.getInstance().clearMemoryCache();
			ImageLoader.getInstance().clearDiskCache();
			Toast.makeText(this, R.string.qingchuhuancunchenggong, Toast.LENGTH_SHORT).show();
		} else if (list == 3 && position == 3) {
			checkVersion();
		}
	}

	/** Offers the download when the server's latest version (kept at login) is newer than this one. */
	private void checkVersion() {
		final Version version = OnthewayApp.getVersion();
		// Stays 0 if the package info cannot be read. Any server version above 0 then looks newer.
		int versionCode = 0;
		try {
			versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// If the installed code is 12 and the server says 12, the "latest" toast shows. If the
		// server says 13, the dialog opens.
		if (version == null || versionCode >= version.version) {
			Toast.makeText(this, R.string.yishizuixinbanben, Toast.LENGTH_SHORT).show();
			return;
		}
		new AlertDialog.Builder(this).setTitle(R.string.faxianxinbanben).setMessage(version.content)
				.setPositiveButton(R.string.lijigengxin, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// With no download address, the positive button only closes the dialog.
						if (version.url != null) {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(version.url)));
						}
					}
				}).setNegativeButton(R.string.yihouzaishuo, null).show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		OnthewayApp.remove(this);
	}
}
