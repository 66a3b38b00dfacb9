/*
 * Reads one taxi entry from a JSON object into string fields, and each absent key becomes an empty
 * string.
 */
package com.bririvio.traffic.bean;

import org.json.JSONObject;

/**
 * 出租車
 * 
 * 
 */
public class CarBean extends BaseBean<CarBean> {
	public String taxiid = "", name = "", tel = "", latitude = "", longitude = "", distance = "", status = "";

	@Override
	public CarBean parseJSON(JSONObject inputJsonObj) {
		taxiid = inputJsonObj.optString("taxiid");
		// The name field is filled from the "carno" key, not from a "name" key.
		name = inputJsonObj.optString("carno");
		tel = inputJsonObj.optString("tel");
		latitude = inputJsonObj.optString("latitude");
		longitude = inputJsonObj.optString("longitude");
		distance = inputJsonObj.optString("distance");
		status = inputJsonObj.optString("status");
		return this;
	}

	@Override
	public String toJSON() {
		return null;
	}
}
