/*
 * Carries one stop of a bus line route and moves it among three forms. parseJSON reads it from a
 * server JSON object, cursorToBean from a database row, and beanToValues turns it into a
 * column/value set. JSON keys and column names are the same ten names, so a bean parsed from the
 * server can be saved and read back with the same non-empty fields.
 */
package com.bririvio.traffic.bean;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.lanbelia.db.IDB;

import org.json.JSONObject;

/**
 * 公交线路 方向
 * 
 * 
 */
public class BusRouteBean extends BaseBean<BusRouteBean> implements IDB<BusRouteBean> {
	/**
	 * All ten fields are strings, coordinates and counts included, and are kept as the text
	 * received.
	 */
	public String routeid = "", name = "", lineid = "", stopid = "", direction = "", num = "", type = "", longitude = "",
			latitude = "", createtime = "";

	@Override
	public BusRouteBean parseJSON(JSONObject inputJsonObj) {
		// Every field is assigned, and a missing key becomes an empty string, so a reused bean
		// keeps no older values.
		routeid = inputJsonObj.optString("routeid");
		name = inputJsonObj.optString("name");
		lineid = inputJsonObj.optString("lineid");
		stopid = inputJsonObj.optString("stopid");
		direction = inputJsonObj.optString("direction");
		num = inputJsonObj.optString("num");
		type = inputJsonObj.optString("type");
		longitude = inputJsonObj.optString("longitude");
		latitude = inputJsonObj.optString("latitude");
		createtime = inputJsonObj.optString("createtime");
		return this;
	}

	@Override
	public String toJSON() {
		return null;
	}

	@Override
	public BusRouteBean cursorToBean(Cursor cursor) {
		// Reads only the row the cursor is positioned on, and each of the ten columns is expected
		// in the cursor's result.
		routeid = cursor.getString(cursor.getColumnIndex("routeid"));
		name = cursor.getString(cursor.getColumnIndex("name"));
		lineid = cursor.getString(cursor.getColumnIndex("lineid"));
		stopid = cursor.getString(cursor.getColumnIndex("stopid"));
		direction = cursor.getString(cursor.getColumnIndex("direction"));
		num = cursor.getString(cursor.getColumnIndex("num"));
		type = cursor.getString(cursor.getColumnIndex("type"));
		longitude = cursor.getString(cursor.getColumnIndex("longitude"));
		latitude = cursor.getString(cursor.getColumnIndex("latitude"));
		createtime = cursor.getString(cursor.getColumnIndex("createtime"));
		return this;
	}

	@Override
	public ContentValues beanToValues() {
		ContentValues values = new ContentValues();
		// Empty fields produce no entry. A bean parsed from {"routeid":"5","name":"A"} yields a
		// value set holding only routeid and name.
		if (!TextUtils.isEmpty(routeid)) {
			values.put("routeid", routeid);
		}
		if (!TextUtils.isEmpty(name)) {
			values.put("name", name);
		}
		if (!TextUtils.isEmpty(lineid)) {
			values.put("lineid", lineid);
		}
		if (!TextUtils.isEmpty(stopid)) {
			values.put("stopid", stopid);
		}
		if (!TextUtils.isEmpty(direction)) {
			values.put("direction", direction);
		}
		if (!TextUtils.isEmpty(num)) {
			values.put("num", num);
		}
		if (!TextUtils.isEmpty(type)) {
			values.put("type", type);
		}
		if (!TextUtils.isEmpty(longitude)) {
			values.put("longitude", longitude);
		}
		if (!TextUtils.isEmpty(latitude)) {
			values.put("latitude", latitude);
		}
		if (!TextUtils.isEmpty(createtime)) {
			values.put("createtime", createtime);
		}
		return values;
	}
}
