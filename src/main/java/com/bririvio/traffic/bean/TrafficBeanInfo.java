/*
 * Parses a live traffic reply. result and updatetime come from the top level. The red, yellow and
 * green counts and the yellow and red road id lists come from the nested "data" object.
 */
package com.bririvio.traffic.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 实时交通
 * 
 * 
 */
public class TrafficBeanInfo extends BaseBean<TrafficBeanInfo> {
	private static final long serialVersionUID = 1L;
	public int result;
	/**
	 * updatetime has no initial value, so it is null until parseJSON runs.
	 */
	public String rednum = "", yellownum = "", greennum = "", updatetime;
	/**
	 * Each road list stays null when "data" or its own array is absent.
	 */
	public ArrayList<String> yellowroad = null, redroad = null;

	@Override
	public TrafficBeanInfo parseJSON(JSONObject inputJsonObj) {
		result = inputJsonObj.optInt("result");
		updatetime = inputJsonObj.optString("updatetime");
		JSONObject data = inputJsonObj.optJSONObject("data");
		if (data != null) {
			rednum = data.optString("rednum");
			yellownum = data.optString("yellownum");
			greennum = data.optString("greennum");

			JSONArray yellowroadArray = data.optJSONArray("yellowroad");
			if (yellowroadArray != null) {
				yellowroad = new ArrayList<String>();
				for (int i = 0; i < yellowroadArray.length(); i++) {
					String roadid = yellowroadArray.optString(i);
					// Empty road ids are dropped, so ["12","","7"] yields the list [12, 7].
					if (roadid != null && !roadid.equals("")) {
						yellowroad.add(roadid);
					}
				}
			}

			JSONArray redroadArray = data.optJSONArray("redroad");
			if (redroadArray != null) {
				redroad = new ArrayList<String>();
				for (int i = 0; i < redroadArray.length(); i++) {
					String roadid = redroadArray.optString(i);
					if (roadid != null && !roadid.equals("")) {
						redroad.add(roadid);
					}
				}
			}

		}
		return this;
	}

	@Override
	public String toJSON() {

		// Pairs are joined with no separator, and lists print through ArrayList.toString, for
		// example [12, 7], or null when never parsed.
		return "result = " + result + "rednum = " + rednum + "yellownum = " + yellownum + "greennum = " + greennum
				+ "yellowroad = " + yellowroad + "redroad = " + redroad;
	}

}
