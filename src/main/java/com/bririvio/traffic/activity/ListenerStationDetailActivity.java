/*
 * Shows one bus stop passed in by the launching intent: its name and distance in a list panel, the
 * bus lines that stop there, and a map with the stop marker, a tap bubble and the user's position.
 * onCreate wires the views and starts GetDateTask, which reads routes and lines from the local
 * database into the shared list field. It also reuses cached announcements or fetches them for the
 * scrolling banner. Location fixes arrive through LocationListenerProxy between onResume and
 * onPause, and the isCanLocation flag lets only the first fix after enabling, or after the locate
 * button, clear and redraw the overlays. A single MapView is moved between a header container in
 * list mode and a full map container, with a 3D rotation between the two panels.
 */
package com.bririvio.traffic.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.lanbelia.overlay.LocationListenerProxy;
import com.lanbelia.overlay.MyTrafficOverlay;
import com.lanbelia.utils.PublicUtils;
import com.lanbelia.utils.SharedPreferencesUtil;
import com.lanbelia.utils.Transition3d;
import com.bririvio.traffic.AppContext;
import com.bririvio.traffic.BaseActivity;
import com.bririvio.traffic.R;
import com.bririvio.traffic.adapter.ListenerStationAdapter;
import com.bririvio.traffic.bean.AnnouncementBeanInfo;
import com.bririvio.traffic.bean.BusLineBean;
import com.bririvio.traffic.bean.BusLineStationBean;
import com.bririvio.traffic.bean.BusRouteBean;
import com.bririvio.traffic.view.MarqueeTextView;
import com.mapbar.android.maps.GeoPoint;
import com.mapbar.android.maps.ItemizedOverlay;
import com.mapbar.android.maps.MapController;
import com.mapbar.android.maps.MapView;
import com.mapbar.android.maps.Overlay;
import com.mapbar.android.maps.OverlayItem;
import com.mapbar.android.maps.Projection;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpException;
import org.json.JSONException;

/**
 * 站点详情页面
 * 
 * @说明: ItemizedOverlay的使用（添加指针），mapview.getOverlay().add(item)
 *        item.addOverlay(Geo)，item.addOverlay(Geo)... <br>
 * 
 */
public class ListenerStationDetailActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * The map view's overlay list; showMapItem, the location listener and the handler clear and
	 * refill it.
	 */
	private List<Overlay> overlay;
	private SharedPreferencesUtil sPU;
	private View popView;
	private Button button_back;
	private ListView listView;
	private TextView text_path_name, textLocation, text_start_station, textview_traffic_title;
	private LinearLayout listRelative;
	private RelativeLayout mapRelative, mapview_linear;
	private ListenerStationAdapter adapter;
	private MapController mMapController;
	private Button buttonLocation, butBroadcast, back;
	private MarqueeTextView textBroadcast;
	/**
	 * Latest position in microdegrees (degrees × 1E6). It starts at the station from the intent,
	 * is replaced on each fix, and MyOverlay.draw reads it.
	 */
	private GeoPoint locationGeo;
	private MyTrafficOverlay locationOverlay;
	public static ListenerStationDetailActivity listenerStationDetailActivity = null;
	private Drawable marker;
	private LinearLayout image_title;
	// 站点进展线路的集合
	ArrayList<BusLineBean> list = new ArrayList<BusLineBean>();
	// 地图控件
	private MapView mMapView = null;
	// 是否可以更新自己的位置
	private boolean isCanLocation = true;
	// 新位置
	private LocationManagerProxy locationManager = null;
	private LocationListenerProxy mLocationListener = null;
	/**
	 * Thresholds passed to startListening: at least 1000 ms and 10 m between location updates.
	 */
	private static final long mLocationUpdateMinTime = 1000;
	private static final float mLocationUpdateMinDistance = 10;

	/**
	 * 位置监听
	 */
	private LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			// Assumes the proxy delivers AMapLocation instances; any other Location subtype would
			// throw ClassCastException on the cast below.
			if (location != null) {
				AppContext.location = (AMapLocation) location;
				// Converted to microdegrees, e.g. latitude 39.915 becomes 39915000.
				locationGeo = new GeoPoint(
						(int) (location.getLatitude() * 1E6),
						(int) (location.getLongitude() * 1E6));
				// Only the first fix after the flag was set redraws the map; later fixes just
				// refresh locationGeo and AppContext.location.
				if (isCanLocation) {
					try {
						buttonLocation.setEnabled(true);
						// Every overlay is dropped, then the station marker is re-added before the
						// location overlay so both are present after a redraw. The bubble is
						// hidden because the item it points at is being replaced.
						overlay.clear();
						popView.setVisibility(View.GONE);
						new StringBuilder().append(location.getLatitude())
								.append(",").append(location.getLongitude())
								.toString();
						showMapItem(busLineStationBean);
						overlay.add(locationOverlay);
						locationOverlay.setLocation((AMapLocation) location);
						locationOverlay.setLocationGeo(locationGeo);
						mMapController.animateTo(locationGeo);
					} catch (NullPointerException e1) {
						e1.printStackTrace();
					}
					// Cleared even if the block above threw, so a failed redraw is not retried
					// until the locate button sets the flag again.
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
	
	@Override
	protected void onResume() {
		super.onResume();
		// Must be obtained before enableMyLocation, which hands it to a new LocationListenerProxy.
		locationManager = LocationManagerProxy.getInstance(this);
		enableMyLocation();
		buttonLocation.setEnabled(true);
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		listenerStationDetailActivity = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listener_detail_station);
		sPU = SharedPreferencesUtil.getInstance(this);
		init();
		
		// Must exist before the message posted at the end of onCreate is handled, because the
		// handler adds it to the map.
		locationOverlay = new MyTrafficOverlay(this);
		setData();
		// Relies on the marker drawable loaded in init to compute the bubble offsets.
		initPopUp();
		setListener();
		// 查询公告
		if (AppContext.announcementBeanInfo == null) {
			new GetAnnouncementTask(this).execute();
		} else {
			if (AppContext.announcementBeanInfo.data != null) {
				StringBuffer sb = new StringBuffer();
				// Titles are joined with four spaces so the marquee scrolls them as one line.
				for (int i = 0; i < AppContext.announcementBeanInfo.data.size(); i++) {
					sb.append(AppContext.announcementBeanInfo.data.get(i).title
							+ "    ");
				}
				textBroadcast.setText(sb.toString());
				if (AppContext.isShow) {
					Animation animation = AnimationUtils.loadAnimation(this,
							R.anim.visible_broadcast_anima);
					textBroadcast.setAnimation(animation);
					textBroadcast.setVisibility(View.VISIBLE);
				}
			} else {
				new GetAnnouncementTask(this).execute();
			}
		}
		// Posted to the handler built on the main thread, so the cached-fix drawing runs after
		// onCreate returns.
		NewLocationHandler.sendEmptyMessage(1);
	}

	/**
	 * @功能: 控件初始化
	 */
	private void init() {
		button_back = (Button) findViewById(R.id.button_back);
		button_back.setOnClickListener(this);
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.listview_add_listener);
		text_path_name = (TextView) findViewById(R.id.text_path_name);
		text_start_station = (TextView) findViewById(R.id.text_start_station);
		textview_traffic_title = (TextView) findViewById(R.id.textview_traffic_title);
		adapter = new ListenerStationAdapter(this);
		mapview_linear = (RelativeLayout) findViewById(R.id.mapview_linear);
		mapRelative = (RelativeLayout) findViewById(R.id.relative_mapview);
		listRelative = (LinearLayout) findViewById(R.id.relative_listview);
		// The launching intent must carry a serialized BusLineStationBean under the key
		// "BusLineStationBean". Its latitude and longitude strings must parse as doubles, since
		// nothing in init catches a failure.
		Intent in = getIntent();
		busLineStationBean = (BusLineStationBean) in.getExtras()
				.getSerializable("BusLineStationBean");
		System.out.println("busLineStationBean--------direction---------"
				+ busLineStationBean.stopid);
		textLocation = (TextView) findViewById(R.id.textview_location);
		textLocation.setText(sPU.getString("dizhi"));
		butBroadcast = (Button) findViewById(R.id.button_map_broadcast);
		butBroadcast.setOnClickListener(this);
		textBroadcast = (MarqueeTextView) findViewById(R.id.text_map_broadcast);
		textBroadcast.setOnClickListener(this);
		buttonLocation = (Button) findViewById(R.id.button_map_location);
		buttonLocation.setOnClickListener(this);
		mMapView = (MapView) findViewById(R.id.traffic_mapview);
		overlay = mMapView.getOverlays();
		mMapController = mMapView.getController();
		image_title = (LinearLayout) findViewById(R.id.image_title);
		// 用经纬度生成地图初始显示位置
		int lat = (int) (Double.parseDouble(busLineStationBean.latitude) * 1E6);
		int lon = (int) (Double.parseDouble(busLineStationBean.longitude) * 1E6);
		locationGeo = new GeoPoint(lat, lon);
		mMapController.setCenter(locationGeo);
		mMapController.setZoom(11);
		marker = getResources().getDrawable(R.drawable.image_bus);
		// A view may have only one parent and addView throws if it already has one, so the map's
		// original container is emptied before the map goes into the header.
		mapview_linear.removeAllViews();
		image_title.addView(mMapView);
	}

	@SuppressWarnings("deprecation")
	private void setData() {
		try {
			text_path_name.setText(busLineStationBean.name);
			// Above 10000 the distance is shown in km, cut to six characters: 12345 gives
			// "12.345km", and 123456 gives 123.456, shown as "123.45km". Otherwise the double
			// keeps its ".0", e.g. 850 shows "850.0m".
			double dis = Double.parseDouble(busLineStationBean.distance);
			if (dis > 10000) {
				String disText = new StringBuilder()
						.append(dis * 1.0 / 1000).toString();
				disText = disText.substring(0, Math.min(6, disText.length()));
				text_start_station.setText(disText + "km");
			} else {
				text_start_station.setText(dis + "m");
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
			// A non-numeric distance is shown as the raw string with no unit.
			text_start_station.setText(busLineStationBean.distance);
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setListener() {
		listView.setAdapter(adapter);
		// Any earlier load is cancelled before a new one starts filling list.
		if (getDateTask != null) {
			getDateTask.cancel(true);
		}
		getDateTask = new GetDateTask(this);
		getDateTask.execute();
		mMapView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// On finger-up while the map panel is hidden, the map moves from the header into
				// the full map container and the panels rotate from list to map.
				if (MotionEvent.ACTION_UP == (event.getAction())) {
					try {
						if (mapRelative.getVisibility() != View.VISIBLE) {
							// Both containers are emptied first because the map view can have only
							// one parent.
							image_title.removeAllViews();
							mapview_linear.removeAllViews();
							mapview_linear.addView(mMapView);
							back.setVisibility(View.VISIBLE);
							textview_traffic_title
									.setText(busLineStationBean.name);
							Transition3d.executeRotation(listRelative,
									mapRelative, false, null);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Returning false leaves the gesture to the map, so panning and zooming still
				// work.
				return false;
			}
		});
	}

	/**
	 * 更新自己的位置
	 */
	Handler NewLocationHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// With no cached fix, only the address label is refreshed; the location listener
				// draws once a fix arrives.
				if (AppContext.location == null) {
					getLoction();
				} else {
					// Reuses a fix cached in AppContext. Unlike the listener, this path does not
					// animate the map to the fix.
					locationGeo = new GeoPoint(
							(int) (AppContext.location.getLatitude() * 1E6),
							(int) (AppContext.location.getLongitude() * 1E6));
					if (isCanLocation) {
						buttonLocation.setEnabled(true);
						overlay.clear();
						new StringBuilder().append(
								AppContext.location.getLatitude()).append(",")
								.append(AppContext.location.getLongitude())
								.toString();
						showMapItem(busLineStationBean);
						overlay.add(locationOverlay);
						locationOverlay.setLocation(AppContext.location);
						locationOverlay.setLocationGeo(locationGeo);
						isCanLocation = false;
					}
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Only refreshes the label from preferences under key "dizhi"; no location is requested here.
	 */
	protected void getLoction() {
		textLocation.setText(sPU.getString("dizhi"));
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops updates while the screen is hidden; onResume registers again.
		disableMyLocation();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			try {
				// Reverses the touch handler's move: the map goes back to the header, the panels
				// rotate from map to list, and the title is reset.
				image_title.removeAllViews();
				mapview_linear.removeAllViews();
				image_title.addView(mMapView);
				Transition3d.executeRotation(mapRelative, listRelative, true,
						null);
				back.setVisibility(View.GONE);
				textview_traffic_title.setText("站点详情");
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.button_back:
			finish();
			break;
		/**
		 * 滚动条、文字点击效果
		 */
		case R.id.text_map_broadcast:
			Intent in = new Intent(this, AnnouncementActivity.class);
			startActivity(in);
			break;
		/**
		 * 显示、隐藏滚动条
		 */
		case R.id.button_map_broadcast:
			// The shown/hidden state lives in AppContext.isShow, so onCreate and the announcement
			// task restore it when they fill the banner.
			if (AppContext.isShow) {
				Animation animation = AnimationUtils.loadAnimation(this,
						R.anim.invisible_broadcast_anima);
				textBroadcast.setAnimation(animation);
				AppContext.isShow = false;
				textBroadcast.setVisibility(View.INVISIBLE);
			} else {
				Animation animation = AnimationUtils.loadAnimation(this,
						R.anim.visible_broadcast_anima);
				textBroadcast.setAnimation(animation);
				AppContext.isShow = true;
				textBroadcast.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.button_map_location:
			// Disabled until the next fix re-enables it at the redraw. The flag is raised so that
			// fix redraws the map. Disable followed by enable forces a fresh registration, because
			// enableMyLocation does nothing while a listener exists.
			buttonLocation.setEnabled(false);
			isCanLocation = true;
			textLocation.setText(sPU.getString("dizhi"));
			disableMyLocation();
			enableMyLocation();
			getLoction();
			break;
		default:
			break;
		}
	}

	private void initPopUp() {
		// The bubble is inflated once and kept as a hidden child of the map. The focus listener
		// later fills in its anchor point and text.
		popView = MapView.inflate(this, R.layout.pop_bus_view, null);

		Display display = getWindowManager().getDefaultDisplay();
		int screenWidth = display.getWidth();

		// 81: 底部居中
		MapView.LayoutParams paramsMap = new MapView.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, null, MapView.LayoutParams.BOTTOM_CENTER);
		// Offsets x by half the marker width and y by minus the marker height, relative to the
		// bottom-centre anchor, so the bubble clears the marker placed by boundCenterBottom.
		paramsMap.x += marker.getIntrinsicWidth() / 2;
		paramsMap.y -= marker.getIntrinsicHeight();

		mMapView.addView(popView, paramsMap);// 添加到地图中去，后面update
		popView.setVisibility(View.GONE);
	}

	// 将地点绑定到地图
	OverItemT overItemT = null;

	private void showMapItem(BusLineStationBean bean) {
		GeoPoint gp = null;
		overItemT = null;
		OverlayItem overlayitem =null;
		// overItemT was just reset, so each call builds a new one-item overlay. Earlier ones stay
		// in the map's list until it is cleared.
		if (overItemT == null) {
			overItemT = new OverItemT(marker, this);
			overItemT.setOnFocusChangeListener(new ItemizedOverlayListener());
		}
		try {
			int lat = (int) (Double.parseDouble(bean.latitude) * 1E6);
			int lon = (int) (Double.parseDouble(bean.longitude) * 1E6);
			System.out.println("gor----lat----" + lat + "--====--" + lon);
			gp = new GeoPoint(lat, lon);

			 // The snippet packs distance and line ids as distance + "#" + lineids; the focus
			 // listener splits on '#' and reads only the distance.
			 overlayitem = new OverlayItem(gp, bean.name,
					new StringBuilder().append(bean.distance).append("#")
							.append(bean.lineids).toString());
			overItemT.addOverlay(overlayitem);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			overItemT = null;
		}
		if (overItemT != null) {
			overlay.add(overItemT);
			// Focusing the new item fires ItemizedOverlayListener, which positions, fills and
			// shows the bubble.
			overItemT.setFocus(overlayitem);
		}
		if (gp != null) {
			mMapController.animateTo(gp);
		}
	}

	/**
	 * 功能：启用定位功能
	 */
	public boolean enableMyLocation() {
		boolean result = true;
		// Registers only when no listener exists, so repeated calls return true without doing
		// anything; false comes only from startListening.
		if (mLocationListener == null) {
			mLocationListener = new LocationListenerProxy(locationManager);
			result = mLocationListener.startListening(locationListener,
					mLocationUpdateMinTime, mLocationUpdateMinDistance);
		}
		return result;
	}

	/**
	 * 清理垃圾
	 */
	private void cleanData() {
		// Called from onDestroy after the data task is cancelled.
		overlay = null;
		locationGeo = null;
		announcementBeanInfo = null;
		busLineStationBean = null;
		list = null;
		mMapView = null;
	}

	/**
	 * 功能：关闭定位功能
	 */
	public void disableMyLocation() {
		// Nulling the proxy lets the next enableMyLocation create and register a new one.
		if (mLocationListener != null) {
			mLocationListener.stopListening();
		}
		mLocationListener = null;
	}

	/**
	 * 依附在地图的View
	 * 
	 * 
	 */

	class MyOverlay extends Overlay {
		/**
		 * Fix set through setLocation and used only for its accuracy; the drawn position comes
		 * from the activity's locationGeo.
		 */
		Location mLocation;
		private Point mMapCoords = new Point();
		protected final Paint mCirclePaint = new Paint();
		private Bitmap gps_marker = null;
		private final float gps_marker_CENTER_X;
		private final float gps_marker_CENTER_Y;
		protected final Paint mPaint = new Paint();

		public MyOverlay(Context context) {
			BitmapDrawable gps_markerDrawable = (BitmapDrawable) context
					.getResources().getDrawable(
							R.drawable.bmp_mylocation_point);
			gps_marker = gps_markerDrawable.getBitmap();
			// Pixel centre of the bitmap is the integer half size minus 0.5, e.g. a 21 px width
			// gives 10 − 0.5 = 9.5.
			gps_marker_CENTER_X = (gps_marker.getWidth() / 2) - 0.5f;
			gps_marker_CENTER_Y = (gps_marker.getHeight() / 2) - 0.5f;
		}

		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {
			super.draw(canvas, mapView, shadow);
			drawMyLocation(canvas, mapView, mLocation, locationGeo, 1000);
		}

		public void setLocation(Location location) {
			this.mLocation = location;
		}

		@Override
		public boolean onTap(GeoPoint point, MapView mapView) {
			return super.onTap(point, mapView);
		}

		protected void drawMyLocation(final Canvas canvas,
				final MapView mapView, final Location mLocation,
				GeoPoint point, final long when) {
			Projection pj = mapView.getProjection();
			// Nothing is drawn until setLocation has supplied a fix.
			if (mLocation != null) {
				mMapCoords = pj.toPixels(point, null);
				// Accuracy in metres is converted to pixels at the current zoom and used as the
				// circle radius.
				float radius = pj
						.metersToEquatorPixels(mLocation.getAccuracy());

				mCirclePaint.setAntiAlias(true);
				// setAlpha right after setARGB overrides the alpha, so the light-blue fill is
				// drawn at alpha 50 and the outline at 150.
				mCirclePaint.setARGB(35, 131, 182, 222);
				mCirclePaint.setAlpha(50);
				mCirclePaint.setStyle(Paint.Style.FILL);
				canvas.drawCircle(mMapCoords.x, mMapCoords.y, radius,
						mCirclePaint);

				mCirclePaint.setARGB(225, 131, 182, 222);
				mCirclePaint.setAlpha(150);
				mCirclePaint.setStyle(Paint.Style.STROKE);
				canvas.drawCircle(mMapCoords.x, mMapCoords.y, radius,
						mCirclePaint);
				// The bitmap's top-left is shifted by the centre offsets so its middle lands on
				// the fix.
				canvas.drawBitmap(gps_marker, mMapCoords.x
						- gps_marker_CENTER_X, mMapCoords.y
						- gps_marker_CENTER_Y, mPaint);
			}
		}
	}

	/**
	 * 覆盖物焦点变化时更新弹出框
	 * 
	 * 
	 */

	class ItemizedOverlayListener implements ItemizedOverlay.OnFocusChangeListener {
		@Override
		public void onFocusChanged(ItemizedOverlay overlay, OverlayItem newFocus) {
			// Hidden first so that a cleared focus (newFocus null) leaves the bubble hidden.
			if (popView != null) {
				popView.setVisibility(View.GONE);
			}
			if (newFocus != null) {
				// Reuses the layout params from initPopUp, keeping its alignment and offsets; only
				// the anchor point is replaced.
				MapView.LayoutParams geoLP = (MapView.LayoutParams) popView
						.getLayoutParams();
				GeoPoint geoPoint = new GeoPoint(newFocus.getPoint()
						.getLatitudeE6(), newFocus.getPoint().getLongitudeE6());
				geoLP.point = geoPoint;
				mMapController.animateTo(geoLP.point);

				TextView bus_name = (TextView) popView
						.findViewById(R.id.stop_name);
				TextView distance = (TextView) popView
						.findViewById(R.id.distance);
				TextView lines = (TextView) popView.findViewById(R.id.lines);

				bus_name.setText(newFocus.getTitle());
				// Only snippet[0], the distance, is used below; line names come from the list
				// field instead.
				String[] snippet = newFocus.getSnippet().split("#");
				
				
				try {
					StringBuffer sb=new StringBuffer();
				    ArrayList<String> linshiList=new ArrayList<String>();
					// Each line in list, which GetDateTask fills, is looked up by lineid. The
					// first row's name is kept once, and failed lookups are skipped. Before the
					// task finishes, list is empty and the label shows no names.
					for(int i=0;i< list.size();i++){
					    try {
						  String name=DBUtil.getBusLineByLineid(ListenerStationDetailActivity.this,list.get(i).lineid).get(0).name;
						  if(!linshiList.contains(name)){
							  linshiList.add(name);
						  }
					    } catch (Exception e) {
						
					}
					
				}
					// Names are joined with commas after removing "公交", e.g. "公交1路" and "公交2路"
					// give "1路,2路".
					for(int i=0;i<linshiList.size();i++){
						if(linshiList.size()==1){
							sb.append(linshiList.get(i).replace("公交", ""));
						}else{
							if(i==linshiList.size()-1){
								sb.append(linshiList.get(i).replace("公交", ""));
							}else{
								sb.append(linshiList.get(i).replace("公交", "")+",");
							}
						}
					}
					String lineName=sb.toString();
					lines.setText("经过此站路线：" + lineName);
				} catch (NullPointerException e) {
					e.printStackTrace();
				}  catch (NumberFormatException e) {
					e.printStackTrace();
				}catch (IndexOutOfBoundsException e) {
					e.printStackTrace();
				}

				try {
					// Same km/m formatting rule as setData, applied to the distance stored in the
					// snippet.
					double dis = Double.parseDouble(snippet[0].toString());
					
					if (dis > 10000) {
						String disText = new StringBuilder()
								.append(dis * 1.0 / 1000).toString();
						disText = disText.substring(0, Math.min(6, disText.length()));
						distance.setText(disText + "km");
					} else {
						distance.setText(dis + "m");
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				}  catch (NumberFormatException e) {
					e.printStackTrace();
				}catch (IndexOutOfBoundsException e) {
					e.printStackTrace();
				}

				// Pushes the new anchor point to the map, then shows the bubble.
				mMapView.updateViewLayout(popView, geoLP);
				popView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	class OverItemT extends ItemizedOverlay<OverlayItem> {
		/**
		 * Backing list that ItemizedOverlay reads through size and createItem.
		 */
		private List<OverlayItem> GeoList = new ArrayList<OverlayItem>();
		private Drawable marker;
		private Context mContext;

		public OverItemT(Drawable marker, Context context) {
			// boundCenterBottom puts the marker's bottom centre on the item's point. populate in
			// the constructor readies the overlay with zero items.
			super(boundCenterBottom(marker));
			this.marker = marker;
			this.mContext = context;
			populate();
		}

		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {
			super.draw(canvas, mapView, shadow);
		}

		// 添加覆盖物
		public void addOverlay(OverlayItem overlay) {
			// populate must follow every change so ItemizedOverlay re-reads size and createItem.
			GeoList.add(overlay);
			populate();
		}

		@Override
		protected OverlayItem createItem(int i) {
			return GeoList.get(i);
		}

		@Override
		public int size() {
			return GeoList.size();
		}

		@Override
		protected boolean onTap(int i) {
			// Toggles the bubble, then focuses the tapped item; when focus actually changes, the
			// focus listener hides and reshows it.
			if (popView.getVisibility() == View.GONE) {
				popView.setVisibility(View.VISIBLE);
			} else {
				popView.setVisibility(View.GONE);
			}
			setFocus(GeoList.get(i));
			// Returning true marks the tap as handled.
			return true;
		}

		@Override
		public boolean onTap(GeoPoint p, MapView mapView) {
			return super.onTap(p, mapView);
		}
	}

	// 站点key
	private BusLineStationBean busLineStationBean;
	/**
	 * Written by GetAnnouncementTask in the background and returned as its result; cleanData nulls
	 * it.
	 */
	private AnnouncementBeanInfo announcementBeanInfo = null;

	@Override
	protected void onDestroy() {
		super.onDestroy();

		/* 停止查询任务 */
		if (getDateTask != null) {
			// Cancelled before cleanData nulls the fields the task reads.
			getDateTask.cancel(true);
		}
		cleanData();
		System.gc();
	}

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
				// If one of the caught exceptions occurs, the field's previous value is returned,
				// which is null on a first run.
				announcementBeanInfo = netLib.getAnnouncementBeanInfo("3", "0",
						"10");
			} catch (HttpException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}catch (ConcurrentModificationException e) {
				e.printStackTrace();
			}

			return announcementBeanInfo;
		}

		@Override
		protected void onPostExecute(AnnouncementBeanInfo result) {
			super.onPostExecute(result);
			if (result != null) {
				if (result.data != null) {
					// Only a non-empty result is cached in AppContext. Empty, null-data and failed
					// results show "暂无公告" and are fetched again next time.
					if (result.data.size() != 0) {
						AppContext.announcementBeanInfo = result;
						StringBuffer sb = new StringBuffer();
						for (int i = 0; i < result.data.size(); i++) {
							sb.append(result.data.get(i).title + "    ");
						}
						textBroadcast.setText(sb.toString());
						if (AppContext.isShow) {
							Animation animation = AnimationUtils.loadAnimation(
									ListenerStationDetailActivity.this,
									R.anim.visible_broadcast_anima);
							textBroadcast.setAnimation(animation);
							textBroadcast.setVisibility(View.VISIBLE);
						}
					} else {
						textBroadcast.setText("暂无公告");
						if (AppContext.isShow) {
							Animation animation = AnimationUtils.loadAnimation(
									ListenerStationDetailActivity.this,
									R.anim.visible_broadcast_anima);
							textBroadcast.setAnimation(animation);
							textBroadcast.setVisibility(View.VISIBLE);
						}
					}
				} else {
					textBroadcast.setText("暂无公告");
					if (AppContext.isShow) {
						Animation animation = AnimationUtils.loadAnimation(
								ListenerStationDetailActivity.this,
								R.anim.visible_broadcast_anima);
						textBroadcast.setAnimation(animation);
						textBroadcast.setVisibility(View.VISIBLE);
					}
				}
			} else {
				textBroadcast.setText("暂无公告");
				if (AppContext.isShow) {
					Animation animation = AnimationUtils.loadAnimation(
							ListenerStationDetailActivity.this,
							R.anim.visible_broadcast_anima);
					textBroadcast.setAnimation(animation);
					textBroadcast.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	GetDateTask getDateTask = null;

	class GetDateTask extends
			LanbeliaAsyncTask<String, String, ArrayList<BusLineBean>> {

		public GetDateTask(Activity activity) {
			super(activity, null, true, true, true, "正在加载...");
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ArrayList<BusLineBean> doInBackground(String... params) {
			try {
				// Routes are matched by station name with the other two arguments empty, and each
				// route's lineid is resolved to a line row.
				ArrayList<BusRouteBean> routeList = DBUtil
						.getBusRouteByNameAndDirection(
								ListenerStationDetailActivity.this,
								busLineStationBean.name, "", "");
				ArrayList<BusLineBean> busLineBeanlist = new ArrayList<BusLineBean>();
				for (int i = 0; i < routeList.size(); i++) {
					try {
						ArrayList<BusLineBean> beanList = DBUtil
								.getBusLineByLineid(
										ListenerStationDetailActivity.this,
										routeList.get(i).lineid);
						// One line can yield two entries: direction "0" with from/to, and
						// direction "1" with down_from/down_to, each only when both ends are
						// non-empty. A failure for one route skips only that route.
						if (beanList.size() != 0) {
							BusLineBean bean = beanList.get(0);
							if (!TextUtils.isEmpty(bean.from)
									&& !TextUtils.isEmpty(bean.to)) {
								BusLineBean bean1 = new BusLineBean();
								bean1.lineid = bean.lineid;
								bean1.name = bean.name;
								bean1.from = bean.from;
								bean1.to = bean.to;
								bean1.opentime = bean.opentime;
								bean1.endtime = bean.endtime;
								bean1.price = bean.price;
								bean1.direction = "0";
								busLineBeanlist.add(bean1);
							}
							if (!TextUtils.isEmpty(bean.down_from)
									&& !TextUtils.isEmpty(bean.down_to)) {
								BusLineBean bean1 = new BusLineBean();
								bean1.lineid = bean.lineid;
								bean1.name = bean.name;
								bean1.down_from = bean.down_from;
								bean1.down_to = bean.down_to;
								bean1.opentime = bean.opentime;
								bean1.endtime = bean.endtime;
								bean1.price = bean.price;
								bean1.direction = "1";
								busLineBeanlist.add(bean1);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// Groups entries by the first two characters of the name, recording group order as
				// first seen in key. A name shorter than two characters throws, and the outer
				// catch ends the build.
				HashMap<String, ArrayList<BusLineBean>> valueMap = new HashMap<String, ArrayList<BusLineBean>>();
				ArrayList<String> key = new ArrayList<String>();
				ArrayList<BusLineBean> linshiList = new ArrayList<BusLineBean>();
				for (int i = 0; i < busLineBeanlist.size(); i++) {
					if (!valueMap.containsKey(busLineBeanlist.get(i).name
							.substring(0, 2))) {
						valueMap.put(
								busLineBeanlist.get(i).name.substring(0, 2),
								new ArrayList<BusLineBean>());
						key.add(busLineBeanlist.get(i).name.substring(0, 2));
					}
					valueMap.get(
							busLineBeanlist.get(i).name.substring(0, 2)).add(
							busLineBeanlist.get(i));
				}

				
				
				linshiList.clear();
				// Each group is sorted by line number. The "公交" group goes into list first, and
				// all other groups follow in first-seen order.
				for (int i = 0; i < key.size(); i++) {
					Collections.sort(valueMap.get(key.get(i)),
							new LineNumberComparator());
					if (key.get(i).equals("公交")) {
						// list is the activity field that the adapter and the focus listener read,
						// and it is also the returned result.
						list.addAll(valueMap.get(key.get(i)));
					}  else {
						linshiList.addAll(valueMap.get(key.get(i)));
					}
				}
				if(linshiList.size()!=0){
					list.addAll(linshiList);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<BusLineBean> result) {
			super.onPostExecute(result);
			// On completion list goes to the adapter with the station name and the marker is
			// placed. Nulling the reference marks the task finished for setListener and onDestroy.
			if (result != null) {
				adapter.setGroupData(list,busLineStationBean.name);
				showMapItem(busLineStationBean);
			}
			getDateTask = null;
		}
	}
	
	
	
	class LineNumberComparator implements Comparator<BusLineBean> {
		/**
		 * 按线路名中的数字比较大小
		 */
		@Override
		public int compare(BusLineBean o1, BusLineBean o2) {
			// When both names are non-empty, their digits are extracted and compared as integers.
			if (!TextUtils.isEmpty(o1.name) && !TextUtils.isEmpty(o2.name)) {
				try {
					
						// The pattern strips every non-digit and keeps the digits in order: "K12路"
						// gives "12", and "A3B4" gives "34". A name with no digit stays unchanged
						// and fails to parse.
						String name1 = o1.name.replaceAll(
									"[^\\d]*(\\d)[^\\d]*", "$1");
					String name2 = o2.name.replaceAll(
							"[^\\d]*(\\d)[^\\d]*", "$1");
							
							
					int number1 = Integer.parseInt(name1);
					int number2 = Integer.parseInt(name2);
					
					
					return (number1 - number2);
				} catch (NumberFormatException e) {
				}
			}
			// Reached for empty names, digit-free names, or digit runs too long for an int. Such
			// names sort after the numbered ones and equal to each other.
			return Boolean.compare(PublicUtils.noNumber(o1.name), PublicUtils.noNumber(o2.name));
		}
	}


}
