/*
 * Stand-in for ShareSDK's PlatformDb: the stored account of one platform (its user id), read
 * from the state Platform keeps per platform name.
 */
package cn.sharesdk.framework;

import android.content.SharedPreferences;

public class PlatformDb {
	private final SharedPreferences prefs;
	private final String name;

	PlatformDb(SharedPreferences prefs, String name) {
		this.prefs = prefs;
		this.name = name;
	}

	public String getUserId() {
		return prefs.getString(name + ".userId", null);
	}
}
