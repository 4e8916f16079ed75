/*
 * Avatar and upload helpers that hand their bitmap work to DrawableTactics and BitmapUtils.
 */
package com.miviren.voyager.utils;

import android.graphics.Bitmap;

import com.talterel.library.music.tools.DrawableTactics;

public class ImageHelper {

	/**
	 * Round avatar: the middle square of the bitmap, cut to a circle.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		// The radius is half the side, so the rounding makes a full circle. A 300 x 200 bitmap
		// gives side 200 and radius 100.
		return DrawableTactics.processShowBitmap(bitmap, side, side, side / 2);
	}

	/**
	 * A local picture downsampled to about 480 x 800; null if it cannot be read.
	 */
	public static Bitmap compressImageFromFile(String path) {
		return BitmapUtils.getBitmap(path, 480, 800);
	}
}
