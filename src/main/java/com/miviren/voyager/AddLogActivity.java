/*
 * Runs the screen for composing a travel log. The user picks one of their footprints (a journey),
 * writes up to 140 characters, attaches up to nine photos from the gallery or camera, and chooses
 * social platforms to share to. The draft is then uploaded as a multipart POST. The footprint
 * comes either from the "footprint" intent extra or from the list that FindFootPrintTask loads.
 * fileSelectorList is shared by the grid adapter, the picture dialog, onActivityResult and the
 * upload; it holds photo paths plus at most one ADD_PIC entry for the add tile. AddLogTask saves a
 * local LogInfo copy, posts it, and on success opens LogInfoActivity, shares, and broadcasts the
 * outcome with the local id.
 */
package com.miviren.voyager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.miviren.voyager.bean.FootPrint;
import com.miviren.voyager.bean.LogInfo;
import com.miviren.voyager.photoselection.PhotoSelectionActivity_;
import com.miviren.voyager.sql.LogInfoBiz;
import com.miviren.voyager.utils.ContastUtil;
import com.miviren.voyager.utils.DensityUtil;
import com.miviren.voyager.utils.HttpUtils;
import com.miviren.voyager.utils.ShareUtil;
import com.miviren.voyager.view.ScrollGridView;
import com.talterel.library.music.http.volley.images.ImageCacheManager;
import com.talterel.library.music.http.volley.images.LocalImageView;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.ListIterator;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields below are shared state between the click listeners, the picture dialog and both
 * AsyncTasks, all running on this one activity instance.
 */
public class AddLogActivity extends BaseActivity1 {

	private TextView mToCity;
	private TextView mFromCity;
	private ImageView ivaddFoot;
	private EditText etLogContent;
	private ProgressDialog uploadLog;
	/**
	 * Photo paths in grid order, plus the ADD_PIC entry kept last while fewer than nine photos are
	 * chosen; every other entry must be a file path because AddLogTask uploads the list as files.
	 */
	private ArrayList<String> fileSelectorList;
	private ScrollGridView gv;
	private PhotoAdapter mAdapter;
	/**
	 * Path handed to the camera as its output file; onActivityResult with request code 1 reads it
	 * and then clears it.
	 */
	private String takePhotoName;
	private ArrayList<FootPrint> footprints;
	/**
	 * Sent as the journeyId form field; initData runs after the footprint extra is read, so the
	 * "journeyId" int extra (default 0) replaces mfp.id until a footprint is picked from the list.
	 */
	private int journeyId;
	private ImageView ivBack,ivShareClick;
	private ImageView ivSinaShare;// 新浪图标
	private ImageView ivTengweibo; // 腾讯微博
	private ImageView ivWixing; // 微信
	private ImageView ivQqshare; // QQ空间
	private TextView tvContent ;
	/**
	 * Static, so the share checkbox state is shared by every instance and carries over to the next
	 * time this screen opens; Post turns it into messageflag 1 or 0.
	 */
	private static boolean isShareClick = true ;
	private int userId;
	private FootPrint mfp;
	/**
	 * The four platform toggles are set from each platform's binding state in onResume, flipped by
	 * the icon clicks, and read after a successful upload to decide where to share.
	 */
	boolean isSinaShareClick ;
	boolean isTengWeiboClick ;
	boolean isWixingClick ;
	boolean isQqshareClick ;
	private LinearLayout mZujisLL;
	/**
	 * Labels of the form "start-end", index-aligned with footprints; an empty array blocks both
	 * submission and the footprint picker.
	 */
	private String[] citys = new String[] {};
	/**
	 * When true, no footprint extra is expected and FindFootPrintTask preselects the first
	 * footprint it loads.
	 */
	private boolean isFromRecommend;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		OnthewayApp.add(this);
		setContentView(R.layout.addlog);
		ShareSDK.initSDK(this);
		uploadLog = new ProgressDialog(this);
		uploadLog.setCancelable(false);
		uploadLog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		uploadLog.setIndeterminate(false);
		// The dialog cannot be cancelled, so this listener is the only way out during an upload;
		// it finishes the activity but does not stop AddLogTask.
		uploadLog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && uploadLog.isShowing()) {
					AddLogActivity.this.finish();
					return true;
				} else {
					return false;
				}
			}
		});
		// The picture chooser opens as soon as the screen is created.
		dialogPicture();
		fileSelectorList = new ArrayList<String>();
		// The list starts with only the add tile, so a size above 1 means at least one real photo
		// is chosen.
		fileSelectorList.add(ADD_PIC);

		

		// PhotoAdapter reads the fileSelectorList field directly rather than the list passed here.
		mAdapter = new PhotoAdapter(this, fileSelectorList);
		gv = (ScrollGridView) findViewById(R.id.gv);
		gv.setAdapter(mAdapter);

		etLogContent = (EditText) findViewById(R.id.etLogContent);

		ivaddFoot = (ImageView) findViewById(R.id.ivaddFoot);
		mFromCity = (TextView) findViewById(R.id.fromCity);
		tvContent = (TextView) findViewById(R.id.tvContent);
		
		ivBack = (ImageView) findViewById(R.id.ivBack);
		ivSinaShare = (ImageView)findViewById(R.id.ivSinaShare);
		ivTengweibo = (ImageView)findViewById(R.id.ivTengweibo);
		ivWixing = (ImageView)findViewById(R.id.ivWixing);
		ivQqshare = (ImageView)findViewById(R.id.ivQqshare);
		ivShareClick = (ImageView)findViewById(R.id.ivShareClick);
		mZujisLL = (LinearLayout)findViewById(R.id.zujiList);
		isFromRecommend = getIntent().getBooleanExtra("isFromRecommend",false);
		// Without the recommend flag, the footprint extra must be present, because mfp is
		// dereferenced at once.
		if(!isFromRecommend){
			mfp = (FootPrint) getIntent().getSerializableExtra("footprint");
			journeyId = mfp.id;
			mFromCity.setText(mfp.startAddress +"-"+mfp.endAddress);
		}
		// Must run before FindFootPrintTask, which appends to the footprints list created here.
		initData();

		addListeners();
		
		mZujisLL.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The picker opens only after FindFootPrintTask has filled citys.
				if(citys.length>0 ){
					showListDialog();
				}

			}
		});
		ivShareClick.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the icon and the static flag change; the flag is read at upload time.
				if(isShareClick){
					ivShareClick.setImageResource(R.drawable.checkbox_up);
					isShareClick = false;
				}else{
					ivShareClick.setImageResource(R.drawable.checkbox_selected);
					isShareClick = true;
				}
				
			}
		});
		mFromCity.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// When the user has no footprints, the label holds a prompt string; tapping it
				// leaves this screen.
				if(getResources().getString(R.string.qingxianquzuojixiatianjia).equals(mFromCity.getText().toString())){
					finish();
				}
				
			}
		});

		// The string argument is ignored by the task.
		new FindFootPrintTask().execute("");
	}

	private void addListeners() {
		ivaddFoot.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The text is trimmed only for these checks; the upload sends the untrimmed
				// EditText content.
				String str = etLogContent.getText().toString().trim();// 日志
				// The checks run in order: length, then a loaded footprint, then at least one
				// photo and non-empty text. For example, [photo, ADD_PIC] with text "hi" passes,
				// while [ADD_PIC] alone shows the picture prompt.
				if (str.length() > 140) {
					Toast.makeText(AddLogActivity.this, "最多输入140个字哦", Toast.LENGTH_SHORT).show();
				}else if (citys.length==0) {
					Toast.makeText(AddLogActivity.this, R.string.qingxianquzuojixiatianjia, Toast.LENGTH_LONG).show();
				}else if (fileSelectorList !=null&& fileSelectorList.size()>1&&!"".equals(str)) {
					uploadLog.setMessage("日志正在上传中,请稍候...");
					uploadLog.show();
					new AddLogTask().execute("");
				}else {
					Toast.makeText(AddLogActivity.this, "请填写日志的图片再提交...", Toast.LENGTH_LONG).show();
				}
			}
		});

		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AddLogActivity.this.finish();
			}
		});
		

		ivSinaShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An unbound platform offers a dialog leading to MyAuthActivity; a bound one just
				// flips its share toggle. onResume resets the toggle to the binding state on
				// return.
				Platform weibo = new SinaWeibo(AddLogActivity.this);
				if(!weibo.isValid()){
					Dialog alertDialog = new AlertDialog.Builder(
							AddLogActivity.this).setMessage(
							"您没有绑定新浪微博账号").setNegativeButton(
							"去绑定", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
									
		
										Intent intent = new Intent(AddLogActivity.this, MyAuthActivity.class);
										AddLogActivity.this.startActivity(intent);
									}
									
								}).setPositiveButton("下次吧", null).create();
						alertDialog.show();
				}else{
					if (!isSinaShareClick) {
						ivSinaShare.setImageResource(R.drawable.sinashareclick);
						isSinaShareClick = true;
					} else {
						ivSinaShare.setImageResource(R.drawable.sinashare);
						isSinaShareClick = false;
					}
				}
		}
		});
		ivTengweibo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Platform tencentWeibo = new TencentWeibo(AddLogActivity.this);
				if(!tencentWeibo.isValid()){
					Dialog alertDialog = new AlertDialog.Builder(
							AddLogActivity.this).setMessage(
							"您没有绑定腾讯微博账号").setNegativeButton(
							"去绑定", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
									
		
										Intent intent = new Intent(AddLogActivity.this, MyAuthActivity.class);
										AddLogActivity.this.startActivity(intent);
									}
									
								}).setPositiveButton("下次吧", null).create();
						alertDialog.show();
				}else{
					if (!isTengWeiboClick) {
						ivTengweibo.setImageResource(R.drawable.tengweiboclick);
						isTengWeiboClick = true;
					} else {
						ivTengweibo.setImageResource(R.drawable.tengweibo);
						isTengWeiboClick = false;
					}
				}
				
					
		}
		});
		ivWixing.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// WeChat has no binding check here; the share step still requires the platform to
				// be valid.
				if (!isWixingClick) {
					ivWixing.setImageResource(R.drawable.wixingclick);
					isWixingClick = true;
				} else {
					ivWixing.setImageResource(R.drawable.wixing);
					isWixingClick = false;
				}
					
		}
		});
		ivQqshare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Platform qZone = new QZone(AddLogActivity.this);
					if(!qZone.isValid()){
						Dialog alertDialog = new AlertDialog.Builder(
								AddLogActivity.this).setMessage(
								"您没有绑定QQ账号").setNegativeButton(
								"去绑定", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int which) {
										
			
											Intent intent = new Intent(AddLogActivity.this, MyAuthActivity.class);
											AddLogActivity.this.startActivity(intent);
										}
										
									}).setPositiveButton("下次吧", null).create();
							alertDialog.show();
					}else{
				if (!isQqshareClick) {
					ivQqshare.setImageResource(R.drawable.qqshareclick);
					isQqshareClick = true;
				} else {
					ivQqshare.setImageResource(R.drawable.qqshare);
					isQqshareClick = false;
				}
					}
		}
		});

	}

	// 拍照或者从相册选择的对话框
	private final String ADD_PIC = "add_pic";
	private AlertDialog dlg = null;
	/**
	 * The chooser dialog is not cancelable, so Back is handled here by dismissing it; returning
	 * false lets normal key handling continue.
	 */
	private DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
				if (dlg.isShowing())
					dlg.dismiss();
			}
			return false;
		}
	};

	/**
	 * Builds and shows a new chooser each call, replacing dlg; item 0 opens the gallery picker
	 * (request 10) and item 1 the camera (request 1).
	 */
	private void dialogPicture() {
		String[] items = new String[] { getResources().getString(R.string.xiangce), getResources().getString(R.string.paizhao) };
		dlg = new AlertDialog.Builder(this).setTitle(R.string.xuanzetupian).setCancelable(false).setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				if (item == 1) {
					// The add tile is removed before leaving, and onActivityResult always restores
					// it when fewer than nine entries remain, including on cancel.
					delSomeAddpic(false);// 找到list中的添加对象 并且删除此对象
					// Milliseconds since boot make the file name unique within the "ontheway"
					// folder on external storage.
					long timestamp = SystemClock.elapsedRealtime();
					Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
					File tempName = new File(Environment.getExternalStorageDirectory().getPath() + "/ontheway/" + timestamp + ".jpg");
					takePhotoName = tempName.getAbsolutePath();
					getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempName));
					startActivityForResult(getImageByCamera, 1);
				} else {
					delSomeAddpic(false);// 找到list中的添加对象 并且删除此对象
					// The count runs after the add tile is removed, so it covers only real photos;
					// with 3 photos chosen, the picker allows 6 more.
					PhotoSelectionActivity_.intent(AddLogActivity.this).mMaxSe(9 - fileSelectorList.size()).startForResult(10);
				}
			}
		}).create();
		dlg.setOnKeyListener(onKeyListener);
		dlg.show();
	}

	/**
	 * 把list中的添加对象 按照传值来处理
	 * @param isAddObject true为需要添加"add_pic"
	 */
	private void delSomeAddpic(boolean isAddObject) {
		// Removes every ADD_PIC occurrence and then optionally appends one, so the add tile always
		// ends up last and never appears twice.
		ListIterator<String> iters = fileSelectorList.listIterator();// 读取集合中所有的元素
		while (iters.hasNext()) {
			if (ADD_PIC.equalsIgnoreCase(iters.next())) {
				iters.remove();
			}
		}
		if (isAddObject) {
			fileSelectorList.add(ADD_PIC);
		}
	}

	/**
	 * 删除相同的图片
	 */
	private void delRepeatPhoyo() {
		// Keeps the first occurrence of each path in its original order, rebuilding the list in
		// place so the adapter still sees the same object.
		ArrayList<String> temp = new ArrayList<String>();
		temp.addAll(fileSelectorList);
		fileSelectorList.clear();
		for (String item : temp) {
			if (!fileSelectorList.contains(item)) {
				fileSelectorList.add(item);
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	private void initData() {
		// Starts an empty footprints list, which FindFootPrintTask fills in the same order as
		// citys.
		footprints = new ArrayList<FootPrint>();
		journeyId = getIntent().getIntExtra("journeyId", 0);
		
		
	}

	protected void onResume() {

		super.onResume();
		MobclickAgent.onResume(this);
		// Refreshes the grid after returning from the picker or camera, including cancelled picks
		// that only restored the add tile.
		mAdapter.notifyDataSetChanged();
		//判断微博是否绑定
		
		//新浪
		Platform weibo = new SinaWeibo(this);
		// Each time the screen resumes, every share toggle is reset to match whether its platform
		// is bound, overriding earlier manual toggles.
		if(weibo.isValid()){
			ivSinaShare.setImageResource(R.drawable.sinashareclick);
			isSinaShareClick = true;
		}else {
			ivSinaShare.setImageResource(R.drawable.sinashare);
			isSinaShareClick = false;
		}
		//腾讯微博
		Platform tencentWeibo = new TencentWeibo(this);
		if(tencentWeibo.isValid()){
			ivTengweibo.setImageResource(R.drawable.tengweiboclick);
			isTengWeiboClick = true;
		}else {
			ivTengweibo.setImageResource(R.drawable.tengweibo);
			isTengWeiboClick = false;
		}
		//QQ
		Platform qZone = new QZone(this);
		if(qZone.isValid()){
			ivQqshare.setImageResource(R.drawable.qqshareclick);
			isQqshareClick = true;
		}else {
			ivQqshare.setImageResource(R.drawable.qqshare);
			isQqshareClick = false;
		}
		
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * The chosen index maps into both citys and footprints, because the two are filled together.
	 */
	private void showListDialog() {
		AlertDialog.Builder listDialog = new AlertDialog.Builder(this);
		listDialog.setTitle(R.string.qingxuanzezuji);
		listDialog.setItems(citys, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				mFromCity.setText(citys[which]);
				journeyId = footprints.get(which).id;
				mfp = footprints.get(which);
			}
		});
		listDialog.create().show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		OnthewayApp.remove(this);
	}

	@SuppressWarnings("deprecation")
	private String Post(ArrayList<String> urlList, String content, String journeyId) {
		StringBuffer buffer = new StringBuffer();
		ArrayList<File> files = new ArrayList<File>();
		if (urlList != null) {
			for (int i = 0; i < urlList.size(); i++) {
				File file = new File(urlList.get(i));
				files.add(file);
			}
		}

		String urlStr = "http://api.travel-log.example:8088/onTheWay/uploadLogV3";
		PostMethod filePost = new PostMethod(urlStr);
		BufferedReader reader = null;
		String inputLine = null;
		try {
			Part[] parts = new Part[files.size() + 7];
			for (int i = 0; i < files.size(); i++) {
				if (files.get(i).exists()) {
				}
				parts[i] = new FilePart("images", files.get(i).getName(), files.get(i), "image/jpeg", "UTF-8");
			}
			// The content is URL-encoded before being sent as a part, so the server receives
			// percent-encoded UTF-8.
			parts[files.size()] = new StringPart("logContent", new String(URLEncoder.encode(content, "UTF-8")));
			parts[files.size() + 1] = new StringPart("journeyId", journeyId);
			if (isShareClick) {
				parts[files.size() + 2] = new StringPart("messageflag", "1");// 1
																				// 分享
																				// 0不分享
			} else {
				parts[files.size() + 2] = new StringPart("messageflag", "0");// 1
																				// 分享
																				// 0不分享
			}
			// Location is sent only when city, latitude and longitude are all known; otherwise an
			// empty city and "200" for both coordinates are sent.
			if (OnthewayApp.lon != null && OnthewayApp.lat != null && OnthewayApp.city != null) {
				parts[files.size() + 3] = new StringPart("nowCity", new String(URLEncoder.encode(OnthewayApp.city, "UTF-8")));
				parts[files.size() + 4] = new StringPart("nowlat", OnthewayApp.lat);
				parts[files.size() + 5] = new StringPart("nowlng", OnthewayApp.lon);
			} else {
				parts[files.size() + 3] = new StringPart("nowCity", new String(URLEncoder.encode("", "UTF-8")));
				parts[files.size() + 4] = new StringPart("nowlat", "200");
				parts[files.size() + 5] = new StringPart("nowlng", "200");
			}

			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
			// Falls back to 0 when no user id is stored in the default preferences.
			int userId = sp.getInt(ContastUtil.userManageId, 0);
			parts[files.size() + 6] = new StringPart("userId", userId + "");

			filePost.setRequestEntity(new MultipartRequestEntity(parts, filePost.getParams()));
			HttpClient client = new HttpClient();
			// Sets a 5-second connection timeout on this client's connection manager.
			client.getHttpConnectionManager().getParams().setConnectionTimeout(5000);
			client.executeMethod(filePost);
			reader = new BufferedReader(new InputStreamReader(filePost.getResponseBodyAsStream(), "UTF-8"));
			buffer = new StringBuffer();
			// Lines are joined without separators, which is enough for a single JSON body.
			while ((inputLine = reader.readLine()) != null) {
				buffer.append(inputLine);
			}
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Releases the connection whether or not the request succeeded.
			filePost.releaseConnection();
		}
		return buffer.toString();
	}
	@SuppressWarnings("deprecation")
	private String Post(String imgKey, String content, String journeyId) {
		StringBuffer buffer = new StringBuffer();
		
		String urlStr = "http://api.travel-log.example:8088/onTheWay/uploadLogV3";
		PostMethod filePost = new PostMethod(urlStr);
		BufferedReader reader = null;
		String inputLine = null;
		try {
			Part[] parts = new Part[8];
			parts[0] = new StringPart("imgKey", new String(URLEncoder.encode(imgKey, "UTF-8")));
			parts[1] = new StringPart("logContent", new String(URLEncoder.encode(content, "UTF-8")));
			parts[2] = new StringPart("journeyId", journeyId);
			if (isShareClick) {
				parts[3] = new StringPart("messageflag", "1");// 1 分享 0不分享
			} else {
				parts[3] = new StringPart("messageflag", "0");// 1 分享 0不分享
			}
			if (OnthewayApp.lon != null && OnthewayApp.lat != null && OnthewayApp.city != null) {
				parts[4] = new StringPart("nowCity", new String(URLEncoder.encode(OnthewayApp.city, "UTF-8")));
				parts[5] = new StringPart("nowlat", OnthewayApp.lat);
				parts[6] = new StringPart("nowlng", OnthewayApp.lon);
			} else {
				parts[4] = new StringPart("nowCity", new String(URLEncoder.encode("", "UTF-8")));
				parts[5] = new StringPart("nowlat", "200");
				parts[6] = new StringPart("nowlng", "200");
			}

			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
			int userId = sp.getInt(ContastUtil.userManageId, 0);
			parts[7] = new StringPart("userId", userId + "");

			filePost.setRequestEntity(new MultipartRequestEntity(parts, filePost.getParams()));
			HttpClient client = new HttpClient();
			client.getHttpConnectionManager().getParams().setConnectionTimeout(5000);
			client.executeMethod(filePost);
			reader = new BufferedReader(new InputStreamReader(filePost.getResponseBodyAsStream(), "UTF-8"));
			buffer = new StringBuffer();
			while ((inputLine = reader.readLine()) != null) {
				buffer.append(inputLine);
			}
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			filePost.releaseConnection();
		}
		return buffer.toString();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request 10 is the gallery picker. On success the returned "Selection" paths are
		// appended. The add tile returns only while fewer than nine entries remain: 3 kept plus 6
		// picked makes 9, so no tile is shown.
		if (10 == requestCode) {
			if (Activity.RESULT_OK == resultCode) {
				fileSelectorList.addAll(data.getStringArrayListExtra("Selection"));
				if (fileSelectorList != null && fileSelectorList.size() < 9) {
					delSomeAddpic(true);
				}
				mAdapter.notifyDataSetChanged();
			} else {
				// On a cancelled pick, the add tile that dialogPicture removed is restored;
				// onResume then refreshes the grid.
				if (fileSelectorList != null && fileSelectorList.size() < 9) {
					delSomeAddpic(true);
				}
			}
			etLogContent.requestFocus();// 得到焦点
		} else if (requestCode == 1 && resultCode == RESULT_OK && takePhotoName != null) {
			/** 图片path的返回 */
			try {
				String temp = takePhotoName;
				fileSelectorList.add(temp);
				if (fileSelectorList != null && fileSelectorList.size() < 9) {
					delSomeAddpic(true);
				}
				mAdapter.notifyDataSetChanged();
				takePhotoName = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// Any other result, including a cancelled camera shot, only restores the add tile.
			if (fileSelectorList != null && fileSelectorList.size() < 9) {
				delSomeAddpic(true);
			}
		}
	}

	/**
	 * 获取足迹list
	 *
	 */
	private class FindFootPrintTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			JSONObject json = new JSONObject();
			try {
				json.put("length", 100);
				json.put("startIndex", 0);
				result = HttpUtils.getResult(AddLogActivity.this, "findFootMarkSimple.action", json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null or empty response shows the load-failure toast and leaves citys empty.
			if (result != null && !"".equals(result)) {
				try {
					JSONObject obj = new JSONObject(result);
					if (obj.getInt("error") == 0) {
						JSONArray array = obj.getJSONArray("list");
						// Each entry becomes a FootPrint and an index-matched label. For start "A"
						// and end "B" the label is "A-B"; a missing field stays at the FootPrint
						// default.
						if(array.length()>0){
							citys = new String[array.length()];
							for (int i = 0; i < array.length(); i++) {
								FootPrint fp = new FootPrint();
								JSONObject json = array.getJSONObject(i);
								if (json.has("start")) {
									fp.startAddress = json.getString("start");
								}
								if (json.has("journeyId")) {
									fp.id = json.getInt("journeyId");
								}
								if (json.has("end")) {
									fp.endAddress = json.getString("end");
								}
								citys[i] = fp.startAddress+"-"+fp.endAddress;
								footprints.add(fp);
							}
						}else {
							// With no footprints, the prompt string goes into the label and citys
							// stays empty, which blocks submission and makes a tap on the label
							// finish the screen.
							mFromCity.setText(getResources().getString(R.string.qingxianquzuojixiatianjia));
							return;
						}
						//选择日志界面返回时参数是从推荐界面   
						if(isFromRecommend){
							// Screens opened from recommendations have no footprint extra, so the
							// first loaded footprint becomes the target journey.
							if(citys!=null && citys.length>0){
								mFromCity.setText(citys[0]);
								journeyId = footprints.get(0).id;
								mfp = footprints.get(0);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				Toast.makeText(AddLogActivity.this, R.string.zujiliebiaojiazaishibai, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * 上传日志
	 *
	 */
	private class AddLogTask extends AsyncTask<String, String, String> implements PlatformActionListener {
		/**
		 * Local row id returned by LogInfoBiz.save; every broadcast carries it so receivers can
		 * match the saved record.
		 */
		private int id;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Strips the add tile so that both the saved record and the upload contain only photo
			// paths; the grid loses its add tile while uploading.
			delSomeAddpic(false);// 找到list中的添加对象 并且删除此对象
			mAdapter.notifyDataSetChanged();
		}

		@Override
		protected String doInBackground(String... params) {
			
			LogInfoBiz lib = new LogInfoBiz(AddLogActivity.this);
			LogInfo info = new LogInfo();
			info.setJourneyId(journeyId);
			info.setLogContent(etLogContent.getText().toString());
			// Copies up to nine paths into imagePath1–9 by index; the list never holds more than
			// nine entries.
			if (fileSelectorList != null && fileSelectorList.size() > 0) {
				for (int i = 0; i < fileSelectorList.size(); i++) {
					switch (i) {
					case 0:
						info.setImagePath1(fileSelectorList.get(0));
						break;
					case 1:
						info.setImagePath2(fileSelectorList.get(1));
						break;
					case 2:
						info.setImagePath3(fileSelectorList.get(2));
						break;
					case 3:
						info.setImagePath4(fileSelectorList.get(3));
						break;
					case 4:
						info.setImagePath5(fileSelectorList.get(4));
						break;
					case 5:
						info.setImagePath6(fileSelectorList.get(5));
						break;
					case 6:
						info.setImagePath7(fileSelectorList.get(6));
						break;
					case 7:
						info.setImagePath8(fileSelectorList.get(7));
						break;
					case 8:
						info.setImagePath9(fileSelectorList.get(8));
						break;
					}
				}
			}
			info.setState(0);
			
			
			
			// The record is saved before the upload, so a local copy exists whatever the server
			// returns.
			id = (int) lib.save(info);
			Intent intent = new Intent();
			intent.putExtra("content", etLogContent.getText().toString());
			// The result (code 200 with the text) is set before the upload outcome is known.
			setResult(200, intent);
			return Post(fileSelectorList, etLogContent.getText().toString(), journeyId + "");
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			try {
				// Guarded so that a failure dismissing the dialog, for example after Back already
				// finished the screen, does not stop result handling.
				uploadLog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Success requires a non-empty response whose "error" is 0; the socialShare content
			// and imageUrl then feed the share calls.
			if (!"".equals(result)&&result!=null) {
				try {
					JSONObject obj = new JSONObject(result);
					if (obj.getInt("error") == 0) {
						Toast.makeText(AddLogActivity.this, "上传成功", Toast.LENGTH_LONG).show();
						String content = null;
						String imageUrl = null;
						if(obj.has("socialShare")){
							JSONObject socialShare = obj.getJSONObject("socialShare");
							if(socialShare.has("content")){
								content = socialShare.getString("content");
							}
							if(socialShare.has("imageUrl")){
								imageUrl = socialShare.getString("imageUrl");
							}
							if(socialShare.has("shareUserAlert")){
								int  shareUserAlert = socialShare.getInt("shareUserAlert");
							}
						}
						obj.has("logId");
						if(obj.has("userId")){
							// The server's userId and journeyId replace the local values before
							// the log screen is opened.
							userId = obj.getInt("userId");
						}
						if(obj.has("journeyId")){
							journeyId = obj.getInt("journeyId");
						}
						
						
						// Opens the log detail for mfp. finish() does not end this method, so
						// sharing and the broadcast below still run.
						Intent logintent = new Intent(AddLogActivity.this,LogInfoActivity.class);
						logintent.putExtra("footprint", mfp);
						logintent.putExtra("isMy", true);
						logintent.putExtra("userId", userId);
						AddLogActivity.this.startActivity(logintent);
						
						AddLogActivity.this.finish();
						//分享
						Platform tencentWeibo = ShareSDK.getPlatform(AddLogActivity.this,TencentWeibo.NAME);
						Platform weibo = ShareSDK.getPlatform(AddLogActivity.this,SinaWeibo.NAME);
						Platform qZone = ShareSDK.getPlatform(AddLogActivity.this,QZone.NAME);
						// Each platform is shared to only when it is bound and its toggle is on.
						// WeChat Moments is shared directly as a webpage with this task as
						// listener; the others go through ShareUtil.
						Platform weixin = ShareSDK.getPlatform(AddLogActivity.this,"WechatMoments");
						//微信
						if (weixin.isValid()&&isWixingClick) {
							WechatMoments.ShareParams p = new WechatMoments.ShareParams();// 微信
							p.title = content;
							p.imageUrl = imageUrl;
							p.shareType = Platform.SHARE_WEBPAGE;
							p.url = "http://share.travel-log.example/app";
							weixin.setPlatformActionListener(this); // 设置分享事件回调
							weixin.share(p);
						}
						if (tencentWeibo.isValid()&&isTengWeiboClick) {
							ShareUtil.showShare(true, tencentWeibo.getName(),AddLogActivity.this, null, content, imageUrl, null);
						}
						if (weibo.isValid()&&isSinaShareClick) {
							ShareUtil.showShare(true, weibo.getName(),AddLogActivity.this, null, content, imageUrl, null);
						}
						if (qZone.isValid()&&isQqshareClick) {
							ShareUtil.showShare(true, qZone.getName(),AddLogActivity.this, null, content, imageUrl, null);
						}
						
						
						// Receivers of this action read "seccess" and "id"; a broadcast is also
						// sent on a server error and on an empty response, but a JSONException
						// sends none.
						Intent intent3 = new Intent();
						intent3.setAction("com.miviren.voyager.log");
						intent3.putExtra("seccess", true);
						intent3.putExtra("id", id);
						sendBroadcast(intent3);

					} else {
						if(obj.has("error_msg")){
							String error_msg  = obj.getString("error_msg");
							Toast.makeText(AddLogActivity.this, error_msg, Toast.LENGTH_LONG).show();
						}else{
							Toast.makeText(AddLogActivity.this, "上传失败", Toast.LENGTH_LONG).show();
						}
						
						Intent intent = new Intent();
						intent.setAction("com.miviren.voyager.log");
						intent.putExtra("seccess", false);
						intent.putExtra("id", id);
						sendBroadcast(intent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Intent intent = new Intent();
				intent.setAction("com.miviren.voyager.log");
				intent.putExtra("seccess", false);
				intent.putExtra("id", id);
				sendBroadcast(intent);
				Toast.makeText(AddLogActivity.this, "上传失败", Toast.LENGTH_LONG).show();
			}
		}
		@Override
		public void onCancel(Platform arg0, int arg1) {
			
		}
		@Override
		public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
			
		}
		@Override
		public void onError(Platform arg0, int arg1, Throwable arg2) {
			
		}

	}

	private class PhotoAdapter extends BaseAdapter {

		private Context context;

		/**
		 * The list argument is not kept; every method reads the activity's fileSelectorList, so
		 * changes show after notifyDataSetChanged.
		 */
		public PhotoAdapter(Context context, ArrayList<String> selectedPhoto) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return fileSelectorList.size();
		}

		@Override
		public Object getItem(int position) {
			return fileSelectorList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LocalImageView imageView;
			// Views are recycled; a new one is sized 70 dp square through DensityUtil.
			if (convertView == null) {
				imageView = new LocalImageView(context);
				imageView.setLayoutParams(new AbsListView.LayoutParams(DensityUtil.dip2px(context, 70), DensityUtil.dip2px(context, 70)));
				imageView.setAdjustViewBounds(false);// 保持图片大小不变
			} else {
				imageView = (LocalImageView) convertView;
			}

			// The add tile reopens the chooser; a photo tile removes itself when tapped.
			if (((String) getItem(position)).equalsIgnoreCase(ADD_PIC)) {
				imageView.setDefaultImageResId(R.drawable.add_pic);
				// Clears any photo left on a recycled view before the add-tile image is shown.
				imageView.clearUrlImage();
				imageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialogPicture();
					}
				});
			} else {
				imageView.setDefaultImageResId(0);
				imageView.setImageUrl(fileSelectorList.get(position), ImageCacheManager.getInstance().getImageLoader());
				imageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Removes the photo by its captured position and then restores a single
						// add tile at the end. With nine photos and no tile, removing one leaves
						// eight plus the add tile.
						fileSelectorList.remove(position);
						delSomeAddpic(true);
						notifyDataSetChanged();
					}
				});
			}
			return imageView;
		}

	}

}
