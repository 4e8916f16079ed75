/*
 * Shows a paged list of recommended travel entries: it fetches them from
 * findRecommendTravel.action through HttpUtils.getResult and turns each JSON item into a TripLog,
 * with an optional Usermanage author and an optional FootPrint journey. onCreateView builds the
 * list, its footer and the RecommendedAdapter, then starts the first MyTask. Later pages load only
 * when the footer is tapped while no task runs and the previous page was full. MyTask shares
 * lastTerminalId, isLoading, isFinished and mListData with the fragment: each request sends the
 * cursor, and onPostExecute appends the parsed items and moves the cursor forward. A static URI
 * list records which images have already faded in, and it is cleared on pause.
 */
package com.miviren.voyager.Fragment;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miviren.voyager.R;
import com.miviren.voyager.adapter.RecommendedAdapter;
import com.miviren.voyager.bean.FootPrint;
import com.miviren.voyager.bean.TripLog;
import com.miviren.voyager.bean.Usermanage;
import com.miviren.voyager.utils.HttpUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendedFragment extends Fragment {

	private View view;
	private ListView lvDynamic;
	private RecommendedAdapter adapter;
	ArrayList<TripLog> mListData;
	private RelativeLayout mFootView;
	private TextView mLoadMoreTV;
	private ProgressBar mProgressBar;
	/**
	 * Set in onPreExecute and cleared in onPostExecute, so footer taps cannot start a second
	 * request that overlaps the one running.
	 */
	private boolean isLoading;
	/**
	 * Becomes true once a page returns fewer than length items; after that, footer taps do
	 * nothing.
	 */
	private boolean isFinished;
	/**
	 * Paging cursor sent as lastTerminalId; after each response it holds the recommendTravelId of
	 * the last item that carried one, so the next request continues from there.
	 */
	private int lastTerminalId = 0;
	/**
	 * Page size sent to the server and also the threshold for the last page: a reply of 12 items
	 * is shorter than 18, so loading ends.
	 */
	private final int length = 18;

	DisplayImageOptions options;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.recommended, container, false);

		// Uses the same drawable while loading, for empty URIs and on failure, and caches images
		// both in memory and on disc.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.recommendlog)
				.showImageForEmptyUri(R.drawable.recommendlog)
				.showImageOnFail(R.drawable.recommendlog).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true).build();

		lvDynamic = (ListView) view.findViewById(R.id.lvRecommended);
		mListData = new ArrayList<TripLog>();
		// Fragment fields outlive a recreated view, so these are reset here and a rebuilt view
		// starts again from the first page with an empty list.
		lastTerminalId = 0;
		isFinished = false;

		mFootView = (RelativeLayout) LayoutInflater.from(getActivity())
				.inflate(R.layout.refresh_footer, null);
		mLoadMoreTV = (TextView) mFootView.findViewById(R.id.loadmore);
		mProgressBar = (ProgressBar) mFootView.findViewById(R.id.progress);
		// The footer is added before setAdapter, which older ListView versions require for footer
		// views.
		lvDynamic.addFooterView(mFootView);

		mFootView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Ignores taps while a page is in flight or after the last page has arrived.
				if (isFinished || isLoading) {
					return;
				}
				new MyTask().execute("");
			}
		});

		ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

		adapter = new RecommendedAdapter(view.getContext(), lvDynamic,
				mListData, options, animateFirstListener);
		lvDynamic.setAdapter(adapter);

		// Loads the first page at once with lastTerminalId 0.
		new MyTask().execute("");

		return view;
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Emptying the shared list makes every image fade in again the next time it is shown after
		// the fragment resumes.
		AnimateFirstDisplayListener.displayedImages.clear();
	}

	/**
	 * Fades an image in over 500 ms only the first time its URI finishes loading; later loads of
	 * the same URI, such as for recycled rows, show it without animation.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static, so every listener instance shares one record that outlives the views; the
		 * synchronized wrapper guards each contains and add call on its own.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * Runs one page request: onPreExecute shows progress and sets isLoading, doInBackground posts
	 * the cursor and page size, and onPostExecute parses the reply and updates the footer, cursor
	 * and list.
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
		protected String doInBackground(String... params) {
			// Stays null if building the request JSON fails, which onPostExecute handles the same
			// way as an empty reply.
			String result = null;
			JSONObject json = new JSONObject();
			try {
				json.put("lastTerminalId", lastTerminalId);
				json.put("length", length);

				result = HttpUtils.getResult(getActivity(),
						"findRecommendTravel.action", json);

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

			System.out.println("result......" + result);

			// A null or empty reply only sets the footer text to
			// R.string.jiazaishibeidianjichongxinjiazai; isFinished stays false, so a tap retries
			// with the same cursor.
			if ("".equals(result) || result == null) {
				mLoadMoreTV.setText(R.string.jiazaishibeidianjichongxinjiazai);

			} else {
				try {

					JSONObject obj = new JSONObject(result);
					// A missing error key throws JSONException into the catch below, leaving the
					// footer text as R.string.jiazaizhong even though no task is running.
					int error = obj.getInt("error");

					if (error == 0) {
						// Set first and then replaced by R.string.jiazaiwanbi when the page turns
						// out to be short.
						mLoadMoreTV.setText(R.string.jiazaigengduo);
						JSONArray array = obj.getJSONArray("list");
						if (array.length() < length) {
							isFinished = true;
							mLoadMoreTV.setText(R.string.jiazaiwanbi);
						}

						for (int i = 0; i < array.length(); i++) {
							TripLog tl = new TripLog();
							// Every entry gets an empty photos list, whether or not it has a
							// journey.
							tl.photos = new ArrayList<>();
							JSONObject json = array.getJSONObject(i);
							// The user block is optional; each field is copied only if its key
							// exists, so absent keys leave the Usermanage defaults.
							if (json.has("user")) {
								JSONObject jsonUser = json
										.getJSONObject("user");

								Usermanage user = new Usermanage();

								if (jsonUser.has("birthday")) {
									user.birthday = jsonUser
											.getString("birthday");
								}
								if (jsonUser.has("sex")) {
									user.sex = jsonUser.getInt("sex");
								}
								if (jsonUser.has("photoUrl")) {
									user.photoUrl = jsonUser
											.getString("photoUrl");
								}
								if (jsonUser.has("totalTravelNum")) {
									user.totalTravelNum = jsonUser
											.getInt("totalTravelNum");
								}
								if (jsonUser.has("totalLikeNum")) {
									user.totalLikeNum = jsonUser
											.getInt("totalLikeNum");
								}
								if (jsonUser.has("totalPlanNum")) {
									user.totalPlanNum = jsonUser
											.getInt("totalPlanNum");
								}
								if (jsonUser.has("fansNum")) {
									user.fansNum = jsonUser.getInt("fansNum");
								}
								if (jsonUser.has("mileageNum")) {
									user.mileageNum = jsonUser
											.getInt("mileageNum");
								}
								if (jsonUser.has("nickName")) {
									user.nickName = jsonUser
											.getString("nickName");
								}
								if (jsonUser.has("totalCommentNum")) {
									user.totalCommentNum = jsonUser
											.getInt("totalCommentNum");
								}
								// Keys and fields differ here: userId goes to id, and userStatus
								// below goes to state.
								if (jsonUser.has("userId")) {
									user.id = jsonUser.getInt("userId");
								}
								if (jsonUser.has("age")) {
									user.age = jsonUser.getInt("age");
								}
								if (jsonUser.has("userLevel")) {
									user.userLevel = jsonUser
											.getInt("userLevel");
								}
								if (jsonUser.has("userStatus")) {
									user.state = jsonUser.getInt("userStatus");
								}
								if (jsonUser.has("longitude")) {
									user.longitude = jsonUser
											.getDouble("longitude");
								}
								if (jsonUser.has("latitude")) {
									user.latitude = jsonUser
											.getDouble("latitude");
								}
								if (jsonUser.has("attentionNum")) {
									user.attentionNum = jsonUser
											.getInt("attentionNum");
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
							
							if (json.has("title")) {
								tl.title = json.getString("title");
							}
							if (json.has("journeyId")) {
								tl.id = json.getInt("journeyId");
							}
							if (json.has("type")) {
								tl.type = json.getInt("type");
							}
							if (json.has("activityHtmlUrl")) {
								tl.activityHtmlUrl = json
										.getString("activityHtmlUrl");
							}
							if (json.has("themePicUrl")) {
								tl.themePicUrl = json.getString("themePicUrl");
							}

							// Overwritten once per item, so after the loop it holds the last
							// item's recommendTravelId; items without the key keep the previous
							// value.
							if (json.has("recommendTravelId")) {
								lastTerminalId = json
										.getInt("recommendTravelId");
							}

							if (json.has("journey")) {
								JSONObject json1 = json.getJSONObject("journey");
								
								// A FootPrint is created only when a journey block exists;
								// otherwise tl.fp stays unset for this entry.
								tl.fp = new FootPrint();
								
								if (json1.has("startAddress")) {
									tl.fp.startAddress = json1.getString("startAddress");
								}
								
								if (json1.has("endAddress")) {
									tl.fp.endAddress = json1.getString("endAddress");
								}
								if (json1.has("journeyComment")) {
									tl.fp.journeyComment = json1.getString("journeyComment");
								}
								
								if (json1.has("log")) {
									JSONObject log = json1.getJSONObject("log");
									
									if (log.has("logContent")) {
										tl.fp.logContent = log.getString("logContent");
									}
									if (log.has("imageUrls")) {
										tl.fp.logImages = new ArrayList<String>();

										JSONArray jsonArray = log.getJSONArray("imageUrls");
										// Keeps at most the first four URLs: with seven entries,
										// indexes 0 to 3 are added and the rest are skipped.
										for (int j = 0; j < jsonArray.length(); j++) {
											if(j<4){
												String imageurl = (String)jsonArray
														.get(j);
												tl.fp.logImages.add(imageurl);
											}
										}
									}
								}
								
								
								if (json1.has("route")) {
									JSONObject routeOBJ = json1.getJSONObject("route");
									if (routeOBJ.has("routedistance")) {
										tl.fp.footPrintXingcheng = routeOBJ.getInt("routedistance");
									}
									if (routeOBJ.has("routestartCoord")) {
										JSONObject routestartCoordOBJ = routeOBJ.getJSONObject("routestartCoord");
										// Each coordinate falls back to 200 when its key is
										// missing; startCoord and destCoord are written here, not
										// created, so new FootPrint() must already provide them.
										double lat = 200;
										double lng = 200;

										if (routestartCoordOBJ.has("lat")) {
											lat = routestartCoordOBJ.getDouble("lat");
										}
										if (routestartCoordOBJ.has("lng")) {
											lng = routestartCoordOBJ.getDouble("lng");
										}
										tl.fp.startCoord.Lat = lat;
										tl.fp.startCoord.Lng = lng;
									}
									if (routeOBJ.has("routedestCoord")) {
										JSONObject routestartCoordOBJ = routeOBJ.getJSONObject("routedestCoord");
										double lat = 200;
										double lng = 200;

										if (routestartCoordOBJ.has("lat")) {
											lat = routestartCoordOBJ.getDouble("lat");
										}
										if (routestartCoordOBJ.has("lng")) {
											lng = routestartCoordOBJ.getDouble("lng");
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

							// Entries are appended in server order after the existing ones, so
							// earlier pages stay at the top.
							mListData.add(tl);
						}

						// The adapter is updated only after the whole page parses; if an item
						// throws partway, the earlier items of that page remain in mListData and
						// lastTerminalId has already moved, but the adapter is not told.
						adapter.setListData(mListData);

					} else {
						mLoadMoreTV
								.setText(R.string.jiazaishibeidianjichongxinjiazai);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
	}

}
