/*
 * Holds one bus line and stop entry kept in a local database table, and moves it between table
 * rows and field values through the IDB interface. cursorToBean fills the fields from the current
 * cursor row. beanToValues builds the column/value set to write back. Both use the same column
 * names, so a saved row reads back into the same fields.
 */
package com.bririvio.traffic.bean;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.lanbelia.db.IDB;

import org.json.JSONObject;

/**
 * 公交线路进站
 * 
 * 
 */
public class BusLineidStopidListenerBean extends BaseBean<BusLineidStopidListenerBean>
		implements IDB<BusLineidStopidListenerBean> {
	/**
	 * Fields start as empty strings, and empty ones are left out when values are built for
	 * writing.
	 */
	public String lsid = "", lineid = "", stopid = "", direction = "", line_name = "", stop_name = "", from = "",
			to = "", down_from = "", down_to = "";

	@Override
	public BusLineidStopidListenerBean parseJSON(JSONObject inputJsonObj) {
		return null;
	}

	@Override
	public String toJSON() {
		return null;
	}

	@Override
	public BusLineidStopidListenerBean cursorToBean(Cursor cursor) {
		// Reads only the row the cursor is positioned on, and each named column is expected in the
		// cursor's result.
		lsid = cursor.getString(cursor.getColumnIndex("lsid"));
		lineid = cursor.getString(cursor.getColumnIndex("lineid"));
		stopid = cursor.getString(cursor.getColumnIndex("stopid"));
		direction = cursor.getString(cursor.getColumnIndex("direction"));
		line_name = cursor.getString(cursor.getColumnIndex("line_name"));
		stop_name = cursor.getString(cursor.getColumnIndex("stop_name"));
		// The from and to fields map to the columns _from and _to, so this method and beanToValues
		// must keep the same names.
		from = cursor.getString(cursor.getColumnIndex("_from"));
		to = cursor.getString(cursor.getColumnIndex("_to"));
		down_from = cursor.getString(cursor.getColumnIndex("down_from"));
		down_to = cursor.getString(cursor.getColumnIndex("down_to"));
		return this;
	}

	@Override
	public ContentValues beanToValues() {
		ContentValues values = new ContentValues();
		// Only non-empty fields are put, so a bean with just lsid and lineid set gives a two-entry
		// value set. TextUtils.isEmpty treats null as empty too.
		if (!TextUtils.isEmpty(lsid)) {
			values.put("lsid", lsid);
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
		if (!TextUtils.isEmpty(line_name)) {
			values.put("line_name", line_name);
		}
		if (!TextUtils.isEmpty(stop_name)) {
			values.put("stop_name", stop_name);
		}
		if (!TextUtils.isEmpty(from)) {
			values.put("_from", from);
		}
		if (!TextUtils.isEmpty(to)) {
			values.put("_to", to);
		}
		if (!TextUtils.isEmpty(down_from)) {
			values.put("down_from", down_from);
		}
		if (!TextUtils.isEmpty(down_to)) {
			values.put("down_to", down_to);
		}
		return values;
	}
}
