/*
 * Parses an advertisement list reply. result is read as a string, and each JSON object in "data"
 * becomes a GuanggaoBean in input order.
 */
package com.bririvio.traffic.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 广告
 * 
 */
public class GuanggaoBeanInfo extends BaseBean<GuanggaoBeanInfo> {
	public String result = "";
	public ArrayList<GuanggaoBean> data = null;

	@Override
	public GuanggaoBeanInfo parseJSON(JSONObject inputJsonObj) {
		result = inputJsonObj.optString("result");
		JSONArray dataJsonArray = inputJsonObj.optJSONArray("data");
		// Without a "data" array the list stays null, and an empty array gives an empty list.
		if (dataJsonArray == null) {
			return this;
		}
		data = new ArrayList<GuanggaoBean>();
		for (int i = 0; i < dataJsonArray.length(); i++) {
			JSONObject object = dataJsonArray.optJSONObject(i);
			if (object != null) {
				GuanggaoBean bean = new GuanggaoBean();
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
