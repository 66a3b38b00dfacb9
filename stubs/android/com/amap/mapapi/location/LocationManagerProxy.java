// Stand-in for the AMap location SDK (older com.amap.mapapi namespace): host fixes handed to LocationListeners as AMapLocations.
package com.amap.mapapi.location;

import android.content.Context;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.amap.api.location.AMapLocation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationManagerProxy {
	public static final String GPS_PROVIDER = LocationManager.GPS_PROVIDER;
	public static final String NETWORK_PROVIDER = LocationManager.NETWORK_PROVIDER;

	private static LocationManagerProxy instance;

	private final Context context;
	private final LocationManager manager;
	private final Geocoder geocoder;
	/** The host listeners registered for each caller's listener (one per provider requested). */
	private final Map<LocationListener, List<LocationListener>> forwarders = new HashMap<LocationListener, List<LocationListener>>();

	private LocationManagerProxy(Context context) {
		this.context = context;
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		geocoder = new Geocoder(context);
	}

	/** The proxy of this application. */
	public static synchronized LocationManagerProxy getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.context != app) {
			instance = new LocationManagerProxy(app);
		}
		return instance;
	}

	/** Hands the provider's fixes to listener on the main thread, each as an AMapLocation. */
	public void requestLocationUpdates(String provider, long minTime, float minDistance, final LocationListener listener) {
		LocationListener forwarder = new LocationListener() {
			@Override
			public void onLocationChanged(Location fix) {
				listener.onLocationChanged(new AMapLocation(fix, geocoder));
			}

			@Override
			public void onProviderEnabled(String provider) {
				listener.onProviderEnabled(provider);
			}

			@Override
			public void onProviderDisabled(String provider) {
				listener.onProviderDisabled(provider);
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
				listener.onStatusChanged(provider, status, extras);
			}
		};
		// The host provider's fixes are passed on in WGS-84, while AMap's own location proxy gives
		// GCJ-02 coordinates inside mainland China.
		manager.requestLocationUpdates(provider, minTime, minDistance, forwarder, Looper.getMainLooper());
		List<LocationListener> list = forwarders.get(listener);
		if (list == null) {
			list = new ArrayList<LocationListener>();
			forwarders.put(listener, list);
		}
		list.add(forwarder);
	}

	/** Stops every update requested for listener. */
	public void removeUpdates(LocationListener listener) {
		List<LocationListener> list = forwarders.remove(listener);
		if (list != null) {
			for (LocationListener forwarder : list) {
				manager.removeUpdates(forwarder);
			}
		}
	}
}
