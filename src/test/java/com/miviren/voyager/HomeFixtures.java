/*
 * Builds the data and screens that the home and search tests share. Users and journeys are posted
 * through HttpUtils.getResult to the backend the test has set up. The launcher preferences are
 * written so that a later run opens the main screen. The remaining helpers reach into that
 * screen's home tab, its pager pages and its list rows. Callers post journeys and set the
 * destination before main(), because the screen loads its lists as it starts.
 */
package com.miviren.voyager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.miviren.voyager.utils.HttpUtils;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Users and journeys for the home and search tests, made on the backend replacement, and the way in from the launcher. */
final class HomeFixtures {
	private HomeFixtures() {
	}

	/** A destination name no other test uses (and no place of the geocoder's table matches). */
	static String newPlace() {
		// Six digits of nanoTime keep names apart between tests: a nanoTime ending in 1234567890
		// gives the suffix 567890.
		return "测试岛" + System.nanoTime() % 1000000;
	}

	/** Registers a user (sex 0 女, 1 男) with the request AddAvatarActivity sends; returns its id. */
	static int user(String nickName, int sex) throws Exception {
		JSONObject json = new JSONObject();
		json.put("account", TestSupport.newEmail());
		json.put("userPassword", "secret1");
		json.put("nickName", nickName);
		json.put("sex", sex);
		json.put("birthday", "1990-01-01");
		json.put("registerType", 0);
		// getInt throws a JSONException when the answer has no userId, so a refused registration
		// fails the calling test at once.
		return new JSONObject(HttpUtils.getResult(RuntimeEnvironment.getApplication(), "saveRegist.action", json)).getInt("userId");
	}

	/** Adds a plan (timeLine 1, addPlanV2) or a footprint (0, addMileageV2) of the user; returns its journey id. */
	static int journey(int userId, String from, String to, int timeLine) throws Exception {
		JSONObject journey = new JSONObject();
		journey.put("startAddress", from);
		journey.put("endAddress", to);
		journey.put("journeyComment", from + "到" + to);
		journey.put("setOffDate", "2026-12-20");
		JSONObject json = new JSONObject();
		json.put("userId", userId);
		json.put("journey", journey);
		String answer = HttpUtils.getResult(RuntimeEnvironment.getApplication(),
				timeLine == 1 ? "addPlanV2.action" : "addMileageV2.action", json);
		return new JSONObject(answer).getJSONObject("journey").getInt("journeyId");
	}

	/** A later run whose chosen destination is a typed place (selecttag -1, as StartTripActivity saves it). */
	static void destination(String place) {
		// commit() writes synchronously, so the launcher built next already reads isFirstOpen
		// false.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("isFirstOpen", false).putInt("selecttag", -1).putString("input_Adress", place)
				.putString("input_lat", "200.0").putString("input_lng", "200.0").commit();
	}

	/** From the launcher to the main screen (a later run). */
	static OnTheWayMainActivity main() {
		Activity launcher = Robolectric.buildActivity(OnthewayActivity.class).setup().get();
		// Only the intent comes from the launcher; the main screen is built here from it, since
		// Robolectric does not run started activities.
		Intent next = shadowOf(launcher).getNextStartedActivity();
		return Robolectric.buildActivity(OnTheWayMainActivity.class, next).setup().get();
	}

	/** The home tab's activity. */
	static WayActivity way(OnTheWayMainActivity main) {
		// Assumes the home tab is current, which holds right after main() because nothing has
		// switched tabs yet.
		return (WayActivity) main.getLocalActivityManager().getCurrentActivity();
	}

	/** The names in the home and destination lists' rows (index_tv_name). */
	static List<String> names(ListView list) {
		return names(list, R.id.index_tv_name);
	}

	/** The names the list's rows show in the view with this id (headers and footers have none; none before the list has its adapter). */
	static List<String> names(ListView list, int nameId) {
		List<String> names = new ArrayList<String>();
		// The adapter is checked again on every pass, so a list without one yields an empty list
		// instead of failing. getView with a null convertView inflates a fresh row each time.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView name = row == null ? null : (TextView) row.findViewById(nameId);
			if (name != null) {
				names.add(name.getText().toString());
			}
		}
		return names;
	}

	/** The root view of the home tab's page (0 TongLuFragment1, 1 TongLuFragment2). */
	static View page(OnTheWayMainActivity main, int position) {
		return way(main).getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.fragment_container + ":" + position).getView();
	}
}
