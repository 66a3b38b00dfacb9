/*
 * Opens the More tab and the screens it leads to under Robolectric against the local server, and
 * checks each: the recommended-app grid and its links, the version offer with its download and
 * install, the guide as help, feedback, about and timetable, and push messages turned into
 * notifications. The version tests change the server's version and AppContext statics, and the
 * push test adds a server message; each puts these back in finally so later tests start from the
 * defaults. Screens are reached by clicking, and results are read through the shadow application,
 * dialogs and toasts.
 */
package com.bririvio.traffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bririvio.personal.server.PushService;
import com.bririvio.traffic.activity.GuideActivity;
import com.bririvio.traffic.activity.LoadingActivity;
import com.bririvio.traffic.activity.MoreAboutActivity;
import com.bririvio.traffic.activity.MoreSuggestActivity;
import com.bririvio.traffic.activity.MoreTimeExcleActivity;
import com.bririvio.traffic.activity.TabMoreActivity;
import com.bririvio.traffic.activity.TabTrafficActivity;
import com.lanbelia.network.LanbeliaRequest;
import com.lanbelia.service.MessagePushService;
import com.lanbelia.utils.SharedPreferencesUtil;

/** The More tab: recommended apps, version upgrade, help, feedback, about, timetable, and push messages. */
public class MoreTest extends AppTest {

	private static TabMoreActivity openMore() {
		return open(new Intent(app(), TabMoreActivity.class));
	}

	@Test
	public void gridShowsServerAppsWithoutThisAppAndATapOpensTheAppUrl() {
		// Registers a browser for one app's web address only, so ACTION_VIEW resolves there while
		// no market app is installed.
		Uri web = Uri.parse("http://example.org/busapp");
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "com.android.browser";
		browser.activityInfo.name = "com.android.browser.BrowserActivity";
		shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);

		TabMoreActivity more = openMore();
		GridView grid = (GridView) more.findViewById(R.id.gridview);
		// Three apps come from the server, this app left out; the icon wait ends once the first
		// image has loaded at 72 pixels wide.
		waitFor(() -> grid.getChildCount() == 3);
		assertEquals(List.of("智慧昆山", "公交助手", "停车宝"), texts(grid));
		ImageView icon = (ImageView) grid.getChildAt(0).findViewById(R.id.image);
		waitFor(() -> icon.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() == 72);

		// performItemClick takes the row view, position and id; the second app opens its web
		// address in the browser.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Intent view = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(web, view.getData());

		// no market app on this phone
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		// Nothing starts for the first app, which needs a market; a toast is shown instead.
		assertNull(shadowOf(app()).getNextStartedActivity());
		assertEquals("您的手机上未安装应用市场，请手动下载！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void newerServerVersionIsOfferedOnMoreAndTrafficTabAndInstallsTheDownload() throws Exception {
		boolean firstOpen = AppContext.isFirstOpen;
		// The server offers 3.1, the cached version info is cleared so the tab fetches afresh, and
		// external storage reads as mounted for the download.
		server.setVersion("3.1", "0");
		AppContext.mVersionInfo = null;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		try {
			TabMoreActivity more = openMore();
			TextView offer = (TextView) more.findViewById(R.id.more_version1);
			waitFor(() -> offer.getVisibility() == View.VISIBLE);
			// The label still names the installed 3.0 while the newer-version notice is visible.
			assertEquals("版本更新V3.0", ((TextView) more.findViewById(R.id.more_version)).getText().toString());
			assertEquals(View.GONE, more.findViewById(R.id.more_version2).getVisibility());

			offer.performClick();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// The dialog shows the msg the server holds under key "3".
			assertEquals(server.versions.get("3").get("msg"), shadowOf(dialog).getMessage().toString());
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Confirming downloads the package into the app's files as bririvio_traffic.apk and
			// asks the system to install it by its package-archive type; the file must hold
			// exactly what the server served for 3.1.
			Intent install = nextIntent();
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
			assertEquals(app().getFileStreamPath("bririvio_traffic.apk").getPath(), install.getData().getPath());
			assertEquals("stand-in APK com.bririvio.traffic 3.1\n",
					Files.readString(new File(install.getData().getPath()).toPath()));

			// the version the More tab fetched is offered once on the traffic tab too
			AppContext.isFirstOpen = true;
			// With isFirstOpen set, the traffic tab offers the fetched version in a new dialog and
			// clears the flag, so the offer is made once.
			open(new Intent(app(), TabTrafficActivity.class));
			AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
			assertNotSame(dialog, again);
			assertTrue(again.isShowing());
			assertEquals(server.versions.get("3").get("msg"), shadowOf(again).getMessage().toString());
			assertFalse(AppContext.isFirstOpen);
		} finally {
			// Restores the server's 3.0, the cached version and the saved flag.
			server.setVersion("3.0", "0");
			AppContext.mVersionInfo = null;
			AppContext.isFirstOpen = firstOpen;
		}
	}

	@Test
	public void failedDownloadOnMoreClosesItsProgress() {
		server.setVersion("3.1", "0");
		AppContext.mVersionInfo = null;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A directory where the package goes makes the write fail; mkdirs is true only when it
		// created it, so a leftover path stops the test here.
		assertTrue("the package cannot be written", app().getFileStreamPath("bririvio_traffic.apk").mkdirs());
		try {
			TabMoreActivity more = openMore();
			TextView offer = (TextView) more.findViewById(R.id.more_version1);
			waitFor(() -> offer.getVisibility() == View.VISIBLE);
			offer.performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// The version_error toast marks the failed download; the progress dialog shown
			// meanwhile must be closed by then.
			waitFor(() -> more.getString(R.string.version_error).equals(ShadowToast.getTextOfLatestToast()));
			Dialog progress = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).findFirst().get();
			assertFalse("progress closed", progress.isShowing());
		} finally {
			server.setVersion("3.0", "0");
			AppContext.mVersionInfo = null;
		}
	}

	@Test
	public void helpFromMoreShowsTheGuideAndClosesAtItsEnd() {
		TabMoreActivity more = openMore();
		more.findViewById(R.id.more_help).performClick();
		GuideActivity guide = next();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_viewPager);
		for (int page = 0; page < 5; page++) {
			assertEquals(page, pager.getCurrentItem());
			pageAt(pager, page).performClick();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		// Opened from More, the guide finishes at its last page and starts nothing, unlike the
		// first-run guide.
		assertTrue(guide.isFinishing());
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void feedbackReachesTheServerAndEmptyTextIsRefused() {
		TabMoreActivity more = openMore();
		more.findViewById(R.id.more_suggest).performClick();
		MoreSuggestActivity suggest = next();
		// The count before sending, so exactly one new feedback can be asserted.
		int kept = server.feedbacks.size();

		EditText text = (EditText) suggest.findViewById(R.id.textview_suggest_up);
		// Whitespace only counts as empty and is refused with a dialog.
		text.setText("   ");
		suggest.findViewById(R.id.button_send).performClick();
		assertEquals("提交内容不能为空！", dialogMessage());
		ShadowDialog.getLatestDialog().dismiss();

		text.setText("望湖站站牌线路信息未更新");
		((EditText) suggest.findViewById(R.id.textview_suggest_down)).setText("13800000000");
		suggest.findViewById(R.id.button_send).performClick();
		waitFor(() -> "提交成功！".equals(dialogMessage()));
		// The newest feedback is last in the list.
		Map<String, String> feedback = server.feedbacks.get(server.feedbacks.size() - 1);
		assertEquals(kept + 1, server.feedbacks.size());
		assertEquals("望湖站站牌线路信息未更新", feedback.get("content"));
		assertEquals("13800000000", feedback.get("contact"));
		// The success dialog's OK button closes the feedback screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.pay_ok).performClick();
		assertTrue(suggest.isFinishing());
	}

	@Test
	public void aboutAndTimetableOpenWithTheirContent() throws Exception {
		TabMoreActivity more = openMore();
		more.findViewById(R.id.more_about).performClick();
		MoreAboutActivity about = next();
		// Each screen keeps its running instance in a static field.
		assertSame(about, MoreAboutActivity.moreAboutActivity);
		assertTrue(texts(about.getWindow().getDecorView()).contains(about.getString(R.string.app_name)));

		more.findViewById(R.id.more_timeexcle).performClick();
		MoreTimeExcleActivity time = next();
		assertSame(time, MoreTimeExcleActivity.moreTimeExcleActivity);
		String url = shadowOf((WebView) time.findViewById(R.id.browser_webView1)).getLastLoadedUrl();
		// The timetable page is fetched directly below to check what the web view was given.
		assertEquals(LanbeliaRequest.TimeUrl, url);
		// what the web view shows: the stand-in's timetable at that address
		try (InputStream in = new URL(url).openStream()) {
			String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(page.contains("<td>G7101</td><td>苏城</td><td>申江</td><td>07:05</td>"));
		}
	}

	@Test
	public void newMessageOnTheServerBecomesANotificationOpeningTheApp() {
		// Marks the server's newest existing push as seen, so only the one added next is new;
		// addPush returns its id.
		SharedPreferencesUtil.getInstance(app()).setMessagePushId(server.pushes.get(server.pushes.size() - 1).get("id"));
		String id = server.addPush("公交5路因道路施工临时改道。", "1");
		ServiceController<MessagePushService> push = null;
		try {
			// Creating PushService starts MessagePushService; Robolectric only records the started
			// intent, so the service is built from it by hand.
			Robolectric.buildService(PushService.class).create();
			Intent started = shadowOf(app()).getNextStartedService();
			assertEquals(MessagePushService.class.getName(), started.getComponent().getClassName());
			push = Robolectric.buildService(MessagePushService.class, started).create();

			NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
			waitFor(() -> shadowOf(nm).size() == 1);
			Notification n = shadowOf(nm).getAllNotifications().get(0);
			assertEquals("畅行昆山有新消息了", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
			assertEquals("公交5路因道路施工临时改道。", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
			assertEquals(LoadingActivity.class.getName(),
					shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
			// The stored push id has moved to the new message.
			assertEquals(id, SharedPreferencesUtil.getInstance(app()).getMessagePushId());
		} finally {
			if (push != null) push.destroy();
			// Removes the added push so later tests see the server's earlier list.
			server.pushes.removeIf(m -> m.get("id").equals(id));
		}
	}

	/** The texts of the TextViews under v, in order. */
	private static List<String> texts(View v) {
		List<String> out = new ArrayList<>();
		// Walks depth first in child order; Buttons and EditTexts count as TextViews, and views
		// that are neither TextView nor ViewGroup add nothing.
		if (v instanceof TextView) {
			out.add(((TextView) v).getText().toString());
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
		}
		return out;
	}
}
