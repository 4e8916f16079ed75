/*
 * A picture picker built with AndroidAnnotations. init lists image paths, newest first, from
 * MediaStore. If that finds nothing, it walks the public Pictures folder instead. The grid then
 * shows the list, and taps change the selection list, which never holds more than mMaxSe entries.
 * The preview screen gets a copy of the selection and the start index. Its result either replaces
 * the selection and shows it again, or replaces it and ends the picker at once.
 */
package com.miviren.voyager.photoselection;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.miviren.voyager.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;

/**
 * Photo picker: a grid of the local images with check marks. A tap on a picture opens
 * PhotoPreviewActivity; the confirm button returns RESULT_OK with "Selection", the absolute paths
 * of at most mMaxSe checked pictures.
 */
@EActivity(R.layout.activity_photoselection_grid)
@WindowFeature(Window.FEATURE_NO_TITLE)
public class PhotoSelectionActivity extends Activity {
	static final int REQUEST_PREVIEW = 1;
	@Extra
	int mMaxSe;
	@ViewById(R.id.gvPhotos)
	GridView mGridView;
	@ViewById(R.id.txSelect)
	TextView txSelect;

	private ArrayList<String> mPaths;
	/**
	 * Kept in the order the pictures were checked, and returned in that order.
	 */
	private ArrayList<String> mSelection = new ArrayList<String>();
	private PhotoAdapter mAdapter;
	private DisplayImageOptions options;

	/**
	 * Runs after the extras are injected and before the views exist. mPaths and options must be
	 * ready before initView builds the adapter.
	 */
	@AfterInject
	void init() {
		mPaths = new ArrayList<String>();
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String path = cursor.getString(0);
				// MediaStore can still list files that were deleted, so only paths that point to a
				// real file are kept.
				if (path != null && new File(path).isFile()) {
					mPaths.add(path);
				}
			}
			cursor.close();
		}
		// Without a media index, the pictures folder is read directly, newest first.
		if (mPaths.isEmpty()) {
			ArrayList<File> files = new ArrayList<File>();
			collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), files);
			Collections.sort(files, new Comparator<File>() {
				@Override
				public int compare(File a, File b) {
					// Compares b with a to sort newest first. Long.compareTo avoids the overflow
					// that subtracting two long times cast to int could cause.
					return Long.valueOf(b.lastModified()).compareTo(a.lastModified());
				}
			});
			for (File f : files) {
				mPaths.add(f.getAbsolutePath());
			}
		}
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.loading_pic)
				.showImageOnFail(R.drawable.loading_pic)
				.cacheInMemory(true).considerExifParams(true).build();
	}

	/**
	 * Walks folders depth first and adds image files to out. A null folder, or one listFiles
	 * cannot read, is skipped without error.
	 */
	private static void collect(File dir, ArrayList<File> out) {
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				collect(f, out);
			} else if (f.getName().toLowerCase().matches(".*\\.(jpe?g|png|gif|bmp|webp)")) {
				out.add(f);
			}
		}
	}

	@AfterViews
	void initView() {
		mAdapter = new PhotoAdapter();
		mGridView.setAdapter(mAdapter);
		showCount();
	}

	private void showCount() {
		// Shows the count as checked against the maximum, for example 3 of 9.
		txSelect.setText(getString(R.string.sty_photo_select, mSelection.size(), mMaxSe));
	}

	/** Checks or unchecks one picture; more than mMaxSe cannot be checked. */
	private void toggle(String path) {
		if (mSelection.contains(path)) {
			mSelection.remove(path);
		} else if (mSelection.size() >= mMaxSe) {
			Toast.makeText(this, R.string.a_photo_max, Toast.LENGTH_SHORT).show();
			return;
		} else {
			mSelection.add(path);
		}
		mAdapter.notifyDataSetChanged();
		showCount();
	}

	@Click({ R.id.ivBack, R.id.txSelect })
	void clickButton(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			onBackPressed();
			break;
		case R.id.txSelect:
			finishWithSelection();
			break;
		default:
			break;
		}
	}

	private void finishWithSelection() {
		Intent data = new Intent();
		// The list may be empty if nothing was checked. The caller still gets RESULT_OK.
		data.putStringArrayListExtra("Selection", mSelection);
		setResult(RESULT_OK, data);
		finish();
	}

	/** The preview returns the changed selection: confirmed (OK) or only browsed (back). */
	@OnActivityResult(REQUEST_PREVIEW)
	void onPreviewResult(int resultCode, Intent data) {
		// A missing or null list keeps this screen's own selection. A returned list replaces it
		// completely, including pictures unchecked in the preview.
		if (data != null && data.getStringArrayListExtra("Selection") != null) {
			mSelection = data.getStringArrayListExtra("Selection");
		}
		if (resultCode == RESULT_OK) {
			finishWithSelection();
		} else {
			mAdapter.notifyDataSetChanged();
			showCount();
		}
	}

	private class PhotoAdapter extends BaseAdapter {
		/**
		 * Each cell is a square one third of the screen width. For example, 1080 px gives 360 px
		 * cells.
		 */
		private final int size = getResources().getDisplayMetrics().widthPixels / 3;

		@Override
		public int getCount() {
			return mPaths.size();
		}

		@Override
		public Object getItem(int position) {
			return mPaths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.photo_selection_item, parent, false);
				// Size is set only on a new view. Recycled views already have it.
				convertView.setLayoutParams(new AbsListView.LayoutParams(size, size));
			}
			final String path = mPaths.get(position);
			ImageView thumb = (ImageView) convertView.findViewById(R.id.photoThumb);
			ImageView check = (ImageView) convertView.findViewById(R.id.photoCheck);
			ImageLoader.getInstance().displayImage("file://" + path, thumb, options);
			check.setImageResource(mSelection.contains(path) ? R.drawable.photo_check_c : R.drawable.photo_check_n);
			// Listeners are set again on every bind, because a recycled cell must act on its
			// current path and position, not an old one.
			check.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toggle(path);
				}
			});
			thumb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PhotoPreviewActivity_.intent(PhotoSelectionActivity.this).mPaths(mPaths)
							.mSelection(new ArrayList<String>(mSelection)).mIndex(position).mMaxSe(mMaxSe)
							.startForResult(REQUEST_PREVIEW);
				}
			});
			return convertView;
		}
	}
}
