/*
 * Reads the result and id strings from a send reply, and each is an empty string when its key is
 * absent.
 */
package com.bririvio.traffic.bean;

import org.json.JSONObject;

public class SendBean extends BaseBean<SendBean> {
	public String result = "";
	public String id = "";

	@Override
	public SendBean parseJSON(JSONObject inputJsonObj) {
		result = inputJsonObj.optString("result");
		id = inputJsonObj.optString("id");
		return this;
	}

	@Override
	public String toJSON() {
		return null;
	}
}
