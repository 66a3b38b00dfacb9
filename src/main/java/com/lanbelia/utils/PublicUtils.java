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
}
