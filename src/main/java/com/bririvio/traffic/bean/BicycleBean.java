/*
 * Holds one bicycle-station record parsed from JSON; parseJSON copies ten string keys into the
 * matching fields and returns the same instance.
 */
package com.bririvio.traffic.bean;

import org.json.JSONObject;

/**
 * 用于存储json格式数据的JavaBean类
 */
public class BicycleBean extends	BaseBean<BicycleBean> {
	public	String	bicycleid	=	"";
	public	String	name			=	"";
	public	String	address		=	"";
	public	String	latitude		=	"";
	public	String	longitude	=	"";
	public	String	totalnum	=	"";
	public	String	star			=	"";
	public	String	freenum	    =	"";
	public	String	lasttime    =	"";
	public	String	distance    =	"";

	public BicycleBean() {
	}
	
	/**
	 * Every value is kept as the string optString renders, numeric ones such as latitude or
	 * freenum included, and a missing key gives ""; callers must parse numbers themselves.
	 */
	@Override
	public BicycleBean parseJSON(JSONObject inputJsonObj) {
		this.bicycleid = inputJsonObj.optString("bicycleid");
		this.name = inputJsonObj.optString("name");
		this.address = inputJsonObj.optString("address");
		this.latitude = inputJsonObj.optString("latitude");
		this.longitude = inputJsonObj.optString("longitude");
		this.totalnum = inputJsonObj.optString("totalnum");
		this.star = inputJsonObj.optString("star");
		this.freenum = inputJsonObj.optString("freenum");
		this.lasttime = inputJsonObj.optString("lasttime");
		this.distance = inputJsonObj.optString("distance");
		return this;
	}
	@Override
	public String toJSON() {
		return null;
	}
}
