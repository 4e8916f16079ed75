/*
 * Callbacks for UploadPhotoUtils.upload: start, progress as done and total, the ordered key list
 * on success, or failure.
 */
package com.talterel.library.music.http.volley.mutual.upload;

import java.util.ArrayList;

public interface UploadResponseListener {
	public void onStart();

	public void onProgressUpdate(int curr, int total);

	public void onSuccess(ArrayList<String> keys);

	public void onFailure();
}
