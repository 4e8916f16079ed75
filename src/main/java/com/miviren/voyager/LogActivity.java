/*
 * Shows one trip log passed in as the "footprint" extra, together with its photos, like count and
 * comments. onCreate sets up the image callback and loader, and initView wires the views and
 * listeners. MyLogTask then fetches the log, fills the text and counts, builds a row of photo
 * thumbnails, and on success starts HuoPingTask to load comments into the adapter. The tasks share
 * several fields: tl is set by MyLogTask and read by the footer and thumbnail clicks, the static
 * length grows by 18 on each footer tap, and mordreInfos is replaced on every comment load.
 * JiaZanTask sends a like using the log id that MyLogTask stores in OnthewayApp. Coming back from
 * any activity started for a result reloads the whole log.
 */
package com.miviren.voyager;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.miviren.voyager.adapter.PingListViewAdapter;
import com.miviren.voyager.bean.Comment;
import com.miviren.voyager.bean.FootPrint;
import com.miviren.voyager.bean.TripLog;
import com.miviren.voyager.bean.Usermanage;
import com.miviren.voyager.utils.AsyncImageLoader;
import com.miviren.voyager.utils.ContastUtil;
import com.miviren.voyager.utils.HttpUtils;
import com.miviren.voyager.view.MyListViewitem;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日志详情
 */
public class LogActivity extends BaseActivity1 {
	/**
	 * Holds the thumbnail row; the image callback looks up each thumbnail inside it by the URL
	 * used as its tag.
	 */
	HorizontalScrollView photoIV;
	TextView tvContent;
	TextView tvPublishTime, tvPingLunShu, tvZanShu;
	/**
	 * Set only when MyLogTask parses a response with error 0; until then it is null.
	 */
	TripLog tl;
	ImageButton back;
	LinearLayout llDuiKuang, llTishi;
	ImageView ivJianjiao, ivDeleteLog, ivReSend;
	AsyncImageLoader.Callback callback;
	AsyncImageLoader loader;
	EditText et;
	ListView pl = null;
	LinearLayout ping, Mei, zanzz, pinglun, llPingLun, llGuanZhu;
	EditText etPingLun;
	private boolean isMyping = true;
	HorizontalScrollView hs;
	ScrollView scroll;
	private PingListViewAdapter adapterr;
	ArrayList<Comment> mordreInfos;
	/**
	 * Nothing in this class changes it, so every comment request starts at 0, and more comments
	 * come from raising length instead.
	 */
	int startIndex = 0;// 抓取数据的起始索引
	int pingStartIndex = 0;
	/**
	 * Because it is static, a length raised by footer taps carries over to later LogActivity
	 * instances in the same process.
	 */
	public static int length = 18;// 抓取数据的长度
	private FootPrint fp;
	RelativeLayout mFootView;
	TextView mLoadMoreTV;
	ProgressBar mProgressBar1;
	MyListViewitem pinglistview;
	private boolean isLoading;
	/**
	 * Lets a single like request per activity instance; it is cleared on the first tap whatever
	 * the server later answers.
	 */
	private boolean flag = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.log);
		OnthewayApp.add(this);
		Intent intent = getIntent();
		// Its notifyLogId is the id sent to fetch the log, and the comment toggle also uses it.
		fp = (FootPrint) intent.getSerializableExtra("footprint");
		callback = new AsyncImageLoader.Callback() {

			@Override
			public void imageLoaded(String path, Bitmap bitmap) {
				// Each thumbnail is tagged with its URL, so a late image finds its own view; if
				// that row has since been replaced, the lookup returns null and the bitmap is
				// dropped.
				ImageView iv = (ImageView) photoIV.findViewWithTag(path);
				if (iv != null) {
					iv.setImageBitmap(bitmap);
				}
			}
		};
		loader = new AsyncImageLoader();
		mordreInfos = new ArrayList<Comment>();
		initView();
		// The string argument is not read by doInBackground.
		new MyLogTask().execute("");
	}

	private void initView() {
		photoIV = (HorizontalScrollView) findViewById(R.id.hs);
		back = (ImageButton) findViewById(R.id.privateLetterMainBack);
		llTishi = (LinearLayout) findViewById(R.id.llLogTishi);
		pl = (ListView) findViewById(R.id.plistView1);
		llPingLun = (LinearLayout) findViewById(R.id.llPinglun);
		ivJianjiao = (ImageView) findViewById(R.id.jianjiao);
		llDuiKuang = (LinearLayout) findViewById(R.id.llDuiKuang);
		etPingLun = (EditText) findViewById(R.id.etPingLun);
		tvPingLunShu = (TextView) findViewById(R.id.tvPingLunShu);
		tvZanShu = (TextView) findViewById(R.id.tvZanShu);
		tvPublishTime = (TextView) findViewById(R.id.tvPublishTime);
		llGuanZhu = (LinearLayout) findViewById(R.id.llGuanzhuLog);
		ivDeleteLog = (ImageView) findViewById(R.id.ivDeleteLog);
		ivReSend = (ImageView) findViewById(R.id.ivReSend);
		tvContent = (TextView) findViewById(R.id.tvContent);
		// The comment list, arrow and input box start out visible, before any comments have
		// loaded.
		pl.setVisibility(View.VISIBLE);
		ivJianjiao.setVisibility(View.VISIBLE);
		llDuiKuang.setVisibility(View.VISIBLE);
		mFootView = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.refresh_footer, null);
		mLoadMoreTV = (TextView) mFootView.findViewById(R.id.loadmore);
		mProgressBar1 = (ProgressBar) mFootView.findViewById(R.id.progress);
		pl.addFooterView(mFootView);
		mFootView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Each tap asks again from index 0 with 18 more rows, for example 18 then 36, and
				// the returned list replaces the old one.
				length = length + 18;
				try {
					new HuoPingTask().execute(tl.id);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 点击评论按钮时设置
		llPingLun.setTag(0);
		// The tag works as a toggle: 1 hides the comment area, and anything else shows it, reloads
		// comments and sets 1. Because the tag starts at 0 while the area is already visible, the
		// first tap reloads rather than hides.
		llPingLun.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// This local flag hides the like field of the same name.
				int flag = (Integer) v.getTag();
				if (flag == 1) {
					v.setTag(0);
					pl.setVisibility(View.GONE);
					ivJianjiao.setVisibility(View.GONE);
					llDuiKuang.setVisibility(View.GONE);
				} else {
					pl.setVisibility(View.VISIBLE);
					ivJianjiao.setVisibility(View.VISIBLE);
					llDuiKuang.setVisibility(View.VISIBLE);

					new HuoPingTask().execute(fp.notifyLogId);
					v.setTag(1);
				}
			}
		});
		// 点击赞按钮时设置,点击一次除外
		llGuanZhu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (flag) {
					flag = false;
					Zan z = new Zan();
					String temp = tvZanShu.getText().toString();
					// An empty count is read as 0 so that parseInt gets a number.
					if ("".equals(tvZanShu.getText().toString())) {
						temp = "0";
					}
					z.zanNum = Integer.parseInt(temp);
					// The current count goes with the task, so that on success it can show count +
					// 1 without asking the server.
					new JiaZanTask().execute(z);
				} else {
					Toast.makeText(LogActivity.this, "你已经点过赞了！",
							Toast.LENGTH_SHORT).show();
				}

			}
		});

		adapterr = new PingListViewAdapter(LogActivity.this, mordreInfos,
				false, pl);
		pl.setAdapter(adapterr);
	}

	/**
	 * Any request code or result, including returning from CommentActivity, refetches the log and
	 * so its comments.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		new MyLogTask().execute("");
	}

	class JiaZanTask extends AsyncTask<Zan, String, String> {

		int zanNum;

		@Override
		protected String doInBackground(Zan... params) {
			// Kept on the task so that onPostExecute can display the count plus one.
			zanNum = params[0].zanNum;
			String result = null;
			JSONObject json = new JSONObject();
			try {
				SharedPreferences sp = PreferenceManager
						.getDefaultSharedPreferences(LogActivity.this);
				// When no user id is stored, -1 is sent.
				int userId = sp.getInt(ContastUtil.userManageId, -1);
				json.put("userId", userId);
				// The log id is the application-wide value that MyLogTask stores, not fp's id.
				json.put("logId", OnthewayApp.getLogId());
				result = HttpUtils.getResult(LogActivity.this,
						"addLikeForLog.action", json);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			boolean equals = "".equals(result);
			try {

				// A null or empty response is ignored, with no message shown.
				if (!equals && result != null) {
					JSONObject obj = new JSONObject(result);
					int error = obj.getInt("error");
					// Only codes 0, 2 and 3 are handled; for any other code nothing is shown.
					if (error == 0) {
						tvZanShu.setText("" + (zanNum + 1));
					} else if (error == 2) {
						Toast.makeText(LogActivity.this, "亲,您已经赞过了！", 2000)
								.show();
					} else if (error == 3) {
						Toast.makeText(LogActivity.this,
								"亲,您必须登录才能进行此操作！", 2000).show();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}

	class Ping implements Serializable {
		int id;// 游记id
		int position;// 列表位置
		RelativeLayout mFootView;

	}

	// 获取游记内容
	class MyLogTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			JSONObject json = new JSONObject();
			try {
				JSONArray ja = new JSONArray();
				// The single log id is sent inside an array under "logIds".
				ja.put(fp.notifyLogId);
				json.put("logIds", ja);
				result = HttpUtils.getResult(LogActivity.this,
						"GetLogByLogId.action", json);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);
			System.out.println(" result: " + result);
			System.out.println(" result: " + result);
			boolean equals = "".equals(result);
			try {
				if (!equals && result != null) {

					JSONObject obj = new JSONObject(result);
					int error = obj.getInt("error");
					if (error == 0) {
						JSONArray array = obj.getJSONArray("logs");
						tl = new TripLog();
						tl.photos = new ArrayList<String>();
						// Only the first entry of "logs" is used; an empty array throws here, and
						// the catch leaves the screen as it was.
						JSONObject jsto = array.getJSONObject(0);
						if (jsto.has("logContent")) {
							tl.logContent = jsto.getString("logContent");
						}
						if (jsto.has("publishTime")) {
							tl.publishTime = jsto.getString("publishTime");
						}
						if (jsto.has("commentNum")) {
							tl.commentNum = jsto.getInt("commentNum");
							// The comment count is also kept app-wide as a string.
							OnthewayApp.setCommentNum(""
									+ tl.commentNum);
						} else {
							tl.commentNum = 0;
						}

						if (jsto.has("likeNum")) {
							tl.likeNum = jsto.getInt("likeNum");
						} else {
							tl.likeNum = 0;
						}
						if (jsto.has("logId")) {
							tl.id = jsto.getInt("logId");
							// Stored for JiaZanTask, which reads it back when the user likes the
							// log.
							OnthewayApp.setLogId(tl.id+"");
							System.out.print("logIdlogIdlogId==================" + tl.id);
						}
						if (jsto.has("imageUrls")) {
							JSONArray logAnnexs = jsto.getJSONArray("imageUrls");
							for (int j = 0; j < logAnnexs.length(); j++) {
								String url = logAnnexs.getString(j);
								tl.photos.add(url);
							}
						}
						tvContent.setText(tl.logContent);
						tvPublishTime.setText(tl.publishTime);
						tvZanShu.setText(new StringBuilder(tl.likeNum + "")
								.toString());
						tvPingLunShu.setText(" " + tl.commentNum);
						pl.setVisibility(View.VISIBLE);
						ivJianjiao.setVisibility(View.VISIBLE);
						llDuiKuang.setVisibility(View.VISIBLE);
						// Comments are requested with the id the server returned, not with
						// fp.notifyLogId.
						new HuoPingTask().execute(tl.id);

						// A fresh row is built on every load and swapped in at the end, so a
						// reload never doubles the thumbnails.
						LinearLayout ll = new LinearLayout(LogActivity.this);
						// The list is held in a final local so that the click listeners below can
						// pass it to the pager.
						final ArrayList<String> ps = tl.photos;
						for (int i = 0; i < tl.photos.size(); i++) {
							// A final copy of the index for the listener, so that each thumbnail
							// opens its own position.
							final int j = i;
							ImageView iv = new ImageView(LogActivity.this);
							iv.setLayoutParams(new ViewGroup.LayoutParams(120,
									120));
							iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
							final String url = tl.photos.get(i);
							iv.setTag(url);
							if (url != null && !url.equals("")) {
								// A non-null bitmap is shown at once; otherwise the placeholder
								// stays until the callback finds this view by its URL tag.
								Bitmap bm = loader.loadImage(url, callback);
								if (bm != null) {
									iv.setImageBitmap(bm);
								} else {
									iv.setImageResource(R.drawable.laoding1_acc);
								}
							} else {
								iv.setImageResource(R.drawable.laoding1_acc);
							}
							// 向ll中添加空格
							LinearLayout ll_h = new LinearLayout(LogActivity.this);
							ll_h.setMinimumWidth(3);
							ll.addView(iv, new ViewGroup.LayoutParams(120, 120));
							ll.addView(ll_h);
							iv.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intentSc = new Intent(
											LogActivity.this,
											ImagePagerActivity.class);
									// The tapped index and the full list let the pager open at the
									// chosen photo; for example, the third thumbnail sends 2.
									intentSc.putExtra("i", j);
									intentSc.putExtra("photos", ps);
									intentSc.putExtra("logContent",
											tl.logContent);
									startActivity(intentSc);
								}
							});
						}
						// A HorizontalScrollView may hold only one child, so the old row must go
						// before the new one is added.
						photoIV.removeAllViews();
						photoIV.addView(ll);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	class HuoPingTask extends AsyncTask<Integer, String, String> {
		int position1;
		// 游记id
		Integer logid;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Integer... params) {
			String result;
			JSONObject json = new JSONObject();
			try {
				logid = params[0];
				// With startIndex fixed at 0 and length growing, each page request fetches
				// everything from the start.
				json.put("startIndex", startIndex);
				json.put("logId", logid);
				json.put("length", length);
				result = HttpUtils.getResult(LogActivity.this,
						"findLogCommentV2", json);
				System.out.println("result++++++" + result);
			} catch (JSONException e) {
				e.printStackTrace();
				// A null result makes onPostExecute show the retry text in the footer.
				result = null;
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The list is replaced rather than appended, to match the refetch from index 0.
			mordreInfos = new ArrayList<Comment>();
			if (result != null && !"".equals(result)) {
				try {
					JSONObject obj = new JSONObject(result);
					result = result.trim();
					int error = obj.getInt("error");
					if (error == 0) {

						if (mFootView != null) {
							mLoadMoreTV.setText(R.string.jiazaigengduo);
						}

						JSONArray list = obj.getJSONArray("list");
						System.out.println("list.length()" + list.length());
						if (list.length() == 0 && mLoadMoreTV != null) {
							mLoadMoreTV.setText("暂时没有评论");
						}
						for (int i = 0; i < list.length(); i++) {
							Comment cl = new Comment();
							JSONObject json = list.getJSONObject(i);
							if (json.has("commentId")) {
								cl.commentId = json.getInt("commentId");
								System.out.println("commentId===" + cl.commentId);
							}
							if (json.has("commentContent")) {
								cl.comment = json.getString("commentContent");
							}

							if (json.has("time")) {
								cl.time = json.getString("time");
							}
							cl.logId = logid;
							if (json.has("journeyId")) {
								cl.journeyId = json.getInt("journeyId");
							}
							Usermanage user = new Usermanage();
							cl.speakUser = user;
							// Unlike the other fields, speakUser is required: if it is missing
							// this throws, the catch skips the rest, and the adapter keeps its old
							// data.
							JSONObject ob = json.getJSONObject("speakUser");
							if (ob.has("nickName")) {
								user.nickName = ob.getString("nickName");
							}
							if (ob.has("userId")) {
								user.id = ob.getInt("userId");
							}
							if (ob.has("profileUrl")) {
								user.photoUrl = ob.getString("profileUrl");
							}
							if (json.has("receiveUser")) {
								JSONObject or = json.getJSONObject("receiveUser");
								Usermanage ruser = new Usermanage();
								cl.receiveUser = ruser;
								if (or.has("nickName")) {
									ruser.nickName = or.getString("nickName");
								}
								if (or.has("userId")) {
									ruser.id = or.getInt("userId");
								}
								if (or.has("profileUrl")) {
									ruser.photoUrl = or.getString("profileUrl");
								}

							}
							mordreInfos.add(cl);
						}
						// Set again on each successful load. A touch release opens CommentActivity
						// with the log id as "comm" and an empty journeyId, and returning false
						// lets the EditText still handle the touch.
						etPingLun.setOnTouchListener(new View.OnTouchListener() {
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								if (event.getAction() == MotionEvent.ACTION_UP) {

									Intent intent = new Intent(
											LogActivity.this,
											CommentActivity.class);
									intent.putExtra("comm", logid);
									intent.putExtra("journeyId", "");
									// When this returns, onActivityResult reloads the log and its
									// comments.
									startActivityForResult(intent, 0);
								}
								return false;
							}
						});

						if (list.length() == 0) {
							System.out.println("hao");
							if (mLoadMoreTV != null) {
								mLoadMoreTV.setText("暂时没有评论");
							}
						} else if (list.length() < length
								&& mLoadMoreTV != null) {
							mLoadMoreTV.setText(R.string.jiazaiwanbi);
						}
						// When no rows come back, the adapter keeps showing what it had before.
						if (list.length() != 0) {
							adapterr.setListData(mordreInfos);
							adapterr.notifyDataSetChanged();
						}

					} else {
						// Any nonzero code shows the tap-to-retry text; code 1 also shows a toast.
						mLoadMoreTV.setText(R.string.jiazaishibeidianjichongxinjiazai);
					}
					if (error == 1) {
						Toast.makeText(LogActivity.this, "获取评论列表失败",
								2).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// A null or empty response shows the retry text, and tapping the footer sends the
				// request again.
				mLoadMoreTV.setText(R.string.jiazaishibeidianjichongxinjiazai);
			}

		}
	}

	// 点赞
	class Zan implements Serializable {
		int zanNum;
	}

	@Override
	protected void onResume() {

		super.onResume();
		// Umeng analytics needs its onResume and onPause calls paired with the activity lifecycle.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {

		super.onPause();
		MobclickAgent.onPause(this);
	}
}
