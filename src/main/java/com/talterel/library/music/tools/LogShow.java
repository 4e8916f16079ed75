/*
 * Forwards error messages, with or without a throwable, to Log.e.
 */
package com.talterel.library.music.tools;

import android.util.Log;

/**
 * The library's error log.
 */
public class LogShow {

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, msg, tr);
	}
}
