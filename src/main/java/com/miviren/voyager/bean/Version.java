/*
 * Serializable upgrade notice holding a description text, an integer version number and a download
 * url.
 */
package com.miviren.voyager.bean;

import java.io.Serializable;

/**
 * 升级信息解析的bean类
 */
public class Version implements Serializable
{
    public String  content;  // 升级信息描述
    public int     version;  // 版本号
    public String  url;
}
