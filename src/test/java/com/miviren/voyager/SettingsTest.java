/*
 * Opens the settings screen the way the main screen does and follows each row into its screen.
 * Results are checked in shared preferences, the image disk cache and the backend. clickRow
 * addresses a row by its group view and child index, and returns the intent the click started.
 * Tests that act on an account first create a new user and log it in. Replies that arrive after
 * the click returns are checked by polling with waitFor.
 */
package com.miviren.voyager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.miviren.voyager.AccountScreens.call;
import static com.miviren.voyager.AccountScreens.next;
import static com.miviren.voyager.AccountScreens.open;
import static com.miviren.voyager.AccountScreens.prefs;
import static com.miviren.voyager.AccountScreens.type;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.miviren.voyager.utils.ContastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings host and the screens its rows open: sound, password, blacklist, feedback, cache, version. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Before
	public void setUp() {
		TestSupport.backend();
	}

	/** The settings screen as the main screen's settings button opens it. */
	private static SettingActivity settings() {
		OnTheWayMainActivity main = AccountScreens.mainScreen();
		main.findViewById(R.id.main_setting).performClick();
		return open(SettingActivity.class, next(main));
	}

	/** A new user, logged in through LoginActivity; returns its id. */
	private static int loggedIn(String email, String password) throws Exception {
		int id = TestSupport.newUser(email, password, "设置者");
		TestSupport.login(email, password);
		return id;
	}

	private static Intent clickRow(SettingActivity s, int group, int row) {
		((ViewGroup) s.findViewById(group)).getChildAt(row).performClick();
		// getNextStartedActivity returns the next pending intent, so each row's result is read
		// right after its click.
		return shadowOf(s).getNextStartedActivity();
	}

	@Test
	public void rowsOpenWhatTheyName() {
		SettingActivity s = settings();
		// Group 1 row 1, group 2 rows 0 and 1 and group 3 row 0 start screens. Rows 2 and 3 of
		// group 3 act in place instead, as clearCacheAndVersionCheck shows.
		assertEquals(SoundActivity.class.getName(), clickRow(s, R.id.settingGroup1, 1).getComponent().getClassName());
		assertEquals(UpdatePasswordActivity.class.getName(), clickRow(s, R.id.settingGroup2, 0).getComponent().getClassName());
		assertEquals(BlackListActivity.class.getName(), clickRow(s, R.id.settingGroup2, 1).getComponent().getClassName());
		assertEquals(AdeviceActivity.class.getName(), clickRow(s, R.id.settingGroup3, 0).getComponent().getClassName());
	}

	@Test
	public void pushSwitchAndSoundScreenStoreTheirSettings() {
		SettingActivity s = settings();
		ToggleButton push = (ToggleButton) s.findViewById(R.id.settingListTB);
		// The push switch starts on when nothing is stored, and one click turns it off and writes
		// is_tuisong as false.
		assertTrue(push.isChecked());
		push.performClick();
		assertFalse(prefs().getBoolean("is_tuisong", true));

		SoundActivity sound = open(SoundActivity.class, clickRow(s, R.id.settingGroup1, 1));
		sound.findViewById(R.id.soundSoundTB).performClick();
		assertFalse(prefs().getBoolean("sound_on", true));
		// Each toggle writes only its own key: after the sound toggle, the vibration key still
		// does not exist.
		assertFalse(prefs().contains("zhengdong_on"));
		sound.findViewById(R.id.soundZhendongTB).performClick();
		assertFalse(prefs().getBoolean("zhengdong_on", true));
	}

	@Test
	public void clearCacheAndVersionCheck() throws Exception {
		loggedIn(TestSupport.newEmail(), "secret1");
		Bitmap image = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		// An 8 by 8 image is saved under an upload URL so that the cache holds a file for the
		// clear to delete.
		ImageLoader.getInstance().getDiskCache().save("http://upload.example:8088/onTheWay/img/x.png", image);
		assertTrue(ImageLoader.getInstance().getDiskCache().get("http://upload.example:8088/onTheWay/img/x.png").exists());
		SettingActivity s = settings();
		clickRow(s, R.id.settingGroup3, 2);
		// The toast and the missing file are checked without waiting, so the cache is cleared
		// during the click itself.
		assertEquals(s.getString(R.string.qingchuhuancunchenggong), ShadowToast.getTextOfLatestToast());
		assertFalse(ImageLoader.getInstance().getDiskCache().get("http://upload.example:8088/onTheWay/img/x.png").exists());
		clickRow(s, R.id.settingGroup3, 3);
		assertEquals(s.getString(R.string.yishizuixinbanben), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void passwordChangeRefusesAWrongOldOneAndStoresTheNewOne() throws Exception {
		String email = TestSupport.newEmail();
		loggedIn(email, "secret1");
		UpdatePasswordActivity change = open(UpdatePasswordActivity.class, clickRow(settings(), R.id.settingGroup2, 0));
		type(change, R.id.old, "wrong1");
		type(change, R.id.newp, "secret2");
		type(change, R.id.next, "secret2");
		change.findViewById(R.id.myDataEditBT).performClick();
		// The refusal arrives only after the click returns, so the test polls for its toast.
		assertTrue(TestSupport.waitFor(() -> change.getString(R.string.jiumimabuzhengque).equals(ShadowToast.getTextOfLatestToast())));

		// Only the old field changes, because the new and repeated fields still hold secret2 from
		// the first attempt.
		type(change, R.id.old, "secret1");
		change.findViewById(R.id.myDataEditBT).performClick();
		assertTrue(TestSupport.waitFor(() -> change.getString(R.string.mimaxiugaichenggong).equals(ShadowToast.getTextOfLatestToast())));
		// A successful change also rewrites the stored password, and a login with the new one
		// reports no error.
		assertEquals("secret2", prefs().getString(ContastUtil.userManagePassword, null));
		assertEquals(0, AccountScreens.loginError(email, "secret2"));
	}

	@Test
	public void blacklistShowsTheBlockedUserAndReleasesIt() throws Exception {
		int me = loggedIn(TestSupport.newEmail(), "secret1");
		int other = TestSupport.newUser(TestSupport.newEmail(), "secret1", "黑名单里的人");
		// userId0 is the blocking user, here me, and userId1 is the one blocked, here other.
		call("addBlacklist.action", "userId1", other, "userId0", me);
		BlackListActivity list = open(BlackListActivity.class, clickRow(settings(), R.id.settingGroup2, 1));
		ListView rows = (ListView) list.findViewById(R.id.attentionLV);
		// A count of 2 means the one blocked user plus the load-more footer row, whose text shows
		// that loading is finished.
		assertTrue(TestSupport.waitFor(() -> rows.getAdapter().getCount() == 2));
		assertEquals(list.getString(R.string.jiazaiwanbi), ((TextView) list.findViewById(R.id.loadmore)).getText().toString());
		rows.performItemClick(null, 0, 0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
		// Item 0 of the row's dialog releases the user. After the success toast, the backend's
		// blacklist for me is empty.
		assertTrue(TestSupport.waitFor(() -> list.getString(R.string.caozuochenggongyijianggaiyonghucongheimingdanquchu)
				.equals(ShadowToast.getTextOfLatestToast())));
		// startIndex 0 and length 18 ask for the first page of the blacklist.
		assertEquals(0, call("GetBlacklist.action", "userId", me, "startIndex", 0, "length", 18).getJSONArray("user").length());
	}

	@Test
	public void aRowTappedAfterAReleaseWhoseReloadFailedIsOneStillShown() throws Exception {
		int me = loggedIn(TestSupport.newEmail(), "secret1");
		for (int i = 0; i < 2; i++) {
			call("addBlacklist.action", "userId1", TestSupport.newUser(TestSupport.newEmail(), "secret1", "拉黑" + i), "userId0", me);
		}
		BlackListActivity list = open(BlackListActivity.class, clickRow(settings(), R.id.settingGroup2, 1));
		ListView rows = (ListView) list.findViewById(R.id.attentionLV);
		TextView footer = (TextView) list.findViewById(R.id.loadmore);
		// Three rows: the two blocked users and the footer.
		assertTrue(TestSupport.waitFor(() -> rows.getAdapter().getCount() == 3));
		rows.performItemClick(null, 0, 0);
		// Inside this block GetBlacklist gets empty replies, so the reload that follows the
		// release fails.
		try (AutoCloseable down = TestSupport.emptyReplies("GetBlacklist")) {
			((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
			// After the failed reload, the footer offers a tap to load again.
			assertTrue(TestSupport.waitFor(() -> list.getString(R.string.jiazaishibeidianjichongxinjiazai).equals(footer.getText().toString())));
		}
		// getCount() - 1 skips the footer, so each tap lands on a row the list still shows.
		for (int i = 0; i < rows.getAdapter().getCount() - 1; i++) {
			rows.performItemClick(null, i, 0);
		}
		((View) footer.getParent()).performClick();
		// Tapping the footer reloads the list: one user is left, plus the footer, giving 2.
		assertTrue(TestSupport.waitFor(() -> rows.getAdapter().getCount() == 2));
	}

	@Test
	public void feedbackIsSentAndAnEmptyOneRefused() throws Exception {
		loggedIn(TestSupport.newEmail(), "secret1");
		AdeviceActivity feedback = open(AdeviceActivity.class, clickRow(settings(), R.id.settingGroup3, 0));
		// With the text empty, the send is refused at once, so the toast is read without waiting.
		feedback.findViewById(R.id.myDataEditBT).performClick();
		assertEquals(feedback.getString(R.string.neirongbudeweikong), ShadowToast.getTextOfLatestToast());
		type(feedback, R.id.adeviceET, "地图上的路线很好用");
		feedback.findViewById(R.id.myDataEditBT).performClick();
		// Sent feedback closes the screen, and the success toast is checked afterwards.
		assertTrue(TestSupport.waitFor(feedback::isFinishing));
		assertEquals(feedback.getString(R.string.shangchuanchenggong), ShadowToast.getTextOfLatestToast());
	}
}
