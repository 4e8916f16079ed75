/*
 * Lists Zan entries ten per page, with a tap-to-load footer under the list. onCreate wires the
 * back button and footer and fetches the first page. Each MyTask run posts startIndex and length
 * to findLogLikeUserList.action, builds a Zan from each returned entry with its first image URL
 * and its user list, appends them to zans and hands the list to ZanAdapter. isLoading keeps footer
 * taps from starting a second fetch while one runs, isFinished stops fetches once a short page
 * arrives, and startIndex advances by the count received. Umeng analytics session calls are paired
 * in onResume and onPause.
 */
package com.miviren.voyager;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miviren.voyager.adapter.ZanAdapter;
import com.miviren.voyager.bean.Usermanage;
import com.miviren.voyager.bean.Zan;
import com.miviren.voyager.utils.HttpUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 赞 activity
 */
public class ZanActivity extends BaseActivity1{
	private ListView lvZans;
	private ArrayList<Zan> zans;
	/**
	 * Offset of the next page; onPostExecute advances it by the number of entries actually
	 * returned.
	 */
	private int startIndex = 0;
	private int length = 10;
	private ZanAdapter adapter;
	/**
	 * True from onPreExecute until onPostExecute of a fetch; the footer click checks it so only
	 * one fetch runs at a time.
	 */
	private boolean isLoading = false;
	private RelativeLayout mFootView;
	private TextView mLoadMoreTV;
	private ProgressBar mProgressBar;
	/**
	 * Set once a page comes back shorter than length and never cleared, so later footer taps do
	 * nothing.
	 */
	private boolean isFinished;
	private ImageView ivBack;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zan);
		lvZans = (ListView) findViewById(R.id.lvZans);
		zans = new ArrayList<Zan>();
		// The adapter gets zans, which MyTask appends to and passes again through setData after
		// each page.
		adapter = new ZanAdapter(ZanActivity.this, zans,lvZans);
		ivBack = (ImageView) findViewById(R.id.ivBack);
		ivBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		 // 初始化底部加载更多视图
	      mFootView = (RelativeLayout)LayoutInflater.from(this).inflate(R.layout.refresh_footer, null);
	      mLoadMoreTV=(TextView) mFootView.findViewById(R.id.loadmore);
	      mProgressBar=(ProgressBar) mFootView.findViewById(R.id.progress);
	      // 加入到ListView中
	      lvZans.addFooterView(mFootView);
	      // 设置监听器
	      mFootView.setOnClickListener(new  View.OnClickListener() {
	          public void onClick(View v) {               
	              if(!isFinished&&!isLoading)
	                  new MyTask().execute("");
	          }
	      }); 
		lvZans.setAdapter(adapter);
		// First page fetch; later pages come only from footer taps.
		new MyTask().execute("");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause so the analytics session covers only the time this screen is in
		// front.
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	class MyTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			 // Runs on the main thread before the request starts, showing the spinner and blocking
			 // further footer taps.
			 mProgressBar.setVisibility(View.VISIBLE);
             mLoadMoreTV.setText(R.string.jiazaizhong);
             isLoading=true; 
		}
		@Override
		protected String doInBackground(String... params) {
			JSONObject json = new JSONObject();
			if (!"".equals(params[0])) {
				Integer.parseInt(params[0]);
			}
			String result = null;
			try {
				json.put("startIndex", startIndex);
				json.put("length", length);
				result = HttpUtils.getResult(ZanActivity.this,
						"findLogLikeUserList.action", json);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			 mProgressBar.setVisibility(View.GONE);
	         // 将底部加载条的状态改为 未加载
	         isLoading = false;
			boolean flag = "".equals(result);
			try {
				// On a null or empty response the spinner is hidden and loading cleared, but
				// startIndex and isFinished stay, so the next tap retries the same page.
				if (flag || result == null) {
					return;
				}
				JSONObject obj = new JSONObject(result);
				int error = obj.getInt("error");
				if (error == 0) {
					mLoadMoreTV.setText(getResources().getString(
							R.string.jiazaigengduo));
					JSONArray array = obj.getJSONArray("list");
					// A short page ends paging: with length 10, a page of 7 sets isFinished and
					// shows the done text, while a full page of 10 keeps the footer active even if
					// nothing follows.
					if (array.length() < length) {
						isFinished = true;
						mLoadMoreTV.setText(getResources().getString(
								R.string.jiazaiwanbi));
					}
					for (int i = 0; i < array.length(); i++) {
						Zan  zan = new Zan();
						zan.userList = new ArrayList<Usermanage>();
						JSONObject json = array.getJSONObject(i);
						if (json.has("imageUrls")){
							JSONArray imageUrls = json.getJSONArray("imageUrls");
							// Only the first image URL is kept; the cast needs that entry to be a
							// JSON string, and an empty array makes get(0) throw JSONException,
							// which stops parsing the rest of the page.
							String str = (String) imageUrls.get(0);
							zan.imageUrl = str;
						}
						if (json.has("userList")){
							JSONArray userList = json.getJSONArray("userList");
							for (int j = 0; j < userList.length(); j++) {
								Usermanage user = new Usermanage();
								JSONObject jsonUser  = (JSONObject) userList.get(j);
								// Each user field is copied only when its key is present; missing
								// keys keep the Usermanage defaults.
								if (jsonUser.has("birthday")){
									user.birthday = jsonUser.getString("birthday");
								}
								if (jsonUser.has("sex")){
									user.sex = jsonUser.getInt("sex");
								}
								if (jsonUser.has("totalTravelNum")){
									user.totalTravelNum = jsonUser.getInt("totalTravelNum");
								}
								if (jsonUser.has("totalLikeNum")){
									user.totalLikeNum = jsonUser.getInt("totalLikeNum");
								}
								if (jsonUser.has("totalPlanNum")){
									user.totalPlanNum = jsonUser.getInt("totalPlanNum");
								}
								if (jsonUser.has("fansNum")){
									user.fansNum = jsonUser.getInt("fansNum");
								}
								if (jsonUser.has("mileageNum")){
									user.mileageNum = jsonUser.getInt("mileageNum");
								}
								if (jsonUser.has("totalLeaveMessageNum")){
									user.totalLeaveMessageNum = jsonUser.getInt("totalLeaveMessageNum");
								}
								if (jsonUser.has("totalCommentNum")){
									user.totalCommentNum = jsonUser.getInt("totalCommentNum");
								}
								if (jsonUser.has("nickName")){
									user.nickName = jsonUser.getString("nickName");
								}
								if (jsonUser.has("userId")){
									user.id = jsonUser.getInt("userId");
								}
								if (jsonUser.has("age")){
									user.age = jsonUser.getInt("age");
								}
								if (jsonUser.has("userLevel")){
									user.userLevel = jsonUser.getInt("userLevel");
								}
								if (jsonUser.has("userStatus")){
									user.state = jsonUser.getInt("userStatus");
								}
								if (jsonUser.has("longitude")){
									user.longitude = jsonUser.getDouble("longitude");
								}
								if (jsonUser.has("latitude")){
									user.latitude = jsonUser.getDouble("latitude");
								}
								if (jsonUser.has("photoUrl")){
									user.photoUrl = jsonUser.getString("photoUrl");
								}
								if (jsonUser.has("attentionNum")){
									user.attentionNum = jsonUser.getInt("attentionNum");
								}
								if (jsonUser.has("totalBrowsedNum")){
									user.totalBrowsedNum = jsonUser.getInt("totalBrowsedNum");
								}
								if (jsonUser.has("lastUpdateMileage")){
									user.lastUpdateMileage = jsonUser.getString("lastUpdateMileage");
								}
								zan.userList.add(user);
							}
						}
						zans.add(zan);
						
					}
					// Offsets advance by the entries received: 0, then 10 after a full page, then
					// 17 after a page of 7.
					startIndex += array.length();
					// Hands the grown list back to the adapter once the page has parsed.
					adapter.setData(zans);

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

}
