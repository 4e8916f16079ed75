/*
 * The listener prints each call as a line to a PrintWriter and sets done on success or failure.
 * The test thread alternates a 50 ms sleep with 50 ms of main-looper time for at most 200 rounds,
 * then closes the file. Nothing is asserted: the file holds whatever the listener was told by
 * then, and only an exception fails the run.
 */
package com.talterel.library.music;

import android.graphics.Color;

import com.talterel.library.music.http.volley.mutual.upload.UploadPhotoUtils;
import com.talterel.library.music.http.volley.mutual.upload.UploadResponseListener;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The README's example of the library call the app never makes: UploadPhotoUtils.upload of two
 * photos (a token and two keys from the app host's get_upload_token, then each photo through the
 * Qiniu stand-in to the backend replacement). It writes what the listener is told to
 * target/upload-example.txt. Not a test of its own (surefire runs it only when named).
 */
@RunWith(RobolectricTestRunner.class)
public class UploadExample {

	@Test
	public void uploadTwoPhotos() throws Exception {
		// The backend is started directly, without TestSupport.backend clearing HttpUtils' cached
		// preferences.
		backend.BackendServer.ensureStarted();
		ArrayList<String> paths = new ArrayList<String>();
		paths.add(LibraryTest.photo("red.jpg", Color.RED));
		paths.add(LibraryTest.photo("blue.jpg", Color.BLUE));
		// The path is relative to the working directory; if target does not exist, the PrintWriter
		// constructor throws FileNotFoundException.
		final PrintWriter out = new PrintWriter(new File("target/upload-example.txt"), "UTF-8");
		// The one-element array lets the anonymous listener set the flag the loop reads.
		final boolean[] done = new boolean[1];
		out.println("UploadPhotoUtils.upload(1, [red.jpg, blue.jpg], listener)");
		UploadPhotoUtils.upload(1, paths, new UploadResponseListener() {
			@Override
			public void onStart() {
				out.println("onStart");
			}

			@Override
			public void onProgressUpdate(int curr, int total) {
				out.println("onProgressUpdate " + curr + "/" + total);
			}

			@Override
			public void onSuccess(ArrayList<String> keys) {
				out.println("onSuccess " + keys);
				// Writes one line per key with the address it is stored at.
				for (String key : keys) {
					out.println("stored at http://upload.example:8088/onTheWay/img/" + key);
				}
				done[0] = true;
			}

			@Override
			public void onFailure() {
				out.println("onFailure");
				done[0] = true;
			}
		});
		for (int i = 0; i < 200 && !done[0]; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		}
		// Closing flushes the writer. If the loop ran out before done was set, the file ends
		// without an onSuccess or onFailure line.
		out.close();
	}
}
