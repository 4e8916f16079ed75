/*
 * Stand-in for ShareSDK's OnekeyShare (the one-key share screen): keeps the content the caller
 * sets and, on show(), shares it to the platform set with setPlatform, or to the one the user
 * picks from a plain list when none is set. The result is shown as a Toast, as the real screen
 * does: "分享成功", "分享失败" or "取消分享".
 */
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import java.util.HashMap;

public class OnekeyShare {
	private static final String[] PLATFORMS = { "SinaWeibo", "TencentWeibo", "QZone", "Wechat", "WechatMoments" };
	private static final String[] LABELS = { "新浪微博", "腾讯微博", "QQ空间", "微信好友", "微信朋友圈" };

	private final HashMap<String, Object> content = new HashMap<String, Object>();
	private String platform;
	private ShareContentCustomizeCallback customizeCallback;

	public void setNotification(int icon, String title) {
		content.put("notificationIcon", icon);
		content.put("notificationTitle", title);
	}

	public void setAddress(String address) {
		content.put("address", address);
	}

	public void setTitle(String title) {
		content.put("title", title);
	}

	public void setTitleUrl(String titleUrl) {
		content.put("titleUrl", titleUrl);
	}

	public void setText(String text) {
		content.put("text", text);
	}

	public void setImagePath(String imagePath) {
		content.put("imagePath", imagePath);
	}

	public void setImageUrl(String imageUrl) {
		content.put("imageUrl", imageUrl);
	}

	public void setFilePath(String filePath) {
		content.put("filePath", filePath);
	}

	public void setUrl(String url) {
		content.put("url", url);
	}

	public void setComment(String comment) {
		content.put("comment", comment);
	}

	public void setSite(String site) {
		content.put("site", site);
	}

	public void setSiteUrl(String siteUrl) {
		content.put("siteUrl", siteUrl);
	}

	public void setVenueName(String venueName) {
		content.put("venueName", venueName);
	}

	public void setVenueDescription(String venueDescription) {
		content.put("venueDescription", venueDescription);
	}

	public void setLatitude(float latitude) {
		content.put("latitude", latitude);
	}

	public void setLongitude(float longitude) {
		content.put("longitude", longitude);
	}

	public void setSilent(boolean silent) {
		content.put("silent", silent);
	}

	public void setShareFromQQAuthSupport(boolean support) {
		content.put("shareFromQQAuthSupport", support);
	}

	public void setDialogMode() {
		content.put("dialogMode", true);
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		customizeCallback = callback;
	}

	public void show(final Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (platform != null) {
					// Shares at once with no edit screen, silent or not, while OnekeyShare shows
					// its edit page first unless setSilent(true) was called.
					share(context, platform);
				} else {
					new AlertDialog.Builder(context).setTitle("分享")
							.setItems(LABELS, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									share(context, PLATFORMS[which]);
								}
							}).show();
				}
			}
		});
	}

	private void share(final Context context, String name) {
		Platform plat = ShareSDK.getPlatform(context, name);
		if (plat == null) {
			Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
			return;
		}
		// Only these five values reach the platform; the rest of the set content, such as
		// notification, silent and dialog mode, is stored but never read here, unlike OnekeyShare,
		// which acts on it.
		Platform.ShareParams params = new Platform.ShareParams();
		params.title = (String) content.get("title");
		params.text = (String) content.get("text");
		params.imagePath = (String) content.get("imagePath");
		params.imageUrl = (String) content.get("imageUrl");
		params.url = (String) content.get("url");
		if (customizeCallback != null) {
			customizeCallback.onShare(plat, params);
		}
		plat.setPlatformActionListener(new PlatformActionListener() {
			public void onComplete(Platform p, int action, HashMap<String, Object> res) {
				Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
			}

			public void onError(Platform p, int action, Throwable t) {
				Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
			}

			public void onCancel(Platform p, int action) {
				Toast.makeText(context, "取消分享", Toast.LENGTH_SHORT).show();
			}
		});
		plat.share(params);
	}
}
