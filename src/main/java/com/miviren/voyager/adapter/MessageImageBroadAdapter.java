/*
 * Binds a list of image URL strings to grid or list cells. Each cell is filled by the universal
 * image loader with caller-supplied display options and a loading listener. Before loading, URLs
 * carrying a 720x720 size marker are rewritten to request the 240x240 variant.
 */
package com.miviren.voyager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.miviren.voyager.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class MessageImageBroadAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	Context context;
	ArrayList<String> photos;
	ImageLoader imageLoader;
	ImageLoadingListener animateFirstListener;
	DisplayImageOptions options;

	public MessageImageBroadAdapter(Context context, ArrayList<String> photos,
			DisplayImageOptions options,
			ImageLoadingListener animateFirstListener) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.photos = photos;
		// ImageLoader is a process-wide singleton, and it is initialised with the default
		// configuration for this context each time an adapter is built.
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		this.animateFirstListener = animateFirstListener;
		this.options = options;
	}

	@Override
	public int getCount() {
		return photos.size();
	}

	@Override
	public Object getItem(int position) {
		return photos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Rows are reused through a holder cached in the view's tag, so findViewById runs only
		// once per inflated row.
		ViewHolder viewholder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.imageitem, null);
			viewholder = new ViewHolder();
			viewholder.ivMessage = (ImageView) convertView
					.findViewById(R.id.ivMessage);
			convertView.setTag(viewholder);
		} else {
			viewholder = (MessageImageBroadAdapter.ViewHolder) convertView
					.getTag();
		}
		String imag = photos.get(position);
		// The null check guards contains. For example, ".../p-720x720.jpg" becomes
		// ".../p-240x240.jpg". URLs without the marker, and null, are passed through unchanged.
		if (imag != null && imag.contains("-720x720")) {
			imag = imag.replace("-720x720", "-240x240");
		}
		// The options and animateFirstListener passed to the constructor are applied to every
		// cell.
		imageLoader.displayImage(imag, viewholder.ivMessage, options,
				animateFirstListener);
		return convertView;
	}

	class ViewHolder {
		ImageView ivMessage;
	}

}
