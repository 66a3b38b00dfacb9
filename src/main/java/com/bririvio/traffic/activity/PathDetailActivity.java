/*
 * Shows one bus line's details: a header, an expandable list of the line's stops in the chosen
 * direction, and a map with the route, station markers, live bus markers and the user's position.
 * onCreate reads the line from the launching Intent, loads its stops from the local database and
 * builds the views. onResume posts message 1 to NewLocationHandler, which starts
 * GetBusLineListBeanInfoTask. That task rebuilds the map overlays and starts a thread that posts
 * message 2 after 30 seconds, which runs the task again, so the map refreshes in a loop while
 * isCanLoadTime stays true. Tapping a stop in the list runs GetBusLineidStopidBeanInfoTask to fill
 * that stop's child rows, and the arrow buttons and marker focus share the count index to step
 * through stops.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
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
import com.bririvio.traffic.adapter.PathDetailExAdapter;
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

/**线路信息 */
public class PathDetailActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Groups are the stops in routeListAlone; children are the bus rows for the one expanded stop,
	 * supplied by GetBusLineidStopidBeanInfoTask.
	 */
	private PathDetailExAdapter adapter = null;
	
	private BusLineBean busLineBean = null;
	
	private TextView text_start_station ,text_end_station ,text_start_time ,text_end_time ,
						text_path_name ;
	
	/**
	 * Static handle to the latest instance, assigned at the top of onCreate before super.onCreate
	 * runs.
	 */
	public static PathDetailActivity pathDetailActivity = null;
	//公告栏
	private MarqueeTextView textBroadcast ;
	//公告栏开关
	private Button butBroadcast ;
	
	private TextView path_title ;
	//地图
	private MapView mMapView = null;
	//地图全屏显示时的容器
	private RelativeLayout mapview_linear;
	//放mMapView或者线路简要信息
	private LinearLayout image_title;
	
	private LinearLayout text_arrleft_layout,text_arrright_layout ;
	//获取AppContext对象
	AppContext app = null;
	
	/**
	 * Last fix in microdegrees: degrees times 1E6, truncated to int, so a latitude of 39.908722
	 * becomes 39908722.
	 */
	private GeoPoint locationGeo ;
	
	/**
	 * When true, the next location fix updates locationOverlay and recentres the map; that fix
	 * clears the flag, so each arming gives one recentre. onResume and the location button set it
	 * back to true.
	 */
	private boolean isCanLocation = true ;
	
	/**
	 * Passed with mLocationUpdateMinTime to startListening in enableMyLocation.
	 */
	private static final float mLocationUpdateMinDistance = 10;

	/** 定位最小时间间隔 */
	private static final long mLocationUpdateMinTime = 1000;
	/**
	 * 定位数据请求监听器
	 */
	private LocationListenerProxy mLocationListener = null;
	
	/**
	 * True when setGongGao found no cached announcements; the next GetBusLineListBeanInfoTask then
	 * also fetches them and sets it back to false.
	 */
	private boolean isGonggaoLoad = false ;
	
	private Button buttonLocation;

	private TextView aright,aleft;

	private TextView textLocation ;
	
	private MyTrafficOverlay locationOverlay;
	
	private SharedPreferencesUtil sPU ;
	
	private MarqueeTextView pathName ;
	//该线路的全部站点
	private ArrayList<BusRouteBean> routeList = null ;
	//**需要显示的线路********************
	private ArrayList<BusRouteBean> routeListAlone = null ;
	//箭头移动标识
	private int count = 0 ;   
	
	private ExpandableListView expandListView ;
	
	private LinearLayout listRelative ;
	
	private RelativeLayout mapRelative ;
	
	private Button back ,button_back ;
	
	private View popView ;
	
	/**
	 * Rewritten in setData and on each group click from the clock's hour (0 to 23); falls back to
	 * 12 if parsing fails.
	 */
	int ly_time = 12 ;//当前小时
	int openTime = 5 ;//开放时间
	int endTime = 22 ;//关闭时间
	
	/**
	 * The map's own overlay list from getOverlays, so adding to or clearing it changes what the
	 * map draws; locationOverlay is put in first.
	 */
	private List<Overlay> overlay ;
	
	private boolean unNetLoad = false ;

	private boolean isDialogShowing = false ;

	private MapController mMapController ;

	/**
	 * Lets addSingleOverlay focus the start-station marker only on the first successful load, so
	 * the 30-second refreshes do not reopen the popup each time.
	 */
	private boolean isFirstCome = true ;
	
	@Override
	protected void onResume() {
		super.onResume();
		// Fetched on every resume because enableMyLocation builds a new LocationListenerProxy from
		// it after onPause stopped and dropped the old one.
		locationManager = LocationManagerProxy.getInstance(this);
		enableMyLocation();
		buttonLocation.setEnabled(true);
		// Re-arms the 30-second refresh loop that onPause stopped; the polling thread only keeps
		// running while this is true.
		isCanLoadTime = true ;
		isCanLocation = true ;
		
		// onResume also runs right after onCreate, so message 1 here is both the first load and
		// the reload after returning to the screen.
		NewLocationHandler.sendEmptyMessage(1) ;
	}
	
	private LocationListener locationListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			if (location != null) {
				// The fix is stored in AppContext.location, which NewLocationHandler and
				// GetBusLineListBeanInfoTask read to place the position marker.
				AppContext.location = (AMapLocation)location;
				locationGeo = new GeoPoint((int) (location.getLatitude() * 1E6),
						(int) (location.getLongitude() * 1E6));
				// Only the first fix after arming moves the map and the marker; later fixes just
				// refresh AppContext.location and locationGeo.
				if (isCanLocation) {
					try {

						buttonLocation.setEnabled(true);
						popView.setVisibility(View.GONE);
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

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};
	
	@Override
	protected void onPause() {
		super.onPause();
		System.out.println("onPause--------");
		// Clearing the flag makes the polling thread leave its loop without posting message 2, so
		// no reload fires while paused.
		isCanLoadTime = false ;
		disableMyLocation();
	}
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// init must run before setData and initPopUp: setData reads busLineBean and initPopUp
		// attaches to mMapView, both set in init.
		pathDetailActivity = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_path);
		
		app = (AppContext) getApplication();
		
		sPU = SharedPreferencesUtil.getInstance(this);
		
		init();
		
		setData();
		
		// popView has to exist before any overlay is built, since addOverlays hands it to the
		// station overlay and the focus listener moves it.
		initPopUp() ;

		setGongGao();
		
		setListener();

	}
	
	/**
	 * Binds the views, reads the line from the Intent, loads its stops, sets up the map and keeps
	 * only the stops of the chosen direction.
	 */
	private void init() {
		
		button_back = (Button) findViewById(R.id.button_back);

		back = (Button) findViewById(R.id.back);
		
		expandListView = (ExpandableListView) findViewById(R.id.expandablelistview_path_station);
		// A null indicator hides the default expand arrow on each group.
		expandListView.setGroupIndicator(null);
		//屏蔽分割线
		expandListView.setHeaderDividersEnabled(false);
		expandListView.setFocusable(false);
		expandListView.setClickable(false);
		
		adapter = new PathDetailExAdapter(this);
		
		text_path_name = (TextView) findViewById(R.id.text_path_name);
		text_start_station = (TextView) findViewById(R.id.text_start_station);
		text_end_station = (TextView) findViewById(R.id.text_end_station);
		text_start_time = (TextView) findViewById(R.id.text_start_time);
		text_end_time = (TextView) findViewById(R.id.text_end_time);
		
		mapview_linear = (RelativeLayout) findViewById(R.id.mapview_linear);
		//图片或者mMapView
		image_title = (LinearLayout) findViewById(R.id.image_title);
		
		aright = (TextView) findViewById(R.id.text_arrright);
		
		aleft = (TextView) findViewById(R.id.text_arrleft);
		
		text_arrleft_layout = (LinearLayout) findViewById(R.id.text_arrleft_layout);
		text_arrright_layout = (LinearLayout) findViewById(R.id.text_arrright_layout);
		
		pathName = (MarqueeTextView) findViewById(R.id.text_pathname);
		
		path_title = (TextView) findViewById(R.id.path_title);
		
		routeListAlone = new ArrayList<BusRouteBean>();
		
		// 获取传递过来的BusLineBean
		Intent in = getIntent() ;
		
		// The launching Intent must carry a serializable BusLineBean under this key; an Intent
		// with no extras makes this line throw.
		busLineBean = (BusLineBean) in.getExtras().getSerializable("BusLineBean");
		
		// routeList holds the line's stops for both directions; the loop below keeps the ones
		// matching busLineBean.direction.
		routeList = DBUtil.getBusRouteByLineid(this,busLineBean.lineid) ;
		
		Log.i("lineid", "lineid=" + busLineBean.lineid);
		Log.i("lineid", "routeList size=" + routeList.size());
				
		mMapView = (MapView) findViewById(R.id.traffic_mapview);
		
		overlay = mMapView.getOverlays();
		
		mMapController = mMapView.getController();
		// Starts at the saved coordinates, zoom 11, before any location fix arrives.
		mMapController.setCenter(new GeoPoint(sPU.getLat(),sPU.getLong()));
		mMapController.setZoom(11);

		locationOverlay = new MyTrafficOverlay(this);
		// The position layer is first in the list; onPostExecute clears the list and adds it back
		// before the route layers.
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
		
		//筛选出与当前方向(上下行)一致的站点
		for (int i = 0; i < routeList.size(); i++) {
			
			// Keeps database order, so index 0 is the start station and the last index the end
			// station; a line with 20 stored stops, 10 per direction, gives 10 here.
			if (routeList.get(i).direction.equals(busLineBean.direction)) {

				routeListAlone.add(routeList.get(i));
			} 
		}
		
		//显示公交站名
		if (!routeListAlone.isEmpty() && !TextUtils.isEmpty(routeListAlone.get(0).name)) {
			
			pathName.setText(routeListAlone.get(0).name);
		}

		// A view can have only one parent, so both containers are emptied before mMapView is
		// placed in image_title; the map touch listener and back button move it between them
		// again.
		image_title.removeAllViews();
		mapview_linear.removeAllViews();
		//添加地图
		image_title.addView(mMapView);
	}
	
	
	private void setData() {
		
		try {
			// "HH" yields a two-digit hour, so "08" parses to 8.
			SimpleDateFormat sdf = new SimpleDateFormat("HH");
			String ly_times = sdf.format(new Date()) ;
			ly_time = Integer.parseInt(ly_times) ;//当前小时
		} catch (NumberFormatException e) {
			e.printStackTrace();
			ly_time = 12 ;
		}
		
		
		path_title.setText("线路详情");

		text_path_name.setText(busLineBean.name);
		//开始站
		text_start_station.setText(busLineBean.from);
		//结束站
		text_end_station.setText(busLineBean.to);
		//开始时间
		text_start_time.setText(busLineBean.opentime);
		//结束时间
		text_end_time.setText(busLineBean.endtime);
	}
	//公告栏显示
	private void setGongGao() {
		
		// Uses announcements already cached in AppContext; when none are cached, isGonggaoLoad
		// makes the next line-list load fetch them instead.
		if (AppContext.announcementBeanInfo != null) {
			if (AppContext.announcementBeanInfo.data != null) {

				StringBuffer sb = new StringBuffer();

				for (int i = 0; i < AppContext.announcementBeanInfo.data
						.size(); i++) {
					// Each title is followed by four spaces, so titles A and B scroll as "A    B
					// ".
					sb.append(AppContext.announcementBeanInfo.data
							.get(i).title + "    ");
				}

				textBroadcast.setText(sb.toString());

				// AppContext.isShow is the shared marquee visibility setting that the broadcast
				// button toggles.
				if (AppContext.isShow) {
					Animation animation = AnimationUtils.loadAnimation(
							this, R.anim.visible_broadcast_anima);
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
		
		aright.setOnClickListener(this);
		aleft.setOnClickListener(this);
		pathName.setOnClickListener(this);
		buttonLocation.setOnClickListener(this);
		butBroadcast.setOnClickListener(this);
		button_back.setOnClickListener(this);
		
		// The adapter is attached before its group data is set.
		expandListView.setAdapter(adapter);
		
		adapter.setGroupData(routeListAlone);
		
		expandListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				
				System.out.println("groupPosition-----" + groupPosition);
				
				// Drops the previous stop's bus rows and records the pressed group before any new
				// fetch starts.
				adapter.setChildData(null);
				adapter.setPressPosition(groupPosition);
				
				try {
					SimpleDateFormat sdf = new SimpleDateFormat("HH");
					String ly_times = sdf.format(new Date()) ;
					ly_time = Integer.parseInt(ly_times) ;//当前小时
				} catch (NumberFormatException e) {
					e.printStackTrace();
					ly_time = 12 ;
				}
				
				//未展开时加载该站的公交车信息
				if (!expandListView.isGroupExpanded(groupPosition)) {
					
					// Runs only for a collapsed group; a request still running for another stop is
					// cancelled and the old result field is cleared before the new request starts.
					if (getBusLineidStopidBeanInfoTask != null) {
						
						getBusLineidStopidBeanInfoTask.cancel(true);
					}
					
					busLineidStopidBeanInfo = null ;
					
					getBusLineidStopidBeanInfoTask = new GetBusLineidStopidBeanInfoTask(PathDetailActivity.this);
					
					// Parameter order is read by index in doInBackground: line id, stop id,
					// direction, then the group position as a string.
					getBusLineidStopidBeanInfoTask.execute(
							
							busLineBean.lineid ,
							routeListAlone.get(groupPosition).stopid ,
							busLineBean.direction ,
							groupPosition + "");
				}
				
				// Returning false lets the list apply its own expand or collapse toggle, so
				// tapping an open group just collapses it with no fetch.
				return false;
			}
		});
		
		mMapView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				// Reacts only on ACTION_UP and returns false, so the map still gets its own pan
				// and zoom touches.
				if (MotionEvent.ACTION_UP == event.getAction()) {
					
					try {
						// Only when the map page is hidden: the map moves into the full-screen
						// container, the back button appears and the list page rotates out.
						if (mapRelative.getVisibility() != View.VISIBLE) {
							
							image_title.removeAllViews();
						
							mapview_linear.removeAllViews();
							mapview_linear.addView(mMapView);
							back.setVisibility(View.VISIBLE);		
							path_title.setText(busLineBean.name);
							
							Transition3d.executeRotation(listRelative, mapRelative, false, null);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				return false;
			}
		});

		// Reverses the touch listener: the map goes back into the header container, the title is
		// reset and the map page rotates out.
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				try {
					image_title.removeAllViews();
				
					mapview_linear.removeAllViews();
					image_title.addView(mMapView);
					path_title.setText("线路详情");
					Transition3d.executeRotation(mapRelative, listRelative, true, null);
					back.setVisibility(View.GONE);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});	
		
		// The wider layouts forward taps to the arrow TextViews, so onClick handles both.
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
	

	
	//获取当前位置位置
	protected void getLoction() {
	
		// The text comes from the saved "dizhi" preference, not from the live fix.
		textLocation.setText(sPU.getString("dizhi"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.button_back:
			
			finish() ;
			
			break;

		case R.id.text_map_broadcast:

			Intent in = new Intent(PathDetailActivity.this,
					AnnouncementActivity.class);
			startActivity(in);
			
			break;
			
		case R.id.button_map_broadcast:
			
			// Toggles the shared AppContext.isShow flag and animates the marquee in or out to
			// match.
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
			
			// Stays disabled until the next fix reaches the location listener, which enables it
			// again.
			buttonLocation.setEnabled(false);
			isCanLocation = true;
			// enableMyLocation does nothing while a listener exists, so the old one is stopped
			// first to force a fresh start.
			disableMyLocation();
			enableMyLocation();
			textLocation.setText(sPU.getString("dizhi"));

			getLoction();
			
			break;
		// The left arrow moves count toward the end station. With 5 stops, count 3 becomes 4; at 4
		// the test 4 < 4 fails and the end-station dialog shows.
		case R.id.text_arrleft:
			
			if (popView != null) {
				
				popView.setVisibility(View.GONE);
			}
			
			if (count >= 0 && count < routeListAlone.size() - 1) {
				
				count++;
							
				// If the stop has no name, count still advances but the label and marker focus
				// stay as they were.
				if (!TextUtils.isEmpty(routeListAlone.get(count).name)) {
					
					pathName.setText(routeListAlone.get(count).name);
					
					System.out.println("count++-----" + count);
						
					// mark stays null until the first line-list load has built the station
					// overlay.
					if (mark!=null) {
						mark.onTap(count);
					}
					
				} 
			} else {
				showOnlyButtonDailog("已经是终点站");
				System.out.println("end ---------------");
			}
			
			break;
		case R.id.text_arrright:
			if (popView != null) {
				
				popView.setVisibility(View.GONE);
			}
			
			// The right arrow moves count toward the start station: count 1 becomes 0, and at 0
			// the start-station dialog shows.
			if (count > 0 && count < routeListAlone.size()) {
				
				count--;
								
				if (!TextUtils.isEmpty(routeListAlone.get(count).name)) {
					
					pathName.setText(routeListAlone.get(count).name);
					
					System.out.println("count-----" + count);
						
					if (mark!=null) {
						mark.onTap(count);
					}
					
				}
			} else {
				System.out.println("start---------------");
				showOnlyButtonDailog("已经是始发站");
			}
			
			break;

		default:
			break;
		}
	}
	
	/**
	 * Station overlay built by addOverlays; it gets one item per stop in routeListAlone order,
	 * which is what lets count be passed to onTap as an item index.
	 */
	DataItemizedOverlay<FlagOverlayView> mark = null;
	
	/**
	 * Filled in the background by GetBusLineListBeanInfoTask; its lineidKey entries pair a stopid
	 * with a stopnum that both overlay builders look up.
	 */
	private BusLineListBeanInfo busLineListBeanInfo = null ;
	//加载起始站或终点站图层
	private void addSingleOverlay(BusRouteBean bus,int marker_flag) {
		
		// Builds a one-item overlay with the given drawable for a single station, kept separate
		// from the station overlay in the field mark.
		Drawable marker = getResources().getDrawable(marker_flag);
		
		DataItemizedOverlay<FlagOverlayView> mark = null ;
		
		OverlayItem overlayitem = null ;
		
		int i = 0 ;
		String time = "" ;
	
		try {
			// Linear search by stopid, first match wins; with no match, or with no data loaded
			// (NullPointerException caught), time stays "".
			for (int j = 0; j < busLineListBeanInfo.data.lineidKey.size(); j++) {
	
				if (busLineListBeanInfo.data.lineidKey.get(j).stopid.equals(bus.stopid)) {
	
					time = busLineListBeanInfo.data.lineidKey.get(j).stopnum ;
					break ;
				} 
			}
		} catch (NullPointerException e) {
			
			e.printStackTrace();
		}

		if (i == 0) {
			// 构建一个管理类DataItemizedOverlay
			mark = new DataItemizedOverlay<FlagOverlayView>(marker, this);
			mark.setOnFocusChangeListener(new ItemizedOverlayListener());
		}
		
		try {
			// 初始OverlayItem数据并添加到图层DataItemizedOverlay中
			int Lat = (int) (Double.parseDouble(bus.latitude) * 1E6); // 纬度
			int Lon = (int) (Double.parseDouble(bus.longitude) * 1E6); // 经度

			GeoPoint gp = new GeoPoint(Lat, Lon);

			// 标题 内容
			overlayitem = new OverlayItem(gp, bus.name, time+"#"+bus.stopid);
			mark.addOverlay(overlayitem);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} 

		// 将DataItemizedOverlay对象加入mapView中
		if (mark.size() > 0) {
			overlay.add(mark);
			// Focusing the start marker once calls ItemizedOverlayListener, which opens the popup
			// at the start station.
			if (isFirstCome) {
				if (marker_flag== R.drawable.map_stat_location) {
					isFirstCome = false ;
					mark.setFocus(overlayitem);
				}
			}
		}
	}
	
	//加载气泡
	private void initPopUp() {
		
		// The icon is loaded only to size the popup's offset.
		Drawable marker = getResources().getDrawable(R.drawable.image_busstationico);
		// 添加弹出气泡
		popView = MapView.inflate(PathDetailActivity.this,
				R.layout.pop_buspath_view, null);

		// 底部居中
		MapView.LayoutParams paramsMap = new MapView.LayoutParams(
				MapView.LayoutParams.WRAP_CONTENT,
				MapView.LayoutParams.WRAP_CONTENT, null,
				MapView.LayoutParams.BOTTOM_CENTER);

		// Shifts the popup right by 1.5 icon widths and up by one icon height: a 20 by 24 pixel
		// icon gives x + 30 and y − 24. The anchor point is null here and is set later by the
		// focus listener.
		paramsMap.x = (int) (paramsMap.x + marker.getIntrinsicWidth()*1.5);
		paramsMap.y = paramsMap.y - marker.getIntrinsicHeight();

		mMapView.addView(popView, paramsMap);

		// Hidden until a station marker gains focus.
		popView.setVisibility(View.GONE);
	}
	
	/**
	 * Bus data for the stop whose group was tapped, written by GetBusLineidStopidBeanInfoTask.
	 */
	private BusLineidStopidBeanInfo busLineidStopidBeanInfo = null ; 
	
	/**
	 * Every bus on the line in this direction, fetched with an empty stop id by
	 * GetBusLineListBeanInfoTask and drawn as bus markers.
	 */
	private BusLineidStopidBeanInfo busLineidStopidBeanInfoAll = null ;
	//加载公交路线、公交站、公交车图层
	private void addOverlays(ArrayList<BusRouteBean> busList) {

		// 主要是画线，构建一个管理类LineItemizedOverlay，并设置画笔风格
		LineItemizedOverlay lineOverlay = new LineItemizedOverlay();
		// Builds three layers from busList: a polyline through the stops, the station markers in
		// mark and the bus markers, added to the map in that order.
		lineOverlay.setPaintSize(10.0f);
		lineOverlay.setPaintColor(0x04);
		DataItemizedOverlay<FlagOverlayView> busMarkerOverLay = null ;
		// 主要是画针，构建一个管理类DataItemizedOverlay
		Drawable marker = getResources().getDrawable(R.drawable.image_busstationico);
		Drawable busMarker = getResources().getDrawable(R.drawable.image_mapredpoint);

		// 开始循环画点 和 画线
		for (int i = 0; i < busList.size(); i++) {
			GeoPoint point = new GeoPoint(
					(int) (Double.parseDouble(busList.get(i).latitude) * 1E6),
					(int) (Double.parseDouble(busList.get(i).longitude) * 1E6));

			// Points are added in list order, so the polyline follows the stops from start to end.
			lineOverlay.addLinePoint(point);
			
			BusRouteBean bus = busList.get(i);
			
			int j = 0 ;
			String time = "" ;
		
			try {
				for (j = 0; j < busLineListBeanInfo.data.lineidKey.size(); j++) {
		
					if (busLineListBeanInfo.data.lineidKey.get(j).stopid.equals(bus.stopid)) {
		
						time = busLineListBeanInfo.data.lineidKey.get(j).stopnum ;
						break;
					}
				}
			} catch (NullPointerException e) {
				
				e.printStackTrace();
			}

			// mark is the field, so it is reused if it already exists; onPostExecute nulls it
			// before each call so each refresh gets a fresh overlay.
			if (mark == null) {
				// 构建一个管理类DataItemizedOverlay
				mark = new DataItemizedOverlay<FlagOverlayView>(marker, this);
				
				// Only this station overlay carries the popup; the start and end overlays from
				// addSingleOverlay do not.
				mark.setPopView(popView);
				
				mark.setOnFocusChangeListener(new ItemizedOverlayListener());
			}
			
			try {
				// 初始OverlayItem数据并添加到图层DataItemizedOverlay中
				int Lat = (int) (Double.parseDouble(bus.latitude) * 1E6); // 纬度
				int Lon = (int) (Double.parseDouble(bus.longitude) * 1E6); // 经度

				GeoPoint gp = new GeoPoint(Lat, Lon);

				// 标题 内容
				OverlayItem overlayitem = new OverlayItem(gp, bus.name, time+"#"+bus.stopid);
				mark.addOverlay(overlayitem);
			} catch (NumberFormatException e) {
				
				e.printStackTrace();
			}
		}

		try {
			// If the all-buses fetch failed and the field is null, the NullPointerException is
			// caught and no bus markers are drawn.
			for (int i = 0; i < busLineidStopidBeanInfoAll.data.size(); i++) {

				BusLineidStopidBean bus = busLineidStopidBeanInfoAll.data.get(i);

				if (busMarkerOverLay == null) {
					// 构建一个管理类DataItemizedOverlay
					busMarkerOverLay = new DataItemizedOverlay<FlagOverlayView>(
							busMarker, this);
				}

				try {

					// 初始OverlayItem数据并添加到图层DataItemizedOverlay中
					int Lat = (int) (Double.parseDouble(bus.latitude) * 1E6); // 纬度
					int Lon = (int) (Double.parseDouble(bus.longitude) * 1E6); // 经度

					GeoPoint gp = new GeoPoint(Lat, Lon);

					// 标题 内容
					OverlayItem overlayitem = new OverlayItem(gp, bus.updown,
							bus.stopnum);
					busMarkerOverLay.addOverlay(overlayitem);
				} catch (NumberFormatException e) {
					
					e.printStackTrace();
				} 
			}
		} catch (NullPointerException e) {
			
			e.printStackTrace();
		} catch (Exception e) {
			
			e.printStackTrace();
		}

		// Empty marker overlays are left out; the polyline layer is always added.
		overlay.add(lineOverlay);

		// 将DataItemizedOverlay对象加入mapView中
		if (mark != null && mark.size() > 0) {
			overlay.add(mark);
		}

		// 将DataItemizedOverlay对象加入mapView中
		if (busMarkerOverLay != null && busMarkerOverLay.size() > 0) {
			overlay.add(busMarkerOverLay);
		}
	}

	
	/**
	 * 启用定位监听器
	 */
	public boolean enableMyLocation() {
		// Returns true when a listener is already running; otherwise returns what startListening
		// reports.
		boolean result = true;
		if (mLocationListener == null) {
			mLocationListener = new LocationListenerProxy(locationManager);
			result = mLocationListener.startListening(this.locationListener,
					mLocationUpdateMinTime, mLocationUpdateMinDistance);
		}
		return result;
	}
	
	private LocationManagerProxy locationManager = null;
	
	/**
	 * 禁止定位监听器
	 */
	public void disableMyLocation() {
		if (mLocationListener != null) {
			mLocationListener.stopListening();
		}
		// Dropping the reference lets the next enableMyLocation create and start a new listener.
		mLocationListener = null;
	}
	/**
	 * 清理数据
	 */
	private void cleanData() {
		
		// Runs from onDestroy after the tasks are cancelled.
		overlay = null ;
		
		locationGeo = null ; 
		
		announcementBeanInfo = null ;
		getAnnouncementTask = null ;
		getBusLineListBeanInfoTask = null ;
		getBusLineidStopidBeanInfoTask = null ;
		routeList = null ;
		routeListAlone = null ;
		busLineidStopidBeanInfo = null ;
		busLineidStopidBeanInfoAll = null ;
		mMapView = null ;
	}
	
	@Override
	protected void onDestroy() {
		// Tasks are cancelled before cleanData nulls the fields they use.
		super.onDestroy();
		
		if (getAnnouncementTask != null) {
			getAnnouncementTask.cancel(true) ;
		}
		
		if (getBusLineListBeanInfoTask != null) {
			getBusLineListBeanInfoTask.cancel(true) ;
		}
		
		if (getBusLineidStopidBeanInfoTask != null) {
			getBusLineidStopidBeanInfoTask.cancel(true) ;
		}
		
		cleanData() ;
		
		System.gc() ;
	}

	GetBusLineidStopidBeanInfoTask getBusLineidStopidBeanInfoTask;

	/**
	 * Fetches the buses for one stop and expands that stop's group with them, collapsing every
	 * other group; null or empty data shows a dialog instead.
	 */
	class GetBusLineidStopidBeanInfoTask extends
			LanbeliaAsyncTask<String, String, BusLineidStopidBeanInfo> {

		/**
		 * Group position to expand, parsed from the fourth parameter.
		 */
		int pos = 0;

		public GetBusLineidStopidBeanInfoTask(Activity activity) {
			super(activity, null, true, true, true, "正在加载...");
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected BusLineidStopidBeanInfo doInBackground(String... params) {

			try {
				// Writes the outer field as well as returning it.
				busLineidStopidBeanInfo = netLib.getBusLineidStopidBeanInfo(
						params[0], params[1], params[2]);
				
				// If the fetch throws, this parse is skipped, but the result field was already
				// nulled before the task started, so onPostExecute takes the no-data path.
				pos = Integer.parseInt(params[3]) ;
			} catch (Exception e) {
				
				e.printStackTrace();
			}
			
			return busLineidStopidBeanInfo;
		}

		@Override
		protected void onPostExecute(BusLineidStopidBeanInfo result) {

			super.onPostExecute(result);

			// Clears the reference so the next group click sees no task running.
			getBusLineidStopidBeanInfoTask = null;

			if (result != null) {
				if (result.data != null) {
					if (result.data.size() == 0) {

						showOnlyButtonDailog("暂无数据");

					} else {

						// 展开选中的站点并收起其他站点
						adapter.setChildData(result.data);
						// Expands the chosen group and then collapses every other one, so only one
						// stop is open at a time.
						expandListView.expandGroup(pos);

						for (int i = 0;i < routeListAlone.size(); i++) {
							
							if (pos != i) {
								
								expandListView.collapseGroup(i);
							}
						}
					}

				} else {
					showOnlyButtonDailog("暂无数据");

					adapter.setChildData(null);

					for (int i = 0;i < routeListAlone.size(); i++) {
						
						expandListView.collapseGroup(i);
					}

				}
			} else {
				showOnlyButtonDailog("暂无数据");

				adapter.setChildData(null);

				for (int i = 0; i < routeListAlone.size(); i++) {
					
					expandListView.collapseGroup(i);
				}
			}
		}
	}

	GetAnnouncementTask getAnnouncementTask;

	/**
	 * Fetches announcements and fills the marquee; a non-empty result is also cached in AppContext
	 * for other screens.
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

				announcementBeanInfo = netLib.getAnnouncementBeanInfo("3",
						"0", "10");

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

			getAnnouncementTask = null;

			if (result != null && result.data != null) {

				if (result.data.size() != 0) {

					AppContext.announcementBeanInfo = result;

					StringBuffer sb = new StringBuffer();

					for (int i = 0; i < result.data.size(); i++) {
						sb.append(result.data.get(i).title + "    ");
					}

					textBroadcast.setText(sb.toString());

					if (AppContext.isShow) {
						Animation animation = AnimationUtils
								.loadAnimation(PathDetailActivity.this,
										R.anim.visible_broadcast_anima);
						textBroadcast.setAnimation(animation);
						textBroadcast.setVisibility(View.VISIBLE);
					}
				} else {
					
					textBroadcast.setText("暂无公告");
					
					if (AppContext.isShow) {
						Animation animation = AnimationUtils
								.loadAnimation(PathDetailActivity.this,
										R.anim.visible_broadcast_anima);
						textBroadcast.setAnimation(animation);
						textBroadcast.setVisibility(View.VISIBLE);
					}
				}
			} else {

				textBroadcast.setText("暂无公告");
				
				if (AppContext.isShow) {
					Animation animation = AnimationUtils
							.loadAnimation(PathDetailActivity.this,
									R.anim.visible_broadcast_anima);
					textBroadcast.setAnimation(animation);
					textBroadcast.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Hides the popup on each focus change, then, for a new focus, moves the popup to that marker,
	 * fills its title and stop count, and syncs count to that stop.
	 */
	class ItemizedOverlayListener implements
			ItemizedOverlay.OnFocusChangeListener {

		public void onFocusChanged(ItemizedOverlay overlay,
				OverlayItem newFocus) {

			if (popView != null) {
				popView.setVisibility(View.GONE);
			}

			if (newFocus != null) {

				// The layout params set up in initPopUp; giving them the marker's point makes the
				// popup follow the focused marker.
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
				
				String time = "" ;
				
				String snippet = newFocus.getSnippet() ;
				
				// "3#1001" splits into "3" and "1001"; "#1001", written when no stop count was
				// found, gives "" and "1001".
				time = snippet.split("#")[0];
				String stopid = snippet.split("#")[1];
				
				pathName.setText(newFocus.getTitle());
				
				try {
					// A time of "99" shows the no-data text; any other value is shown as the
					// number of stops before the next bus.
					if (time.equals("99")) {
						
						pathContent.setText("暂无数据");
					} else {
						pathContent.setText("下辆车" + time + "站后到达此站");
					}
				} catch (Exception e) {
					e.printStackTrace();
					
					pathContent.setText("暂无数据");
				}
				
				// Points count at the tapped stop, so the arrow buttons continue from the marker
				// the user chose.
				for (int i = 0; i < routeListAlone.size(); i++) {
					
					if (routeListAlone.get(i).stopid.equals(stopid)) {
						count = i ;
						break ;
					}
				}
				
				try {
					// updateViewLayout applies the new point so the popup is redrawn at the
					// marker.
					mMapView.updateViewLayout(popView, geoLP);
					popView.setVisibility(View.VISIBLE);
					
					mMapController.animateTo(geoLP.point);
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			}
		}
	}

	GetBusLineListBeanInfoTask getBusLineListBeanInfoTask;

	/**
	 * Loads stop counts and live bus positions for the line, plus announcements when isGonggaoLoad
	 * is set. It then rebuilds all map layers and starts the 30-second timer that loads it again.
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

				busLineListBeanInfo = netLib.getBusLineListBeanInfo(params[0]);

				// An empty stop id asks for every bus on the line in the given direction.
				busLineidStopidBeanInfoAll = netLib.getBusLineidStopidBeanInfo(params[0], "", params[1]);
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				// Announcements are only fetched here when setGongGao found none cached.
				if (isGonggaoLoad) {

					announcementBeanInfo = netLib.getAnnouncementBeanInfo("3",
							"0", "10");
				}
			} catch (HttpException e) {
				e.printStackTrace();
			} catch (IOException e) {
				errorStr = "网络连接失败";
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

			if (isGonggaoLoad) {

				try {
					if (announcementBeanInfo != null
							&& announcementBeanInfo.data != null) {

						if (announcementBeanInfo.data.size() != 0) {

							AppContext.announcementBeanInfo = announcementBeanInfo;

							StringBuffer sb = new StringBuffer();

							for (int i = 0; i < announcementBeanInfo.data
									.size(); i++) {
								sb.append(announcementBeanInfo.data.get(i).title
										+ "    ");
							}

							textBroadcast.setText(sb.toString());

							if (AppContext.isShow) {
								Animation animation = AnimationUtils
										.loadAnimation(PathDetailActivity.this,
												R.anim.visible_broadcast_anima);
								textBroadcast.setAnimation(animation);
								textBroadcast.setVisibility(View.VISIBLE);
							}
						} else {

							textBroadcast.setText("暂无公告");

							if (AppContext.isShow) {
								Animation animation = AnimationUtils
										.loadAnimation(PathDetailActivity.this,
												R.anim.visible_broadcast_anima);
								textBroadcast.setAnimation(animation);
								textBroadcast.setVisibility(View.VISIBLE);
							}
						}
					} else {
						textBroadcast.setText("暂无公告");

						if (AppContext.isShow) {
							Animation animation = AnimationUtils.loadAnimation(
									PathDetailActivity.this,
									R.anim.visible_broadcast_anima);
							textBroadcast.setAnimation(animation);
							textBroadcast.setVisibility(View.VISIBLE);
						}
					}
				} catch (Exception e) {

					textBroadcast.setText("暂无公告");

					if (AppContext.isShow) {
						Animation animation = AnimationUtils.loadAnimation(
								PathDetailActivity.this,
								R.anim.visible_broadcast_anima);
						textBroadcast.setAnimation(animation);
						textBroadcast.setVisibility(View.VISIBLE);
					}

					e.printStackTrace();
				}

				isGonggaoLoad = false;
			}

			if (result != null && result.data != null
					&& routeListAlone != null) {

				try {
					// Clears every layer, puts the position layer back and resets mark, so each
					// refresh replaces the route markers instead of stacking new ones on top.
					overlay.clear();

					overlay.add(locationOverlay);

					mark = null;

					// AppContext.location is null before any fix; the exception is caught and the
					// route layers are still built.
					locationOverlay.setLocation(AppContext.location);
					locationGeo = new GeoPoint((int) (AppContext.location.getLatitude()*1E6), (int) (AppContext.location.getLongitude()*1E6));
					locationOverlay.setLocationGeo(locationGeo);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// 加载公交路线
				addOverlays(routeListAlone);

				// A line without stored stops in this direction has no end or start station.
				if (!routeListAlone.isEmpty()) {
					// 构造终点站信息
					addSingleOverlay(routeListAlone.get(routeListAlone.size() - 1),
							R.drawable.map_end_location);

					// 构造起点站信息
					addSingleOverlay(routeListAlone.get(0),R.drawable.map_stat_location);
				}
			}

			// Starting time for the polling thread below.
			currentTime = System.currentTimeMillis();

			// 30秒后重新加载线路数据
			new Thread() {

				public void run() {

					// Loops while isCanLoadTime holds; once 30000 ms have passed it posts message
					// 2 and exits. onPause clears the flag to end the loop without posting.
					while (isCanLoadTime) {

						if ((System.currentTimeMillis() - currentTime) >= 30000) {

							NewLocationHandler.sendEmptyMessage(2);
							interrupt();
							break;
						}
					}

				};

			}.start();

			// Cleared last, after the timer thread has been started.
			getBusLineListBeanInfoTask = null;
		}
	}

	/**
	 * Created on the main thread, so messages posted from the polling thread are handled there and
	 * may touch views.
	 */
	Handler NewLocationHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 1:

				// Both branches start the line-list task; only when a fix is known does it also
				// move the position marker.
				if (AppContext.location == null) {

					if (getBusLineListBeanInfoTask != null) {

						getBusLineListBeanInfoTask.cancel(true);
					}

					getBusLineListBeanInfoTask = new GetBusLineListBeanInfoTask(
							PathDetailActivity.this);

					getBusLineListBeanInfoTask.execute(busLineBean.lineid,
							busLineBean.direction);

					getLoction();
				} else {

					if (getBusLineListBeanInfoTask != null) {

						getBusLineListBeanInfoTask.cancel(true);
					}

					getBusLineListBeanInfoTask = new GetBusLineListBeanInfoTask(
							PathDetailActivity.this);

					getBusLineListBeanInfoTask.execute(busLineBean.lineid,
							busLineBean.direction);

					locationGeo = new GeoPoint(
							(int) (AppContext.location.getLatitude() * 1E6),
							(int) (AppContext.location.getLongitude() * 1E6));
					locationOverlay.setLocation(AppContext.location);
					locationOverlay.setLocationGeo(locationGeo);
				}

				break;

			case 2:

				try {
					// While the flag is false during the 100 ms sleep, any polling thread still in
					// its loop exits; it is then set back to true so the next load's timer can
					// run.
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
							PathDetailActivity.this);

					getBusLineListBeanInfoTask.execute(busLineBean.lineid,
							busLineBean.direction);
				} catch (NullPointerException e) {
					e.printStackTrace();
				}

				break;

			default:
				break;
			}
		}
	};

	/**
	 * Written on the main thread in onPostExecute and read by the polling thread.
	 */
	long currentTime = 0;

	/**
	 * volatile so that writes from the main thread in onPause, onResume and message 2 become
	 * visible to the polling thread.
	 */
	volatile boolean isCanLoadTime = true;

	/**
	 * Announcements fetched by the background tasks before onPostExecute shows them.
	 */
	private AnnouncementBeanInfo announcementBeanInfo = null;

}
