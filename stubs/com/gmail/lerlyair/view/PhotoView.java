/*
 * Stand-in for the PhotoView widget of com.gmail.lerlyair.view (a zoomable ImageView): a plain
 * ImageView; the app only sets its picture, background and size.
 */
package com.gmail.lerlyair.view;

import android.content.Context;
import android.widget.ImageView;

public class PhotoView extends ImageView {
	public PhotoView(Context context) {
		super(context);
	}
}
