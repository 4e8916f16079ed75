/*
 * Checks the first-run screen the launcher opens: a tapped preset destination reaches the main
 * screen's home tab, a typed place is geocoded and saved to preferences, and an empty choice is
 * refused with a toast. setUp starts the backend and builds a fresh launcher and StartTripActivity
 * before each test, and prefs() reads the default preferences the screen writes.
 */
package com.miviren.voyager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The first run: StartTripActivity, from the launcher, to the main screen with the chosen destination. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { TabHostShadows.RealTabActivity.class, TabHostShadows.RealActivityGroup.class,
		TabHostShadows.RealTabHost.class, TabHostShadows.RealTabSpec.class, TabHostShadows.EmbeddedActivities.class })
public class StartTripTest {
	// Built anew before each test from the launcher's first start.
	private Activity start;

	@Before
	public void setUp() {
		// The backend must be up before the screens that query it are built.
		TestSupport.backend();
		Activity launcher = Robolectric.buildActivity(OnthewayActivity.class).setup().get();
		start = Robolectric.buildActivity(StartTripActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
	}

	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	@Test
	public void dreamDestinationOpensTheHomeTabOnIt() {
		start.findViewById(R.id.tvBeijin).performClick();
		start.findViewById(R.id.btnJieBan).performClick();
		Intent main = shadowOf(start).getNextStartedActivity();
		assertEquals(OnTheWayMainActivity.class.getName(), main.getComponent().getClassName());
		// selecttag 10 comes from the tapped preset and is carried on to the home tab, as the
		// check below shows.
		assertEquals(10, main.getIntExtra("selecttag", 0));
		// The first-run flag is cleared, so later launches skip this screen.
		assertEquals(false, prefs().getBoolean("isFirstOpen", true));

		final OnTheWayMainActivity screen = Robolectric.buildActivity(OnTheWayMainActivity.class, main).setup().get();
		assertEquals(10, HomeFixtures.way(screen).getIntent().getIntExtra("selecttag", 0));
		// The home tab loads its heading asynchronously, so the test polls until it shows the
		// chosen city.
		assertTrue(TestSupport.waitFor(() -> "到过北京".equals(((TextView) screen.findViewById(R.id.index_daoguo)).getText().toString())));
	}

	@Test
	public void typedPlaceIsGeocodedAndSaved() {
		((EditText) start.findViewById(R.id.et_my_imput)).setText("杭州");
		start.findViewById(R.id.btnJieBan).performClick();
		// Geocoding finishes off the test thread; the screen finishes only afterwards, so the
		// started intent is read after that.
		assertTrue(TestSupport.waitFor(start::isFinishing));
		Intent main = shadowOf(start).getNextStartedActivity();
		// A typed place gives selecttag -1 rather than a preset's value.
		assertEquals(-1, main.getIntExtra("selecttag", 0));
		assertEquals("杭州", prefs().getString("input_Adress", null));
		// Compared within 0.1, since the geocoder's exact value may vary.
		assertEquals(30.27, Double.parseDouble(prefs().getString("input_lat", "0")), 0.1);
	}

	@Test
	public void noDestinationIsRefused() {
		start.findViewById(R.id.btnJieBan).performClick();
		assertEquals("亲，您最想去的地方是哪里？", ShadowToast.getTextOfLatestToast());
		// Refused: only the toast, and no screen started.
		assertNull(shadowOf(start).getNextStartedActivity());
	}
}
