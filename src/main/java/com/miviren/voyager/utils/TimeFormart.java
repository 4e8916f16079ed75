/*
 * Turns a past Date into a short relative label for when a letter arrived. The label is 刚刚 under 5
 * seconds, then whole seconds or minutes up to 60, then hours up to 24, and otherwise the
 * formatted date. Null input returns null.
 */
package com.miviren.voyager.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 处理时间
 */
public class TimeFormart {

	public static String timeFormart(Date time) {
		String result;
		if (time == null) {
			return null;
		}
		Date nowTime = new Date();
		long nowTimes = nowTime.getTime();
		long sendTime = time.getTime();
		// Truncated whole seconds; a time in the future gives a negative value, which takes the
		// under-5 branch.
		long dis = (nowTimes - sendTime) / 1000;// 获得收到私信到现在所经历的秒数
		if (dis < 5) {
			result = "刚刚";
			return result;
		} else {
			long minutes = dis / 60;// 获得收到私信到现在所经历的分钟数
			// Seconds and minutes are checked in the same pass. For dis from 5 to 59, minutes is
			// 0, so the seconds label wins; e.g. dis 42 gives 42秒前, and dis 150 gives minutes 2
			// and 2分钟前.
			for (int i = 1; i < 61; i++) {// 判断是否是1~60秒或1~60分钟
				if (dis == i) {
					result = new StringBuilder().append(i).append("秒前").toString();
					return result;
				}
				if (minutes == i) {
					result = new StringBuilder().append(i).append("分钟前").toString();
					return result;
				}
			}

			long hours = minutes / 60;// 获得收到私信到现在所经历的小时数
			// Reached once minutes pass 60 (dis 3660 or more); e.g. dis 7200 gives hours 2 and
			// 2小时前, and hours above 24 fall through to a date.
			for (int i = 1; i < 25; i++) {// 判断是否是1~24小时
				if (hours == i) {
					result = new StringBuilder().append(i).append("小时前").toString();
					return result;
				}
			}

			SimpleDateFormat SDF;
			String DateFormat = "MM-dd HH:mm";
			long days = dis / (24 * 60 * 60);
			// days/365 > 0 means at least 365 full days have passed, and only then is the year
			// shown; e.g. 400 days uses yyyy-MM-dd HH:mm:ss.
			if (days / 365 > 0) {// 大于一年
				DateFormat = "yyyy-MM-dd HH:mm:ss";
			}
			// Formats in the device's default time zone and locale.
			SDF = new SimpleDateFormat(DateFormat);
			return SDF.format(time);
		}

	}

}
