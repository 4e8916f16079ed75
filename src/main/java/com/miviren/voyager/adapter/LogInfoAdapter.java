/*
 * Binds a list of TripLog entries into ListView rows, each showing publish time, text, up to nine
 * thumbnails, comment and like counts, and buttons to share, like, comment, delete and resend.
 * getView inflates each row once and caches its views in a ViewHolder, then attaches click
 * handlers that start background tasks. HuoPingTask loads a page of comments into the row's
 * PingListViewAdapter, which is kept in pingaAdapters at the row's position. JiaZanTask posts a
 * like, DeleteTask removes a log on the server, and AddLogTask uploads photos and text through
 * Post and broadcasts the outcome. Rows only get comment adapters after setListData has filled
 * pingaAdapters, because the constructor leaves that list empty.
 */
package com.miviren.voyager.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.miviren.voyager.CommentActivity;
import com.miviren.voyager.ImagePagerActivity;
import com.miviren.voyager.LoginActivity;
import com.miviren.voyager.PersonalDataActivity;
import com.miviren.voyager.R;
import com.miviren.voyager.bean.Comment;
import com.miviren.voyager.bean.TripLog;
import com.miviren.voyager.bean.Usermanage;
import com.miviren.voyager.sql.LogInfoBiz;
import com.miviren.voyager.utils.AsyncImageLoader;
import com.miviren.voyager.utils.ContastUtil;
import com.miviren.voyager.utils.HttpUtils;
import com.miviren.voyager.utils.ShareUtil;
import com.miviren.voyager.view.CellLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 足迹列表适配器
 * 
 */
public class LogInfoAdapter extends BaseAdapter {
	/**
	 * When true, the like handler does nothing, and the flag is passed on to every
	 * PingListViewAdapter that setListData creates.
	 */
	boolean isMy = false;
	TextView mLoadMoreTV;
	private static final String TAG = "FootPrintDetailListAdapter";
	private Context context;
	private Activity activity;
	ListView lv;
	private LayoutInflater inflater;
	AsyncImageLoader loader;
	Calendar calendar;
	private boolean isFinished;
	private boolean isLoading;
	private ImageView ivReSend;
	RelativeLayout mFootView;
	ProgressBar mProgressBar1;
	private boolean isDelete;
	/**
	 * Page size sent with each comment request; onPostExecute resets it to 18 and compares the
	 * returned count with it to tell whether all comments are loaded.
	 */
	private int length = 18;
	/**
	 * Offset sent with each comment request; together with length it selects which page of
	 * comments the server returns.
	 */
	private int startIndex = 0;
	ArrayList<Comment> mordreInfos;
	ImageLoader imageLoader;
	ImageLoadingListener animateFirstListener;
	DisplayImageOptions options;
	/**
	 * One comment adapter per log, indexed by list position; getView attaches the entry at the
	 * row's position to that row's comment list.
	 */
	ArrayList<PingListViewAdapter> pingaAdapters;
	/**
	 * Position of the row most recently bound by getView.
	 */
	int index; 

	/**
	 * The context is cast to Activity because startActivityForResult and sendBroadcast are called
	 * on it, so it must be an Activity. The shared ImageLoader is initialised here with a default
	 * configuration before any row is bound.
	 */
	public LogInfoAdapter(Context context, ListView lv, ArrayList<TripLog> mListData, boolean isMy, boolean isDelete, DisplayImageOptions options, ImageLoadingListener animateFirstListener) {
		this.context = context;
		this.isMy = isMy;
		this.inflater = LayoutInflater.from(context);
		calendar = Calendar.getInstance();
		this.mListData = mListData;
		this.lv = lv;
		this.isDelete = isDelete;
		activity = (Activity) context;
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		this.animateFirstListener = animateFirstListener;
		this.options = options;
		pingaAdapters = new ArrayList<PingListViewAdapter>();
	}
	
	// 刷新数据源
	public void setListData(ArrayList<TripLog> mListData) {
		// Adapters are appended and existing entries are kept. Calling this with 5 logs and then
		// with 7 leaves 12 entries, and rows 0 to 6 bind to the first seven of them.
		this.mListData = mListData;
		for (int i = 0; i < mListData.size(); i++) {
			pingaAdapters.add(new PingListViewAdapter(context, new ArrayList<Comment>(), isMy, lv));
		}
		notifyDataSetChanged();
	}

	/**
	 * 是否显示删除按钮
	 * 
	 * @param isDelete
	 */
	public void isDelete(boolean isDelete) {
		// Takes effect on the next bind, because getView reads isDelete to show or hide each row's
		// delete icon.
		this.isDelete = isDelete;
		notifyDataSetChanged();
	}

	/**
	 * Root of external storage with a trailing slash; rePath starts with the same value.
	 */
	String pathBase = Environment.getExternalStorageDirectory() + "/";
	String rePath = pathBase;
	ArrayList<TripLog> mListData;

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
		// The position doubles as the id, so ids of later rows shift down by one whenever a row is
		// deleted.
		return position;
	}

	ViewHolder viewHolder;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		index = position;
		ViewHolder viewHolder;
		// Only a fresh row runs the lookups. The ViewHolder is stored as the row's tag, so a
		// recycled convertView reuses the cached views and only the per-log data below is rebound.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.loginfoitem, null);
			viewHolder = new ViewHolder();
			viewHolder.pl = (ListView) convertView.findViewById(R.id.plistView1);
			viewHolder.llPingLun = (LinearLayout) convertView.findViewById(R.id.llPinglun);
			viewHolder.ivJianjiao = (ImageView) convertView.findViewById(R.id.jianjiao);
			viewHolder.llDuiKuang = (LinearLayout) convertView.findViewById(R.id.llDuiKuang);
			viewHolder.etPingLun = (EditText) convertView.findViewById(R.id.etPingLun);
			viewHolder.tvPingLunShu = (TextView) convertView.findViewById(R.id.tvPingLunShu);
			viewHolder.tvZanShu = (TextView) convertView.findViewById(R.id.tvZanShu);
			viewHolder.tvPublishTime = (TextView) convertView.findViewById(R.id.tvPublishTime1);
			viewHolder.llGuanZhu = (LinearLayout) convertView.findViewById(R.id.llGuanzhuLog);
			viewHolder.llShare = (LinearLayout) convertView.findViewById(R.id.rlShare);
			viewHolder.ivDeleteLog = (ImageView) convertView.findViewById(R.id.ivDeleteLog);
			viewHolder.ivReSend = (ImageView) convertView.findViewById(R.id.ivReSend);
			viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
			viewHolder.cell_layout = (CellLayout) convertView.findViewById(R.id.cell_layout);
			viewHolder.iv1 = (ImageView) convertView.findViewById(R.id.iv1);
			viewHolder.iv2 = (ImageView) convertView.findViewById(R.id.iv2);
			viewHolder.iv3 = (ImageView) convertView.findViewById(R.id.iv3);
			viewHolder.iv4 = (ImageView) convertView.findViewById(R.id.iv4);
			viewHolder.iv5 = (ImageView) convertView.findViewById(R.id.iv5);
			viewHolder.iv6 = (ImageView) convertView.findViewById(R.id.iv6);
			viewHolder.iv7 = (ImageView) convertView.findViewById(R.id.iv7);
			viewHolder.iv8 = (ImageView) convertView.findViewById(R.id.iv8);
			viewHolder.iv9 = (ImageView) convertView.findViewById(R.id.iv9);
			// Each row gets its own footer inflated into its comment list, and HuoPingTask later
			// updates the footer's text and progress bar.
			viewHolder.mFootView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.refresh_footer, null);
			// These adapter fields are overwritten every time a new row is inflated, so they refer
			// to the footer of the most recently created row.
			mLoadMoreTV = (TextView) viewHolder.mFootView.findViewById(R.id.loadmore);
			mProgressBar1 = (ProgressBar) viewHolder.mFootView.findViewById(R.id.progress);
			mProgressBar1.setVisibility(View.VISIBLE);
			// The footer is added before setAdapter further down, which older ListView versions
			// require.
			viewHolder.pl.addFooterView(viewHolder.mFootView);
			// The comment list stays hidden until the comment button opens it.
			viewHolder.pl.setVisibility(View.GONE);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The publish time is set on every bind, so a recycled row shows the time of its current log.
		viewHolder.tvPublishTime.setText(mListData.get(position).publishTime);
		// The photo grid uses as many rows as three-wide lines of photos, up to three: for
		// example, 2 photos give 1 row, 5 give 2 and 8 give 3.
		if (mListData.get(position).photos.size() <= 3) {
			viewHolder.cell_layout.setMaxRow(1);
		} else if (mListData.get(position).photos.size() <= 6) {
			viewHolder.cell_layout.setMaxRow(2);
		} else {
			viewHolder.cell_layout.setMaxRow(3);
		}
		// A tap on a comment opens the speaker's profile. The footer row has no Comment item, so
		// tapping it shows the no-more-comments toast instead.
		viewHolder.pl.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(context, PersonalDataActivity.class);
				Object item = parent.getItemAtPosition(position);
				if (item instanceof Comment && ((Comment) item).speakUser != null) {
					intent.putExtra("user", ((Comment) item).speakUser);
					context.startActivity(intent);
				} else {
					Toast.makeText(context, "亲，没有更多评论啦！", 1000).show();
				}
			}
		});

		// Tag 0 marks the comment panel as closed, so the first tap on the comment button after
		// each bind takes the opening branch.
		viewHolder.llPingLun.setTag(0);

		// On finger-up, this opens CommentActivity for the row's log with request code 111, so the
		// result comes back to the hosting activity. Returning false lets the EditText handle the
		// touch as well.
		viewHolder.etPingLun.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					Intent intent = new Intent(context, CommentActivity.class);
					intent.putExtra("comm", mListData.get(position).id);
					intent.putExtra("journeyId", "");
					intent.putExtra("position", position);
					activity.startActivityForResult(intent, 111);
				}
				return false;
			}
		});

		// Resending uploads the same log's photos and text again through AddLogTask.
		viewHolder.ivReSend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				TripLog tripLog = mListData.get(position);
				new AddLogTask().execute(tripLog);
			}
		});

		viewHolder.llShare.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String shcontent = mListData.get(position).defaultContent;
				// The two share links differ only in the type parameter, which is 0 for the first
				// and 1 for the second.
				String shareUrl = "http://server.example:8088/onTheWay/shareLogBigPic.action?log.logId=" + mListData.get(position).id + "&type=" + 0;
				String shareImgUrl = "http://server.example:8088/onTheWay/shareLogBigPic.action?log.logId=" + mListData.get(position).id + "&type=" + 1;
				ShareUtil.showShare(false, null, context, null, shcontent, shareUrl, shareImgUrl);
			}
		});

		viewHolder.llGuanZhu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Likes are only allowed on lists that are not the user's own and on logs whose
				// isAbleClick is set. A stored user id of -1, the default, means nobody is logged
				// in, so a dialog offers to open LoginActivity.
				if (!isMy && mListData.get(position).isAbleClick) {
					SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
					int userId = sp.getInt(ContastUtil.userManageId, -1);
					if (userId == -1) {
						AlertDialog alertDialog = new AlertDialog.Builder(context).setTitle("温馨提示").setMessage("您必须先登录才能进行此操作").setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(context, LoginActivity.class);
								context.startActivity(intent);
							}
						}).setNegativeButton("取消", null).create();
						alertDialog.show();
					} else {
						// Zan carries the log id in its position field, the count at the time of
						// the click, and the clicked layout, so the task can update the count text
						// in place.
						Zan zan = new Zan();
						zan.position = mListData.get(position).id;
						zan.zanNum = mListData.get(position).likeNum;
						zan.likeLayout = (LinearLayout) v;
						new JiaZanTask().execute(zan);
					}
				}
			}
		});

		// A final copy of the holder so the anonymous listener below can reach this row's views.
		final ViewHolder holder = viewHolder;
		viewHolder.llPingLun.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListData.get(position).isAbleClick) {
					// Tag 1 means the panel is open, so a second tap hides the list, pointer and
					// input box. Otherwise the panel is shown and comments are fetched again on
					// every opening.
					int flag = (Integer) v.getTag();
					if (flag == 1) {
						v.setTag(0);
						holder.pl.setVisibility(View.GONE);
						holder.ivJianjiao.setVisibility(View.GONE);
						holder.llDuiKuang.setVisibility(View.GONE);

					} else {
						holder.pl.setVisibility(View.VISIBLE);
						holder.ivJianjiao.setVisibility(View.VISIBLE);
						holder.llDuiKuang.setVisibility(View.VISIBLE);
						Ping ping = new Ping();
						ping.id = mListData.get(position).id;
						ping.position = position;
						ping.mFootView = holder.mFootView;
						new HuoPingTask().execute(ping);
						v.setTag(1);
					}
				}
			}
		});
		
		// Rows whose position has no entry in pingaAdapters keep whatever adapter their comment
		// list already had.
		if (pingaAdapters.size() > position) {
			viewHolder.pl.setAdapter(pingaAdapters.get(position));
		}

		if (isDelete) {
			viewHolder.ivDeleteLog.setVisibility(View.VISIBLE);
			// The delete animation runs on the icon's parent. Only after it ends is the log
			// removed from the server by id (when isAbleClick is set) or from the local database
			// by sqlId, and then from the list.
			viewHolder.ivDeleteLog.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(final View v) {

					final Animation curAnim = AnimationUtils.loadAnimation(context, R.anim.trip_log_del);
					curAnim.setAnimationListener(new AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {

						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {
							if (mListData.get(position).isAbleClick) {
								new DeleteTask().execute(mListData.get(position).id);
							} else {
								LogInfoBiz lib = new LogInfoBiz(context);
								lib.delete(mListData.get(position).sqlId);
							}
							// Uses the position captured when this row was bound; removing it
							// shifts the later logs down by one, and notifyDataSetChanged rebinds
							// them.
							mListData.remove(position);
							notifyDataSetChanged();
						}
					});
					View view = (View) v.getParent();
					view.startAnimation(curAnim);
				}
			});
		} else {
			viewHolder.ivDeleteLog.setVisibility(View.GONE);
		}
		// Logs with isShow 0 hide the resend button; any other value shows it.
		if (mListData.get(position).isShow == 0) {
			viewHolder.ivReSend.setVisibility(View.GONE);
		} else {
			viewHolder.ivReSend.setVisibility(View.VISIBLE);
		}
		viewHolder.tvPingLunShu.setText(mListData.get(position).commentNum + "");
		viewHolder.tvZanShu.setText(mListData.get(position).likeNum + "");
		// Text is shown only when it is neither null nor empty; otherwise the view is collapsed so
		// the photos move up.
		if (mListData.get(position).logContent != null && !"".equals(mListData.get(position).logContent)) {
			viewHolder.tvContent.setText(mListData.get(position).logContent);
			viewHolder.tvContent.setVisibility(View.VISIBLE);
		} else {
			viewHolder.tvContent.setVisibility(View.GONE);
		}
		// All nine slots are hidden first and the loop below shows one slot per photo, so a
		// recycled row does not keep images from its previous log.
		viewHolder.iv1.setVisibility(View.GONE);
		viewHolder.iv2.setVisibility(View.GONE);
		viewHolder.iv3.setVisibility(View.GONE);
		viewHolder.iv4.setVisibility(View.GONE);
		viewHolder.iv5.setVisibility(View.GONE);
		viewHolder.iv6.setVisibility(View.GONE);
		viewHolder.iv7.setVisibility(View.GONE);
		viewHolder.iv8.setVisibility(View.GONE);
		viewHolder.iv9.setVisibility(View.GONE);
		// 应用Universal-Image-Loader第三方库，异步加载SDCard或网络图片并显示
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));

		// The switch covers indexes 0 to 8, so photos past the ninth are not shown. Each URL is
		// switched to its smaller variant, for example "a-720x720.jpg" becomes "a-240x240.jpg",
		// while the pager gets the unchanged list ps and the tapped index j.
		for (int i = 0; i < mListData.get(position).photos.size(); i++) {
			String url = mListData.get(position).photos.get(i);
			if (url != null && url.contains("-720x720")) {
				url = url.replace("-720x720", "-240x240");
			}

			final ArrayList<String> ps = mListData.get(position).photos;
			final int j = i;
			// Each case loads photo i into the slot of the same number, makes the slot visible and
			// opens the pager at that photo when it is tapped.
			switch (i) {
			case 0:
				imageLoader.displayImage(url, viewHolder.iv1, options, animateFirstListener);
				viewHolder.iv1.setVisibility(View.VISIBLE);

				viewHolder.iv1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intentSc = new Intent(context, ImagePagerActivity.class);
						intentSc.putExtra("i", j);
						intentSc.putExtra("photos", ps);
						intentSc.putExtra("logContent", mListData.get(position).logContent);
						context.startActivity(intentSc);
					}
				});

				break;
			case 1:
				imageLoader.displayImage(url, viewHolder.iv2, options, animateFirstListener);
				viewHolder.iv2.setVisibility(View.VISIBLE);
				viewHolder.iv2.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intentSc = new Intent(context, ImagePagerActivity.class);
						intentSc.putExtra("i", j);
						intentSc.putExtra("photos", ps);
						intentSc.putExtra("logContent", mListData.get(position).logContent);
						context.startActivity(intentSc);
					}
				});
				break;

			case 2:
				imageLoader.displayImage(url, viewHolder.iv3, options, animateFirstListener);
				viewHolder.iv3.setVisibility(View.VISIBLE);
				viewHolder.iv3.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intentSc = new Intent(context, ImagePagerActivity.class);
						intentSc.putExtra("i", j);
						intentSc.putExtra("photos", ps);
						intentSc.putExtra("logContent", mListData.get(position).logContent);
						context.startActivity(intentSc);
					}
				});
				break;

			case 3:
				imageLoader.displayImage(url, viewHolder.iv4, options, animateFirstListener);
				viewHolder.iv4.setVisibility(View.VISIBLE);
				viewHolder.iv4.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intentSc = new Intent(context, ImagePagerActivity.class);
						intentSc.putExtra("i", j);
						intentSc.putExtra("photos", ps);
						intentSc.putExtra("logContent", mListData.get(position).logContent);
						context.startActivity(intentSc);
					}
				});
				break;
			case 4:
				imageLoader.displayImage(url, viewHolder.iv5, options, animateFirstListener);
				viewHolder.iv5.setVisibility(View.VISIBLE);
				viewHolder.iv5.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intentSc = new Intent(context, ImagePagerActivity.class);
						intentSc.putExtra("i", j);
						intentSc.putExtra("photos", ps);
						intentSc.putExtra("logContent", mListData.get(position).logContent);
						context.startActivity(intentSc);
					}
				});
				break;
			case 5:
				imageLoader.displayImage(url, viewHolder.iv6, options, animateFirstListener);
				viewHolder.iv6.setVisibility(View.VISIBLE);
				viewHolder.iv6.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intentSc = new Intent(context, ImagePagerActivity.class);
						intentSc.putExtra("i", j);
						intentSc.putExtra("photos", ps);
						intentSc.putExtra("logContent", mListData.get(position).logContent);
						context.startActivity(intentSc);
					}
				});
				break;
			case 6:
				imageLoader.displayImage(url, viewHolder.iv7, options, animateFirstListener);
				viewHolder.iv7.setVisibility(View.VISIBLE);
				viewHolder.iv7.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intentSc = new Intent(context, ImagePagerActivity.class);
						intentSc.putExtra("i", j);
						intentSc.putExtra("photos", ps);
						intentSc.putExtra("logContent", mListData.get(position).logContent);
						context.startActivity(intentSc);
					}
				});
				break;
			case 7:
				imageLoader.displayImage(url, viewHolder.iv8, options, animateFirstListener);
				viewHolder.iv8.setVisibility(View.VISIBLE);
				viewHolder.iv8.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intentSc = new Intent(context, ImagePagerActivity.class);
						intentSc.putExtra("i", j);
						intentSc.putExtra("photos", ps);
						intentSc.putExtra("logContent", mListData.get(position).logContent);
						context.startActivity(intentSc);
					}
				});
				break;
			case 8:
				imageLoader.displayImage(url, viewHolder.iv9, options, animateFirstListener);
				viewHolder.iv9.setVisibility(View.VISIBLE);
				viewHolder.iv9.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intentSc = new Intent(context, ImagePagerActivity.class);
						intentSc.putExtra("i", j);
						intentSc.putExtra("photos", ps);
						intentSc.putExtra("logContent", mListData.get(position).logContent);
						context.startActivity(intentSc);
					}
				});
				break;
			}
		}

		return convertView;
	}

	/**
	 * Fetches one page of comments for a log and puts them into the comment adapter at the row's
	 * position, while keeping the row's footer text in step with the outcome.
	 */
	private class HuoPingTask extends AsyncTask<Object, String, String> {
		Integer logid;
		RelativeLayout mFootView;
		TextView tv;
		int pingPosition;
		TextView tvPingLunShu;
		ProgressBar mProgressBar1;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Cleared again in onPostExecute, whatever the result.
			isLoading = true;
		}

		@Override
		protected String doInBackground(Object... params) {
			JSONObject json = new JSONObject();
			String result = null;
			try {
				// The Ping supplies the log id, the row position used to pick the adapter, and the
				// footer, which is null when the task is started by notifPin.
				Ping ping = (Ping) params[0];
				logid = ping.id;
				pingPosition = ping.position;
				mFootView = ping.mFootView;
				json.put("logId", logid);
				json.put("startIndex", startIndex);
				json.put("length", length);
				// Returns null when building the JSON fails, and onPostExecute treats null the
				// same as an empty reply.
				result = HttpUtils.getResult(context, "findLogCommentV2", json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A fresh list is built for every result, so a page replaces the row's comments rather
			// than being added to them.
			mordreInfos = new ArrayList<Comment>();
			isLoading = false;
			length = 18;
			if (result != null && !"".equals(result)) {
				JSONObject obj;
				try {
					obj = new JSONObject(result);
					result.trim();
					// Error 0 is success and error 1 shows a failure toast; any other code only
					// changes the footer text, and only when tv has been set.
					int error = obj.getInt("error");
					if (error == 0) {
						// Without a footer, which is the case for notifPin, tv stays null and
						// every footer-text update below is skipped.
						if (mFootView != null) {
							tv = (TextView) mFootView.findViewById(R.id.loadmore);
							mProgressBar1 = (ProgressBar) mFootView.findViewById(R.id.progress);
							mProgressBar1.setVisibility(View.GONE);
							tv.setText(R.string.jiazaigengduo);
						}
						JSONArray list = obj.getJSONArray("list");
						if (list.length() == 0 && tv != null) {
							tv.setText("暂时没有评论");
						}
						
						for (int i = 0; i < list.length(); i++) {
							Comment comment = new Comment();
							JSONObject jsonLogComment = list.getJSONObject(i);
							if (jsonLogComment.has("commentId")) {
								comment.commentId = jsonLogComment.getInt("commentId");
							}
							if (jsonLogComment.has("commentContent")) {
								comment.comment = jsonLogComment.getString("commentContent");
							}
							
							if (jsonLogComment.has("time")) {
								comment.time = jsonLogComment.getString("time");
							}
							comment.logId = logid;
							
							if (jsonLogComment.has("journeyId")) {
								comment.journeyId = jsonLogComment.getInt("journeyId");
							}
							Usermanage user = new Usermanage();
							comment.speakUser = user;
							// speakUser is required. A comment without it throws JSONException,
							// which ends parsing in the catch block and leaves the row's adapter
							// unchanged, whereas every other field is read only when present.
							JSONObject speakUserJson = jsonLogComment.getJSONObject("speakUser");
							if (speakUserJson.has("nickName")) {
								user.nickName=speakUserJson.getString("nickName");
							}
							
							if (speakUserJson.has("userId")) {
								user.id = speakUserJson.getInt("userId");
							}
							
							if (speakUserJson.has("profileUrl")) {
								user.photoUrl = speakUserJson.getString("profileUrl");
							}
							if (jsonLogComment.has("receiveUser")) {
								JSONObject receiveUserJson = jsonLogComment.getJSONObject("receiveUser");
								Usermanage ruser = new Usermanage();
								comment.receiveUser = ruser;
								if (receiveUserJson.has("nickName")) {
									ruser.nickName=receiveUserJson.getString("nickName");
								}
								
								if (receiveUserJson.has("userId")) {
									ruser.id = receiveUserJson.getInt("userId");
								}
								
								if (receiveUserJson.has("profileUrl")) {
									ruser.photoUrl = receiveUserJson.getString("profileUrl");
								}
							}
							mordreInfos.add(comment);
						}
						// With a page size of 18, a full page of 18 keeps the load-more text and 5
						// comments show the finished text. An empty reply leaves the adapter's
						// previous comments in place.
						if (list.length() == 0) {
							if (tv != null) {
								tv.setText("暂时没有评论");
							}
						} else {
							if (list.length() < length && tv != null) {
								tv.setText(R.string.jiazaiwanbi);
							}
							if (pingaAdapters.size() > pingPosition) {
								pingaAdapters.get(pingPosition).setListData(mordreInfos);
								pingaAdapters.get(pingPosition).notifyDataSetChanged();
							}
						}

					} else if (tv != null) {
						tv.setText(R.string.jiazaishibeidianjichongxinjiazai);
					}
					if (error == 1) {
						Toast.makeText(context, "获取评论列表失败", 2).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (tv != null) {
				tv.setText(R.string.jiazaishibeidianjichongxinjiazai);
			}

		}
	}

	/**
	 * Posts a like for one log and raises the row's displayed count by one on success.
	 */
	private class JiaZanTask extends AsyncTask<Zan, String, String> {
		int intPosition;
		LinearLayout likeLayout;
		int zanNum;

		@Override
		protected String doInBackground(Zan... params) {
			intPosition = params[0].position;
			likeLayout = params[0].likeLayout;
			zanNum = params[0].zanNum;
			JSONObject json = new JSONObject();
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			int userId = sp.getInt(ContastUtil.userManageId, -1);
			String result = null;
			try {
				// logId comes from Zan.position, which holds the log id rather than a list
				// position.
				json.put("logId", intPosition);
				json.put("userId", userId);
				result = HttpUtils.getResult(context, "addLikeForLog.action", json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// On error 0 the count shown is the value captured at the click plus one, so 4 becomes
			// 5. mListData is not updated, so a later rebind sets the text from likeNum again.
			// Error 2 means already liked and error 3 means login required.
			if (!"".equals(result) && result != null) {
				JSONObject obj;
				try {
					obj = new JSONObject(result);
					int error = obj.getInt("error");
					if (error == 0) {
						TextView tv = (TextView) likeLayout.findViewById(R.id.tvZanShu);
						tv.setText("" + (zanNum + 1));
					} else if (error == 2) {
						Toast.makeText(context, "亲,您已经赞过了！", 2000).show();
					} else if (error == 3) {
						Toast.makeText(context, "亲,您必须登录才能进行此操作！", 2000).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Arguments handed from getView or notifPin to HuoPingTask.
	 */
	private class Ping implements Serializable {
		int id;
		int position;
		RelativeLayout mFootView;
	}

	/**
	 * Cached child views of one row, stored as the row view's tag so recycled rows skip the
	 * findViewById lookups.
	 */
	private class ViewHolder {
		LinearLayout llPingLun;
		ImageView ivJianjiao;
		ListView pl = null;
		LinearLayout llDuiKuang;
		EditText etPingLun;
		TextView tvPingLunShu;
		TextView tvZanShu;
		TextView tvPublishTime;
		TextView tvContent;
		ImageView ivDeleteLog;
		ImageView ivReSend;
		LinearLayout llGuanZhu;
		LinearLayout llShare;
		TextView mLoadMoreTV;
		RelativeLayout mFootView;
		ProgressBar mProgressBar1;
		CellLayout cell_layout;
		ImageView iv1;
		ImageView iv2;
		ImageView iv3;
		ImageView iv4;
		ImageView iv5;
		ImageView iv6;
		ImageView iv7;
		ImageView iv8;
		ImageView iv9;
	}

	/**
	 * Arguments handed from the like handler to JiaZanTask.
	 */
	private class Zan implements Serializable {
		int position;
		int zanNum;
		LinearLayout likeLayout;
	}

	ArrayList<Bitmap> bms;
	HorizontalScrollView photoIV;
	/**
	 * Callback for AsyncImageLoader: it finds the ImageView tagged with the image path inside the
	 * ListView, and it does nothing if no view with that tag is currently in the list.
	 */
	AsyncImageLoader.Callback callback = new AsyncImageLoader.Callback() {

		@Override
		public void imageLoaded(String path, Bitmap bm) {
			ImageView iv = (ImageView) lv.findViewWithTag(path);
			if (iv != null) {
				iv.setImageBitmap(bm);
			}
		}
	};
	
	/**
	 * The row has already been removed from mListData before this runs, so the server reply is
	 * parsed but does not change the list.
	 */
	private class DeleteTask extends AsyncTask<Integer, String, String> {

		@Override
		protected String doInBackground(Integer... params) {
			JSONObject json = new JSONObject();
			String result = null;
			try {
				json.put("logId", params[0]);
				result = HttpUtils.getResult(context, "deleteLog.action", json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (!"".equals(result) && result != null) {
				JSONObject obj;
				try {
					obj = new JSONObject(result);
					obj.getInt("error");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Reloads the comments for one row without a footer, so the adapter at that position is
	 * refreshed but no footer text changes.
	 */
	public void notifPin(int userlogid, int position) {
		Ping ping = new Ping();
		ping.id = userlogid;
		ping.position = position;
		new HuoPingTask().execute(ping);
	}

	/**
	 * Sends a multipart POST with one "images" JPEG part per local path, then the URL-encoded
	 * logContent, then journeyId, so 3 photos give 5 parts. The reply lines are joined without
	 * separators, and if any exception occurs, whatever was read so far is returned, possibly an
	 * empty string.
	 */
	private String Post(ArrayList<String> urlList, final String logContent, final String journeyId) {
		StringBuffer stringBuffer = new StringBuffer();
		ArrayList<File> files = new ArrayList<File>();
		for (int i = 0; i < urlList.size(); i++) {
			File targetFile = new File(urlList.get(i));
			files.add(targetFile);
		}
		String targetURL = "http://server.example:8088/onTheWay/uploadLogV2";
		PostMethod filePost = new PostMethod(targetURL);
		BufferedReader reader = null;
		try {
			Part[] parts = new Part[files.size() + 2];
			for (int i = 0; i < files.size(); i++) {
				files.get(i).exists();
				parts[i] = new FilePart("images", files.get(i).getName(), files.get(i), "image/jpeg", "UTF-8");
			}
			parts[files.size()] = new StringPart("logContent", new String(URLEncoder.encode(logContent, "UTF-8")));
			parts[files.size() + 1] = new StringPart("journeyId", journeyId);
			filePost.setRequestEntity(new MultipartRequestEntity(parts, filePost.getParams()));
			HttpClient client = new HttpClient();
			// Only the connection timeout is set, at 5000 ms; reading the reply has no limit set
			// here.
			client.getHttpConnectionManager().getParams().setConnectionTimeout(5000);
			client.executeMethod(filePost);
			reader = new BufferedReader(new InputStreamReader(filePost.getResponseBodyAsStream(), "UTF-8"));
			stringBuffer = new StringBuffer();
			String content = null;
			while ((content = reader.readLine()) != null) {
				stringBuffer.append(content);
			}
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on both success and failure, so the connection is returned even when the upload
			// throws.
			filePost.releaseConnection();
		}
		return stringBuffer.toString();
	}

	/**
	 * Uploads a log's photos and text from the background thread and reports the result with
	 * toasts and a broadcast.
	 */
	private class AddLogTask extends AsyncTask<TripLog, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Toast.makeText(context, "正在上传中...", 1000).show();
		}

		int id;
		@Override
		protected String doInBackground(TripLog... params) {
			// The local sqlId is kept so the broadcast can say which stored log the result belongs
			// to, while the log's server id is sent as the journeyId part.
			id = params[0].sqlId;
			String result = Post(params[0].photos, params[0].logContent, params[0].id + "");
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			
			// Both the success and the failure replies send the "com.miviren.voyager.log" broadcast
			// with the local id. An empty reply or a parse error only shows a toast and sends
			// nothing.
			if (!"".equals(result) && result != null) {
				JSONObject obj;
				try {
					obj = new JSONObject(result);
					if (obj.getInt("error") == 0) {
						Toast.makeText(context, "上传成功", 1000).show();
						Intent intent = new Intent();
						intent.setAction("com.miviren.voyager.log");
						intent.putExtra("seccess", true);
						intent.putExtra("id", id);
						activity.sendBroadcast(intent);
					} else {
						Toast.makeText(context, "上传失败", 1000).show();
						Intent intent = new Intent();
						intent.setAction("com.miviren.voyager.log");
						intent.putExtra("seccess", false);
						intent.putExtra("id", id);
						activity.sendBroadcast(intent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(context, "上传失败", 1000).show();
			}
			
			super.onPostExecute(result);
		}
	}

	public static String TEST_IMAGE;
	private static final String FILE_NAME = "/b.jpg";
}
