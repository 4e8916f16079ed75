/*
 * Shows a recommended-user grid. onCreateView starts MyTask, which requests nine users from
 * findRecommend.action starting at index 0, parses each JSON entry into a Usermanage, appends it
 * to the static users list and refreshes ImageAdapter. The adapter always reports ten cells: cell
 * 0 is a fixed header image, and cell n shows users.get(n - 1) with its avatar and mileage, or is
 * left unfilled until that user has arrived. Tapping cell n opens PersonalDataActivity with that
 * same user. Because users is static, every instance shares it, and each onCreateView replaces it
 * with a new empty list.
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

@SuppressLint("NewApi")
public class DaRenFragmentFirst extends Fragment {

	/**
	 * Static, so shared across instances. It is reset in onCreateView and filled by MyTask; the
	 * adapter and the click handler read entry position - 1.
	 */
	private static ArrayList<Usermanage> users;
	private ImageAdapter adapter;
	/**
	 * Paging window sent to the server: 9 items from index 0, matching the nine user cells after
	 * the header in a grid of ten.
	 */
	private int startIndex = 0;
	private int length = 9;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.daren, container, false);
		GridView gv = (GridView) view.findViewById(R.id.gvdaren);
		// The task's onPostExecute runs on the main thread only after this method returns, so
		// adapter is already assigned when notifyDataSetChanged runs.
		users = new ArrayList<Usermanage>();
		MyTask task = new MyTask();
		task.execute("");

		adapter = new ImageAdapter(getActivity(), gv);
		gv.setAdapter(adapter);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Cell 0 is the header and opens nothing. Cell n maps to users index n - 1 and is
				// ignored until that user has loaded; for example, tapping cell 5 with only 3
				// users loaded does nothing.
				if (position != 0) {
					Intent intent = new Intent(getActivity(),
							PersonalDataActivity.class);
					if (users.size() > position - 1) {
						Usermanage user = users.get(position - 1);
						intent.putExtra("user", user);
						startActivity(intent);
					}

				}
			}
		});
		return view;
	}

	/**
	 * 保留一位小数
	 * */
	public static double formatd(double x) {
		// new BigDecimal(x) keeps the exact binary value of the double and then rounds half-up to
		// one decimal: 2.25 gives 2.3, and 2.24 gives 2.2.
		BigDecimal b = new BigDecimal(x);
		return b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue() ;
	}

	class MyTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			JSONObject obj = new JSONObject();
			try {
				obj.put("startIndex", startIndex);// 开始的第一条数据
				obj.put("length", length);// 需要查的条数
				result = HttpUtils.getResult(getActivity(),
						"findRecommend.action", obj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Null or empty responses, non-zero error codes and malformed JSON all add no new
			// users. A JSONException partway through the array keeps the users already added but
			// skips notifyDataSetChanged.
			if (!"".equals(result) && result != null) {
				try {
					JSONObject object = new JSONObject(result);
					int errorCode = object.getInt("error");
					if (errorCode == 0) {
						JSONArray array = object.getJSONArray("user");
						for (int i = 0; i < array.length(); i++) {
							Usermanage user = new Usermanage();
							JSONObject json = array.getJSONObject(i);
							// Each field is copied only when its key is present, so a missing key
							// leaves that Usermanage field at its default.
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
							if (json.has("totalBrowsedNum")) {
								user.totalBrowsedNum = json
										.getInt("totalBrowsedNum");
							}
							if (json.has("totalPlanNum")) {
								user.totalPlanNum = json.getInt("totalPlanNum");
							}
							if (json.has("totalLeaveMessageNum")) {
								user.totalLeaveMessageNum = json
										.getInt("totalLeaveMessageNum");
							}
							if (json.has("totalFootMarkNum")) {
								user.totalFootMarkNum = json
										.getInt("totalFootMarkNum");
							}
							if (json.has("totalLikeNum")) {
								user.totalLikeNum = json.getInt("totalLikeNum");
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
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public class ImageAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater mInflater;
		AsyncImageLoader loader;
		AsyncImageLoader.Callback callback;

		public ImageAdapter(Context context, final GridView gv) {
			this.mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			loader = new AsyncImageLoader();
			callback = new AsyncImageLoader.Callback() {
				@Override
				public void imageLoaded(String imageUrl, Bitmap bitmap) {
					// Finds the cell by the URL tag set in getView, so a bitmap for a cell
					// recycled to another user finds no view and is dropped. The bitmap is scaled
					// to density × 80 pixels per side, e.g. 160 at density 2.0.
					ImageView iv = (ImageView) gv.findViewWithTag(imageUrl);
					Bitmap zoomBitmap = ImageUtil.zoomBitmap(bitmap,
							(int) (OnthewayApp.density * 80),
							(int) (OnthewayApp.density * 80));
					if (iv != null) {
						iv.setImageBitmap(zoomBitmap);
					}
				}
			};
			this.context = context;
		}

		@Override
		public int getCount() {
			// Fixed at ten cells however many users have loaded: one header plus nine users,
			// matching length.
			return 10;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			System.out.println("position" + position);
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.recommend_big_gallery_item, null);
				holder.imageview = (ImageView) convertView
						.findViewById(R.id.recommendBigPhotoIV);
				holder.ivDaRen = (ImageView) convertView
						.findViewById(R.id.ivDaRen);
				holder.ll = (LinearLayout) convertView.findViewById(R.id.xingll);
				holder.strokeTV = (TextView) convertView
						.findViewById(R.id.strokeTV);
				// Alpha 30 of 255 makes holder.ll's background mostly transparent; it is set once,
				// when the cell is inflated.
				holder.ll.getBackground().setAlpha(30);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Every cell sets all four views' visibility, because a converted view may come from
			// either the header cell or a user cell.
			if (position == 0) {// 显示达人
				holder.imageview.setVisibility(View.GONE);
				holder.strokeTV.setVisibility(View.GONE);
				holder.ll.setVisibility(View.GONE);
				holder.ivDaRen.setVisibility(View.VISIBLE);
			} else {
				holder.imageview.setVisibility(View.VISIBLE);
				holder.strokeTV.setVisibility(View.VISIBLE);
				holder.ll.setVisibility(View.VISIBLE);
				holder.ivDaRen.setVisibility(View.GONE);

				// Until user position - 1 arrives, the cell keeps whatever the recycled view
				// already showed.
				if (users.size() > position - 1) {// 数据未加载完时跳过
					if (holder.strokeTV != null) {// 显示里程数
						Usermanage user = users.get(position - 1);
						// mileageNum is divided by 10000000, rounded to one decimal and shown with
						// 万km: 123456789 becomes 12.3456789, printed as 12.3万km.
						double milage = user.mileageNum / 10000000;
						holder.strokeTV.setText(formatd(milage) + "万km");
						// The photo URL tag is what the loader callback uses to find this view
						// later.
						holder.imageview.setTag(user.photoUrl);

						if (user.photoUrl == null || user.photoUrl.equals("")) {
							holder.imageview
									.setImageResource(R.drawable.touxiangyu);
						} else {
							// A bitmap returned at once is scaled and shown. A null return shows
							// the placeholder, and any bitmap delivered through the callback lands
							// only on a view still tagged with this URL.
							Bitmap bm = loader.loadImage(user.photoUrl,
									callback);
							if (bm != null) {
								Bitmap zoomBitmap = ImageUtil.zoomBitmap(bm,
										(int) (OnthewayApp.density * 80),
										(int) (OnthewayApp.density * 80));
								holder.imageview.setImageBitmap(zoomBitmap);
							} else {
								holder.imageview
										.setImageResource(R.drawable.touxiangyu);
							}
						}
					}
				}
			}

			return convertView;
		}
	}

	/**
	 * Holds the four child views of a grid cell in the convertView tag, so recycled cells skip
	 * findViewById.
	 */
	private class ViewHolder {
		ImageView imageview;
		ImageView ivDaRen;
		TextView strokeTV;
		LinearLayout ll;
	}

}
