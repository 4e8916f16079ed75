/*
 * Lets the user edit a share text and post it, with a screenshot, to the social platforms they
 * have both selected and bound. onCreate unpacks the "socialShare" string array from the launching
 * intent, and iniData shows the screenshot and the text. The Sina Weibo, Tencent Weibo and QZone
 * icons toggle selection only when that platform is bound; otherwise they offer MyAuthActivity.
 * onResume resyncs those toggles with the current binding state. The share icon copies the edited
 * text into content, sinaweibo and tencentweibo, then runs ShareTask, whose onPostExecute shares
 * to each platform that is bound and selected.
 */
package com.miviren.voyager;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.miviren.voyager.utils.ShareUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class ShaiLiChengShareActivity extends BaseActivity1 {
	private ImageView gv, ivaddFoot, ivBack, ivSinaShare, ivTengweibo, ivWixing,
			ivQqshare;
	private EditText etLogContent;//分享的内容
	Calendar calendar;
	/**
	 * ShareTask sets this to 1 once any platform share has started. If it is still 0 after every
	 * check, the user is told that no account is logged in.
	 */
	private int flag = 0;
	/**
	 * Sina Weibo text from socialShare[3]. A share tap replaces it with the edited box text, and
	 * replaces tencentweibo (from socialShare[4]) the same way.
	 */
	private String sinaweibo;
	private String tencentweibo;
	private String imageUrl;
	/**
	 * Local file path of the screenshot, from socialShare[5]. It is shown in gv and passed as the
	 * image path to every platform.
	 */
	private String shotPic;
	private String content;//分享的内容
	private String shareUserAlert;
	private static boolean isShareClick = true;//分享按钮是否可点
	/**
	 * The four toggles below are set in onResume from each platform's bound state. A platform bound
	 * since the last resume comes back selected; other choices the user made are kept.
	 */
	boolean isSinaShareClick;//新浪分享方式是否点击
	boolean isTengWeiboClick;//腾讯分享方式是否点击
	boolean isWixingClick;//微信分享方式是否点击
	boolean isQqshareClick;//qq分享方式是否点击
	private boolean sinaValid, tengValid, qqValid;//上次onResume时是否已绑定

	/**
	 * Launch data in this order: 0 text, 1 image URL, 2 alert text, 3 Sina text, 4 Tencent text, 5
	 * screenshot path. It must hold at least six entries, or onCreate throws while unpacking it.
	 */
	private String[] socialShare = null;

	// 文件选择图片状态
	ArrayList<String> fileSelectorList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with OnthewayApp.remove in onDestroy.
		OnthewayApp.add(this);
		setContentView(R.layout.shailichengshare);
		// Must run before any Platform object is created, which happens in the click listeners and
		// in onResume.
		ShareSDK.initSDK(this);
		// 界面数据
		{
			socialShare = getIntent().getStringArrayExtra("socialShare");
			this.content = socialShare[0];
			this.imageUrl = socialShare[1];
			this.shareUserAlert = socialShare[2];
			this.sinaweibo = socialShare[3];
			this.tencentweibo = socialShare[4];
			this.shotPic = socialShare[5];

			fileSelectorList = new ArrayList<String>();
		}
		gv = (ImageView) this.findViewById(R.id.gv);
		etLogContent = (EditText) this.findViewById(R.id.etLogContent);
		ivaddFoot = (ImageView) this.findViewById(R.id.ivaddFoot);
		ivBack = (ImageView) this.findViewById(R.id.ivBack);
		ivSinaShare = (ImageView) this.findViewById(R.id.ivSinaShare);
		ivTengweibo = (ImageView) this.findViewById(R.id.ivTengweibo);
		ivWixing = (ImageView) this.findViewById(R.id.ivWixing);
		ivQqshare = (ImageView) this.findViewById(R.id.ivQqshare);
		addListeners();
		// 初始化界面
		iniData();
	}

	private void iniData() {
		gv.setImageURI(Uri.fromFile(new File(shotPic)));
		etLogContent.setText(content);
		// Puts the cursor after the preset text, so typing appends to it.
		etLogContent.setSelection(content.length());
	}

	private void addListeners() {
		ivaddFoot.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text as edited in the box is what every platform shares.
				content = sinaweibo = tencentweibo = etLogContent.getText().toString().trim();
				Toast.makeText(ShaiLiChengShareActivity.this, "正在分享...",
						Toast.LENGTH_SHORT).show();
				// doInBackground returns at once, so the sharing itself runs in onPostExecute on
				// the main thread. The string argument is ignored.
				new ShareTask().execute("");
			}
		});
		ivBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ShaiLiChengShareActivity.this.finish();
			}
		});
		ivSinaShare.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A fresh SinaWeibo is built here only to ask whether an account is bound. If it
				// is unbound, the dialog offers MyAuthActivity, and onResume selects the platform
				// after the user returns bound. If it is bound, the tap flips isSinaShareClick and
				// swaps the icon to match. The Tencent Weibo and QZone listeners follow the same
				// pattern.
				Platform plat = new SinaWeibo(ShaiLiChengShareActivity.this);
				if (!plat.isValid()) {
					Dialog alertDialog = new AlertDialog.Builder(
							ShaiLiChengShareActivity.this)
							.setMessage("您没有绑定新浪微博账号")
							.setNegativeButton("去绑定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											Intent intent = new Intent(
													ShaiLiChengShareActivity.this,
													MyAuthActivity.class);
											startActivity(intent);
										}
									})
							.setPositiveButton("下次吧",
									new DialogInterface.OnClickListener() {
										// Declining only closes the dialog and leaves the
										// selection as it was.
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

										}
									}).create();
					alertDialog.show();
				} else {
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
		ivTengweibo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				TencentWeibo plat = new TencentWeibo(
						ShaiLiChengShareActivity.this);
				if (!plat.isValid()) {
					Dialog alertDialog = new AlertDialog.Builder(
							ShaiLiChengShareActivity.this)
							.setMessage("您没有绑定腾讯微博账号")
							.setNegativeButton("去绑定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											Intent intent = new Intent(
													ShaiLiChengShareActivity.this,
													MyAuthActivity.class);
											startActivity(intent);
										}
									})
							.setPositiveButton("下次吧",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

										}
									}).create();
					alertDialog.show();
				} else {
					if (!isTengWeiboClick) {
						ivTengweibo
								.setImageResource(R.drawable.tengweiboclick);
						isTengWeiboClick = true;
					} else {
						ivTengweibo.setImageResource(R.drawable.tengweibo);
						isTengWeiboClick = false;
					}
				
				}
			}
		});
		// 微信的没有验证
		ivWixing.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// This toggle has no binding check, but ShareTask still skips WeChat Moments
				// unless that platform is valid at share time.
				if (!isWixingClick) {
					ivWixing.setImageResource(R.drawable.wixingclick);
					isWixingClick = true;
				} else {
					ivWixing.setImageResource(R.drawable.wixing);
					isWixingClick = false;
				}
			}
		});
		ivQqshare.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Platform plat = new QZone(ShaiLiChengShareActivity.this);
				if (!plat.isValid()) {
					Dialog alertDialog = new AlertDialog.Builder(
							ShaiLiChengShareActivity.this)
							.setMessage("您没有绑定QQ账号")
							.setNegativeButton("去绑定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											Intent intent = new Intent(
													ShaiLiChengShareActivity.this,
													MyAuthActivity.class);
											startActivity(intent);
										}
									})
							.setPositiveButton("下次吧",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

										}
									}).create();
					alertDialog.show();
				} else {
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

	/**
	 * Runs the shares after the empty background step. It registers itself as the WeChat Moments
	 * listener, and of the callbacks only onError acts, by logging.
	 */
	class ShareTask extends AsyncTask<String, String, String> implements
			PlatformActionListener {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			return "";
		}

		@Override
		protected void onPostExecute(String x) {
			Platform tengxun = ShareSDK.getPlatform(
					ShaiLiChengShareActivity.this, TencentWeibo.NAME);
			Platform xinlang = ShareSDK.getPlatform(
					ShaiLiChengShareActivity.this, SinaWeibo.NAME);
			Platform qZone = ShareSDK.getPlatform(
					ShaiLiChengShareActivity.this, QZone.NAME);// QQ空间
			Platform weixin = ShareSDK.getPlatform(
					ShaiLiChengShareActivity.this, "WechatMoments");
			// Each block shares only when the platform is bound at this moment and its toggle is
			// on.
			if (weixin.isValid() && isWixingClick) {
				WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
				// WeChat Moments receives the text as its title, plus both the remote image URL
				// and the local screenshot path.
				sp.title = content;
				sp.imageUrl = imageUrl;
				sp.imagePath = shotPic;
				sp.shareType = 4;
				sp.url = "http://t.cn/zQ2TfE7";
				weixin.setPlatformActionListener(this);
				weixin.share(sp);
				flag = 1;
			}
			if (tengxun.isValid() && isTengWeiboClick) {
				flag = 1;
				// Tencent Weibo and Sina Weibo receive their own text fields and QZone receives
				// content. After a share tap, all three hold the same edited text.
				ShareUtil.showShare(true, tengxun.getName(),
						ShaiLiChengShareActivity.this, null, tencentweibo,
						imageUrl, null, shotPic);
			}
			if (xinlang.isValid() && isSinaShareClick) {
				flag = 1;
				ShareUtil.showShare(true, xinlang.getName(),
						ShaiLiChengShareActivity.this, null, sinaweibo,
						imageUrl, null, shotPic);
			}
			if (qZone.isValid() && isQqshareClick) {
				flag = 1;
				ShareUtil.showShare(true, qZone.getName(),
						ShaiLiChengShareActivity.this, null, content, imageUrl,
						null, shotPic);
			}
			// Still 0 only when no platform was both bound and selected.
			if (flag == 0) {
				Toast.makeText(ShaiLiChengShareActivity.this, "您没有登录任何分享帐号~~~", 1)
						.show();
			}
		}

		@Override
		public void onCancel(Platform arg0, int arg1) {

		}

		@Override
		public void onComplete(Platform arg0, int arg1,
				HashMap<String, Object> arg2) {

		}

		@Override
		public void onError(Platform arg0, int arg1, Throwable t) {
			// Logs the platform, the action code and the throwable, joined into one message.
			Log.e("Err", "" + arg0 + arg1 + t);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause in onPause for Umeng session tracking.
		MobclickAgent.onResume(this);
		// Example: if Sina is bound now and sinaValid is false (first resume, or unbound last
		// time), it becomes selected whatever isSinaShareClick was. If it was bound both times,
		// the user's choice is kept; if it is unbound, the selection is cleared. Tencent Weibo and
		// QZone below follow the same rule.
		Platform sinaweibo = new SinaWeibo(this);
		if (sinaweibo.isValid() && (isSinaShareClick || !sinaValid)) {
			ivSinaShare.setImageResource(R.drawable.sinashareclick);
			isSinaShareClick = true;
		} else {
			ivSinaShare.setImageResource(R.drawable.sinashare);
			isSinaShareClick = false;
		}
		// Remembered so the next resume can tell a new binding from an existing one.
		sinaValid = sinaweibo.isValid();
		Platform tencent = new TencentWeibo(this);
		if (tencent.isValid() && (isTengWeiboClick || !tengValid)) {
			ivTengweibo.setImageResource(R.drawable.tengweiboclick);
			isTengWeiboClick = true;
		} else {
			ivTengweibo.setImageResource(R.drawable.tengweibo);
			isTengWeiboClick = false;
		}
		tengValid = tencent.isValid();
		Platform qq = new QZone(this);
		if (qq.isValid() && (isQqshareClick || !qqValid)) {
			ivQqshare.setImageResource(R.drawable.qqshareclick);
			isQqshareClick = true;
		} else {
			ivQqshare.setImageResource(R.drawable.qqshare);
			isQqshareClick = false;
		}
		qqValid = qq.isValid();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		OnthewayApp.remove(this);
	}
}
