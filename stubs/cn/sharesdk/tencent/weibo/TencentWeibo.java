/*
 * Stand-in for ShareSDK's TencentWeibo platform (腾讯微博): a Platform of the name "TencentWeibo"; sign-in, state
 * and sharing are those of cn.sharesdk.framework.Platform.
 */
package cn.sharesdk.tencent.weibo;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class TencentWeibo extends Platform {
	public static final String NAME = "TencentWeibo";

	public TencentWeibo(Context context) {
		super(context);
	}

	@Override
	public String getName() {
		return NAME;
	}
}
