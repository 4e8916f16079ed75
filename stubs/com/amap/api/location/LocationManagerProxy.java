/*
 * Stand-in for AMap's LocationManagerProxy, the device's location service: a request for
 * updates gets one fix, posted to the main thread (never delivered during the call), taken from
 * the amap.location.* keys of stubs/stand-ins.properties (the file the system property
 * "standins.file" names). Without that file the device has no fix and reports nothing.
 * removeUpdates and destory stop a fix that has not been delivered yet.
 */
package com.amap.api.location;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import standins.StandInSettings;

public class LocationManagerProxy {
	private final List<AMapLocationListener> listeners = new ArrayList<AMapLocationListener>();

	private LocationManagerProxy() {
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy();
	}

	public void requestLocationUpdates(final String provider, long minTime, float minDistance,
			final AMapLocationListener listener) {
		// minTime and minDistance are ignored and only one fix is sent per request, while AMap
		// keeps sending fixes at the given interval.
		listeners.add(listener);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (!listeners.remove(listener)) {
					return;
				}
				AMapLocation fix = readFix(provider);
				if (fix != null) {
					listener.onLocationChanged(fix);
				}
			}
		});
	}

	public void removeUpdates(AMapLocationListener listener) {
		listeners.remove(listener);
	}

	public void destory() {
		listeners.clear();
	}

	private static AMapLocation readFix(String provider) {
		Properties p;
		try {
			p = StandInSettings.load();
		} catch (IOException e) {
			return null;
		}
		if (p.getProperty("amap.location.latitude") == null || p.getProperty("amap.location.longitude") == null) {
			return null;
		}
		AMapLocation fix = new AMapLocation(provider, p.getProperty("amap.location.province"),
				p.getProperty("amap.location.city"), p.getProperty("amap.location.district"));
		fix.setLatitude(Double.parseDouble(p.getProperty("amap.location.latitude")));
		fix.setLongitude(Double.parseDouble(p.getProperty("amap.location.longitude")));
		fix.setTime(System.currentTimeMillis());
		Bundle extras = new Bundle();
		extras.putString("citycode", p.getProperty("amap.location.citycode"));
		extras.putString("desc", p.getProperty("amap.location.desc"));
		fix.setExtras(extras);
		return fix;
	}
}
