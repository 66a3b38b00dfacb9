/*
 * Parses a response whose "data" object holds a "list" array of stop entries: parseJSON reads
 * result, then hands the data object to parseBusLineListBeanObject, which builds a BusLineListBean
 * and fills its lineidKey list.
 */
package com.bririvio.traffic.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusLineListBeanInfo	implements Serializable{
	public	String	result	=	"";
	public  BusLineListBean	data	=	null;

	public BusLineListBeanInfo() {
	}
	
	public BusLineListBeanInfo parseJSON(JSONObject jsonObject) throws JSONException {
		result = jsonObject.optString("result");
		// getJSONObject throws JSONException when "data" is missing or is not an object; result
		// has already been set by then, and data keeps its previous value.
		JSONObject json = jsonObject.getJSONObject("data");
		data = parseBusLineListBeanObject(json);
		return this;
	}
	public BusLineListBean parseBusLineListBeanObject(JSONObject json){
		if (json == null) {
		  return null	;
		} else {
			BusLineListBean bean = new BusLineListBean();
			JSONArray	JsonArray = json.optJSONArray("list");
			if(JsonArray != null){
				bean.lineidKey = new ArrayList<BusLineListBean.BusLineListBeanInner>();
	            int	length	= JsonArray.length();
	            for(int i = 0; i<length; i++){
	            	JSONObject	item = JsonArray.optJSONObject(i);
	            	if(item != null){
	            		BusLineListBean.BusLineListBeanInner	Bean = new BusLineListBean.BusLineListBeanInner();
	            		bean.lineidKey.add(Bean.parseJSON(item));
	            	}
	            }
			}
			return bean;
		}
	}
	
	public String toJSON() {
		return null;
	}
	
	
}
