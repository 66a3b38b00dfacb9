// Stand-in for the AMap location SDK: a host fix plus the address the host Geocoder gives for it, or an error.
package com.amap.api.location;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import java.io.IOException;
import java.util.List;

public class AMapLocation extends Location {
	private String city;
	private String district;
	private String street;
	private String streetNum;
	private int errorCode;
	private String errorInfo = "success";

	/** A copy of the host fix; its address parts come from geocoder (left null when geocoder is null or finds none). */
	public AMapLocation(Location fix, Geocoder geocoder) {
		super(fix);
		if (geocoder == null) {
			return;
		}
		try {
			List<Address> found = geocoder.getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
			if (found != null && !found.isEmpty()) {
				Address address = found.get(0);
				city = address.getLocality();
				district = address.getSubLocality();
				street = address.getThoroughfare();
				streetNum = address.getSubThoroughfare();
			}
		} catch (IOException e) {
			// No address for this fix; the position is still good.
		}
	}

	/** A failed fix: no position, only the error. */
	AMapLocation(int errorCode, String errorInfo) {
		super((String) null);
		this.errorCode = errorCode;
		this.errorInfo = errorInfo;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getStreet() {
		return street;
	}

	public String getStreetNum() {
		return streetNum;
	}

	/** 0 for a good fix. */
	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorInfo() {
		return errorInfo;
	}
}
