/*
 * Shows one bus line in a single direction as a station list plus a map. The map carries the route
 * line, station markers, live bus markers, a location marker and a scrolling announcement banner.
 * onCreate reads the BusLineBean extra, keeps the line's stored stops for its direction, builds
 * the views and posts message 1 to NewLocationHandler, which starts GetBusLineListBeanInfoTask.
 * That task fetches per-stop counts and bus positions off the UI thread into shared fields, plus
 * announcements when none are cached, and onPostExecute redraws all map overlays from them. After
 * each redraw a thread waits 30 seconds and posts message 2, which starts the task again, so data
 * refreshes in a loop until onPause clears isCanLoadTime.
 */
package com.bririvio.traffic.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.mapapi.location.LocationManagerProxy;
import com.lanbelia.db.DBUtil;
import com.lanbelia.network.LanbeliaAsyncTask;
import com.lanbelia.overlay.DataItemizedOverlay;
import com.lanbelia.overlay.FlagOverlayView;
import com.lanbelia.overlay.LineItemizedOverlay;
import com.lanbelia.overlay.LocationListenerProxy;
import com.lanbelia.overlay.MyTrafficOverlay;
import com.lanbelia.utils.Log;
import com.lanbelia.utils.SharedPreferencesUtil;
import com.lanbelia.utils.Transition3d;
import com.bririvio.traffic.AppContext;
import com.bririvio.traffic.BaseActivity;
import com.bririvio.traffic.R;
import com.bririvio.traffic.adapter.ListenerPathAdapter;
import com.bririvio.traffic.bean.AnnouncementBeanInfo;
import com.bririvio.traffic.bean.BusLineBean;
import com.bririvio.traffic.bean.BusLineListBeanInfo;
import com.bririvio.traffic.bean.BusLineidStopidBean;
import com.bririvio.traffic.bean.BusLineidStopidBeanInfo;
import com.bririvio.traffic.bean.BusRouteBean;
import com.bririvio.traffic.view.MarqueeTextView;
import com.mapbar.android.maps.GeoPoint;
import com.mapbar.android.maps.ItemizedOverlay;
import com.mapbar.android.maps.MapController;
import com.mapbar.android.maps.MapView;
import com.mapbar.android.maps.Overlay;
import com.mapbar.android.maps.OverlayItem;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpException;
import org.json.JSONException;

public class ListenerPathDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private ListView listView;
	private TextView text_path_name, text_start_station, text_end_station,
			text_start_time, text_end_time, path_title;
	private Button back;
	private ListenerPathAdapter adapter;
	/**
	 * Line chosen by the caller, read from the "BusLineBean" intent extra; its lineid and
	 * direction key both the stored-stop query and every network fetch.
	 */
	private BusLineBean busLineBean = null;
	/**
	 * All stored stops of the line, for every direction.
	 */
	private ArrayList<BusRouteBean> routeList = null;
	/**
	 * Stops of routeList whose direction equals busLineBean.direction, in stored order; init reads
	 * element 0, so it must be non-empty, and count indexes into it.
	 */
	private ArrayList<BusRouteBean> routeListAlone = null;
	private MapView mMapView = null;
	private LinearLayout image_title;
	private RelativeLayout mapview_linear;
	private Button buttonLocation, butBroadcast, button_back;
	private TextView textLocation, aright, aleft;
	private LinearLayout imageMap;
	MarqueeTextView pathName;
	private MarqueeTextView textBroadcast;
	private RelativeLayout mapRelative;
	private LinearLayout listRelative;
	/**
	 * Index into routeListAlone of the stop shown in the header marquee; the arrows keep it within
	 * 0..size-1 and a marker tap resets it to the tapped stop.
	 */
	private int count = 0;
	/**
	 * When true, the next location fix recenters the map and then clears this; onResume and the
	 * locate button set it again.
	 */
	private boolean isCanLocation = true;
	private LocationManagerProxy locationManager = null;
	private LocationListenerProxy mLocationListener = null;
	/**
	 * Location updates are requested no more often than every 1000 ms and 10 m of movement, passed
	 * through enableMyLocation.
	 */
	private static final long mLocationUpdateMinTime = 1000;
	private static final float mLocationUpdateMinDistance = 10;
	private MapController mMapController;
	/** 地图总覆盖图层 */
	private List<Overlay> overlay;
	/** 定位气泡图标 */
	private MyTrafficOverlay locationOverlay;
	/** 定位经纬度 */
	private GeoPoint locationGeo;
	/**
	 * Kept so each new start can cancel the previous run before replacing it.
	 */
	GetBusLineListBeanInfoTask getBusLineListBeanInfoTask;
	private LinearLayout text_arrleft_layout, text_arrright_layout;
	/**
	 * True when no cached announcements were found; the line-data task then also fetches
	 * announcements and clears this after showing them.
	 */
	private boolean isGonggaoLoad = false;
	/**
	 * Current hour 0-23 set by setData, or 12 if parsing fails.
	 */
	int ly_time = 12;
	int openTime = 5, endTime = 22;
	/**
	 * Makes the start-station marker take focus only on the first redraw, not on every 30-second
	 * refresh.
	 */
	private boolean isFirstCome = true;
	/**
	 * Set to the running instance in onCreate so other code can reach it.
	 */
	public static ListenerPathDetailActivity listenerPathDetailActivity;

	private LocationListener locationListener = new LocationListener() {

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onProviderDisabled(String provider) {

		}

		@Override
		public void onLocationChanged(Location location) {
			// Every fix is cached in AppContext.location and converted to microdegrees, e.g.
			// latitude 39.915 becomes 39915000; the cast assumes the proxy delivers AMapLocation
			// objects.
			if (location != null) {
				AppContext.location = (AMapLocation) location;
				locationGeo = new GeoPoint((int) (location.getLatitude() * 1e6),
						(int) (location.getLongitude() * 1e6));
				// Only the first fix after isCanLocation was set moves the marker, re-enables the
				// locate button, hides the popup and recenters; later fixes only update the cache
				// and locationGeo.
				if (isCanLocation) {
					try {
						String geoInfoTitle = String.valueOf(new StringBuilder(
								String.valueOf(location.getLatitude()))
								.append(",")
								.append(location.getLongitude()).toString());
						buttonLocation.setEnabled(true);
						popView.setVisibility(View.GONE);
						locationOverlay.setLocation((AMapLocation) location);
						locationOverlay.setLocationGeo(locationGeo);


					} catch (NullPointerException e) {
						// Reached when a fix arrives before the popup or location overlay exists.
						e.printStackTrace();
					}
					mMapController.animateTo(locationGeo);

					isCanLocation = false;
				}
			}
		}
	};
	/**
	 * Created as a field, so it binds to the main thread and messages run on the UI thread. What 1
	 * starts a fresh data load and places the location marker from any cached fix; what 2 is the
	 * refresh posted by the polling thread.
	 */
	Handler NewLocationHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 1:
				// With no cached fix the task still starts and only the address text is refreshed;
				// the marker waits for onLocationChanged.
				if (null == AppContext.location) {
					// Cancelling first keeps a single load in flight; onCreate and onResume each
					// post what 1, so the second start replaces the first.
					if (getBusLineListBeanInfoTask != null) {
						getBusLineListBeanInfoTask.cancel(true);
					}
					getBusLineListBeanInfoTask = new GetBusLineListBeanInfoTask(
							ListenerPathDetailActivity.this);
					getBusLineListBeanInfoTask.execute(busLineBean.lineid,busLineBean.direction);
					getLoction();
				} else {
					if (getBusLineListBeanInfoTask != null) {
						getBusLineListBeanInfoTask.cancel(true);
					}
					getBusLineListBeanInfoTask = new GetBusLineListBeanInfoTask(
							ListenerPathDetailActivity.this);
					getBusLineListBeanInfoTask.execute(busLineBean.lineid,busLineBean.direction);

					String geoInfo = new StringBuilder(
							String.valueOf(AppContext.location.getLatitude()))
							.append(",")
							.append(AppContext.location.getLongitude())
							.toString();
					locationGeo = new GeoPoint((int) (AppContext.location.getLatitude() * 1e6), 
							(int) (AppContext.location.getLongitude() * 1e6));
					locationOverlay.setLocation(AppContext.location);
					locationOverlay.setLocationGeo(locationGeo);
				}
				break;

			case 2:
				try {
					// Clearing the flag for 100 ms, which blocks the UI thread, lets any polling
					// thread still spinning see false and exit before a new task and thread start.
					isCanLoadTime = false;
					try {
						Thread.sleep(100);
						isCanLoadTime = true;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (getBusLineListBeanInfoTask != null) {
						getBusLineListBeanInfoTask.cancel(true);
					}
					getBusLineListBeanInfoTask = new GetBusLineListBeanInfoTask(
							ListenerPathDetailActivity.this);
					getBusLineListBeanInfoTask.execute(busLineBean.lineid,busLineBean.direction);

				} catch (NullPointerException e) {
					e.printStackTrace();
				}
				break;

			}
		};
	};

	@Override
	protected void onResume() {
		super.onResume();
		locationManager = LocationManagerProxy.getInstance(this);
		enableMyLocation();
		buttonLocation.setEnabled(true);
		isCanLoadTime = true;
		isCanLocation = true;
		NewLocationHandler.sendEmptyMessage(1);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The polling thread exits at its next check, so no refresh is posted while paused.
		isCanLoadTime = false;
		disableMyLocation();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The calls below must run in this order: init needs the intent extra and creates the map
		// and views the rest use, and initPopUp must come before any location or focus callback
		// that touches popView.
		listenerPathDetailActivity = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listener_detail_path);
		sPU = SharedPreferencesUtil.getInstance(this);
		init();
		setData();
		initPopUp();
		setGongGao();
		setListener();
		NewLocationHandler.sendEmptyMessage(1);
	}

	/**
	 * Finds views, loads the line's stops from the database, and sets up the map with the location
	 * overlay as its first layer.
	 */
	private void init() {
		button_back = (Button) findViewById(R.id.button_back);
		back = (Button) findViewById(R.id.back);
		listView = (ListView) findViewById(R.id.listview_add_listener);
		imageMap = (LinearLayout) findViewById(R.id.image_title);
		adapter = new ListenerPathAdapter(this);
		text_path_name = (TextView) findViewById(R.id.text_path_name);
		text_start_station = (TextView) findViewById(R.id.text_start_station);
		text_end_station = (TextView) findViewById(R.id.text_end_station);
		text_start_time = (TextView) findViewById(R.id.text_start_time);
		text_end_time = (TextView) findViewById(R.id.text_end_time);
		path_title = (TextView) findViewById(R.id.path_title);
		routeListAlone = new ArrayList<BusRouteBean>();
		Intent in = this.getIntent();
		// Throws if the activity was started without extras or without this key.
		busLineBean = (BusLineBean) in.getExtras()
				.getSerializable("BusLineBean");
		System.out.println("busLineBean.lineid==" + busLineBean.lineid);
		routeList = DBUtil.getBusRouteByLineid(this, busLineBean.lineid);
		System.out.println("routeList.size()" + routeList.size());
		// Keeps only stops in the requested direction; with stops tagged A, A, B, B and direction
		// A, the first two remain.
		for (int i = 0; i < routeList.size(); i++) {
			if (routeList.get(i).direction.equals(busLineBean.direction)) {
				routeListAlone.add(routeList.get(i));
			}
		}
		mapview_linear = (RelativeLayout) findViewById(R.id.mapview_linear);
		// Same view as imageMap; both are looked up by R.id.image_title.
		image_title = (LinearLayout) findViewById(R.id.image_title);
		aright = (TextView) findViewById(R.id.text_arrright);
		aleft = (TextView) findViewById(R.id.text_arrleft);
		text_arrleft_layout = (LinearLayout) findViewById(R.id.text_arrleft_layout);
		text_arrright_layout = (LinearLayout) findViewById(R.id.text_arrright_layout);
		pathName = (MarqueeTextView) findViewById(R.id.text_pathname);
		sPU = SharedPreferencesUtil.getInstance(this);

		mMapView = (MapView) findViewById(R.id.traffic_mapview);
		overlay = mMapView.getOverlays();
		mMapController = mMapView.getController();
		// The initial center comes from saved preferences until a fix or route data arrives.
		mMapController.setCenter(new GeoPoint(sPU.getLat(), sPU.getLong()));
		mMapController.setZoom(11);

		locationOverlay = new MyTrafficOverlay(this);
		overlay.add(locationOverlay);

		textLocation = (TextView) findViewById(R.id.textview_location);
		textLocation.setText(sPU.getString("dizhi"));
		buttonLocation = (Button) findViewById(R.id.button_map_location);
		buttonLocation.setOnClickListener(this);
		butBroadcast = (Button) findViewById(R.id.button_map_broadcast);
		butBroadcast.setOnClickListener(this);

		textBroadcast = (MarqueeTextView) findViewById(R.id.text_map_broadcast);

		textBroadcast.setOnClickListener(this);
		mapRelative = (RelativeLayout) findViewById(R.id.relative_mapview);

		listRelative = (LinearLayout) findViewById(R.id.relative_listview);

		// Needs at least one stop in this direction; the header starts on the first stop, matching
		// count 0.
		if (!TextUtils.isEmpty(routeListAlone.get(0).name)) {
			pathName.setText(routeListAlone.get(0).name);
		}
		// locationGeo starts at the first stop until a fix arrives; an unparsable coordinate
		// leaves it null.
		try {
			locationGeo = new GeoPoint(
					(int) (Double.parseDouble(routeListAlone.get(0).latitude) * 1e6),
					(int) (Double.parseDouble(routeListAlone.get(0).longitude) * 1e6));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		// The map starts in the small header slot. A view can have only one parent, so the
		// full-map container is emptied first.
		mapview_linear.removeAllViews();
		image_title.addView(mMapView);
	}

	/**
	 * Fills the line header; ly_time takes the current hour from the "HH" pattern, so 14:05 gives
	 * 14.
	 */
	private void setData() {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("HH");
			String ly_times = sdf.format(new Date());
			ly_time = Integer.parseInt(ly_times);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			ly_time = 12;
		}

		path_title.setText("线路详情");
		text_path_name.setText(busLineBean.name);
		System.out.println("busLineBean.from---------------" + busLineBean.from
				+ "-----" + busLineBean.to + "---------" + busLineBean.down_from
				+ "--------" + busLineBean.down_to);
		text_start_station.setText(busLineBean.from);
		text_end_station.setText(busLineBean.to);
		text_start_time.setText(busLineBean.opentime);
		text_end_time.setText(busLineBean.endtime);

	}

	/**
	 * Uses announcements cached in AppContext if present, joining titles with four spaces each:
	 * titles A and B give "A    B    ". With no cache it sets isGonggaoLoad so the next line-data
	 * task fetches them.
	 */
	private void setGongGao() {
		if (null != AppContext.announcementBeanInfo) {
			if (null != AppContext.announcementBeanInfo.data) {
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < AppContext.announcementBeanInfo.data.size(); i++) {
					sb.append(String.valueOf(AppContext.announcementBeanInfo.data
							.get(i).title)
							+ "    ");
				}

				textBroadcast.setText(sb.toString());
				// AppContext.isShow is the banner visibility shared across screens; here the
				// banner is only animated in, never hidden.
				if (AppContext.isShow) {
					Animation animation = AnimationUtils.loadAnimation(
							ListenerPathDetailActivity.this,
							R.anim.visible_broadcast_anima);
					textBroadcast.setAnimation(animation);
					textBroadcast.setVisibility(View.VISIBLE);
				}

				isGonggaoLoad = false;
			} else {
				isGonggaoLoad = true;
			}
		} else {
			isGonggaoLoad = true;
		}
	}

	private void setListener() {
		back.setOnClickListener(this);
		aright.setOnClickListener(this);
		aleft.setOnClickListener(this);
		pathName.setOnClickListener(this);
		buttonLocation.setOnClickListener(this);
		butBroadcast.setOnClickListener(this);
		button_back.setOnClickListener(this);
		imageMap.setOnClickListener(this);

		listView.setAdapter(adapter);
		adapter.setData(routeListAlone, busLineBean);
		// On release over the header map, moves the map view into the full map panel and rotates
		// the list away; returning false lets the map still receive the touch for panning.
		mMapView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				if (MotionEvent.ACTION_UP == event.getAction()) {
					try {
						if (mapRelative.getVisibility() != View.VISIBLE) {
							// 显示地图的时候改变title
							image_title.removeAllViews();
							mapview_linear.removeAllViews();
							mapview_linear.addView(mMapView);

							path_title.setText(busLineBean.name);
							back.setVisibility(View.VISIBLE);
							Transition3d.executeRotation(listRelative,
									mapRelative, false, null);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return false;
			}
		});

		// Replaces the activity listener set on back above; it moves the map view back into the
		// header and rotates back to the list.
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					image_title.removeAllViews();
					mapview_linear.removeAllViews();
					image_title.addView(mMapView);
					path_title.setText("线路详情");
					Transition3d.executeRotation(mapRelative, listRelative,
							true, null);
					back.setVisibility(View.GONE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// The wider layouts forward clicks to the arrow views, so both paths share the handling in
		// onClick.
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
	 * Shows the address string last saved in preferences under "dizhi"; it reads no live position.
	 */
	protected void getLoction() {
		textLocation.setText(sPU.getString("dizhi"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:// 标题后退
			this.finish();
			break;
		case R.id.text_map_broadcast:
			Intent in = new Intent(ListenerPathDetailActivity.this,
					AnnouncementActivity.class);
			startActivity(in);
			break;
		case R.id.button_map_broadcast:
			if (AppContext.isShow) {
				Animation animation = AnimationUtils.loadAnimation(
						ListenerPathDetailActivity.this,
						R.anim.invisible_broadcast_anima);
				textBroadcast.setAnimation(animation);
				AppContext.isShow = false;
				textBroadcast.setVisibility(View.INVISIBLE);
			} else {
				Animation animation = AnimationUtils.loadAnimation(
						ListenerPathDetailActivity.this,
						R.anim.visible_broadcast_anima);
				textBroadcast.setAnimation(animation);
				AppContext.isShow = true;
				textBroadcast.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.button_map_location:

			// The button stays disabled until onLocationChanged handles the next fix. Restarting
			// the listener forces a fresh registration, and isCanLocation makes that fix recenter
			// the map.
			buttonLocation.setEnabled(false);
			isCanLocation = true;
			disableMyLocation();
			enableMyLocation();
			textLocation.setText(sPU.getString("dizhi"));
			getLoction();
			break;
		// The left arrow steps toward the last stop: with 5 stops count moves up to 4, and at 4
		// the end-station dialog shows. mark.onTap selects the station marker at that index, since
		// mark was filled in route order.
		case R.id.text_arrleft:
			if (null != popView) {
				popView.setVisibility(View.GONE);
			}
			if (count >= 0 && count < routeListAlone.size() - 1) {
				count++;
				if (!TextUtils.isEmpty(routeListAlone.get(count).name)) {
					pathName.setText(routeListAlone.get(count).name);
					System.out.println("count++-----" + count);
					if (mark != null) {
						mark.onTap(count);
					}
				}
			} else {
				showOnlyButtonDailog("已经是终点站");
			}
			break;
		// The right arrow steps back toward the first stop; at count 0 the start-station dialog
		// shows instead.
		case R.id.text_arrright:
			if (null != popView) {
				popView.setVisibility(View.GONE);
			}
			if (count > 0 && count < routeListAlone.size()) {
				count--;
				if (!TextUtils.isEmpty(routeListAlone.get(count).name)) {
					pathName.setText(routeListAlone.get(count).name);
					System.out.println("count-----" + count);
					if (mark != null) {
						mark.onTap(count);
					}
				}
			} else {
				showOnlyButtonDailog("已经是始发站");
			}
			break;

		default:
			break;

		}

	}

	/** 添加起点或终点的单点图层 **/
	private void addSingleOverlay(BusRouteBean bus, int id) {

		// Adds a one-item overlay for a terminal stop with the given icon. Its snippet uses the
		// same "count#stopid" format as the station layer so ItemizedOverlayListener can parse it;
		// a stop missing from lineidKey gets an empty count, as in "#1024".
		Drawable marker = getResources().getDrawable(id);
		String time = "";
		// Linear search for this stop in the fetched per-stop list; the first match wins.
		for (int j = 0; j < busLineListBeanInfo.data.lineidKey.size(); j++) {
			if (busLineListBeanInfo.data.lineidKey.get(j).stopid
					.equals(bus.stopid)) {
				time = busLineListBeanInfo.data.lineidKey.get(j).stopnum;
				break;
			}
		}
		DataItemizedOverlay<FlagOverlayView> mark = null;
		if (null == mark) {
			mark = new DataItemizedOverlay<FlagOverlayView>(marker, this);
			mark.isShowAlone = true;
			mark.setOnFocusChangeListener(new ItemizedOverlayListener());
		}
		OverlayItem overlayitem = null;
		try {
			int lat = (int) (Double.parseDouble(bus.latitude) * 1e6);
			int lon = (int) (Double.parseDouble(bus.longitude) * 1e6);
			GeoPoint gp = new GeoPoint(lat, lon);
			overlayitem = new OverlayItem(gp, bus.name, new StringBuilder(
					String.valueOf(time)).append("#").append(bus.stopid)
					.toString());
			mark.addOverlay(overlayitem);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		// Added only when the coordinates parsed. The start marker takes focus once, so its popup
		// opens on first load and later refreshes leave the view where the user put it.
		if (mark.size() > 0) {
			overlay.add(mark);
			if (isFirstCome && id == R.drawable.map_stat_location) {
				isFirstCome = false;
				mark.setFocus(overlayitem);
			}
		}
	}

	private View popView;
	private SharedPreferencesUtil sPU;

	/**
	 * Creates the station popup once and adds it to the map hidden, anchored center-bottom at a
	 * geo point set later. It is shifted by the station icon size: a 20x30 px icon moves it 30 px
	 * right and 30 px up.
	 */
	private void initPopUp() {
		/** 弹出气泡 */
		Drawable marker = getResources().getDrawable(
				R.drawable.image_busstationico);
		popView = MapView.inflate(this, R.layout.pop_buspath_view, null);
		MapView.LayoutParams paramsMap = new MapView.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, null,
				Gravity.CENTER | Gravity.BOTTOM);
		paramsMap.x += marker.getIntrinsicWidth() * 1.5;
		paramsMap.y -= marker.getIntrinsicHeight();
		mMapView.addView(popView, paramsMap);
		popView.setVisibility(View.GONE);
	}

	/**
	 * Station layer of the current redraw; onPostExecute sets it to null before addOverlays so a
	 * fresh one is built, and arrow clicks call onTap on it.
	 */
	DataItemizedOverlay<FlagOverlayView> mark = null;
	/**
	 * Written by the background task and read on the UI thread after it finishes; per-stop counts
	 * live in data.lineidKey.
	 */
	private BusLineListBeanInfo busLineListBeanInfo = null;
	/**
	 * Live bus positions from the last fetch.
	 */
	private BusLineidStopidBeanInfo busLineidStopidBeanInfoAll;

	/**
	 * Builds three layers: the route line through each parsable stop, station markers that share
	 * popView, and bus markers from busLineidStopidBeanInfoAll. A stop whose coordinates fail to
	 * parse is left out of both the line and the markers.
	 */
	private void addOverlays(ArrayList<BusRouteBean> routeListAlone) {
		// 添加线路覆盖物
		LineItemizedOverlay lineOverlay = new LineItemizedOverlay();
		lineOverlay.setPaintSize(10);
		lineOverlay.setPaintColor(4);
		// 添加公交站点坐标
		DataItemizedOverlay<FlagOverlayView> busMark = null;

		Drawable marker = getResources().getDrawable(
				R.drawable.image_busstationico);
		Drawable busMarker = getResources().getDrawable(
				R.drawable.image_mapredpoint);
		for (int i = 0; i < routeListAlone.size(); i++) {
			try {
				GeoPoint point = new GeoPoint((int) (Double
						.parseDouble(routeListAlone.get(i).latitude) * 1e6),
						(int) (Double.parseDouble(routeListAlone.get(i).longitude) * 1e6));
				lineOverlay.addLinePoint(point);
				Log.e("point = " + point.toString());
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			BusRouteBean routeBean = routeListAlone.get(i);
			String time = "";
			for (int j = 0; j < busLineListBeanInfo.data.lineidKey.size(); j++) {
				if (busLineListBeanInfo.data.lineidKey.get(j).stopid
						.equals(routeBean.stopid)) {
					time = busLineListBeanInfo.data.lineidKey.get(j).stopnum;
					break;
				}
			}
			// Created on the first stop with popView attached and the shared focus listener.
			if (null == mark) {
				mark = new DataItemizedOverlay<FlagOverlayView>(marker, this);
				mark.setPopView(popView);
				mark.setOnFocusChangeListener(new ItemizedOverlayListener());
			}
			OverlayItem overlayitem = null;
			try {
				int lat = (int) (Double.parseDouble(routeBean.latitude) * 1e6);
				int lon = (int) (Double.parseDouble(routeBean.longitude) * 1e6);
				GeoPoint gp = new GeoPoint(lat, lon);
				// The snippet packs count and stop id: count "3" and stop "1024" give "3#1024",
				// which ItemizedOverlayListener splits back.
				overlayitem = new OverlayItem(gp, routeBean.name, new StringBuilder(
						String.valueOf(time)).append("#").append(routeBean.stopid)
						.toString());
				mark.addOverlay(overlayitem);

			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		// The outer catch handles bus data left null by a failed fetch; then no bus layer is
		// added.
		try {
			for (int i = 0; i < busLineidStopidBeanInfoAll.data.size(); i++) {

				BusLineidStopidBean bean = busLineidStopidBeanInfoAll.data
						.get(i);
				if (null == busMark) {
					busMark = new DataItemizedOverlay<FlagOverlayView>(
							busMarker, this);
				}
				OverlayItem overlayitem = null;
				try {
					int lat = (int) (Double.parseDouble(bean.latitude) * 1e6);
					int lon = (int) (Double.parseDouble(bean.longitude) * 1e6);
					GeoPoint gp = new GeoPoint(lat, lon);
					// Bus items carry updown as title and stopnum as snippet; this overlay gets no
					// focus listener.
					overlayitem = new OverlayItem(gp, bean.updown, bean.stopnum);

					busMark.addOverlay(overlayitem);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		// The line layer is always added, even with no points, while empty marker layers are
		// skipped.
		overlay.add(lineOverlay);
		// 添加公交站点打点,在线路之上显示
		if (null != mark && mark.size() > 0) {
			overlay.add(mark);
		}
		// 添加公交车打点,在线路之上显示
		if (null != busMark && busMark.size() > 0) {
			overlay.add(busMark);
		}
	}

	/**
	 * Positions the popup over a stop given as a route bean and fills it as
	 * ItemizedOverlayListener does, using the fetched count for that stop: the fixed no-data text
	 * for "99", otherwise the arrival sentence with the count.
	 */
	private void showPopView(BusRouteBean bean) {

		MapView.LayoutParams geoLP = (MapView.LayoutParams) popView
				.getLayoutParams();
		GeoPoint geoPoint = new GeoPoint(
				(int) (Double.parseDouble(bean.latitude) * 1e6),
				(int) (Double.parseDouble(bean.longitude) * 1e6));
		geoLP.point = geoPoint;
		TextView pahtName = (TextView) popView.findViewById(R.id.buspath_name);
		TextView pathContent = (TextView) popView
				.findViewById(R.id.buspath_content);
		pahtName.setText(bean.name);
		String time = "";
		for (int j = 0; j < busLineListBeanInfo.data.lineidKey.size(); j++) {
			if (busLineListBeanInfo.data.lineidKey.get(j).stopid
					.equals(bean.stopid)) {
				time = busLineListBeanInfo.data.lineidKey.get(j).stopnum;
				break;
			}
		}
		try {
			if (time.equals("99")) {
				pathContent.setText("暂无数据");
			} else {
				pathContent.setText("下辆车" + time + "站后到达此站");
			}
		} catch (Exception e) {
			e.printStackTrace();
			pathContent.setText("暂无数据");
		}

		try {
			mMapView.updateViewLayout(popView, geoLP);
			popView.setVisibility(View.VISIBLE);
			mMapController.animateTo(geoLP.point);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Registers locationListener only when no proxy listener exists, so repeated calls do nothing
	 * and return true; otherwise the result comes from startListening.
	 */
	public boolean enableMyLocation() {
		boolean result = true;
		if (mLocationListener == null) {
			mLocationListener = new LocationListenerProxy(locationManager);
			result = mLocationListener.startListening(locationListener,
					mLocationUpdateMinTime, mLocationUpdateMinDistance);
		}
		return result;
	}

	/**
	 * Stops and forgets the listener so the next enableMyLocation registers again.
	 */
	public void disableMyLocation() {

		if (mLocationListener != null) {
			mLocationListener.stopListening();
		}
		mLocationListener = null;

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mMapView != null) {
			mMapView.destroyDrawingCache();
			mMapView = null;

		}
		cleanData();
		// 清扫内存
		System.gc();
	}

	private void cleanData() {
		overlay = null;
		locationGeo = null;
		announcementBeanInfo = null;
		busLineidStopidBeanInfoAll = null;
		routeList = null;
		routeListAlone = null;
		mMapView = null;

	}

	/**
	 * Loads line data for params[0], the lineid, and params[1], the direction, as passed by
	 * NewLocationHandler.
	 */
	class GetBusLineListBeanInfoTask extends
			LanbeliaAsyncTask<String, String, BusLineListBeanInfo> {

		public GetBusLineListBeanInfoTask(Activity activity) {
			super(activity, null, true, true, false, "正在加载...");

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected BusLineListBeanInfo doInBackground(String... params) {
			try {
				// Results go into activity fields as well as the return value. If a fetch throws,
				// the fields it had not yet set keep their values from an earlier run, and that
				// earlier line data is returned.
				busLineListBeanInfo = netLib.getBusLineListBeanInfo(params[0]);
				busLineidStopidBeanInfoAll = netLib.getBusLineidStopidBeanInfo(
						params[0], "", params[1]);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			try {
				// Announcements are fetched in the same background pass only when setGongGao found
				// none cached.
				if (isGonggaoLoad) {
					announcementBeanInfo = netLib
							.getAnnouncementBeanInfo("3", "0", "10");
				}
			} catch (HttpException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return busLineListBeanInfo;
		}

		@Override
		protected void onPostExecute(BusLineListBeanInfo result) {
			super.onPostExecute(result);
			// The banner shows joined titles when announcements arrived and otherwise the fixed
			// placeholder, also on any failure. Only a non-empty result is cached in AppContext,
			// and the flag is cleared so later refreshes skip this fetch.
			if (isGonggaoLoad) {
				try {
					if (announcementBeanInfo != null
							&& announcementBeanInfo.data != null) {
						if (announcementBeanInfo.data.size() != 0) {
							AppContext.announcementBeanInfo = announcementBeanInfo;
							StringBuffer sb = new StringBuffer();
							for (int i = 0; i < announcementBeanInfo.data
									.size(); i++) {
								sb.append(String
										.valueOf(announcementBeanInfo.data
												.get(i).title)
										+ "    ");
							}

							textBroadcast.setText(sb.toString());
							if (AppContext.isShow) {
								Animation animation = AnimationUtils
										.loadAnimation(
												ListenerPathDetailActivity.this,
												R.anim.visible_broadcast_anima);
								textBroadcast.setAnimation(animation);
								textBroadcast.setVisibility(View.VISIBLE);
							}
						} else {
							textBroadcast.setText("暂无公告");
							if (AppContext.isShow) {
								Animation animation = AnimationUtils
										.loadAnimation(
												ListenerPathDetailActivity.this,
												R.anim.visible_broadcast_anima);
								textBroadcast.setAnimation(animation);
								textBroadcast.setVisibility(View.VISIBLE);
							}
						}
					} else {
						textBroadcast.setText("暂无公告");
						if (AppContext.isShow) {
							Animation animation = AnimationUtils.loadAnimation(
									ListenerPathDetailActivity.this,
									R.anim.visible_broadcast_anima);
							textBroadcast.setAnimation(animation);
							textBroadcast.setVisibility(View.VISIBLE);
						}
					}
				} catch (Exception e) {
					textBroadcast.setText("暂无公告");
					if (AppContext.isShow) {
						Animation animation = AnimationUtils.loadAnimation(
								ListenerPathDetailActivity.this,
								R.anim.visible_broadcast_anima);
						textBroadcast.setAnimation(animation);
						textBroadcast.setVisibility(View.VISIBLE);
					}
					e.printStackTrace();
				}
				isGonggaoLoad = false;
			}
			// A null result skips redrawing, so the previous overlays stay on the map.
			if (result != null && result.data != null) {
				try {
					if (routeListAlone != null) {
						// Clearing drops every layer, so the location overlay is re-added first.
						// mark is reset so addOverlays builds a new station layer instead of
						// appending to the old one. With no cached fix, the catch absorbs the
						// failure and the route is still drawn.
						overlay.clear();
						mark = null;
						overlay.add(locationOverlay);
						locationOverlay.setLocation(AppContext.location);
						locationGeo = new GeoPoint((int)(AppContext.location.getLatitude() * 1e6),
								(int)(AppContext.location.getLongitude() * 1e6));
						locationOverlay.setLocationGeo(locationGeo);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (routeListAlone != null) {
					addOverlays(routeListAlone);
					// The terminal markers go on after the route layers, end first, then the start
					// marker, which takes focus on first load.
					addSingleOverlay(
							routeListAlone.get(routeListAlone.size() - 1),
							R.drawable.map_end_location);
					addSingleOverlay(routeListAlone.get(0),
							R.drawable.map_stat_location);
				}

			}
			// Starts the 30-second timer read by the polling thread below.
			currentTime = System.currentTimeMillis();
			// 30 秒后再次刷新线路数据
			new Thread() {
				// Spins without sleeping until 30000 ms have passed since currentTime, then posts
				// what 2; it exits as soon as it sees isCanLoadTime false. Each finished task
				// starts one such thread.
				public void run() {
					while (true) {
						if (isCanLoadTime) {

							if ((System.currentTimeMillis() - currentTime) >= 30000) {
								NewLocationHandler
										.sendEmptyMessage(2);
								interrupt();
								break;
							}
						} else {
							interrupt();
							break;
						}

					}
				}
			}.start();
		}

	}

	/**
	 * Time the last load finished, read by the polling thread.
	 */
	long currentTime = 0;
	/**
	 * Volatile because the polling thread reads it while the UI thread sets it in onPause,
	 * onResume and message 2.
	 */
	volatile boolean isCanLoadTime = true;
	private AnnouncementBeanInfo announcementBeanInfo = null;

	/**
	 * Fetches announcements alone and shows them like the line-data task: joined titles, or the
	 * placeholder when the result is null or empty; only a non-empty result is cached in
	 * AppContext.
	 */
	class GetAnnouncementTask extends
			LanbeliaAsyncTask<String, String, AnnouncementBeanInfo> {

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
				announcementBeanInfo = netLib.getAnnouncementBeanInfo("3", "0",
						"10");
			} catch (HttpException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ConcurrentModificationException e) {
				// Only the listed exceptions are caught; on those the field's earlier value is
				// returned.
				e.printStackTrace();
			}
			return announcementBeanInfo;
		}

		@Override
		protected void onPostExecute(AnnouncementBeanInfo result) {
			super.onPostExecute(result);

			if (result != null && result.data != null) {
				if (result.data.size() != 0) {
					AppContext.announcementBeanInfo = result;
					StringBuffer sb = new StringBuffer();
					for (int i = 0; i < result.data.size(); i++) {
						sb.append(String.valueOf(result.data.get(i).title)
								+ "    ");
					}

					textBroadcast.setText(sb.toString());
					if (AppContext.isShow) {
						Animation animation = AnimationUtils
								.loadAnimation(ListenerPathDetailActivity.this,
										R.anim.visible_broadcast_anima);
						textBroadcast.setAnimation(animation);
						textBroadcast.setVisibility(View.VISIBLE);
					}
				} else {
					textBroadcast.setText("暂无公告");
					if (AppContext.isShow) {
						Animation animation = AnimationUtils
								.loadAnimation(ListenerPathDetailActivity.this,
										R.anim.visible_broadcast_anima);
						textBroadcast.setAnimation(animation);
						textBroadcast.setVisibility(View.VISIBLE);
					}
				}
			} else {
				textBroadcast.setText("暂无公告");
				if (AppContext.isShow) {
					Animation animation = AnimationUtils
							.loadAnimation(ListenerPathDetailActivity.this,
									R.anim.visible_broadcast_anima);
					textBroadcast.setAnimation(animation);
					textBroadcast.setVisibility(View.VISIBLE);
				}
			}

		}

	}

	/**
	 * Shared by the station and terminal layers. Each focus change hides the popup; with a new
	 * item it moves the popup there, shows the title in popup and header marquee, and sets count
	 * to the tapped stop so the arrows continue from it.
	 */
	class ItemizedOverlayListener implements
			ItemizedOverlay.OnFocusChangeListener {

		@Override
		public void onFocusChanged(ItemizedOverlay overlay, OverlayItem newFocus) {
			if (popView != null) {
				popView.setVisibility(View.GONE);
			}
			if (null != newFocus) {
				MapView.LayoutParams geoLP = (MapView.LayoutParams) popView
						.getLayoutParams();
				GeoPoint geoPoint = new GeoPoint(newFocus.getPoint()
						.getLatitudeE6(), newFocus.getPoint().getLongitudeE6());
				geoLP.point = geoPoint;
				TextView pahtName = (TextView) popView
						.findViewById(R.id.buspath_name);
				TextView pathContent = (TextView) popView
						.findViewById(R.id.buspath_content);
				pahtName.setText(newFocus.getTitle());
				// 摘要格式为 "站数#站点id"
				String snippet = newFocus.getSnippet();
				// Splits the snippet built in addOverlays or addSingleOverlay: "3#1024" yields
				// count "3" and stop id "1024".
				String time = snippet.split("#")[0];
				String stopid = snippet.split("#")[1];
				pathName.setText(newFocus.getTitle());
				try {
					// The count "99" gets the no-data text instead of the arrival sentence, as in
					// showPopView.
					if (time.equals("99")) {
						pathContent.setText("暂无数据");
					} else {
						pathContent.setText("下辆车" + time + "站后到达此站");
					}
				} catch (Exception e1) {
					e1.printStackTrace();
					pathContent.setText("暂无数据");
				}
				// If no stop matches, count stays unchanged.
				for (int i = 0; i < routeListAlone.size(); i++) {
					if (routeListAlone.get(i).stopid.equals(stopid)) {
						count = i;
						break;
					}
				}
				try {
					mMapView.updateViewLayout(popView, geoLP);
					popView.setVisibility(View.VISIBLE);
					mMapController.animateTo(geoLP.point);
				} catch (NullPointerException e) {
					e.printStackTrace();
				}

			}
		}

	}
}
