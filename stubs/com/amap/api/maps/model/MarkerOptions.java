/*
 * Stand-in for AMap's MarkerOptions: what a marker is made of (place, title, snippet,
 * draggable, picture), set in a chain.
 */
package com.amap.api.maps.model;

public final class MarkerOptions {
	LatLng position;
	String title;
	String snippet;
	boolean draggable;
	BitmapDescriptor icon;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		this.snippet = snippet;
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		this.draggable = draggable;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}
}
