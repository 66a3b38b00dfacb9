/*
 * Holds one vehicle record parsed from JSON: parseJSON copies eighteen string keys, including
 * position, speed, next-stop details and the message with its send time, into the matching fields
 * and returns this instance.
 */
package com.bririvio.traffic.bean;

import org.json.JSONObject;

/**
 * 用于存储json格式数据的JavaBean类
 */
public class BusLineidStopidBean extends BaseBean<BusLineidStopidBean> {
	
	public String busid = "";			//车辆id
	public String vehcard = "";			//车牌
	public String lineid = "";			//线路id
	public String latitude = "";		//纬度
	public String longitude = "";		//经度
	public String speed = "";			//速度
	public String direction = "";		//行驶方向
	public String updown = "";			//上下行
	public String instation = "";		//到站类别
	public String nextstationid = "";	//下一站id
	public String nextstationnum = "";	//下一站序号
	public String nextstationdistance = "";	//距下一站距离
	public String nextstationname = "";		//下一站名称
	public String cmd = "";				//报文
	public String time = "";			//发送报文时间
	public String distance = "";		//站到车辆的距离
	public String stopnum = "";			//上车站点的站序
	public String picture = "";			//车辆图片
	
	
	public BusLineidStopidBean() {
	}
	
	/**
	 * Every value stays the string optString renders, so a numeric speed of 35 is stored as "35"
	 * and a missing key as ""; the method does no conversion or validation, leaving callers to
	 * parse numbers such as latitude, distance or stopnum and to handle empty ones.
	 */
	@Override
	public BusLineidStopidBean parseJSON(JSONObject inputJsonObj) {
		this.busid = inputJsonObj.optString("busid");
		this.vehcard = inputJsonObj.optString("vehcard");
		this.lineid = inputJsonObj.optString("lineid");
		this.latitude = inputJsonObj.optString("latitude");
		this.longitude = inputJsonObj.optString("longitude");
		this.speed = inputJsonObj.optString("speed");
		this.direction = inputJsonObj.optString("direction");
		this.updown = inputJsonObj.optString("updown");
		this.instation = inputJsonObj.optString("instation");
		this.nextstationid = inputJsonObj.optString("nextstationid");
		this.nextstationnum = inputJsonObj.optString("nextstationnum");
		this.nextstationdistance = inputJsonObj.optString("nextstationdistance");
		this.nextstationname = inputJsonObj.optString("nextstationname");
		this.cmd = inputJsonObj.optString("cmd");
		this.time = inputJsonObj.optString("time");
		this.distance = inputJsonObj.optString("distance");
		this.stopnum = inputJsonObj.optString("stopnum");
		this.picture = inputJsonObj.optString("picture");
	   return this;
	}
	@Override
	public String toJSON() {
		return null;
	}
}
