/*
 * The extra payload of a private letter. It travels as a Serializable property and is written out
 * as JSON through toString. Only the two setters fill it. The JSON form is what the receiving side
 * parses back.
 */
package com.miviren.voyager.bean;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * 私信附带的消息体，放在 Smack 消息的 "messageJson" 属性里（属性值必须可序列化）。
 * toString() 就是它的 JSON，例如 {"messageType":1,"messageContent":"http://..."}，
 * PrivateLetterService 把它原样写进 &lt;name&gt;，接收方由 MyXMLHandler 取出再解析。
 */
public class MessageJson implements Serializable
{
    /**
     * A fixed id keeps copies serialized by one build readable by the next while the fields stay
     * the same.
     */
    private static final long serialVersionUID = 1L;

    private int    messageType;   // 1 图片
    private String messageContent;

    public void setMessageType(int messageType)
    {
        this.messageType = messageType;
    }

    public void setMessageContent(String messageContent)
    {
        this.messageContent = messageContent;
    }

    /**
     * Gson escapes &amp;, &lt; and &gt; as \\u0026 and the like, so the text can stand in XML as it is.
     */
    @Override
    public String toString()
    {
        // A new Gson is made on each call. Gson leaves out null fields by default, so with no
        // content set the text is only {"messageType":1}.
        return new Gson().toJson(this);
    }
}
