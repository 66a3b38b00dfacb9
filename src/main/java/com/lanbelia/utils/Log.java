package com.lanbelia.utils;

/**
 * 日志工具：转到 android.util.Log。
 */
public class Log {
	private static final String TAG = "lanbelia";

	public static void e(String msg) {
		android.util.Log.e(TAG, msg);
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, msg);
	}
}
