/*
 * Lets the user write a comment on a journey log and posts it to the server. onCreate reads the
 * log, journey, reply and receiver data from the launching intent. The publish button checks the
 * trimmed text, shows a progress dialog and starts AddPingTask, which reads the stored user id and
 * posts the JSON to postComment.action through HttpUtils. When the server returns error 0, the
 * task builds a Comment locally, returns it to the caller with result code 20 and finishes. The
 * click handler and the task share the leirong field, so it must be set before the task runs.
 */
package com.miviren.voyager;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.miviren.voyager.bean.Comment;
import com.miviren.voyager.bean.Usermanage;
import com.miviren.voyager.utils.ContastUtil;
import com.miviren.voyager.utils.HttpUtils;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentActivity extends BaseActivity1 {
	EditText etContent;
	ImageView ivBack, ivFaBu;
	int journeyId;
	int userId;
	int myreplyId;
	int userlogid;
	int receiveUserId;// 被评论人的id
	String receiveNikeName;
	int position;
	private ProgressDialog progressDialog = null;
	String leirong;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment);
		OnthewayApp.add(this);
		Intent intent = getIntent();
		// Every int extra defaults to 0 when absent; a myreplyId of 0 means a plain comment rather
		// than a reply.
		journeyId = intent.getIntExtra("journeyId", 0);
		myreplyId = intent.getIntExtra("myreplyIdval", 0);
		userlogid = intent.getIntExtra("comm", 0);
		receiveNikeName = intent.getStringExtra("receiveUser.nickName");
		receiveUserId = intent.getIntExtra("receiveUser.id", 0);
		position = intent.getIntExtra("position", 0);
		ivBack = (ImageView) findViewById(R.id.ivBack);
		ivFaBu = (ImageView) findViewById(R.id.ivFaBu);
		etContent = (EditText) findViewById(R.id.etContent);
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommentActivity.this.finish();
			}
		});
		ivFaBu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The length is checked after trimming, so 141 visible characters are rejected
				// here without a network call, while surrounding spaces do not count.
				if (etContent.getText().toString().trim().length() > 140) {
					Toast.makeText(CommentActivity.this, "评论最多140个字哦！", Toast.LENGTH_SHORT).show();
				} else {
					// The task reads this field on its background thread, so it is assigned before
					// execute.
					leirong = etContent.getText().toString().trim();
					System.out.println("leirong" + leirong);
					if (leirong != null && !"".equals((leirong))) {
						if (leirong.length() > 0) {
							// The dialog is indeterminate and can be cancelled by the user (the
							// last two arguments).
							progressDialog = ProgressDialog.show(CommentActivity.this, "请稍后", "正在发布...", true, true);// 初始化等待对话框
						}
						// Connectivity is checked before the task starts; when offline the dialog
						// just shown is closed and a toast explains why.
						if (HttpUtils.isNetworkAvailable(CommentActivity.this)) {
							new AddPingTask().execute("");
						} else {
							progressDialog.dismiss();// 结束等待对话框
							Toast.makeText(CommentActivity.this, R.string.dangqianwangluobukeyong, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(CommentActivity.this, "您没有输入评论内容", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		OnthewayApp.remove(this);

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(CommentActivity.this);
	}

	@Override
	protected void onResume() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		String nickname = sp.getString(ContastUtil.NICKNAME, " "); // 默认值暂时定为空格
		MobclickAgent.onResume(this);
		super.onResume();
	}

	/**
	 * Posts the comment in the background and handles the reply on the UI thread; the string
	 * parameter passed to execute is not used.
	 */
	class AddPingTask extends AsyncTask<String, String, String> {
		int intPosition;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			JSONObject json = new JSONObject();
			String result = null;
			try {
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(CommentActivity.this);
				// Falls back to -1 when no user id has been stored.
				int userId = sp.getInt(ContastUtil.userManageId, -1);
				json.put("postUserId", userId);
				json.put("logId", userlogid);
				json.put("journeyId", journeyId);
				json.put("commentContent", leirong);
				// replyId is sent only when this comment answers another one.
				if (myreplyId != 0) {
					json.put("replyId", myreplyId);
				}
				// result stays null if building the JSON throws, and onPostExecute then does
				// nothing.
				result = HttpUtils.getResult(CommentActivity.this, "postComment.action", json);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				if (!"".equals(result)) {
					try {
						JSONObject obj = new JSONObject(result);
						result.trim().toString();
						// getInt throws if "error" is missing, which lands in the catch below
						// before the dialog is dismissed.
						int error = obj.getInt("error");
						// The dialog is closed for every error code that parsed.
						progressDialog.dismiss();
						if (error == 0) {
							Toast.makeText(CommentActivity.this, "发布成功", 2).show();
							final JSONObject logComme = obj.getJSONObject("logComment");
							Comment cl = new Comment();
							// Each field is copied only when the server sent it; otherwise the
							// Comment keeps its defaults.
							if (logComme.has("commentContent")) {
								cl.comment = logComme.getString("commentContent");
							}
							if (logComme.has("time")) {
								cl.time = logComme.getString("time");// 评论时间
							}
							if (logComme.has("commentId")) {
								cl.commentId = logComme.getInt("commentId");
							}
							SharedPreferences sp = PreferenceManager
									.getDefaultSharedPreferences(CommentActivity.this);
							Usermanage user = new Usermanage();
							// The speaker is built from the locally stored nickname, which
							// defaults to a single space, and not from the server reply.
							String userName = sp.getString(ContastUtil.NICKNAME, " ");
							user.nickName = userName;
							cl.speakUser = user;
							// receiveUser is filled only for replies, using the nickname passed in
							// the intent.
							if (myreplyId != 0) {
								Usermanage ruser = new Usermanage();
								cl.receiveUser = ruser;
								ruser.nickName = receiveNikeName;
							}
							Intent data = new Intent();
							data.putExtra("comment", cl);
							data.putExtra("position", position);
							data.putExtra("userlogid", userlogid);
							// Result code 20, together with position and userlogid, lets the
							// caller insert the new comment into the right list item.
							CommentActivity.this.setResult(20, data);
							CommentActivity.this.finish();
						} else if (error == 1) {
							Toast.makeText(CommentActivity.this, "评论失败", 2).show();
						} else if (error == 2) {
							Toast.makeText(CommentActivity.this, "请求参数错误", 2).show();
						} else if (error == 3) {
							Toast.makeText(CommentActivity.this, "评论字数不能超过140个字", 2).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}

		@Override
		public String toString() {
			return super.toString();
		}
	}
}
