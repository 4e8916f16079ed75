package com.miviren.voyager.bean;

import java.io.Serializable;

/**
 * 热门城市信息的bean类
 */
public class Hot implements Serializable
{
    /**
     * hotlat and hotlng are doubles and default to 0.0 when not supplied.
     */
    public String hotCity;
    public double hotlat;
    public double hotlng;
    public int    hottotalNum;
}
