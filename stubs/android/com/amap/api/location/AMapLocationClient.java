// Stand-in for the AMap location SDK: hands on the host LocationManager's gps/network fixes as AMapLocations on the main thread.
package com.amap.api.location;

import android.content.Context;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
	/** Error code of a start without the host's location permission. */
	private static final int ERROR_NO_PERMISSION = 12;

	private final LocationManager manager;
	private final Geocoder geocoder;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private AMapLocationListener listener;
	private AMapLocationClientOption option = new AMapLocationClientOption();
	private boolean started;

	/** One per provider: the host keeps a single registration per listener. */
	private final LocationListener gpsListener = new HostListener();
	private final LocationListener networkListener = new HostListener();

	private class HostListener implements LocationListener {
		@Override
		public void onLocationChanged(Location fix) {
			if (!option.mockEnable && fix.isMock()) {
				return;
			}
			if (option.onceLocation) {
				stopLocation();
			}
			listener.onLocationChanged(new AMapLocation(fix, option.needAddress ? geocoder : null));
		}
	}

	public AMapLocationClient(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		geocoder = new Geocoder(context);
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	public void setLocationOption(AMapLocationClientOption option) {
		this.option = option;
	}

	public void startLocation() {
		long minTime = option.onceLocation ? 0 : option.interval;
		try {
			// Fixes come straight from the host GPS and network providers in WGS-84, while AMap's
			// own client gives GCJ-02 coordinates inside mainland China, so positions here do not
			// line up with theirs.
			manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, 0, gpsListener, Looper.getMainLooper());
			manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime, 0, networkListener, Looper.getMainLooper());
			started = true;
		} catch (final SecurityException e) {
			stopLocation();
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					listener.onLocationChanged(new AMapLocation(ERROR_NO_PERMISSION, "缺少定位权限: " + e.getMessage()));
				}
			});
		}
	}

	public void stopLocation() {
		manager.removeUpdates(gpsListener);
		manager.removeUpdates(networkListener);
		started = false;
	}

	public boolean isStarted() {
		return started;
	}
}
