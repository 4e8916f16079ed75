/*
 * Stand-in for ShareSDK's ShareContentCustomizeCallback: OnekeyShare lets it adjust the
 * content for the chosen platform just before sharing.
 */
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {
	void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
