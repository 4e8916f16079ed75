/*
 * Lists comments, each with the commented log's cover image, the speaker's avatar, nickname and
 * text. Both images load through one AsyncImageLoader. Each ImageView is tagged with its URL, so
 * that the matching callback can find it in the ListView when a late bitmap arrives. The cover
 * callback only scales to 80. The avatar callback scales to 60 and rounds with radius 10, matching
 * the synchronous branches of getView.
 */
package com.miviren.voyager.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.miviren.voyager.OnthewayApp;
import com.miviren.voyager.R;
import com.miviren.voyager.bean.Comment;
import com.miviren.voyager.utils.AsyncImageLoader;
import com.miviren.voyager.utils.ImageUtil;

import java.util.ArrayList;

public class NewCommentAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Comment> comments;
	AsyncImageLoader loader;
	/**
	 * Covers use callback and avatars use callback1, so each late bitmap gets the size and
	 * rounding of its own image kind.
	 */
	AsyncImageLoader.Callback callback;
	AsyncImageLoader.Callback callback1;

	public NewCommentAdapter(Context context, ArrayList<Comment> comments,
			final ListView lv) {
		this.context = context;
		this.comments = comments;
		this.loader = new AsyncImageLoader();
		this.callback = new AsyncImageLoader.Callback() {// 异步图片加载
					@Override
					public void imageLoaded(String path, Bitmap bitmap) {
						ImageView iv = (ImageView) lv.findViewWithTag(path);
						// The cast applies to density alone before the multiply: a density of 1.5
						// gives (int)1.5 * 80 = 80 pixels, and 2.0 gives 160.
						Bitmap zoomBitmap = ImageUtil.zoomBitmap(
								bitmap,
								(int) OnthewayApp.density * 80,
								(int) OnthewayApp.density * 80);
						// A null lookup means no visible view still carries this URL as its tag,
						// and the bitmap is dropped.
						if (iv != null) {
							iv.setImageBitmap(zoomBitmap);
						}
					}

				};

		this.callback1 = new AsyncImageLoader.Callback() {// 头像的异步图片加载
			@Override
			public void imageLoaded(String path, Bitmap bitmap) {
				ImageView iv = (ImageView) lv.findViewWithTag(path);
				Bitmap zoomBitmap = ImageUtil.zoomBitmap(
						bitmap,
						(int) OnthewayApp.density * 60,
						(int) OnthewayApp.density * 60);
				// Rounding is applied to the already-scaled 60-unit bitmap, with corner radius 10.
				Bitmap roundbitBitmap = ImageUtil.getRoundedCornerBitmap(zoomBitmap, 10);
				if (iv != null) {

					iv.setImageBitmap(roundbitBitmap);
				}
			}
		};

	}

	/**
	 * Swaps the list reference and redraws; getCount and getView read the new list from then on.
	 */
	public void setData(ArrayList<Comment> comments) {
		this.comments = comments;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// New rows get a holder that caches their four child views. Recycled rows reuse it from
		// their tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.newcommentitem, null);
			viewHolder = new ViewHolder();
			viewHolder.ivTouXiang = (ImageView) convertView
					.findViewById(R.id.ivTouXiang);
			viewHolder.ivLog = (ImageView) convertView
					.findViewById(R.id.ivLogImage);
			viewHolder.tvNickName = (TextView) convertView
					.findViewById(R.id.tvNickName);
			viewHolder.tvContent = (TextView) convertView
					.findViewById(R.id.tvComment);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (NewCommentAdapter.ViewHolder) convertView.getTag();
		}
		Comment com = comments.get(position);
		// The tag is set before loading so that a late bitmap from callback can match this row. A
		// recycled row drops its old URL here.
		viewHolder.ivLog.setTag(com.logCoverUrl);
		// A missing or empty cover URL shows the placeholder drawable without starting a load.
		if (com.logCoverUrl == null || com.logCoverUrl.equals("")) {
			viewHolder.ivLog.setImageResource(R.drawable.laoding1_acc);

		} else {
			// A non-null result is shown at once. Otherwise the placeholder is shown until
			// callback replaces it.
			Bitmap bm = loader.loadImage(com.logCoverUrl, callback);
			if (bm != null) {

				Bitmap zoomBitmap = ImageUtil.zoomBitmap(
						bm,
						(int) OnthewayApp.density * 80,
						(int) OnthewayApp.density * 80);

				viewHolder.ivLog.setImageBitmap(zoomBitmap);
			} else {
				viewHolder.ivLog.setImageResource(R.drawable.laoding1_acc);
			}

		}
		System.out.println("ssssss>>>>>>"+com.speakUser.photoUrl);
		viewHolder.ivTouXiang.setTag(com.speakUser.photoUrl);
		// The same tag-then-load order is used for the avatar, but with callback1 and the smaller,
		// rounded format.
		if (com.speakUser.photoUrl == null || com.speakUser.photoUrl.equals("")) {
			viewHolder.ivTouXiang.setImageResource(R.drawable.laoding1_acc);

		} else {
			Bitmap bm = loader
					.loadImage(com.speakUser.photoUrl, callback1);
			if (bm != null) {
				Bitmap zoomBitmap = ImageUtil.zoomBitmap(
						bm,
						(int) OnthewayApp.density * 60,
						(int) OnthewayApp.density * 60);
				Bitmap roundbitBitmap = ImageUtil.getRoundedCornerBitmap(
						zoomBitmap, 10);
				viewHolder.ivTouXiang.setImageBitmap(roundbitBitmap);
			} else {
				viewHolder.ivTouXiang
						.setImageResource(R.drawable.laoding1_acc);
			}

		}
		viewHolder.tvNickName.setText(com.speakUser.nickName);
		viewHolder.tvContent.setText(com.comment);
		return convertView;
	}

	class ViewHolder {
		ImageView ivLog;
		TextView tvNickName;
		ImageView ivTouXiang;
		TextView tvContent;
	}
}
