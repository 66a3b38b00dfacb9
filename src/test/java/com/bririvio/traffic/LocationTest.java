/*
 * Opens map and gas-station screens and reports a device position to check that each reacts: the
 * change-point map centres on it and re-enables its location button, and the gas tab reloads
 * stations around it.
 */
package com.bririvio.traffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import android.content.Intent;
import android.graphics.Point;
import android.widget.Button;
import android.widget.ListView;

import com.bririvio.traffic.activity.BusChangePointMapActivity;
import com.bririvio.traffic.activity.TabGasStationActivity;
import com.bririvio.traffic.bean.GasBean;
import com.lanbelia.view.pullrefreshview.PullToRefreshListView;
import com.mapbar.android.maps.GeoPoint;
import com.mapbar.android.maps.MapView;

/** My location on the map screens: the host's fixes reach each screen's locationListener. */
public class LocationTest extends AppTest {

	@Test
	public void fixMovesTheMapAndReenablesThePressedLocationButton() {
		BusChangePointMapActivity screen = open(new Intent(app(), BusChangePointMapActivity.class));
		Button locate = (Button) screen.findViewById(R.id.button_map_location);
		locate.performClick();
		// Pressing locate disables the button until a position arrives.
		assertFalse(locate.isEnabled());

		reportFix(31.3951, 120.9702);
		assertTrue(locate.isEnabled());
		MapView map = (MapView) screen.findViewById(R.id.traffic_mapview);
		// GeoPoint takes microdegrees: 31.3951 × 1e6 = 31395100 and 120.9702 × 1e6 = 120970200,
		// which must land within 1 pixel of the map's centre.
		Point p = map.getProjection().toPixels(new GeoPoint(31395100, 120970200), null);
		assertEquals(map.getWidth() / 2, p.x, 1);
		assertEquals(map.getHeight() / 2, p.y, 1);
	}

	@Test
	public void gasTabReloadsStationsAroundTheFix() {
		// Cleared so the reload can only come from the position reported below.
		AppContext.location = null;
		TabGasStationActivity tab = open(new Intent(app(), TabGasStationActivity.class));
		reportFix(31.385095, 120.996949);
		ListView list = ((PullToRefreshListView) tab.findViewById(R.id.listview_taxi)).getRefreshableView();
		waitFor(() -> list.getAdapter().getCount() > 1
				&& "中石油新城加油站".equals(((GasBean) list.getAdapter().getItem(1)).name));
		// 31.385095 × 1e6 truncates to 31385095; the delta of 1 absorbs floating-point error in
		// the product.
		assertEquals(31385095, (int) (AppContext.location.getLatitude() * 1e6), 1);
	}
}
