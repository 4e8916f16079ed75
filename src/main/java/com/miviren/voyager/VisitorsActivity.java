/*
 * Lists the users who viewed the current user's profile, one page at a time, with a footer row
 * that loads the next page when tapped. Each MyTask sends startIndex and length to
 * findBrowsedByUserId.action, appends the parsed users to the users list that the
 * SearchResultAdapter also displays, and advances startIndex. isLoading blocks overlapping
 * requests, and isFinished stops paging once a short page arrives, at which point the footer shows
 * the visitor count. Tapping a row opens PersonalDataActivity for that user.
 */
package com.miviren.voyager;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miviren.voyager.adapter.SearchResultAdapter;
import com.miviren.voyager.bean.Usermanage;
import com.miviren.voyager.utils.HttpUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VisitorsActivity extends BaseActivity1{
	private ListView lvVisitor;
	private RelativeLayout mFootView;
	private TextView mLoadMoreTV, tvFootView;
	private ProgressBar mProgressBar;
	private ArrayList<Usermanage> users;
	private SearchResultAdapter adapter;
	private ImageView ivBack;
	
	/**
	 * startIndex is the offset of the next page and grows by the number of entries received;
	 * length is the page size, and a page shorter than it ends paging.
	 */
	private int startIndex = 0, length = 10;
	/**
	 * Set and cleared on the UI thread in onPreExecute and onPostExecute, so the footer check
	 * cannot start a second task before the first finishes.
	 */
	private boolean isLoading = false;
	private boolean isFinished;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.visitors);
		users = new ArrayList<Usermanage>();
		setUpView();
		setListeners();
		new MyTask().execute("");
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

	private void setUpView(){
		ivBack = (ImageView)findViewById(R.id.ivBack);
		lvVisitor = (ListView)findViewById(R.id.lvVisitors);
		lvVisitor.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				Intent intent = new Intent(VisitorsActivity.this,PersonalDataActivity.class);
				// Row positions map directly onto users because the list has no header views; the
				// footer has its own click listener.
				intent.putExtra("user", (Serializable) users.get(position));
				startActivity(intent);
			}
		});
		adapter = new SearchResultAdapter(this, users, lvVisitor, false);
		
		// ----------listview 下端的刷新item的初始化---------
		mFootView = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.refresh_footer, null);
		mLoadMoreTV = (TextView) mFootView.findViewById(R.id.loadmore);
		mProgressBar = (ProgressBar) mFootView.findViewById(R.id.progress);
		// The footer is added before setAdapter, which older Android versions require for footers
		// to appear.
		lvVisitor.addFooterView(mFootView);
		lvVisitor.setAdapter(adapter);

		/**
		 * 监听listview底部刷新条的点击事件
		 */
		mFootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!isFinished && !isLoading) {
					new MyTask().execute("");
				}
			}
		});
	}
	
	private void setListeners() {
		ivBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	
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
			String result = null;
			JSONObject json = new JSONObject();
			if (!"".equals(arg0[0])) {
				Integer.parseInt(arg0[0]);
			}

			try {
				json.put("startIndex", startIndex);
				json.put("length", length);
				result = HttpUtils.getResult(VisitorsActivity.this,
						"findBrowsedByUserId.action", json);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Loading state is cleared on every reply, including failures, so the footer can be
			// tapped again to retry; after a failure its text stays at the loading label set in
			// onPreExecute.
			mProgressBar.setVisibility(View.GONE);
			isLoading = false;
			if (!"".equals(result) && result != null) {
				try {
					JSONObject o = new JSONObject(result);
					// Any error other than 0 adds nothing and leaves isFinished false, so the
					// footer stays tappable.
					int error = o.getInt("error");
					if(error == 0){
						int visitorNum = 0;
						if(o.has("visitorNum")){
							visitorNum = o.getInt("visitorNum");
						}
						mLoadMoreTV.setText(R.string.jiazaigengduo);
						JSONArray array = null;
						array = o.getJSONArray("list");
						// A short page means the server has nothing more: with length 10, pages of
						// 10 and then 4 entries leave startIndex at 14, set isFinished and replace
						// the footer label with the visitor count (0 if visitorNum is absent).
						if (array.length() < length) {
							isFinished = true;
							mLoadMoreTV.setTextColor(getResources().getColor(R.color.black));
							mLoadMoreTV.setText("游客访问数"+visitorNum);
						}
						for (int i = 0; i < array.length(); i++) {
							Usermanage user = new Usermanage();
							JSONObject json = array.getJSONObject(i);
							// Entries without a "user" object are skipped, but they are still
							// counted when startIndex advances below.
							if(json.has("user")){
								JSONObject jsonUser = json.getJSONObject("user");
								Usermanage u = new Usermanage();
								// Each field is copied only when present, so absent keys keep the
								// Usermanage defaults.
								if(jsonUser.has("birthday")){
									u.birthday = jsonUser.getString("birthday");
								}
								if(jsonUser.has("sex")){
									u.sex = jsonUser.getInt("sex");
								}
								if(jsonUser.has("totalTravelNum")){
									u.totalTravelNum = jsonUser.getInt("totalTravelNum");
								}
								if(jsonUser.has("totalLikeNum")){
									u.totalLikeNum = jsonUser.getInt("totalLikeNum");
								}
								if(jsonUser.has("totalPlanNum")){
									u.totalPlanNum = jsonUser.getInt("totalPlanNum");
								}
								if(jsonUser.has("fansNum")){
									u.fansNum = jsonUser.getInt("fansNum");
								}
								if(jsonUser.has("mileageNum")){
									u.mileageNum = jsonUser.getInt("mileageNum");
								}
								if(jsonUser.has("totalCommentNum")){
									u.totalCommentNum = jsonUser.getInt("totalCommentNum");
								}
								if(jsonUser.has("totalLeaveMessageNum")){
									u.totalLeaveMessageNum = jsonUser.getInt("totalLeaveMessageNum");
								}
								if(jsonUser.has("nickName")){
									u.nickName = jsonUser.getString("nickName");
								}
								if(jsonUser.has("userId")){
									u.id = jsonUser.getInt("userId");
								}
								if(jsonUser.has("age")){
									u.age = jsonUser.getInt("age");
								}
								if(jsonUser.has("userLevel")){
									u.userLevel = jsonUser.getInt("userLevel");
								}
								if(jsonUser.has("userStatus")){
									u.state = jsonUser.getInt("userStatus");
								}
								if(jsonUser.has("longitude")){
									u.longitude = jsonUser.getDouble("longitude");
								}
								if(jsonUser.has("latitude")){
									u.latitude = jsonUser.getDouble("latitude");
								}
								if(jsonUser.has("photoUrl")){
									u.photoUrl = jsonUser.getString("photoUrl");
								}
								if(jsonUser.has("attentionNum")){
									u.attentionNum = jsonUser.getInt("attentionNum");
								}
								if(jsonUser.has("totalBrowsedNum")){
									u.totalBrowsedNum = jsonUser.getInt("totalBrowsedNum");
								}
								if(jsonUser.has("lastUpdateMileage")){
									u.lastUpdateMileage = jsonUser.getString("lastUpdateMileage");
								}
								users.add(u);
							}
						}

						// The adapter is given the same list it was built with, now holding every
						// page loaded so far.
						startIndex += array.length();
						adapter.setData(users);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
