/*
 * Shows one bus line in a single direction on a map, lets the user step through its stops, and
 * refreshes live stop counts and vehicle positions every 30 seconds. init loads the line's stops
 * from the local database and keeps those whose direction matches the line. NewLocationHandler
 * message 1, sent from onCreate and onResume, or message 2, sent by the timer thread, starts
 * GetBusLineListBeanInfoTask. Its onPostExecute clears the map overlays, redraws the route, stops
 * and vehicles, then starts the next 30-second wait. Location fixes update AppContext.location and
 * the location overlay, and recenter the map only while isCanLocation is set; stop snippets
 * written as count, '#', stop id are parsed back by ItemizedOverlayListener to fill the popup and
 * sync count.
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
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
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
import com.lanbelia.utils.SharedPreferencesUtil;
import com.bririvio.traffic.AppContext;
import com.bririvio.traffic.BaseActivity;
import com.bririvio.traffic.R;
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
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;

import org.apache.http.HttpException;
import org.json.JSONException;

public class ListenerPathDetailMapActivity extends BaseActivity implements View.OnClickListener {
	private Button button_back;
	/** 路线名称 **/
	private MarqueeTextView pathName;
	private TextView aright, aleft, path_title;
	private LinearLayout text_arrleft_layout, text_arrright_layout;
	private BusLineBean busLineBean = null;;
	private ArrayList<BusRouteBean> routeList = null;// 所有的经过线路
	private ArrayList<BusRouteBean> routeListAlone = null;// 单一方向的经过线路
	private MapView mMapView = null;
	/**
	 * Index into routeListAlone of the selected stop; the arrow buttons move it within 0..size-1,
	 * and tapping a stop sets it to that stop's position.
	 */
	private int count = 0; // 当前站点下标
	private Button buttonLocation, butBroadcast;
	private TextView textLocation;
	private MarqueeTextView textBroadcast;
	private MapController mMapController;

	private List<Overlay> overlay;
	/**
	 * Last known position in microdegrees (degrees × 1e6, so 31.5 becomes 31500000), rebuilt from
	 * each fix and from AppContext.location.
	 */
	private GeoPoint locationGeo;

	AppContext app = null;
	/**
	 * While true, the next location fix updates the location overlay and recenters the map, then
	 * clears it; onResume and the location button set it again.
	 */
	private boolean isCanLocation = true;

	GetBusLineListBeanInfoTask getBusLineListBeanInfoTask;

	/**
	 *	定位使用的
	 */
	private MyTrafficOverlay locationOverlay;
	private LocationManagerProxy locationManager = null;
	private LocationListenerProxy mLocationListener = null;
	/**
	 * Passed with the 10 m distance to startListening as the minimum interval between updates, in
	 * milliseconds.
	 */
	private static final long mLocationUpdateMinTime = 1000;
	private static final float mLocationUpdateMinDistance = 10; // 十米更新一次

	private SharedPreferencesUtil sPU;
	
	/**
	 * 是否需要请求公告内容
	 */
	private boolean isGonggaoLoad=false;
	GetAnnouncementTask getAnnouncementTask;
	private AnnouncementBeanInfo announcementBeanInfo = null;
	int ly_time = 12;
	int openTime = 5;
	int endTime = 22;
	/** 气泡 **/
	private View popView;
	/**
	 * Stop id from the intent; the first load with route data selects this stop, or index 0 when
	 * it is not on this direction.
	 */
	private String stopid = "";
	
	/**
	 * True until the first load with route data has run its selection of stopid, so later
	 * refreshes leave the user's selection alone.
	 */
	private boolean isComeIn = true;
	public static ListenerPathDetailMapActivity listenerPathDetailMapActivity;
	
	/**
	 * Restarts location updates and the polling flag, then asks the handler for an immediate load;
	 * onPause undoes both.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// The proxy must be fetched before enableMyLocation, which hands it to a new
		// LocationListenerProxy.
		locationManager = LocationManagerProxy.getInstance(this);
		enableMyLocation();
		buttonLocation.setEnabled(true);
		isCanLoadTime = true;
		isCanLocation = true;
		NewLocationHandler.sendEmptyMessage(1);
	}
	/**
	 * Clearing isCanLoadTime makes a waiting refresh thread leave its loop without posting, so no
	 * reload fires while paused.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		System.out.println("onPause--------");
		isCanLoadTime = false;
		disableMyLocation();
	}
	/**
	 * init must run first, because initPopUp adds the popup to mMapView and setGongGao and
	 * setListener use views it finds. onResume also posts message 1, so on first start the handler
	 * runs twice and the second run cancels the task started by the first.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		listenerPathDetailMapActivity = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listener_path_map);
		app = (AppContext) getApplication();
		sPU = SharedPreferencesUtil.getInstance(this);
		init();
		initPopUp();
		setGongGao();
		setListener();
		NewLocationHandler.sendEmptyMessage(1);
	}

	 private void init() {
		button_back = (Button) findViewById(R.id.button_back);
		aright = (TextView) findViewById(R.id.text_arrright);
		aleft = (TextView) findViewById(R.id.text_arrleft);
		text_arrleft_layout = (LinearLayout) findViewById(R.id.text_arrleft_layout);
		text_arrright_layout = (LinearLayout) findViewById(R.id.text_arrright_layout);
		pathName = (MarqueeTextView) findViewById(R.id.text_pathname);
		path_title = (TextView) findViewById(R.id.path_title);
		routeListAlone = new ArrayList<BusRouteBean>();
		
		Intent in = getIntent();
		// getExtras() must be non-null and carry a BusLineBean, since its lineid is read right
		// below.
		busLineBean = (BusLineBean) in.getExtras().getSerializable("BusLineBean");
		stopid = in.getExtras().getString("stopid");
		System.out.println("busLineBean    "+busLineBean.lineid);
		System.out.println("stopid------------"+stopid);
		routeList = DBUtil.getBusRouteByLineid(this, busLineBean.lineid);

		mMapView = (MapView) findViewById(R.id.traffic_mapview);
		overlay = mMapView.getOverlays();
		mMapController = mMapView.getController();

		// 设置地图中心
		GeoPoint geo = new GeoPoint(sPU.getLat(), sPU.getLong());
		mMapController.setCenter(geo);

		mMapController.setZoom(11);
		
		locationOverlay = new MyTrafficOverlay(this);
		// The location overlay is added first; onPostExecute re-adds it first after clearing the
		// list.
		overlay.add(locationOverlay);
		
		textLocation = (TextView) findViewById(R.id.textview_location);
		textLocation.setText(sPU.getString("dizhi"));
		buttonLocation = (Button) findViewById(R.id.button_map_location);
		buttonLocation.setOnClickListener(this);
		butBroadcast=(Button)findViewById(R.id.button_map_broadcast);
		butBroadcast.setOnClickListener(this);
		textBroadcast=(MarqueeTextView)findViewById(R.id.text_map_broadcast);
		textBroadcast.setOnClickListener(this);
		// 只保留与当前线路方向一致的站点
		for (int i = 0; i < routeList.size(); i++) {
			// Each stop's direction must be non-null, since equals is called on it.
			if (routeList.get(i).direction.equals(busLineBean.direction)) {
				routeListAlone.add(routeList.get(i));
			}
		}

		// Requires at least one stop in this direction, or get(0) throws; the first kept stop is
		// shown as the initial selection, matching count = 0.
		if (!TextUtils.isEmpty(routeListAlone.get(0).name)) {
			pathName.setText(routeListAlone.get(0).name);
		}
		path_title.setText(busLineBean.name);

	}

	/**
	 * Shows cached announcement titles, each followed by four spaces, so titles A and B become 'A
	 * B    '. isGonggaoLoad is set true only when the cache or its data list is missing, which
	 * makes the next line load fetch announcements too; a present but empty list clears the flag
	 * and shows empty text.
	 */
	private void setGongGao() {
		if (AppContext.announcementBeanInfo!=null) {
			if (AppContext.announcementBeanInfo.data!=null) {
			StringBuffer sb=new StringBuffer();
			for (int i = 0; i < AppContext.announcementBeanInfo.data.size(); i++) {
				sb.append(AppContext.announcementBeanInfo.data.get(i).title+"    ");
			}
			textBroadcast.setText(sb.toString());
			// The broadcast bar is revealed only when the app-wide AppContext.isShow flag is on,
			// so the user's choice carries across screens.
			if (AppContext.isShow) {
				Animation animation = AnimationUtils.loadAnimation(this, R.anim.visible_broadcast_anima);
				textBroadcast.setAnimation(animation);
				textBroadcast.setVisibility(View.VISIBLE);
			}
			isGonggaoLoad=false;
			}else{
				isGonggaoLoad=true;
			}
		}else{
			isGonggaoLoad=true;
		}
		
	}

	private void setListener() {
		aright.setOnClickListener(this);
		aleft.setOnClickListener(this);
		pathName.setOnClickListener(this);
		buttonLocation.setOnClickListener(this);
		butBroadcast.setOnClickListener(this);
		button_back.setOnClickListener(this);

		// Each arrow label's surrounding layout forwards clicks to the label, so the larger area
		// runs the same onClick branch.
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
	 * Refreshes the address line from the 'dizhi' preference; it does not request a location
	 * itself.
	 */
	protected void getLoction() {
		textLocation.setText(sPU.getString("dizhi"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//返回
		case R.id.button_back:
			finish();
			break;
		case R.id.text_map_broadcast :
			Intent in =new Intent(this, AnnouncementActivity.class);
			startActivity(in);
			break;
		// Toggles AppContext.isShow and animates the bar out or in; because the flag is static,
		// setGongGao and later loads follow the same choice.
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
		// The button stays disabled until the next handled fix re-enables it; disabling then
		// enabling makes enableMyLocation create a fresh listener, and isCanLocation lets that fix
		// recenter the map.
		case R.id.button_map_location:
			buttonLocation.setEnabled(false);
			isCanLocation = true;
			disableMyLocation();
			enableMyLocation();
			textLocation.setText(sPU.getString("dizhi"));
			getLoction();
			break;
		// The left arrow moves toward the terminal: count grows by one while below size-1, so with
		// 5 stops, count 4 shows the terminal-stop dialog instead.
		case R.id.text_arrleft :
			if (popView != null) {
				popView.setVisibility(View.GONE);
			}
			
			if (count>=0&&count < routeListAlone.size()-1) {
				count ++;
				// count changes even when the new stop's name is empty, in which case the header
				// and the selection are left as they were.
				if (!TextUtils.isEmpty(routeListAlone.get(count).name)) {
					pathName.setText(routeListAlone.get(count).name);
					System.out.println("count++-----"+count);
					// mark exists only after a load with route data; the index is used as an item
					// position in mark, whose items are added in routeListAlone order, skipping
					// stops with unparsable coordinates.
					if(mark!=null){
						mark.onTap(count);
					}
				}
			}else{
				showOnlyButtonDailog("已经是终点站");
				System.out.println("end ---------------");
			}
			break;
		// The right arrow moves toward the first stop: count drops by one while above 0, and at 0
		// a dialog reports the starting stop.
		case R.id.text_arrright :
			System.out.println("aaaa");
			if (popView != null) {
				popView.setVisibility(View.GONE);
			}
			
			if (count > 0&&count < routeListAlone.size()) {
				count --;
				if (!TextUtils.isEmpty(routeListAlone.get(count).name)) {
					pathName.setText(routeListAlone.get(count).name);
					System.out.println("count-----"+count);
					if(mark!=null){
						mark.onTap(count);
					}
				}
			}else{
				System.out.println("start---------------");
				showOnlyButtonDailog("已经是始发站");
			}
			break;
		default:
			break;
		}
	}

	/** 添加单个站点的地图覆盖物 **/
	private void addSingleOverlay(BusRouteBean bus, int id) {
		// Adds one stop as its own overlay with the given drawable, used for the first and last
		// stops. The stop count is looked up by stopid in the latest line data; if that data or
		// its list is null, the NullPointerException is caught and the count stays empty.
		Drawable marker = getResources().getDrawable(id);
		String time = "";
		DataItemizedOverlay<FlagOverlayView> markSingle = null;
		try {
			for (int i = 0; i < busLineListBeanInfo.data.lineidKey.size(); i++) {
				if (busLineListBeanInfo.data.lineidKey.get(i).stopid.equals(bus.stopid)) {
					time = busLineListBeanInfo.data.lineidKey.get(i).stopnum;
					break;
				}
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		markSingle = new DataItemizedOverlay<FlagOverlayView>(marker, this);
		markSingle.setOnFocusChangeListener(new ItemizedOverlayListener());
		try {
			// Coordinates are degree strings converted to microdegrees and truncated, so '31.5'
			// becomes 31500000; an unparsable value leaves the overlay empty, so it is not added.
			int lat = (int) (Double.parseDouble(bus.latitude) * 1e6);
			int lon = (int) (Double.parseDouble(bus.longitude) * 1e6);
			GeoPoint gp = new GeoPoint(lat, lon);
			// The snippet is the stop count, '#', then the stop id, for example '3#1001';
			// ItemizedOverlayListener splits it back on '#'.
			OverlayItem overlayitem = new OverlayItem(gp, bus.name, time + "#" + bus.stopid);
			markSingle.addOverlay(overlayitem);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		if (markSingle.size() > 0) {
			overlay.add(markSingle);
		}
	}

	/**
	 * Creates the stop popup once, attaches it to the map anchored bottom-centre and shifts it by
	 * the marker size: a 20 px wide, 30 px high marker adds 30 to x and subtracts 30 from y. It
	 * starts hidden with no point; ItemizedOverlayListener sets its point and shows it.
	 */
	private void initPopUp() {
		Drawable marker = getResources().getDrawable(R.drawable.image_busstationico);
		popView = MapView.inflate(this, R.layout.pop_buspath_view, null);

		// 81：底部居中
		MapView.LayoutParams paramsMap = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
				MapView.LayoutParams.WRAP_CONTENT, null, MapView.LayoutParams.BOTTOM_CENTER);
		paramsMap.x = (int) (paramsMap.x + marker.getIntrinsicWidth() * 1.5);
		paramsMap.y -= marker.getIntrinsicHeight();
		mMapView.addView(popView, paramsMap);
		popView.setVisibility(View.GONE);
	}

	/**
	 * 往地图上添加线路
	 */
	private void addOverlays(ArrayList<BusRouteBean> routeListAlone) {
		// In one pass over the stops, builds a polyline through each parsable stop and one marker
		// per stop in mark, then adds a marker per live vehicle. They are appended after the
		// location overlay as line, stops, then vehicles.
		LineItemizedOverlay lineOverlay = new LineItemizedOverlay();
		lineOverlay.setPaintSize(10);
		lineOverlay.setPaintColor(4);
		DataItemizedOverlay<FlagOverlayView> busMark = null;
		/** 地图添加气泡 */
		Drawable marker = getResources().getDrawable(R.drawable.image_busstationico);
		/** 地图添加气泡 */
		Drawable busMarker = getResources().getDrawable(R.drawable.image_mapredpoint);

		for (int i = 0; i < routeListAlone.size(); i++) {
			try {
				GeoPoint point = new GeoPoint((int) (Double.parseDouble(routeListAlone.get(i).latitude) * 1e6),
						(int) (Double.parseDouble(routeListAlone.get(i).longitude) * 1e6));
				lineOverlay.addLinePoint(point);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			BusRouteBean routeBean = routeListAlone.get(i);
			String time = "";
			try {
				// Linear search for this stop's count, so n stops and m entries take up to n×m
				// comparisons; missing line data leaves the count empty.
				for (int j = 0; j < busLineListBeanInfo.data.lineidKey.size(); j++) {
					if (busLineListBeanInfo.data.lineidKey.get(j).stopid.equals(routeBean.stopid)) {
						time = busLineListBeanInfo.data.lineidKey.get(j).stopnum;
						break;
					}
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			}

			// Created anew on each load (onPostExecute resets it); it alone carries popView, so the
			// arrow buttons and first-entry selection tap through it.
			if (mark == null) {
				mark = new DataItemizedOverlay<FlagOverlayView>(marker, this);
				mark.setPopView(popView);
				mark.setOnFocusChangeListener(new ItemizedOverlayListener());
			}
			try {
				int lat = (int) (Double.parseDouble(routeBean.latitude) * 1e6);
				int lon = (int) (Double.parseDouble(routeBean.longitude) * 1e6);
				GeoPoint gp = new GeoPoint(lat, lon);
				OverlayItem overlayitem = new OverlayItem(gp, routeBean.name, time + "#" + routeBean.stopid);
				mark.addOverlay(overlayitem);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}

		// 添加目前车辆信息

		try {
			// Each vehicle item is titled with its updown value and has its stopnum as snippet.
			// busMark is given no ItemizedOverlayListener, so these snippets, which lack '#', are
			// not split.
			for (int i = 0; i < busLineidStopidBeanInfoAll.data.size(); i++) {
				BusLineidStopidBean bean = busLineidStopidBeanInfoAll.data.get(i);
				if (busMark == null) {
					busMark = new DataItemizedOverlay<FlagOverlayView>(busMarker, this);
				}
				try {
					int lat = (int) (Double.parseDouble(bean.latitude) * 1e6);
					int lon = (int) (Double.parseDouble(bean.longitude) * 1e6);
					GeoPoint gp = new GeoPoint(lat, lon);
					OverlayItem overlayitem = new OverlayItem(gp, bean.updown, bean.stopnum);
					busMark.addOverlay(overlayitem);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The line overlay is added even when no point parsed; the stop and vehicle overlays are
		// added only when non-empty.
		overlay.add(lineOverlay);
		if (mark != null && mark.size() > 0) {
			overlay.add(mark);
		}
		if(busMark != null && busMark.size() > 0){	
			overlay.add(busMark);
		}
	}
	/** 启动定位 **/
	public boolean enableMyLocation() {
		// Starts updates only when no listener exists, so repeated calls don't register twice;
		// returns true when one is already active, else startListening's result.
		boolean result = true;
		if (mLocationListener == null) {
			mLocationListener = new LocationListenerProxy(locationManager);
			result = mLocationListener.startListening(locationListener, mLocationUpdateMinTime,
					mLocationUpdateMinDistance);
		}
		return result;
	}
	/** 关闭定位 **/
	public void disableMyLocation() {
		// Clearing the reference is what lets the next enableMyLocation start a fresh listener.
		if (mLocationListener != null) {
			mLocationListener.stopListening();
		}
		mLocationListener = null;
	}

	/** 地图定位监听器 **/
	private LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			if (location != null) {
				
				// Every fix is stored app-wide; the cast requires the provider to deliver
				// AMapLocation instances.
				AppContext.location = (AMapLocation) location;
				locationGeo = new GeoPoint((int) (location.getLatitude() * 1e6), (int) (location.getLongitude() * 1e6));
				// Only the first fix after isCanLocation is set moves the overlay and the map;
				// later fixes update just AppContext.location and locationGeo.
				if (isCanLocation) {
				try {
					String sendLocation = location.getLatitude() + "," + location.getLongitude();
					buttonLocation.setEnabled(true);
					locationOverlay.setLocation((AMapLocation) location);
					locationOverlay.setLocationGeo(locationGeo);
				} catch (NullPointerException e) {
					e.printStackTrace();
				}

				mMapController.animateTo(locationGeo);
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
	 * AsyncTask 请求公示信息
	 * 
	 */
	class GetAnnouncementTask extends LanbeliaAsyncTask<String, String, AnnouncementBeanInfo> {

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
				announcementBeanInfo = netLib.getAnnouncementBeanInfo("3", "0", "10");
			} catch (HttpException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}catch(ConcurrentModificationException e){
				e.printStackTrace();
			}
			// After a caught failure this returns whatever announcementBeanInfo already held,
			// which may be null.
			return announcementBeanInfo;
		}

		@Override
		protected void onPostExecute(AnnouncementBeanInfo result) {
			super.onPostExecute(result);
			// Clearing the field marks no announcement request as running.
			getAnnouncementTask = null;
			// Non-empty results replace the app-wide cache and show their titles; null or empty
			// results show the no-announcement text and keep the old cache.
			if (result != null && result.data !=null) {
				if (result.data.size()!=0) {
					AppContext.announcementBeanInfo = result;
					StringBuffer sb=new StringBuffer();
					for (int i = 0; i < result.data.size(); i++) {
						sb.append(result.data.get(i).title+"    ");
					}
					textBroadcast.setText(sb.toString());
					if (AppContext.isShow) {
						Animation animation = AnimationUtils.loadAnimation(ListenerPathDetailMapActivity.this, R.anim.visible_broadcast_anima);
						textBroadcast.setAnimation(animation);
						textBroadcast.setVisibility(View.VISIBLE);
					}
				}else{
					textBroadcast.setText("暂无公告");
					if (AppContext.isShow) {
						Animation animation = AnimationUtils.loadAnimation(ListenerPathDetailMapActivity.this, R.anim.visible_broadcast_anima);
						textBroadcast.setAnimation(animation);
						textBroadcast.setVisibility(View.VISIBLE);
					}
				}
				
			}else{
				textBroadcast.setText("暂无公告");
				
				if (AppContext.isShow) {
					Animation animation = AnimationUtils.loadAnimation(ListenerPathDetailMapActivity.this, R.anim.visible_broadcast_anima);
					textBroadcast.setAnimation(animation);
					textBroadcast.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/** 异步请求线路的实时信息 **/
	class GetBusLineListBeanInfoTask extends LanbeliaAsyncTask<String, String, BusLineListBeanInfo> {

		/**
		 * Run with params lineid then direction, as passed by NewLocationHandler.
		 */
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
				// Both results are written to fields from the background thread; an exception in
				// the first call skips the second, so both fields keep their previous values and
				// the old line data is returned.
				busLineListBeanInfo = netLib.getBusLineListBeanInfo(params[0]);
				busLineidStopidBeanInfoAll = netLib.getBusLineidStopidBeanInfo(params[0], "", params[1]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				// Announcements are fetched here only while isGonggaoLoad is set, i.e. when
				// setGongGao found no usable cache.
				if (isGonggaoLoad) {
					announcementBeanInfo = netLib.getAnnouncementBeanInfo("3", "0", "10");	
				}
			} catch (HttpException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}
			return busLineListBeanInfo;
		}

		@Override
		protected void onPostExecute(BusLineListBeanInfo result) {
			super.onPostExecute(result);
			// Uses the same display rules as GetAnnouncementTask, and any exception while showing
			// falls back to the no-announcement text. The flag is then cleared, so the fetch rides
			// along with one line load only.
			if (isGonggaoLoad) {
				try{
					if (announcementBeanInfo!=null && announcementBeanInfo.data!=null) {
						if (announcementBeanInfo.data.size()!=0) {
							AppContext.announcementBeanInfo = announcementBeanInfo;
							StringBuffer sb=new StringBuffer();
							for (int i = 0; i < announcementBeanInfo.data.size(); i++) {
								sb.append(announcementBeanInfo.data.get(i).title+"    ");
							}
							textBroadcast.setText(sb.toString());
							if (AppContext.isShow) {
								Animation animation = AnimationUtils.loadAnimation(ListenerPathDetailMapActivity.this, R.anim.visible_broadcast_anima);
								textBroadcast.setAnimation(animation);
								textBroadcast.setVisibility(View.VISIBLE);
							}
						}else{
							textBroadcast.setText("暂无公告");
							if (AppContext.isShow) {
								Animation animation = AnimationUtils.loadAnimation(ListenerPathDetailMapActivity.this, R.anim.visible_broadcast_anima);
								textBroadcast.setAnimation(animation);
								textBroadcast.setVisibility(View.VISIBLE);
							}
						}
					}else{
						textBroadcast.setText("暂无公告");
						if (AppContext.isShow) {
							Animation animation = AnimationUtils.loadAnimation(ListenerPathDetailMapActivity.this, R.anim.visible_broadcast_anima);
							textBroadcast.setAnimation(animation);
							textBroadcast.setVisibility(View.VISIBLE);
						}
					}
				}catch(Exception e){
					textBroadcast.setText("暂无公告");
					if (AppContext.isShow) {
						Animation animation = AnimationUtils.loadAnimation(ListenerPathDetailMapActivity.this, R.anim.visible_broadcast_anima);
						textBroadcast.setAnimation(animation);
						textBroadcast.setVisibility(View.VISIBLE);
					}
					e.printStackTrace();
				}
				
				isGonggaoLoad = false;
			}
			getBusLineListBeanInfoTask = null;
			System.out.println("result---------"+result);
			// Overlays are rebuilt only when line data arrived; otherwise the old map stays and
			// only the timer below is restarted.
			if (result != null && result.data !=null && routeListAlone!=null) {
				try {
					// The overlay list is rebuilt from scratch with the location overlay first, and
					// mark is reset so the stops are not added again to the previous overlay. A
					// null AppContext.location is caught, so route drawing still follows.
					overlay.clear();
					mark = null;
					overlay.add(locationOverlay);
					locationOverlay.setLocation(AppContext.location);
					locationGeo = new GeoPoint((int) (AppContext.location.getLatitude() * 1e6), (int) (AppContext.location.getLongitude() * 1e6));
					locationOverlay.setLocationGeo(locationGeo);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				addOverlays(routeListAlone);
				// End and start markers go on after the route and reuse the stop counts from the
				// same line data.
				addSingleOverlay(routeListAlone.get(routeListAlone.size() - 1), R.drawable.map_end_location);
				addSingleOverlay(routeListAlone.get(0), R.drawable.map_stat_location);

				try{
					// 首次进入时选中传入的站点
					if (isComeIn) {
						// Defaults to the first stop when stopid isn't found. A null stopid throws
						// NullPointerException, caught below, so nothing is selected and isComeIn
						// stays true for the next load.
						int pos = 0;
						for (int i = 0; i < routeListAlone.size(); i++) {
							if (stopid.equals(routeListAlone.get(i).stopid)) {
								pos = i;
								break;
							}
						}
						if (mark != null) {
							mark.onTap(pos);	
						}
						isComeIn = false;
					}
				}catch(Exception e){
					e.printStackTrace();
				}

			}
			// Start of the 30-second wait, read by the polling thread below.
			currentTime = System.currentTimeMillis();
			// 30 秒后再次刷新，页面暂停时停止等待
			new Thread(){
				@Override
				public void run() {
					// Polls the clock continuously while isCanLoadTime is true. After 30000 ms it
					// posts message 2 once and ends; if onPause clears the flag first, it ends
					// without posting.
					while(isCanLoadTime) {
						if (System.currentTimeMillis() - currentTime >= 1000*30) {
							NewLocationHandler .sendEmptyMessage(2);
							interrupt();
							break;
						}
					}
				}
			}.start();
		}
	}
	/** 点击气泡的监听 */
	class ItemizedOverlayListener implements ItemizedOverlay.OnFocusChangeListener {

		/**
		 * Shared by the stop overlay and the start and end markers. It hides the popup; for a new
		 * focus it moves the popup to the item's point, fills the title and arrival text from the
		 * snippet, and syncs count.
		 */
		@Override
		public void onFocusChanged(ItemizedOverlay overlay, OverlayItem newFocus) {
			if (popView != null) {
				popView.setVisibility(View.GONE);
			}

			if (newFocus != null) {

				// 将气泡的位置设定为被点击的覆盖物的位置
				MapView.LayoutParams geoLP = (MapView.LayoutParams) popView.getLayoutParams();
				// Copy of the item's point in microdegrees, stored in the popup's layout params so
				// updateViewLayout below repositions it.
				GeoPoint geoPoint = new GeoPoint(newFocus.getPoint().getLatitudeE6(),
						newFocus.getPoint().getLongitudeE6());
				geoLP.point = geoPoint;
				TextView pahtName = (TextView) popView.findViewById(R.id.buspath_name);
				TextView pathContent = (TextView) popView.findViewById(R.id.buspath_content);
				pahtName.setText(newFocus.getTitle());
				String snippet = newFocus.getSnippet();
				// Snippet '3#1001' gives time '3' and stopid '1001'; an empty count, as in
				// '#1001', gives time ''.
				String time = snippet.split("#")[0];
				String stopid = snippet.split("#")[1];

				// Also updates the header name, so taps and arrow presses show the same stop.
				pathName.setText(newFocus.getTitle());
				try {
					// A count of '99' is shown as no data; any other value, including an empty
					// one, goes into the 'arrives after N stops' text.
					if (time.equals("99")) {
						pathContent.setText("暂无数据");
					} else {
						pathContent.setText("下车辆" + time + "站后到达此站");
					}
				} catch (Exception e) {
					e.printStackTrace();
					pathContent.setText("暂无数据");
				}
				
				// Matching by stopid rather than by item index lets arrow navigation continue from
				// the tapped stop; if no stop matches, count keeps its old value.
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
	
	/**
	 * Stop-marker overlay, the only one holding popView; null until the first load with route data
	 * and reset before each rebuild.
	 */
	DataItemizedOverlay<FlagOverlayView> mark = null;
	/**
	 * Latest line data from the background task, read for per-stop counts; null until a load
	 * succeeds.
	 */
	private BusLineListBeanInfo busLineListBeanInfo = null;
	/**
	 * Latest live vehicle data, read by addOverlays to place vehicle markers.
	 */
	private BusLineidStopidBeanInfo busLineidStopidBeanInfoAll;
	/** 实时消息 **/
	Handler NewLocationHandler = new Handler() {
		// Message 1 loads at once and message 2 is the timed refresh; each cancels any running
		// line task before starting a new one with lineid and direction.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case 1:
				// Without a saved location only the address text is refreshed; with one, the
				// location overlay is moved to it, without recentering the map.
				if(AppContext.location == null){
					if (getBusLineListBeanInfoTask!=null) {
						getBusLineListBeanInfoTask.cancel(true);
					}
					getBusLineListBeanInfoTask = new GetBusLineListBeanInfoTask(ListenerPathDetailMapActivity.this);
					getBusLineListBeanInfoTask.execute(new String[]{busLineBean.lineid,busLineBean.direction});
					getLoction();
				}else{
					if (getBusLineListBeanInfoTask!=null) {
						getBusLineListBeanInfoTask.cancel(true);
					}
					getBusLineListBeanInfoTask = new GetBusLineListBeanInfoTask(ListenerPathDetailMapActivity.this);
					getBusLineListBeanInfoTask.execute(new String[]{busLineBean.lineid,busLineBean.direction});
					String sendLocation = AppContext.location.getLatitude() + "," + AppContext.location.getLongitude();
					locationGeo = new GeoPoint((int) (AppContext.location.getLatitude() * 1e6), (int) (AppContext.location.getLongitude() * 1e6));
					locationOverlay.setLocation(AppContext.location);
					locationOverlay.setLocationGeo(locationGeo);
				}

				break;
				// 定时刷新实时数据
			case 2:
				try
				{
					// Clearing the flag for 100 ms on the main thread gives any other
					// still-polling refresh thread a chance to see false and leave its loop before
					// the flag is restored.
					isCanLoadTime = false;
					try {
						Thread.sleep(100);
						isCanLoadTime = true;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (getBusLineListBeanInfoTask!=null) {
						getBusLineListBeanInfoTask.cancel(true);
					}
					getBusLineListBeanInfoTask = new GetBusLineListBeanInfoTask(ListenerPathDetailMapActivity.this);
					getBusLineListBeanInfoTask.execute(new String[]{busLineBean.lineid,busLineBean.direction});
				}catch(NullPointerException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};
	/**
	 * Time the current 30-second wait began, set in onPostExecute.
	 */
	long currentTime = 0;
	/**
	 * Volatile because the polling thread reads it while the main thread writes it in onResume,
	 * onPause and message 2.
	 */
	volatile boolean isCanLoadTime = true;
	/**
	 * Drops references to the map, lists and tasks; onDestroy calls it after cancelling both
	 * tasks.
	 */
	private void cleanData() {
		overlay = null;
		locationGeo = null;
		announcementBeanInfo = null;
		getAnnouncementTask = null;
		getBusLineListBeanInfoTask =null ;
		routeList = null;
		routeListAlone = null;
		busLineidStopidBeanInfoAll = null;
		mMapView = null;
	}
	/**
	 * Cancels both tasks before cleanData nulls their fields and the map references.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (getAnnouncementTask!=null) {
			getAnnouncementTask.cancel(true);
		}
		if (getBusLineListBeanInfoTask!=null) {
			getBusLineListBeanInfoTask.cancel(true);
		}
		cleanData();
		System.gc();
	}
}
