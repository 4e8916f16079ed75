/*
 * Mirrors the shape of a geocoding JSON response: a status string and a list of results. Each
 * result has a formatted address, type tags, its address components and a geometry made of a
 * location type, a location, bounds and a viewport. Unlike most beans here, none of these classes
 * is Serializable.
 */
package com.miviren.voyager.bean;

import java.util.ArrayList;

/**
 * 谷歌地址解析JSON解析的bean类
 */

public class GooleMapByAddressForInfo
{
    public ArrayList<Result> results;
    public String            status;

    /**
     * Result and every type nested in it are inner classes, not static ones, so creating one in
     * code needs an enclosing instance, as in outer.new Result().
     */
    public class Result
    {
        public String                            formatted_address;
        public Geometry                          geometry;
        public ArrayList<Address_component>      address_components;
        public ArrayList<String>                 types;

        public class Address_component
        {
            public String                   long_name;
            public String                   short_name;
            public ArrayList<String>        types;
        }

        public class Geometry
        {
            public String     location_type;
            public Location   location;
            public Bound      bounds;
            public Bound      viewport;

            public class Location
            {
                /**
                 * Coordinates are held as strings, so callers must parse them, for example with
                 * Double.parseDouble, before doing any arithmetic.
                 */
                public String  lng;
                public String  lat;
            }

            public class Bound
            {
                public Location       southwest;
                public Location       northeast;
            }
        }
    }
}
