/*
 * Full-screen pager that previews photo paths and lets the user toggle which are selected, up to
 * mMaxSe. The launching Intent supplies the paths, the current selection, the start index and the
 * limit. init builds a pool of six PhotoViews and reads the screen size, then initView wires up
 * the adapter and the page listener. The page listener and the check button keep the check icon in
 * step with whether the current path is in mSelection. Both exits return the edited selection
 * under "Selection": txSelect with RESULT_OK, back with RESULT_CANCELED.
 */
package com.miviren.voyager.photoselection;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.gmail.lerlyair.view.PhotoView;
import com.miviren.voyager.R;
import com.talterel.library.music.tools.BitmapUtils;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;

@EActivity(R.layout.activity_photopreview_main)
@WindowFeature(Window.FEATURE_NO_TITLE)
public class PhotoPreviewActivity extends Activity {
	private Context mContext;
	/**
	 * AndroidAnnotations injects these extras from the launching Intent before init runs.
	 */
	@Extra
	ArrayList<String> mPaths;
	/**
	 * Edited in place as photos are toggled; when null, the check button does nothing.
	 */
	@Extra
	ArrayList<String> mSelection;
	/**
	 * The page currently shown; onPageSelected keeps it current, and the check button acts on
	 * mPaths.get(mIndex).
	 */
	@Extra
	int mIndex;
	@Extra
	int mMaxSe;
	@ViewById(R.id.vpPhoto)
	ViewPager mViewPager;
	@ViewById(R.id.txSe)
	TextView txSe;
	@ViewById(R.id.txSelect)
	TextView txSelect;
	private int mWinW;

	private int mWinH;
	/**
	 * Reused by position modulo its length, so page 7 shares a view with page 1.
	 */
	private View[] mViews;

	@AfterInject
	void init() {
		mContext = this;
		// With no paths, the view pool and screen size are left unset.
		if (null == mPaths || mPaths.isEmpty()) {
			return;
		}
		// a fixed pool of views, reused by the pager
		mViews = new View[6];

		DisplayMetrics dm = new DisplayMetrics();
		// The screen size in pixels is passed to the bitmap loader as the target size for each
		// page.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mWinW = dm.widthPixels;
		mWinH = dm.heightPixels;
		for (int i = 0; i < mViews.length; i++) {
			PhotoView pv = new PhotoView(this);
			pv.setBackgroundColor(Color.BLACK);
			pv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			mViews[i] = pv;
		}

	}

	@AfterViews
	void initView() {
		mViewPager.setAdapter(new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public int getCount() {

				return mPaths.size();
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Removes the pooled view for this slot; the same view is later re-added for
				// another position with the same remainder.
				container.removeView(mViews[position % mViews.length]);
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Each time a page is instantiated, its file is decoded again into the pooled
				// view, replacing that view's previous bitmap.
				PhotoView pv = (PhotoView) mViews[position % mViews.length];
				Bitmap bitmap = BitmapUtils.compressImageFromFile(mPaths.get(position), mWinW, mWinH);
				pv.setImageBitmap(bitmap);
				container.addView(pv);
				return pv;
			}
		});
		OnPageChangeListener listener = new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				mIndex = position;
				Drawable img;
				// Filled icon when the shown path is already selected, empty icon otherwise.
				if (null != mSelection && mSelection.contains(mPaths.get(mIndex))) {
					img = getResources().getDrawable(R.drawable.photo_check_c);
				} else {
					img = getResources().getDrawable(R.drawable.photo_check_n);
				}

				// setCompoundDrawables draws using the drawable's bounds, so they must be set,
				// here to 30 by 30 pixels.
				img.setBounds(0, 0, 30, 30);
				txSe.setCompoundDrawables(img, null, null, null);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		};
		mViewPager.setOnPageChangeListener(listener);
		// If mIndex is 0 this fires no page change, so the check icon for the first page is
		// set directly below.
		mViewPager.setCurrentItem(mIndex);
		if (mIndex == 0 && !mPaths.isEmpty()) {
			listener.onPageSelected(0);
		}
		// Shows the selected count against the limit, for example 2 and 9.
		txSelect.setText(getString(R.string.sty_photo_select, mSelection.size(), mMaxSe));
	}

	@Click({ R.id.ivBack, R.id.txSelect, R.id.txSe })
	void clickButton(View v) {
		Drawable img;
		switch (v.getId()) {
		case R.id.ivBack:
			onBackPressed();
			break;
		case R.id.txSelect:
			Intent data = new Intent();
			data.putStringArrayListExtra("Selection", mSelection);
			setResult(RESULT_OK, data);
			finish();
			break;
		case R.id.txSe:
			if (null != mSelection) {
				// Toggles the current path: a selected path is removed; otherwise it is added
				// unless the limit has been reached.
				if (mSelection.contains(mPaths.get(mIndex))) {
					mSelection.remove(mPaths.get(mIndex));
					img = getResources().getDrawable(R.drawable.photo_check_n);
				} else {
					// At the limit, for example 9 of 9, only a toast appears and the icon and
					// count stay unchanged.
					if (mSelection.size() >= mMaxSe) {
						Toast.makeText(mContext, R.string.a_photo_max, Toast.LENGTH_SHORT).show();
						return;
					}
					mSelection.add(mPaths.get(mIndex));
					img = getResources().getDrawable(R.drawable.photo_check_c);
				}
				img.setBounds(0, 0, 30, 30);
				txSe.setCompoundDrawables(img, null, null, null);
				txSelect.setText(getString(R.string.sty_photo_select, mSelection.size(), mMaxSe));
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back still returns the edited selection, but with RESULT_CANCELED rather than the
		// confirm result.
		Intent data = new Intent();
		data.putStringArrayListExtra("Selection", mSelection);
		setResult(RESULT_CANCELED, data);
		super.onBackPressed();
	}
}
