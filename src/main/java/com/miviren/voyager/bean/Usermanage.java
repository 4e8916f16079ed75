/*
 * Serializable profile of one user. It holds identity and login fields, personal details,
 * location, and counters for fans, attention, plans, messages, footprints, travels, likes,
 * comments, logs and views, plus an optional NetWorkUser. Fields are public and set directly. An
 * instance initializer gives totalLogNum its starting value, and toString builds debugging text
 * from most fields.
 */
package com.miviren.voyager.bean;

import java.io.Serializable;

/**
 * 用户信息的bean类,记录与用户有关的信息
 */
public class Usermanage implements Serializable
{
    /**
     * Fixed so that serialized profiles stay readable after compatible class changes; changing it
     * makes previously written data fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = -6532673294792178663L;

    public String             userName;        // 用户名
    public String             nickName;        // 昵称
    public String             constellation;   // 星座
    public String             adress;          // 地址
    public String             mailBox;         // 邮箱
    public String             photoUrl;        // 头像地址
    /**
     * Holds the background-image data as a JSON string, which callers must parse themselves.
     */
    public String             spaceImageData;  // 个人空间背景图片json
    /**
     * Kept in plain text; toString leaves it out.
     */
    public String             password;        // 用户密码
    public int                id;              // 用户id
    public int                age;             // 用户年龄
    /**
     * Total mileage is a double, while diffDistance and lastUpdateMileage are kept as strings.
     */
    public double             mileageNum;      // 个人信息总里程数
    public int                sex;             // 0--男 1-女
    public String             motto;           // 个人座右铭
    public String             birthday;        // 个人生日
    public int                fansNum;         // 粉丝数
    public int                state;           // 用户状态 0 为启用 1 为未启用
    public String             city;            // 登录的城市
    public String             diffDistance;    // 完成的里程
    public String             lastUpdateMileage;
    public double             latitude;
    public double             longitude;
    public int                attentionNum;
    public int                totalPlanNum;

    public int                totalLeaveMessageNum;

    public int                totalFootMarkNum;

    public int                totalTravelNum;

    public int                totalLikeNum;
    public int                TravelId;

    public int                totalCommentNum;
    public int                totalLogNum;
    public int                totalBrowsedNum;
    public int                userLevel;

    public int                journeyId;

    public NetWorkUser        netUser;

    public String             startDate;

    public String             TrvalCotent;
    /** 未读消息条数 */
    public int                unreadCommentNum;

    {// 默认为 -1
        // This runs before every constructor body, so a new Usermanage reports -1 rather than 0
        // until the field is set. Java deserialization does not run this block, so a deserialized
        // object carries whatever value was written.
        this.totalLogNum = -1;
    }

    /**
     * The output leaves out password and includes most counters but omits totalLogNum's default meaning; it
     * is text for debugging only.
     */
    @Override
    public String toString()
    {
        // netUser is appended through NetWorkUser's default Object toString, which prints a class
        // name and hash code rather than its fields.
        return "Usermanage [userName=" + userName + ", nickName=" + nickName + ", constellation=" + constellation + ", adress=" + adress + ", mailBox=" + mailBox + ", photoUrl=" + photoUrl + ", spaceImageData=" + spaceImageData + ", id=" + id + ", mileageNum=" + mileageNum + ", sex=" + sex + ", motto=" + motto + ", birthday=" + birthday + ", fansNum=" + fansNum + ", city=" + city + ", lastUpdateMileage=" + lastUpdateMileage + ", diffDistance=" + diffDistance + ", latitude=" + latitude + ", longitude=" + longitude + ", attentionNum=" + attentionNum + ", unreadCommentNum=" + unreadCommentNum + ", totalPlanNum=" + totalPlanNum + ", totalLeaveMessageNum=" + totalLeaveMessageNum + ", totalFootMarkNum=" + totalFootMarkNum
                + ", totalTravelNum=" + totalTravelNum + ", totalLikeNum=" + totalLikeNum + ", TravelId=" + TravelId + ", userLevel=" + userLevel + ", age=" + age + ", state=" + state + ", totalBrowsedNum=" + totalBrowsedNum + ", totalCommentNum=" + totalCommentNum + ", totalLogNum=" + totalLogNum + ", journeyId=" + journeyId + ", netUser=" + netUser + ", startDate=" + startDate + ", TrvalCotent=" + TrvalCotent + "]";
    }
}
