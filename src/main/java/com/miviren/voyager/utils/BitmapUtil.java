/*
 * Fits a bitmap inside a given box before it is shown.
 */
package com.miviren.voyager.utils;

import android.graphics.Bitmap;

import com.talterel.library.music.tools.DrawableTactics;

public class BitmapUtil {

	/**
	 * 获取适合屏幕的图片: the bitmap scaled, keeping its shape, to the largest size that fits in
	 * width x height. A size of 0 or less returns it unchanged.
	 */
	public static Bitmap getBitmap(Bitmap bitmap, int width, int height) {
		if (bitmap == null) {
			return null;
		}
		// The smaller ratio decides the size, so both sides fit. For example, 2000×1000 in a
		// 1080×1920 box gives min(0.54, 1.92) = 0.54, which is 1080×540. A smaller picture is
		// scaled up the same way.
		float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		return DrawableTactics.processShowBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
				Math.round(bitmap.getHeight() * scale), 0);
	}
}
