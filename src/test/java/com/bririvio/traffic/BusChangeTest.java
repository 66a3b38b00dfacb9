/*
 * Exercises transfer planning on the bus tab over the shipped bus data. It covers stop suggestions
 * and swapping the two ends, searching by button or keyboard, the plan list with its step rows and
 * step-by-step map, and restoring a plan after recreation. It also covers merging plans from
 * several reply entries, using the fix or a picked map point as the start, and refusing unknown
 * ends. The tests share changePage, tapRow and steps; steps reads a plan's rows through
 * AppTest.openGroup, so it waits for any loading the tap starts. AppContext.location is cleared
 * where a test must not see a fix left by another test.
 */
package com.bririvio.traffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.bririvio.traffic.activity.BusChangeDetailActivity;
import com.bririvio.traffic.activity.BusChangeDetailMapActivity;
import com.bririvio.traffic.activity.BusChangePointMapActivity;
import com.bririvio.traffic.activity.TabBusActivity;
import com.bririvio.traffic.bean.BusChangeBeanInfo;
import com.bririvio.traffic.bean.BusLineStationBean;
import com.mapbar.android.maps.GeoPoint;
import com.mapbar.android.maps.MapView;

/** Transfer planning (换乘): the page, the plans with their steps and map, and a map point or the fix as an end. */
public class BusChangeTest extends AppTest {

	/** The bus tab over the shipped bus data, switched to its 换乘 page. */
	private static ActivityController<TabBusActivity> changePage() throws Exception {
		// Seeding comes before the activity is built, so the tab reads the shipped stops.
		seedBusData();
		ActivityController<TabBusActivity> c = Robolectric.buildActivity(TabBusActivity.class).setup();
		c.get().findViewById(R.id.text_change_search).performClick();
		return c;
	}

	private static EditText field(Activity a, int id) {
		return (EditText) a.findViewById(id);
	}

	/** Taps the row of the list that shows the stop name. */
	private static void tapRow(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Every row item is cast to BusLineStationBean, so the list must hold those; the first
			// row with a matching name is tapped.
			if (((BusLineStationBean) list.getAdapter().getItem(i)).name.equals(name)) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no row " + name);
	}

	/** Taps plan g open and gives its step rows as shown: the text of each row's visible part. */
	private static List<String> steps(BusChangeDetailActivity plans, int g) {
		ExpandableListView list = (ExpandableListView) plans.findViewById(R.id.expandablelistview_change_detail);
		ExpandableListAdapter adapter = openGroup(list, g);
		List<String> rows = new ArrayList<>();
		// Each pair is a marker view and the text beside it. A row adds one string per visible
		// marker, so it may add none, one or several.
		int[][] parts = { { R.id.type1, R.id.stopName1 }, { R.id.type3, R.id.lineName3 }, { R.id.type4, R.id.stopName4 } };
		for (int c = 0; c < adapter.getChildrenCount(g); c++) {
			// A null convertView builds a fresh row, so the text is what the adapter would show
			// rather than a recycled view's.
			View row = adapter.getChildView(g, c, false, null, list);
			for (int[] part : parts) {
				if (row.findViewById(part[0]).getVisibility() == View.VISIBLE) {
					rows.add(((TextView) row.findViewById(part[1])).getText().toString());
				}
			}
		}
		return rows;
	}

	@Test
	public void changePageSuggestsStopsSwapsSearchesAndKeepsHistory() throws Exception {
		ActivityController<TabBusActivity> c = changePage();
		TabBusActivity tab = c.get();
		EditText from = field(tab, R.id.edittext_input_first), to = field(tab, R.id.edittext_input_second);
		ListView suggestions = (ListView) tab.findViewById(R.id.searchStationChangeListView);

		// Typing into the first field opens the shared suggestion list.
		from.setText("西湖");
		assertEquals(View.VISIBLE, tab.findViewById(R.id.searchStationChangeListViewLinear).getVisibility());
		tapRow(suggestions, "西湖村");
		assertEquals("西湖村", from.getText().toString());
		// Both fields share the suggestion list; focusing the second field first makes the tapped
		// name land there.
		to.requestFocus();
		to.setText("北郊");
		tapRow(suggestions, "北郊首末站");
		assertEquals("北郊首末站", to.getText().toString());

		// button_change swaps the contents of the two fields.
		tab.findViewById(R.id.button_change).performClick();
		assertEquals("北郊首末站", from.getText().toString());
		assertEquals("西湖村", to.getText().toString());
		// The keyboard's search action starts the same search as the button.
		to.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The swapped search must run from 北郊首末站 to 西湖村; the first and last step rows are the two
		// ends.
		List<String> back = steps(next(), 0);
		assertEquals("北郊首末站", back.get(0));
		assertEquals("西湖村", back.get(back.size() - 1));

		// Swapping back and searching by button gives the other direction, which is a second,
		// distinct history entry.
		tab.findViewById(R.id.button_change).performClick();
		tab.findViewById(R.id.button_bus_change_search).performClick();
		List<String> there = steps(next(), 0);
		assertEquals("西湖村", there.get(0));
		assertEquals("北郊首末站", there.get(there.size() - 1));

		// Pausing and resuming refreshes the tab, and the history then holds both searches.
		c.pause().resume();
		ListView history = (ListView) tab.findViewById(R.id.bus_change_history_listview);
		assertEquals(2, history.getAdapter().getCount());
		from.requestFocus();
		// Emptying the first field makes it the target of the history tap.
		from.setText("");
		tapRow(history, "北郊首末站");
		assertEquals("北郊首末站", from.getText().toString());
	}

	@Test
	public void planShowsItsLinesOpensToStepsAndStepsThroughItsMap() throws Exception {
		TabBusActivity tab = changePage().get();
		field(tab, R.id.edittext_input_first).setText("西湖村");
		field(tab, R.id.edittext_input_second).setText("北郊首末站");
		tab.findViewById(R.id.button_bus_change_search).performClick();
		BusChangeDetailActivity plans = next();

		ExpandableListView list = (ExpandableListView) plans.findViewById(R.id.expandablelistview_change_detail);
		assertEquals(1, list.getExpandableListAdapter().getGroupCount());
		// Four rows: the start stop, the two rides with their transfer at 望湖广场, and the end stop.
		assertEquals(Arrays.asList("西湖村", "乘 公交1路 到 望湖广场下车", "乘 公交2路 到 北郊首末站下车", "北郊首末站"), steps(plans, 0));
		View plan = list.getExpandableListAdapter().getGroupView(0, true, null, list);
		CharSequence lines = ((TextView) plan.findViewById(R.id.text_bus_pathstation)).getText();
		// The line names sit three spaces apart, with one ImageSpan between them.
		assertEquals("1路   2路", lines.toString());
		assertEquals("one arrow", 1, ((Spanned) lines).getSpans(0, lines.length(), ImageSpan.class).length);
		assertEquals("4.5公里", ((TextView) plan.findViewById(R.id.distance)).getText().toString());

		View start = list.getExpandableListAdapter().getChildView(0, 0, false, null, list);
		// The map button on the first step row opens the plan's map.
		start.findViewById(R.id.mapButton1).performClick();
		BusChangeDetailMapActivity map = next();
		// A fix is reported before stepping, so the map has a location when the arrows are used.
		reportFix(31.3870, 120.9700);
		TextView balloon = (TextView) map.findViewById(R.id.buspath_name);
		String[] right = { "在 望湖广场 站,乘 公交2路 到 北郊首末站 下车", "目的地： 北郊首末站" };
		// Each right-arrow tap moves one step ahead, updates the balloon text and keeps the
		// balloon visible.
		for (String step : right) {
			map.findViewById(R.id.text_arrright_layout).performClick();
			assertEquals(step, balloon.getText().toString());
			assertEquals(View.VISIBLE, ((View) balloon.getParent()).getVisibility());
		}
		// A third tap past the last step shows the end-of-route dialog instead of moving.
		map.findViewById(R.id.text_arrright_layout).performClick();
		assertEquals("已经是终点站", dialogMessage());
		// Two left taps go back from the last step to the first.
		map.findViewById(R.id.text_arrleft_layout).performClick();
		map.findViewById(R.id.text_arrleft_layout).performClick();
		assertEquals("在 西湖村 站,乘 公交1路 到 望湖广场 下车", balloon.getText().toString());
		// The balloon is anchored at the first ride's boarding stop. E6 values are microdegrees,
		// so 31387345 means latitude 31.387345.
		MapView.LayoutParams at = (MapView.LayoutParams) ((View) balloon.getParent()).getLayoutParams();
		assertEquals(31387345, at.point.getLatitudeE6());
		assertEquals(120961969, at.point.getLongitudeE6());
		map.findViewById(R.id.text_arrleft_layout).performClick();
		assertEquals("已经是始发站", dialogMessage());

		// After stepping through the plan, the locate button must still be enabled once the new
		// fix arrives.
		View locate = map.findViewById(R.id.button_map_location);
		locate.performClick();
		reportFix(31.3880, 120.9880);
		assertTrue(locate.isEnabled());
	}

	@Test
	public void anOpenPlanSurvivesTheScreenTurningAndOpensAgain() throws Exception {
		TabBusActivity tab = changePage().get();
		field(tab, R.id.edittext_input_first).setText("西湖村");
		field(tab, R.id.edittext_input_second).setText("北郊首末站");
		tab.findViewById(R.id.button_bus_change_search).performClick();
		// Unlike next(), this keeps the controller, so the screen can be recreated.
		ActivityController<BusChangeDetailActivity> c = Robolectric.buildActivity(BusChangeDetailActivity.class, nextIntent()).setup();
		steps(c.get(), 0);
		// recreate rebuilds the activity from its saved state, as a configuration change would;
		// idling lets the restore finish.
		c.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		ExpandableListView list = (ExpandableListView) c.get().findViewById(R.id.expandablelistview_change_detail);
		list.performItemClick(null, 0, 0); // the restored plan shows no steps; a tap closes it
		// After the tap closes it, opening the plan again loads its four step rows anew.
		assertEquals(4, steps(c.get(), 0).size());
	}

	/** Later entries' plans join the first entry's; an entry without plans adds none. */
	@Test
	public void replyEntriesWithoutPlansAreSkipped() throws Exception {
		// The content of one data entry: one plan with one ride.
		String plans = "\"model\":[[{\"start\":\"西湖村\",\"end\":\"望湖广场\",\"lineid\":\"1\"}]]";
		// Plans placed after an empty entry and plans placed before one both give one plan in
		// total.
		assertEquals(1, new BusChangeBeanInfo().parseJSON(new JSONObject("{\"data\":[{" + plans + "},{}]}")).data.model.size());
		assertEquals(1, new BusChangeBeanInfo().parseJSON(new JSONObject("{\"data\":[{},{" + plans + "}]}")).data.model.size());
	}

	@Test
	public void mapPointOrTheFixAsStartPlansFromTheNearestStop() throws Exception {
		// Clearing the static fix makes the reportFix below the only one the tab sees.
		AppContext.location = null;
		TabBusActivity tab = changePage().get();
		reportFix(31.3700, 120.9880); // by 南塘村, on line 2
		// The first field stays empty, so the search starts from the fix, and the plan begins at
		// the stop nearest it.
		field(tab, R.id.edittext_input_second).setText("北郊首末站");
		tab.findViewById(R.id.button_bus_change_search).performClick();
		assertEquals("南塘村", steps(next(), 0).get(0));

		tab.findViewById(R.id.button_bus_search_map1).performClick();
		// The intent is taken off the queue and kept, because receiveResult below needs it to
		// match the request.
		Intent pick = shadowOf(app()).getNextStartedActivity();
		BusChangePointMapActivity picker = open(pick);
		MapView map = (MapView) picker.findViewById(R.id.traffic_mapview);
		// The chosen point is turned into screen pixels at the picker's current zoom, so the tap
		// lands on it.
		Point p = map.getProjection().toPixels(new GeoPoint(31388000, 121014000), null); // by 东湖码头
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same pixel, with no move between, is a tap that places the
		// marker.
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
		View pin = popup(map); // touched without dragging, the marker keeps its point
		// Tapping the marker at its own (5, 5) pixel selects it without moving its point.
		pin.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_DOWN, 5, 5, 0));
		pin.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 5, 5, 0));
		picker.findViewById(R.id.button_ok).performClick();
		assertTrue(picker.isFinishing());
		// The picker's result is handed to the tab directly, as the system would deliver
		// onActivityResult.
		shadowOf(tab).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		// The first field now shows the picked-point label instead of a stop name.
		assertEquals("地图上的点", ((TextView) tab.findViewById(R.id.my_loc_text_image1)).getText().toString());

		tab.findViewById(R.id.button_bus_change_search).performClick();
		List<String> steps = steps(next(), 0);
		assertEquals("东湖码头", steps.get(0));
		assertEquals("北郊首末站", steps.get(steps.size() - 1));
	}

	@Test
	public void unknownOrMissingEndsAreRefused() throws Exception {
		AppContext.location = null;
		TabBusActivity tab = changePage().get();
		EditText from = field(tab, R.id.edittext_input_first), to = field(tab, R.id.edittext_input_second);
		// A name with no stored stop is refused with the start-stop message.
		from.setText("火星站");
		to.setText("北郊首末站");
		tab.findViewById(R.id.button_bus_change_search).performClick();
		assertEquals("请输入始发站", dialogMessage());

		from.setText("西湖村");
		to.setText("火星站");
		// A keyboard search from the first field checks the end stop as well.
		from.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("请输入目的地", dialogMessage());

		from.setText(""); // 我的位置, but no fix yet
		to.setText("北郊首末站");
		tab.findViewById(R.id.button_bus_change_search).performClick();
		assertEquals("请输入始发站", dialogMessage());
		// None of the refused searches above started a screen, so the queue of started activities
		// is empty.
		assertNull(shadowOf(app()).getNextStartedActivity());
	}
}
