/*
 * Holds one bus-stop record from JSON: parseJSON copies nine string keys into the matching fields
 * and returns this instance.
 */
package com.bririvio.traffic.bean;

import org.json.JSONObject;

/**
 * 用于存储json格式数据的JavaBean类
 */
public class BusBean extends BaseBean<BusBean> {

	public String stopid = "";			//站点ID
	public String name = "";			//站点名称
	public String direction = "";		//方向
	public String latitude = "";		//纬度
	public String longitude = "";		//经度
	public String distance = "";		//距离
	public String lineids = "";			//途经公交线路
	public String createtime = "";		//录入时间
	public String status = "";			//状态

	public BusBean() {
	}

	/**
	 * Keys are read in a different order than the fields are declared, which does not matter
	 * because each key is read on its own; absent keys leave "", and lineids is kept as one
	 * unsplit string.
	 */
	@Override
	public BusBean parseJSON(JSONObject inputJsonObj) {
		this.stopid = inputJsonObj.optString("stopid");
		this.name = inputJsonObj.optString("name");
		this.lineids = inputJsonObj.optString("lineids");
		this.latitude = inputJsonObj.optString("latitude");
		this.longitude = inputJsonObj.optString("longitude");
		this.direction = inputJsonObj.optString("direction");
		this.distance = inputJsonObj.optString("distance");
		this.createtime = inputJsonObj.optString("createtime");
		this.status = inputJsonObj.optString("status");
		return this;
	}

	@Override
	public String toJSON() {
		return null;
	}
}
