/*
 * Tests private letters end to end over the chat server and the backend, with users taking turns
 * on one Robolectric application as if on two phones. login opens the main screen from the login
 * screen's intent. It then builds PrivateLetterService from the start request that screen
 * recorded, because Robolectric only records started services. Every controller goes into open,
 * and closeAll tears them down before the next user logs in. The local letter store is shared by
 * all users in the app, so lookups separate the two copies by argument order. The sender's copy is
 * found with find(recipient, sender) and the receiver's with find(sender, receiver).
 */
package com.miviren.voyager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.miviren.voyager.bean.PrivateLetter;
import com.miviren.voyager.bean.Usermanage;
import com.miviren.voyager.sql.PrivateLetterBiz;
import com.miviren.voyager.utils.HttpUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Private letters through the chat server (prosody): users log in on the app in turn (as on two
 * phones), the main screen starts the letter service, letters are written from a user's page and
 * answered from the letters tab.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivateLetterTest {
	/**
	 * The Robolectric application; its preferences, notification manager and letter store persist
	 * across logins within a test.
	 */
	private Application app;
	/** What the phone has open; closed when the other user takes over. */
	private final List<Object> open = new ArrayList<Object>();

	@Before
	public void servers() throws Exception {
		TestSupport.chat();
		TestSupport.backend();
		app = RuntimeEnvironment.getApplication();
	}

	/** Logs in on the login screen; returns the main screen it opens, whose letter service is then running. */
	private OnTheWayMainActivity login(String email) {
		// TestSupport.login returns the intent of the screen that login opens; setup() runs it
		// through create, start and resume.
		ActivityController<OnTheWayMainActivity> main = Robolectric.buildActivity(OnTheWayMainActivity.class,
				TestSupport.login(email, "secret1")).setup();
		open.add(main);
		Intent service;
		// Other services started by the main screen are skipped. If the letter service was never
		// requested, the queue runs out, service is null, and the test fails at getComponent.
		do {
			service = shadowOf(app).getNextStartedService();
		} while (!service.getComponent().getClassName().equals(PrivateLetterService.class.getName()));
		// Flags 0 and start id 1; the service is given the same intent the main screen sent.
		open.add(Robolectric.buildService(PrivateLetterService.class, service).create().startCommand(0, 1));
		return main.get();
	}

	private static boolean chatLoggedIn() {
		// con is the service's static connection; waitFor polls it, so a login that never
		// completes returns false after the wait.
		return TestSupport.waitFor(() -> PrivateLetterService.con.isAuthenticated());
	}

	/** The phone is put away: its screens and its letter service end. */
	private void closeAll() {
		// Tears down newest first, so a service or screen opened later goes before the screen that
		// started it; activities go through pause, stop and destroy as on leaving the phone.
		for (int i = open.size() - 1; i >= 0; i--) {
			if (open.get(i) instanceof ActivityController) {
				((ActivityController<?>) open.get(i)).pause().stop().destroy();
			} else {
				((ServiceController<?>) open.get(i)).destroy();
			}
		}
		// Emptied so the next user's login starts with nothing tracked.
		open.clear();
	}

	private Activity start(Intent intent) throws Exception {
		// Builds whatever activity the intent names, so it can replay intents the app recorded as
		// started.
		ActivityController<? extends Activity> c = Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
		open.add(c);
		return c.get();
	}

	/** The letters with this user, opened from their page (私信). */
	private Activity letterTo(int id, String nickName) throws Exception {
		Usermanage user = new Usermanage();
		user.id = id;
		user.nickName = nickName;
		// A page built for a bare Usermanage holding only id and nickname; its 私信 button records
		// the letter screen's intent, which is then started.
		start(new Intent(app, PersonalDataActivity.class).putExtra("user", user)).findViewById(R.id.rlSiXing).performClick();
		return start(shadowOf(app).getNextStartedActivity());
	}

	/**
	 * The letters tab of the main screen. Robolectric gives a TabActivity's tabs no window (their
	 * activities are never created), so the tab's activity is built here with the intent addTab gives it.
	 */
	private ListView letters(OnTheWayMainActivity main) throws Exception {
		// The fourth radio button (index 3) must be the letters tab, else the wrong tab would be
		// stood in for.
		assertEquals(app.getString(R.string.main_tab_letter), ((TextView) ((RadioGroup) main.findViewById(R.id.main_tabs)).getChildAt(3)).getText());
		Intent tab = new Intent(main, PrivateLetterMainActivity.class);
		// The main screen's extras are copied so the tab sees the same data it would get from
		// addTab.
		if (main.getIntent().getExtras() != null) {
			tab.putExtras(main.getIntent().getExtras());
		}
		return (ListView) start(tab).findViewById(R.id.private_letter_main_list);
	}

	/** The visible texts of a view, each followed by "|". */
	private static String texts(View v) {
		if (v instanceof TextView) {
			// Hidden TextViews add nothing, while an EditText counts as a TextView, so typed text
			// is included. A letters row reads like "乙|你好，乙|…|1|".
			return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText() + "|" : "";
		}
		StringBuilder s = new StringBuilder();
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				s.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return s.toString();
	}

	private static String row(ListView list, int i) {
		// A row that does not exist yet reads as "", so waitFor can poll a list that is still
		// loading without throwing.
		return list.getAdapter().getCount() > i ? texts(list.getAdapter().getView(i, null, list)) : "";
	}

	/** Types and sends a letter; returns what the box holds afterwards. */
	private static String send(Activity detail, String text) {
		((EditText) detail.findViewById(R.id.et_sendmessage)).setText(text);
		detail.findViewById(R.id.btn_send).performClick();
		// Runs work the send posted to the main thread, so the box reflects the outcome. It is
		// empty after a successful send and still holds the text after a failure.
		ShadowLooper.idleMainLooper();
		return ((EditText) detail.findViewById(R.id.et_sendmessage)).getText().toString();
	}

	@Test
	public void lettersGoBothWaysThroughTheChatServer() throws Exception {
		String jia = TestSupport.newEmail(), yi = TestSupport.newEmail();
		int a = TestSupport.newUser(jia, "secret1", "甲");
		int b = TestSupport.newUser(yi, "secret1", "乙");

		// 甲 writes from 乙's page
		OnTheWayMainActivity main = login(jia);
		assertTrue(chatLoggedIn());
		Activity detail = letterTo(b, "乙");
		assertEquals("", send(detail, "你好，乙"));
		assertTrue(texts(detail.getWindow().getDecorView()).contains("你好，乙|"));
		// A conversation row starts with the other user's nickname followed by the latest letter.
		assertTrue(row(letters(main), 0).startsWith("乙|你好，乙|"));
		closeAll();

		// 乙, with sound turned off, finds it in the letters tab, unread and notified, and answers
		start(new Intent(app, SoundActivity.class)).findViewById(R.id.soundSoundTB).performClick();
		closeAll();
		main = login(yi);
		final ListView yiLetters = letters(main);
		assertTrue(TestSupport.waitFor(() -> row(yiLetters, 0).startsWith("甲|你好，乙|")));
		// The row ends with the unread count, 1 for the single new letter.
		assertTrue(row(yiLetters, 0).endsWith("|1|"));
		Notification note = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		assertEquals(Notification.DEFAULT_VIBRATE, note.defaults);
		// Notification id 1 opens the letters with the sender, whose id travels as "id".
		assertEquals(a, shadowOf(note.contentIntent).getSavedIntent().getIntExtra("id", 0));
		shadowOf(yiLetters).performItemClick(0);
		detail = start(shadowOf(app).getNextStartedActivity());
		assertTrue(texts(detail.getWindow().getDecorView()).contains("你好，乙|"));
		assertEquals("", send(detail, "你好，甲"));
		closeAll();

		// 甲 has the conversation open when the answer comes: the screen refreshes, nothing is notified
		main = login(jia);
		ListView jiaLetters = letters(main);
		assertTrue(row(jiaLetters, 0).startsWith("乙|你好，乙|"));
		shadowOf(jiaLetters).performItemClick(0);
		// The conversation is open before 甲's answer arrives, so the update must reach this
		// screen.
		final Activity jiaDetail = detail = start(shadowOf(app).getNextStartedActivity());
		assertTrue(TestSupport.waitFor(() -> texts(jiaDetail.getWindow().getDecorView()).contains("你好，甲|")));
		String shown = texts(detail.getWindow().getDecorView());
		// 乙's letter must be shown above 甲's answer.
		assertTrue(shown, shown.indexOf("你好，乙|") >= 0 && shown.indexOf("你好，乙|") < shown.indexOf("你好，甲|"));
		// With the conversation on screen, no notification with id 1 may exist.
		assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1));

		// 甲 blacklists 乙, then deletes the conversation, from the edit menu
		detail.findViewById(R.id.edit).performClick();
		// Edit menu item 1 blacklists the other user and item 0 deletes the conversation.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		JSONObject page = new JSONObject().put("userId", a).put("startIndex", 0).put("length", 18);
		// The trailing comma keeps a longer id from matching. With b = 12, the text
		// "\"userId\":123," would otherwise pass.
		assertTrue(TestSupport.waitFor(() -> HttpUtils.getResult(app, "GetBlacklist.action", page).contains("\"userId\":" + b + ",")));
		detail.findViewById(R.id.edit).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// Deleting clears the sender-side copy from the local store as well as from the screen.
		assertEquals(0, new PrivateLetterBiz(app).find(b, a).size());
		assertFalse(texts(detail.getWindow().getDecorView()).contains("你好"));
		closeAll();
	}

	@Test
	public void wrongStoredPasswordLeavesTheServiceLoggedOutAndNothingSent() throws Exception {
		String email = TestSupport.newEmail();
		int me = TestSupport.newUser(email, "secret1", "丙");
		login(email);
		// The stored password is spoiled right after login. The test then expects a connection
		// that never authenticates.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("userManagePassword", "wrong").commit();
		assertTrue(TestSupport.waitFor(() -> PrivateLetterService.con.isConnected()));
		assertFalse(chatLoggedIn());
		// me + 1 only supplies an id different from the sender's.
		Activity detail = start(new Intent(app, PrivateLetterDetailActivity.class).putExtra("id", me + 1).putExtra("nickName", "丁"));
		// The text stays in the box, a failure toast appears and nothing is stored locally.
		assertEquals("在吗", send(detail, "在吗"));
		assertEquals(app.getString(R.string.fasongshibai), ShadowToast.getTextOfLatestToast());
		assertEquals(0, new PrivateLetterBiz(app).find(me + 1, me).size());
		closeAll();
	}

	@Test
	public void aLetterFromANicknameWithAnApostropheArrives() throws Exception {
		String jia = TestSupport.newEmail(), yi = TestSupport.newEmail();
		// An apostrophe in the sender's nickname must survive intact in the receiver's stored
		// letter.
		int a = TestSupport.newUser(jia, "secret1", "O'Neil");
		int b = TestSupport.newUser(yi, "secret1", "乙");
		login(jia);
		assertTrue(chatLoggedIn());
		assertEquals("", send(letterTo(b, "乙"), "你好"));
		closeAll();

		login(yi);
		// Letters arrive asynchronously after 乙's chat login, so the store is polled.
		assertTrue(TestSupport.waitFor(() -> new PrivateLetterBiz(app).find(a, b).size() == 1));
		PrivateLetter got = new PrivateLetterBiz(app).find(a, b).get(0);
		assertEquals("你好", got.letterContext);
		assertEquals("O'Neil", got.nickName);
		closeAll();
	}

	@Test
	public void theAvatarBesideAPictureOpensItsSendersPage() throws Exception {
		String email = TestSupport.newEmail();
		int me = TestSupport.newUser(email, "secret1", "戊");
		login(email);
		Activity detail = start(new Intent(app, PrivateLetterDetailActivity.class).putExtra("id", me + 1).putExtra("nickName", "己"));
		detail.findViewById(R.id.btn_picture).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(detail).getNextStartedActivityForResult();
		File jpeg = File.createTempFile("pick", ".jpg");
		jpeg.deleteOnExit();
		// A real 64×48 JPEG on disk serves as the gallery's answer, so the upload has actual image
		// bytes to send.
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
		shadowOf(detail).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
		assertTrue(TestSupport.waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast())));

		// the picture's row: the picture, then my avatar
		ViewGroup layout = (ViewGroup) ((ViewGroup) detail.findViewById(R.id.sms_detail_scroll)).getChildAt(0);
		((ViewGroup) ((ViewGroup) layout.getChildAt(0)).getChildAt(1)).getChildAt(1).performClick();
		Intent page = shadowOf(app).getNextStartedActivity();
		assertEquals(PersonalDataActivity.class.getName(), page.getComponent().getClassName());
		// The avatar opens the sender's own page, here the logged-in user.
		assertEquals(me, ((Usermanage) page.getSerializableExtra("user")).id);
		closeAll();
	}

	@Test
	public void aVolumeKeyLeavesTheLettersOpenAndBackStillClosesThem() throws Exception {
		// "from" 1 makes Back return to the main screen, as the last assertion checks.
		Activity detail = start(new Intent(app, PrivateLetterDetailActivity.class).putExtra("id", 1).putExtra("nickName", "丁").putExtra("from", 1));
		detail.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		// A volume key neither finishes the screen nor starts another.
		assertFalse(detail.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
		detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(detail.isFinishing());
		assertEquals(OnTheWayMainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		closeAll();
	}

	@Test
	public void aPictureFromTheGalleryIsUploadedAndSentAsItsUrl() throws Exception {
		String jia = TestSupport.newEmail(), yi = TestSupport.newEmail();
		int a = TestSupport.newUser(jia, "secret1", "甲");
		int b = TestSupport.newUser(yi, "secret1", "乙");
		login(jia);
		assertTrue(chatLoggedIn());
		Activity detail = letterTo(b, "乙");

		// the picture button opens the gallery; the gallery answers with a picture
		detail.findViewById(R.id.btn_picture).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
		// The gallery result is expected under request code 0.
		assertEquals(0, pick.requestCode);
		File jpeg = File.createTempFile("pick", ".jpg");
		jpeg.deleteOnExit();
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
		shadowOf(detail).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
		assertTrue(TestSupport.waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(ShadowToast.showedToast(app.getString(R.string.fasongshibai)));
		// The path of the sender's stored copy of the uploaded picture.
		String sent = new PrivateLetterBiz(app).find(b, a).get(0).letterImagePath;
		closeAll();

		// 乙 receives the picture's url and downloads the same picture
		login(yi);
		assertTrue(TestSupport.waitFor(() -> new PrivateLetterBiz(app).find(a, b).size() == 1));
		PrivateLetter got = new PrivateLetterBiz(app).find(a, b).get(0);
		// The receiver gets the picture's URL as the letter text and keeps a downloaded file whose
		// bytes must equal the sent file's.
		assertTrue(got.letterContext, got.letterContext.startsWith("http://"));
		assertTrue(Arrays.equals(Files.readAllBytes(new File(sent).toPath()),
				Files.readAllBytes(new File(got.letterImagePath).toPath())));
		closeAll();
	}
}
