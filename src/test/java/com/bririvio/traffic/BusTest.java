/*
 * Drives the bus tab's line and stop searches over the shipped data, following each into its
 * result list, detail screen and map. It checks the histories, the sort order, the live-bus counts
 * and the distances from a reported fix. Screens are opened through shown(), which keeps every
 * controller in opened, so leaveScreens can pause each one after the test. addLines writes extra
 * lines straight into the database to cover lines with no stored stops. rows, metres and expand
 * read lists back as a user sees them.
 */
package com.bririvio.traffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.bririvio.traffic.activity.PathDetailActivity;
import com.bririvio.traffic.activity.SearchPathActivity;
import com.bririvio.traffic.activity.SearchStationActivity;
import com.bririvio.traffic.activity.StationDetailActivity;
import com.bririvio.traffic.activity.TabBusActivity;
import com.bririvio.traffic.bean.BusLineBean;
import com.lanbelia.db.DBUtil;
import com.lanbelia.overlay.DataItemizedOverlay;
import com.lanbelia.overlay.LineItemizedOverlay;
import com.mapbar.android.maps.GeoPoint;
import com.mapbar.android.maps.ItemizedOverlay;
import com.mapbar.android.maps.MapView;
import com.mapbar.android.maps.Overlay;

/** Bus lines and stops: line search and detail with live buses, stop search and detail, nearby stops on the map. */
public class BusTest extends AppTest {

	/** Screens opened by a test; paused after it, which ends their refresh loops. */
	private final List<ActivityController<?>> opened = new ArrayList<>();

	/**
	 * Runs after every test, even a failing one, so a failed test's screens are paused too.
	 */
	@After
	public void leaveScreens() {
		for (ActivityController<?> c : opened) {
			c.pause();
		}
	}

	/** The bus tab over the shipped bus data, on the page whose header is given. */
	private ActivityController<TabBusActivity> busTab(int header) throws Exception {
		// Seeding before the tab is built keeps it from reading an empty database.
		seedBusData();
		ActivityController<TabBusActivity> c = Robolectric.buildActivity(TabBusActivity.class).setup();
		opened.add(c);
		// header picks the page: text_path_search for lines, text_station_search for stops.
		c.get().findViewById(header).performClick();
		return c;
	}

	/** Waits for the next screen started and opens it as the system would. */
	@SuppressWarnings("unchecked")
	private <T extends Activity> T shown() throws Exception {
		Intent intent = nextIntent();
		// Unlike AppTest.next, this records the controller so leaveScreens can pause it.
		ActivityController<T> c = Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
		opened.add(c);
		return c.get();
	}

	/** Stores lines (lineid, name) running from one end to the other, without stops. */
	private static void addLines(String from, String to, String[][] lines) {
		// Each entry is {lineid, name}; DBUtil stores the line with both ends but no stops.
		for (String[] l : lines) {
			BusLineBean line = new BusLineBean();
			line.lineid = l[0];
			line.name = l[1];
			line.from = from;
			line.to = to;
			DBUtil.addBusLine(app(), line);
		}
	}

	/** The rows of a list as shown: "name text" of each row view. */
	private static List<String> rows(ListView list) {
		Adapter adapter = list.getAdapter();
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// A null convertView makes the adapter build each row fresh, including rows scrolled
			// off screen.
			View row = adapter.getView(i, null, list);
			rows.add(text(row, R.id.text_bus_pathnum) + " " + text(row, R.id.text_bus_pathstation));
		}
		return rows;
	}

	/** The number in a distance text such as "( 85.4m )". */
	private static double metres(String row) {
		// The greedy prefix leaves only the last "( n m )" group, so "望湖广场 ( 85.4m )" gives 85.4.
		// A row without such a group comes back unchanged, and parseDouble throws.
		return Double.parseDouble(row.replaceAll(".*\\( ([0-9.]+)m \\)$", "$1"));
	}

	/** Taps group g of an expandable list and waits for the screen to load and open it. */
	private static List<String> expand(ExpandableListView list, int g) {
		ExpandableListAdapter adapter = openGroup(list, g);
		List<String> children = new ArrayList<>();
		for (int c = 0; c < adapter.getChildrenCount(g); c++) {
			// Each child's text_path_content holds the arrival text that is collected.
			children.add(text(adapter.getChildView(g, c, false, null, list), R.id.text_path_content));
		}
		return children;
	}

	@Test
	public void lineSearchSuggestsEachDirectionAndPicksGoToTheHistory() throws Exception {
		ActivityController<TabBusActivity> c = busTab(R.id.text_path_search);
		TabBusActivity tab = c.get();
		((EditText) tab.findViewById(R.id.edittext_input_search)).setText("路");
		ListView suggestions = (ListView) tab.findViewById(R.id.searchListView);
		assertEquals(View.VISIBLE, tab.findViewById(R.id.searchListViewLinear).getVisibility());
		List<String> rows = rows(suggestions);
		assertEquals(10, rows.size());
		// Rows go by line number, with both directions of a line next to each other.
		assertEquals("1路 ( 西湖村-东湖码头 )", rows.get(0));
		assertEquals("1路 ( 东湖码头-西湖村 )", rows.get(1));
		assertEquals("8路 ( 南湖首末站-西山公园 )", rows.get(9));

		tab.findViewById(R.id.button_bus_search).performClick();
		// The search button opens the full result list for the same key, with the same rows and
		// their count.
		SearchPathActivity found = shown();
		assertEquals("路", text(found.getWindow().getDecorView(), R.id.textview_search_key));
		assertEquals("10", text(found.getWindow().getDecorView(), R.id.textview_search_cnumber));
		ListView results = (ListView) found.findViewById(R.id.listview_search_result);
		assertEquals(rows, rows(results));
		results.performItemClick(null, 3, 3);
		PathDetailActivity line = shown();
		assertEquals("北郊首末站", text(line.getWindow().getDecorView(), R.id.text_start_station));

		// Only the opened line enters the history, not the searched key; a pause and resume shows
		// it.
		c.pause().resume();
		ListView history = (ListView) tab.findViewById(R.id.bus_listview);
		assertEquals(List.of("2路 ( 北郊首末站-南塘村 )"), rows(history));
		tab.findViewById(R.id.button_delete_history).performClick();
		// Deleting asks for confirmation; pay_ok accepts and empties the list.
		ShadowDialog.getLatestDialog().findViewById(R.id.pay_ok).performClick();
		assertEquals(0, history.getAdapter().getCount());
	}

	@Test
	public void linesWithoutANumberFollowTheNumberedOnes() throws Exception {
		TabBusActivity tab = busTab(R.id.text_path_search).get();
		// Two stored lines whose names carry no plain route number.
		addLines("西湖村", "东湖码头", new String[][] { { "20", "公交专线" }, { "21", "公交快1线" } });
		((EditText) tab.findViewById(R.id.edittext_input_search)).setText("公交");
		List<String> names = new ArrayList<>();
		for (String row : rows((ListView) tab.findViewById(R.id.searchListView))) {
			// Keeps each row's first token once, since both directions of a line share it.
			if (!names.contains(row.split(" ")[0])) names.add(row.split(" ")[0]);
		}
		// 快1线 sorts under number 1 after 1路, and 专线, having no number, goes last.
		assertEquals(List.of("1路", "快1线", "2路", "3路", "5路", "8路", "专线"), names);
	}

	@Test
	public void lineDetailShowsStopsNextBusesAndLiveBusesOnTheMap() throws Exception {
		// Clearing the static fix keeps an earlier test's location out of this screen.
		AppContext.location = null;
		TabBusActivity tab = busTab(R.id.text_path_search).get();
		((EditText) tab.findViewById(R.id.edittext_input_search)).setText("1");
		((ListView) tab.findViewById(R.id.searchListView)).performItemClick(null, 0, 0);
		PathDetailActivity line = shown();
		View screen = line.getWindow().getDecorView();
		assertEquals("公交1路", text(screen, R.id.text_path_name));
		assertEquals("西湖村", text(screen, R.id.text_start_station));
		assertEquals("东湖码头", text(screen, R.id.text_end_station));
		assertEquals("06:00", text(screen, R.id.text_start_time));
		assertEquals("21:30", text(screen, R.id.text_end_time));

		// stop 8 (金沙湾): bus 8802 stands at stop 7, bus 8801 left stop 2
		ExpandableListView stops = (ExpandableListView) line.findViewById(R.id.expandablelistview_path_station);
		assertEquals(11, stops.getExpandableListAdapter().getGroupCount());
		assertEquals("金沙湾", text(stops.getExpandableListAdapter().getGroupView(7, false, null, stops), R.id.text_bus_pathstation));
		// Counting stops to stop 8: the bus at stop 7 is 8 − 7 = 1 away, and the bus that left
		// stop 2 is 8 − 2 = 6 away.
		assertEquals(List.of("1站后到达此站", "6站后到达此站"), expand(stops, 7));
		// no bus still comes to the first stop
		stops.performItemClick(null, stops.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(0)), 0);
		waitFor(() -> "暂无数据".equals(dialogMessage()));

		MapView map = (MapView) line.findViewById(R.id.traffic_mapview);
		// The route overlay arrives after the line fetch; only then are all marker overlays in
		// place.
		waitFor(() -> map.getOverlays().stream().anyMatch(o -> o instanceof LineItemizedOverlay));
		List<Integer> markers = new ArrayList<>();
		// Only DataItemizedOverlay layers are counted, in their order on the map.
		for (Overlay o : map.getOverlays()) {
			if (o instanceof DataItemizedOverlay) markers.add(((ItemizedOverlay<?>) o).size());
		}
		assertEquals(List.of(11, 2, 1, 1), markers); // stops, live buses, end flag, start flag
		// At first the popup stands on the first stop, which no bus is coming to.
		View pop = popup(map);
		assertEquals("西湖村", text(pop, R.id.buspath_name));
		assertEquals("暂无数据", text(pop, R.id.buspath_content));
		// Two left-arrow taps move the selection to 青梅园, and both the header and the popup follow
		// it.
		line.findViewById(R.id.text_arrleft_layout).performClick();
		line.findViewById(R.id.text_arrleft_layout).performClick();
		assertEquals("青梅园", text(screen, R.id.text_pathname));
		assertEquals("青梅园", text(popup(map), R.id.buspath_name));
		assertEquals("下辆车1站后到达此站", text(popup(map), R.id.buspath_content));
	}

	@Test
	public void lineResultsGoByLineNumberAndALineWithoutStoredStopsOpens() throws Exception {
		seedBusData();
		// lines opened since the shipped data, their stops not stored yet
		addLines("南湖大道", "北门老街", new String[][] { { "10", "公交环线" }, { "11", "公交通勤1路" } });
		// The result screen is opened straight from an intent carrying the search key, without
		// going through the tab.
		SearchPathActivity found = open(new Intent(app(), SearchPathActivity.class).putExtra("search", "公交"));
		ListView results = (ListView) found.findViewById(R.id.listview_search_result);
		List<String> rows = rows(results);
		// The added lines sort by number too: 通勤1路 is third, and 环线, which has no number, is last.
		assertEquals("通勤1路 ( 南湖大道-北门老街 )", rows.get(2));
		assertEquals("环线 ( 南湖大道-北门老街 )", rows.get(rows.size() - 1));

		results.performItemClick(null, rows.size() - 1, rows.size() - 1);
		PathDetailActivity line = shown();
		assertEquals("公交环线", text(line.getWindow().getDecorView(), R.id.text_path_name));
		// No stored stops means no stop groups, yet the screen still opens.
		assertEquals(0, ((ExpandableListView) line.findViewById(R.id.expandablelistview_path_station)).getExpandableListAdapter().getGroupCount());
		// the line's fetch comes back and is drawn, with no stops
		MapView map = (MapView) line.findViewById(R.id.traffic_mapview);
		waitFor(() -> map.getOverlays().stream().anyMatch(o -> o instanceof LineItemizedOverlay));
	}

	@Test
	public void stopSearchListsStopsWithTheirDistanceFromTheFix() throws Exception {
		ActivityController<TabBusActivity> c = busTab(R.id.text_station_search);
		TabBusActivity tab = c.get();
		reportFix(31.3880, 120.9880); // 85 m from 望湖广场
		((EditText) tab.findViewById(R.id.edittext_input_search2)).setText("广场");
		// Both stops containing the key are listed in this order, each with its distance from the
		// fix.
		List<String> rows = rows((ListView) tab.findViewById(R.id.searchStationListView));
		assertEquals(2, rows.size());
		assertTrue(rows.get(0), rows.get(0).startsWith("望湖广场 ( "));
		// Distances are compared within 2 m.
		assertEquals(85, metres(rows.get(0)), 2);
		assertTrue(rows.get(1), rows.get(1).startsWith("汇金广场 ( "));
		assertEquals(1613, metres(rows.get(1)), 2);

		tab.findViewById(R.id.button_bus_search2).performClick();
		SearchStationActivity found = shown();
		// The result screen reports both matches.
		assertEquals("2", text(found.getWindow().getDecorView(), R.id.textview_search_cnumber));
		ListView results = (ListView) found.findViewById(R.id.listview_search_result);
		assertEquals(85, metres(rows(results).get(0)), 2);
		results.performItemClick(null, 0, 0);
		StationDetailActivity stop = shown();
		assertEquals("望湖广场", text(stop.getWindow().getDecorView(), R.id.text_path_name));

		// The opened stop enters the history together with its distance.
		c.pause().resume();
		ListView history = (ListView) tab.findViewById(R.id.bus_listview2);
		assertEquals(1, history.getAdapter().getCount());
		assertEquals(85, metres(rows(history).get(0)), 2);
		tab.findViewById(R.id.button_delete_history2).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.pay_ok).performClick();
		assertEquals(0, history.getAdapter().getCount());
	}

	@Test
	public void stopDetailListsTheLinesThroughItAndWhereIAm() throws Exception {
		TabBusActivity tab = busTab(R.id.text_station_search).get();
		reportFix(31.3880, 120.9880);
		((EditText) tab.findViewById(R.id.edittext_input_search2)).setText("望湖");
		((ListView) tab.findViewById(R.id.searchStationListView)).performItemClick(null, 0, 0);
		StationDetailActivity stop = shown();
		View screen = stop.getWindow().getDecorView();

		ExpandableListView lines = (ExpandableListView) stop.findViewById(R.id.expandablelistview_path_station);
		ExpandableListAdapter adapter = lines.getExpandableListAdapter();
		// The lines through the stop load after the screen opens, so the group count is awaited.
		waitFor(() -> adapter.getGroupCount() > 0);
		List<String> groups = new ArrayList<>();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			View row = adapter.getGroupView(g, false, null, lines);
			groups.add(text(row, R.id.text_bus_name) + " " + text(row, R.id.text_bus_pathstation));
		}
		assertEquals(List.of("公交1路 ( 西湖村-东湖码头 )", "公交1路 ( 东湖码头-西湖村 )", "公交2路 ( 南塘村-北郊首末站 )",
				"公交2路 ( 北郊首末站-南塘村 )"), groups);
		// line 2 up: bus 8806 is 0.4 past stop 5 (望湖广场) already, bus 8805 stands at stop 1
		assertEquals(List.of("4站后到达此站"), expand(lines, 2));

		// The map opens with the stop's popup, showing its name, the lines through it and its
		// distance from the fix.
		View pop = popup((MapView) stop.findViewById(R.id.traffic_mapview));
		assertEquals("望湖广场", text(pop, R.id.stop_name));
		assertEquals("经过此站路线：1路,2路", text(pop, R.id.lines));
		assertEquals(85, Double.parseDouble(text(pop, R.id.distance).replace("m", "")), 2);
		// the stand-in geocodes the fix to its nearest stop's name
		waitFor(() -> text(screen, R.id.textview_location).startsWith("当前位置："));
		assertEquals("当前位置：昆山市 望湖区 望湖广场", text(screen, R.id.textview_location));
	}

	@Test
	public void nearbyMapShowsStopsAroundTheFixWithTheirPopups() throws Exception {
		AppContext.location = null;
		TabBusActivity tab = busTab(R.id.text_path_search).get();
		tab.findViewById(R.id.button_bus_map).performClick();
		// One second passes so the map view can come up before its visibility is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, tab.findViewById(R.id.relative_mapview).getVisibility());
		reportFix(31.3880, 120.9880);
		MapView map = (MapView) tab.findViewById(R.id.traffic_mapview);
		// Stops load after the fix, so the wait ends once any itemized overlay has markers.
		waitFor(() -> map.getOverlays().stream().anyMatch(o -> o instanceof ItemizedOverlay && ((ItemizedOverlay<?>) o).size() > 0));
		ItemizedOverlay<?> stops = null;
		// The last itemized overlay on the map is taken as the stop layer.
		for (Overlay o : map.getOverlays()) {
			if (o instanceof ItemizedOverlay) stops = (ItemizedOverlay<?>) o;
		}
		// Only stops near the fix are placed: more than one and at most ten.
		assertTrue(stops.size() > 1 && stops.size() <= 10);

		map.getController().setZoom(16); // zoomed in, as a user would, to tell the stops apart
		// The stop's point is projected to pixels at zoom 16, and the tap lands 5 px above it.
		Point p = map.getProjection().toPixels(new GeoPoint(31387345, 120988469), null);
		long t = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y - 5, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y - 5, 0));
		View pop = popup(map);
		assertEquals("望湖广场", text(pop, R.id.stop_name));
		assertEquals("经过此站路线：1路,2路", text(pop, R.id.lines));
		assertEquals(85, Double.parseDouble(text(pop, R.id.distance).replace("m", "")), 2);
	}

	@Test
	public void closingTheTabJustAfterDraggingTheMapLoadsNothing() throws Exception {
		AppContext.location = null;
		ActivityController<TabBusActivity> c = busTab(R.id.text_path_search);
		c.get().findViewById(R.id.button_bus_map).performClick();
		reportFix(31.3880, 120.9880);
		MapView map = (MapView) c.get().findViewById(R.id.traffic_mapview);
		long t = SystemClock.uptimeMillis();
		// A 300 px drag downward pans the map, which schedules a stop load.
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 400, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 400, 0));
		// Removed from opened so that leaveScreens does not pause a destroyed screen.
		opened.remove(c);
		// The screen is fully torn down before the delayed load can run.
		c.pause().stop().destroy();
		Thread.sleep(1500); // the drag's load waits 1 s
		// Running what the delay posted must not throw once the screen is gone; the test passes
		// when nothing fails here.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void unknownNamesShowTheEmptyNoticeAndAnEmptySearchIsRefused() throws Exception {
		TabBusActivity tab = busTab(R.id.text_path_search).get();
		((EditText) tab.findViewById(R.id.edittext_input_search)).setText("火星");
		// A key with no match empties the suggestions and shows the notice view.
		assertEquals(0, ((ListView) tab.findViewById(R.id.searchListView)).getAdapter().getCount());
		assertEquals(View.VISIBLE, tab.findViewById(R.id.noListText).getVisibility());
		((EditText) tab.findViewById(R.id.edittext_input_search)).setText("");
		// An empty key is refused with a dialog instead of opening results.
		tab.findViewById(R.id.button_bus_search).performClick();
		assertEquals("搜索内容为空", dialogMessage());

		// The stop page shows the same empty notice.
		tab.findViewById(R.id.text_station_search).performClick();
		((EditText) tab.findViewById(R.id.edittext_input_search2)).setText("火星");
		assertEquals(0, ((ListView) tab.findViewById(R.id.searchStationListView)).getAdapter().getCount());
		assertEquals(View.VISIBLE, tab.findViewById(R.id.noStationListText).getVisibility());
	}
}
