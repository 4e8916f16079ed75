/*
 * Shows a paged grid of recommended users that can be filtered by sex, and opens a user's profile
 * when a cell is tapped. Each page is fetched by a DarenTask, which posts startIndex, length and
 * sex to the server and appends the parsed users to the shared users list that ImageAdapter
 * renders. The "load more" text advances startIndex before fetching. A filter choice in the popup
 * resets paging, clears the list and bumps filterId, so results from tasks started under an older
 * filter are dropped. The progress dialog is shown when a task starts and hidden when the task for
 * the current filter finishes or is cancelled.
 */
package com.miviren.voyager;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miviren.voyager.bean.Usermanage;
import com.miviren.voyager.utils.AsyncImageLoader;
import com.miviren.voyager.utils.HttpUtils;
import com.miviren.voyager.utils.ImageUtil;
import com.miviren.voyager.view.CircleImage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DarenActivity extends BaseActivity1{

	/**
	 * Shown by every task's onPreExecute and by the filter clicks; it is dismissed only by a task
	 * whose id matches filterId, or by onCancelled.
	 */
	private ProgressDialog mProgressDialog;
	private ImageAdapter adapter;
	private GridView mGridView;
	/**
	 * Shared by the adapter, the item click handler and every task. It grows by one page per
	 * successful load and is cleared on each filter change.
	 */
	private ArrayList<Usermanage> users;
	/**
	 * Offset of the page being requested; length is the page size, and sex is the filter value
	 * sent to the server (0, 1 or 2, with 2 as the starting value).
	 */
	private int startIndex = 0;
	private int length = 21;
	private int sex = 2;
	private ImageView backImageView,selectImageView;
	private PopupWindow popupWindow;
	/**
	 * Holds only the task started in onCreate, so onDestroy cancels that one alone.
	 */
	private DarenTask mTask;
	private int filterId;// 每次筛选加一，旧筛选的任务不再加入结果
	private RelativeLayout mainLayout;
	private TextView titleTextView,loadMoreTextView;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_daren);
		mGridView = (GridView) findViewById(R.id.daren_list);
		backImageView = (ImageView) findViewById(R.id.ivBack);
		selectImageView = (ImageView) findViewById(R.id.select);
		mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
		titleTextView = (TextView) findViewById(R.id.title);
		loadMoreTextView = (TextView) findViewById(R.id.loading_more);
		// The title view keeps its layout text unless the extras carry a "title" key.
		if (getIntent().getExtras().containsKey("title")) {
			String title = getIntent().getStringExtra("title");
			titleTextView.setText(title);
		}
		users = new ArrayList<Usermanage>();
		mProgressDialog = new ProgressDialog(DarenActivity.this);
		mProgressDialog.setMessage("数据加载中...");
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(true);

		backImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				DarenActivity.this.finish();
			}
		});

		selectImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showPopWindow();
			}
		});

		loadMoreTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The offset moves before the request is sent. If the page fails, onPostExecute
				// moves it back, e.g. 0 → 21 on click, then back to 0 on failure.
				startIndex += length;
				new DarenTask().execute();
			}
		});

		adapter = new ImageAdapter(DarenActivity.this,mGridView);
		mGridView.setAdapter(adapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Intent intent= new Intent(DarenActivity.this,PersonalDataActivity.class);
				// Stops a tap from indexing past the list, for example while a filter change has
				// just emptied it.
				if (users.size()>position) {
					Usermanage user = users.get(position);
					intent.putExtra("user", user);
					startActivity(intent);
				}
			}
		});
		// The first page is requested with startIndex 0 and sex 2.
		mTask=new DarenTask();
		mTask.execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling routes the task to onCancelled, which dismisses the dialog, instead of
		// onPostExecute.
		if (mTask!=null) {
			mTask.cancel(true);
		}
	}

	/**
	 * Builds a fresh popup on every call. The girl, boy and all options each restart paging under
	 * a new filter, and cancel only closes the popup.
	 */
	private void showPopWindow() {
		LinearLayout popLinearLayout = (LinearLayout)LayoutInflater.from(DarenActivity.this).inflate(R.layout.select_pop_layout, null);
		LinearLayout grilLayout = (LinearLayout) popLinearLayout.findViewById(R.id.gril);
		LinearLayout boyLayout = (LinearLayout) popLinearLayout.findViewById(R.id.boy);
		LinearLayout allLayout = (LinearLayout) popLinearLayout.findViewById(R.id.all);
		Button cancleButton = (Button) popLinearLayout.findViewById(R.id.cancle);

		grilLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The order matters here. filterId is incremented before the new DarenTask is
				// constructed, so the new task captures the new id while any task still in flight
				// keeps the old one and discards its result. The list is cleared so the new filter
				// starts from an empty grid.
				sex = 0;
				startIndex = 0;
				filterId++;
				users.clear();
				popupWindow.dismiss();
				mProgressDialog.show();
				new DarenTask().execute();
			}
		});

		boyLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				sex = 1;
				startIndex = 0;
				filterId++;
				users.clear();
				popupWindow.dismiss();
				mProgressDialog.show();
				new DarenTask().execute();
			}
		});

		allLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				sex = 2;
				startIndex = 0;
				filterId++;
				users.clear();
				popupWindow.dismiss();
				mProgressDialog.show();
				new DarenTask().execute();
			}
		});

		cancleButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				popupWindow.dismiss();
			}
		});
		popupWindow = new PopupWindow(popLinearLayout,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// A background drawable is set so that touches outside the popup, and the back key,
		// dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAtLocation(mainLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	private class DarenTask extends AsyncTask<String, String, String>{
		/**
		 * This initializer runs when the task object is constructed, so id is the filterId current
		 * at the moment of construction, not at execution.
		 */
		private final int id = filterId;
		@Override
		protected void onPreExecute() {
			mProgressDialog.show();
		}
		@Override
		protected String doInBackground(String... arg0) {
			// On a JSONException the result stays null, which onPostExecute treats as a failed
			// load.
			JSONObject json =new JSONObject();
			String result = null;
			try {
				json.put("startIndex", startIndex);
				json.put("length", length);
				json.put("sex", sex);
				result = HttpUtils.getResult(DarenActivity.this, "findRecommendV3.action", json);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			// A stale task returns before dismissing the dialog, leaving the dialog for the task
			// of the current filter to close.
			if (id != filterId) {
				return;
			}
			// Any exception from dismiss is only logged, so parsing still goes ahead.
			try {
				mProgressDialog.dismiss();
			}catch(Exception e){
				e.printStackTrace();
			}
			boolean loaded = false;
			// A null or empty response counts as a failure and triggers the offset rollback below.
			if (!"".equals(result) && result != null) {
				try {
					JSONObject obj = new JSONObject(result);
					Log.e("REM", obj.toString());
					// Users are parsed only when "error" is 0. A key missing from an entry leaves
					// that Usermanage field at its default.
					if (obj.getInt("error")== 0) {
						JSONArray array = obj.getJSONArray("user");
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
							if (json.has("totalPlanNum")) {
								user.totalPlanNum = json
										.getInt("totalPlanNum");
							}
							if (json.has("totalTravelNum")) {
								user.totalTravelNum = json
										.getInt("totalTravelNum");
							}
							if (json.has("totalLeaveMessageNum")) {
								user.totalLeaveMessageNum = json
										.getInt("totalLeaveMessageNum");
							}
							if (json.has("totalLikeNum")) {
								user.totalLikeNum = json
										.getInt("totalLikeNum");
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

							//增加年龄
							if (json.has("age")) {
								user.age = json.getInt("age");
							}
							//增加浏览量
							if (json.has("totalBrowsedNum")) {
								user.totalBrowsedNum = json.getInt("totalBrowsedNum");
							}

							// Appending keeps pages in request order, so a grid position maps
							// directly to a list index.
							users.add(user);
						}
						adapter.notifyDataSetChanged();
						loaded = true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// A failed page undoes the advance from the load-more click, floored at 0, e.g. 42 →
			// 21, or 0 stays 0.
			if (!loaded) {
				startIndex = Math.max(0, startIndex - length);
			}
		}
		
		@Override
		protected void onCancelled() {
			try {
				mProgressDialog.dismiss();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Reads the activity's users list directly, so it only needs notifyDataSetChanged after the
	 * list changes.
	 */
	public class ImageAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
		AsyncImageLoader loader;
		AsyncImageLoader.Callback callback;

		public ImageAdapter(Context context,final GridView gv) {
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			loader = new AsyncImageLoader();
			callback = new AsyncImageLoader.Callback() {
				
				@Override
				public void imageLoaded(String path, Bitmap bitmap) {
					// A cell is found by the image path stored as its tag. If a recycled cell now
					// shows another URL, it is no longer found and is not overwritten.
					ImageView iv = (ImageView) gv.findViewWithTag(path);
					// The bitmap is scaled to a square of 80 × density pixels, e.g. 160 × 160 at
					// density 2.
					Bitmap zoomBitmap = ImageUtil.zoomBitmap(bitmap, (int)(80*OnthewayApp.density), (int)(80*OnthewayApp.density));
					if (iv != null) {
						iv.setImageBitmap(zoomBitmap);
					}
				}
			};
		}

		@Override
		public int getCount() {
			return users.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the user; callers read users directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			System.out.println("daren"+position);
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_daren, null);
				holder.imageview = (CircleImage)convertView.findViewById(R.id.photo);
				holder.ageTextView = (TextView) convertView.findViewById(R.id.age);
				holder.nameTextView = (TextView) convertView.findViewById(R.id.name);
				holder.mottoTextView = (TextView) convertView.findViewById(R.id.motto);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			// An empty list leaves recycled views with their old content.
			if (users.size()>0) {
				Usermanage user = users.get(position);
				// The tag is set before loading so the load callback can locate this view by path.
				holder.imageview.setTag(user.photoUrl);
				if (user.photoUrl == null||user.photoUrl.equals("")) {
					holder.imageview.setImageResource(R.drawable.ic_photo);
				}else {
					// A non-null bitmap is used at once. Otherwise the placeholder stays until the
					// callback finds a view tagged with this path.
					Bitmap bm = loader.loadImage(user.photoUrl, callback);
					if (bm != null) {
						Bitmap zoomBitmap = ImageUtil.zoomBitmap(bm, (int)(80*OnthewayApp.density), (int)(80*OnthewayApp.density));
						holder.imageview.setImageBitmap(zoomBitmap);
					}else {
						holder.imageview.setImageResource(R.drawable.ic_photo);
					}
				}

				int sex = user.sex;
				// Only sex 0 gets the girl background; any other value, including an unset
				// default, gets the boy background.
				if (sex ==0){
					holder.ageTextView.setBackgroundResource(R.drawable.ic_girl);
				}else{
					holder.ageTextView.setBackgroundResource(R.drawable.ic_boy);
				}
				int age = user.age;
					// Ages of 100 and over are shown as "99", keeping the label to two digits.
					if (age>=100) {
						holder.ageTextView.setText("99");
					}else{
						holder.ageTextView.setText(age+"");
					}
				holder.nameTextView.setText(user.nickName);
				holder.mottoTextView.setText(user.motto);
			}
			return convertView;
		}
		
		
		
		
	}
	/**
	 * Caches the four views of a cell so recycled rows skip findViewById.
	 */
	private class ViewHolder{
		CircleImage imageview;
		TextView ageTextView;
		TextView nameTextView;
		TextView mottoTextView;
	}

}
