/*
 * Serializable holder for the formatted address and each named level of one geocoding result, from
 * country down to route.
 */
package com.miviren.voyager.bean;

import java.io.Serializable;

/**
 * 封装地址解析结果各级地名的bean类
 */
public class Geocode implements Serializable
{
    public String formatted_address;
    public String neighborhood;
    public String locality;
    public String country;
    public String route;
    public String administrative_area_level_1;
    public String sublocality;

}
