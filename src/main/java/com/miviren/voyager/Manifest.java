/*
 * Holds the app's MAPS_RECEIVE permission name as a string constant.
 */
package com.miviren.voyager;

/**
 * 关于地图
 */
public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE = "com.miviren.voyager.permission.MAPS_RECEIVE";
    }
}
