/*
 * Reads the result field of a feedback reply as a string, or an empty string when it is absent.
 */
package com.bririvio.traffic.bean;

import org.json.JSONObject;

/**
 * 反馈
 * 
 * 
 */
public class FeedBackBean extends BaseBean<FeedBackBean> {
	public String result = "";

	@Override
	public FeedBackBean parseJSON(JSONObject inputJsonObj) {
		result = inputJsonObj.optString("result");
		return this;
	}

	@Override
	public String toJSON() {
		return null;
	}
}
