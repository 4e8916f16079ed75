/*
 * Settings screen with two toggles, sound and vibration, stored under the default
 * SharedPreferences keys "sound_on" and "zhengdong_on"; both read as true when absent. onCreate
 * loads the stored values into the toggles before attaching listeners, so that initial setChecked
 * call writes nothing. After that, each toggle change is saved at once.
 */
package com.miviren.voyager;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.ToggleButton;

import com.umeng.analytics.MobclickAgent;

public class SoundActivity extends BaseActivity1 {

	SharedPreferences sp;
	ToggleButton mSoundTB;
	ToggleButton mZhenDongTB;
	ImageButton mBackIB;

	// 声音开关
	boolean sound_on;
	// 震动开关
	boolean zhengdong_on;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; Android throws if the window feature is requested
		// later.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sound);
		OnthewayApp.add(this);
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		mBackIB = (ImageButton) findViewById(R.id.soundBack);
		mSoundTB = (ToggleButton) findViewById(R.id.soundSoundTB);
		mZhenDongTB = (ToggleButton) findViewById(R.id.soundZhendongTB);
		sound_on = sp.getBoolean("sound_on", true);
		zhengdong_on = sp.getBoolean("zhengdong_on", true);
		if (sound_on) {
			mSoundTB.setChecked(true);
		} else {
			mSoundTB.setChecked(false);
		}
		if (zhengdong_on) {
			mZhenDongTB.setChecked(true);
		} else {
			mZhenDongTB.setChecked(false);
		}
		mSoundTB.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				SharedPreferences.Editor edt = sp.edit();
				edt.putBoolean("sound_on", isChecked);
				// commit writes synchronously, so the new value is stored before this screen can
				// be left.
				edt.commit();
			}
		});
		mZhenDongTB.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				SharedPreferences.Editor edt = sp.edit();
				edt.putBoolean("zhengdong_on", isChecked);
				edt.commit();
			}
		});
		mBackIB.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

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
}
