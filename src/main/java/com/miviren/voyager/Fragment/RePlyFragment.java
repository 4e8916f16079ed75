/*
 * Shows a list of reply entries fetched from findMessageCommentsReply.action. onCreateView sets up
 * the list with a footer status view and starts one MyTask. That task posts startIndex and length
 * off the main thread, and its onPostExecute parses the comment array into TripLog rows. Each row
 * carries a user, a post, a reply and a source comment with its poster. Tapping a row opens
 * MessageboardInfoActivity with that TripLog.
 */
package com.miviren.voyager.Fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miviren.voyager.MessageboardInfoActivity;
import com.miviren.voyager.R;
import com.miviren.voyager.adapter.RePlyAdapter;
import com.miviren.voyager.bean.Reply;
import com.miviren.voyager.bean.TripLog;
import com.miviren.voyager.bean.Usermanage;
import com.miviren.voyager.utils.HttpUtils;
import com.miviren.voyager.view.MyListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RePlyFragment extends Fragment {
private int lastTerminalId = 0;
/**
 * Offset and page size sent with the request; onPostExecute compares the row count with length to
 * decide whether paging has ended.
 */
private int startIndex = 0;
private int length = 10;
private RelativeLayout mFootView;
private TextView mLoadMoreTV;
private ProgressBar mProgressBar;
private boolean isFinished;
private boolean isLoading;
private MyListView lvList;
private View view;
private RePlyAdapter adapter;
ArrayList<TripLog> mListData;

private boolean isMy;
@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
	view = inflater.inflate(R.layout.replyme, container, false);
	lvList = (MyListView) view.findViewById(R.id.lvListX);
	mFootView = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.refresh_footer,null);
	mLoadMoreTV = (TextView) mFootView.findViewById(R.id.loadmore);
	mProgressBar = (ProgressBar) mFootView.findViewById(R.id.progress);
	
	lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent,
				View itemView, int position, long id) {
			// Ignores taps while the list is empty; positions are one ahead of mListData indices,
			// so position - 1 selects the row.
			if(mListData.size()>0){
				Intent intent = new Intent(getActivity(),
						MessageboardInfoActivity.class);
				intent.putExtra("TripLog", mListData.get(position-1));
				startActivity(intent);
			}
		}
	});
	// Created after the click listener is set, but before any click can arrive, so the listener
	// always reads an initialized list.
	mListData = new ArrayList<TripLog>();
    adapter = new RePlyAdapter(getActivity(), lvList, mListData);
	// Added before setAdapter, which older Android versions require for footer views.
	lvList.addFooterView(mFootView);
	lvList.setAdapter(adapter);
	// The only load this class starts.
	new MyTask().execute("");
	return view;
}
//获取数据的异步任务
class MyTask extends AsyncTask<String, String, String>{
	@Override
	protected void onPreExecute(){
		super.onPreExecute();
		mProgressBar.setVisibility(View.VISIBLE);
		mLoadMoreTV.setText(R.string.jiazaizhong);
		isLoading = true;
	}
	@Override
	protected String doInBackground(String... params) {
		String result = null;
		JSONObject json = new JSONObject();
		try {
			json.put("startIndex", startIndex);
			json.put("length", length);
			// getActivity() is read on the worker thread; a JSONException leaves result null.
			result = HttpUtils.getResult(getActivity(), "findMessageCommentsReply.action", json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		return result;
	}
	
	@SuppressLint("ResourceAsColor") @Override 
	protected void onPostExecute(String result){
		super.onPostExecute(result);
		mProgressBar.setVisibility(View.GONE);
		isLoading = false;
		
		try {
			// A null or empty reply, or a non-zero error code, changes nothing but the spinner and
			// isLoading.
			if(!"".equals(result) && result != null){
				JSONObject obj = new JSONObject(result);
				if(obj.getInt("error") == 0){
					JSONArray array = obj.getJSONArray("comment");
					// An empty first page ends paging and shows a no-entries message in the footer
					// instead of the loading text.
					if(array.length() == 0 && mListData.size()==0){
						isFinished = true;
						mLoadMoreTV.setTextColor(R.color.black);
						mLoadMoreTV.setText("亲,暂时没有人回复你的留言！");
						return;
					}
					for (int i = 0; i < array.length(); i++) {
						// Checked on each pass but depends only on the page size: fewer rows than
						// length, such as 4 of 10, marks the last page and hides the footer.
						if(array.length() < length){
							isFinished = true;
							mFootView.setVisibility(View.GONE);
						}
						TripLog tl = new TripLog();
						tl.photos = new ArrayList<String>();
						JSONObject json = array.getJSONObject(i);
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
						// Same post fields as the message-board list except state; the id is only
						// stored, not used as a paging cursor.
						if(json.has("messageBoard")){
							JSONObject jsonUser = json.getJSONObject("messageBoard");
							if(jsonUser.has("commentsNum"))
								tl.commentNum = jsonUser.getInt("commentsNum");
							if(jsonUser.has("content"))
								tl.logContent= jsonUser.getString("content");
							if(jsonUser.has("likeNum"))
								tl.likeNum = jsonUser.getInt("likeNum");
							if(jsonUser.has("messageBoardId"))
								tl.id = jsonUser.getInt("messageBoardId");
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
						// reply and src each become a Reply holding only time and content; src
						// also gets a minimal Usermanage from postUser with nickname, id and
						// photo.
						if(json.has("reply")){
							JSONObject jsonUser = json.getJSONObject("reply");
							tl.reply = new Reply();
							if(jsonUser.has("commentTime"))
								tl.reply.commentTime = jsonUser.getString("commentTime");
							if(jsonUser.has("commentContent"))
								tl.reply.commentContent= jsonUser.getString("commentContent");
						}
						if(json.has("src")){
							JSONObject jsonUser = json.getJSONObject("src");
							tl.src = new Reply();
							if(jsonUser.has("commentTime"))
								tl.src.commentTime = jsonUser.getString("commentTime");
							if(jsonUser.has("commentContent"))
								tl.src.commentContent= jsonUser.getString("commentContent");
							if(jsonUser.has("postUser")){
								JSONObject User = jsonUser.getJSONObject("postUser");
								tl.src.user = new Usermanage();
								if(User.has("nickName"))
								tl.src.user.nickName = User.getString("nickName");
								if(User.has("userId"))
								tl.src.user.id = User.getInt("userId");
								if(User.has("photoUrl"))
								tl.src.user.photoUrl = User.getString("photoUrl");
							}
						}
						
						mListData.add(tl);
		                // Hands the same list to the adapter after every row rather than once per
		                // page.
		                adapter.setData(mListData);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
	}
	
}
}
