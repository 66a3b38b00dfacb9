/*
 * Shows taxis near the user as map markers and as rows of a pull-to-refresh list, and flips
 * between the two views. A location fix, or a fix already cached in AppContext, sets locationGeo
 * and posts message 0 to NewLocationHandler. The handler starts a GetTaxiNearbyTask, whose
 * onPostExecute appends the cars to mapList and calls showMapItem. showMapItem builds one marker
 * overlay per status and hands the same car order to the list adapter. Tapping a marker or a row
 * goes through ItemizedOverlayListener, which fills the floating popView. Only one request is kept
 * in getTaxiNearbyTask, and every starter cancels the old one before replacing it.
 */
package com.bririvio.traffic.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.mapapi.location.LocationManagerProxy;
import com.lanbelia.network.LanbeliaAsyncTask;
import com.lanbelia.network.LanbeliaNetLib;
import com.lanbelia.overlay.LocationListenerProxy;
import com.lanbelia.utils.CalculateDisByLonAndLat;
import com.lanbelia.utils.Log;
import com.lanbelia.utils.SharedPreferencesUtil;
import com.lanbelia.utils.Transition3d;
import com.lanbelia.view.pullrefreshview.PullToRefreshBase;
import com.lanbelia.view.pullrefreshview.PullToRefreshListView;
import com.bririvio.personal.BririVioAppConfig;
import com.bririvio.personal.NullPersonCenterActivity;
import com.bririvio.personal.activity.LoginUI;
import com.bririvio.personal.server.GetNewsBoxServer;
import com.bririvio.personal.widget.HaveNewsImageView;
import com.bririvio.traffic.AppContext;
import com.bririvio.traffic.R;
import com.bririvio.traffic.adapter.TabTaxiAdapter;
import com.bririvio.traffic.bean.AnnouncementBeanInfo;
import com.bririvio.traffic.bean.CarBean;
import com.bririvio.traffic.bean.CarBeanInfo;
import com.bririvio.traffic.utils.UMengUtil;
import com.bririvio.traffic.view.BottomActionBar;
import com.bririvio.traffic.view.MarqueeTextView;
import com.mapbar.android.maps.GeoPoint;
import com.mapbar.android.maps.ItemizedOverlay;
import com.mapbar.android.maps.MapController;
import com.mapbar.android.maps.MapView;
import com.mapbar.android.maps.Overlay;
import com.mapbar.android.maps.OverlayItem;
import com.mapbar.android.maps.Projection;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpException;
import org.json.JSONException;

/**
 * Tab page for taxis; it overrides onTabClick and showOnlyButtonDailog from the tab base and
 * handles all of its own view clicks in onClick.
 */
public class TabTaxiActivity extends TabBaseActivity implements View.OnClickListener {
	private MarqueeTextView textBroadcast;
	private Button butBroadcast;
	private TextView textLocation;
	private Button buttonLocation;
	private ImageView changeImage;
	private PullToRefreshListView pullToRefreshListView;
	private RelativeLayout mapRelative;
	private MyOverlay myOverlay;
	private RelativeLayout listRelative;
	private MapView mMapView = null;
	private MapController mMapController;
	private View popView;
	public BottomActionBar mBottomActionBar;
	/**
	 * True while the map face is showing; the change button and a list row click both flip it,
	 * along with the changeImage icon.
	 */
	private boolean isChecked = true;
	private ListView listView;
	/**
	 * Cars with status "1", "2" or "3" and coordinates that parse, in the same order as the items
	 * of overItemT, so one index finds both.
	 */
	private ArrayList<CarBean> carList = null;

	private Drawable marker;
	private Drawable marker1;
	private Drawable marker2;
	private Drawable marker3;
	/**
	 * When true, the next location fix stores the coordinates, recentres the map and reloads the
	 * cars; the fix clears it and the locate button sets it again.
	 */
	private boolean isCanLocation = true;

	private ImageView person;
	private ImageView home;
	private LinearLayout homeLinear;
	private RelativeLayout personLinear;
	private Button button_call_taxi;
	private SharedPreferencesUtil sPU ;
	private LanbeliaNetLib netLib;
	private CarBeanInfo carBeanInfo = null;
	/**
	 * All cars received since the last reset, across pages; its size is the offset a pull-up
	 * sends, so the next page is appended.
	 */
	private ArrayList<CarBean> mapList = null;
	/**
	 * Page size sent with each list request, kept as a string because every request argument is a
	 * string.
	 */
	private String getNum = "20" ;
	private boolean isCanAddCurrent = true ;
	private LinearLayout noMessage ;
	/**
	 * Tab index of this page; onCreate passes it to closeActivity and resetFocus, and onTabClick
	 * ignores clicks on it.
	 */
	public int currentPageId = 3 ;
	private LocationManagerProxy locationManager = null ;
	private LocationListenerProxy mLocationListener = null ;
	/**
	 * The request in flight, if any; each starter cancels it before replacing it, and
	 * onPostExecute sets it back to null.
	 */
	GetTaxiNearbyTask getTaxiNearbyTask = null ;
	private boolean unNetLoad = false ;
	private TabTaxiAdapter adapter ;
	private boolean isDialogShowing = false ;
	/**
	 * True when no cached announcements exist, so the next GetTaxiNearbyTask also fetches them.
	 */
	private boolean isGonggaoLoad = false ;
	private AnnouncementBeanInfo announcementBeanInfo = null ;
	private ProgressBar loading_progress ;
	private ProgressBar loading_progressSmall ;
	/**
	 * Cleared while a finger is down on the map or after a marker gains focus; the wait thread
	 * started by a drag keeps running only while this stays true.
	 */
	private boolean isHuadongCanLoad = true ;
	private com.bririvio.personal.widget.HaveNewsImageView haveNews;
	/**
	 * Map centre recorded after the map settled from a drag; it is sent as the search centre when
	 * isFromWhere is IS_FROM_CURRENT_GEO.
	 */
	private GeoPoint currentGeo = null ;
	/**
	 * The user's own position in micro-degrees; it is the first coordinate pair in every request
	 * and where MyOverlay draws the position dot.
	 */
	private GeoPoint locationGeo;
	private final int IS_FROM_LOC = 0 ;
	private final int IS_FROM_CURRENT_GEO = 1 ;
	/**
	 * Chooses whether a pull refresh searches around locationGeo (mode "2") or around currentGeo
	 * (mode "1").
	 */
	private int isFromWhere = IS_FROM_LOC ;
	/**
	 * Static handle to the most recently created instance, set before super.onCreate runs.
	 */
	public static TabTaxiActivity tabTaxiAct;

	@Override
	protected void onPause() {
		super.onPause();
		System.out.println("onPause--------");
		UMengUtil.endLastEvent();
		// Location updates stop while the page is paused; onResume starts them again.
		disableMyLocation();
		}
	@Override
	protected void onResume() {
		// Re-enables the locate button, which a press disables until a fix arrives.
		buttonLocation.setEnabled(true);
		super.onResume();
		// The manager is fetched before enableMyLocation, because the listener proxy built there
		// is given this manager.
		locationManager = LocationManagerProxy.getInstance(this);
		enableMyLocation();
		System.out.println("currentPageId ====" + currentPageId);
		// With a cached fix this recentres and reloads; without one it only refreshes the address
		// label.
		setLocationPoint();
		haveNews.setIsVisible();
	}
	@Override
	protected void onStop() {
		super.onStop();
		System.out.println("onStop----------");
	}
	/**
	 * Drops the markers, car lists, request and map references so that nothing here still points
	 * at them after destruction.
	 */
	private void cleanData(){
		marker = null ;
		marker1 = null ;
		marker2 = null ;
		marker3 = null ;
		carList = null ;
		mapList = null ;
		carBeanInfo = null ;
		getTaxiNearbyTask = null ;
		announcementBeanInfo = null ;
		mMapView = null ;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The pending request is cancelled before cleanData drops the fields it uses.
		if(getTaxiNearbyTask != null){
			getTaxiNearbyTask.cancel(true) ;
		}
		System.out.println("onDestory---------");
		// Releases the tab lock that onTabClick set when it started leaving this page.
		AppContext.isCanTurnPage = true ;
		cleanData();
		System.gc();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		tabTaxiAct = this;
		super.onCreate(savedInstanceState);
		closeActivity(currentPageId);
		setContentView(R.layout.layout_tab_taxi);
		try {
			// Analytics failures are caught so they cannot stop the page from being built.
			MobclickAgent.onEvent(this, "tabbarClickAction", "出租车");
			UMengUtil.beginEvent(this, "tabbarClickAction", "出租车");
		} catch (Exception e) {
			e.printStackTrace();
		}
		sPU = SharedPreferencesUtil.getInstance(this);
		netLib = LanbeliaNetLib.getInstance(this);
		mBottomActionBar = (BottomActionBar) findViewById(R.id.bottomactionbar_tab);
		mBottomActionBar.resetFocus(currentPageId);
		System.out.println("creat=--------------");
		// findView must run first: initPopUp needs marker and mMapView, setListener needs
		// listView, and setCurrentGeo needs mMapView.
		findView();
		initPopUp();
		setListener();
		// The last stored address is shown until a new fix updates it.
		textLocation.setText(sPU.getString("dizhi"));
		// Decides whether the first request must also fetch announcements.
		setGongGao();
		setCurrentGeo();
	}
	/**
	 * Reads the map point under pixel (left + width / 2, bottom / 2), the same formula the touch
	 * handler uses, and stores it as the current centre; locationGeo takes this value only if it
	 * is still null.
	 */
	private void setCurrentGeo(){
		Projection pj = mMapView.getProjection();
		GeoPoint gp = pj.fromPixels(mMapView.getLeft() + mMapView.getWidth() / 2, mMapView.getBottom() / 2);
		currentGeo = new GeoPoint(gp.getLatitudeE6(), gp.getLongitudeE6());
		
		if(locationGeo == null){
			locationGeo = currentGeo ;
		}
	}

	/**
	 * Binds the views, makes this activity their click listener, centres the map on the stored
	 * coordinates at zoom 12 and loads the default marker and the three status markers.
	 */
	private void findView() {
		mMapView = (MapView) findViewById(R.id.traffic_mapview);
		textLocation = (TextView) findViewById(R.id.textview_location);
		buttonLocation = (Button) findViewById(R.id.button_map_location);
		buttonLocation.setOnClickListener(this);
		changeImage = (ImageView) findViewById(R.id.button_change);
		changeImage.setOnClickListener(this);
		mapRelative = (RelativeLayout) findViewById(R.id.relative_mapview);
		listRelative = (RelativeLayout) findViewById(R.id.relative_listview);
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listview_taxi);
		person = (ImageView) findViewById(R.id.person);
		person.setOnClickListener(this);
		home = (ImageView) findViewById(R.id.home);
		home.setOnClickListener(this);
		homeLinear = (LinearLayout) findViewById(R.id.homeLinear);
		personLinear = (RelativeLayout) findViewById(R.id.personLinear);
		homeLinear.setOnClickListener(this);
		personLinear.setOnClickListener(this);
		butBroadcast = (Button) findViewById(R.id.button_map_broadcast);
		butBroadcast.setOnClickListener(this);
		textBroadcast = (MarqueeTextView) findViewById(R.id.text_map_broadcast);
		textBroadcast.setOnClickListener(this);
		button_call_taxi = (Button) findViewById(R.id.button_call_taxi);
		button_call_taxi.setOnClickListener(this);
		noMessage = (LinearLayout) findViewById(R.id.noMessage);
		loading_progress = (ProgressBar) findViewById(R.id.loading_progress);
		loading_progressSmall = (ProgressBar) findViewById(R.id.loading_progressSmall);
		
		//对地图View的控制
		mMapController = mMapView.getController();
		// Stored coordinates are micro-degree ints, as written by the location listener, so
		// GeoPoint takes them without scaling.
		locationGeo = new GeoPoint(sPU.getLat(), sPU.getLong());
		mMapController.setCenter(locationGeo);
		mMapController.setZoom(12);
		
		myOverlay = new MyOverlay(this);
		marker = getResources().getDrawable(R.drawable.taxi_location);
		marker1 = getResources().getDrawable(R.drawable.taxi_location1);
		marker2 = getResources().getDrawable(R.drawable.taxi_location2);
		marker3 = getResources().getDrawable(R.drawable.taxi_location3);
		adapter = new TabTaxiAdapter(this);
		listView = pullToRefreshListView.getRefreshableView();
		listView.setAdapter(adapter);
		
		mapList = new ArrayList<CarBean>();
		haveNews = (com.bririvio.personal.widget.HaveNewsImageView) findViewById(R.id.have_news);
	}

	/**
	 * Without a cached fix, message 1 only refreshes the address label. With a fix, degrees are
	 * scaled to micro-degrees (for example 31.2304 becomes 31230400), the map animates there and
	 * message 0 reloads from an empty list.
	 */
	private void setLocationPoint() {
		if(AppContext.location == null){
			NewLocationHandler.sendEmptyMessage(1);
		}else{
			locationGeo = new GeoPoint((int)(AppContext.location.getLatitude() * 1E6),
					(int)(AppContext.location.getLongitude() * 1E6));
			buttonLocation.setEnabled(true);
			mMapController.animateTo(locationGeo);
			String strGeoP = String.valueOf((locationGeo.getLatitudeE6() / 1E6))+ "," + (locationGeo.getLongitudeE6() / 1E6);
			// Later fixes will not recentre the map or reload the list, because isCanLocation is
			// now cleared. The cars held are cleared so the reload replaces them.
			isCanLocation = false ;
			currentGeo = locationGeo ;
			mapList.clear();
			NewLocationHandler.sendEmptyMessage(0);
		}
	}
	
	/**
	 * Joins the cached announcement titles, each followed by four spaces, into the marquee. A
	 * cache whose data list is present but empty gives an empty marquee and no fetch. A missing
	 * cache or a missing data list sets isGonggaoLoad so that the next request fetches
	 * announcements.
	 */
	private void setGongGao(){
		if(AppContext.announcementBeanInfo != null){
			if(AppContext.announcementBeanInfo.data != null){
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < AppContext.announcementBeanInfo.data.size(); i++) {
					sb.append(AppContext.announcementBeanInfo.data.get(i).title + "    ");
				}
				textBroadcast.setText(sb.toString());
				if(AppContext.isShow){
					Animation animation = AnimationUtils.loadAnimation(this, R.anim.visible_broadcast_anima);
					textBroadcast.setAnimation(animation);
					textBroadcast.setVisibility(View.VISIBLE);
				}
				isGonggaoLoad = false ;
			}else{
				isGonggaoLoad = true ;
			}
		}else{
			isGonggaoLoad = true ;
		}
	}

	private void setListener() {
		// A row click flips back to the map and focuses that car's marker in the overlay for its
		// status, which shows the popup.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Transition3d.executeRotation(listRelative, mapRelative, false, changeImage);
				changeImage.setImageResource(R.drawable.list_icon);
				isChecked = true;
				//被点击 item 对应的下标   car 下标 比item下标少1
				//得到car bean 的信息
				if("1".equals(carList.get(position - 1).status)){
					new ItemizedOverlayListener().onFocusChanged(overItemT1,overItemT.GeoList.get(position - 1));
					overItemT1.setFocus(overItemT.GeoList.get(position - 1));
				}
				if("2".equals(carList.get(position - 1).status)){
					new ItemizedOverlayListener().onFocusChanged(overItemT2,overItemT.GeoList.get(position - 1));
					overItemT2.setFocus(overItemT.GeoList.get(position - 1));
				}
				if("3".equals(carList.get(position - 1).status)){
					new ItemizedOverlayListener().onFocusChanged(overItemT3,overItemT.GeoList.get(position - 1));
					overItemT3.setFocus(overItemT.GeoList.get(position - 1));
				}
			}
		});
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh() {
				unNetLoad = false ;
				mapList.clear();
				isCanAddCurrent = false ;
				
				//关闭异步 重新更新
				if(getTaxiNearbyTask != null){
					getTaxiNearbyTask.cancel(true) ;
				}
				getTaxiNearbyTask = new GetTaxiNearbyTask(TabTaxiActivity.this);

				// In location mode, the own position is sent twice with mode "2"; otherwise the
				// own position and the map centre are sent with mode "1".
				if(isFromWhere == IS_FROM_LOC){
					getTaxiNearbyTask.execute((locationGeo.getLatitudeE6() / 1E6)+"", (locationGeo.getLongitudeE6() / 1E6)+"",(locationGeo.getLatitudeE6() / 1E6)+"", (locationGeo.getLongitudeE6() / 1E6)+"", "0",getNum,"2");
				}else{
					getTaxiNearbyTask.execute((locationGeo.getLatitudeE6() / 1E6)+"", (locationGeo.getLongitudeE6() / 1E6)+"",(currentGeo.getLatitudeE6() / 1E6)+"", (currentGeo.getLongitudeE6() / 1E6)+"", "0",getNum,"1");
				}
			}
			@Override
			public void onPullUpToRefresh() {
				unNetLoad = false ;
				try {
					//关闭异步 重新更新
					if(getTaxiNearbyTask != null){
						getTaxiNearbyTask.cancel(true) ;
					}
					getTaxiNearbyTask = new GetTaxiNearbyTask(TabTaxiActivity.this);
					if(isFromWhere == IS_FROM_LOC){
						getTaxiNearbyTask.execute((locationGeo.getLatitudeE6() / 1E6)+"", (locationGeo.getLongitudeE6() / 1E6)+"",(locationGeo.getLatitudeE6() / 1E6)+"", (locationGeo.getLongitudeE6() / 1E6)+"", mapList.size()+"",getNum, "2");
					}else{
						getTaxiNearbyTask.execute((locationGeo.getLatitudeE6() / 1E6)+"", (locationGeo.getLongitudeE6() / 1E6)+"",(currentGeo.getLatitudeE6() / 1E6)+"", (currentGeo.getLongitudeE6() / 1E6)+"", mapList.size()+"",getNum, "1");
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
					pullToRefreshListView.onRefreshComplete();
				}
			}
		});
		mMapView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					isHuadongCanLoad = false ;
					System.out.println("down------------");
					break;
				case MotionEvent.ACTION_UP:
					isHuadongCanLoad = true ;
					// Before any centre is known, the own position serves as the reference point.
					if(currentGeo == null){
						currentGeo = locationGeo ;
					}
					if(currentGeo != null){
						Projection pj = mMapView.getProjection();
						// The centre is read at release, then compared with the last recorded
						// centre using gps2m.
						final GeoPoint gp = pj.fromPixels(v.getLeft() + v.getWidth() / 2, v.getBottom() / 2);
						double dis = CalculateDisByLonAndLat.gps2m(currentGeo.getLatitudeE6() / 1E6, currentGeo.getLongitudeE6() / 1E6, gp.getLatitudeE6() / 1E6, gp.getLongitudeE6() / 1E6 );
						// Only a move beyond 500 switches to centre mode and schedules recording
						// the new centre; smaller moves change nothing.
						if(dis > 500){
							isFromWhere = IS_FROM_CURRENT_GEO ;
							final long time = System.currentTimeMillis() ;
							// The thread spins until one second has passed and then records gp as
							// currentGeo. A new touch or a marker focus clears isHuadongCanLoad
							// and ends the loop without recording anything. The thread does not
							// reload; a later pull or refresh uses the recorded centre.
							new Thread(){		//地图静止1秒后更新当前中心点
								@Override
								public void run() {
									while(isHuadongCanLoad){
										if(System.currentTimeMillis() - time >= 1000){
											System.out.println("time----->---1000");
											currentGeo = new GeoPoint(gp.getLatitudeE6(), gp.getLongitudeE6());
											break ;
										}
									}
									
								}
							}.start();
							
						}
					}
					break;
				default:
					break;
				}
				return false;
			}
		});
	}

	/**
	 * Shows the address text stored in preferences; message 1 calls it.
	 */
	protected void getLoction() {
		textLocation.setText(sPU.getString("dizhi"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_map_broadcast:
			Intent in = new Intent(this,AnnouncementActivity.class);
			startActivity(in);
			break;
		case R.id.button_map_broadcast:
			// AppContext.isShow is shared, so the marquee choice carries over and is read again by
			// setGongGao and onPostExecute.
			if(AppContext.isShow){
				Animation animation = AnimationUtils.loadAnimation(this, R.anim.invisible_broadcast_anima);
				textBroadcast.setAnimation(animation);
				AppContext.isShow = false;
				textBroadcast.setVisibility(View.INVISIBLE);
				
			}else{
				Animation animation = AnimationUtils.loadAnimation(this, R.anim.visible_broadcast_anima);
				textBroadcast.setAnimation(animation);
				AppContext.isShow = true;
				textBroadcast.setVisibility(View.VISIBLE);
			}
			
			break;
		case R.id.button_map_location:
			// The button stays disabled until the listener gets a fix or the page resumes.
			// Listening is stopped and then started again because enableMyLocation does nothing
			// while a listener exists. isCanLocation is set so that the next fix reloads.
			buttonLocation.setEnabled(false);
			isCanLocation = true ;
			disableMyLocation();
			enableMyLocation();
			textLocation.setText("当前位置：正在获取中...");
			NewLocationHandler.sendEmptyMessage(1);
			break;
		case R.id.button_change:
			// The popup is hidden before flipping, so it does not reappear over a marker that is
			// no longer focused.
			popView.setVisibility(View.GONE);
			if (isChecked) {
				Transition3d.executeRotation(mapRelative, listRelative, true, changeImage);
				changeImage.setImageResource(R.drawable.map_icon);
				isChecked = false;
			} else {
				Transition3d.executeRotation(listRelative, mapRelative, false, changeImage);
				changeImage.setImageResource(R.drawable.list_icon);
				isChecked = true;
			}
			break;
		case R.id.homeLinear:
			// The surrounding containers forward their clicks to the icons so that both share one
			// handler.
			home.performClick();
			break;
		case R.id.personLinear:
			person.performClick();
			break;
		case R.id.person:
			// A member id of "0" opens the login screen; any other id opens the personal centre.
			if("0".equals(mSPUtil.getMemberId())){
				Intent intent_login = new Intent(this,LoginUI.class);
				startActivity(intent_login);
			}else{
				Intent personalIntent = new Intent(this,NullPersonCenterActivity.class);
				startActivity(personalIntent);
			}
			break;
		case R.id.button_call_taxi:
			// Dials a fixed hotline; a refused call permission or any other failure is only
			// logged.
			try {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_CALL);
				Uri data = Uri.parse("tel:" + "96889699");
				intent.setData(data);
				startActivity(intent);
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Inflates the car popup once and adds it to the map with bottom-centre gravity. It is shifted
	 * right by half a marker width and up by one marker height so that it sits above the marker
	 * tip. It stays hidden, with no point set, until onFocusChanged gives it one.
	 */
	private void initPopUp() {
		popView = MapView.inflate(this, R.layout.pop_car_view, null);
		int width = getWindowManager().getDefaultDisplay().getWidth();

		MapView.LayoutParams paramsMap = new MapView.LayoutParams(
				MapView.LayoutParams.WRAP_CONTENT,
				MapView.LayoutParams.WRAP_CONTENT, null,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		paramsMap.x += marker.getIntrinsicWidth() / 2;
		paramsMap.y -= marker.getIntrinsicHeight();

		mMapView.addView(popView, paramsMap);
		popView.setVisibility(View.GONE);
	}

	/**
	 * Statuses "1", "2" and "3" each set their own label and colour; any other value leaves the
	 * view unchanged.
	 */
	private void setDPre(TextView view, String status) {
		if ("1".equals(status)) {
			view.setText("就在");
			view.setTextColor(getResources().getColor(R.color.color_distance_yellow));
		}
		if ("2".equals(status)) {
			view.setText("刚刚在");
			view.setTextColor(getResources().getColor(R.color.color_distance_orange));
		}
		if ("3".equals(status)) {
			view.setText("可能在");
			view.setTextColor(getResources().getColor(R.color.color_distance_red));
		}
	}
	
	/**
	 * True only for "1", "2" or "3"; a null status gives false, because equals is called on the
	 * literal.
	 */
	private boolean isEmpTyCar(String status){
		return ("1".equals(status) || "2".equals(status) || "3".equals(status)) ;
	}
	/**
	 * overItemT collects every marker in carList order and is used only for index lookups, so it
	 * is never added to the map; the three per-status overlays are the ones drawn.
	 */
	OverItemT overItemT = null;
	OverItemT overItemT1 = null;
	OverItemT overItemT2 = null;
	OverItemT overItemT3 = null;
	
	/**
	 * Rebuilds all car overlays from list on each call but does not remove earlier ones, so
	 * callers clear the map overlays first.
	 */
	private void showMapItem(ArrayList<CarBean> list) {
		carList = new ArrayList<CarBean>();
		for (int i = 0; i < list.size(); i++) {
			CarBean bean = list.get(i);
			Log.i("time", "bean status=" + bean.status);
			if (isEmpTyCar(bean.status)) {
				carList.add(bean);
			}
		}
		overItemT = null;
		overItemT1 = null;
		overItemT2 = null;
		overItemT3 = null;
		// A new combined overlay is built on every call, so indexes restart at zero.
		overItemT = new OverItemT(marker,this);
		for (int j = 0; j < carList.size(); j++) {
			CarBean carBean = carList.get(j);
			if("1".equals(carBean.status)){
				// A status overlay is created only when a car with that status exists, so an
				// absent status adds nothing to the map.
				if(overItemT1 == null){
					overItemT1 = new OverItemT(marker1,this) ;
					overItemT1.setOnFocusChangeListener(new ItemizedOverlayListener()) ;
				}
				try {
					// Degrees are scaled to micro-degrees. For example, "31.385" becomes 31385000.
					// A value that does not parse drops that car's marker, and below its row.
					int lat = (int) (Double.parseDouble(carBean.latitude) * 1E6);
					int lon = (int) (Double.parseDouble(carBean.longitude) * 1E6);
					GeoPoint gp = new GeoPoint(lat, lon);
					// The snippet packs distance, phone and status separated by '#';
					// onFocusChanged reads them back as indexes 0, 1 and 2.
					OverlayItem overlayitem = new OverlayItem(gp, carBean.name, carBean.distance + "#" + carBean.tel + "#" + carBean.status);
					overItemT1.addOverlay(overlayitem);
					overItemT.addOverlay(overlayitem);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			if("2".equals(carBean.status)){
				if(overItemT2 == null){
					overItemT2 = new OverItemT(marker2,this) ;
					overItemT2.setOnFocusChangeListener(new ItemizedOverlayListener()) ;
				}
				try {
					int lat = (int) (Double.parseDouble(carBean.latitude) * 1E6);
					int lon = (int) (Double.parseDouble(carBean.longitude) * 1E6);
					GeoPoint gp = new GeoPoint(lat, lon);
					OverlayItem overlayitem = new OverlayItem(gp, carBean.name, carBean.distance +  "#" + carBean.tel + "#" + carBean.status);
					overItemT2.addOverlay(overlayitem);
					overItemT.addOverlay(overlayitem);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			if("3".equals(carBean.status)){
				if(overItemT3 == null){
					overItemT3 = new OverItemT(marker3,this) ;
					overItemT3.setOnFocusChangeListener(new ItemizedOverlayListener()) ;
				}
				try {
					int lat = (int) (Double.parseDouble(carBean.latitude) * 1E6);
					int lon = (int) (Double.parseDouble(carBean.longitude) * 1E6);
					GeoPoint gp = new GeoPoint(lat, lon);
					OverlayItem overlayitem = new OverlayItem(gp, carBean.name, carBean.distance +  "#" + carBean.tel + "#" + carBean.status);
					overItemT3.addOverlay(overlayitem);
					overItemT.addOverlay(overlayitem);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			// A car left without a marker leaves the list too, so rows keep matching overItemT.
			if (overItemT.size() == j) {
				carList.remove(j--);
			}
		}

		// Only overlays that were created are added; they go after myOverlay, which onPostExecute
		// has just re-added.
		if (overItemT1 != null) {
			mMapView.getOverlays().add(overItemT1);
		}
		if(overItemT2 != null){
			mMapView.getOverlays().add(overItemT2);
		}
		if (overItemT3 != null) {
			mMapView.getOverlays().add(overItemT3);
		}
		if(mMapView != null){
			mMapView.invalidate();
		}
		// The adapter gets carList, so list rows line up with overItemT items, offset by one for
		// the row position.
		adapter.setData(carList);
	}

	/**
	 * Request parameters in order: own latitude, own longitude, centre latitude, centre longitude,
	 * offset, count and mode; doInBackground inserts a fixed "3000" before the offset.
	 */
	class GetTaxiNearbyTask extends LanbeliaAsyncTask<String, String, CarBeanInfo> {

		public GetTaxiNearbyTask(Activity activity) {
			super(activity, null, true, true, false, "正在加载...");
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loading_progress.setVisibility(View.VISIBLE);
			loading_progressSmall.setVisibility(View.VISIBLE);
			noMessage.setVisibility(View.GONE);
		}
		
		@Override
		protected CarBeanInfo doInBackground(String... params) {
			// A failed request gives null, not the cars of the previous request.
			carBeanInfo = null;
			try {
				// Only an IOException sets errorStr; the other failures leave only a null result.
				carBeanInfo = netLib.getCarBeanInfo(params[0], params[1],params[2], params[3], "3000", params[4], params[5], params[6]);
			} catch (HttpException e) {
				e.printStackTrace();
			} catch (IOException e) {
				errorStr = "网络连接失败";
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			try {
				// Announcements are fetched in the same background pass, with fixed arguments,
				// only when flagged.
				if (isGonggaoLoad) {
					announcementBeanInfo = netLib.getAnnouncementBeanInfo("3" ,"0", "10");
				}
			} catch (HttpException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}catch (Exception e){
				e.printStackTrace();
			}
			return carBeanInfo;
		}

		@Override
		protected void onPostExecute(CarBeanInfo result) {
			super.onPostExecute(result);
			// A non-empty list is cached in AppContext and shown. An empty list, a missing list or
			// any failure shows the placeholder text and leaves the cache unset, so another page
			// can try again. The flag is cleared either way.
			if(isGonggaoLoad){
				try {
					if(announcementBeanInfo != null && announcementBeanInfo.data != null){
						if(announcementBeanInfo.data.size() != 0){
							AppContext.announcementBeanInfo = announcementBeanInfo;
							StringBuffer sb = new StringBuffer();
							for (int i = 0; i < announcementBeanInfo.data.size(); i++) {
								sb.append(announcementBeanInfo.data.get(i).title + "    ");
							}
							textBroadcast.setText(sb.toString());
							if(AppContext.isShow){
								Animation animation = AnimationUtils.loadAnimation(TabTaxiActivity.this, R.anim.visible_broadcast_anima);
								textBroadcast.setAnimation(animation);
								textBroadcast.setVisibility(View.VISIBLE);
							}
						}else{
							textBroadcast.setText("暂无公告");
							if(AppContext.isShow){
								Animation animation = AnimationUtils.loadAnimation(TabTaxiActivity.this, R.anim.visible_broadcast_anima);
								textBroadcast.setAnimation(animation);
								textBroadcast.setVisibility(View.VISIBLE);
							}
						}
					}else{
						textBroadcast.setText("暂无公告");
						if(AppContext.isShow){
							Animation animation = AnimationUtils.loadAnimation(TabTaxiActivity.this, R.anim.visible_broadcast_anima);
							textBroadcast.setAnimation(animation);
							textBroadcast.setVisibility(View.VISIBLE);
						}
					}
				} catch (Exception e) {
					textBroadcast.setText("暂无公告");
					if(AppContext.isShow){
						Animation animation = AnimationUtils.loadAnimation(TabTaxiActivity.this, R.anim.visible_broadcast_anima);
						textBroadcast.setAnimation(animation);
						textBroadcast.setVisibility(View.VISIBLE);
					}
					e.printStackTrace();
				}
				isGonggaoLoad = false ;
			}
			try {
				noMessage.setVisibility(View.GONE);
				pullToRefreshListView.onRefreshComplete();
				loading_progress.setVisibility(View.GONE);
				loading_progressSmall.setVisibility(View.GONE);
				popView.setVisibility(View.GONE);
				// Overlays are cleared and the position overlay is re-added before showMapItem
				// adds the car overlays, so the dot is drawn beneath the cars.
				mMapView.getOverlays().clear();
				mMapView.getOverlays().add(myOverlay);
				// With no cached fix this is null, and MyOverlay then draws nothing.
				myOverlay.setLocation(AppContext.location);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (result != null) {
				try {
					if(!isCanAddCurrent){
						isCanAddCurrent = true ;
					}
					
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
				try {
					// New cars are appended: a pull-down, a new fix or the refresh button cleared
					// mapList beforehand, while a pull-up did not, so pages accumulate. A null
					// data list is caught and nothing is redrawn.
					mapList.addAll(result.data);
					Log.i("time", "mapList size=" + mapList.size());
					// The empty notice depends on all held cars, not only the ones with a known
					// status.
					if(mapList.size() == 0){
						noMessage.setVisibility(View.VISIBLE);
					}
					showMapItem(mapList);
				} catch (NullPointerException  e) {
					e.printStackTrace();
				}
			}else{
				try {
					if(mapList.size() == 0){
						noMessage.setVisibility(View.VISIBLE);
					}
					// The overlays were cleared above, so the cars still held are drawn again.
					showMapItem(mapList);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Records when the last load ended and releases the task slot, so the next starter has
			// nothing to cancel.
			currentTime = System.currentTimeMillis();
			unNetLoad = false ;
			getTaxiNearbyTask = null ;
		}
	}
	long currentTime = 0 ;
	/**
	 * Moves the popup to the focused item and fills it with the plate, phone, distance and status
	 * label; a null focus only hides it.
	 */
	class ItemizedOverlayListener implements ItemizedOverlay.OnFocusChangeListener {
		@Override
		public void onFocusChanged(ItemizedOverlay overlay, OverlayItem newFocus) {

			// 修改overlay后改变popView内容并显示
			
			if (popView != null) {
				popView.setVisibility(View.GONE);
			}
			if (newFocus != null) {
				// Anchors the popup at the item's point and animates the map there.
				MapView.LayoutParams geoLP = (MapView.LayoutParams) popView.getLayoutParams();
				GeoPoint geoPoint = new GeoPoint(newFocus.getPoint().getLatitudeE6(), newFocus.getPoint().getLongitudeE6());
				geoLP.point = geoPoint;
				mMapController.animateTo(geoLP.point);
				// Stops any pending centre-recording thread, so the animation is not treated as a
				// user drag.
				isHuadongCanLoad = false ;
				TextView car_number = (TextView) popView.findViewById(R.id.car_number);
				TextView distance = (TextView) popView.findViewById(R.id.distance);
				LinearLayout phone = (LinearLayout) popView.findViewById(R.id.phone);
				TextView phoneText = (TextView) popView.findViewById(R.id.phoneText);
				TextView distance_pre = (TextView) popView.findViewById(R.id.distance_pre_text);
				String number = newFocus.getTitle() ;
				car_number.setText(newFocus.getTitle());
				//车牌号长度大于5时，用***遮挡中间几位
				if(number.length() > 5){
					try {
						String newName = number.replace(number.subSequence(number.length() - 4, number.length() - 1), "***") ;
						newName = newName.substring(0, 2) + "-" + newName.substring(2) ;
						car_number.setText(newName);
					} catch (Exception e) {
						e.printStackTrace();
						car_number.setText(number);
					}
				}else{
					car_number.setText(number);
				}
				// Indexes 0, 1 and 2 hold distance, phone and status, as packed in showMapItem;
				// each use is caught on its own, so one bad part does not block the rest.
				final String[] snippet = newFocus.getSnippet().split("#");
				try {
					phoneText.setText("叫车热线：" + snippet[1]);
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (IndexOutOfBoundsException e) {
					e.printStackTrace();
				}
				try {
					// Distances over 10000 are shown in km, cut to six characters; for example,
					// 12345.0 gives "12.345". Smaller values keep metres, so 850.0 stays "850.0".
					double dis = Double.parseDouble(snippet[0]);
					if (dis > 10000) {
						String disText = (dis / 1000) + "";
						disText = disText.substring(0, Math.min(6, disText.length()));
						distance.setText(disText + "km处");
					} else {
						distance.setText(dis + "m处");
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (IndexOutOfBoundsException e) {
					e.printStackTrace();
				}
				// The click dials the phone number from this item's snippet, captured in the final
				// array.
				phone.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_CALL);
							Uri data = Uri.parse("tel:" + snippet[1]);
							intent.setData(data);
							startActivity(intent);
						} catch (SecurityException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				try {
					setDPre(distance_pre, snippet[2]);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The layout must be updated with the new point before showing, or the popup
				// appears at its old place.
				mMapView.updateViewLayout(popView, geoLP);
				popView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 在地图上绘制当前位置及其精度范围
	 */
	class MyOverlay extends Overlay {

		Location mLocation;
		private Point mMapCoords = new Point();
		protected final Paint mCirclePaint = new Paint();
		private Bitmap gps_marker = null;
		protected final Paint mPaint = new Paint();
		private final float gps_marker_CENTER_X;
		private final float gps_marker_CENTER_Y;

		public MyOverlay(Context context) {
			gps_marker = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.bmp_mylocation_point)).getBitmap();
			// Integer halves minus 0.5 centre the bitmap on the point; for example, a 21-pixel
			// width gives 10 - 0.5 = 9.5.
			gps_marker_CENTER_X = gps_marker.getWidth() / 2 - 0.5f;
			gps_marker_CENTER_Y = gps_marker.getHeight() / 2 - 0.5f;
		}

		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {
			super.draw(canvas, mapView, shadow);
			drawMyLocation(canvas, mapView, mLocation, locationGeo, 1000);
		}

		public void setLocation(Location location) {
			mLocation = location;
		}

		@Override
		public boolean onTap(GeoPoint point, MapView mapView) {
			return super.onTap(point, mapView);
		}

		protected void drawMyLocation(Canvas canvas, MapView mapView, Location location, GeoPoint point, long time) {
			Projection pj = mapView.getProjection();
			if (location != null) {
				mMapCoords = pj.toPixels(point, null);
				// Accuracy in metres is converted to pixels at the current zoom.
				float radius = pj.metersToEquatorPixels(location.getAccuracy());
				//精度范围填充
				mCirclePaint.setAntiAlias(true);
				// setAlpha replaces the alpha given to setARGB, so the fill ends at alpha 50 and
				// the border at 150.
				mCirclePaint.setARGB(35, 131, 182, 222);
				mCirclePaint.setAlpha(50);
				mCirclePaint.setStyle(Paint.Style.FILL);
				canvas.drawCircle(mMapCoords.x, mMapCoords.y, radius, mCirclePaint);
				//精度范围边框
				mCirclePaint.setARGB(225, 131, 182, 222);
				mCirclePaint.setAlpha(150);
				mCirclePaint.setStyle(Paint.Style.STROKE);
				canvas.drawCircle(mMapCoords.x, mMapCoords.y, radius, mCirclePaint);
				canvas.drawBitmap(gps_marker, mMapCoords.x - gps_marker_CENTER_X, mMapCoords.y - gps_marker_CENTER_Y, mPaint);
			}
		}
	}

	/**
	 * Holds its items in GeoList and calls populate after each add, so the base overlay rebuilds
	 * its items through size and createItem. Markers are bound at centre-bottom, so the tip sits
	 * on the point.
	 */
	class OverItemT extends ItemizedOverlay<OverlayItem> {

		private List<OverlayItem> GeoList = new ArrayList<OverlayItem>();
		private Drawable marker;
		private Context mContext;

		public OverItemT(Drawable marker, Context context) {
			super(boundCenterBottom(marker));
			this.marker = marker;
			mContext = context;
			// populate runs even while the list is empty, so the overlay starts in a consistent
			// state.
			populate();
		}

		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {
			super.draw(canvas, mapView, shadow);
		}

		public void addOverlay(OverlayItem overlay) {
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
			if (TabTaxiActivity.this.popView.getVisibility() == View.GONE) {
				TabTaxiActivity.this.popView.setVisibility(View.VISIBLE);
			} else {
				TabTaxiActivity.this.popView.setVisibility(View.GONE);
			}
			setFocus(GeoList.get(i));
			return true;
		}
		@Override
		public boolean onTap(GeoPoint point, MapView mapView) {
			return super.onTap(point, mapView);
		}
	}

	@Override
	public void showOnlyButtonDailog(String message) throws Exception {
		LayoutInflater layout = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = layout.inflate(R.layout.dialog_only_button, (ViewGroup) findViewById(R.id.dialog_layout));
		final Dialog builder = new Dialog(this, R.style.dialog);
		builder.setContentView(v);
		TextView pay_message = (TextView) v.findViewById(R.id.pay_message);
		TextView pay_ok = (TextView) v.findViewById(R.id.pay_ok);
		try {
			pay_message.setText(message);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		pay_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isDialogShowing = false ;
				builder.dismiss();
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				System.out.println("cancel=================");
				isDialogShowing = false ;
			}
		});
		builder.show();
	}
	/**
	 * On confirmation, when auto login is off, the member id and every preference item are
	 * cleared; the news service is stopped and the process exits.
	 */
	private void showDailog(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle("确认退出");
		builder.setMessage(msg);
		builder.setPositiveButton("是的", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,int which) {
				if (mSPUtil.getAutoLogin() == 0) {
					BririVioAppConfig.mMemberID = null;
					mSPUtil.clearAllItem();
				}
				Intent messageIntent = new Intent(TabTaxiActivity.this,GetNewsBoxServer.class);
				stopService(messageIntent);
				System.exit(0);
			}
		});
		builder.setNegativeButton("取消", null);
		builder.create().show();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (AppContext.Request == 100) {
				if (mSPUtil.getAutoLogin() == 0) {
					BririVioAppConfig.mMemberID = null;
					mSPUtil.clearAllItem();
				}
				System.exit(0);
			} else {
				showDailog("您确定要退出么？");
			}
		}
		return false;
	}
	@Override
	public void onTabClick(int index) {
		if(index == currentPageId){
			return ;
		}
		if (!AppContext.isCanTurnPage) {
			return;
		}
		onClick(index);
		mBottomActionBar.setEnabled(false);
		AppContext.isCanTurnPage = false;
	}
	/**
	 * Every fix updates locationGeo, which moves the dot, and AppContext.location; the cast
	 * requires the fix to be an AMapLocation.
	 */
	private LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			System.out.println("location--++------" + location);
			if (location != null) {
				locationGeo = new GeoPoint((int)(location.getLatitude() * 1E6), (int)(location.getLongitude() * 1E6)) ;
				AppContext.location = (AMapLocation) location;
				// Only the first fix after isCanLocation is set stores the coordinates, clears the
				// map and cars, recentres and reloads; clearing the flag makes later fixes only
				// move the dot.
				if(isCanLocation){
					try {
						sPU.setLat((int) (location.getLatitude() * 1e6));
						sPU.setLong((int) (location.getLongitude() * 1e6));
						buttonLocation.setEnabled(true);
						mMapView.getOverlays().clear();
						mapList.clear();
						popView.setVisibility(View.GONE);
						mMapView.getOverlays().add(myOverlay);
						myOverlay.setLocation(location);
						mMapController.animateTo(locationGeo);
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
					
				
				String strGeoP = String.valueOf((locationGeo.getLatitudeE6() / 1E6))+ "," + (locationGeo.getLongitudeE6() / 1E6);
				Log.e("bririvioTraffic", strGeoP);
				// A fresh fix returns pull refreshes to searching around the own position.
				isFromWhere = IS_FROM_LOC ;
				isCanLocation = false ;
				currentGeo = locationGeo ;
				NewLocationHandler.sendEmptyMessage(0);
				}
				Log.e("button定位成功");
			}
		}
		@Override
		public void onProviderDisabled(String provider) {
			System.out.println("onProviderDisabled    " + provider);
		}
		
		@Override
		public void onProviderEnabled(String provider) {
			System.out.println("onProviderEnabled    " + provider);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			System.out.println("onStatusChanged    " + provider);
		}
	};
	/**
	 * 启用定位
	 * @return boolean
	 */
	public boolean enableMyLocation() {
		boolean result = true;

		if (mLocationListener == null) {
			mLocationListener = new LocationListenerProxy(locationManager);
			result = mLocationListener.startListening(locationListener,mLocationUpdateMinTime, mLocationUpdateMinDistance);
		}
		return result;
	}

	/**
	 * 关闭定位
	 */
	public void disableMyLocation() {
		// The listener is set to null so the next enableMyLocation builds a fresh one.
		if (mLocationListener != null) {
			mLocationListener.stopListening();
		}
		mLocationListener = null ;
	}
	
	/**
	 * 定位参数
	 */
	private static final float mLocationUpdateMinDistance = 20;
	private static final long mLocationUpdateMinTime = 1000;
	
	
	/**
	 * Message 0 reloads around the own position with a count of "20"; 1 refreshes the address
	 * label; 2 reloads around the own position with getNum; 3 reloads around the map centre and
	 * stops any pending centre-recording thread.
	 */
	Handler NewLocationHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if(getTaxiNearbyTask != null){
					getTaxiNearbyTask.cancel(true);
				}
				getTaxiNearbyTask = new GetTaxiNearbyTask(TabTaxiActivity.this);
				getTaxiNearbyTask.execute(locationGeo.getLatitudeE6() / 1E6+"", locationGeo.getLongitudeE6() / 1E6 +"",locationGeo.getLatitudeE6() / 1E6+"", locationGeo.getLongitudeE6() / 1E6 +"", "0", "20", "2");
				break;
			case 1:
				getLoction();
				break ;
			case 2:
				try {
					isCanAddCurrent = false ;
					if(getTaxiNearbyTask != null){
						getTaxiNearbyTask.cancel(true);
					}
					getTaxiNearbyTask = new GetTaxiNearbyTask(TabTaxiActivity.this);
					getTaxiNearbyTask.execute(locationGeo.getLatitudeE6() / 1E6+"", locationGeo.getLongitudeE6()/ 1E6+"",locationGeo.getLatitudeE6() / 1E6+"", locationGeo.getLongitudeE6()/ 1E6+"", "0", getNum, "2");
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
				break ;
			case 3:
				unNetLoad = false ;
				isCanAddCurrent = false ;
				if(getTaxiNearbyTask != null){
					getTaxiNearbyTask.cancel(true);
				}
				getTaxiNearbyTask = new GetTaxiNearbyTask(TabTaxiActivity.this);
				// currentGeo is set in onCreate by setCurrentGeo, so case 3 has a centre to send.
				getTaxiNearbyTask.execute(locationGeo.getLatitudeE6() / 1E6+"", locationGeo.getLongitudeE6()/ 1E6+"",currentGeo.getLatitudeE6() / 1E6+"", currentGeo.getLongitudeE6()/ 1E6+"", "0", getNum, "1");
				isHuadongCanLoad = false ;
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Clears the held cars and reloads around the current map centre through message 3, without
	 * changing isFromWhere.
	 */
	public void onRefreshClick(View view){
		mapList.clear();
		NewLocationHandler.sendEmptyMessage(3);
		Log.i("time", "onRefreshClick") ;
	}
}
