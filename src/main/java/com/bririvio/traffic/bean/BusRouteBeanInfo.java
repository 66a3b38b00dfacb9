/*
 * Parses a route list reply. result and total are read as strings, and then each JSON object in
 * "data" becomes a BusRouteBean in input order.
 */
package com.bririvio.traffic.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 公交线路方向
 * 
 * 
 */
public class BusRouteBeanInfo extends BaseBean<BusRouteBeanInfo> {
	public String result = "", total = "";
	public ArrayList<BusRouteBean> data = null;

	@Override
	public BusRouteBeanInfo parseJSON(JSONObject inputJsonObj) {
		result = inputJsonObj.optString("result");
		total = inputJsonObj.optString("total");
		JSONArray dataJsonArray = inputJsonObj.optJSONArray("data");
		// A missing "data" array leaves data null, while [] gives an empty list, so a caller can
		// tell the two apart.
		if (dataJsonArray == null) {
			return this;
		}
		data = new ArrayList<BusRouteBean>();
		for (int i = 0; i < dataJsonArray.length(); i++) {
			JSONObject object = dataJsonArray.optJSONObject(i);
			if (object != null) {
				BusRouteBean bean = new BusRouteBean();
				this.data.add(bean.parseJSON(object));
			}
		}
		return this;
	}

	@Override
	public String toJSON() {
		return null;
	}
}
