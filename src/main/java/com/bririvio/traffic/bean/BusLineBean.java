/*
 * Holds one bus-line record that can come from JSON or from a database row and can be written back
 * as ContentValues through the IDB methods cursorToBean and beanToValues. The fields from and to
 * are stored under the column names _from and _to, and cursorToBean reads those same names, so the
 * columns written by beanToValues match the ones it reads; cursorToBean2 instead reads columns
 * literally named from and to.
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
public class BusLineBean extends BaseBean<BusLineBean> implements IDB<BusLineBean> {
	public	String	lineid		=	"";
	public	String	name			=	"";
	public	String	from			=	"";
	public	String	to				=	"";
	public	String	down_from	=	"";
	public	String	down_to		=	"";
	public	String	opentime	=	"";
	public	String	endtime		=	"";
	public	String	price			=	"";
	/**
	 * direction is not read by parseJSON or cursorToBean2; only cursorToBean fills it, so a bean
	 * built from JSON keeps "" here until it is assigned.
	 */
	public  String direction    =   "";
	
	public BusLineBean() {
	}
	
	@Override
	public BusLineBean parseJSON(JSONObject inputJsonObj) {
		this.lineid = inputJsonObj.optString("lineid");
		this.name = inputJsonObj.optString("name");
		this.from = inputJsonObj.optString("from");
		this.to = inputJsonObj.optString("to");
		this.down_from = inputJsonObj.optString("down_from");
		this.down_to = inputJsonObj.optString("down_to");
		this.opentime = inputJsonObj.optString("opentime");
		this.endtime = inputJsonObj.optString("endtime");
		this.price = inputJsonObj.optString("price");
	   return this;
	}
	@Override
	public String toJSON() {
		return null;
	}
	@Override
	public BusLineBean cursorToBean(Cursor cursor) {
		this.lineid = cursor.getString(cursor.getColumnIndex("lineid"));
		this.name = cursor.getString(cursor.getColumnIndex("name"));
		this.from = cursor.getString(cursor.getColumnIndex("_from"));
		this.to = cursor.getString(cursor.getColumnIndex("_to"));
		this.down_from = cursor.getString(cursor.getColumnIndex("down_from"));
		this.down_to = cursor.getString(cursor.getColumnIndex("down_to"));
		this.opentime = cursor.getString(cursor.getColumnIndex("opentime"));
		this.endtime = cursor.getString(cursor.getColumnIndex("endtime"));
		this.price = cursor.getString(cursor.getColumnIndex("price"));
		this.direction = cursor.getString(cursor.getColumnIndex("direction"));
		return this;
	}
	
	/**
	 * Unlike cursorToBean, this reads the plain from and to column names and leaves direction
	 * untouched, so the cursor must supply columns under those names.
	 */
	public BusLineBean cursorToBean2(Cursor cursor) {
		this.lineid = cursor.getString(cursor.getColumnIndex("lineid"));
		this.name = cursor.getString(cursor.getColumnIndex("name"));
		this.from = cursor.getString(cursor.getColumnIndex("from"));
		this.to = cursor.getString(cursor.getColumnIndex("to"));
		this.down_from = cursor.getString(cursor.getColumnIndex("down_from"));
		this.down_to = cursor.getString(cursor.getColumnIndex("down_to"));
		this.opentime = cursor.getString(cursor.getColumnIndex("opentime"));
		this.endtime = cursor.getString(cursor.getColumnIndex("endtime"));
		this.price = cursor.getString(cursor.getColumnIndex("price"));
		return this;
	}
	/**
	 * Only non-empty fields become keys, because TextUtils.isEmpty is true for null as well as for
	 * "". A bean with only lineid "12" and name set yields exactly two entries, and an empty field
	 * is left out rather than stored as an empty string.
	 */
	@Override
	public ContentValues beanToValues() {
		ContentValues values = new ContentValues();

		if (!TextUtils.isEmpty(this.lineid)) {
			values.put("lineid",
					this.lineid);
		}

		if (!TextUtils.isEmpty(this.name)) {
			values.put("name", this.name);
		}

		if (!TextUtils.isEmpty(this.from)) {
			values.put("_from",
					this.from);
		}

		if (!TextUtils.isEmpty(this.to)) {
			values.put("_to", this.to);
		}

		if (!TextUtils.isEmpty(this.down_from)) {
			values.put("down_from",
					this.down_from);
		}

		if (!TextUtils.isEmpty(this.down_to)) {
			values.put("down_to", this.down_to);
		}

		if (!TextUtils.isEmpty(this.opentime)) {
			values.put("opentime", this.opentime);
		}
		
		if (!TextUtils.isEmpty(this.endtime)) {
			values.put("endtime", this.endtime);
		}
		
		if (!TextUtils.isEmpty(this.price)) {
			values.put("price", this.price);
		}
		
		if (!TextUtils.isEmpty(this.direction)) {
			values.put("direction", this.direction);
		}
		
		
		return values;
	}

}
