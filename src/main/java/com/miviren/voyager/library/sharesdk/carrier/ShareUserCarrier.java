package com.miviren.voyager.library.sharesdk.carrier;

/**
 * Plain holder filled per platform. Fields not found in a response keep their defaults.
 */
public class ShareUserCarrier {

	public String account;// 用户账号

	public String nickName; // 昵称
	/**
	 * Default used when a platform gives no birthday.
	 */
	public String birthday = "1990-01-01";
	public int accountType;// 账号类型
	public int sex; // 性别 0:女 1:男 2:保密
	public String photoUrl; // 头像地址
	public String clientType = "android";
	public String platform; // 平台名字
}
