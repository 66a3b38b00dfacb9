/*
 * Carries a list of stop entries, each an inner object holding a stopid and a stopnum string; the
 * list is filled from outside, by BusLineListBeanInfo.parseBusLineListBeanObject.
 */
package com.bririvio.traffic.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 用于存储json格式数据的JavaBean类
 */
public class BusLineListBean	extends	BaseBean<BusLineListBean>{
	
	public BusLineListBeanInner data;
	public ArrayList<BusLineListBeanInner>  lineidKey	=	null;

	public BusLineListBean() {
	}
	@Override
	public BusLineListBean parseJSON(JSONObject inputJsonObj) {
		return null;
	}
	
	/**
	 * Static, so it can be created without an outer bean and serialized on its own.
	 */
	public static class	BusLineListBeanInner implements Serializable{

        public	String	stopid	=	"";
		public  String  stopnum	=	"";
		
		public BusLineListBeanInner parseJSON(JSONObject inputJsonObj) {
			this.stopid = inputJsonObj.optString("stopid");
			this.stopnum = inputJsonObj.optString("stopnum");
		   return this;
		}
	}
	@Override
	public String toJSON() {
		return null;
	}
}
