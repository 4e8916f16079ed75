/*
 * Rounds a bitmap's corners by calling ImageUtil, so a null bitmap gives null.
 */
package com.miviren.voyager.utils;

import android.graphics.Bitmap;

public class PicUtils {

	/** Same as ImageUtil.getRoundedCornerBitmap. */
	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
		return ImageUtil.getRoundedCornerBitmap(bitmap, pixels);
	}
}
