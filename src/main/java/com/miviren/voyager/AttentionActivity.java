/*
 * Shows a paged list of the fans or the followed users of the account whose id is kept in default
 * shared preferences. A radio group switches between the two lists, and tapping the list footer
 * loads more. Each MyTask sends userId, startIndex and length to a server action, then on the UI
 * thread parses the reply into Usermanage objects, appends them to users and refreshes the
 * adapter. The listeners and the task share users, startIndex, isLoading and isFinished: switching
 * tabs replaces users and resets paging, and a task whose captured list no longer matches users
 * drops its result. Tapping a row opens PersonalDataActivity for that user.
 */
package com.miviren.voyager;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miviren.voyager.adapter.SearchResultAdapter;
import com.miviren.voyager.bean.Usermanage;
import com.miviren.voyager.utils.ContastUtil;
import com.miviren.voyager.utils.HttpUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关注页面
 */
public class AttentionActivity extends BaseActivity1 {

	/**
	 * The list shown by the adapter. It is replaced, not cleared, when the tab changes, so a
	 * running task can tell that its result is stale.
	 */
	private ArrayList<Usermanage> users;
	private SearchResultAdapter adapter;

	private ListView mAttentionLV;
	private RadioButton fans, attentions;
	private RelativeLayout mFootView;
	private TextView mLoadMoreTV;
	private ProgressBar mProgressBar;
	private ImageButton mPeopleIB;
	/**
	 * isLoading blocks footer taps while a request is running. isFinished is set once a page comes
	 * back shorter than length and stays set until the tab changes.
	 */
	private boolean isFinished, isLoading;
	/**
	 * Offset of the next page, advanced by the number of rows received and reset to 0 on a tab
	 * change.
	 */
	private int startIndex;
	/**
	 * Page size sent to the server and compared against each reply to detect the last page.
	 */
	private final int length = 18;
	private RadioGroup mRadioGroup;
	private ImageButton mBackIB;
	private Usermanage user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.attention);
		user = (Usermanage) getIntent().getSerializableExtra("user");
		OnthewayApp.add(this);
		initData();
		initView();
		initLisetener();
		// The empty argument is not "attention", so the first load goes to the fans action.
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
		// Passes the list instance that MyTask later fills; setData is called again whenever users
		// is replaced.
		adapter = new SearchResultAdapter(this,users, mAttentionLV,false);
		mAttentionLV.setAdapter(adapter);

		mRadioGroup = (RadioGroup) findViewById(R.id.attentionRG);
		fans = (RadioButton) findViewById(R.id.fans);
		attentions = (RadioButton) findViewById(R.id.attentions);
		mBackIB = (ImageButton) findViewById(R.id.attentionBack);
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
				// Ignores taps while a page is loading or after the last page. Otherwise it loads
				// the next page of whichever tab is checked, and "" reaches the fans action just
				// as "fans" does.
				if (!isFinished && ! isLoading) {

					if (mRadioGroup.getCheckedRadioButtonId() == R.id.fans) {
						new MyTask().execute("");
					} else {
						new MyTask().execute("attention");
					}
				}
			}
		});

		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup arg0, int checkedId) {
				// Resets paging and swaps in a fresh list before starting the new request. The new
				// task captures the new list, and any older task still running sees a mismatch and
				// returns early.
				isFinished = false;
				startIndex = 0;
				users = new ArrayList<Usermanage>();
				adapter.setData(users);
				adapter.notifyDataSetChanged();
				if (checkedId == R.id.attentions) {
					new MyTask().execute("attention");
				} else if (checkedId == R.id.fans) {
					new MyTask().execute("fans");
				}
			}
		});

		//查看用户资料	
		mAttentionLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Intent intent = new Intent(AttentionActivity.this, PersonalDataActivity.class);
				intent.putExtra("from", "guanzhu");
				// The position indexes users directly because the only extra view is the footer,
				// which comes after all rows.
				Usermanage user = users.get(arg2);
				intent.putExtra("user", user);
				startActivity(intent);
			}
		});
	}

	/**
	 * 获取用户的关注或粉丝
	 * 
	 */
	class MyTask extends AsyncTask<String, String, String> {

		/**
		 * Remembers the argument so onPostExecute can choose the empty-list message; anything but
		 * "attention" counts as fans.
		 */
		String s;
		/**
		 * Captured when the task is created on the UI thread, before onPreExecute, and compared
		 * with users later to detect a tab switch.
		 */
		final ArrayList<Usermanage> target = users;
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
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AttentionActivity.this);
				// Falls back to -1 when no id has been stored.
				int userId = sp.getInt(ContastUtil.userManageId, -1);
				json.put("userId", userId);
				json.put("startIndex", startIndex);
				json.put("length", length);
				s = arg0[0];
				if (arg0[0].equals("attention")) {
					result = HttpUtils.getResult(AttentionActivity.this, "myAttention.action", json);
				} else {
					result = HttpUtils.getResult(AttentionActivity.this, "findMyFans.action", json);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A tab switch has replaced users since this task was created, so this page belongs to
			// the other tab and is discarded without touching the footer.
			if (target != users) {
				return;
			}
			mProgressBar.setVisibility(View.GONE);
			isLoading = false;
			System.out.println(" result fansssssssssss: " + result);
			// A null or empty reply shows the retry text. Tapping the footer again retries the
			// same tab, because startIndex was not advanced.
			if ("".equals(result) || result == null) {
				mLoadMoreTV.setText(R.string.jiazaishibeidianjichongxinjiazai);
			} else {
				try {
					JSONObject obj = new JSONObject(result);
					int error = obj.getInt("error");
					// Totals are applied to the tab labels whenever present, even if error is
					// non-zero. For example, totalFansNum 7 sets the fans button to "粉丝 (7)".
					if (obj.has("totalAttentionNum")) {
						int totalAttentionNum = obj.getInt("totalAttentionNum");
						attentions.setText("关注 (" + totalAttentionNum + ")");
						Log.e("GZHU", "关注="+totalAttentionNum);
					}
					if (obj.has("totalFansNum")) {
						int totalFansNum = obj.getInt("totalFansNum");
						fans.setText("粉丝 (" + totalFansNum + ")");
						Log.e("FS", "粉丝="+totalFansNum);
					}
					if (error == 0) {
						mLoadMoreTV.setText(R.string.jiazaigengduo);
						JSONArray array = obj.getJSONArray("user");
						// A short page marks the end. With length 18, a reply of 5 rows sets
						// isFinished, so further footer taps do nothing.
						if (array.length() < length) {
							isFinished = true;
							mLoadMoreTV.setText(R.string.jiazaiwanbi);
						}
						// An empty page replaces the finished text with a message chosen by s.
						if (array.length() == 0) {
							if (s.equals("attention")) {
								mLoadMoreTV.setText("您还未关注任何人");
							} else {
								mLoadMoreTV.setText("暂无粉丝关注您");
							}
						}

						for (int i = 0; i < array.length(); i++) {
							Usermanage user = new Usermanage();
							JSONObject json = array.getJSONObject(i);
							// Each field is copied only when its key is present, so missing keys
							// leave the Usermanage defaults.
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
							if (json.has("totalLikeNum")) {
								user.totalLikeNum = json.getInt("totalLikeNum");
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
							if (json.has("age")) {
								user.age = json.getInt("age");
							}
							users.add(user);
						}
						// Advances by the rows actually received, so two full pages give
						// startIndex 36 for the next request.
						startIndex += array.length();
						adapter.setData(users);
						adapter.notifyDataSetChanged();
					} else {
						// A non-zero error leaves users and startIndex unchanged and shows the
						// retry text.
						mLoadMoreTV.setText(R.string.jiazaishibeidianjichongxinjiazai);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
