/*
 * Drives the map tab's announcement banner end to end against the test server. It waits for the
 * fetched titles and checks that only the wanted app's items show. It toggles the banner and
 * confirms the hidden state carries over to a second map screen. It then opens the list and pulls
 * it down so it fetches again. The shared static AppContext fields and the server's announcement
 * list are set at the start and restored in finally, so later tests begin with a visible banner
 * and the server's own rows.
 */
package com.bririvio.traffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bririvio.traffic.activity.AnnouncementActivity;
import com.bririvio.traffic.activity.TabTrafficActivity;
import com.lanbelia.view.pullrefreshview.PullToRefreshListView;

/** Announcements: the scrolling banner on the map screen, its show/hide button, the list and its pull-down refresh. */
public class AnnouncementTest extends AppTest {

	@Test
	public void bannerShowsTitlesAndOpensTheListWhichPullDownRefetches() {
		// Nulling the static announcement data leaves no earlier test's result in place, and
		// isShow true starts the banner shown.
		AppContext.announcementBeanInfo = null;
		AppContext.isShow = true;
		// LinkedHashMap keeps the fields in insertion order; the row reaches the server only after
		// the list's first count, so only the pull can bring it in.
		Map<String, String> added = new LinkedHashMap<>();
		added.put("id", "99");
		added.put("appid", "3");
		added.put("title", "中山路夜间施工");
		added.put("content", "今晚22点起中山路半幅施工。");
		added.put("starttime", "2099-01-01 00:00:00");
		added.put("endtime", "2099-01-02 00:00:00");
		added.put("createtime", "2099-01-01 00:00:00");
		try {
			TabTrafficActivity tab = Robolectric.buildActivity(TabTrafficActivity.class).setup().get();
			TextView banner = (TextView) tab.findViewById(R.id.text_map_broadcast);
			// The banner fills only after the background fetch, so the looper is run until it has
			// text.
			waitFor(() -> banner.getText().length() > 0);
			assertTrue(banner.getText().toString().contains("公交3路延长运营时间"));
			assertFalse("another app's announcement", banner.getText().toString().contains("停车平台系统升级"));
			assertEquals(View.VISIBLE, banner.getVisibility());

			View toggle = tab.findViewById(R.id.button_map_broadcast);
			toggle.performClick();
			assertEquals(View.INVISIBLE, banner.getVisibility());
			// A second tab built after the toggle reads the same static state, so it must start
			// hidden as well.
			TabTrafficActivity again = Robolectric.buildActivity(TabTrafficActivity.class).setup().get();
			assertEquals("hidden on the next map screen too", View.INVISIBLE,
					again.findViewById(R.id.text_map_broadcast).getVisibility());
			toggle.performClick();
			assertEquals(View.VISIBLE, banner.getVisibility());

			banner.performClick();
			AnnouncementActivity list = next();
			PullToRefreshListView pull = (PullToRefreshListView) list.findViewById(R.id.listview);
			ListView rows = pull.getRefreshableView();
			// Header rows of the pull-to-refresh list are subtracted: with one header, an adapter
			// count of 4 means 3 announcements.
			assertEquals(3, rows.getAdapter().getCount() - rows.getHeaderViewsCount());

			server.announcements.add(added);
			long t = SystemClock.uptimeMillis();
			// A 300 px downward drag, from y 20 to 320 in two moves, then a release, is the
			// gesture that triggers the refresh.
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 60, 0));
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 100, 320, 0));
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, 320, 0));
			waitFor(() -> rows.getAdapter().getCount() - rows.getHeaderViewsCount() == 4);
			// The new row is expected on top, right after the header rows.
			View firstRow = rows.getChildAt(rows.getHeaderViewsCount());
			assertEquals("中山路夜间施工", ((TextView) firstRow.findViewById(R.id.title)).getText().toString());
		} finally {
			// Restoring the server list and isShow keeps this test's changes away from other
			// tests, which share the static server and AppContext.
			server.announcements.remove(added);
			AppContext.isShow = true;
		}
	}
}
