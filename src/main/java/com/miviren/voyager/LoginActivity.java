/*
 * Runs the sign-in screen, offering email-and-password login and third-party login through
 * ShareSDK platforms (WeChat, Sina Weibo, Tencent Weibo, QZone). The login button checks its
 * inputs and starts MyTask. MyTask posts the credentials to getLoginInfo.action, stores the
 * returned user data in the default SharedPreferences, picks where to go next from the "from"
 * extra, finishes, and then starts UpdateData to report location and device token to
 * updateUserInfo.action. A platform icon records its code in click and asks ShareAction to log in;
 * the listener's onComplete copies the returned profile into the mTentcent* fields and starts
 * WechatRegisterTask, which sends that profile with click as accountType. Every task writes its
 * raw server reply into the shared result field from the background thread and reads it back in
 * onPostExecute, and all tasks share the one mDialog.
 */
package com.miviren.voyager;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;

import com.miviren.voyager.bean.Version;
import com.miviren.voyager.library.sharesdk.ShareAction;
import com.miviren.voyager.library.sharesdk.ShareActionListener;
import com.miviren.voyager.library.sharesdk.carrier.ShareUserCarrier;
import com.miviren.voyager.utils.ContastUtil;
import com.miviren.voyager.utils.HttpUtils;
import com.miviren.voyager.utils.ShareUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every login path ends the same way on success: it saves user id, nickname, token and login type
 * under ContastUtil keys, replaces itself with OnTheWayMainActivity (or returns to the caller),
 * and starts UpdateData.
 */
public class LoginActivity extends BaseActivity1 {
	/**
	 * One progress dialog shared by all tasks: shown in onPreExecute (mostly only while the
	 * activity is not finishing) and dismissed in onPostExecute.
	 */
	private ProgressDialog mDialog;
	private ImageButton mBackIB;
	private SharedPreferences sp;
	private Button loginLoginBT;
	private TextView mForgetPasswordTV;
	private Button mRegBT;
	private EditText emailET, passwordET;
	/**
	 * email and password are read from the text fields when the login button is pressed and are
	 * used by MyTask. platform holds the ShareSDK platform name from onComplete, which
	 * WechatRegisterTask maps to a logType code.
	 */
	private String email, password, photoUrl, platform;
	private String userId;
	/**
	 * from comes from the launching intent (0 when absent) and decides, after a successful login,
	 * whether to open the main screen, set a result, or just finish.
	 */
	private int userManageId, from;
	/**
	 * Raw reply of the last getLoginInfo.action call. All tasks share it, so onPostExecute reads
	 * whatever the most recent background step stored; it is null or empty when the request gave
	 * nothing back.
	 */
	private String result;
	/**
	 * Static path of a local JPEG set by initImagePath, or null if that setup threw. It is handed
	 * to ShareUtil.showShare as the image path when shareUserAlert is 2 or 3.
	 */
	public static String TEST_IMAGE;
	/**
	 * Starts with a slash so it can be appended directly to a directory path.
	 */
	private final String FILE_NAME = "/b.jpg";
	private Context mContext;

	private ImageView mSinaIV, mTencentIV, mQzoneIV, mWeChat;
	/**
	 * Platform code of the icon last tapped; it stays 0 until an icon is pressed. It is set before
	 * ShareAction.login so that WechatRegisterTask later sends the right accountType.
	 */
	private int click = 0;
	/**
	 * These codes match the logType values WechatRegisterTask derives from the platform name: 1
	 * Sina Weibo, 2 Tencent Weibo, 3 QZone, 6 WeChat.
	 */
	private final static int QZONE = 3;
	private final static int SINAWEIBO = 1;
	private final static int TENGCENTWEIBO = 2;
	private final static int Wechart = 6;
	private static final int MSG_USERID_FOUND = 1;
	private static final int MSG_LOGIN = 2;
	private static final int MSG_AUTH_CANCEL = 3;
	private static final int MSG_AUTH_ERROR = 4;
	private static final int MSG_AUTH_COMPLETE = 5;
	/**
	 * Sina profile values read by SinaLogTask and SinaRegTask as request fields.
	 */
	private String mSinaUid;
	private String mSinaSreenName;
	private String mSinaBrithday;
	private String mSinaSex;
	private String mSinaImageUrl;

	/**
	 * The onComplete callback fills these for whichever platform completed, not only Tencent.
	 * WechatRegisterTask, QzoneTask, TencentRegTask and TencentLogTask read them.
	 */
	private String mTentcentUid;
	private String mTentcentSreenName;
	private String mTentcentBrithday;
	private String mTentcentSex;
	private String mTencentImageUrl;
	/**
	 * Created and bound to the listener in onCreate and stopped in onDestroy. Its callbacks are
	 * the only place third-party login results enter this activity.
	 */
	private ShareAction mShareAction;
	private Handler handler;

	/**
	 * Order matters here. The share image and ShareSDK are set up before ShareAction and the icon
	 * listeners exist, and the stored mailbox is read after sp is available, so the email field
	 * can be prefilled.
	 */
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		this.mContext = this;
		requestWindowFeature(1);
		setContentView(R.layout.login1);
		// Registers the activity with the app-wide list; onDestroy removes it again.
		OnthewayApp.add(this);

		// Prepares TEST_IMAGE before any share dialog can need it.
		initImagePath();
		// Must run before ShareAction is used and before the ShareSDK.getPlatform calls made in
		// the task callbacks.
		ShareSDK.initSDK(this);
		mDialog = new ProgressDialog(this);
		this.sp = PreferenceManager.getDefaultSharedPreferences(this);
		this.mSinaIV = ((ImageView) findViewById(R.id.sinaIV));
		this.mTencentIV = ((ImageView) findViewById(R.id.tecentIV));
		this.mQzoneIV = ((ImageView)findViewById(R.id.qzoneIV));
		mWeChat = (ImageView) findViewById(R.id.iv_wechat);

		mShareAction = new ShareAction();
		// The listener is the bridge from the SDK back to this screen. Errors and cancellations
		// only show a toast, and only onComplete goes on to the server.
		mShareAction.initAction(this,new ShareActionListener() {
			@Override
			public void onError() {
				Toast.makeText(getApplicationContext(), "登录失败！", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onComplete(ShareUserCarrier user) {
				// A null user is dropped silently: no request, no dialog, no toast.
				if (user != null) {
					mTentcentUid = user.account;
					mTentcentBrithday = user.birthday;
					mTentcentSreenName = user.nickName;
					mTentcentSex = user.sex + "";
					mTencentImageUrl = user.photoUrl;
					// Kept so that WechatRegisterTask can turn the platform name into the logType
					// it stores.
					platform = user.platform;
					// This task runs for every platform that completes here, including Sina,
					// Tencent and QZone. The platform is told apart only by click and platform.
					new WechatRegisterTask().execute("");
				}

			}
			@Override
			public void onCancel() {
				Toast.makeText(getApplicationContext(), "登录取消！", Toast.LENGTH_SHORT).show();
			}
		});

		// 微信
		mWeChat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Set before login so that the asynchronous onComplete sees which platform was
				// chosen.
				click = Wechart;
				mShareAction.login(Wechat.NAME);
			}
		});
		mSinaIV.setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramView) {
				click = SINAWEIBO;
				mShareAction.login(SinaWeibo.NAME);
			}
		});
		mTencentIV.setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramView) {
				click = TENGCENTWEIBO;
				mShareAction.login(TencentWeibo.NAME);
			}
		});
		mQzoneIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				click = QZONE;
				mShareAction.login(QZone.NAME);
			}
		});

		this.sp = PreferenceManager.getDefaultSharedPreferences(this);
		this.loginLoginBT = ((Button) findViewById(R.id.loginLoginBT));
		this.mForgetPasswordTV = ((TextView) findViewById(R.id.loginForgotPassword));
		this.mForgetPasswordTV.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		this.mForgetPasswordTV.setTextColor(Color.GRAY);
		this.mRegBT = ((Button) findViewById(R.id.loginRegBT));
		this.emailET = ((EditText) findViewById(R.id.loginEmailET));
		// Defaults to 0, which takes the "open main screen" branch after login.
		this.from = getIntent().getIntExtra("from", 0);
		this.passwordET = ((EditText) findViewById(R.id.loginPasswordET));

		// Prefills the email field with the last stored mailbox. Third-party logins store the
		// disanfangdenglu string in that key, and it is blanked here so that string never shows as
		// an email.
		String jj = this.sp.getString(ContastUtil.userManageMailBox, "");
		if (jj.equals(this.mContext.getString(R.string.disanfangdenglu))) {
			jj = "";
		}
		this.emailET.setText(jj);
		this.mBackIB = ((ImageButton) findViewById(R.id.registerBack));
		this.mBackIB.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		this.loginLoginBT.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				LoginActivity.this.email = LoginActivity.this.emailET.getText().toString().trim();
				LoginActivity.this.password = LoginActivity.this.passwordET.getText().toString().trim();
				// Checks run in a fixed order: empty email, email format through
				// RegisterActivity.emailFormat, empty password, then network. Only the first
				// failure is shown.
				if ((LoginActivity.this.email == null) || ("".equals(LoginActivity.this.email))) {
					Toast.makeText(LoginActivity.this, R.string.youxiangbudeweikong, Toast.LENGTH_SHORT).show();
				} else if (!(RegisterActivity.emailFormat(LoginActivity.this.email))) {
					// 判断邮箱合法性
					Toast.makeText(LoginActivity.this, R.string.youxiangshurubuhefa, Toast.LENGTH_SHORT).show();
				} else if ((LoginActivity.this.password == null) || ("".equals(LoginActivity.this.password))) {
					Toast.makeText(LoginActivity.this, R.string.mimabudeweikong, Toast.LENGTH_SHORT).show();
				} else {
					// The request starts only when HttpUtils reports a network; otherwise the user
					// sees a long toast and nothing is sent.
					if ((HttpUtils.isNetworkAvailable(LoginActivity.this))) {
						new MyTask().execute("");
					} else {
						Toast.makeText(LoginActivity.this, R.string.dangqianwangluobukeyong, Toast.LENGTH_LONG).show();
					}
				}
			}
		});

		this.mForgetPasswordTV.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(LoginActivity.this, ForgetPasswordActivity.class);
				LoginActivity.this.startActivity(intent);
			}
		});
		this.mRegBT.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
				LoginActivity.this.startActivity(intent);
			}
		});
	}

	/**
	 * Undoes the registration from onCreate and stops the ShareAction started there.
	 */
	protected void onDestroy() {
		super.onDestroy();
		OnthewayApp.remove(this);
		mShareAction.stopAction();
	}

	/**
	 * Reports the resume to Umeng, paired with onPause. It also copies the current display metrics
	 * into OnthewayApp's static fields on every resume, so a configuration change refreshes them.
	 */
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		DisplayMetrics dm = new DisplayMetrics();
		dm = getResources().getDisplayMetrics();
		OnthewayApp.density = dm.density;
		OnthewayApp.width = dm.widthPixels;
		OnthewayApp.height = dm.heightPixels;
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	/**
	 * Picks the external storage root when it is mounted and exists, else the app's internal files
	 * directory, and appends FILE_NAME. For example, a root of /storage/emulated/0 gives
	 * /storage/emulated/0/b.jpg. An existing file is left as is. A missing one is created and
	 * filled with the lancher drawable as a JPEG at quality 100. Any throwable leaves TEST_IMAGE
	 * null.
	 */
	private void initImagePath() {
		try {
			if ("mounted".equals(Environment.getExternalStorageState())
					&& Environment.getExternalStorageDirectory().exists()) {
				TEST_IMAGE = Environment.getExternalStorageDirectory().getAbsolutePath() + FILE_NAME;
			} else {
				TEST_IMAGE = getApplicationContext().getFilesDir().getAbsolutePath() + FILE_NAME;
			}
			File file = new File(TEST_IMAGE);
			if (!file.exists()) {
				file.createNewFile();
				Bitmap pic = BitmapFactory.decodeResource(getResources(), R.drawable.lancher);
				FileOutputStream fos = new FileOutputStream(file);
				pic.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
			}
		} catch (Throwable t) {
			t.printStackTrace();
			TEST_IMAGE = null;
		}
	}
	/**
	 * Email/password login. It sends accountType 0 and, on success, stores the typed email and
	 * password along with the server's user data.
	 */
	private class MyTask
			extends
			android.os.AsyncTask<String, String, String> {
		protected void onPreExecute() {
			super.onPreExecute();
			// Showing a dialog on a finishing activity can fail, so the guard skips it then.
			if(!isFinishing()){
			mDialog.setMessage("登陆中…");
				mDialog.show();
			}
		}

		/**
		 * The reply goes into the result field rather than the return value. The method returns
		 * null, so onPostExecute's value is always null and the field is what gets checked.
		 */
		protected String doInBackground(String... params) {
			JSONObject json = new JSONObject();
			try {
				json.put("account", email);
				json.put("userPassword", password);
				json.put("accountType", 0);
				json.put("clientType", "android");
				result = HttpUtils.getResult(LoginActivity.this, "getLoginInfo.action", json);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(String value) {
			super.onPostExecute(value);
			if (!isFinishing()) {
				mDialog.dismiss();
			}
			// A null or empty reply is treated as a failed request and shows a retry toast.
			if (!("".equals(result)) && result != null) {
				try {
					JSONObject obj = new JSONObject(result);
					// A reply without an integer "error" throws JSONException. The catch only
					// prints the trace, so the user sees no message and the screen stays open.
					int error = obj.getInt("error");
					if (error == 0) {// 无错误
						Version version = new Version();
						// Version fields are filled only when present, but setVersion is always
						// called on success, even with a Version that has no fields set.
						if (obj.has("latestVersion")) {
							version.version = obj.getInt("latestVersion");
						}
						if (obj.has("newDownloadUrl")) {
							version.url = obj.getString("newDownloadUrl");
						}
						if (obj.has("updateContent")) {
							version.content = obj.getString("updateContent");
						}
						OnthewayApp.setVersion(version);

						// userId is required. If it is missing, JSONException is thrown after
						// setVersion but before commit, so no preference is written and the screen
						// stays.
						int userId = obj.getInt("userId");
						SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this);
						SharedPreferences.Editor editor = sp.edit();
						// Storing the real email here replaces any disanfangdenglu marker left by
						// a third-party login, so onCreate will prefill it next time.
						editor.putString(ContastUtil.userManageMailBox, email);
						editor.putString(ContastUtil.userManagePassword, password);
						editor.putInt(ContastUtil.userManageId, userId);
						if (obj.has("photoUrl")) {
							editor.putString(ContastUtil.PHOTOURL, obj.getString("photoUrl"));
						}
						editor.putInt("logType",0);
						editor.putString("account",email);
						if (obj.has("nickName")) {
							editor.putString(ContastUtil.NICKNAME, obj.getString("nickName"));
						}
						if (obj.has("tokensuccess")) {
							editor.putString(ContastUtil.TOKEN, obj.getString("tokensuccess"));
						}
						// commit writes synchronously. UpdateData reads userManageId from these
						// preferences, so the write must finish before that task starts.
						editor.commit();
						// Example: from 4 only finishes, from 5 sets result code 200 and finishes,
						// and from 0 starts OnTheWayMainActivity with CLEAR_TOP and passes from
						// along.
						if ((from != 4)) {
							if (from == 5) {
								setResult(200);
							} else {
								Intent intent = new Intent(LoginActivity.this, OnTheWayMainActivity.class);
								intent.putExtra("from", from);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								LoginActivity.this.startActivity(intent);
							}
						}
						finish();
						// It starts after finish(). The AsyncTask still runs its background work
						// because it does not depend on the activity being alive.
						new UpdateData().execute("");
					} else {
						// The server's error_msg is shown when present; otherwise a fixed failure
						// text.
						if (obj.has("error_msg")) {
							String error_msg = obj.getString("error_msg");
							Toast.makeText(LoginActivity.this, error_msg, 1000).show();
						} else {
							Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(LoginActivity.this, R.string.denglushibaiqingchongshi, 3000).show();
			}
		}
	}

	//微信
	private class WechatRegisterTask
			extends
			android.os.AsyncTask<String, String, String> {
		/**
		 * Third-party login/registration started from onComplete for every platform. It sends the
		 * copied profile with accountType taken from click.
		 */
		protected void onPreExecute() {
			super.onPreExecute();
			if(LoginActivity.this!=null&&!LoginActivity.this.isFinishing()){
				mDialog.setMessage("登陆中…");
				mDialog.show();
			}
		}

		protected String doInBackground(String... params) {
			JSONObject json = new JSONObject();
			try {
				json.put("account", mTentcentUid);
				json.put("nickName", mTentcentSreenName);
				json.put("sex", mTentcentSex);
				json.put("birthday", mTentcentBrithday);
				// Example: after tapping the QZone icon click is 3, so the server receives
				// accountType 3.
				json.put("accountType", click);
				json.put("clientType", "android");
				json.put("photoUrl", mTencentImageUrl);
				json.put("clientType", "android");
				result = HttpUtils.getResult(LoginActivity.this, "getLoginInfo.action", json);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			// Returns the reply as well, but onPostExecute still reads the result field.
			return result;
		}

		protected void onPostExecute(String value) {
			super.onPostExecute(value);
			mDialog.dismiss();
			String content = null;
			String imageUrl = null;
			if (!("".equals(result)) && result != null) {
				try {
					JSONObject obj = new JSONObject(result);
					int error = obj.getInt("error");
					if (error == 0) {// 无错误
						Version version = new Version();
						if (obj.has("latestVersion")) {
							version.version = obj.getInt("latestVersion");
						}
						if (obj.has("newDownloadUrl")) {
							version.url = obj.getString("newDownloadUrl");
						}
						if (obj.has("updateContent")) {
							version.content = obj.getString("updateContent");
						}
						OnthewayApp.setVersion(version);
						// content is first taken from "content", then overwritten by "sinaweibo"
						// when both keys are present. imageUrl comes only from "imageUrl".
						if (obj.has("socialShare")) {
							JSONObject socialShare = obj.getJSONObject("socialShare");
							if (socialShare.has("content")) {
								content = socialShare.getString("content");
							}
							if (socialShare.has("imageUrl")) {
								imageUrl = socialShare.getString("imageUrl");
							}
							if (socialShare.has("sinaweibo")) {
								content = socialShare.getString("sinaweibo");
							}
							// Value 1 shares to each of Tencent Weibo and Sina Weibo whose
							// ShareSDK platform isValid, with true and the platform name. Value 2
							// calls showShare once with false, no platform and TEST_IMAGE. Value 3
							// does both. Any other value shares nothing.
							if (socialShare.has("shareUserAlert")) {
								int shareUserAlert = socialShare.getInt("shareUserAlert");
								if (shareUserAlert == 1) {
									Platform tencentWeibo = ShareSDK.getPlatform(LoginActivity.this,
											TencentWeibo.NAME);
									Platform weibo = ShareSDK.getPlatform(LoginActivity.this, SinaWeibo.NAME);

									if (tencentWeibo.isValid()) {
										ShareUtil.showShare(true, tencentWeibo.getName(), LoginActivity.this, null,
												content, imageUrl, null);
									}
									if (weibo.isValid()) {
										ShareUtil.showShare(true, weibo.getName(), LoginActivity.this, null, content,
												imageUrl, null);
									}
								} else if (shareUserAlert == 2) {
									ShareUtil.showShare(false, null, LoginActivity.this, TEST_IMAGE, content,
											imageUrl, null);
								} else if (shareUserAlert == 3) {
									Platform tencentWeibo = ShareSDK.getPlatform(LoginActivity.this,
											TencentWeibo.NAME);
									Platform weibo = ShareSDK.getPlatform(LoginActivity.this, SinaWeibo.NAME);

									if (tencentWeibo.isValid()) {
										ShareUtil.showShare(true, tencentWeibo.getName(), LoginActivity.this, null,
												content, imageUrl, null);
									}
									if (weibo.isValid()) {
										ShareUtil.showShare(true, weibo.getName(), LoginActivity.this, null, content,
												imageUrl, null);
									}
									ShareUtil.showShare(false, null, LoginActivity.this, TEST_IMAGE, content,
											imageUrl, null);
								}
							}
						}

						// A missing userId throws here, after any share dialogs were already
						// opened, and nothing is saved.
						int userId = obj.getInt("userId");
						SharedPreferences.Editor editor = sp.edit();
						// Third-party accounts get a fixed password string instead of anything the
						// user typed.
						editor.putString(ContastUtil.userManagePassword, "123456");
						editor.putInt(ContastUtil.userManageId, userId);
						if (obj.has("photoUrl")) {
							editor.putString(ContastUtil.PHOTOURL, obj.getString("photoUrl"));
						}
						// Maps the SDK platform name to the same codes as the click constants.
						// Example: SinaWeibo.NAME gives 1. An unknown name stays 0, the same
						// logType email login stores.
						int plat = 0;
						if (SinaWeibo.NAME.equals(platform)) {
							plat = 1;
						} else if (TencentWeibo.NAME.equals(platform)) {
							plat = 2;
						} else if (QZone.NAME.equals(platform)) {
							plat = 3;
						} else if (Wechat.NAME.equals(platform)) {
							plat = 6;
						}
						editor.putInt("logType", plat);

						if (obj.has("nickName")) {
							editor.putString(ContastUtil.NICKNAME, obj.getString("nickName"));
						}

						if (obj.has("tokensuccess")) {
							editor.putString(ContastUtil.TOKEN, obj.getString("tokensuccess"));
						}
						// This marker is what onCreate compares against to keep the email field
						// empty after a third-party login.
						editor.putString(ContastUtil.userManageMailBox,
								mContext.getString(R.string.disanfangdenglu));
						editor.putString("account",mTentcentUid);
						editor.commit();
						// Unlike MyTask, this path always opens the main screen and ignores from
						// values 4 and 5.
						Intent intent = new Intent(LoginActivity.this, OnTheWayMainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("from", from);
						LoginActivity.this.startActivity(intent);
						finish();
						Toast.makeText(LoginActivity.this, "授权成功！", Toast.LENGTH_SHORT).show();
						new UpdateData().execute("");
					} else if (error == 1) {
						// "账号或密码不正确";
						Toast.makeText(LoginActivity.this, R.string.zhanghaohuomimabuzhengque, Toast.LENGTH_SHORT)
								.show();
					} else if (error == 2) {
						// "账号被冻结";
						Toast.makeText(LoginActivity.this, R.string.zhanghaobeidongjie, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(LoginActivity.this, R.string.zhanghaobeidongjie, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(LoginActivity.this, R.string.denglushibaiqingchongshi, Toast.LENGTH_SHORT)
						.show();
			}

		}
	}

	//qq空间
	private class QzoneTask
			extends
			android.os.AsyncTask<String, String, String> {
		/**
		 * QZone variant. It sends accountType 3 and converts the sex text to a number before
		 * sending.
		 */
		protected void onPreExecute() {
			super.onPreExecute();
			if(!isFinishing())
			mDialog.show();
		}

		protected String doInBackground(String... params) {
			JSONObject json = new JSONObject();
			try {
				json.put("account", mTentcentUid);
				json.put("nickName", mTentcentSreenName);
				// "男" becomes 1 and "女" becomes 0. Anything else, including null, becomes 2.
				if ("男".equals(mTentcentSex)) {
					json.put("sex", 1);
					System.out.println("mTentcentSex男");
				} else if("女".equals(mTentcentSex)){
					json.put("sex", 0);
					System.out.println("mTentcentSex女");
				}else{
					json.put("sex", 2);
				}
				json.put("birthday", mTentcentBrithday);
				json.put("accountType", 3);
				json.put("clientType", "android");
				json.put("photoUrl", mTencentImageUrl);
				System.out.println("jsonstr:" + json.toString());
				result = HttpUtils.getResult(LoginActivity.this, "getLoginInfo.action", json);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(String value) {
			super.onPostExecute(value);
			String content = null;
			String imageUrl = null;
			if (!isFinishing()) {
				mDialog.dismiss();
			}
			// Null or empty replies show the network-error toast. Otherwise the reply is trimmed
			// before parsing, so surrounding whitespace does not break JSONObject.
			if ((result == null || "".equals(result))) {
				Toast.makeText(LoginActivity.this, R.string.wangluoyichangqingchongshi, 2)
						.show();
			} else {
				result = result.trim();
				System.out.println("result::::" + result);
				try {
					JSONObject obj = new JSONObject(result);
					int error = obj.getInt("error");
					if (error == 0) {// 无错误
						Version version = new Version();
						if (obj.has("latestVersion")) {
							version.version = obj.getInt("latestVersion");
						}
						if (obj.has("newDownloadUrl")) {
							version.url = obj.getString("newDownloadUrl");
						}
						if (obj.has("updateContent")) {
							version.content = obj.getString("updateContent");
						}
						OnthewayApp.setVersion(version);
						if (obj.has("socialShare")) {
							JSONObject socialShare = obj.getJSONObject("socialShare");
							if (socialShare.has("content")) {
								content = socialShare.getString("content");
							}
							if (socialShare.has("imageUrl")) {
								imageUrl = socialShare.getString("imageUrl");
							}
							if (socialShare.has("sinaweibo")) {
								content = socialShare.getString("sinaweibo");
							}
							if (socialShare.has("shareUserAlert")) {
								int shareUserAlert = socialShare.getInt("shareUserAlert");
								if (shareUserAlert == 1) {
									Platform tencentWeibo = ShareSDK.getPlatform(LoginActivity.this,
											TencentWeibo.NAME);
									Platform weibo = ShareSDK.getPlatform(LoginActivity.this, SinaWeibo.NAME);

									if (tencentWeibo.isValid()) {
										ShareUtil.showShare(true, tencentWeibo.getName(), LoginActivity.this, null,
												content, imageUrl, null);
									}
									if (weibo.isValid()) {
										ShareUtil.showShare(true, weibo.getName(), LoginActivity.this, null, content,
												imageUrl, null);
									}
								} else if (shareUserAlert == 2) {
									ShareUtil.showShare(false, null, LoginActivity.this, TEST_IMAGE, content,
											imageUrl, null);
								} else if (shareUserAlert == 3) {
									Platform tencentWeibo = ShareSDK.getPlatform(LoginActivity.this,
											TencentWeibo.NAME);
									Platform weibo = ShareSDK.getPlatform(LoginActivity.this, SinaWeibo.NAME);

									if (tencentWeibo.isValid()) {
										ShareUtil.showShare(true, tencentWeibo.getName(), LoginActivity.this, null,
												content, imageUrl, null);
									}
									if (weibo.isValid()) {
										ShareUtil.showShare(true, weibo.getName(), LoginActivity.this, null, content,
												imageUrl, null);
									}
									ShareUtil.showShare(false, null, LoginActivity.this, TEST_IMAGE, content,
											imageUrl, null);
								}
							}
						}

						// userId and nickName are both read with required getters. Either missing
						// throws before commit, so nothing is stored.
						int userId = obj.getInt("userId");
						SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this);
						SharedPreferences.Editor editor = sp.edit();
						editor.putString(ContastUtil.userManageMailBox,
								mContext.getString(R.string.disanfangdenglu));
						editor.putString(ContastUtil.userManagePassword, "123456");
						editor.putInt(ContastUtil.userManageId, userId);
						if (obj.has("photoUrl")) {
							editor.putString(ContastUtil.PHOTOURL, obj.getString("photoUrl"));
						}
						editor.putString(ContastUtil.NICKNAME, obj.getString("nickName"));
						// Stores the raw sex text from the SDK, not the number that was sent.
						editor.putString(ContastUtil.QZONESEX, mTentcentSex);
						if (obj.has("tokensuccess")) {
							editor.putString(ContastUtil.TOKEN, obj.getString("tokensuccess"));
						}
						editor.putInt("logType",3);
						editor.putString("account",mTentcentUid);
						System.out.println(userManageId);
						editor.commit();
						// from 4 only finishes. Any other value, including 5, opens the main
						// screen.
						if ((from != 4)) {
							Intent intent = new Intent(LoginActivity.this, OnTheWayMainActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.putExtra("from", from);
							LoginActivity.this.startActivity(intent);
						}
						finish();
						new UpdateData().execute("");
					} else {
						if (obj.has("error_msg")) {
							String error_msg = obj.getString("error_msg");
							Toast.makeText(LoginActivity.this, error_msg, 1000).show();
						} else {
							Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
	}

	// 新浪登录
	private class SinaLogTask
			extends
			android.os.AsyncTask<String, String, String> {
		protected void onPreExecute() {
			super.onPreExecute();
			if(!isFinishing())
			mDialog.show();
		}

		/**
		 * Sina login sends only the uid and accountType 1, with no profile fields or clientType.
		 */
		protected String doInBackground(String... params) {
			JSONObject json = new JSONObject();
			try {
				json.put("account", mSinaUid);
				json.put("accountType", 1);
				System.out.println("sinalog          :" + json.toString());
				result = HttpUtils.getResult(LoginActivity.this, "getLoginInfo.action", json);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(String value) {
			super.onPostExecute(value);
			if (!isFinishing()) {
				mDialog.dismiss();
			}
			System.out.println(" result: " + result);
			if (!("".equals(result)) && result != null) {
				try {
					JSONObject obj = new JSONObject(result);
					int error = obj.getInt("error");
					if (error == 0) {// 无错
						// On success it stores only mailbox marker, password, user id and
						// nickname. Version, token, photo and logType are left untouched. It
						// always opens the main screen.
						int userId = obj.getInt("userId");
						SharedPreferences.Editor editor = sp.edit();
						editor.putString(ContastUtil.userManageMailBox,
								mContext.getString(R.string.disanfangdenglu));
						editor.putString(ContastUtil.userManagePassword, "123456");
						editor.putInt(ContastUtil.userManageId, userId);
						// nickName is required here. A missing key throws before commit, and
						// nothing is saved.
						editor.putString(ContastUtil.NICKNAME, obj.getString("nickName"));
						editor.commit();
						Intent intent = new Intent(LoginActivity.this, OnTheWayMainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("from", from);
						LoginActivity.this.startActivity(intent);
						finish();
					} else if (error == 1) {
						// "账号或密码不正确";
						Toast.makeText(LoginActivity.this, R.string.zhanghaohuomimabuzhengque, Toast.LENGTH_SHORT).show();
					} else if (error == 2) {
						// "账号被冻结";
						Toast.makeText(LoginActivity.this, R.string.zhanghaobeidongjie, Toast.LENGTH_SHORT).show();
					} else {
						// 登录异常
						Toast.makeText(LoginActivity.this, R.string.dengluyichang, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(LoginActivity.this, R.string.denglushibaiqingchongshi, 3000)
						.show();
			}
		}

	}

	/* --新浪微博注册-- */
	private class SinaRegTask
			extends
			android.os.AsyncTask<String, String, String> {
		protected void onPreExecute() {
			super.onPreExecute();
			if(!isFinishing())
			mDialog.show();
		}

		/**
		 * Sina registration sends the full profile with accountType 1.
		 */
		protected String doInBackground(String... params) {
			JSONObject json = new JSONObject();
			try {
				json.put("account", mSinaUid);
				json.put("nickName", mSinaSreenName);
				// Sex mapping: "m" becomes 1 and "f" becomes 0. Anything else, including null,
				// becomes 2.
				if ("m".equals(mSinaSex)) {
					json.put("sex", 1);
				} else if("f".equals(mSinaSex)){
					json.put("sex", 0);
				}else{
					json.put("sex", 2);
				}
				json.put("birthday", mSinaBrithday);
				json.put("accountType", 1);
				json.put("clientType", "android");
				json.put("photoUrl", mSinaImageUrl);
				System.out.println("jsonstr:" + mSinaImageUrl);
				result = HttpUtils.getResult(LoginActivity.this, "getLoginInfo.action", json);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(String value) {
			super.onPostExecute(value);
			String content = null;
			String imageUrl = null;
			if (!isFinishing()) {
				mDialog.dismiss();
			}
			if ((result == null || "".equals(result))) {
				Toast.makeText(LoginActivity.this, R.string.wangluoyichangqingchongshi, 2)
						.show();
			} else {
				result = result.trim();
				try {
					JSONObject obj = new JSONObject(result);
					int error = obj.getInt("error");
					if (error == 0) {// 无错误
						Version version = new Version();
						if (obj.has("latestVersion")) {
							version.version = obj.getInt("latestVersion");
						}
						if (obj.has("newDownloadUrl")) {
							version.url = obj.getString("newDownloadUrl");
						}
						if (obj.has("updateContent")) {
							version.content = obj.getString("updateContent");
						}
						OnthewayApp.setVersion(version);
						if (obj.has("socialShare")) {
							JSONObject socialShare = obj.getJSONObject("socialShare");
							if (socialShare.has("content")) {
								content = socialShare.getString("content");
							}
							if (socialShare.has("imageUrl")) {
								imageUrl = socialShare.getString("imageUrl");
							}
							if (socialShare.has("sinaweibo")) {
								content = socialShare.getString("sinaweibo");
							}
							if (socialShare.has("shareUserAlert")) {
								int shareUserAlert = socialShare.getInt("shareUserAlert");
								if (shareUserAlert == 1) {
									Platform tencentWeibo = ShareSDK.getPlatform(LoginActivity.this,
											TencentWeibo.NAME);
									Platform weibo = ShareSDK.getPlatform(LoginActivity.this, SinaWeibo.NAME);

									if (tencentWeibo.isValid()) {
										ShareUtil.showShare(true, tencentWeibo.getName(), LoginActivity.this, null,
												content, imageUrl, null);
									}
									if (weibo.isValid()) {
										ShareUtil.showShare(true, weibo.getName(), LoginActivity.this, null, content,
												imageUrl, null);
									}
								} else if (shareUserAlert == 2) {
									ShareUtil.showShare(false, null, LoginActivity.this, TEST_IMAGE, content,
											imageUrl, null);
								} else if (shareUserAlert == 3) {
									Platform tencentWeibo = ShareSDK.getPlatform(LoginActivity.this,
											TencentWeibo.NAME);
									Platform weibo = ShareSDK.getPlatform(LoginActivity.this, SinaWeibo.NAME);

									if (tencentWeibo.isValid()) {
										ShareUtil.showShare(true, tencentWeibo.getName(), LoginActivity.this, null,
												content, imageUrl, null);
									}
									if (weibo.isValid()) {
										ShareUtil.showShare(true, weibo.getName(), LoginActivity.this, null, content,
												imageUrl, null);
									}
									ShareUtil.showShare(false, null, LoginActivity.this, TEST_IMAGE, content,
											imageUrl, null);
								}
							}
						}

						int userId = obj.getInt("userId");
						SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this);
						SharedPreferences.Editor editor = sp.edit();
						editor.putString(ContastUtil.userManageMailBox,
								mContext.getString(R.string.disanfangdenglu));
						editor.putString(ContastUtil.userManagePassword, "123456");
						if (obj.has("photoUrl")) {
							editor.putString(ContastUtil.PHOTOURL, obj.getString("photoUrl"));
						}
						editor.putInt(ContastUtil.userManageId, userId);
						editor.putString(ContastUtil.NICKNAME, obj.getString("nickName"));
						if (obj.has("tokensuccess")) {
							editor.putString(ContastUtil.TOKEN, obj.getString("tokensuccess"));
						}
						// Records Sina as login type 1 and the Sina uid as the account.
						editor.putInt("logType",1);
						editor.putString("account",mSinaUid);
						System.out.println(userManageId);
						editor.commit();
						if ((from != 4)) {
							Intent intent = new Intent(LoginActivity.this, OnTheWayMainActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.putExtra("from", from);
							LoginActivity.this.startActivity(intent);
						}
						finish();
						new UpdateData().execute("");
					} else {
						if (obj.has("error_msg")) {
							String error_msg = obj.getString("error_msg");
							Toast.makeText(LoginActivity.this, error_msg, 1000).show();
						} else {
							Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
	}

	// 腾讯注册
	private class TencentRegTask
			extends
			android.os.AsyncTask<String, String, String> {
		// 准备执行耗时任务之前被调用
		protected void onPreExecute() {
			super.onPreExecute();
			if(!isFinishing())
			mDialog.show();
		}

		/**
		 * Tencent registration sends the mTentcent* profile with accountType 2. It uses the same
		 * "m"/"f" sex mapping as the Sina task.
		 */
		protected String doInBackground(String... params) {
			JSONObject json = new JSONObject();
			try {
				json.put("account", mTentcentUid);
				json.put("nickName", mTentcentSreenName);
				if ("m".equals(mTentcentSex)) {
					json.put("sex", 1);
				} else if("f".equals(mTentcentSex)){
					json.put("sex", 0);
				}else{
					json.put("sex", 2);
				}
				json.put("birthday", mTentcentBrithday);
				json.put("accountType", 2);
				json.put("clientType", "android");
				json.put("photoUrl", mTencentImageUrl);
				System.out.println("jsonstr:" + json.toString());
				result = HttpUtils.getResult(LoginActivity.this, "getLoginInfo.action", json);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(String value) {
			super.onPostExecute(value);
			String content = null;
			String imageUrl = null;
			if (!isFinishing()) {
				mDialog.dismiss();
			}
			if ((result == null || "".equals(result))) {
				Toast.makeText(LoginActivity.this, R.string.wangluoyichangqingchongshi, 2)
						.show();
			} else {
				result = result.trim();
				System.out.println("result::::" + result);
				try {
					JSONObject obj = new JSONObject(result);
					int error = obj.getInt("error");
					if (error == 0) {// 无错误
						Version version = new Version();
						if (obj.has("latestVersion")) {
							version.version = obj.getInt("latestVersion");
						}
						if (obj.has("newDownloadUrl")) {
							version.url = obj.getString("newDownloadUrl");
						}
						if (obj.has("updateContent")) {
							version.content = obj.getString("updateContent");
						}
						OnthewayApp.setVersion(version);
						if (obj.has("socialShare")) {
							JSONObject socialShare = obj.getJSONObject("socialShare");
							if (socialShare.has("content")) {
								content = socialShare.getString("content");
							}
							if (socialShare.has("imageUrl")) {
								imageUrl = socialShare.getString("imageUrl");
							}
							if (socialShare.has("sinaweibo")) {
								content = socialShare.getString("sinaweibo");
							}
							if (socialShare.has("shareUserAlert")) {
								int shareUserAlert = socialShare.getInt("shareUserAlert");
								if (shareUserAlert == 1) {
									Platform tencentWeibo = ShareSDK.getPlatform(LoginActivity.this,
											TencentWeibo.NAME);
									Platform weibo = ShareSDK.getPlatform(LoginActivity.this, SinaWeibo.NAME);

									if (tencentWeibo.isValid()) {
										ShareUtil.showShare(true, tencentWeibo.getName(), LoginActivity.this, null,
												content, imageUrl, null);
									}
									if (weibo.isValid()) {
										ShareUtil.showShare(true, weibo.getName(), LoginActivity.this, null, content,
												imageUrl, null);
									}
								} else if (shareUserAlert == 2) {
									ShareUtil.showShare(false, null, LoginActivity.this, TEST_IMAGE, content,
											imageUrl, null);
								} else if (shareUserAlert == 3) {
									Platform tencentWeibo = ShareSDK.getPlatform(LoginActivity.this,
											TencentWeibo.NAME);
									Platform weibo = ShareSDK.getPlatform(LoginActivity.this, SinaWeibo.NAME);

									if (tencentWeibo.isValid()) {
										ShareUtil.showShare(true, tencentWeibo.getName(), LoginActivity.this, null,
												content, imageUrl, null);
									}
									if (weibo.isValid()) {
										ShareUtil.showShare(true, weibo.getName(), LoginActivity.this, null, content,
												imageUrl, null);
									}
									ShareUtil.showShare(false, null, LoginActivity.this, TEST_IMAGE, content,
											imageUrl, null);
								}
							}
						}

						int userId = obj.getInt("userId");
						SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this);
						SharedPreferences.Editor editor = sp.edit();
						if (obj.has("photoUrl")) {
							editor.putString(ContastUtil.PHOTOURL, obj.getString("photoUrl"));
						}
						editor.putString(ContastUtil.userManageMailBox,
								mContext.getString(R.string.disanfangdenglu));
						editor.putString(ContastUtil.userManagePassword, "123456");
						editor.putInt(ContastUtil.userManageId, userId);
						editor.putString(ContastUtil.NICKNAME, obj.getString("nickName"));
						if (obj.has("tokensuccess")) {
							editor.putString(ContastUtil.TOKEN, obj.getString("tokensuccess"));
						}
						// Records Tencent as login type 2 and the uid from the mTentcent* fields
						// as the account.
						editor.putInt("logType",2);
						editor.putString("account",mTentcentUid);
						editor.commit();
						if ((from != 4)) {
							Intent intent = new Intent(LoginActivity.this, OnTheWayMainActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.putExtra("from", from);
							LoginActivity.this.startActivity(intent);
						}
						finish();
						new UpdateData().execute("");
					} else {
						if (obj.has("error_msg")) {
							String error_msg = obj.getString("error_msg");
							Toast.makeText(LoginActivity.this, error_msg, 1000).show();
						} else {
							Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
	}

	// 腾讯登录
	class TencentLogTask
			extends
			android.os.AsyncTask<String, String, String> {
		// 准备执行耗时任务之前被调用
		protected void onPreExecute() {
			super.onPreExecute();
			mDialog.show();
		}

		// 用于执行耗时任务
		protected String doInBackground(String... params) {
			JSONObject json = new JSONObject();
			try {
				json.put("account", mTentcentUid);
				json.put("accountType", 2);
				result = HttpUtils.getResult(LoginActivity.this, "getLoginInfo.action", json);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			return null;
		}

		// 执行完耗时任务之后被调用。
		protected void onPostExecute(String value) {
			super.onPostExecute(value);
			mDialog.dismiss();
			System.out.println(" result: " + result);

			if (!("".equals(result)) && result != null) {
				try {
					JSONObject obj = new JSONObject(result);
					int error = obj.getInt("error");
					// Like SinaLogTask, success stores only the basic fields and always opens the
					// main screen. Every non-zero code other than 1 shows the code-2 message.
					if (error == 0) {// 无错
						int userId = obj.getInt("userId");
						SharedPreferences.Editor editor = sp.edit();
						editor.putString(ContastUtil.userManageMailBox,
								mContext.getString(R.string.disanfangdenglu));
						editor.putString(ContastUtil.userManagePassword, "123456");
						editor.putInt(ContastUtil.userManageId, userId);
						editor.putString(ContastUtil.NICKNAME, obj.getString("nickName"));
						editor.commit();
						Intent intent = new Intent(LoginActivity.this, OnTheWayMainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("from", from);
						LoginActivity.this.startActivity(intent);
						finish();
					} else if (error == 1) {
						// "账号或密码不正确";
						Toast.makeText(LoginActivity.this, R.string.zhanghaohuomimabuzhengque, Toast.LENGTH_SHORT).show();
					} else if (error == 2) {
						// "账号被冻结";
						Toast.makeText(LoginActivity.this, R.string.zhanghaobeidongjie, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(LoginActivity.this, R.string.zhanghaobeidongjie, Toast.LENGTH_SHORT).show();

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(LoginActivity.this, R.string.denglushibaiqingchongshi, 3000)
						.show();
			}
		}

	};

	/**
	 * 同步用户数据
	 */
	private class UpdateData
			extends
			android.os.AsyncTask<String, String, String> {
		// 准备执行耗时任务之前被调用
		protected void onPreExecute() {
			super.onPreExecute();
		}

		// 用于执行耗时任务
		protected String doInBackground(String... params) {
			// This local result shadows the field, so this sync never overwrites a login reply
			// that another task is reading.
			String result = "";
			JSONObject json = new JSONObject();
			try {

				// Reads the user id committed by the login task, or -1 if none is stored.
				int account = sp.getInt(ContastUtil.userManageId, -1);
				json.put("userId", account);
				json.put("latitude", OnthewayApp.lat);
				json.put("longitude", OnthewayApp.lon);
				json.put("city", OnthewayApp.city);
				Log.e("UNIQUE", OnthewayApp.uniqueCode);
				json.put("mobileToken", OnthewayApp.uniqueCode);
				// uuid comes from the "user_id" preference, or an empty string when that key is
				// absent.
				String uerId = sp.getString("user_id", "");
				json.put("uuid", uerId);
				result = HttpUtils.getResult(LoginActivity.this, "updateUserInfo.action", json);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			return result;
		}

		// 执行完耗时任务之后被调用。
		protected void onPostExecute(String value) {
			super.onPostExecute(value);
			// The reply is only trimmed and printed. Nothing is parsed or stored, so a failed sync
			// has no visible effect.
			if (!(value == null || "".equals(value))) {
				String s = value.trim();
				System.out.println("result1" + s);
			}

		}

	};
}
