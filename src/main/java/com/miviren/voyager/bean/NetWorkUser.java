package com.miviren.voyager.bean;

import java.io.Serializable;

/**
 * 用来封装网络用户的基本信息的bean类
 */
public class NetWorkUser implements Serializable
{
    public String  startDate; // 出发时间
    public String  endDate; // 结束时间
    public String  userPicUrl; // 个人头像
    public String  title; // 标题
    public int     networkFriendId; // 网友的id
    public String  source; // 网站来源
    public String  userProfileUrl; // 介绍h5网页
    public String  articleUrl; // 网友自己的h5网页
    /**
     * Spelled Adress, so any key-based mapping must use this spelling.
     */
    public String  startAdress; // 开始地址
    public String  endAdress; // 结束地址
    public String  username; // 用户名
}
