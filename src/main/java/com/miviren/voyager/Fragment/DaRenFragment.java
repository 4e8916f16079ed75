/*
 * Shows a grid of recommended users for one page picked by the "num" argument, and opens a user's
 * profile when a cell is tapped. onCreateView picks the request window from that argument, starts
 * MyTask and attaches ImageAdapter. MyTask posts startIndex and length to findRecommend.action,
 * parses the returned users into the shared users list and tells the adapter to redraw. The
 * adapter and the click listener both read users by grid position and ignore positions past what
 * has been loaded.
 */
package com.miviren.voyager.Fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miviren.voyager.OnthewayApp;
import com.miviren.voyager.PersonalDataActivity;
import com.miviren.voyager.R;
import com.miviren.voyager.bean.Usermanage;
import com.miviren.voyager.utils.AsyncImageLoader;
import com.miviren.voyager.utils.HttpUtils;
import com.miviren.voyager.utils.ImageUtil;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 达人推荐
 */
@SuppressLint("NewApi")
public class DaRenFragment extends Fragment {
	/**
	 * Request window sent to the server; the defaults 0 and 9 hold when num is neither 1 nor 2,
	 * and onCreateView overwrites them otherwise.
	 */
	private int startIndex = 0;
	private int length = 9;
	/**
	 * Filled only by MyTask.onPostExecute on the main thread, and read by ImageAdapter.getView and
	 * the click listener.
	 */
	private ArrayList<Usermanage> users;
	private ImageAdapter adapter;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Stores num in the arguments Bundle, which onCreateView reads to choose the page window; a
	 * fragment created without arguments leaves getArguments() null, and onCreateView fails on it.
	 */
	public static DaRenFragment newInstance(int num) {
		DaRenFragment d = new DaRenFragment();

		// Supply num input as an argument.
		Bundle args = new Bundle();
		args.putInt("num", num);
		d.setArguments(args);

		return d;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.daren, container, false);
		GridView gv = (GridView) v.findViewById(R.id.gvdaren);
		users = new ArrayList<Usermanage>();
		// Page windows line up end to end: page 0 asks for 9 users from index 0, page 1 for 10
		// from index 9 and page 2 for 10 from index 19.
		int page = getArguments().getInt("num");
		if (page == 1) {
			startIndex = 9;
			length = 10;
		} else if (page == 2) {
			startIndex = 19;
			length = 10;
		}
		// The task starts before adapter is assigned; this works because onPostExecute runs on the
		// main thread only after onCreateView has returned, by which time adapter is set.
		new MyTask().execute("");
		this.adapter = new ImageAdapter(getActivity(), gv);
		gv.setAdapter(this.adapter);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(getActivity(),
						PersonalDataActivity.class);
				// The grid always shows 10 cells, so taps on cells that have no loaded user yet
				// are ignored.
				if (users.size() > position) {
					Usermanage user = users.get(position);

					intent.putExtra("user", user);
					startActivity(intent);
				}

			}

		});
		return v;
	}

	/**
	 * Rounds to one decimal place, where 4 is BigDecimal.ROUND_HALF_UP, so 1.25 becomes 1.3.
	 */
	public static double formatd(double d) {
		BigDecimal b1 = new BigDecimal(d);
		return b1.setScale(1, 4).doubleValue();
	}

	/**
	 * Binds a fixed 10 cells to users; images load through AsyncImageLoader and are scaled to an
	 * 80 dp square, for example 160 by 160 pixels when OnthewayApp.density is 2.
	 */
	public class ImageAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context context;
		AsyncImageLoader loader;
		AsyncImageLoader.Callback callback;

		public ImageAdapter(Context context, final GridView gv) {
			this.mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			loader = new AsyncImageLoader();
			// Runs when a remote image arrives and looks up the ImageView by the path used as its
			// tag; if that cell has since been rebound to another URL, no view carries the path
			// and the bitmap is dropped.
			callback = new AsyncImageLoader.Callback() {
				public void imageLoaded(String path, Bitmap bitmap) {
					ImageView iv = (ImageView) gv.findViewWithTag(path);
					Bitmap zoomBitmap = ImageUtil.zoomBitmap(bitmap,
					        (int)(OnthewayApp.density * 80), (int)(OnthewayApp.density * 80));
					if(iv != null) {
						iv.setImageBitmap(zoomBitmap);
					}
				}
			};
			this.context = context;
		}

		/**
		 * Fixed at 10 however many users have loaded; getView binds no user data to cells at or
		 * past users.size().
		 */
		public int getCount() {
			return 10;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			System.out.println("daren" + position);
			ViewHolder holder = null;
			// New cells are inflated once and their child views cached in a ViewHolder on the
			// view's tag; recycled cells reuse that holder.
			if (convertView == null) {
				holder = new ViewHolder();
				getArguments().getInt("num");
				convertView = this.mInflater.inflate(R.layout.recommend_big_gallery_item, null);
				holder.imageview = (ImageView) convertView
						.findViewById(R.id.recommendBigPhotoIV);
				holder.ll = (LinearLayout) convertView
						.findViewById(R.id.xingll);
				holder.strokeTV = (TextView) convertView
						.findViewById(R.id.strokeTV);
				holder.ll.getBackground().setAlpha(30); // 0~255透明度值
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (users.size() > position) {
				final Usermanage user = users.get(position);
				// mileageNum is a double, so this divides in floating point before rounding:
				// 12500000 gives 1.25, which formatd turns into "1.3万km".
				holder.strokeTV.setText(formatd(user.mileageNum / 10000000)
						+ "万km");
				// Tagging the image with its URL lets the load callback find this exact view
				// later.
				holder.imageview.setTag(user.photoUrl);
				if (user.photoUrl != null && !user.photoUrl.equals("")) {
					// If loadImage returns a bitmap at once it is scaled and shown now; otherwise
					// the placeholder shows until the callback replaces it.
					Bitmap bm = loader.loadImage(user.photoUrl, callback);
					if (bm != null) {
						Bitmap zoomBitmap = ImageUtil.zoomBitmap(bm, (int)(OnthewayApp.density * 80),
						        (int)(OnthewayApp.density * 80));
						holder.imageview.setImageBitmap(zoomBitmap);
					} else {
						holder.imageview.setImageResource(R.drawable.touxiangyu);
					}
				} else {
					holder.imageview.setImageResource(R.drawable.touxiangyu);
				}
			}

			return convertView;

		}

	}

	/**
	 * Holds one cell's child views so getView skips findViewById when a cell is reused.
	 */
	private class ViewHolder {
		ImageView imageview;
		LinearLayout ll;
		TextView strokeTV;
	}

	class MyTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Sends the current window as JSON to findRecommend.action; a JSONException while building
		 * the request leaves result null.
		 */
		@Override
		protected String doInBackground(String... params) {
			JSONObject json = new JSONObject();
			String result = null;
			try {
				json.put("startIndex", startIndex);
				json.put("length", length);
				result = HttpUtils.getResult(getActivity(),
						"findRecommend.action", json);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return result;
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			boolean flag = "".equals(result);
			try {
				// Null or empty responses leave users and the grid unchanged.
				if (flag || result == null) {
					return;
				}
				JSONObject obj = new JSONObject(result);
				// getInt throws JSONException when "error" is absent, which skips the whole
				// update; "error" must be 0 for users to be read.
				int error = obj.getInt("error");
				if (error == 0) {
					JSONArray array = obj.getJSONArray("user");
					for (int i = 0; i < array.length(); i++) {
						Usermanage user = new Usermanage();
						JSONObject json = array.getJSONObject(i);
						// Only keys present in the entry are copied; missing ones keep the
						// Usermanage defaults.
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
							user.id = (json.getInt("userId"));
						}
						if (json.has("longitude")) {
							user.longitude = (json.getDouble("longitude"));
						}
						if (json.has("fansNum")) {
							user.fansNum = (json.getInt("fansNum"));
						}
						if (json.has("latitude")) {
							user.latitude = (json.getDouble("latitude"));
						}
						if (json.has("mileageNum")) {
							user.mileageNum = (json.getDouble("mileageNum"));
						}
						if (json.has("attentionNum")) {
							user.attentionNum = (int) (json
									.getInt("attentionNum"));
						}
						if (json.has("totalPlanNum")) {
							user.totalPlanNum = (json.getInt("totalPlanNum"));
						}
						if (json.has("totalTravelNum")) {
							user.totalTravelNum = (json.getInt("totalTravelNum"));
						}
						if (json.has("totalLeaveMessageNum")) {
							user.totalLeaveMessageNum = (json
									.getInt("totalLeaveMessageNum"));
						}
						if (json.has("totalLikeNum")) {
							user.totalLikeNum = (json.getInt("totalLikeNum"));
						}
						if (json.has("lastUpdateMileage")) {
							user.lastUpdateMileage = (json
									.getString("lastUpdateMileage"));
						}
						if (json.has("city")) {
							user.city = (json.getString("city"));
						}
						if (json.has("birthday")) {
							user.birthday = (json.getString("birthday"));
						}
						if (json.has("photoUrl")) {
							user.photoUrl = (json.getString("photoUrl"));
						}

						// Users are appended, not replaced, and the adapter is notified only after
						// the whole array parses; a JSONException mid-array leaves the earlier
						// users in the list with no redraw.
						users.add(user);
					}
					adapter.notifyDataSetChanged();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

}
