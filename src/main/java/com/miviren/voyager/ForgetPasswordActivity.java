/*
 * The submit button checks the e-mail in order: empty, then format (RegisterActivity.emailFormat),
 * then network, and each failed check shows a toast. A valid address disables the button and
 * starts ForgetTask, which posts the address and enables the button again when the answer comes.
 * An error code of 0 closes the screen; any other code shows the server's error_msg, or a fixed
 * message when there is none.
 */
package com.miviren.voyager;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.miviren.voyager.utils.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Forgotten password: the user enters the e-mail of the account and the server sends a new
 * password to it (forgetPassword.action).
 */
public class ForgetPasswordActivity extends BaseActivity1 {
	private EditText mEmailET;
	/**
	 * The click handler writes this before the task starts, and doInBackground reads it on the
	 * worker thread.
	 */
	private String email;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.forget_password);
		OnthewayApp.add(this);
		mEmailET = (EditText) findViewById(R.id.forgetEmailET);
		findViewById(R.id.forgetBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.forgetSubmitBT).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				email = mEmailET.getText().toString().trim();
				if ("".equals(email)) {
					Toast.makeText(ForgetPasswordActivity.this, R.string.youxiangbudeweikong, Toast.LENGTH_SHORT).show();
				} else if (!RegisterActivity.emailFormat(email)) {
					Toast.makeText(ForgetPasswordActivity.this, R.string.youxiangshurubuhefa, Toast.LENGTH_SHORT).show();
				} else if (!HttpUtils.isNetworkAvailable(ForgetPasswordActivity.this)) {
					Toast.makeText(ForgetPasswordActivity.this, R.string.dangqianwangluobukeyong, Toast.LENGTH_LONG).show();
				} else {
					// Disabled so that repeated taps cannot send several requests while one is
					// pending.
					v.setEnabled(false);
					new ForgetTask().execute("");
				}
			}
		});
	}

	class ForgetTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			JSONObject json = new JSONObject();
			try {
				json.put("account", email);
				json.put("accountType", 0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// HttpUtils.getResult runs on the worker thread, and its string comes back to
			// onPostExecute on the UI thread.
			return HttpUtils.getResult(ForgetPasswordActivity.this, "forgetPassword.action", json);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			findViewById(R.id.forgetSubmitBT).setEnabled(true);
			// A null or blank answer is treated as a network failure.
			if (result == null || "".equals(result.trim())) {
				Toast.makeText(ForgetPasswordActivity.this, R.string.wangluoyichangqingchongshi, Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				JSONObject obj = new JSONObject(result.trim());
				// A reply without a numeric error field throws here and goes to the catch, which
				// only prints the stack trace.
				if (obj.getInt("error") == 0) {
					Toast.makeText(ForgetPasswordActivity.this, R.string.xinmimayifasongdaoninyouxiang, Toast.LENGTH_LONG).show();
					finish();
				} else if (obj.has("error_msg")) {
					Toast.makeText(ForgetPasswordActivity.this, obj.getString("error_msg"), Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(ForgetPasswordActivity.this, R.string.gaiyouxiangweizhuce, Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		OnthewayApp.remove(this);
	}
}
