/*
 * Serializable record of one footprint or journey as the app displays it: dates, titles, start and
 * end places, log content and images, its trip logs, the owning user, nearby users and the start
 * and destination coordinates. Every field is public and set directly, and the only behaviour is
 * toString, which builds debugging text from all fields. The nested JW pairs a latitude with a
 * longitude, and both coordinate fields are pre-filled with one.
 */
package com.miviren.voyager.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 封装足迹对象信息的bean类
 */
public class FootPrint implements Serializable
{
    public int            footPrintXingcheng;             // 个人空间中出行的天数
    public String         setOffDate;
    public String         title;
    public String         endDate;
    public String         footPrintName;                  // 个人空间中足迹的标题
    public String         logContent;                     // 轨迹日志内容
    public String         journeyComment;                 // 旅程的内容
    public String         destCity;                       // 目的城市
    public int            totalUserNum;                   // 足迹结束地点的上传轨迹的日志数
    public ArrayList<String> logImages;                      // 轨迹日志的图片地址
    public int            id;
    public int            notifyLogId;
    public int            tripLogSize;                    // 该足迹下的旅程日志条数
    public int            type;
    public String         startAddress;                   // 旅程的起始地点
    public String         endAddress;                     // 旅程的结束地点
    public String         userProfileUrl;
    public String         articleUrl;
    public String         activityHtmlUrl;                // 可以访问的链接——h5文件
    public String         source;
    public int            networkFriendId;
    /**
     * Each TripLog has its own fp field pointing to a FootPrint; Java serialization writes an
     * object that is reached twice only once, so such back-references are not duplicated in the
     * stream.
     */
    public ArrayList<TripLog> tripLogs;                       // 旅程下的轨迹日志
    public int[]          travelForms;
    public String         beizhu;
    public String         journeyTitle;
    public int            journeyRegion; // 0：本地；1：远途；2：环球；3：网友
    public Usermanage     user;
    public int[]          weekRpeateDays;
    public Same[]         sames;                          // 根据出发地点获取周边网友
    /**
     * Both coordinate fields start as empty JW objects, so they are non-null after construction
     * and read 0.0, 0.0 until filled.
     */
    public JW             startCoord                      = new JW();     // 出发地点的经纬度
    public JW             destCoord                       = new JW();     // 目的地的经纬度
    public int            mileageId;
    public String         startDate;
    public String         travelContent;
    public String         year;

    @Override
    public String toString()
    {
        // The int and Same arrays go through Arrays.toString so that their elements print instead
        // of an identity hash. The ArrayLists and user use their own toString. JW defines none, so
        // startCoord and destCoord print as a class name and hash code.
        return "FootPrint [footPrintXingcheng=" + footPrintXingcheng + ", setOffDate=" + setOffDate + ", title=" + title + ", endDate=" + endDate + ", footPrintName=" + footPrintName + ", logContent=" + logContent + ", journeyComment=" + journeyComment + ", destCity=" + destCity + ", totalUserNum=" + totalUserNum + ", logImages=" + logImages + ", id=" + id + ", notifyLogId=" + notifyLogId + ", tripLogSize=" + tripLogSize + ", type=" + type + ", startAddress=" + startAddress + ", endAddress=" + endAddress + ", userProfileUrl=" + userProfileUrl + ", articleUrl=" + articleUrl + ", activityHtmlUrl=" + activityHtmlUrl + ", source=" + source + ", networkFriendId=" + networkFriendId + ", tripLogs=" + tripLogs + ", travelForms=" + Arrays.toString(travelForms) + ", beizhu=" + beizhu + ", journeyTitle=" + journeyTitle + ", journeyRegion=" + journeyRegion + ", user=" + user + ", weekRpeateDays=" + Arrays.toString(weekRpeateDays) + ", sames=" + Arrays.toString(sames) + ", startCoord=" + startCoord + ", destCoord=" + destCoord + ", mileageId=" + mileageId + ", startDate=" + startDate + ", travelContent=" + travelContent + ", year=" + year + "]";
    }

    /**
     * Static nested, so it can be created without a FootPrint. It must be Serializable because
     * FootPrint holds two non-transient JW fields, and serializing a FootPrint writes them too.
     */
    public static class JW implements Serializable
    {
        public double Lat;
        public double Lng;
    }

}
