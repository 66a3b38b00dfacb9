/*
 * Launches the app as the launcher would and follows it through the loading screen and, on a first
 * run, the five-page guide to the traffic tab; a second launch must skip the guide.
 */
package com.bririvio.traffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.bririvio.traffic.activity.GuideActivity;
import com.bririvio.traffic.activity.LoadingActivity;
import com.bririvio.traffic.activity.TabTrafficActivity;
import com.lanbelia.db.DBUtil;

/** The start: the launcher from the manifest, the loading screen, the guide on a first run, the traffic tab. */
public class LaunchTest extends AppTest {

	@Test
	public void firstRunGoesThroughGuideThenStraightToTrafficTab() {
		// The launch intent comes from the package manager, so the manifest must declare a
		// launcher activity.
		Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		Activity loading = open(launch);
		assertTrue(loading instanceof LoadingActivity);
		assertNotNull(loading.findViewById(R.id.loadingBg));
		assertNotNull(loading.findViewById(R.id.guanggaoImage));

		GuideActivity guide = afterAd(loading);
		// The shipped bus lines are in the database by the time the guide shows.
		assertTrue("shipped bus lines seeded", DBUtil.getBusLine(guide, "").size() > 0);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_viewPager);
		for (int page = 0; page < 5; page++) {
			assertEquals(page, pager.getCurrentItem());
			pageAt(pager, page).performClick();
			// A second of looper time lets each page turn finish before the next page is checked.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		Activity tab = next();
		assertTrue(tab instanceof TabTrafficActivity);
		System.out.println("Landed on: " + tab.getClass().getSimpleName());

		// The second launch goes past the ad straight to the traffic tab, the guide having been
		// seen.
		Activity second = open(launch);
		assertTrue(afterAd(second) instanceof TabTrafficActivity);
		second.finish();
	}
}
