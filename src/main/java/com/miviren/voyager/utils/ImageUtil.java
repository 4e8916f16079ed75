/*
 * Two helpers that differ only in what they pass to processShowBitmap: a target size with no
 * rounding, or the bitmap's own size with a corner radius.
 */
package com.miviren.voyager.utils;

import android.graphics.Bitmap;

import com.talterel.library.music.tools.DrawableTactics;

/**
 * Scaling and rounding, done by DrawableTactics.processShowBitmap.
 */
public class ImageUtil {

	/**
	 * A width x height copy; a bitmap of another shape is centre-cropped to it. A size of 0 or less
	 * returns the bitmap unchanged.
	 */
	public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
		return DrawableTactics.processShowBitmap(bitmap, width, height, 0);
	}

	/**
	 * A copy with corners rounded by roundPx pixels.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int roundPx) {
		if (bitmap == null) {
			return null;
		}
		// Passing the bitmap's own width and height leaves its shape as it is, so only the corners
		// change. Null is checked first because the size is read from the bitmap.
		return DrawableTactics.processShowBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), roundPx);
	}
}
