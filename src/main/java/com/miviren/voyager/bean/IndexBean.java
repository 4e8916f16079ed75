/*
 * Parsed home-page bubble response. It has a header with action, error code and message, server
 * time, address, mark, prompt and user id, plus a list of entries. Each entry describes one bubble
 * with the poster's profile, content, type, journey id, sign data and image urls.
 */
package com.miviren.voyager.bean;

import java.util.ArrayList;

/**
 * 解析首页气泡的bean类
 */
public class IndexBean
{
    public String              action;
    public int                 error;
    public String              error_msg;
    public String              currSysTime;
    public String              address;
    public String              mark;
    public int                 userId;
    public int                 prompt;
    public ArrayList<Lists> list;

    /**
     * This is an inner class, not a static one, so an instance needs an enclosing IndexBean;
     * neither class implements Serializable.
     */
    public class Lists
    {
        public int             userId;
        public int             timeLine;
        public int             age;
        public String          userName;
        public int             sex;
        public String          userImage;
        public String          content;
        public int             type;
        public String          travelContent;
        public String          startDate;
        public int             journeyId;
        public String          signUrl;
        public String          signImage;
        public ArrayList<String> imageUrls;
    }
}
