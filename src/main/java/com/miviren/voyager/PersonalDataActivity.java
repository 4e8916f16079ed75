/*
 * Shows one user's profile: a header with avatar, background image, mileage, counters and
 * signature sits above a list of that user's footprint entries (plans and logs). onCreate takes
 * the Usermanage passed in the intent, attaches the header and footer to the ListView and starts
 * the background tasks. MyDataTask (or DarenTask when a "daRen" extra is present) refreshes
 * profile fields from getUserInfo.action, GetRelationShip fetches the follow state, and MyTaskNew
 * loads the first page of footprints. Each task posts a JSON body through HttpUtils.getResult on a
 * worker thread, then writes into the shared user object and the header views in onPostExecute on
 * the UI thread. Follow, unfollow, report, blacklist and private-message actions read the
 * logged-in id from the default SharedPreferences and send anyone whose id is -1 or 0 to
 * LoginActivity.
 */
package com.miviren.voyager;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.model.Marker;
import com.google.gson.Gson;
import com.miviren.voyager.adapter.FootAdapter;
import com.miviren.voyager.bean.FootPrint;
import com.miviren.voyager.bean.UserMileage;
import com.miviren.voyager.bean.Usermanage;
import com.miviren.voyager.utils.AsyncImageLoader;
import com.miviren.voyager.utils.BitmapUtil;
import com.miviren.voyager.utils.ContastUtil;
import com.miviren.voyager.utils.HttpUtils;
import com.miviren.voyager.utils.ImageHelper;
import com.miviren.voyager.utils.ImageUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Profile screen activity; all state lives in instance fields shared between the click listeners
 * and the AsyncTask inner classes, which run their onPostExecute on the UI thread.
 */
public class PersonalDataActivity extends BaseFragmentActivity{
	private Usermanage user;
	private ImageView ivHeadImg, rlGuanzhu, rlSiXing;
	private TextView tvName,tvNickName,tvZongLiCheng, tv_personal_li_cheng, tvFootNum, tvBrowsedNum, tvGuanZhu,tvZan;
	private TextView tvFansNum, tvAttentionNum;
	private ImageView ivAttention;
	private LinearLayout llFans, llattention, llMessage;
	private LinearLayout llPlanLine, llFanLine, llGuanZhuline;
	private static Fragment currentFragment;
	private TextView ivSex;
	private TextView messageNum;
	private TextView tvSignature;
	private ListView lvList;
	private AsyncImageLoader loader;
	private AsyncImageLoader.Callback callback;
	private AsyncImageLoader.Callback callback2;
	/**
	 * HTML string for total mileage, rebuilt from user.mileageNum each time profile data arrives;
	 * it is also handed to MyFootActivity as an extra.
	 */
	private String ZongXingCheng;
	private ImageView llFoot;
	private ProgressDialog mDialog;
	private ImageView ivJuBao;
	private RelativeLayout mFootView;
	private LinearLayout mHeadView;
	/**
	 * Set to true only by the fans tab; the footprint, attention and message tabs reset it to
	 * false.
	 */
	private boolean isCheckFans = false;
	/**
	 * Paging cursor sent as "lastTerminalId" with every footprint request; it starts at 0.
	 */
	private int lastTerminalId = 0;
	/**
	 * Page size sent as "length" with each footprint request, so the server is asked for 5 entries
	 * at a time.
	 */
	private final int length = 5;
	
	private FootAdapter mAdapter;
	private DisplayImageOptions options; // DisplayImageOptions是用于设置图片显示的类
	
	/**
	 * Backing list shared with FootAdapter; ListView positions are one higher than indexes here
	 * because the header occupies position 0.
	 */
	private ArrayList<FootPrint> listData = null; // 足迹列表数据
	private TextView mLoadMoreTV; // 加载文本
	private ProgressBar mProgressBar; // 进度条
	private ArrayList<Marker> markers;
	/**
	 * Screen size in pixels, refreshed in onResume and used to scale the background image shown in
	 * the full-screen dialog.
	 */
	private int window_width, window_height;
	private String title;
	/**
	 * isMy is true only when the displayed user's id equals the logged-in id; it is forwarded to
	 * the detail and footprint screens.
	 */
	private boolean isLoading, isMy = false, isFinished, isOpen = false, isNeedLogin = false;
	/**
	 * ssId holds the "daRenId" extra. relationShip 0 or 1 makes the follow button start
	 * AddAttentionTask and 2 or 3 makes it start DelAttentionTask; a successful add sets it to 3
	 * and a successful delete sets it to 0.
	 */
	private int index, darenId, ssId, relationShip;
	private PhotoView img; // 查看大图片的控件
	private ImageView ivBack; // 返回
	private LinearLayout spaceImageData; // 背景图片
	private ScrollView svAll;
	private ImageView ivGuide,ivCutBack; // 点击切换
	/**
	 * Set to 10 when the intent carries a "daRen" extra; GetRelationShip then queries ssId instead
	 * of user.id.
	 */
	private int flag = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_data);
		OnthewayApp.add(this);
		// getExtras() must return a bundle, so callers have to pass at least one extra; a
		// non-empty title replaces the nickname in tvNickName.
		title = getIntent().getExtras().getString("title");
		lvList = (ListView) findViewById(R.id.lvList);
		listData = new ArrayList<FootPrint>();
		
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		// Defaults to false, so the guide overlay appears on the first visit and the flag is
		// written back further down.
		boolean isfirst = sp.getBoolean("PersonalDataActivity", false);
			mFootView= (RelativeLayout) LayoutInflater.from(this)
					.inflate(R.layout.refresh_footer, null);
			mHeadView = (LinearLayout) LayoutInflater.from(this)
					.inflate(R.layout.persondatahead, null);
			mLoadMoreTV = (TextView) mFootView.findViewById(R.id.loadmore);
			mProgressBar = (ProgressBar) mFootView.findViewById(R.id.progress);
			llFoot = (ImageView) findViewById(R.id.llfoot2);
			rlGuanzhu = (ImageView) findViewById(R.id.rlGuanzhu);
			rlSiXing = (ImageView) findViewById(R.id.rlSiXing);

			tv_personal_li_cheng = (TextView) mHeadView.findViewById(R.id.tv_personal_li_cheng);
			ivJuBao = (ImageView) mHeadView.findViewById(R.id.ivJuBao);
			// Adding the header makes data rows start at position 1, which the item click handler
			// accounts for; the footer serves as the "more" button handled in addListeners.
			lvList.addHeaderView(mHeadView); // 添加头
			lvList.addFooterView(mFootView); // 添加尾部
		// Image options handed to FootAdapter: the loading picture covers the loading, empty-URI
		// and failure cases, and results are cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.loading_pic) // 设置图片在加载之前默认显示
				.showImageForEmptyUri(R.drawable.loading_pic) // 设置图片URI为空时显示此图片
				.showImageOnFail(R.drawable.loading_pic) // 设置图片加载失败时显示此图片
				.cacheInMemory(true) // 缓存到内存
				.cacheOnDisc(true) // 设置下载的图片是否保存到SD卡中
				.considerExifParams(true) // 解码时考虑图片的EXIF参数
				.build();
		// This listener fades an image in only the first time its URI is shown; the set of seen
		// URIs is static and shared.
		ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
		mAdapter = new FootAdapter(PersonalDataActivity.this, lvList, listData, options, animateFirstListener);
		lvList.setAdapter(mAdapter);
		
		lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				index = position;
				// position 0 是头部，数据项从 1 开始
				if (listData.size() > 0 && position > 0 && position <= listData.size()) {
					// Type 1 entries are plans and open PlanInfoActivity; every other type opens
					// LogInfoActivity, which also receives the type value.
					if (listData.get(position - 1).type == 1) { // 计划列表
						Intent intent = new Intent(PersonalDataActivity.this,
								PlanInfoActivity.class);
						intent.putExtra("footprint", (Serializable)listData.get(position - 1));
						intent.putExtra("isMy", isMy);
						intent.putExtra("userId", user.id); // 当前用户id
						intent.putExtra("sex", user.sex); // 用户性别
						intent.putExtra("position", position);
						// Request code 0 is shared by every screen started here; onActivityResult
						// ignores it and resets the tab highlights.
						startActivityForResult(intent, 0);
					} else {
						Intent intent = new Intent(
								PersonalDataActivity.this,
								LogInfoActivity.class);
						if (listData.size() > 0) {
							intent.putExtra("footprint",
									(Serializable) listData.get(position - 1));
							intent.putExtra("isMy", isMy);
							intent.putExtra("userId", user.id); // 当前用户id
							intent.putExtra("sex", user.sex); // 用户性别
							intent.putExtra("type",listData.get(position - 1).type);
							intent.putExtra("position", position);
							startActivityForResult(intent, 0);
						}
					}
				}
			}
		});
		ivJuBao.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(PersonalDataActivity.this);
				// The default of -1 means no stored login, and 0 is treated the same way, so both
				// send the user to LoginActivity with "from" set to 4.
				int userId = sp.getInt(ContastUtil.userManageId, -1);// 登录用户id
				if (userId == -1 || userId == 0) {
					Intent i=new Intent(PersonalDataActivity.this, LoginActivity.class);
					i.putExtra("from", 4);
					startActivity(i);
				} else {
					// Logged-in users get the report or blacklist menu for the displayed profile.
					showListDialog();
				}
			}
		});
		ivHeadImg = (ImageView) mHeadView.findViewById(R.id.ivHeadImg);
		spaceImageData = (LinearLayout) mHeadView.findViewById(R.id.spaceImageData);
		spaceImageData.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new PhotoView and a new transparent dialog are built on every tap; tapping the
				// photo dismisses the dialog.
				LayoutInflater inflater = LayoutInflater.from(PersonalDataActivity.this);
				img = (PhotoView) inflater.inflate(R.layout.dialog_photo_entry,
						null);
				final Dialog dialog = new Dialog(PersonalDataActivity.this,
						R.style.Transparent);
				img.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

					@Override
					public void onPhotoTap(View view, float x, float y) {
						dialog.dismiss();

					}
				});
				// With no background URL the bundled default background is shown full-size.
				if (user.spaceImageData == null
						|| user.spaceImageData.equals("")) {
					img.setImageBitmap(BitmapFactory.decodeResource(
							getResources(), R.drawable.mydatabackground));
				} else {
					// If the loader returns null the default background is used instead;
					// callback2, if called later, only updates the header background and not this
					// dialog.
					Bitmap bm = loader.loadImage(user.spaceImageData + "",
							callback2);
					if (bm==null) {
						bm=BitmapFactory.decodeResource(getResources(),R.drawable.mydatabackground);
					}
					// The bitmap is fitted to the screen size captured in onResume; a null result
					// falls back to the default background.
					bm = BitmapUtil.getBitmap(bm, window_width, window_height); // 获取适合屏幕的图片
					if (bm != null) {
						img.setImageBitmap(bm);
					} else {
						img.setImageBitmap(BitmapFactory.decodeResource(
								getResources(), R.drawable.mydatabackground));
					}
				}

				dialog.setContentView(img);

				dialog.show();
			}
		});
		ivGuide = (ImageView) findViewById(R.id.ivGuide); // 点击切换
		ivCutBack = (ImageView) findViewById(R.id.ivCutBack);
		ivGuide.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Tapping the guide overlay hides both overlay images for the rest of this visit.
				ivGuide.setVisibility(View.GONE);
				ivCutBack.setVisibility(View.GONE);
			}
		});
		
		ivSex = (TextView) mHeadView.findViewById(R.id.ivSex);
		mDialog = new ProgressDialog(this);
		initData();
		initView();
		// The overlay is shown only while the stored flag is false; commit writes the flag
		// synchronously, so later visits skip it.
		if (!isfirst) {
			ivGuide.setVisibility(View.VISIBLE);
			ivCutBack.setVisibility(View.VISIBLE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("PersonalDataActivity", true);
			editor.commit();
		}
		addListeners();
		// Without a network relationShip stays 0, so the follow button starts AddAttentionTask.
		if (HttpUtils.isNetworkAvailable(this)) {
			new GetRelationShip().execute("");
		}
		// With a "daRen" extra the profile is also loaded by id from "daRenId" (default 0), and
		// flag 10 redirects GetRelationShip to that id.
		if(getIntent().getExtras().containsKey("daRen")){
			flag = 10;
			ssId = getIntent().getIntExtra("daRenId", 0);
			new DarenTask().execute(ssId);
		}
		callback2=new AsyncImageLoader.Callback() {
			
			@SuppressLint("NewApi")
			@Override
			public void imageLoaded(String path, Bitmap bitmap) {
				// 背景图片
				spaceImageData.setBackgroundDrawable(new BitmapDrawable(
						bitmap));
			}
		};
		// Loads the first page of footprints into listData.
		new MyTaskNew().execute(""); // 执行AsyncTask
	}
	
	@Override
	public void onBackPressed() {
		// Clearing the static URI list makes footprint images fade in again the next time this
		// screen is opened.
		AnimateFirstDisplayListener.displayedImages.clear();
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();
		WindowManager manager = getWindowManager();
		// Measured on every resume so the full-screen background follows the current orientation.
		window_width = (int) manager.getDefaultDisplay().getWidth();
		window_height = (int) manager.getDefaultDisplay().getHeight();
		
		// Analytics session start, paired with MobclickAgent.onPause in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes this activity from the application's registry, matching OnthewayApp.add in
		// onCreate.
		OnthewayApp.remove(this);
	}
	
	/**
	 * Shows the items of R.array.edit: index 0 starts Report and index 1 starts AddBlacklist; any
	 * other index does nothing.
	 */
	private void showListDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.qingxuanzecaozuo);
		 builder.setItems(R.array.edit, new DialogInterface.OnClickListener() {
		     @Override
		     public void onClick(DialogInterface dialog, int which) {
		    	 switch (which) {
		    	 
		    	 case 0: // 举报
		    		 new Report().execute("");
					break;
				case 1: // 加入黑名单
					new AddBlacklist().execute("");
					break;
				}
		     }
		 });
		 builder.create().show();

	}
	
	private void initData() {
		// Creates the image loader and the avatar callback that initView and the click listeners
		// rely on, so this must run before initView.
		loader = new AsyncImageLoader();
		callback = new AsyncImageLoader.Callback() {

			@Override
			public void imageLoaded(String path, Bitmap bitmap) {
				// Screen metrics are cached on OnthewayApp the first time they are needed; density
				// 0 marks them as not yet filled in.
				if (OnthewayApp.density == 0) {
					DisplayMetrics dm = new DisplayMetrics();
					dm = getResources().getDisplayMetrics();
					OnthewayApp.density = dm.density;
					OnthewayApp.width = dm.widthPixels;
					OnthewayApp.height = dm.heightPixels;
				}
				// The avatar is scaled to a 70 dp square; for example density 2.0 gives 140 x 140
				// pixels, and the result is then given rounded corners.
				Bitmap zoomBitmap = ImageUtil.zoomBitmap(bitmap,
						(int) (70 * OnthewayApp.density),
						(int) (70 * OnthewayApp.density));
				Bitmap roundbitBitmap = ImageHelper.getRoundedCornerBitmap(zoomBitmap);
				ivHeadImg.setImageBitmap(roundbitBitmap);
				// img is non-null once a full-size dialog has been opened, and then the same
				// delivered bitmap is shown there unscaled.
				if (img!=null) {
					img.setImageBitmap(bitmap);
				}
			}
		};
	}

	@SuppressLint("ResourceAsColor")
	private void initView() {
		llFans = (LinearLayout)mHeadView.findViewById(R.id.llFans);
		llattention = (LinearLayout) mHeadView.findViewById(R.id.llGuanZhu);
		llPlanLine = (LinearLayout)mHeadView.findViewById(R.id.llPlanline);
		llFanLine = (LinearLayout) mHeadView.findViewById(R.id.llFanline);
		llGuanZhuline = (LinearLayout)mHeadView.findViewById(R.id.llGuanZhuline);
		llMessage = (LinearLayout)mHeadView.findViewById(R.id.llMessage);
		ivBack = (ImageView) mHeadView.findViewById(R.id.ivback);
		tvZan = (TextView)mHeadView.findViewById(R.id.tvZan);
		tvName = (TextView)mHeadView.findViewById(R.id.tvName);
		tvZongLiCheng = (TextView)mHeadView.findViewById(R.id.tvZongLiCheng);
		tvFansNum = (TextView)mHeadView.findViewById(R.id.fans);
		messageNum = (TextView) mHeadView.findViewById(R.id.messageNum);
		tvAttentionNum = (TextView)mHeadView.findViewById(R.id.attention);
		tvSignature = (TextView) mHeadView.findViewById(R.id.tvSignature);
		tvFootNum = (TextView) mHeadView.findViewById(R.id.tvFootNum);
		tvBrowsedNum = (TextView) mHeadView.findViewById(R.id.tvBrowsedNum);
		tvGuanZhu = (TextView) mHeadView.findViewById(R.id.tvGuanZhu);
		ivAttention = (ImageView) mHeadView.findViewById(R.id.ivAttention);
		tvNickName = (TextView) mHeadView.findViewById(R.id.tvNickName);
		final Intent intent=getIntent();
		// user can be null if the extra is missing; every branch below checks for that, but later
		// listeners dereference it.
		user = (Usermanage) intent.getSerializableExtra("user");
		isNeedLogin=intent.getBooleanExtra("isNeedLogin", false);
		// On one's own page the visitors count opens who visited it, the likes count who liked its logs.
		if (user != null && user.id == PreferenceManager.getDefaultSharedPreferences(this).getInt(ContastUtil.userManageId, -1)) {
			isMy = true;
			tvBrowsedNum.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					startActivity(new Intent(PersonalDataActivity.this, VisitorsActivity.class));
				}
			});
			tvZan.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					startActivity(new Intent(PersonalDataActivity.this, ZanActivity.class));
				}
			});
		}
		if (user != null) {
			if (isNeedLogin) {
				// Ages of 100 or more are shown as "99" on the sex badge.
				if (user.age >= 100) {
					ivSex.setText("99");
				} else {
					ivSex.setText(user.age + "");
				}
				
				
				if (!TextUtils.isEmpty(title)) {
					tvNickName.setText(title);
				}else {
					tvNickName.setText(user.nickName);
				}
				
				tvName.setText(user.nickName);
				// mileageNum is divided by 1000 and labelled km, rounded to one decimal by formatd
				// and then truncated. For example, 9960 gives 9.96, which rounds to 10.0 and shows
				// "10 km", while 8500 gives 8.5 and shows "8 km".
				ZongXingCheng = (int) (formatd(user.mileageNum / 1000))+"";
				// Five or more digits switch to units of 万 with one decimal. For
				// example, "12345" is shown as "1.2 万km".
				if (ZongXingCheng.length()>=5) {
					ZongXingCheng="<big>"+ZongXingCheng.substring(0, ZongXingCheng.length()-4)+"."+ZongXingCheng.substring(ZongXingCheng.length()-4, ZongXingCheng.length()-3)+"</big>"
							+ " 万"+"km";
				}else {
					ZongXingCheng="<big>"+ZongXingCheng+"</big>"
							+ " km";
				}
				tvZongLiCheng.setText(Html.fromHtml(ZongXingCheng));
				tv_personal_li_cheng.setText(Html.fromHtml("我的里程 " + ZongXingCheng)); // 我的里程
				// The visitor count is always shown, even at zero, because on one's own page it
				// doubles as a link.
				tvBrowsedNum.setText(user.totalBrowsedNum + "");
				Log.e("TVBROWS", user.totalBrowsedNum + "");
				// In this branch zero counters are hidden; MyDataTask later makes them visible
				// again with the server values.
				if (user.fansNum == 0) {
					tvFansNum.setVisibility(View.GONE);
				}else {
					tvFansNum.setText(user.fansNum+"");
				}
				if (user.attentionNum==0) {
					tvAttentionNum.setVisibility(View.GONE);
				}else {
					tvAttentionNum.setText(user.attentionNum+"");
				}
				// An empty or null motto is replaced by the red placeholder text.
				if ("".equals(user.motto)||user.motto==null) {
					tvSignature.setTextColor(Color.RED);
					tvSignature.setText("该家伙很懒，什么也没留下！");
				}else {
					tvSignature.setText(user.motto);
				}
				if (user.totalTravelNum == 0) {
					tvFootNum.setVisibility(View.GONE);
				}else {
					tvFootNum.setText(user.totalTravelNum+"");
				}
				if (user.totalLeaveMessageNum == 0) {
					messageNum.setVisibility(View.GONE);
				}else {
					messageNum.setText(user.totalLeaveMessageNum+"");
				}
				if (user.totalLikeNum == 0) {
					tvZan.setText("0");
				}else {
					tvZan.setText(user.totalLikeNum+"");
				}
				// Sex 0 uses the girl icon and any other value uses the boy icon; the age is drawn
				// on the same view.
				if (user.sex == 0) {
					ivSex.setBackgroundResource(R.drawable.ic_girl);
				} else {
					ivSex.setBackgroundResource(R.drawable.ic_boy);
				}
				if (user.age>=100) {
					ivSex.setText("99");
				}else {
					ivSex.setText(user.age+"");
				}
				ivHeadImg.setTag(user.photoUrl);
				if (user.photoUrl == null || user.photoUrl.equals("")) {
					Bitmap roundbitBitmap = ImageHelper.getRoundedCornerBitmap(BitmapFactory
							.decodeResource(getResources(),
									R.drawable.touxiang));
					ivHeadImg.setImageBitmap(roundbitBitmap);
				} else {
					// A bitmap returned immediately is scaled and rounded here; otherwise the
					// rounded default avatar stays until callback delivers the image.
					Bitmap bm = loader.loadImage(user.photoUrl, callback);
					if (bm != null) {
						if (OnthewayApp.density == 0) {
							DisplayMetrics dm = new DisplayMetrics();
							dm = getResources().getDisplayMetrics();
							OnthewayApp.density = dm.density;
							OnthewayApp.width = dm.widthPixels;
							OnthewayApp.height = dm.heightPixels;
						}
						bm = ImageUtil.zoomBitmap(bm,
								(int) (70 * OnthewayApp.density),
								(int) (70 * OnthewayApp.density));
						Bitmap roundbitBitmap = ImageHelper.getRoundedCornerBitmap(bm);
						ivHeadImg.setImageBitmap(roundbitBitmap);
					} else {
						Bitmap roundbitBitmap = ImageHelper.getRoundedCornerBitmap(BitmapFactory
								.decodeResource(getResources(),
										R.drawable.touxiang));
						ivHeadImg.setImageBitmap(roundbitBitmap);
					}
				}
				
			}
			// Runs whenever a user was passed, whether or not isNeedLogin filled the header from
			// the intent's data.
			new MyDataTask().execute(user.id);
		}
		
	}
	
	private void addListeners() {
		ivBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The footer opens MyFootActivity with "mapORmore" 2, while the footprint button below
		// passes 1 for the same screen.
		mFootView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(PersonalDataActivity.this, MyFootActivity.class);
				intent.putExtra("id", user.id);
				intent.putExtra("ZongXingCheng", ZongXingCheng);
				intent.putExtra("mapORmore", 2);
				intent.putExtra("isMy", isMy);
				startActivityForResult(intent,0);
			}
		});
		rlSiXing.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(PersonalDataActivity.this);
				int userId = sp.getInt(ContastUtil.userManageId, -1);// 登录用户id
				if (userId == -1 || userId == 0) {
					Intent i=new Intent(PersonalDataActivity.this, LoginActivity.class);
					i.putExtra("from", 4);
					startActivity(i);
				} else {
					// Users cannot send a private letter to themselves; anyone else opens the
					// letter screen with the target id and nickname.
					if (user.id == userId) {
						Toast.makeText(PersonalDataActivity.this,R.string.bunenggeizijisixin, 2).show();
					} else {
						Intent intent=new Intent(PersonalDataActivity.this,PrivateLetterDetailActivity.class);
						intent.putExtra("id", user.id);
						intent.putExtra("nickName", user.nickName);
						startActivity(intent);
					}
				}
			}
		});
		rlGuanzhu.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(PersonalDataActivity.this);
				int userId = sp.getInt(ContastUtil.userManageId, -1);// 登录用户id
				if (userId == -1 || userId == 0) {
					Intent i=new Intent(PersonalDataActivity.this, LoginActivity.class);
					i.putExtra("from", 4);
					startActivity(i);
					Toast.makeText(PersonalDataActivity.this, "您必须先登录才能进行此操作", Toast.LENGTH_LONG).show();
				} else {
					// Following oneself is refused with a toast.
					if (user.id == userId) {
						Toast.makeText(PersonalDataActivity.this,R.string.bunengjiaguanzhu, 2).show();
					} else {
						// Sets the shared ContastUtil.isGuanzhu flag before either request is
						// started.
						ContastUtil.isGuanzhu=true;
						// The current relationShip picks the request: 0 or 1 adds attention, 2 or
						// 3 cancels it, and any other value starts nothing.
						if (relationShip == 0 || relationShip == 1) {
							new AddAttentionTask().execute("");
						} else if (relationShip == 3 || relationShip == 2) {
							new DelAttentionTask().execute("");
						}
					}
				}
				
			}
		});
		ivHeadImg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				LayoutInflater inflater = LayoutInflater.from(PersonalDataActivity.this);
				img = (PhotoView) inflater.inflate(R.layout.dialog_photo_entry,
						null);
				final Dialog dialog = new Dialog(PersonalDataActivity.this,
						R.style.Transparent);
				
				img.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

					@Override
					public void onPhotoTap(View view, float x, float y) {
						dialog.dismiss();

					}
				});
				if (user.photoUrl == null || user.photoUrl.equals("")) {
					img.setImageBitmap(BitmapFactory.decodeResource(
							getResources(), R.drawable.z));
				} else {
					// The "&original=1" suffix starts with "&", so photoUrl is expected to already
					// carry a query string. When the image arrives later, callback updates both
					// the header avatar and this dialog's img.
					Bitmap bm = loader.loadImage(user.photoUrl+"&original=1", callback);
					if (bm!=null) {
						img.setImageBitmap(bm);
					} else {
						img.setImageBitmap(BitmapFactory.decodeResource(
								getResources(), R.drawable.z));
					}
				}

				dialog.setContentView(img);

				dialog.show();
			}
		});
		llFoot.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Each tab handler highlights its own tab, changes which separator lines show and
				// clears the others' backgrounds before starting the child screen;
				// onActivityResult restores the neutral state.
				isCheckFans = false;
				llFanLine.setVisibility(View.VISIBLE);
				llPlanLine.setVisibility(View.VISIBLE);
				llGuanZhuline.setVisibility(View.VISIBLE);
				llFans.setBackgroundColor(getResources().getColor(android.R.color.transparent));
				llattention.setBackgroundColor(getResources().getColor(android.R.color.transparent));
				llMessage.setBackgroundResource(getResources().getColor(android.R.color.transparent));
				Intent intent = new Intent(PersonalDataActivity.this, MyFootActivity.class);
				intent.putExtra("id", user.id);
				intent.putExtra("ZongXingCheng", ZongXingCheng);
				intent.putExtra("mapORmore", 1);
				intent.putExtra("isMy", isMy);
				startActivityForResult(intent,0);
			}
		});
		llFans.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isCheckFans = true;
				llFans.setBackgroundResource(R.drawable.btnfootselected);
				llFanLine.setVisibility(View.INVISIBLE);
				llPlanLine.setVisibility(View.INVISIBLE);
				llGuanZhuline.setVisibility(View.VISIBLE);
				llFoot.setBackgroundColor(getResources().getColor(android.R.color.transparent));
				llattention.setBackgroundColor(getResources().getColor(android.R.color.transparent));
				llMessage.setBackgroundResource(getResources().getColor(android.R.color.transparent));
				Intent intent = new Intent(PersonalDataActivity.this, FansActivity.class);
				intent.putExtra("userid", user.id);
				// The same FansActivity serves both lists: "fans" true lists this user's fans, and
				// the attention tab passes false.
				intent.putExtra("fans", true);
				startActivityForResult(intent,0);
			}
		});
		llattention.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isCheckFans = false;
				llattention.setBackgroundResource(R.drawable.btnfootselected);
				llFanLine.setVisibility(View.INVISIBLE);
				llGuanZhuline.setVisibility(View.INVISIBLE);
				llPlanLine.setVisibility(View.VISIBLE);
				llFans.setBackgroundColor(getResources().getColor(android.R.color.transparent));
				llFoot.setBackgroundColor(getResources().getColor(android.R.color.transparent));
				llMessage.setBackgroundResource(getResources().getColor(android.R.color.transparent));
				Intent intent = new Intent(PersonalDataActivity.this, FansActivity.class);
				intent.putExtra("userid", user.id);
				intent.putExtra("fans", false);
				startActivityForResult(intent,0);
			}
		});
		llMessage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				isCheckFans = false;
				llMessage.setBackgroundResource(R.drawable.btnfootselected);
				llFanLine.setVisibility(View.VISIBLE);
				llPlanLine.setVisibility(View.VISIBLE);
				llGuanZhuline.setVisibility(View.INVISIBLE);
				llFans.setBackgroundColor(getResources().getColor(android.R.color.transparent));
				llFoot.setBackgroundColor(getResources().getColor(android.R.color.transparent));
				llattention.setBackgroundResource(getResources().getColor(android.R.color.transparent));
				Intent intent = new Intent(PersonalDataActivity.this, MyMessageBoardActivity.class);
				intent.putExtra("userid", user.id);
				// "isFromPersonal" tells MyMessageBoardActivity it was opened from this profile.
				intent.putExtra("isFromPersonal", true);
				startActivityForResult(intent,0);
			}
		});
		
	}
	/**
	 * Adds a show operation only when the fragment is currently hidden; the caller must still
	 * commit the transaction.
	 */
	protected static void showFragment(FragmentTransaction ft,
			Fragment f) {
		if (f != null) {
			if (f.isHidden())
				ft.show(f);
		}
	}
	/**
	 * Adds a hide operation only when the fragment is currently visible, so repeated calls do
	 * nothing; a null fragment is ignored.
	 */
	protected static void hideFragment(FragmentTransaction ft,
			Fragment f) {
		if (f != null) {
			if (!f.isHidden())
				ft.hide(f);
		}
	}
	
	/**
	 * Rounds half-up to one decimal using the exact binary value of the double, so 2.25 becomes
	 * 2.3 but 0.15, stored slightly below 0.15, becomes 0.1.
	 */
	public static double formatd(double d) {
		BigDecimal bd = new BigDecimal(d);
		double f1 = bd.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
		return f1;
	}
	
	class MyDataTask extends android.os.AsyncTask<Integer, String, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(Integer... arg0) {
			String result="";
			JSONObject json=new JSONObject();
			try {
				json.put("userId", arg0[0]); // 需要查看的用户id
				result=HttpUtils.getResult(PersonalDataActivity.this, "getUserInfo.action", json);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			return result;
		}
		@SuppressLint({ "ResourceAsColor", "NewApi" })
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null && !"".equals(result)) {
				result = result.trim();
				System.out.println("result::::"+result);
				try {
					JSONObject obj = new JSONObject(result);
					// A response without "error" throws JSONException here, which is caught below,
					// so nothing on screen is updated.
					int error = obj.getInt("error");
					Log.e("MYDATA", obj.toString());
					if (error == 0) {
						if (obj.has("birthday")) {
							String birthday = obj.getString("birthday");
							user.birthday=birthday;
						}
						if (obj.has("nickName")) {
							String nickName = obj.getString("nickName");
							user.nickName=nickName;
						}
						if (obj.has("sex")) {
							user.sex= obj.getInt("sex");
						}
						if (obj.has("motto")) {
							String qianMing = obj.getString("motto");
							user.motto=qianMing;
						}
						if (obj.has("photoUrl")) {
							user.photoUrl= obj.getString("photoUrl");
						}
						if(obj.has("spaceImage")){
							user.spaceImageData = obj.getString("spaceImage");
						}
						// A background available at once from the loader is applied now; otherwise
						// callback2 sets it when the image arrives.
						if ((user.spaceImageData != null) && !(user.spaceImageData.equals(""))) {
							final Bitmap bm = loader.loadImage(user.spaceImageData, callback2);
							if (bm!=null) {
								// 背景图片
								spaceImageData.setBackgroundDrawable(new BitmapDrawable(
										bm));
							}
						}
						if(obj.has("mileageNum")){
							user.mileageNum = obj.getDouble("mileageNum");
						}
						if(obj.has("totalPlanNum")){
						user.totalPlanNum= obj.getInt("totalPlanNum");
						}
						if(obj.has("totalBrowsedNum")){
							user.totalBrowsedNum= obj.getInt("totalBrowsedNum");
							tvBrowsedNum.setText(user.totalBrowsedNum+"");
						}
						if(obj.has("totalLeaveMessageNum")){
							user.totalLeaveMessageNum= obj.getInt("totalLeaveMessageNum");
						}
						if (obj.has("fansNum")) {
							user.fansNum = obj.getInt("fansNum");
						}
						if (obj.has("attentionNum")) {
							user.attentionNum = obj.getInt("attentionNum");
						}
						if(obj.has("age")){
							user.age = obj.getInt("age");
						}
						if(obj.has("totalTravelNum")){
							user.totalTravelNum = obj.getInt("totalTravelNum");
						}
						if(obj.has("totalLikeNum")){
							user.totalLikeNum = obj.getInt("totalLikeNum");
						}
						if (!TextUtils.isEmpty(title)) {
							tvNickName.setText(title); 
						}else {
							tvNickName.setText(user.nickName);
						}
						tvName.setText(user.nickName);
						// Same mileage formatting as initView, so ZongXingCheng ends up holding
						// the server value.
						ZongXingCheng = (int) (formatd(user.mileageNum / 1000))+"";
						if (ZongXingCheng.length()>=5) {
							ZongXingCheng="<big>"+ZongXingCheng.substring(0, ZongXingCheng.length()-4)+"."+ZongXingCheng.substring(ZongXingCheng.length()-4, ZongXingCheng.length()-3)+"</big>"
									+ " 万"+"km";
						}else {
							ZongXingCheng="<big>"+ZongXingCheng+"</big>"
									+ " km";
						}
						tvZongLiCheng.setText(Html.fromHtml(ZongXingCheng));
						tv_personal_li_cheng.setText(Html.fromHtml("我的里程 " + ZongXingCheng)); // 我的里程

						// Unlike initView, every counter is made visible and set here, zero
						// included, which undoes any hiding done from the intent data.
						if (tvFansNum.getVisibility() != View.VISIBLE) {
							tvFansNum.setVisibility(View.VISIBLE);
						}
						tvFansNum.setText(user.fansNum+"");
						if (tvAttentionNum.getVisibility() != View.VISIBLE) {
							tvAttentionNum.setVisibility(View.VISIBLE);
						}
						tvAttentionNum.setText(user.attentionNum+"");
						if ("".equals(user.motto)||user.motto==null) {
							tvSignature.setTextColor(Color.RED);
							tvSignature.setText("该家伙很懒，什么也没留下！");
						}else {
							tvSignature.setText(user.motto);
						}
						if (tvFootNum.getVisibility() != View.VISIBLE) {
							tvFootNum.setVisibility(View.VISIBLE);
						}
						tvFootNum.setText(user.totalTravelNum+"");
						if (messageNum.getVisibility() != View.VISIBLE) {
							messageNum.setVisibility(View.VISIBLE);
						}
						messageNum.setText(user.totalLeaveMessageNum+"");
						tvZan.setText(user.totalLikeNum+"");
						if (user.sex == 0) {
							ivSex.setBackgroundResource(R.drawable.ic_girl);
						} else {
							ivSex.setBackgroundResource(R.drawable.ic_boy);
						}
						if (user.age>=100) {
							ivSex.setText("99");
						}else {
							ivSex.setText(user.age+"");
						}
						ivHeadImg.setTag(user.photoUrl);
						if (user.photoUrl == null || user.photoUrl.equals("")) {
							Bitmap roundbitBitmap = ImageHelper.getRoundedCornerBitmap(BitmapFactory
									.decodeResource(getResources(),
											R.drawable.touxiang));
							ivHeadImg.setImageBitmap(roundbitBitmap);
						} else {
							Bitmap bm = loader.loadImage(user.photoUrl, callback);
							if (bm != null) {
								if (OnthewayApp.density == 0) {
									DisplayMetrics dm = new DisplayMetrics();
									dm = getResources().getDisplayMetrics();
									OnthewayApp.density = dm.density;
									OnthewayApp.width = dm.widthPixels;
									OnthewayApp.height = dm.heightPixels;
								}
								bm = ImageUtil.zoomBitmap(bm,
										(int) (70 * OnthewayApp.density),
										(int) (70 * OnthewayApp.density));
								Bitmap roundbitBitmap = ImageHelper.getRoundedCornerBitmap(bm);
								ivHeadImg.setImageBitmap(roundbitBitmap);
							} else {
								Bitmap roundbitBitmap = ImageHelper.getRoundedCornerBitmap(BitmapFactory
										.decodeResource(getResources(),
												R.drawable.touxiang));
								ivHeadImg.setImageBitmap(roundbitBitmap);
							}
						}
						isFinished=false;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		}
	}
	
	@SuppressLint("ResourceAsColor")
	class GetRelationShip extends android.os.AsyncTask<String, String, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(String... arg0) {
			String result=null;
			JSONObject json=new JSONObject();
			try {
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(PersonalDataActivity.this);
				int userId = sp.getInt(ContastUtil.userManageId, -1);// 登录用户id
				if (flag == 10) {
					json.put("userId1", ssId); // 达人
				} else {
					json.put("userId1", user.id);
				}
				json.put("userId0", userId);
				result=HttpUtils.getResult(PersonalDataActivity.this, "judgeRelationship.action", json);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			return result;
		}
		@SuppressLint("ResourceAsColor")
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null && !("").equals(result)) {
				try {
					JSONObject obj = new JSONObject(result);
					int error = obj.getInt("error");
					if (error == 0) {
						relationShip = obj.getInt("relationShip");
						// 0 and 1 show the add-follow state, 3 the followed state and 2 the third
						// state with the user_you_and_me icon; other values leave the views
						// unchanged, and relationShip itself is stored in every case.
						if (relationShip == 0 || relationShip == 1) {
							rlGuanzhu.setImageResource(R.drawable.user_add);
							ivAttention.setImageResource(R.drawable.attention);
							tvGuanZhu.setTextColor(getResources().getColor(R.color.add));
							tvGuanZhu.setText(R.string.jiaguanzhu);
						} else if (relationShip == 3) {
							tvGuanZhu.setText(R.string.yiguanzhu);
							rlGuanzhu.setImageResource(R.drawable.user_attention);
							tvGuanZhu.setTextColor(getResources().getColor(R.color.ok));
							ivAttention.setImageResource(R.drawable.attentioned);
						} else if (relationShip == 2) {
							ivAttention.setImageResource(R.drawable.attentioned);
							rlGuanzhu.setImageResource(R.drawable.user_you_and_me);;
							tvGuanZhu.setTextColor(getResources().getColor(R.color.ok));
							tvGuanZhu.setText(R.string.xianghuguanzhu);
						}
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private class DarenTask extends AsyncTask<Integer, String, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(Integer... arg0) {
			String result="";
			JSONObject json=new JSONObject();
			try {
				json.put("userId", arg0[0]);
				result = HttpUtils.getResult(PersonalDataActivity.this, "getUserInfo.action", json);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			return result;
		}
		@SuppressLint("ResourceAsColor")
		@Override
		protected void onPostExecute(String result){
			super.onPostExecute(result);
			if (result != null && !("").equals(result)) {
				result = result.trim();
				try {
					JSONObject obj = new JSONObject(result);
					Log.e("OBJ", obj.toString());
					int error = obj.getInt("error");
					if (error == 0) {
						if (obj.has("birthday")) {
							String birthday = obj.getString("birthday");
							user.birthday=birthday;
						}
						if (obj.has("nickName")) {
							String nickName = obj.getString("nickName");
							user.nickName=nickName;
						}
						if (obj.has("sex")) {
							user.sex= obj.getInt("sex");
						}
						if (obj.has("motto")) {
							String qianMing = obj.getString("motto");
							user.motto=qianMing;
						}
						if (obj.has("photoUrl")) {
							user.photoUrl= obj.getString("photoUrl");
						}
						if(obj.has("mileageNum")){
							user.mileageNum = obj.getDouble("mileageNum");
						}
						if(obj.has("totalPlanNum")){
							user.totalPlanNum= obj.getInt("totalPlanNum");
						}
						if(obj.has("totalBrowsedNum")){
							user.totalBrowsedNum= obj.getInt("totalBrowsedNum");
							tvBrowsedNum.setText(obj.getInt("totalBrowsedNum")+"");
						}
						if(obj.has("totalTravelNum")){
							user.totalTravelNum = obj.getInt("totalTravelNum");
							if (user.totalTravelNum>0) {
								tvFootNum.setVisibility(View.VISIBLE);
								tvFootNum.setText(user.totalTravelNum+"");
							}
						}
						if(obj.has("totalLeaveMessageNum")){
							user.totalLeaveMessageNum= obj.getInt("totalLeaveMessageNum");
							if (obj.getInt("totalLeaveMessageNum")>0) {
								messageNum.setVisibility(View.VISIBLE);
								messageNum.setText(obj.getInt("totalLeaveMessageNum")+"");
							}
						}
						if(obj.has("fansNum")){
							user.fansNum= obj.getInt("fansNum");
							if (obj.getInt("fansNum")>0) {
								tvFansNum.setVisibility(View.VISIBLE);
								tvFansNum.setText(obj.getInt("fansNum")+"");
							}
						}
						if(obj.has("age")){
							user.age = obj.getInt("age");
						}
						if (obj.has("attentionNum")) {
							user.attentionNum = obj.getInt("attentionNum");
							if (obj.getInt("attentionNum") > 0) {
								tvAttentionNum.setVisibility(View.VISIBLE);
								tvAttentionNum.setText(obj.getInt("attentionNum") + "");
							}
								
						}
						if(obj.has("totalLikeNum")){
							user.totalLikeNum = obj.getInt("totalLikeNum");
							tvZan.setText(obj.getInt("totalLikeNum")+"");
						}
						if (!TextUtils.isEmpty(title)) {
							tvNickName.setText(title);
						}else {
							tvNickName.setText(user.nickName);
						}
						tvName.setText(user.nickName);
						// Recomputed from whatever mileageNum the user now holds, using the same
						// one-decimal round-then-truncate rule as initView.
						ZongXingCheng = (int) (formatd(user.mileageNum / 1000))+"";
						if (ZongXingCheng.length()>=5) {
							ZongXingCheng="<big>"+ZongXingCheng.substring(0, ZongXingCheng.length()-4)+"."+ZongXingCheng.substring(ZongXingCheng.length()-4, ZongXingCheng.length()-3)+"</big>"
									+ " 万"+"km";
						}else {
							ZongXingCheng="<big>"+ZongXingCheng+"</big>"
									+ " km";
						}
						tvZongLiCheng.setText(Html.fromHtml(ZongXingCheng));
						tv_personal_li_cheng.setText(Html.fromHtml("我的里程 " + ZongXingCheng)); // 我的里程

						if ("".equals(user.motto)||user.motto==null) {
							tvSignature.setTextColor(Color.RED);
							tvSignature.setText("该家伙很懒，什么也没留下！");
						}else {
							tvSignature.setText(user.motto);
						}
						if (user.sex == 0) {
							ivSex.setBackgroundResource(R.drawable.ic_girl);
						} else {
							ivSex.setBackgroundResource(R.drawable.ic_boy);
						}
						if (user.age>=100) {
							ivSex.setText("99");
						}else {
							ivSex.setText(user.age+"");
						}
						ivHeadImg.setTag(user.photoUrl);
						if (user.photoUrl == null || user.photoUrl.equals("")) {
							Bitmap roundbitBitmap = ImageHelper.getRoundedCornerBitmap(BitmapFactory
									.decodeResource(getResources(),
											R.drawable.touxiang));
							ivHeadImg.setImageBitmap(roundbitBitmap);
						} else {
							Bitmap bm = loader.loadImage(user.photoUrl, callback);
							if (bm != null) {
								if (OnthewayApp.density == 0) {
									DisplayMetrics dm = new DisplayMetrics();
									dm = getResources().getDisplayMetrics();
									OnthewayApp.density = dm.density;
									OnthewayApp.width = dm.widthPixels;
									OnthewayApp.height = dm.heightPixels;
								}
								bm = ImageUtil.zoomBitmap(bm,
										(int) (70 * OnthewayApp.density),
										(int) (70 * OnthewayApp.density));
								Bitmap roundbitBitmap = ImageHelper.getRoundedCornerBitmap(bm);
								ivHeadImg.setImageBitmap(roundbitBitmap);
							} else {
								Bitmap roundbitBitmap = ImageHelper.getRoundedCornerBitmap(BitmapFactory
										.decodeResource(getResources(),
												R.drawable.touxiang));
								ivHeadImg.setImageBitmap(roundbitBitmap);
							}
						}
						isFinished=false;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 加关注
	 *
	 */
	class AddAttentionTask extends AsyncTask<String, String, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialog.show();
		}
		@Override
		protected String doInBackground(String... arg0) {
			String result=null;
			JSONObject json=new JSONObject();
			try {
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(PersonalDataActivity.this);
				int userId = sp.getInt(ContastUtil.userManageId, -1);// 登录用户id
				// userId1 is the profile being followed and userId0 the logged-in follower.
				json.put("userId1", user.id);
				json.put("userId0", userId);
				System.out.println("user.id"+user.id+",userId"+userId);
				result=HttpUtils.getResult(PersonalDataActivity.this, "addAttention.action", json);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mDialog.dismiss();
			if (result != null && !("").equals(result)) {
				try {
					JSONObject obj = new JSONObject(result);
					int error = obj.getInt("error");
					// On success the fan count is raised locally by one, without re-fetching, and
					// relationShip becomes 3 so the next tap cancels the follow.
					if (error == 0) {
						tvGuanZhu.setTextColor(getResources().getColor(R.color.ok));
						tvGuanZhu.setText(R.string.yiguanzhu);
						user.fansNum++;
						tvFansNum.setText(user.fansNum+"");
						relationShip = 3;
						ivAttention.setImageResource(R.drawable.attentioned);
						rlGuanzhu.setImageResource(R.drawable.user_attention);
					} else {
						// A server message is shown when present; otherwise, and when the response
						// is empty, the generic failure string is used.
						if (obj.has("error_msg")) {
							String error_msg = obj.getString("error_msg");
							Toast.makeText(PersonalDataActivity.this, error_msg, 1000).show();
						} else {
							Toast.makeText(PersonalDataActivity.this, R.string.tianjiaguanzhuhuoqushibai, 2).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(PersonalDataActivity.this, R.string.tianjiaguanzhuhuoqushibai, 2).show();
			}
		}
	}
	
	/**
	 * 取消关注
	 * 
	 */
	private class DelAttentionTask extends AsyncTask<String, String, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialog.show();
		}
		@Override
		protected String doInBackground(String... arg0) {
			String result=null;
			JSONObject json=new JSONObject();
			try {
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(PersonalDataActivity.this);
				int userId = sp.getInt(ContastUtil.userManageId, -1);// 登录用户id
				// userId1 is the profile being unfollowed and userId0 the logged-in user.
				if (flag == 1) {
					json.put("userId1", darenId);
				} else {
					json.put("userId1", user.id);
				}
				json.put("userId0", userId);
				System.out.println("user.id"+user.id+",userId"+userId);
				result=HttpUtils.getResult(PersonalDataActivity.this, "cancelAttention.action", json);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mDialog.dismiss();
			if (result != null && !("").equals(result)) {
				try {
					JSONObject obj = new JSONObject(result);
					int error = obj.getInt("error");
					// On success the fan count drops locally by one and relationShip becomes 0, so
					// the next tap follows again even if the previous state was 2.
					if (error == 0) {
						tvGuanZhu.setTextColor(getResources().getColor(R.color.add));
						tvGuanZhu.setText(R.string.jiaguanzhu);
						user.fansNum--;
						tvFansNum.setText(user.fansNum+"");
						relationShip = 0;
						ivAttention.setImageResource(R.drawable.attention);
						rlGuanzhu.setImageResource(R.drawable.user_add);
					} else {
						if (obj.has("error_msg")) {
							String error_msg = obj.getString("error_msg");
							Toast.makeText(PersonalDataActivity.this, error_msg, 1000).show();
						} else {
							Toast.makeText(PersonalDataActivity.this, R.string.quexiaoguanzhushibai, 2).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(PersonalDataActivity.this, R.string.quexiaoguanzhushibai, 2).show();
			}
		}
	}
	
	/**
	 *  加入黑名单
	 */
	private class AddBlacklist extends AsyncTask<String, String, String> {
		
		@Override
		protected String doInBackground(String... params) {
			String result = null;
			JSONObject json = new JSONObject();
			try {
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(PersonalDataActivity.this);
				int userId = sp.getInt(ContastUtil.userManageId, -1);// 登录用户id
				json.put("userId1", user.id);
				json.put("userId0", userId);
				result = HttpUtils.getResult(PersonalDataActivity.this, "addBlacklist.action", json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null or empty response gives no feedback at all; only a parsed response shows a
			// toast.
			if (!"".equals(result) && result != null) {
				try {
					JSONObject obj = new JSONObject(result);
					int error = obj.getInt("error");
					if (error == 0) {
						Toast.makeText(PersonalDataActivity.this, R.string.caozuochenggongyijiaruheimingdan, 2).show();
					} else {
						if (obj.has("error_msg")) {
							String error_msg = obj.getString("error_msg");
							Toast.makeText(PersonalDataActivity.this, error_msg, 1000).show();
						} else {
							Toast.makeText(PersonalDataActivity.this, "加入黑名单失败", 2).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static and synchronized so every listener instance shares one record of URIs already
		 * faded in; onBackPressed clears it.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Lookups are linear in the number of URIs recorded; the 500 ms fade runs once per
				// URI until the list is cleared.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
	
	/**
	 * 请求足迹列表数据
	 *
	 */
	private class MyTaskNew extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressBar.setVisibility(View.VISIBLE);
			mLoadMoreTV.setText(R.string.jiazaizhong);
			isLoading = true;

		}

		@Override
		protected String doInBackground(String... arg0) {
			JSONObject json = new JSONObject();
			try {
				// The request carries the paging cursor, the user id and the page size of 5.
				json.put("lastTerminalId", lastTerminalId);
				if (flag == 1) {
					json.put("userId", darenId);
				} else {
					json.put("userId", user.id);
				}
				json.put("length", length);
				return HttpUtils.getResult(PersonalDataActivity.this, "findUserMileageList.action", json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// A JSON error yields null, which onPostExecute treats like an empty response and
			// answers with the retry text.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mProgressBar.setVisibility(View.GONE);
			isLoading = false;
			System.out.println(" result: " + result);
			if (!"".equals(result) && result != null) {
				try {
					Gson gson = new Gson();
					// Any parse failure or missing list, including a null pointer, is caught by
					// the generic catch below and leaves the footer text as it was.
					UserMileage userMileage = gson.fromJson(result,UserMileage.class);
					if (userMileage.error == 0) {
						ArrayList<UserMileage.Lists> list = userMileage.list;
						// An empty page sets the "finished" footer text; otherwise the footer
						// invites loading more.
						if(list.size()==0){
							// 说明加载完毕
							mLoadMoreTV.setText(R.string.jiazaiwanbi);
						}else{
							mLoadMoreTV.setText(R.string.jiazaigengduo);
						}
						for (int i = 0; i < list.size(); i++) {
							String year = userMileage.list.get(i).year;
							ArrayList<UserMileage.Lists.Datas> data = userMileage.list.get(i).data;
							for (int j = 0; j < data.size(); j++) {
								FootPrint fp=new FootPrint();
								fp.logImages = data.get(j).imageUrls;
								fp.logContent = data.get(j).logContent;
								fp.startDate = data.get(j).startDate;
								fp.travelContent = data.get(j).travelContent;
								fp.id = data.get(j).mileageId;
								fp.type = data.get(j).type;
								fp.footPrintXingcheng = data.get(j).distance;
								// Only the first entry of each year group carries the year string;
								// later entries get "-1". A group of three entries therefore
								// becomes the year, "-1", "-1".
								if (j==0) {
									fp.year = year;
								}else {
									fp.year = "-1";
								}
								// Entries are appended to the existing list, so each run adds to
								// what earlier runs loaded.
								listData.add(fp);
							}
						}

						// Passes the same list instance back to the adapter after the whole page
						// has been appended.
						mAdapter.setListData(listData);
						
					} else {
						mLoadMoreTV.setText(R.string.jiazaishibeidianjichongxinjiazai);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				mLoadMoreTV.setText(R.string.jiazaishibeidianjichongxinjiazai);
			}
		}

	}
	
	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);
		llFanLine.setVisibility(View.VISIBLE);
		llPlanLine.setVisibility(View.VISIBLE);
		llGuanZhuline.setVisibility(View.VISIBLE);
		llFoot.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		llFans.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		llattention.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		llMessage.setBackgroundColor(getResources().getColor(android.R.color.transparent));
	}
	
	/**
	 * 举报
	 * 
	 *
	 */
	private class Report extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			JSONObject json = new JSONObject();
			try {
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(PersonalDataActivity.this);
				int userId = sp.getInt(ContastUtil.userManageId, -1);// 登录用户id
				// userId is the reported profile, masterId the logged-in reporter, and reportType
				// marks the report as being about a user.
				json.put("userId", user.id);
				json.put("masterId", userId);
				json.put("reportType", "reportUser");
				result = HttpUtils.getResult(PersonalDataActivity.this,	"report.action", json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (!"".equals(result)) {
				if (result != null) {
					try {
						JSONObject obj = new JSONObject(result);
						int error = obj.getInt("error");
						// Error 0 reports success and 1 a failure to retry; any code other than 0,
						// 1 or 2 shows nothing.
						if (error == 0) {
							Toast.makeText(PersonalDataActivity.this,R.string.jubaochenggongwomenhuijinkuai, 2).show();
						} else if (error == 1) {
							Toast.makeText(PersonalDataActivity.this,R.string.jubaoshibaiqingchongshi, 2).show();
						} else if (error == 2) { // error为2说明已经举报过了
							Toast.makeText(PersonalDataActivity.this,R.string.niyichenggongjubaogaiyonghu, 2).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	
}
