/*
 * Serializable holder for one address component's long name, short name and type tags.
 */
package com.miviren.voyager.bean;

import java.io.Serializable;

/**
 * 封装地址名称的bean类
 */
public class AddressName implements Serializable
{
    public String   long_name;
    public String   short_name;
    public String[] types;
}
