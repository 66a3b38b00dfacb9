/*
 * Parses a paged parking lot list reply. result, start, limit, total and count are kept as
 * strings, and then each JSON object in "data" is parsed into a ParkBean.
 */
package com.bririvio.traffic.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 停车場
 * 
 * 
 */
public class ParkBeanInfo extends BaseBean<ParkBeanInfo> {
	public String result = "", start = "", limit = "", total = "", count = "";
	public ArrayList<ParkBean> data = null;

	@Override
	public ParkBeanInfo parseJSON(JSONObject inputJsonObj) {
		result = inputJsonObj.optString("result");
		start = inputJsonObj.optString("start");
		limit = inputJsonObj.optString("limit");
		total = inputJsonObj.optString("total");
		count = inputJsonObj.optString("count");
		JSONArray dataJsonArray = inputJsonObj.optJSONArray("data");
		// A missing or non-array "data" leaves data null. Non-object elements are skipped, so
		// [{...}, null, {...}] gives two beans.
		if (dataJsonArray == null) {
			return this;
		}
		data = new ArrayList<ParkBean>();
		for (int i = 0; i < dataJsonArray.length(); i++) {
			JSONObject object = dataJsonArray.optJSONObject(i);
			if (object != null) {
				ParkBean parkBean = new ParkBean();
				data.add(parkBean.parseJSON(object));
			}
		}
		return this;
	}

	@Override
	public String toJSON() {
		return null;
	}
}
