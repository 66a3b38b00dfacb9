/*
 * Reads one gas station entry from a JSON object into twelve string fields, and optString turns
 * every absent key into an empty string.
 */
package com.bririvio.traffic.bean;

import org.json.JSONObject;

/**
 * 加油站
 * 
 * 
 */
public class GasBean extends BaseBean<GasBean> {
	public String bicycleid = "", name = "", address = "", cover = "", circle = "", latitude = "", longitude = "",
			zoom = "", star = "", createtime = "", status = "", distance = "";

	/**
	 * The bean is filled in place and returned, so a reused instance has all twelve fields
	 * overwritten.
	 */
	@Override
	public GasBean parseJSON(JSONObject inputJsonObj) {
		// The id comes from the "bicycleid" key, and distance and the coordinates are kept as the
		// text received.
		bicycleid = inputJsonObj.optString("bicycleid");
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
