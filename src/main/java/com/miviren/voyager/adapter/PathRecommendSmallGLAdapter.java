/*
 * Feeds a small gallery of picked photo file paths followed by one trailing "add picture" cell.
 * The count is always the list size plus one. Cells at positions before the end decode their file
 * through ImageHelper.compressImageFromFile, and the last position shows the add_pic drawable.
 * setData swaps the path list when a non-null list is given.
 */
package com.miviren.voyager.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.miviren.voyager.R;
import com.miviren.voyager.utils.ImageHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class PathRecommendSmallGLAdapter extends BaseAdapter {

	Context context;
	ArrayList<String> fileSelectorList;
	LayoutInflater inflater;

	/**
	 * Only a non-null list replaces the current one, so passing null keeps the previous paths.
	 */
	public void setData(ArrayList<String> fileSelectorList){
		if(fileSelectorList!=null){
			this.fileSelectorList=fileSelectorList;
		}
	}
	public PathRecommendSmallGLAdapter(Context context,
			ArrayList<String> fileSelectorList) {
		this.context = context;
		this.fileSelectorList = fileSelectorList;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// The extra cell is the add tile. For example, 3 paths give 4 cells: positions 0 to 2 are
		// photos and position 3 is the tile. An empty list gives a single tile.
		return fileSelectorList.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return fileSelectorList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.recommend_small_gallery_item, null);
			holder = new ViewHolder();
			holder.photoIV = (ImageView) convertView
					.findViewById(R.id.recommendSmallPhotoIV);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (fileSelectorList.size() == 0) {
			// Scale types are set on every bind, because a recycled view may have been a photo
			// cell (CENTER_CROP) or the tile (FIT_CENTER).
			holder.photoIV.setScaleType(ImageView.ScaleType.FIT_CENTER);
			holder.photoIV.setImageResource(R.drawable.add_pic);
		} else {
			if (position == fileSelectorList.size()) {
				holder.photoIV.setScaleType(ImageView.ScaleType.FIT_CENTER);
				holder.photoIV.setImageResource(R.drawable.add_pic);
			} else {
				holder.photoIV.setScaleType(ImageView.ScaleType.CENTER_CROP);
				Bitmap bmp = null;
				// Any exception from decoding is printed, and bmp stays null, so setImageBitmap is
				// skipped for that cell.
				try {
					bmp = ImageHelper.compressImageFromFile(fileSelectorList
							.get(position));
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (bmp != null) {
					holder.photoIV.setImageBitmap(bmp);
				}
			}
		}

		return convertView;
	}

	class ViewHolder {
		ImageView photoIV;
	}

	/**
	 * Returns null when the file does not exist. inSampleSize 4 decodes at a quarter of each
	 * dimension, so a 4000x3000 image yields about 1000x750. The finally block closes both streams
	 * even when decoding throws.
	 */
	private Bitmap readBitmapFromFile(File file) throws IOException,
			FileNotFoundException {
		Bitmap bmp = null;
		if (!file.exists()) {
			return null;
		}

		FileInputStream is = null;
		BufferedInputStream buf = null;

		try {
			is = new FileInputStream(file);
			buf = new BufferedInputStream(is, 8192);

			BitmapFactory.Options bitmapFactoryOptions = new BitmapFactory.Options();
			bitmapFactoryOptions.inSampleSize = 4;

			bmp = BitmapFactory.decodeFile(file.getAbsolutePath(),
					bitmapFactoryOptions);
		} finally {
			if (buf != null) {
				buf.close();
			}

			if (is != null) {
				is.close();
			}
		}

		return bmp;
	}
}
