/*
 * Shows a paged list of users for one user id: either the people following that user or the people
 * that user follows, chosen by the "fans" argument. onCreate reads the arguments and onCreateView
 * inflates the list. onActivityCreated then adds a footer, binds a FansAdapter to the users list
 * and starts the first MyAttentionTask. Each task posts userId, startIndex and length to the
 * server, appends the parsed users and advances startIndex, and clicking the footer fetches the
 * next page. isAttentionLoading and isAttentionFinished, set by the task, decide whether a footer
 * click starts another request.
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
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miviren.voyager.PersonalDataActivity;
import com.miviren.voyager.R;
import com.miviren.voyager.adapter.FansAdapter;
import com.miviren.voyager.bean.Usermanage;
import com.miviren.voyager.utils.HttpUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FansFragment extends Fragment {
	private ListView lvFans;
	/**
	 * Page size sent with each request; a reply with fewer entries than this marks the list as
	 * complete.
	 */
	private final int length=18;
	private int userid;
	private boolean isFans;
	private View view;
	private boolean isAttentionLoading;
	private boolean isAttentionFinished;		
	/**
	 * Offset of the next page, advanced by the number of users each successful reply returns, e.g.
	 * 0, then 18, then 36.
	 */
	private int startIndex;
	private int lastTerminalId=0;
	private RelativeLayout mFootView;
	private TextView		mLoadMoreTV;
	private ProgressBar 		mProgressBar;
	private FansAdapter mAttentionadapter;
	/**
	 * Backing list shared with the adapter and with the item click handler; it is created in
	 * onActivityCreated, so row clicks rely on that having run.
	 */
	private ArrayList<Usermanage> users;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fans, container, false);
		lvFans= (ListView) view.findViewById(R.id.lvFans);
		lvFans.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the clicked row position, used directly as an index into users; the
				// chosen Usermanage is passed as an extra together with the "from" marker.
				Intent intent=new Intent(getActivity(),PersonalDataActivity.class);
				intent.putExtra("from", "guanzhu");
				Usermanage user=users.get(arg2);
				intent.putExtra("user", user);
				startActivity(intent);
			}
			
		});
		return view;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments bundle must be set, since it is read without a null check; a missing key
		// yields 0 or false.
		userid=getArguments().getInt("userid");
		isFans=getArguments().getBoolean("fans");
		
	}
	
	/**
	 * Sets the list's layout height to the sum of every row's measured height plus the dividers
	 * between rows, so all rows are shown at full height, e.g. three 100 px rows with a 2 px
	 * divider give 300 + 2 × 2 = 304 px.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
	    // 获取ListView对应的Adapter
	    ListAdapter listAdapter = listView.getAdapter();
	    if (listAdapter == null) {
	        return;
	    }

	    int totalHeight = 0;
	    for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
	        View listItem = listAdapter.getView(i, null, listView);
	        // A spec of 0 is MeasureSpec.UNSPECIFIED, so each row reports its natural height.
	        listItem.measure(0, 0); // 计算子项View 的宽高
	        
	        totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
	    }

	    ViewGroup.LayoutParams params = listView.getLayoutParams();
	    params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
	    // listView.getDividerHeight()获取子项间分隔符占用的高度
	    // params.height最后得到整个ListView完整显示需要的高度
	    listView.setLayoutParams(params);
	}
	 
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mFootView = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.refresh_footer, null);
		mLoadMoreTV = (TextView) mFootView.findViewById(R.id.loadmore);
		mProgressBar = (ProgressBar) mFootView.findViewById(R.id.progress);
		// The footer is added before setAdapter below, which older platform versions require for a
		// footer to appear.
		lvFans.addFooterView(mFootView);
		mFootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Both branches apply the same guard and differ only in the request type, so a
				// click while loading or after the last page does nothing.
				if(!isFans){
					if (!isAttentionFinished && !isAttentionLoading) {
						new MyAttentionTask().execute("attention");;
					}
				}else{
					if (!isAttentionFinished && !isAttentionLoading) {
						new MyAttentionTask().execute("fans");
					}
				}
			}
		});
		
		// State is reset here so the list starts empty at offset 0 each time the activity is
		// created.
		users=new ArrayList<Usermanage>();
		startIndex=0;
		isAttentionFinished=false;
		mAttentionadapter=new FansAdapter(view.getContext(),users,lvFans);
		lvFans.setAdapter(mAttentionadapter);
		
		if(isFans){
			new MyAttentionTask().execute("fans");
		}else{
			new MyAttentionTask().execute("attention");
		}
		
		
	}
	
	class MyAttentionTask extends AsyncTask<String, String, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before the request, so isAttentionLoading is already true when
			// a second footer click arrives.
			mProgressBar.setVisibility(View.VISIBLE);
			mLoadMoreTV.setText(R.string.jiazaizhong);
			isAttentionLoading = true;	
		}

		@Override
		protected String doInBackground(String... params) {
			
			// result stays null if building the request body throws, and onPostExecute treats that
			// like a failed load.
			String result=null;
			JSONObject json=new JSONObject();
			try {
				json.put("userId", userid);
				json.put("startIndex", startIndex);
				json.put("length", length);
				// params[0] picks the endpoint: "fans" queries followers, and any other value
				// queries followed users.
				if(params[0].equals("fans")){
					result=HttpUtils.getResult(getActivity(), "findMyFans.action", json);
				}else{
					result=HttpUtils.getResult(getActivity(), "myAttention.action", json);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mProgressBar.setVisibility(View.GONE);
			isAttentionLoading = false;		
			
			System.out.println(" result fansssssssssss: "+result);
			// A null or empty reply, or an error code other than 0, leaves the list unchanged and
			// shows the retry text so the footer can be clicked again.
			if(!"".equals(result)&&result!=null){
				try {
					JSONObject obj=new JSONObject(result);
					int error=obj.getInt("error");
					if(error==0){
						mLoadMoreTV.setText(R.string.jiazaigengduo);
						JSONArray array=obj.getJSONArray("user");
						// A short page means there is no more data: with 40 users the replies hold
						// 18, 18 and 4, and the third sets isAttentionFinished, which blocks
						// further footer loads.
						if(array.length()<length){
							isAttentionFinished = true;	
							mLoadMoreTV.setText(R.string.jiazaiwanbi);
						}
						for (int i = 0; i < array.length(); i++) {
							Usermanage user=new Usermanage();
							JSONObject json=array.getJSONObject(i);
							// Every field is optional in the reply; absent keys leave the
							// Usermanage defaults in place.
							if (json.has("sex")) {
								user.sex=json.getInt("sex");
							}
							if (json.has("motto")) {
								user.motto=json.getString("motto");
							}
							if (json.has("nickName")) {
								user.nickName=json.getString("nickName");
							}
							if (json.has("userId")) {
								user.id=json.getInt("userId");
							}
							if (json.has("longitude")) {
								user.longitude=json.getDouble("longitude");
							}
							if (json.has("fansNum")) {
								user.fansNum=json.getInt("fansNum");
							}
							if (json.has("latitude")) {
								user.latitude=json.getDouble("latitude");
							}
							if (json.has("mileageNum")) {
								user.mileageNum=json.getDouble("mileageNum");
							}
							if (json.has("attentionNum")) {
								user.attentionNum=json.getInt("attentionNum");
							}
							if (json.has("lastUpdateMileage")) {
								user.lastUpdateMileage=json.getString("lastUpdateMileage");
							}
							if (json.has("city")) {
								user.city=json.getString("city");
							}
							if (json.has("birthday")) {
								user.birthday=json.getString("birthday");
							}
							if (json.has("photoUrl")) {
								user.photoUrl=json.getString("photoUrl");
							}
							users.add(user);
						}
						// startIndex moves by the count actually returned, keeping the next
						// request aligned with what was appended.
						startIndex=startIndex+array.length();
						mAttentionadapter.setData(users);
						mAttentionadapter.notifyDataSetChanged();
					}else{
						mLoadMoreTV.setText(R.string.jiazaishibeidianjichongxinjiazai);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				mLoadMoreTV.setText(R.string.jiazaishibeidianjichongxinjiazai);
			}
		}
		
	}

	
}
