/*
 * These tests send the push SDK's broadcasts to the application and check the outcome through
 * Robolectric's shadows: stored preferences, the target of the single notification's
 * PendingIntent, or a started service. Each test first stores ME under userManageId, the id that
 * each message's toUserId is compared with. push() sends the message broadcast and runs the main
 * looper, so the receiver has run before the asserts.
 */
package com.miviren.voyager.baidupush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.miviren.voyager.AttentionActivity;
import com.miviren.voyager.LogActivity;
import com.miviren.voyager.OnTheWayMainActivity;
import com.miviren.voyager.PersonalDataActivity;
import com.miviren.voyager.PrivateLetterService;
import com.miviren.voyager.TestSupport;
import com.miviren.voyager.bean.FootPrint;
import com.miviren.voyager.bean.Usermanage;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The push SDK's three broadcasts, sent as the SDK sends them, reach the receiver in the manifest. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageReceiverTest {
	/**
	 * ME is an arbitrary user id; ME + 1 serves as a different user.
	 */
	private static final int ME = 4711;
	private Application app;
	private NotificationManager nm;

	@Before
	public void loggedIn() {
		app = RuntimeEnvironment.getApplication();
		nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// commit() writes synchronously, so the id is stored before any broadcast is sent.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("userManageId", ME).commit();
	}

	private void push(String json) {
		app.sendBroadcast(new Intent("com.baidu.android.pushservice.action.MESSAGE").putExtra("message_string", json));
		// Robolectric queues broadcast delivery on the main looper; idling it runs the receiver.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The screen the only notification opens. */
	private Intent notified() {
		List<Notification> all = shadowOf(nm).getAllNotifications();
		// Exactly one notification is required, so a test that posts two fails here.
		assertEquals(1, all.size());
		// The shadow exposes the intent the PendingIntent was created with, which names the screen
		// a tap would open.
		return shadowOf(all.get(0).contentIntent).getSavedIntent();
	}

	@Test
	public void bindAnswerKeepsThePushIdsAndRegistersTheDevice() {
		// The backend is needed because the bind answer leads to a device registration request.
		TestSupport.backend();
		app.sendBroadcast(new Intent("com.baidu.android.pushservice.action.RECEIVE").putExtra("method", "method_bind")
				.putExtra("error_msg", 0).putExtra("content",
						"{\"response_params\":{\"appid\":\"a1\",\"channel_id\":\"c1\",\"user_id\":\"u1\"}}".getBytes()));
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);
		// Waiting, rather than idling once, covers the background request; activationUserId is
		// only stored after its answer arrives.
		assertTrue(TestSupport.waitFor(() -> !sp.getString("activationUserId", "").isEmpty()));
		assertEquals("u1", sp.getString("user_id", ""));
		assertEquals("c1", sp.getString("channel_id", ""));
	}

	@Test
	public void logPushOpensTheLog() {
		// Flags seen in these tests: "0" is a log, "1" a letter, "2" a follow, "3" a comment.
		// logId arrives here as a string.
		push("{\"flag\":\"0\",\"content\":\"新日志\",\"toUserId\":" + ME + ",\"logId\":\"77\"}");
		Intent open = notified();
		assertEquals(LogActivity.class.getName(), open.getComponent().getClassName());
		// The string "77" from the message reaches the FootPrint as the int 77.
		assertEquals(77, ((FootPrint) open.getSerializableExtra("footprint")).notifyLogId);
	}

	@Test
	public void letterPushStartsTheLetterService() {
		push("{\"flag\":\"1\",\"content\":\"你好\",\"toUserId\":" + ME + ",\"fromUserId\":5,\"fromNickName\":\"阿文\"}");
		// A letter push starts a service instead of posting a notification.
		assertEquals(PrivateLetterService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void followPushOpensMyFans() {
		push("{\"flag\":\"2\",\"content\":\"阿文关注了你\",\"toUserId\":" + ME + ",\"userId\":5,\"badge\":1}");
		assertEquals(AttentionActivity.class.getName(), notified().getComponent().getClassName());
	}

	@Test
	public void commentPushOpensTheCommentersPage() {
		push("{\"flag\":\"3\",\"content\":\"阿文评论了你\",\"toUserId\":" + ME + ",\"userId\":5,\"journeyId\":9}");
		Intent open = notified();
		assertEquals(PersonalDataActivity.class.getName(), open.getComponent().getClassName());
		// The opened profile belongs to the push's userId 5, not to the receiving user.
		assertEquals(5, ((Usermanage) open.getSerializableExtra("user")).id);
	}

	@Test
	public void pushForSomeoneElseIsDropped() {
		// Both a follow and a letter addressed to ME + 1 are sent, so both paths are checked for
		// dropping.
		push("{\"flag\":\"2\",\"content\":\"x\",\"toUserId\":" + (ME + 1) + ",\"userId\":5,\"badge\":1}");
		push("{\"flag\":\"1\",\"content\":\"x\",\"toUserId\":" + (ME + 1) + ",\"fromUserId\":5,\"fromNickName\":\"x\"}");
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void notificationClickOpensTheMainScreen() {
		app.sendBroadcast(new Intent("com.baidu.android.pushservice.action.notification.CLICK")
				.putExtra("notification_title", "行者").putExtra("notification_content", "新消息"));
		shadowOf(Looper.getMainLooper()).idle();
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(OnTheWayMainActivity.class.getName(), open.getComponent().getClassName());
		// The click broadcast's content is handed on unchanged to the main screen.
		assertEquals("新消息", open.getStringExtra("notification_content"));
	}
}
