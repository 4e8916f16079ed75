/*
 * Wraps ShareSDK for third-party login and one-key sharing. initAction stores the context and
 * listener and starts the SDK. login then attaches mPlatformActionListener to a platform and
 * requests its user. Each SDK callback becomes a Message whose arg1 carries a ResultType code, and
 * mHandler passes it on to the ShareActionListener; on completion the result map is first copied
 * into a ShareUserCarrier, using keys that depend on the platform name. showShare reads the same
 * stored context, so initAction must succeed before login or showShare is used.
 */
package com.miviren.voyager.library.sharesdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;

import com.miviren.voyager.R;
import com.miviren.voyager.library.sharesdk.carrier.ShareUserCarrier;
import com.talterel.library.music.tools.LogShow;

import java.util.HashMap;

public class ShareAction {
	/**
	 * Set by initAction and never cleared; login and stopAction treat a non-null value as the
	 * started state.
	 */
	private Context mContext;
	private ShareActionListener mShareActionListener;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// arg1 holds a ResultType code; with a null listener every branch does nothing.
			if (EnumSet.ResultType.CANCEL.getValue() == msg.arg1) {
				if (mShareActionListener != null) {
					mShareActionListener.onCancel();
				}
			} else if (EnumSet.ResultType.ERROR.getValue() == msg.arg1) {
				if (mShareActionListener != null) {
					mShareActionListener.onError();
				}
			} else if (EnumSet.ResultType.COMPLETE.getValue() == msg.arg1) {
				if (mShareActionListener != null) {
					ShareUserCarrier userCar = null;
					// The instanceof check gives the listener null instead of throwing if obj is
					// missing or of another type.
					if (msg.obj instanceof ShareUserCarrier) {
						userCar = (ShareUserCarrier) msg.obj;
					}
					
					mShareActionListener.onComplete(userCar);
				}

			}

		}
	};
	/**
	 * Cancel and error only forward their kind, while completion first builds a user record from
	 * the result map.
	 */
	private PlatformActionListener mPlatformActionListener = new PlatformActionListener() {

		@Override
		public void onCancel(Platform weibo, int action) {
			Message msg = new Message();
			msg.arg1 = EnumSet.ResultType.CANCEL.getValue();
			mHandler.sendMessage(msg);
		}

		@Override
		public void onComplete(Platform weibo, int action, HashMap<String, Object> res) {
			Message msg = new Message();
			msg.arg1 = EnumSet.ResultType.COMPLETE.getValue();
			// The platform name selects which keys of res are read; a name matching none of the
			// four branches sends no message, so the listener is never called.
			String weiboName = weibo.getName();
			ShareUserCarrier userCar = new ShareUserCarrier();
			userCar.platform = weiboName;
			if (SinaWeibo.NAME.equalsIgnoreCase(weiboName)) {
				userCar.accountType = EnumSet.AccountType.SINA.getValue();
				// The account comes from the platform's stored user id, not from res.
				userCar.account = weibo.getDb().getUserId();
				if (res.containsKey("birthday")) {
					userCar.birthday = (String) res.get("birthday");
				}

				if (res.containsKey("screen_name")) {
					userCar.nickName = (String) res.get("screen_name");
				}
				if (res.containsKey("profile_image_url")) {
					userCar.photoUrl = (String) res.get("profile_image_url");
				}

				// Maps gender to the carrier's 0 female, 1 male, 2 other; "M" gives 1 because case
				// is ignored, and an unknown value gives 2. A missing key leaves the int default
				// 0.
				if (res.containsKey("gender")) {
					String sex = (String) res.get("gender");
					if ("f".equalsIgnoreCase(sex)) {
						userCar.sex = 0;
					} else if ("m".equalsIgnoreCase(sex)) {
						userCar.sex = 1;
					} else {
						userCar.sex = 2;
					}
				}
				msg.obj = userCar;
				mHandler.sendMessage(msg);
			} else if (TencentWeibo.NAME.equalsIgnoreCase(weiboName)) {
				userCar.accountType = EnumSet.AccountType.Tencent.getValue();
				// Tencent takes the account from the name entry of res rather than from the stored
				// user id.
				userCar.account = (String) res.get("name");
				if (res.containsKey("nick")) {
					userCar.nickName = (String) res.get("nick");
				}
				int year;
				int month;
				int day;
				// Defaults used when a birth field is absent, so the formatted birthday is always
				// a full date.
				year = 1990;
				month = 1;
				day = 1;
				if (res.containsKey("birth_year")) {
					try {
						year = (Integer) res.get("birth_year");
					} catch (NumberFormatException e) {
						year = 1990;
					}
				}
				if (res.containsKey("birth_month")) {
					try {
						month = (Integer) res.get("birth_month");
					} catch (NumberFormatException e) {
						month = 1;
					}
				}
				if (res.containsKey("birth_day")) {
					try {
						day = (Integer) res.get("birth_day");
					} catch (NumberFormatException e) {
						day = 1;
					}
				}
				// Zero-padded year-month-day; year 1990, month 3, day 7 gives 1990-03-07.
				userCar.birthday = String.format("%1$04d-%2$02d-%3$02d", year, month, day);

				if (res.containsKey("head")) {
					// The suffix is appended to the raw head value as given.
					userCar.photoUrl = (String) res.get("head") + "/120";
				}
				// Tencent's 1 male and 2 female are mapped to the carrier's 1 and 0; anything
				// else, such as 0 for unfilled, becomes 2.
				if (res.containsKey("sex")) {
					try {
						int sex = (Integer) res.get("sex");// 性别，1 - 男，2 -
														// 女，0 - 未填写
						if (1 == sex) {
							userCar.sex = 1;
						} else if (2 == sex) {
							userCar.sex = 0;
						} else {
							userCar.sex = 2;
						}
					} catch (NumberFormatException ex) {

					}

				}
				msg.obj = userCar;
				mHandler.sendMessage(msg);

			} else if (QZone.NAME.equalsIgnoreCase(weiboName)) {
				userCar.accountType = EnumSet.AccountType.QZone.getValue();
				// No birthday is read here, so the carrier keeps its default date.
				userCar.account = weibo.getDb().getUserId();
				// birthday无
				if (res.containsKey("nickname")) {
					userCar.nickName = (String) res.get("nickname");
				}
				if (res.containsKey("figureurl_2")) {
					userCar.photoUrl = (String) res.get("figureurl_2");
				}
				if (res.containsKey("gender")) {
					String sex = (String) res.get("gender");
					// QZone reports gender as Chinese text; the female and male literals map to 0
					// and 1, and any other text maps to 2.
					if ("女".equalsIgnoreCase(sex)) {
						userCar.sex = 0;
					} else if ("男".equalsIgnoreCase(sex)) {
						userCar.sex = 1;
					} else {
						userCar.sex = 2;
					}
				}
				msg.obj = userCar;
				mHandler.sendMessage(msg);
			} else if (Wechat.NAME.equalsIgnoreCase(weiboName)) {
				userCar.accountType = EnumSet.AccountType.Wechat.getValue();
				userCar.account = weibo.getDb().getUserId();
				// birthday无
				if (res.containsKey("nickname")) {
					userCar.nickName = (String) res.get("nickname");
				}
				if (res.containsKey("headimgurl")) {
					userCar.photoUrl = (String) res.get("headimgurl");
				}
				if (res.containsKey("sex")) {
					// sex = 2 女人
					int sex = (Integer) res.get("sex");
					// WeChat's 2 maps to 0, 1 to 1, and any other value to 2.
					if (2 == sex) {
						userCar.sex = 0;
					} else if (1 == sex) {
						userCar.sex = 1;
					} else {
						userCar.sex = 2;
					}
				}
				msg.obj = userCar;
				mHandler.sendMessage(msg);
			}
		}

		@Override
		 public void onError(Platform weibo, int action, Throwable t) {
			Message msg = new Message();
			msg.arg1 = EnumSet.ResultType.ERROR.getValue();
			mHandler.sendMessage(msg);
		}
	};

	/**
	 * A null context only logs and leaves the previous context and listener in place. If already
	 * started, the old SDK session is stopped before the new context and listener replace it.
	 */
	public void initAction(Context cxt, ShareActionListener listener) {
		if (cxt == null) {
			LogShow.e("------------->>>", "ShareAction 初始化失败, Context is null");
		} else {
			if (mContext != null) {
				stopAction();
			}
			mContext = cxt;
			mShareActionListener = listener;
			ShareSDK.initSDK(cxt);
		}
	}

	/**
	 * Stops the SDK but keeps mContext, so later login calls still see the action as started.
	 */
	public void stopAction() {
		if (mContext == null) {
			LogShow.e("------------->>>", "ShareAction 停止失败, 并未启动.");
		} else {

			ShareSDK.stopSDK(mContext);
		}

	}

	public void login(String name) {
		if (mContext == null) {
			LogShow.e("------------->>>", "ShareAction 并未启动.");
		} else {
			// name is a platform name such as SinaWeibo.NAME; a lookup that returns null only
			// logs.
			Platform weibo = ShareSDK.getPlatform(mContext, name);
			if (weibo == null) {
				LogShow.e("------------->>>", "weibo is null");
			} else {
				// An already authorized account is removed first, so the login does not reuse the
				// stored authorization.
				if (weibo.isValid()) {
					weibo.removeAccount();
					LogShow.e("------------>>", "weibo 已经登录, 正在注销用户");
				}
				// The listener has to be attached before showUser, because that call's outcome is
				// reported through it.
				weibo.setPlatformActionListener(mPlatformActionListener);
				weibo.showUser(null);
			}
		}

	}
	
	/**
	 * Builds a OnekeyShare request and shows it as a dialog. It reads strings through mContext, so
	 * initAction must have succeeded first. imgPath is used as both the image path and the file
	 * path.
	 */
	public void showShare(boolean silent, String platform, String text, String imgPath, String comment) {
		OnekeyShare oks = new OnekeyShare();

		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.ic_launcher, mContext.getString(R.string.app_name));

		// title标题，印象笔记、邮箱、信息、微信、人人网和QQ空间使用
		oks.setTitle(mContext.getString(R.string.share));
		// titleUrl是标题的网络链接，仅在人人网和QQ空间使用
		oks.setTitleUrl("http://www.app-site.example");
		// text是分享文本，所有平台都需要这个字段
		oks.setText(text);
		// imagePath是图片的本地路径，Linked-In以外的平台都支持此参数
		oks.setImagePath(imgPath);

		// url仅在微信（包括好友和朋友圈）中使用
		oks.setUrl("http://t.cn/zQ2TfE7");
		// filePath是待分享应用程序的本地路径，仅在微信（易信）好友和Dropbox中使用，否则可以不提供
		oks.setFilePath(imgPath);
		// comment是我对这条分享的评论，仅在人人网和QQ空间使用
		oks.setComment(comment);
		// site是分享此内容的网站名称，仅在QQ空间使用
		oks.setSite(mContext.getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址，仅在QQ空间使用
		oks.setSiteUrl("http://www.app-site.example");
		// 是否直接分享
		oks.setSilent(silent);
		oks.setShareFromQQAuthSupport(false);
		// 启动分享GUI
		if( null != platform ) {
			oks.setPlatform(platform);
		}
		oks.setDialogMode();
		oks.show(mContext);

	}
}
