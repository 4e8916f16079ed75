/*
 * Reads the photo list, start index and text from the intent. A PagerAdapter then builds one
 * ImageView per page and loads its photo through ImageLoader. A page-change listener keeps the
 * "n/total" counter in step with the pager.
 */
package com.miviren.voyager;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Full-screen pager over the image URLs in "photos", starting at "i", with the log text
 * ("logContent") under it. A tap on an image closes the pager.
 */
public class ImagePagerActivity extends BaseActivity1 {
	private ArrayList<String> photos;
	private TextView mIndexTV;
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.image_pager);
		OnthewayApp.add(this);
		photos = getIntent().getStringArrayListExtra("photos");
		// A missing list becomes an empty one, so the adapter and the counter still work with zero
		// pages.
		if (photos == null) {
			photos = new ArrayList<String>();
		}
		int start = getIntent().getIntExtra("i", 0);
		String logContent = getIntent().getStringExtra("logContent");
		// The same placeholder shows while loading, for an empty URL and on failure. Images are
		// cached in memory and on disk and turned by their EXIF orientation.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.loading_pic)
				.showImageForEmptyUri(R.drawable.loading_pic)
				.showImageOnFail(R.drawable.loading_pic)
				.cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).build();
		mIndexTV = (TextView) findViewById(R.id.imagePagerIndex);
		TextView contentTV = (TextView) findViewById(R.id.imagePagerContent);
		if (logContent != null && !"".equals(logContent)) {
			contentTV.setText(logContent);
		} else {
			contentTV.setVisibility(View.GONE);
		}
		ViewPager pager = (ViewPager) findViewById(R.id.imagePager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return photos.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the ImageView itself as the page key, so this test is a
				// plain identity check.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView iv = new ImageView(ImagePagerActivity.this);
				iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				container.addView(iv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				ImageLoader.getInstance().displayImage(photos.get(position), iv, options);
				return iv;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Pages the pager drops are taken out of the container, so only the pages it keeps
				// near the current one stay built.
				container.removeView((View) object);
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndex(position);
			}
		});
		// A start index out of range is ignored, and the pager stays on page 0.
		if (start >= 0 && start < photos.size()) {
			pager.setCurrentItem(start);
		}
		// onPageSelected does not fire when the pager opens on page 0, so the counter is set here
		// by hand. With 5 photos and start 2, it shows 3/5.
		showIndex(pager.getCurrentItem());
	}

	private void showIndex(int position) {
		mIndexTV.setText((position + 1) + "/" + photos.size());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		OnthewayApp.remove(this);
	}
}
