/*
 * Checks the active network through a ConnectivityManager cached in NETMANAGER and records the
 * results in public static flags. isWIFIConnect sets IS_WIFI from the network's type name.
 * isConnect sets IS_CMWAP, IS_UNIWAP and IS_CDMA from its extra info, matching "cmwap" with case
 * and the other two ignoring case.
 */
package com.lanbelia.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

/**
 * 网络工具类
 * 
 */
public class NetWorkUtils {
	private static final String TAG = "NetWorkUtils";
	/**
	 * 连接器对象
	 */
	public static ConnectivityManager NETMANAGER;
	/**
	 * 是否是移动网络接代理
	 */
	public static boolean IS_CMWAP = false;
	/**
	 * 是否是电信网络接代理
	 */
	public static boolean IS_CDMA = false;
	/**
	 * 是否是联通网络接代理
	 */
	public static boolean IS_UNIWAP = false;

	/**
	 * 是否是WIFI连接
	 */
	public static boolean IS_WIFI = false;
	/**
	 * 错误信息
	 */
	public static String Err_msg = "";

	/**
	 * 判断是否是WIFI模式
	 * 
	 * @return
	 */
	public static boolean isWIFIConnect(Context context) {
		// Fetched from the first caller's context and reused by both methods afterwards.
		if (NETMANAGER == null) {
			NETMANAGER = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		}
		if (NETMANAGER == null) {
			IS_WIFI = false;
			return false;
		}
		NetworkInfo info = NETMANAGER.getActiveNetworkInfo();
		// No active network counts as not WIFI.
		if (info == null) {
			IS_WIFI = false;
			return IS_WIFI;
		}

		String typeName = info.getTypeName();
		Log.i(TAG, "typeName = " + typeName);
		// The type name must be exactly "WIFI", case included.
		if (typeName.equals("WIFI")) {
			IS_WIFI = true;
		} else {
			IS_WIFI = false;
		}
		return IS_WIFI;
	}

	/**
	 * 判断移动网络制式
	 */
	public void isConnect(Context context) {
		if (null == NETMANAGER) {
			NETMANAGER = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		}
		if ((null == NETMANAGER)) {
			return;
		}
		NetworkInfo info = NETMANAGER.getActiveNetworkInfo();
		String extra_str = null;
		// With no active network, the three flags keep the values set by the last call.
		if (null == info) {
			return;
		}
		extra_str = info.getExtraInfo();
		if ((extra_str != null) && ("cmwap".equals(extra_str))) {
			IS_CMWAP = true;
		} else {
			IS_CMWAP = false;
		}
		// 联通网络
		if ((extra_str != null) && ("uniwap".equalsIgnoreCase(extra_str))) {
			IS_UNIWAP = true;
		} else {
			IS_UNIWAP = false;
		}

		if ((extra_str != null) && ("ctwap".equalsIgnoreCase(extra_str))) {
			IS_CDMA = true;
		} else {
			IS_CDMA = false;
		}
	}
}
