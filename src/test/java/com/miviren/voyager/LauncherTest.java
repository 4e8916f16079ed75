/*
 * Checks where the launcher sends the user. On a first run, with empty default preferences, it
 * starts StartTripActivity. Once isFirstOpen is false, it starts the main screen with its tabs.
 */
package com.miviren.voyager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	/**
	 * The launcher must finish itself and leave one started intent, which each test builds by hand
	 * because Robolectric does not run it.
	 */
	private Intent launch() {
		Activity launcher = Robolectric.buildActivity(OnthewayActivity.class).setup().get();
		assertTrue(launcher.isFinishing());
		return shadowOf(launcher).getNextStartedActivity();
	}

	@Test
	public void firstRunShowsTheDreamDestinations() {
		Intent next = launch();
		assertEquals(StartTripActivity.class.getName(), next.getComponent().getClassName());
		Activity start = Robolectric.buildActivity(StartTripActivity.class, next).setup().get();
		assertTrue(start.getWindow().getDecorView().isShown());
	}

	@Test
	public void laterRunShowsTheMainScreenWithItsTabs() {
		// commit() writes the flag before launch() reads it.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.edit().putBoolean("isFirstOpen", false).commit();
		Intent next = launch();
		assertEquals(OnTheWayMainActivity.class.getName(), next.getComponent().getClassName());
		OnTheWayMainActivity main = Robolectric.buildActivity(OnTheWayMainActivity.class, next).setup().get();
		assertTrue(main.findViewById(R.id.index_switch_address).isShown());
	}
}
