/*
 * Parses one transfer-route result: start, end and trans are read directly, and the "model" array
 * becomes a list of Model lists, each Model holding its own list of Draw points. Parsing runs
 * top-down: parseJSON creates the Models and each Model creates its Draws. Model and Draw are
 * non-static inner classes, so each one is tied to the instance that created it, and serializing
 * one also serializes its enclosing beans.
 */
package com.bririvio.traffic.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于存储json格式数据的JavaBean类
 */
public class BusChangeBean extends	BaseBean<BusChangeBean> {
	
	public String	start	=	"";
	public String	end	=	"";
	/**
	 * optInt gives 0 when "trans" is missing or cannot be read as a number.
	 */
	public int	trans	=	0;
	/**
	 * Each inner list holds the Models parsed from one entry of the "model" array; the outer list
	 * stays null when that key is absent.
	 */
	public ArrayList<ArrayList<Model>>	model	=	null;
	
	public BusChangeBean() {
	}
	
	@Override
	public BusChangeBean parseJSON(JSONObject inputJsonObj) {
		this.start = inputJsonObj.optString("start");
		this.end = inputJsonObj.optString("end");
		this.trans = inputJsonObj.optInt("trans");
		JSONArray	JsonArray = inputJsonObj.optJSONArray("model");
		if(JsonArray != null){
			this.model = new ArrayList<ArrayList<Model>>();
            int	length	= JsonArray.length();
            for(int i = 0; i<length; i++){
            	ArrayList<Model>	beanlist = new ArrayList<Model>();
            	try{
            	// getJSONArray throws JSONException when entry i is not an array, which sends
            	// control to the fallback below; an array entry adds its list even if none of its
            	// elements were objects, so empty inner lists can occur.
            	if(JsonArray.getJSONArray(i) != null){
            		JSONArray	Array = JsonArray.getJSONArray(i);
            		int	len = Array.length();
            		for(int j=0; j<len; j++){
            			JSONObject	item = Array.optJSONObject(j);
            			if( item != null){
            				Model	bean	=	new Model();
                    		beanlist.add(bean.parseJSON(item));
            			}
            		}
            		model.add(beanlist);
            	  }
            	}catch(JSONException e){
            		// the entry is a single object rather than an array
            		try{
            		// A lone object entry is wrapped in a one-element list so model keeps the same
            		// shape; an entry that is neither an array nor an object, such as a number,
            		// adds nothing. Example: [[{a},{b}], {c}, 7] gives two lists, holding two
            		// Models and one Model.
            		JSONObject	item = JsonArray.optJSONObject(i);
            		if( item != null){
            			Model	bean	=	new Model();
            			beanlist.add(bean.parseJSON(item));
            			model.add(beanlist);
            		  }
            		}catch(Exception exp){}
            	  }
            }
		}
		return this;
	}
	@Override
	public String toJSON() {
		return null;
	}
	
	public class	Model	extends	BaseBean<Model>{
		
		public String	start	=	"";
		public String	end	=	"";
		public String	lineid	=	"";
		public String  linename	=	"";
		public String  distance	=	"";
		public String  cycle	=	"";
		public ArrayList<Draw>	draw	=	null;
		
		public Model(){
		}
		
		@Override
		public	Model	parseJSON(JSONObject inputJsonObj){
			this.start = inputJsonObj.optString("start");
			this.end = inputJsonObj.optString("end");
			this.lineid = inputJsonObj.optString("lineid");
			this.linename = inputJsonObj.optString("linename");
			this.distance = inputJsonObj.optString("distance");
			this.cycle = inputJsonObj.optString("cycle");
			JSONArray	JsonArray = inputJsonObj.optJSONArray("draw");
			if(JsonArray != null){
				this.draw = new ArrayList<Draw>();
	            int	length	= JsonArray.length();
	            for(int j = 0; j<length; j++){
	            	JSONObject	item = JsonArray.optJSONObject(j);
	            	if( item != null){
	            		Draw	bean	=	new Draw();
	            		draw.add(bean.parseJSON(item));
	            	}
	            }
			}
			return this;
		}
		
		@Override
		public String toJSON() {
			return null;
		}
		
		public class	Draw	extends	BaseBean<Draw>{
			
			public String	name	=	"";
			public String	lineid	=	"";
			public String	stopid	=	"";
			public String  direction	=	"";
			public String  longitude	=	"";
			public String  latitude	=	"";
			
			public Draw(){
			}
			
			@Override
			public	Draw	parseJSON(JSONObject inputJsonObj){
	    		this.name = inputJsonObj.optString("name");
	    		this.lineid = inputJsonObj.optString("lineid");
	    		this.stopid = inputJsonObj.optString("stopid");
	    		this.direction = inputJsonObj.optString("direction");
	    		this.longitude = inputJsonObj.optString("longitude");
	    		this.latitude = inputJsonObj.optString("latitude");
	    		return this;
	    	}
			@Override
			public String toJSON() {
				return null;
			}
		}
	}
}
