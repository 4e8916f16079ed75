/*
 * Shows partner search results in two tabs, each filled by paged server queries. onCreate reads
 * the search criteria from the launching Intent through initData, sets up two ListViews that each
 * have a "load more" footer, and starts MyTask at once to fetch the first page of partner rows.
 * MyNetWorkTask runs the first time the second tab is chosen while its list is empty; after that,
 * footer taps request further pages. Each task builds a JSON request in the background. On the UI
 * thread it then appends the parsed rows to its shared list, advances its start offset, updates
 * the tab title count and refreshes its adapter. The flags isLoading, isFinished and isNetFinished
 * gate footer taps so that a page is not requested twice.
 */
package com.miviren.voyager;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miviren.voyager.adapter.SearchNetWorkResultAdapter;
import com.miviren.voyager.adapter.SearchResultAdapter;
import com.miviren.voyager.bean.FootPrint;
import com.miviren.voyager.bean.NetWorkUser;
import com.miviren.voyager.bean.Same;
import com.miviren.voyager.bean.Usermanage;
import com.miviren.voyager.utils.ContastUtil;
import com.miviren.voyager.utils.HttpUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索结果
 */
public class SearchResultActivity extends BaseActivity1 {

	private ListView lvResult, lvNetResult;
	private ImageView ivBack;
	private RadioGroup mRadioGroup;
	private RadioButton xingZheTongLuRB, yuntongluFansRB;
	private ArrayList<FootPrint> fps;
	private String from, to, startTime, endTime;
	private ArrayList<Same> sames;
	/**
	 * initData overwrites this with the intent's "sex" extra; -1 there means no sex filter is
	 * sent.
	 */
	private int sex = 2;
	private boolean isClickxingZheTongLu = true;
	/** 正在加载更多 **/
	private boolean isLoading;
	/**
	 * True while a network request is running and also after a short page, so this one flag blocks
	 * further network footer requests in both cases.
	 */
	private boolean isNetFinished;
	/** 加载更多的布局 **/
	private RelativeLayout mFootView, mFootNetView;
	/** 加载更多 **/
	private TextView mLoadMoreTV, mLoadNetMoreTV;
	// 进度条
	private ProgressBar mProgressBar, mNetProgressBar;
	private ArrayList<Usermanage> users;
	private ArrayList<NetWorkUser> networkusers;
	private SearchResultAdapter adapter;
	private SearchNetWorkResultAdapter networkAdapter;
	/** 已全部加载 **/
	private boolean isFinished;
	/**
	 * Offset sent as startIndex to searchPartners.action. It grows by each page's row count, for
	 * example 0, then 18, then 36.
	 */
	private int startIndex = 0;
	private int networkFriendId = 0;
	/**
	 * Offset for findNetworkFriend.action, advanced the same way as startIndex but kept separately
	 * so the two tabs page independently.
	 */
	private int startIndex1 = 0;
	// 每页的个数
	private final int length = 18;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.searchresult);
		OnthewayApp.add(SearchResultActivity.this);
		lvResult = (ListView) this.findViewById(R.id.lvSearchResult);
		lvNetResult = (ListView) this.findViewById(R.id.lvSearchNetResult);
		ivBack = (ImageView) findViewById(R.id.ivback);
		mRadioGroup = (RadioGroup) this.findViewById(R.id.searchresultRG);
		xingZheTongLuRB = (RadioButton) this.findViewById(R.id.xingZheTongLuRB);
		yuntongluFansRB = (RadioButton) this.findViewById(R.id.yuntongluFansRB);
		fps = new ArrayList<FootPrint>();
		// Switching to the network tab starts a load only when nothing has been loaded yet, so
		// later switches keep the pages already shown.
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup arg0, int checkedId) {
				if (checkedId == R.id.xingZheTongLuRB) {
					isClickxingZheTongLu = true;
					lvResult.setVisibility(View.VISIBLE);
					lvNetResult.setVisibility(View.GONE);
				} else if (checkedId == R.id.yuntongluFansRB) {
					isClickxingZheTongLu = false;
					lvResult.setVisibility(View.GONE);
					if (networkusers.size() == 0) {
						new MyNetWorkTask().execute("");
					}
					lvNetResult.setVisibility(View.VISIBLE);
				}
			}
		});
		// Each list gets its own inflated footer, because one view cannot be a footer in two
		// lists.
		mFootView = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.refresh_footer, null);
		mLoadMoreTV = (TextView) mFootView.findViewById(R.id.loadmore);
		mProgressBar = (ProgressBar) mFootView.findViewById(R.id.progress);
		mFootNetView = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.refresh_footer, null);
		mLoadNetMoreTV = (TextView) mFootNetView.findViewById(R.id.loadmore);
		mNetProgressBar = (ProgressBar) mFootNetView
				.findViewById(R.id.progress);
		// Footers are added before setAdapter, the order ListView needs on older Android releases.
		lvResult.addFooterView(mFootView);
		lvNetResult.addFooterView(mFootNetView);
		// initData must run before the adapters are built: it creates users and networkusers,
		// which both adapters wrap and both tasks append to.
		initData();
		adapter = new SearchResultAdapter(SearchResultActivity.this, users,
				lvResult,false);
		networkAdapter = new SearchNetWorkResultAdapter(
				SearchResultActivity.this, networkusers, lvNetResult);
		lvNetResult.setAdapter(networkAdapter);
		lvResult.setAdapter(adapter);
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		lvResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// A totalLogNum of -1 marks a plan row, which opens PlanSearchInfoActivity. Any
				// other value opens FootInfoActivity. Both receive the Usermanage as the "user"
				// extra.
				Usermanage user = users.get(position);
				if (user.totalLogNum == -1) // 表示是计划
				{
					Intent intent = new Intent(SearchResultActivity.this,
							PlanSearchInfoActivity.class);
					intent.putExtra("user", user);
					startActivity(intent);
				} else {
					Intent intent = new Intent(SearchResultActivity.this,
							FootInfoActivity.class);
					intent.putExtra("user", user);
					startActivity(intent);
				}
			}
		});
		lvNetResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Opens the tapped row's articleUrl in BrowserActivity, passing its title and the
				// isfromSearch flag.
				Intent it = new Intent(SearchResultActivity.this,
						BrowserActivity.class);
				it.putExtra("str_url", networkusers.get(position).articleUrl);
				it.putExtra("isfromSearch", true);
				it.putExtra("title", networkusers.get(position).title);
				startActivity(it);
			}
		});
		mFootView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Fetch only when the last partner page was full and no partner request is
				// running.
				if (!isFinished && !isLoading) {
					new MyTask().execute("");
				}

			}
		});
		mFootNetView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// This also checks isLoading, which belongs to the partner task, so a running
				// partner request blocks network loads as well.
				if (!isNetFinished && !isLoading) {
					new MyNetWorkTask().execute("");
				}
			}
		});
		// The partner tab loads right away; the network tab waits until it is first selected.
		new MyTask().execute("");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		OnthewayApp.remove(SearchResultActivity.this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause so the analytics library can track this screen's session.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initData() {
		// Missing extras give -1 for sex and null for the strings. MyTask then leaves those keys
		// out of its request.
		sex = getIntent().getIntExtra("sex", -1);
		from = getIntent().getStringExtra("from");
		to = getIntent().getStringExtra("to");
		startTime = getIntent().getStringExtra("startTime");
		endTime = getIntent().getStringExtra("endTime");
		// The intent must carry "sames": MyTask iterates this list without a null check.
		sames = (ArrayList<Same>) getIntent().getSerializableExtra("sames");
		users = new ArrayList<Usermanage>();
		networkusers = new ArrayList<NetWorkUser>();
	}

	class MyNetWorkTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mNetProgressBar.setVisibility(View.VISIBLE);
			mLoadNetMoreTV.setText(R.string.jiazaizhong);
			// This flag doubles as the in-flight guard: it stays true until the response arrives,
			// so the footer cannot start a second request meanwhile. A null or failed response
			// clears it so the footer can retry.
			isNetFinished = true;
		}

		@Override
		protected String doInBackground(String... arg0) {
			String result = null;
			JSONObject json = new JSONObject();
			int journeyId = 0;
			// Every execute call in this class passes "", so journeyId is always sent as 0 here.
			if (!"".equals(arg0[0])) {
				journeyId = Integer.parseInt(arg0[0]);
			}
			try {
				json.put("startIndex", startIndex1);
				json.put("length", length);
				json.put("journeyId", journeyId);
				json.put("startAddress", from);
				json.put("endAddress", to);
				json.put("startDate", startTime);
				// If building the JSON throws, result stays null, and onPostExecute shows that as
				// a load failure.
				result = HttpUtils.getResult(SearchResultActivity.this,
						"findNetworkFriend.action", json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			System.out.println("result>>>>" + result);
			// 请求已结束，失败时允许点击重新加载
			isNetFinished = false;
			mNetProgressBar.setVisibility(View.GONE);
			// On a null or empty result the footer asks the user to tap to reload.
			if ("".equals(result) || result == null) {
				mLoadNetMoreTV.setText(R.string.jiazaishibeidianjichongxinjiazai);
				return;
			}
			try {
				JSONObject obj = new JSONObject(result);
				int error = obj.getInt("error");
				if (error == 0) {
					isNetFinished = false;
					mLoadNetMoreTV.setText(R.string.jiazaigengduo);
					mNetProgressBar.setVisibility(View.GONE);
					JSONArray array = obj.getJSONArray("networkFriends");
					// A page shorter than length marks the list complete. For example, 7 rows
					// after a first page of 18 ends paging with startIndex1 at 25.
					if (array.length() < length) {
						isNetFinished = true;
						mLoadNetMoreTV.setText(R.string.jiazaiwanbi);
					}
					for (int i = 0; i < array.length(); i++) {
						NetWorkUser user = new NetWorkUser();
						JSONObject json = array.getJSONObject(i);
						if (json.has("userPicUrl")) {
							user.userPicUrl = json.getString("userPicUrl");
						}
						if (json.has("startDate")) {
							user.startDate = json.getString("startDate");
						}
						if (json.has("title")) {
							user.title = json.getString("title");
						}
						if (json.has("username")) {
							user.username = json.getString("username");
						}
						if (json.has("source")) {
							user.source = json.getString("source");
						}
						if (json.has("networkFriendId")) {
							user.networkFriendId = json
									.getInt("networkFriendId");
						}
						if (json.has("startAdress")) {
							user.startAdress = json.getString("startAdress");
						}
						if (json.has("endDate")) {
							user.endDate = json.getString("endDate");
						}
						if (json.has("endAdress")) {
							user.endAdress = json.getString("endAdress");
						}
						if (json.has("userProfileUrl")) {
							user.userProfileUrl = json
									.getString("userProfileUrl");
						}
						if (json.has("articleUrl")) {
							user.articleUrl = json.getString("articleUrl");
						}
						networkusers.add(user);
					}
					// The tab title shows the running total across all pages loaded so far.
					if (networkusers.size() != 0) {
						yuntongluFansRB.setText("云同路(" + networkusers.size()
								+ ")");
					}
					startIndex1 += array.length();
					networkAdapter.setData(networkusers);
				} else {
					mLoadNetMoreTV.setText(R.string.jiazaishibeidianjichongxinjiazai);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				mLoadNetMoreTV.setText(R.string.jiazaishibeidianjichongxinjiazai);
			}
		}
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
			JSONObject json = new JSONObject();
			try {
				SharedPreferences sp = PreferenceManager
						.getDefaultSharedPreferences(SearchResultActivity.this);
				// The requesting user's id is read from the default SharedPreferences and is 0 if
				// it was never stored.
				int uerid = sp.getInt(ContastUtil.userManageId, 0);
				json.put("requestUserId", uerid);
				if (from != null && !from.equals("")) {
					json.put("startAddress", from);
				}
				if (to != null && !to.equals("")) {
					json.put("endAddress", to);
				}
				System.out.println("sex....." + sex);
				if (sex != -1) {
					json.put("sex", sex);
				}
				if (startTime != null && !startTime.equals("")) {
					json.put("beginWithDate", startTime);
				}
				if (endTime != null && !"".equals(endTime)) {
					json.put("endWithDate", endTime);
				}
				// planTag collects the ids of the checked Same entries and is sent only when at
				// least one is checked.
				JSONArray planTag = new JSONArray();
				for (int i = 0; i < sames.size(); i++) {
					Same same = sames.get(i);
					if (same.isCheck()) {
						planTag.put(same.getId());
					}
				}
				if (planTag.length() > 0) {
					json.put("planTag", planTag);
				}
				json.put("startIndex", startIndex);
				json.put("length", length);
				System.out.println("json++++++++++++++++++" + json.toString());
				String result = HttpUtils.getResult(SearchResultActivity.this,
						"searchPartners.action", json);
				return result;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Reached only after a JSONException; onPostExecute treats the null as a failed load.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// 请求已结束，失败时允许点击重新加载
			isLoading = false;
			System.out.println(" result fansssssssssss: " + result);
			if ("".equals(result) || result == null) {
				mLoadMoreTV.setText(R.string.jiazaishibeidianjichongxinjiazai);
				return;
			}
			try {
				JSONObject obj = new JSONObject(result);
				int error = obj.getInt("error");
				if (error == 0) {
					isLoading = false;
					mLoadMoreTV.setText(R.string.jiazaigengduo);
					mProgressBar.setVisibility(View.GONE);
					JSONArray array = obj.getJSONArray("list");
					// As on the network tab, fewer than 18 rows means the server has no more rows,
					// and the footer shows the finished text.
					if (array.length() < length) {
						isFinished = true;
						mLoadMoreTV.setText(R.string.jiazaiwanbi);
					}
					for (int i = 0; i < array.length(); i++) {
						Usermanage user = new Usermanage();
						JSONObject json = array.getJSONObject(i);
						// travelContent is stored in lastUpdateMileage as it stands. A key that is
						// absent leaves that field at its default.
						if (json.has("travelContent"))// 心情
							user.lastUpdateMileage = json
									.getString("travelContent");
						if (json.has("userName"))
							// 用户名
							user.nickName = json.getString("userName");
						if (json.has("userImage"))
							// 显示头像
							user.photoUrl = json.getString("userImage");
						if (json.has("city"))
							// 城市
							user.city = json.getString("city");
						if (json.has("startDate"))
							user.startDate = json.getString("startDate");
						if (json.has("sex"))
							user.sex = json.getInt("sex");

						if (json.has("userId"))
							user.id = json.getInt("userId");
						if (json.has("totalNum"))
							user.totalLogNum = json.getInt("totalNum");
						if (json.has("journeyId"))
							user.journeyId = json.getInt("journeyId");
						users.add(user);
					}
					if (users.size() != 0) {
						xingZheTongLuRB.setText("行者(" + users.size() + ")");
					}

					// The offset is advanced by the rows actually received, so the next tap asks
					// for the rows that follow.
					startIndex += array.length();
					adapter.setData(users);
				} else {
					mLoadMoreTV.setText(R.string.jiazaishibeidianjichongxinjiazai);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
