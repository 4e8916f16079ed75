/*
 * Binds a list of trip logs to rows of a ListView. Each row shows the author's avatar, name,
 * route, time, text with expressions, up to nine photos, a like count, a comment count and a
 * comments list that can be opened and closed. getView fills recycled rows and wires click
 * handlers that open other activities or start two AsyncTasks. HuoPingTask fetches a log's
 * comments into a per-row PingListViewAdapter, and JiaZanTask sends a like and records the new
 * count in tempZan. Both the adapter list and tempZan are indexed by row position. setListData
 * must run before rows can show comments, because it creates those per-row adapters.
 */
package com.miviren.voyager.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.miviren.voyager.CommentActivity;
import com.miviren.voyager.ImagePagerActivity;
import com.miviren.voyager.LogInfoActivity;
import com.miviren.voyager.LoginActivity;
import com.miviren.voyager.OnthewayApp;
import com.miviren.voyager.PersonalDataActivity;
import com.miviren.voyager.R;
import com.miviren.voyager.bean.Comment;
import com.miviren.voyager.bean.TripLog;
import com.miviren.voyager.bean.Usermanage;
import com.miviren.voyager.utils.AsyncImageLoader;
import com.miviren.voyager.utils.ContastUtil;
import com.miviren.voyager.utils.FaceConversionUtil;
import com.miviren.voyager.utils.HttpUtils;
import com.miviren.voyager.utils.ImageHelper;
import com.miviren.voyager.utils.ImageUtil;
import com.miviren.voyager.utils.ShareUtil;
import com.miviren.voyager.view.CellLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 动态数据的适配器
 */
public class DynamicAdapter extends BaseAdapter{

	/**
	 * Must be an Activity, since the constructor casts it. It is used for inflating views, reading
	 * preferences, starting activities and sending requests.
	 */
	private Context context;
	/**
	 * Row positions in this list are the keys used by pingaAdapters and tempZan.
	 */
	ArrayList<TripLog> mListData;
	private LayoutInflater inflater;
	Calendar calendar;
	Activity activity;
	/**
	 * Passed unchanged to every PingListViewAdapter that setListData creates.
	 */
	boolean isMy=false;

	/**
	 * Receives the CommentActivity result, because the comment box starts it through this fragment
	 * with request code 0.
	 */
	Fragment fragment;
	//扩展的评论的适配器
	ArrayList<PingListViewAdapter> pingaAdapters;
	/**
	 * Shared image loader for the nine photo slots; the options and listener come from the caller
	 * and are used for every photo.
	 */
	ImageLoader imageLoader;
	ImageLoadingListener animateFirstListener;
	DisplayImageOptions options;
	/**
	 * The outer list. callback1 and callback2 search it by tag to find the avatar view a late
	 * image belongs to.
	 */
	ListView lv;
	AsyncImageLoader.Callback callback;
	HorizontalScrollView photoIV;
	/**
	 * 构造方法
	 * @param context
	 * @param listData
	 */
	public DynamicAdapter(Context context,Fragment fragment,ListView lv,ArrayList<TripLog> listData,boolean isMy,DisplayImageOptions options,ImageLoadingListener animateFirstListener){
		// Only fields are stored here; no per-row comment adapter exists until setListData is
		// called.
		this.context = context;
		calendar=Calendar.getInstance();
		// Throws ClassCastException if the given context is not an Activity.
		this.activity=(Activity) context;
		this.fragment=fragment;
		this.inflater = LayoutInflater.from(context);
		// Starts empty, so getView sets no comment adapter on any row until setListData adds
		// adapters.
		pingaAdapters=new ArrayList<PingListViewAdapter>();
		imageLoader = ImageLoader.getInstance();
		this.animateFirstListener=animateFirstListener;
		this.options=options;
		this.mListData =listData;
		this.lv=lv;
		this.isMy=isMy;
		// Loads avatars; callback1 handles images that are not ready when getView asks for them.
		loader=new AsyncImageLoader();
		
	}

	/**
	 * Appends one empty comment adapter per item to the adapters already held, then refreshes.
	 * Rows whose index is beyond pingaAdapters get no comment adapter set in getView. A new list
	 * (a refresh) clears the likes remembered per row; the same list with a page appended keeps them.
	 */
	public void setListData(ArrayList<TripLog> listData) {
		// A reference comparison, so passing the same list object after adding items to it counts
		// as the same list.
		if(listData!=mListData){
			tempZan.clear();
		}
		this.mListData =listData;
		// Adapters are appended for every item, not only for new ones, so earlier indexes keep
		// their first adapter. For example, a first call with 10 items makes 10 adapters; a second
		// call with the same list grown to 20 adds 20 more (30 total), and rows 0 to 19 use
		// adapters 0 to 19.
		for(int i=0;i<listData.size();i++){
			pingaAdapters.add(new PingListViewAdapter(context, new ArrayList<Comment>(),isMy,lv));
		}
		DynamicAdapter.this.notifyDataSetChanged();
	}
	 /**
	  * Shared by every row for avatar loading.
	  */
	 AsyncImageLoader  loader;
	@Override
	public int getCount() {
		// Assumes the list passed to the constructor or setListData is not null.
		return mListData.size();
	}

	@Override
	public Object getItem(int position) {
		return mListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change whenever rows shift.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// Final so the click listeners below can reach this row's views.
		final ViewHolder viewholder;
		// Views are looked up and the footer is built only once per inflated row; recycled rows
		// reuse the holder stored in the tag.
		if(convertView==null){
			convertView=inflater.inflate(R.layout.dynamicfragmentitem, null);
			viewholder=new ViewHolder();
			viewholder.tvZanShu=(TextView) convertView.findViewById(R.id.tvZanShu);
			viewholder.tvPingLunShu=(TextView) convertView.findViewById(R.id.tvPingLunShu);
			viewholder.tvName=(TextView) convertView.findViewById(R.id.tvName);
			viewholder.tvPublishTime=(TextView) convertView.findViewById(R.id.publishTime);
			viewholder.tvXingCheng=(TextView) convertView.findViewById(R.id.tvXingCheng);
			viewholder.tvContent=(TextView) convertView.findViewById(R.id.tvContent);
			viewholder.llGuanZhu=(LinearLayout) convertView.findViewById(R.id.rlGuanzhu);
			viewholder.llPingLun=(LinearLayout) convertView.findViewById(R.id.rlPingLun);
			viewholder.cell_layout=(CellLayout) convertView.findViewById(R.id.cell_layout);
			viewholder.etPingLun=(EditText) convertView.findViewById(R.id.etPingLun);
			// With no input type the soft keyboard does not open; the touch listener below opens
			// CommentActivity instead.
			viewholder.etPingLun.setInputType(InputType.TYPE_NULL);
			
			viewholder.pl=(ListView) convertView.findViewById(R.id.plistView1);
			viewholder.ivJianjiao=(ImageView) convertView.findViewById(R.id.jianjiao);
			viewholder.llDuiKuang=(LinearLayout) convertView.findViewById(R.id.llDuiKuang);
			viewholder.ivTouXiang=(ImageView) convertView.findViewById(R.id.ivTouXiang);
			viewholder.llShare=(LinearLayout) convertView.findViewById(R.id.rlShare);
			viewholder.iv1=(ImageView) convertView.findViewById(R.id.iv1);
			viewholder.iv2=(ImageView) convertView.findViewById(R.id.iv2);
			viewholder.iv3=(ImageView) convertView.findViewById(R.id.iv3);
			viewholder.iv4=(ImageView) convertView.findViewById(R.id.iv4);
			viewholder.iv5=(ImageView) convertView.findViewById(R.id.iv5);
			viewholder.iv6=(ImageView) convertView.findViewById(R.id.iv6);
			viewholder.iv7=(ImageView) convertView.findViewById(R.id.iv7);
			viewholder.iv8=(ImageView) convertView.findViewById(R.id.iv8);
			viewholder.iv9=(ImageView) convertView.findViewById(R.id.iv9);
			viewholder.ivAttention=(ImageView) convertView.findViewById(R.id.ivAttention);
			
			// Each row gets its own footer in its nested comments list, so HuoPingTask can update
			// the footer of the row that asked.
			viewholder.mFootView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.refresh_footer,null);
			// These adapter-wide fields are overwritten by every newly inflated row, so they hold
			// only the latest row's footer views. HuoPingTask uses the footer passed in its Ping
			// instead.
			mLoadMoreTV = (TextView) viewholder.mFootView.findViewById(R.id.loadmore);
			mProgressBar1 = (ProgressBar) viewholder.mFootView.findViewById(R.id.progress);
			// The footer is added here, once per inflated row, before pl gets its adapter further
			// down.
			viewholder.pl.addFooterView(viewholder.mFootView);
			viewholder.pl.setVisibility(View.GONE);
			convertView.setTag(viewholder);
		}else{
			viewholder=(ViewHolder) convertView.getTag();
		}
		
		// Photos map to grid rows in threes: up to 3 gives 1 row, 4 to 6 give 2, and more give 3.
		// For example, 5 photos give 2 rows, and 0 photos still give 1.
		if(mListData.get(position).photos.size()<=3){
			viewholder.cell_layout.setMaxRow(1);	
		}else if(mListData.get(position).photos.size()<=6){
			viewholder.cell_layout.setMaxRow(2);	
		}else{
			viewholder.cell_layout.setMaxRow(3);	
		}
		// The tag is the open/closed flag of the comments area: 0 closed, 1 open. A recycled view
		// may still hold 1 from another item, so it is reset on every bind; the areas it controls
		// are hidden further down to match.
		viewholder.llPingLun.setTag(0);
		// A type of 0 shows the not-liked icon unless this row was liked here. Any other value shows the liked icon.
		if(mListData.get(position).type==0&&!tempZan.containsKey(position)){
			viewholder.ivAttention.setImageResource(R.drawable.tripzan);
		}else{
			viewholder.ivAttention.setImageResource(R.drawable.tripzanselect);
		}
		// The share text is the log's defaultContent; the two links differ only in the log id and
		// a type of 0 or 1.
		viewholder.llShare.setOnClickListener(new OnClickListener() {
			
	
			@Override
			public void onClick(View v) {
				
				//分享
				ShareUtil.showShare(false, null, context, null, mListData.get(position).defaultContent,"http://share.example:8088/onTheWay/shareLogBigPic.action?log.logId="+mListData.get(position).id+"&type=0","http://share.example:8088/onTheWay/shareLogBigPic.action?log.logId="+mListData.get(position).id+"&type=1");
			}
		});
		// A stored user id of -1 means nobody is logged in, so a dialog offers the login screen
		// instead of sending a like.
		viewholder.llGuanZhu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences(context);
				int userId=sp.getInt(ContastUtil.userManageId, -1);
				if(userId ==-1){
					final Dialog alertDialog = new AlertDialog.Builder(context).
	            			setTitle("温馨提示").
	            			setMessage("您必须先登录才能进行此操作").
	            			setPositiveButton("确定", new DialogInterface.OnClickListener() {
	            			
	            				@Override
	            				public void onClick(DialogInterface dialog, int which) {
	            					Intent intent=new Intent(context,LoginActivity.class);
									context.startActivity(intent);
	            				}
	            			}).
	            			setNegativeButton("取消", new DialogInterface.OnClickListener() {
	            			
	            				@Override
	            				public void onClick(DialogInterface dialog, int which) {
	            				}
	            			}).
	            			create();
					alertDialog.show();
				}else{
					// Zan.position receives the log id, not the row index; the row index goes into
					// lvPosition so the result can be stored in tempZan.
					Zan z=new Zan();
					z.position=mListData.get(position).id;
					// The count comes from the data, not from tempZan, so the task always shows
					// likeNum plus one.
					z.zanNum=mListData.get(position).likeNum;
					// JiaZanTask looks up the count text and the icon inside this clicked layout,
					// so both must be its children in the row layout.
					z.lL=(LinearLayout) v;
					z.lvPosition=position;
					new JiaZanTask().execute(z);
				}
				
			}
		});
		viewholder.ivTouXiang.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Intent intent=new Intent(context,PersonalDataActivity.class);
				Usermanage user=mListData.get(position).user;
				intent.putExtra("user", user);
				context.startActivity(intent);
			}
		});

		// Login is checked first, as for likes. When logged in, each click flips the flag kept in
		// the view tag.
		viewholder.llPingLun.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences(context);
					int userId=sp.getInt(ContastUtil.userManageId, -1);
					if(userId ==-1){
						final Dialog alertDialog = new AlertDialog.Builder(context).
		            			setTitle("温馨提示").
		            			setMessage("您必须先登录才能进行此操作").
		            			setPositiveButton("确定", new DialogInterface.OnClickListener() {
		            			
		            				@Override
		            				public void onClick(DialogInterface dialog, int which) {
		            					Intent intent=new Intent(context,LoginActivity.class);
										context.startActivity(intent);
		            				}
		            			}).
		            			setNegativeButton("取消", new DialogInterface.OnClickListener() {
		            			
		            				@Override
		            				public void onClick(DialogInterface dialog, int which) {
		            				}
		            			}).
		            			create();
						alertDialog.show();
						
					}else{
						// The cast relies on the tag always being an Integer, which every setTag
						// on this view ensures.
						int flag = (Integer) v.getTag();
						if (flag == 1) {
							v.setTag(0);
							viewholder.pl.setVisibility(View.GONE);
							viewholder.ivJianjiao.setVisibility(View.GONE);
							viewholder.llDuiKuang.setVisibility(View.GONE);
						} else {
							// Opening shows the list, the pointer image and the frame, then
							// fetches comments again; nothing is cached between openings.
							viewholder.pl.setVisibility(View.VISIBLE);
							viewholder.ivJianjiao.setVisibility(View.VISIBLE);
							viewholder.llDuiKuang.setVisibility(View.VISIBLE);
							Ping ping=new Ping();
							ping.id=mListData.get(position).id;
							ping.position=position;
							// Passing the footer lets the task set this row's status text and hide
							// its progress bar.
							ping.mFootView=viewholder.mFootView;
							new HuoPingTask().execute(ping);
							// The flag becomes 1 as soon as the request starts, so a second click
							// closes the area even while the fetch is still running.
							v.setTag(1);
						}
					}
				}
			});
		//评论的输入框的回应事件,点击跳出评论的上下文
		viewholder.etPingLun.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only the finger lifting opens the comment screen, so one tap starts one
				// activity.
				if(event.getAction()==MotionEvent.ACTION_UP) { 
					Intent intent=new Intent(context,CommentActivity.class);
					// The log id, an empty journey id and the row position go to CommentActivity;
					// notifPin takes the same id and position to reload that row's comments.
					intent.putExtra("comm", mListData.get(position).id);
					intent.putExtra("journeyId", "");
					intent.putExtra("position", position);
					fragment.startActivityForResult(intent,0);
				}
				// Returning false leaves the event to the EditText's own handling.
				return false;
			}
		});
		
		// Rows past the adapters created by setListData keep whatever adapter pl already had.
		if(pingaAdapters.size()>position){
			viewholder.pl.setAdapter(pingaAdapters.get(position));
		}
		// A count of 0 shows a label instead of the number.
		if(mListData.get(position).commentNum!=0){
			viewholder.tvPingLunShu.setText(mListData.get(position).commentNum+"");
		}else{
			viewholder.tvPingLunShu.setText("评论");
		}
		System.out.println("eeeeeeee"+mListData.get(position).likeNum);
		// A count stored in tempZan after a like here takes precedence. Otherwise a non-zero
		// likeNum is shown, and zero shows a label. For example, likeNum 4 liked in this session
		// shows "5".
		if(mListData.get(position).likeNum!=0){
			if(tempZan.containsKey(position)){
				viewholder.tvZanShu.setText(tempZan.get(position));
			}else{
				viewholder.tvZanShu.setText(mListData.get(position).likeNum+"");
			}
		}else {
			if(tempZan.containsKey(position)){
				viewholder.tvZanShu.setText(tempZan.get(position));
			}else{
				viewholder.tvZanShu.setText("赞");
			}	
		}

		viewholder.tvName.setText(mListData.get(position).user.nickName);
		viewholder.tvXingCheng.setText(mListData.get(position).fp.startAddress+" - "+mListData.get(position).fp.endAddress);
		viewholder.tvPublishTime.setText(mListData.get(position).publishTime);
		// Null or empty content hides the text view so it takes no space. Otherwise expression
		// codes in the text become spans.
		if(mListData.get(position).logContent!=null&&!"".equals(mListData.get(position).logContent)){
			SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(context, mListData.get(position).logContent);
			viewholder.tvContent.setText(spannableString);
			viewholder.tvContent.setVisibility(View.VISIBLE);
		}else{
			viewholder.tvContent.setVisibility(View.GONE);
		}
		
		// Every bind closes the comments area, matching the flag reset to 0 above, so a recycled
		// row never shows another item's comments.
		viewholder.pl.setVisibility(View.GONE);
		viewholder.ivJianjiao.setVisibility(View.GONE);
		viewholder.llDuiKuang.setVisibility(View.GONE);
		
		
		 String photoUrl = mListData.get(position).user.photoUrl;
		 // The URL tag lets callback1 find this view in lv after an async load. A recycled view
		 // gets the new URL, so a late image for the old URL no longer matches it.
		 viewholder.ivTouXiang.setTag(photoUrl);
		
		viewholder.ivTouXiang.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						Intent intent=new Intent(context,PersonalDataActivity.class);
						intent.putExtra("user", mListData.get(position).user);
						context.startActivity(intent);
                        }
		});
		
		if(photoUrl!=null&&!photoUrl.equals("")){
			
			// A non-null result is drawn now, scaled to 60 dp square (60 × density, for example
			// 120 px at density 2.0) and rounded. A null result shows the default avatar, and
			// callback1 receives the loaded image later.
			Bitmap bm=loader.loadImage(photoUrl, callback1);
			if(bm!=null){
				Bitmap zoomBitmap= ImageUtil.zoomBitmap(bm, (int)(60*OnthewayApp.density), (int)(60*OnthewayApp.density));
				zoomBitmap=ImageHelper.getRoundedCornerBitmap(zoomBitmap);
				viewholder.ivTouXiang.setImageBitmap(zoomBitmap);
			}else{
				// The default avatar is decoded and rounded again on each bind.
				Bitmap touxiang=BitmapFactory.decodeResource(context.getResources(), R.drawable.touxiangyu);
				touxiang= ImageHelper.getRoundedCornerBitmap(touxiang);
				viewholder.ivTouXiang.setImageBitmap(touxiang);
			}
			
		}else{
			// An empty or missing URL goes straight to the default avatar without calling the
			// loader.
			Bitmap touxiang=BitmapFactory.decodeResource(context.getResources(), R.drawable.touxiangyu);
			touxiang= ImageHelper.getRoundedCornerBitmap(touxiang);
			viewholder.ivTouXiang.setImageBitmap(touxiang);
		}
		
		// All nine slots are hidden first, because a recycled row may still show photos of the
		// item it held before.
		viewholder.iv1.setVisibility(View.GONE);
		viewholder.iv2.setVisibility(View.GONE);
		viewholder.iv3.setVisibility(View.GONE);
		viewholder.iv4.setVisibility(View.GONE);
		viewholder.iv5.setVisibility(View.GONE);
		viewholder.iv6.setVisibility(View.GONE);
		viewholder.iv7.setVisibility(View.GONE);
		viewholder.iv8.setVisibility(View.GONE);
		viewholder.iv9.setVisibility(View.GONE);
		// Index i fills slot i+1 for indexes 0 to 8. The switch has no default case, so a tenth or
		// later photo gets no slot, though it is still in the list passed to the pager.
		for (int i = 0; i < mListData.get(position).photos.size(); i++) {
			String url=mListData.get(position).photos.get(i);
			// The whole photo list goes to ImagePagerActivity, which opens at index j.
			final ArrayList<String> ps=mListData.get(position).photos;
			// A final copy of i, so each listener keeps its own starting index.
			final int j = i;
			switch (i) {
			case 0:
				imageLoader.displayImage(url, viewholder.iv1, options,
						animateFirstListener);
				viewholder.iv1.setVisibility(View.VISIBLE);
				viewholder.iv1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					Intent intentSc=new Intent(context,ImagePagerActivity.class);
					intentSc.putExtra("i", j);
					intentSc.putExtra("photos", ps);
					System.out.println("logContent" + mListData.get(position).logContent);
					intentSc.putExtra("logContent", mListData.get(position).logContent);
					context.startActivity(intentSc);
					}
					});
				break;
			case 1:
				imageLoader.displayImage(url, viewholder.iv2, options,
						animateFirstListener);
				viewholder.iv2.setVisibility(View.VISIBLE);
				viewholder.iv2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					Intent intentSc=new Intent(context,ImagePagerActivity.class);
					intentSc.putExtra("i", j);
					intentSc.putExtra("photos", ps);
					System.out.println("logContent" + mListData.get(position).logContent);
					intentSc.putExtra("logContent", mListData.get(position).logContent);
					context.startActivity(intentSc);
					}
					});
				break;
			case 2:
				imageLoader.displayImage(url, viewholder.iv3, options,
						animateFirstListener);
				viewholder.iv3.setVisibility(View.VISIBLE);
				viewholder.iv3.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					Intent intentSc=new Intent(context,ImagePagerActivity.class);
					intentSc.putExtra("i", j);
					intentSc.putExtra("photos", ps);
					System.out.println("logContent" + mListData.get(position).logContent);
					intentSc.putExtra("logContent", mListData.get(position).logContent);
					context.startActivity(intentSc);
					}
					});
				break;
			case 3:
				imageLoader.displayImage(url, viewholder.iv4, options,
						animateFirstListener);
				viewholder.iv4.setVisibility(View.VISIBLE);
				viewholder.iv4.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					Intent intentSc=new Intent(context,ImagePagerActivity.class);
					intentSc.putExtra("i", j);
					intentSc.putExtra("photos", ps);
					System.out.println("logContent" + mListData.get(position).logContent);
					intentSc.putExtra("logContent", mListData.get(position).logContent);
					context.startActivity(intentSc);
					}
					});
				break;
			case 4:
				imageLoader.displayImage(url, viewholder.iv5, options,
						animateFirstListener);
				viewholder.iv5.setVisibility(View.VISIBLE);
				viewholder.iv5.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					Intent intentSc=new Intent(context,ImagePagerActivity.class);
					intentSc.putExtra("i", j);
					intentSc.putExtra("photos", ps);
					System.out.println("logContent" + mListData.get(position).logContent);
					intentSc.putExtra("logContent", mListData.get(position).logContent);
					context.startActivity(intentSc);
					}
					});
				break;
			case 5:
				imageLoader.displayImage(url, viewholder.iv6, options,
						animateFirstListener);
				viewholder.iv6.setVisibility(View.VISIBLE);
				viewholder.iv6.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					Intent intentSc=new Intent(context,ImagePagerActivity.class);
					intentSc.putExtra("i", j);
					intentSc.putExtra("photos", ps);
					System.out.println("logContent" + mListData.get(position).logContent);
					intentSc.putExtra("logContent", mListData.get(position).logContent);
					context.startActivity(intentSc);
					}
					});
				break;
			case 6:
				imageLoader.displayImage(url, viewholder.iv7, options,
						animateFirstListener);
				viewholder.iv7.setVisibility(View.VISIBLE);
				viewholder.iv7.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					Intent intentSc=new Intent(context,ImagePagerActivity.class);
					intentSc.putExtra("i", j);
					intentSc.putExtra("photos", ps);
					System.out.println("logContent" + mListData.get(position).logContent);
					intentSc.putExtra("logContent", mListData.get(position).logContent);
					context.startActivity(intentSc);
					}
					});
				break;
			case 7:
				imageLoader.displayImage(url, viewholder.iv8, options,
						animateFirstListener);
				viewholder.iv8.setVisibility(View.VISIBLE);
				viewholder.iv8.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					Intent intentSc=new Intent(context,ImagePagerActivity.class);
					intentSc.putExtra("i", j);
					intentSc.putExtra("photos", ps);
					System.out.println("logContent" + mListData.get(position).logContent);
					intentSc.putExtra("logContent", mListData.get(position).logContent);
					context.startActivity(intentSc);
					}
					});
				break;
			case 8:
				imageLoader.displayImage(url, viewholder.iv9, options,
						animateFirstListener);
				viewholder.iv9.setVisibility(View.VISIBLE);
				viewholder.iv9.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					Intent intentSc=new Intent(context,ImagePagerActivity.class);
					intentSc.putExtra("i", j);
					intentSc.putExtra("photos", ps);
					System.out.println("logContent" + mListData.get(position).logContent);
					intentSc.putExtra("logContent", mListData.get(position).logContent);
					context.startActivity(intentSc);
					}
					});
				break;
	
			}

			
		}
		// The size check skips the click if the list has shrunk below this position since the row
		// was bound.
		convertView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mListData.size()>position){
					Intent intent=new Intent(context,LogInfoActivity.class);
					// The detail screen gets the log's footprint, the author's sex and a flag
					// telling it the call came from this list.
					intent.putExtra("footprint", mListData.get(position).fp);
					intent.putExtra("sex", mListData.get(position).user.sex);
					intent.putExtra("isfromdynamic", true);
					activity.startActivity(intent);
				}
				
			}
		});
		
		return convertView;
	}

	/**
	 * mkdir creates only the last path segment; if a parent is missing nothing is created, and the
	 * File is returned either way.
	 */
	public File createPath(String path){
		File file=new File(path);
		if(!file.exists()){
			file.mkdir();
		}
		return file;
	}
	/**
	 * Draws the drawable at its intrinsic size. Non-opaque drawables get ARGB_8888 so transparency
	 * is kept; opaque ones get RGB_565. A drawable without an intrinsic size reports -1, and
	 * createBitmap then throws IllegalArgumentException.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		  int w = drawable.getIntrinsicWidth();
		  int h = drawable.getIntrinsicHeight();
		  Bitmap bitmap = Bitmap.createBitmap(
		    w,
		    h,
			drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
					: Bitmap.Config.RGB_565);
		
		  Canvas canvas = new Canvas(bitmap);
		  drawable.setBounds(0, 0, w, h);
		  drawable.draw(canvas);
		  return bitmap;
		 }



	/**
	 * Reloads a row's comments without a footer, so the task updates only that row's comment
	 * adapter and leaves the footer text alone.
	 */
	public void notifPin(int userlogid,int position) {
		Ping ping=new Ping();
		ping.id=userlogid;
		ping.position=position;
		new HuoPingTask().execute(ping);
	}

	/**
	 * Holds the row's views found once at inflation so binds do not search the hierarchy again.
	 */
	static class ViewHolder{
		ListView pl=null;
		LinearLayout llGuanZhu;
		LinearLayout llPingLun;
		TextView tvName;
		TextView tvContent;
		LinearLayout llTishi;
		TextView tvPublishTime;
		TextView tvZanShu;
		TextView tvPingLunShu;
		TextView tvXingCheng;
		RelativeLayout mFootView;
		TextView mLoadMoreTV;
		ProgressBar mProgressBar1;
		ImageView ivAttention;
		ImageView  ivJianjiao;
		LinearLayout llDuiKuang;
		ImageView ivTouXiang;
		LinearLayout llShare;
		CellLayout cell_layout;
		EditText etPingLun;
		ImageView iv1;
		ImageView iv2;
		ImageView iv3;
		ImageView iv4;
		ImageView iv5;
		ImageView iv6;
		ImageView iv7;
		ImageView iv8;
		ImageView iv9;
	}
	/**
	 * Fired when an avatar finishes loading. The view is found by its URL tag in lv, so if no row
	 * on screen has that tag, the image is dropped. A null bitmap is ignored.
	 */
	AsyncImageLoader.Callback callback1=new AsyncImageLoader.Callback() {
		
		@Override
		public void imageLoaded(String imageUrl, Bitmap bitmap) {
			if(bitmap!=null){
			 	ImageView iv=(ImageView) lv.findViewWithTag(imageUrl);
			 	// Scales to the same 60 dp square used for avatars drawn directly in getView.
			 	Bitmap zoomBitmap= ImageUtil.zoomBitmap(bitmap, (int)(60*OnthewayApp.density), (int)(60*OnthewayApp.density));
			 	if(iv!=null){
			 		iv.setImageBitmap(zoomBitmap);
				}
				}
		}
	};
	
	/**
	 * Sets the loaded bitmap as delivered, with no scaling and no null check, on the view tagged
	 * with its URL.
	 */
	AsyncImageLoader.Callback callback2=new AsyncImageLoader.Callback() {
		
		@Override
		public void imageLoaded(String imageUrl, Bitmap bitmap) {
				ImageView iv=(ImageView) lv.findViewWithTag(imageUrl);
				if(iv!=null){
					iv.setImageBitmap(bitmap);
				}
		}
		
	};

	/**
	 * Paging values sent with each comment request, and a loading flag set and cleared by
	 * HuoPingTask.
	 */
	ProgressBar mProgressBar1;
	 /** 每次显示最多条数*/
    private int length=18;
   /** 开始索引*/
    private int startIndex=0;
   /** 是否正在加载*/
    private boolean isLoading = false;
    /** 加载更多的提示文字*/
	TextView mLoadMoreTV;
	private boolean isFinished=false;
	private boolean isDelete=false;
	 /**
	  * Replaced with a new list on each completed fetch, so every comment adapter gets its own
	  * list and no two rows share one.
	  */
	 ArrayList<Comment> mordreInfos;
	/**
	 * 处理评论的异步请求
	 */
	class HuoPingTask extends AsyncTask<Object, String, String>{
		
		  /**
		   * Copied from the Ping in doInBackground and read in onPostExecute, which runs after it.
		   */
		  Integer logid;
		    int position1;
		    RelativeLayout mFootView;
		    ProgressBar mProgressBar1;
		    TextView tv;
		    
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Runs on the UI thread before the request, so isLoading is true for the whole
				// time the fetch runs.
				isLoading = true;
			}
			
			@Override
			protected String doInBackground(Object... params) {
				// Sends the log id with startIndex and length to GetLogComment.action. The result
				// is the raw response text, or null if building the JSON fails.
				JSONObject json=new JSONObject();
				String result = null;
				try {
					Ping ping=(Ping) params[0];
					logid=ping.id;
				    position1=ping.position;
				    mFootView=ping.mFootView;
					json.put("logId",logid);
					System.out.println("position1" + position1);
					json.put("startIndex",startIndex);
					System.out.println("startIndex" + startIndex);
					json.put("length",length);
					result=HttpUtils.getResult(context,"GetLogComment.action",json);
					 System.out.println("result++++++"+result);
				} catch (JSONException e) {
					e.printStackTrace();
					result = null;
				}
				return result;
			}
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// A new list per result, filled below and handed to the row's adapter.
				mordreInfos = new ArrayList<Comment>();
				isLoading = false;
				
				
				// length is reset to 18 before it is compared with the number of comments
				// returned.
				length=18;
				// A null or empty response goes to the retry branch at the end.
				if(result!=null&&!"".equals(result)){
					
					try {
						JSONObject obj=new JSONObject(result);
						result=result.trim();
						int error=obj.getInt("error");
						if(error==0){
							// The footer views are looked up only when a footer was passed;
							// notifPin passes none, so tv stays null and every footer update below
							// is skipped.
							if(mFootView!=null){
								//如果返回的数据有效则进行布局处理
								 	 tv = (TextView) mFootView.findViewById(R.id.loadmore);
								 	 mProgressBar1 = (ProgressBar) mFootView.findViewById(R.id.progress);
		                             mProgressBar1.setVisibility(View.GONE);
								 	tv.setText(R.string.jiazaigengduo);
								}
						// A missing list throws JSONException, which is caught below, so nothing
						// in the row changes.
						JSONArray list=obj.getJSONArray("list");
						System.out.println("list.length()" + list.length());
						if(list.length()==0){
							if(tv!=null){
						      tv.setText("暂时没有评论");
							}
						}
						// commentId, commentContent, time and journeyId are read only when
						// present. speakUser is required: if any item lacks it, getJSONObject
						// throws and the whole result is dropped, not just that item.
						for(int i=0;i<list.length();i++){
							  Comment cl=new Comment();
							  JSONObject jsonLogComment=list.getJSONObject(i);
							  if(jsonLogComment.has("commentId")){
								  cl.commentId=jsonLogComment.getInt("commentId");
								  System.out.println("commentId==="+cl.commentId);
							  }
							  if(jsonLogComment.has("commentContent")){
								  cl.comment=jsonLogComment.getString("commentContent");
							  }
							  if(jsonLogComment.has("time")){
								  cl.time=jsonLogComment.getString("time");
							  }
							  // Every comment is tagged with the log id this request asked for,
							  // not with a value from the response.
							  cl.logId=logid;
							  if(jsonLogComment.has("journeyId")){
								  cl.journeyId=jsonLogComment.getInt("journeyId");
							  }
							Usermanage user=new Usermanage();
							cl.speakUser=user;
							JSONObject ob=jsonLogComment.getJSONObject("speakUser");
							 if(ob.has("nickName")){
								 user.nickName=ob.getString("nickName");
							 }
							 if(ob.has("userId")){
								 user.id=ob.getInt("userId");
							 }
							 if(ob.has("profileUrl")){
								 user.photoUrl=ob.getString("profileUrl");
							 }
							 // receiveUser is optional; without it the comment keeps no receiving
							 // user.
							 if(jsonLogComment.has("receiveUser")){
								 JSONObject  or=jsonLogComment.getJSONObject("receiveUser");
								Usermanage  ruser=new Usermanage ();
								cl.receiveUser=ruser;
								if(or.has("nickName")){
									ruser.nickName=or.getString("nickName");
								}
								if(or.has("userId")){
									ruser.id=or.getInt("userId");
								}
								if(or.has("profileUrl")){
									ruser.photoUrl=or.getString("profileUrl");
								}
							 }
							 mordreInfos.add(cl);
						}
						
						System.out.println("position2" + position1);
						// An empty list only changes the footer text; the row's adapter keeps
						// whatever comments it held.
						if(list.length()==0){
							System.out.println("hao");
							if(tv!=null){
								 tv.setText("暂时没有评论");
								}
						}else{
							// Fewer comments than the page size marks the list as complete. For
							// example, 5 of 18 sets the finished text, while exactly 18 leaves the
							// load-more text.
							if(list.length()<length){
								if(tv!=null){
									 tv.setText(R.string.jiazaiwanbi);
									}
							}
							// The same bound check as in getView, since position1 may be past the
							// adapters setListData created.
							if(pingaAdapters.size()>position1){
								pingaAdapters.get(position1).setListData(mordreInfos);
								pingaAdapters.get(position1).notifyDataSetChanged();
							}
						}
						}else{
							// Any non-zero error lands here to set retry text; error 1 also shows
							// a toast below.
							if(tv!=null){
								tv.setText(R.string.jiazaishibeidianjichongxinjiazai);
							}
						}
						if(error==1){
							Toast.makeText(context, "获取评论列表失败", 2).show();
						}
					}catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					if(tv!=null){
						tv.setText(R.string.jiazaishibeidianjichongxinjiazai);
					}
				}
				
			}
		}
	/**
	 * Arguments for HuoPingTask: id is the log id, position the row index, and mFootView the row's
	 * footer or null.
	 */
	class Ping implements Serializable{
	int id;
	int position;
	RelativeLayout mFootView;
	}
	/**
	 * Arguments for JiaZanTask: position holds the log id, lvPosition the row index, lL the
	 * clicked layout, and zanNum the like count at the time of the click.
	 */
	class Zan implements Serializable{
		int position;
		LinearLayout lL;
		int lvPosition;
		int zanNum;
		}
	//点赞的内部工具方法

	class JiaZanTask extends AsyncTask<Zan, String, String>{
		
	    /**
	     * Filled from the Zan in doInBackground and used in onPostExecute.
	     */
	    int intPosition;
	    Zan tZan;
	    LinearLayout lL;
	    int zanNum;
	    @Override
	    protected String doInBackground(Zan... params) {
	    	intPosition=params[0].position;
	    	 tZan=params[0];
	    	 lL=params[0].lL;
	    	 zanNum=params[0].zanNum;
	     System.out.println(intPosition);
			JSONObject json=new JSONObject();
			String result = null;
			try {
			    SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences(context);
				int userId=sp.getInt(ContastUtil.userManageId, -1);
				json.put("logId",intPosition);
				json.put("userId",userId);            
				result=HttpUtils.getResult(context,"addLikeForLog.action",json);
 			}catch (JSONException e) {
 			   e.printStackTrace();
 			   result = null;
			}
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			System.out.println("resultdelete::"+result);
			if(!"".equals(result)&&result!=null){
				try {
					JSONObject obj=new JSONObject(result);	
					int error=obj.getInt("error");
					
					if(error==0){
					    TextView tv=(TextView) lL.findViewById(R.id.tvZanShu);
					    ImageView ivAttention=(ImageView) lL.findViewById(R.id.ivAttention);
					    ivAttention.setImageResource(R.drawable.tripzanselect);
					    // The new count goes into tempZan under the row index so getView shows it
					    // again after the row is recycled. For example, likeNum 7 stores and shows
					    // "8".
					    tempZan.put(tZan.lvPosition, (zanNum+1)+"");
					    tv.setText((zanNum+1)+"");
					}else if(error==2){
						Toast.makeText(context, "亲,您已经赞过了！", 2000).show();						
					}else if(error==3){
						Toast.makeText(context, "亲,您必须登录才能进行此操作！",2000).show();
			    	} 
				}catch (JSONException e) {
					e.printStackTrace();
				}
			}
			}
	}
    /**
     * Maps row positions to like count text after a successful like here. setListData clears it
     * when a different list is set, and getView prefers it over the item's own count.
     */
    private HashMap<Integer,String> tempZan=new HashMap<Integer, String>();

}
