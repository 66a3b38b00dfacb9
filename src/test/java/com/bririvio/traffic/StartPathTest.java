/*
 * Starts the app from its launcher intent and checks the loading screen's path: the bus data
 * update, the splash ad and announcements, and the upgrade offer. That offer can be put off, be
 * forced, fail to download, or be skipped when the version server is unreachable. Tests change
 * shared state, such as server.busUpdateTime, the version through server.setVersion, or the static
 * UpgradeMainAppService.rootUrl, and restore it in finally. The database tests call LanbeliaDB and
 * DBUtil directly on seeded bus data, checking that a bad update keeps the old rows and that
 * clearing routes leaves lines and history.
 */
package com.bririvio.traffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.bririvio.traffic.activity.GuideActivity;
import com.bririvio.traffic.activity.LoadingActivity;
import com.bririvio.traffic.activity.TabTrafficActivity;
import com.bririvio.traffic.bean.AnnouncementBean;
import com.bririvio.traffic.bean.BusLineBean;
import com.bririvio.traffic.service.UpgradeMainAppService;
import com.lanbelia.db.DBUtil;
import com.lanbelia.db.LanbeliaDB;
import com.lanbelia.network.LanbeliaRequest;
import com.lanbelia.utils.SharedPreferencesUtil;

/** The start path from the loading screen: the bus data and its update from the server, the splash ad, the upgrade offer. */
public class StartPathTest extends AppTest {

	private static Intent launch() {
		// The package manager's launch intent starts whatever activity the manifest marks as the
		// launcher.
		return app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
	}

	@Test
	public void newBusDataFromServerReplacesTheShippedLinesAndTheSplashAdShows() {
		String shipped = server.busUpdateTime;
		// The update time differs from the one shipped, and after the start it must be stored in
		// the preferences.
		server.busUpdateTime = "1767225600"; // the server publishes newer bus data
		// Clearing the cached announcements means the list checked at the end must have been
		// fetched during this start.
		AppContext.announcementBeanInfo = null;
		try {
			LoadingActivity loading = open(launch());
			ImageView ad = (ImageView) loading.findViewById(R.id.guanggaoImage);
			waitFor(() -> ad.getDrawable() instanceof BitmapDrawable);
			assertEquals(480, ((BitmapDrawable) ad.getDrawable()).getBitmap().getWidth());
			assertEquals(View.VISIBLE, loading.findViewById(R.id.guanggaoBg).getVisibility());
			assertEquals(View.GONE, loading.findViewById(R.id.loadingBg).getVisibility());
			// peek rather than get, so the started activity is still there for afterAd to take.
			assertNull("the ad stays for its time", shadowOf(app()).peekNextStartedActivity());
			Activity first = afterAd(loading);
			// Either the guide or the traffic tab may come first; this test fixes neither.
			assertTrue(first instanceof GuideActivity || first instanceof TabTrafficActivity);

			List<String> names = new ArrayList<>();
			for (BusLineBean line : DBUtil.getBusLine(first, "")) {
				names.add(line.name + ":" + line.from + "-" + line.to);
			}
			assertTrue(names.toString(), names.contains("公交1路:西湖村-东湖码头"));
			assertTrue("the line only the update brings", names.contains("公交9路:北湖湿地公园-云杉公寓"));
			assertEquals(10, DBUtil.getBusRouteByLineid(first, "9").size()); // five stops each way
			assertEquals("1767225600", SharedPreferencesUtil.getInstance(first).getSQUpdateTime());

			List<String> titles = new ArrayList<>();
			for (AnnouncementBean a : AppContext.announcementBeanInfo.data) {
				titles.add(a.title);
			}
			assertEquals(List.of("端午节期间新城公园周边交通管制", "公交3路延长运营时间", "公交1路望湖广场站临时迁移"), titles);
		} finally {
			server.busUpdateTime = shipped;
		}
	}

	@Test
	public void aBusDataUpdateWithAnUnreadableRowKeepsTheDataItHad() throws Exception {
		seedBusData();
		LanbeliaDB db = LanbeliaDB.getLanbeliaDBInstance(app()).open();
		int lines = DBUtil.getBusLine(app(), "").size(), stops = DBUtil.getBusStation(app(), "").size();
		int routes = DBUtil.getBusRouteByStopid(app(), "").size();
		// Each pass puts one row, holding only a name column, into one of the three cursors and
		// leaves the other two empty. The update must return 0 and leave all three counts
		// unchanged.
		for (int bad = 0; bad < 3; bad++) { // the route, stop or line table of the update
			MatrixCursor[] update = new MatrixCursor[3];
			for (int i = 0; i < 3; i++) update[i] = new MatrixCursor(new String[] { "name" });
			update[bad].addRow(new Object[] { "公交10路" }); // a row lacking the table's other columns
			assertEquals(0, db.updateBusSql(update[0], update[1], update[2]));
			assertEquals(lines, DBUtil.getBusLine(app(), "").size());
			assertEquals(stops, DBUtil.getBusStation(app(), "").size());
			assertEquals(routes, DBUtil.getBusRouteByStopid(app(), "").size());
		}
	}

	@Test
	public void clearingTheRoutesKeepsTheLinesAndTheirHistoryAndAClosedDatabaseOpensAgain() throws Exception {
		seedBusData();
		LanbeliaDB db = LanbeliaDB.getLanbeliaDBInstance(app()).open();
		int lines = DBUtil.getBusLine(app(), "").size();
		DBUtil.addBusLineHistory(app(), DBUtil.getBusLine(app(), "").get(0));
		// deleteAllBusRoute returns how many routes it removed, which must equal the count read
		// just before.
		assertEquals(DBUtil.getBusRouteByStopid(app(), "").size(), DBUtil.deleteAllBusRoute(app()));
		assertEquals(1, DBUtil.getBusLineHistory(app(), "").size());
		// Once the database is closed, the next DBUtil query must still return the lines.
		db.close();
		assertEquals(lines, DBUtil.getBusLine(app(), "").size());
	}

	@Test
	public void theAdInfoRequestGetsTheSplashAds() throws Exception {
		LanbeliaRequest request = new LanbeliaRequest(app());
		// Both calls for "16" must give equal results.
		assertEquals(request.getGuanggaoRequest("16"), request.getAdInfo("16"));
	}

	@Test
	public void newerVersionOffersTheUpgradeThatCanBePutOff() {
		// "0" as the second argument gives an offer that can be put off; the forced tests below
		// pass "1".
		server.setVersion("3.1", "0");
		try {
			LoadingActivity loading = open(launch());
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(server.versions.get("3").get("msg"), shadowOf(offer).getMessage().toString());
			assertEquals("确定", offer.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
			assertEquals("以后再说", offer.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

			offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			Activity first = afterAd(loading);
			assertTrue(first instanceof GuideActivity || first instanceof TabTrafficActivity);
		} finally {
			server.setVersion("3.0", "0");
		}
	}

	@Test
	public void failedVersionCheckStillOpensTheApp() {
		String root = UpgradeMainAppService.rootUrl;
		// Nothing listens on port 1 of the loopback address, so the version check fails.
		UpgradeMainAppService.rootUrl = "http://127.0.0.1:1"; // no server answers there
		try {
			Activity first = afterAd(open(launch()));
			assertTrue(first instanceof GuideActivity || first instanceof TabTrafficActivity);
		} finally {
			UpgradeMainAppService.rootUrl = root;
		}
	}

	@Test
	public void forcedUpgradeDownloadsTheApkAndHandsItToTheInstaller() throws Exception {
		server.setVersion("3.1", "1");
		// Mounted external storage is set so the download path is taken.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		try {
			open(launch());
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(View.GONE, offer.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());

			offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			Intent install = nextIntent();
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
			File apk = new File(install.getData().getPath());
			// The package is expected in the app's private files directory under this name.
			assertEquals("kept where no other app can replace it", app().getFileStreamPath("com.bririvio.traffic.apk"), apk);
			assertEquals("stand-in APK com.bririvio.traffic 3.1\n", Files.readString(apk.toPath()));
		} finally {
			server.setVersion("3.0", "0");
		}
	}

	@Test
	public void failedDownloadClosesItsProgressAndSaysSo() {
		server.setVersion("3.1", "1");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A directory created at the package's path means the download cannot be written there.
		// The assertion confirms the directory exists before the start.
		assertTrue("the package cannot be written", app().getFileStreamPath("com.bririvio.traffic.apk").mkdirs());
		try {
			open(launch());
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// String.valueOf copes with a dialog that has no message yet while the wait is
			// polling.
			waitFor(() -> "下载失败！请重试".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
			// findFirst().get() throws if no ProgressDialog was ever shown.
			Dialog progress = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).findFirst().get();
			assertFalse("progress closed", progress.isShowing());
		} finally {
			server.setVersion("3.0", "0");
		}
	}
}
