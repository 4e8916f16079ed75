/*
 * Lets a logged-in user change their password: the edit button checks the three input fields
 * locally, then an UpdateData task posts the user id, the new and old passwords and a token to
 * updateUserInfo.action and reacts to the returned error code. The user id comes from the default
 * shared preferences loaded in initData, and on success the new password is written back to those
 * same preferences. The activity registers itself with OnthewayApp on create and removes itself on
 * destroy, and reports resume and pause to MobclickAgent analytics.
 */
package com.miviren.voyager;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.miviren.voyager.utils.ContastUtil;
import com.miviren.voyager.utils.HttpUtils;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePasswordActivity extends BaseActivity1 {
	private ImageButton mBackIB;
	private Button mEditBT;
	private EditText mOldPsdET, mNewPsdET, mNextPsdET;
	private String oldPsd, newPsd, nextPsd;

	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.update_password);

		// Paired with OnthewayApp.remove in onDestroy; the order initData, initView, initListener
		// matters because the listeners use the views and the task reads sp.
		OnthewayApp.add(this);
		initData();
		initView();
		initListener();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		OnthewayApp.remove(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initData() {
		sp = PreferenceManager.getDefaultSharedPreferences(this);
	}

	private void initView() {
		mBackIB = (ImageButton) findViewById(R.id.myDataBack);
		mEditBT = (Button) findViewById(R.id.myDataEditBT);

		mOldPsdET = (EditText) findViewById(R.id.old);
		mNewPsdET = (EditText) findViewById(R.id.newp);
		mNextPsdET = (EditText) findViewById(R.id.next);
	}

	private void initListener() {
		mBackIB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Checks run in order and only the first failure is reported: blank old, blank new, blank
		// confirmation, then mismatch; whitespace-only input counts as blank, and the match
		// ignores leading and trailing spaces.
		mEditBT.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				oldPsd = mOldPsdET.getText().toString();
				newPsd = mNewPsdET.getText().toString();
				nextPsd = mNextPsdET.getText().toString();
				// 判断旧密码是否为空
				if (oldPsd.trim().equals("")) {
					Toast.makeText(UpdatePasswordActivity.this, R.string.yuanmimabudeweikong,
							Toast.LENGTH_LONG).show();
				} else if (newPsd.trim().equals("")) {
					Toast.makeText(UpdatePasswordActivity.this, R.string.xinmimabudeweikong,
							Toast.LENGTH_LONG).show();
				} else if (nextPsd.trim().equals("")) {
					Toast.makeText(UpdatePasswordActivity.this, R.string.querenmimabudeweikong,
							Toast.LENGTH_LONG).show();
				} else if (!newPsd.trim().equals(nextPsd.trim())) {
					Toast.makeText(UpdatePasswordActivity.this, R.string.xinmimayuquerenmimabuyizhi,
							Toast.LENGTH_LONG).show();
				} else {
					new UpdateData().execute("");
				}
			}
		});
	}

	class UpdateData extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... arg0) {
			String result = "";
			JSONObject json = new JSONObject();
			try {
				// Falls back to -1 when no user id was saved, and the request is still sent with
				// that value.
				int userID = sp.getInt(ContastUtil.userManageId, -1);
				json.put("userId", userID);
				json.put("userPassword", newPsd);
				json.put("oldUserPassword", oldPsd);
				json.put("mobileToken", OnthewayApp.uniqueCode);
				result = HttpUtils.getResult(UpdatePasswordActivity.this, "updateUserInfo.action", json);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			// Stays empty if building the JSON failed, which onPostExecute treats the same as no
			// reply.
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null or empty reply shows the failure toast; a reply without an integer "error"
			// field throws, is caught, and shows nothing.
			if (result != null && !"".equals(result)) {
				result = result.trim();
				System.out.println("result1" + result);
				JSONObject json;
				try {
					json = new JSONObject(result);
					// Only codes 0 and 3 give feedback; any other code leaves the screen
					// unchanged.
					int error = json.getInt("error");
					// error 0,修改成功
					if (error == 0) {
						Toast.makeText(UpdatePasswordActivity.this, R.string.mimaxiugaichenggong, Toast.LENGTH_LONG)
								.show();
						// Fields are cleared only on success so a rejected attempt can be
						// corrected without retyping.
						// The chat login (PrivateLetterService) reads the stored password.
						sp.edit().putString(ContastUtil.userManagePassword, newPsd).commit();
						mOldPsdET.setText("");
						mNewPsdET.setText("");
						mNextPsdET.setText("");
					}
					// error 3,密码不正确
					else if (error == 3) {
						Toast.makeText(UpdatePasswordActivity.this, R.string.jiumimabuzhengque, 2)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(UpdatePasswordActivity.this, R.string.mimaxiugaishibai, 2).show();
			}
		}
	}
}
