package com.lanbelia.db;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Schema of lanbelia2_2.db (version 2). Every column is TEXT, as the beans write and read them as
 * strings; each table also has an _id key. LanbeliaDB's open helper runs the create statements
 * of every table in getTables().
 */
public final class LanbeliaContract {

	private LanbeliaContract() {
	}

	public static final class Tables {

		/** Marker type of the table classes below. */
		public static abstract class AbstractTable {
		}

		/** SD卡图片缓存 */
		public static final class PictureSDCard extends AbstractTable {
			public static final String TABLE_NAME = "picture_sdcard";
		}

		/** 图片缓存 */
		public static final class PictureDB extends AbstractTable {
			public static final String TABLE_NAME = "picture_db";
		}

		/** 公交线路 */
		public static final class BusLine extends AbstractTable {
			public static final String TABLE_NAME = "bus_line";
		}

		/** 公交站点 */
		public static final class BusStation extends AbstractTable {
			public static final String TABLE_NAME = "bus_station";
		}

		/** 公交线路经过的站点 */
		public static final class BusRoute extends AbstractTable {
			public static final String TABLE_NAME = "bus_route";
		}

		/** 公交线路历史记录 */
		public static final class BusLineHistory extends AbstractTable {
			public static final String TABLE_NAME = "bus_line_history";
		}

		/** 公交站点历史记录 */
		public static final class BusStationHistory extends AbstractTable {
			public static final String TABLE_NAME = "bus_station_history";
		}

		/** 换乘站点历史记录 */
		public static final class BusStationChangeHistory extends AbstractTable {
			public static final String TABLE_NAME = "bus_station_change_history";
		}

		/** 用户关注的线路站点 */
		public static final class BusLineStopListener extends AbstractTable {
			public static final String TABLE_NAME = "bus_line_stop_listener";
		}

		/** 关注线路的历史记录 */
		public static final class BusLineHistoryListener extends AbstractTable {
			public static final String TABLE_NAME = "bus_line_history_listener";
		}

		/** 关注站点的历史记录 */
		public static final class BusStopHistoryListener extends AbstractTable {
			public static final String TABLE_NAME = "bus_stop_history_listener";
		}

		private static final String PICTURE_COLUMNS = "url TEXT, path TEXT, createtime TEXT";
		/** BusLineBean: bean fields from/to are the columns _from/_to. */
		private static final String BUS_LINE_COLUMNS = "lineid TEXT, name TEXT, _from TEXT, _to TEXT, down_from TEXT, down_to TEXT, "
				+ "opentime TEXT, endtime TEXT, price TEXT, direction TEXT";
		/** BusLineStationBean */
		private static final String BUS_STATION_COLUMNS = "stopid TEXT, name TEXT, direction TEXT, longitude TEXT, latitude TEXT, "
				+ "lineids TEXT, createtime TEXT, status TEXT";
		/** BusRouteBean */
		private static final String BUS_ROUTE_COLUMNS = "routeid TEXT, name TEXT, lineid TEXT, stopid TEXT, direction TEXT, num TEXT, "
				+ "type TEXT, longitude TEXT, latitude TEXT, createtime TEXT";
		/** BusLineidStopidListenerBean (lsid = lineid + stopid) */
		private static final String BUS_LINE_STOP_LISTENER_COLUMNS = "lsid TEXT, lineid TEXT, stopid TEXT, direction TEXT, "
				+ "line_name TEXT, stop_name TEXT, _from TEXT, _to TEXT, down_from TEXT, down_to TEXT";

		private static final Map<Class<? extends AbstractTable>, String[]> CREATE_STATEMENTS = new LinkedHashMap<Class<? extends AbstractTable>, String[]>();
		static {
			put(PictureDB.class, PictureDB.TABLE_NAME, PICTURE_COLUMNS);
			put(PictureSDCard.class, PictureSDCard.TABLE_NAME, PICTURE_COLUMNS);
			put(BusLine.class, BusLine.TABLE_NAME, BUS_LINE_COLUMNS);
			put(BusStation.class, BusStation.TABLE_NAME, BUS_STATION_COLUMNS);
			put(BusRoute.class, BusRoute.TABLE_NAME, BUS_ROUTE_COLUMNS);
			put(BusLineHistory.class, BusLineHistory.TABLE_NAME, BUS_LINE_COLUMNS);
			put(BusStationHistory.class, BusStationHistory.TABLE_NAME, BUS_STATION_COLUMNS);
			put(BusStationChangeHistory.class, BusStationChangeHistory.TABLE_NAME, BUS_STATION_COLUMNS);
			put(BusLineStopListener.class, BusLineStopListener.TABLE_NAME, BUS_LINE_STOP_LISTENER_COLUMNS);
			put(BusLineHistoryListener.class, BusLineHistoryListener.TABLE_NAME, BUS_LINE_COLUMNS);
			put(BusStopHistoryListener.class, BusStopHistoryListener.TABLE_NAME, BUS_STATION_COLUMNS);
		}

		private static void put(Class<? extends AbstractTable> table, String name, String columns) {
			CREATE_STATEMENTS.put(table, new String[] { "CREATE TABLE IF NOT EXISTS " + name
					+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + columns + ")" });
		}

		/** The eleven tables, in creation order. */
		public static Set<Class<? extends AbstractTable>> getTables() {
			return Collections.unmodifiableSet(CREATE_STATEMENTS.keySet());
		}

		public static String[] getCreateStatments(Class<? extends AbstractTable> table) {
			return CREATE_STATEMENTS.get(table);
		}
	}
}
