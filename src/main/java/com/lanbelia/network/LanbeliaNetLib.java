package com.lanbelia.network;

import android.content.Context;

import com.bririvio.personal.util.Log;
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

import java.io.IOException;
import java.util.concurrent.TimeoutException;

import org.apache.http.HttpException;
import org.json.JSONException;

/**
 * Pairs LanbeliaRequest with LanbeliaParse. Each method takes the response text from one request
 * method and passes it to the matching parse method, all on the calling thread.
 */
public class LanbeliaNetLib {

	/**
	 * The single shared instance, created by the first getInstance call.
	 */
	private static LanbeliaNetLib mLib;

	protected Context mContext;

	protected LanbeliaRequest mRequest;

	protected LanbeliaParse mParse;

	private LanbeliaNetLib(Context context) {
		mRequest = new LanbeliaRequest(context);
		mParse = new LanbeliaParse(context);
		mContext = context;
	}

	/**
	 * Synchronized, so concurrent first calls still build only one instance. The context from the
	 * first call is kept for the life of the process and later contexts are ignored. Passing an
	 * application context avoids holding on to an activity.
	 */
	public synchronized static LanbeliaNetLib getInstance(Context context) {
		if (mLib == null) {
			mLib = new LanbeliaNetLib(context);
		}
		return mLib;
	}

	/**获取公交线路列表
	 * 
	 * @return BusLineListBeanInfo
	 * @throws HttpException
	 * @throws IOException
	 * @throws JSONException
	 */
	public BusLineListBeanInfo getBusLineListBeanInfo(String lineidKey)
			throws HttpException, IOException, JSONException {
		// Nothing is caught here. A JSONException from malformed text, and any exception from the
		// request, reaches the caller unchanged.
		String json = mRequest.getBusLineListRequest(lineidKey);
		// The raw response is printed to standard output on every call, as in most methods below.
		System.out.println("json-----BusLineListBeanInfo-----------" + json);
		return mParse.parseBusLineListBeanInfo(json);
	}
	/**获取附近公交站点
	 * 
	 * @param lat
	 * @param lon
	 * @param screenlat
	 * @param screenlon
	 * @param dis
	 * @param start
	 * @param limit
	 * @param type
	 * @return
	 * @throws HttpException
	 * @throws IOException
	 * @throws JSONException
	 */
	public BusBeanInfo getBusBeanInfo(String lat, String lon,
			String screenlat, String screenlon, String dis,
			String start, String limit, String type) throws HttpException, IOException,
			JSONException {
		// All eight arguments are passed in the same order as strings. No number parsing or range
		// checking happens at this level.
		String json = mRequest.getBusStopNearbyRequest(lat, lon, screenlat, screenlon, dis,
				start, limit, type);
		System.out.println("json-----getBusBeanInfo-----------" + json);
		return mParse.parseBusBeanInfo(json);
	}
	/**获取版本更新信息
	 * 
	 * @param appid
	 * @return VersionInfo
	 * @throws HttpException
	 * @throws IOException
	 * @throws JSONException
	 */
	public VersionInfo getVerSionInfo(String appid) throws HttpException,
			IOException, JSONException {
		String json = mRequest.getVersionInfo(appid);
		
		System.out.println("json-----getVerSionInfo-----------" + json);
		return mParse.parseVersionInfo(json);
	}
	/**获取实时打车信息
	 * 
	 * @param lat
	 * @param lon
	 * @param screenlat
	 * @param screenlon
	 * @param dis
	 * @param start
	 * @param limit
	 * @param type
	 * @return
	 * @throws HttpException
	 * @throws IOException
	 * @throws JSONException
	 */
	public CarBeanInfo getCarBeanInfo(String lat, String lon,
			String screenlat, String screenlon, String dis,
			String start, String limit, String type) throws HttpException,
			IOException, JSONException {
		// Unlike the other methods, this one and getBusRouteBeanInfo do not print the response.
		String json = mRequest.getTaxiNearbyRequest(lat, lon, screenlat, screenlon, dis,
				start, limit, type);
		return mParse.parseCarBeanInfo(json);
	}
	
	/**获取实时单车信息
	 * 
	 * @param lat
	 * @param lon
	 * @param screenlat
	 * @param screenlon
	 * @param dis
	 * @param start
	 * @param limit
	 * @param type
	 * @return
	 * @throws HttpException
	 * @throws IOException
	 * @throws JSONException
	 */
	public BicycleBeanInfo getBicycleBeanInfo(String lat, String lon,
			String screenlat, String screenlon, String dis,
			String start, String limit, String type) throws HttpException,
			IOException, JSONException {
		String json = mRequest.getBicycleNearbyRequest(lat, lon, screenlat, screenlon, dis,
				start, limit, type);
		System.out.println("json-----getBicycleBeanInfo-----------" + json);
		return mParse.parseBicycleBeanInfo(json);
	}
	/**获取实时加油站信息
	 * 
	 * @param lat
	 * @param lon
	 * @param screenlat
	 * @param screenlon
	 * @param dis
	 * @param start
	 * @param limit
	 * @param type
	 * @return
	 * @throws HttpException
	 * @throws IOException
	 * @throws JSONException
	 */
	public GasBeanInfo getGasBeanInfo(String lat, String lon,
			String screenlat, String screenlon, String dis,
			String start, String limit, String type) throws HttpException, IOException,
			JSONException {
		String json = mRequest.getGasNearbyRequest(lat, lon, screenlat, screenlon, dis,
				start, limit, type);
		System.out.println("json-----getGasBeanInfo-----------" + json);
		return mParse.parseGasBeanInfo(json);
	}
	/**获取实时停车信息
	 * 
	 * @param lat
	 * @param lon
	 * @param screenlat
	 * @param screenlon
	 * @param dis
	 * @param start
	 * @param limit
	 * @param type
	 * @return
	 * @throws HttpException
	 * @throws IOException
	 * @throws JSONException
	 */
	public ParkBeanInfo getParkBeanInfo(String lat, String lon,
			String screenlat, String screenlon, String dis,
			String start, String limit, String type) throws HttpException,
			IOException, JSONException {
		String json = mRequest.getParkNearbyRequest(lat, lon, screenlat, screenlon, dis,
				start, limit, type);
		System.out.println("json-----getParkNearbyRequest-----------" + json);
		return mParse.parseParkBeanInfo(json);
	}
	
	/**地图异常数据上报
	 * 
	 * @param type 上报类型
	 * @param lat 纬度
	 * @param lon 经度
	 * @param name	名称
	 * @param address 地址
	 * @param cover 覆盖物
	 * @param userid 用户ID
	 * @return SendBean
	 * @throws HttpException
	 * @throws IOException
	 * @throws JSONException
	 */
	public SendBean getSubmit(String type, String lat, String lon, String name,
			String address, String cover, String userid) throws HttpException,
			IOException, JSONException {
		// The arguments go to getSubmitRequest unchanged, and the returned SendBean is parsed from
		// its reply.
		String json = mRequest.getSubmitRequest(type, lat, lon, name, address,
				cover, userid);
		System.out.println("json-----getSubmit-----------" + json);
		return mParse.parseSubmit(json);
	}
	
	/**获取公告信息
	 * 
	 * @param appid 公告APPID
	 * @param start 起始ID
	 * @param limit 公告条目
	 * @return AnnouncementBeanInfo
	 * @throws HttpException
	 * @throws IOException
	 * @throws JSONException
	 */
	public AnnouncementBeanInfo getAnnouncementBeanInfo(String appid,
			String start, String limit) throws HttpException, IOException,
			JSONException {
		// start and limit are passed as given; this method does no paging of its own.
		String json = mRequest.getAnnouncementRequest(appid, start, limit);
		System.out.println("json-----getAnnouncementBeanInfo-----------" + json);
		return mParse.parseAnnouncementBeanInfo(json);
	}
	
	/**获取实时路况的数据
	 * 
	 * @throws HttpException
	 * @throws IOException
	 * @throws JSONException
	 */
	public TrafficBeanInfo getTrafficBeanInfo() throws HttpException,
			IOException, JSONException {
		String json = mRequest.getTrafficRequest();
		System.out.println("json-----getTrafficBeanInfo-----------" + json);
		return mParse.parseTrafficBeanInfo(json);
	}
	
	public TrafficBeanInfo getTrafficUpdateBeanInfo() throws HttpException,
			IOException, JSONException {
		// This uses a different request but the same parser as getTrafficBeanInfo, so both replies
		// must fit the TrafficBeanInfo layout.
		String json = mRequest.getTrafficUpdateRequest();
		System.out.println("json-----getTrafficUpdateBeanInfo-----------" + json);
		return mParse.parseTrafficBeanInfo(json);
	}
	/**用户反馈问题
	 * 
	 * @param contact 用户联系方式
	 * @param content 用户反馈内容
	 * @return FeedBackBean
	 * @throws HttpException
	 * @throws IOException
	 * @throws JSONException
	 */
	public FeedBackBean getFeedBack(String contact,String content) throws HttpException,
				IOException, JSONException {
		String json = mRequest.getFeedBackRequest(contact,content);
		System.out.println("json-----getFeedBack-----------" + json);
		return mParse.parseFeedBack(json);
	}

	/**获取公交线路站点
	 * 
	 * @return BusLineStationBeanInfo
	 * @throws HttpException
	 * @throws IOException
	 * @throws JSONException
	 */
	public BusLineStationBeanInfo getBusLineStationBeanInfo() throws HttpException,
			IOException, JSONException {
		String json = mRequest.getBusStationRequest();
		System.out.println("json-----BusLineStationBeanInfo-----------" + json);
		return mParse.parseBusLineStationBeanInfo(json);
	}
	
	/**获取公交线路信息
	 * 
	 * @return BusLineBeanInfo
	 * @throws HttpException
	 * @throws IOException
	 * @throws JSONException
	 */
	public BusLineBeanInfo getBusLineBeanInfo() throws HttpException,
			IOException, JSONException {
		String json = mRequest.getBusLineRequest();
		System.out.println("json-getBusLineBeanInfo-----" + json);
		return mParse.parseBusLineBeanInfo(json);
	}
	
	/**获取公交线路路由信息
	 * 
	 * @return BusRouteBeanInfo
	 * @throws HttpException
	 * @throws IOException
	 * @throws JSONException
	 */
	public BusRouteBeanInfo getBusRouteBeanInfo() throws HttpException, IOException,
			JSONException {
		String json = mRequest.getRouteRequest();
		
		return mParse.parseBusRouteBeanInfo(json);
	}
	
	/**获取实时公交站点信息
	 * 
	 * @param lineid
	 * @param stopid 
	 * @param updown
	 * @return BusLineidStopidBeanInfo
	 * @throws HttpException
	 * @throws IOException
	 * @throws JSONException
	 */
	public BusLineidStopidBeanInfo getBusLineidStopidBeanInfo(String lineid,
			String stopid, String updown) throws HttpException,
			IOException, JSONException {
		// updown is passed as given. Its accepted values are decided on the request side.
		String json = mRequest.getBuslistRequest(lineid, stopid, updown);
		System.out.println("json-----getBusLineidStopidBeanInfo---" + json);
		return mParse.parseBusLineidStopidBeanInfo(json);
	}
	/**获取实时公交站点信息
	 * 
	 * @param data
	 * @return
	 * @throws HttpException
	 * @throws IOException
	 * @throws JSONException
	 */
	public BusMutiListBeanInfo getMutiBusLineidStopidBeanInfo(String data) throws HttpException,
			IOException, JSONException {
		// data is passed unchanged as a single string.
		String json = mRequest.getMutiBuslistRequest(data);
		System.out.println("json-----getMutiBusLineidStopidBeanInfo---" + json);
		return mParse.parseBusMutiListBeanInfo(json);
	}
	/**获取广告
	 * 
	 * @param pid
	 * @return GuanggaoBeanInfo
	 * @throws HttpException
	 * @throws IOException
	 * @throws JSONException
	 */
	public GuanggaoBeanInfo getGuanggaoBeanInfo(String pid) throws HttpException,
			IOException, JSONException {
		String json = mRequest.getGuanggaoRequest(pid);
		System.out.println("json-----getGuanggaoBeanInfo-----------" + json);
		return mParse.parseGuanggaoBeanInfo(json);
	}
	/**获取推荐信息
	 * 
	 * @return TuijianBeanInfo
	 * @throws HttpException
	 * @throws IOException
	 * @throws JSONException
	 */
	public TuijianBeanInfo getTuijianBeanInfo() throws HttpException,
			IOException, JSONException {
		String json = mRequest.getTuijianRequest();
		// This reply is logged twice, once through Log under the DCL tag and once to standard
		// output.
		Log.i("DCL", "getTuijianBeanInfo: "+json);
		System.out.println("json-----getTuijianBeanInfo-----------" + json);
		return mParse.parseTuijianBeanInfo(json);
	}
	/**提供公交换乘信息
	 * 
	 * @param from_name 起点名称
	 * @param to_name	目的地名称
	 * @param from_lat 起点纬度
	 * @param from_lon 起点经度
	 * @param to_lat 目的地纬度
	 * @param to_lon 目的地经度
	 * @return BusChangeBeanInfo
	 * @throws HttpException
	 * @throws IOException
	 * @throws JSONException
	 */
	public BusChangeBeanInfo getChangBeanInfo(String from_name,String to_name,
			String from_lat,String from_lon,String to_lat,String to_lon ) throws HttpException,
			IOException, JSONException {
		// The names and coordinates for both ends are passed unchanged and in this order.
		String json = mRequest.getChangeRequest(from_name, to_name, from_lat, from_lon, to_lat, to_lon);
		System.out.println("json-----getChangBeanInfo-----------" + json);
		return mParse.parseChangBeanInfo(json);
	}
	/**提供交通信息推送
	 * 
	 * @param id 交通信息ID
	 * @return Message_Push
	 * @throws IOException
	 * @throws TimeoutException
	 * @throws JSONException
	 */
	public Message_Push getMsg_Push(String id) throws  IOException, TimeoutException, JSONException{
		
		// This method and getUpdateSqliteBean declare TimeoutException instead of HttpException,
		// matching the request methods they call. Callers therefore catch a different set of
		// exceptions here.
		String json = mRequest.getMsg_Push(id);
		System.out.println("json-----getMsg_Push-----------" + json);
		return mParse.parseMsg_Push(json);
		
	}
	/**获取数据库更新信息
	 * 
	 * @return UpdateSqliteBean
	 * @throws IOException
	 * @throws TimeoutException
	 * @throws JSONException
	 */
	public UpdateSqliteBean getUpdateSqliteBean() throws IOException, TimeoutException,JSONException{
		
		String json=mRequest.getUpdateSqlite();
		System.out.println("json-----getUpdateSqliteBean-----------" + json);
		return mParse.parseUpdateSqlite(json);
		
	}
}
