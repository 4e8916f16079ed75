/*
 * Stand-in for AMap's Polyline: one line on a map, made by AMap.addPolyline. It is drawn
 * straight between its points whether or not it is set geodesic.
 */
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
	private final List<LatLng> points;
	private final int color;
	private final float width;
	private boolean geodesic;

	public Polyline(PolylineOptions options) {
		points = new ArrayList<LatLng>(options.points);
		color = options.color;
		width = options.width;
	}

	public void setGeodesic(boolean geodesic) {
		this.geodesic = geodesic;
	}

	public List<LatLng> getPoints() {
		return points;
	}

	public int getColor() {
		return color;
	}

	public float getWidth() {
		return width;
	}
}
