/*
 * Parsed mileage response: a header with user id, error code, action and server time, then a list
 * grouped by year. Each year holds entries carrying a start date, mileage id, log content, image
 * urls, travel text, type and integer distance.
 */
package com.miviren.voyager.bean;

import java.util.ArrayList;

/**
 * 用来解析里程信息的bean类
 */
public class UserMileage
{
    public int                 userId;
    public int                 error;
    public String              action;
    public String              currSysTime;
    public ArrayList<Lists> list;

    public class Lists
    {
        public String              year;
        public ArrayList<Datas> data;

        /**
         * Datas is an inner class of the inner Lists class. Each Datas therefore needs a Lists
         * instance, which itself needs a UserMileage.
         */
        public class Datas
        {
            public String              startDate;
            public int                 mileageId;
            public String              logContent;
            public ArrayList<String> imageUrls;
            public String              travelContent;
            public int                 type;
            public int                 distance;

        }
    }

}
