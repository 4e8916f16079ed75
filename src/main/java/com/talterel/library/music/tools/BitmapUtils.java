/*
 * Decodes in two passes: first the bounds only, to learn the size, then the pixels with a sample
 * size picked from that.
 */
package com.talterel.library.music.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Downsampled decoding of image files and bytes: the decoder skips pixels (inSampleSize) so the
 * result is about the requested size, not the full picture.
 */
public class BitmapUtils {

	/**
	 * Decodes the file at path to about width x height; 0 for either keeps the full size. Returns
	 * null if the file is missing or is not an image.
	 */
	public static Bitmap compressImageFromFile(String path, int width, int height) {
		return decode(null, path, width, height);
	}

	/**
	 * As compressImageFromFile, for an image held in memory.
	 */
	public static Bitmap compressImage(byte[] data, int width, int height) {
		return decode(data, null, width, height);
	}

	private static Bitmap decode(byte[] data, String path, int width, int height) {
		// When both are given the bytes win; when neither is given the result is null.
		if (data == null && path == null) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		decode(data, path, opts);
		// A bounds-only decode returns no bitmap but fills outWidth and outHeight; values of 0 or
		// less mean the input is not an image.
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		// The larger ratio wins: a 3264x2448 photo asked for at 480x800 gets 3264 / 480 = 6.
		int sample = 1;
		if (width > 0 && height > 0) {
			// A picture smaller than asked gives ratios of 0, which are raised to 1. The decoder
			// rounds a value that is not a power of two down, so 6 gives 4 and a 3264x2448 photo
			// becomes 816x612.
			sample = Math.max(1, Math.max(opts.outWidth / width, opts.outHeight / height));
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return decode(data, path, opts);
	}

	private static Bitmap decode(byte[] data, String path, BitmapFactory.Options opts) {
		if (data != null) {
			return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		}
		return BitmapFactory.decodeFile(path, opts);
	}
}
