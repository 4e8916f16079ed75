/*
 * Serializable holder that pairs a list of liking users with a single image url string.
 */
package com.miviren.voyager.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 点赞的用户,在同一个类包中，多条数据的有的是用户，有的是图片
 */
public class Zan implements Serializable
{
    public ArrayList<Usermanage> userList;
    public String                  imageUrl;
}
