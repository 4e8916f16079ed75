/*
 * Stand-in for ShareSDK's Wechat platform (微信好友): a Platform of the name "Wechat"; sign-in, state
 * and sharing are those of cn.sharesdk.framework.Platform.
 */
package cn.sharesdk.wechat.friends;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {
	public static final String NAME = "Wechat";

	public Wechat(Context context) {
		super(context);
	}

	@Override
	public String getName() {
		return NAME;
	}
}
