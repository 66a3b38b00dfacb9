/*
 * Wraps the app's server API as one Java method per server action. Each network method builds a
 * list of form pairs, starting with an XXTEA-encrypted _secdata block from getSign and an "a" pair
 * that names the action, then passes the list and a target URL to BaseRequest.postRequest and
 * returns the response text. The target is one of the URL fields, or for one action a fixed URL. A
 * LanbeliaRequest must be constructed before any request or direct getSign call, because the
 * constructor fills the static context and preferences fields that getSign reads, and those
 * statics are shared by every instance. Most network methods catch TimeoutException and return an
 * empty string, while IOException still reaches the caller.
 */
package com.lanbelia.network;

import android.content.Context;
import android.text.TextUtils;

import com.bririvio.personal.common.APIProtocol;
import com.bririvio.personal.db.UserInfoSharedPreferences;
import com.bririvio.personal.protocol.XXTEA;
import com.bririvio.traffic.AppContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeoutException;

import org.apache.http.HttpException;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Instances differ only in their own BaseRequest and in the URL strings captured when they are
 * built. The context and preferences are class-wide, so all instances share them.
 */
public class LanbeliaRequest {
	/**
	 * rootUrl is public and not final. TimeUrl is built once when the class loads, so a later
	 * change to rootUrl does not reach it. The instance URLs below are built per object, so they
	 * take whatever rootUrl holds when each LanbeliaRequest is created.
	 */
	public static String rootUrl = APIProtocol.HOST_URL;
	public static String TimeUrl = rootUrl + "/index.php?m=traffic&c=api&a=trainschedule";
	/**
	 * Static, so every instance sees the same value, and each constructor call replaces it with
	 * the context most recently passed in.
	 */
	protected static Context mContext;
	/**
	 * getSign reads this field, and only the constructor sets it. Calling getSign before any
	 * LanbeliaRequest has been built throws a NullPointerException.
	 */
	protected static UserInfoSharedPreferences usp;
	/**
	 * Base URL for the traffic actions: bus lines, stops, routes, bus lists, road state, the
	 * nearby searches, submissions and the offline-database update. The action name travels in the
	 * posted "a" pair, not in this URL; the console lines append "&a=..." only for display.
	 * Version checks, feedback, recommended apps and push messages go to feedBackUrl instead, and
	 * get_ad goes to guanggaoUrl.
	 */
	private final String url = rootUrl + "/index.php?m=traffic&c=api";
	/**
	 * Read only by getChangeRequest, for the get_route action; it differs from url only in the
	 * controller segment.
	 */
	private final String url2 = rootUrl + "/index.php?m=traffic&c=apis";
	
	// 系统接口
	private final String feedBackUrl = rootUrl + "/index.php?m=system&c=api";
	// 广告信息
	private final String guanggaoUrl = rootUrl + "/index.php?m=ad&c=api";

	/**
	 * Performs the actual POST for every network method in this class; each instance creates its
	 * own in the constructor.
	 */
	private BaseRequest baseRequest;

	/**
	 * Building an instance has a class-wide effect. It repoints mContext and usp for every
	 * existing instance and for the static getSign, so the context passed last decides which
	 * preferences the signatures use.
	 */
	public LanbeliaRequest(Context context) {
		// Created before the statics are touched; each instance owns its BaseRequest and never
		// shares it.
		baseRequest = new BaseRequest();
		// Overwrites the shared static field; earlier instances keep working but now read through
		// this context.
		mContext = context;
		// Fetched again on each construction from the current context; getSign reads whichever
		// object this assignment stored last.
		usp = UserInfoSharedPreferences.getInstance(mContext);
	}

	/**
	 * 生成经XXTEA加密的公共参数
	 * 
	 * @param memberid
	 *            用户id，为空时使用已保存的用户id
	 */
	public static String getSign(String memberid) {
		// Starts from the stored member id, and a non-empty argument replaces it. For example,
		// getSign("7") sends _memberid=7, while getSign("") or getSign(null) falls back to
		// usp.getMemberId(). Every caller in this class passes null, so they all send the stored
		// id.
		String _memberid = usp.getMemberId();
		if (!TextUtils.isEmpty(memberid)) {
			_memberid = memberid;
		}
		// Builds one query-style string from device and app fields read from AppContext at call
		// time. The whole string is encrypted at the end, so none of these fields travel as
		// separate form pairs.
		StringBuilder sb = new StringBuilder();
		sb.append("_memberid=").append(_memberid);
		sb.append("&_did=").append(AppContext.mDid);
		sb.append("&_dname=").append(AppContext.mDname);

		// Whole seconds, with the milliseconds dropped by integer division; for example, 12345678
		// ms becomes 12345. It is read on every call, so two signatures made in different seconds
		// differ even for the same user and device.
		long seconds = System.currentTimeMillis() / 1000;
		sb.append("&_requesttime=").append(seconds);
		sb.append("&_language=").append("zh");
		sb.append("&_version=").append(AppContext.mDeviceVersion);
		sb.append("&_appversion=").append(AppContext.mAppVersion);
		sb.append("&_model=").append(AppContext.mModel);

		sb.append("&_devicetoken=").append(AppContext.mDevicetoken);
		sb.append("&_from=").append(AppContext.mFrom);

		sb.append("&_network=").append(AppContext.mNetType);
		// _language, _systemtype and _appid are fixed literals, unlike the other fields, which
		// follow the AppContext statics as they stand at call time.
		sb.append("&_systemtype=").append("android");// android 或者 ios
		sb.append("&_apptype=").append(AppContext.mAppType);
		sb.append("&_appid=").append("3");
		// Returns XXTEA.encrypt64 of the full string. Callers place this value unchanged in the
		// _secdata pair, which comes first in every parameter list below.
		return XXTEA.encrypt64(sb.toString());
	}

	/**
	 * 商户类型广告接口
	 * 
	 * @param pid
	 *            为空时不传
	 */
	public String getAdInfo(String pid) throws IOException, TimeoutException {
		// Posts the same get_ad action to the same guanggaoUrl as getGuanggaoRequest, but leaves
		// the pid pair out when pid is null or empty. It also lets a TimeoutException reach the
		// caller instead of turning it into an empty string.
		ArrayList<NameValuePair> strParams = new ArrayList<NameValuePair>();
		strParams.add(new BasicNameValuePair("_secdata", getSign(null)));
		strParams.add(new BasicNameValuePair("a", "get_ad"));
		if (!TextUtils.isEmpty(pid))
			strParams.add(new BasicNameValuePair("pid", pid));
		return baseRequest.postRequest(strParams, guanggaoUrl);
	}

	public String getPageAdInfo() throws IOException, TimeoutException {
		return "{\"result\": {" + "\"result_code\": \"200\", " + "\"result_msg\": \"\"" + "},"
				+ "\"data\":{" + "\"records_count\": \"20\"," + "\"duration\": \"20\","
				+ "\t\"records\": [{" + "\t\"record_id\": \"1\","
				+ "\"record_image_url\": \"http:\"," + "\"record_gotoUrl\": \"跳转的url\"," + "\t}]" + "\"version\": \"1\"," + "}" + "}";
	}


	public String getMagazines(String rootId, String childId) throws IOException, TimeoutException {
		return "{ \"result\": { \"result_code\": \"200\", \"result_msg\": \"\"  },   \"data\": {\"records\":[{"
				+ "\"magazine_id\": \"1\"," + "\"magazine_name\": \"行天下\"," + "\"image\": \"http://images.rednet.cn/articleimage/2008/12/19/104336990.jpg\"," +
				"\"isFree\": \"true\"," + "\"isNew\": \"true\"" + "},{"
				+ "\"magazine_id\": \"1\"," + "\"magazine_name\": \"行天下\"," + "\"image\": \"http://images.rednet.cn/articleimage/2008/12/19/104336990.jpg\"," + "\"isFree\": \"true\"," + "\"isNew\": \"true\"" + "},{"
				+ "\"magazine_id\": \"1\"," + "\"magazine_name\": \"行天下\"," + "\"image\": \"http://images.rednet.cn/articleimage/2008/12/19/104336990.jpg\"," + "\"isFree\": \"true\"," +
				"\"isNew\": \"true\"" + "},{"
				+ "\"magazine_id\": \"1\"," + "\"magazine_name\": \"行天下\"," + "\"image\": \"http://images.rednet.cn/articleimage/2008/12/19/104336990.jpg\"," + "\"isFree\": \"true\"," +
				"\"isNew\": \"true\"" + "}" + " ]}, "
				+

				"\"version\": \"1\" }}";
	}

	public String getFilters() throws IOException, TimeoutException {
		return "{"
				+ "\"result\":{\"result_code\":\"200\",\"result_msg\":\"\"},"
				+ "\"data\":{\"records\":[{\"candition_id\":\"1\",\"candition_name\":\"行天下\",\"parent_id\":\"0\"},{\"candition_id\":\"2\",\"candition_name\":\"中国国家地理\",\"parent_id\":\"0\"},{\"candition_id\":\"10\",\"candition_name\":\"2010年\",\"parent_id\":\"1\"},"
				+ "{\"candition_id\":\"11\",\"candition_name\":\"2011年\",\"parent_id\":\"1\"},{\"candition_id\":\"12\",\"candition_name\":\"2012年\",\"parent_id\":\"1\"},{\"candition_id\":\"12\",\"candition_name\":\"2012年\",\"parent_id\":\"2\"}"
				+ "],"
				+ "\"version\":\"1\""
				+ "}"
				+ "}}";
	}

	public String getHomeContentInfo() {
		return null;
	}

	/**
	 * 获得公告
	 */
	public String getAnnouncementRequest(String appid, String start, String limit) throws HttpException, IOException {
		// appid, start and limit are added as given, with no emptiness check, so the server
		// receives whatever strings the caller passes.
		ArrayList<NameValuePair> baseParams = new ArrayList<NameValuePair>();
		String action = "announcementlist";
		baseParams.add(new BasicNameValuePair("_secdata", getSign(null)));
		baseParams.add(new BasicNameValuePair("a", action));
		baseParams.add(new BasicNameValuePair("appid", appid));
		baseParams.add(new BasicNameValuePair("start", start));
		baseParams.add(new BasicNameValuePair("limit", limit));
		// Console output of an equivalent GET-style URL. The request itself is a POST of
		// baseParams, so this line has no effect on what is sent.
		System.out.println(url + "&a=" + action + "&appid=" + appid + "&start=" + start + "&limit=" + limit);
		// Stays empty when postRequest times out, so a timeout and an empty server reply look the
		// same to the caller. IOException is not caught here and propagates.
		String result = "";
		try {
			result = baseRequest.postRequest(baseParams, url);
		} catch (TimeoutException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 更新公车线路信息
	 */
	public String getBusLineRequest() throws HttpException, IOException {
		// Sends only the two common pairs, _secdata and the action, with no filter arguments.
		ArrayList<NameValuePair> baseParams = new ArrayList<NameValuePair>();
		String action = "update_bus_line";
		baseParams.add(new BasicNameValuePair("_secdata", getSign(null)));
		baseParams.add(new BasicNameValuePair("a", action));
		System.out.println(url + "&a=" + action);
		String result = "";
		try {
			result = baseRequest.postRequest(baseParams, url);
		} catch (TimeoutException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 更新公车站点信息
	 */
	public String getBusStationRequest() throws HttpException, IOException {
		// Same shape as getBusLineRequest, but with the update_bus_stop action.
		ArrayList<NameValuePair> baseParams = new ArrayList<NameValuePair>();
		String action = "update_bus_stop";
		baseParams.add(new BasicNameValuePair("_secdata", getSign(null)));
		baseParams.add(new BasicNameValuePair("a", action));
		System.out.println(url + "&a=" + action);
		String result = "";
		try {
			result = baseRequest.postRequest(baseParams, url);
		} catch (TimeoutException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 获得路况信息
	 */
	public String getTrafficRequest() throws HttpException, IOException {
		// Only the common pairs are sent. The road-state query takes no arguments, so the result
		// depends on the server and on the identity inside _secdata.
		ArrayList<NameValuePair> baseParams = new ArrayList<NameValuePair>();
		String action = "roadstat";
		baseParams.add(new BasicNameValuePair("_secdata", getSign(null)));
		baseParams.add(new BasicNameValuePair("a", action));
		System.out.println(url + "&a=" + action);
		String result = "";
		try {
			result = baseRequest.postRequest(baseParams, url);
		} catch (TimeoutException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 获取实时状况信息
	 */
	public String getTrafficUpdateRequest() throws HttpException, IOException {
		// Held in a local and not built from rootUrl, so changing rootUrl does not redirect this
		// action. The console line below prints url, not this address.
		String trafficUpdateUrl = "http://admin.traffic.example:88/index.php?m=traffic&c=api";
		ArrayList<NameValuePair> baseParams = new ArrayList<NameValuePair>();
		String action = "update_stat_road";
		baseParams.add(new BasicNameValuePair("_secdata", getSign(null)));
		baseParams.add(new BasicNameValuePair("a", action));
		System.out.println(url + "&a=" + action);
		String result = "";
		try {
			result = baseRequest.postRequest(baseParams, trafficUpdateUrl);
		} catch (TimeoutException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 更新线路-站点对应信息
	 */
	public String getRouteRequest() throws HttpException, IOException {
		// Same two-pair request as the other update actions, with action update_bus_route, posted
		// to url.
		ArrayList<NameValuePair> baseParams = new ArrayList<NameValuePair>();
		String action = "update_bus_route";
		baseParams.add(new BasicNameValuePair("_secdata", getSign(null)));
		baseParams.add(new BasicNameValuePair("a", action));
		System.out.println(url + "&a=" + action);
		String result = "";
		try {
			result = baseRequest.postRequest(baseParams, url);
		} catch (TimeoutException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 某一线路某一站点的公车列表
	 */
	public String getBuslistRequest(String lineid, String stopid, String updown) throws HttpException, IOException {
		// lineid, stopid and updown are forwarded exactly as given, each as its own pair after
		// _secdata and the action.
		ArrayList<NameValuePair> baseParams = new ArrayList<NameValuePair>();
		String action = "get_buslist";
		baseParams.add(new BasicNameValuePair("_secdata", getSign(null)));
		baseParams.add(new BasicNameValuePair("a", action));
		baseParams.add(new BasicNameValuePair("lineid", lineid));
		baseParams.add(new BasicNameValuePair("stopid", stopid));
		baseParams.add(new BasicNameValuePair("updown", updown));
		System.out.println(url + "&a=" + action + "&lineid=" + lineid + "&stopid=" + stopid + "&updown=" + updown);
		String result = "";
		try {
			result = baseRequest.postRequest(baseParams, url);
		} catch (TimeoutException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 多路公车的某一站点的公车列表
	 */
	public String getMutiBuslistRequest(String data) throws HttpException, IOException {
		// data is forwarded as a single string; this method neither builds nor inspects its
		// contents.
		ArrayList<NameValuePair> baseParams = new ArrayList<NameValuePair>();
		String action = "get_muti_buslist";
		baseParams.add(new BasicNameValuePair("_secdata", getSign(null)));
		baseParams.add(new BasicNameValuePair("a", action));
		baseParams.add(new BasicNameValuePair("data", data));
		System.out.println(url + "&a=" + action + "&data=" + data);
		String result = "";
		try {
			result = baseRequest.postRequest(baseParams, url);
		} catch (TimeoutException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 公车查询，根据关键字搜索线路
	 */
	public String getBusLineListRequest(String lineidKey) throws HttpException, IOException {
		// The search key is posted under the parameter name lineid, the same name
		// getBuslistRequest uses for a line id.
		ArrayList<NameValuePair> baseParams = new ArrayList<NameValuePair>();
		String action = "get_linelist";
		baseParams.add(new BasicNameValuePair("_secdata", getSign(null)));
		baseParams.add(new BasicNameValuePair("a", action));
		baseParams.add(new BasicNameValuePair("lineid", lineidKey));
		System.out.println(url + "&a=" + action + "&lineid=" + lineidKey);
		String result = "";
		try {
			result = baseRequest.postRequest(baseParams, url);
		} catch (TimeoutException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 检测版本信息
	 */
	public String getVersionInfo(String appid) throws HttpException, IOException {
		// Posted to feedBackUrl, the system controller, rather than the traffic url.
		ArrayList<NameValuePair> baseParams = new ArrayList<NameValuePair>();
		String action = "check_version";
		baseParams.add(new BasicNameValuePair("_secdata", getSign(null)));
		baseParams.add(new BasicNameValuePair("a", action));
		baseParams.add(new BasicNameValuePair("appid", appid));
		System.out.println(feedBackUrl + "&a=" + action + "&appid=" + appid);
		String result = "";
		try {
			result = baseRequest.postRequest(baseParams, feedBackUrl);
		} catch (TimeoutException e) {
			e.printStackTrace();
		}
		return result;
	}

	// /////////////////////////////////////////////////////周边播报相关接口///////////////////////////////////////////////////////////////////

	/**
	 * 播报附近站点
	 */
	public String getBusStopNearbyRequest(String lat, String lon, String screenlat, String screenlon, String dis, String start, String limit, String type)
			throws HttpException, IOException {
		// All eight arguments are forwarded unchanged, so the caller must turn coordinates,
		// distance and paging values into strings. The console line leaves out type, but the type
		// pair is still posted.
		ArrayList<NameValuePair> baseParams = new ArrayList<NameValuePair>();
		String action = "get_stop_nearby";
		baseParams.add(new BasicNameValuePair("_secdata", getSign(null)));
		baseParams.add(new BasicNameValuePair("a", action));
		baseParams.add(new BasicNameValuePair("lat", lat));
		baseParams.add(new BasicNameValuePair("lon", lon));
		baseParams.add(new BasicNameValuePair("screenlat", screenlat));
		baseParams.add(new BasicNameValuePair("screenlon", screenlon));
		baseParams.add(new BasicNameValuePair("dis", dis));
		baseParams.add(new BasicNameValuePair("start", start));
		baseParams.add(new BasicNameValuePair("limit", limit));
		baseParams.add(new BasicNameValuePair("type", type));
		System.out.println(url + "&a=" + action + "&lat=" + lat + "&lon=" + lon + "&screenlat=" + screenlat + "&screenlon=" + screenlon + "&dis=" + dis + "&start=" + start + "&limit=" + limit);
		String result = "";
		try {
			result = baseRequest.postRequest(baseParams, url);
		} catch (TimeoutException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 播报空车
	 */
	public String getTaxiNearbyRequest(String lat, String lon, String screenlat, String screenlon, String dis, String start, String limit, String type) throws HttpException, IOException {
		// Same parameter names and order as getBusStopNearbyRequest, but posted with action
		// get_emptytaxi_nearby.
		ArrayList<NameValuePair> baseParams = new ArrayList<NameValuePair>();
		String action = "get_emptytaxi_nearby";
		baseParams.add(new BasicNameValuePair("_secdata", getSign(null)));
		baseParams.add(new BasicNameValuePair("a", action));
		baseParams.add(new BasicNameValuePair("lat", lat));
		baseParams.add(new BasicNameValuePair("lon", lon));
		baseParams.add(new BasicNameValuePair("screenlat", screenlat));
		baseParams.add(new BasicNameValuePair("screenlon", screenlon));
		baseParams.add(new BasicNameValuePair("dis", dis));
		baseParams.add(new BasicNameValuePair("start", start));
		baseParams.add(new BasicNameValuePair("limit", limit));
		// The posted type is the literal "1" whatever the type argument holds; the argument
		// appears only in the console line.
		baseParams.add(new BasicNameValuePair("type", "1"));
		System.out.println(url + "&a=" + action + "&lat=" + lat + "&screenlat=" + screenlat + "&screenlon=" + screenlon + "&lon=" + lon + "&dis=" + dis + "&start=" + start + "&limit=" + limit+ "&type=" + type);
		String result = "";
		try {
			result = baseRequest.postRequest(baseParams, url);
		} catch (TimeoutException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 播报自行车
	 */
	public String getBicycleNearbyRequest(String lat, String lon, String screenlat, String screenlon, String dis, String start, String limit, String type) throws HttpException,
			IOException {
		// Takes the same eight arguments in the same order as getBusStopNearbyRequest, with action
		// get_bicycle_nearby; type is posted as given.
		ArrayList<NameValuePair> baseParams = new ArrayList<NameValuePair>();
		String action = "get_bicycle_nearby";
		baseParams.add(new BasicNameValuePair("_secdata", getSign(null)));
		baseParams.add(new BasicNameValuePair("a", action));
		baseParams.add(new BasicNameValuePair("lat", lat));
		baseParams.add(new BasicNameValuePair("lon", lon));
		baseParams.add(new BasicNameValuePair("screenlat", screenlat));
		baseParams.add(new BasicNameValuePair("screenlon", screenlon));
		baseParams.add(new BasicNameValuePair("dis", dis));
		baseParams.add(new BasicNameValuePair("start", start));
		baseParams.add(new BasicNameValuePair("limit", limit));
		baseParams.add(new BasicNameValuePair("type", type));
		System.out.println(url + "&a=" + action + "&lat=" + lat + "&lon=" + lon + "&screenlat=" + screenlat + "&screenlon=" + screenlon + "&dis=" + dis + "&start=" + start + "&limit=" + limit);
		String result = "";
		try {
			result = baseRequest.postRequest(baseParams, url);
		} catch (TimeoutException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Uses the same action as the eight-argument overload but sends no lat, lon or type pairs and
	 * prints nothing. The server receives only the screen position, distance and paging values.
	 */
	public String getBicycleNearbyRequest(String screenlat, String screenlon, String dis, String start, String limit) throws HttpException, IOException {
		ArrayList<NameValuePair> baseParams = new ArrayList<NameValuePair>();
		String action = "get_bicycle_nearby";
		baseParams.add(new BasicNameValuePair("_secdata", getSign(null)));
		baseParams.add(new BasicNameValuePair("a", action));
		baseParams.add(new BasicNameValuePair("screenlat", screenlat));
		baseParams.add(new BasicNameValuePair("screenlon", screenlon));
		baseParams.add(new BasicNameValuePair("dis", dis));
		baseParams.add(new BasicNameValuePair("start", start));
		baseParams.add(new BasicNameValuePair("limit", limit));
		String result = "";
		try {
			result = baseRequest.postRequest(baseParams, url);
		} catch (TimeoutException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 播报加油站
	 */
	public String getGasNearbyRequest(String lat, String lon, String screenlat, String screenlon, String dis, String start, String limit, String type) throws HttpException, IOException {
		// Same eight forwarded values as the other nearby searches, with action get_gas_nearby; a
		// timeout again yields an empty string.
		ArrayList<NameValuePair> baseParams = new ArrayList<NameValuePair>();
		String action = "get_gas_nearby";
		baseParams.add(new BasicNameValuePair("_secdata", getSign(null)));
		baseParams.add(new BasicNameValuePair("a", action));
		baseParams.add(new BasicNameValuePair("lat", lat));
		baseParams.add(new BasicNameValuePair("lon", lon));
		baseParams.add(new BasicNameValuePair("screenlat", screenlat));
		baseParams.add(new BasicNameValuePair("screenlon", screenlon));
		baseParams.add(new BasicNameValuePair("dis", dis));
		baseParams.add(new BasicNameValuePair("start", start));
		baseParams.add(new BasicNameValuePair("limit", limit));
		baseParams.add(new BasicNameValuePair("type", type));
		System.out.println(url + "&a=" + action + "&lat=" + lat + "&lon=" + lon + "&screenlat=" + screenlat + "&screenlon=" + screenlon + "&dis=" + dis + "&start=" + start + "&limit=" + limit);
		String result = "";
		try {
			result = baseRequest.postRequest(baseParams, url);
		} catch (TimeoutException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 播报停车场
	 */
	public String getParkNearbyRequest(String lat, String lon, String screenlat, String screenlon, String dis, String start, String limit, String type) throws HttpException, IOException {
		// Same parameter layout as getGasNearbyRequest, differing only in the get_parking_nearby
		// action name.
		ArrayList<NameValuePair> baseParams = new ArrayList<NameValuePair>();
		String action = "get_parking_nearby";
		baseParams.add(new BasicNameValuePair("_secdata", getSign(null)));
		baseParams.add(new BasicNameValuePair("a", action));
		baseParams.add(new BasicNameValuePair("lat", lat));
		baseParams.add(new BasicNameValuePair("lon", lon));
		baseParams.add(new BasicNameValuePair("screenlat", screenlat));
		baseParams.add(new BasicNameValuePair("screenlon", screenlon));
		baseParams.add(new BasicNameValuePair("dis", dis));
		baseParams.add(new BasicNameValuePair("start", start));
		baseParams.add(new BasicNameValuePair("limit", limit));
		baseParams.add(new BasicNameValuePair("type", type));
		System.out.println(url + "&a=" + action + "&lat=" + lat + "&lon=" + lon + "&screenlat=" + screenlat + "&screenlon=" + screenlon + "&dis=" + dis + "&start=" + start + "&limit=" + limit);
		String result = "";
		try {
			result = baseRequest.postRequest(baseParams, url);
		} catch (TimeoutException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 提交路况信息
	 */
	public String getSubmitRequest(String type, String lat, String lon, String name, String address, String cover, String userid) throws HttpException, IOException {
		// userid is sent as its own pair and does not change the _memberid inside _secdata. That
		// value still comes from the stored id, because getSign is called with null.
		ArrayList<NameValuePair> baseParams = new ArrayList<NameValuePair>();
		String action = "submit";
		baseParams.add(new BasicNameValuePair("_secdata", getSign(null)));
		baseParams.add(new BasicNameValuePair("a", action));
		baseParams.add(new BasicNameValuePair("type", type));
		baseParams.add(new BasicNameValuePair("lat", lat));
		baseParams.add(new BasicNameValuePair("lon", lon));
		baseParams.add(new BasicNameValuePair("name", name));
		baseParams.add(new BasicNameValuePair("address", address));
		baseParams.add(new BasicNameValuePair("cover", cover));
		baseParams.add(new BasicNameValuePair("userid", userid));
		System.out.println(url + "&a=" + action + "&type=" + type + "&lat=" + lat + "&lon=" + lon + "&name=" + name + "&address=" + address + "&cover=" + cover + "&userid=" + userid);
		String result = "";
		try {
			result = baseRequest.postRequest(baseParams, url);
		} catch (TimeoutException e) {
			e.printStackTrace();
		}
		return result;
	}

	// /////////////////////////////////////////////////////意见反馈接口///////////////////////////////////////////////////////////////////

	/**
	 * 意见反馈
	 */
	public String getFeedBackRequest(String contact, String content) throws HttpException, IOException {
		// contact and content are posted to feedBackUrl as given, after the common pairs.
		ArrayList<NameValuePair> baseParams = new ArrayList<NameValuePair>();
		String action = "feedback";
		baseParams.add(new BasicNameValuePair("_secdata", getSign(null)));
		baseParams.add(new BasicNameValuePair("a", action));
		baseParams.add(new BasicNameValuePair("contact", contact));
		baseParams.add(new BasicNameValuePair("content", content));
		System.out.println(feedBackUrl + "&a=" + action + "&title=" + contact + "&content=" + content);
		String result = "";
		try {
			result = baseRequest.postRequest(baseParams, feedBackUrl);
		} catch (TimeoutException e) {
			e.printStackTrace();
		}
		return result;
	}

	// //////////////////////////////////////////////////广告信息接口////////////////////////////////////////////////////////////////////

	/**
	 * 根据广告标识获取广告信息
	 */
	public String getGuanggaoRequest(String pid) throws HttpException, IOException {
		// Always adds a pid pair, even for a null or empty pid, and returns an empty string on
		// timeout; getAdInfo handles both cases differently.
		ArrayList<NameValuePair> baseParams = new ArrayList<NameValuePair>();
		String action = "get_ad";
		baseParams.add(new BasicNameValuePair("_secdata", getSign(null)));
		baseParams.add(new BasicNameValuePair("a", action));
		baseParams.add(new BasicNameValuePair("pid", pid));
		System.out.println(guanggaoUrl + "&a=" + action + "&pid=" + pid);
		String result = "";
		try {
			result = baseRequest.postRequest(baseParams, guanggaoUrl);
		} catch (TimeoutException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 推荐应用接口
	 */
	public String getTuijianRequest() throws HttpException, IOException {
		// Sends only the common pairs to feedBackUrl; the recommended-app list depends on the
		// server alone.
		ArrayList<NameValuePair> baseParams = new ArrayList<NameValuePair>();
		String action = "recommand_app";
		baseParams.add(new BasicNameValuePair("_secdata", getSign(null)));
		baseParams.add(new BasicNameValuePair("a", action));
		System.out.println(feedBackUrl + "&a=" + action);
		String result = "";
		try {
			result = baseRequest.postRequest(baseParams, feedBackUrl);
		} catch (TimeoutException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 实时换乘
	 */
	public String getChangeRequest(String from_name, String to_name, String from_lat, String from_lon, String to_lat, String to_lon) throws HttpException, IOException {
		// The only method that posts to url2. Both endpoints' names and coordinates are forwarded
		// unchanged, in the order from_name, to_name, from_lat, from_lon, to_lat, to_lon.
		ArrayList<NameValuePair> baseParams = new ArrayList<NameValuePair>();
		String action = "get_route";
		baseParams.add(new BasicNameValuePair("_secdata", getSign(null)));
		baseParams.add(new BasicNameValuePair("a", action));
		baseParams.add(new BasicNameValuePair("from_name", from_name));
		baseParams.add(new BasicNameValuePair("to_name", to_name));
		baseParams.add(new BasicNameValuePair("from_lat", from_lat));
		baseParams.add(new BasicNameValuePair("from_lon", from_lon));
		baseParams.add(new BasicNameValuePair("to_lat", to_lat));
		baseParams.add(new BasicNameValuePair("to_lon", to_lon));
		System.out.println(url2 + "&a=" + action + "&from_name=" + from_name + "&to_name=" + to_name + "&from_lat=" + from_lat + "&from_lon=" + from_lon + "&to_lat=" + to_lat + "&to_lon="
				+ to_lon);
		String result = "";
		try {
			result = baseRequest.postRequest(baseParams, url2);
		} catch (TimeoutException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Like getAdInfo, this omits id when it is null or empty and does not catch TimeoutException.
	 * The console line still appends "&id=", which prints "null" for a null id even though no id
	 * pair was posted.
	 */
	public String getMsg_Push(String id) throws IOException, TimeoutException {
		ArrayList<NameValuePair> baseParams = new ArrayList<NameValuePair>();
		String action = "get_push";
		baseParams.add(new BasicNameValuePair("_secdata", getSign(null)));
		baseParams.add(new BasicNameValuePair("a", action));
		if (!TextUtils.isEmpty(id)) {
			baseParams.add(new BasicNameValuePair("id", id));
		}
		System.out.println("get_push------" + feedBackUrl + "&a=" + action + "&id=" + id);
		return baseRequest.postRequest(baseParams, feedBackUrl);
	}

	/**
	 * 更新sqlite离线路况数据库
	 */
	public String getUpdateSqlite() throws IOException, TimeoutException {
		// Sends only the common pairs and propagates TimeoutException instead of returning an
		// empty string. It returns the raw response text and does not itself touch any database.
		ArrayList<NameValuePair> baseParams = new ArrayList<NameValuePair>();
		String action = "update_traffic_sqlite";
		baseParams.add(new BasicNameValuePair("_secdata", getSign(null)));
		baseParams.add(new BasicNameValuePair("a", action));

		return baseRequest.postRequest(baseParams, url);
	}

}
