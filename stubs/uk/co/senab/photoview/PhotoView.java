/*
 * Stand-in for uk.co.senab.photoview.PhotoView (a zoomable ImageView): a plain ImageView whose
 * single tap (a click) is reported to the OnPhotoTapListener with the tap's place as fractions
 * (0..1) of the view's width and height.
 */
package uk.co.senab.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class PhotoView extends ImageView {
	private PhotoViewAttacher.OnPhotoTapListener mPhotoTapListener;
	private float mTapX = 0.5f;
	private float mTapY = 0.5f;

	public PhotoView(Context context) {
		super(context);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
		mPhotoTapListener = listener;
		setClickable(listener != null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && getWidth() > 0 && getHeight() > 0) {
			// Fractions of the whole view here, unlike PhotoView, whose attacher measures a tap
			// against the displayed image's rectangle.
			mTapX = event.getX() / getWidth();
			mTapY = event.getY() / getHeight();
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean performClick() {
		boolean handled = super.performClick();
		if (mPhotoTapListener != null) {
			mPhotoTapListener.onPhotoTap(this, mTapX, mTapY);
			return true;
		}
		return handled;
	}
}
