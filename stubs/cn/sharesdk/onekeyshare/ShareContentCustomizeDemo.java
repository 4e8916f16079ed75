/*
 * Stand-in for ShareSDK's ShareContentCustomizeDemo (sample code shipped with OnekeyShare): the
 * platforms this stand-in shares to take the content as set, so it changes nothing.
 */
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public class ShareContentCustomizeDemo implements ShareContentCustomizeCallback {
	public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
	}
}
