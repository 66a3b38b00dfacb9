// Stand-in for the AMap location SDK: the settings of an AMapLocationClient.
package com.amap.api.location;

public class AMapLocationClientOption {

	public enum AMapLocationMode {
		/** Uses both the gps and the network provider of the host. */
		Hight_Accuracy
	}

	AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
	boolean needAddress = true;
	boolean onceLocation = false;
	boolean mockEnable = false;
	long interval = 2000;

	public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
		locationMode = mode;
		return this;
	}

	/** Whether fixes carry city/district/street/number from the host's Geocoder. */
	public AMapLocationClientOption setNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
		return this;
	}

	/** Whether the client stops after its first fix. */
	public AMapLocationClientOption setOnceLocation(boolean onceLocation) {
		this.onceLocation = onceLocation;
		return this;
	}

	/** The host does its own Wi-Fi scanning; nothing to force here. */
	public AMapLocationClientOption setWifiActiveScan(boolean activeScan) {
		// The activeScan argument is ignored in this stub, whereas in the AMap SDK it chooses
		// whether the client actively refreshes its Wi-Fi scan.
		return this;
	}

	/** Whether fixes from mock (test) providers are handed on. */
	public AMapLocationClientOption setMockEnable(boolean mockEnable) {
		this.mockEnable = mockEnable;
		return this;
	}

	/** Least time in milliseconds between two fixes from one provider. */
	public AMapLocationClientOption setInterval(long interval) {
		this.interval = interval;
		return this;
	}
}
