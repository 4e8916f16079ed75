/*
 * Center-crops a bitmap to a target size, optionally rounds its corners, and shows it on a view.
 * The two show methods run processShowBitmap in an AsyncTask and then set the result as background
 * or image on the UI thread. The view overload waits for the view to get a size; the public
 * overload takes the size directly. Both overloads draw through buildBitmap into a new ARGB_8888
 * bitmap, and on OutOfMemoryError they return the original bitmap unchanged.
 */
package com.talterel.library.music.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class DrawableTactics {

	/**
	 * 显示图片(用在Layout中background属性)<br>
	 * 注意这里不会自己Recycle这张图片
	 */
	@SuppressWarnings("deprecation")
	public static void showDrawableFromBg(final View view, final Bitmap bmp, final int roundPixels) {
		new AsyncTask<Object, Integer, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Object... arg0) {
				return processShowBitmap(view, bmp, roundPixels);
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				// result is null only when bmp was null, because processShowBitmap otherwise
				// returns either a new bitmap or the original one.
				if (view != null && result != null) {
					view.setBackgroundDrawable(new BitmapDrawable(result));
				}
			};
		}.execute(bmp);
	}

	/**
	 * 显示图片(用在Layout中src属性)<br>
	 * 注意这里不会自己Recycle这张图片
	 */
	public static void showDrawableFromSrc(final ImageView view, final Bitmap bmp, final int roundPixels) {
		new AsyncTask<Object, Integer, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Object... arg0) {
				return processShowBitmap(view, bmp, roundPixels);
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				if (view != null && result != null) {
					view.setImageBitmap(result);
				}
			};
		}.execute(bmp);
	}

	private static Bitmap processShowBitmap(View view, Bitmap bmp, int roundPixels) {
		if (view == null || bmp == null) {
			return bmp;
		}

		Rect src = new Rect();
		Rect dst = new Rect();
		int vw = view.getWidth();
		int vh = view.getHeight();
		int fre = 0;
		// While the view has no size, polls up to 10 times, 200 ms apart, falling back to the
		// layout params; negative params such as MATCH_PARENT or WRAP_CONTENT fail the check below
		// and leave the bitmap uncropped.
		while ((vw <= 0 || vh <= 0) && fre < 10) {
			try {
				Thread.sleep(200);
				vw = view.getWidth();
				vh = view.getHeight();
				vw = vw > 0 ? vw : ((ViewGroup.LayoutParams) view.getLayoutParams()).width;
				vh = vh > 0 ? vh : ((ViewGroup.LayoutParams) view.getLayoutParams()).height;
				fre++;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if (vw > 0 && vh > 0) {
			float vr = (float) vw / (float) vh;
			dst.left = 0;
			dst.top = 0;
			dst.right = vw;
			dst.bottom = vh;
			int bw = bmp.getWidth();
			int bh = bmp.getHeight();
			float br = (float) bw / (float) bh;
			int x = 0;
			int y = 0;
			// If the view's ratio is wider, the full bitmap width is kept and a centered band is
			// cut: a 200x100 view and a 400x400 bitmap give scale 0.5, band height 200, y 100, so
			// src is 0,100 to 400,300.
			if (vr > br) {
				float scale = (float) vw / (float) bw;
				vh = (int) ((float) vh / scale);
				y = (bh - vh) / 2;
				vw = bw;
			} else {
				float scale = (float) vh / (float) bh;
				vw = (int) ((float) vw / scale);
				x = (bw - vw) / 2;
				vh = bh;
			}
			src.left = x;
			src.right = x + vw;
			src.top = y;
			src.bottom = y + vh;
			try {
				// dst still holds the view size, because vw and vh were overwritten with source
				// sizes above.
				bmp = buildBitmap(bmp, roundPixels, src, dst, dst.right, dst.bottom);
			} catch (OutOfMemoryError e) {
				Log.w("DrawableTactics", "Bitmap is no treatment", e);
			}
		}
		return bmp;
	}

	/**
	 * Same crop as the view overload, but with the size given; a zero or negative width or height
	 * returns the bitmap as is.
	 */
	public static Bitmap processShowBitmap(Bitmap bmp, int witch, int heigth, int roundPixels) {
		if (bmp == null) {
			return bmp;
		}

		Rect src = new Rect();
		Rect dst = new Rect();
		int vw = witch;
		int vh = heigth;
		if (vw > 0 && vh > 0) {
			float vr = (float) vw / (float) vh;
			dst.left = 0;
			dst.top = 0;
			dst.right = vw;
			dst.bottom = vh;
			int bw = bmp.getWidth();
			int bh = bmp.getHeight();
			float br = (float) bw / (float) bh;
			int x = 0;
			int y = 0;
			if (vr > br) {
				float scale = (float) vw / (float) bw;
				vh = (int) ((float) vh / scale);
				y = (bh - vh) / 2;
				vw = bw;
			} else {
				float scale = (float) vh / (float) bh;
				vw = (int) ((float) vw / scale);
				x = (bw - vw) / 2;
				vh = bh;
			}
			src.left = x;
			src.right = x + vw;
			src.top = y;
			src.bottom = y + vh;
			try {
				bmp = buildBitmap(bmp, roundPixels, src, dst, dst.right, dst.bottom);
			} catch (OutOfMemoryError e) {
				Log.w("DrawableTactics", "Bitmap is no treatment", e);
			}
		}
		return bmp;
	}

	/**
	 * With roundPixels above zero, it first draws an opaque rounded rectangle, and SRC_IN then
	 * keeps bitmap pixels only inside it, so the corners stay transparent; otherwise srcRect is
	 * simply scaled over the whole output.
	 */
	private static Bitmap buildBitmap(Bitmap bitmap, int roundPixels, Rect srcRect, Rect destRect, int width, int height) {
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final Paint paint = new Paint();
		final RectF destRectF = new RectF(destRect);

		paint.setAntiAlias(true);
		if (roundPixels > 0) {
			canvas.drawARGB(0, 0, 0, 0);
			paint.setColor(0xff000000);
			canvas.drawRoundRect(destRectF, (float) roundPixels, (float) roundPixels, paint);

			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		}
		canvas.drawBitmap(bitmap, srcRect, destRectF, paint);
		return output;
	}
}
