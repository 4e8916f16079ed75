/*
 * Encodes a bitmap for upload as text.
 */
package com.miviren.voyager.utils;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class BaseUtil {

	/**
	 * The bitmap as a JPEG in Base64 (one line), the form the server takes for headImageData.
	 */
	public static String bitmaptoString(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// JPEG drops any transparency. Base64 then turns each 3 bytes into 4 characters, so 30000
		// JPEG bytes become 40000 characters.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}
}
