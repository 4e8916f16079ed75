/*
 * Stand-in for AMap's PolylineOptions: the points, colour and width of a line, set in a chain.
 */
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class PolylineOptions {
	final List<LatLng> points = new ArrayList<LatLng>();
	int color = 0xff000000;
	float width = 10;

	public PolylineOptions add(LatLng... more) {
		points.addAll(Arrays.asList(more));
		return this;
	}

	public PolylineOptions color(int color) {
		this.color = color;
		return this;
	}

	public PolylineOptions width(float width) {
		this.width = width;
		return this;
	}
}
