/*
 * Stand-in for uk.co.senab.photoview.PhotoViewAttacher: only its tap listener interface, which
 * PhotoView reports single taps to.
 */
package uk.co.senab.photoview;

import android.view.View;

public class PhotoViewAttacher {
	public interface OnPhotoTapListener {
		void onPhotoTap(View view, float x, float y);
	}
}
