/*
 * Drives the record tab as a user would. A logged-out tap leads to LoginActivity tagged from=3,
 * and the finished login returns to the main screen on tab index 2. A logged-in tab then opens the
 * adding screens. A login made after the tab is built is honoured on the next tap. Each service
 * row opens HotelActivity with one tab per booking URL.
 */
package com.miviren.voyager;

import static com.miviren.voyager.RecordSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** CenterMenuActivity (the main screen's record tab): JiLuFragment's login round trip, FuWuFragment's booking links. */
@RunWith(RobolectricTestRunner.class)
public class RecordTabTest {

	@Test
	public void loggedOutUserLogsInAndComesBackToTheRecordTab() throws Exception {
		TestSupport.backend();
		String email = TestSupport.newEmail();
		TestSupport.newUser(email, "secret1", "back");
		CenterMenuActivity menu = recordTab();
		menu.findViewById(R.id.rlJiLuZuJi).performClick();
		Intent toLogin = next(menu);
		// The tab tags its login request with from=3, and the same login later hands the user back
		// to the main screen on tab index 2.
		assertEquals(3, toLogin.getIntExtra("from", 0));
		LoginActivity login = start(LoginActivity.class, toLogin);
		((EditText) login.findViewById(R.id.loginEmailET)).setText(email);
		((EditText) login.findViewById(R.id.loginPasswordET)).setText("secret1");
		login.findViewById(R.id.loginLoginBT).performClick();
		// Login completes in the background, so the test polls until the activity finishes instead
		// of asserting at once.
		await(login::isFinishing);

		Intent back = next(login);
		OnTheWayMainActivity main = start(OnTheWayMainActivity.class, back);
		assertEquals(2, main.getTabHost().getCurrentTab());
		// A newly built tab, now logged in, opens AddFootActivity from the same row that led to
		// login before.
		menu = recordTab();
		menu.findViewById(R.id.rlJiLuZuJi).performClick();
		assertEquals(AddFootActivity.class.getName(), next(menu).getComponent().getClassName());
		menu.findViewById(R.id.rlTianJiariZhi).performClick();
		assertTrue(next(menu).getBooleanExtra("isFromRecommend", false));
	}

	@Test
	public void aLoginMadeWhileTheTabIsOpenIsSeen() throws Exception {
		TestSupport.backend();
		String email = TestSupport.newEmail();
		TestSupport.newUser(email, "secret1", "open");
		CenterMenuActivity menu = recordTab();
		TestSupport.login(email, "secret1");
		// The user logged in after the tab was built, so this passes only if the tab reads the
		// login state when the row is clicked.
		menu.findViewById(R.id.rlTianJiaJiHua).performClick();
		assertEquals(AddPlanActivity.class.getName(), next(menu).getComponent().getClassName());
	}

	@Test
	public void everyServiceOpensItsBookingLinks() throws Exception {
		loggedInUser("booker");
		// The position the home tab's location listener stores (the location stand-in's fix).
		OnthewayApp.lat = "39.9042";
		OnthewayApp.lon = "116.4074";
		CenterMenuActivity menu = recordTab();
		menu.findViewById(R.id.tvFuwu).performClick();
		int[] rows = { R.id.rlHotel, R.id.rlAir, R.id.rlTrain, R.id.rlaTtractions, R.id.rlDuJia };
		for (int row : rows) {
			menu.findViewById(row).performClick();
			// A one-element array lets the lambda keep the intent it polled for, since captured
			// locals must be effectively final.
			final Intent[] opened = new Intent[1];
			await(() -> (opened[0] = next(menu)) != null);
			String[] urls = opened[0].getStringArrayExtra("urls");
			// Every service must offer at least two links, so index 1 used below always exists.
			assertTrue(urls.length >= 2);
			HotelActivity hotel = start(HotelActivity.class, opened[0]);
			LinearLayout tabs = (LinearLayout) hotel.findViewById(R.id.hotelTabs);
			assertEquals(urls.length, tabs.getChildCount());
			// Clicking the second tab must load the second URL into the screen's one web view.
			tabs.getChildAt(1).performClick();
			assertEquals(urls[1], shadowOf((WebView) hotel.findViewById(R.id.hotelWebView)).getLastLoadedUrl());
		}
	}
}
