/*
 * Wraps one shared SQLite database of bus lines, stations, routes, history and watched-stop
 * tables, with upsert, query, update and clear-all helpers for each table. getLanbeliaDBInstance
 * stores the Context and returns the single instance. open() or getDatabase must run before any
 * table method, because every method reads the static handle that they set. Each add* method first
 * updates the rows matching one key column and inserts only when none matched. updateBusSql
 * replaces the route, station and line tables inside one transaction, and the nested helper
 * creates the schema on first open and adds columns when the version rises to 2.
 */
package com.lanbelia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.bririvio.traffic.bean.BusLineBean;
import com.bririvio.traffic.bean.BusLineStationBean;
import com.bririvio.traffic.bean.BusLineidStopidListenerBean;
import com.bririvio.traffic.bean.BusRouteBean;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Set;

public class LanbeliaDB {
	/**
	 * Log tag used by the helper's onCreate and onUpgrade messages.
	 */
	private static final String TAG = "test";
	/**
	 * The single object handed out by getLanbeliaDBInstance; it is built lazily under the class
	 * lock.
	 */
	private static LanbeliaDB instance = null;
	/**
	 * Static handle read by every table method; it stays null until open() or getDatabase assigns
	 * it, so a table call made before either one throws NullPointerException.
	 */
	private static SQLiteDatabase mSQLiteDB;
	/**
	 * Built once by open(); getDatabase replaces it with a new helper whenever the current handle
	 * is missing or closed.
	 */
	private static SinaReaderDBOpenHelper mDBOpenHelper;
	/**
	 * Replaced on every getLanbeliaDBInstance call, so the helper and copyDataBase use the most
	 * recently passed context.
	 */
	private static Context mContext;
	/**
	 * Name of the on-device database file; copyDataBase overwrites this same file.
	 */
	private static final String DATABASE_NAME = "lanbelia2_2.db";

	private static String DB_PATH = "/data/data/" + "com.bririvio.traffic"+ "/databases/";
    /**
     * Asset file that copyDataBase streams into DATABASE_NAME.
     */
    private static String ASSETS_NAME = "lanbelia.db";
    
	
	/**
	 * Reached only through getLanbeliaDBInstance, which keeps to one instance per process.
	 */
	private LanbeliaDB(Context context){
		mContext = context;
	}
	
	/**
	 * The context is stored before the null check, so a later call with a different context
	 * changes mContext but still returns the first instance.
	 */
	public static LanbeliaDB getLanbeliaDBInstance(Context context) {
		mContext = context;
		 if(instance == null) { //第一次检查 
	            synchronized (LanbeliaDB.class ) { //在代码中获取锁 
	                if( instance == null ) { //第二次检查 
	                    instance = new LanbeliaDB(context);  
	                }  
	            }  
	            return instance;  
	        }  
	        else{  
	            return instance;  
	        } 
	}
	
	/**
	 * Builds the helper at most once, at schema version 2, and takes a new handle when there is
	 * none or close() has closed it. The first getWritableDatabase() runs onCreate for a new file
	 * or onUpgrade for an older one.
	 */
	public LanbeliaDB open() {
		// Version 2 is passed here, so opening a file created at version 1 runs onUpgrade and then
		// updateVersion2.
		if (mDBOpenHelper == null) {
			mDBOpenHelper = new SinaReaderDBOpenHelper(mContext, DATABASE_NAME,
					null, 2);
		}
		if (mSQLiteDB == null || !mSQLiteDB.isOpen()) {
			mSQLiteDB = mDBOpenHelper.getWritableDatabase();
		}
		return this;
	}
	
	/**
	 * Reads the shared handle, so it needs open() or getDatabase to have run first.
	 */
	public boolean isOpen() {
		return mSQLiteDB.isOpen();
	}
	
	/**
	 * Returns the shared handle while it is open. Otherwise it builds a fresh helper from the
	 * stored mContext, not from the argument, and takes a new writable handle that later instance
	 * methods then use.
	 */
	public static SQLiteDatabase getDatabase(Context context) {
		if(mSQLiteDB!=null && mSQLiteDB.isOpen()){
			return mSQLiteDB;
		}else{
			mDBOpenHelper = new SinaReaderDBOpenHelper(mContext, DATABASE_NAME,
					null, 2);
			mSQLiteDB = mDBOpenHelper.getWritableDatabase();
			return mSQLiteDB;
		}
		
	}

	/**
	 * Closing the helper also closes the handle it gave out; a later open() sees !isOpen() and
	 * takes a new handle from the same helper.
	 */
	public void close() {
		mDBOpenHelper.close();
	}

	/**
	 * Changes made after this call are committed only if setTransactionSuccessful runs before
	 * endTransaction; otherwise endTransaction rolls them back.
	 */
	public void beginTransaction() {
		mSQLiteDB.beginTransaction();
	}

	public void endTransaction() {
		// The inTransaction() guard keeps a call from a finally block from throwing when no
		// transaction is active.
		if(mSQLiteDB.inTransaction()){
			mSQLiteDB.endTransaction();
		}
		
	}

	public void setTransactionSuccessful() {
		mSQLiteDB.setTransactionSuccessful();
	}

	/**
	 * Trims the oldest rows once the table reaches a size threshold. Example: count=100, delete=20
	 * and 150 rows present gives last=80, so the 80 rows with the lowest _id are removed and 70
	 * remain. Table names are joined straight into the SQL text.
	 */
	public void cleanTable(String table, int count, int delete) {
		Cursor cursor = mSQLiteDB.rawQuery("select count(_id) from " + table,
				null);
		// A count(_id) aggregate always yields one row, so this branch is taken even for an empty
		// table, whose count of 0 stays below any positive threshold.
		if (cursor.getCount() != 0) {
			if (cursor.moveToFirst() && !cursor.isAfterLast()) {
				if (cursor.getInt(0) >= count) {
					// last is the number of rows removed, not the number kept.
					int last = count - delete;
					String strSQL = "delete from " + table
							+ " where _id in (select _id from " + table
							+ " order by _id " + "  limit " + last + " )";
					mSQLiteDB.execSQL(strSQL);
				}
			}
		}
		cursor.close();
	}

	/**
	 * 存取刷新的图片url信息
	 */
	public long addDBPicture(ContentValues values) {
		// Returns 0 when values has no url. Otherwise it returns the number of rows updated, or
		// the new row id when nothing matched, with -1 from insert signalling a failed insert.
		long aff = 0;
		if (values.containsKey("url")) {
			aff = updateDBPicture(values, "url=?", new String[] { values
					.getAsString("url") });

			if (aff == 0)
				aff = mSQLiteDB.insert("picture_db", "", values);
		}
		return aff;
	}

	/**
	 * The caller owns the returned cursor and must close it.
	 */
	public Cursor getDBPicture(String imgUrl) {
		return mSQLiteDB.query("picture_db", null, "url=?",
				new String[] { imgUrl }, null, null, null);
	}

	public int updateDBPicture(ContentValues values, String whereClause,
			String[] whereArgs) {
		return mSQLiteDB.update("picture_db", values, whereClause, whereArgs);
	}

	/**
	 * SD卡中存取刷新的图片url信息
	 */
	public long addSDPicture(ContentValues values) {
		long aff = 0;
		// The upsert key here is path, so two rows with the same url but different paths are kept
		// as separate rows.
		if (values.containsKey("path")) {
			aff = updateSDPicture(values, "path=?", new String[] { values
					.getAsString("path") });

			if (aff == 0)
				aff = mSQLiteDB.insert("picture_sdcard", "", values);
		}
		return aff;
	}

	/**
	 * Looks rows up by the url column, while addSDPicture matches rows on path.
	 */
	public Cursor getSDPicture(String imgUrl) {
		return mSQLiteDB.query("picture_sdcard", null, "url=?",
				new String[] { imgUrl }, null, null, null);
	}

	public int updateSDPicture(ContentValues values, String whereClause,
			String[] whereArgs) {
		return mSQLiteDB.update("picture_sdcard", values, whereClause,
				whereArgs);
	}

	/******** BusLine 线路信息 *******/
	public long addBusLine(ContentValues values) {
		long aff = 0;
		// Keyed on lineid: an existing line is overwritten with the given values, and a new lineid
		// is inserted.
		if (values.containsKey("lineid")) {
			aff = updateBusLine(values, "lineid=?", new String[] { values
					.getAsString("lineid") });
			if (aff == 0)
				aff = mSQLiteDB.insert("bus_line", "", values);
		}
		return aff;
	}

	/**
	 * Reopens the handle if close() ran. The name is wrapped in % for a substring match, so "12"
	 * also matches "112"; names containing 学生 or 旅游 are left out, and rows are sorted by name,
	 * then lineid.
	 */
	public Cursor getBusLine(String name) {
		if(!mSQLiteDB.isOpen()){
			open();
		}
		return mSQLiteDB
				.rawQuery(
						"select * from bus_line where name like ?"
								+ " and name not like '%学生%' and name not like '%旅游%' order by name,lineid",
						new String[] { "%" + name + "%" });
	}

	/**
	 * LIKE without added wildcards acts as an equality test, except that % or _ in the argument
	 * still work as wildcards and ASCII letters match regardless of case. The same name filters as
	 * getBusLine apply.
	 */
	public Cursor getBusLineByLineid(String lineid) {
		return mSQLiteDB
				.rawQuery(
						"select * from bus_line where lineid like ?"
								+ " and name not like '%学生%' and name not like '%旅游%'",
						new String[] { String.valueOf(lineid) });
	}

	/**
	 * Passes straight through to SQLiteDatabase.query on bus_line; a null argument leaves that
	 * clause out.
	 */
	public Cursor getBusLine(String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy) {
		return mSQLiteDB.query("bus_line", columns, selection, selectionArgs,
				groupBy, having, orderBy);
	}

	public int updateBusLine(ContentValues values, String whereClause,
			String[] whereArgs) {
		return mSQLiteDB.update("bus_line", values, whereClause, whereArgs);
	}

	/**
	 * Returns the number of rows removed.
	 */
	public int deleteAllBusLine() {
		return mSQLiteDB.delete("bus_line", null, null);
	}

	/** ************End BusLine 线路信息 ***************** */

	/******** BusStation 站台信息 *******/
	public long addBusStation(ContentValues values) {
		long aff = 0;
		// Keyed on stopid, so the same station name can appear under several stopids.
		if (values.containsKey("stopid")) {
			aff = updateBusStation(values, "stopid=?", new String[] { values
					.getAsString("stopid") });
			if (aff == 0)
				aff = mSQLiteDB.insert("bus_station", "", values);
		}
		return aff;
	}

	public Cursor getBusStation(String name) {
		// Because of "group by name", each distinct matching name appears once, even when several
		// stopids share it.
		return mSQLiteDB.rawQuery("select * from bus_station where name like ? group by name", new String[] { "%" + name + "%" });
	}

	public Cursor getBusStationByName(String name) {
		// Exact, case-sensitive match on the full name, returning every stopid row with that name.
		return mSQLiteDB.rawQuery("select * from bus_station where name = ?", new String[] { String.valueOf(name) });
	}

	public Cursor getBusStationByStopid(String stopid) {
		return mSQLiteDB.rawQuery("select * from bus_station where stopid = ?", new String[] { String.valueOf(stopid) });
	}
	
	
	public Cursor getBusStation(String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy) {
		return mSQLiteDB.query("bus_station", columns, selection, selectionArgs,
				groupBy, having, orderBy);
	}

	public int updateBusStation(ContentValues values, String whereClause,
			String[] whereArgs) {
		return mSQLiteDB.update("bus_station", values, whereClause, whereArgs);
	}

	public int deleteAllStation() {
		return mSQLiteDB.delete("bus_station", null, null);
	}

	/** ************End BusStation 站台信息 ***************** */
	
	
	
	
	/******** BusLineHistory 最近线路历史信息 *******/
	public long addBusLineHistory(ContentValues values) {
		long aff = 0;
		// History rows are keyed on lineid, so viewing a line again updates its row instead of
		// adding a duplicate.
		if (values.containsKey("lineid")) {
			aff = updateBusLineHistory(values, "lineid=?", new String[] { values
					.getAsString("lineid") });
			if (aff == 0)
				aff = mSQLiteDB.insert("bus_line_history", "", values);
		}
		return aff;
	}

	public Cursor getBusLineHistory(String name) {
		// Substring match, wrapping name in %; an empty name matches every row.
		return mSQLiteDB.rawQuery("select * from bus_line_history where name like ?", new String[] { "%" + name + "%" });
	}

	public Cursor getBusLineHistory(String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy) {
		return mSQLiteDB.query("bus_line_history", columns, selection, selectionArgs,
				groupBy, having, orderBy);
	}

	public int updateBusLineHistory(ContentValues values, String whereClause,
			String[] whereArgs) {
		return mSQLiteDB.update("bus_line_history", values, whereClause, whereArgs);
	}

	public int deleteAllBusLineHistory() {
		return mSQLiteDB.delete("bus_line_history", null, null);
	}

	/** ************End BusLineHistory 最近历史线路信息 ***************** */
	
	/******** BusStationHistory 最近站台历史信息 *******/
	public long addBusStationHistory(ContentValues values) {
		long aff = 0;
		// Keyed on stopid, so each stop keeps at most one history row through this method.
		if (values.containsKey("stopid")) {
			aff = updateBusStationHistory(values, "stopid=?", new String[] { values
					.getAsString("stopid") });
			if (aff == 0)
				aff = mSQLiteDB.insert("bus_station_history", "", values);
		}
		return aff;
	}

	public Cursor getBusStationHistory(String name) {
		return mSQLiteDB.rawQuery("select * from bus_station_history where name like ?", new String[] { "%" + name + "%" });
	}

	public Cursor getBusStationHistory(String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy) {
		return mSQLiteDB.query("bus_station_history", columns, selection, selectionArgs,
				groupBy, having, orderBy);
	}

	public int updateBusStationHistory(ContentValues values, String whereClause,
			String[] whereArgs) {
		return mSQLiteDB.update("bus_station_history", values, whereClause, whereArgs);
	}

	public int deleteAllBusStationHistory() {
		return mSQLiteDB.delete("bus_station_history", null, null);
	}

	/** ************End BusStationHistory 最近站台历史信息 ***************** */
	
	/******** BusStationChangeHistory 最近到站变化历史信息 *******/
	public long addBusStationChangeHistory(ContentValues values) {
		long aff = 0;
		// Keyed on stopid, like the station history upsert.
		if (values.containsKey("stopid")) {
			aff = updateBusStationChangeHistory(values, "stopid=?", new String[] { values
					.getAsString("stopid") });
			if (aff == 0)
				aff = mSQLiteDB.insert("bus_station_change_history", "", values);
		}
		return aff;
	}

	public Cursor getBusStationChangeHistory(String name) {
		return mSQLiteDB.rawQuery("select * from bus_station_change_history where name like ?", new String[] { "%" + name + "%" });
	}

	public Cursor getBusStationChangeHistory(String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy) {
		return mSQLiteDB.query("bus_station_change_history", columns, selection, selectionArgs,
				groupBy, having, orderBy);
	}

	public int updateBusStationChangeHistory(ContentValues values, String whereClause,
			String[] whereArgs) {
		return mSQLiteDB.update("bus_station_change_history", values, whereClause, whereArgs);
	}

	public int deleteAllBusStationChangeHistory() {
		return mSQLiteDB.delete("bus_station_change_history", null, null);
	}

	/** ************End BusStationChangeHistory 最近到站变化历史信息 ***************** */
	
	
	
	
	
	
	
	
	/******** BusRoute 公交路线信息 *******/
	public long addBusRoute(ContentValues values) {
		long aff = 0;
		// Keyed on routeid; the bulk loaders below use insertBusRout instead and skip this
		// update-first step.
		if (values.containsKey("routeid")) {
			aff = updateBusRoute(values, "routeid=?", new String[] { values
					.getAsString("routeid") });
			if (aff == 0)
				aff = mSQLiteDB.insert("bus_route", "", values);
		}
		return aff;
	}

	public Cursor getBusRouteByLineid(String lineid) {
		// LIKE without wildcards works as an equality test, apart from case-insensitive ASCII
		// matching and wildcard characters in the argument.
		return mSQLiteDB.rawQuery("select * from bus_route where lineid like ?", new String[] { String.valueOf(lineid) });
	}

	public Cursor getBusRouteByStopid(String stopid) {
		return mSQLiteDB.rawQuery("select * from bus_route where stopid like ?", new String[] { String.valueOf(stopid) });
	}

	public Cursor getBusRouteByNameAndDirection(String name,String direction,String lineid) {
		Cursor cursor;
		// An empty direction ignores both direction and lineid and returns one row for each lineid
		// serving that name. Any other direction narrows the result to that direction and that
		// lineid.
		if(direction.equals("")){
			cursor = mSQLiteDB.rawQuery("select * from bus_route where name = ? group by lineid", new String[] { String.valueOf(name) });
		}else{
			// Bound arguments arrive as text; CAST AS NUMERIC lets them equal numerically stored
			// direction and lineid values, so "1" matches a stored 1.
			cursor = mSQLiteDB.rawQuery("select * from bus_route where name = ? and direction = CAST(? AS NUMERIC) and lineid = CAST(? AS NUMERIC) group by lineid", new String[] { String.valueOf(name), String.valueOf(direction), String.valueOf(lineid) });
		}
		return cursor;
	}
	
	/**
	 * Returns every route row; the caller closes the cursor.
	 */
	public Cursor getBusRoute() {
		return mSQLiteDB.rawQuery("select * from bus_route", null);
	}

	public Cursor getBusRoute(String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy) {
		return mSQLiteDB.query("bus_route", columns, selection, selectionArgs,
				groupBy, having, orderBy);
	}

	public int updateBusRoute(ContentValues values, String whereClause,
			String[] whereArgs) {
		return mSQLiteDB.update("bus_route", values, whereClause, whereArgs);
	}

	public int deleteAllBusRoute() {
		return mSQLiteDB.delete("bus_route", null, null);
	}

	/** ************End BusRoute 路线信息 ***************** */
	
	/***********   BusLineStopListener 公交路线信息与用户关注的公交站台信息 ***************/
	
	public long addBusLineStopListener(ContentValues values) {
		long aff = 0;
		// Keyed on lsid, one row per watched line-and-stop pair.
		if (values.containsKey("lsid")) {
			aff = updateBusLineStopListener(values, "lsid=?", new String[] { values
					.getAsString("lsid") });
			if (aff == 0)
				aff = mSQLiteDB.insert("bus_line_stop_listener", "", values);
		}
		return aff;
	}

	public Cursor getBusLineStopListener() {
		return mSQLiteDB.rawQuery("select * from bus_line_stop_listener", null);
	}

	public Cursor getBusLineStopListener(String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy) {
		return mSQLiteDB.query("bus_line_stop_listener", columns, selection, selectionArgs,
				groupBy, having, orderBy);
	}

	public int updateBusLineStopListener(ContentValues values, String whereClause,
			String[] whereArgs) {
		return mSQLiteDB.update("bus_line_stop_listener", values, whereClause, whereArgs);
	}

	public int deleteAllBusLineStopListener() {
		return mSQLiteDB.delete("bus_line_stop_listener", null, null);
	}
	
	/**
	 * Removes only the row with this lsid and returns how many rows were deleted, either 0 or the
	 * number of rows sharing it.
	 */
	public int deleteByLsidBusLineStopListener(String lsid) {
		return mSQLiteDB.delete("bus_line_stop_listener", "lsid=?", new String[] { lsid });
	}

	/** ************End BusLineStopListener 路线信息 ***************** */
	
	/******** BusLineHistoryListener 公交路线信息与用户最近关注的公交站台信息 *******/
	public long addBusLineHistoryListener(ContentValues values) {
		long aff = 0;
		// Keyed on lineid, so each line keeps one row in this table.
		if (values.containsKey("lineid")) {
			aff = updateBusLineHistoryListener(values, "lineid=?", new String[] { values
					.getAsString("lineid") });
			if (aff == 0)
				aff = mSQLiteDB.insert("bus_line_history_listener", "", values);
		}
		return aff;
	}

	public Cursor getBusLineHistoryListener() {
		return mSQLiteDB.rawQuery("select * from bus_line_history_listener", null);
	}

	public Cursor getBusLineHistoryListener(String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy) {
		return mSQLiteDB.query("bus_line_history_listener", columns, selection, selectionArgs,
				groupBy, having, orderBy);
	}

	public int updateBusLineHistoryListener(ContentValues values, String whereClause,
			String[] whereArgs) {
		return mSQLiteDB.update("bus_line_history_listener", values, whereClause, whereArgs);
	}

	public int deleteAllBusLineHistoryListener() {
		return mSQLiteDB.delete("bus_line_history_listener", null, null);
	}

	/** ************End BusLineHistoryListener 路线信息 ***************** */
	
	
	/******** BusStopHistoryListener 公交路线信息与用户最近关注的公交站台信息 *******/
	public long addBusStopHistoryListener(ContentValues values) {
		long aff = 0;
		// Keyed on stopid, so each stop keeps one row in this table.
		if (values.containsKey("stopid")) {
			aff = updateBusStopHistoryListener(values, "stopid=?", new String[] { values
					.getAsString("stopid") });
			if (aff == 0)
				aff = mSQLiteDB.insert("bus_stop_history_listener", "", values);
		}
		return aff;
	}

	public Cursor getBusStopHistoryListener() {
		return mSQLiteDB.rawQuery("select * from bus_stop_history_listener", null);
	}

	public Cursor getBusStopHistoryListener(String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy) {
		return mSQLiteDB.query("bus_stop_history_listener", columns, selection, selectionArgs,
				groupBy, having, orderBy);
	}

	public int updateBusStopHistoryListener(ContentValues values, String whereClause,
			String[] whereArgs) {
		return mSQLiteDB.update("bus_stop_history_listener", values, whereClause, whereArgs);
	}

	public int deleteAllBusStopHistoryListener() {
		return mSQLiteDB.delete("bus_stop_history_listener", null, null);
	}

	/** ************End BusStopHistoryListener 路线信息 ***************** */
	
	
	
	
	/** 
     * 拷贝数据库到手机 
     */  
    public static void copyDataBase()  
    {  
        try  
        {  
            // Overwrites the app's database file DATABASE_NAME with the asset file, copying in 10240-byte
            // chunks. mContext must already be set through getLanbeliaDBInstance. IOExceptions are
            // only printed, so a failed copy is not reported to the caller.
            InputStream myInput = mContext.getAssets().open(ASSETS_NAME);// 获得数据库的输入流   
            // getDatabasePath resolves the name inside the app's own databases directory, the same
            // file that the helper opens.
            String outFileName = mContext.getDatabasePath(DATABASE_NAME).getPath();// 输出的文件  
            // FileOutputStream truncates the target, so the asset fully replaces any existing
            // database content.
            OutputStream myOutput = new FileOutputStream(outFileName);// 获得文件的输出流  
            byte[] buffer = new byte[10240];  
            int length;  
            // read returns -1 only at end of stream; each pass writes just the length bytes that
            // were read.
            while ((length = myInput.read(buffer)) != -1)// 输出   
            {  
                myOutput.write(buffer, 0, length);  
            }  
            myOutput.flush();  
            myOutput.close();  
            myInput.close();  
        }  
        catch (IOException e)  
        {  
            e.printStackTrace();  
        }  
    }  
	
	
	/**
	 * Opens DATABASE_NAME and creates or upgrades the schema that LanbeliaContract defines.
	 */
	private static final class SinaReaderDBOpenHelper extends SQLiteOpenHelper {
		/**
		 * Only passes its arguments to SQLiteOpenHelper, which defers the actual open until
		 * getWritableDatabase.
		 */
		public SinaReaderDBOpenHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.d(TAG, "SinaReaderDBOpenHelper   onCreate");
			// create table if not exist

			Set<Class<? extends LanbeliaContract.Tables.AbstractTable>> tables = LanbeliaContract.Tables.getTables();
			for (Class<? extends LanbeliaContract.Tables.AbstractTable> table : tables) {
				try {
					String[] statments = LanbeliaContract.Tables.getCreateStatments(table);
					for (String statment : statments) {
						Log.d(TAG, "SinaReaderDBOpenHelper   onCreate statment=" + statment);
						// A table's statements run in order; if one throws, the rest for that
						// table are skipped.
						db.execSQL(statment);
					}
				} catch (Throwable t) {
					Log.e(TAG, "Can't create table " + table.getSimpleName());
				}
			}
		}

		private void updateOldeData(SQLiteDatabase db){
			Cursor cursor = db.rawQuery("select lineid from bus_line_stop_listener", null);
			ArrayList<BusLineidStopidListenerBean> beans = null;
			if(beans ==null){
				beans = new ArrayList<BusLineidStopidListenerBean>();
			}
			try {
				while (cursor.moveToNext()) {
					beans.add(new BusLineidStopidListenerBean().cursorToBean(cursor));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally{
				if(cursor!=null){
					cursor.close();
				}
			}
		}
		
		/**
		 * Acts only when the target version is 2 and does not check oldVersion. The four columns
		 * are added without a type. If one ALTER throws, for example because the column already
		 * exists, the following ALTERs are skipped and the exception is printed instead of failing
		 * the open.
		 */
		private void updateVersion2(SQLiteDatabase db, int oldVersion,
				int newVersion) {
			if (newVersion == 2) {
				try {
					db.execSQL("ALTER TABLE bus_line_stop_listener ADD _from");
					db.execSQL("ALTER TABLE bus_line_stop_listener ADD _to");
					db.execSQL("ALTER TABLE bus_line_stop_listener ADD down_from");
					db.execSQL("ALTER TABLE bus_line_stop_listener ADD down_to");
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.d(TAG, "onUpgrade: oldVersion=" + oldVersion + " newVersion>> "
					+ newVersion);
			updateVersion2(db, oldVersion, newVersion);
		}

	}
	
	
	/** 
	 * 批量更新数据库信息
	 * ArrayList<BusRouteBean> BusRouteList ,ArrayList<BusLineStationBean> BusLineStationList,ArrayList<BusLineBean> BusLineList
	 */
	public  int updateBusSql(ArrayList<BusRouteBean> BusRouteList ,ArrayList<BusLineStationBean> BusLineStationList,ArrayList<BusLineBean> BusLineList){
		int result = 0;
		beginTransaction();
		try {
			addAllBusRout(BusRouteList); 
			addAllBusStation(BusLineStationList); 
			addAllBusLine(BusLineList); 
			setTransactionSuccessful();
			result = 1;
		} catch (Exception e) {
			Log.e("error", e.getMessage());
			e.printStackTrace();
		} finally {
			endTransaction();
		}
		return result; 
	}
	
	/** 
	 * 批量更新数据库信息
	 * Cursor RoutCursor ,Cursor stationCursor,Cursor lineCursor
	 */
	public  int updateBusSql(Cursor RoutCursor ,Cursor stationCursor,Cursor lineCursor){
		int result = 0;
		beginTransaction();
		try {
			addAllBusRout(RoutCursor); 
			addAllBusStation(stationCursor); 
			addAllBusLine(lineCursor); 
			setTransactionSuccessful();
			result = 1;
		} catch (Exception e) {
			Log.e("error", e.getMessage());
			e.printStackTrace();
		} finally {
			endTransaction();
		}
		return result; 
	}
	
	/** 
	 * 批量添加公交路径信息
	 * ArrayList<BusRouteBean> 线路信息
	 */
	public long addAllBusRout(ArrayList<BusRouteBean> BusRouteList ) {
		long aff = 0;
		if (BusRouteList != null){
			deleteBusRoute();
			// Rows are inserted without checking for routeid duplicates, because the table was
			// just cleared.
			for (BusRouteBean busRoutBean : BusRouteList) {
				insertBusRout(busRoutBean);
			}
		}
		
		return aff;
	}
	
	/**
	 * Unlike the list variant, this always clears bus_route first. A null cursor fails at
	 * moveToNext inside the try; that failure, like a row that fails to read or insert, is thrown
	 * on, so updateBusSql rolls the clearing back and returns 0.
	 */
	public long addAllBusRout(Cursor cursor ) {
		long aff = 0;
		// Deleting before the loop means the table holds only the cursor's rows.
		deleteBusRoute();
		try {
			while (cursor.moveToNext()) {
				BusRouteBean busRoutBean = new BusRouteBean();
				busRoutBean = busRoutBean.cursorToBean(cursor);
				insertBusRout(busRoutBean);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		return aff;
	}
	
	/** 
	 * 添加一条公交路径信息
	 * BusRouteBean 线路信息
	 */
	private void insertBusRout(BusRouteBean busRoutBean){
		// The bound values must stay in the same order as the column list; shifting one value
		// stores every later field in the wrong column.
		String sql="insert into bus_route  (routeid,name,lineid,stopid,direction,num,type,longitude,latitude,createtime ) values(?,?,?,?,?,?,?,?,?,?)";
		mSQLiteDB.execSQL(sql, new Object[]{busRoutBean.routeid,busRoutBean.name,busRoutBean.lineid,busRoutBean.stopid,busRoutBean.direction,busRoutBean.num,busRoutBean.type,busRoutBean.longitude,busRoutBean.latitude,busRoutBean.createtime});
	}
	

	/**
	 * Removes every route row; run inside updateBusSql's transaction, a later failure restores
	 * them.
	 */
	private void deleteBusRoute() {
		String sql="delete from bus_route";
		mSQLiteDB.execSQL(sql);
	}
	

	/** 
	 * 批量添加公交线路进出站时间信息
	 * ArrayList<BusLineStationBean> 线路信息
	 */
	public long addAllBusStation(ArrayList<BusLineStationBean> BusLineStationList ) {
		// Returns 0 in every case. A null list keeps bus_station as it is, and an empty list
		// clears it.
		long aff = 0;
		if (BusLineStationList != null){
			deleteBusStation();
			for (BusLineStationBean busLineStationBean : BusLineStationList) {
				insertBusStation(busLineStationBean);
			}
		}
		
		return aff;
	}
	
	public long addAllBusStation(Cursor cursor ) {
		long aff = 0;
		// Always clears bus_station, even when the cursor is null or empty; a failure is thrown on
		// so that updateBusSql rolls the clearing back.
		deleteBusStation();
		try {
			while (cursor.moveToNext()) {
				BusLineStationBean busLineStationBean = new BusLineStationBean();
				busLineStationBean = busLineStationBean.cursorToBean(cursor);
				insertBusStation(busLineStationBean);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		return aff;
	}
	
	/** 
	 * 添加一条公交线路进出站时间信息
	 * BusLineStationBean 线路信息
	 */
	private void insertBusStation(BusLineStationBean busLineStationBean){
		// The eight values are bound in column-list order; lineids is written to the row as it
		// stands in the bean.
		String sql="insert into bus_station  (stopid,name,direction,longitude,latitude,lineids,createtime,status ) values(?,?,?,?,?,?,?,?)";
		mSQLiteDB.execSQL(sql, new Object[]{busLineStationBean.stopid,busLineStationBean.name,busLineStationBean.direction,busLineStationBean.longitude,busLineStationBean.latitude,busLineStationBean.lineids,busLineStationBean.createtime,busLineStationBean.status});
	}
	
	/**
	 * Clears every station row before a bulk reload; updateBusSql's rollback restores them if the
	 * reload fails.
	 */
	private void deleteBusStation() {
		String sql="delete from bus_station";
		mSQLiteDB.execSQL(sql);
	}
	
	
	/** 
	 * 批量添加公交线路信息
	 * BusLineBean 线路信息
	 */
	public long addAllBusLine(Cursor cursor ) {
		long aff = 0;
		// Always clears bus_line first; a failure is thrown on so that updateBusSql rolls the
		// clearing back. The beans are built with cursorToBean2, not cursorToBean.
		deleteBusLine();
		try {
			while (cursor.moveToNext()) {
				BusLineBean busLineBean = new BusLineBean();
				busLineBean = busLineBean.cursorToBean2(cursor);
				insertBusLine(busLineBean);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		
		return aff;
	}

	/**
	 * Returns 0 in every case. A null list keeps bus_line, while an empty list leaves it empty.
	 */
	public long addAllBusLine(ArrayList<BusLineBean> BusLineList ) {
		long aff = 0;
		if (BusLineList != null){
			deleteBusLine();
			for (BusLineBean busLineBean : BusLineList) {
				insertBusLine(busLineBean);
			}
		}
		
		return aff;
	}
	
	/** 
	 * 添加一条公交线路信息
	 * BusLineBean 线路信息
	 */
	private void insertBusLine(BusLineBean busLineBean){
		// The bean's from and to fields go into the _from and _to columns. The column and value
		// lists must stay aligned one to one.
		String sql="insert into bus_line  (lineid,name,_from,_to,down_from,down_to,opentime,endtime,price,direction ) values(?,?,?,?,?,?,?,?,?,?)";
		mSQLiteDB.execSQL(sql, new Object[]{busLineBean.lineid,busLineBean.name,busLineBean.from,busLineBean.to,busLineBean.down_from,busLineBean.down_to,busLineBean.opentime,busLineBean.endtime,busLineBean.price,busLineBean.direction});
	}
	
	/**
	 * Removes every line row; it is called only from the bulk loaders, which then refill the
	 * table.
	 */
	private void deleteBusLine() {
		String sql="delete from bus_line";
		mSQLiteDB.execSQL(sql);
	}
	
}
