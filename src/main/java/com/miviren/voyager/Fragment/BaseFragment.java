/*
 * Gives every subclass fragment one shared Universal Image Loader instance, fetched once when this
 * class loads.
 */
package com.miviren.voyager.Fragment;

import android.support.v4.app.Fragment;

import com.nostra13.universalimageloader.core.ImageLoader;

public class BaseFragment extends Fragment {
	protected static ImageLoader imageLoader = ImageLoader.getInstance();
}
