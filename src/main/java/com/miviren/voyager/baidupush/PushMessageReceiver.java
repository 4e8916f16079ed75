/*
 * Handles Baidu push broadcasts by action. MESSAGE payloads are parsed as JSON and, depending on
 * their flag, become notifications, an in-app dialog or a started service. RECEIVE carries bind
 * results, whose ids are saved to the default SharedPreferences and may trigger a one-time
 * activation request; a notification CLICK opens the main activity. Messages addressed to a
 * positive toUserId other than the stored user id are dropped. onReceive stores its Context in a
 * field that the dialog listeners and MyActivationTask read later, while NOTIFY_ID, mNewNum and
 * the ehList of EventHandler listeners are static and shared by every receiver instance.
 */
package com.miviren.voyager.baidupush;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.miviren.voyager.AttentionActivity;
import com.miviren.voyager.LogActivity;
import com.miviren.voyager.OnTheWayMainActivity;
import com.miviren.voyager.OnthewayApp;
import com.miviren.voyager.PersonalDataActivity;
import com.miviren.voyager.PrivateLetterService;
import com.miviren.voyager.R;
import com.miviren.voyager.bean.FootPrint;
import com.miviren.voyager.bean.Message;
import com.miviren.voyager.bean.Usermanage;
import com.miviren.voyager.utils.ContastUtil;
import com.miviren.voyager.utils.HttpUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageReceiver extends BroadcastReceiver {
	/**
	 * Last id passed to notify for log and circle messages; the dialog's cancel reads it when
	 * clicked, so it refers to the most recent such notification.
	 */
	public static int NOTIFY_ID = 0;
	/**
	 * Counts showNotify calls for the life of the process and is shown in that notification's
	 * title.
	 */
	public static int mNewNum = 0;
	public static ArrayList<EventHandler> ehList = new ArrayList<PushMessageReceiver.EventHandler>();
	public static final String TAG = PushMessageReceiver.class.getSimpleName();
	/**
	 * Set at the start of each onReceive; MyActivationTask reads it after onReceive has returned.
	 */
	Context context;
	AlertDialog.Builder builder;
	SharedPreferences sp;

	/**
	 * 
	 * @param context
	 *            Context
	 * @param intent
	 *            接收的intent
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		String action = intent.getAction();
		if ("com.baidu.android.pushservice.action.MESSAGE".equals(action)) {
			// 获取消息内容
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			// -1 when no user id is stored, so any positive toUserId then differs from it.
			int UserId = sp.getInt(ContastUtil.userManageId, -1);

			String message = intent.getStringExtra(
					"message_string");
			if (message == null) {
				return;
			}

			Message msg = new Message();
			try {
				Intent i;
				String title = null;
				JSONObject obj = new JSONObject(message);
				if (obj.has("content")) {
					obj.getString("content");
				} else if (obj.has("flag")) {
					Integer.parseInt(obj.getString("flag"));
				} else if (obj.has("logId")) {
					Integer.parseInt(obj.getString("logId"));
				} else if (obj.has("fromUserId")) {
					obj.getInt("fromUserId");
				} else if (obj.has("fromNickName")) {
					title = obj.getString("fromNickName");
				}
				String content;
				// flag is required and parsed from a string. A missing key throws JSONException
				// and a non-numeric value throws NumberFormatException; both are caught below, so
				// the message is dropped with no output. content is required the same way.
				int flag = Integer.parseInt(obj.getString("flag"));
				int toUserId = 0;
				content = obj.getString("content");
				switch (flag) {
				case 0:// 日志
				case 5:// 圈子

					// A break inside these nested ifs leaves the whole switch and skips the
					// notification; a toUserId of 0 or less goes to every user.
					toUserId = obj.getInt("toUserId");

					// is_tuisong, sound_on and zhengdong_on all default to true when never stored.
					if (sp.getBoolean("is_tuisong", true)) {
						if (toUserId > 0) {
							if (toUserId != UserId) {
								break;
							}
						}
						// logId must be numeric text, otherwise NumberFormatException ends
						// processing before anything is shown.
						int logid = Integer.parseInt(obj.getString("logId"));
						NotificationManager mNotificationManager = (NotificationManager) context
								.getSystemService(Context.NOTIFICATION_SERVICE);
						int icon = R.drawable.lancher;
						long when = System.currentTimeMillis();

						Notification notification = new Notification(icon,
								content, when);
						notification.flags = Notification.FLAG_AUTO_CANCEL;// 点击之后会自动取消
						if (sp.getBoolean("sound_on", true)) {
							notification.defaults |= Notification.DEFAULT_SOUND;
						}
						if (sp.getBoolean("zhengdong_on", true)) {
							notification.defaults |= Notification.DEFAULT_VIBRATE;
						}

						notification.contentView = null;

						i = new Intent(
								context,
								com.miviren.voyager.LogActivity.class);
						FootPrint fp = new FootPrint();
						fp.id = obj.has("journeyId") ? obj.getInt("journeyId") : msg.getJourneyId();
						fp.notifyLogId = logid;
						i.putExtra("footprint", fp);
						// Using the current time as the request code makes each PendingIntent
						// distinct, so FLAG_UPDATE_CURRENT does not overwrite the footprint extra
						// of an earlier log notification.
						PendingIntent contentIntent = PendingIntent
								.getActivity(context,
										(int) System.currentTimeMillis(), i,
										PendingIntent.FLAG_UPDATE_CURRENT);

						notification.setLatestEventInfo(context, "行者提醒您",
								content, contentIntent);

						// 把Notification传递给NotificationManager
						NOTIFY_ID = (int) when;
						// NOTIFY_ID holds the low 32 bits of the millisecond time, so each log
						// notification gets its own slot instead of replacing the last one.
						mNotificationManager.notify(NOTIFY_ID, notification);
						// When any activity is on the list, the dialog is built on its last entry.
						// Its positive button cancels the notification and starts LogActivity from
						// the first entry with the same footprint.
						if (OnthewayApp.getActivityList().size() > 0) {
							Dialog dialog = new AlertDialog.Builder(
									OnthewayApp.getActivityList().get(
											OnthewayApp.getActivityList()
													.size() - 1))
									.setTitle("温馨提示")
									.setMessage(content)
									.setPositiveButton(
											"查看日志",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													mNotificationManager
															.cancel(NOTIFY_ID);
													Intent i = new Intent(
															context,
															com.miviren.voyager.LogActivity.class);
													i.putExtra("footprint", fp);
													OnthewayApp.getActivityList()
															.get(0)
															.startActivity(i);
												}
											})
									.setNegativeButton(
											"取消",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int whichButton) {
												}
											}).create();
							// Errors from show are printed and ignored, which leaves the
							// notification in place.
							try {
								dialog.show();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					}
					break;

				case 1:// 私信
					// fromUserId and fromNickName are unused but still required: getInt and
					// getString throw if they are absent, which drops the message.
					int fromUserId = obj.getInt("fromUserId");
					String fromNickName = obj.getString("fromNickName");
					toUserId = obj.getInt("toUserId");

					if (toUserId > 0) {
						if (toUserId != UserId) {
							break;
						}
					}

					// No notification is posted here; PrivateLetterService is started once for
					// each matching message.
					Intent it = new Intent(context,
							com.miviren.voyager.PrivateLetterService.class);
					context.startService(it);
					break;

				case 2:// 关注
					int userId = obj.getInt("userId");
					toUserId = obj.getInt("toUserId");
					content = obj.getString("content");
					// badge is required in the same way, even though it is not used.
					int badge = obj.getInt("badge");
					if (toUserId > 0) {
						if (toUserId != UserId) {
							break;
						}
					}

					long when = System.currentTimeMillis();
					NotificationManager nm = (NotificationManager) context
							.getSystemService(Context.NOTIFICATION_SERVICE);
					Notification n = new Notification(
							R.drawable.lancher, title,
							System.currentTimeMillis());
					n.flags = Notification.FLAG_AUTO_CANCEL;

					i = new Intent(
							context,
							com.miviren.voyager.AttentionActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier follow
					// PendingIntent, and the fixed id 2 below makes each follow notification
					// replace the previous one.
					PendingIntent pi5 = PendingIntent.getActivity(context, 0, i,
							PendingIntent.FLAG_CANCEL_CURRENT);
					n.setLatestEventInfo(context, "行者提醒您", content, pi5);
					if (sp.getBoolean("sound_on", true)) {
						n.defaults |= Notification.DEFAULT_SOUND;
					}

					if (sp.getBoolean("zhengdong_on", true)) {
						n.defaults |= Notification.DEFAULT_VIBRATE;
					}
					nm.notify(2, n);
					break;
				case 3:// 评论点赞
				case 4:
					int journeyId = obj.getInt("journeyId");
					userId = obj.getInt("userId");
					toUserId = obj.getInt("toUserId");
					content = obj.getString("content");

					if (toUserId > 0) {
						if (toUserId != UserId) {
							break;
						}
					}

					// Only the id is filled in; PersonalDataActivity receives this user together
					// with isNeedLogin set to true.
					Usermanage user = new Usermanage();
					user.id = userId;
					when = System.currentTimeMillis();
					nm = (NotificationManager) context
							.getSystemService(Context.NOTIFICATION_SERVICE);
					n = new Notification(R.drawable.lancher, title, System.currentTimeMillis());
					n.flags = Notification.FLAG_AUTO_CANCEL;

					i = new Intent(
							context,
							com.miviren.voyager.PersonalDataActivity.class);
					i.putExtra("user", user);
					i.putExtra("isNeedLogin", true);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					PendingIntent pi6 = PendingIntent.getActivity(context, 0, i,
							PendingIntent.FLAG_CANCEL_CURRENT);
					n.setLatestEventInfo(context, "行者提醒您", content, pi6);
					if (sp.getBoolean("sound_on", true)) {
						n.defaults |= Notification.DEFAULT_SOUND;
					}

					if (sp.getBoolean("zhengdong_on", true)) {
						n.defaults |= Notification.DEFAULT_VIBRATE;
					}
					// Fixed id 3 is shared by comment and like notifications, so a newer one
					// replaces the older.
					nm.notify(3, n);
					break;
				// Any other flag still requires journeyId, userId, toUserId, content and badge,
				// but posts nothing.
				default:
					journeyId = obj.getInt("journeyId");
					userId = obj.getInt("userId");
					toUserId = obj.getInt("toUserId");
					content = obj.getString("content");
					badge = obj.getInt("badge");

					if (toUserId > 0) {
						if (toUserId != UserId) {
							break;
						}
					}
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}

		} else if ("com.baidu.android.pushservice.action.RECEIVE".equals(action)) {
			// 处理绑定等方法的返回数据

			// 获取方法
			final String method = intent
					.getStringExtra("method");
			// 方法返回错误码，0表示成功
			int errorCode = intent.getIntExtra("error_msg",
					0);
			// 返回内容
			byte[] contentBytes = intent.getByteArrayExtra("content");
			// Without a content byte array the bind result is ignored.
			if (contentBytes == null) {
				return;
			}
			// Decoded with the platform default charset.
			String content = new String(contentBytes);

			Log.d(TAG, "onMessage: method : " + method);
			Log.d(TAG, "onMessage: result : " + errorCode);
			Log.d(TAG, "onMessage: content : " + content);
			paraseContent(context, errorCode, content);
		} else if ("com.baidu.android.pushservice.action.notification.CLICK"
				.equals(action)) {
			Log.d(TAG, "intent=" + intent.toUri(0));

			Intent aIntent = new Intent(context, OnTheWayMainActivity.class);
			// FLAG_ACTIVITY_NEW_TASK is needed because a receiver's Context is not an Activity;
			// the notification title and content are copied across as extras.
			aIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			String title = intent
					.getStringExtra("notification_title");
			aIntent.putExtra("notification_title", title);
			String content = intent
					.getStringExtra("notification_content");
			aIntent.putExtra("notification_content", content);
			context.startActivity(aIntent);
		}
	}

	/**
	 * Passes msg to every registered EventHandler only while the app has activities, then posts
	 * the summary notification in both cases.
	 */
	private void parseMessage(Context context, Message msg) {
		if (OnthewayApp.getActivityList().size() > 0) {
			// 响应各个订阅了的事件。
			for (int i = 0; i < ehList.size(); ++i) {
				ehList.get(i).onMessage(msg);
			}
			showNotify(context, msg);
		} else {
			showNotify(context, msg);
		}

	}

	/*
	 * 收到消息时，显示通知栏
	 */
	private void showNotify(Context context, Message message) {
		// 1、创建一个通知
		mNewNum++;
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		int icon = R.drawable.lancher;
		// Ticker and body text are the content, a colon, then the comment id.
		CharSequence tickerText = message.getContent() + ":"
				+ message.getCommentId();// 通知显示的文本

		long when = System.currentTimeMillis();

		Notification notification = new Notification(icon, tickerText, when);
		notification.flags = Notification.FLAG_AUTO_CANCEL;// 点击之后会自动取消

		notification.defaults |= Notification.DEFAULT_VIBRATE;

		CharSequence contentTitle = " (" + mNewNum + "最新5条新消息)";
		CharSequence contentText = tickerText;
		notification.contentView = null;

		Intent notificationIntent = new Intent(context,
				com.miviren.voyager.OnTheWayMainActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, 0);

		notification.setLatestEventInfo(context, contentTitle, contentText,
				contentIntent);
		// Posts under the current NOTIFY_ID, replacing any notification still shown under that id.
		mNotificationManager.notify(NOTIFY_ID, notification);

	}

	/**
	 * 用来抽取content里的appid channelid userid
	 * 
	 * @param context
	 * @param errorCode
	 * @param content
	 */
	private void paraseContent(final Context context, int errorCode,
			String content) {
		// Only a zero error code is handled. If parsing fails, the empty strings are still saved
		// as appid and channel_id.
		if (errorCode == 0) {
			String appid = "";
			String channelid = "";
			String userid = "";
			try {
				JSONObject jsonContent = new JSONObject(content);
				JSONObject params = jsonContent
						.getJSONObject("response_params");
				appid = params.getString("appid");
				channelid = params.getString("channel_id");
				userid = params.getString("user_id");
			} catch (JSONException e) {
				Log.e("PushDemoActivity", "Parse bind json infos error: " + e);
			}

			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("appid", appid);
			editor.putString("channel_id", channelid);
			// user_id is saved, and the activation request started, only when a user id was
			// parsed. The request runs only while no activation user id is stored, so a successful
			// activation is sent once.
			if (!"".equals(userid)) {
				editor.putString("user_id", userid);
				sp = PreferenceManager.getDefaultSharedPreferences(context);
				String activationUserId = sp.getString(
						ContastUtil.ACTIVATIONUSERID, "");
				if ("".equals(activationUserId)) {
					new MyActivationTask().execute("");
				}
			}
			editor.commit();
			
		}
	}

	/**
	 * Reports the push user id, channel code, client version and device model to
	 * addActivationUser.action. On error 0 it stores the returned activationUserId, so
	 * paraseContent will not start the request again.
	 */
	class MyActivationTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			JSONObject json = new JSONObject();
			String result = null;
			try {
				String user_id = PreferenceManager
						.getDefaultSharedPreferences(context).getString(
								"user_id", "");
				String phoneInfo = " 行者客户端版本:"
						+ ContastUtil.VERSION_CODE;
				phoneInfo += ", 机型: " + android.os.Build.MODEL;

				// The push user_id is sent under the IMEI key, and only when it is non-empty.
				if (!"".equals(user_id)) {
					json.put("IMEI", user_id);
				}
				json.put("channelCode", ContastUtil.CHANNEL_CODE);// 渠道号
				json.put("phoneInfo", phoneInfo);
				json.put("action", "addActivationUser");
				json.put("clientType", "android");
				json.put("activationCodeType", "android");
				// Runs on the background thread; a JSONException leaves result null.
				result = HttpUtils.getResult(context,
						"addActivationUser.action", json);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null or empty result, or an error other than 0, stores nothing, so a later
			// successful bind with a user id tries again.
			if (!"".equals(result) && result != null) {
				try {
					JSONObject obj = new JSONObject(result);
					int error = obj.getInt("error");
					if (error == 0) {
						SharedPreferences sp = PreferenceManager
								.getDefaultSharedPreferences(context);
						String activationUserId = obj
								.getString("activationUserId");
						SharedPreferences.Editor ed = sp.edit();
						ed.putString(ContastUtil.ACTIVATIONUSERID,
								activationUserId);
						ed.commit();

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * Listeners kept in ehList; in the shown code only onMessage is called, from parseMessage.
	 */
	public interface EventHandler {

		/**
		 * 当绑定等异步初始化后返回数据。
		 * 
		 * @param method
		 *            　返回方法
		 * @param errorCode
		 *            　错误码。０代表此次初始化成功。
		 * @param content
		 *            　返回的内容。
		 */
		public void onBind(String method, int errorCode, String content);

		/**
		 * 当网络状态发生变化时调用。
		 * 
		 * @param isNetConnected
		 *            　网络是否可用
		 */
		public void onNetChange(boolean isNetConnected);

		/**
		 * 当接收到实时消息。
		 * 
		 * @param message
		 */
		public void onMessage(Message message);

		/**
		 * 当平台上推送通知时调用。
		 * 
		 * @param title
		 * @param description
		 */
		public void onNotify(String title, String description);
	}
}
