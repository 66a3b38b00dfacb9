// Stand-in for the app's backend: its bus network. Lines, stops and routes come from the bus database the
// app ships (src/main/assets/lanbelia.db, read with sqlite-jdbc), plus the lines opened since (data/new_lines.csv),
// which reach the app only through the update database; live buses from data/buses.csv. From these it counts stops
// to the next bus, places buses on the map, plans transfers and writes the update database.
package stub.server;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

public class BusNet {

	/** A bus on a line: it has reached stop number num (1-based, in its direction) and gone frac of the way on. */
	public static class Bus {
		public String busid, vehcard, lineid, updown, picture;
		public int num;
		public double frac, speed;
	}

	final List<Map<String, String>> lines, stops, routes;
	/** lineid + "/" + direction -> that direction's route rows in travel order. */
	final Map<String, List<Map<String, String>>> seqs = new LinkedHashMap<>();
	/**
	 * Nothing moves these buses over time: a position changes only through TrafficServer.moveBus,
	 * unlike a live vehicle feed.
	 */
	public final List<Bus> buses = new CopyOnWriteArrayList<>();

	BusNet(Path db, List<Map<String, String>> busRows, List<Map<String, String>> newLineStops) throws Exception {
		try (Connection c = connect(db.toFile())) {
			lines = rows(c, "select * from bus_line");
			stops = rows(c, "select * from bus_station");
			routes = rows(c, "select * from bus_route");
		}
		addLines(newLineStops);
		for (Map<String, String> r : routes) {
			seqs.computeIfAbsent(r.get("lineid") + "/" + r.get("direction"), k -> new ArrayList<>()).add(r);
		}
		for (List<Map<String, String>> seq : seqs.values()) {
			seq.sort(Comparator.comparingInt(r -> Integer.parseInt(r.get("num"))));
		}
		for (Map<String, String> row : busRows) {
			Bus b = new Bus();
			b.busid = row.get("busid");
			b.vehcard = row.get("vehcard");
			b.lineid = row.get("lineid");
			b.updown = row.get("updown");
			b.picture = row.get("picture");
			b.num = Integer.parseInt(row.get("num"));
			b.frac = Double.parseDouble(row.get("frac"));
			b.speed = Double.parseDouble(row.get("speed"));
			buses.add(b);
		}
	}

	/**
	 * Adds lines from rows naming each stop of the up direction in travel order; the down direction runs them
	 * backwards. Each stop is a new place numbered on from the shipped ones: stop 100+n up, 200+n down.
	 */
	private void addLines(List<Map<String, String>> stopRows) {
		int place = 0;
		for (Map<String, String> s : stops) place = Math.max(place, Integer.parseInt(s.get("stopid")) % 100);
		Map<String, List<Map<String, String>>> byLine = new LinkedHashMap<>();
		for (Map<String, String> r : stopRows) byLine.computeIfAbsent(r.get("lineid"), k -> new ArrayList<>()).add(r);
		for (List<Map<String, String>> seq : byLine.values()) {
			Map<String, String> first = seq.get(0), last = seq.get(seq.size() - 1);
			lines.add(row("lineid", first.get("lineid"), "name", first.get("name"), "_from", first.get("stop"), "_to", last.get("stop"),
					"down_from", last.get("stop"), "down_to", first.get("stop"), "opentime", first.get("opentime"),
					"endtime", first.get("endtime"), "price", first.get("price"), "direction", ""));
			int base = place;
			for (Map<String, String> r : seq) {
				place++;
				for (String direction : new String[] {"0", "1"}) {
					stops.add(row("stopid", String.valueOf((direction.equals("0") ? 100 : 200) + place), "name", r.get("stop"),
							"direction", direction, "longitude", r.get("longitude"), "latitude", r.get("latitude"),
							"lineids", r.get("lineid"), "createtime", r.get("createtime"), "status", "1"));
				}
			}
			for (String direction : new String[] {"0", "1"}) {
				for (int i = 0; i < seq.size(); i++) {
					int k = direction.equals("0") ? i : seq.size() - 1 - i;
					Map<String, String> r = seq.get(k);
					routes.add(row("routeid", String.valueOf(routes.size() + 1), "name", r.get("stop"), "lineid", r.get("lineid"),
							"stopid", String.valueOf((direction.equals("0") ? 100 : 200) + base + k + 1), "direction", direction,
							"num", String.valueOf(i + 1), "type", "0", "longitude", r.get("longitude"), "latitude", r.get("latitude"),
							"createtime", r.get("createtime")));
				}
			}
		}
	}

	private static Map<String, String> row(String... keyValues) {
		Map<String, String> m = new LinkedHashMap<>();
		for (int i = 0; i < keyValues.length; i += 2) m.put(keyValues[i], keyValues[i + 1]);
		return m;
	}

	/** Not through DriverManager: the server may be loaded by a test's own class loader. */
	private static Connection connect(File file) throws Exception {
		return new org.sqlite.JDBC().connect("jdbc:sqlite:" + file.getAbsolutePath(), new Properties());
	}

	private static List<Map<String, String>> rows(Connection c, String sql) throws Exception {
		List<Map<String, String>> list = new ArrayList<>();
		try (Statement st = c.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			ResultSetMetaData md = rs.getMetaData();
			while (rs.next()) {
				Map<String, String> row = new LinkedHashMap<>();
				for (int i = 1; i <= md.getColumnCount(); i++) {
					if (!md.getColumnName(i).equals("_id")) {
						row.put(md.getColumnName(i), rs.getString(i) == null ? "" : rs.getString(i));
					}
				}
				list.add(row);
			}
		}
		return list;
	}

	Map<String, String> line(String lineid) {
		for (Map<String, String> l : lines) {
			if (l.get("lineid").equals(lineid)) return l;
		}
		return null;
	}

	private List<Map<String, String>> seq(String lineid, String direction) {
		return seqs.getOrDefault(lineid + "/" + direction, List.of());
	}

	private static int indexOf(List<Map<String, String>> seq, String key, String value) {
		for (int i = 0; i < seq.size(); i++) {
			if (seq.get(i).get(key).equals(value)) return i;
		}
		return -1;
	}

	private static double lat(Map<String, String> r) {
		return Double.parseDouble(r.get("latitude"));
	}

	private static double lon(Map<String, String> r) {
		return Double.parseDouble(r.get("longitude"));
	}

	/** Metres along the route from stop index i to stop index j (i <= j). */
	private static double along(List<Map<String, String>> seq, int i, int j) {
		double d = 0;
		for (int k = i; k < j; k++) {
			d += TrafficServer.distance(lat(seq.get(k)), lon(seq.get(k)), lat(seq.get(k + 1)), lon(seq.get(k + 1)));
		}
		return d;
	}

	/** Stops the bus still has to go to reach stop index k (0-based), or -1 once it has passed it. */
	private static int stopsAway(Bus b, int k) {
		int at = b.num - 1;
		return at < k || (at == k && b.frac == 0) ? k - at : -1;
	}

	/** Stops until the nearest bus of the line and direction reaches the stop, or -1 when none comes. */
	int nextBus(String lineid, String direction, String stopid) {
		int k = indexOf(seq(lineid, direction), "stopid", stopid);
		int best = -1;
		for (Bus b : buses) {
			if (k >= 0 && b.lineid.equals(lineid) && b.updown.equals(direction)) {
				int n = stopsAway(b, k);
				if (n >= 0 && (best < 0 || n < best)) best = n;
			}
		}
		return best;
	}

	/** get_buslist: the buses of a line and direction; with a stop, only those still coming to it, nearest first. */
	List<Map<String, Object>> busList(String lineid, String stopid, String direction, String now, String imgBase) {
		List<Map<String, String>> seq = seq(lineid, direction);
		int k = stopid.isEmpty() ? -1 : indexOf(seq, "stopid", stopid);
		List<Map<String, Object>> list = new ArrayList<>();
		if (!stopid.isEmpty() && k < 0) return list;
		List<Bus> chosen = new ArrayList<>();
		for (Bus b : buses) {
			if (b.lineid.equals(lineid) && b.updown.equals(direction) && b.num >= 1 && b.num <= seq.size()
					&& (k < 0 || stopsAway(b, k) >= 0)) chosen.add(b);
		}
		if (k >= 0) chosen.sort(Comparator.comparingInt(b -> stopsAway(b, k)));
		for (Bus b : chosen) {
			Map<String, String> at = seq.get(b.num - 1);
			Map<String, String> next = b.num < seq.size() ? seq.get(b.num) : null;
			double f = next == null ? 0 : b.frac;
			double la = lat(at) + (next == null ? 0 : f * (lat(next) - lat(at)));
			double lo = lon(at) + (next == null ? 0 : f * (lon(next) - lon(at)));
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("busid", b.busid);
			m.put("vehcard", b.vehcard);
			m.put("lineid", b.lineid);
			m.put("latitude", String.format(Locale.ROOT, "%.6f", la));
			m.put("longitude", String.format(Locale.ROOT, "%.6f", lo));
			m.put("speed", String.valueOf((int) b.speed));
			m.put("direction", next == null ? "" : String.valueOf(bearing(at, next)));
			m.put("updown", b.updown);
			m.put("instation", f == 0 ? "1" : "0");
			m.put("nextstationid", next == null ? "" : next.get("stopid"));
			m.put("nextstationnum", next == null ? "" : next.get("num"));
			m.put("nextstationdistance", next == null ? "" : String.valueOf(Math.round(TrafficServer.distance(la, lo, lat(next), lon(next)))));
			m.put("nextstationname", next == null ? "" : next.get("name"));
			m.put("cmd", "");
			m.put("time", now);
			if (k >= 0) {
				int n = stopsAway(b, k);
				double d = n == 0 ? 0 : TrafficServer.distance(la, lo, lat(next), lon(next)) + along(seq, b.num, k);
				m.put("distance", String.valueOf(Math.round(d)));
				m.put("stopnum", String.valueOf(n));
			} else {
				m.put("distance", "");
				m.put("stopnum", "");
			}
			m.put("picture", imgBase + b.picture);
			list.add(m);
		}
		return list;
	}

	private static int bearing(Map<String, String> a, Map<String, String> b) {
		double dy = lat(b) - lat(a), dx = (lon(b) - lon(a)) * Math.cos(Math.toRadians(lat(a)));
		return (int) Math.round((Math.toDegrees(Math.atan2(dx, dy)) + 360) % 360);
	}

	/** get_linelist: stops to the next bus for every stop of the line, both directions; "99" when none comes. */
	List<Map<String, String>> lineList(String lineid) {
		List<Map<String, String>> list = new ArrayList<>();
		for (String direction : new String[] {"0", "1"}) {
			for (Map<String, String> r : seq(lineid, direction)) {
				int n = nextBus(lineid, direction, r.get("stopid"));
				list.add(Map.of("stopid", r.get("stopid"), "stopnum", n < 0 ? "99" : String.valueOf(n)));
			}
		}
		return list;
	}

	/** One entry per stop name (both sides of the road), with the lines of both sides; for nearby searches. */
	List<Map<String, String>> places() {
		Map<String, Map<String, String>> byName = new LinkedHashMap<>();
		Map<String, TreeSet<Integer>> lineids = new LinkedHashMap<>();
		for (Map<String, String> s : stops) {
			byName.putIfAbsent(s.get("name"), new LinkedHashMap<>(s));
			TreeSet<Integer> set = lineids.computeIfAbsent(s.get("name"), k -> new TreeSet<>());
			for (String id : s.get("lineids").split(",")) {
				if (!id.isEmpty()) set.add(Integer.parseInt(id));
			}
		}
		for (Map.Entry<String, Map<String, String>> e : byName.entrySet()) {
			StringBuilder sb = new StringBuilder();
			for (Integer id : lineids.get(e.getKey())) sb.append(sb.length() == 0 ? "" : ",").append(id);
			e.getValue().put("lineids", sb.toString());
		}
		return new ArrayList<>(byName.values());
	}

	/** The stop nearest to the point. */
	Map<String, String> nearest(double la, double lo) {
		Map<String, String> best = null;
		for (Map<String, String> s : stops) {
			if (best == null || TrafficServer.distance(la, lo, lat(s), lon(s)) < TrafficServer.distance(la, lo, lat(best), lon(best))) {
				best = s;
			}
		}
		return best;
	}

	/** get_route plans from one stop name to another: direct lines first, then plans with one change. */
	List<List<Map<String, Object>>> plans(String from, String to) {
		List<List<Map<String, Object>>> direct = new ArrayList<>();
		List<List<Map<String, Object>>> change = new ArrayList<>();
		List<String> directLines = new ArrayList<>();
		for (List<Map<String, String>> s : seqs.values()) {
			int i = indexOf(s, "name", from), j = indexOf(s, "name", to);
			if (i >= 0 && j > i) {
				direct.add(List.of(leg(s, i, j)));
				directLines.add(s.get(0).get("lineid"));
			}
		}
		Map<String, List<Map<String, Object>>> bestPerPair = new LinkedHashMap<>();
		for (List<Map<String, String>> s1 : seqs.values()) {
			String l1 = s1.get(0).get("lineid");
			int i = indexOf(s1, "name", from);
			if (i < 0 || directLines.contains(l1)) continue;
			for (int k = i + 1; k < s1.size(); k++) {
				String via = s1.get(k).get("name");
				for (List<Map<String, String>> s2 : seqs.values()) {
					String l2 = s2.get(0).get("lineid");
					int m = indexOf(s2, "name", via), n = indexOf(s2, "name", to);
					if (l2.equals(l1) || directLines.contains(l2) || m < 0 || n <= m) continue;
					List<Map<String, Object>> plan = List.of(leg(s1, i, k), leg(s2, m, n));
					List<Map<String, Object>> old = bestPerPair.get(l1 + "/" + l2);
					if (old == null || length(plan) < length(old)) bestPerPair.put(l1 + "/" + l2, plan);
				}
			}
		}
		change.addAll(bestPerPair.values());
		direct.sort(Comparator.comparingDouble(BusNet::length));
		change.sort(Comparator.comparingDouble(BusNet::length));
		direct.addAll(change.subList(0, Math.min(5, change.size())));
		return direct;
	}

	private static double length(List<Map<String, Object>> plan) {
		double d = 0;
		for (Map<String, Object> leg : plan) d += Double.parseDouble((String) leg.get("distance"));
		return d;
	}

	/** One ride from stop index i to stop index j of a line direction, with every stop passed. */
	private Map<String, Object> leg(List<Map<String, String>> s, int i, int j) {
		Map<String, Object> leg = new LinkedHashMap<>();
		leg.put("start", s.get(i).get("name"));
		leg.put("end", s.get(j).get("name"));
		leg.put("lineid", s.get(i).get("lineid"));
		leg.put("linename", line(s.get(i).get("lineid")).get("name"));
		leg.put("distance", String.valueOf(Math.round(along(s, i, j))));
		leg.put("cycle", "");
		List<Map<String, String>> draw = new ArrayList<>();
		for (Map<String, String> r : s.subList(i, j + 1)) {
			draw.add(Map.of("name", r.get("name"), "lineid", r.get("lineid"), "stopid", r.get("stopid"),
					"direction", r.get("direction"), "latitude", r.get("latitude"), "longitude", r.get("longitude")));
		}
		leg.put("draw", draw);
		return leg;
	}

	/** The file behind update_traffic_sqlite's sqlite_url: the bus data in the kswx_traffic_bus_* tables. */
	byte[] updateDatabase() throws Exception {
		File f = File.createTempFile("traffic-update", ".sqlite");
		f.delete();
		try (Connection c = connect(f)) {
			c.setAutoCommit(false);
			try (Statement st = c.createStatement()) {
				st.execute("CREATE TABLE kswx_traffic_bus_line (lineid TEXT, name TEXT, \"from\" TEXT, \"to\" TEXT, down_from TEXT,"
						+ " down_to TEXT, opentime TEXT, endtime TEXT, price TEXT)");
				st.execute("CREATE TABLE kswx_traffic_bus_stop (stopid TEXT, name TEXT, direction TEXT, longitude TEXT, latitude TEXT,"
						+ " lineids TEXT, createtime TEXT, status TEXT)");
				st.execute("CREATE TABLE kswx_traffic_bus_route (routeid TEXT, name TEXT, lineid TEXT, stopid TEXT, direction TEXT,"
						+ " num TEXT, type TEXT, longitude TEXT, latitude TEXT, createtime TEXT)");
			}
			insert(c, "kswx_traffic_bus_line", lines, "lineid", "name", "_from", "_to", "down_from", "down_to", "opentime", "endtime", "price");
			insert(c, "kswx_traffic_bus_stop", stops, "stopid", "name", "direction", "longitude", "latitude", "lineids", "createtime", "status");
			insert(c, "kswx_traffic_bus_route", routes, "routeid", "name", "lineid", "stopid", "direction", "num", "type", "longitude",
					"latitude", "createtime");
			c.commit();
		}
		byte[] bytes = Files.readAllBytes(f.toPath());
		f.delete();
		return bytes;
	}

	private static void insert(Connection c, String table, List<Map<String, String>> rows, String... cols) throws Exception {
		String sql = "INSERT INTO " + table + " VALUES (" + "?,".repeat(cols.length - 1) + "?)";
		try (PreparedStatement ps = c.prepareStatement(sql)) {
			for (Map<String, String> row : rows) {
				for (int i = 0; i < cols.length; i++) ps.setString(i + 1, row.get(cols[i]));
				ps.executeUpdate();
			}
		}
	}
}
