/*
 * Helpers the record-tab tests share. They build activities under Robolectric, follow the intent
 * one screen starts into the next, poll the main looper until background work lands, call the
 * backend through HttpUtils and read a MapView's drawn pixels. Tests chain them as recordTab or
 * start, then next, then start again. start clears the application's queue of started activities,
 * so a later next returns only what the newest screen launched. await is the single wait behind
 * awaitDialog and the tests, and it fails the test after 15 seconds.
 */
package com.miviren.voyager;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.miviren.voyager.utils.HttpUtils;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Shared steps of the record-tab tests: users, waiting for background work, dialogs. */
final class RecordSupport {
	private RecordSupport() {
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Whether the map, as its view draws it, shows anything (a route, a marker) in the box rather than the bare ground of its corner. */
	private static boolean drawnIn(MapView map, int left, int top, int right, int bottom) {
		// Draws the whole view into an offscreen bitmap. Each pixel of the box, clipped to the
		// bitmap's edges, is compared with pixel (0, 0), and any difference counts as something
		// drawn.
		Bitmap b = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
		map.draw(new Canvas(b));
		for (int x = Math.max(0, left); x <= right && x < b.getWidth(); x++) {
			for (int y = Math.max(0, top); y <= bottom && y < b.getHeight(); y++) {
				if (b.getPixel(x, y) != b.getPixel(0, 0)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Whether the map shows a route or a marker at the point (within 3 px). */
	static boolean drawnAt(MapView map, double lat, double lng) {
		// Converts the coordinates to screen pixels through the map's own projection and checks a
		// 7 by 7 box around them. A point at (100, 40) gives a box from (97, 37) to (103, 43).
		Point p = map.getMap().getProjection().toScreenLocation(new LatLng(lat, lng));
		return drawnIn(map, p.x - 3, p.y - 3, p.x + 3, p.y + 3);
	}

	/** Whether the map is bare ground: no route, no marker. */
	static boolean bare(MapView map) {
		return !drawnIn(map, 0, 0, map.getWidth(), map.getHeight());
	}

	/** Loops the main looper until the condition holds (AsyncTasks and loaders run on real threads). */
	static void await(BooleanSupplier done) {
		// Allows up to 15 s of real time. With 50 ms rounds that is about 300 polls before the
		// assertion fails.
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
		// keyValues must alternate String keys and values, because an odd count makes keyValues[i
		// + 1] throw. For example, call("x", "userId", 7) sends {"userId":7}.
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
		// Fails unless the intent names exactly the expected class. Clearing the queue afterwards
		// means a later next() sees only what the new activity starts.
		assertTrue("expected " + type.getName() + " but was " + intent,
				intent != null && type.getName().equals(intent.getComponent().getClassName()));
		shadowOf(app()).clearNextStartedActivities();
		T a = Robolectric.buildActivity(type, intent).setup().get();
		ShadowLooper.idleMainLooper();
		return a;
	}

	static Intent next(Activity a) {
		// Idling first lets posted work run, so a startActivity queued by a click or a callback is
		// in the queue before it is read.
		ShadowLooper.idleMainLooper();
		return shadowOf(a).getNextStartedActivity();
	}

	static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Waits for a shown AlertDialog whose message contains the text. */
	static AlertDialog awaitDialog(final String text) {
		// String.valueOf turns a missing message into the text "null" instead of throwing, so the
		// poll keeps waiting.
		await(() -> dialog() != null && dialog().isShowing()
				&& String.valueOf(shadowOf(dialog()).getMessage()).contains(text));
		return dialog();
	}
}
