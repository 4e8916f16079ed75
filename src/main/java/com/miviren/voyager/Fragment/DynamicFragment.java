/*
 * Shows a paged feed of friends' trip activity in a pull-to-refresh list with a footer that
 * doubles as status text and load-more button. onCreateView builds the list, adapter and footer,
 * then starts the first MyTask. Each MyTask posts lastTerminalId and length to the
 * "findFriendMoving" call, parses the returned array into TripLog objects and appends them to
 * mListData before handing it to the adapter. isLoading, isFinished, lastTerminalId and mListData
 * are shared between the listeners and the task and decide whether another page may be fetched.
 * onActivityResult handles two result codes: one updates the adapter and refreshes the list, the
 * other prepares a local image and opens sharing.
 */
package com.miviren.voyager.Fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miviren.voyager.R;
import com.miviren.voyager.RecommendActivity;
import com.miviren.voyager.adapter.DynamicAdapter;
import com.miviren.voyager.bean.Comment;
import com.miviren.voyager.bean.FootPrint;
import com.miviren.voyager.bean.TripLog;
import com.miviren.voyager.bean.Usermanage;
import com.miviren.voyager.utils.HttpUtils;
import com.miviren.voyager.utils.ShareUtil;
import com.miviren.voyager.view.MyListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 动态
 */
public class DynamicFragment extends Fragment {

	/**
	 * Set once a page comes back shorter than length or the feed is empty; footer clicks then stop
	 * loading until a pull to refresh clears it.
	 */
	private boolean isFinished;
	/**
	 * True from a task's onPreExecute until a current task's onPostExecute, so footer taps in
	 * between start nothing.
	 */
	private boolean isLoading;

	private View view;
	private MyListView lvDynamic;

	/**
	 * Holds every TripLog loaded since the last refresh; its identity, not just its contents,
	 * tells MyTask whether its reply is still wanted.
	 */
	ArrayList<TripLog> mListData;

	DynamicAdapter adapter;

	DisplayImageOptions options;
	private RelativeLayout mFootView;
	private ProgressBar mProgressBar;
	private TextView mLoadMoreTV;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.dynamicfragment, container, false);

		lvDynamic = (MyListView) view.findViewById(R.id.lvDynamic);

		mListData = new ArrayList<TripLog>();

		// Shared with the adapter: one placeholder drawable covers loading, empty URI and failure,
		// and images are cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.loading_pic) // 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.loading_pic)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.loading_pic) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true)
				// 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.build();

		// Handed to the adapter so each image URI fades in only the first time it is shown.
		final ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
		// The adapter starts with the empty list; pages reach it later through setListData.
		adapter = new DynamicAdapter(view.getContext(), this, lvDynamic,
				mListData, false, options, animateFirstListener);

		// Inflated without a parent because the list adds it as a footer.
		mFootView = (RelativeLayout) LayoutInflater.from(getActivity())
				.inflate(R.layout.refresh_footer, null);
		mLoadMoreTV = (TextView) mFootView.findViewById(R.id.loadmore);
		mProgressBar = (ProgressBar) mFootView.findViewById(R.id.progress);
		lvDynamic.addFooterView(mFootView);

		lvDynamic.setAdapter(adapter);
		lvDynamic.setonRefreshListener(new MyListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// A new list rather than clear(), so a task still holding the old list sees the
				// mismatch; resetting lastTerminalId to 0 makes the next request start from the
				// newest entries.
				mListData = new ArrayList<TripLog>();
				isFinished = false;
				lastTerminalId = 0;
				// Unlike the footer, this path does not check isLoading, so it can start while a
				// footer load is still running.
				new MyTask().execute("");
			}
		});

		mFootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap while loading, or after the last page, is ignored.
				if (!isFinished && !isLoading) {
					new MyTask().execute("");
				}
			}

		});
		// 第一次进入
		new MyTask().execute("");
		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Forgetting shown URIs means images fade in again when the fragment comes back.
		AnimateFirstDisplayListener.displayedImages.clear();
	}

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static, so the record of shown URIs is shared by every instance of this fragment until
		 * onPause clears it.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// contains on a LinkedList scans every URI recorded so far.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * Fetches one page of friend activity after lastTerminalId and appends it to mListData. The
	 * footer's isLoading guard keeps one load at a time; a pull to refresh replaces mListData, and a
	 * task started on the older list then drops its reply.
	 */
	class MyTask extends AsyncTask<String, String, String> {

		/**
		 * Captured when the task is constructed; onRefresh swaps mListData before constructing its
		 * task, so a refresh task captures the new list.
		 */
		private final ArrayList<TripLog> listAtStart = mListData;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The spinner stays visible until a current reply arrives; a stale reply returns
			// before hiding it.
			mProgressBar.setVisibility(View.VISIBLE);
			mLoadMoreTV.setText(R.string.jiazaizhong);
			isLoading = true;
		}

		/**
		 * 获取服务器上好友动态列表
		 */
		@Override
		protected String doInBackground(String... arg0) {
			// Stays null if building the request fails, which onPostExecute treats like an empty
			// reply.
			String result = null;
			JSONObject json = new JSONObject();
			try {
				// First page sends {"lastTerminalId":0,"length":10}; later pages send the logId of
				// the last parsed entry.
				json.put("lastTerminalId", lastTerminalId);
				json.put("length", length);
				result = HttpUtils.getResult(getActivity(),
						"findFriendMoving", json);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return result;
		}

		@SuppressLint("ResourceAsColor")
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (listAtStart != mListData) {
				return;
			}
			lvDynamic.onRefreshComplete();
			// 隐藏加载动画
			mProgressBar.setVisibility(View.GONE);

			isLoading = false;

			System.out.println("result......" + result);

			// Null or empty reply shows the retry text; isFinished is untouched, so a footer tap
			// fetches the same page again.
			if ("".equals(result) || result == null) {
				mLoadMoreTV.setText(R.string.jiazaishibeidianjichongxinjiazai);
				return;
			}
			try {
				JSONObject obj = new JSONObject(result);
				// A missing "error" key throws JSONException, caught at the end, leaving the
				// footer text set in onPreExecute.
				int errorCode = obj.getInt("error");

				if (errorCode != 0) {
					mLoadMoreTV.setText(R.string.jiazaishibeidianjichongxinjiazai);
					return;
				}
				mLoadMoreTV.setText(R.string.jiazaigengduo);
				JSONArray array = obj.getJSONArray("list");
				// Only an empty first page lands here; an empty later page has items already and
				// falls through to the short-page check.
				if (array.length() == 0 && mListData.size() == 0) {
					isFinished = true;
					mLoadMoreTV.setTextColor(R.color.black);
					mLoadMoreTV.setText("亲,这里是好友动态哦,快去添加关注吧!");
					// 点击跳转到好友推荐页面
					mLoadMoreTV.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getActivity(),
									RecommendActivity.class);
							startActivity(intent);
						}
					});
					return;
				}
				// setOnClickListener had made the TextView clickable and clearing the listener
				// does not undo that, so setClickable(false) lets taps reach the footer's own
				// listener again.
				mLoadMoreTV.setOnClickListener(null);
				mLoadMoreTV.setClickable(false);
				// A page of 7 ends loading; a page of exactly 10 does not, and if the next page is
				// empty it ends there with nothing added.
				if (array.length() < length) {
					isFinished = true;
					mLoadMoreTV.setText(R.string.jiazaiwanbi);
				}
				// 解析json获取动态信息
				for (int i = 0; i < array.length(); i++) {
					// photos always starts as an empty list, so entries without imageUrls still
					// carry a non-null list.
					TripLog tl = new TripLog();
					tl.photos = new ArrayList<String>();
					JSONObject json = array.getJSONObject(i);
					// Every key is optional; a missing one leaves the Usermanage default in place.
					if (json.has("user")) {
						JSONObject jsonUser = json.getJSONObject("user");
						Usermanage user = new Usermanage();
						if (jsonUser.has("birthday")) {
							user.birthday = jsonUser.getString("birthday");
						}
						if (jsonUser.has("sex")) {
							user.sex = jsonUser.getInt("sex");
						}
						if (jsonUser.has("totalTravelNum")) {
							user.totalTravelNum = jsonUser
									.getInt("totalTravelNum");
						}
						if (jsonUser.has("totalLikeNum")) {
							user.totalLikeNum = jsonUser.getInt("totalLikeNum");
						}
						if (jsonUser.has("totalPlanNum")) {
							user.totalPlanNum = jsonUser.getInt("totalPlanNum");
						}
						if (jsonUser.has("totalLeaveMessageNum")) {
							user.totalLeaveMessageNum = jsonUser
									.getInt("totalLeaveMessageNum");
						}
						if (jsonUser.has("fansNum")) {
							user.fansNum = jsonUser.getInt("fansNum");
						}
						if (jsonUser.has("mileageNum")) {
							user.mileageNum = jsonUser.getInt("mileageNum");
						}
						if (jsonUser.has("nickName")) {
							user.nickName = jsonUser.getString("nickName");
						}
						if (jsonUser.has("userId")) {
							user.id = jsonUser.getInt("userId");
						}
						if (jsonUser.has("age")) {
							user.age = jsonUser.getInt("age");
						}
						if (jsonUser.has("userLevel")) {
							user.userLevel = jsonUser.getInt("userLevel");
						}
						if (jsonUser.has("userStatus")) {
							user.state = jsonUser.getInt("userStatus");
						}
						if (jsonUser.has("longitude")) {
							user.longitude = jsonUser.getDouble("longitude");
						}
						if (jsonUser.has("latitude")) {
							user.latitude = jsonUser.getDouble("latitude");
						}
						if (jsonUser.has("photoUrl")) {
							user.photoUrl = jsonUser.getString("photoUrl");
						}
						if (jsonUser.has("attentionNum")) {
							user.attentionNum = jsonUser.getInt("attentionNum");
						}
						if (jsonUser.has("totalBrowsedNum")) {
							user.totalBrowsedNum = jsonUser
									.getInt("totalBrowsedNum");
						}
						if (jsonUser.has("lastUpdateMileage")) {
							user.lastUpdateMileage = jsonUser
									.getString("lastUpdateMileage");
						}
						tl.user = user;
					}

					if (json.has("log")) {
						JSONObject jsonUser = json.getJSONObject("log");
						if (jsonUser.has("commentNum")) {
							tl.commentNum = jsonUser.getInt("commentNum");
						}
						if (jsonUser.has("logContent")) {
							tl.logContent = jsonUser.getString("logContent");
						}
						if (jsonUser.has("likeNum")) {
							tl.likeNum = jsonUser.getInt("likeNum");
						}
						if (jsonUser.has("logId")) {
							// Overwritten for each entry, so after the loop it holds the logId of
							// the last entry that had one; entries without a log leave it
							// unchanged.
							tl.id = jsonUser.getInt("logId");
							// 设置最后一条动态的id
							lastTerminalId = tl.id;
						}
						if (jsonUser.has("logTime")) {
							tl.publishTime = jsonUser.getString("logTime");
						}
						if(jsonUser.has("socialShare")){
							JSONObject social = jsonUser.getJSONObject("socialShare");
							if(social.has("content")){
								tl.defaultContent = social.getString("content");
							}
						}
						if (jsonUser.has("imageUrls")) {
							JSONArray logAnnexs = jsonUser
									.getJSONArray("imageUrls");
							for (int j = 0; j < logAnnexs.length(); j++) {
								String url = logAnnexs.getString(j);
								tl.photos.add(url);
							}
						}
					}

					if (json.has("journey")) {
						JSONObject json1 = json.getJSONObject("journey");
						// fp is created only for entries that carry a journey.
						tl.fp = new FootPrint();
						if (json1.has("startAddress")) {
							tl.fp.startAddress = json1
									.getString("startAddress");
						}
						if (json1.has("endAddress")) {
							tl.fp.endAddress = json1.getString("endAddress");
						}
						if (json1.has("log")) {
							JSONObject log = json1.getJSONObject("log");
							if (log.has("logContent")) {
								tl.fp.logContent = log
										.getString("logContent");
							}
							if (log.has("imageUrls")) {
								tl.fp.logImages = new ArrayList<String>();
								JSONArray jsonArray = log
										.getJSONArray("imageUrls");
								for (int j = 0; j < jsonArray.length(); j++) {
									// Only the first four journey images are kept; the rest are
									// skipped.
									if (j < 4) {
										String imageurl = (String) jsonArray
												.get(j);
										tl.fp.logImages.add(imageurl);
									}
								}
							}
						}

						if (json1.has("route")) {
							JSONObject routeOBJ = json1
									.getJSONObject("route");
							if (routeOBJ.has("routedistance")) {
								tl.fp.footPrintXingcheng = routeOBJ
										.getInt("routedistance");
							}
							if (routeOBJ.has("routestartCoord")) {

								JSONObject routestartCoordOBJ = routeOBJ
										.getJSONObject("routestartCoord");
								// A coordinate missing its lat or lng is stored as 200 for that
								// part instead of 0.
								double lat = 200;
								double lng = 200;
								if (routestartCoordOBJ.has("lat")) {
									lat = routestartCoordOBJ
											.getDouble("lat");
								}
								if (routestartCoordOBJ.has("lng")) {
									lng = routestartCoordOBJ
											.getDouble("lng");
								}
								tl.fp.startCoord.Lat = lat;
								tl.fp.startCoord.Lng = lng;
							}
							if (routeOBJ.has("routedestCoord")) {

								JSONObject routestartCoordOBJ = routeOBJ
										.getJSONObject("routedestCoord");

								double lat = 200;
								double lng = 200;
								if (routestartCoordOBJ.has("lat")) {
									lat = routestartCoordOBJ
											.getDouble("lat");
								}
								if (routestartCoordOBJ.has("lng")) {
									lng = routestartCoordOBJ
											.getDouble("lng");
								}
								tl.fp.destCoord.Lat = lat;
								tl.fp.destCoord.Lng = lng;
							}
						}
						if (json1.has("setOffDate")) {
							tl.fp.setOffDate = json1.getString("setOffDate");
						}
						if (json1.has("endDate")) {
							tl.fp.endDate = json1.getString("endDate");
						}
						if (json1.has("totalLogNum")) {
							tl.fp.tripLogSize = json1.getInt("totalLogNum");
						}
						if (json1.has("journeyId")) {
							tl.fp.id = json1.getInt("journeyId");
						}
					}
					mListData.add(tl);
				}
				// The whole accumulated list is passed after every page, not just the new entries.
				adapter.setListData(mListData);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 最后一个动态的编号
	 */
	private int lastTerminalId = 0;

	/**
	 * 每次加载动态的个数
	 */
	private final int length = 10;

	String pathBase = Environment.getExternalStorageDirectory() + "/";
	String rePath = pathBase;
	private static final String FILE_NAME = "/b.jpg";
	/**
	 * Set by initImagePath and read by the share call; null when preparing the image failed.
	 */
	public static String TEST_IMAGE;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 20 carries a Comment plus the log id and row position; the adapter is updated for
		// that row, then the list is asked to refresh.
		if (20 == resultCode) {
			Comment cl = (Comment) data.getExtras().getSerializable("comment");
			System.out.println("kkk" + cl.speakUser.userName);
			// Both default to 0 when the extra is absent.
			int userlogid = data.getIntExtra("userlogid", 0);
			int position = data.getIntExtra("position", 0);
			if (adapter != null) {
				adapter.notifPin(userlogid, position);
			}
			lvDynamic.onRefresh();
		} else if (resultCode == 201) {
			// Code 201 carries an image path and text to share.
			System.out.println("resultCode>>>" + resultCode);
			String imageUrl = data.getStringExtra("path");
			String Content = data.getStringExtra("Content");
			System.out.println("imageUrl>>>" + imageUrl);

			// Must run before showShare, because it is what sets TEST_IMAGE.
			initImagePath();
			ShareUtil.showShare(true, null, getActivity(), TEST_IMAGE, Content,
					imageUrl, null);
		}
	}

	/**
	 * Chooses external storage when it is mounted and exists, otherwise the app's internal files
	 * directory, and appends "/b.jpg". The file is written from the launcher drawable only when
	 * absent, so later calls reuse it. Any error clears TEST_IMAGE to null.
	 */
	private void initImagePath() {
		try {
			String cache = Environment.getExternalStorageState();
			// "mounted" is the value of Environment.MEDIA_MOUNTED.
			if ("mounted".equals(cache)
					&& Environment.getExternalStorageDirectory().exists()) {
				TEST_IMAGE = Environment.getExternalStorageDirectory()
						.getAbsolutePath() + FILE_NAME;
			} else {
				TEST_IMAGE = getActivity().getApplicationContext()
						.getFilesDir().getAbsolutePath() + FILE_NAME;
			}

			File file = new File(TEST_IMAGE);
			if (!file.exists()) {
				file.createNewFile();
				Bitmap pic = BitmapFactory.decodeResource(getActivity()
						.getResources(), R.drawable.lancher);
				FileOutputStream fos = new FileOutputStream(file);
				// JPEG at quality 100, flushed and closed before the path is used.
				pic.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
			}
		} catch (Throwable t) {
			t.printStackTrace();
			TEST_IMAGE = null;
		}
	}
}
