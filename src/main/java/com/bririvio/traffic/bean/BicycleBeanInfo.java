/*
 * Parses one paged bicycle-station response: the result, start, limit, total and count strings are
 * copied, and each object in "data" becomes a BicycleBean.
 */
package com.bririvio.traffic.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BicycleBeanInfo extends BaseBean<BicycleBeanInfo> {
	
	public	String result	=	"";
	public	String start	=	"";
	public	String limit	=	"";
	public	String total	=	"";
	public	String count	=	"";
	public ArrayList<BicycleBean>	data	=	null;
	
	public BicycleBeanInfo() {
		
	}
	
	@Override
	public BicycleBeanInfo parseJSON(JSONObject inputJsonObj) {
		this.result = inputJsonObj.optString("result");
		this.start = inputJsonObj.optString("start");
		this.limit = inputJsonObj.optString("limit");
		this.total = inputJsonObj.optString("total");
		this.count = inputJsonObj.optString("count");
		// When "data" is missing or is not an array, the list stays null rather than empty, so
		// readers must check for null; non-object entries are dropped, so three entries of which
		// one is a number give two beans.
		JSONArray	JsonArray = inputJsonObj.optJSONArray("data");
		if(JsonArray != null){
			this.data = new ArrayList<BicycleBean>();
            int	length	= JsonArray.length();
            for(int i = 0; i<length; i++){
            	JSONObject	item = JsonArray.optJSONObject(i);
            	if(item != null){
            		BicycleBean	Bean = new BicycleBean();
            		data.add(Bean.parseJSON(item));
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
