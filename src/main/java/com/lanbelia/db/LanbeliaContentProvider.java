/*
 * Routes insert, delete, query and bulk insert requests to the single LanbeliaDB helper opened in
 * onCreate, picking the helper method by the matched URI code. Insert builds a result URI from the
 * new row id and notifies observers only when that id marks success. Bulk insert wraps bus line
 * and route rows in one transaction. Query reads extra meaning from selection and selectionArgs,
 * which act as values or as mode tags depending on the table. getType throws for every URI and
 * update always reports 0 rows.
 */
package com.lanbelia.db;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

/**
 * Maps content URIs under authority "com.lanbelia.bririvio.db" to LanbeliaDB calls. A URI not
 * registered below throws IllegalArgumentException.
 */
public class LanbeliaContentProvider extends ContentProvider {

	/**
	 * Codes returned by sURIMatcher; each stands for one registered path and selects one switch
	 * case below.
	 */
	private static final int PICTURE_DB = 20;
	private static final int PICTURE_SDCARD = 30;
	
	private static final int BUS_LINE = 100;
	private static final int BUS_STATION = 101;

	private static final int BUS_LINE_HISTORY = 201;
	private static final int BUS_STATION_HISTORY = 202;
	private static final int BUS_STATION_CHANGE_HISTORY = 203;
	private static final int BUS_ROUTE = 301;
	private static final int BUS_LINE_STOP_LISTENER = 401;
	private static final int BUS_LINE_HISTORY_LISTENER = 501;
	private static final int BUS_STOP_HISTORY_LISTENER = 502;
	
	/**
	 * NO_MATCH (-1) is returned for unknown URIs and lands in the default branches.
	 */
	private static final UriMatcher sURIMatcher = new UriMatcher(
			UriMatcher.NO_MATCH);
	static {

		// Each path is registered with no id segment, so a URI like the ones buildResultUri
		// returns, with an id appended, matches no code.
		sURIMatcher.addURI("com.lanbelia.bririvio.db", "picture_db/",
				PICTURE_DB);
		sURIMatcher.addURI("com.lanbelia.bririvio.db", "picture_sdcard/",
				PICTURE_SDCARD);
		sURIMatcher.addURI("com.lanbelia.bririvio.db", "bus_line/",
				BUS_LINE);
		sURIMatcher.addURI("com.lanbelia.bririvio.db", "bus_station/",
				BUS_STATION);
		
		sURIMatcher.addURI("com.lanbelia.bririvio.db", "bus_line_history/",
				BUS_LINE_HISTORY);
		sURIMatcher.addURI("com.lanbelia.bririvio.db", "bus_station_history/",
				BUS_STATION_HISTORY);
		sURIMatcher.addURI("com.lanbelia.bririvio.db", "bus_station_change_history/",
				BUS_STATION_CHANGE_HISTORY);
		
		sURIMatcher.addURI("com.lanbelia.bririvio.db", "bus_route/",
				BUS_ROUTE);
		
		sURIMatcher.addURI("com.lanbelia.bririvio.db", "bus_line_stop_listener/",
				BUS_LINE_STOP_LISTENER);
		sURIMatcher.addURI("com.lanbelia.bririvio.db", "bus_line_history_listener/",
				BUS_LINE_HISTORY_LISTENER);
		sURIMatcher.addURI("com.lanbelia.bririvio.db", "bus_stop_history_listener/",
				BUS_STOP_HISTORY_LISTENER);
	}
	
	/**
	 * 自定义sql操作类
	 */
	private LanbeliaDB lanbeliaDB;

	@Override
	public boolean onCreate() {
		// The helper is fetched and opened once per provider; every handler below uses this one
		// field.
		lanbeliaDB = LanbeliaDB.getLanbeliaDBInstance(getContext());
		lanbeliaDB.open();
		return true;
	}

	@Override
	public String getType(Uri uri) {
		// No case is listed, so every URI, registered or not, throws here.
		int match = sURIMatcher.match(uri);
		switch (match) {
		

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int tag = sURIMatcher.match(uri);
		Uri result = null;
		// The add methods' result lands here; 0 and -1 are both treated as failure below.
		long newID = 0;
		String notifyPath = "";

		switch (tag) {
		case PICTURE_DB:
			newID = lanbeliaDB.addDBPicture(values);
			notifyPath = "picture_db/";
			// The result URI is built before success is known and is cleared below if the insert
			// failed.
			result = buildResultUri(notifyPath, newID);
			break;
		case PICTURE_SDCARD:
			newID = lanbeliaDB.addSDPicture(values);
			notifyPath = "picture_sdcard/";
			result = buildResultUri(notifyPath, newID);
			break;
		case BUS_LINE:
			newID = lanbeliaDB.addBusLine(values);
			notifyPath = "bus_line/";
			result = buildResultUri(notifyPath, newID);
			break;
		case BUS_STATION:
			newID = lanbeliaDB.addBusStation(values);
			notifyPath = "bus_station/";
			result = buildResultUri(notifyPath, newID);
			break;

		case BUS_LINE_HISTORY:
			newID = lanbeliaDB.addBusLineHistory(values);
			notifyPath = "bus_line_history/";
			result = buildResultUri(notifyPath, newID);
			break;
		case BUS_STATION_HISTORY:
			newID = lanbeliaDB.addBusStationHistory(values);
			notifyPath = "bus_station_history/";
			result = buildResultUri(notifyPath, newID);
			break;
		case BUS_STATION_CHANGE_HISTORY:
			newID = lanbeliaDB.addBusStationChangeHistory(values);
			notifyPath = "bus_station_change_history/";
			result = buildResultUri(notifyPath, newID);
			break;
		case BUS_ROUTE:
			newID = lanbeliaDB.addBusRoute(values);
			notifyPath = "bus_route/";
			result = buildResultUri(notifyPath, newID);
			break;
		case BUS_LINE_STOP_LISTENER:
			newID = lanbeliaDB.addBusLineStopListener(values);
			notifyPath = "bus_line_stop_listener/";
			result = buildResultUri(notifyPath, newID);
			break;
		case BUS_LINE_HISTORY_LISTENER:
			newID = lanbeliaDB.addBusLineHistoryListener(values);
			notifyPath = "bus_line_history_listener/";
			result = buildResultUri(notifyPath, newID);
			break;
		case BUS_STOP_HISTORY_LISTENER:
			newID = lanbeliaDB.addBusStopHistoryListener(values);
			notifyPath = "bus_stop_history_listener/";
			result = buildResultUri(notifyPath, newID);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// On success, observers of the new row's URI are notified; otherwise null is returned and
		// no notification is sent.
		if (newID != 0 && newID != -1) {
			getContext().getContentResolver().notifyChange(result, null);
		} else {
			result = null;
		}
		return result;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int tag = sURIMatcher.match(uri);
		int result = 0;
		// Only the listener table uses selection, passing it to deleteByLsidBusLineStopListener;
		// every other table is emptied whole and selection and selectionArgs are ignored. Delete
		// sends no change notification.
		switch (tag) {
		case BUS_ROUTE:
			result = lanbeliaDB.deleteAllBusRoute();
			break;
		case BUS_STATION:
			result = lanbeliaDB.deleteAllStation();
			break;
		case BUS_LINE:
			result = lanbeliaDB.deleteAllBusLine();
			break;
		case BUS_LINE_HISTORY:
			result = lanbeliaDB.deleteAllBusLineHistory();
			break;
		case BUS_STATION_HISTORY:
			result = lanbeliaDB.deleteAllBusStationHistory();
			break;
		case BUS_STATION_CHANGE_HISTORY:
			result = lanbeliaDB.deleteAllBusStationChangeHistory();
			break;
		case BUS_LINE_STOP_LISTENER:
			result = lanbeliaDB.deleteByLsidBusLineStopListener(selection);
			break;
		case BUS_LINE_HISTORY_LISTENER:
			result = lanbeliaDB.deleteAllBusLineHistoryListener();
			break;
		case BUS_STOP_HISTORY_LISTENER:
			result = lanbeliaDB.deleteAllBusStopHistoryListener();
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return result;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		int tag = sURIMatcher.match(uri);
		Cursor cursor = null;
		switch (tag) {
		case PICTURE_DB:
			cursor = lanbeliaDB.getDBPicture(selection);
			break;
		case PICTURE_SDCARD:
			cursor = lanbeliaDB.getSDPicture(selection);
			break;
		case BUS_LINE:
			// Only whether selectionArgs is non-null counts: then selection is treated as a
			// lineid, otherwise it goes to getBusLine.
			if (selectionArgs != null) {
				cursor = lanbeliaDB.getBusLineByLineid(selection);
			}else{
				cursor = lanbeliaDB.getBusLine(selection);
			}
			break;
		case BUS_STATION:
			
			// selectionArgs[0] is a mode tag: "name" for an exact-name lookup, "stopid" for a
			// stopid lookup. Any other tag, or null args, falls through to getBusStation with
			// selection. Each break inside the ifs leaves the whole switch.
			if (selectionArgs != null) {
				if (selectionArgs[0].equals("name")) {
					cursor = lanbeliaDB.getBusStationByName(selection);
					break;
				}
				if(selectionArgs[0].equals("stopid")){
					cursor = lanbeliaDB.getBusStationByStopid(selection);
					break;
				}
			}
			cursor = lanbeliaDB.getBusStation(selection);
			
			break;
			
		case BUS_LINE_HISTORY:
			cursor = lanbeliaDB.getBusLineHistory(selection);
			break;
		case BUS_STATION_HISTORY:
			cursor = lanbeliaDB.getBusStationHistory(selection);
			break;
		case BUS_STATION_CHANGE_HISTORY:
			cursor = lanbeliaDB.getBusStationChangeHistory(selection);
			break;
			
		case BUS_ROUTE:
			// An empty selection means all routes. Otherwise selectionArgs[0] tags selection as a
			// lineid or a stopid. For the "NameAndDirection" tag, the tag is carried in selection
			// instead and the three values come in selectionArgs, passed on in order.
			if (selection.equals("")) {
				cursor = lanbeliaDB.getBusRoute();
				break;
			}else if(selectionArgs[0].equals("lineid")){
				cursor = lanbeliaDB.getBusRouteByLineid(selection);
				break;
			}else if(selectionArgs[0].equals("stopid")){
				cursor = lanbeliaDB.getBusRouteByStopid(selection);
				break;
			}else if(selection.equals("NameAndDirection")){
				cursor = lanbeliaDB.getBusRouteByNameAndDirection(selectionArgs[0],selectionArgs[1], selectionArgs[2]);
				break;
			}
			// an unmatched route query returns no cursor
			break;
			
		case BUS_LINE_STOP_LISTENER:
			// Listener tables ignore selection and return every row.
			cursor = lanbeliaDB.getBusLineStopListener();
			break;
		case BUS_LINE_HISTORY_LISTENER:
			cursor = lanbeliaDB.getBusLineHistoryListener();
			break;
		case BUS_STOP_HISTORY_LISTENER:
			cursor = lanbeliaDB.getBusStopHistoryListener();
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		// result never changes from 0, so no notification is sent and every update reports zero
		// rows.
		int result = 0;
		if (result > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return result;
	}

	/**
	 * Path "bus_line/" with id 5 gives a content URI on the provider's authority ending in
	 * bus_line/5.
	 */
	private Uri buildResultUri(String path, long newID) {
		Uri.Builder builder = new Uri.Builder();
		builder.scheme(ContentResolver.SCHEME_CONTENT);
		builder.authority("com.lanbelia.bririvio.db");
		builder.path(path);
		builder.appendPath(String.valueOf(newID));
		return builder.build();
	}
	
	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		int numInsertedRows = 0;
		int sUriType = sURIMatcher.match(uri);
		switch (sUriType) {
		case BUS_LINE:
			// Rows are added in one transaction so they commit together; the reported count is the
			// number of values passed, not checked against each add's returned id.
			lanbeliaDB.beginTransaction();
			for (ContentValues cv : values) {
				lanbeliaDB.addBusLine(cv);
			}
			lanbeliaDB.setTransactionSuccessful();
			lanbeliaDB.endTransaction();
			numInsertedRows = values.length;
			break;
			
		case BUS_ROUTE:
			lanbeliaDB.beginTransaction();
			for (ContentValues cv : values) {
				lanbeliaDB.addBusRoute(cv);
			}
			lanbeliaDB.setTransactionSuccessful();
			lanbeliaDB.endTransaction();
			numInsertedRows = values.length;
			break;
			
		default:
			// Other codes use ContentProvider's default, which calls insert once per row, so for
			// an unregistered URI insert throws on the first row.
			numInsertedRows = super.bulkInsert(uri, values);
			break;
		}
		// One notification covers the whole batch, on the request URI rather than per row.
		if (numInsertedRows > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
		return numInsertedRows;
	}

}
