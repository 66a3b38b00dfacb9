/*
 * Static helpers that read and write the bus tables through the ContentResolver. Each method
 * targets one of the content URIs defined here, turns beans into ContentValues with beanToValues
 * on the way in, and turns rows back into beans with cursorToBean on the way out. Every reader
 * follows the same steps: query, walk the cursor, add one freshly made bean per row, print any
 * exception, close the cursor and return the list. The selection strings are passed through
 * unchanged, and the provider serving each URI decides how they match. Apart from
 * upDateBusLineStopListener, no method here writes a SQL where clause itself.
 */
package com.lanbelia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.bririvio.traffic.bean.BusLineBean;
import com.bririvio.traffic.bean.BusLineStationBean;
import com.bririvio.traffic.bean.BusLineidStopidListenerBean;
import com.bririvio.traffic.bean.BusRouteBean;

import java.util.ArrayList;

public class DBUtil extends BaseDBUtil{

    // 公交线路数据库
    public static final Uri BUS_LINE_DB_URI = build("bus_line/");
    // 公交站点数据库
    public static final Uri BUS_STATION_DB_URI = build("bus_station/");
    // 公交线路历史记录数据库
    public static final Uri BUS_LINE_HISTORY_DB_URI = build("bus_line_history/");
    // 公交站点历史记录数据库
    public static final Uri BUS_STATION_HISTORY_DB_URI = build("bus_station_history/");
    // 公交站点更换历史记录数据库
    public static final Uri BUS_STATION_HISTORY_CHANGE_DB_URI = build("bus_station_change_history/");
    // 公交 转车 数据库
    public static final Uri BUS_ROUTE_DB_URI = build("bus_route/");
    // 公交站点被监控的路线数据库
    public static final Uri BUS_LINE_STOP_LISTENER_DB_URI = build("bus_line_stop_listener/");
    // 公交站点监听历史记录
    public static final Uri BUS_LINE_HISTORY_LISTENER_DB_URI = build("bus_line_history_listener/");
    // 监听站点从其他界面跳转而来存储的体术
    public static final Uri BUS_STOP_HISTORY_LISTENER_DB_URI = build("bus_stop_history_listener/");
    /**
     * 公交线路保存数据
     * 
     * @param mContext
     * @param beanlist
     *            数据
     */
    public static void addAllBusLine(Context mContext,ArrayList<BusLineBean> beanlist) {

        // A null list is skipped silently; an empty list still calls bulkInsert, with a
        // zero-length array.
        if (beanlist != null) {
            // The array is sized to the list and filled in list order, so three beans become three
            // ContentValues sent in a single bulkInsert call.
            ContentValues[] cValues = new ContentValues[beanlist.size()];
            for (int i = 0; i < beanlist.size(); i++) {
                cValues[i] = beanlist.get(i).beanToValues();
            }
            mContext.getContentResolver().bulkInsert(BUS_LINE_DB_URI, cValues);
        }
    }

    /**
     * 公交线路保存数据
     * 
     * @param mContext
     * @param bean
     *            数据
     */
    public static void addBusLine(Context mContext,BusLineBean bean) { // 保存一条
        // The Uri returned by insert is discarded, so the caller cannot learn the new row's id
        // from here.
        mContext.getContentResolver().insert(BUS_LINE_DB_URI, bean.beanToValues());
    }
    /**
     * 读取保存的公交线路表
     */
    public static ArrayList<BusLineBean> getBusLine(Context mContext,String selection) {

        ArrayList<BusLineBean> temp = null;
        // selection goes to the provider as given, with no selection arguments and no sort order.
        Cursor cursor = mContext.getContentResolver().query(BUS_LINE_DB_URI, null,
                selection, null, null);
        // temp is always null at this point, so a new list is always made and callers get an empty
        // list, not null, when no rows come back.
        if (temp == null) {
            temp = new ArrayList<BusLineBean>();
        }
        try {
            // A null cursor makes moveToNext throw; the catch absorbs it and the empty list is
            // returned, and an error partway through keeps the beans added so far.
            while (cursor.moveToNext()) {
                BusLineBean bean = new BusLineBean();
                // A new bean is made for each row, so no bean object in the list is shared with
                // another row.
                temp.add(bean.cursorToBean(cursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs after both normal exit and a caught exception, so the cursor is closed on every
            // path that reaches it.
            if (cursor != null) {
                cursor.close();


            }
            
        }
        return temp;
    }

    /**
     * 读取保存的公交线路表
     * 
     * @param lineid
     *            此条线路的Id号
     */
    public static ArrayList<BusLineBean> getBusLineByLineid(Context mContext,String lineid) {

        ArrayList<BusLineBean> temp = null;
        // lineid is sent both as the selection and as its only argument; how that pair is read is
        // up to the provider for BUS_LINE_DB_URI.
        Cursor cursor = mContext.getContentResolver().query(BUS_LINE_DB_URI, null,
                lineid, new String[] { lineid }, null);
        if (temp == null) {
            temp = new ArrayList<BusLineBean>();
        }
        try {
            while (cursor.moveToNext()) {
                BusLineBean bean = new BusLineBean();
                temp.add(bean.cursorToBean(cursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return temp;
    }

    public static int deleteAllBusLine(Context mContext) {
        // Returns the row count reported by the provider for a delete with no selection.
        return mContext.getContentResolver().delete(BUS_LINE_DB_URI, null, null);
    }
    /**
     * 公交站点保存数据
     * 
     * @param bean
     *            数据
     */
    public static void addBusStation(Context mContext,BusLineStationBean bean) { // 保存一条
        // Inserts one station row; as with addBusLine, the returned Uri is not kept.
        mContext.getContentResolver().insert(BUS_STATION_DB_URI, bean.beanToValues());
    }
    /**
     * 读取保存的公交站点表
     */
    public static ArrayList<BusLineStationBean> getBusStation(Context mContext,String selection) {

        ArrayList<BusLineStationBean> temp = null;
        // Same read steps as getBusLine, against the station table, with the caller's selection
        // and no arguments.
        Cursor cursor = mContext.getContentResolver().query(BUS_STATION_DB_URI, null,
                selection, null, null);
        if (temp == null) {
            temp = new ArrayList<BusLineStationBean>();
        }
        try {
            while (cursor.moveToNext()) {
                BusLineStationBean bean = new BusLineStationBean();
                temp.add(bean.cursorToBean(cursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return temp;
    }
    /**
     * 读取保存的公交站点表
     * 
     * @param name
     *            站点名称
     */
    public static ArrayList<BusLineStationBean> getBusStationByName(Context mContext,String name) {

        ArrayList<BusLineStationBean> temp = null;
        // Here the searched name is the selection and the literal "name" is the only argument, the
        // reverse of the pairing in getBusLineByLineid.
        Cursor cursor = mContext.getContentResolver().query(BUS_STATION_DB_URI, null,
                name, new String[] { "name" }, null);
        if (temp == null) {
            temp = new ArrayList<BusLineStationBean>();
        }
        try {
            while (cursor.moveToNext()) {
                BusLineStationBean bean = new BusLineStationBean();
                temp.add(bean.cursorToBean(cursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return temp;
    }
    /**
     * 读取保存的公交站点表
     * 
     * @param stopid
     *            此条站点Id号
     */
    public static ArrayList<BusLineStationBean> getBusStationByStopid(Context mContext,String stopid) {

        ArrayList<BusLineStationBean> temp = null;
        // Same pattern as getBusStationByName: the stopid value is the selection and the literal
        // "stopid" is the argument.
        Cursor cursor = mContext.getContentResolver().query(BUS_STATION_DB_URI, null,
                stopid, new String[] { "stopid" }, null);
        if (temp == null) {
            temp = new ArrayList<BusLineStationBean>();
        }
        try {
            while (cursor.moveToNext()) {
                BusLineStationBean bean = new BusLineStationBean();
                temp.add(bean.cursorToBean(cursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return temp;
    }
    public static int deleteAllBusStation(Context mContext) {
        // Returns the provider's reported count of station rows deleted with no selection.
        return mContext.getContentResolver().delete(BUS_STATION_DB_URI, null, null);
    }
    /**
     * 保存公交线路搜索历史记录
     * 
     * @param bean
     *            数据
     */
    public static void addBusLineHistory(Context mContext,BusLineBean bean) {
        // Inserts the whole line bean into the line history table, so a history row carries the
        // same columns that beanToValues produces.
        mContext.getContentResolver().insert(BUS_LINE_HISTORY_DB_URI, bean.beanToValues());
    }
    /**
     * 读取保存的公交线路查询历史记录
     * 
     * @param busid
     *            此条线路的Id号
     */
    public static ArrayList<BusLineBean> getBusLineHistory(Context mContext,String busid) {

        ArrayList<BusLineBean> temp = null;
        Cursor cursor = mContext.getContentResolver().query(BUS_LINE_HISTORY_DB_URI, null,
                busid, new String[] { busid }, null);
        if (temp == null) {
            temp = new ArrayList<BusLineBean>();
        }
        try {
            while (cursor.moveToNext()) {
                BusLineBean bean = new BusLineBean();
                temp.add(bean.cursorToBean(cursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return temp;
    }
    
    public static void delBusLineHistory(Context mContext) {
        // Deletes with no selection; unlike deleteAllBusLine, the count is not returned.
        mContext.getContentResolver().delete(BUS_LINE_HISTORY_DB_URI, null, null);
    }
    /**
     * 保存公交站点搜索历史记录
     * 
     * @param bean
     *            数据
     */
    public static void addBusStationHistory(Context mContext,BusLineStationBean bean) {
        // Adds one station to the station search history with the same values used for the station
        // table.
        mContext.getContentResolver().insert(BUS_STATION_HISTORY_DB_URI, bean.beanToValues());
    }
    /**
     * 读取保存的公交站点查询历史记录
     * 
     * @param busid
     *            站点的Id号或者stopID之类的
     */
    public static ArrayList<BusLineStationBean> getBusStationHistory(Context mContext,String busid) {
        ArrayList<BusLineStationBean> temp = null;
        Cursor cursor = mContext.getContentResolver().query(BUS_STATION_HISTORY_DB_URI, null,
                busid, new String[] { busid }, null);
        if (temp == null) {
            temp = new ArrayList<BusLineStationBean>();
        }
        try {
            while (cursor.moveToNext()) {
                BusLineStationBean bean = new BusLineStationBean();
                temp.add(bean.cursorToBean(cursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return temp;
    }
    
    public static void delBusStationHistory(Context mContext) {
        // Deletes from the station history table with no selection and ignores the count.
        mContext.getContentResolver().delete(BUS_STATION_HISTORY_DB_URI, null, null);
    }
    /**
     * 保存公交站点更换记录
     * 
     * @param bean
     *            数据
     */
    public static void addBusStationChangeHistory(Context mContext,BusLineStationBean bean) {
        // Writes to the station change history, a table separate from the plain station history
        // above.
        mContext.getContentResolver().insert(BUS_STATION_HISTORY_CHANGE_DB_URI, bean.beanToValues());
    }
    /**
     * 读取保存的公交站点历史更换列表
     * 
     * @param busid
     *            站点的Id号或者stopID之类的
     */
    public static ArrayList<BusLineStationBean> getBusStationChangeHistory(Context mContext,String busid) {

        ArrayList<BusLineStationBean> temp = null;
        // busid is passed as both the selection and the only argument.
        Cursor cursor = mContext.getContentResolver().query(BUS_STATION_HISTORY_CHANGE_DB_URI, null,
                busid, new String[] { busid }, null);
        if (temp == null) {
            temp = new ArrayList<BusLineStationBean>();
        }
        try {
            while (cursor.moveToNext()) {
                BusLineStationBean bean = new BusLineStationBean();
                temp.add(bean.cursorToBean(cursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return temp;
    }
    
    public static void delBusStationChangeHistory(Context mContext) {
        // Deletes from the change history table with no selection, leaving the other station
        // tables untouched.
        mContext.getContentResolver().delete(BUS_STATION_HISTORY_CHANGE_DB_URI, null, null);
    }
    
    public static void addAllBusRoute(Context mContext, ArrayList<BusRouteBean> beanlist) {

        // Same steps as addAllBusLine, but for the route table: null is skipped and order is kept
        // in one bulkInsert.
        if (beanlist != null) {
            ContentValues[] cValues = new ContentValues[beanlist.size()];
            for (int i = 0; i < beanlist.size(); i++) {
                cValues[i] = beanlist.get(i).beanToValues();
            }
            mContext.getContentResolver().bulkInsert(BUS_ROUTE_DB_URI, cValues);
        }
    }
    /**
     * 公交线路中的 Route 保存数据
     * 
     * @param bean
     *            数据
     */
    public static void addBusRoute(Context mContext,BusRouteBean bean) { // 保存一条
        // Inserts a single route row; the returned Uri is not kept.
        mContext.getContentResolver().insert(BUS_ROUTE_DB_URI, bean.beanToValues());
    }
    
    public static ArrayList<BusRouteBean> getBusRouteByLineid(Context mContext,String lineid) {

        ArrayList<BusRouteBean> temp = null;
        // lineid is the selection and the literal "lineid" is the argument, mirroring
        // getBusStationByStopid.
        Cursor cursor = mContext.getContentResolver().query(BUS_ROUTE_DB_URI, null,
                lineid, new String[] { "lineid" }, null);
        if (temp == null) {
            temp = new ArrayList<BusRouteBean>();
        }
        try {
            while (cursor.moveToNext()) {
                BusRouteBean bean = new BusRouteBean();
                temp.add(bean.cursorToBean(cursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return temp;
    }
    /**
     * 读取保存的公交路线表
     * 
     * @param stopid
     *            站点的Id号
     */
    public static ArrayList<BusRouteBean> getBusRouteByStopid(Context mContext,String stopid) {

        ArrayList<BusRouteBean> temp = null;
        // stopid is the selection and the literal "stopid" is the argument.
        Cursor cursor = mContext.getContentResolver().query(BUS_ROUTE_DB_URI, null,
                stopid, new String[] { "stopid" }, null);
        if (temp == null) {
            temp = new ArrayList<BusRouteBean>();
        }
        try {
            while (cursor.moveToNext()) {
                BusRouteBean bean = new BusRouteBean();
                temp.add(bean.cursorToBean(cursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return temp;
    }
    /**
     * 读取保存的公交路线表
     * 
     * @param name
     *            名称
     *            @param direction 方向
     *            @param lineid
     */
    public static ArrayList<BusRouteBean> getBusRouteByNameAndDirection(Context mContext,String name,String direction,String lineid) {

        ArrayList<BusRouteBean> temp = null;
        // The selection is the fixed label "NameAndDirection", with three arguments in the order
        // name, direction, lineid; the order must match what the route provider expects for that
        // label.
        Cursor cursor = mContext.getContentResolver().query(BUS_ROUTE_DB_URI, null,
                "NameAndDirection", new String[] { name,direction,lineid }, null);
        if (temp == null) {
            temp = new ArrayList<BusRouteBean>();
        }
        try {
            while (cursor.moveToNext()) {
                BusRouteBean bean = new BusRouteBean();
                temp.add(bean.cursorToBean(cursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return temp;
    }
    public static int deleteAllBusRoute(Context mContext) {
        // Returns the provider's count of route rows deleted with no selection.
        return mContext.getContentResolver().delete(BUS_ROUTE_DB_URI, null, null);
    }
    /**
     * 保存已关注的公交站点
     * 
     * @param bean
     *            数据
     */
    public static void addBusLineStopListener(Context mContext,BusLineidStopidListenerBean bean) {
        // Adds one watched line-and-stop pair to the listener table.
        mContext.getContentResolver().insert(BUS_LINE_STOP_LISTENER_DB_URI, bean.beanToValues());     
    }
    /**
     * 查询监听表所有
     */
    public static ArrayList<BusLineidStopidListenerBean> getBusLineStopListener(Context mContext) {
        ArrayList<BusLineidStopidListenerBean> temp = null;
        // A null selection and null arguments request every row in the listener table.
        Cursor cursor = mContext.getContentResolver().query(BUS_LINE_STOP_LISTENER_DB_URI, null,
                null, null, null);
        if (temp == null) {
            temp = new ArrayList<BusLineidStopidListenerBean>();
        }
        try {
            while (cursor.moveToNext()) {
                BusLineidStopidListenerBean bean = new BusLineidStopidListenerBean();
                temp.add(bean.cursorToBean(cursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return temp;
    }
    
    public static void delBusLineStopListener(Context mContext,String lsid) {
        // lsid is passed as the selection with no arguments; the count of deleted rows is not
        // returned.
        mContext.getContentResolver().delete(BUS_LINE_STOP_LISTENER_DB_URI, lsid, null);
    }
    /**
     * 根据ISID 查询要请求刷新数据
     * 
     * @param lsid
     *            要查找的监听记录Id
     */
    public static BusLineidStopidListenerBean getBusLineStopListenerByIsid(Context mContext,String lsid) {
        // Starts as an empty bean so the method never returns null, even when no row matches.
        BusLineidStopidListenerBean temp = new BusLineidStopidListenerBean();
        // Fetches the whole listener table and filters in Java instead of passing a selection, so
        // each lookup decodes rows until it finds a match.
        Cursor cursor = mContext.getContentResolver().query(BUS_LINE_STOP_LISTENER_DB_URI, null,
                null, null, null);
        try {
            // Reads rows until one has a matching lsid; with no match the empty bean is returned.
            while (cursor.moveToNext()) {
                BusLineidStopidListenerBean bean = new BusLineidStopidListenerBean().cursorToBean(cursor);
                // lsid.equals is called on the argument, so a null lsid throws here; the catch
                // then returns the empty bean.
                if(lsid.equals(bean.lsid)){
                    temp = bean;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return temp;
    }
    /**
     * 修改轮询表内容
     */
    public static void upDateBusLineStopListener(Context mContext, String lsid, BusLineidStopidListenerBean bean){
        // Binds lsid to the where clause "lsid=?" and writes every column from beanToValues to the
        // matching rows.
        mContext.getContentResolver().update(BUS_LINE_STOP_LISTENER_DB_URI, bean.beanToValues(), "lsid=?", new String[]{lsid});
    }
    /**
     * 保存线路监听历史记录
     */
    
    public static void addBusLineHistoryListener(Context mContext,BusLineBean bean) {
        // Stores a full line bean in the line listener history table.
        mContext.getContentResolver().insert(BUS_LINE_HISTORY_LISTENER_DB_URI, bean.beanToValues());
    }
    public static ArrayList<BusLineBean> getBusLineHistoryListener(Context mContext) {
        ArrayList<BusLineBean> temp = null;
        // A null selection requests all rows of the line listener history, in the order the
        // provider returns them.
        Cursor cursor = mContext.getContentResolver().query(BUS_LINE_HISTORY_LISTENER_DB_URI, null,
                null, null, null);
        if (temp == null) {
            temp = new ArrayList<BusLineBean>();
        }
        try {
            while (cursor.moveToNext()) {
                BusLineBean bean = new BusLineBean();
                temp.add(bean.cursorToBean(cursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return temp;
    }
    public static void delBusLineHistoryListener(Context mContext) {
        // Clears the line listener history with no selection and ignores the count.
        mContext.getContentResolver().delete(BUS_LINE_HISTORY_LISTENER_DB_URI, null, null);
    }
    /**
     * 保存监听站点历史记录
     */
    
    public static void addBusStopHistoryListener(Context mContext,BusLineStationBean bean) {
        // Stores a full station bean in the stop listener history table.
        mContext.getContentResolver().insert(BUS_STOP_HISTORY_LISTENER_DB_URI, bean.beanToValues());
    }
    public static ArrayList<BusLineStationBean> getBusStopHistoryListener(Context mContext) {
        ArrayList<BusLineStationBean> temp = null;
        // A null selection requests all rows of the stop listener history.
        Cursor cursor = mContext.getContentResolver().query(BUS_STOP_HISTORY_LISTENER_DB_URI, null,
                null, null, null);
        if (temp == null) {
            temp = new ArrayList<BusLineStationBean>();
        }
        try {
            while (cursor.moveToNext()) {
                BusLineStationBean bean = new BusLineStationBean();
                temp.add(bean.cursorToBean(cursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return temp;
    }
    public static void delBusStopHistoryListener(Context mContext) {
        // Clears the stop listener history with no selection; the count is not returned.
        mContext.getContentResolver().delete(BUS_STOP_HISTORY_LISTENER_DB_URI, null, null);
    }
}
