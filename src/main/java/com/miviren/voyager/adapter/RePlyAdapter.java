/*
 * Binds replies to the user's comments. Each row pairs a reply (the replier's nickname, time, text
 * and avatar) with the comment it answers (the speaker's nickname, time, text and avatar). Each
 * TripLog is read through three parts: user is the replier, reply is the reply comment, and src is
 * the original comment with its author. Both avatars are 40 dp rounded bitmaps from one
 * AsyncImageLoader. Each ImageView is tagged with its URL so callback1 can find it later in the
 * ListView.
 */
package com.miviren.voyager.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.miviren.voyager.OnthewayApp;
import com.miviren.voyager.R;
import com.miviren.voyager.bean.Comment;
import com.miviren.voyager.bean.TripLog;
import com.miviren.voyager.utils.AsyncImageLoader;
import com.miviren.voyager.utils.FaceConversionUtil;
import com.miviren.voyager.utils.ImageHelper;
import com.miviren.voyager.utils.ImageUtil;
import com.miviren.voyager.view.ScrollGridView;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 回复我的adapter
 */
public class RePlyAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	ArrayList<Comment> mordreInfos;// 评论
	ArrayList<TripLog> mListData;
	ProgressBar mProgressBar1;// 加载进度progressbar
	private boolean isFinished = false;// 是否还有数据
	private boolean isLoading; // 是否在加载数据
	private int length = 18;
	private int startIndex = 0;
	TextView mLoadMoreTV;
	Activity activity;
	ListView lv;
	AsyncImageLoader loader;
	Calendar calendar;
	AsyncImageLoader.Callback callback1;
	private boolean isDelete;
	

	public RePlyAdapter(Context context, ListView lv,ArrayList<TripLog> mListData) {
		this.context = context;
		calendar=Calendar.getInstance();
		// The cast requires the adapter to be built with an Activity context; any other Context
		// throws ClassCastException here.
		activity=(Activity) context;
		inflater = LayoutInflater.from(context);
		this.mListData = mListData;
		this.lv = lv;
		loader = new AsyncImageLoader();
		callback1 = new AsyncImageLoader.Callback() {

			@Override
			public void imageLoaded(String path, Bitmap bitmap) {
				// findViewWithTag returns the first match, so when speaker and replier share one
				// URL, a late bitmap reaches only one of the two views. A null result, from a row
				// scrolled away or retagged, leaves the bitmap unused.
				ImageView iv = (ImageView) lv.findViewWithTag(path);

				// Density is multiplied before the int cast, so 40 dp at density 1.5 gives
				// (int)60.0 = 60 px square.
				bitmap = ImageUtil.zoomBitmap(bitmap,
						(int) (OnthewayApp.density * 40),
						(int) (OnthewayApp.density * 40));
				bitmap = ImageHelper.getRoundedCornerBitmap(bitmap);
				if (iv != null) {
					iv.setImageBitmap(bitmap);
				}
			}

		};
	}

	/**
	 * Replaces the list reference and triggers a rebind of the visible rows.
	 */
	public void setData(ArrayList<TripLog> listData) {
		this.mListData = listData;
		notifyDataSetChanged();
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
		// Ids are just positions, so they change whenever the list is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.replymeitem, null);
			viewholder = new ViewHolder();
			viewholder.tvReplyNickName = (TextView) convertView
					.findViewById(R.id.tvReplyNickName);
			viewholder.tvReplyTime = (TextView) convertView
					.findViewById(R.id.tvReplyTime);
			viewholder.tvReplyContent = (TextView) convertView
					.findViewById(R.id.tvReplyContent);
			viewholder.tvSpeakNickName = (TextView) convertView
					.findViewById(R.id.tvSpeakNickName);
			viewholder.tvSpeakTime = (TextView) convertView
					.findViewById(R.id.tvSpeakTime);
			viewholder.tvSpeak = (TextView) convertView
					.findViewById(R.id.tvSpeak);
			viewholder.ivSpeak = (ImageView) convertView
					.findViewById(R.id.ivSpeak);
			viewholder.ivRePly = (ImageView) convertView
					.findViewById(R.id.ivRePly);

			convertView.setTag(viewholder);
		} else

		{
			viewholder = (ViewHolder) convertView.getTag();
		}
		viewholder.tvReplyNickName.setText(mListData.get(position).user.nickName);
		viewholder.tvReplyTime.setText(mListData.get(position).reply.commentTime);
		// The reply line is built as 回复, then the original author's nickname, a colon and the
		// reply text. It then goes through FaceConversionUtil so expression codes become spans.
		SpannableString spannableString = FaceConversionUtil.getInstace()
				.getExpressionString(context,
						"回复"+mListData.get(position).src.user.nickName+":"+
						mListData.get(position).reply.commentContent);
		viewholder.tvReplyContent.setText(spannableString);
		viewholder.tvSpeakNickName.setText(mListData.get(position).src.user.nickName);
		
		SpannableString spannableString2 = FaceConversionUtil.getInstace()
				.getExpressionString(context,
						mListData.get(position).src.commentContent);
		viewholder.tvSpeak.setText(spannableString2);
		viewholder.tvSpeakTime.setText(mListData.get(position).src.commentTime);
		// 评论发言人头像
		String photoUrl = mListData.get(position).src.user.photoUrl;
		// The tag is set even when the URL is null or empty. This clears any URL left on a
		// recycled row, so an old download cannot land here.
		viewholder.ivSpeak.setTag(photoUrl);
		if (photoUrl != null&& !photoUrl.equals("")) {
			// A non-null bitmap from loadImage is shown immediately. Null means the image is not
			// ready yet, so the default touxiangyu avatar is drawn and callback1 may swap in the
			// real one later.
			Bitmap bm = loader.loadImage(photoUrl, callback1);
			if (bm != null) {
				bm = ImageUtil.zoomBitmap(bm,
						(int) (40 * OnthewayApp.density),
						(int) (40 * OnthewayApp.density));
				bm = ImageHelper.getRoundedCornerBitmap(bm);
				viewholder.ivSpeak.setImageBitmap(bm);
			} else {
				Bitmap touxiang = BitmapFactory.decodeResource(
						context.getResources(), R.drawable.touxiangyu);
				touxiang = ImageHelper.getRoundedCornerBitmap(touxiang);
				viewholder.ivSpeak.setImageBitmap(touxiang);
			}
		} else {
			Bitmap touxiang = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.touxiangyu);
			touxiang = ImageHelper.getRoundedCornerBitmap(touxiang);
			viewholder.ivSpeak.setImageBitmap(touxiang);
		}
		// 回复人头像
		String replyUrl = mListData.get(position).user.photoUrl;
		// Same tag, load and fallback steps as the speaker avatar, keyed on the replier's photo
		// URL.
		viewholder.ivRePly.setTag(replyUrl);
		if (replyUrl != null&& !replyUrl.equals("")) {
			Bitmap bm = loader.loadImage(replyUrl, callback1);
			if (bm != null) {
				bm = ImageUtil.zoomBitmap(bm,
						(int) (40 * OnthewayApp.density),
						(int) (40 * OnthewayApp.density));
				bm = ImageHelper.getRoundedCornerBitmap(bm);
				viewholder.ivRePly.setImageBitmap(bm);
			} else {
				Bitmap touxiang = BitmapFactory.decodeResource(
						context.getResources(), R.drawable.touxiangyu);
				touxiang = ImageHelper.getRoundedCornerBitmap(touxiang);
				viewholder.ivRePly.setImageBitmap(touxiang);
			}
		} else {
			Bitmap touxiang = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.touxiangyu);
			touxiang = ImageHelper.getRoundedCornerBitmap(touxiang);
			viewholder.ivRePly.setImageBitmap(touxiang);
		}

		return convertView;
	}

	/**
	 * Static, so a holder keeps no reference to the adapter instance.
	 */
	static class ViewHolder {
		TextView tvReplyNickName, tvReplyTime, tvReplyContent, tvSpeakNickName,
				tvSpeakTime, tvSpeak;
		ImageView ivSpeak, ivRePly;
		ScrollGridView gvMessageBroad;

	}

 
}
