/*
 * Validates an email-and-password sign-up form and, when it passes and the network is up, runs
 * MyTask to ask the server whether the email is free before passing email and password on to
 * AddAvatarActivity. Four more AsyncTask subclasses handle Sina and Tencent login and
 * registration. Each posts account data through HttpUtils.getResult, stores the returned user id
 * and nickname in the default SharedPreferences on success, and opens OnTheWayMainActivity. All
 * tasks share one progress dialog, showing it in onPreExecute and dismissing it in onPostExecute.
 * They pass the server reply through the shared result field rather than through the AsyncTask
 * return value.
 */
package com.miviren.voyager;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.miviren.voyager.utils.BaseUtil;
import com.miviren.voyager.utils.ContastUtil;
import com.miviren.voyager.utils.HttpUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity1 {

	ScrollView registerSC;
	Button registerBT;
	EditText registerEmailET;
	EditText registerPassword;
	EditText registerRePassword;
	/**
	 * Filled from the form on each register click, then read by MyTask both when building its
	 * request and when building the AddAvatarActivity intent.
	 */
	String email;
	String password;
	String rePassword;
	/**
	 * Raw server reply, written in doInBackground of the running task and read back in its
	 * onPostExecute on the main thread; null or empty there is handled as a network failure.
	 */
	String result;
	ImageView mBackIB;
	
	private Context mContext;
	private Handler mHandler = new Handler();
	/**
	 * One dialog shared by every task; it is created in onCreate, so no task may run before
	 * onCreate.
	 */
	private ProgressDialog mDialog;
	private ImageView ivBack;
	
	/**
	 * Profile values sent by the Tencent tasks; the sex string goes through Integer.parseInt, so
	 * it must hold a decimal integer.
	 */
	private String mTentcentUid;
	private String mTentcentSreenName;
	private String mTencentImageUrl;
	private String mTentcentSex;
	private String mTentcentBrithday;
	
	/**
	 * Same profile values for the Sina tasks, sent with accountType 1.
	 */
	private String mSinaUid;
	private String mSinaSreenName;
	private String mSinaImageUrl;
	private String mSinaSex;
	private String mSinaBrithday;
	
	/**
	 * Holds the string BaseUtil.bitmaptoString builds from the downloaded avatar, not a link; it
	 * is sent as headImageData only when non-null and non-empty.
	 */
	private String photoUrl;
	
	private ImageView mTencentIV;
	private ImageView mSinaIV;
	
	
	// 正则表达式验证邮箱格式
	public static boolean emailFormat(String email) {
		boolean tag = true;
		final String pattern1 = "^\\s*\\w+(?:\\.{0,1}[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*$";
		final Pattern pattern = Pattern.compile(pattern1);
		final Matcher mat = pattern.matcher(email);
		if (!mat.find()) {
			tag = false;
		}
		return tag;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature has to come before setContentView; Android rejects it once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContext = this;
		setContentView(R.layout.register);
		// Registered with OnthewayApp here and removed in onDestroy, keeping the two calls paired
		// over the activity's life.
		OnthewayApp.add(this);
		mDialog = new ProgressDialog(this);
		mDialog.setTitle(R.string.zhengzaiyanzheng);

		// inintView must look up the views before inintListener attaches listeners to them, or the
		// listener setup would hit null fields.
		inintData();
		inintView();
		inintListener();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		OnthewayApp.remove(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports resume and pause to MobclickAgent; the calls in onResume and onPause are kept as
		// a pair.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void inintData() {
		
	}

	/**
	 * The registerBom layout; tapping it hides the soft keyboard.
	 */
	LinearLayout rl;
	
	private void inintView() {
		mBackIB = (ImageView) findViewById(R.id.ivback);
		registerSC = (ScrollView) findViewById(R.id.registerSC);
		registerBT = (Button) findViewById(R.id.registerBT);
		registerEmailET = (EditText) findViewById(R.id.registerEmailET);
		registerPassword = (EditText) findViewById(R.id.registerPasswordET);
		registerRePassword = (EditText) findViewById(R.id.registerRePasswordET);
		rl=(LinearLayout)findViewById(R.id.registerBom);
		mSinaIV =  (ImageView) findViewById(R.id.sinaIV);
		mTencentIV = (ImageView) findViewById(R.id.tecentIV);
	}

	private void inintListener() {
		mBackIB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
		registerBT.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// The checks below run in a fixed order and stop at the first failure with a
				// toast: empty email, email format, empty password, empty repeat, each length
				// under 6, mismatch, then network. MyTask starts only when all pass. For example,
				// the password "abc12" (5 characters) shows the length toast even when the repeat
				// matches.
				email = registerEmailET.getText().toString().trim();
				password = registerPassword.getText().toString().trim();
				rePassword = registerRePassword.getText().toString().trim();
				
				System.out.println(email);
				
				if (email == null || "".equals(email)) {
					Toast.makeText(RegisterActivity.this, R.string.youxiangbudeweikong, Toast.LENGTH_SHORT)
							.show();
				} else if (!RegisterActivity.emailFormat(email)) {
					Toast.makeText(RegisterActivity.this, R.string.youxiangshurubuhefa, Toast.LENGTH_SHORT)
							.show();
					return;
				} else if (password == null || "".equals(password)) {
					Toast.makeText(RegisterActivity.this, R.string.mimabudeweikong, Toast.LENGTH_SHORT)
							.show();
				} else if (rePassword == null || "".equals(rePassword)) {
					Toast.makeText(RegisterActivity.this, R.string.chongfumimabudeweikong, Toast.LENGTH_SHORT)
							.show();
				} else {
				// The values are already trimmed, so the 6-character minimum counts only the text
				// without surrounding spaces.
				if (password.trim().length() < 6) {
					Toast.makeText(RegisterActivity.this, R.string.mimachangduzhishaowei,
							Toast.LENGTH_SHORT).show();
				} else if (rePassword.trim().length() < 6) {
					Toast.makeText(RegisterActivity.this,R.string.chongfumimachangduzhishaowei,
							Toast.LENGTH_SHORT).show();
				} else if (!password.equals(rePassword)) {
					Toast.makeText(RegisterActivity.this, R.string.liangcimimashurubuyizhi,
							Toast.LENGTH_SHORT).show();
				}else if (!HttpUtils.isNetworkAvailable(RegisterActivity.this)) {
					Toast.makeText(RegisterActivity.this, R.string.dangqianwangluobukeyong, Toast.LENGTH_LONG).show();
				}else {
				
					 // A new MyTask is made each time because an AsyncTask instance can run only
					 // once; the empty-string argument is never read.
					 MyTask task=new MyTask();
					 task.execute("");
				}
				    
				}
			}
		});
		rl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				 // The email field's window token stands for the whole window, so the keyboard is
				 // hidden whichever field has focus.
				 InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); 
				 imm.hideSoftInputFromWindow(registerEmailET.getWindowToken(), 0);   
			}
		});
		
	}
	

	// 判断是否存在该注册邮箱
	class MyTask extends AsyncTask<String, String, String>{
		/**
		 * Checks whether the entered email is free; the shared dialog is shown on the main thread
		 * before the request starts.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialog.show();
		}
		@Override
		protected String doInBackground(String... params) {
			// Sends the email with accountType 0, which is the type for email here (the Sina tasks
			// use 1 and the Tencent tasks 2), to checkAccount.action. The reply goes into result,
			// and null is returned because onPostExecute reads the field, not its argument. A
			// JSONException here is only logged.
			JSONObject json = new JSONObject();
			try {
				json.put("account", email);
				json.put("accountType", 0);
				result=HttpUtils.getResult(RegisterActivity.this,"checkAccount.action", json);
				
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(String value) {
			super.onPostExecute(value);
			// Errors from dismissing the dialog are caught and logged, so the reply is still
			// handled.
			try {
				mDialog.dismiss();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			
			if (result != null && !"".equals(result)) {
				result = result.trim();
				System.out.println("result::::" + result);
				JSONObject obj;
				try {
					obj = new JSONObject(result);
					// Error 0 means the email is free: email and password go to AddAvatarActivity
					// as the "account" and "password" extras, and this screen finishes. Any other
					// code shows error_msg from the reply if present, otherwise a generic failure
					// toast. Unparsable JSON is only logged, with no toast.
					if (obj.getInt("error") == 0) {
						Toast.makeText(RegisterActivity.this, R.string.youxiangkeyong,
								2).show();
						Intent intent = new Intent(RegisterActivity.this,
								AddAvatarActivity.class);
						intent.putExtra("account", email);
						intent.putExtra("password", password);
						startActivity(intent);
						finish();
					} else if (obj.has("error_msg")) {
						String error_msg = obj.getString("error_msg");
						try {
							Toast.makeText(RegisterActivity.this, error_msg,
									Toast.LENGTH_SHORT).show();
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						try {
							Toast.makeText(RegisterActivity.this, "注册失败",
									Toast.LENGTH_SHORT).show();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// A null or empty reply is reported as a network problem.
				try {
					Toast.makeText(RegisterActivity.this, R.string.wangluoyichangqingchongshi,
							Toast.LENGTH_SHORT).show();
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}
			}
			
			

		}
		
}
	
	/**
	 * 新浪微博登录
	 */
	class SinaLogTask extends AsyncTask<String, String, String>{
		/**
		 * Logs in with a Sina account by sending mSinaUid with accountType 1 to
		 * getLoginInfo.action.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialog.show();
		}
		@Override
		protected String doInBackground(String... params) {
			JSONObject json = new JSONObject();
			try {
				json.put("account", mSinaUid);
				json.put("accountType", 1);
				System.out.println("sinalog          :"+json.toString());
				result=HttpUtils.getResult(RegisterActivity.this,"getLoginInfo.action", json);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		
			return null;
		}
		@Override
		protected void onPostExecute(String value) {
			super.onPostExecute(value);
			mDialog.dismiss();
			System.out.println(" result: "+result);
			
			// "".equals(null) is false, so a null reply reaches the else branch before result is
			// parsed.
			if(!"".equals(result)&&result!=null){
				JSONObject obj;
				try {
					obj = new JSONObject(result);
					int error = obj.getInt("error");
					// Error 0 stores the login in the default SharedPreferences and writes it
					// synchronously with commit(), then opens OnTheWayMainActivity and finishes.
					// It stores the R.string.disanfangdenglu text under the mailbox key, a
					// constant under the password key, the userId and the nickName. Errors 1 and 2
					// get their own toasts, and any other code gets a general failure toast. A
					// missing userId or nickName throws JSONException, which is only logged.
					if (error == 0) {
						int userId = obj.getInt("userId");
						SharedPreferences sp = PreferenceManager
								.getDefaultSharedPreferences(mContext);
						SharedPreferences.Editor mSharedPreferences=sp.edit();
						mSharedPreferences.putString(ContastUtil.userManageMailBox, mContext.getString(R.string.disanfangdenglu));
						mSharedPreferences.putString(ContastUtil.userManagePassword, "123456");// 记录密码
						mSharedPreferences.putInt(ContastUtil.userManageId, userId);
						mSharedPreferences.putString(ContastUtil.NICKNAME, obj.getString("nickName"));
						mSharedPreferences.commit();
						Intent intent = new Intent(RegisterActivity.this,OnTheWayMainActivity.class);
						startActivity(intent);
						finish();

					} else if (error == 1) {
						Toast.makeText(RegisterActivity.this, R.string.zhanghaohuomimabuzhengque, Toast.LENGTH_SHORT)
								.show();
					} else if (error == 2) {
						Toast.makeText(RegisterActivity.this, R.string.zhanghaobeidongjie, Toast.LENGTH_SHORT).show();

					}else {
						Toast.makeText(RegisterActivity.this, R.string.denglushibaiqingchongshi, Toast.LENGTH_SHORT)
						.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}else{
				Toast.makeText(RegisterActivity.this, R.string.denglushibaiqingchongshi, 3000).show();
			}
			
			

		}
		
}


	
	/**
	 * 新浪微博注册
	 */
	class SinaRegTask extends AsyncTask<String, String, String>{
		/**
		 * Registers a Sina account; the background step first downloads the avatar, then posts the
		 * profile.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialog.show();
		}
		@Override
		protected String doInBackground(String... params) {
			// The avatar is fetched from mSinaImageUrl on the worker thread; a bad URL or an IO
			// failure leaves bm null, and registration goes on without an image.
			Bitmap bm = null;
			URL url;
			try {
				url = new URL(mSinaImageUrl);
				InputStream in = url.openStream();
				bm = BitmapFactory.decodeStream(in);
			} catch (MalformedURLException e1) {
				e1.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			if (bm != null) {
				photoUrl = BaseUtil.bitmaptoString(bm);
			}
			
			
			JSONObject json = new JSONObject();
			try {
				json.put("account", mSinaUid);
				json.put("nickName", mSinaSreenName);
				// Sex is sent as an int parsed from the stored string, and birthday as the raw
				// string.
				json.put("sex", Integer.parseInt(mSinaSex));
				json.put("birthday", mSinaBrithday);
				json.put("accountType", 1);
				if (photoUrl != null && !photoUrl.equals("")) {
				    json.put("headImageData", photoUrl);
				}
				System.out.println("jsonstr:" + json.toString());
				// Posts the profile to saveRegist.action, keeping the reply in result for
				// onPostExecute.
				result = HttpUtils.getResult(RegisterActivity.this, "saveRegist.action", json);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(String value) {
			super.onPostExecute(value);
			mDialog.dismiss();
			if (result != null && !"".equals(result)) {
				result = result.trim();
				System.out.println("result::::" + result);
				JSONObject obj;
				try {
					obj = new JSONObject(result);
					// Error 0 writes the same preference entries as the login tasks and opens the
					// main screen; any other code shows a retry toast.
					if (obj.getInt("error") == 0) {
						int userId = obj.getInt("userId");
						SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(RegisterActivity.this);
						SharedPreferences.Editor mSharedPreferences = sp.edit();
						mSharedPreferences.putString(ContastUtil.userManageMailBox, mContext.getString(R.string.disanfangdenglu));
						mSharedPreferences.putString(ContastUtil.userManagePassword, "123456");// 记录密码
						mSharedPreferences.putInt(ContastUtil.userManageId, userId);
						mSharedPreferences.putString(ContastUtil.NICKNAME, obj.getString("nickName"));
						mSharedPreferences.commit();
						Intent intent = new Intent(RegisterActivity.this,OnTheWayMainActivity.class);
						startActivity(intent);
						finish();

					} else {
						Toast.makeText(RegisterActivity.this, R.string.zhuceshibaiqingchongshi, 2).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(RegisterActivity.this, R.string.wangluoyichangqingchongshi, 2).show();
			}
		}		
}



	/**
	 * 腾讯QQ登录
	 */
	class TencentLogTask extends AsyncTask<String, String, String>{
		/**
		 * Same flow as SinaLogTask, but with mTentcentUid and accountType 2; toasts use mContext,
		 * which onCreate sets to this activity.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialog.show();
		}
		@Override
		protected String doInBackground(String... params) {
			JSONObject json = new JSONObject();
			try {
				json.put("account",mTentcentUid);
				json.put("accountType", 2);
				result=HttpUtils.getResult(RegisterActivity.this,"getLoginInfo.action", json);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		
			return null;
		}
		@Override
		protected void onPostExecute(String value) {
			super.onPostExecute(value);
			mDialog.dismiss();
			System.out.println(" result: "+result);
			
			if(!"".equals(result)&&result!=null){
				JSONObject obj;
				try {
					obj = new JSONObject(result);
					int error = obj.getInt("error");
					// Unknown codes show R.string.dengluyichang here, while a null or empty reply
					// shows denglushibaiqingchongshi.
					if (error == 0) {
						int userId = obj.getInt("userId");
						SharedPreferences sp = PreferenceManager
								.getDefaultSharedPreferences(mContext);
						SharedPreferences.Editor mSharedPreferences=sp.edit();
						mSharedPreferences.putString(ContastUtil.userManageMailBox, mContext.getString(R.string.disanfangdenglu));
						mSharedPreferences.putString(ContastUtil.userManagePassword, "123456");// 记录密码
						mSharedPreferences.putInt(ContastUtil.userManageId, userId);
						mSharedPreferences.putString(ContastUtil.NICKNAME, obj.getString("nickName"));
						mSharedPreferences.commit();
						
						Intent intent = new Intent(mContext,OnTheWayMainActivity.class);
						startActivity(intent);
						finish();

					} else if (error == 1) {
						Toast.makeText(mContext, R.string.zhanghaohuomimabuzhengque, Toast.LENGTH_SHORT)
								.show();
					} else if (error == 2) {
						Toast.makeText(mContext, R.string.zhanghaobeidongjie, Toast.LENGTH_SHORT).show();
					}else {
						Toast.makeText(mContext, R.string.dengluyichang, Toast.LENGTH_SHORT)
						.show();
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}else{
				Toast.makeText(mContext, R.string.denglushibaiqingchongshi, 3000).show();
			}
			
			

		}
		
}


	
	
	/**
	 * 腾讯QQ注册
	 */
	class TencentRegTask extends AsyncTask<String, String, String>{
		/**
		 * Same as SinaRegTask, but with the Tencent avatar URL, the Tencent profile fields and
		 * accountType 2.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialog.show();
		}
		@Override
		protected String doInBackground(String... params) {
			// If the download or decode fails, bm stays null and no new avatar string is built.
			Bitmap bm = null;
			URL url;
			try {
				url = new URL(mTencentImageUrl);
				InputStream in = url.openStream();
				bm = BitmapFactory.decodeStream(in);
			} catch (MalformedURLException e1) {
				e1.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			if (bm != null) {
				photoUrl = BaseUtil.bitmaptoString(bm);
			}
			
			
			JSONObject json = new JSONObject();
			try {
				json.put("account", mTentcentUid);
				json.put("nickName", mTentcentSreenName);
				json.put("sex", Integer.parseInt(mTentcentSex));
				json.put("birthday", mTentcentBrithday);
				json.put("accountType", 2);
				if (photoUrl != null && !photoUrl.equals("")) {
				    json.put("headImageData", photoUrl);
				}
				System.out.println("jsonstr:" + json.toString());
				result = HttpUtils.getResult(RegisterActivity.this, "saveRegist.action", json);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(String value) {
			super.onPostExecute(value);
			mDialog.dismiss();
			// A null or empty reply shows the network retry toast, and nothing is parsed.
			if (result != null && !"".equals(result)) {
				result = result.trim();
				System.out.println("result::::" + result);
				JSONObject obj;
				try {
					obj = new JSONObject(result);
					// Success stores the userId and nickName under the ContastUtil keys and then
					// opens OnTheWayMainActivity; any other error code shows a registration retry
					// toast.
					if (obj.getInt("error") == 0) {
						int userId = obj.getInt("userId");
						SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
						SharedPreferences.Editor mSharedPreferences = sp.edit();
						mSharedPreferences.putString(ContastUtil.userManageMailBox, mContext.getString(R.string.disanfangdenglu));
						mSharedPreferences.putString(ContastUtil.userManagePassword, "123456");// 记录密码
						mSharedPreferences.putInt(ContastUtil.userManageId, userId);
						mSharedPreferences.putString(ContastUtil.NICKNAME, obj.getString("nickName"));
						mSharedPreferences.commit();
						Intent intent = new Intent(mContext,OnTheWayMainActivity.class);
						startActivity(intent);
						finish();

					} else {
						Toast.makeText(mContext, R.string.zhuceshibaiqingchongshi, 2).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(mContext, R.string.wangluoyichangqingchongshi, 2).show();
			}
		}		
}
	
	

	
}
