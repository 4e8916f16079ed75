package com.miviren.voyager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** The settings screen as the main screen's settings button opens it. */
	private static SettingActivity settings() {
		prefs().edit().putBoolean("isFirstOpen", false).commit();
		Activity launcher = Robolectric.buildActivity(OnthewayActivity.class).setup().get();
		Intent main = shadowOf(launcher).getNextStartedActivity();
		OnTheWayMainActivity screen = Robolectric.buildActivity(OnTheWayMainActivity.class, main).setup().get();
		screen.findViewById(R.id.main_setting).performClick();
		return Robolectric.buildActivity(SettingActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
	}

	private static Intent clickRow(SettingActivity s, int group, int row) {
		((ViewGroup) s.findViewById(group)).getChildAt(row).performClick();
		return shadowOf(s).getNextStartedActivity();
	}

	@Test
	public void rowsOpenWhatTheyName() {
		SettingActivity s = settings();
		assertEquals(SoundActivity.class.getName(), clickRow(s, R.id.settingGroup1, 1).getComponent().getClassName());
		assertEquals(UpdatePasswordActivity.class.getName(), clickRow(s, R.id.settingGroup2, 0).getComponent().getClassName());
		assertEquals(BlackListActivity.class.getName(), clickRow(s, R.id.settingGroup2, 1).getComponent().getClassName());
		assertEquals(AdeviceActivity.class.getName(), clickRow(s, R.id.settingGroup3, 0).getComponent().getClassName());
	}

	@Test
	public void pushSwitchAndSoundScreenStoreTheirSettings() {
		SettingActivity s = settings();
		ToggleButton push = (ToggleButton) s.findViewById(R.id.settingListTB);
		assertTrue(push.isChecked());
		push.performClick();
		assertFalse(prefs().getBoolean("is_tuisong", true));

		SoundActivity sound = Robolectric.buildActivity(SoundActivity.class, clickRow(s, R.id.settingGroup1, 1)).setup().get();
		sound.findViewById(R.id.soundSoundTB).performClick();
		assertFalse(prefs().getBoolean("sound_on", true));
		assertFalse(prefs().contains("zhengdong_on"));
		sound.findViewById(R.id.soundZhendongTB).performClick();
		assertFalse(prefs().getBoolean("zhengdong_on", true));
	}

	@Test
	public void clearCacheAndVersionCheck() {
		SettingActivity s = settings();
		clickRow(s, R.id.settingGroup3, 2);
		assertEquals(s.getString(R.string.qingchuhuancunchenggong), ShadowToast.getTextOfLatestToast());
		clickRow(s, R.id.settingGroup3, 3);
		assertEquals(s.getString(R.string.yishizuixinbanben), ShadowToast.getTextOfLatestToast());
	}
}
