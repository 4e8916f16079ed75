/*
 * Stand-in for ShareSDK's WechatMoments platform (微信朋友圈): a Platform of the name
 * "WechatMoments"; sharing is that of cn.sharesdk.framework.Platform. It shares through the
 * WeChat client, not a sign-in: it is valid when the settings (sharesdk.wechat.clientInstalled
 * in stubs/stand-ins.properties) say that client is on the device.
 */
package cn.sharesdk.wechat.moments;

import android.content.Context;

import java.io.IOException;

import cn.sharesdk.framework.Platform;
import standins.StandInSettings;

public class WechatMoments extends Platform {
	public static final String NAME = "WechatMoments";

	public WechatMoments(Context context) {
		super(context);
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public boolean isValid() {
		try {
			return Boolean.parseBoolean(StandInSettings.load().getProperty("sharesdk.wechat.clientInstalled"));
		} catch (IOException e) {
			return false;
		}
	}

	public static class ShareParams extends Platform.ShareParams {
	}
}
