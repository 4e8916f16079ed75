/*
 * These Robolectric tests drive the library's image loading, touch interception and photo upload
 * the way the app calls them. photo() writes a small solid-color JPEG into the app's external
 * files directory and returns its path. upload() starts UploadPhotoUtils.upload and records every
 * listener call in order, pumping the main looper until success or failure. The upload tests start
 * the backend, so the token request can be answered and the stored images fetched.
 */
package com.talterel.library.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.miviren.voyager.R;
import com.miviren.voyager.TestSupport;
import com.miviren.voyager.SendMessageActivity;
import com.talterel.library.music.http.volley.images.LocalImageView;
import com.talterel.library.music.http.volley.mutual.upload.UploadPhotoUtils;
import com.talterel.library.music.http.volley.mutual.upload.UploadResponseListener;
import com.talterel.library.music.ui.intercept.InterceptViewPager;
import com.talterel.library.music.ui.intercept.OnInterceptMoveEventListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The maker's library, through the app's calls of it. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

	/**
	 * The bitmap is 64×48 in one color. At JPEG quality 90 the center pixel stays near that color,
	 * and the checks below allow a margin for it.
	 */
	static String photo(String name, int color) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file.getAbsolutePath();
	}

	/** ImageCacheManager's loader reads the picked photo's path into the LocalImageView thumbnail. */
	@Test
	public void pickedPhotoShowsAsThumbnail() throws Exception {
		// as MessageboardActivity's edit button starts it for a logged-in user
		Intent next = new Intent(RuntimeEnvironment.getApplication(), SendMessageActivity.class);
		// visible() attaches the window, so the grid is laid out and has child views to look up.
		Activity send = Robolectric.buildActivity(SendMessageActivity.class, next).setup().visible().get();
		// The click starts the picker; the test takes that intent and answers it itself.
		send.findViewById(R.id.tupian1).performClick();
		Intent pick = shadowOf(send).getNextStartedActivity();
		ArrayList<String> selection = new ArrayList<String>();
		selection.add(photo("thumb.jpg", Color.RED));
		// The result carries the picked path under "Selection", as the picker's answer would.
		shadowOf(send).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("Selection", selection));
		GridView grid = (GridView) send.findViewById(R.id.gvboard);
		LocalImageView thumb = null;
		// This polls at most 100 times, each with a 50 ms sleep and 50 ms of looper time. If no
		// BitmapDrawable ever appears, the cast below fails the test.
		for (int i = 0; i < 100 && !(thumb != null && thumb.getDrawable() instanceof BitmapDrawable); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS); // the loader batches answers for 100 ms
			thumb = (LocalImageView) grid.getChildAt(0);
		}
		Bitmap shown = ((BitmapDrawable) thumb.getDrawable()).getBitmap();
		assertEquals(64, shown.getWidth());
		// (32, 24) is the center pixel. Red above 200 and green below 60 accept JPEG error but
		// reject any other color.
		assertTrue(Color.red(shown.getPixel(32, 24)) > 200 && Color.green(shown.getPixel(32, 24)) < 60);
	}

	/** A drag that starts on a view the listener calls draggable is left to that view, and only then. */
	@Test
	public void pagerLeavesDragToADraggableChild() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		final boolean[] disallowed = new boolean[1];
		// This parent records the last value the pager passes to
		// requestDisallowInterceptTouchEvent.
		FrameLayout parent = new FrameLayout(host) {
			@Override
			public void requestDisallowInterceptTouchEvent(boolean disallow) {
				disallowed[0] = disallow;
			}
		};
		FrameLayout chart = new FrameLayout(host);
		final View slider = new View(host);
		chart.addView(slider);
		// The chart is 400×400 and the slider covers x 0–100, y 0–50. A touch at (200, 200) misses
		// the slider; one at (20, 20) hits it.
		chart.layout(0, 0, 400, 400);
		slider.layout(0, 0, 100, 50);
		InterceptViewPager pager = new InterceptViewPager(host);
		parent.addView(pager);
		pager.addChart(chart);
		pager.setOnInterceptMoveEventListener(new OnInterceptMoveEventListener() {
			@Override
			public boolean isViewDraggable(View v, int x, int y) {
				return v == slider;
			}
		});
		long now = SystemClock.uptimeMillis();
		// The touch misses the draggable view, so the parent must not be told to stop
		// intercepting.
		pager.onInterceptTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 200, 0));
		assertFalse(disallowed[0]);
		// The touch hits the slider, so the pager declines the event and asks its parent not to
		// intercept.
		assertFalse(pager.onInterceptTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 20, 0)));
		assertTrue(disallowed[0]);
	}

	/** Runs UploadPhotoUtils.upload and returns what its listener was told. */
	private static List<String> upload(String... paths) {
		final List<String> told = new ArrayList<String>();
		// The paths are copied into an ArrayList because upload takes that type.
		UploadPhotoUtils.upload(1, new ArrayList<String>(Arrays.asList(paths)), new UploadResponseListener() {
			@Override
			public void onStart() {
				told.add("start");
			}

			@Override
			public void onProgressUpdate(int curr, int total) {
				told.add(curr + "/" + total);
			}

			@Override
			public void onSuccess(ArrayList<String> keys) {
				told.add("success");
				told.addAll(keys);
			}

			@Override
			public void onFailure() {
				told.add("failure");
			}
		});
		// This gives at most 200 rounds of 50 ms looper time plus a 50 ms sleep. If neither
		// outcome is reported, the partial list is returned for the asserts to reject.
		for (int i = 0; i < 200 && !told.contains("success") && !told.contains("failure"); i++) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		return told;
	}

	/** A token and a key per photo from the app host's get_upload_token, then each photo in turn to the upload host. */
	@Test
	public void twoPhotosUploadInTurn() throws Exception {
		TestSupport.backend();
		List<String> told = upload(photo("red.jpg", Color.RED), photo("blue.jpg", Color.BLUE));
		// Progress comes before each photo and after the last: with two photos that is 0/2, 1/2,
		// 2/2. success is followed by one key per photo, 7 entries in all.
		assertEquals(Arrays.asList("start", "0/2", "1/2", "2/2", "success"), told.subList(0, 5));
		assertEquals(7, told.size());
		int[] colors = { Color.RED, Color.BLUE };
		for (int i = 0; i < 2; i++) {
			// Each key from onSuccess is fetched from the upload host to prove the image was
			// stored.
			try (InputStream in = new URL("http://upload.example:8088/onTheWay/img/" + told.get(5 + i)).openStream()) {
				int stored = BitmapFactory.decodeStream(in).getPixel(32, 24);
				// A channel difference under 40 tolerates the JPEG being encoded again on the way.
				assertTrue(Math.abs(Color.red(stored) - Color.red(colors[i])) < 40 && Math.abs(Color.blue(stored) - Color.blue(colors[i])) < 40);
			}
		}
	}

	/** A photo that can't be read ends the upload with a failure, after the ones before it. */
	@Test
	public void unreadablePhotoEndsTheUpload() throws Exception {
		TestSupport.backend();
		List<String> told = upload(photo("green.jpg", Color.GREEN), "/nonexistent/photo.jpg");
		// The green photo is reported as 0/2 and 1/2, then the missing file ends the upload. The
		// list is compared exactly, so neither 2/2 nor any key may follow.
		assertEquals(Arrays.asList("start", "0/2", "1/2", "failure"), told);
	}
}
