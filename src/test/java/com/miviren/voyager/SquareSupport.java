/*
 * Static helpers for the square's tests, in three groups. The first makes users on the backend and
 * logs them in, keeping each user's email so login(int) can sign in again as the same user; me()
 * reads the signed-in id back from preferences. The second builds the square tab under Robolectric
 * and starts the screens its cells open, finding intents through the application's shadow. The
 * third searches, pages and reads list rows, and makes server data (board messages, footprints
 * with a log, follows) with the same requests the app's screens send, so a screen under test finds
 * it on the backend.
 */
package com.miviren.voyager;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.miviren.voyager.utils.ContastUtil;
import com.miviren.voyager.utils.HttpUtils;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.Predicate;

/** Shared by the square's tests: users, the square tab, list rows, and data other screens make. */
final class SquareSupport {
	/**
	 * Only static helpers; never instantiated.
	 */
	private SquareSupport() {
	}

	/**
	 * The email of each user made by login(String); login(int) looks it up, so an id not made
	 * there gives a null email. All such users share the password "secret1".
	 */
	private static final java.util.Map<Integer, String> emails = new java.util.HashMap<Integer, String>();

	/** A user made on the backend and logged in through LoginActivity; returns its id. */
	static int login(String nickName) throws Exception {
		// The backend must be running before a user can be created on it.
		TestSupport.backend();
		String email = TestSupport.newEmail();
		int id = TestSupport.newUser(email, "secret1", nickName);
		emails.put(id, email);
		return login(id);
	}

	/** Logs in again as a user made by login(String). */
	static int login(int id) {
		TestSupport.login(emails.get(id), "secret1");
		// Fails unless the preferences now hold this user's id.
		assertTrue(id == me());
		return id;
	}

	static int me() {
		// The user id the app stores at login; -1 when no one is logged in.
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getInt(ContastUtil.userManageId, -1);
	}

	/**
	 * From the launcher to the main screen, then its square tab. Under Robolectric the main
	 * screen's LocalActivityManager cannot launch its tab activities (ActivityThread has no system
	 * context there), so the tab's activity is built here with the intent the tab carries and the
	 * main screen as its parent, as the TabHost would do.
	 */
	static SquareActivity openSquare() {
		// Clears the first-run flag so the launcher goes to the main screen rather than the
		// first-run destination screen.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.edit().putBoolean("isFirstOpen", false).commit();
		Activity launcher = Robolectric.buildActivity(OnthewayActivity.class).setup().get();
		Intent next = shadowOf(launcher).getNextStartedActivity();
		OnTheWayMainActivity main = Robolectric.buildActivity(OnTheWayMainActivity.class, next).setup().get();
		ActivityController<SquareActivity> tab = Robolectric.buildActivity(SquareActivity.class,
				new Intent(main, SquareActivity.class).putExtras(next));
		// The parent must be set before setup, so that onCreate already sees the main screen as
		// parent.
		shadowOf(tab.get()).setParent(main);
		SquareActivity square = tab.setup().get();
		ShadowLooper.idleMainLooper();
		return square;
	}

	/** Taps a cell of the square and starts the screen it opens. */
	static <T extends Activity> T fromSquare(int cell, Class<T> screen) {
		GridView grid = (GridView) openSquare().findViewById(R.id.lvSquare);
		// The cell index is used as both child index and position; the id is not used, so 0 is
		// passed.
		grid.performItemClick(grid.getChildAt(cell), cell, 0);
		return start(next(), screen);
	}

	static Intent next() {
		// The application's shadow records activities started from any context, so starts by the
		// square tab or by the main screen both show up here.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static <T extends Activity> T start(Intent intent, Class<T> screen) {
		// The actual class name is the failure message when the intent leads somewhere else.
		assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(screen.getName()));
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		ShadowLooper.idleMainLooper();
		return activity;
	}

	/** The position of the first data item that matches, -1 when none does. */
	static <T> int find(ListView lv, Class<T> type, Predicate<T> match) {
		ListAdapter adapter = lv.getAdapter();
		// A missing adapter counts as an empty list, giving -1; positions include header rows,
		// which the type check skips.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (type.isInstance(item) && match.test(type.cast(item))) {
				return i;
			}
		}
		return -1;
	}

	/** Waits until a row matches, tapping the "load more" footer while the list grows. */
	static <T> int waitForRow(ListView lv, Class<T> type, Predicate<T> match) {
		for (int round = 0; round < 30; round++) {
			// Round 0 compares against the header and footer count only, so the first page of data
			// counts as growth; later rounds compare against the current size. For example, with
			// one footer and 20 rows loaded, before is 21.
			final int before = round == 0 ? lv.getHeaderViewsCount() + lv.getFooterViewsCount() : lv.getAdapter().getCount();
			if (round > 0) {
				ListAdapter adapter = lv.getAdapter();
				// The last adapter position is the footer; clicking its view asks for the next
				// page.
				adapter.getView(adapter.getCount() - 1, null, lv).performClick();
			}
			// Stops waiting as soon as a match appears or the list grows.
			TestSupport.waitFor(() -> find(lv, type, match) >= 0 || lv.getAdapter().getCount() > before);
			int at = find(lv, type, match);
			// Ends on a match, or with -1 once a round brought no new rows, meaning there is
			// nothing more to load.
			if (at >= 0 || lv.getAdapter().getCount() <= before) {
				return at;
			}
		}
		// Gives up after 30 pages.
		return -1;
	}

	/** The texts of every item view the adapter makes, joined. */
	static String texts(android.widget.AdapterView<? extends ListAdapter> list) {
		StringBuilder out = new StringBuilder();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// A null convertView makes a fresh view for each item, so rows that are off screen are
			// read too.
			collect(adapter.getView(i, null, list), out);
		}
		return out.toString();
	}

	/**
	 * Depth-first: each TextView, subclasses included, adds its text and a '|'; a row holding "a"
	 * and "b" gives "a|b|".
	 */
	private static void collect(android.view.View v, StringBuilder out) {
		if (v instanceof android.widget.TextView) {
			out.append(((android.widget.TextView) v).getText()).append('|');
		} else if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				collect(((android.view.ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	/** Brings a row on screen and returns its view. */
	static android.view.View row(ListView lv, int position) {
		// Scrolls the row into view, then waits for layout to place it; child indexes count from
		// the first visible position.
		lv.setSelection(position);
		ShadowLooper.idleMainLooper();
		TestSupport.waitFor(() -> lv.getChildAt(position - lv.getFirstVisiblePosition()) != null);
		return lv.getChildAt(position - lv.getFirstVisiblePosition());
	}

	/** A small JPEG on disk, as the camera or the photo picker leaves one. */
	static String photo(int color) throws Exception {
		File file = File.createTempFile("photo", ".jpg");
		// A 32 by 32 bitmap filled with one colour, written as JPEG at quality 90.
		Bitmap bitmap = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		// Closed before the path is returned, so readers get the whole file.
		out.close();
		return file.getAbsolutePath();
	}

	/** A board message of the logged-in user, sent as SendMessageActivity sends it; returns its id. */
	static int post(String text) throws Exception {
		// The token stored at login; empty when no one is logged in.
		String token = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString(ContastUtil.TOKEN, "");
		File photo = new File(photo(Color.BLUE));
		PostMethod post = new PostMethod("http://upload.example:8088/onTheWay/publishMessage.action");
		post.setRequestEntity(new MultipartRequestEntity(new Part[] {
				new FilePart("images", photo.getName(), photo, "image/jpeg", "UTF-8"),
				new StringPart("messageBoard.content", text, "UTF-8"),
				new StringPart("user.userId", "" + me()),
				new StringPart("parameter.successLoginToken", token) }, post.getParams()));
		new HttpClient().executeMethod(post);
		// The response's messageBoardId is the new message's id.
		return new JSONObject(post.getResponseBodyAsString()).getInt("messageBoardId");
	}

	/** A footprint of the logged-in user with one log, as AddFootActivity and AddLogActivity send them; returns the log id. */
	static int log(String text) throws Exception {
		JSONObject journey = new JSONObject();
		journey.put("startAddress", "杭州");
		journey.put("endAddress", "北京");
		JSONObject json = new JSONObject();
		json.put("userId", me());
		json.put("journey", journey);
		// The first request creates a journey; the upload below attaches the log to its journeyId.
		String added = HttpUtils.getResult(RuntimeEnvironment.getApplication(), "addMileageV2.action", json);
		int journeyId = new JSONObject(added).getJSONObject("journey").getInt("journeyId");
		File photo = new File(photo(Color.GREEN));
		PostMethod post = new PostMethod("http://api.travel-log.example:8088/onTheWay/uploadLogV3");
		post.setRequestEntity(new MultipartRequestEntity(new Part[] {
				new FilePart("images", photo.getName(), photo, "image/jpeg", "UTF-8"),
				new StringPart("logContent", java.net.URLEncoder.encode(text, "UTF-8")),
				new StringPart("journeyId", "" + journeyId),
				new StringPart("userId", "" + me()) }, post.getParams()));
		new HttpClient().executeMethod(post);
		return new JSONObject(post.getResponseBodyAsString()).getInt("logId");
	}

	/** userId0 follows userId1, as the follow buttons send it. */
	static void follow(int target) throws Exception {
		JSONObject json = new JSONObject();
		json.put("userId1", target);
		json.put("userId0", me());
		String answer = HttpUtils.getResult(RuntimeEnvironment.getApplication(), "addAttention.action", json);
		// The backend's error field must be 0; the whole answer is the failure message.
		assertTrue(answer, new JSONObject(answer).getInt("error") == 0);
	}
}
