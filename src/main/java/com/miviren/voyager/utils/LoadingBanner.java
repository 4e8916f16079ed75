/*
 * Shows a remote banner in an ImageView through Universal Image Loader's shared ImageLoader. One
 * placeholder stands for loading, an empty url and failure alike, and failures are logged under
 * the owning class's simple name. ImageLoader must have been initialised before showImageAsyn
 * runs.
 */
package com.miviren.voyager.utils;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Loads banner pictures into their views in the background, through the app's ImageLoader.
 */
public class LoadingBanner {
	private String tag;

	/** owner names the screen in the log. */
	public LoadingBanner(Class<?> owner) {
		tag = owner.getSimpleName();
	}

	/**
	 * Shows defaultResId (none if 0) until the picture at url has arrived, and if it cannot be had.
	 */
	public void showImageAsyn(ImageView imageView, String url, int defaultResId) {
		// The options are built again on every call. Caching in memory and on disk lets a banner
		// that was already loaded appear again without a download.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultResId)
				.showImageForEmptyUri(defaultResId)
				.showImageOnFail(defaultResId)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
		ImageLoader.getInstance().displayImage(url, imageView, options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				// Only failures are logged; a cancelled load passes through silently.
				Log.w(tag, "Banner not loaded: " + imageUri);
			}
		});
	}
}
