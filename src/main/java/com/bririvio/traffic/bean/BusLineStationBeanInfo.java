/*
 * Parses a stop-list response: result and total are copied and each object in "data" becomes a
 * BusLineStationBean, whose distance stays empty because its parseJSON does not read it.
 */
package com.bririvio.traffic.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BusLineStationBeanInfo extends BaseBean<BusLineStationBeanInfo> {

	public String result = "";
	public String total = "";
	public ArrayList<BusLineStationBean> data = null;

	public BusLineStationBeanInfo() {
	}

	@Override
	public BusLineStationBeanInfo parseJSON(JSONObject inputJsonObj) {
		this.result = inputJsonObj.optString("result");
		this.total = inputJsonObj.optString("total");
		// data is null when the key is missing or is not an array; elements that are not objects
		// are skipped.
		JSONArray JsonArray = inputJsonObj.optJSONArray("data");
		if (JsonArray != null) {
			this.data = new ArrayList<BusLineStationBean>();
			int length = JsonArray.length();
			for (int i = 0; i < length; i++) {
				JSONObject item = JsonArray.optJSONObject(i);
				if (item != null) {
					BusLineStationBean bean = new BusLineStationBean();
					data.add(bean.parseJSON(item));
				}
			}
		}
		return this;
	}

	@Override
	public String toJSON() {
		return null;
	}
}
