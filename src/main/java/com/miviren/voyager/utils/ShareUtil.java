/*
 * Sets up and launches a ShareSDK OnekeyShare dialog with the app's title, text, images, links and
 * location. Both showShare overloads run the same sequence of setters. The second overload also
 * sets a local image path when that path is non-empty, so a change to one overload usually belongs
 * in the other too. Each call builds a new OnekeyShare, fills it, attaches
 * ShareContentCustomizeDemo as the content customizer and ends with show, so every setter must run
 * before that last call.
 */
package com.miviren.voyager.utils;

import android.content.Context;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeDemo;

import com.miviren.voyager.OnthewayApp;
import com.miviren.voyager.R;

/**
 * ShareSDK分享方法
 */
public class ShareUtil {

    /**
     * 分享方法
     * @param silent  是否跳过分享编辑页面直接分享
     * @param platformToShare  指定分享平台
     * @param con              上下文
     * @param TEST_IMAGE       待分享的本地文件路径
     * @param content          指定分享的文字内容
     * @param picUrl           分享图片的网络地址
     * @param logUrl           标题和网站的链接，为空时使用默认地址
     */
    public static void showShare(boolean silent, String platformToShare,
            Context con, String TEST_IMAGE, String content, String picUrl,
            String logUrl) {

        // A new builder for each call; no state is kept between shares.
        OnekeyShare oks = new OnekeyShare();

        // 分享时Notification的图标和文字
        oks.setNotification(R.drawable.lancher,
                con.getString(R.string.app_name));
        // address是接收人地址
        oks.setAddress("12345678901");
        // title标题
        oks.setTitle("行者-寻找同路伙伴");

        // titleUrl是标题的网络链接
        if (null == logUrl) {
            // Only a null logUrl falls back to the fixed default link; an empty string is passed
            // through unchanged.
            oks.setTitleUrl("http://www.share-home.example");
        } else {
            oks.setTitleUrl(logUrl);
        }

        // text是分享文本
        oks.setText(content);
        // imageUrl是图片的网络地址
        if (null != picUrl) {
            oks.setImageUrl(picUrl);
        }
        // Sets the title link again by the same rule, so the outcome equals the earlier call.
        if (null == logUrl) {
            oks.setTitleUrl("http://www.share-home.example");
        } else {
            oks.setTitleUrl(logUrl);
        }
        // filePath是待分享的本地文件路径
        if (null != TEST_IMAGE) {
            // Set only when TEST_IMAGE is non-null; an empty string is still passed on.
            oks.setFilePath(TEST_IMAGE);
        }
        // comment是对这条分享的评论
        oks.setComment(con.getString(R.string.share));
        // site是分享此内容的网站名称
        oks.setSite(con.getString(R.string.app_name));
        // siteUrl是分享此内容的网站地址
        if (null == logUrl) {
            oks.setSiteUrl("http://www.share-home.example");
        } else {
            oks.setSiteUrl(logUrl);
        }

        // venueName是分享社区名称
        oks.setVenueName("ShareSDK");
        // venueDescription是分享社区描述
        oks.setVenueDescription("This is a beautiful place!");
        // 设置地理定位信息
        if (null != OnthewayApp.lat && !"".equals(OnthewayApp.lat)) {
            // When lat is non-empty, both lat and lon must be numeric text, or Float.parseFloat
            // throws NumberFormatException out of showShare.
            oks.setLatitude(Float.parseFloat(OnthewayApp.lat));
            oks.setLongitude(Float.parseFloat(OnthewayApp.lon));
        }

        // 设置是否避开分享编辑页面直接分享
        oks.setSilent(silent);
        // 指定分享平台，和slient一起使用可以直接分享到指定的平台
        if (null != platformToShare) {
            oks.setPlatform(platformToShare);
        }
        // 设置自定义的外部回调
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());

        // 启动分享
        oks.show(con);
    }

    /**
     * 带本地图片的分享方法
     * @param silent  是否跳过分享编辑页面直接分享
     * @param platformToShare  指定分享平台
     * @param con              上下文
     * @param TEST_IMAGE       待分享的本地文件路径
     * @param content          指定分享的文字内容
     * @param picUrl           分享图片的网络地址
     * @param logUrl           标题和网站的链接，为空时使用默认地址
     * @param imagePath        分享图片的本地路径
     */
    public static void showShare(boolean silent, String platformToShare,
            Context con, String TEST_IMAGE, String content, String picUrl,
            String logUrl,String imagePath) {

        // Same steps as the first overload, plus the local image path below.
        OnekeyShare oks = new OnekeyShare();

        // 分享时Notification的图标和文字
        oks.setNotification(R.drawable.lancher,
                con.getString(R.string.app_name));
        // address是接收人地址
        oks.setAddress("12345678901");
        // title标题
        oks.setTitle("行者-寻找同路伙伴");

        // titleUrl是标题的网络链接
        if (null == logUrl) {
            oks.setTitleUrl("http://www.share-home.example");
        } else {
            oks.setTitleUrl(logUrl);
        }

        // text是分享文本
        oks.setText(content);
        // imageUrl是图片的网络地址
        if (null != picUrl) {
            oks.setImageUrl(picUrl);
        }
        // imagePath是图片的本地路径
        if(imagePath!=null&&!"".equals(imagePath)){
        	// Unlike picUrl and TEST_IMAGE, imagePath is also skipped when it is empty.
        	oks.setImagePath(imagePath);
        }
        if (null == logUrl) {
            oks.setTitleUrl("http://www.share-home.example");
        } else {
            oks.setTitleUrl(logUrl);
        }
        // filePath是待分享的本地文件路径
        if (null != TEST_IMAGE) {
            oks.setFilePath(TEST_IMAGE);
        }
        // comment是对这条分享的评论
        oks.setComment(con.getString(R.string.share));
        // site是分享此内容的网站名称
        oks.setSite(con.getString(R.string.app_name));
        // siteUrl是分享此内容的网站地址
        if (null == logUrl) {
            oks.setSiteUrl("http://www.share-home.example");
        } else {
            oks.setSiteUrl(logUrl);
        }

        // venueName是分享社区名称
        oks.setVenueName("ShareSDK");
        // venueDescription是分享社区描述
        oks.setVenueDescription("This is a beautiful place!");
        // 设置地理定位信息
        if (null != OnthewayApp.lat && !"".equals(OnthewayApp.lat)) {
            // Same numeric requirement on lat and lon as in the first overload.
            oks.setLatitude(Float.parseFloat(OnthewayApp.lat));
            oks.setLongitude(Float.parseFloat(OnthewayApp.lon));
        }

        // 设置是否避开分享编辑页面直接分享
        oks.setSilent(silent);
        // 指定分享平台，和slient一起使用可以直接分享到指定的平台
        if (null != platformToShare) {
            oks.setPlatform(platformToShare);
        }
        // 设置自定义的外部回调
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());

        // 启动分享
        oks.show(con);
    }

}
