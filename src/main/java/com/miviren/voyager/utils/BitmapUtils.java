/*
 * Thin wrappers that pass byte arrays or file paths to the library decoder, with 0, 0 standing for
 * no size limit. They also write a bitmap to a JPEG file. Callers pick the overload that matches
 * their source and whether they need the picture downsampled.
 */
package com.miviren.voyager.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Decoding goes through the library's BitmapUtils; every getBitmap returns null when there is no
 * image.
 */
public class BitmapUtils {

	/** Full size. */
	public static Bitmap getBitmap(byte[] data) {
		return com.talterel.library.music.tools.BitmapUtils.compressImage(data, 0, 0);
	}

	/** Downsampled to about width x height. */
	public static Bitmap getBitmap(byte[] data, int width, int height) {
		return com.talterel.library.music.tools.BitmapUtils.compressImage(data, width, height);
	}

	/** Full size. */
	public static Bitmap getBitmap(String path) {
		return com.talterel.library.music.tools.BitmapUtils.compressImageFromFile(path, 0, 0);
	}

	/** Downsampled to about width x height. */
	public static Bitmap getBitmap(String path, int width, int height) {
		return com.talterel.library.music.tools.BitmapUtils.compressImageFromFile(path, width, height);
	}

	public static Bitmap decodeFile1(File file) {
		// Decodes the file at full size through the path overload.
		return getBitmap(file.getAbsolutePath());
	}

	/**
	 * Writes the bitmap to path as a JPEG, creating its folder (e.g. /sdcard/ontheway) if needed.
	 */
	public static void saveBitmap(Bitmap bitmap, String path) {
		File file = new File(path);
		// Creates any missing parent folders before the file is opened, because FileOutputStream
		// fails if the folder does not exist.
		file.getParentFile().mkdirs();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (IOException e) {
			// Failures are only logged. The caller gets no sign that the file was not written.
			e.printStackTrace();
		} finally {
			// The stream is closed in finally, so the file handle is released even when compress
			// throws.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
