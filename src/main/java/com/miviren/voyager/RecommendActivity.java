/*
 * Shows a paged list of recommended users fetched from the server's "recommendAttention" call,
 * with the list footer acting as a load-more button. MyTask sends the current startIndex and page
 * length, parses the returned users into Usermanage objects, appends them to users and advances
 * startIndex. The isLoading and isFinished flags, set by the task and read by the footer click
 * handler, stop overlapping or useless requests. AnimateFirstDisplayListener fades in each avatar
 * URI only the first time it is shown, using a static list that onBackPressed clears.
 */
package com.miviren.voyager;

import android.content.Intent;
import android.graphics.Bitmap;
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

import com.miviren.voyager.adapter.RecommendAdapter;
import com.miviren.voyager.bean.Usermanage;
import com.miviren.voyager.utils.DensityUtil;
import com.miviren.voyager.utils.HttpUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendActivity extends BaseActivity1 {
	private ArrayList<Usermanage> users;
	private RecommendAdapter adapter;
	/**
	 * Page size sent with every request; a reply with fewer than 18 users is taken as the last
	 * page.
	 */
	private final int length = 18;
	/**
	 * Offset of the next page, advanced by the number of users actually received.
	 */
	private int startIndex = 0;
	private boolean isLoading;
	private boolean isFinished;
	private ImageView ivBack;
	private ListView lvRecommend;
	private TextView mLoadMoreTV;
	private ProgressBar mProgressBar;
	private RelativeLayout mFootView;
	DisplayImageOptions options;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommend);
		users = new ArrayList<>();
		setUpView();
		addListeners();
		// Avatars use the same placeholder for loading, empty and failed URIs and are cached in
		// memory and on disc. They are drawn rounded with a radius of half the photo_height
		// dimension, passed through DensityUtil.dip2px.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.touxiang)
				.showImageForEmptyUri(R.drawable.touxiang)
				.showImageOnFail(R.drawable.touxiang).cacheInMemory(true)
				.cacheOnDisc(true)
				.considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(this, getResources().getDimension(R.dimen.photo_height)/2)))
				.build();
		ImageLoadingListener listener = new AnimateFirstDisplayListener();
		adapter = new RecommendAdapter(this, users, lvRecommend, options, listener);
		lvRecommend.setAdapter(adapter);
		// The first page is requested at once, so the footer shows its loading state on open.
		new MyTask().execute("");
	}
	private void setUpView() {
		mFootView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.refresh_footer, null);
		mLoadMoreTV = (TextView) mFootView.findViewById(R.id.loadmore);
		mProgressBar = (ProgressBar) mFootView.findViewById(R.id.progress);
		lvRecommend = (ListView) findViewById(R.id.lvRecommend);
		ivBack = (ImageView) findViewById(R.id.ivback);
		// setUpView runs before setAdapter in onCreate, which keeps the footer added before the
		// adapter is attached, as older ListView versions require.
		lvRecommend.addFooterView(mFootView);
	}

	private void addListeners() {
		ivBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RecommendActivity.this.finish();
			}
		});
		mFootView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A click starts a request only when more pages may exist and none is running, so
				// two tasks never send the same startIndex.
				if(!isFinished)
				{
					if(!isLoading)
						new MyTask().execute("");
					
				}
			}
		});
		lvRecommend.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					try {
						Intent intent = new Intent(RecommendActivity.this, PersonalDataActivity.class);
						// The list has no header, so position indexes users directly; a bad index
						// or a failed Serializable cast is caught and printed, and nothing opens.
						intent.putExtra("user", (Serializable) users.get(position));
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
			}

		});
	}
	@Override
	public void onBackPressed() {
		// The list is static and outlives this activity, so clearing it lets avatars fade in again
		// the next time the screen opens.
		AnimateFirstDisplayListener.displayedImages.clear();
		super.onBackPressed();
	}
	private class MyTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressBar.setVisibility(View.VISIBLE);
			mLoadMoreTV.setText(R.string.jiazaizhong);
			// Set on the UI thread before doInBackground starts, so a footer click made during the
			// request is ignored.
			isLoading = true;
		}

		@Override
		protected String doInBackground(String... params) {
			String json = null;
			JSONObject jsonobject = new JSONObject();
			try {
				jsonobject.put("startIndex", startIndex);
				jsonobject.put("length", length);
				// json stays null if building the request throws; onPostExecute treats null like
				// an empty reply.
				json = HttpUtils.getResult(RecommendActivity.this , "recommendAttention", jsonobject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return json;
		}

		@Override
		protected void onPostExecute(String json) {
			super.onPostExecute(json);
			// A null or empty reply resets isLoading, so the user can retry by clicking the footer
			// again.
			if("".equals(json) || json == null)
			{
				isLoading = false;
				mLoadMoreTV.setText(R.string.jiazaishibeidianjichongxinjiazai);
			}
			else
			{
				try {
					JSONObject jsonobject = new JSONObject(json);
					// Only an "error" value of 0 counts as success; any other value is handled
					// like a failed request.
					if(jsonobject.getInt("error") == 0)
					{
						isLoading = false;
						mLoadMoreTV.setText(R.string.jiazaigengduo);
						mProgressBar.setVisibility(View.GONE);
						JSONArray jsonarray = jsonobject.getJSONArray("user");
						// Example: a page of 5 users is shorter than 18, so isFinished is set and
						// later footer clicks do nothing.
						if(jsonarray.length() < length)
						{
							isFinished = true;
							mLoadMoreTV.setText(R.string.jiazaiwanbi);
						}
						// Each field is copied only when its key is present; missing keys leave
						// the Usermanage field at its default.
						for (int i = 0; i < jsonarray.length(); i++) {
							Usermanage user = new Usermanage();
							JSONObject jsonobject2 = jsonarray.getJSONObject(i);
							if(jsonobject2.has("sex"))
								user.sex =jsonobject2.getInt("sex");
							if(jsonobject2.has("motto"))
								user.motto = jsonobject2.getString("motto");
							if(jsonobject2.has("nickName"))
								user.nickName =jsonobject2.getString("nickName");
							if(jsonobject2.has("userId"))
								user.id =jsonobject2.getInt("userId");
							if(jsonobject2.has("totalLikeNum"))
								user.totalLikeNum = jsonobject2.getInt("totalLikeNum");
							if(jsonobject2.has("totalCommentNum"))
								user.totalCommentNum = jsonobject2.getInt("totalCommentNum");
							if(jsonobject2.has("longitude"))
								user.longitude = jsonobject2.getDouble("longitude");
							if(jsonobject2.has("fansNum"))
								user.fansNum = jsonobject2.getInt("fansNum");
							if(jsonobject2.has("totalTravelNum"))
								user.totalTravelNum = jsonobject2.getInt("totalTravelNum");
							if(jsonobject2.has("totalPlanNum"))
								user.totalPlanNum = jsonobject2.getInt("totalPlanNum");
							if(jsonobject2.has("totalLeaveMessageNum"))
								user.totalLeaveMessageNum = jsonobject2.getInt("totalLeaveMessageNum");
							if(jsonobject2.has("latitude"))
								user.latitude = jsonobject2.getDouble("latitude");
							if(jsonobject2.has("mileageNum"))
								user.mileageNum = jsonobject2.getDouble("mileageNum");
							if(jsonobject2.has("attentionNum"))
								user.attentionNum = jsonobject2.getInt("attentionNum");
							if(jsonobject2.has("lastUpdateMileage"))
								user.lastUpdateMileage = jsonobject2.getString("lastUpdateMileage");
							if(jsonobject2.has("city"))
								user.city = jsonobject2.getString("city");
							if(jsonobject2.has("birthday"))
								user.birthday = jsonobject2.getString("birthday");
							if(jsonobject2.has("photoUrl"))
								user.photoUrl =jsonobject2.getString("photoUrl");
							if(jsonobject2.has("age"))
								user.age =jsonobject2.getInt("age");
							if(jsonobject2.has("totalBrowsedNum"))
								user.totalBrowsedNum = jsonobject2.getInt("totalBrowsedNum");
							users.add(user);
						}
						// Example: pages of 18 and then 5 move startIndex from 0 to 18 and then to
						// 23.
						startIndex += jsonarray.length();
						// The adapter is handed the same users list that it was built with, now
						// holding the new rows.
						adapter.setData(users);
					}else{//failure
						isLoading = false;
						mLoadMoreTV.setText(R.string.jiazaishibeidianjichongxinjiazai);
					}
				} catch (JSONException e) {
					// A malformed reply is handled like a server failure, leaving the footer
					// clickable for a retry.
					e.printStackTrace();
					isLoading = false;
					mLoadMoreTV.setText(R.string.jiazaishibeidianjichongxinjiazai);
				}
				
			}
			
		}
	}
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * URIs that have already faded in, shared by every instance and synchronized because image
		 * callbacks may come from more than one thread.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// The fade lasts 500 ms and runs only on a URI's first successful load; later
				// loads of that URI show without animation.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
