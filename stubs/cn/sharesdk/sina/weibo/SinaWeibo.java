/*
 * Stand-in for ShareSDK's SinaWeibo platform (新浪微博): a Platform of the name "SinaWeibo"; sign-in, state
 * and sharing are those of cn.sharesdk.framework.Platform.
 */
package cn.sharesdk.sina.weibo;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {
	public static final String NAME = "SinaWeibo";

	public SinaWeibo(Context context) {
		super(context);
	}

	@Override
	public String getName() {
		return NAME;
	}
}
