/*
 * Covers the traffic tab's road colours and location text, the tab bar, the exit question on back,
 * and the person icon's sign-in. HostGeocoder replaces Geocoder.getFromLocation with one fixed
 * address. SeenCanvas records the paint colour of each drawn path and counts bitmaps, so a
 * map.draw call can be checked without reading pixels. The colour test rewrites server.roadSpeeds
 * and restores it from a copy taken first.
 */
package com.bririvio.traffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.bririvio.personal.NullPersonCenterActivity;
import com.bririvio.personal.activity.LoginUI;
import com.bririvio.traffic.activity.TabBicycleActivity;
import com.bririvio.traffic.activity.TabBusActivity;
import com.bririvio.traffic.activity.TabGasStationActivity;
import com.bririvio.traffic.activity.TabMoreActivity;
import com.bririvio.traffic.activity.TabParkActivity;
import com.bririvio.traffic.activity.TabTaxiActivity;
import com.bririvio.traffic.activity.TabTrafficActivity;
import com.lanbelia.utils.SharedPreferencesUtil;
import com.mapbar.android.maps.MapView;

/** The traffic tab (road colours, where am I), the tab bar, back on a tab and the person icon. */
public class TabsTest extends AppTest {

	/** The host's geocoding service: it knows one address for any spot. */
	@Implements(Geocoder.class)
	public static class HostGeocoder {
		/**
		 * The coordinates and maxResults are ignored; the four parts joined give the text checked
		 * on the tab and saved under "dizhi".
		 */
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address address = new Address(Locale.CHINA);
			address.setLocality("昆山市");
			address.setSubLocality("望湖区");
			address.setThoroughfare("前进中路");
			address.setSubThoroughfare("88号");
			return Collections.singletonList(address);
		}
	}

	/** A canvas that notes what the map draws on it: the colours of its lines and how many bitmaps (markers). */
	static class SeenCanvas extends Canvas {
		final List<Integer> lines = new ArrayList<>();
		int bitmaps;

		SeenCanvas() {
			// The 480x800 bitmap gives the canvas a size; the overridden calls below draw nothing.
			super(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
		}

		@Override
		public void drawPath(Path path, Paint paint) {
			lines.add(paint.getColor());
		}

		@Override
		public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
			// Only this four-argument drawBitmap overload is counted; other overloads go to Canvas
			// and are not recorded.
			bitmaps++;
		}
	}

	@Test
	@Config(shadows = HostGeocoder.class)
	public void trafficTabColoursRoadsAndShowsWhereIAm() {
		// The copy keeps the original speeds for the finally block; its size is also the number of
		// roads.
		Map<String, Double> speeds = new HashMap<>(server.roadSpeeds);
		AppContext.location = null;
		try {
			// Every road gets speed 50, then road "1" gets 8 and road "2" gets 20; the test
			// expects one red line, one yellow line and the rest green.
			for (String id : speeds.keySet()) {
				server.roadSpeeds.put(id, 50.0);
			}
			server.roadSpeeds.put("1", 8.0);
			server.roadSpeeds.put("2", 20.0);
			TabTrafficActivity tab = Robolectric.buildActivity(TabTrafficActivity.class).setup().get();
			MapView map = (MapView) tab.findViewById(R.id.traffic_mapview);
			waitFor(() -> map.getOverlays().size() > 2); // the location marker layer, then the roads

			Location fix = new Location(LocationManager.GPS_PROVIDER);
			fix.setLatitude(31.385);
			fix.setLongitude(120.98);
			fix.setAccuracy(20);
			fix.setTime(System.currentTimeMillis());
			// The shadow LocationManager hands this fix to the listeners registered with it.
			shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
			waitFor(() -> AppContext.location != null);

			assertEquals("昆山市望湖区前进中路88号", ((TextView) tab.findViewById(R.id.textview_location)).getText().toString());
			SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance(tab);
			// The fix is stored in microdegrees: 31.385 becomes 31385000 and 120.98 becomes
			// 120980000.
			assertEquals(31385000, prefs.getLat());
			assertEquals(120980000, prefs.getLong());
			assertEquals("昆山市望湖区前进中路88号", prefs.getString("dizhi"));
			SeenCanvas canvas = new SeenCanvas();
			map.draw(canvas);
			int red = 0, yellow = 0, green = 0;
			// Lines are sorted by channel thresholds. A colour matching none of the three is not
			// counted, so a wrong colour makes the green total fall short.
			for (int c : canvas.lines) {
				if (Color.red(c) > 200 && Color.green(c) < 100) red++;
				else if (Color.red(c) > 200 && Color.green(c) > 150) yellow++;
				else if (Color.green(c) > 150 && Color.red(c) < 100) green++;
			}
			assertEquals(1, red);
			assertEquals(1, yellow);
			assertEquals(speeds.size() - 2, green);
			assertTrue("location marker", canvas.bitmaps > 0);
		} finally {
			// putAll writes every original value back over the test's speeds.
			server.roadSpeeds.putAll(speeds);
			AppContext.location = null;
		}
	}

	@Test
	public void trafficTabShowsWhereIAmAgainAfterAnotherScreen() {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.385);
		fix.setLongitude(120.98);
		fix.setAccuracy(20);
		AppContext.location = new AMapLocation(fix, null);
		ActivityController<TabTrafficActivity> c = Robolectric.buildActivity(TabTrafficActivity.class).setup();
		try {
			MapView map = (MapView) c.get().findViewById(R.id.traffic_mapview);
			waitFor(() -> map.getOverlays().size() > 2);
			// After a pause and resume, the overlays must be rebuilt and the location marker drawn
			// again.
			c.pause().resume();
			waitFor(() -> map.getOverlays().size() > 2);
			SeenCanvas canvas = new SeenCanvas();
			map.draw(canvas);
			assertTrue("location marker", canvas.bitmaps > 0);
		} finally {
			c.pause().stop().destroy();
			AppContext.location = null;
		}
	}

	@Test
	public void eachBarButtonOpensItsTabAndClosesTheOthers() throws Exception {
		seedBusData();
		AppContext.Request = 0; // 100 would exit at once on back
		int[] buttons = { R.id.tab_imageView_bus, R.id.tab_imageView_bicycle, R.id.tab_imageView_taxi,
				R.id.tab_imageView_gas, R.id.tab_imageView_park, R.id.imageView_more, R.id.tab_imageView_traffic };
		Class<?>[] tabs = { TabBusActivity.class, TabBicycleActivity.class, TabTaxiActivity.class,
				TabGasStationActivity.class, TabParkActivity.class, TabMoreActivity.class, TabTrafficActivity.class };
		// The traffic tab shows first; each pass clicks the next button on whichever tab is
		// currently shown.
		ActivityController<? extends Activity> shown = Robolectric.buildActivity(TabTrafficActivity.class).setup();
		for (int i = 0; i < buttons.length; i++) {
			shown.get().findViewById(buttons[i]).performClick();
			// Each click must start the matching tab class and finish the current one. The new tab
			// is built from the intent that was actually started.
			Intent started = shadowOf(app()).getNextStartedActivity();
			assertEquals(tabs[i].getName(), started.getComponent().getClassName());
			@SuppressWarnings("unchecked")
			ActivityController<? extends Activity> next = Robolectric
					.buildActivity((Class<? extends Activity>) tabs[i], started).setup();
			assertTrue(shown.get().isFinishing());
			shown.pause().stop().destroy();
			shown = next;
			assertTrue("its button shows selected", shown.get().findViewById(buttons[i]).isSelected());
			// Back on any tab brings up the exit question; dismissing it keeps the next pass
			// clean.
			shown.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("您确定要退出么？", shadowOf(asked).getMessage().toString());
			asked.dismiss();
		}
	}

	@Test
	public void personIconSignsInThenOpensThePersonCentre() {
		TabTrafficActivity tab = Robolectric.buildActivity(TabTrafficActivity.class).setup().get();
		assertEquals("no news, no badge", View.INVISIBLE, tab.findViewById(R.id.have_news).getVisibility());

		tab.findViewById(R.id.person).performClick();
		LoginUI login = next();
		// The first EditText and the first Button found depth-first in the login window are used
		// as the id field and the submit button.
		first(login.getWindow().getDecorView(), EditText.class).setText("1001");
		first(login.getWindow().getDecorView(), Button.class).performClick();
		assertTrue(login.isFinishing());

		tab.findViewById(R.id.person).performClick();
		// Once signed in, the same icon leads to NullPersonCenterActivity instead of the login
		// screen.
		assertTrue(next() instanceof NullPersonCenterActivity);
	}

	/**
	 * Searches depth-first in pre-order, returning the view itself if it matches and null if no
	 * view of that class is found.
	 */
	private static <T extends View> T first(View view, Class<T> cls) {
		if (cls.isInstance(view)) {
			return cls.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = first(((ViewGroup) view).getChildAt(i), cls);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
