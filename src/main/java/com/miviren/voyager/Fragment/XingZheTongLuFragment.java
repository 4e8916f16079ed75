/*
 * Searches for travel companions that match filters passed in the fragment arguments and lists the
 * matching users page by page. onActivityCreated reads the sex, from, to, startTime and endTime
 * arguments and starts the first MyTask. Later pages load when the footer is tapped while idle and
 * before the last page has arrived. MyTask sends the filters that are set, plus startIndex and
 * length, to searchTravelCmpanion.action, parses the user array into Usermanage objects appended
 * to users, and advances startIndex by the number received. Tapping a row opens
 * PersonalDataActivity with that user.
 */
package com.miviren.voyager.Fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miviren.voyager.PersonalDataActivity;
import com.miviren.voyager.R;
import com.miviren.voyager.adapter.SearchResultAdapter;
import com.miviren.voyager.bean.Usermanage;
import com.miviren.voyager.utils.HttpUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XingZheTongLuFragment extends Fragment {

	private View view;

	private ListView lvNetResult;

	private ListView lvResult;

	private RelativeLayout mFootView; // 底部加载视图
	private TextView mLoadMoreTV; // 加载更多
	private ProgressBar mProgressBar; // 进度条

	private SearchResultAdapter adapter;

	private ArrayList<Usermanage> users;

	/**
	 * isLoading blocks overlapping requests from footer taps; isFinished becomes true after a page
	 * shorter than length and stops further loads.
	 */
	private boolean isLoading, isFinished;
	private String from;
	private String to;
	/**
	 * Search filter; -1 leaves sex out of the request, and any other value is sent as it is.
	 */
	private int sex = 2;
	private String startTime;
	private String endTime;

	/**
	 * Offset of the next page, advanced by each page's item count.
	 */
	private int startIndex = 0;

	private final int length = 18;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.xingzhetonglu, container, false);
		lvResult = (ListView) view.findViewById(R.id.lvSearchResult);
		mFootView = (RelativeLayout) LayoutInflater.from(view.getContext())
				.inflate(R.layout.refresh_footer, null);
		mLoadMoreTV = (TextView) mFootView.findViewById(R.id.loadmore);
		mProgressBar = (ProgressBar) mFootView.findViewById(R.id.progress);
		lvResult.addFooterView(mFootView);
		users = new ArrayList<Usermanage>();


		adapter = new SearchResultAdapter(view.getContext(), users, lvResult,false);

		lvResult.setAdapter(adapter);
		lvResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				Intent intent = new Intent(getActivity(),
						PersonalDataActivity.class);
				// arg2 is the row position, which matches the index in users because the list has
				// no header views.
				intent.putExtra("user", users.get(arg2));
				startActivity(intent);
			}
		});

		mFootView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (isFinished || isLoading) {
					return;
				}
				
				new MyTask().execute("");
			}
		});

		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// getArguments must be non-null; a missing sex key makes Bundle.getInt return 0, which is
		// then sent as a filter.
		sex = getArguments().getInt("sex");
		from = getArguments().getString("from");
		to = getArguments().getString("to");
		startTime = getArguments().getString("startTime");
		endTime = getArguments().getString("endTime");

		// The first load starts here rather than in onCreateView, after the filters are read, so
		// doInBackground sees them set.
		new MyTask().execute("");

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
		protected String doInBackground(String... params) {
			JSONObject json = new JSONObject();
			String result = null;

			try {
				// Null or empty text filters are left out of the request rather than sent as empty
				// strings.
				if (from != null && !from.equals("")) {
					json.put("startAddress", from);
				}
				if (to != null && !to.equals("")) {
					json.put("endAddress", to);
				}
				if (sex != -1) {
					json.put("sex", sex);
				}
				if (startTime != null && !startTime.equals("")) {
					json.put("beginWithDate", startTime);
				}
				if (endTime != null && !"".equals(endTime)) {
					json.put("endWithDate", endTime);
				}
				json.put("startIndex", startIndex);
				json.put("length", length);
				System.out.println("json++++++++++++++++++" + json.toString());

				result = HttpUtils.getResult(getActivity(),
						"searchTravelCmpanion.action", json);
				
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			isLoading = false;
			mProgressBar.setVisibility(View.GONE);

			System.out.println(" result fansssssssssss: " + result);

			// A null or empty reply only sets the retry text; startIndex and isFinished are
			// unchanged, so a tap asks for the same page again.
			if ("".equals(result) || result == null) {
				mLoadMoreTV.setText(R.string.jiazaishibeidianjichongxinjiazai);
			} else {
				try {

					JSONObject obj = new JSONObject(result);
					int error = obj.getInt("error");

					if (error == 0) {
						mLoadMoreTV.setText(R.string.jiazaigengduo);

						// Results arrive under the user key, not list.
						JSONArray array = obj.getJSONArray("user");

						if (array.length() < length) {
							isFinished = true;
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
							if (json.has("attentionNum")) {
								user.attentionNum = json.getInt("attentionNum");
							}
							if (json.has("lastUpdateMileage")) {
								user.lastUpdateMileage = json
										.getString("lastUpdateMileage");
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

						// The offset grows by the number received: 18 and then 5 gives 23, and the
						// short page of 5 also sets isFinished.
						startIndex += array.length();
						// Runs only after the whole page parses; a JSONException partway leaves
						// earlier users appended but startIndex not advanced.
						adapter.setData(users);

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
