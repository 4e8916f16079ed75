/*
 * Holds what an image fetcher needs: the context, the target size in pixels, a placeholder bitmap
 * and an ImageCache. Callers build it, then call setLoadingImage and addImageCache before use.
 */
package com.miviren.voyager.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.FragmentManager;

/**
 * Fetches images at imageSize pixels, showing the loading image meanwhile and keeping them in its
 * ImageCache.
 */
public class ImageFetcher {
	private Context context;
	private int imageSize;
	private Bitmap loadingBitmap;
	private ImageCache imageCache;

	public ImageFetcher(Context context, int imageSize) {
		this.context = context;
		this.imageSize = imageSize;
	}

	public void setLoadingImage(int resId) {
		// The placeholder is decoded once at its full resource size and kept.
		loadingBitmap = BitmapFactory.decodeResource(context.getResources(), resId);
	}

	/**
	 * The cache lives as long as this fetcher; fragmentManager is not needed for that.
	 */
	public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams cacheParams) {
		// Each call replaces the previous cache, along with the bitmaps it held.
		imageCache = new ImageCache(cacheParams);
	}
}
