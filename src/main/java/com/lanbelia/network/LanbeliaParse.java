/*
 * Turns the response text of each LanbeliaRequest call into its bean, one public method per reply
 * type. Every method follows the same path. The text becomes a JSONObject, a new empty bean is
 * created, and the result of that bean's parseJSON is returned. Text that is not one JSON object
 * fails in the JSONObject constructor with JSONException before any bean exists. No bean or parse
 * state carries over between calls, so the methods can be called in any order and need no setup
 * beyond construction.
 */
package com.lanbelia.network;

import android.content.Context;

import com.bririvio.traffic.bean.AnnouncementBeanInfo;
import com.bririvio.traffic.bean.BicycleBeanInfo;
import com.bririvio.traffic.bean.BusBeanInfo;
import com.bririvio.traffic.bean.BusChangeBeanInfo;
import com.bririvio.traffic.bean.BusLineBeanInfo;
import com.bririvio.traffic.bean.BusLineListBeanInfo;
import com.bririvio.traffic.bean.BusLineStationBeanInfo;
import com.bririvio.traffic.bean.BusLineidStopidBeanInfo;
import com.bririvio.traffic.bean.BusMutiListBeanInfo;
import com.bririvio.traffic.bean.BusRouteBeanInfo;
import com.bririvio.traffic.bean.CarBeanInfo;
import com.bririvio.traffic.bean.FeedBackBean;
import com.bririvio.traffic.bean.GasBeanInfo;
import com.bririvio.traffic.bean.GuanggaoBeanInfo;
import com.bririvio.traffic.bean.Message_Push;
import com.bririvio.traffic.bean.ParkBeanInfo;
import com.bririvio.traffic.bean.SendBean;
import com.bririvio.traffic.bean.TrafficBeanInfo;
import com.bririvio.traffic.bean.TuijianBeanInfo;
import com.bririvio.traffic.bean.UpdateSqliteBean;
import com.bririvio.traffic.bean.VersionInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class LanbeliaParse {

	/**
	 * Stored by the constructor but not read by any method here.
	 */
	protected Context mContext;

	public LanbeliaParse(Context context) {
		mContext = context;
	}

	/**
	 * 解析交通信息数据
	 * 
	 * @param json
	 *            要解析的数据
	 * @return TrafficBeanInfo实体类
	 * @throws JSONException
	 */
	public TrafficBeanInfo parseTrafficBeanInfo(String json)
			throws JSONException {
		// Invalid text throws here, and the exception reaches the caller unchanged.
		JSONObject jsonObj = new JSONObject(json);
		TrafficBeanInfo bean = new TrafficBeanInfo();
		// This parser serves both the full traffic reply and the traffic update reply from
		// LanbeliaNetLib.
		return bean.parseJSON(jsonObj);
	}
	
	/**获取历史公告
	 * 
	 * @param json
	 * @return AnnouncementBeanInfo
	 * @throws JSONException
	 */
	public AnnouncementBeanInfo parseAnnouncementBeanInfo(String json)
			throws JSONException {
		// Reply to the announcement request, which is sent with appid, start and limit.
		JSONObject jsonObj = new JSONObject(json);
		AnnouncementBeanInfo bean = new AnnouncementBeanInfo();
		return bean.parseJSON(jsonObj);
	}
	
	/**获取公交线路信息
	 * 
	 * @param json
	 * @return BusLineBeanInfo
	 * @throws JSONException
	 */
	public BusLineBeanInfo parseBusLineBeanInfo(String json)
			throws JSONException {
		// Reply to getBusLineRequest, which takes no parameters.
		JSONObject jsonObj = new JSONObject(json);
		BusLineBeanInfo bean = new BusLineBeanInfo();
		return bean.parseJSON(jsonObj);
	}
	
	/**获取公交线路站点信息
	 * 
	 * @param json
	 * @return BusLineStationBeanInfo
	 * @throws JSONException
	 */
	public BusLineStationBeanInfo parseBusLineStationBeanInfo(String json)
			throws JSONException {
		// Reply to getBusStationRequest, which also takes no parameters.
		JSONObject jsonObj = new JSONObject(json);
		BusLineStationBeanInfo bean = new BusLineStationBeanInfo();
		return bean.parseJSON(jsonObj);
	}
	
	/**获取附近公交站点
	 * 
	 * @param json
	 * @return
	 * @throws JSONException
	 */
	public BusBeanInfo parseBusBeanInfo(String json) throws JSONException {
		// Reply to the nearby bus stop request, which uses the same eight position and paging
		// strings as the taxi, bicycle, gas and parking requests.
		JSONObject jsonObj = new JSONObject(json);
		BusBeanInfo bean = new BusBeanInfo();
		return bean.parseJSON(jsonObj);
	}
	
	/**获取版本更新信息
	 * 
	 * @param json
	 * @return
	 * @throws JSONException
	 */
	public VersionInfo parseVersionInfo(String json) throws JSONException {
		// Reply to the version request, which is keyed by appid.
		JSONObject jsonObj = new JSONObject(json);
		VersionInfo bean = new VersionInfo();
		return bean.parseJSON(jsonObj);
	}
	
	/**获取公交线路列表
	 * 
	 * @param json
	 * @return
	 * @throws JSONException
	 */
	public BusLineListBeanInfo parseBusLineListBeanInfo(String json)
			throws JSONException {
		// Reply to the bus line list request, which is sent with one lineidKey.
		JSONObject jsonObj = new JSONObject(json);
		BusLineListBeanInfo bean = new BusLineListBeanInfo();
		return bean.parseJSON(jsonObj);
	}
	
	/**获取出租车信息
	 * 
	 * @param json
	 * @return
	 * @throws JSONException
	 */
	public CarBeanInfo parseCarBeanInfo(String json)
			throws JSONException {
		// Reply to the taxi nearby request. LanbeliaNetLib passes it here without printing it
		// first.
		JSONObject jsonObj = new JSONObject(json);
		CarBeanInfo bean = new CarBeanInfo();
		return bean.parseJSON(jsonObj);
	}
	/**获取自行车信息
	 * 
	 * @param json
	 * @return
	 * @throws JSONException
	 */
	public BicycleBeanInfo parseBicycleBeanInfo(String json)
			throws JSONException {
		// Reply to the bicycle nearby request.
		JSONObject jsonObj = new JSONObject(json);
		BicycleBeanInfo bean = new BicycleBeanInfo();
		return bean.parseJSON(jsonObj);
	}
	
	/**获取加油站信息
	 * 
	 * @param json
	 * @return
	 * @throws JSONException
	 */
	public GasBeanInfo parseGasBeanInfo(String json) throws JSONException {
		// Reply to the gas station nearby request.
		JSONObject jsonObj = new JSONObject(json);
		GasBeanInfo bean = new GasBeanInfo();
		return bean.parseJSON(jsonObj);
	}
	
	/**获取停车点信息
	 * 
	 * @param json
	 * @return
	 * @throws JSONException
	 */
	public ParkBeanInfo parseParkBeanInfo(String json)
			throws JSONException {
		// Reply to the parking nearby request.
		JSONObject jsonObj = new JSONObject(json);
		ParkBeanInfo bean = new ParkBeanInfo();
		return bean.parseJSON(jsonObj);
	}

	/**
	 * 解析提交后返回的json数据
	 * 
	 * @param json
	 *            要解析的数据
	 * @return SendBean实体类
	 * @throws JSONException
	 */
	public SendBean parseSubmit(String json) throws JSONException {
		// Reply to the map report submission, which sends type, position, name, address, cover and
		// userid.
		JSONObject jsonObj = new JSONObject(json);
		SendBean bean = new SendBean();
		return bean.parseJSON(jsonObj);
	}
	
	/**用户反馈问题
	 * 
	 * @param json
	 * @return FeedBackBean
	 * @throws JSONException
	 */
	public FeedBackBean parseFeedBack(String json) throws JSONException {
		// Reply to the feedback request, which carries contact and content.
		JSONObject jsonObj = new JSONObject(json);
		FeedBackBean bean = new FeedBackBean();
		return bean.parseJSON(jsonObj);
	}
	
	/**获取公交路由信息
	 * 
	 * @param json
	 * @return BusRouteBeanInfo 
	 * @throws JSONException
	 */
	public BusRouteBeanInfo parseBusRouteBeanInfo(String json) throws JSONException {
		// Reply to getRouteRequest, which takes no parameters.
		JSONObject jsonObj = new JSONObject(json);
		BusRouteBeanInfo bean = new BusRouteBeanInfo();
		return bean.parseJSON(jsonObj);
	}
	
	/**
	 * Parses the reply to the single-line query built from lineid, stopid and updown.
	 */
	public BusLineidStopidBeanInfo parseBusLineidStopidBeanInfo(String json) throws JSONException {
		JSONObject jsonObj = new JSONObject(json);
		BusLineidStopidBeanInfo bean = new BusLineidStopidBeanInfo();
		return bean.parseJSON(jsonObj);
	}
	
	/**
	 * Parses the reply to LanbeliaNetLib.getMutiBusLineidStopidBeanInfo, which sends its whole query
	 * as one data string.
	 */
	public BusMutiListBeanInfo parseBusMutiListBeanInfo(String json) throws JSONException {
		JSONObject jsonObj = new JSONObject(json);
		BusMutiListBeanInfo bean = new BusMutiListBeanInfo();
		return bean.parseJSON(jsonObj);
	}
	/**
	 * Parses the reply to the request sent with one pid.
	 */
	public GuanggaoBeanInfo parseGuanggaoBeanInfo(String json) throws JSONException {
		JSONObject jsonObj = new JSONObject(json);
		GuanggaoBeanInfo bean = new GuanggaoBeanInfo();
		return bean.parseJSON(jsonObj);
	}
	/**
	 * Parses the reply to the parameterless request that LanbeliaNetLib also writes to Log before
	 * parsing.
	 */
	public TuijianBeanInfo parseTuijianBeanInfo(String json) throws JSONException {
		JSONObject jsonObj = new JSONObject(json);
		TuijianBeanInfo bean = new TuijianBeanInfo();
		return bean.parseJSON(jsonObj);
	}
	/**
	 * Parses the transfer reply for a request built from two names and two latitude and longitude
	 * pairs.
	 */
	public BusChangeBeanInfo parseChangBeanInfo(String json) throws JSONException {
		JSONObject jsonObj = new JSONObject(json);
		BusChangeBeanInfo bean = new BusChangeBeanInfo();
		return bean.parseJSON(jsonObj);
	}
	/*解析推送消息
	 */
	public Message_Push parseMsg_Push(String json) throws JSONException {
		// Reply to the request keyed by id. Its LanbeliaNetLib caller declares TimeoutException
		// rather than HttpException.
		JSONObject jsonObject=new JSONObject (json);
		Message_Push bean =new Message_Push ();
		return bean.parseJSON(jsonObject);
	}
	
	/**
	 * Like every method here, it fails only with JSONException from the constructor or from
	 * whatever parseJSON throws.
	 */
	public UpdateSqliteBean parseUpdateSqlite(String json)throws JSONException{
		JSONObject jsonObject=new JSONObject (json);
		UpdateSqliteBean bean =new UpdateSqliteBean ();
		// Parses the database update reply from LanbeliaNetLib.getUpdateSqliteBean.
		return bean.parseJSON(jsonObject);
	}
}
