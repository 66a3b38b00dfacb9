package com.bririvio.traffic;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.lanbelia.db.LanbeliaDB;

import stub.server.TrafficServer;

/** Base of the app's tests: the backend stand-in on a free loopback port, and helpers that run the app as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static TrafficServer server;

	@Before
	public void startServer() throws Exception {
		if (server == null) {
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
			Field field = LanbeliaDB.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, null);
		}
	}

	/** A fresh app database holding the shipped bus data, as the first start leaves it. */
	protected static void seedBusData() throws Exception {
		LanbeliaDB.getLanbeliaDBInstance(app());
		LanbeliaDB.copyDataBase();
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper, letting background tasks finish, until cond holds. */
	protected static void waitFor(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 20000;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Waits for the next startActivity call and opens that screen as the system would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next() {
		waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
		return open(shadowOf(app()).getNextStartedActivity());
	}

	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T open(Intent intent) {
		try {
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}
}
