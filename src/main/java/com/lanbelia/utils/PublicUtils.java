package com.lanbelia.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 公共工具类
 */
public class PublicUtils {

	/**
	 * 毫秒时间转为 "yyyy-MM-dd HH:mm:ss" 格式的日期时间
	 */
	public static String convertForTimeMillis(long timeMillis) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		return format.format(new Date(timeMillis));
	}

	/**
	 * 线路名为空，或名中的数字连起来不能读成int时为true。例如 "12路" 为false，"环线" 为true
	 */
	public static boolean noNumber(String name) {
		if (name == null || name.length() == 0) {
			return true;
		}
		try {
			Integer.parseInt(name.replaceAll("[^\\d]*(\\d)[^\\d]*", "$1"));
			return false;
		} catch (NumberFormatException e) {
			return true;
		}
	}
}
