/*
 * Uploads local image files one at a time to Qiniu storage: upload first asks for a token and
 * keys, then uploadPhoto sends the first remaining path and, from its completion handler, calls
 * itself until the list is empty. Key i is paired with path i, and a working copy of the path list
 * shrinks as files succeed. Start, progress, success and failure go to an UploadResponseListener,
 * which may be null, so every call on it is guarded.
 */
package com.talterel.library.music.http.volley.mutual.upload;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.talterel.library.music.http.volley.mutual.GetUpTokenMutual;
import com.talterel.library.music.tools.FileUtils;
import com.talterel.library.music.tools.LogShow;
import com.talterel.library.music.tools.MetaDataUtils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public class UploadPhotoUtils {
	private static final String tempName = "temp.jpg";

	public static void upload(final int flag, final ArrayList<String> paths, final UploadResponseListener listener) {
		LogShow.e("--------->>>", "flag= " + flag + "，paths= " + paths + "，listener= " + listener);
		// A null or empty list returns without calling any listener method, not even onStart.
		if (paths == null || paths.isEmpty()) {
			return;
		}
		if (listener != null) {
			listener.onStart();
		}
		// Works on a copy so the removals made during upload leave the caller's list unchanged.
		final ArrayList<String> ps = new ArrayList<String>();
		ps.addAll(paths);
		GetUpTokenMutual.mutual(flag, ps.size(), new Response.Listener<GetUpTokenMutual>() {

			@Override
			public void onResponse(GetUpTokenMutual mutual) {
				// Keys are matched to files by position, so a reply whose key count differs from
				// the file count is treated as a failure.
				if (mutual.error != 0 || mutual.keys.size() != ps.size()) {
					if (listener != null) {
						listener.onFailure();
					}
					return;
				}
				if (listener != null) {
					listener.onProgressUpdate(0, ps.size());
				}
				// Every upload uses the same temp.jpg in the Volley cache directory, and it is
				// deleted when the sequence ends or fails.
				File temp = new File(MetaDataUtils.getInstance().readVolleyCachePath() + File.separator + tempName);
				uploadPhoto(mutual.uptoken, temp, ps, mutual.keys, listener);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				if (listener != null) {
					listener.onFailure();
				}
			}
		});
	}

	/**
	 * Start time of the current file's upload, read back only for the timing log line; it is
	 * shared by all uploads running at once.
	 */
	private static long tm;

	private static void uploadPhoto(final String token, final File temp, final ArrayList<String> paths, final ArrayList<String> keys, final UploadResponseListener listener) {
		tm = System.currentTimeMillis();
		// Picks the key by position: with 3 keys and 2 paths left, index 3 - 2 = 1 is the second
		// key, which belongs to the second original path now at paths.get(0).
		new UploadManager().putPhoto(new File(paths.get(0)), temp, keys.get(keys.size() - paths.size()), token, new UpCompletionHandler() {

			@Override
			public void complete(String key, ResponseInfo info, JSONObject response) {
				LogShow.e("--------->>>", "tm -> " + (System.currentTimeMillis() - tm));
				if (info.isOK()) {
					// The finished path is removed before reporting, so with 3 keys and 2 paths
					// left, progress reads 1 of 3.
					paths.remove(0);
					if (listener != null) {
						listener.onProgressUpdate(keys.size() - paths.size(), keys.size());
					}
					if (paths.size() > 0) {
						uploadPhoto(token, temp, paths, keys, listener);
					} else {
						FileUtils.deleteFile(MetaDataUtils.getInstance().readVolleyCachePath() + File.separator + tempName);
						if (listener != null) {
							listener.onSuccess(keys);
						}
					}
				} else {
					// One failed file ends the sequence; the remaining files are not attempted.
					FileUtils.deleteFile(MetaDataUtils.getInstance().readVolleyCachePath() + File.separator + tempName);
					if (listener != null) {
						listener.onFailure();
					}
				}
			}
		}, null);
	}
}
