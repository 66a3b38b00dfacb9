/*
 * Drives the bus tab's followed-stop screens under Robolectric against the local bus server. Stops
 * are followed either through the add screens or written straight in with DBUtil, and then the
 * watch list, line maps and line search are checked while the server moves buses. start builds
 * each screen from an intent, records its controller in screens and drains the main looper;
 * nextScreen opens whatever the last screen asked for, and closeScreens tears every recorded
 * screen down after each test. Tests that move a bus save its num and frac and restore them in
 * finally, since the fleet lives on the shared server.
 */
package com.bririvio.traffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bririvio.traffic.activity.AddListenerActivity;
import com.bririvio.traffic.activity.ListenerPathDetailActivity;
import com.bririvio.traffic.activity.ListenerPathDetailMapActivity;
import com.bririvio.traffic.activity.ListenerSearchPathActivity;
import com.bririvio.traffic.activity.ListenerSearchStationActivity;
import com.bririvio.traffic.activity.ListenerStationDetailActivity;
import com.bririvio.traffic.activity.TabBusActivity;
import com.bririvio.traffic.bean.BusLineBean;
import com.bririvio.traffic.bean.BusLineidStopidListenerBean;
import com.lanbelia.db.DBUtil;
import com.lanbelia.db.LanbeliaDB;
import com.lanbelia.overlay.DataItemizedOverlay;
import com.lanbelia.overlay.LineItemizedOverlay;
import com.mapbar.android.maps.MapView;
import com.mapbar.android.maps.Overlay;

import stub.server.BusNet;
import stub.server.TrafficServer;

/** Followed stops (关注): adding them from a line and from a stop, the watch list with next-bus counts, deleting. */
public class FollowTest extends AppTest {

	/**
	 * Controllers built by start, in opening order; screens a test ends itself with finish stay
	 * listed and are still taken through closeScreens.
	 */
	private final List<ActivityController<?>> screens = new ArrayList<>();

	/** Pauses and closes every screen the test opened, which ends their refresh loops. */
	@After
	public void closeScreens() {
		for (ActivityController<?> c : screens) {
			c.pause().stop().destroy();
		}
	}

	/**
	 * Builds the activity class named by the intent's component and runs Robolectric's setup
	 * (create, start, resume, visible), then drains the main looper so work posted while starting
	 * has run before the test reads views.
	 */
	@SuppressWarnings("unchecked")
	private <T extends Activity> ActivityController<T> start(Intent intent) {
		try {
			// The class is looked up by name, so the intent must carry an explicit component; an
			// implicit intent has none and fails here with a NullPointerException.
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
			// Recorded before the looper is drained, so the screen is still torn down if that or a
			// later step throws.
			screens.add(c);
			shadowOf(Looper.getMainLooper()).idle();
			return c;
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** The screen the app starts next, as the system would bring it up. */
	private <T extends Activity> T nextScreen() {
		// T comes from the caller's assignment; with erasure a wrong target type only fails as a
		// ClassCastException at that assignment.
		return this.<T>start(nextIntent()).get();
	}

	/** The row of a list whose text view viewId holds text, scrolled into view as a user would. */
	private static View row(ListView list, int viewId, String text) {
		for (int pos = 0; pos < list.getCount(); pos++) {
			// setSelection scrolls pos into view and the idle lets the list lay it out, so pos has
			// a child; e.g. with positions 3 to 9 on screen, position 5 is child 2.
			list.setSelection(pos);
			shadowOf(Looper.getMainLooper()).idle();
			View child = list.getChildAt(pos - list.getFirstVisiblePosition());
			// The first row whose text contains text wins; null is returned only after every
			// position was tried.
			if (child != null && ((TextView) child.findViewById(viewId)).getText().toString().contains(text)) {
				return child;
			}
		}
		return null;
	}

	/** The next-bus text of a 关注 row: "下班车距离此站：3站", "下辆车在本站附近" or "下班车距离此站：暂无数据". */
	private static String count(View row) {
		View n = row.findViewById(R.id.text_taix_distance);
		// The number view is appended only while visible, so a row with it hidden yields the label
		// text alone.
		return text(row, R.id.text_taix_distance_text) + (n.getVisibility() == View.VISIBLE ? text(row, R.id.text_taix_distance) : "");
	}

	/**
	 * An unknown busid fails the test at once, with the id as the message.
	 */
	private static BusNet.Bus bus(String busid) {
		for (BusNet.Bus b : server.buses) {
			if (b.busid.equals(busid)) return b;
		}
		throw new AssertionError(busid);
	}

	@Test
	public void followingFromALineAndFromAStopListsBothWithCounts() throws Exception {
		seedBusData();
		BusNet.Bus b1 = bus("8801"), b2 = bus("8805");
		// Saved so finally can put both buses back, because moveBus changes the fleet on the
		// shared server.
		int num1 = b1.num, num2 = b2.num;
		double frac1 = b1.frac, frac2 = b2.frac;
		try {
			server.moveBus("8801", 1); // 公交1路 up: at 西湖村, 3 stops before 荷花桥
			server.moveBus("8805", 4); // 公交2路 up: at 枫林苑, the stop before 望湖广场
			ActivityController<TabBusActivity> tabCtl = start(new Intent(app(), TabBusActivity.class));
			TabBusActivity tab = tabCtl.get();
			assertEquals(View.VISIBLE, tab.findViewById(R.id.noMessage).getVisibility());

			tab.findViewById(R.id.button_add_listener).performClick();
			// The tab is paused and stopped before the next screen starts, as when another
			// activity covers it; it is resumed near the end.
			tabCtl.pause().stop();
			ActivityController<AddListenerActivity> addCtl = start(nextIntent());
			AddListenerActivity add = addCtl.get();
			((EditText) add.findViewById(R.id.edittext_input_search)).setText("1路");
			// Draining the looper lets the typed text filter the suggestions before the first row
			// is clicked.
			shadowOf(Looper.getMainLooper()).idle();
			shadowOf((ListView) add.findViewById(R.id.searchListView)).performItemClick(0); // suggestion 公交1路 西湖村-东湖码头
			addCtl.pause().stop();
			ListenerPathDetailActivity line = nextScreen();
			assertEquals("公交1路", ((TextView) line.findViewById(R.id.text_path_name)).getText().toString());
			ListView stops = (ListView) line.findViewById(R.id.listview_add_listener);
			row(stops, R.id.text_bus_pathstation, "荷花桥").findViewById(R.id.button_listener_no).performClick();
			// Finishing the line screen and resuming the add screen by hand plays the back press.
			line.finish();
			addCtl.start().resume();

			add.findViewById(R.id.text_station_search).performClick();
			((EditText) add.findViewById(R.id.edittext_input_search2)).setText("望湖");
			add.findViewById(R.id.button_bus_search2).performClick();
			addCtl.pause().stop();
			ListenerSearchStationActivity found = nextScreen();
			shadowOf((ListView) found.findViewById(R.id.listview_search_result)).performItemClick(0);
			ListenerStationDetailActivity stop = nextScreen();
			assertEquals("望湖广场", ((TextView) stop.findViewById(R.id.text_path_name)).getText().toString());
			ListView through = (ListView) stop.findViewById(R.id.listview_add_listener);
			// The lines through the stop fill in after the screen opens, so the row is awaited; it
			// is picked by the direction 公交2路 shows.
			waitFor(() -> row(through, R.id.text_bus_pathstation, "( 南塘村-北郊首末站 )") != null);
			row(through, R.id.text_bus_pathstation, "( 南塘村-北郊首末站 )").findViewById(R.id.button_listener_no).performClick();
			stop.finish();
			found.finish();
			addCtl.start().resume(); // both picks are in the histories now
			// The stop and line searches each keep a history list, and both picks must appear
			// there.
			assertTrue(row((ListView) add.findViewById(R.id.bus_listview2), R.id.text_bus_pathnum, "望湖广场") != null);
			add.findViewById(R.id.text_path_search).performClick();
			assertTrue(row((ListView) add.findViewById(R.id.bus_listview), R.id.text_bus_pathnum, "1路") != null);
			add.finish();

			tabCtl.start().resume();
			ListView followed = (ListView) tab.findViewById(R.id.listview_listener);
			// Rows appear before their counts, so the wait also needs the second row past its
			// no-data text.
			waitFor(() -> followed.getChildCount() == 2 && !count(followed.getChildAt(1)).contains("暂无数据"));
			assertEquals(View.GONE, tab.findViewById(R.id.noMessage).getVisibility());
			View first = followed.getChildAt(0), second = followed.getChildAt(1);
			assertEquals("公交1路 — 荷花桥", text(first, R.id.text_listener_pathnum) + text(first, R.id.text_listener_station));
			assertEquals("西湖村 --> 东湖码头", text(first, R.id.text_listener_direction));
			// Bus 8801 waits at 西湖村, 3 stops short of 荷花桥, giving 3站; bus 8805 is one stop before
			// 望湖广场, which shows as a bus near the stop instead of a count.
			assertEquals("下班车距离此站：3站", count(first));
			assertEquals("公交2路 — 望湖广场", text(second, R.id.text_listener_pathnum) + text(second, R.id.text_listener_station));
			assertEquals("南塘村 --> 北郊首末站", text(second, R.id.text_listener_direction));
			assertEquals("下辆车在本站附近", count(second));
		} finally {
			b1.num = num1;
			b1.frac = frac1;
			b2.num = num2;
			b2.frac = frac2;
		}
	}

	/**
	 * Builds a followed-stop record in direction "0" with line_name fixed to 公交1路 whatever lineid
	 * is; lsid joins lineid and stopid, so ("1", "104") gives "1104".
	 */
	private static BusLineidStopidListenerBean followed(String lineid, String stopid, String stopName) {
		BusLineidStopidListenerBean bean = new BusLineidStopidListenerBean();
		bean.lsid = lineid + stopid;
		bean.lineid = lineid;
		bean.stopid = stopid;
		bean.direction = "0";
		bean.line_name = "公交1路";
		bean.stop_name = stopName;
		return bean;
	}

	@Test
	public void aFailedRefreshShowsNoCountsInsteadOfTheLastOnes() throws Exception {
		seedBusData();
		DBUtil.addBusLineStopListener(app(), followed("1", "104", "荷花桥"));
		ActivityController<TabBusActivity> tabCtl = start(new Intent(app(), TabBusActivity.class));
		TabBusActivity tab = tabCtl.get();
		ListView list = (ListView) tab.findViewById(R.id.listview_listener);
		// A real count must show first, so the no-data text asserted later can only come from the
		// failed refresh.
		waitFor(() -> list.getChildCount() == 1 && !count(list.getChildAt(0)).contains("暂无数据"));
		// Pausing while the server is up and resuming after it stops makes the refetch on resume
		// the one that fails; the port is kept for the restart.
		tabCtl.pause();
		int port = server.getPort();
		server.stop();
		try {
			tabCtl.resume(); // counts are fetched again, and the server is unreachable
			shadowOf(Looper.getMainLooper()).idle();
			waitFor(() -> tab.findViewById(R.id.loading_progress_listener).getVisibility() == View.GONE);
			assertEquals("下班车距离此站：暂无数据", count(list.getChildAt(0)));
		} finally {
			// Restarts the server on its old port for later tests; a busy port 80 is only
			// reported, so the outcome does not depend on it.
			server = TrafficServer.start(port);
			try {
				server.listen(80); // as AppTest starts it
			} catch (Exception e) {
				System.err.println("port 80 not free: " + e);
			}
		}
	}

	@Test
	public void watchListRefreshesOpensTheStopOnTheMapAndDeletesToTheEmptyState() throws Exception {
		seedBusData();
		DBUtil.addBusLineStopListener(app(), followed("1", "101", "西湖村"));
		DBUtil.addBusLineStopListener(app(), followed("1", "104", "荷花桥"));
		BusNet.Bus b = bus("8801");
		int num = b.num;
		double frac = b.frac;
		try {
			server.moveBus("8801", 2); // at 柳溪路口: past 西湖村, 2 stops before 荷花桥
			ActivityController<TabBusActivity> tabCtl = start(new Intent(app(), TabBusActivity.class));
			TabBusActivity tab = tabCtl.get();
			ListView list = (ListView) tab.findViewById(R.id.listview_listener);
			// The wait ends once row 1 ends with 站, as a count does; the passed 西湖村 then shows no
			// data and 荷花桥, two stops ahead, 2站.
			waitFor(() -> list.getChildCount() == 2 && count(list.getChildAt(1)).endsWith("站"));
			assertEquals("下班车距离此站：暂无数据", count(list.getChildAt(0)));
			assertEquals("下班车距离此站：2站", count(list.getChildAt(1)));

			server.moveBus("8801", 3); // polled again 10 s after the reply while the page is open
			waitFor(() -> count(list.getChildAt(1)).equals("下辆车在本站附近"));

			// Tapping the 荷花桥 row opens the line map at that stop; the popup's stop name fills in
			// only after the map has loaded.
			shadowOf(list).performItemClick(1);
			tabCtl.pause().stop();
			ListenerPathDetailMapActivity map = nextScreen();
			assertEquals("公交1路", ((TextView) map.findViewById(R.id.path_title)).getText().toString());
			waitFor(() -> ((TextView) map.findViewById(R.id.text_pathname)).getText().toString().equals("荷花桥"));
			map.finish();
			tabCtl.start().resume(); // back on the page: counts are fetched again
			shadowOf(Looper.getMainLooper()).idle();
			waitFor(() -> tab.findViewById(R.id.loading_progress_listener).getVisibility() == View.GONE);

			Button edit = (Button) tab.findViewById(R.id.button_change_listener);
			// The edit button enters delete mode and relabels itself 完成; pressing it again later
			// leaves the mode.
			edit.performClick();
			assertEquals("完成", edit.getText().toString());
			View first = list.getChildAt(0);
			// Deleting takes two taps, the row's delete icon and then its delete button.
			first.findViewById(R.id.fav_imageButton_del).performClick();
			first.findViewById(R.id.fav_button_del).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(1, list.getChildCount());
			assertEquals("公交1路 — 荷花桥", text(list.getChildAt(0), R.id.text_listener_pathnum) + text(list.getChildAt(0), R.id.text_listener_station));
			list.getChildAt(0).findViewById(R.id.fav_imageButton_del).performClick();
			list.getChildAt(0).findViewById(R.id.fav_button_del).performClick();
			edit.performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(0, list.getChildCount());
			// Storage is checked as well as the list, and the empty notice returns.
			assertTrue(DBUtil.getBusLineStopListener(app()).isEmpty());
			assertEquals(View.VISIBLE, tab.findViewById(R.id.noMessage).getVisibility());
		} finally {
			b.num = num;
			b.frac = frac;
		}
	}

	/** The names of the lines a list shows, row by row. */
	private static String lineNames(ListView list) {
		// Reads adapter items rather than child views, so rows off screen are included; each item
		// must be a BusLineBean.
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((BusLineBean) list.getAdapter().getItem(i)).name);
		}
		return names.toString();
	}

	@Test
	public void lineSearchListsLinesByNumberAndThoseWithoutOneLast() throws Exception {
		seedBusData();
		// One added name holds a number inside it and one has none; the values are bound as SQL
		// arguments.
		for (String[] line : new String[][] { { "90", "公交快线" }, { "91", "公交高峰3路" } }) {
			LanbeliaDB.getDatabase(app()).execSQL("insert into bus_line (lineid,name,_from,_to,down_from,down_to)"
					+ " values (?,?,'西湖村','东湖码头','东湖码头','西湖村')", line);
		}
		AddListenerActivity add = this.<AddListenerActivity>start(new Intent(app(), AddListenerActivity.class)).get();
		((EditText) add.findViewById(R.id.edittext_input_search)).setText("公交");
		shadowOf(Looper.getMainLooper()).idle();
		// Every line appears twice; 公交高峰3路 sorts right after 公交3路 by its 3, and 公交快线, with no
		// number, comes last.
		String order = "[公交1路, 公交1路, 公交2路, 公交2路, 公交3路, 公交3路, 公交高峰3路, 公交高峰3路,"
				+ " 公交5路, 公交5路, 公交8路, 公交8路, 公交快线, 公交快线]";
		assertEquals(order, lineNames((ListView) add.findViewById(R.id.searchListView)));
		add.findViewById(R.id.button_bus_search).performClick();
		ListenerSearchPathActivity found = nextScreen();
		assertEquals(order, lineNames((ListView) found.findViewById(R.id.listview_search_result)));
	}

	/** A screen of 公交1路 in direction ("0" from 西湖村, "1" from 东湖码头); the map screen opens at stop stopid. */
	private static Intent line1(Class<? extends Activity> screen, String direction, String stopid) {
		BusLineBean line = new BusLineBean();
		line.lineid = "1";
		line.name = "公交1路";
		line.direction = direction;
		return new Intent(app(), screen).putExtra("BusLineBean", line).putExtra("stopid", stopid);
	}

	private static Overlay lineOn(MapView map) {
		// The first LineItemizedOverlay, or null before a line is drawn; tests wait on it to know
		// a load finished and compare identity to spot a newer load.
		return map.getOverlays().stream().filter(o -> o instanceof LineItemizedOverlay).findFirst().orElse(null);
	}

	@Test
	public void aStopWithoutCoordinatesIsLeftOffTheLineMaps() throws Exception {
		seedBusData();
		LanbeliaDB.getDatabase(app()).execSQL("update bus_route set latitude = '' where lineid = '1' and name = '东湖码头'");
		ListenerPathDetailActivity detail = this.<ListenerPathDetailActivity>start(line1(ListenerPathDetailActivity.class, "1", null)).get();
		MapView map = (MapView) detail.findViewById(R.id.traffic_mapview);
		waitFor(() -> lineOn(map) != null);
		// The largest DataItemizedOverlay is measured, so smaller data overlays on the map do not
		// change the result.
		assertEquals(10, map.getOverlays().stream().filter(o -> o instanceof DataItemizedOverlay)
				.mapToInt(o -> ((DataItemizedOverlay<?>) o).size()).max().getAsInt()); // the stops but 东湖码头

		// The map screen opens in direction 0 at stop 104, and its popup still names 荷花桥 with 东湖码头
		// left off.
		ListenerPathDetailMapActivity onMap = this.<ListenerPathDetailMapActivity>start(line1(ListenerPathDetailMapActivity.class, "0", "104")).get();
		MapView map2 = (MapView) onMap.findViewById(R.id.traffic_mapview);
		waitFor(() -> lineOn(map2) != null);
		assertEquals("荷花桥", text(popup(map2), R.id.buspath_name));
	}

	@Test
	public void lineMapShowsTheCountsOfItsLatestLoad() throws Exception {
		seedBusData();
		BusNet.Bus b = bus("8801");
		int num = b.num;
		double frac = b.frac;
		try {
			server.moveBus("8801", 1); // at 西湖村
			ActivityController<ListenerPathDetailMapActivity> c = start(line1(ListenerPathDetailMapActivity.class, "0", "104"));
			MapView map = (MapView) c.get().findViewById(R.id.traffic_mapview);
			waitFor(() -> lineOn(map) != null);
			// From 西湖村 the bus has 3 stops to go to stop 104, 荷花桥.
			assertEquals("下车辆3站后到达此站", text(popup(map), R.id.buspath_content));

			server.moveBus("8801", 2); // on to 柳溪路口
			// Kept so the wait below only ends when a newer load has drawn its own line.
			Overlay first = lineOn(map);
			c.pause().resume(); // back on the screen it loads again, as every 30 s
			waitFor(() -> lineOn(map) != first);
			// The arrow moves the popup to 青梅园, one stop ahead of the bus now at 柳溪路口, so the
			// newer load's count reads 1.
			c.get().findViewById(R.id.text_arrright_layout).performClick();
			assertEquals("青梅园", text(popup(map), R.id.buspath_name));
			assertEquals("下车辆1站后到达此站", text(popup(map), R.id.buspath_content));
		} finally {
			b.num = num;
			b.frac = frac;
		}
	}
}
