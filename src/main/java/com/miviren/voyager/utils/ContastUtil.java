/*
 * Holds application-wide constants: action-style identifier strings, short key strings and one
 * mutable global flag, with no behaviour of its own.
 */
package com.miviren.voyager.utils;

public class ContastUtil {
    public final static String PRIVATE_MAIN_ACTION = "com.hantan.action.privatedmain";
    public final static String PRIVATE_DETAIL_ACTION = "com.hantan.action.privatedetail";
    /**
     * This field and the others up to CHANNEL_CODE are not final, so any code can reassign them
     * and every later reader sees the change.
     */
    public static String Error = "Error";
    public static String userManageId="userManageId";
    public static String userManageMailBox="userManageMailBox";
    public static String userManagePassword="userManagePassword";
    /**
     * A shared mutable flag that starts false; nothing in this class sets or resets it.
     */
    public static boolean isGuanzhu=false;
    public static String IS_NEW_PRIVATELETTER = "com.junyun.ontheway.action.isnewprivateletter";
    public static String NICKNAME ="nickName";
    public static String TOKEN ="token";
    public static String USERLOGID="position";
    public static String OTHER_ID ="otherId";
    /**
     * The version code and version string are separate fields; changing one does not update the
     * other.
     */
    public static String VERSION_CODE="320";
    public static String VERSION_NO="3.2.0";
    public static String CHANNEL_CODE="腾讯应用宝";
    public final static String ACTION="com.miviren.voyager.location";
    public final static String LOG_TYPE = "logType";
    public final static String IS_FIRST = "is_first";  //是否为第一次运行
    public final static String SOUND_ON = "sound_on";
    public final static String ZHENGDONG_ON = "zhengdong_on";
    public final static String IS_TUISONG = "is_tuisong";
    public final static String ACCOUNT = "account";
    /**
     * Three groups of five keys follow, one per prefix, each with UID, SEX, BIRTHDAY, SREENNAME
     * and IMAGEURL suffixes; like the earlier keys, they are not final.
     */
    public static String SINAUID="sinauid";
    public static String SINASEX="sinasex";
    public static String SINABIRTHDAY="sinabirthday";
    public static String SINASREENNAME="sinasreenname";
    public static String SINAIMAGEURL="sinaimageurl";
    public static String TENGCENTUID="tengcentuid";
    public static String TENGCENTSEX="tengcentsex";
    public static String TENGCENTBIRTHDAY="tengcentbirthday";
    public static String TENGCENTSREENNAME="tengcentsreenname";
    public static String TENGCENTIMAGEURL="tengcentimageurl";
    public static String QZONEUID="qzoneuid";
    public static String QZONESEX="qzonesex";
    public static String QZONEBIRTHDAY="qzonebirthday";
    public static String QZONESREENNAME="qzonesreenname";
    public static String QZONEIMAGEURL="qzoneimageurl";
    public static String PHOTOURL="photourl";
    public static String ACTIVATIONUSERID="activationUserId";
    
    /**
     * A final action string kept apart from the earlier action strings.
     */
    public static final String PRIVATE_GUANGCHANG_ACTION = "com.miviren.action.guangchang";
}
