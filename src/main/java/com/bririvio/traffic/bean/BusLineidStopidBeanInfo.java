/*
 * Parses a paged server reply about a bus line arriving at a stop. The top-level result and paging
 * fields are read as strings. Each object in the "data" array is then passed to a fresh
 * BusLineidStopidBean and collected in order.
 */
package com.bririvio.traffic.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 公交线路 进站
 * 
 * 
 */
public class BusLineidStopidBeanInfo extends BaseBean<BusLineidStopidBeanInfo> {
	public String result = "", start = "", limit = "", total = "", count = "";
	public ArrayList<BusLineidStopidBean> data = null;

	@Override
	public BusLineidStopidBeanInfo parseJSON(JSONObject inputJsonObj) {
		result = inputJsonObj.optString("result");
		start = inputJsonObj.optString("start");
		limit = inputJsonObj.optString("limit");
		total = inputJsonObj.optString("total");
		count = inputJsonObj.optString("count");
		JSONArray dataJsonArray = inputJsonObj.optJSONArray("data");
		// A missing or non-array "data" leaves data null, while an empty array yields an empty
		// list.
		if (dataJsonArray == null) {
			return this;
		}
		data = new ArrayList<BusLineidStopidBean>();
		for (int i = 0; i < dataJsonArray.length(); i++) {
			JSONObject object = dataJsonArray.optJSONObject(i);
			if (object != null) {
				BusLineidStopidBean bean = new BusLineidStopidBean();
				data.add(bean.parseJSON(object));
			}
		}
		return this;
	}

	@Override
	public String toJSON() {
		return null;
	}
}
