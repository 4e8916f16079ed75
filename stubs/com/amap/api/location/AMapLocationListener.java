/*
 * Stand-in for AMap's AMapLocationListener: an android.location.LocationListener that also
 * receives AMap's own fixes.
 */
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
	void onLocationChanged(AMapLocation location);
}
