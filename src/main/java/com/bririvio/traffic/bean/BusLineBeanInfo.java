/*
 * Parses a bus-line list response: result and total are copied as strings and each object in
 * "data" becomes a BusLineBean, whose direction stays empty because its parseJSON does not read
 * it.
 */
package com.bririvio.traffic.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BusLineBeanInfo extends BaseBean<BusLineBeanInfo> {
	public	String	result	=	"";
	public	String	total	=	"";
	public  ArrayList<BusLineBean>	data	=	null;
	
	public BusLineBeanInfo() {
	}
	
	@Override
	public BusLineBeanInfo parseJSON(JSONObject inputJsonObj) {
		this.result = inputJsonObj.optString("result");
		this.total = inputJsonObj.optString("total");
		// A missing or non-array "data" leaves the list null; non-object entries are skipped.
		JSONArray	JsonArray = inputJsonObj.optJSONArray("data");
		if(JsonArray != null){
			this.data = new ArrayList<BusLineBean>();
            int	length	= JsonArray.length();
            for(int i = 0; i<length; i++){
            	JSONObject	item = JsonArray.optJSONObject(i);
            	if(item != null){
            		BusLineBean	bean = new BusLineBean();
            		data.add(bean.parseJSON(item));
            	}
            }
		}
		return this;
	}
	@Override
	public String toJSON() {
		return null;
	}
}
