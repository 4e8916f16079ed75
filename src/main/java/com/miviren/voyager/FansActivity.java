/*
 * Lists either a user's fans or the users they follow, a page at a time, and opens a profile when
 * a row is tapped. The "fans" extra picks which list and server action are used, and "userid"
 * names the user. onResume requests the first page. Later pages come from clicks on a footer view,
 * each running a MyAttentionTask that appends parsed users to the shared users list and advances
 * startIndex by the number received. The isAttentionLoading and isAttentionFinished flags keep
 * footer clicks from starting overlapping requests or asking past the last page. Leaving by either
 * the back button or the back key sets result code 200.
 */
package com.miviren.voyager;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FansActivity extends BaseActivity1 {
	private ListView lvFans;
	private ImageView ivBack;

	/**
	 * Chooses both the server action and the header text.
	 */
	private boolean isFans;

	private SearchResultAdapter mAttentionadapter;
	/**
	 * Counts users received so far. It advances only after a successful page, so a failed page is
	 * requested again from the same offset.
	 */
	private int startIndex;
	private RelativeLayout mFootView;
	private ProgressBar mProgressBar;
	private TextView mLoadMoreTV,tvFans;
	private ArrayList<Usermanage> users;
	private int lastTerminalId = 0;
	/**
	 * Both flags gate the footer. Loading is set in onPreExecute and cleared in onPostExecute, and
	 * finished is set once a short page arrives.
	 */
	private boolean isAttentionFinished, isAttentionLoading;
	private View view;
	private int userid;
	/**
	 * Page size sent to the server. The short-page check in onPostExecute compares against the
	 * same value, 18, written out.
	 */
	private final int length = 18;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fans);
		lvFans = (ListView) findViewById(R.id.lvFans);
		tvFans = (TextView) findViewById(R.id.tvFoot);
		ivBack = (ImageView) findViewById(R.id.ivBack);
		ivBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				FansActivity.this.setResult(200);
				FansActivity.this.finish();
			}
		});
		// Defaults to 0 when the extra is absent.
		userid = getIntent().getIntExtra("userid", 0);
		isFans = getIntent().getBooleanExtra("fans", false);
		lvFans.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (users.size()>0) {
					Intent intent= new Intent(FansActivity.this,PersonalDataActivity.class);
					intent.putExtra("from", "guanzhu");
					Usermanage user = users.get(arg2);
					intent.putExtra("user", user);
					startActivity(intent);
				}
			}
		});
		mFootView = (RelativeLayout) LayoutInflater.from(FansActivity.this).inflate(R.layout.refresh_footer, null);
		mLoadMoreTV = (TextView) mFootView.findViewById(R.id.loadmore);
		mProgressBar = (ProgressBar) mFootView.findViewById(R.id.progress);
		// The footer is added before setAdapter, so it shows below the rows.
		lvFans.addFooterView(mFootView);
		users = new ArrayList<Usermanage>();
		mAttentionadapter = new SearchResultAdapter(FansActivity.this,
				users, lvFans,false);
		lvFans.setAdapter(mAttentionadapter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key sets the same result code as the back button, so the caller sees 200
			// either way.
			this.setResult(200);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The listener is reattached on every resume. Its two branches share the same guard and
		// differ only in the task argument.
		mFootView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!isFans) {
					if (!isAttentionFinished && !isAttentionLoading) {
						new MyAttentionTask().execute("attention");
					}
				} else {
					if (!isAttentionFinished && !isAttentionLoading) {
						new MyAttentionTask().execute("fans");
						
					}
				}
			}
		});
		// Only the first page loads here; later pages come from the footer.
		if (startIndex > 0 || isAttentionLoading) {
			return;
		}
		// Sets the header text and requests the first page for the chosen list.
		if (isFans) {
			tvFans.setText("全部粉丝");
			new MyAttentionTask().execute("fans");
		} else {
			tvFans.setText("全部关注");
			new MyAttentionTask().execute("attention");
		}

	}

	class MyAttentionTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressBar.setVisibility(View.VISIBLE);
			mLoadMoreTV.setText(R.string.jiazaizhong);
			// Set on the UI thread before the background request runs, so footer clicks during the
			// request are ignored.
			isAttentionLoading = true;
		}

		@Override
		protected String doInBackground(String... arg0) {
			JSONObject json = new JSONObject();
			String result=null;
			try {
				json.put("userId", userid);
				json.put("startIndex", startIndex);
				json.put("length", length);
				// Any argument other than "fans" falls through to the attention action.
				if (arg0[0].equals("fans")) {
					result = HttpUtils.getResult(FansActivity.this, "findMyFans.action", json);
				}else {
					result = HttpUtils.getResult(FansActivity.this, "myAttention.action", json);
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mProgressBar.setVisibility(View.GONE);
			// Cleared before parsing, so footer clicks work again after a success or a failure
			// alike.
			isAttentionLoading = false;
			System.out.println(" result fansssssssssss: " + result);
			if (!"".equals(result) && result != null) {
				try {
					JSONObject obj = new JSONObject(result);
					if (obj.getInt("error") == 0) {
						mLoadMoreTV.setText(R.string.jiazaigengduo);
						JSONArray array = obj.getJSONArray("user");
						// A page shorter than 18 marks the list finished, e.g. 5 users returned. A
						// full page of 18 leaves it open for another click.
						if (array.length() < 18) {
							isAttentionFinished = true;
							mLoadMoreTV.setText(R.string.jiazaiwanbi);

						}
						for (int i = 0; i < array.length(); i++) {
							Usermanage user = new Usermanage();
							JSONObject json = array.getJSONObject(i);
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
							if (json.has("totalTravelNum")) {
								user.totalTravelNum = json
										.getInt("totalTravelNum");
							}
							if (json.has("totalPlanNum")) {
								user.totalPlanNum = json
										.getInt("totalPlanNum");
							}
							if (json.has("totalLeaveMessageNum")) {
								user.totalLeaveMessageNum = json
										.getInt("totalLeaveMessageNum");
							}
							if (json.has("totalLikeNum")) {
								user.totalLikeNum = json
										.getInt("totalLikeNum");
							}
							if (json.has("attentionNum")) {
								user.attentionNum = json.getInt("attentionNum");
							}
							if (json.has("lastUpdateMileage")) {
								user.lastUpdateMileage = json
										.getString("lastUpdateMileage");
							}
							if (json.has("city")) {
								user.city = json
										.getString("city");
							}
							if (json.has("birthday")) {
								user.birthday = json
										.getString("birthday");
							}

							if (json.has("photoUrl")) {
								user.photoUrl = json.getString("photoUrl");
							}
							users.add(user);
						}

						// The offset grows by the count actually returned, e.g. 18 after the first
						// full page, 36 after the second.
						startIndex += array.length();
						// Passes the same list instance the adapter was built with.
						mAttentionadapter.setData(users);
						mAttentionadapter.notifyDataSetChanged();
					}else {
						// A non-zero error leaves the finished flag and startIndex unchanged, so
						// the next footer click retries the same page.
						mLoadMoreTV.setText(R.string.jiazaishibeidianjichongxinjiazai);
				    }
				} catch (JSONException e) {
				e.printStackTrace();
				}
			}else {
				mLoadMoreTV.setText(R.string.jiazaishibeidianjichongxinjiazai);
			}
		}
	}
}
