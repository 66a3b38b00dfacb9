/*
 * Reads the bus line, station and route JSON files saved on the device, parses each with the
 * shared LanbeliaParse instance and filters the results in memory. The three no-argument loaders
 * (getBusLine, getBusStation and getBusRoute with only a Context) read and parse the whole file on
 * every call. Every other method calls one of them and keeps only the matching entries. Those
 * wrappers catch JSONException, print it and return an empty list instead of throwing. The static
 * fileManager and mParse are shared by all callers and created lazily, so no instance has to be
 * built first.
 */
package com.lanbelia.db;

import android.content.Context;

import com.lanbelia.network.LanbeliaParse;
import com.bririvio.traffic.bean.BusLineBean;
import com.bririvio.traffic.bean.BusLineBeanInfo;
import com.bririvio.traffic.bean.BusLineStationBean;
import com.bririvio.traffic.bean.BusLineStationBeanInfo;
import com.bririvio.traffic.bean.BusRouteBean;
import com.bririvio.traffic.bean.BusRouteBeanInfo;

import java.util.ArrayList;

import org.json.JSONException;

public class FileDataUtil {

	/**
	 * Shared by every static method; the constructor replaces it, and each loader creates it if it
	 * is still null.
	 */
	static LocalFileManager fileManager;
	/**
	 * Parser for the three file formats; it needs a Context, so it is built from whichever
	 * caller's Context finds it null if the constructor has not run.
	 */
	protected static LanbeliaParse mParse;
	
	/**
	 * Lines whose name contains either of these two strings are left out of getBusLine, and so of
	 * every line lookup built on it.
	 */
	static String guolvText1 = "学生";
	static String guolvText2 = "旅游";
	
	/**
	 * Replaces both shared statics, so from then on all static methods use the objects made here.
	 */
	public FileDataUtil(Context mContext) {
		fileManager = new LocalFileManager();
		mParse = new LanbeliaParse(mContext);
	}

	/**
	 * 获取所有公交路线
	 * @param mContext
	 * @return
	 * @throws JSONException
	 */
	public static ArrayList<BusLineBean> getBusLine(Context mContext)
			throws JSONException {
		
		// Lazy set-up lets the static methods run without the constructor having been called.
		if (fileManager == null) {
			fileManager = new LocalFileManager();
		}
		if (mParse == null) {
			mParse = new LanbeliaParse(mContext);
		}
		
		ArrayList<BusLineBean> result = new ArrayList<BusLineBean>();
		// Reads the whole file as one string; LocalFileManager gives an empty string when the file
		// is missing or a read fails.
		String json = fileManager.getFile(mContext, LocalFileManager.BUS_LINE_FILE_NAME);
		BusLineBeanInfo busLineBeanInfo = mParse.parseBusLineBeanInfo(json);
		// A null parse result yields an empty list rather than null, so callers can iterate
		// without a null check.
		if (busLineBeanInfo != null) {
			for (int i = 0; i < busLineBeanInfo.data.size(); i++) {
				// A line whose name contains either filter string is skipped and never printed;
				// each other line is copied and its name printed to standard output.
				if(busLineBeanInfo.data.get(i).name.contains(guolvText1)||busLineBeanInfo.data.get(i).name.contains(guolvText2)){
					
				}else{
					result.add(busLineBeanInfo.data.get(i));
					System.out.println("busLineBeanInfo.data.get(i)="
							+ busLineBeanInfo.data.get(i).name);
				}
			}
			return result;
		} else {
			return result;
		}
	}
	
	/**
	 * 根据路线名称来获取公交路线
	 * @param mContext
	 * @param name
	 * @return
	 */
	public static ArrayList<BusLineBean> getBusLine(Context mContext, String name){
		// Created before the try so the catch can return it empty.
		ArrayList<BusLineBean> result = new ArrayList<BusLineBean>();
		try {
			// Reloads and reparses the line file on each call.
			ArrayList<BusLineBean> busLineBeanList = FileDataUtil.getBusLine(mContext);
			if (busLineBeanList != null) {
				for (int i = 0; i < busLineBeanList.size(); i++) {
					// Substring match, so an empty name returns every unfiltered line.
					if (busLineBeanList.get(i).name.contains(name)) {
						result.add(busLineBeanList.get(i));
					}
				}
				return result;
			} else {
				return result;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return result;
		}
		
	}
	
	public static ArrayList<BusLineBean> getBusLineByLineid(Context mContext, String lineid){
		ArrayList<BusLineBean> result = new ArrayList<BusLineBean>();
		try {
			// Searches only the filtered list, so a line dropped by the name filter cannot be
			// found by its lineid either.
			ArrayList<BusLineBean> busLineBeanList = FileDataUtil.getBusLine(mContext);
			if (busLineBeanList != null) {
				for (int i = 0; i < busLineBeanList.size(); i++) {
					// Exact match, as in getBusRouteByLineid; "1" does not match "12".
					if (busLineBeanList.get(i).lineid.equals(lineid)) {
						result.add(busLineBeanList.get(i));
					}
				}
				return result;
			} else {
				return result;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return result;
		}
		
	}
	
	/**
	 * 获取所有站点信息
	 * @param mContext
	 * @return
	 * @throws JSONException
	 */
	public static ArrayList<BusLineStationBean> getBusStation(Context mContext)
			throws JSONException {
		
		if (fileManager == null) {
			fileManager = new LocalFileManager();
		}
		if (mParse == null) {
			mParse = new LanbeliaParse(mContext);
		}
		
		ArrayList<BusLineStationBean> result = new ArrayList<BusLineStationBean>();
		String json = fileManager.getFile(mContext,LocalFileManager.BUS_STATION_FILE_NAME);
		BusLineStationBeanInfo busStationBeanInfo = mParse.parseBusLineStationBeanInfo(json);
		if (busStationBeanInfo != null) {
			for (int i = 0; i < busStationBeanInfo.data.size(); i++) {
				// Stations are copied without any name filter, unlike lines.
				result.add(busStationBeanInfo.data.get(i));
				System.out.println("busLineBeanInfo.data.get(i)="
						+ busStationBeanInfo.data.get(i).name);
			}
			return result;
		} else {
			return result;
		}
	}
	
	/**
	 * 根据名称模糊查询站点信息
	 * @param mContext
	 * @param name
	 * @return
	 */
	public static ArrayList<BusLineStationBean> getBusStation(Context mContext, String name){
		ArrayList<BusLineStationBean> result = new ArrayList<BusLineStationBean>();
		try {
			ArrayList<BusLineStationBean> busLineStationBeanList = FileDataUtil.getBusStation(mContext);
			if (busLineStationBeanList != null) {
				for (int i = 0; i < busLineStationBeanList.size(); i++) {
					// Keeps entries whose name contains the text and whose direction is exactly
					// "0"; a matching name with direction "1" is dropped. With the literal first,
					// a null direction fails the test instead of throwing.
					if (busLineStationBeanList.get(i).name.contains(name) && "0".equals(busLineStationBeanList.get(i).direction)) {
						result.add(busLineStationBeanList.get(i));
					}
				}
				return result;
			} else {
				return result;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return result;
		}
		
	}
	
	/**
	 * 根据准确的站点名称查询信息
	 * @param mContext
	 * @param name
	 * @return
	 */
	public static ArrayList<BusLineStationBean> getBusStationByName(Context mContext, String name){
		ArrayList<BusLineStationBean> result = new ArrayList<BusLineStationBean>();
		try {
			ArrayList<BusLineStationBean> busLineStationBeanList = FileDataUtil.getBusStation(mContext);
			if (busLineStationBeanList != null) {
				for (int i = 0; i < busLineStationBeanList.size(); i++) {
					// Exact, case-sensitive match; every entry with that name is returned, not
					// just the first.
					if (busLineStationBeanList.get(i).name.equals(name)) {
						result.add(busLineStationBeanList.get(i));
					}
				}
				return result;
			} else {
				return result;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return result;
		}
		
	}
	
	public static ArrayList<BusLineStationBean> getBusStationByStopid(Context mContext, String stopid){
		ArrayList<BusLineStationBean> result = new ArrayList<BusLineStationBean>();
		try {
			ArrayList<BusLineStationBean> busLineStationBeanList = FileDataUtil.getBusStation(mContext);
			if (busLineStationBeanList != null) {
				for (int i = 0; i < busLineStationBeanList.size(); i++) {
					// Exact stopid match; all entries sharing the stopid are returned.
					if (busLineStationBeanList.get(i).stopid.equals(stopid) ) {
						result.add(busLineStationBeanList.get(i));
					}
				}
				return result;
			} else {
				return result;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return result;
		}
	}

	/**
	 * 获取所有路线详情
	 * @param mContext
	 * @return
	 * @throws JSONException
	 */
	public static ArrayList<BusRouteBean> getBusRoute(Context mContext)
			throws JSONException {
		
		if (fileManager == null) {
			fileManager = new LocalFileManager();
		}
		if (mParse == null) {
			mParse = new LanbeliaParse(mContext);
		}
		
		ArrayList<BusRouteBean> result = new ArrayList<BusRouteBean>();
		String json = fileManager.getFile(mContext, LocalFileManager.BUS_ROUTE_FILE_NAME);
		BusRouteBeanInfo busRouteBeanInfo = mParse.parseBusRouteBeanInfo(json);
		if (busRouteBeanInfo != null) {
			for (int i = 0; i < busRouteBeanInfo.data.size(); i++) {
				// Routes are also copied unfiltered.
				result.add(busRouteBeanInfo.data.get(i));
				System.out.println("busLineBeanInfo.data.get(i)="
						+ busRouteBeanInfo.data.get(i).name);
			}
			return result;
		} else {
			return result;
		}
	}
	
	/**
	 * 根据lineid获取路线详情
	 * @param mContext
	 * @param lineid
	 * @return
	 */
	public static ArrayList<BusRouteBean> getBusRouteByLineid(Context mContext, String lineid){
		ArrayList<BusRouteBean> result = new ArrayList<BusRouteBean>();
		try {
			ArrayList<BusRouteBean> busLineRouteBeanList = FileDataUtil.getBusRoute(mContext);
			if (busLineRouteBeanList != null) {
				for (int i = 0; i < busLineRouteBeanList.size(); i++) {
					// Exact equality, as in getBusLineByLineid.
					if (busLineRouteBeanList.get(i).lineid.equals(lineid)) {
						result.add(busLineRouteBeanList.get(i));
					}
				}
				return result;
			} else {
				return result;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return result;
		}
		
	}
	
	/**
	 * 根据stopid获取路线详情
	 * @param mContext
	 * @param stopid
	 * @return
	 */
	public static ArrayList<BusRouteBean> getBusRouteByStopid(Context mContext, String stopid){
		ArrayList<BusRouteBean> result = new ArrayList<BusRouteBean>();
		try {
			ArrayList<BusRouteBean> busLineRouteBeanList = FileDataUtil.getBusRoute(mContext);
			if (busLineRouteBeanList != null) {
				for (int i = 0; i < busLineRouteBeanList.size(); i++) {
					// Exact stopid equality; every route entry at that stop is returned.
					if (busLineRouteBeanList.get(i).stopid.equals(stopid)) {
						result.add(busLineRouteBeanList.get(i));
					}
				}
				return result;
			} else {
				return result;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return result;
		}
		
	}
	
	/**
	 * 根据名称，方向，路线id查询路线详情
	 * @param mContext
	 * @param name
	 * @param direction
	 * @param lineid
	 * @return
	 */
	public static ArrayList<BusRouteBean> getBusRouteByNameAndDirection(Context mContext, String name, String direction, String lineid){
		ArrayList<BusRouteBean> result = new ArrayList<BusRouteBean>();
		try {
			ArrayList<BusRouteBean> busLineRouteBeanList = FileDataUtil.getBusRoute(mContext);
			if (busLineRouteBeanList != null) {
				for (int i = 0; i < busLineRouteBeanList.size(); i++) {
					// All three fields must match exactly; the right name and lineid with another
					// direction gives no entry.
					if (busLineRouteBeanList.get(i).name.equals(name) 
							&& busLineRouteBeanList.get(i).direction.equals(direction)
							&& busLineRouteBeanList.get(i).lineid.equals(lineid)) {
						result.add(busLineRouteBeanList.get(i));
					}
				}
				return result;
			} else {
				return result;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return result;
		}
		
	}
}
