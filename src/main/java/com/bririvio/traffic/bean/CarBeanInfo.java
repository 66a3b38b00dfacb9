/*
 * Parses a paged taxi list reply. result, start, limit, total and count are kept as strings, and
 * then each JSON object in "data" is parsed into a CarBean.
 */
package com.bririvio.traffic.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 出租车
 * 
 * 
 */
public class CarBeanInfo extends BaseBean<CarBeanInfo> {
	public String result = "", start = "", limit = "", total = "", count = "";
	public ArrayList<CarBean> data = null;

	@Override
	public CarBeanInfo parseJSON(JSONObject inputJsonObj) {
		result = inputJsonObj.optString("result");
		start = inputJsonObj.optString("start");
		limit = inputJsonObj.optString("limit");
		total = inputJsonObj.optString("total");
		count = inputJsonObj.optString("count");
		JSONArray dataJsonArray = inputJsonObj.optJSONArray("data");
		if (dataJsonArray == null) {
			return this;
		}
		data = new ArrayList<CarBean>();
		for (int i = 0; i < dataJsonArray.length(); i++) {
			JSONObject object = dataJsonArray.optJSONObject(i);
			// Non-object elements are skipped, so data.size() can be below the array length. For
			// example, [{...}, 5, {...}] gives two beans.
			if (object != null) {
				CarBean carBean = new CarBean();
				data.add(carBean.parseJSON(object));
			}
		}
		return this;
	}

	@Override
	public String toJSON() {
		return null;
	}
}
