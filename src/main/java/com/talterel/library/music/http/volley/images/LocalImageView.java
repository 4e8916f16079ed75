/*
 * A NetworkImageView meant for ImageCacheManager's loader, so the url it is given is read as a
 * local file, with a way to clear it.
 */
package com.talterel.library.music.http.volley.images;

import android.content.Context;

import com.android.volley.toolbox.NetworkImageView;

/**
 * A NetworkImageView for pictures on this device: give it a file path and
 * ImageCacheManager.getInstance().getImageLoader().
 */
public class LocalImageView extends NetworkImageView {

	public LocalImageView(Context context) {
		super(context);
	}

	/**
	 * Drops the current path (cancelling its load) so the view shows its default image, or nothing.
	 */
	public void clearUrlImage() {
		// With a null url, NetworkImageView cancels the pending load before it uses the loader, so
		// a null loader is not a problem here.
		setImageUrl(null, null);
	}
}
