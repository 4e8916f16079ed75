/*
 * Lets the user type feedback text and uploads it, with the app's version name, to the server.
 * onCreate reads the user id stored in default shared preferences and wires the back and send
 * buttons. The send button starts UploadAdevice only when the trimmed text is not empty. The task
 * shows a progress dialog, posts userId and the text as JSON, and on an "error" of 0 clears the
 * field and closes the screen; any other parsed reply shows a failure toast.
 */
package com.miviren.voyager;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.miviren.voyager.utils.ContastUtil;
import com.miviren.voyager.utils.HttpUtils;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class AdeviceActivity extends BaseActivity1 {

	private ImageButton mBackIB;
	private ImageView mSendBT;
	private EditText mEditText;
	private int userId;
	private ProgressDialog mDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.adevice);
		OnthewayApp.add(this);
		mDialog = new ProgressDialog(this);
		mDialog.setTitle(R.string.shangchuangjianyizhong);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		// Falls back to -1 when no id has been stored, and that value is sent unchanged.
		userId = sp.getInt(ContastUtil.userManageId, -1);
		mBackIB = (ImageButton) this.findViewById(R.id.myDataBack);
		mSendBT = (ImageView) this.findViewById(R.id.myDataEditBT);
		mEditText = (EditText) this.findViewById(R.id.adeviceET);
		mBackIB.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mSendBT.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Whitespace-only input counts as empty, so it shows a toast and sends nothing.
				if(mEditText.getText().toString() == null || mEditText.getText().toString().trim().equals("")){
					Toast.makeText(AdeviceActivity.this, R.string.neirongbudeweikong, Toast.LENGTH_LONG).show();
				}else{
					new UploadAdevice().execute("");
				}
			}
		});
	}
	class UploadAdevice extends AsyncTask<String ,String ,String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String adevice = mEditText.getText().toString().trim();
            try {
                // The package's version name is appended to the text. If it cannot be found, the
                // exception is caught and the text is sent without it.
                adevice +=new StringBuilder("——我用的版本是：").append(getPackageManager().getPackageInfo(getPackageName(),0).versionName).toString();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            JSONObject json = new JSONObject();
			String result = null;
			try {
				json.put("userId", userId);
				json.put("adevice", adevice);
				// If building the JSON throws, the request is never sent and result stays null.
				result = HttpUtils.getResult(AdeviceActivity.this, "UploadAdevice.action", json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mDialog.dismiss();
			// A null or empty reply only dismisses the dialog, with no toast.
			if(result != null && !"".equals(result)){
				String s = result.trim();
				// Starting at -1 makes an unparseable reply or a missing "error" key show the
				// failure toast.
				int error = -1;
				try {
					error = new JSONObject(s).getInt("error");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(error == 0){
					Toast.makeText(AdeviceActivity.this, R.string.shangchuanchenggong, Toast.LENGTH_LONG).show();
					mEditText.setText("");
					finish();
				}else{
					Toast.makeText(AdeviceActivity.this, R.string.shangchuanshibai, Toast.LENGTH_LONG).show();
				}
			}
		}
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
}
