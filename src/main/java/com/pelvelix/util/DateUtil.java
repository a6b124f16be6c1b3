/*
 * Formats and parses dates with SimpleDateFormat, creating a new formatter on each call, and turns
 * a past time into a short relative label measured in whole minutes.
 */
package com.pelvelix.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	/**
	 * One day expressed in minutes (1440), because getTimeInterval works in minutes rather than
	 * milliseconds.
	 */
	private static final long DAY = 24 * 60;

	public static String getTimeInterval(Date date) {
		String timeInterval = null;
		long callTime = date.getTime();
		long newTime = new Date().getTime();
		// Integer division truncates to whole minutes, and a future date gives a negative value
		// that falls into the first branch. Example: 3000 minutes passes the day bound but stays
		// under 10080, so it prints 3000 / 1440 = 2 days.
		long diffTime = (newTime - callTime) / (60 * 1000);
		if (diffTime <= 0) {
			timeInterval = "刚刚";
		} else if (diffTime < 60) {
			timeInterval = diffTime + "分钟前";
		} else if (diffTime >= 60 && diffTime < DAY) {
			timeInterval = diffTime / 60 + "小时前";
		} else if (diffTime >= DAY * 7) {
			timeInterval = getStrDate(date).substring(0, 10);
		} else {
			timeInterval = diffTime / DAY + "天前";
		}
		return timeInterval;
	}

	public static String getStrDate(Date date) {
		java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(date);
	}

	/**
	 * 格式化时间
	 * 
	 * @param mill
	 * @param format
	 * @return
	 */
	public static String strTimeFormat(long mill, String format) {
		SimpleDateFormat sf = new SimpleDateFormat(format);
		Date date = new Date(mill);
		return sf.format(date);
	}

	/**
	 * 格式化时间
	 * 
	 * @param date
	 * @param format
	 * @return
	 */
	public static String strTimeFormat(Date date, String format) {
		SimpleDateFormat sf = new SimpleDateFormat(format);
		return sf.format(date);
	}

	
	/**
	 * On a parse failure this returns the current time instead of null, so callers cannot tell a
	 * bad string from now.
	 */
	public static Date getDate(String strDate, String format) {
		Date date = null;
		try {
			SimpleDateFormat sf = new SimpleDateFormat(format);
			date = sf.parse(strDate);
		} catch (Exception ex) {
			ex.printStackTrace();
			date = new Date();
		}
		return date;
	}
}
