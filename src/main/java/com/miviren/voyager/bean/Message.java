/*
 * A read-only push payload: a journey id, the text and a comment id. With no setters, the fields
 * keep 0 or null unless something such as Gson writes them directly.
 */
package com.miviren.voyager.bean;

/**
 * 推送消息的bean类（不是 android.os.Message，也不是 Smack 的 Message）
 */
public class Message
{
    private int    journeyId;
    private String content;
    private int    commentId;

    public int getJourneyId()
    {
        return journeyId;
    }

    public String getContent()
    {
        return content;
    }

    public int getCommentId()
    {
        return commentId;
    }
}
