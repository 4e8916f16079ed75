/*
 * Shows a paged list of message-board posts and loads them from the server with MyTask, an
 * AsyncTask that builds a JSON request off the main thread and turns the reply into TripLog rows
 * in onPostExecute. Fragment arguments choose the mode. With isMy set, one user's posts are
 * requested by offset, and startIndex advances once per row. Otherwise all posts are requested
 * after the id of the last row received (lastTerminalId). A footer view serves as both the
 * load-more button and the status line, while isLoading and isFinished gate further loads.
 * Pull-to-refresh resets the cursors and bumps refreshId, which every task captures when it is
 * built.
 */
package com.miviren.voyager.Fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miviren.voyager.MessageboardInfoActivity;
import com.miviren.voyager.OnthewayApp;
import com.miviren.voyager.R;
import com.miviren.voyager.adapter.MessageBoardAdapter;
import com.miviren.voyager.bean.TripLog;
import com.miviren.voyager.bean.Usermanage;
import com.miviren.voyager.utils.ContastUtil;
import com.miviren.voyager.utils.HttpUtils;
import com.miviren.voyager.view.MyListView;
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

public class MessageboardFragment extends Fragment {
/**
 * Id cursor for the all-posts mode: after each page it holds the messageBoardId of the last parsed
 * row that had one, and it is sent as lastTerminalId on the next request.
 */
private int lastTerminalId = 0;
/**
 * Offset cursor for the isMy mode, moved forward by one for every row added; after two full pages
 * of 10 rows it is 20.
 */
private int startIndex = 0;
/**
 * Page size sent with every request; a reply with fewer rows than this ends paging.
 */
private int length = 10;
/**
 * Set to 1 by pull-to-refresh and never cleared here, so from then on each task hides the footer
 * while it runs; onPostExecute shows it again.
 */
private int hideFlag = 0;
private RelativeLayout mFootView;
private TextView mLoadMoreTV;
private ProgressBar mProgressBar;
/**
 * isFinished stops footer clicks from starting tasks once a short or empty page arrives; isLoading
 * blocks a second task while one is running.
 */
private boolean isFinished;
private boolean isLoading;
private int refreshId;// 每次下拉刷新加一，旧的任务不再加入结果
private MyListView lvMessageBoard;
public View view;
private MessageBoardAdapter adapter;
ArrayList<TripLog> mListData;

private boolean isMy;
private boolean isFromPersonal;
/**
 * Zero means no user id was passed in the arguments, in which case the isMy request reads it from
 * default shared preferences.
 */
private int userid;
private int mePublish;

@Override
public void onAttach(Activity activity) {
	super.onAttach(activity);
	View title_navImage=	activity.findViewById(R.id.tvJilu);
	title_navImage=	getActivity().findViewById(R.id.tvJilu);
}
@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
	view = inflater.inflate(R.layout.messageboard, container, false);
	mListData = new ArrayList<>();

	lvMessageBoard = (MyListView) view.findViewById(R.id.lvMessageBoard);
	mFootView = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.refresh_footer,null);
	mLoadMoreTV = (TextView) mFootView.findViewById(R.id.loadmore);
	mProgressBar = (ProgressBar) mFootView.findViewById(R.id.progress);
	
	// getArguments() must be non-null here, so the fragment has to be created with a Bundle;
	// mePublish is only passed on to the adapter.
	isMy=getArguments().getBoolean("isMy");
    isFromPersonal=getArguments().getBoolean("isFromPersonal");
    userid=getArguments().getInt("userid", 0);
    mePublish=getArguments().getInt("mePublish");
	mFootView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!isFinished && !isLoading)
                new MyTask().execute("");
        }
    });

    // Pull-to-refresh resets both paging cursors and the finished flag, then reloads from the
    // first page. The list is cleared before the new rows arrive, and a task started before the
    // refresh drops its reply.
    lvMessageBoard.setonRefreshListener(new MyListView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            mListData.clear();
            adapter.notifyDataSetChanged();
            isFinished = false;
            lastTerminalId = 0;
            
            startIndex = 0;
            length = 10;
            hideFlag = 1;
            refreshId++;
            new MyTask().execute("");
        }
    });
	// One placeholder drawable covers loading, empty URI and failure, and images are cached in
	// memory and on disk; it is built before the adapter, which takes it.
	options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.loading_pic)
			.showImageForEmptyUri(R.drawable.loading_pic)
			.showImageOnFail(R.drawable.loading_pic).cacheInMemory(true)
			.cacheOnDisc(true).considerExifParams(true).build();
	ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	adapter = new MessageBoardAdapter(getActivity(), lvMessageBoard, mListData, options,
			animateFirstListener,mePublish);
	
	// Added before setAdapter, which older Android versions require for footer views.
	lvMessageBoard.addFooterView(mFootView);
	lvMessageBoard.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent,
				View itemView, int position, long id) {
			Intent intent = new Intent(getActivity(),
					MessageboardInfoActivity.class);
			try {
				// List positions are one ahead of mListData indices, hence position - 1; if that
				// index falls outside the list, the exception is caught and the activity still
				// starts, without the TripLog extra.
				intent.putExtra("TripLog", mListData.get(position-1));
			} catch (Exception e) {
				e.printStackTrace();
			}
			startActivity(intent);
			adapter.notifyDataSetChanged();
		}
	});
	
	lvMessageBoard.setAdapter(adapter);
	// First page load, on the same path that later footer clicks take.
	new MyTask().execute("");
	return view;
}
@Override
public void onActivityCreated(Bundle savedInstanceState) {
	super.onActivityCreated(savedInstanceState);
	DisplayMetrics displayMetrics = new DisplayMetrics();
	// Publishes screen density and pixel width and height into static fields of OnthewayApp for
	// use elsewhere.
	DisplayMetrics dm = getResources().getDisplayMetrics();
	OnthewayApp.density = dm.density;
	getActivity().getWindowManager().getDefaultDisplay()
			.getMetrics(dm);
	OnthewayApp.width = dm.widthPixels;
	OnthewayApp.height = dm.heightPixels;
}

DisplayImageOptions options;

private static class AnimateFirstDisplayListener extends
		SimpleImageLoadingListener {

	/**
	 * Static, so every listener instance shares it and it lasts for the life of the process; the
	 * synchronized wrapper guards adds and lookups made from image-loader callbacks.
	 */
	static final List<String> displayedImages = Collections
			.synchronizedList(new LinkedList<String>());

	@Override
	public void onLoadingComplete(String imageUri, View view,
			Bitmap loadedImage) {
		if (loadedImage != null) {
			ImageView imageView = (ImageView) view;
			// A URI fades in over 500 ms only on its first completed load; later loads of the same
			// URI, such as after scrolling back, show at once.
			boolean firstDisplay = !displayedImages.contains(imageUri);
			if (firstDisplay) {
				FadeInBitmapDisplayer.animate(imageView, 500);
				displayedImages.add(imageUri);
			}
		}
	}
}

@Override
public void onResume() {
	super.onResume();
}
//获取数据的异步任务
class MyTask extends AsyncTask<String, String, String>{
	/**
	 * Captures the refresh generation when the task is constructed; onPostExecute compares it with
	 * refreshId.
	 */
	private final int id = refreshId;
	@Override
	protected void onPreExecute(){
		super.onPreExecute();
		// Runs on the main thread before the request: it shows the spinner, sets the loading text
		// and marks a load as running.
		mProgressBar.setVisibility(View.VISIBLE);
		if(hideFlag == 1)
		mFootView.setVisibility(View.GONE);
		mLoadMoreTV.setText(R.string.jiazaizhong);
		isLoading = true;
	}
	@Override
	protected String doInBackground(String... params) {
		String result = null;
		JSONObject json = new JSONObject();
		try {
			// A JSONException while building the request leaves result null, which onPostExecute
			// treats as a failed load.
			if(isMy){
				json.put("startIndex", startIndex);
				json.put("length", length);
				if(userid==0){
					// Resolved once and stored in the field, so later pages reuse it; if the
					// preference is also missing, 0 is sent.
					SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(lvMessageBoard.getContext().getApplicationContext());
					userid = sp.getInt(ContastUtil.userManageId, 0);
				}
				json.put("requestUserId", userid);
				json.put("userId", userid);
				result = HttpUtils.getResult(lvMessageBoard.getContext(), "findMessageContentByUser.action", json);
			}else{
				json.put("lastTerminalId", lastTerminalId);
				json.put("length", length);
				result = HttpUtils.getResult(lvMessageBoard.getContext(), "foundAllMessage.action", json);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		return result;
	}
	
	@SuppressLint("ResourceAsColor") @Override 
	protected void onPostExecute(String result){
		super.onPostExecute(result);
		// A refresh happened after this task was built and already cleared the list, so these rows
		// are dropped without touching the footer or isLoading.
		if (id != refreshId) {
			return;
		}
		lvMessageBoard.onRefreshComplete();
		mProgressBar.setVisibility(View.GONE);
		mFootView.setVisibility(View.VISIBLE);
		isLoading = false;
		System.out.println("result......"+result);
		
		// A null or empty reply leaves the list as it is and shows the failure text; isFinished
		// stays false, so a footer click retries the same page.
		if("".equals(result)||result==null){
			mLoadMoreTV.setText(R.string.jiazaishibeidianjichongxinjiazai);
			return;
		}
		try {
			JSONObject obj = new JSONObject(result);
			if(obj.getInt("error") == 0){
				mLoadMoreTV.setText(R.string.jiazaigengduo);
				JSONArray array = obj.getJSONArray("list");
				// An empty first page, when not opened from the personal screen, ends paging and
				// shows an empty-list message in black instead of the load-more text.
				if(array.length() == 0 && mListData.size()==0&&!isFromPersonal){
					isFinished = true;
					mLoadMoreTV.setTextColor(mLoadMoreTV.getResources().getColor(R.color.black));
					mLoadMoreTV.setText("亲,赶快去提交留言吧！");
					return;
				}
				// A short page is the last one: with length 10, a reply of 7 rows sets isFinished
				// and hides the footer, while a reply of exactly 10 keeps paging open even if
				// nothing follows.
				if(array.length() < length){
					isFinished = true;
					mFootView.setVisibility(View.GONE);
				}
				for (int i = 0; i < array.length(); i++) {
					TripLog tl = new TripLog();
					tl.photos = new ArrayList<String>();
					JSONObject json = array.getJSONObject(i);
					// Each key is copied only when present, so absent keys leave the Usermanage
					// defaults.
					if(json.has("user")){
						JSONObject jsonUser = json.getJSONObject("user");
						Usermanage user = new Usermanage();
						if(jsonUser.has("birthday"))
							user.birthday = jsonUser.getString("birthday");
						if(jsonUser.has("sex"))
							user.sex = jsonUser.getInt("sex");
						if(jsonUser.has("totalTravelNum"))
							user.totalTravelNum = jsonUser.getInt("totalTravelNum");
						if(jsonUser.has("totalCommentNum"))
							user.totalCommentNum = jsonUser.getInt("totalCommentNum");
						if(jsonUser.has("totalLikeNum"))
							user.totalLikeNum = jsonUser.getInt("totalLikeNum");
						if(jsonUser.has("totalPlanNum"))
							user.totalPlanNum = jsonUser.getInt("totalPlanNum");
						if(jsonUser.has("fansNum"))
							user.fansNum = jsonUser.getInt("fansNum");
						if(jsonUser.has("mileageNum"))
							user.mileageNum = jsonUser.getInt("mileageNum");
						if(jsonUser.has("nickName"))
							user.nickName = jsonUser.getString("nickName");
						if(jsonUser.has("userId"))
							user.id = jsonUser.getInt("userId");
						if(jsonUser.has("age"))
							user.age = jsonUser.getInt("age");
						if(jsonUser.has("userLevel"))
							user.userLevel = jsonUser.getInt("userLevel");
						if(jsonUser.has("userStatus"))
							user.state = jsonUser.getInt("userStatus");
						if(jsonUser.has("longitude"))
							user.longitude = jsonUser.getDouble("longitude");
						if(jsonUser.has("latitude"))
							user.latitude = jsonUser.getDouble("latitude");
						if(jsonUser.has("photoUrl"))
							user.photoUrl = jsonUser.getString("photoUrl");
						if(jsonUser.has("attentionNum"))
							user.attentionNum = jsonUser.getInt("attentionNum");
						if(jsonUser.has("totalBrowsedNum"))
							user.totalBrowsedNum = jsonUser.getInt("totalBrowsedNum");
						if(jsonUser.has("lastUpdateMileage"))
							user.lastUpdateMileage = jsonUser.getString("lastUpdateMileage");
						tl.user = user;
					}
					if(json.has("messageBoard")){
						JSONObject jsonUser = json.getJSONObject("messageBoard");
						if(jsonUser.has("commentsNum"))
							tl.commentNum = jsonUser.getInt("commentsNum");
						if(jsonUser.has("content"))
							tl.logContent= jsonUser.getString("content");
						if(jsonUser.has("likeNum"))
							tl.likeNum = jsonUser.getInt("likeNum");
						if(jsonUser.has("state"))
							tl.type = jsonUser.getInt("state");
						if(jsonUser.has("messageBoardId")){
							tl.id = jsonUser.getInt("messageBoardId");
							// Updated row by row, so after the loop it holds the last row's id,
							// the cursor for the next page.
							lastTerminalId = tl.id;
						}
						if(jsonUser.has("postTime"))
							tl.publishTime= jsonUser.getString("postTime");
						if(jsonUser.has("imageUrls")){
							JSONArray logAnnexs=jsonUser.getJSONArray("imageUrls"); 
							for (int j = 0; j < logAnnexs.length(); j++) {
								String url = logAnnexs.getString(j);
								tl.photos.add(url);
							}
						}
					}
					
					//更新startIndex
					if(isMy){
						startIndex++;
					}
					mListData.add(tl);
				}
				// One adapter refresh for the whole page.
				adapter.notifyDataSetChanged();
			}else{
				// Non-zero error code: nothing is added and the footer shows the failure text, so
				// a click retries.
				mLoadMoreTV.setText(R.string.jiazaishibeidianjichongxinjiazai);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
	}
	
}
}
