package com.miviren.voyager;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;

import com.miviren.voyager.utils.HttpUtils;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Shared steps of the record-tab tests (issue 7): users, waiting for background work, dialogs. */
final class RecordSupport {
	private RecordSupport() {
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Loops the main looper until the condition holds (AsyncTasks and loaders run on real threads). */
	static void await(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			// The main looper's clock goes on with the real time waited (delayed messages fire).
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		}
	}

	/** Asks the backend through the app's own HttpUtils. */
	static JSONObject call(String action, Object... keyValues) throws Exception {
		JSONObject json = new JSONObject();
		for (int i = 0; i < keyValues.length; i += 2) {
			json.put((String) keyValues[i], keyValues[i + 1]);
		}
		return new JSONObject(HttpUtils.getResult(app(), action, json));
	}

	/** A new user, logged in through LoginActivity (TestSupport). */
	static int loggedInUser(String nick) throws Exception {
		TestSupport.backend();
		String email = TestSupport.newEmail();
		int id = TestSupport.newUser(email, "secret1", nick);
		TestSupport.login(email, "secret1");
		return id;
	}

	/** The record tab as the main screen starts it (OnTheWayMainActivity.addTab). */
	static CenterMenuActivity recordTab() {
		Intent tab = new Intent(app(), CenterMenuActivity.class);
		CenterMenuActivity menu = Robolectric.buildActivity(CenterMenuActivity.class, tab).setup().get();
		ShadowLooper.idleMainLooper();
		return menu;
	}

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		assertTrue("expected " + type.getName() + " but was " + intent,
				intent != null && type.getName().equals(intent.getComponent().getClassName()));
		shadowOf(app()).clearNextStartedActivities();
		T a = Robolectric.buildActivity(type, intent).setup().get();
		ShadowLooper.idleMainLooper();
		return a;
	}

	static Intent next(Activity a) {
		ShadowLooper.idleMainLooper();
		return shadowOf(a).getNextStartedActivity();
	}

	static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Waits for a shown AlertDialog whose message contains the text. */
	static AlertDialog awaitDialog(final String text) {
		await(() -> dialog() != null && dialog().isShowing()
				&& String.valueOf(shadowOf(dialog()).getMessage()).contains(text));
		return dialog();
	}
}
