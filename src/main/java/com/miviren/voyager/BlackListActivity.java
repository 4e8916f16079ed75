/*
 * Shows the stored account's blacklist as a paged list, reusing the attention layout with its
 * radio group hidden and a blacklist title shown. MyTask fetches pages from GetBlacklist.action
 * using the shared startIndex and length, appends the parsed users and refreshes the adapter.
 * Footer taps load the next page until a short page arrives. Tapping a row opens a dialog whose
 * first item runs ReleaseBlacklist for that user's id; on success the list is cleared and reloaded
 * from the first page. There is only one list here, so each result is appended to users directly.
 */
package com.miviren.voyager;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.miviren.voyager.adapter.AttentionListAdapter;
import com.miviren.voyager.bean.Usermanage;
import com.miviren.voyager.utils.ContastUtil;
import com.miviren.voyager.utils.HttpUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 黑名单页面
 */
public class BlackListActivity extends BaseActivity1 {

	/**
	 * The single list instance given to the adapter. ReleaseBlacklist clears it in place rather
	 * than replacing it.
	 */
	private ArrayList<Usermanage> users;
	private AttentionListAdapter adapter;

	private ListView mAttentionLV;
	private RelativeLayout mFootView;
	private TextView mLoadMoreTV;
	private ProgressBar mProgressBar;
	private ImageButton mPeopleIB;
	/**
	 * isLoading blocks footer taps during a request. isFinished stops paging after a page shorter
	 * than length, until a successful release resets it.
	 */
	private boolean isFinished, isLoading;
	/**
	 * Offset of the next page, read in doInBackground and advanced by the number of rows received.
	 */
	private int startIndex;
	/**
	 * Page size sent to the server and used to detect the last page.
	 */
	private final int length = 18;
	private RadioGroup mRadioGroup;
	private ImageButton mBackIB;
	private TextView tvBackList, mTitleTV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.attention);
		OnthewayApp.add(this);
		initData();
		initView();
		initLisetener();
		// This task ignores its argument; every call hits the same action.
		new MyTask().execute("");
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
		users = new ArrayList<Usermanage>();
	}

	private void initView() {
		mAttentionLV = (ListView) findViewById(R.id.attentionLV);
		mFootView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.refresh_footer, null);
		mLoadMoreTV = (TextView) mFootView.findViewById(R.id.loadmore);
		mProgressBar = (ProgressBar) mFootView.findViewById(R.id.progress);
		mAttentionLV.addFooterView(mFootView);
		adapter = new AttentionListAdapter(this, users, mAttentionLV);
		mAttentionLV.setAdapter(adapter);
		mRadioGroup = (RadioGroup) findViewById(R.id.attentionRG);
		// Hides the shared layout's tab group and shows the blacklist title instead.
		mRadioGroup.setVisibility(View.GONE);
		mBackIB = (ImageButton) findViewById(R.id.attentionBack);
		tvBackList = (TextView) findViewById(R.id.tvBackList);
		tvBackList.setVisibility(View.VISIBLE);
	}

	private void initLisetener() {

		mBackIB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mFootView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Skips taps during a load or after the last page; otherwise fetches the page at
				// startIndex.
				if (!isFinished && !isLoading) {
					new MyTask().execute("");
				}
			}
		});

		mAttentionLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

			}
		});

		// Registered after the empty listener above, so this is the listener in effect. It passes
		// the row's user id to the dialog.
		mAttentionLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Row positions match indices in users because the footer is added after all rows.
				showListDialog(users.get(arg2).id);
			}
		});
	}

	/**
	 * Builds an action dialog. i is copied into a final local so the anonymous listener can read
	 * it.
	 */
	private void showListDialog(int i) {
		AlertDialog.Builder builder = new AlertDialog.Builder(BlackListActivity.this);
		builder.setTitle(R.string.qingxuanzecaozuo);
		final int j = i;
		builder.setItems(R.array.relblack, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				// Only index 0 of the relblack array has an action; any other choice just closes
				// the dialog.
				case 0:
					new ReleaseBlacklist().execute(j);
					break;
				}
			}
		});
		builder.create().show();
	}

	/**
	 * 获取用户的黑名单
	 * 
	 */
	class MyTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressBar.setVisibility(View.VISIBLE);
			mLoadMoreTV.setText(R.string.jiazaizhong);
			isLoading = true;
		}

		@Override
		protected String doInBackground(String... arg0) {
			JSONObject json = new JSONObject();
			String result = null;
			try {
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(BlackListActivity.this);
				// -1 is used when no id has been stored.
				int userId = sp.getInt(ContastUtil.userManageId, -1);
				json.put("userId", userId);
				json.put("startIndex", startIndex);
				json.put("length", length);
				result = HttpUtils.getResult(BlackListActivity.this, "GetBlacklist.action", json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mProgressBar.setVisibility(View.GONE);
			isLoading = false;
			System.out.println(" result fansssssssssss: " + result);
			// A null or empty reply keeps the current rows and shows the retry text; a retry
			// reuses the same startIndex.
			if ("".equals(result) || result == null) {
				mLoadMoreTV.setText(R.string.jiazaishibeidianjichongxinjiazai);
			} else {
				try {
					JSONObject obj = new JSONObject(result);
					int error = obj.getInt("error");
					if (error == 0) {
						mLoadMoreTV.setText(R.string.jiazaigengduo);
						JSONArray array = obj.getJSONArray("user");
						// With length 18, a reply of 10 rows sets isFinished and shows the
						// finished text. Exactly 18 rows leaves paging open for another request.
						if (array.length() < length) {
							isFinished = true;
							mLoadMoreTV.setText(R.string.jiazaiwanbi);
						}
						for (int i = 0; i < array.length(); i++) {
							Usermanage user = new Usermanage();
							JSONObject json = array.getJSONObject(i);
							// Fields are copied only when present, so absent keys keep the
							// Usermanage defaults.
							if (json.has("sex")) {
								user.sex = json.getInt("sex");
							}
							if (json.has("motto")) {
								user.motto = json.getString("motto");
							}
							if (json.has("nickName")) {
								user.nickName = json.getString("nickName");
							}
							if (json.has("userId")) {
								user.id = json.getInt("userId");
							}
							if (json.has("longitude")) {
								user.longitude = json.getDouble("longitude");
							}
							if (json.has("fansNum")) {
								user.fansNum = json.getInt("fansNum");
							}
							if (json.has("latitude")) {
								user.latitude = json.getDouble("latitude");
							}
							if (json.has("mileageNum")) {
								user.mileageNum = json.getDouble("mileageNum");
							}
							if (json.has("attentionNum")) {
								user.attentionNum = json.getInt("attentionNum");
							}
							if (json.has("totalTravelNum")) {
								user.totalTravelNum = json.getInt("totalTravelNum");
							}
							if (json.has("totalLeaveMessageNum")) {
								user.totalLeaveMessageNum = json.getInt("totalLeaveMessageNum");
							}
							if (json.has("totalPlanNum")) {
								user.totalPlanNum = json.getInt("totalPlanNum");
							}
							if (json.has("lastUpdateMileage")) {
								user.lastUpdateMileage = json.getString("lastUpdateMileage");
							}
							if (json.has("city")) {
								user.city = json.getString("city");
							}
							if (json.has("birthday")) {
								user.birthday = json.getString("birthday");
							}
							if (json.has("photoUrl")) {
								user.photoUrl = json.getString("photoUrl");
							}
							users.add(user);
						}
						// Two full pages advance startIndex from 0 to 36.
						startIndex += array.length();
						adapter.setData(users);
						adapter.notifyDataSetChanged();
					} else {
						// A non-zero error keeps the current rows and offset and offers a retry.
						mLoadMoreTV.setText(R.string.jiazaishibeidianjichongxinjiazai);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Removes one user from the blacklist: userId1 is the target id from the dialog and userId0 is
	 * the stored account id. On success it resets paging and reloads the list; otherwise it shows
	 * a failure toast.
	 */
	class ReleaseBlacklist extends AsyncTask<Integer, String, String> {
		@Override
		protected String doInBackground(Integer... params) {
			JSONObject json = new JSONObject();
			String result = null;
			try {
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(BlackListActivity.this);
				json.put("userId1", params[0]);
				int userId = sp.getInt(ContastUtil.userManageId, -1);
				json.put("userId0", userId);
				result = HttpUtils.getResult(BlackListActivity.this, "releaseBlacklist.action", json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null or empty reply does nothing at all: no toast and no reload.
			if ("".equals(result) || result == null) {

			} else {
				try {
					JSONObject obj = new JSONObject(result);
					int error = obj.getInt("error");
					if (error == 0) {
						Toast.makeText(BlackListActivity.this, R.string.caozuochenggongyijianggaiyonghucongheimingdanquchu, 2).show();
						// The list is emptied and the screen refreshed first, so old rows are not
						// shown twice when the reload appends again from offset 0.
						users.clear();
						adapter.setData(users);
						adapter.notifyDataSetChanged();
						// reload the list from the first page
						startIndex = 0;
						// startIndex and isFinished are reset before execute, so the new task
						// requests the first page. The footer also works again even if the old
						// list had reached its end.
						isFinished = false;
						new MyTask().execute("");
					} else {
						Toast.makeText(BlackListActivity.this, R.string.caozuoshibaiqingchongshi, 2).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
