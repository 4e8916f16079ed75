/*
 * Stand-in for AMap's Projection: turns map points into view pixels and back for the camera at
 * the time it was taken. The map is drawn flat (equirectangular): 256 * 2^zoom pixels span 360
 * degrees, with the camera target at the view's centre.
 */
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.LatLng;

public final class Projection {
	private final LatLng target;
	private final double pixelsPerDegree;
	private final int centreX;
	private final int centreY;

	Projection(LatLng target, float zoom, int width, int height) {
		this.target = target;
		pixelsPerDegree = 256 * Math.pow(2, zoom) / 360;
		centreX = width / 2;
		centreY = height / 2;
	}

	public Point toScreenLocation(LatLng point) {
		return new Point((int) Math.round(centreX + (point.longitude - target.longitude) * pixelsPerDegree),
				(int) Math.round(centreY - (point.latitude - target.latitude) * pixelsPerDegree));
	}

	public LatLng fromScreenLocation(Point point) {
		return new LatLng(target.latitude - (point.y - centreY) / pixelsPerDegree,
				target.longitude + (point.x - centreX) / pixelsPerDegree);
	}
}
