/*
 * Process-wide state shared by the screens through static fields. It holds the screen size, the
 * last location fix, the device code, the live activities and the version from the server.
 * onCreate runs before any activity, so it sets the device code and starts the HTTP, metadata and
 * image libraries before any screen uses them. Screens register themselves with add and remove,
 * and read or write the other values directly. All of this lives only as long as the process.
 */
package com.miviren.voyager;

import android.app.Activity;
import android.app.Application;
import android.provider.Settings;

import com.miviren.voyager.bean.Version;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.talterel.library.music.http.volley.JsonMutualManager;
import com.talterel.library.music.http.volley.images.ImageCacheManager;
import com.talterel.library.music.tools.MetaDataUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The application: screen metrics, the last location fix, the device code sent with every request,
 * the live activities, and the set-up of the shared loaders.
 */
public class OnthewayApp extends Application {
	/** Screen density; 0 until a screen has read it. */
	public static float density;
	public static int width;
	public static int height;
	/** The last location fix; null until the first one. */
	public static String city;
	public static String lat;
	public static String lon;
	public static String locationDesc;
	/** Sent as "mobileToken" with every request. */
	public static String uniqueCode;
	public static boolean isClick;

	private static final List<Activity> activityList = new ArrayList<Activity>();
	private static Version version;
	private static String logId;
	private static String commentNum;

	@Override
	public void onCreate() {
		super.onCreate();
		// ANDROID_ID may be missing on some devices. The random UUID fallback is not stored here,
		// so a new one is made each time the process starts.
		uniqueCode = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		if (uniqueCode == null) {
			uniqueCode = UUID.randomUUID().toString();
		}
		MetaDataUtils.getInstance().init(this);
		JsonMutualManager.getInstance().init(this);
		ImageCacheManager.getInstance().init(this);
		// The check keeps ImageLoader from being set up a second time when it is already running.
		// The default configuration applies.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this).build());
		}
	}

	/**
	 * Activities add themselves in onCreate and remove themselves in onDestroy, as SettingActivity
	 * and ShaiLiChengActivity_new do. The list therefore holds only live screens and can be walked
	 * to finish them all.
	 */
	public static void add(Activity activity) {
		activityList.add(activity);
	}

	public static void remove(Activity activity) {
		activityList.remove(activity);
	}

	/**
	 * Returns the shared list itself, not a copy, so changes made through it reach every caller.
	 */
	public static List<Activity> getActivityList() {
		return activityList;
	}

	/**
	 * Set elsewhere with the server's latest version. SettingActivity.checkVersion reads it, and
	 * null there means nothing is known yet.
	 */
	public static void setVersion(Version v) {
		version = v;
	}

	public static Version getVersion() {
		return version;
	}

	public static void setLogId(String id) {
		logId = id;
	}

	public static String getLogId() {
		return logId;
	}

	public static void setCommentNum(String num) {
		commentNum = num;
	}
}
