/*
 * Gives every subclass activity the shared ImageLoader instance as imageLoader.
 */
package com.miviren.voyager;

import android.app.Activity;

import com.nostra13.universalimageloader.core.ImageLoader;

public abstract class BaseActivity1 extends Activity {
	protected ImageLoader imageLoader = ImageLoader.getInstance();

}
