/*
 * Runs the whole app once from its launcher and writes what the final screen shows under
 * target/start. It starts the chat server and the backend, seeds journeys for two travellers, then
 * either registers a user through the screens (through the first-run destination screen when the
 * launcher goes there) or opens the launcher's next screen directly. After about five seconds of
 * looper time it writes the screen class, the logged-in user and every visible text to screen.txt,
 * and a drawing of the window to screen.png. System properties set the email, password, nickname
 * and whether to register.
 */
package com.miviren.voyager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miviren.voyager.utils.ContastUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

/**
 * The README's start command: starts the app from its launcher, with the backend replacement and
 * the chat server up, registers a new user through the screens (unless -Dstart.register=false) and
 * writes what the main screen it ends on shows (or else the first screen) under target/start. Not a test of its own (surefire runs it only when named).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(shadows = { TabHostShadows.RealTabActivity.class, TabHostShadows.RealActivityGroup.class,
		TabHostShadows.RealTabHost.class, TabHostShadows.RealTabSpec.class, TabHostShadows.EmbeddedActivities.class })
public class StartApp {

	@Test
	public void start() throws Exception {
		// Both servers must be up before the launcher, whose screens talk to them.
		TestSupport.chat();
		TestSupport.backend();
		// Two travellers' journeys to 三亚 (the destination the run picks), made with the app's own requests.
		HomeFixtures.journey(HomeFixtures.user("阿海", 1), "上海", "三亚", 1);
		HomeFixtures.journey(HomeFixtures.user("小椰", 0), "广州", "三亚", 0);
		Activity launcher = Robolectric.buildActivity(OnthewayActivity.class).setup().get();
		Intent next = shadowOf(launcher).getNextStartedActivity();
		// A given start.email is used as it is; otherwise each run gets a fresh email.
		String email = System.getProperty("start.email", TestSupport.newEmail());
		// Registration is skipped only when start.register is exactly "false".
		if (!"false".equals(System.getProperty("start.register"))) {
			next = registered(next, email);
		}
		// Builds whatever screen the intent names, so this works with or without registration.
		Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
				.setup().visible().get();
		// About 5 s in 100 ms steps so network loads can finish and post their results.
		for (int i = 0; i < 50; i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
		File dir = new File("target/start");
		dir.mkdirs();
		View root = screen.getWindow().getDecorView();
		try (PrintWriter out = new PrintWriter(new File(dir, "screen.txt"), "UTF-8")) {
			out.println("screen: " + screen.getClass().getName());
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(screen);
			// A user is reported only when a positive id is stored.
			if (prefs.getInt(ContastUtil.userManageId, -1) > 0) {
				out.println("logged in: user " + prefs.getInt(ContastUtil.userManageId, -1) + ", "
						+ prefs.getString(ContastUtil.NICKNAME, "") + ", " + prefs.getString(ContastUtil.userManageMailBox, ""));
			}
			texts(root, out);
		}
		// Falls back to 480 by 800 when layout left the window with no size.
		int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
		Bitmap picture = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// Drawing into a bitmap gives real pixels because of the native graphics mode.
		root.draw(new Canvas(picture));
		try (FileOutputStream png = new FileOutputStream(new File(dir, "screen.png"))) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, png);
		}
	}

	/**
	 * From the first screen to the main screen (a first run picks a destination first), then a
	 * registration through the screens (AccountScreens.register); the main screen it opens.
	 */
	private static Intent registered(Intent first, String email) throws Exception {
		Intent main = first;
		// Only a first run lands on StartTripActivity; otherwise the intent already leads to the
		// main screen.
		if (first.getComponent().getClassName().equals(StartTripActivity.class.getName())) {
			Activity start = Robolectric.buildActivity(StartTripActivity.class, first).setup().get();
			// Picks 三亚 so the seeded journeys match the chosen destination.
			start.findViewById(R.id.tvSanya).performClick();
			start.findViewById(R.id.btnJieBan).performClick();
			main = shadowOf(start).getNextStartedActivity();
		}
		OnTheWayMainActivity screen = Robolectric.buildActivity(OnTheWayMainActivity.class, main).setup().get();
		// Password and nickname come from system properties with defaults; the result is the main
		// screen intent the registration ends with.
		return AccountScreens.register(screen, email, System.getProperty("start.password", "voyager1"),
				System.getProperty("start.nickName", "旅行者"));
	}

	private static void texts(View v, PrintWriter out) {
		// A hidden view is skipped with its whole subtree, so only texts on screen are written.
		if (!v.isShown()) {
			return;
		}
		// Each non-empty text goes on its own line, depth-first.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.println(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
