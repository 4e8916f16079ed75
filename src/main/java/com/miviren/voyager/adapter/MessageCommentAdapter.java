/*
 * Binds a list of TripLog comments to message-board rows, showing nickname, time, text and avatar.
 * getView fills recycled rows through a ViewHolder. Each avatar ImageView is tagged with its photo
 * URL, so the shared callback1 can later find the row that still shows that URL when
 * AsyncImageLoader delivers a bitmap. Row clicks open the author's profile, or write a reply
 * target into static fields of MessageboardInfoActivity.
 */
package com.miviren.voyager.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.miviren.voyager.MessageboardInfoActivity;
import com.miviren.voyager.OnthewayApp;
import com.miviren.voyager.PersonalDataActivity;
import com.miviren.voyager.R;
import com.miviren.voyager.bean.TripLog;
import com.miviren.voyager.utils.AsyncImageLoader;
import com.miviren.voyager.utils.FaceConversionUtil;
import com.miviren.voyager.utils.ImageHelper;
import com.miviren.voyager.utils.ImageUtil;

import java.util.ArrayList;

public class MessageCommentAdapter extends BaseAdapter {
	/**
	 * The list reference is kept as passed, so getCount and getView always read the caller's
	 * current list.
	 */
	ArrayList<TripLog> mListData;
	private Context context;
	private LayoutInflater inflater;
	AsyncImageLoader loader;
	private ListView lv;
	/**
	 * One callback is shared by every row. It matches rows by tag rather than by position, because
	 * a row may be recycled before its download finishes.
	 */
	private AsyncImageLoader.Callback callback1;

	public MessageCommentAdapter(Context context, ListView lv,
			ArrayList<TripLog> mListData) {
		this.context = context;
		this.mListData = mListData;
		inflater = LayoutInflater.from(context);
		this.loader = new AsyncImageLoader();
		this.lv = lv;

		this.callback1 = new AsyncImageLoader.Callback() {// 异步图片加载
			@Override
			public void imageLoaded(String path, Bitmap bitmap) {
				// The lookup returns null when no row in the ListView still carries this URL as
				// its tag, for example after scrolling. The late bitmap is then dropped.
				ImageView iv = (ImageView) MessageCommentAdapter.this.lv
						.findViewWithTag(path);
				// With a density of 1.5 the target is (int)(60 * 1.5) = 90 pixels per side, the
				// same size as the synchronous path in getView.
				Bitmap zoomBitmap = ImageUtil.zoomBitmap(
						bitmap,
						(int) (60 * OnthewayApp.density),
						(int) (60 * OnthewayApp.density));
				if (iv != null) {

					iv.setImageBitmap(zoomBitmap);
				}
			}

		};
	}

	@Override
	public int getCount() {
		return mListData.size();
	}

	@Override
	public Object getItem(int position) {
		return mListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder viewholder = null;
		// A null convertView means a new row: inflate it and cache its child views in a holder.
		// Otherwise reuse the holder stored in the row's tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.messageboardcommentitem,
					null);
			viewholder = new ViewHolder();
			viewholder.tvNickName = (TextView) convertView
					.findViewById(R.id.tvNickName);
			viewholder.tvMessgeTime = (TextView) convertView
					.findViewById(R.id.tvMessgeTime1);
			viewholder.tvMessageComment = (TextView) convertView
					.findViewById(R.id.tvMessageComment);
			viewholder.ivPhoto = (ImageView) convertView
					.findViewById(R.id.ivPhoto);
			viewholder.ivReComments = (ImageView) convertView
					.findViewById(R.id.ivReComments);
			viewholder.commentLayout = (LinearLayout) convertView
					.findViewById(R.id.llMessageTime);

			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		TripLog tl = mListData.get(position);
		viewholder.tvNickName.setText(tl.user.nickName);
		viewholder.tvMessgeTime.setText(tl.publishTime);
		// "".equals(null) is false, so this order cannot throw. Both null and empty backNickName
		// show the plain content. Otherwise the text is prefixed with the target's nickname and a
		// colon before emoji conversion.
		if("".equals(tl.backNickName)||tl.backNickName==null){
			SpannableString spannableString = FaceConversionUtil.getInstace()
					.getExpressionString(context, tl.logContent);
			viewholder.tvMessageComment.setText(spannableString);
		}else{
			SpannableString spannableString = FaceConversionUtil.getInstace()
					.getExpressionString(context, "回复"+tl.backNickName+":"+tl.logContent);
			viewholder.tvMessageComment.setText(spannableString);	
		}
		String photoUrl = mListData.get(position).user.photoUrl;
		// The listener captures the position and reads mListData when clicked, so it uses whatever
		// item sits at that index at click time.
		viewholder.ivPhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						PersonalDataActivity.class);
				intent.putExtra("user", mListData.get(position).user);
				context.startActivity(intent);

			}
		});
		// Tapping the time area stores a reply prefix and the item's id in static fields of
		// MessageboardInfoActivity, then shows the prefix as the input hint.
		viewholder.commentLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MessageboardInfoActivity.huiFu = "回复"
						+ mListData.get(position).user.nickName + ":";
				MessageboardInfoActivity.commentId = mListData.get(position).id;
				MessageboardInfoActivity.et_sendmessage
						.setHint(MessageboardInfoActivity.huiFu);

			}
		});
		// The tag must be set before loadImage so that callback1's findViewWithTag can match this
		// row.
		viewholder.ivPhoto.setTag(photoUrl);
		if (photoUrl == null || photoUrl.equals("")) {
			Bitmap touxiang = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.touxiangyu);

			touxiang = ImageHelper.getRoundedCornerBitmap(touxiang);
			viewholder.ivPhoto.setImageBitmap(touxiang);
		} else {
			// A non-null result is shown at once, scaled and rounded. On null, the placeholder
			// stays until callback1 replaces it.
			Bitmap bm = loader.loadImage(photoUrl, callback1);
			if (bm != null) {
				Bitmap zoomBitmap = ImageUtil.zoomBitmap(bm,
						(int) (60 * OnthewayApp.density),
						(int) (60 * OnthewayApp.density));
				zoomBitmap = ImageHelper.getRoundedCornerBitmap(zoomBitmap);

				viewholder.ivPhoto.setImageBitmap(zoomBitmap);
			} else {
				Bitmap touxiang = BitmapFactory.decodeResource(
						context.getResources(), R.drawable.touxiangyu);

				touxiang = ImageHelper.getRoundedCornerBitmap(touxiang);
				viewholder.ivPhoto.setImageBitmap(touxiang);
			}

		}

		return convertView;
	}

	class ViewHolder {
		ImageView ivPhoto;
		ImageView ivReComments;
		TextView tvNickName;
		TextView tvMessgeTime;
		TextView tvMessageComment;
		LinearLayout commentLayout;
	}

}
