/*
 * Parses a paged gas station list reply. result, start, limit, total and count are kept as
 * strings, and then each JSON object in "data" is parsed into a GasBean.
 */
package com.bririvio.traffic.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 加油站
 * 
 * 
 */
public class GasBeanInfo extends BaseBean<GasBeanInfo> {
	public String result = "", start = "", limit = "", total = "", count = "";
	public ArrayList<GasBean> data = null;

	@Override
	public GasBeanInfo parseJSON(JSONObject inputJsonObj) {
		result = inputJsonObj.optString("result");
		start = inputJsonObj.optString("start");
		limit = inputJsonObj.optString("limit");
		total = inputJsonObj.optString("total");
		count = inputJsonObj.optString("count");
		JSONArray dataJsonArray = inputJsonObj.optJSONArray("data");
		// A missing or non-array "data" leaves data null. Non-object elements are skipped, so
		// [{...}, "x"] gives one bean.
		if (dataJsonArray == null) {
			return this;
		}
		data = new ArrayList<GasBean>();
		for (int i = 0; i < dataJsonArray.length(); i++) {
			JSONObject object = dataJsonArray.optJSONObject(i);
			if (object != null) {
				GasBean gasBean = new GasBean();
				data.add(gasBean.parseJSON(object));
			}
		}
		return this;
	}

	@Override
	public String toJSON() {
		return null;
	}
}
