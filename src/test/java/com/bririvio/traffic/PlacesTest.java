/*
 * Exercises the bicycle, taxi, gas-station and parking tabs and the gas and parking report screens
 * under Robolectric. Each test either sets AppContext.location or reports a fix after setup. It
 * then opens or builds the activity, waits until list rows or map overlays reach an expected
 * count, and checks the text shown in list rows and marker popups. Server data is changed by
 * adding maps to the lists of the shared server object, and a finally block removes them so later
 * tests see the same data. Static helpers build those maps, read rows below the pull-to-refresh
 * header, and synthesize taps and drags from MotionEvents.
 */
package com.bririvio.traffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.amap.api.location.AMapLocation;
import com.bririvio.personal.activity.LoginUI;
import com.bririvio.personal.db.UserInfoSharedPreferences;
import com.bririvio.traffic.activity.SendGasActivity;
import com.bririvio.traffic.activity.SendParkActivity;
import com.bririvio.traffic.activity.TabBicycleActivity;
import com.bririvio.traffic.activity.TabGasStationActivity;
import com.bririvio.traffic.activity.TabParkActivity;
import com.bririvio.traffic.activity.TabTaxiActivity;
import com.bririvio.traffic.view.GalleryView;
import com.lanbelia.utils.SharedPreferencesUtil;
import com.lanbelia.view.pullrefreshview.PullToRefreshListView;
import com.mapbar.android.maps.GeoPoint;
import com.mapbar.android.maps.ItemizedOverlay;
import com.mapbar.android.maps.MapView;

/** Bicycles, taxis, gas stations and parking near the fix (tabs 2-5), and the gas and parking reports. */
public class PlacesTest extends AppTest {

	@Test
	public void bicycleTabShowsStationsOnMapListAndAds() {
		// The location field is static, so it is cleared here; the list is then measured from the
		// fix reported after setup, not from one a previous test left behind.
		AppContext.location = null;
		// The ad flag is static and shared by every test; the finally block writes it again
		// whatever happens in between.
		AppContext.isCanGuanggao = true;
		ActivityController<TabBicycleActivity> c = Robolectric.buildActivity(TabBicycleActivity.class).setup();
		try {
			TabBicycleActivity tab = c.get();
			reportFix(31.388, 120.99);
			ListView list = list(tab);
			// The first page holds 10 rows for this fix; the pull-down at the end of the test
			// expects all 15.
			waitFor(() -> rows(list).size() == 10);
			assertEquals("望湖广场东公共自行车点", text(list, 0, R.id.bicycle_name));

			// 金沙湾 has no free bike: its gray marker opens the popup with the counts
			MapView map = (MapView) tab.findViewById(R.id.traffic_mapview);
			assertEquals("my location, full, some free, none free", 4, map.getOverlays().size());
			// tapMarker projects the coordinates to pixels and taps 20 px above that point, where
			// the marker's body is drawn.
			tapMarker(map, 31.386445, 120.999599);
			View pop = popup(map);
			assertEquals("金沙湾公共自行车点", text(pop, R.id.bicycle_name));
			// The distance is shown with one decimal and an "m" suffix, as in 927.0m.
			assertEquals("927.0m", text(pop, R.id.bicycle_distance));
			assertEquals("金沙湾附近", text(pop, R.id.bicycle_address));
			assertEquals("0", text(pop, R.id.bicycle_empty));
			assertEquals("20", text(pop, R.id.bicycle_total));

			// the ad strip: the two live ads of place 17; a tap opens the ad in the browser
			GalleryView gallery = (GalleryView) tab.findViewById(R.id.guanggaoGallery);
			waitFor(() -> gallery.getAdapter() != null && gallery.getAdapter().getCount() == 2);
			assertEquals(View.VISIBLE, tab.findViewById(R.id.guanggaoLinear).getVisibility());
			// Running the main looper's pending work lets the gallery lay out, so getChildAt(0)
			// returns a view to click.
			shadowOf(Looper.getMainLooper()).idle();
			gallery.performItemClick(gallery.getChildAt(0), 0, 0);
			// The first click must target the package named in the intent's component, not just
			// the URL.
			Intent ad = shadowOf(app()).getNextStartedActivity();
			assertEquals("http://example.org/bike", ad.getDataString());
			assertEquals("com.android.browser", ad.getComponent().getPackageName());
			// a device without the stock browser opens the ad in the browser it has
			ResolveInfo browser = new ResolveInfo();
			browser.activityInfo = new ActivityInfo();
			browser.activityInfo.packageName = "org.example.browser";
			browser.activityInfo.name = "org.example.browser.Browse";
			// With checkActivities(true), Robolectric's startActivity throws for an intent that
			// nothing resolves. Registering a ResolveInfo for ACTION_VIEW on this URL means the
			// second click has to resolve to that activity.
			shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.org/bike")), browser);
			shadowOf(app()).checkActivities(true);
			gallery.performItemClick(gallery.getChildAt(0), 0, 0);
			assertEquals("http://example.org/bike", shadowOf(app()).getNextStartedActivity().getDataString());
			// Closing must give GONE, not INVISIBLE, so the strip no longer takes space.
			tab.findViewById(R.id.closeGuanggao).performClick();
			assertEquals(View.GONE, tab.findViewById(R.id.guanggaoLinear).getVisibility());

			// the list page: a pull-down reloads the grown page, all 15 stations
			flip(tab);
			pull(tab, 1);
			waitFor(() -> rows(list).size() == 15);
		} finally {
			// Teardown runs even after a failed assertion, so the activity's lifecycle ends here
			// and not in a later test.
			c.pause().stop().destroy();
			AppContext.isCanGuanggao = true;
		}
	}

	@Test
	public void bicycleRowTapShowsItsOwnStation() {
		// by the fix: a station without docks, and one holding more bikes than docks
		List<Map<String, String>> added = List.of(bike("无桩公共自行车点", 31.388, 120.99, "0", "0"),
				bike("超停公共自行车点", 31.3885, 120.99, "10", "12"));
		// Both stations lie at or next to the fix. The first has totalnum 0 and freenum 0; the
		// second passes totalnum 10 and freenum 12, more free than total.
		server.bicycles.addAll(added);
		AppContext.location = fix(31.388, 120.99);
		ActivityController<TabBicycleActivity> c = Robolectric.buildActivity(TabBicycleActivity.class).setup();
		try {
			ListView list = list(c.get());
			waitFor(() -> !rows(list).isEmpty());
			MapView map = (MapView) c.get().findViewById(R.id.traffic_mapview);
			// Each row is tapped in turn, and the popup that opens must name that row's station,
			// not one kept from an earlier tap.
			for (int row = 0; row < rows(list).size(); row++) {
				// ListView positions count the header, so row 0 is position 1; this assumes
				// exactly one header view.
				list.performItemClick(null, row + 1, row + 1);
				assertEquals(text(list, row, R.id.bicycle_name), text(popup(map), R.id.bicycle_name));
			}
		} finally {
			// Removing the exact maps that were added restores the shared server list for other
			// tests.
			server.bicycles.removeAll(added);
			c.pause().stop().destroy();
		}
	}

	@Test
	public void taxiListHoldsEachCarOnceAfterResumeAndFailedLoad() {
		AppContext.location = fix(31.385, 120.985);
		AtomicInteger asked = new AtomicInteger();
		// The anonymous map throws on any get, so reading this entry fails on the server side. It
		// counts the reads, so the test can tell the request actually reached it.
		Map<String, String> down = new HashMap<String, String>() {
			@Override
			public String get(Object key) {
				asked.incrementAndGet();
				// An Error is not caught by catch (Exception) blocks around the read.
				throw new Error("server down"); // the server drops the connection unanswered
			}
		};
		ActivityController<TabTaxiActivity> c = Robolectric.buildActivity(TabTaxiActivity.class).setup();
		try {
			TabTaxiActivity tab = c.get();
			ListView list = list(tab);
			View loading = tab.findViewById(R.id.loading_progress);
			waitFor(() -> rows(list).size() == 20);

			// back on the screen the cars load again, once each
			c.pause().resume();
			shadowOf(Looper.getMainLooper()).idle();
			waitFor(() -> loading.getVisibility() == View.GONE);
			// Still 20 rows after the second load means no car was added twice.
			assertEquals(20, rows(list).size());

			// a pull-up the server fails leaves the cars held as they were, in the list and on the map
			MapView map = (MapView) tab.findViewById(R.id.traffic_mapview);
			// The overlay count is saved before the failing load, so it can be compared
			// afterwards.
			int drawn = map.getOverlays().size();
			server.taxis.add(down);
			pullUpAtListEnd(tab);
			// The progress view may already be GONE before the request starts, so the wait also
			// needs the server to have read the failing entry.
			waitFor(() -> asked.get() > 0 && loading.getVisibility() == View.GONE);
			assertEquals(20, rows(list).size());
			assertEquals(drawn, map.getOverlays().size());
		} finally {
			server.taxis.remove(down);
			c.pause().stop().destroy();
		}
	}

	@Test
	public void taxiTabShowsEmptyTaxisRefreshesAndCalls() {
		AppContext.location = fix(31.385, 120.985);
		List<Map<String, String>> added = new ArrayList<>();
		try {
			// The activity is opened through the base class helper here, so this test has no
			// controller to tear down.
			TabTaxiActivity tab = open(new Intent(app(), TabTaxiActivity.class));
			ListView list = list(tab);
			waitFor(() -> rows(list).size() == 20);

			MapView map = (MapView) tab.findViewById(R.id.traffic_mapview);
			tapMarker(map, 31.374778, 120.971309);
			View pop = popup(map);
			assertEquals("苏E-4***3", text(pop, R.id.car_number));
			assertEquals("可能在", text(pop, R.id.distance_pre_text));
			// The distance text carries its own suffix ("m处"), unlike the bicycle popup.
			assertEquals("1727.0m处", text(pop, R.id.distance));
			assertEquals("叫车热线：96790504", text(pop, R.id.phoneText));
			pop.findViewById(R.id.phone).performClick();
			// assertCall checks that the intent uses ACTION_CALL and that its data is exactly the
			// tel: URI.
			assertCall(shadowOf(app()).getNextStartedActivity(), "tel:96790504");
			tab.findViewById(R.id.button_call_taxi).performClick();
			assertCall(shadowOf(app()).getNextStartedActivity(), "tel:96889699");

			// two taxis turn up by the fix; refresh shows the empty one, not the busy one (status 0)
			added.add(taxi("苏E00001", "0", 31.3851, 120.9851));
			added.add(taxi("苏E00002", "1", 31.3849, 120.9849));
			server.taxis.addAll(added);
			// withText searches the whole decor view for a Button whose text equals the label
			// exactly.
			withText(tab.getWindow().getDecorView(), "刷新").performClick();
			// The test waits for the shown taxi to appear before checking the other's absence.
			// Otherwise the absence could pass before the refresh had finished.
			waitFor(() -> plates(list).contains("苏E00002"));
			assertFalse(plates(list).contains("苏E00001"));
		} finally {
			server.taxis.removeAll(added);
		}
	}

	@Test
	public void gasMarkerOpensPopup() {
		AppContext.location = fix(31.388, 120.99);
		TabGasStationActivity tab = open(new Intent(app(), TabGasStationActivity.class));
		ListView list = list(tab);
		waitFor(() -> rows(list).size() == 6);
		MapView map = (MapView) tab.findViewById(R.id.traffic_mapview);
		// These coordinates are the position of 中石化西湖加油站 in the server data; the popup reuses the
		// bicycle layout ids.
		tapMarker(map, 31.389595, 120.964089);
		View pop = popup(map);
		assertEquals("中石化西湖加油站", text(pop, R.id.bicycle_name));
		assertEquals("2466.0m", text(pop, R.id.bicycle_distance));
		assertEquals("西湖路201号", text(pop, R.id.bicycle_address));
	}

	@Test
	public void gasPullUpLoadsMoreAfterAnEmptySearchAndTheLocateButton() {
		AppContext.location = fix(31.2, 120.6); // no station within 3 km
		List<Map<String, String>> added = new ArrayList<>();
		// Five stations at latitudes 31.391, 31.394, 31.397, 31.400 and 31.403, longitude 120.98,
		// near the fix reported later rather than the starting one.
		for (int i = 1; i <= 5; i++) added.add(lot("临时加油站" + i, 31.388 + i * 0.003, 120.98));
		server.gas.addAll(added);
		try {
			TabGasStationActivity tab = open(new Intent(app(), TabGasStationActivity.class));
			// The noMessage view becoming visible is the sign that the first search came back
			// empty.
			waitFor(() -> tab.findViewById(R.id.noMessage).getVisibility() == View.VISIBLE);

			// the locate button takes the next fix: 11 stations lie within 3 km of it
			tab.findViewById(R.id.button_map_location).performClick();
			// The fix is reported after the click, so it goes to the listener that the locate
			// button set up.
			reportFix(31.388, 120.99);
			ListView list = list(tab);
			waitFor(() -> rows(list).size() == 10);
			pullUpAtListEnd(tab);
			// The first page stops at 10; pulling up loads the eleventh and last.
			waitFor(() -> rows(list).size() == 11);
		} finally {
			server.gas.removeAll(added);
		}
	}

	@Test
	public void parkListRowShowsItsLotOnTheMapAndPullUpLoadsMore() {
		AppContext.location = fix(31.388, 120.99);
		List<Map<String, String>> added = new ArrayList<>();
		// Four lots at latitudes 31.392, 31.396, 31.400 and 31.404, longitude 120.97.
		for (int i = 1; i <= 4; i++) added.add(lot("临时停车场" + i, 31.388 + i * 0.004, 120.97));
		server.parking.addAll(added);
		try {
			TabParkActivity tab = open(new Intent(app(), TabParkActivity.class));
			ListView list = list(tab);
			waitFor(() -> rows(list).size() == 10);
			flip(tab);
			// text() counts rows from 0 below the header, so row 2 here matches list position 3 in
			// the click on the next line.
			assertEquals("金沙湾商场停车场", text(list, 2, R.id.bicycle_name));
			list.performItemClick(list.getChildAt(3), 3, 3);
			// Idling for a second lets the posted, delayed switch back to the map complete before
			// its visibility is checked.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			assertEquals(View.VISIBLE, tab.findViewById(R.id.relative_mapview).getVisibility());
			View pop = popup((MapView) tab.findViewById(R.id.traffic_mapview));
			assertEquals("金沙湾商场停车场", text(pop, R.id.bicycle_name));
			assertEquals("金沙湾购物中心", text(pop, R.id.bicycle_address));

			// 11 lots lie within 3 km: pulling up at the list's end loads the eleventh
			pullUpAtListEnd(tab);
			waitFor(() -> rows(list).size() == 11);
		} finally {
			server.parking.removeAll(added);
		}
	}

	@Test
	public void parkMapLoadsAgainWhenTheUserComesBack() {
		AppContext.location = fix(31.388, 120.99);
		ActivityController<TabParkActivity> c = Robolectric.buildActivity(TabParkActivity.class).setup();
		try {
			MapView map = (MapView) c.get().findViewById(R.id.traffic_mapview);
			// Two overlays are expected: my location at index 0 and an ItemizedOverlay holding the
			// pins at index 1.
			waitFor(() -> map.getOverlays().size() == 2);
			c.pause().stop().restart().resume();
			// my location and the pins, one for each row
			waitFor(() -> map.getOverlays().size() == 2);
			// After a stop and restart, the pin layer must hold exactly one pin per row, not the
			// old pins plus the reloaded ones.
			assertEquals(rows(list(c.get())).size(), ((ItemizedOverlay<?>) map.getOverlays().get(1)).size());
		} finally {
			c.pause().stop().destroy();
		}
	}

	@Test
	public void signedInGasReportReachesServerAndEmptyNameIsRefused() {
		// The address saved under "dizhi" is what the report screen fills into its address field.
		SharedPreferencesUtil.getInstance(app()).setString("dizhi", "苏城新城路");
		UserInfoSharedPreferences.getInstance(app()).setMemberId("1024");
		// Submissions accumulate across tests, so the count taken now is the index of this test's
		// upload.
		int before = server.submits.size();
		TabGasStationActivity tab = open(new Intent(app(), TabGasStationActivity.class));
		reportFix(31.388, 120.99);
		tab.findViewById(R.id.send_gas).performClick();
		SendGasActivity send = next();
		assertEquals("苏城新城路", text(send.getWindow().getDecorView(), R.id.address));
		MapView map = (MapView) send.findViewById(R.id.traffic_mapview);
		// A tap in the middle of the map places the pin before sending.
		tap(map, map.getWidth() / 2, map.getHeight() / 2);
		send.findViewById(R.id.sendButton).performClick();
		// A send with the name field empty is refused with a dialog instead of an upload.
		assertEquals("您还没有输入名字", dialogMessage());

		((EditText) send.findViewById(R.id.input)).setText("新城加油站");
		send.findViewById(R.id.sendButton).performClick();
		waitFor(() -> "上传成功！".equals(dialogMessage()));
		Map<String, String> kept = server.submits.get(before);
		// type "1" marks a gas report; the park report below uses "2".
		assertEquals("1", kept.get("type"));
		assertEquals("新城加油站", kept.get("name"));
		assertEquals("苏城新城路", kept.get("address"));
		assertEquals("1024", kept.get("userid"));
		// The latitude comes back as a string and is compared within 0.001 of the fix.
		assertEquals(31.388, Double.parseDouble(kept.get("lat")), 0.001);
		// The confirm button on the success dialog closes the report screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.pay_ok).performClick();
		assertTrue(send.isFinishing());
	}

	@Test
	public void signedOutParkReportGoesToLoginThenUploads() {
		// Clearing the stored user data leaves the app signed out, so sending leads to LoginUI.
		UserInfoSharedPreferences.getInstance(app()).clearAllItem();
		int before = server.submits.size();
		TabParkActivity tab = open(new Intent(app(), TabParkActivity.class));
		reportFix(31.388, 120.99);
		tab.findViewById(R.id.send_gas).performClick();
		SendParkActivity send = next();
		MapView map = (MapView) send.findViewById(R.id.traffic_mapview);
		tap(map, map.getWidth() / 2, map.getHeight() / 4);
		((EditText) send.findViewById(R.id.input)).setText("站前停车场");
		send.findViewById(R.id.sendButton).performClick();
		LoginUI login = next();
		// The login form is reached by position: the first child of the content root holds an
		// EditText at index 0 and a submitting view at index 1.
		ViewGroup form = (ViewGroup) ((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0);
		((EditText) form.getChildAt(0)).setText("2048");
		form.getChildAt(1).performClick();
		assertTrue(login.isFinishing());

		// After login finishes, the same report screen sends again, this time with the member id
		// entered on the login form.
		send.findViewById(R.id.sendButton).performClick();
		waitFor(() -> "上传成功！".equals(dialogMessage()));
		Map<String, String> kept = server.submits.get(before);
		assertEquals("2", kept.get("type"));
		assertEquals("站前停车场", kept.get("name"));
		assertEquals("2048", kept.get("userid"));
	}

	@Test
	public void reportsSendThePinTouchedWithoutDragging() {
		UserInfoSharedPreferences.getInstance(app()).setMemberId("1024");
		// The same steps run on both report screens; the location is cleared at the start of each
		// pass.
		for (Class<?> screen : List.of(SendGasActivity.class, SendParkActivity.class)) {
			AppContext.location = null;
			Activity send = open(new Intent(app(), screen));
			// the location button listens for the next fix
			Button locate = (Button) send.findViewById(R.id.button_map_location);
			locate.performClick();
			reportFix(31.388, 120.99);
			// The button must be enabled again once the fix has arrived.
			assertTrue(locate.isEnabled());

			MapView map = (MapView) send.findViewById(R.id.traffic_mapview);
			// The point under the tap is read before tapping, because the map recentres on the pin
			// afterwards.
			GeoPoint picked = map.getProjection().fromPixels(map.getWidth() / 2, map.getHeight() / 4);
			tap(map, map.getWidth() / 2, map.getHeight() / 4);
			// the map centres on the pin; a touch on it without dragging keeps its place
			tap(map, map.getWidth() / 2, map.getHeight() / 2 - 5);
			((EditText) send.findViewById(R.id.input)).setText("站前");
			int before = server.submits.size();
			send.findViewById(R.id.sendButton).performClick();
			waitFor(() -> server.submits.size() > before);
			// The pin's microdegree latitude is divided by 1e6 and compared to the sent value
			// within 1e-6.
			assertEquals(picked.getLatitudeE6() / 1e6, Double.parseDouble(server.submits.get(before).get("lat")), 1e-6);
		}
	}

	// ---- helpers ----

	private static AMapLocation fix(double lat, double lon) {
		// The AMapLocation wraps a GPS-provider Location that carries only the given latitude and
		// longitude.
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		return new AMapLocation(l, null);
	}

	private static Map<String, String> taxi(String carno, String status, double lat, double lon) {
		// A LinkedHashMap keeps the keys in insertion order; taxiid and carno are both the plate.
		Map<String, String> m = new LinkedHashMap<>();
		m.put("taxiid", carno);
		m.put("carno", carno);
		m.put("tel", "96000000");
		m.put("latitude", String.valueOf(lat));
		m.put("longitude", String.valueOf(lon));
		m.put("status", status);
		return m;
	}

	private static Map<String, String> bike(String name, double lat, double lon, String total, String free) {
		Map<String, String> m = new LinkedHashMap<>();
		// Every added station shares bicycleid "99", so tests identify them by name; the name
		// doubles as the address.
		m.put("bicycleid", "99");
		m.put("name", name);
		m.put("address", name);
		m.put("latitude", String.valueOf(lat));
		m.put("longitude", String.valueOf(lon));
		m.put("totalnum", total);
		m.put("freenum", free);
		return m;
	}

	private static Map<String, String> lot(String name, double lat, double lon) {
		Map<String, String> m = new LinkedHashMap<>();
		// Added gas stations and parking lots share parkingid "99", star "3" and status "1"; only
		// name and position differ.
		m.put("parkingid", "99");
		m.put("name", name);
		m.put("address", name);
		m.put("latitude", String.valueOf(lat));
		m.put("longitude", String.valueOf(lon));
		m.put("star", "3");
		m.put("createtime", "2014-05-01 09:00:00");
		m.put("status", "1");
		return m;
	}

	private static ListView list(Activity a) {
		// All four tabs use the listview_taxi id. The ListView that holds the rows is the one
		// inside the pull-to-refresh wrapper.
		return ((PullToRefreshListView) a.findViewById(R.id.listview_taxi)).getRefreshableView();
	}

	/** The list's rows, without its pull-down header. */
	private static List<Object> rows(ListView list) {
		List<Object> rows = new ArrayList<>();
		// The adapter's count includes header items, so the loop starts at the header count to
		// keep only data rows.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			rows.add(list.getAdapter().getItem(i));
		}
		return rows;
	}

	private static List<String> plates(ListView list) {
		List<String> plates = new ArrayList<>();
		// Each row is cast to CarBean, so this works only on the taxi list.
		for (Object o : rows(list)) plates.add(((com.bririvio.traffic.bean.CarBean) o).name);
		return plates;
	}

	/** Text of a view in row (0-based, below the header) as the list draws it. */
	private static String text(ListView list, int row, int id) {
		// getView with no convertView builds a fresh row from the adapter, so rows that are off
		// screen can be read too.
		View v = list.getAdapter().getView(row + list.getHeaderViewsCount(), null, list);
		return text(v, id);
	}

	/** Flips the tab between map and list with its change button. */
	private static void flip(Activity tab) {
		tab.findViewById(R.id.button_change).performClick();
		// The switch between map and list takes time, so a second of the looper runs before the
		// result is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Taps the middle of the marker standing on (lat, lon). */
	private static void tapMarker(MapView map, double lat, double lon) {
		// GeoPoint takes integer microdegrees; for example, 31.386445 becomes 31386445.
		Point p = map.getProjection().toPixels(new GeoPoint((int) (lat * 1e6), (int) (lon * 1e6)), null);
		tap(map, p.x, p.y - 20);
	}

	private static void tap(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// DOWN and UP share one point and are 50 ms apart with no MOVE between, so the view
		// handles them as a tap; idling then runs the posted click work.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Shows the list, scrolls to its last row and pulls up there. */
	private static void pullUpAtListEnd(Activity tab) {
		flip(tab);
		ListView list = list(tab);
		// getCount includes the header, so count - 1 is the last data row.
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		pull(tab, -1);
	}

	/** Drags the list page down (dir 1) or up (dir -1) far enough to refresh or load more. */
	private static void pull(Activity tab, int dir) {
		PullToRefreshListView ptr = (PullToRefreshListView) tab.findViewById(R.id.listview_taxi);
		// The drag starts at half the view's height and moves in three steps of 100 px, ending 300
		// px down or up by the sign of dir.
		float y = ptr.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		for (int step = 1; step <= 3; step++) {
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 20, MotionEvent.ACTION_MOVE, 10, y + dir * step * 100, 0));
		}
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, y + dir * 300, 0));
	}

	private static View withText(View root, String text) {
		// Only Buttons whose text equals the label exactly match. The search is depth-first,
		// returns the first match, and gives null when nothing matches.
		if (root instanceof Button && text.equals(((Button) root).getText().toString())) return root;
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = withText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	private static void assertCall(Intent call, String tel) {
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(tel, call.getDataString());
	}
}
