/*
 * Serializable key-value pair that maps an address type to its detailed address text.
 */
package com.miviren.voyager.bean;

import java.io.Serializable;

/**
 * 地址解析自定义KV对，键为地址类型，值为详细地址
 */
public class MapMessage implements Serializable
{
    public String addresskey;
    public String addressvalue;
}
