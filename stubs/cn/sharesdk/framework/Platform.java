/*
 * Stand-in for ShareSDK's Platform (cn.sharesdk.framework), one sign-in and share service:
 * the account a platform signs in as comes from stubs/stand-ins.properties; whether it is
 * signed in (valid) and its user id are kept per platform name in the app's shared
 * preferences, so every Platform object of that name and ShareSDK.getPlatform see one state.
 * Results reach the listener on the main thread.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Properties;

import standins.StandInSettings;

public abstract class Platform {
	public static final int SHARE_WEBPAGE = 4;

	private static final int ACTION_USER_INFOR = 8;
	private static final int ACTION_SHARE = 9;

	private final SharedPreferences prefs;
	private PlatformActionListener listener;

	protected Platform(Context context) {
		prefs = context.getSharedPreferences("sharesdk_stand_in", Context.MODE_PRIVATE);
	}

	public abstract String getName();

	public boolean isValid() {
		return prefs.getBoolean(getName() + ".valid", false);
	}

	public PlatformDb getDb() {
		return new PlatformDb(prefs, getName());
	}

	public void removeAccount() {
		prefs.edit().remove(getName() + ".valid").remove(getName() + ".userId").commit();
	}

	public void setPlatformActionListener(PlatformActionListener l) {
		listener = l;
	}

	/** Signs in and reports the profile of the platform's account from the settings file. */
	public void showUser(String account) {
		// account is ignored here: the profile always comes from the settings file, while ShareSDK
		// signs in on the platform and fetches that account's profile.
		post(new Runnable() {
			public void run() {
				String prefix = "sharesdk." + getName() + ".";
				HashMap<String, Object> user = new HashMap<String, Object>();
				String userId;
				try {
					Properties settings = StandInSettings.load();
					for (String key : settings.stringPropertyNames()) {
						if (key.startsWith(prefix + "user.")) {
							String value = settings.getProperty(key);
							user.put(key.substring(prefix.length() + 5),
									value.matches("-?\\d{1,9}") ? (Object) Integer.valueOf(value) : value);
						}
					}
					userId = settings.getProperty(prefix + "userId");
				} catch (IOException e) {
					if (listener != null) {
						listener.onError(Platform.this, ACTION_USER_INFOR, e);
					}
					return;
				}
				if (userId == null) {
					if (listener != null) {
						listener.onError(Platform.this, ACTION_USER_INFOR,
								new IllegalStateException("no " + prefix + "userId in the settings"));
					}
					return;
				}
				prefs.edit().putBoolean(getName() + ".valid", true).putString(getName() + ".userId", userId).commit();
				if (listener != null) {
					listener.onComplete(Platform.this, ACTION_USER_INFOR, user);
				}
			}
		});
	}

	public void share(ShareParams params) {
		// params is ignored here and every share succeeds, while ShareSDK posts the content to the
		// platform and may report an error or a cancel.
		post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
				}
			}
		});
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	public static class ShareParams {
		public String title;
		public String text;
		public String imagePath;
		public String imageUrl;
		public String url;
		public int shareType;
	}
}
