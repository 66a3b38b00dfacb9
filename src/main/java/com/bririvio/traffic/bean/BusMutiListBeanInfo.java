/*
 * Parses the reply that lists a bus line's directions. result is read as a string, and each JSON
 * object in "data" becomes a BusMutiListBean.
 */
package com.bririvio.traffic.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 公交路线的方向
 * 
 * 
 */
public class BusMutiListBeanInfo extends BaseBean<BusMutiListBeanInfo> {
	public String result = "";
	public ArrayList<BusMutiListBean> data = null;

	@Override
	public BusMutiListBeanInfo parseJSON(JSONObject inputJsonObj) {
		result = inputJsonObj.optString("result");
		JSONArray dataJsonArray = inputJsonObj.optJSONArray("data");
		// Without a "data" array the list stays null. Elements that are not objects are skipped,
		// so [{...}, 3] gives one bean.
		if (dataJsonArray == null) {
			return this;
		}
		data = new ArrayList<BusMutiListBean>();
		for (int i = 0; i < dataJsonArray.length(); i++) {
			JSONObject object = dataJsonArray.optJSONObject(i);
			if (object != null) {
				BusMutiListBean bean = new BusMutiListBean();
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
