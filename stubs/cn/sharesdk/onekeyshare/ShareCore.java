/*
 * Stand-in for ShareSDK's ShareCore (OnekeyShare's helper): tells whether a platform can be
 * authorised from the app (a web sign-in). WeChat shares go through the WeChat client and
 * cannot.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;

public class ShareCore {
	public static boolean canAuthorize(Context context, String platform) {
		return !"Wechat".equals(platform) && !"WechatMoments".equals(platform);
	}
}
