/*
 * Reads one advertisement entry from a JSON object, copying fifteen keys one-to-one into string
 * fields with the same names.
 */
package com.bririvio.traffic.bean;

import org.json.JSONObject;

/**
 * 广告
 * 
 * 
 */
public class GuanggaoBean extends BaseBean<GuanggaoBean> {
	/**
	 * The picurl/bigpicurl pair and the true_picurl/true_bigpicurl pair are separate fields, each
	 * filled from its own key.
	 */
	public String adtime = "", bigpicurl = "", true_picurl = "", description = "", starttime = "", endtime = "",
			id = "", listorder = "", name = "", url = "", status = "", rate = "", picurl = "", pid = "",
			true_bigpicurl = "";

	@Override
	public GuanggaoBean parseJSON(JSONObject inputJsonObj) {
		// Times such as adtime, starttime and endtime stay as the strings received. An absent key
		// gives an empty string, never null.
		adtime = inputJsonObj.optString("adtime");
		bigpicurl = inputJsonObj.optString("bigpicurl");
		true_picurl = inputJsonObj.optString("true_picurl");
		description = inputJsonObj.optString("description");
		starttime = inputJsonObj.optString("starttime");
		endtime = inputJsonObj.optString("endtime");
		id = inputJsonObj.optString("id");
		listorder = inputJsonObj.optString("listorder");
		name = inputJsonObj.optString("name");
		url = inputJsonObj.optString("url");
		status = inputJsonObj.optString("status");
		rate = inputJsonObj.optString("rate");
		picurl = inputJsonObj.optString("picurl");
		pid = inputJsonObj.optString("pid");
		true_bigpicurl = inputJsonObj.optString("true_bigpicurl");
		return this;
	}

	@Override
	public String toJSON() {
		return null;
	}
}
