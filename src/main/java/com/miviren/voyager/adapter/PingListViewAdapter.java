/*
 * Lists comments on a trip log, each row showing the speaker's nickname (with an @receiver when
 * the comment is a reply), an avatar, the text and a formatted time. Avatars come from
 * AsyncImageLoader: getView shows a bitmap the loader returns at once, and the shared callback
 * finds rows by their URL tag when an image is delivered later. Row controls act on the shared
 * comment list. Delete asks for confirmation, animates the row, removes the comment locally and
 * sends DeleteTask to the server. Reply opens CommentActivity for a result, and the avatar or name
 * opens the speaker's profile.
 */
package com.miviren.voyager.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.miviren.voyager.CommentActivity;
import com.miviren.voyager.OnthewayApp;
import com.miviren.voyager.PersonalDataActivity;
import com.miviren.voyager.R;
import com.miviren.voyager.bean.Comment;
import com.miviren.voyager.bean.Usermanage;
import com.miviren.voyager.utils.AsyncImageLoader;
import com.miviren.voyager.utils.HttpUtils;
import com.miviren.voyager.utils.ImageUtil;
import com.miviren.voyager.utils.TimeFormart;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论回复等listview里的数据 适配器
 * 
 */
public class PingListViewAdapter extends BaseAdapter {

	private final static String TAG = "PingListViewAdapter";
	private LayoutInflater layoutInflater;
	/**
	 * Comments being shown; the adapter keeps the caller's list reference and removes deleted
	 * items from that same list.
	 */
	private List<Comment> mordreInfos;
	/**
	 * When true, each row shows the delete control; it is fixed per adapter, so it is applied only
	 * when a row is first inflated.
	 */
	private boolean isMy = false;
	private Context context;
	private int logid;
	ListView lv;
	Activity mActivity;

	/**
	 * Sets only the context, host activity and inflater. The context must be an Activity because
	 * of the cast, and setListData must be called before the list asks for getCount.
	 */
	public PingListViewAdapter(Context context) {
		this.context = context;
		mActivity = (Activity) context;
		layoutInflater = LayoutInflater.from(context);
	}

	/**
	 * The context must be an Activity, since the reply button launches CommentActivity for a
	 * result through it.
	 */
	public PingListViewAdapter(Context context, List<Comment> ordreInfos,
			boolean isMy, ListView lv) {
		this.context = context;
		mActivity = (Activity) context;
		layoutInflater = LayoutInflater.from(context);
		this.mordreInfos = ordreInfos;
		this.isMy = isMy;
		loader = new AsyncImageLoader();
		callback = new AsyncImageLoader.Callback() {
			@Override
			public void imageLoaded(String path, Bitmap bitmap) {
				// getView tags each avatar ImageView with its URL. A recycled row now showing
				// another user no longer matches that tag, so a late bitmap is dropped rather than
				// landing on the wrong row.
				ImageView iv = (ImageView) lv.findViewWithTag(path);
				// Scales to a 40 dp square using the app density, e.g. density 2.0 gives 80 by 80
				// pixels, matching the immediate path in getView.
				bitmap = ImageUtil.zoomBitmap(bitmap,
						(int) (40 * OnthewayApp.density),
						(int) (40 * OnthewayApp.density));
				if (iv != null) {
					iv.setImageBitmap(bitmap);
				}

			}
		};
	}

	public int getCount() {
		return mordreInfos.size();
	}

	@Override
	public boolean isEnabled(int position) {
		// Rows themselves are not selectable; only the name, avatar, reply and delete views inside
		// a row react to taps.
		return false;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int pos, View contentView, ViewGroup parent) {
		final Viewholder viewholder;
		// A new row is inflated, and its holder stored as the tag, only when no recycled view is
		// supplied.
		if (contentView == null) {
			contentView = layoutInflater.inflate(
					R.layout.order_detail_item_layout, null);
			viewholder = new Viewholder();

			viewholder.pingName = (TextView) contentView
					.findViewById(R.id.name_textview);
			viewholder.pingtext = (TextView) contentView
					.findViewById(R.id.pingtext_textview);
			viewholder.huifu = (ImageView) contentView
					.findViewById(R.id.huifu_imageview);
			viewholder.pingdata = (TextView) contentView
					.findViewById(R.id.shijian_textview);
			Log.d(TAG, "mordreInfos.get(pos).comment" + getCount());

			viewholder.pingshanchu = (TextView) contentView
					.findViewById(R.id.shanchu_textview);
			viewholder.ivPing = (ImageView) contentView
					.findViewById(R.id.ivPing);
			if (!isMy) {
				viewholder.pingshanchu.setVisibility(View.GONE);
			} else {
				viewholder.pingshanchu.setVisibility(View.VISIBLE);
			}
			contentView.setTag(viewholder);
		} else {
			viewholder = (Viewholder) contentView.getTag();
		}

		// A reply names both users: speaker A answering receiver B shows "A   @B". Without a
		// receiver or a receiver nickname, only the speaker's nickname appears.
		if (mordreInfos.get(pos).receiveUser != null) {
			if (mordreInfos.get(pos).receiveUser.nickName != null) {
				Log.d(TAG, "mordreInfos.get(pos).receiveUser.nickName"
						+ mordreInfos.get(pos).receiveUser.nickName);
				viewholder.pingName.setText(mordreInfos.get(pos).speakUser.nickName
						+ "   " + "@" + mordreInfos.get(pos).receiveUser.nickName);
			} else {
				viewholder.pingName.setText(mordreInfos.get(pos).speakUser.nickName);
			}
		} else {
			viewholder.pingName.setText(mordreInfos.get(pos).speakUser.nickName);

		}
		String url = mordreInfos.get(pos).speakUser.photoUrl;
		// The tag is set before loading so the async callback can locate this view by URL.
		viewholder.ivPing.setTag(url);
		if (url == null || url.equals("")) {
			viewholder.ivPing.setImageResource(R.drawable.touxiang);
		} else {

			// A non-null result is scaled and shown now; on null the default avatar is shown, and
			// the callback passed here handles a bitmap delivered later.
			Bitmap bm = loader.loadImage(url, callback);
			if (bm != null) {
				bm = ImageUtil.zoomBitmap(bm, (int) (40 * OnthewayApp.density),
						(int) (40 * OnthewayApp.density));
				viewholder.ivPing.setImageBitmap(bm);
			} else {
				viewholder.ivPing.setImageResource(R.drawable.touxiang);
			}
		}
		viewholder.pingtext.setText(mordreInfos.get(pos).getComment());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date;
		try {
			// getTime() is turned into text and must match yyyy-MM-dd HH:mm:ss. If parsing fails,
			// the exception is only printed and the time view keeps its previous text.
			date = sdf
					.parse(mordreInfos.get(pos).getTime() + "");
			String timeForamrt = TimeFormart.timeFormart(date);
			viewholder.pingdata.setText(String.valueOf(timeForamrt));
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		Log.d(TAG, "orderInfo.getComment()pppppppppp"
				+ mordreInfos.get(pos).getComment());
		Log.d(TAG, "orderInfo.getTime()pppppppp"
				+ mordreInfos.get(pos).getTime());

		Log.d(TAG, "mordreInfos.get(pos).comment" + getCount());

		// Positions are stored as tags so the click listeners read the row's index from the
		// clicked view.
		viewholder.huifu.setTag(Integer.valueOf(pos));
		viewholder.pingshanchu.setTag(Integer.valueOf(pos));

		// 删除评论 start
		viewholder.pingshanchu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Deletion runs in steps: confirm in a dialog, play the trip_log_del animation on
				// the row, then remove the item in onAnimationEnd.
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("温馨提示")
						.setMessage("您确定要删除评论吗？")
						.setCancelable(false)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {

										Animation delItemAnimation = AnimationUtils
												.loadAnimation(
														context,
														R.anim.trip_log_del);
										delItemAnimation
												.setAnimationListener(new Animation.AnimationListener() {

													@Override
													public void onAnimationStart(
															Animation animation) {

													}

													@Override
													public void onAnimationRepeat(
															Animation animation) {

													}

													@Override
													public void onAnimationEnd(
															Animation animation) {
														// The index is re-read from the tag at animation end
														// and checked against the current size, so a list
														// that shrank meanwhile is not indexed past its end.
														int position = (Integer) v
																.getTag();
														if (mordreInfos
																.size() > position) {

															// The server request is started and the item is
															// removed at once. The local removal does not wait
															// for DeleteTask's result, which only produces a
															// toast.
															new DeleteTask()
																	.execute(mordreInfos
																			.get(position).commentId);

															mordreInfos
																	.remove(position);
															notifyDataSetChanged();
														}

													}
												});
										((View) v.getParent().getParent())
												.startAnimation(delItemAnimation);

									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.cancel();
									}
								});
				AlertDialog lert = builder.create();
				lert.show();
			}
		});// 删除评论 end

		// 弹出用户个人信息
		viewholder.ivPing.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// Opens the speaker's profile, passing the speaker's Usermanage as the user extra;
				// the name click below does the same.
				Intent intent = new Intent(context, PersonalDataActivity.class);
				intent.putExtra("from", "recommend");
				intent.putExtra("isNeedLogin", true);
				Usermanage user = mordreInfos.get(pos).speakUser;
				intent.putExtra("user", user);
				context.startActivity(intent);
			}
		});

		// 点击昵称弹出用户个人信息
		viewholder.pingName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, PersonalDataActivity.class);
				intent.putExtra("from", "recommend");
				intent.putExtra("isNeedLogin", true);
				Usermanage user = mordreInfos.get(pos).speakUser;
				intent.putExtra("user", user);
				context.startActivity(intent);

			}
		});

		// 跳转到添加评论的界面

		viewholder.huifu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Starts a reply to this comment: its speaker becomes the receiver and its
				// commentId is sent as myreplyIdval. Request code 100 identifies the result in the
				// host activity.
				int position = (Integer) v.getTag();
				Intent intenta = new Intent();
				intenta.putExtra("journeyId", mordreInfos.get(position).journeyId);
				intenta.putExtra("myreplyIdval", mordreInfos.get(position).commentId);
				intenta.putExtra("comm", mordreInfos.get(position).logId);
				intenta.putExtra("receiveUser.nickName",
						mordreInfos.get(position).speakUser.nickName);
				intenta.putExtra("receiveUser.id",
						mordreInfos.get(position).speakUser.id);
				intenta.setClass(context, CommentActivity.class);
				mActivity.startActivityForResult(intenta, 100);//启动后在onActivityResult做处理
			}
		});

		return contentView;
	}

	static class Viewholder {
		TextView pingName;
		TextView pingtext;
		TextView Mei;
		ImageView huifu;
		TextView pingdata; // 时间
		TextView pingshanchu; // 删除评论
		ImageView ivPing;
		ProgressBar mProgressBar;
	}

	/**
	 * Replaces the list without notifying; callers must call notifyDataSetChanged themselves for
	 * the view to refresh.
	 */
	public void setListData(ArrayList<Comment> mordreInfosList) {
		this.mordreInfos = mordreInfosList;
	}

	AsyncImageLoader loader;
	AsyncImageLoader.Callback callback;
	/**
	 * Written by DeleteTask with the comment id being deleted.
	 */
	int intPosition;

	/**
	 * Posts a delete request for one comment id off the main thread and reports the server's
	 * answer with a toast.
	 */
	class DeleteTask extends AsyncTask<Integer, String, String> {

		@Override
		protected String doInBackground(Integer... params) {

			String result = null;
			intPosition = params[0];
			System.out.println("intPosition======" + "i" + intPosition);
			JSONObject json = new JSONObject();
			try {

				// The request body is {"commentId": id}, sent to delLogComment.action through
				// HttpUtils.
				json.put("commentId", params[0]);

                Log.d(TAG, "params[0]************************"+ params[0]);
				result = HttpUtils.getResult(context,
						"delLogComment.action", json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.d(TAG, "result************************"+ result);
			// A null or empty response shows nothing; checking "".equals first cannot throw on
			// null.
			if ("".equals(result) || result == null) {

			} else {
				try {

					JSONObject obj = new JSONObject(result);

					// An error field of 0 means success and any other value counts as failure. A
					// body without that field ends in the JSONException branch with no toast.
					int flag = obj.getInt("error");

					if (flag == 0) {

						Toast.makeText(context, "删除评论成功", Toast.LENGTH_LONG)
								.show();

					} else {
						Toast.makeText(context, "删除评论失败", Toast.LENGTH_LONG)
								.show();
					}

				} catch (JSONException e1) {
					e1.printStackTrace();
				}

			}

		}
	}

}
