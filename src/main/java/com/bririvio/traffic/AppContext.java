/*
 * Application subclass that holds process-wide static state shared by the pages and fills the
 * common request parameters from the device once per process start. The static fields are plain
 * mutable globals that any page reads or overwrites without synchronization, and they go back to
 * their initial values when the process restarts. onCreate creates the single AsyncImageLoader
 * that pages reach through getAsyncImageLoader, then calls initDeviceInfo, so the device strings
 * are set before any Activity's onCreate runs.
 */
package com.bririvio.traffic;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import com.amap.api.location.AMapLocation;
import com.lanbelia.network.AsyncImageLoader;
import com.bririvio.traffic.bean.AnnouncementBeanInfo;
import com.bririvio.traffic.bean.VersionInfo;

/**
 * 全局Application：保存各页面共用的状态，并在启动时取得请求公共参数(_secdata)所需的设备信息
 */
public class AppContext extends Application {

	/** 外部应用启动时传入的请求码，100表示由外部应用打开 */
	public static int Request;
	/** 缓存的公告列表 */
	public static AnnouncementBeanInfo announcementBeanInfo;
	/** 最近一次定位结果 */
	public static AMapLocation location;
	/** 版本检查结果 */
	public static VersionInfo mVersionInfo;

	/** 公告栏是否显示 */
	public static boolean isShow = true;
	/** 底部tab栏是否可以切换页面 */
	public static boolean isCanTurnPage = true;
	/** 本次启动是否还未提示过升级 */
	public static boolean isFirstOpen = true;
	/** 广告栏是否可以显示（关闭后本次启动不再显示） */
	public static boolean isCanGuanggao = true;

	// 公共参数
	public static String mDid = "";
	/**
	 * initDeviceInfo fills these at process start; where a lookup fails or returns null, the field
	 * keeps its empty string, so that path never leaves a null.
	 */
	public static String mDname = "";
	public static String mDeviceVersion = "";
	public static String mAppVersion = "";
	public static String mModel = "";
	public static String mDevicetoken = "";
	public static String mFrom = "";
	public static String mNetType = "";
	public static String mAppType = "";

	private AsyncImageLoader asyncImageLoader;

	@Override
	public void onCreate() {
		super.onCreate();
		asyncImageLoader = new AsyncImageLoader();
		initDeviceInfo();
	}

	public AsyncImageLoader getAsyncImageLoader() {
		return asyncImageLoader;
	}

	private void initDeviceInfo() {
		String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		// ANDROID_ID can come back null, and it is mapped to the empty string here.
		mDid = androidId != null ? androidId : "";
		mDname = Build.DEVICE;
		mDeviceVersion = Build.VERSION.RELEASE;
		mModel = Build.MODEL;
		try {
			String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			mAppVersion = versionName != null ? versionName : "";
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// 渠道号取自友盟渠道
		try {
			// metaData is null when the manifest declares no meta-data, which makes the next call
			// throw; the broad catch turns that case, and a missing key, into an empty mFrom.
			ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			Object channel = ai.metaData.get("UMENG_CHANNEL");
			if (channel != null) {
				mFrom = channel.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 网络类型：wifi、mobile等，无网络时为none
		NetworkInfo info = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// Only Wi-Fi is told apart, and every other active network type is labelled mobile; the
		// value is read once at startup.
		mNetType = info == null ? "none" : info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
		// 大屏设备为pad，其余为phone
		int size = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		// Size classes are ordered small < normal < large < xlarge, so both large and xlarge
		// screens count as pad.
		mAppType = size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "pad" : "phone";
	}
}
