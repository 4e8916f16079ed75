/*
 * Serializable record of one comment with its user and string-typed id, content and time; Comment
 * keeps its commentId as an int instead.
 */
package com.miviren.voyager.bean;

import java.io.Serializable;

/**
 * 记录了本次评论的用户，评论的内容，评论的时间
 */
public class Reply implements Serializable
{
    public Usermanage user;
    public String     commentId;
    public String     commentContent;
    public String     commentTime;
}
