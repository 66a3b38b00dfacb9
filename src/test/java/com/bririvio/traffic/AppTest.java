/*
 * Sets up every UI test. One TrafficServer is started per JVM and published through the
 * traffic.host property, and the database singleton's static handles are cleared before each test.
 * Static helpers drive screens the way a user and the system would. Most of them rely on waitFor,
 * which pumps the main looper until a condition holds, so background fetches and posted callbacks
 * finish before assertions run. Started screens are read from the application's shadow queue and
 * built with Robolectric, and dialogs, map popups and pager pages are found by their visible
 * state.
 */
package com.bririvio.traffic;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.lanbelia.db.LanbeliaDB;
import com.mapbar.android.maps.MapView;

import stub.server.TrafficServer;

/** Base of the app's tests: the backend stand-in on a free loopback port, and helpers that run the app as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * Static so it outlives each test instance: it is created on the first test and reused by all
	 * later ones, whatever their class.
	 */
	protected static TrafficServer server;

	@Before
	public void startServer() throws Exception {
		if (server == null) {
			// Port 0 lets the system pick a free port.
			server = TrafficServer.start(0);
			try {
				server.listen(80); // the geocoding host, pointed here by -Djdk.net.hosts.file
			} catch (Exception e) {
				System.err.println("port 80 not free: " + e);
			}
			System.setProperty("traffic.host", server.getBaseUrl());
		}
		// each test has a new data folder: drop the database handles a former test left open
		for (String name : new String[] { "instance", "mSQLiteDB", "mDBOpenHelper" }) {
			// getDeclaredField throws if any of these names is missing from LanbeliaDB, which
			// fails every test at setup.
			Field field = LanbeliaDB.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, null);
		}
	}

	/** A fresh app database holding the shipped bus data, as the first start leaves it. */
	protected static void seedBusData() throws Exception {
		// The instance is made for the current application first, since startServer nulled the
		// handles, and only then is the shipped data copied in.
		LanbeliaDB.getLanbeliaDBInstance(app());
		LanbeliaDB.copyDataBase();
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper, letting background tasks finish, until cond holds. */
	protected static void waitFor(BooleanSupplier cond) {
		// The timeout is 20 s; with a 20 ms sleep per round that is at most about a thousand
		// looper passes. A condition that already holds returns at once, without running the
		// looper.
		long end = System.currentTimeMillis() + 20000;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			// Idling runs posted main-thread work, such as results handed back from background
			// tasks; the sleep gives those threads time to post.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Waits for the next startActivity call and gives its intent. */
	protected static Intent nextIntent() {
		// peek leaves the intent queued so the wait can poll it; get then removes it, so each
		// started screen is handed out once.
		waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
		return shadowOf(app()).getNextStartedActivity();
	}

	/** Waits for the next startActivity call and opens that screen as the system would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next() {
		return open(nextIntent());
	}

	/** Waits for the loading screen's splash ad, lets its time (the stand-in's adtime, 1 s) pass and opens the next screen. */
	protected static <T extends Activity> T afterAd(Activity loading) {
		waitFor(() -> loading.findViewById(R.id.guanggaoBg).getVisibility() == View.VISIBLE);
		// Advancing the clock by one second runs the delayed step the ad waits for, which then
		// starts the next screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return next();
	}

	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T open(Intent intent) {
		try {
			// The intent must name an explicit component; one without a component fails here with
			// a NullPointerException.
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			// setup takes the screen through create, start and resume, as a launch would.
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** The host's location service reports a gps fix at (lat, lon); the main looper then runs its listeners. */
	protected static void reportFix(double lat, double lon) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// Listeners are called on the main looper, so it is idled before the caller reads any
		// result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The message (R.id.pay_message) of the showing message dialog shown last, or null (the loading dialogs have none). */
	protected static String dialogMessage() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Searches newest first and skips dismissed dialogs and those without a pay_message view,
		// so a loading dialog on top does not hide the message beneath it.
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing() && shown.get(i).findViewById(R.id.pay_message) != null) {
				return ((TextView) shown.get(i).findViewById(R.id.pay_message)).getText().toString();
			}
		}
		return null;
	}

	/** The popup balloon the map shows (its only visible child). */
	protected static View popup(MapView map) {
		for (int i = 0; i < map.getChildCount(); i++) {
			// The first visible child wins; hidden children are skipped.
			if (map.getChildAt(i).getVisibility() == View.VISIBLE) return map.getChildAt(i);
		}
		throw new AssertionError("no popup shown");
	}

	/** The page view the pager lays out at position page. */
	protected static View pageAt(ViewPager pager, int page) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			// Pages sit side by side, one pager width apart, so with a width of 480 page 2 is the
			// child whose left edge is 960. The pager must already be laid out.
			if (pager.getChildAt(i).getLeft() == page * pager.getWidth()) {
				return pager.getChildAt(i);
			}
		}
		throw new AssertionError("no page " + page);
	}

	/** Taps group g of an expandable list and waits for the screen to load and open it; gives the list's adapter. */
	protected static ExpandableListAdapter openGroup(ExpandableListView list, int g) {
		// The group's flat position is needed because performItemClick counts visible rows,
		// including the children of groups already open.
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g)), g);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		// Children may load after the tap, so both the expansion and a non-empty child count are
		// awaited.
		waitFor(() -> list.isGroupExpanded(g) && adapter.getChildrenCount(g) > 0);
		return adapter;
	}
}
