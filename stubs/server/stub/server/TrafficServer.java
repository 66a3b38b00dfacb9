// Stand-in for the app's backend: a small JDK HTTP server answering every action the app
// calls (m=traffic / system / ad / version), serving the images, APK and bus-update database its answers link to,
// the timetable page, and the reverse-geocoding request the stop screen sends to a fixed outside host. Answers are
// computed from the request and from stubs/server/data/ plus the bus data the app ships (src/main/assets).
package stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class TrafficServer {

	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	private final BusNet bus;
	private HttpServer http;
	private final List<ServerSocket> fronts = new CopyOnWriteArrayList<>();
	private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "traffic-server");
		t.setDaemon(true);
		return t;
	});
	private int port;
	private final String city, district;
	/** Road ids of the app's assets/road.txt. */
	private final List<String> roadIds = new ArrayList<>();
	private final Map<String, Map<String, String>> images = new HashMap<>();
	private byte[] updateDb;

	/** appid -> version record (version, appname, urlactivity, force, oldcanuse, msg); see setVersion. */
	public final Map<String, Map<String, String>> versions;
	public final List<Map<String, String>> announcements, ads, apps, pushes, bicycles, taxis, gas, parking, trains;
	/** roadid -> average speed in km/h: below 15 the road is red, below 30 yellow, else green. */
	public final Map<String, Double> roadSpeeds = new ConcurrentHashMap<>();
	/** Live buses; see moveBus. */
	public final List<BusNet.Bus> buses;
	/** Kept submissions: feedback (id, contact, content, memberid, time) and submit (id, type, lat, lon, name, address, cover, userid, time). */
	public final List<Map<String, String>> feedbacks = new CopyOnWriteArrayList<>(), submits = new CopyOnWriteArrayList<>();
	/** updatetime of update_traffic_sqlite; the app downloads the bus data when it differs from the one it stored. */
	public volatile String busUpdateTime;

	private TrafficServer() throws Exception {
		Path root = root(), data = root.resolve("stubs/server/data"), assets = root.resolve("src/main/assets");
		JsonObject json = JsonParser.parseString(Files.readString(data.resolve("server.json"))).getAsJsonObject();
		busUpdateTime = json.get("bus_updatetime").getAsString();
		city = json.get("city").getAsString();
		district = json.get("district").getAsString();
		versions = new ConcurrentHashMap<>(GSON.<Map<String, Map<String, String>>>fromJson(json.get("versions"),
				new TypeToken<Map<String, Map<String, String>>>() {}.getType()));
		announcements = list(json, "announcements");
		ads = list(json, "ads");
		apps = list(json, "apps");
		pushes = list(json, "push");
		bicycles = csv(data.resolve("bicycles.csv"));
		taxis = csv(data.resolve("taxis.csv"));
		gas = csv(data.resolve("gas.csv"));
		parking = csv(data.resolve("parking.csv"));
		trains = csv(data.resolve("trains.csv"));
		for (Map<String, String> r : csv(data.resolve("roads.csv"))) roadSpeeds.put(r.get("roadid"), Double.parseDouble(r.get("speed")));
		for (Map<String, String> r : csv(data.resolve("images.csv"))) images.put(r.get("name"), r);
		for (JsonElement e : JsonParser.parseString(Files.readString(assets.resolve("road.txt"))).getAsJsonObject().getAsJsonArray("data")) {
			roadIds.add(e.getAsJsonObject().get("roadid").getAsString());
		}
		bus = new BusNet(assets.resolve("lanbelia.db"), csv(data.resolve("buses.csv")), csv(data.resolve("new_lines.csv")));
		buses = bus.buses;
	}

	/** Starts the server on 127.0.0.1:port (0 = a free port). */
	public static TrafficServer start(int port) throws Exception {
		TrafficServer s = new TrafficServer();
		s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		s.http.createContext("/", s::handle);
		s.http.setExecutor(s.pool);
		s.http.start();
		s.port = s.listen(port);
		return s;
	}

	/**
	 * Answers on a loopback port (the first one, or e.g. 80 for the geocoding host); returns the port bound. Each
	 * connection is relayed to the HTTP server with its request line's path slashes collapsed, because the JDK server
	 * reads "//index.php" as a host name and finds no handler; the relay asks for one request per connection.
	 */
	public int listen(int port) throws IOException {
		ServerSocket ss = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		fronts.add(ss);
		pool.execute(() -> {
			while (!ss.isClosed()) {
				try {
					Socket client = ss.accept();
					pool.execute(() -> relay(client));
				} catch (IOException e) {
					// closed by stop()
				}
			}
		});
		return ss.getLocalPort();
	}

	private void relay(Socket client) {
		try (client; Socket back = new Socket(InetAddress.getLoopbackAddress(), http.getAddress().getPort())) {
			InputStream in = client.getInputStream();
			ByteArrayOutputStream line = new ByteArrayOutputStream();
			for (int b; (b = in.read()) >= 0 && b != '\n'; ) line.write(b);
			String[] head = line.toString(ISO_8859_1).trim().split(" ");
			if (head.length == 3) {
				int q = head[1].indexOf('?') < 0 ? head[1].length() : head[1].indexOf('?');
				head[1] = head[1].substring(0, q).replaceAll("/+", "/") + head[1].substring(q);
			}
			OutputStream out = back.getOutputStream();
			out.write((String.join(" ", head) + "\r\nConnection: close\r\n").getBytes(ISO_8859_1));
			pool.execute(() -> {
				try {
					in.transferTo(out);
				} catch (IOException e) {
					// the exchange is over
				}
			});
			back.getInputStream().transferTo(client.getOutputStream());
		} catch (IOException e) {
			// the client went away
		}
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + port;
	}

	public int getPort() {
		return port;
	}

	public void stop() {
		for (ServerSocket ss : fronts) {
			try {
				ss.close();
			} catch (IOException e) {
				// already closed
			}
		}
		http.stop(0);
		pool.shutdownNow();
	}

	/** Sets the version (and force "0"/"1") that get_app_version_info and check_version give for this app (appid 3). */
	public synchronized void setVersion(String version, String force) {
		versions.get("3").put("version", version);
		versions.get("3").put("force", force);
	}

	/** Adds a push message (type "3" = new version) and returns its id. */
	public synchronized String addPush(String content, String type) {
		int id = 0;
		for (Map<String, String> m : pushes) id = Math.max(id, num(m.get("id"), 0));
		Map<String, String> m = new LinkedHashMap<>();
		m.put("id", String.valueOf(id + 1));
		m.put("contentid", String.valueOf(id + 1));
		m.put("content", content);
		m.put("type", type);
		pushes.add(m);
		return m.get("id");
	}

	/** Puts the bus at stop number num (1-based along its direction), standing at the stop. */
	public synchronized void moveBus(String busid, int num) {
		for (BusNet.Bus b : buses) {
			if (b.busid.equals(busid)) {
				b.num = num;
				b.frac = 0;
			}
		}
	}

	public static void main(String[] args) throws Exception {
		TrafficServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		for (int i = 1; i < args.length; i++) s.listen(Integer.parseInt(args[i]));
		System.out.println(s.getBaseUrl());
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath().replaceAll("/+", "/");
			Map<String, String> p = new HashMap<>();
			// A path segment holding '=' (".../m=version&c=api&a=...") is read as a query too.
			for (String seg : path.split("/")) {
				if (seg.contains("=")) form(seg, p);
			}
			form(ex.getRequestURI().getRawQuery(), p);
			form(new String(ex.getRequestBody().readAllBytes(), UTF_8), p);
			synchronized (this) {
				if (path.startsWith("/img/")) {
					Map<String, String> img = images.get(path.substring(5));
					send(ex, img == null ? 404 : 200, "image/png", img == null ? new byte[0] : png(img));
				} else if (path.startsWith("/download/")) {
					byte[] apk = apk(path.substring(10));
					send(ex, apk == null ? 404 : 200, "application/vnd.android.package-archive", apk == null ? new byte[0] : apk);
				} else if (path.startsWith("/db/")) {
					if (updateDb == null) updateDb = bus.updateDatabase();
					send(ex, 200, "application/octet-stream", updateDb);
				} else if (path.endsWith("/geocode/json")) {
					send(ex, 200, "application/json; charset=utf-8", GSON.toJson(geocode(p)).getBytes(UTF_8));
				} else if ("traffic/api/trainschedule".equals(p.get("m") + "/" + p.get("c") + "/" + p.get("a"))) {
					send(ex, 200, "text/html; charset=utf-8", timetable().getBytes(UTF_8));
				} else {
					send(ex, 200, "application/json; charset=utf-8", GSON.toJson(api(p)).getBytes(UTF_8));
				}
			}
		} catch (Exception e) {
			send(ex, 200, "application/json; charset=utf-8", GSON.toJson(fail(e.toString())).getBytes(UTF_8));
		} finally {
			ex.close();
		}
	}

	private Map<String, Object> api(Map<String, String> p) {
		String base = getBaseUrl();
		switch (p.get("m") + "/" + p.get("c") + "/" + p.get("a")) {
		case "traffic/api/announcementlist": {
			List<Map<String, String>> list = new ArrayList<>();
			for (Map<String, String> a : announcements) {
				if (p.getOrDefault("appid", "").isEmpty() || a.get("appid").equals(p.get("appid"))) list.add(a);
			}
			list.sort(Comparator.comparing((Map<String, String> a) -> a.get("createtime")).reversed());
			return page(list, p, 10);
		}
		case "traffic/api/get_stop_nearby":
			return page(near(bus.places(), p, 1000), p, 10);
		case "traffic/api/get_emptytaxi_nearby":
			return page(near(taxis, p, 3000), p, 20);
		case "traffic/api/get_bicycle_nearby":
			return page(near(bicycles, p, 3000), p, 10);
		case "traffic/api/get_gas_nearby":
			return page(near(gas, p, 3000), p, 10);
		case "traffic/api/get_parking_nearby":
			return page(near(parking, p, 3000), p, 10);
		case "traffic/api/submit": {
			if (!p.getOrDefault("type", "").matches("[12]") || p.getOrDefault("name", "").trim().isEmpty()) return fail("信息不完整");
			Map<String, String> m = new LinkedHashMap<>();
			m.put("id", String.valueOf(submits.size() + 1));
			for (String k : new String[] {"type", "lat", "lon", "name", "address", "cover", "userid"}) m.put(k, p.getOrDefault(k, ""));
			m.put("time", now());
			submits.add(m);
			Map<String, Object> r = ok();
			r.put("id", m.get("id"));
			return r;
		}
		case "traffic/api/roadstat": {
			List<String> red = new ArrayList<>(), yellow = new ArrayList<>();
			for (String id : roadIds) {
				Double speed = roadSpeeds.get(id);
				if (speed != null && speed < 15) red.add(id);
				else if (speed != null && speed < 30) yellow.add(id);
			}
			Map<String, Object> d = new LinkedHashMap<>();
			d.put("rednum", String.valueOf(red.size()));
			d.put("yellownum", String.valueOf(yellow.size()));
			d.put("greennum", String.valueOf(roadIds.size() - red.size() - yellow.size()));
			d.put("redroad", red);
			d.put("yellowroad", yellow);
			Map<String, Object> r = ok();
			r.put("updatetime", String.valueOf(System.currentTimeMillis() / 1000));
			r.put("data", d);
			return r;
		}
		case "traffic/api/get_buslist": {
			List<Map<String, Object>> list = bus.busList(p.getOrDefault("lineid", ""), p.getOrDefault("stopid", ""),
					p.getOrDefault("updown", ""), now(), base + "/img/");
			Map<String, Object> r = ok();
			r.put("start", "0");
			r.put("limit", "");
			r.put("total", String.valueOf(list.size()));
			r.put("count", String.valueOf(list.size()));
			r.put("data", list);
			return r;
		}
		case "traffic/api/get_muti_buslist": {
			// One answer per "lineid,stopid,direction" triple, in the order asked.
			List<Map<String, String>> list = new ArrayList<>();
			String data = p.getOrDefault("data", "");
			for (String t : data.isEmpty() ? new String[0] : data.split("\\|", -1)) {
				String[] f = (t + ",,").split(",", -1);
				int n = bus.nextBus(f[0], f[2], f[1]);
				list.add(Map.of("lineid", f[0], "stopid", f[1], "updown", f[2], "stopnum", n < 0 ? "" : String.valueOf(n)));
			}
			Map<String, Object> r = ok();
			r.put("data", list);
			return r;
		}
		case "traffic/api/get_linelist": {
			Map<String, Object> r = ok();
			r.put("data", Map.of("list", bus.lineList(p.getOrDefault("lineid", ""))));
			return r;
		}
		case "traffic/apis/get_route": {
			// A given point counts before a name: the plan starts (ends) at the stop nearest to it.
			String from = stopAt(p, "from_", p.getOrDefault("from_name", "")), to = stopAt(p, "to_", p.getOrDefault("to_name", ""));
			List<List<Map<String, Object>>> plans = from.isEmpty() || to.isEmpty() ? List.of() : bus.plans(from, to);
			Map<String, Object> entry = new LinkedHashMap<>();
			entry.put("start", from);
			entry.put("end", to);
			entry.put("trans", plans.isEmpty() ? 0 : plans.get(0).size() - 1);
			entry.put("model", plans);
			Map<String, Object> r = ok();
			r.put("data", List.of(entry));
			return r;
		}
		case "traffic/api/update_traffic_sqlite": {
			Map<String, Object> r = ok();
			r.put("updatetime", busUpdateTime);
			r.put("sqlite_url", base + "/db/traffic_" + busUpdateTime + ".sqlite");
			return r;
		}
		case "ad/api/get_ad": {
			List<Map<String, String>> list = new ArrayList<>();
			for (Map<String, String> a : ads) {
				if (a.get("pid").equals(p.get("pid")) && "1".equals(a.get("status"))) {
					Map<String, String> m = new LinkedHashMap<>(a);
					for (String k : new String[] {"picurl", "bigpicurl"}) {
						m.put(k, a.get(k).isEmpty() ? "" : "/img/" + a.get(k));
						m.put("true_" + k, a.get(k).isEmpty() ? "" : base + "/img/" + a.get(k));
					}
					list.add(m);
				}
			}
			list.sort(Comparator.comparingInt(a -> num(a.get("listorder"), 0)));
			Map<String, Object> r = ok();
			r.put("data", list);
			return r;
		}
		case "system/api/feedback": {
			if (p.getOrDefault("content", "").trim().isEmpty()) return fail("内容不能为空");
			Map<String, String> m = new LinkedHashMap<>();
			m.put("id", String.valueOf(feedbacks.size() + 1));
			m.put("contact", p.getOrDefault("contact", ""));
			m.put("content", p.get("content"));
			m.put("memberid", sign(p.get("_secdata")).getOrDefault("_memberid", ""));
			m.put("time", now());
			feedbacks.add(m);
			return ok();
		}
		case "system/api/recommand_app": {
			List<Map<String, String>> list = new ArrayList<>();
			for (Map<String, String> a : apps) {
				Map<String, String> m = new LinkedHashMap<>(a);
				m.put("cover", base + "/img/" + a.get("cover"));
				list.add(m);
			}
			Map<String, Object> r = ok();
			r.put("data", Map.of("list", list));
			return r;
		}
		case "system/api/get_push": {
			// Without an id the newest message; with one, the next message after it.
			List<Map<String, String>> list = new ArrayList<>(pushes);
			list.sort(Comparator.comparingInt(m -> num(m.get("id"), 0)));
			String id = p.getOrDefault("id", "");
			Map<String, String> msg = id.isEmpty() && !list.isEmpty() ? list.get(list.size() - 1) : null;
			for (Map<String, String> m : id.isEmpty() ? List.<Map<String, String>>of() : list) {
				if (num(m.get("id"), 0) > num(id, 0)) {
					msg = m;
					break;
				}
			}
			if (msg == null) return fail("没有新消息");
			Map<String, Object> r = ok();
			r.put("data", msg);
			return r;
		}
		case "system/api/check_version": {
			Map<String, String> v = versions.get(p.getOrDefault("appid", ""));
			if (v == null) return fail("没有该应用的版本信息");
			String installed = sign(p.get("_secdata")).get("_appversion");
			Map<String, Object> d = new LinkedHashMap<>();
			d.put("needupdate", v.get("version").equals(installed) ? 0 : 1);
			d.put("version", v.get("version"));
			d.put("force", num(v.get("force"), 0));
			d.put("url", base + "/download/" + v.get("appname") + ".apk");
			d.put("msg", v.get("msg"));
			Map<String, Object> r = ok();
			r.put("data", d);
			return r;
		}
		case "version/api/get_app_version_info": {
			Map<String, String> v = versions.get(p.getOrDefault("appid", ""));
			if (v == null) return fail("没有该应用的版本信息");
			Map<String, Object> d = new LinkedHashMap<>();
			for (String k : new String[] {"version", "appname", "urlactivity", "force", "oldcanuse", "msg"}) d.put(k, v.get(k));
			d.put("url", base + "/download/" + v.get("appname") + ".apk");
			Map<String, Object> r = ok();
			r.put("error_msg", "");
			r.put("data", d);
			return r;
		}
		default:
			return fail("未知接口");
		}
	}

	private static Map<String, Object> ok() {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("result", 1);
		return m;
	}

	private static Map<String, Object> fail(String msg) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("result", 0);
		m.put("error_msg", msg);
		return m;
	}

	/** List answer with the paging fields; a limit of 0 or less means defaultLimit. */
	private static Map<String, Object> page(List<Map<String, String>> all, Map<String, String> p, int defaultLimit) {
		int start = Math.max(0, num(p.get("start"), 0)), limit = num(p.get("limit"), 0);
		if (limit <= 0) limit = defaultLimit;
		List<Map<String, String>> data = all.subList(Math.min(start, all.size()), Math.min(start + limit, all.size()));
		Map<String, Object> m = ok();
		m.put("start", String.valueOf(start));
		m.put("limit", String.valueOf(limit));
		m.put("total", String.valueOf(all.size()));
		m.put("count", String.valueOf(data.size()));
		m.put("data", new ArrayList<>(data));
		return m;
	}

	/** Rows within dis metres (default defaultDis) of the search centre (screenlat/screenlon, else lat/lon), nearest first. */
	private static List<Map<String, String>> near(List<Map<String, String>> all, Map<String, String> p, double defaultDis) {
		double la = dbl(p.get("screenlat"), dbl(p.get("lat"), Double.NaN)), lo = dbl(p.get("screenlon"), dbl(p.get("lon"), Double.NaN));
		double dis = dbl(p.get("dis"), defaultDis);
		List<Map<String, String>> list = new ArrayList<>();
		for (Map<String, String> row : all) {
			double d = distance(la, lo, Double.parseDouble(row.get("latitude")), Double.parseDouble(row.get("longitude")));
			if (d <= dis) {
				Map<String, String> m = new LinkedHashMap<>(row);
				m.put("distance", String.valueOf(Math.round(d)));
				list.add(m);
			}
		}
		list.sort(Comparator.comparingLong(m -> Long.parseLong(m.get("distance"))));
		return list;
	}

	/** Name of the stop nearest to the point prefix+lat/lon when one is given, else the name asked for. */
	private String stopAt(Map<String, String> p, String prefix, String name) {
		double la = dbl(p.get(prefix + "lat"), Double.NaN), lo = dbl(p.get(prefix + "lon"), Double.NaN);
		return Double.isNaN(la) || Double.isNaN(lo) ? name : bus.nearest(la, lo).get("name");
	}

	/** Reverse geocoding in the maps geocode JSON shape: the nearest stop's name as the route, in the data's city. */
	private Map<String, Object> geocode(Map<String, String> p) {
		String[] ll = p.getOrDefault("latlng", "").split(",");
		double la = ll.length == 2 ? dbl(ll[0], Double.NaN) : Double.NaN, lo = ll.length == 2 ? dbl(ll[1], Double.NaN) : Double.NaN;
		Map<String, Object> r = new LinkedHashMap<>();
		if (Double.isNaN(la) || Double.isNaN(lo)) {
			r.put("results", List.of());
			r.put("status", "INVALID_REQUEST");
			return r;
		}
		String name = bus.nearest(la, lo).get("name");
		List<Map<String, Object>> comps = List.of(
				Map.of("long_name", name, "short_name", name, "types", List.of("route")),
				Map.of("long_name", district, "short_name", district, "types", List.of("sublocality", "political")),
				Map.of("long_name", city, "short_name", city, "types", List.of("locality", "political")));
		Map<String, Object> result = new LinkedHashMap<>();
		result.put("address_components", comps);
		result.put("formatted_address", city + district + name);
		result.put("geometry", Map.of("location", Map.of("lat", la, "lng", lo)));
		result.put("types", List.of("route"));
		r.put("results", List.of(result));
		r.put("status", "OK");
		return r;
	}

	/** The timetable page (a=trainschedule), from data/trains.csv in departure order. */
	private String timetable() {
		List<Map<String, String>> list = new ArrayList<>(trains);
		list.sort(Comparator.comparing(t -> t.get("depart")));
		StringBuilder sb = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>列车时刻表</title></head><body>\n"
				+ "<h3>列车时刻表</h3>\n<table border=\"1\">\n<tr><th>车次</th><th>始发站</th><th>终点站</th><th>开车时间</th><th>到达时间</th><th>上车站</th></tr>\n");
		for (Map<String, String> t : list) {
			sb.append("<tr>");
			for (String k : new String[] {"trainno", "from", "to", "depart", "arrive", "station"}) {
				sb.append("<td>").append(t.get(k).replace("&", "&amp;").replace("<", "&lt;")).append("</td>");
			}
			sb.append("</tr>\n");
		}
		return sb.append("</table>\n</body></html>\n").toString();
	}

	/** A PNG of the size and colour given in data/images.csv. */
	private static byte[] png(Map<String, String> img) throws IOException {
		int w = Integer.parseInt(img.get("width")), h = Integer.parseInt(img.get("height"));
		int rgb = Integer.parseInt(img.get("color").substring(1), 16);
		BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < h; y++) {
			// The pictures are generated, not real images: every pixel is the CSV colour except a
			// white band across the top fifth, e.g. rows 0 to 19 of a 100-pixel-high image.
			for (int x = 0; x < w; x++) bi.setRGB(x, y, y < h / 5 ? 0xffffff : rgb);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(bi, "png", out);
		return out.toByteArray();
	}

	/** The upgrade download for "appname.apk": small bytes naming the app and the server's version. */
	private byte[] apk(String file) {
		for (Map<String, String> v : versions.values()) {
			// These bytes are plain text, not a ZIP-based package, so Android's installer cannot
			// install this download as it would a real APK.
			if ((v.get("appname") + ".apk").equals(file)) return ("stand-in APK " + v.get("appname") + " " + v.get("version") + "\n").getBytes(UTF_8);
		}
		return null;
	}

	/** The key=value fields of _secdata, decrypted with the key of the app's XXTEA; empty when it cannot be read. */
	private static Map<String, String> sign(String secdata) {
		Map<String, String> m = new HashMap<>();
		try {
			Field f = Class.forName("com.bririvio.personal.protocol.XXTEA").getDeclaredField("KEY");
			f.setAccessible(true);
			byte[] key = (byte[]) f.get(null), data = Base64.getDecoder().decode(secdata);
			int[] v = new int[data.length / 4], k = new int[4];
			for (int i = 0; i < v.length * 4; i++) v[i >>> 2] |= (data[i] & 0xff) << ((i & 3) << 3);
			for (int i = 0; i < key.length && i < 16; i++) k[i >>> 2] |= (key[i] & 0xff) << ((i & 3) << 3);
			int n = v.length, delta = 0x9E3779B9, sum = (6 + 52 / n) * delta, y = v[0], z;
			while (sum != 0) {
				int e = (sum >>> 2) & 3, q;
				for (q = n - 1; q > 0; q--) {
					z = v[q - 1];
					y = v[q] -= (((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4))) ^ ((sum ^ y) + (k[(q & 3) ^ e] ^ z));
				}
				z = v[n - 1];
				y = v[0] -= (((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4))) ^ ((sum ^ y) + (k[e] ^ z));
				sum -= delta;
			}
			byte[] plain = new byte[v[n - 1]];
			for (int i = 0; i < plain.length; i++) plain[i] = (byte) (v[i >>> 2] >>> ((i & 3) << 3));
			for (String part : new String(plain, UTF_8).split("&")) {
				int eq = part.indexOf('=');
				if (eq > 0) m.put(part.substring(0, eq), part.substring(eq + 1));
			}
		} catch (Exception e) {
			m.clear();
		}
		return m;
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.getResponseHeaders().set("Connection", "close");
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** Adds the pairs of a form-encoded string (UTF-8); later calls win. */
	private static void form(String raw, Map<String, String> p) {
		if (raw == null) return;
		for (String part : raw.split("&")) {
			if (part.isEmpty()) continue;
			int eq = part.indexOf('=');
			p.put(URLDecoder.decode(eq < 0 ? part : part.substring(0, eq), UTF_8), eq < 0 ? "" : URLDecoder.decode(part.substring(eq + 1), UTF_8));
		}
	}

	private List<Map<String, String>> list(JsonObject json, String key) {
		return new CopyOnWriteArrayList<>(GSON.<List<Map<String, String>>>fromJson(json.get(key),
				new TypeToken<List<Map<String, String>>>() {}.getType()));
	}

	/** Rows of a CSV file with a header line (no quoting; fields hold no commas). */
	static List<Map<String, String>> csv(Path file) throws IOException {
		List<String> lines = Files.readAllLines(file, UTF_8);
		String[] head = lines.get(0).split(",");
		List<Map<String, String>> rows = new CopyOnWriteArrayList<>();
		for (String line : lines.subList(1, lines.size())) {
			if (line.isBlank()) continue;
			String[] f = line.split(",", -1);
			Map<String, String> row = new LinkedHashMap<>();
			for (int i = 0; i < head.length; i++) row.put(head[i], i < f.length ? f[i] : "");
			rows.add(row);
		}
		return rows;
	}

	/** The project folder: system property traffic.server.root, else the nearest folder up from here holding stubs/server/data. */
	static Path root() {
		String prop = System.getProperty("traffic.server.root");
		if (prop != null) return Paths.get(prop);
		for (Path p = Paths.get("").toAbsolutePath(); p != null; p = p.getParent()) {
			if (Files.isDirectory(p.resolve("stubs/server/data"))) return p;
		}
		throw new IllegalStateException("stubs/server/data not found above " + Paths.get("").toAbsolutePath());
	}

	/** Great-circle distance in metres. */
	static double distance(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(a));
	}

	private static int num(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	private static double dbl(String s, double def) {
		try {
			return Double.parseDouble(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
