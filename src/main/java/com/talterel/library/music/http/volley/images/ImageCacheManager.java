/*
 * Gives out a Volley ImageLoader whose request "urls" are file paths. A RequestQueue with no disk
 * cache reads each file through LocalFileNetwork instead of HTTP, and the decoded bitmaps are kept
 * in an LruCache sized to an eighth of the app's memory class. init builds all of this and must
 * run before getImageLoader, which returns null until then.
 */
package com.talterel.library.music.http.volley.images;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Network;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NoCache;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Holds the ImageLoader for pictures on this device: its "urls" are file paths, read from the file
 * system (not the network) and kept, decoded at the size asked for, in a memory cache of an eighth
 * of the app's memory.
 */
public class ImageCacheManager {

	private static ImageCacheManager mInstance;
	private RequestQueue mRequestQueue;
	private ImageLoader mImageLoader;

	public static ImageCacheManager getInstance() {
		if (mInstance == null) {
			mInstance = new ImageCacheManager();
		}
		return mInstance;
	}

	/**
	 * Must run (once, from the application) before getImageLoader; a later call replaces the loader.
	 */
	public void init(Context context) {
		if (mRequestQueue != null) {
			mRequestQueue.stop();
		}
		// The memory class is in megabytes: 64 gives 64 * 1024 * 1024 / 8 = 8,388,608 bytes.
		int memoryClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
		final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(memoryClass * 1024 * 1024 / 8) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Counting bytes keeps the limit in bytes. A 480 x 800 ARGB_8888 bitmap takes 1920
				// * 800 = 1,536,000, so five fit in the 8 MB above.
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
		// NoCache keeps no copy of the bytes, so every memory miss reads the file again.
		mRequestQueue = new RequestQueue(new NoCache(), new LocalFileNetwork());
		// A queue built directly has to be started, or its requests are never handled.
		mRequestQueue.start();
		// ImageLoader's cache keys include the requested size, so one path asked for at two sizes
		// is held twice.
		mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
			@Override
			public Bitmap getBitmap(String url) {
				return cache.get(url);
			}

			@Override
			public void putBitmap(String url, Bitmap bitmap) {
				cache.put(url, bitmap);
			}
		});
	}

	public ImageLoader getImageLoader() {
		return mImageLoader;
	}

	/**
	 * Answers a request with the bytes of the file its url names.
	 */
	private static class LocalFileNetwork implements Network {
		@Override
		public NetworkResponse performRequest(Request<?> request) throws VolleyError {
			try {
				// The url is opened as a path, so an http address fails with an IOException and
				// reaches the loader as a VolleyError.
				InputStream in = new FileInputStream(request.getUrl());
				try {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
					}
					// This constructor gives status 200 with no headers.
					return new NetworkResponse(out.toByteArray());
				} finally {
					// Closed in finally, so the stream is released even when a read throws.
					in.close();
				}
			} catch (IOException e) {
				throw new VolleyError(e);
			}
		}
	}
}
