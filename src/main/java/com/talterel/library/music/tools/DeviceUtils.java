/*
 * Picks a storage directory for a relative path, on the external storage when it is mounted and in
 * the app's files otherwise.
 */
package com.talterel.library.music.tools;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class DeviceUtils {

	/**
	 * Turns a relative path from the manifest meta-data (e.g. "ontheway/volley") into a directory on
	 * the external storage, or in the app's files when no card is mounted, and creates it. Null for
	 * a null path.
	 */
	public static String buildFilePath(Context context, String relativePath) {
		if (relativePath == null) {
			return null;
		}
		File root;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			root = Environment.getExternalStorageDirectory();
		} else {
			root = context.getFilesDir();
		}
		File dir = new File(root, relativePath);
		// mkdirs also makes missing parents; the path is returned whatever it reports.
		dir.mkdirs();
		return dir.getAbsolutePath();
	}
}
