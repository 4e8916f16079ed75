/*
 * Binds a list of TripLog entries to message-board rows in a ListView, reusing each row's views
 * through a ViewHolder kept in the row's tag. Each row shows the nickname, the publish time, the
 * like count and icon, the comment count, a rounded avatar loaded through AsyncImageLoader, the
 * text with expressions converted, and a photo grid whose columns and size depend on how many
 * photos there are. Tapping the like area checks the stored user id, changes the entry's like
 * state and count in mListData at once, then starts JiaZanTask or CancelZanTask. Those tasks post
 * to the server and, on success, write the new count and icon into the tapped layout; on most
 * failures they undo the change in the entry. A mePublish value of 7 shows the new-entry hint on
 * the first row until notifyDataSetChanged resets it.
 */
package com.miviren.voyager.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.miviren.voyager.ImagePagerActivity;
import com.miviren.voyager.LoginActivity;
import com.miviren.voyager.OnthewayApp;
import com.miviren.voyager.R;
import com.miviren.voyager.bean.Comment;
import com.miviren.voyager.bean.TripLog;
import com.miviren.voyager.utils.AsyncImageLoader;
import com.miviren.voyager.utils.ContastUtil;
import com.miviren.voyager.utils.FaceConversionUtil;
import com.miviren.voyager.utils.HttpUtils;
import com.miviren.voyager.utils.ImageHelper;
import com.miviren.voyager.utils.ImageUtil;
import com.miviren.voyager.view.ScrollGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageBoardAdapter extends BaseAdapter
{
	/**
	 * Display options handed, together with animateFirstListener, to each row's
	 * MessageImageBroadAdapter.
	 */
	DisplayImageOptions options;
	/**
	 * The same list object the caller passes in; the like handlers and tasks change its entries in
	 * place.
	 */
	ArrayList<TripLog> mListData;
	TextView mLoadMoreTV;
	ProgressBar mProgressBar1;
	private LayoutInflater inflater;
	ImageLoadingListener animateFirstListener;
	/**
	 * Searched by tag in callback1 to find the avatar view that still shows a given photo URL.
	 */
	ListView lv;
	// 该类封装异步加载图片
	AsyncImageLoader loader;
	AsyncImageLoader.Callback callback1;
	AsyncImageLoader.Callback callback;
	AsyncImageLoader.Callback callback2;
	ArrayList<Comment> mordreInfos;
	Activity activity;
	Calendar calendar;
	private Context context;
	private boolean isFinished;
	private int length = 18;
	private int startIndex = 0;
	private boolean isLoading;
	private boolean isDelete;
	/**
	 * 7 marks a list of the user's own entries; only the row at position 0 looks at it.
	 */
	private int mePublish;

	/**
	 * Leaves mePublish at 0, so the new-entry hint is hidden. The context must be an Activity,
	 * since it is cast to one.
	 */
	public MessageBoardAdapter(Context context, ListView lv, ArrayList<TripLog> mListData,
		DisplayImageOptions options, ImageLoadingListener animateFirstListener)
	{
		this.context = context;
		calendar = Calendar.getInstance();
		activity = (Activity) context;
		inflater = LayoutInflater.from(context);
		this.animateFirstListener = animateFirstListener;
		this.options = options;
		this.mListData = mListData;
		this.lv = lv;
		loader = new AsyncImageLoader();
		// 头像加载完成后，按tag找到对应的ImageView并显示圆角缩略图
		callback1 = new AsyncImageLoader.Callback() {

			@Override
			public void imageLoaded(String path, Bitmap bitmap)
			{
				ImageView iv = (ImageView) MessageBoardAdapter.this.lv.findViewWithTag(path);
				// Scales to a 60dp square before rounding the corners, for example 120 by 120
				// pixels at density 2.
				Bitmap zoomBitmap = ImageUtil.zoomBitmap(bitmap, (int) (60 * OnthewayApp.density), (int) (60 * OnthewayApp.density));
				zoomBitmap = ImageHelper.getRoundedCornerBitmap(zoomBitmap);
				if (iv != null)
				{
					iv.setImageBitmap(zoomBitmap);
				}
			}

		};

	}

	/**
	 * 我发表的微记录 标记mepublished ==7
	 * 
	 * @param context
	 * @param lv
	 * @param mListData
	 * @param options
	 * @param animateFirstListener
	 * @param mePublish
	 *            标记是什么发表的微记录 7 我发表的 0或者其他别的
	 */
	public MessageBoardAdapter(Context context, ListView lv, ArrayList<TripLog> mListData,
		DisplayImageOptions options, ImageLoadingListener animateFirstListener, int mePublish)
	{
		this.context = context;
		calendar = Calendar.getInstance();
		activity = (Activity) context;
		inflater = LayoutInflater.from(context);
		this.animateFirstListener = animateFirstListener;
		this.options = options;
		this.mListData = mListData;
		this.lv = lv;
		// Apart from storing this mark, the setup is the same as in the five-argument constructor.
		this.mePublish = mePublish;
		loader = new AsyncImageLoader();
		// 头像加载完成后，按tag找到对应的ImageView并显示圆角缩略图
		callback1 = new AsyncImageLoader.Callback() {

			@Override
			public void imageLoaded(String path, Bitmap bitmap)
			{
				ImageView iv = (ImageView) MessageBoardAdapter.this.lv.findViewWithTag(path);
				Bitmap zoomBitmap = ImageUtil.zoomBitmap(bitmap, (int) (60 * OnthewayApp.density), (int) (60 * OnthewayApp.density));
				zoomBitmap = ImageHelper.getRoundedCornerBitmap(zoomBitmap);
				if (iv != null)
				{
					iv.setImageBitmap(zoomBitmap);
				}
			}

		};

	}

	/**
	 * Clears mePublish on every refresh through this method, so a 7 set in the constructor only
	 * affects the first binding pass.
	 */
	@Override
	public void notifyDataSetChanged()
	{
		mePublish = 0;
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return mListData.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mListData.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{	
		ViewHolder viewholder;
		// Child views are looked up only for newly inflated rows. A recycled row reuses the holder
		// from its tag, so every view below must be set on both paths.
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.messageboarditem, null);
			viewholder = new ViewHolder();
			viewholder.tvPingLunShu = (TextView) convertView.findViewById(R.id.tvPingLunShu);
			viewholder.tvNickName = (TextView) convertView.findViewById(R.id.tvNickName);
			viewholder.tvMessgeTime = (TextView) convertView.findViewById(R.id.tvMessgeTime);
			viewholder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
			viewholder.ivSex = (ImageView) convertView.findViewById(R.id.ivSex);
			viewholder.tvZanShu = (TextView) convertView.findViewById(R.id.tvZanShu);
			viewholder.gvMessageBroad = (ScrollGridView) convertView.findViewById(R.id.gvMessageBroad);
			viewholder.ivPhoto = (ImageView) convertView.findViewById(R.id.ivPhoto);
			viewholder.ivAttention = (ImageView) convertView.findViewById(R.id.ivAttention);
			viewholder.llGuanzhuLog = (LinearLayout) convertView.findViewById(R.id.llGuanzhuLog);
			viewholder.llPinglun = (LinearLayout) convertView.findViewById(R.id.llPinglun);
			convertView.setTag(viewholder);
		}
		else
		{
			viewholder = (ViewHolder) convertView.getTag();
		}
		//如果评论数不为0，就显示评论具体数，否则就显示评论
			if(mListData.get(position).commentNum!=0){
				viewholder.tvPingLunShu.setText(""+mListData.get(position).commentNum);
				
			}else{
				viewholder.tvPingLunShu.setText("评论");
			}
			//设置评论不可点击
			viewholder.llPinglun.setClickable(false);
			viewholder.llPinglun.setFocusable(false);
		viewholder.tvNickName.setText(mListData.get(position).user.nickName);
		viewholder.tvMessgeTime.setText(mListData.get(position).publishTime);

		viewholder.tvZanShu.setText(mListData.get(position).likeNum + "");
		// Type 0 is the not-liked state, because a tap then starts JiaZanTask; any other value
		// shows the selected like icon.
		if (mListData.get(position).type == 0)
		{
			viewholder.ivAttention.setImageResource(R.drawable.tripzan);
		}
		else
		{
			viewholder.ivAttention.setImageResource(R.drawable.tripzanselect);
		}
		
		// With 7 the hint is made visible on the first row; otherwise it is hidden there.
		if (mePublish == 7)
		{
			if (position == 0)
			{
				convertView.findViewById(R.id.new_tishi).setVisibility(View.VISIBLE);

			}

		}
		else
		{
			if (position == 0)
			{

				convertView.findViewById(R.id.new_tishi).setVisibility(View.GONE);

			}
		}

		// A new listener is set on each bind, capturing the current position, so a tap acts on the
		// entry that this row now shows.
		viewholder.llGuanzhuLog.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

				// -1 is the default returned when no user id is stored; it is treated as not
				// logged in.
				final int userId = sp.getInt(ContastUtil.userManageId, -1);

				if (userId == -1)
				{
					Dialog alertDialog = new AlertDialog.Builder(context).setTitle("温馨提示").setMessage("您必须先登录才能进行此操作").setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							Intent intent = new Intent(context, LoginActivity.class);
							context.startActivity(intent);
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
						}
					}).create();
					alertDialog.show();
				}
				else
				{
					// The like state and count are changed in mListData before the request is
					// sent. If the request fails or the server reports an error other than 2 (already
					// in that state), the task restores the list data.
					if (mListData.get(position).type == 0)
					{
						mListData.get(position).type = 1;
						Zan z = new Zan();
						// The Zan's position field carries the message id, not the list index.
						z.position = mListData.get(position).id;
						mListData.get(position).likeNum++;
						z.zanNum = mListData.get(position).likeNum;
						// v is the llGuanzhuLog layout itself; the task later finds tvZanShu and
						// ivAttention inside it.
						z.likeLayout = (LinearLayout) v;
						z.log = mListData.get(position);
						// 加赞
						new JiaZanTask().execute(z);
					}
					else
					{
						mListData.get(position).type = 0;
						Zan z = new Zan();
						z.position = mListData.get(position).id;
						mListData.get(position).likeNum--;
						z.zanNum = mListData.get(position).likeNum;
						z.likeLayout = (LinearLayout) v;
						z.log = mListData.get(position);
						// 取消赞
						new CancelZanTask().execute(z);
					}
				}
			}

		});

		// Expression codes are turned into spans. Text longer than 120 characters is cut to its
		// first 120 and "......" is added, so 150 characters become 126.
		SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(context, mListData.get(position).logContent);
		if (spannableString.length() > 120)
		{
			spannableString = new SpannableString(spannableString.subSequence(0, 120) + "......");
		}

		viewholder.tvContent.setText(spannableString);
		String photoUrl = mListData.get(position).user.photoUrl;
		// The tag is set before loading, even for a null or empty URL, so that callback1's
		// findViewWithTag only matches a row that still shows this URL.
		viewholder.ivPhoto.setTag(photoUrl);
		if (photoUrl != null && !photoUrl.equals(""))
		{
			// When loadImage returns a bitmap it is scaled and shown here. When it returns null,
			// the default avatar is shown and callback1 may replace it later.
			Bitmap bm = loader.loadImage(photoUrl, callback1);
			if (bm != null)
			{
				Bitmap zoomBitmap = ImageUtil.zoomBitmap(bm, (int) (60 * OnthewayApp.density), (int) (60 * OnthewayApp.density));
				zoomBitmap = ImageHelper.getRoundedCornerBitmap(zoomBitmap);
				viewholder.ivPhoto.setImageBitmap(zoomBitmap);
			}
			else
			{
				Bitmap touxiang = BitmapFactory.decodeResource(context.getResources(), R.drawable.touxiang);
				touxiang = ImageHelper.getRoundedCornerBitmap(touxiang);
				viewholder.ivPhoto.setImageBitmap(touxiang);
			}
		}
		else
		{
			Bitmap touxiang = BitmapFactory.decodeResource(context.getResources(), R.drawable.touxiang);
			touxiang = ImageHelper.getRoundedCornerBitmap(touxiang);
			viewholder.ivPhoto.setImageBitmap(touxiang);
		}

		// A new MessageImageBroadAdapter is built on each bind over the entry's photo list.
		if (mListData.get(position).photos.size() > 0)
		{
			MessageImageBroadAdapter adapter = new MessageImageBroadAdapter(context, mListData.get(position).photos, options, animateFirstListener);
			viewholder.gvMessageBroad.setAdapter(adapter);
			viewholder.gvMessageBroad.setVisibility(View.VISIBLE);
		}
		else
		{
			viewholder.gvMessageBroad.setVisibility(View.GONE);
		}

		if (mListData.get(position).user.sex == 0)
		{
			viewholder.ivSex.setImageResource(R.drawable.nv);
		}
		else
		{
			viewholder.ivSex.setImageResource(R.drawable.nan);
		}
		// Opens ImagePagerActivity at the tapped index, passing the entry's photos and text.
		viewholder.gvMessageBroad.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long id)
			{
				Intent intentSc = new Intent(context, ImagePagerActivity.class);
				intentSc.putExtra("i", index);
				intentSc.putExtra("photos", mListData.get(position).photos);
				intentSc.putExtra("logContent", mListData.get(position).logContent);
				context.startActivity(intentSc);
			}
		});
		// One photo gives one column at a quarter of the screen width, two to four photos give two
		// columns at half the width, and any other count gives three columns at three quarters of
		// the width. For example, at a width of 1080, four photos give a 540 by 540 grid.
		if (mListData.get(position).photos.size() == 4)
		{
			viewholder.gvMessageBroad.setNumColumns(2);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(OnthewayApp.width / 2, OnthewayApp.width / 2);
			viewholder.gvMessageBroad.setLayoutParams(lp);
		}
		else if (mListData.get(position).photos.size() == 1)
		{
			viewholder.gvMessageBroad.setNumColumns(1);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(OnthewayApp.width / 4, OnthewayApp.width / 4);
			viewholder.gvMessageBroad.setLayoutParams(lp);
		}
		else if (mListData.get(position).photos.size() == 2)
		{
			viewholder.gvMessageBroad.setNumColumns(2);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(OnthewayApp.width / 2, OnthewayApp.width / 2);
			viewholder.gvMessageBroad.setLayoutParams(lp);

		}
		else if (mListData.get(position).photos.size() == 3)
		{
			viewholder.gvMessageBroad.setNumColumns(2);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(OnthewayApp.width / 2, OnthewayApp.width / 2);
			viewholder.gvMessageBroad.setLayoutParams(lp);
		}
		else
		{
			viewholder.gvMessageBroad.setNumColumns(3);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(OnthewayApp.width * 3 / 4, OnthewayApp.width * 3 / 4);
			viewholder.gvMessageBroad.setLayoutParams(lp);

		}
		// Returning false leaves each touch unconsumed, so the grid still handles it normally.
		viewholder.gvMessageBroad.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				return false;
			}
		});

		return convertView;
	}

	/**
	 * Posts cancelLikeMessage.action with the message id and the stored user id while a spinner
	 * dialog shows. It then reads the "error" code on the UI thread.
	 */
	class CancelZanTask extends AsyncTask<Zan, String, String>
	{

		/**
		 * Holds the message id taken from Zan.position.
		 */
		int intPosition;
		TripLog log;
		ProgressDialog dialog;
		LinearLayout likeLayout;
		/**
		 * The count that the click handler has already lowered; it is shown only on success.
		 */
		int zanNum;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			dialog = new ProgressDialog(context);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setMessage("取消赞中...");
			dialog.setIndeterminate(false);
			dialog.show();
		}

		@Override
		protected String doInBackground(Zan... param)
		{
			intPosition = param[0].position;
			likeLayout = param[0].likeLayout;
			zanNum = param[0].zanNum;
			System.out.println(intPosition);
			JSONObject json = new JSONObject();
			String result = null;
			try
			{
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

				int userId = sp.getInt(ContastUtil.userManageId, -1);
				json.put("messageId", intPosition);
				json.put("userId", userId);
				log = param[0].log;
				// The result stays null if building the JSON throws, and onPostExecute then treats
				// this as a failure.
				result = HttpUtils.getResult(context, "cancelLikeMessage.action", json);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			System.out.println("resultdelete::" + result);
			dialog.dismiss();
			boolean done = false;
			// A null or empty result, for example a failed request, closes the dialog and restores
			// the list data.
			if (!"".equals(result) && result != null)
			{
				try
				{
					JSONObject json = new JSONObject(result);
					// A missing or non-integer "error" throws here and is caught below, which
					// leaves done false so the change is undone.
					int errorId = json.getInt("error");
					if (errorId == 0)
					{
						// On success the list data already holds the new state, so only the tapped
						// layout's count and icon are updated.
						TextView tvZanShu = (TextView) likeLayout.findViewById(R.id.tvZanShu);
						ImageView ivAttention = (ImageView) likeLayout.findViewById(R.id.ivAttention);

						tvZanShu.setText("" + zanNum);
						ivAttention.setImageResource(R.drawable.tripzan);
						done = true;

					}
					else if (errorId == 2)
					{
						// The server already holds the new state, so the list data is kept.
						done = true;
						Toast.makeText(context, "亲,您已经赞过了！", 2000).show();
					}
					else if (errorId == 3)
					{
						Toast.makeText(context, "亲,您必须登录才能进行此操作！", 2000).show();
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
			// Restores the liked state: type 1 and the count raised back by one, for example 5
			// lowered to 4 on click returns to 5.
			if (!done)
			{
				log.type = 1;
				log.likeNum++;
			}
		}
	}

	/**
	 * Mirrors CancelZanTask, but posts addLikeMessage.action, shows the selected icon on success,
	 * and restores the not-liked state on failure.
	 */
	class JiaZanTask extends AsyncTask<Zan, String, String>
	{
		int intPosition;
		TripLog log;
		ProgressDialog dialog;
		LinearLayout likeLayout;
		int zanNum;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			dialog = new ProgressDialog(context);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setMessage("加赞中...");
			dialog.setIndeterminate(false);
			dialog.show();
		}

		@Override
		protected String doInBackground(Zan... param)
		{
			intPosition = param[0].position;
			likeLayout = param[0].likeLayout;
			zanNum = param[0].zanNum;
			System.out.println(intPosition);
			JSONObject json = new JSONObject();
			String result = null;
			try
			{
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

				int userId = sp.getInt(ContastUtil.userManageId, -1);
				json.put("messageId", intPosition);
				json.put("userId", userId);
				// The entry is stored so that onPostExecute can undo the click handler's change.
				log = param[0].log;
				result = HttpUtils.getResult(context, "addLikeMessage.action", json);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			System.out.println("resultdelete::" + result);
			dialog.dismiss();
			boolean done = false;
			if (!"".equals(result) && result != null)
			{
				try
				{
					JSONObject json = new JSONObject(result);
					int errorId = json.getInt("error");
					// Error 0 means the like was accepted; the count already raised by the click
					// handler is written into the tapped layout.
					if (errorId == 0)
					{
						TextView tvZanShu = (TextView) likeLayout.findViewById(R.id.tvZanShu);
						ImageView ivAttention = (ImageView) likeLayout.findViewById(R.id.ivAttention);
						tvZanShu.setText("" + zanNum);
						ivAttention.setImageResource(R.drawable.tripzanselect);
						done = true;
					}
					else if (errorId == 2)
					{
						// The server already holds the new state, so the list data is kept.
						done = true;
						Toast.makeText(context, "亲,您已经赞过了！", 2000).show();
					}
					else if (errorId == 3)
					{
						Toast.makeText(context, "亲,您必须登录才能进行此操作！", 2000).show();
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
			// Restores the not-liked state: type 0 and the count lowered back by one.
			if (!done)
			{
				log.type = 0;
				log.likeNum--;
			}
		}
	}

	/**
	 * Carries the message id, the updated count, the tapped layout and the entry from the click
	 * handler to a like task.
	 */
	private class Zan implements Serializable
	{
		int position;
		int zanNum;
		LinearLayout likeLayout;
		TripLog log;
	}

	/**
	 * Child views found once per inflated row and stored in that row's tag.
	 */
	static class ViewHolder
	{
		TextView tvPingLunShu;
		ImageView ivAttention;
		LinearLayout llGuanzhuLog;
		LinearLayout llPinglun;
		ImageView ivPhoto;
		TextView tvNickName;
		TextView tvMessgeTime;
		ImageView ivSex;
		TextView tvZanShu;
		TextView tvContent;
		ScrollGridView gvMessageBroad;
	}
}
