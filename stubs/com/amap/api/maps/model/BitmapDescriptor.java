/*
 * Stand-in for AMap's BitmapDescriptor: a marker's picture, either a drawable resource of the
 * app or a bitmap already drawn.
 */
package com.amap.api.maps.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapDescriptor {
	private final int resId;
	private Bitmap bitmap;

	BitmapDescriptor(int resId, Bitmap bitmap) {
		this.resId = resId;
		this.bitmap = bitmap;
	}

	/** The picture, decoded from the app's resources the first time for a resource. */
	public Bitmap getBitmap(Resources res) {
		if (bitmap == null && resId != 0) {
			bitmap = BitmapFactory.decodeResource(res, resId);
		}
		return bitmap;
	}
}
