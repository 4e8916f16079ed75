/*
 * Holds decoded bitmaps in an LRU memory cache and names a folder for disk copies. Both are sized
 * and placed by an ImageCacheParams built before the cache. Memory size is counted in kilobytes on
 * both sides: the limit from the params and the per-bitmap size from sizeOf. Disk file names come
 * from an MD5 hash of the URL.
 */
package com.miviren.voyager.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

import java.io.File;

/**
 * Memory and disk cache of an ImageFetcher, sized by its ImageCacheParams.
 */
public class ImageCache {
	private LruCache<String, Bitmap> memoryCache;
	private File diskCacheDir;

	ImageCache(ImageCacheParams params) {
		memoryCache = new LruCache<String, Bitmap>(params.memCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Counts kilobytes so the total matches memCacheSize. For example, a 100×100
				// ARGB_8888 bitmap is 400 × 100 / 1024 = 39. Integer division makes a bitmap under
				// 1 KB count as 0.
				return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
			}
		};
		diskCacheDir = params.diskCacheDir;
		// Creates the folder under the app cache directory if it is missing. The return value is
		// not checked.
		diskCacheDir.mkdirs();
	}

	/**
	 * A file name for the url: the same url always gives the same name.
	 */
	public static String hashKeyForDisk(String key) {
		return new Md5FileNameGenerator().generate(key);
	}

	public static class ImageCacheParams {
		/** In kilobytes. */
		int memCacheSize = 5 * 1024;
		File diskCacheDir;

		public ImageCacheParams(Context context, String diskCacheDirectoryName) {
			diskCacheDir = new File(context.getCacheDir(), diskCacheDirectoryName);
		}

		/**
		 * The memory cache takes this share (e.g. 0.25f) of the memory the app may use.
		 */
		public void setMemCacheSizePercent(float percent) {
			// maxMemory is in bytes, so dividing by 1024 gives kilobytes. For example, 0.25 of 64
			// MB (67108864) gives 16384 KB.
			memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
		}
	}
}
