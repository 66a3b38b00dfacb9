/*
 * Reads one parking lot entry from a JSON object into twelve string fields, and optString turns
 * every absent key into an empty string.
 */
package com.bririvio.traffic.bean;

import org.json.JSONObject;

/**
 * 停车場
 * 
 * 
 */
public class ParkBean extends BaseBean<ParkBean> {
	public String parkingid = "", name = "", address = "", cover = "", circle = "", latitude = "", longitude = "",
			zoom = "", star = "", createtime = "", status = "", distance = "";

	/**
	 * The bean is filled in place and returned, so a reused instance has all twelve fields
	 * overwritten.
	 */
	@Override
	public ParkBean parseJSON(JSONObject inputJsonObj) {
		// The id comes from the "parkingid" key, and distance and the coordinates are kept as the
		// text received.
		parkingid = inputJsonObj.optString("parkingid");
		name = inputJsonObj.optString("name");
		address = inputJsonObj.optString("address");
		cover = inputJsonObj.optString("cover");
		circle = inputJsonObj.optString("circle");
		latitude = inputJsonObj.optString("latitude");
		longitude = inputJsonObj.optString("longitude");
		zoom = inputJsonObj.optString("zoom");
		star = inputJsonObj.optString("star");
		createtime = inputJsonObj.optString("createtime");
		status = inputJsonObj.optString("status");
		distance = inputJsonObj.optString("distance");
		return this;
	}

	@Override
	public String toJSON() {
		return null;
	}
}
