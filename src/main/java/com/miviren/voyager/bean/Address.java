/*
 * Serializable holder for one geocoded place: its coordinates, formatted address, type tags and
 * named address parts as AddressName entries.
 */
package com.miviren.voyager.bean;

import java.io.Serializable;

/**
 * 封装地址信息的bean类
 */
public class Address implements Serializable
{
    public double                lat;
    public double                lng;
    public String                formatted_address;
    public String[]              types;
    public AddressName[]         addressNames;
}
