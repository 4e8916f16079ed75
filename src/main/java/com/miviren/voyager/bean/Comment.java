/*
 * Serializable record of one comment: its text and time, the journey and log ids, and the speaking
 * and receiving users. One static instance is created when the class loads and is handed out by
 * com(), so every caller of com() reads and writes the same object. The getters and setters only
 * wrap the public fields.
 */
package com.miviren.voyager.bean;

import java.io.Serializable;

public class Comment implements Serializable
{
    /**
     * Created once at class load; it is public and not final, so code can also replace it
     * directly.
     */
    public static Comment cl = new Comment();

    /**
     * Returns the shared instance rather than a new one, so values set through it stay visible to
     * later callers.
     */
    public static Comment com()
    {
        return cl;
    }

    public String          time;
    public String          comment;
    public int             journeyId; // 旅程
    public int             logId;
    /**
     * Has no accessor, unlike most fields; it is read and written as a plain public field.
     */
    public int             commentId;

    public Usermanage      speakUser; // 评论人信息
    public Usermanage      receiveUser; // 回复人信息
    public String          logCoverUrl;// 轨迹封面url
    /**
     * Like logCoverUrl and commentId, it has no getter or setter and is used only as a public
     * field.
     */
    public int             unreadCommentNum;// 用于消息界面统计未评论条数

    public String getTime()
    {
        return time;
    }

    public void setTime(String time)
    {
        this.time = time;
    }

    public String getComment()
    {
        return comment;
    }

    public void setComment(String comment)
    {
        this.comment = comment;
    }

    public int getJourneyId()
    {
        return journeyId;
    }

    public void setJourneyId(int journeyId)
    {
        this.journeyId = journeyId;
    }

    public int getLogId()
    {
        return logId;
    }

    public void setLogId(int logId)
    {
        this.logId = logId;
    }

    public Usermanage getSpeakUser()
    {
        return speakUser;
    }

    public void setSpeakUser(Usermanage speakUser)
    {
        this.speakUser = speakUser;
    }

    public Usermanage getReceiveUser()
    {
        return receiveUser;
    }

    public void setReceiveUser(Usermanage receiveUser)
    {
        this.receiveUser = receiveUser;
    }

}
