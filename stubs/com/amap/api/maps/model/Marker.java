/*
 * Stand-in for AMap's Marker: one marker on a map, made by AMap.addMarker; moving it redraws
 * the map, destroy() takes it off the map.
 */
package com.amap.api.maps.model;

import android.view.View;

import java.util.List;

public final class Marker {
	private final List<Marker> map;
	private final View view;
	private LatLng position;
	private final BitmapDescriptor icon;

	/** Made by AMap: map is the list of markers it shows, view the map's view. */
	public Marker(MarkerOptions options, List<Marker> map, View view) {
		this.map = map;
		this.view = view;
		position = options.position;
		icon = options.icon;
	}

	public void setPosition(LatLng position) {
		this.position = position;
		view.invalidate();
	}

	public LatLng getPosition() {
		return position;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	public void destroy() {
		map.remove(this);
		view.invalidate();
	}
}
