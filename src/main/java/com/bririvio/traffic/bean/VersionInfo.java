/*
 * Reads the version-check response. The result code sits at the top level, while the update flag,
 * version, force flag, link and message are nested in a data object.
 */
package com.bririvio.traffic.bean;

import org.json.JSONObject;

/**
 * 获取版本信息返回值bean
 * 
 */
public class VersionInfo extends BaseBean<VersionInfo> {
	private static final long serialVersionUID = 1L;
	public int result;
	public int force;
	public int needupdate;
	public String version;
	public String url;
	public String msg;

	@Override
	public VersionInfo parseJSON(JSONObject inputJsonObj) {
		// optInt yields 0 when the key is missing or not numeric.
		result = inputJsonObj.optInt("result");
		JSONObject dataObj = inputJsonObj.optJSONObject("data");
		// Without a data object, the nested fields keep their defaults: 0 for the ints and null
		// for the strings.
		if(dataObj != null) {
			needupdate = dataObj.optInt("needupdate");
			version = dataObj.optString("version");
			force = dataObj.optInt("force");
			url = dataObj.optString("url");
			msg = dataObj.optString("msg");
		}
		return this;
	}

	@Override
	public String toJSON() {
		return null;
	}
	
}
