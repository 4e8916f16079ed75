/*
 * Searches users by keyword and shows them in a paged list with pull-to-refresh and a
 * tap-to-load-more footer. The search icon, the Enter key and pull-to-refresh all reset paging and
 * start a new MyTask; the footer starts one that continues from startIndex. Each task sends the
 * keyword, offset and page size through HttpUtils, parses the reply into Usermanage objects and
 * either replaces or extends users before handing it to the adapter. searchId ties each task to
 * the request that started it, so replies from superseded searches are dropped, while isLoading
 * and isFinished decide whether the footer may fetch more. Tapping a row opens
 * PersonalDataActivity for that user.
 */
package com.miviren.voyager;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.miviren.voyager.adapter.AttentionListAdapter;
import com.miviren.voyager.bean.Usermanage;
import com.miviren.voyager.utils.HttpUtils;
import com.miviren.voyager.view.MyListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchPeopleActivity extends BaseActivity1 {
	private MyListView mLV;
	private RelativeLayout mFootView;
	private TextView mLoadMoreTV;
	private ProgressBar mProgressBar;
	private AttentionListAdapter adapter;
	private ArrayList<Usermanage> users;
	/**
	 * True from a task's onPreExecute until its reply is handled, so footer taps cannot stack
	 * requests.
	 */
	private boolean isLoading;
	/**
	 * Set once a page comes back shorter than length, which means the server has no more rows.
	 */
	private boolean isFinished;
	/**
	 * Offset of the next page; it grows by the number of rows each reply contains and is reset to
	 * 0 by every new search.
	 */
	private int startIndex = 0;
	/**
	 * Counts searches and refreshes. A task that belongs to an older one drops its reply.
	 */
	private int searchId;
	/**
	 * Page size sent to the server, and also the threshold: a page with fewer rows marks the end.
	 */
	private final int length = 18;
	private ImageButton mBackIB;
	private EditText mNameET;
	private ImageView mSearchIB;
	private String name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		OnthewayApp.add(this);
		setContentView(R.layout.search_people);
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
		users = new ArrayList<Usermanage>();

	}

	/**
	 * The footer is added before the adapter and hidden until the first task shows it.
	 */
	private void initView() {
		mLV = (MyListView) findViewById(R.id.partyerList);
		mFootView = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.refresh_footer, null);
		mLoadMoreTV = (TextView) mFootView.findViewById(R.id.loadmore);
		mProgressBar = (ProgressBar) mFootView.findViewById(R.id.progress);
		mLV.addFooterView(mFootView);
		mFootView.setVisibility(View.GONE);
		adapter = new AttentionListAdapter(this, users, mLV);
		mLV.setAdapter(adapter);
		mBackIB = (ImageButton) findViewById(R.id.searchWayPartnersBack);
		mNameET = (EditText) findViewById(R.id.name);
		mSearchIB = (ImageView) findViewById(R.id.search);
	}

	private void initListener() {
		mLV.setonRefreshListener(new MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Reruns the last keyword from the first page; the bumped searchId makes any task
				// still running drop its reply.
				startIndex = 0;
				isFinished = false;
				searchId++;
				new MyTask().execute("");
			}
		});
		mLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(SearchPeopleActivity.this,
						PersonalDataActivity.class);
				intent.putExtra("from", "search");
				// The click position is reduced by one to index users.
				Usermanage user = users.get(position - 1);
				intent.putExtra("user", user);
				startActivity(intent);
			}
		});
		mBackIB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mNameET.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only ACTION_DOWN starts a search, so one Enter press runs one request. Returning
				// false lets the EditText still process the key.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					switch (event.getAction()) {
					case KeyEvent.ACTION_DOWN:
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						name = mNameET.getText().toString();
						// Whitespace-only input counts as empty.
						if (name.trim().equals("")) {
							Toast.makeText(SearchPeopleActivity.this,
									R.string.neirongbudeweikong,
									Toast.LENGTH_SHORT).show();
							return false;
						} else {
							startIndex = 0;
							isFinished = false;
							searchId++;
							new MyTask().execute("");
						}
					}
				}
				return false;
			}
		});
		mSearchIB.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				name = mNameET.getText().toString();
				if (name.trim().equals("")) {
					Toast.makeText(SearchPeopleActivity.this,
							R.string.neirongbudeweikong, Toast.LENGTH_LONG)
							.show();
				} else {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					startIndex = 0;
					isFinished = false;
					searchId++;
					new MyTask().execute("");
				}
			}
		});
		// Continues paging from startIndex with the current searchId, so its reply is kept unless
		// a new search starts meanwhile.
		mFootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isFinished && !isLoading) {
					new MyTask().execute("");
				}
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch the activity receives hides the keyboard when a view has focus and returns
		// whether hiding happened. Without focus the default handling runs.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		View focus = getCurrentFocus();
		if (focus == null) {
			return super.onTouchEvent(event);
		}
		return imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
	}

	class MyTask extends
			AsyncTask<String, String, String> {
		/**
		 * These initializers run when the task is constructed on the UI thread, right after the
		 * caller has reset startIndex and bumped searchId. fresh must be captured now, because
		 * later pages start from a non-zero startIndex.
		 */
		private final int id = searchId;
		private final boolean fresh = startIndex == 0;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressBar.setVisibility(View.VISIBLE);
			mLoadMoreTV.setText(R.string.jiazaizhong);
			mFootView.setVisibility(View.INVISIBLE);
			isLoading = true;
			mFootView.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... params) {
			// Stays null if building the request fails, which onPostExecute treats as a failed
			// load.
			String result = null;
			JSONObject json = new JSONObject();
			try {
				json.put("keyWord", name);
				json.put("startIndex", startIndex);
				json.put("length", length);
				result = HttpUtils.getResult(SearchPeopleActivity.this,
						"userSearch.action", json);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Returns before touching any view, so the newer task's spinner and isLoading stay as
			// they are. For example, a task started with id 1 is ignored once a second search has
			// raised searchId to 2.
			if (id != searchId) {
				return;
			}
			mProgressBar.setVisibility(View.GONE);
			mFootView.setVisibility(View.VISIBLE);
			isLoading = false;
			mLV.onRefreshComplete();
			// On an empty or missing reply the footer shows the retry text, and isLoading is
			// already false, so a footer tap repeats the same page.
			if ("".equals(result) || result == null) {
				mLoadMoreTV.setText(R.string.jiazaishibeidianjichongxinjiazai);
				return;
			}
			try {
				JSONObject obj = new JSONObject(result);
				int error = obj.getInt("error");
				if (error == 0) {
					mLoadMoreTV.setText(R.string.jiazaigengduo);
					JSONArray array = obj.getJSONArray("user");
					// A fresh search discards earlier rows by replacing the list, which setData
					// later hands to the adapter.
					if (fresh) {
						users = new ArrayList<Usermanage>();
					}
					// With a page size of 18, a full page leaves paging open and moves startIndex
					// to 18. Five rows mark the end and hide the footer. Zero rows mark the end
					// and keep the footer visible with the no-match text.
					if (array.length() < length) {
						isFinished = true;
						if (array.length() == 0) {
							mLoadMoreTV.setText(R.string.weizhaodaofuheyonghu);
						} else {
							mFootView.setVisibility(View.GONE);
						}
					}
					// Each attribute is copied only when the reply contains it; absent ones keep
					// the Usermanage defaults.
					for (int i = 0; i < array.length(); i++) {
						Usermanage user = new Usermanage();
						JSONObject json = array.getJSONObject(i);
						if (json.has("sex"))
							user.sex = (json.getInt("sex"));
						if (json.has("motto"))
							user.motto = (json.getString("motto"));
						if (json.has("nickName"))
							user.nickName = (json.getString("nickName"));
						if (json.has("userId"))
							user.id = (json.getInt("userId"));
						if (json.has("longitude"))
							user.longitude = (json.getDouble("longitude"));
						if (json.has("fansNum"))
							user.fansNum = (json.getInt("fansNum"));
						if (json.has("latitude"))
							user.latitude = (json.getDouble("latitude"));
						if (json.has("mileageNum"))
							user.mileageNum = (json.getDouble("mileageNum"));
						if (json.has("attentionNum"))
							user.attentionNum = (json.getInt("attentionNum"));
						if (json.has("totalPlanNum"))
							user.totalPlanNum = (json.getInt("totalPlanNum"));
						if (json.has("totalTravelNum"))
							user.totalTravelNum = (json.getInt("totalTravelNum"));
						if (json.has("totalLeaveMessageNum"))
							user.totalLeaveMessageNum = (json
									.getInt("totalLeaveMessageNum"));
						if (json.has("lastUpdateMileage"))
							user.lastUpdateMileage = (json
									.getString("lastUpdateMileage"));
						if (json.has("city"))
							user.city = (json.getString("city"));
						if (json.has("birthday"))
							user.birthday = (json.getString("birthday"));
						if (json.has("photoUrl"))
							user.photoUrl = (json.getString("photoUrl"));
						users.add(user);
					}
					startIndex += array.length();
					adapter.setData(users);
					adapter.notifyDataSetChanged();
				} else {
					mLoadMoreTV.setText(R.string.jiazaishibeidianjichongxinjiazai);
				}
			} catch (JSONException e) {
				// Malformed JSON is only logged. isLoading was cleared earlier, so the footer
				// still accepts another tap.
				e.printStackTrace();
			}
		}
	};
}
