/*
 * Stand-in for AMap's CameraPosition: how close the map looks (zoom).
 */
package com.amap.api.maps.model;

public final class CameraPosition {
	public float zoom;
}
