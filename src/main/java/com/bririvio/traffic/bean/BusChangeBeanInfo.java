package com.bririvio.traffic.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BusChangeBeanInfo extends BaseBean<BusChangeBeanInfo> {
	
	public	String result	=	"";
	public  BusChangeBean	data	=	null;
	public	ArrayList<BusChangeBean>	datas	=	null;
	
	public BusChangeBeanInfo() {
	}
	
	@Override
	public BusChangeBeanInfo parseJSON(JSONObject inputJsonObj) {
		this.result = inputJsonObj.optString("result");
		JSONArray	JsonArray = inputJsonObj.optJSONArray("data");
		if(JsonArray != null){
			this.datas = new ArrayList<BusChangeBean>();
            int	length	= JsonArray.length();
            for(int i = 0; i<length; i++){
            	JSONObject	item = JsonArray.optJSONObject(i);
            	if(item != null){
            		BusChangeBean	Bean = new BusChangeBean();
            		datas.add(Bean.parseJSON(item));
            	}
            }
		}
		// merge the models of all entries into the first one
		if(this.datas != null && this.datas.size() > 0){
			// data is the same object as datas.get(0), so appending the later entries' models also
			// changes that first entry inside datas. Example: three entries holding 2, 1 and 3
			// lists leave data.model with 6. An entry without a model array adds nothing.
			this.data	=	this.datas.get(0);
			for( int j = 1; j<this.datas.size(); j++){
				if(this.datas.get(j).model == null){
					continue;
				}
				if(this.data.model == null){
					this.data.model = new ArrayList<ArrayList<BusChangeBean.Model>>();
				}
				this.data.model.addAll(this.datas.get(j).model);
			}
		}
		return this;
	}
	@Override
	public String toJSON() {
		return null;
	}
}
