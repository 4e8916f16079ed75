/*
 * Shows another user's profile and one of their journeys, with its trip logs, and lets the viewer
 * follow, unfollow or message that user. onCreate builds the avatar callback and the views, takes
 * the Usermanage from the intent, and then starts tasks that load the profile, load the journey
 * and its logs, record the visit and, when the network is available, fetch the follow
 * relationship. Each AsyncTask posts JSON to an endpoint through HttpUtils.getResult. On the UI
 * thread it reads an "error" field, where 0 means success, and only then writes into the shared
 * user object, relationShip, mListData and the header views. The signed-in user's id is read from
 * default SharedPreferences under ContastUtil.userManageId each time it is needed.
 */
package com.miviren.voyager;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.miviren.voyager.adapter.AddPlanFinishAdapter;
import com.miviren.voyager.adapter.LogInfoAdapter;
import com.miviren.voyager.bean.FootPrint;
import com.miviren.voyager.bean.Same;
import com.miviren.voyager.bean.TripLog;
import com.miviren.voyager.bean.Usermanage;
import com.miviren.voyager.utils.AsyncImageLoader;
import com.miviren.voyager.utils.ContastUtil;
import com.miviren.voyager.utils.HttpUtils;
import com.miviren.voyager.utils.ImageHelper;
import com.miviren.voyager.utils.ImageUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FootInfoActivity extends BaseActivity1 {
        private ImageView ivBack;
		private AsyncImageLoader loader;
		private TextView tvName;
		private TextView etEndress;
		private TextView tvTime;
		private TextView tvPrint;
		private ListView lvInfo;
		private TextView tvLogJuLi;
		private TextView tvLogXingCheng;
		private GridView gvLogInfo;
		/**
		 * Rebuilt from each successful MyTask response; holds the journey's start date code,
		 * addresses, distance, comment, travel form and tags.
		 */
		FootPrint footprint;
		AddPlanFinishAdapter adapter;
		private ImageView ivHeadImg;
		private TextView tvZongLiCheng;
		private TextView tvSignature;
		private TextView tvZan;
		private TextView tvBrowsedNum;
		private TextView ivSex;
		/**
		 * Backs lvInfo and holds a reference to mListData, so clearing or filling that list in
		 * MyTask changes what the adapter shows once it is notified.
		 */
		LogInfoAdapter mAdapter;
		/**
		 * Optional "title" extra; when non-empty it is shown in tvNickName instead of the user's
		 * nickname.
		 */
		private String title;
		/**
		 * Trip logs on screen; MyTask empties it before each request and refills it from the
		 * response, so it only ever holds the latest page.
		 */
		private ArrayList<TripLog> mListData;
		private RelativeLayout mFootView;
		/**
		 * Paging cursor sent as "lastTerminalId"; it starts at 0 and nothing in this class changes
		 * it, so every MyTask request asks for the first page.
		 */
		private int lastTerminalId = 0;
		/**
		 * Page size sent to the server; a response with fewer logs than this marks the list as
		 * finished.
		 */
		private final int length = 18;
		ProgressBar mProgressBar;
		/**
		 * Set to true when MyTask receives fewer than length logs, and set to false again after a
		 * successful profile load.
		 */
		private boolean isFinished;
		private AsyncImageLoader.Callback callback;
		private String ZongXingCheng;
		private TextView mLoadMoreTV;
		/**
		 * True from MyTask.onPreExecute until its onPostExecute runs.
		 */
		private boolean isLoading;
		private RelativeLayout rlGuanzhu;
		/**
		 * Profile being viewed, read from the "user" extra in setUpView. MyDataTask overwrites its
		 * fields, the follow tasks adjust fansNum, and the tapped header passes it on to
		 * PersonalDataActivity.
		 */
		private Usermanage user;
		private RelativeLayout rlSiXing;
		private TextView tvTripContent;
		private ImageView ivGuide;
		private LinearLayout llFootHead;
		private TextView tvGuanZhu;
		private ImageView ivAttention;
		ImageView img;
		/**
		 * Relationship code last received from judgeRelationship. It defaults to 0, so a follow
		 * tap made before that response arrives sends an add request.
		 */
		private int relationShip;
		DisplayImageOptions options;
		private TextView tvNickName;
		/**
		 * Shared spinner shown while a follow or unfollow request is running, and dismissed when
		 * its result arrives.
		 */
		private ProgressDialog mDialog;
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.footinfo);
			mListData = new ArrayList<TripLog>();
			mFootView = (RelativeLayout) LayoutInflater.from(this).inflate(
					R.layout.refresh_footer, null);
			mLoadMoreTV = (TextView) mFootView.findViewById(R.id.loadmore);
			mProgressBar = (ProgressBar) mFootView.findViewById(R.id.progress);
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.loading_pic)
					.showImageForEmptyUri(R.drawable.loading_pic)
					.showImageOnFail(R.drawable.loading_pic)
					.cacheInMemory(true)
					.cacheOnDisc(true)
					.considerExifParams(true)
					.build();
			// initData must run before the tasks because MyDataTask hands callback to loader.
			// setUpView must run before them because it reads user from the intent, and user.id is
			// MyDataTask's argument.
			this.initData();
			setUpView();
			// getExtras() is dereferenced directly, so the starting intent is expected to carry
			// extras.
			title=getIntent().getExtras().getString("title");
			new MyDataTask().execute(user.id);
			// The "" argument is ignored; MyTask builds its request from user.journeyId and the
			// paging fields.
			new MyTask().execute("");
			
			new BrowseUserTask().execute("");
			/**
			 * The follow relationship is only requested when the network is available
			 */
			if(HttpUtils.isNetworkAvailable(this)){
			// Without this task relationShip stays 0 and the follow button keeps its layout
			// default appearance.
			new GetRelationShip().execute("");
			}							
		}

		@SuppressLint("ResourceAsColor")
		private void setUpView() {
			// Replaces the loader created in initData; callback does not depend on which loader
			// instance receives it.
			loader = new  AsyncImageLoader();
			
			ivBack = (ImageView) findViewById(R.id.ivback);
			lvInfo=(ListView) findViewById(R.id.lvFootInfo);
			View mHeadView=LayoutInflater.from(this).inflate(R.layout.footinfohead, null);
			
			ivHeadImg = (ImageView) mHeadView.findViewById(R.id.ivHeadImg);
			ivSex=  (TextView) mHeadView.findViewById(R.id.ivSex);
			llFootHead=(LinearLayout) mHeadView.findViewById(R.id.llFootHead);
			tvZan = (TextView)mHeadView. findViewById(R.id.tvZan);
			
			tvTime = (TextView) mHeadView.findViewById(R.id.tvTime);
			
			tvName = (TextView) mHeadView.findViewById(R.id.tvName);
			etEndress = (TextView) mHeadView.findViewById(R.id.etEndress);
			tvPrint = (TextView) mHeadView.findViewById(R.id.tvPrint);
			tvBrowsedNum = (TextView) mHeadView.findViewById(R.id.tvBrowsedNum);
			rlSiXing=(RelativeLayout) mHeadView.findViewById(R.id.rlSiXing);
			tvZongLiCheng = (TextView)mHeadView. findViewById(R.id.tvZongLiCheng);
			tvSignature = (TextView)mHeadView. findViewById(R.id.tvSignature);					
			tvLogXingCheng = (TextView) mHeadView.findViewById(R.id.tvLogXingCheng);
			tvLogJuLi = (TextView) mHeadView.findViewById(R.id.tvLogJuLi);	
			tvTripContent=(TextView) mHeadView.findViewById(R.id.tvTripContent);
										
			rlGuanzhu=(RelativeLayout) mHeadView.findViewById(R.id.rlGuanzhu);
			rlSiXing=(RelativeLayout) mHeadView.findViewById(R.id.rlSiXing);
			tvGuanZhu = (TextView) mHeadView.findViewById(R.id.tvGuanZhu);
			ivAttention = (ImageView) mHeadView.findViewById(R.id.ivAttention);
			
			// Looked up in the activity layout rather than the list header, so it stays visible
			// while the list scrolls.
			tvNickName = (TextView) findViewById(R.id.tvNickName);
			mDialog=new ProgressDialog(this);
			
			gvLogInfo=(GridView) mHeadView.findViewById(R.id.gvLogInfo);
			// The tag grid starts hidden; MyTask only hides it again when a journey has no tags.
			gvLogInfo.setVisibility(View.GONE);
			// Every task reads this object, so it has to be set before any of them runs.
			user=(Usermanage) getIntent().getSerializableExtra("user");
			ivBack.setOnClickListener(new View.OnClickListener() {					
				@Override
				public void onClick(View v) {
						finish();
				}
			});
			rlSiXing.setOnClickListener(new View.OnClickListener() { 	
				@Override
				public void onClick(View v) {
					// A stored id of -1 (absent) or 0 is treated as "not signed in" and sends the
					// viewer to LoginActivity with from = 4.
					SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(FootInfoActivity.this);
					int userId=sp.getInt(ContastUtil.userManageId, -1);
					if(userId==-1||userId==0){
						Intent intent=new Intent(FootInfoActivity.this,LoginActivity.class);	
						intent.putExtra("from", 4);
						startActivity(intent);
					}else{
						// Messaging one's own profile shows a toast instead of opening
						// PrivateLetterDetailActivity.
						if(user.id==userId){
							Toast.makeText(FootInfoActivity.this, R.string.bunenggeizijisixin, 2).show();
						}else{
							Intent intent=new Intent(FootInfoActivity.this,PrivateLetterDetailActivity.class);		
							intent.putExtra("id", user.id);
							intent.putExtra("nickName", user.nickName);
							startActivity(intent);
						}
					}
				}
			});
			rlGuanzhu.setOnClickListener(new View.OnClickListener() { 	
			
			@Override
			public void onClick(View view) {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(FootInfoActivity.this);
			int userId=sp.getInt(ContastUtil.userManageId, -1);
				if(userId==-1||userId==0){
					Intent intent=new Intent(FootInfoActivity.this,LoginActivity.class);	
					intent.putExtra("from", 4);
					startActivity(intent);
					Toast.makeText(FootInfoActivity.this, "\u60a8\u5fc5\u987b\u5148\u767b\u5f55\u624d\u80fd\u8fdb\u884c\u6b64\u64cd\u4f5c", 2000).show();
				}else{
					if(user.id==userId){
						Toast.makeText(FootInfoActivity.this, R.string.bunengjiaguanzhu, 2).show();
					}else{
					// Set before the request is sent, whatever the request's outcome.
					ContastUtil.isGuanzhu = true;
					/**
					 * Not following yet: follow
					 */
					if (relationShip == 0 || relationShip == 1) {
						new AddAttentionTask().execute("");
					/**
					 * Already following: unfollow
					 */
					} else if (relationShip == 3 || relationShip == 2) {
						new DelAttentionTask().execute("");
					}
					}
			}
		}
	});
			llFootHead.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(FootInfoActivity.this,PersonalDataActivity.class);
					intent.putExtra("user", user);
					startActivity(intent);
				}
			});	
			adapter = new  AddPlanFinishAdapter(this ,false);
			gvLogInfo.setAdapter(null);
			// Header and footer are added before setAdapter because older ListView versions reject
			// addHeaderView after an adapter is set.
			lvInfo.addHeaderView(mHeadView);	
			lvInfo.addFooterView(mFootView);
			ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
			// The list adapter receives the shared mListData, the display options and the fade-in
			// listener used for log images.
			mAdapter = new LogInfoAdapter(this, lvInfo,mListData,false,false,options,animateFirstListener);
			lvInfo.setAdapter(mAdapter);
	}
		private void initData() {
			loader = new AsyncImageLoader();
			// Runs when the loader finishes fetching the avatar asynchronously, which covers the
			// case where loadImage returned null in MyDataTask.
			callback =new AsyncImageLoader.Callback() {

				@Override
				public void imageLoaded(String path, Bitmap bitmap) {
					// The screen metrics in OnthewayApp are filled lazily, once, the first time
					// they are still 0.
					if(OnthewayApp.density == 0){
		 				DisplayMetrics dm = new DisplayMetrics();
		 				dm = getResources().getDisplayMetrics();
		 				OnthewayApp.density = dm.density;
		 				OnthewayApp.width = dm.widthPixels;
		 				OnthewayApp.height = dm.heightPixels;
		 			}
					// Scales to a 67 dp square before rounding; at density 2.0 that is 134 x 134
					// pixels.
					Bitmap zoomBitmap = ImageUtil.zoomBitmap(bitmap, (int)(67*OnthewayApp.density), (int)(67*OnthewayApp.density));
					Bitmap roundbitBitmap = ImageHelper.getRoundedCornerBitmap(zoomBitmap);
					ivHeadImg.setImageBitmap(roundbitBitmap);
					// When img has been set, it receives the unscaled bitmap.
					if(img!=null){
						img.setImageBitmap(bitmap);
					}
				}
			};
		}		
	/**
	 * Rounds to one decimal place using the exact binary value of d. For example, 12.345 becomes
	 * 12.3, because the digit after the first decimal is 4.
	 */
	public static double formatd(double d) {
		BigDecimal b = new BigDecimal(d);
		// ROUND_HALF_UP at scale 1: 7.25 becomes 7.3 and 7.24 becomes 7.2.
		double f1 = b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
		return f1;
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

		/**
		 * Follows this user
		 */
		class AddAttentionTask extends AsyncTask<String, String, String>{

			@Override
			protected  void onPreExecute() {	
				super.onPreExecute();
				mDialog.show();
			}

			@Override
			protected String doInBackground(String... params) {
				String result=null;
				JSONObject json=new JSONObject();
				try {
					SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(FootInfoActivity.this);
					int userId=sp.getInt(ContastUtil.userManageId, -1);
					// userId1 is the profile being followed and userId0 is the viewer; the click
					// handler only starts this task when the viewer has a stored id other than -1
					// or 0.
					json.put("userId1", user.id);
					json.put("userId0", userId);
					System.out.println("user.id"+user.id+",userId"+userId);
		        	result=HttpUtils.getResult(FootInfoActivity.this, "addAttention.action", json);
				} catch (JSONException e) {
					e.printStackTrace();
				}	
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				mDialog.dismiss();
				System.out.println("result::::::::::::"+result);
				// A null or empty response shows the generic follow-failure toast.
				if(result != null&&!"".equals(result)){
				try {
					JSONObject obj=new JSONObject(result);
					int error=obj.getInt("error");
					if(error==0){
						tvGuanZhu.setText(R.string.yiguanzhu);
						// Counts are updated locally without a refetch. Setting relationShip to 3
						// makes the next tap on the button unfollow.
						user.fansNum+=1;
						relationShip=3;
						ivAttention.setImageResource(R.drawable.attentioned);
						rlGuanzhu.setBackgroundResource(R.drawable.btnsixingbackground);
					}else if(obj.has("error_msg")){
						String error_msg=obj.getString("error_msg");
						Toast.makeText(FootInfoActivity.this,error_msg, 1000).show();
					}else{
						Toast.makeText(FootInfoActivity.this, R.string.tianjiaguanzhuhuoqushibai, 2).show();
					}	
				} catch (JSONException e) {
					// Malformed JSON is only logged; the dialog has already been dismissed, so the
					// screen stays usable.
					e.printStackTrace();
				}		
			}else{
				Toast.makeText(FootInfoActivity.this, R.string.tianjiaguanzhuhuoqushibai, 2).show();
			}
		  }
		}

		private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
			/**
			 * Static and synchronized, so the record of shown URIs is shared by every listener
			 * instance for the life of the process.
			 */
			static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
			@Override
			public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
				if (loadedImage != null) {
					ImageView imageView = (ImageView) view;
					// Each URI fades in over 500 ms only the first time it finishes loading; later
					// loads of the same URI appear without animation.
					boolean firstDisplay = !displayedImages.contains(imageUri);
					if (firstDisplay) {
						FadeInBitmapDisplayer.animate(imageView, 500);
						displayedImages.add(imageUri);
					}
				}
			}
		}

		/**
		 * Records a visit to this user's page
		 */
		class BrowseUserTask extends AsyncTask<String, String, String> {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(String... params) {
				String result=null;
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(FootInfoActivity.this);
				// Uses 0 rather than -1 as the default, so a visit by someone not signed in is
				// sent with requestUserId 0.
				int uerid=sp.getInt(ContastUtil.userManageId, 0);
				JSONObject json=new JSONObject();
				try { 
					json.put("requestUserId",uerid);
					json.put("userId",user.id);
					result = HttpUtils.getResult(FootInfoActivity.this, "addBrowseUser.action", json);
				} catch (JSONException e1) {					
					e1.printStackTrace();
				}
				return result;
			}
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// The response is only parsed; its error value is read and discarded, so a failed
				// visit record shows nothing to the viewer.
				if(!"".equals(result) && result!= null){
					try {
						JSONObject obj = new JSONObject(result);
						obj.getInt("error");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}		
		}

		/**
		 * Unfollows this user
		 */
		class DelAttentionTask extends AsyncTask<String, String, String>{

			@Override
			protected  void onPreExecute() {
				super.onPreExecute();
				mDialog.show();
			}

			@Override
			protected String doInBackground(String... params) {
                String result=null;
                JSONObject json=new JSONObject();
				try {
					SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(FootInfoActivity.this);
					int userId=sp.getInt(ContastUtil.userManageId, -1);
					// Sends the same id pair as the follow request, with the target in userId1 and
					// the viewer in userId0.
					json.put("userId1", user.id);
					json.put("userId0", userId);
					System.out.println("user.id"+user.id+",userId"+userId);
		        	result=HttpUtils.getResult(FootInfoActivity.this, "cancelAttention.action", json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				mDialog.dismiss();
				System.out.println("result::::::::::::"+result);
				if(result != null&&!"".equals(result)){
				try {
					JSONObject obj =new JSONObject(result);
					int error=obj.getInt("error");
					if(error==0){
						tvGuanZhu.setText(R.string.jiaguanzhu);
						user.fansNum-=1;
						// Any earlier state, including mutual (2), becomes 0 locally, so the next
						// tap follows again.
						relationShip=0;	
						ivAttention.setImageResource(R.drawable.attention);
					}else if(obj.has("error_msg")){
						String error_msg=obj.getString("error_msg");
						Toast.makeText(FootInfoActivity.this,error_msg, 1000).show();
					}else{
						Toast.makeText(FootInfoActivity.this, R.string.quexiaoguanzhushibai, 2).show();
					}	
				} catch (JSONException e) {
					e.printStackTrace();
				}		
			}else{
				Toast.makeText(FootInfoActivity.this, R.string.quexiaoguanzhushibai, 2).show();
			}
			}	
		}

		/**
		 * Loads the follow relationship between the signed-in user and this user
		 * (0/1: not following, 2: mutual, 3: following)
		 */
		@SuppressLint("ResourceAsColor")
		class GetRelationShip extends AsyncTask<String, String, String>{

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(String... params) {
				JSONObject json = new JSONObject();
				String result = null;
				try {
					SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(FootInfoActivity.this);
					// -1 is sent when no user is signed in; the server's answer then decides the
					// button state.
					int userId=sp.getInt(ContastUtil.userManageId, -1);
					json.put("userId1", user.id);
					json.put("userId0", userId);
					System.out.println("user.id"+user.id+",userId"+userId);
			        result = HttpUtils.getResult(FootInfoActivity.this, "judgeRelationship.action", json);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}			
				return result;				
			}

			@SuppressLint("ResourceAsColor")
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				System.out.println("resultguanxi::::::::::::"+result);
				if(result != null&&!"".equals(result)){
				try {
					JSONObject obj = new JSONObject(result);
					int error=obj.getInt("error");
					// A non-zero error leaves relationShip at its previous value, which is 0
					// before the first response.
					if(error==0){
						relationShip = obj.getInt("relationShip");
						// 0 and 1 show the add state, 3 shows the following state, and 2 shows the
						// mutual state using the following artwork with the xianghuguanzhu text.
						if(relationShip==0||relationShip==1){
							rlGuanzhu.setBackgroundResource(R.drawable.btnsixingbackgroundclick);
							ivAttention.setImageResource(R.drawable.attention);
							tvGuanZhu.setTextColor(R.color.add);
							tvGuanZhu.setText(R.string.jiaguanzhu);
							
						}else if(relationShip==3){
							tvGuanZhu.setText(R.string.yiguanzhu);
							rlGuanzhu.setBackgroundResource(R.drawable.btnsixingbackground);
							tvGuanZhu.setTextColor(R.color.ok);
							ivAttention.setImageResource(R.drawable.attentioned);
						}else if(relationShip==2){
							ivAttention.setImageResource(R.drawable.attentioned);
							rlGuanzhu.setBackgroundResource(R.drawable.btnsixingbackground);
							tvGuanZhu.setTextColor(R.color.ok);
							tvGuanZhu.setText(R.string.xianghuguanzhu);}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}	
			}	
			}

		/**
		 * Loads the user's profile
		 */
		class MyDataTask extends AsyncTask<Integer, String, String> {
			/**
			 * This spinner is separate from mDialog and covers only the profile load.
			 */
			ProgressDialog dialog;
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dialog = new ProgressDialog(FootInfoActivity.this);
				dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				dialog.setMessage("\u6b63\u5728\u52a0\u8f7d\u6570\u636e,\u8bf7\u7a0d\u5019...");
				dialog.setIndeterminate(false);
				dialog.show();
			}
			@Override
			protected String doInBackground(Integer... params) {
				String result = "";
				JSONObject json = new JSONObject();
				try {
					// params[0] is user.id, as passed from onCreate.
					json.put("userId", params[0]);
					result = HttpUtils.getResult(FootInfoActivity.this,"getUserInfo.action", json);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				return result;
			}

			@SuppressLint("ResourceAsColor")
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				dialog.dismiss();
				if(result != null&&!"".equals(result)){
					result = result.trim();
					System.out.println("result::::00000+00"+result);
					try {
						JSONObject obj = new JSONObject(result);
						
						int error = obj.getInt("error");
						if(error == 0){
						// Each field is replaced only when it is present in the response, so
						// values that came with the intent's user are kept otherwise.
						if(obj.has("birthday")){
							String birthday = obj.getString("birthday");
							user.birthday=birthday;
						}
						if(obj.has("nickName")){
							String nickName = obj.getString("nickName");
							user.nickName=nickName;
						}
						if(obj.has("sex")){
							user.sex=obj.getInt("sex");
						}
						if(obj.has("motto")){
							String qianMing = obj.getString("motto");
							user.motto=qianMing;
						}
						if(obj.has("photoUrl")){
							user.photoUrl = obj.getString("photoUrl");
						}
					
						if(obj.has("mileageNum")){
							user.mileageNum=obj.getDouble("mileageNum");						
						}
						if(obj.has("totalPlanNum")){
							user.totalPlanNum = obj.getInt("totalPlanNum");
						}
						if(obj.has("totalTravelNum")){
							user.totalTravelNum = obj.getInt("totalTravelNum");
						}
						if(obj.has("totalLeaveMessageNum")){
							user.totalLeaveMessageNum = obj.getInt("totalLeaveMessageNum");
						}
						if(obj.has("fansNum")){
							user.fansNum = obj.getInt("fansNum");
						}
						if(obj.has("attentionNum")){
							user.attentionNum = obj.getInt("attentionNum");
						}
						if(obj.has("totalBrowsedNum")){
							user.totalBrowsedNum= obj.getInt("totalBrowsedNum");
						}
						if(obj.has("totalLikeNum")){
							user.totalLikeNum= obj.getInt("totalLikeNum");
						}
						if(obj.has("age")){
							int age =obj.getInt("age");
							// Ages above 99 are capped, so 120 is stored as 99.
							if(age>99){
								age= 99;
							}
							user.age = age;
						}
						/**
						 * The passed-in title takes precedence over the nickname
						 */
						if(!TextUtils.isEmpty(title)){
							tvNickName.setText(title);
						}else{
							tvNickName.setText(user.nickName);
						}
							tvName.setText(user.nickName);
							
							// Divides by 1000, rounds with formatd and appends "km": a mileageNum
							// of 12345 becomes "12.3km".
							ZongXingCheng = formatd(user.mileageNum / 1000) + "km";
							tvZongLiCheng.setText(ZongXingCheng);	
							// An empty or null motto shows a fixed placeholder text with
							// R.color.red passed to setTextColor.
							if(!"".equals(user.motto)&&user.motto!=null){
								tvSignature.setText(user.motto);
							}else{
								tvSignature.setTextColor(R.color.red);
								tvSignature.setText("\u8fd9\u5bb6\u4f19\u5f88\u61d2,\u5565\u4e5f\u6ca1\u6709\u7559\u4e0b!");
							}							
							tvZan.setText(user.totalLikeNum + "");
							tvBrowsedNum.setText(user.totalBrowsedNum +"");
							SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(FootInfoActivity.this);
							int userId=sp.getInt(ContastUtil.userManageId, -1);
							// tvPrint is only changed for another user's profile; on the viewer's
							// own profile it keeps the text from the layout. Sex 0 selects one
							// text and every other value selects the other.
							if (user.id!=userId) {
								if (user.sex == 0) {
									tvPrint.setText("\u5979\u7684\u884c\u7a0b");
								} else {
									tvPrint.setText("\u4ed6\u7684\u884c\u7a0b");
								}
							}
							
							
							// The same sex check picks the icon: 0 uses ic_girl and any other
							// value uses ic_boy. ivSex is a TextView that shows the age over that
							// background.
							if(user.sex==0){
								ivSex.setBackgroundResource(R.drawable.ic_girl);
							}else{
								ivSex.setBackgroundResource(R.drawable.ic_boy);
							}
							if (user.age >= 100) {
								ivSex.setText("99");
							} else {
								ivSex.setText(user.age + "");
							}
							// The tag records which URL this view expects, alongside the
							// asynchronous load started on the next lines.
							ivHeadImg.setTag(user.photoUrl);
							if (user.photoUrl != null && !user.photoUrl.equals("")) {
								// A returned bitmap is scaled and rounded here at once; null shows
								// the placeholder until the callback from initData supplies the
								// image.
								Bitmap bm = loader.loadImage(user.photoUrl, callback);
								if (bm != null) {
									if (OnthewayApp.density == 0) {
										DisplayMetrics dm = new DisplayMetrics();
										dm = getResources().getDisplayMetrics();
										OnthewayApp.density = dm.density;
										OnthewayApp.width = dm.widthPixels;
										OnthewayApp.height = dm.heightPixels;
									}
									Bitmap zoomBitmap = ImageUtil.zoomBitmap(bm, (int) (67 * OnthewayApp.density), (int) (67 * OnthewayApp.density));
									Bitmap roundbitBitmap = ImageHelper.getRoundedCornerBitmap(zoomBitmap);
									ivHeadImg.setImageBitmap(roundbitBitmap);
								} else {
									ivHeadImg.setImageResource(R.drawable.touxiang);
								}
							} else {
								ivHeadImg.setImageResource(R.drawable.touxiang);
							}
							isFinished=false;
						}else{
							// A non-zero error shows the server's error_msg. If that key is
							// absent, getString throws and the catch below only logs it.
							String error_msg = obj.getString("error_msg");
							Toast.makeText(FootInfoActivity.this, error_msg, 1000).show();
						}
				} catch (JSONException e) {			
					e.printStackTrace();
				}
			}
			else{
				// A null or empty response shows a fixed network-error toast.
				Toast.makeText(FootInfoActivity.this, "\u7f51\u7edc\u5f02\u5e38", 1000).show();
			}
		}
	}
		/**
		 * Loads the journey and its logs
		 */	
		class MyTask extends AsyncTask<String, String, String> {
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Clears the shared list before the request, so the list is empty until the
				// response is applied.
				mListData.clear();
				mProgressBar.setVisibility(View.VISIBLE);
				mLoadMoreTV.setText(R.string.jiazaizhong);
				isLoading=true;
			}
			
			@Override
			protected String doInBackground(String...params) {
				JSONObject json = new JSONObject();
				String result = null;
				try {
					// Request body: the paging cursor, the journey id from user and the page size
					// of 18.
					json.put("lastTerminalId",lastTerminalId);
					json.put("journeyId",user.journeyId);
					json.put("length",length);
					result = HttpUtils.getResult(FootInfoActivity.this,"findByMileageOrPlanId.action", json);
				} catch (JSONException e1) { 
					e1.printStackTrace();
				}	
				
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				mProgressBar.setVisibility(View.GONE);
				// The footer is hidden after every response, whether it succeeded or failed.
				mFootView.setVisibility(View.GONE);
				isLoading=false;
				System.out.println(" result: "+result);
				if(!"".equals(result) && result!= null){
					try {
						JSONObject obj = new JSONObject(result);
						int error = obj.getInt("error");						
						if(error == 0){	
							mLoadMoreTV.setText(R.string.jiazaigengduo);
							footprint=new FootPrint();						
									if(obj.has("startDate")){
										// startDate is stored in setOffDate; later code expects it
										// to be present, since it calls equals on it.
										footprint.setOffDate=obj.getString("startDate");
										}
									if(obj.has("startAddress")){
										footprint.startAddress=obj.getString("startAddress");
										}
									if(obj.has("endAddress")){
										footprint.endAddress=obj.getString("endAddress");
										}
									if(obj.has("journeyComment")){
										footprint.journeyComment=obj.getString("journeyComment");
										}
									if(obj.has("distance")){		
										footprint.footPrintXingcheng=obj.getInt("distance");
										}	
									if(obj.has("travelForm")){
										// The single travel form is wrapped in a one-element
										// array.
										int[]tfs=new int[1];
										 footprint.travelForms =tfs;
										 footprint.travelForms[0]=obj.getInt("travelForm");
										}
									/**
									 * Journey tags
									 */
									if(obj.has("tags")){
											JSONArray js=obj.getJSONArray("tags");

										 // Each tag object becomes a Same with its "content" text
										 // and "tagMileageId".
										 footprint.sames=new Same[js.length()];
											for(int j=0;j<js.length();j++){
												footprint.sames[j]=new Same();
												footprint.sames[j].setName((js.getJSONObject(j)).getString("content"));

												footprint.sames[j].setTagId((js.getJSONObject(j)).getInt("tagMileageId"));
												
											}
										}
									// The journey comment is shown only when it is non-blank after
									// trimming; otherwise its view is removed from the layout.
									if(footprint.journeyComment!=null&&!"".equals(footprint.journeyComment.trim())){
										tvTripContent.setText(footprint.journeyComment);
										tvTripContent.setVisibility(View.VISIBLE);
									}else{
										tvTripContent.setVisibility(View.GONE);
									}																						
									tvLogXingCheng.setText(footprint.startAddress);
									etEndress.setText(footprint.endAddress);
									// Distance is divided by 1000 and shown with a "km" suffix.
									tvLogJuLi.setText((footprint.footPrintXingcheng / 1000)+ "km");									
								String startTime;
								// "0" and "1" are special codes for the start date; any other
								// value is treated as a date, and its '-' separators become '.',
								// so yyyy-MM-dd is shown as yyyy.MM.dd.
								if (footprint.setOffDate.equals("0")) {
									startTime = getResources().getString(R.string.wangjile);
								} else if (footprint.setOffDate.equals("1")) {
									startTime ="\u4e0d\u786e\u5b9a";
								}else {
									startTime = footprint.setOffDate;
								}
								if (startTime.equals(getResources().getString(R.string.wangjile)))
									tvTime.setText("\u5fd8\u8bb0\u4e86");
								else if (startTime.equals(("\u4e0d\u786e\u5b9a")))
									tvTime.setText("\u4e0d\u786e\u5b9a");
								else
									tvTime.setText(startTime.replace("-", "."));
								// Copies the tags into a list for adapter.changeData; when there
								// are no tags the list is empty and the grid is hidden.
								LinkedList<Same> sames = new LinkedList<Same>();
								if(footprint.sames!=null&& footprint.sames.length>0){
									for (int i = 0; i< footprint.sames.length; i++) {
										Same same = footprint.sames[i];	
										sames.add(same);								
									}
								}else{
									gvLogInfo.setVisibility(View.GONE);
								}									
								adapter.changeData(sames);
								/**
								 * Logs of the journey
								 */
								JSONArray array = obj.getJSONArray("logs");								
								// With a page size of 18: 5 logs set isFinished and show
								// jiazaiwanbi, 0 logs show zanwurizhi, and 18 logs leave the
								// footer text set to jiazaigengduo.
								if(array.length()<length){
									isFinished=true;
									if(array.length()==0){
										mLoadMoreTV.setText(R.string.zanwurizhi);
									}else{
										mLoadMoreTV.setText(R.string.jiazaiwanbi);
									}
								}																
								for (int i = 0; i < array.length(); i++) {
									TripLog tl = new TripLog();
									tl.photos = new ArrayList<String>();
									JSONObject json = array.getJSONObject(i);
									if(json.has("logContent")){
										tl.logContent = json.getString("logContent");									
										}
									if(json.has("publishTime")){
										tl.publishTime=json.getString("publishTime");
										}
									if(json.has("commentNum")){
										tl.commentNum=json.getInt("commentNum");
										// These values are written once per log, so after the loop
										// OnthewayApp holds the comment count and id of the last
										// log in the page.
										OnthewayApp.setCommentNum(tl.commentNum+"");
										}
									if(json.has("likeNum")){
										tl.likeNum=json.getInt("likeNum");
									}else{
										tl.likeNum=0;
									}							
									if(json.has("logId")){
										tl.id=json.getInt("logId");
										OnthewayApp.setLogId(tl.id+"");
										System.out.print("logIdlogIdlogId=================="+tl.id);
										}									
									tl.isShow=0;									
									if(json.has("socialShare")){
										JSONObject social = json.getJSONObject("socialShare");
										if(social.has("content")){
											tl.defaultContent=social.getString("content");
										}
									}								
									// Every image URL of the log is added to its photo list, in
									// the server's order.
									if(json.has("imageUrls")){
										JSONArray logAnnexs = json.getJSONArray("imageUrls");
										for (int j = 0; j < logAnnexs.length(); j++) {
											String url= logAnnexs.getString(j);
											tl.photos.add(url);
										}
									}	
									tl.isAbleClick=true;							
									mListData.add(tl);
								}
					            System.out.println("mListDatanet...."+mListData.size());
					    		// mAdapter already holds mListData, so notifyDataSetChanged is the
					    		// step that makes the new rows appear.
					    		mAdapter.setListData(mListData);
					    		mAdapter.notifyDataSetChanged();							
						} else {							
							// A non-zero error, like an empty response below, shows the footer
							// text that offers a retry.
							mLoadMoreTV.setText(R.string.jiazaishibeidianjichongxinjiazai);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {				
					mLoadMoreTV.setText(R.string.jiazaishibeidianjichongxinjiazai);
				}
			}		
		}
   }
