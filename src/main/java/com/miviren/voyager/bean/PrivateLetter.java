package com.miviren.voyager.bean;

import java.io.Serializable;

/**
 * 私信信息的bean类，方便数据的解析
 */
public class PrivateLetter implements Serializable
{
    public int id;
    /**
     * Integer rather than int, so account, name and state can be null when unset.
     */
    public Integer account;// 发的人
    public Integer name;// 收的人
    public String letterContext;// 信内容
    public String letterTime;// 信时间
    public String letterImagePath;// 信的头像
    public String nickName;// 信的昵称
    public byte[] mContent;// 发的图片
    public String messageType;
    public Integer state;//是否收到
    /**
     * A plain int, so an unset value reads as 0, which means unread.
     */
    public int noRead;// 判断是否读取 0 未读取 1 已读取 
    public boolean isOk;


}
