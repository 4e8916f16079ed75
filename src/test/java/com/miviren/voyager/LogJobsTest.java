/*
 * Runs the log features through their real screens against the test backend. LogsOnServer posts
 * and reads server-side data directly, and LogInfoBiz reads the app's local store of pending logs.
 * Robolectric builds only the activities the tests build, so each started intent or result is
 * taken from an activity's shadow and handed on by hand with receiveResult. The tall-screen
 * qualifier lets lists lay out many rows, which rowAt reads as child views. Helpers at the bottom
 * create logged-in users, write photo files and pump the main looper until background work
 * finishes.
 */
package com.miviren.voyager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.miviren.voyager.bean.FootPrint;
import com.miviren.voyager.bean.TripLog;
import com.miviren.voyager.photoselection.PhotoPreviewActivity_;
import com.miviren.voyager.photoselection.PhotoSelectionActivity_;
import com.miviren.voyager.sql.LogInfoBiz;

import backend.LogsOnServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** Posting a log with picked photos, the journey's log list, one log, likes and comments. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class LogJobsTest {

	// ---- the jobs ---------------------------------------------------------------------------

	@Test
	public void postsALogWithTwoPickedPhotosFromTheRecordTab() throws Exception {
		// user() also logs this user in, so the screens below act as 行者甲.
		int me = user("行者甲");
		int journey = LogsOnServer.journey(me, "北京", "拉萨");
		// Three files in the pictures folder, all of which the picker must list.
		String[] photos = photos("a.jpg", "b.jpg", "c.jpg");

		// Launcher -> main screen -> record tab -> 添加日志.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("isFirstOpen", false).commit();
		Activity launcher = Robolectric.buildActivity(OnthewayActivity.class).setup().get();
		// visible() attaches the windows, so clicks and layout act on shown views.
		OnTheWayMainActivity main = Robolectric.buildActivity(OnTheWayMainActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().visible().get();
		RadioGroup tabs = (RadioGroup) main.findViewById(R.id.main_tabs);
		((RadioButton) tabs.getChildAt(2)).setChecked(true);
		// Robolectric does not create a TabActivity's embedded screens: the record tab's screen is
		// built here as the tab starts it.
		Activity record = Robolectric.buildActivity(CenterMenuActivity.class, new Intent(main, CenterMenuActivity.class)).setup().visible().get();
		idle();
		record.findViewById(R.id.rlTianJiariZhi).performClick();
		// Read from the application's shadow, which records starts from any activity.
		Intent addIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(AddLogActivity.class.getName(), addIntent.getComponent().getClassName());
		AddLogActivity add = Robolectric.buildActivity(AddLogActivity.class, addIntent).setup().visible().get();
		final TextView trip = (TextView) add.findViewById(R.id.fromCity);
		// The trip line fills in once the add screen has fetched the current journey.
		waitFor(() -> "北京-拉萨".equals(trip.getText().toString()));

		// The picture dialog opens at once: 相册 -> the picker, two photos checked.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowActivity.IntentForResult pick = shadowOf(add).getNextStartedActivityForResult();
		assertEquals(PhotoSelectionActivity_.class.getName(), pick.intent.getComponent().getClassName());
		assertEquals(10, pick.requestCode);
		Activity picker = Robolectric.buildActivity(PhotoSelectionActivity_.class, pick.intent).setup().visible().get();
		GridView grid = (GridView) picker.findViewById(R.id.gvPhotos);
		// Gives the picker time to load the folder before counting.
		idle();
		assertEquals(3, grid.getCount());
		// The first photo is checked directly in the grid.
		grid.getChildAt(0).findViewById(R.id.photoCheck).performClick();
		// The third one is looked at full screen and chosen there, which confirms the choice.
		grid.getChildAt(2).findViewById(R.id.photoThumb).performClick();
		ShadowActivity.IntentForResult look = shadowOf(picker).getNextStartedActivityForResult();
		Activity preview = Robolectric.buildActivity(PhotoPreviewActivity_.class, look.intent).setup().get();
		preview.findViewById(R.id.txSe).performClick();
		preview.findViewById(R.id.txSelect).performClick();
		// The preview's result reaches the picker only through receiveResult. The picker then
		// finishes with RESULT_OK and the two chosen paths under Selection.
		shadowOf(picker).receiveResult(look.intent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		ArrayList<String> picked = shadowOf(picker).getResultIntent().getStringArrayListExtra("Selection");
		assertEquals(2, picked.size());
		// The add screen gets the picker's answer against the request it made.
		shadowOf(add).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

		// QZone is not bound: its share switch offers binding in MyAuthActivity.
		add.findViewById(R.id.ivQqshare).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// The dialog's negative button is the one that leads to binding.
		idle();
		assertEquals(MyAuthActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());

		((EditText) add.findViewById(R.id.etLogContent)).setText("布达拉宫的早晨");
		add.findViewById(R.id.ivaddFoot).performClick();
		// The upload runs in the background, and the success toast marks its end.
		waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		idle();
		Intent shown = shadowOf(add).getNextStartedActivity();
		assertEquals(LogInfoActivity.class.getName(), shown.getComponent().getClassName());

		// The server has the log with both photos; the pending copy is gone from the local store.
		assertEquals(Arrays.asList("布达拉宫的早晨/2"), LogsOnServer.logs(journey));
		assertTrue(new LogInfoBiz(add).find(journey).isEmpty());

		// LogInfoActivity shows it with its two photos.
		LogInfoActivity info = Robolectric.buildActivity(LogInfoActivity.class, shown).setup().visible().get();
		View row = firstRow(info, R.id.lvLogInfo);
		assertEquals("布达拉宫的早晨", ((TextView) row.findViewById(R.id.tvContent)).getText().toString());
		// With two photos, the second image slot shows and the third stays gone.
		assertEquals(View.VISIBLE, row.findViewById(R.id.iv2).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.iv3).getVisibility());
	}

	@Test
	public void refusesALogLongerThan140Characters() throws Exception {
		int me = user("行者乙");
		int journey = LogsOnServer.journey(me, "上海", "杭州");
		AddLogActivity add = openAddLog(journey, "上海", "杭州");
		picked(add, photos("d.jpg"));
		StringBuilder text = new StringBuilder();
		// 141 characters, one over the limit.
		for (int i = 0; i < 141; i++) {
			text.append('字');
		}
		((EditText) add.findViewById(R.id.etLogContent)).setText(text);
		add.findViewById(R.id.ivaddFoot).performClick();
		idle();
		assertEquals("最多输入140个字哦", ShadowToast.getTextOfLatestToast());
		// Pauses and pumps the looper so that any upload that did start would have reached the
		// server before the empty checks.
		Thread.sleep(300);
		idle();
		assertTrue(LogsOnServer.logs(journey).isEmpty());
		assertTrue(new LogInfoBiz(add).find(journey).isEmpty());
	}

	@Test
	public void aRefusedUploadStaysInTheLocalStoreMarkedFailed() throws Exception {
		int me = user("行者丙");
		int journey = LogsOnServer.journey(me, "成都", "稻城");
		LogInfoActivity info = openLogInfo(me, journey);
		// Opened from the journey screen's picture button, so the add screen's result goes back to
		// that screen.
		info.findViewById(R.id.ivPicture).performClick();
		ShadowActivity.IntentForResult addIntent = shadowOf(info).getNextStartedActivityForResult();
		AddLogActivity add = Robolectric.buildActivity(AddLogActivity.class, addIntent.intent).setup().get();
		picked(add, photos("e.jpg"));
		((EditText) add.findViewById(R.id.etLogContent)).setText("亚丁的雪山");
		LogsOnServer.deleteJourney(journey); // the server now refuses logs for it
		add.findViewById(R.id.ivaddFoot).performClick();
		// Waits until the local store holds the log and its state is 1, while the server stays
		// empty.
		waitFor(() -> !new LogInfoBiz(info).find(journey).isEmpty() && new LogInfoBiz(info).find(journey).get(0).getState() == 1);
		assertTrue(LogsOnServer.logs(journey).isEmpty());
		// The journey's screen lists the pending log with its re-send button.
		View row = firstRow(info, R.id.lvLogInfo);
		assertEquals("亚丁的雪山", ((TextView) row.findViewById(R.id.tvContent)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.ivReSend).getVisibility());
	}

	@Test
	public void theJourneyListsItsLogsPageByPageAndDeletesOne() throws Exception {
		int me = user("行者丁");
		int journey = LogsOnServer.journey(me, "西安", "敦煌");
		// Twenty logs, with 第1天 posted first and 第20天 last.
		for (int i = 1; i <= 20; i++) {
			LogsOnServer.log(journey, "第" + i + "天");
		}
		LogInfoActivity info = openLogInfo(me, journey);
		ListView list = (ListView) info.findViewById(R.id.lvLogInfo);
		// The first load shows 18 logs; the 2 subtracted are the header and the load-more footer.
		assertEquals(18, list.getAdapter().getCount() - 2);
		// Clicking the header loads the remaining two.
		info.findViewById(R.id.pull_to_refresh_header).performClick();
		waitFor(() -> list.getAdapter().getCount() - 2 == 20);
		// Newest first: position 1 holds 第20天 and position 20, the last before the footer, holds
		// 第1天.
		assertEquals("第1天", ((TripLog) list.getAdapter().getItem(20)).logContent);

		// 删除日志 from the menu, then the first log's delete button.
		info.findViewById(R.id.ivEditFoot).performClick();
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lvPopList);
		// Menu entry 0 switches the rows to delete mode.
		menu.performItemClick(null, 0, 0);
		idle();
		// The first row is the newest log, 第20天, so the server keeps 19 logs without it.
		firstRow(info, R.id.lvLogInfo).findViewById(R.id.ivDeleteLog).performClick();
		waitFor(() -> LogsOnServer.logs(journey).size() == 19);
		assertTrue(!LogsOnServer.logs(journey).contains("第20天/0"));
		assertEquals(19, list.getAdapter().getCount() - 2);
	}

	@Test
	public void ownJourneyOpensEditingBookingAndPartnersAndDeletesThroughItsCaller() throws Exception {
		int me = user("行者癸");
		int journey = LogsOnServer.journey(me, "南京", "黄山");
		// With the fix cleared, the booking link below carries an empty city.
		OnthewayApp.lat = OnthewayApp.lon = OnthewayApp.city = null; // no location fix
		Intent open = new Intent(RuntimeEnvironment.getApplication(), LogInfoActivity.class)
				.putExtra("footprint", footprint(journey)).putExtra("isMy", true).putExtra("userId", me).putExtra("position", 3);
		LogInfoActivity info = Robolectric.buildActivity(LogInfoActivity.class, open).setup().visible().get();
		// The distance line shows 1km once the journey has loaded.
		waitFor(() -> "1km".equals(((TextView) info.findViewById(R.id.tvLogJuLi)).getText().toString()));

		info.findViewById(R.id.ivYuDing).performClick();
		assertEquals("http://www.voyager.example:8088/onTheWay/yuding?&journeyId=" + journey + "&city=&nowlat=200&nowlng=200&distance=1",
				shadowOf(info).getNextStartedActivity().getStringExtra("str_url"));
		info.findViewById(R.id.ivPartner).performClick();
		Intent partners = shadowOf(info).getNextStartedActivity();
		assertEquals(PartyerListActivity.class.getName(), partners.getComponent().getClassName());
		assertEquals("黄山", partners.getStringExtra("to"));

		info.findViewById(R.id.ivEditFoot).performClick();
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lvPopList);
		// Menu entry 1 opens AddTripActivity marked isFromPlanInfo.
		menu.performItemClick(null, 1, 1);
		Intent edit = shadowOf(info).getNextStartedActivity();
		assertEquals(AddTripActivity.class.getName(), edit.getComponent().getClassName());
		assertTrue(edit.getBooleanExtra("isFromPlanInfo", false));
		info.findViewById(R.id.ivEditFoot).performClick();
		menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lvPopList);
		// Menu entry 2 asks to delete. Confirming finishes the screen with result code 20 and
		// returns the position from the opening intent, 3.
		menu.performItemClick(null, 2, 2);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(info.isFinishing());
		assertEquals(20, shadowOf(info).getResultCode());
		assertEquals(3, shadowOf(info).getResultIntent().getIntExtra("position", -1));
	}

	@Test
	public void anotherUsersJourneyCanBeReported() throws Exception {
		int owner = user("行者戊");
		int journey = LogsOnServer.journey(owner, "昆明", "大理");
		// A second user logs in, so the screen is viewed by someone other than the owner.
		user("行者己");
		Intent open = new Intent(RuntimeEnvironment.getApplication(), LogInfoActivity.class)
				.putExtra("footprint", footprint(journey)).putExtra("isMy", false).putExtra("userId", owner);
		LogInfoActivity info = Robolectric.buildActivity(LogInfoActivity.class, open).setup().get();
		waitFor(() -> "昆明".equals(((TextView) info.findViewById(R.id.tvLogXingCheng)).getText().toString()));
		// A visitor gets no bottom bar.
		assertEquals(View.GONE, info.findViewById(R.id.llbottom).getVisibility());
		// For a visitor, the edit button asks to report, and confirming files exactly one report.
		info.findViewById(R.id.ivEditFoot).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> info.getString(R.string.jubaochenggongwomenhuijinkuaiheshi).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, LogsOnServer.journeyReports(journey));
	}

	@Test
	public void oneLogIsShownLikedAndCommentedOnAndAReplyNamesTheCommenter() throws Exception {
		int owner = user("行者庚");
		int journey = LogsOnServer.journey(owner, "广州", "桂林");
		int log = LogsOnServer.log(journey, "漓江山水", photos("f.jpg", "g.jpg"));
		user("行者辛");

		// As a push notification opens it.
		FootPrint fp = new FootPrint();
		// Only the log id is set, and the screen loads everything else from it.
		fp.notifyLogId = log;
		LogActivity screen = Robolectric.buildActivity(LogActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), LogActivity.class).putExtra("footprint", fp)).setup().visible().get();
		TextView likes = (TextView) screen.findViewById(R.id.tvZanShu);
		waitFor(() -> "漓江山水".equals(((TextView) screen.findViewById(R.id.tvContent)).getText().toString()));
		assertEquals("0", likes.getText().toString());

		// The first tap likes the log once on the server, and the second is refused with a toast.
		screen.findViewById(R.id.llGuanzhuLog).performClick();
		waitFor(() -> "1".equals(likes.getText().toString()));
		assertEquals(1, LogsOnServer.likes(log));
		screen.findViewById(R.id.llGuanzhuLog).performClick();
		assertEquals("你已经点过赞了！", ShadowToast.getTextOfLatestToast());

		// The second photo opens the pager at it.
		ViewGroup strip = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.hs)).getChildAt(0);
		strip.getChildAt(2).performClick();
		Intent pager = shadowOf(screen).getNextStartedActivity();
		ImagePagerActivity images = Robolectric.buildActivity(ImagePagerActivity.class, pager).setup().get();
		assertEquals("2/2", ((TextView) images.findViewById(R.id.imagePagerIndex)).getText().toString());
		assertEquals("漓江山水", ((TextView) images.findViewById(R.id.imagePagerContent)).getText().toString());

		// Comment, then the owner's reply to it.
		comment(screen, screen.findViewById(R.id.etPingLun), "真美");
		// The reply is made as the owner, so the comment screen is reopened logged in as 行者庚.
		login(owner);
		ListView comments = (ListView) screen.findViewById(R.id.plistView1);
		// Polled because the comment list reloads only after the result is handed back.
		waitFor(() -> comments.getAdapter().getCount() == 2);
		comment(screen, firstRow(screen, R.id.plistView1).findViewById(R.id.huifu_imageview), "谢谢");
		waitFor(() -> comments.getAdapter().getCount() == 3);
		// Row 1 is the reply, and its name line shows both the replier and the addressee.
		assertEquals("行者庚   @行者辛", ((TextView) rowAt(comments, 1).findViewById(R.id.name_textview)).getText().toString());
		// Server entries read commenter>addressee:text, with nothing after > for a plain comment.
		assertEquals(Arrays.asList("行者辛>:真美", "行者庚>行者辛:谢谢"), LogsOnServer.comments(log));
	}

	@Test
	public void refusesAnEmptyComment() throws Exception {
		int owner = user("行者壬");
		int log = LogsOnServer.log(LogsOnServer.journey(owner, "厦门", "鼓浪屿"), "海风");
		CommentActivity c = Robolectric.buildActivity(CommentActivity.class,
				new Intent().putExtra("comm", log).putExtra("journeyId", "")).setup().get();
		((EditText) c.findViewById(R.id.etContent)).setText("   ");
		// Three spaces count as no content: the toast appears and the screen stays open.
		c.findViewById(R.id.ivFaBu).performClick();
		assertEquals("您没有输入评论内容", ShadowToast.getTextOfLatestToast());
		assertTrue(!c.isFinishing());
		// Pauses and pumps the looper so that a comment sent anyway would have arrived before the
		// empty check.
		Thread.sleep(300);
		idle();
		assertTrue(LogsOnServer.comments(log).isEmpty());
	}

	// ---- helpers ----------------------------------------------------------------------------

	private static final Map<Integer, String> emails = new HashMap<Integer, String>();

	@Before
	public void backend() {
		TestSupport.backend();
	}

	/** A new user, logged in through LoginActivity. */
	private static int user(String nickName) throws Exception {
		String email = TestSupport.newEmail();
		int id = TestSupport.newUser(email, "secret1", nickName);
		// The email is kept by id so login() can switch back to this user later. The map is
		// static, so a later test's user with the same id overwrites the entry.
		emails.put(id, email);
		login(id);
		return id;
	}

	private static void login(int id) {
		// All users share the password secret1.
		TestSupport.login(emails.get(id), "secret1");
	}

	/** Touches the view that opens CommentActivity, posts the text there and hands its result back. */
	private static void comment(Activity from, View opener, String text) throws Exception {
		// An EditText opener is driven with a touch down and up, and any other view with a click.
		if (opener instanceof EditText) {
			opener.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
			opener.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		} else {
			opener.performClick();
		}
		// CommentActivity was started for a result. Its result code 20 is asserted and handed back
		// to the opener unchanged.
		ShadowActivity.IntentForResult open = shadowOf(from).getNextStartedActivityForResult();
		CommentActivity c = Robolectric.buildActivity(CommentActivity.class, open.intent).setup().get();
		((EditText) c.findViewById(R.id.etContent)).setText(text);
		c.findViewById(R.id.ivFaBu).performClick();
		waitFor(() -> c.isFinishing());
		assertEquals(20, shadowOf(c).getResultCode());
		shadowOf(from).receiveResult(open.intent, 20, shadowOf(c).getResultIntent());
	}

	/** The picture dialog's 相册, and the picker's answer. */
	private static void picked(AddLogActivity add, String... paths) {
		// AddLogActivity shows the picture dialog when it opens. Item 0 starts the picker, which
		// is answered at once with these paths instead of being built.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowActivity.IntentForResult pick = shadowOf(add).getNextStartedActivityForResult();
		shadowOf(add).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("Selection", list(paths)));
	}

	private static AddLogActivity openAddLog(int journey, String start, String end) throws Exception {
		FootPrint fp = footprint(journey);
		fp.startAddress = start;
		fp.endAddress = end;
		Intent i = new Intent(RuntimeEnvironment.getApplication(), AddLogActivity.class).putExtra("journeyId", journey).putExtra("footprint", fp);
		AddLogActivity add = Robolectric.buildActivity(AddLogActivity.class, i).setup().get();
		// Gives the screen's start-up work time to post back, then runs it.
		Thread.sleep(200);
		idle();
		return add;
	}

	private static LogInfoActivity openLogInfo(int me, int journey) throws Exception {
		Intent open = new Intent(RuntimeEnvironment.getApplication(), LogInfoActivity.class)
				.putExtra("footprint", footprint(journey)).putExtra("isMy", true).putExtra("userId", me);
		LogInfoActivity info = Robolectric.buildActivity(LogInfoActivity.class, open).setup().visible().get();
		TextView footer = (TextView) info.findViewById(R.id.loadmore);
		// The first load is done once the footer no longer shows jiazaizhong.
		waitFor(() -> !info.getString(R.string.jiazaizhong).equals(footer.getText().toString()));
		return info;
	}

	private static FootPrint footprint(int journey) {
		FootPrint fp = new FootPrint();
		fp.id = journey;
		return fp;
	}

	private static View firstRow(Activity a, int listId) throws Exception {
		ListView list = (ListView) a.findViewById(listId);
		// Positions before getHeaderViewsCount() are headers, so this is the first data row.
		return rowAt(list, list.getHeaderViewsCount());
	}

	private static View rowAt(ListView list, int position) throws Exception {
		// The child index is position minus the first visible position, so with the list at the
		// top, position 1 is child 1. Waits until layout has made that child.
		waitFor(() -> list.getChildCount() > position - list.getFirstVisiblePosition());
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** JPEG files in the pictures folder, where the picker looks. */
	private static String[] photos(String... names) throws Exception {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		String[] paths = new String[names.length];
		for (int i = 0; i < names.length; i++) {
			File f = new File(dir, names[i]);
			// 8×8 JPEGs; the red channel grows by 40 per file, so each file differs.
			Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
			b.eraseColor(Color.rgb(40 * i, 120, 200));
			try (FileOutputStream out = new FileOutputStream(f)) {
				b.compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
			// Modification times one second apart, in argument order.
			f.setLastModified(1000000000000L + i * 1000);
			paths[i] = f.getAbsolutePath();
		}
		return paths;
	}

	private static ArrayList<String> list(String... items) {
		ArrayList<String> l = new ArrayList<String>();
		for (String s : items) {
			l.add(s);
		}
		return l;
	}

	private static void idle() {
		// Advances the main looper's clock by 200 ms and runs whatever falls due.
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
	}

	/** Runs the main looper while background work (tasks, loaders) finishes, until the condition holds. */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		// At most 200 rounds of 200 ms of looper time plus a 50 ms sleep, so about 10 s of real
		// waiting before the test fails.
		for (int i = 0; i < 200; i++) {
			idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}
}
