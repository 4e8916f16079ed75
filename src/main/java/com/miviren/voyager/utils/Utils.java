package com.miviren.voyager.utils;

import android.os.Environment;

public class Utils {

	/** True while external storage is mounted for reading and writing. */
	public static boolean isSDCardReady() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
