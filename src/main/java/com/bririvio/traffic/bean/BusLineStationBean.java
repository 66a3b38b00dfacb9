/*
 * Holds one stop on a bus line, filled from JSON, from a database row through cursorToBean, or
 * through the eight-argument constructor, and turned into ContentValues by beanToValues. The JSON
 * keys, the cursor columns and the ContentValues keys all use the same eight names, so the columns
 * written here match the ones read back.
 */
package com.bririvio.traffic.bean;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.lanbelia.db.IDB;

import org.json.JSONObject;

/**
 * 用于存储json格式数据的JavaBean类
 */
public class BusLineStationBean extends BaseBean<BusLineStationBean> implements IDB<BusLineStationBean>{
	public	String	stopid	=	"";
	public	String	name		=	"";
	public	String	direction	=	"";
	public	String	longitude	=	"";
	public	String	latitude	=	"";
	public	String	lineids	=	"";
	public	String	createtime	=	"";
	public	String	status		=	"";
	/**
	 * distance is not set by either constructor, parseJSON, cursorToBean or beanToValues; it stays
	 * "" unless a caller assigns it.
	 */
	public  String distance     = "";
	/**
	 * Argument order is stopid, name, direction, longitude, latitude, lineids, createtime, status,
	 * with longitude before latitude; since all are strings, a swapped pair still compiles and is
	 * stored silently.
	 */
	public BusLineStationBean( String stopid, String name, String direction, String longitude,
			String latitude, String lineids, String createtime, String status) {
		super();
		this.stopid = stopid;
		this.name = name;
		this.direction = direction;
		this.longitude = longitude;
		this.latitude = latitude;
		this.lineids = lineids;
		this.createtime = createtime;
		this.status = status;
	}
	
	public BusLineStationBean() { 
	}
	
	@Override
	public BusLineStationBean parseJSON(JSONObject inputJsonObj) {
		this.stopid = inputJsonObj.optString("stopid");
		this.name = inputJsonObj.optString("name");
		this.direction = inputJsonObj.optString("direction");
		this.longitude = inputJsonObj.optString("longitude");
		this.latitude = inputJsonObj.optString("latitude");
		this.lineids = inputJsonObj.optString("lineids");
		this.createtime = inputJsonObj.optString("createtime");
		this.status = inputJsonObj.optString("status");
	   return this;
	}
	@Override
	public String toJSON() {
		return null;
	}
	
	@Override
	public BusLineStationBean cursorToBean(Cursor cursor) {
		this.stopid = cursor.getString(cursor.getColumnIndex("stopid"));
		this.name = cursor.getString(cursor.getColumnIndex("name"));
		this.direction = cursor.getString(cursor.getColumnIndex("direction"));
		this.longitude = cursor.getString(cursor.getColumnIndex("longitude"));
		this.latitude = cursor.getString(cursor.getColumnIndex("latitude"));
		this.lineids = cursor.getString(cursor.getColumnIndex("lineids"));
		this.createtime = cursor.getString(cursor.getColumnIndex("createtime"));
		this.status = cursor.getString(cursor.getColumnIndex("status"));
		return this;
	}

	/**
	 * Empty or null fields are left out, so a bean with only stopid and name set gives exactly two
	 * keys.
	 */
	@Override
	public ContentValues beanToValues() {
		ContentValues values = new ContentValues();
		
		if (!TextUtils.isEmpty(this.stopid)) {
			values.put("stopid", this.stopid);
		}
		if (!TextUtils.isEmpty(this.name)) {
			values.put("name", this.name);
		}
		if (!TextUtils.isEmpty(this.direction)) {
			values.put("direction", this.direction);
		}
		if (!TextUtils.isEmpty(this.longitude)) {
			values.put("longitude", this.longitude);
		}
		if (!TextUtils.isEmpty(this.latitude)) {
			values.put("latitude", this.latitude);
		}
		if (!TextUtils.isEmpty(this.lineids)) {
			values.put("lineids", this.lineids);
		}
		
		if (!TextUtils.isEmpty(this.createtime)) {
			values.put("createtime", this.createtime);
		}
		
		if (!TextUtils.isEmpty(this.status)) {
			values.put("status", this.status);
		}

		return values;
	}

}
