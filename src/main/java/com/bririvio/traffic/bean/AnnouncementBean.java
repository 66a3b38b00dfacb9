/*
 * Holds one announcement record read from a JSON object: parseJSON copies seven string keys into
 * the same-named fields and returns this same instance, so a caller can create and fill it in one
 * expression.
 */
package com.bririvio.traffic.bean;

import org.json.JSONObject;

/**
 * 用于存储json格式数据的JavaBean类
 */
public class AnnouncementBean extends BaseBean<AnnouncementBean> {

	public String id = "";			//唯一标示ID
	public String appid = "";		//应用ID
	public String title = "";		//标题
	public String content = "";		//内容
	public String starttime = "";	//起始时间
	public String endtime = "";		//终止时间
	public String createtime = "";	//录入时间

	public AnnouncementBean() {
	}

	/**
	 * optString turns a missing key into an empty string, so no field is left null by an absent
	 * key.
	 */
	@Override
	public AnnouncementBean parseJSON(JSONObject inputJsonObj) {
		this.id = inputJsonObj.optString("id");
		this.appid = inputJsonObj.optString("appid");
		this.title = inputJsonObj.optString("title");
		this.content = inputJsonObj.optString("content");
		this.starttime = inputJsonObj.optString("starttime");
		this.endtime = inputJsonObj.optString("endtime");
		this.createtime = inputJsonObj.optString("createtime");
		return this;
	}

	@Override
	public String toJSON() {
		return null;
	}
}
