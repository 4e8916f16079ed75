/*
 * Converts between dp and pixels using the display density, rounding to the nearest int.
 */
package com.miviren.voyager.utils;

import android.content.Context;

public class DensityUtil {
	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dpValue) {
		if(context==null){
			return (int) dpValue;
		}
		final float scale = context.getResources().getDisplayMetrics().density;
		// Example: density 1.5 and 10 dp give 15.5, which is truncated to 15; a null context
		// returns the value cast without scaling.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	public static int px2dip(Context context, float pxValue) {
		if(context == null){
			return (int) pxValue;
		}
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}
}
