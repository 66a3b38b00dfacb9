/*
 * Shows a chosen bus transfer route on a map and lets the user step through its stops. onCreate
 * reads the route segments and a starting index from the launching Intent, builds a popup, fills
 * the announcement marquee from a cache or a background task, and posts a message that draws the
 * route if AppContext already holds a location. The first location fix after listening starts, or
 * after the locate button is pressed, clears the map and rebuilds the route overlays through
 * setData and addOverlays. The field count is a shared cursor over stops: 0 is the start marker, 1
 * to n are transfer markers where n is busOverlay.size(), and n+1 is the destination. The arrow
 * buttons and the focus listener keep it in step.
 */
package com.bririvio.traffic.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.mapapi.location.LocationManagerProxy;
import com.lanbelia.network.LanbeliaAsyncTask;
import com.lanbelia.overlay.DataItemizedOverlay;
import com.lanbelia.overlay.FlagOverlayView;
import com.lanbelia.overlay.LineItemizedOverlay;
import com.lanbelia.overlay.LocationListenerProxy;
import com.lanbelia.overlay.MyTrafficOverlay;
import com.lanbelia.utils.SharedPreferencesUtil;
import com.bririvio.traffic.AppContext;
import com.bririvio.traffic.BaseActivity;
import com.bririvio.traffic.R;
import com.bririvio.traffic.bean.AnnouncementBeanInfo;
import com.bririvio.traffic.bean.BusChangeBean;
import com.bririvio.traffic.view.MarqueeTextView;
import com.mapbar.android.maps.GeoPoint;
import com.mapbar.android.maps.ItemizedOverlay;
import com.mapbar.android.maps.MapController;
import com.mapbar.android.maps.MapView;
import com.mapbar.android.maps.Overlay;
import com.mapbar.android.maps.OverlayItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;

import org.apache.http.HttpException;
import org.json.JSONException;

public class BusChangeDetailMapActivity extends BaseActivity implements View.OnClickListener {
	private MapView mMapView = null;
	private TextView aright, aleft;
	private List<Overlay> overlay;
	private TextView textLocation;
	private Button buttonLocation;
	private Button back;

	private Button button_back;
	private Button butBroadcast;
	
	private LinearLayout text_arrleft_layout;
	private LinearLayout text_arrright_layout;

	private View popView;
	private MapController mMapController;
	/**
	 * Stop cursor in the scheme 0 start, 1..n transfers, n+1 destination, with n =
	 * busOverlay.size(). setData, the arrow clicks and ItemizedOverlayListener all change it.
	 */
	private int count = 0;
	AppContext app = null;
	private static final long mLocationUpdateMinTime = 1000;
	private static final float mLocationUpdateMinDistance = 10;
	/**
	 * Stays true until the first location fix after the locate button is handled.
	 * onLocationChanged rebuilds the map only while it is true and then clears it.
	 */
	private boolean isCanLocation = true;
	private LocationManagerProxy locationManager = null;
	private LocationListenerProxy mLocationListener = null;
	private BusChangeBean.Model model = null;
	private ArrayList<BusChangeBean.Model> list = null;
	public static BusChangeDetailMapActivity busChangeDetailMapActivity;
	/**
	 * True while a GetAnnouncementTask result is wanted. onPostExecute updates the marquee only
	 * when it is set, then resets it.
	 */
	private boolean isGonggaoLoad = false;
	GetAnnouncementTask getAnnouncementTask;
	private MarqueeTextView textBroadcast;
	int ly_time = 12, openTime = 5, endTime = 22;
	/**
	 * Stop index from the Intent extra "pos". 0 means centre on the user's location instead of
	 * opening a stop; any other value k opens stop k-1 in the count scheme. The locate button sets
	 * it back to 0.
	 */
	int pos = 0;
	private SharedPreferencesUtil sPU;
	/**
	 * The location manager must be fetched before enableMyLocation, which builds its listener
	 * proxy from it. Paired with disableMyLocation in onPause, so updates arrive only while the
	 * screen is resumed.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		locationManager = LocationManagerProxy.getInstance(this);
		enableMyLocation();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		busChangeDetailMapActivity = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bus_change_detail_map);
		app = (AppContext) getApplication();
		sPU = SharedPreferencesUtil.getInstance(this);
		// init must run before initPopUp, setGongGao and setListener, because they use the views
		// and map that it finds.
		init();

		initPopUp();

		setGongGao();

		setListener();
		
		// The handler was created on the main thread, so this message is handled after onCreate
		// returns. It draws the route at once when AppContext already holds a location; otherwise
		// it only refreshes the address text and waits for onLocationChanged.
		NewLocationHandler.sendEmptyMessage(1);
		
	}

	private void init() {
		button_back = (Button) findViewById(R.id.button_back);
		back = (Button) findViewById(R.id.back);
		aright = (TextView) findViewById(R.id.text_arrright);
		aleft = (TextView) findViewById(R.id.text_arrleft);

		text_arrleft_layout = (LinearLayout) findViewById(R.id.text_arrleft_layout);
		text_arrright_layout = (LinearLayout) findViewById(R.id.text_arrright_layout);

		Intent in = getIntent();
		// If the Intent carries no extras, getExtras returns null and this line throws. The keys
		// "Model", "list" and "pos" are expected.
		model = (BusChangeBean.Model) in.getExtras().getSerializable("Model");
		list = (ArrayList<BusChangeBean.Model>) in.getExtras().getSerializable("list");
		pos = in.getExtras().getInt("pos");
		mMapView = (MapView) findViewById(R.id.traffic_mapview);
		overlay = mMapView.getOverlays();
		mMapController = mMapView.getController();
		// Starts centred on the last saved coordinates at zoom 11 until a location fix moves the
		// map.
		mMapController.setCenter(new GeoPoint(sPU.getLat(), sPU.getLong()));
		mMapController.setZoom(11);

		// Created once. Both location paths re-add this same instance after clearing the overlay
		// list.
		locationOverlay = new MyTrafficOverlay(this);

		textLocation = (TextView) findViewById(R.id.textview_location);
		// Shows the last address saved in preferences under "dizhi".
		textLocation.setText(sPU.getString("dizhi"));
		buttonLocation = (Button) findViewById(R.id.button_map_location);
		buttonLocation.setOnClickListener(this);
		butBroadcast = (Button) findViewById(R.id.button_map_broadcast);
		butBroadcast.setOnClickListener(this);

		textBroadcast = (MarqueeTextView) findViewById(R.id.text_map_broadcast);
		textBroadcast.setOnClickListener(this);
	}

	/**
	 * Rebuilds the markers, then selects the stop given by pos. Example with four segments:
	 * busOverlay gets three items, so pos 1 taps the start marker (count 0), pos 3 taps busOverlay
	 * item 1 (count 2), and pos 5 taps the end marker (count 4). Each tap fires
	 * ItemizedOverlayListener, which fills and shows the popup.
	 */
	private void setData() {
		addOverlays(list, model);
		if (pos == 0) {
			count = 0;
			// locationGeo must already be set here; both callers assign it before calling setData.
			mMapController.animateTo(locationGeo);
		} else {
			count = pos - 1;
			if (count == 0) {
				if (startOverlay != null) {
					startOverlay.onTap(count);
				}
			} else if (count == busOverlay.size() + 1) {
				if (endOverlay != null) {
					endOverlay.onTap(0);
				}
			} else {
				if (busOverlay != null) {
					busOverlay.onTap(count - 1);
				}
			}
		}
	}

	/**
	 * Uses the announcements cached in AppContext when their data is present. Otherwise it cancels
	 * any running fetch and starts a new GetAnnouncementTask, setting isGonggaoLoad so that its
	 * result is applied. Titles are joined with four spaces so the marquee scrolls them as one
	 * line.
	 */
	private void setGongGao() {
		if (AppContext.announcementBeanInfo == null) {
			isGonggaoLoad = true;
			if (getAnnouncementTask != null) {
				getAnnouncementTask.cancel(true);
			}
			getAnnouncementTask = new GetAnnouncementTask(this);
			getAnnouncementTask.execute();
		} else if (AppContext.announcementBeanInfo.data == null) {
			isGonggaoLoad = true;
			if (getAnnouncementTask != null) {
				getAnnouncementTask.cancel(true);
			}
			getAnnouncementTask = new GetAnnouncementTask(this);
			getAnnouncementTask.execute();
		} else {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < AppContext.announcementBeanInfo.data.size(); i++) {
				sb.append(AppContext.announcementBeanInfo.data.get(i).title + "    ");
			}
			textBroadcast.setText(sb.toString());
			// AppContext.isShow is a flag shared across screens that remembers whether the marquee
			// was hidden with the broadcast button.
			if (AppContext.isShow) {
				Animation animation = AnimationUtils.loadAnimation(this, R.anim.visible_broadcast_anima);
				textBroadcast.setAnimation(animation);
				textBroadcast.setVisibility(View.VISIBLE);
			}
			isGonggaoLoad = false;
		}
	}

	/**
	 * The two arrow layouts forward taps to the arrow text views, so the whole layout area
	 * triggers the same onClick branch.
	 */
	private void setListener() {
		aright.setOnClickListener(this);
		aleft.setOnClickListener(this);
		buttonLocation.setOnClickListener(this);
		butBroadcast.setOnClickListener(this);
		button_back.setOnClickListener(this);
		text_arrleft_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				aleft.performClick();
			}
		});
		text_arrright_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				aright.performClick();
			}
		});
	}

	/**
	 * Only refreshes the address text from preferences; it does not request a location.
	 */
	protected void getLoction() {
		textLocation.setText(sPU.getString("dizhi"));
	}


	@Override
	protected void onPause() {
		super.onPause();
		disableMyLocation();
		
	}

	private GeoPoint locationGeo;
	/**
	 * The arrow cases move count by one and tap the matching marker. The focus listener then sets
	 * count again from the tapped item, so both places must use the same index scheme.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			finish();
			break;
		case R.id.text_map_broadcast:
			Intent in = new Intent(BusChangeDetailMapActivity.this, AnnouncementActivity.class);
			startActivity(in);
			break;
		// Toggles the marquee and stores the choice in AppContext.isShow, which setGongGao and the
		// announcement task read before showing it.
		case R.id.button_map_broadcast:
			if (AppContext.isShow) {
				Animation animation = AnimationUtils.loadAnimation(this, R.anim.invisible_broadcast_anima);
				textBroadcast.setAnimation(animation);
				AppContext.isShow = false;
				textBroadcast.setVisibility(View.INVISIBLE);
			} else {
				Animation animation = AnimationUtils.loadAnimation(this, R.anim.visible_broadcast_anima);
				textBroadcast.setAnimation(animation);
				AppContext.isShow = true;
				textBroadcast.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.button_map_location:
			// The button stays disabled until onLocationChanged handles the next fix and enables
			// it again.
			buttonLocation.setEnabled(false);
			isCanLocation = true;
			// Stopping and restarting forces a new listener, because enableMyLocation does nothing
			// while one exists. With isCanLocation true and pos 0, the next fix rebuilds the route
			// and centres on the user.
			disableMyLocation();
			enableMyLocation();
			pos = 0;
			textLocation.setText(sPU.getString("dizhi"));
			getLoction();
			break;
		case R.id.text_arrleft:
			if (popView != null) {
				popView.setVisibility(View.GONE);
			}
			try {
				// Stepping back is allowed for count from 1 up to n+2; at 0 the start is already
				// shown and a dialog says so. Example with n = 2: count 3 becomes 2 and taps
				// busOverlay item 1, and count 1 becomes 0 and taps the start marker.
				if (count > 0 && count <= busOverlay.size() + 2) {
					count--;
					System.out.println("left---count---" + count);
					if (count == 0) {
						if (startOverlay != null) {
							System.out.println("left---startOverlay---" + startOverlay);
							startOverlay.onTap(count);
						}
					} else if (count == busOverlay.size() + 1) {
						if (endOverlay != null) {
							System.out.println("left---endOverlay---" + endOverlay);
							endOverlay.onTap(0);
						}
					} else {
						if (busOverlay != null) {
							System.out.println("left---busOverlay---" + busOverlay);
							busOverlay.onTap(count - 1);
						}
					}
				} else {
					System.out.println("count----" + count);
					showOnlyButtonDailog("已经是始发站");
				}
			} catch (NullPointerException e) {
				// busOverlay is null until the route has been drawn, so an arrow tap before that
				// ends here and is ignored.
				e.printStackTrace();
			}

			break;
		case R.id.text_arrright:
			if (popView != null) {
				popView.setVisibility(View.GONE);
			}
			try {
				// Stepping forward is allowed while count is below n+1. Example with n = 2: count
				// 2 becomes 3 and taps the end marker; at 3 a dialog reports that the destination
				// is reached.
				if (count >= 0 && count < busOverlay.size() + 1) {
					count++;
					if (count == 0) {
						if (startOverlay != null) {
							startOverlay.onTap(count);
						}
					} else if (count == busOverlay.size() + 1) {
						if (endOverlay != null) {
							endOverlay.onTap(0);
						}
					} else {
						if (busOverlay != null) {
							busOverlay.onTap(count - 1);
						}
					}
				} else {
					showOnlyButtonDailog("已经是终点站");
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			}

			break;
		}
	}

	/** 默认添加线路OVERLAY **/
	DataItemizedOverlay<FlagOverlayView> startOverlay = null;
	/**
	 * Marker layers for the first boarding point, the destination and the transfer points. They
	 * are nulled before each rebuild, so addOverlays creates fresh layers instead of appending
	 * duplicate items.
	 */
	DataItemizedOverlay<FlagOverlayView> endOverlay = null;
	DataItemizedOverlay<FlagOverlayView> busOverlay = null;

	// 初始化弹出窗口
	private void initPopUp() {
		// The marker drawable is read only for its size, which sets the popup offset.
		Drawable marker = getResources().getDrawable(R.drawable.onfoot_loc);
		popView = MapView.inflate(this, R.layout.pop_bus_change_map, null);
		// 81 = 底部居中对齐
		MapView.LayoutParams paramsMap = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT,
				null, MapView.LayoutParams.BOTTOM_CENTER);
		// The popup is anchored bottom-centre at the item point. These offsets move it left by 2%
		// of the marker width and up by 1.1 times the marker height, so it sits above the marker;
		// a 40-pixel-high marker lifts it by 44 pixels. The int cast truncates toward zero.
		paramsMap.x = (int) (paramsMap.x - marker.getIntrinsicWidth() * 0.02);
		paramsMap.y = (int) (paramsMap.y - marker.getIntrinsicHeight() * 1.1);
		mMapView.addView(popView, paramsMap);
		// Hidden until ItemizedOverlayListener positions it and shows it for a focused item.
		popView.setVisibility(View.GONE);
		
	}

	/**
	 * Builds one polyline through every drawn point of every segment. It then adds a start marker
	 * from the first segment, one transfer marker per later segment and an end marker at the final
	 * point. Coordinates arrive as decimal-degree strings and are scaled by 1E6 to integer
	 * microdegrees, e.g. "116.5" becomes 116500000. Each segment needs at least one draw point.
	 */
	private void addOverlays(ArrayList<BusChangeBean.Model> mlist, BusChangeBean.Model model) {

		LineItemizedOverlay lineOverlay = new LineItemizedOverlay();
		lineOverlay.setPaintSize(10);
		lineOverlay.setPaintColor(4);

		// 公交车标志
		Drawable busMarker = getResources().getDrawable(R.drawable.image_bus);
		// 上公交车浮层（起点)
		Drawable startMarker = getResources().getDrawable(R.drawable.map_stat_location);
		// 下公交车浮层(终点
		Drawable endMarker = getResources().getDrawable(R.drawable.map_end_location);

		GeoPoint point;

		int i;
		// 循环 mlist获取线路的数据
		for (i = 0; i < mlist.size(); i++) {
			// Points are appended in segment order, so the line runs from the first segment's
			// first point to the last segment's last point.
			for (int j = 0; j < mlist.get(i).draw.size(); j++) {
				point = new GeoPoint((int) (Double.parseDouble(mlist.get(i).draw.get(j).latitude) * 1E6),
						(int) (Double.parseDouble(mlist.get(i).draw.get(j).longitude) * 1E6));
				lineOverlay.addLinePoint(point);
			}
		}

		// 建立起点图层。
		if (startOverlay == null) {
			// All three layers share popView and the same listener type, so tapping any marker
			// drives the one popup and the count cursor.
			startOverlay = new DataItemizedOverlay<FlagOverlayView>(startMarker, this);
			startOverlay.setPopView(popView);
			startOverlay.setOnFocusChangeListener(new ItemizedOverlayListener());
		}
		// 建立终点图层。
		if (endOverlay == null) {
			endOverlay = new DataItemizedOverlay<FlagOverlayView>(endMarker, this);
			endOverlay.setPopView(popView);
			endOverlay.setOnFocusChangeListener(new ItemizedOverlayListener());
		}

		// 建立换乘站图层。
		if (busOverlay == null) {
			busOverlay = new DataItemizedOverlay<FlagOverlayView>(busMarker, this);
			busOverlay.setPopView(popView);
			busOverlay.setOnFocusChangeListener(new ItemizedOverlayListener());
		}
		// 起点站
		if (list != null && list.size() != 0) {
			// The snippet is "line,start,end" joined by commas. ItemizedOverlayListener splits it
			// on commas, so a name that contains a comma would shift the fields.
			String latStr = list.get(0).draw.get(0).latitude;
			String lonStr = list.get(0).draw.get(0).longitude;
			int lat = (int) (Double.parseDouble(latStr) * 1E6);
			int lon = (int) (Double.parseDouble(lonStr) * 1E6);

			point = new GeoPoint(lat, lon);

			OverlayItem overlayitem = new OverlayItem(point, "start", list.get(0).linename + "," + list.get(0).start + "," + list.get(0).end);
			startOverlay.addOverlay(overlayitem);
		}
		// 换乘站

		for (i = 1; i < list.size(); i++) {
			// A segment with an unparsable coordinate is skipped. busOverlay then has fewer than
			// list.size()-1 items, and the count indices of later stops shift.
			try {
				String latStr = list.get(i).draw.get(0).latitude;
				String lonStr = list.get(i).draw.get(0).longitude;
				int lat = (int) (Double.parseDouble(latStr) * 1E6);
				int lon = (int) (Double.parseDouble(lonStr) * 1E6);
				point = new GeoPoint(lat, lon);
				OverlayItem overlayitem = new OverlayItem(point, "bus_down", list.get(i).linename + "," + list.get(i).start + "," + list.get(i).end);
				busOverlay.addOverlay(overlayitem);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}

		// 终点站

		if (list != null && list.size() != 0) {
			// The destination uses the last point of the last segment. Its snippet holds only the
			// end stop name, which the listener shows as it is.
			String latStr = list.get(list.size() - 1).draw.get(list.get(list.size() - 1).draw.size() - 1).latitude;
			String lonStr = list.get(list.size() - 1).draw.get(list.get(list.size() - 1).draw.size() - 1).longitude;
			int lat = (int) (Double.parseDouble(latStr) * 1E6);
			int lon = (int) (Double.parseDouble(lonStr) * 1E6);

			point = new GeoPoint(lat, lon);

			OverlayItem overlayitem = new OverlayItem(point, "end", list.get(list.size() - 1).end);
			endOverlay.addOverlay(overlayitem);
		}

		// 加入到overlay,在地图显示
		overlay.add(lineOverlay);
		// Layers with no items are left off the map. The line overlay is always added, and added
		// first.
		if (startOverlay != null && startOverlay.size() > 0) {
			overlay.add(startOverlay);
		}
		if (busOverlay != null && busOverlay.size() > 0) {
			overlay.add(busOverlay);
		}
		if (endOverlay != null && endOverlay.size() > 0) {
			overlay.add(endOverlay);
		}

	}

	/**
	 * Runs when a marker gains focus. It moves popView to the item, writes the instruction text
	 * with the stop and line names highlighted, and sets count to the item's position so the
	 * arrows continue from the tapped marker.
	 */
	class ItemizedOverlayListener implements ItemizedOverlay.OnFocusChangeListener {

		@Override
		public void onFocusChanged(ItemizedOverlay overlay, OverlayItem newFocus) {
			// Hides the popup even when focus is cleared (newFocus null), so nothing stays shown
			// without a selection.
			if (popView != null) {
				popView.setVisibility(View.GONE);
			}
			System.out.println("focus----------");
			if (newFocus != null) {
				MapView.LayoutParams geoLP = (MapView.LayoutParams) popView.getLayoutParams();
				GeoPoint geoPoint = new GeoPoint(newFocus.getPoint().getLatitudeE6(), newFocus.getPoint().getLongitudeE6());
				geoLP.point = geoPoint;
				TextView content = (TextView) popView.findViewById(R.id.buspath_name);
				System.out.println("newFocus.getTitle()----------" + newFocus.getTitle());
				// The title "start", "bus_down" or "end" set in addOverlays picks the text layout.
				if (newFocus.getTitle().equals("start")) {
					String lineName = newFocus.getSnippet().split(",")[0];
					String downStopName = newFocus.getSnippet().split(",")[1];
					String upStopName = newFocus.getSnippet().split(",")[2];
					StringBuffer sb = new StringBuffer();
					sb.append("在 " + downStopName + " 站,乘 " + lineName + " 到 " + upStopName + " 下车");
					SpannableString ss = new SpannableString(sb.toString());
					// Offsets follow the fixed text. The part before the boarding stop is 2
					// characters, the part between boarding stop and line is 5, and the part
					// between line and alighting stop is 3. With names of length 3, 2 and 4, the
					// highlighted ranges are [2,5), [10,12) and [15,19).
					ss.setSpan(new ForegroundColorSpan(Color.rgb(0xfd, 0x77, 0x1e)), 2, 2 + downStopName.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					ss.setSpan(new ForegroundColorSpan(Color.rgb(0xfd, 0x77, 0x1e)), 2 + downStopName.length() + 5, 2 + downStopName.length() + 5
							+ lineName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					ss.setSpan(new ForegroundColorSpan(Color.rgb(0xfd, 0x77, 0x1e)), 2 + downStopName.length() + 5 + lineName.length() + 3, 2
							+ downStopName.length() + 5 + lineName.length() + 3 + upStopName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					content.setText(ss);
					count = 0;
				} else if (newFocus.getTitle().equals("bus_down")) {
					String lineName = newFocus.getSnippet().split(",")[0];
					String downStopName = newFocus.getSnippet().split(",")[1];
					String upStopName = newFocus.getSnippet().split(",")[2];
					StringBuffer sb = new StringBuffer();
					sb.append("在 " + downStopName + " 站,乘 " + lineName + " 到 " + upStopName + " 下车");
					SpannableString ss = new SpannableString(sb.toString());
					ss.setSpan(new ForegroundColorSpan(Color.rgb(0xfd, 0x77, 0x1e)), 2, 2 + downStopName.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					ss.setSpan(new ForegroundColorSpan(Color.rgb(0xfd, 0x77, 0x1e)), 2 + downStopName.length() + 5, 2 + downStopName.length() + 5
							+ lineName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					ss.setSpan(new ForegroundColorSpan(Color.rgb(0xfd, 0x77, 0x1e)), 2 + downStopName.length() + 5 + lineName.length() + 3, 2
							+ downStopName.length() + 5 + lineName.length() + 3 + upStopName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					content.setText(ss);

					// Finds the first segment whose last drawn point has the same name as this
					// boarding stop. A transfer where segment i ends sets count to i+1; if no
					// segment matches, count keeps its previous value.
					if (list.size() > 1) {
						for (int i = 0; i < list.size(); i++) {
							if (downStopName.equals(list.get(i).draw.get((list.get(i).draw.size() - 1)).name)) {
								count = i + 1;
								break;
							}
						}
					}
				} else if (newFocus.getTitle().equals("end")) {
					String stopName = newFocus.getSnippet();
					StringBuffer sb = new StringBuffer();
					sb.append("目的地： " + stopName);
					SpannableString ss = new SpannableString(sb.toString());
					// The fixed prefix is 5 characters including its trailing space. The span runs
					// from index 4 to the end of the string, so for a 3-character name it covers
					// [4,8).
					ss.setSpan(new ForegroundColorSpan(Color.rgb(0xfd, 0x77, 0x1e)), 4, 5 + stopName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					content.setText(ss);
					// The destination is always the last index, n+1.
					count = busOverlay.size() + 1;
				}
				try {
					// updateViewLayout applies the new geo point before the popup is shown and the
					// map pans to it.
					mMapView.updateViewLayout(popView, geoLP);

					popView.setVisibility(View.VISIBLE);
					mMapController.animateTo(geoLP.point);
				} catch (NullPointerException e) {
					e.printStackTrace();
				}

			}
		}

	}

	/*
	 * 定位相关
	 */

	// 定位图层
	private MyTrafficOverlay locationOverlay;

	/**
	 * Each fix is cached in AppContext.location for the startup handler and other screens. The
	 * cast assumes the AMap location provider delivers AMapLocation objects.
	 */
	private LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			if (location != null) {
				AppContext.location = (AMapLocation) location;
				// Degrees are scaled by 1e6 and truncated to the integer microdegrees that
				// GeoPoint takes.
				locationGeo = new GeoPoint((int) (location.getLatitude() * 1e6), (int) (location.getLongitude() * 1e6));
				if (isCanLocation) {
					try {
						String jwd = String.valueOf(location.getLatitude()) + "," + String.valueOf(location.getLongitude());
						buttonLocation.setEnabled(true);
						// Clearing the map and nulling the three layers makes setData rebuild
						// every marker from scratch on each handled fix.
						overlay.clear();
						startOverlay = null;
						endOverlay = null;
						busOverlay = null;
						popView.setVisibility(View.GONE);

						overlay.add(locationOverlay);
						locationOverlay.setLocation((AMapLocation) location);
						locationOverlay.setLocationGeo(locationGeo);

						setData();
						
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
					// This runs after setData, so even when pos selects a stop, the last pan goes
					// to the user's position.
					mMapController.animateTo(locationGeo);
					// Later fixes only update AppContext.location and locationGeo until the locate
					// button sets this flag again.
					isCanLocation = false;
				}
			}

		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

	};

	/**
	 * Sent from onCreate. It reuses a location cached on an earlier screen so the route appears
	 * before a new fix arrives. The marker layers are still null at that point, so addOverlays
	 * creates them.
	 */
	Handler NewLocationHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				if (AppContext.location == null) {
					getLoction();
				} else {
					overlay.clear();
					String jwd = String.valueOf(AppContext.location.getLatitude()) + ","
							+ String.valueOf(AppContext.location.getLongitude());

					overlay.add(locationOverlay);
					
					locationOverlay.setLocation(AppContext.location);
					locationGeo = new GeoPoint(
							(int) (AppContext.location
									.getLatitude() * 1e6),
							(int) (AppContext.location
									.getLongitude() * 1e6));
					locationOverlay.setLocationGeo(locationGeo);
					setData();
				}
				break;
			}
		}
	};

	/**
	 * 激活定位
	 */
	public boolean enableMyLocation() {
		// Returns true when a listener already exists. Otherwise it starts one with a minimum
		// interval of 1000 ms and a minimum distance of 10 m, and returns the result of
		// startListening.
		boolean result = true;
		if (this.mLocationListener == null) {
			this.mLocationListener = new LocationListenerProxy(
					this.locationManager);
			result = this.mLocationListener.startListening(locationListener,
					mLocationUpdateMinTime, mLocationUpdateMinDistance);
		}
		return result;
	}
	/**
	 * 销毁定位
	 */
	public void disableMyLocation() {
		if (this.mLocationListener != null) {
			this.mLocationListener.stopListening();
		}
		// Nulling the proxy lets the next enableMyLocation start a new one.
		this.mLocationListener = null;
	}
	/**
	 * 清除数据（内存优化）
	 */
	private void cleanData() {
		// Drops the references to the overlay list, last position, task and map view once the
		// screen is destroyed.
		overlay = null;
		locationGeo = null;
		getAnnouncementTask = null;
		mMapView = null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		cleanData();
		// This only requests a garbage collection; the runtime may ignore it.
		System.gc();
	}

	/**
	 * Fetches announcements on a background thread and fills the marquee on the main thread. A
	 * non-empty result is also cached in AppContext.announcementBeanInfo, so later calls to
	 * setGongGao skip the request.
	 */
	class GetAnnouncementTask extends LanbeliaAsyncTask<String, String, AnnouncementBeanInfo> {
		private AnnouncementBeanInfo announcementBeanInfo = null;

		public GetAnnouncementTask(Activity activity) {
			super(activity, null, true, true, false, "正在加载...");
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected AnnouncementBeanInfo doInBackground(String... params) {
			try {
				// Each listed exception is printed and leaves the field null, which onPostExecute
				// shows as the placeholder text.
				announcementBeanInfo = netLib.getAnnouncementBeanInfo("3", "0", "10");
			} catch (HttpException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ConcurrentModificationException e) {
				e.printStackTrace();
			}
			return announcementBeanInfo;
		}

		@Override
		protected void onPostExecute(AnnouncementBeanInfo result) {
			super.onPostExecute(result);
			// The result is ignored unless setGongGao asked for it. The flag is reset at the end
			// so each requested result is applied once.
			if (isGonggaoLoad) {
				try {
					// Null, null data, empty data and any exception while displaying all show the
					// same placeholder text. Only a non-empty list is cached.
					if (announcementBeanInfo == null || announcementBeanInfo.data == null) {
						textBroadcast.setText("暂无公告");
						if (AppContext.isShow) {
							Animation animation = AnimationUtils.loadAnimation(BusChangeDetailMapActivity.this,
									R.anim.visible_broadcast_anima);
							textBroadcast.setAnimation(animation);
							textBroadcast.setVisibility(View.VISIBLE);
						}
					} else if (announcementBeanInfo.data.size() != 0) {

						AppContext.announcementBeanInfo = announcementBeanInfo;
						StringBuffer sb = new StringBuffer();
						for (int i = 0; i < announcementBeanInfo.data.size(); i++) {
							sb.append(announcementBeanInfo.data.get(i).title + "    ");
						}
						textBroadcast.setText(sb.toString());
						if (AppContext.isShow) {
							Animation animation = AnimationUtils.loadAnimation(BusChangeDetailMapActivity.this,
									R.anim.visible_broadcast_anima);
							textBroadcast.setAnimation(animation);
							textBroadcast.setVisibility(View.VISIBLE);
						}
					} else {
						textBroadcast.setText("暂无公告");
						if (AppContext.isShow) {
							Animation animation = AnimationUtils.loadAnimation(BusChangeDetailMapActivity.this,
									R.anim.visible_broadcast_anima);
							textBroadcast.setAnimation(animation);
							textBroadcast.setVisibility(View.VISIBLE);
						}
					}
				} catch (Exception e) {
					textBroadcast.setText("暂无公告");
					if (AppContext.isShow) {
						Animation animation = AnimationUtils.loadAnimation(BusChangeDetailMapActivity.this,
								R.anim.visible_broadcast_anima);
						textBroadcast.setAnimation(animation);
						textBroadcast.setVisibility(View.VISIBLE);
					}
					e.printStackTrace();
				}
				isGonggaoLoad = false;
			}
		}
	}
}
