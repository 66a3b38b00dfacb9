/*
 * Reads one direction entry of a bus line (line id, stop id, updown flag and stop count) from a
 * JSON object. optString turns each absent key into an empty string.
 */
package com.bririvio.traffic.bean;

import org.json.JSONObject;

/**
 * 公交路线的方向 bean
 * 
 * 
 */
public class BusMutiListBean extends BaseBean<BusMutiListBean> {
	public String lineid = "", stopid = "", updown = "", stopnum = "";

	@Override
	public BusMutiListBean parseJSON(JSONObject inputJsonObj) {
		lineid = inputJsonObj.optString("lineid");
		stopid = inputJsonObj.optString("stopid");
		updown = inputJsonObj.optString("updown");
		stopnum = inputJsonObj.optString("stopnum");
		return this;
	}

	@Override
	public String toJSON() {
		return null;
	}
}
