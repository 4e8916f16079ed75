/*
 * Serializable record of one trip log entry: its content, photos, publish time, title, like and
 * comment counts, and the poster and user profiles. It also holds an optional source comment with
 * a reply, and the FootPrint it belongs to. Fields are public and set directly, and toString
 * renders all of them, including the nested objects.
 */
package com.miviren.voyager.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 封装轨迹对象信息的bean类
 */
public class TripLog implements Serializable
{
    public int           id;
    public int           type;                          // 日志的类型 type 0：日志；1：H5
    public ArrayList<String> photos;                        // photo 参数
    public String        logContent;
    public String        publishTime;
    public String        backNickName;                  // 发布日志的用户名(if type == 1)
    public String        themePicUrl;

    public String        activityHtmlUrl;

    public String        photoUrl;                      // 发布轨迹的用户头像

    public String        title;
    public int           likeNum;
    public int           commentNum;
    public int           position;

    /**
     * A plain boolean kept beside the int isShow flag; both are printed by toString.
     */
    public boolean       isAbleClick;
    public int           isShow;                        // 0 表示未点赞；1表示已经点赞
    /**
     * This is one of three separate identifiers, alongside id and logId, and they are never
     * derived from one another here.
     */
    public int           sqlId;                         // 数据库中的id主键
    public int           logId;                         // 日志主键 id
    public Usermanage    user;
    public Usermanage    postUser;

    /**
     * src and reply are both Reply objects, and either one may be null.
     */
    public Reply         src;
    public Reply         reply;

    /**
     * toString prints fp through its full toString, which in turn lists that footprint's trip
     * logs.
     */
    public FootPrint     fp;                          // 足迹
    public String        defaultContent;              // 发表评论的默认字样
    @Override
    public String toString()
    {
        return "TripLog [id=" + id + ", type=" + type + ", photos=" + photos + ", logContent=" + logContent + ", publishTime=" + publishTime + ", backNickName=" + backNickName + ", themePicUrl=" + themePicUrl + ", activityHtmlUrl=" + activityHtmlUrl + ", photoUrl=" + photoUrl + ", title=" + title + ", likeNum=" + likeNum + ", commentNum=" + commentNum + ", position=" + position + ", isAbleClick=" + isAbleClick + ", isShow=" + isShow + ", sqlId=" + sqlId + ", logId=" + logId + ", user=" + user + ", postUser=" + postUser + ", src=" + src + ", reply=" + reply + ", fp=" + fp + ", defaultContent=" + defaultContent + "]";
    }

}
