package com.lanbelia.overlay;

import android.location.LocationListener;

import com.amap.mapapi.location.LocationManagerProxy;

/**
 * 定位监听：把一个 LocationListener 同时注册到 GPS 和网络定位，并负责注销。
 */
public class LocationListenerProxy {

	private final LocationManagerProxy mLocationManager;
	private LocationListener mListener = null;

	public LocationListenerProxy(LocationManagerProxy locationManager) {
		mLocationManager = locationManager;
	}

	/**
	 * @return true when at least one provider accepted the listener
	 */
	public boolean startListening(LocationListener listener, long minTime, float minDistance) {
		boolean result = false;
		mListener = listener;
		String[] providers = { LocationManagerProxy.GPS_PROVIDER, LocationManagerProxy.NETWORK_PROVIDER };
		for (String provider : providers) {
			try {
				mLocationManager.requestLocationUpdates(provider, minTime, minDistance, listener);
				result = true;
			} catch (IllegalArgumentException e) {
				// 该定位方式不存在
				e.printStackTrace();
			} catch (SecurityException e) {
				// 没有定位权限
				e.printStackTrace();
			}
		}
		return result;
	}

	public void stopListening() {
		if (mListener != null) {
			mLocationManager.removeUpdates(mListener);
		}
		mListener = null;
	}
}
