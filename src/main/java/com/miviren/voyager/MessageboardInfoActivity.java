/*
 * Shows one message-board post that arrives as a serialized TripLog extra: its author, its text
 * with expression spans, a photo grid, a line of likers and a comment list. From this screen the
 * viewer can like or unlike the post, comment on it, copy text, report it, or delete it if they
 * wrote it. onCreate binds the views from the TripLog and starts three AsyncTasks: a browse
 * record, the first five likers and up to 100 comments. Each task builds a JSON body, sends it
 * through HttpUtils.getResult in doInBackground, and applies the reply in onPostExecute, where an
 * "error" of 0 means success. The `users` list is shared by the three like tasks, which rebuild
 * the clickable liker line from it. The static huiFu and commentId fields decide whether a new
 * comment is sent as a reply.
 */
package com.miviren.voyager;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.miviren.voyager.adapter.MessageCommentAdapter;
import com.miviren.voyager.adapter.MessageImageBroadAdapter;
import com.miviren.voyager.bean.TripLog;
import com.miviren.voyager.bean.Usermanage;
import com.miviren.voyager.utils.AsyncImageLoader;
import com.miviren.voyager.utils.ContastUtil;
import com.miviren.voyager.utils.FaceConversionUtil;
import com.miviren.voyager.utils.HttpUtils;
import com.miviren.voyager.utils.ImageHelper;
import com.miviren.voyager.utils.ImageUtil;
import com.miviren.voyager.view.ScrollGridView;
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

public class MessageboardInfoActivity extends BaseActivity1 {
	/**
	 * Static, so it points at the input box of the most recently created instance. MyPublishTask
	 * reads its text when sending and clears it on success.
	 */
	public static EditText et_sendmessage; /* 输入的要发送的内容 */
	/**
	 * ll_facechoose is hidden after a comment is published. mFootView is the comment list footer
	 * that shows loading, retry or empty state.
	 */
	private RelativeLayout ll_facechoose,mFootView; /* 要隐藏的表情的父容器 */
	private ProgressBar mProgressBar;
	private TextView mLoadMoreTV;
	private Button btn_send;
	RelativeLayout rl;
	private View line;
	private TripLog tripLog;
	/**
	 * Likers in display order. Index i must match the i-th name in the "、"-joined string, because
	 * getClickableSpan pairs them by position.
	 */
	private ArrayList<Usermanage> users;
	private TextView tvNickName, tvMessgeTime, tvContent, tvPingLunShu,
			tvZan, tvCommentNum, tvZanShu;
	private LinearLayout commentLayout,llPinglun, llGuanzhuLog, llZan, llButton;
	private ImageView ivPhoto, ivSex, ivAttention, ivBack, ivJuBao;
	private ScrollGridView sg;
	AsyncImageLoader loader;
	AsyncImageLoader.Callback callback;
	DisplayImageOptions options;
	/**
	 * Set to true once a comment page comes back empty or shorter than length.
	 */
	private boolean isFinished;
	/**
	 * True from MyTask.onPreExecute until its onPostExecute runs.
	 */
	private boolean isLoading;
	private boolean isMy;
	private ListView lvComment;
	/**
	 * Comment id sent as parentId, but only while huiFu is non-empty.
	 */
	public static int commentId;
	ArrayList<TripLog> mListData;
	private MessageCommentAdapter adapter;
	/**
	 * Paging cursor sent with each comment request. It stays 0 in this class, so only the first
	 * page is asked for.
	 */
	private int lastTerminalId = 0;
	private int startIndex = 0;
	/**
	 * Page size for MyTask. A reply shorter than this marks the list finished.
	 */
	private int length = 100;
	/**
	 * Reply prefix. When non-empty it switches MyPublishTask into reply mode and is prepended to
	 * the locally shown text; it is cleared after a successful post.
	 */
	public static String huiFu = "";
	/**
	 * Single progress dialog owned by the activity and used by DeleteMessageTask.
	 */
	private ProgressDialog mDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.messageboardinfo);
		// These fields are static and outlive any one instance, so they are reset here. Otherwise
		// a reply target left from an earlier screen would be sent as parentId.
		huiFu = "";
		commentId = 0;
		mListData = new ArrayList<TripLog>();
		// The extra must exist and carry a non-null user and photos list, because both are
		// dereferenced below without checks.
		tripLog = (TripLog) getIntent().getSerializableExtra("TripLog");
		users=new ArrayList<Usermanage>();
		tvNickName = (TextView) findViewById(R.id.tvNickName);
		tvNickName.setText(tripLog.user.nickName);
		tvMessgeTime = (TextView) findViewById(R.id.tvMessgeTime);
		tvPingLunShu = (TextView) findViewById(R.id.tvPingLunShu);
		tvCommentNum = (TextView) findViewById(R.id.tvCommentNum);
		tvZanShu = (TextView) findViewById(R.id.tvZanShu);
		tvZan = (TextView) findViewById(R.id.tvZan);
		tvZanShu.setText(tripLog.likeNum+"");
		rl=(RelativeLayout) findViewById(R.id.rl);
		tvMessgeTime.setText(tripLog.publishTime);
		tvPingLunShu.setText(tripLog.commentNum + "");
		tvCommentNum.setText(tripLog.commentNum + "");
		commentLayout = (LinearLayout) findViewById(R.id.commentLayout);
		ivSex = (ImageView) findViewById(R.id.ivSex);
		tvContent = (TextView) findViewById(R.id.tvContent);
		ivPhoto = (ImageView) findViewById(R.id.ivPhoto);
		ivBack = (ImageView) findViewById(R.id.ivback);
		ivJuBao = (ImageView) findViewById(R.id.ivJuBao);
		ivAttention = (ImageView) findViewById(R.id.ivAttention);
		// type 0 shows the unselected like icon; any other value shows the selected one. The like
		// tasks flip type between 0 and 1 on success.
		if (tripLog.type == 0) {
			ivAttention.setImageResource(R.drawable.tripzan);
		} else {
			ivAttention.setImageResource(R.drawable.tripzanselect);
		}
		lvComment = (ListView) findViewById(R.id.lvComment);
		llPinglun = (LinearLayout) findViewById(R.id.llPinglun);
		llGuanzhuLog = (LinearLayout) findViewById(R.id.llGuanzhuLog);
		llButton = (LinearLayout) findViewById(R.id.llButton);
		llZan =(LinearLayout) findViewById(R.id.llZan);
		
		btn_send = (Button)findViewById(R.id.btn_send);
		et_sendmessage = (EditText) findViewById(R.id.et_sendmessage);
		ll_facechoose = (RelativeLayout) findViewById(R.id.ll_facechoose);
		// The footer is inflated without a parent and added before setAdapter, which older
		// ListView versions require for footers.
		mFootView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.refresh_footer1, null);
		mLoadMoreTV = (TextView) mFootView.findViewById(R.id.loadmore);
		mProgressBar = (ProgressBar) mFootView.findViewById(R.id.progress);
		adapter = new MessageCommentAdapter(this,lvComment,mListData);
		lvComment.addFooterView(mFootView);
		lvComment.setAdapter(adapter);
		mDialog = new ProgressDialog(this);
		// BrowseUserTask only records the visit, ZanListTask fills users and the liker line, and
		// MyTask fills mListData. Each one writes to separate state.
		new BrowseUserTask().execute("");
		new ZanListTask().execute("");
		new MyTask().execute("");
		ivPhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(MessageboardInfoActivity.this,
						PersonalDataActivity.class);
				intent.putExtra("user",tripLog.user);
				startActivity(intent);
			}
		});

		// A stored user id other than -1 or 0 counts as logged in. The author gets a copy/delete
		// menu that carries the post id. Anyone else gets copy/report with id 0. Logged-out users
		// go to LoginActivity with "from" set to 4.
		ivJuBao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				SharedPreferences sp = PreferenceManager
						.getDefaultSharedPreferences(MessageboardInfoActivity.this);
				int userId = sp.getInt(ContastUtil.userManageId, -1);
				if (userId != -1&&userId!=0) {
					if(tripLog.user.id==userId){
						showListDialog(true,tripLog.logContent,tripLog.id);
					}else{
						showListDialog(false,tripLog.logContent,0);
					}
				} else {
					Intent intent = new Intent(MessageboardInfoActivity.this,
							LoginActivity.class);
					intent.putExtra("from", 4);
					startActivity(intent);
				}
			}
		});

		llZan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				
				
			}
		});

		// Only -1 counts as logged out here, so a stored id of 0 still reaches the like tasks. The
		// logged-out dialog offers a jump to LoginActivity.
		llGuanzhuLog.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				SharedPreferences sp = PreferenceManager
						.getDefaultSharedPreferences(MessageboardInfoActivity.this);
				int userId = sp.getInt(ContastUtil.userManageId, -1);
				if (userId == -1) {
					Dialog alertDialog = new AlertDialog.Builder(
							MessageboardInfoActivity.this)
							.setTitle("温馨提示")
							.setMessage("您必须先登录才能进行此操作")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// 点击"确定"后跳转到登录页
											Intent intent = new Intent(
													MessageboardInfoActivity.this,
													LoginActivity.class);
											startActivity(intent);
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// 点击"取消"后不做任何操作
										}
									}).create();
					alertDialog.show();
				} else {
					// Each task changes tripLog.type only when the server reports success, so the
					// next tap picks the opposite task only after a confirmed change.
					if(tripLog.type==0){
						new JiaZanTask().execute();
					}else{
						new CancelZanTask().execute();
					}
				}

			}
		});

		llPinglun.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The input box takes focus first, so showSoftInput opens the keyboard for it.
				InputMethodManager inputManager =(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE); 
				et_sendmessage.requestFocus();
				inputManager.showSoftInput(et_sendmessage, 0);
			}
		});
		lvComment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position is used straight as an index into mListData. When the footer is still
				// attached, tapping it gives a position equal to size(), which is ignored.
				if(position>=0&&position<mListData.size()){
					TripLog tl = mListData.get(position);
					SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MessageboardInfoActivity.this);
					// A missing id defaults to 0 here. The tapped comment's author is compared
					// with it to block replying to yourself.
					int userId = sp.getInt(ContastUtil.userManageId, 0);
					if(tl.user.id==userId){
						Toast.makeText(MessageboardInfoActivity.this, "自己不能给自己回复", 1000).show();
					}else{
						// which indexes this array. Choice 0 copies the comment text. Every choice
						// then toasts its own label.
						String[] arrayFruit= new String[]{"复制文本","举报"};  
                        
						
			              Dialog dialog = new AlertDialog.Builder(MessageboardInfoActivity.this)  
			              .setTitle("提示")  
			              .setItems(arrayFruit, new DialogInterface.OnClickListener() {  
			                                
			                                @Override  
			                                public void onClick(DialogInterface dialog, int which) {  
			                                        
			                                        switch (which) {  
			                                        
			                                        //所在数组位置为0，点击的是复制文本  
			                                        case 0:  
			                                        	setClipBoard(tl.logContent);
			                                                
			                                                break;  
			                                        case 1: 
			                                                
			                                                break;  
			                                        default:  
			                                                break;  
			                                        }  
			                                        
			                                        //Toast是一个便携的消息提示框  
			                                        Toast.makeText(MessageboardInfoActivity.this, arrayFruit[which], Toast.LENGTH_SHORT).show();  
			                                          
			                                }  
			                                
			              }).setNegativeButton("取消", new DialogInterface.OnClickListener() {  
			                                
			                                @Override  
			                                public void onClick(DialogInterface dialog, int which) {  
			                                          
			                                }  
			              }).create();  
			              dialog.show();
					}
				}
				
			}
		});
		ivBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				MessageboardInfoActivity.this.finish();				
			}
		});
		btn_send.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Whitespace-only input is rejected, but MyPublishTask sends the untrimmed text.
				if (TextUtils.isEmpty(et_sendmessage.getText().toString().trim())){
					Toast.makeText(MessageboardInfoActivity.this, "内容不能为空", Toast.LENGTH_SHORT).show();
				}else{
					new MyPublishTask().execute("");
				}
			}
		});
		// The post text is passed through FaceConversionUtil and shown as the SpannableString it
		// returns.
		SpannableString spannableString = FaceConversionUtil.getInstace()
				.getExpressionString(this, tripLog.logContent);
		tvContent.setText(spannableString);
		sg = (ScrollGridView) findViewById(R.id.gvMessageBroad);
		loader = new AsyncImageLoader();
		// sex 0 selects one icon and any other value selects the other.
		if(tripLog.user.sex==0){
			ivSex.setImageResource(R.drawable.nv);
		}else{
			ivSex.setImageResource(R.drawable.nan);
		}
		// Opens the pager at the tapped index and passes it the full photo list.
		sg.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Intent intentSc = new Intent(MessageboardInfoActivity.this,
						ImagePagerActivity.class);
				intentSc.putExtra("i", position);
				intentSc.putExtra("photos", tripLog.photos);
				startActivity(intentSc);
			}
		});
		// These display options are shared by every grid cell, and loaded images are cached in
		// memory and on disk.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loading_pic) // 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.loading_pic)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.loading_pic) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.build();
		ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
		MessageImageBroadAdapter adapter = new MessageImageBroadAdapter(this,
				tripLog.photos, options, animateFirstListener);
		// Column count and box size come from the photo count. One photo gives 1 column in a
		// width/4 square. Two to four photos give 2 columns in a width/2 square. Zero or five or
		// more give 3 columns in a 3/4-width square. With width 1080: one photo gets a 270 px box,
		// four photos fill 540 px as 2×2, and nine photos fill 810 px as 3×3.
		if(tripLog.photos.size()==4){
			sg.setNumColumns(2);
			android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(
					OnthewayApp.width/2,OnthewayApp.width/2);
			sg.setLayoutParams(lp);
		}else if(tripLog.photos.size()==1){
			sg.setNumColumns(1);
			android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(
					OnthewayApp.width/4,OnthewayApp.width/4);
			sg.setLayoutParams(lp);
		}else if(tripLog.photos.size()==2){
			sg.setNumColumns(2);
			android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(
					OnthewayApp.width/2,OnthewayApp.width/2);
			sg.setLayoutParams(lp);
		}else if(tripLog.photos.size()==3){
			sg.setNumColumns(2);
			android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(
					OnthewayApp.width/2,OnthewayApp.width/2);
			sg.setLayoutParams(lp);
		}else{
			sg.setNumColumns(3);
			android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(
					OnthewayApp.width*3/4,OnthewayApp.width*3/4);
			sg.setLayoutParams(lp);
		}
		sg.setAdapter(adapter);
		// Scales the loaded avatar to 60 dp square (60 × density, e.g. 120×120 px at density 2)
		// and rounds its corners, the same as the synchronous branch below.
		callback = new AsyncImageLoader.Callback() {

			@Override
			public void imageLoaded(String path, Bitmap bitmap) {
				Bitmap zoomBitmap = ImageUtil.zoomBitmap(bitmap,
						(int) (60 * OnthewayApp.density), (int) (60 * OnthewayApp.density));
				zoomBitmap = ImageHelper
						.getRoundedCornerBitmap(zoomBitmap);
				ivPhoto.setImageBitmap(zoomBitmap);
			}
		};
		ivPhoto.setTag(tripLog.user.photoUrl);
		// A null or empty URL always shows the rounded default avatar. Otherwise a non-null return
		// from loadImage is drawn at once, and a null return shows the default avatar, which the
		// callback can replace later.
		if(tripLog.user.photoUrl==null||tripLog.user.photoUrl.equals("")){
			Bitmap touxiang = BitmapFactory.decodeResource(getResources(), R.drawable.touxiangyu);
			touxiang = ImageHelper.getRoundedCornerBitmap(touxiang);
			ivPhoto.setImageBitmap(touxiang);
		}else{
			Bitmap bm = loader.loadImage(tripLog.user.photoUrl, callback);
			if (bm != null) {
				Bitmap zoomBitmap = ImageUtil.zoomBitmap(bm,
						(int) (60 * OnthewayApp.density), (int) (60 * OnthewayApp.density));
				zoomBitmap = ImageHelper
						.getRoundedCornerBitmap(zoomBitmap);
				ivPhoto.setImageBitmap(zoomBitmap);
			}else{
				Bitmap touxiang = BitmapFactory.decodeResource(getResources(), R.drawable.touxiangyu);
				touxiang = ImageHelper.getRoundedCornerBitmap(touxiang);
				ivPhoto.setImageBitmap(touxiang);
			}
		}
	}
	/**
	 * Fades an image in only the first time its URI finishes loading. The URI list is static, so
	 * it is shared by every instance and launch, and later displays of the same URI appear without
	 * animation.
	 */
	private static class AnimateFirstDisplayListener extends
	SimpleImageLoadingListener  {
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());
		@Override  
		public void onLoadingComplete(String imageUri, View view,  
               Bitmap loadedImage) {  
           if (loadedImage != null) {  
              ImageView imageView = (ImageView) view;  
              boolean firstDisplay = !displayedImages.contains(imageUri);  
              if (firstDisplay) {  
                  // Fade lasts 500 ms. The URI is recorded after the animation starts.
                  FadeInBitmapDisplayer.animate(imageView, 500);  
                  displayedImages.add(imageUri);  
              }  
          }  
      }
		
	}
	/**
	 * Splits s on "、" and gives the i-th piece a span that opens user i's profile, for as long as
	 * userList has an i-th entry. start moves past each name plus one separator character. For
	 * "Amy、Bo、Cy" the spans are [0,3), [4,6) and [7,9). With five likers the "等N人" suffix is glued
	 * to the last piece, so that span covers the suffix too. The offsets assume no nickname
	 * contains "、".
	 */
	private SpannableString getClickableSpan(final ArrayList<Usermanage> userList,final String s) {  
	      String[] names = s.split("、");
	       // One listener serves every span. It learns which user was tapped from the view tag
	       // that Clickable sets just before calling it.
	       View.OnClickListener l = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Usermanage user = (Usermanage) v.getTag();
				Intent intent = new Intent(MessageboardInfoActivity.this, PersonalDataActivity.class);
				intent.putExtra("user", user);
				intent.putExtra("isNeedLogin", true);
				startActivity(intent);
				
			}
		};
	      //新建一个可以添加属性的文本对象  
	      SpannableString spanableInfo = new SpannableString(s);  
	      int start = 0;
	      int end = start+names[0].length();
	      for(int i=0;i<names.length;i++){
	    	  String name = names[i];
	    	  if(i==names.length-1&&i>=5){
	    		  name = name.substring(0);
	    	  }
	    	 
	    	  end = start+name.length();
	    	  if(userList.size()>i){
	    		  //设置部分文字点击事件  
	    		  spanableInfo.setSpan(new Clickable(l,userList.get(i)), start, end,  
		                  Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
	    	  }
	    	  
	    	  
	    	  start += name.length()+1;
	    	 
	      }
	      
	      return spanableInfo;  
	       
	  }  
	/**
	 * Span for one liker name. Because the listener is shared, the user has to travel through the
	 * clicked view's tag.
	 */
	class Clickable extends ClickableSpan implements View.OnClickListener {  
	      private final View.OnClickListener mListener;  
	      Usermanage user;
	       
	      public Clickable(View.OnClickListener l,Usermanage user) {  
	          mListener = l;  
	          this.user = user;
	      }  
	       
	      /** 
	       * 重写父类点击事件 
	       */  
	      @Override  
	      public void onClick(View v) {  
	    	  // The tag must be set before delegating, because the shared listener reads it right
	    	  // away.
	    	  v.setTag(user);
	          mListener.onClick(v);  
	      }  
	       
	      /** 
	       * 重写父类updateDrawState方法  我们可以给TextView设置字体颜色,背景颜色等等... 
	       */  
	      @Override  
	      public void updateDrawState(TextPaint ds) {  
	          // Draws the name in the blue color resource with the underline turned off.
	          ds.setColor(getResources().getColor(R.color.blue));  
	          /** 
	           * 去掉下划线 
	           */  
	            ds.setUnderlineText(false);  
	      }  
	      
	   }
	/**
	 * Fetches the first five likers of the post (startIndex 0, length 5) and builds the liker line
	 * from them.
	 */
	class ZanListTask extends AsyncTask<String, String, String>{
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(String... params) {
			JSONObject json = new JSONObject();
			String result=null;
			try {
				json.put("messageBoardId", tripLog.id);
				json.put("length", 5);
				json.put("startIndex", 0);
				result = HttpUtils.getResult(MessageboardInfoActivity.this,
						"assistListUser.action", json);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			String zanName="";
			// A null or empty reply leaves the liker line as it is. Malformed JSON is only
			// printed.
			if ("".equals(result) || result == null) {
				
			} else {
				try {
					JSONObject obj = new JSONObject(result);
					int error = obj.getInt("error");
					if (error == 0) {
						JSONArray array = obj.getJSONArray("list");
						// No likers hides the whole liker row.
						if(array.length()==0){
							llZan.setVisibility(View.GONE);
						}else{
							
							for(int i=0;i<array.length();i++){
								Usermanage user = new Usermanage();
								JSONObject so = array.getJSONObject(i);
								user.nickName = so.getString("nickName");
								user.id=so.getInt("userId");
								// Every name except the last is followed by "、", so split in
								// getClickableSpan gets back one piece per user.
								if(i!=array.length()-1){
									zanName+=user.nickName+"、";
								}else{
									zanName+=user.nickName;
								}
								users.add(user);
							}
							// The suffix appears only when users holds exactly five entries.
							// Example: five likers and likeNum 12 give "A、B、C、D、E等12人".
							if(users.size()==5){
								zanName+="等"+tripLog.likeNum+"人";
							}
							SpannableString msp = new SpannableString(zanName);  
							tvZan.setText(getClickableSpan(users,zanName));
							tvZan.setMovementMethod(LinkMovementMethod.getInstance());
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
	}
	/**
	 * 浏览
	 */
	class BrowseUserTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			JSONObject json = new JSONObject();
			String result = null;
			try {
				// The author id is sent only when the viewer is someone else. Otherwise the
				// request body is empty. The reply is parsed but not applied.
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MessageboardInfoActivity.this);
				int userId = sp.getInt(ContastUtil.userManageId, -1);
				if(userId!=tripLog.user.id){
					json.put("userId", tripLog.user.id);
				}
				result = HttpUtils.getResult(MessageboardInfoActivity.this,
						"addBrowseUser.action", json);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if ("".equals(result) || result == null) {
				
			} else {
				try {
					JSONObject obj = new JSONObject(result);
					int error = obj.getInt("error");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Adds the viewer's like. The spinner covers the request. userId (-1 if absent) and nickName
	 * are kept in fields so onPostExecute can add the same user to the liker list.
	 */
	class JiaZanTask extends AsyncTask<String, String, String> {
		ProgressDialog dialog;
		int userId;
		String nickName;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(MessageboardInfoActivity.this);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setMessage("加赞中...");
			dialog.setIndeterminate(false);
			dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			JSONObject json = new JSONObject();
			String result = null;
			try {
				SharedPreferences sp = PreferenceManager
						.getDefaultSharedPreferences(MessageboardInfoActivity.this);
				userId = sp
						.getInt(ContastUtil.userManageId, -1);
				nickName = sp.getString(ContastUtil.NICKNAME, "");
				json.put("messageId", tripLog.id);
				json.put("userId", userId);
				result = HttpUtils.getResult(MessageboardInfoActivity.this,
						"addLikeMessage.action", json);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			System.out.println("resultdelete::" + result);
			// The dialog is dismissed before parsing, so it closes even on an empty reply or a
			// JSON error.
			dialog.dismiss();
			if ("".equals(result) || result == null) {

			} else {
				try {
					JSONObject obj = new JSONObject(result);
					int error = obj.getInt("error");
					// On success the count goes up, type becomes 1, the row is shown and the
					// viewer is put first. Example: users [B, C] and viewer A give "A、B、C". If the
					// list reaches exactly 5 the "等N人" suffix uses the new likeNum; at 6 or more
					// no suffix is added.
					if (error == 0) {
						tripLog.likeNum++;
						tvZanShu.setText(tripLog.likeNum+"");
						tripLog.type=1;
						ivAttention.setImageResource(R.drawable.tripzanselect);
						llZan.setVisibility(View.VISIBLE);
						 Usermanage user = new Usermanage();
						user.id=userId;
						user.nickName = nickName;
						users.add(0,user);
						
						String zanName = "";
						for(int i=0;i<users.size();i++){
							Usermanage u = users.get(i);
							if(i!=users.size()-1){
								zanName+=u.nickName+"、";
							}else{
								zanName+=u.nickName;
							}
						}
						if(users.size()==5){
							zanName+="等"+tripLog.likeNum+"人";
						}
						SpannableString msp = new SpannableString(zanName);  
						tvZan.setText(getClickableSpan(users,zanName));
						tvZan.setMovementMethod(LinkMovementMethod.getInstance());
					} else if (error == 2) {
						Toast.makeText(MessageboardInfoActivity.this,
								"亲,您已经赞过了！", 2000).show();
					} else if(error==3) {
						Toast.makeText(MessageboardInfoActivity.this,
								"亲,您必须登录才能进行此操作！", 2000).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Removes the viewer's like and drops the first liker whose id matches the stored user id.
	 */
	class CancelZanTask extends AsyncTask<String, String, String> {
		ProgressDialog dialog;
		int userId;
		String nickName;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(MessageboardInfoActivity.this);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setMessage("取消赞中...");
			dialog.setIndeterminate(false);
			dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			JSONObject json = new JSONObject();
			String result = null;
			try {
				SharedPreferences sp = PreferenceManager
						.getDefaultSharedPreferences(MessageboardInfoActivity.this);
				userId = sp
						.getInt(ContastUtil.userManageId, -1);
				nickName = sp.getString(ContastUtil.NICKNAME, "");
				json.put("messageId", tripLog.id);
				json.put("userId", userId);
				result = HttpUtils.getResult(MessageboardInfoActivity.this,
						"cancelLikeMessage.action", json);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			System.out.println("resultdelete::" + result);
			dialog.dismiss();
			if ("".equals(result) || result == null) {

			} else {
				try {
					JSONObject obj = new JSONObject(result);
					int error = obj.getInt("error");
					// On success the count goes down and type becomes 0, and the line is rebuilt
					// from the remaining users. Example: [A, B, C] without A gives "B、C".
					if (error == 0) {
						tripLog.likeNum--;
						tvZanShu.setText(tripLog.likeNum+"");
						tripLog.type=0;
						ivAttention.setImageResource(R.drawable.tripzan);
				
						String zanName = "";
						for(int i=0;i<users.size();i++){
							Usermanage u = users.get(i);
							if(u.id==userId){
								users.remove(i);
								break;
							}
						}
						for(int i=0;i<users.size();i++){
							Usermanage u = users.get(i);
							if(i!=users.size()-1){
								zanName+=u.nickName+"、";
							}else{
								zanName+=u.nickName;
							}
						}
						// Once the list is empty the row is hidden and the method returns early,
						// so tvZan keeps its old text but is not visible.
						if(users.size()==0){
							llZan.setVisibility(View.GONE);
								return;
						}
						if(users.size()==5){
							zanName+="等"+tripLog.likeNum+"人";
						}
						if (!"".equals(zanName)) {
							SpannableString msp = new SpannableString(zanName);  
							tvZan.setText(getClickableSpan(users,zanName));
							tvZan.setMovementMethod(LinkMovementMethod.getInstance());
						}
					} else if (error == 2) {
						Toast.makeText(MessageboardInfoActivity.this,
								"亲,您已经赞过了！", 2000).show();
					} else if(error==3) {
						Toast.makeText(MessageboardInfoActivity.this,
								"亲,您必须登录才能进行此操作！", 2000).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Loads post comments into mListData. It sends the author id, post id, cursor and page size,
	 * and reports progress through the footer.
	 */
	class MyTask extends AsyncTask<String, String, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The footer shows the spinner and loading text while the request runs.
			mProgressBar.setVisibility(View.VISIBLE);
			mLoadMoreTV.setText(R.string.jiazaizhong);
			isLoading = true;
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			JSONObject json = new JSONObject();
			try {
				json.put("requestUserId", tripLog.user.id);
				json.put("messageBoardId", tripLog.id);
				json.put("lastTerminalId", lastTerminalId);
				json.put("length", length);
				result = HttpUtils.getResult(MessageboardInfoActivity.this, "findMessageComments.action", json);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return result;
		}
		@SuppressLint("ResourceAsColor")
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mProgressBar.setVisibility(View.GONE);
			isLoading = false;
			System.out.println("result......" + result);
			// A null or empty reply, or a non-zero error, leaves the footer with the retry text.
			if ("".equals(result) || result == null) {
				mLoadMoreTV.setText(R.string.jiazaishibeidianjichongxinjiazai);
			} else {
				try {
					JSONObject obj = new JSONObject(result);
					int error = obj.getInt("error");
					if (error == 0) {
						mLoadMoreTV.setText(R.string.jiazaigengduo);
						JSONArray array = obj.getJSONArray("list");
						// An empty first page keeps the footer but restyles it as the "暂无评论" row.
						if(array.length()==0){
							isFinished = true;
							mFootView.setBackgroundResource(R.drawable.pinglunfooter);
							mLoadMoreTV.setTextColor(R.color.black);
							mLoadMoreTV.setText("暂无评论");
						}else{
							if(array.length()<length){
								isFinished = true;
							}
							// Any returned comments remove the footer from the list. After that,
							// list positions index mListData directly.
							mFootView.setVisibility(View.GONE);
							lvComment.removeFooterView(mFootView);
							for(int i=0;i<array.length();i++){
								TripLog tl = new TripLog();
								tl.photos=new ArrayList<String>();
								JSONObject json = array.getJSONObject(i);
								// Each field is copied only when its key is present, so missing
								// keys keep the defaults of Usermanage and TripLog.
								if(json.has("postUser")){
									JSONObject jsonUser = json.getJSONObject("postUser");
									Usermanage user = new Usermanage();
									if(jsonUser.has("birthday")){
										user.birthday=jsonUser.getString("birthday");
									}
									if(jsonUser.has("sex")){
										user.sex = jsonUser.getInt("sex");
									}
									if(jsonUser.has("totalTravelNum")){
										user.totalTravelNum = jsonUser.getInt("totalTravelNum");
									}
									if(jsonUser.has("totalCommentNum")){
										user.totalCommentNum = jsonUser.getInt("totalCommentNum");
									}
									if(jsonUser.has("totalLeaveMessageNum")){
										user.totalLeaveMessageNum = jsonUser.getInt("totalLeaveMessageNum");
									}
									if(jsonUser.has("totalLikeNum")){
										user.totalLikeNum = jsonUser.getInt("totalLikeNum");
									}
									if(jsonUser.has("totalPlanNum")){
										user.totalPlanNum = jsonUser.getInt("totalPlanNum");
									}
									if(jsonUser.has("fansNum")){
										user.fansNum = jsonUser.getInt("fansNum");
									}
									if(jsonUser.has("mileageNum")){
										user.mileageNum = jsonUser.getInt("mileageNum");
									}
									if(jsonUser.has("nickName")){
										user.nickName = jsonUser.getString("nickName");
									}
									if(jsonUser.has("userId")){
										user.id = jsonUser.getInt("userId");
									}
									if(jsonUser.has("age")){
										user.age = jsonUser.getInt("age");
									}
									if(jsonUser.has("userLevel")){
										user.userLevel = jsonUser.getInt("userLevel");
									}
									if(jsonUser.has("userStatus")){
										user.state = jsonUser.getInt("userStatus");
									}
									if(jsonUser.has("longitude")){
										user.longitude = jsonUser.getDouble("longitude");
									}
									if(jsonUser.has("latitude")){
										user.latitude = jsonUser.getDouble("latitude");
									}
									if(jsonUser.has("photoUrl")){
										user.photoUrl = jsonUser.getString("photoUrl");
									}
									if(jsonUser.has("attentionNum")){
										user.attentionNum = jsonUser.getInt("attentionNum");
									}
									if(jsonUser.has("totalBrowsedNum")){
										user.totalBrowsedNum = jsonUser.getInt("totalBrowsedNum");
									}
									if(jsonUser.has("lastUpdateMileage")){
										user.lastUpdateMileage = jsonUser.getString("lastUpdateMileage");
									}
									tl.user = user;
								}
								if(json.has("commentTime")){
									tl.publishTime = json.getString("commentTime");
								}
								if(json.has("commentContent")){
									tl.logContent = json.getString("commentContent");
								}
								if(json.has("commentId")){
									tl.id = json.getInt("commentId");
								}
								
								// For a reply, the addressee's nickname is stored in backNickName.
								if(json.has("backUser")){
									JSONObject jsonUser = json.getJSONObject("backUser");
									if(jsonUser.has("nickName")){
										tl.backNickName = jsonUser.getString("nickName");
									}
								}
								
								mListData.add(tl);
							}
							adapter.notifyDataSetChanged();
						}
					}else{
						mLoadMoreTV.setText(R.string.jiazaishibeidianjichongxinjiazai);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
	}
	/**
	 * isMy picks the menu. Own post: copy or delete, where delete sends id to DeleteMessageTask.
	 * Other posts: copy or report, and report only shows a toast. The id is unused in the second
	 * branch.
	 */
	private void showListDialog(boolean isMy,final String textContent,final int id) {  
	    if(isMy){  
	        final String[] arrayFruit= new String[]{"复制文本","删除留言"};  
	        AlertDialog.Builder builder = new AlertDialog.Builder(this);  
	        builder.setTitle(R.string.qingxuanzecaozuo);  
	        builder.setItems(arrayFruit, new DialogInterface.OnClickListener() {  
	                  
	                @Override  
	                public void onClick(DialogInterface dialog, int which) {  
	                          
	                    switch (which) {  
	                    
	                    //所在数组位置为0，点击的是复制文本  
	                    case 0:  
	                              setClipBoard(textContent);  
	                            break;  
	                    case 1:  
	                    	new DeleteMessageTask().execute(id);
	                              break;  
	                    default:  
	                            break;  
	                    }  
	                      
	            }  
	    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {  
	                  
	            @Override  
	            public void onClick(DialogInterface dialog, int which) {  
	                      
	            }  
	    });  
	                    builder.create().show();  
	        }else{  
	            final String[] arrayFruit= new String[]{"复制文本","举报"};  
	              
	            AlertDialog.Builder builder = new AlertDialog.Builder(this);  
	            builder.setTitle(R.string.qingxuanzecaozuo);  
	            builder.setItems(arrayFruit, new DialogInterface.OnClickListener() {  
	                      
	                    @Override  
	                    public void onClick(DialogInterface dialog, int which) {  
	                              
	                        switch (which) {  
	                        
	                        //所在数组位置为0，点击的是复制文本  
	                        case 0:  
	                        		setClipBoard(textContent);  
	                        		break;
	                        case 1:
	                        	Toast.makeText(MessageboardInfoActivity.this, "举报成功", 1000).show();
	                        	break;
	                        default:  
	                                break;  
	                        }    
	                    }  
	                      
	            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {  
	                      
	                    @Override  
	                    public void onClick(DialogInterface dialog, int which) {  
	                              
	                    }  
	            });  
	                        builder.create().show();  
	        }  
	          
	    }  
	
	 /**
	  * Copies content as plain text. API 11 and later use ClipData on
	  * android.content.ClipboardManager; earlier versions use the older
	  * android.text.ClipboardManager.setText.
	  */
	 @SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void setClipBoard(String content){    //实现复制
		 if (Build.VERSION.SDK_INT >= 11) {

               ClipboardManager clipboard = (ClipboardManager) getSystemService(MessageboardInfoActivity.this
                            .CLIPBOARD_SERVICE);
               ClipData clip = ClipData.newPlainText("label", content);
               clipboard.setPrimaryClip(clip);

        } else {
               android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService
                            (MessageboardInfoActivity.this.CLIPBOARD_SERVICE);
               clipboard.setText(content);
          }
	 }
	 /**
	  * Deletes a message by the Integer id passed to execute, using the shared mDialog.
	  */
	 class DeleteMessageTask extends AsyncTask<Integer, String, String> {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				mDialog.show();
			}

			@Override
			protected String doInBackground(Integer... params) {
				JSONObject json = new JSONObject();
				String result = null;
				try {
					json.put("messageBoardId", params[0]);
					result = HttpUtils.getResult(MessageboardInfoActivity.this,
							"deleteLeaveMessage.action", json);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				mDialog.dismiss();
				// A null or empty reply is treated as a network failure and shows the
				// delete-failed string.
				if (result == null || "".equals(result)) {
					Toast.makeText(MessageboardInfoActivity.this,
							R.string.wangluoyichangshanchushibai, Toast.LENGTH_SHORT)
							.show();
				} else {

					try {
						JSONObject obj = new JSONObject(result);
						int error = obj.getInt("error");
						// On success the screen closes, since the post it shows no longer exists.
						// A failure shows the server's error_msg if present, otherwise a generic
						// message.
						if (error == 0) {
							Toast.makeText(MessageboardInfoActivity.this, R.string.shanchuchenggong, Toast.LENGTH_SHORT)
							.show();
							MessageboardInfoActivity.this.finish();
						}else{
							if(obj.has("error_msg")){
								String error_msg = obj.getString("error_msg");
								Toast.makeText(MessageboardInfoActivity.this, error_msg, Toast.LENGTH_SHORT)
								.show();
							}else{
								Toast.makeText(MessageboardInfoActivity.this, R.string.shanchushibai, Toast.LENGTH_SHORT)
								.show();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

		}
	 /**
	  * Publishes a comment, then adds it to the top of the list locally without reloading.
	  */
	 class MyPublishTask extends AsyncTask<String, String, String> {
			private ProgressDialog m_pDialog;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				m_pDialog = new ProgressDialog(MessageboardInfoActivity.this);
				m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				m_pDialog.setMessage("正在发布评论,请稍候...");
				m_pDialog.show();
			}

			@Override
			protected String doInBackground(String... params) {
				String result = null;
				JSONObject json = new JSONObject();
				try {
					SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MessageboardInfoActivity.this);
					// A missing user id is sent as 0. The full untrimmed input text is sent.
					int userId = sp.getInt(ContastUtil.userManageId, 0);
					json.put("requestUserId", userId);
					json.put("messageBoardId", tripLog.id);
					json.put("commentContent", et_sendmessage.getText().toString());
					// Reply mode is keyed on huiFu, not on commentId. A top-level comment sends
					// parentId 0.
					if(!"".equals(huiFu)){
						json.put("parentId", commentId);
					}else{
						json.put("parentId", 0);
					}
					result = HttpUtils.getResult(MessageboardInfoActivity.this, "publishMessageComment.action", json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return result;
			}

			@SuppressLint("ResourceAsColor")
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				System.out.println("result......" + result);
				m_pDialog.dismiss();
				// A null or empty reply only toasts, and the text stays in the box for a retry.
				if ("".equals(result) || result == null) {
					Toast.makeText(MessageboardInfoActivity.this, "网络不给力,请重试...", 1000).show();
				} else {
					try {
						JSONObject obj = new JSONObject(result);
						Log.e("ERR", obj.toString());
						int error = obj.getInt("error");
						if (error == 0) {
							final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MessageboardInfoActivity.this);
							String nickName = sp.getString(ContastUtil.NICKNAME, "");
							final int userId = sp.getInt(ContastUtil.userManageId, 0);
							TripLog tl = new TripLog();
							tl.user = new Usermanage();
							tl.user.nickName = nickName;
							// The local text is built with huiFu before huiFu is cleared;
							// reversing these steps would lose the reply prefix.
							if(!"".equals(huiFu)){
								tl.logContent = huiFu+et_sendmessage.getText().toString();
								Log.e("1", tl.logContent);
							 }else{
								 tl.logContent=et_sendmessage.getText().toString();
								 Log.e("2", tl.logContent);
							 }
							
							huiFu="";
							et_sendmessage.setHint("");
							tl.user.id = userId;
							tl.publishTime = "刚刚";
							tl.user.photoUrl = sp.getString(ContastUtil.PHOTOURL, "");
								// The new row goes in at index 0 and shows "刚刚" as its time. The
								// count label is then set to the adapter's row count, not
								// tripLog.commentNum; for example, 100 loaded comments plus one
								// new shows 101 even if the server total is higher.
								mListData.add(0,tl);
								adapter.notifyDataSetChanged();
								tvCommentNum.setText(adapter.getCount()+"");
								et_sendmessage.setText("");
								ll_facechoose.setVisibility(View.GONE);
								InputMethodManager  im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						        im.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
						} else {
							// Any failure that carries error_msg shows that message, opens
							// LoginActivity and closes this screen. Other failures only show a
							// toast.
							if(obj.has("error_msg")){
								String error_msg = obj.getString("error_msg");
								Toast.makeText(MessageboardInfoActivity.this, error_msg, 1000).show();
								Intent intent = new Intent(MessageboardInfoActivity.this, LoginActivity.class);
								startActivity(intent);
								finish();
							}else{
								Toast.makeText(MessageboardInfoActivity.this, "发布评论失败", 1000).show();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

		}
}
