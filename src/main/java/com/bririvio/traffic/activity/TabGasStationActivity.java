/*
 * Shows nearby gas stations on a map and in a pull-to-refresh list, both filled from one station
 * search. Several events start that search through GetGasNearbyTask, either directly or via
 * NewLocationHandler: a location fix taken while a relocate is pending, a pull on the list, and a
 * map drag that moves the view more than 500 m. Each launch first cancels the task still in
 * flight. Each successful result replaces mapList, and showMapItem rebuilds the marker overlay and
 * the list adapter from it in the same order, so a list position picks the matching marker. Shared
 * fields such as currentNum, isCanAddCurrent, isFromWhere, locationGeo and currentGeo decide how
 * many rows and which centre the next request asks for, and the same task can also fetch the
 * announcement marquee when none was cached.
 */
package com.bririvio.traffic.activity;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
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
import com.bririvio.traffic.adapter.TabGasAdapter;
import com.bririvio.traffic.bean.AnnouncementBeanInfo;
import com.bririvio.traffic.bean.GasBean;
import com.bririvio.traffic.bean.GasBeanInfo;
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

public class TabGasStationActivity extends TabBaseActivity implements
		View.OnClickListener {
	private MapView mMapView = null; // 地图引用
	private ImageView changeImage;

	/**
	 * True while the map side is showing and false while the list side is; button_change and list
	 * item clicks flip it together with the 3D rotation.
	 */
	private boolean isChecked = true;

	private RelativeLayout mapRelative, listRelative;
	private SharedPreferencesUtil sPU;
	private TextView textLocation;
	// 滑动效果下拉列表
	private PullToRefreshListView pullToRefreshListView;
	private ListView listView;
	private TabGasAdapter adapter;
	private ArrayList<GasBean> stationList = null;
	/**
	 * When true, the next location fix recentres the map and starts a new search; the first fix
	 * handled that way clears it, so later fixes only move locationGeo.
	 */
	private boolean isCanLocation = true;

	private LanbeliaNetLib netLib;
	private ImageView person, home;
	private RelativeLayout personLinear;
	private LinearLayout noMessage;
	private LinearLayout homeLinear;
	private Button sendButton;

	/**
	 * Last station response; pull-up reads its total to decide whether more rows exist, and a null
	 * value there ends the pull through the caught NullPointerException.
	 */
	private GasBeanInfo gasBeanInfo = null;
	/**
	 * Rows currently shown; it is cleared before each successful response is added, so it always
	 * holds exactly one response.
	 */
	private ArrayList<GasBean> mapList = null;
	private MapController mMapController;

	private Button butBroadcast;
	private MarqueeTextView textBroadcast;

	private View popView;
	private MyOverlay myOverlay;
	private Drawable marker;
	private ProgressBar loading_progress;
	private ProgressBar loading_progressSmall;
	private Button buttonLocation;
	/**
	 * Number of rows asked for so far; successful loads add 10 to it unless isCanAddCurrent is
	 * false.
	 */
	private int currentNum = 0;
	/**
	 * False once a response is missing or reports no stations, which makes pull-up finish at once
	 * without a request.
	 */
	private boolean isHasCurrentNum = true;
	/**
	 * Set to false by requests that reload the same number of rows, so their result does not
	 * advance currentNum; onPostExecute sets it back to true.
	 */
	private boolean isCanAddCurrent = true;
	/**
	 * Static handle to the latest created instance, assigned before super.onCreate.
	 */
	public static TabGasStationActivity tabGasStationAct;

	public int currentPageId = 4;// 当前是页面的id

	/**
	 * Minimum distance in metres and minimum time in milliseconds between location updates, passed
	 * to startListening in enableMyLocation.
	 */
	private static final float mLocationUpdateMinDistance = 10;
	private static final long mLocationUpdateMinTime = 1000;
	private LocationManagerProxy locationManager = null;
	private LocationListenerProxy mLocationListener = null;
	GetGasNearbyTask getGasNearbyTask = null;
	GetAnnouncementTask getAnnouncementTask=null;
	/**
	 * True when no announcements were cached at creation, so the next station search also fetches
	 * them.
	 */
	private boolean isGonggaoLoad = false;

	private HaveNewsImageView haveNews;
	/**
	 * Lets the delayed drag-reload thread keep waiting; a new touch-down, a marker focus or a
	 * handled search message clears it and so drops the pending reload.
	 */
	private boolean isHuadongCanLoad = true;
	/**
	 * Centre the last drag-triggered search was made around; the distance of the next drag is
	 * measured from it.
	 */
	private GeoPoint currentGeo=null;
	private final int IS_FROM_LOC=0;
	private final int IS_FROM_CURRENT_GEO=1;
	/**
	 * Selects between searching around the user (IS_FROM_LOC, mode flag "0") and around currentGeo
	 * (IS_FROM_CURRENT_GEO, mode flag "1") when the list is pulled.
	 */
	private int isFromWhere=IS_FROM_LOC;
	BottomActionBar mBottomActionBar;
	Handler handler = new Handler();
	private AnnouncementBeanInfo announcementBeanInfo = null;

	@Override
	protected void onPause() {
		super.onPause();
		// 结束时间
		UMengUtil.endLastEvent();
		// Stops location updates while hidden; onResume starts them again, since enableMyLocation
		// only builds a listener when this has set it back to null.
		disableMyLocation();
	}

	@Override
	protected void onResume() {
		// Re-enables the locate button in case a locate request was left unfinished when the
		// screen was left.
		buttonLocation.setEnabled(true);
		super.onResume();
		// The manager must be fetched before enableMyLocation, which hands it to the listener
		// proxy.
		locationManager = LocationManagerProxy.getInstance(this);
		enableMyLocation();
		System.out.println("currentPageId ====" + currentPageId);
		haveNews.setIsVisible();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The static handle is set first so it already points here while the base class runs its
		// own onCreate.
		tabGasStationAct = this;
		super.onCreate(savedInstanceState);
		closeActivity(currentPageId);
		setContentView(R.layout.layout_tab_gas);
		try {
			MobclickAgent.onEvent(this, "tabbarClickAction", "加油站");
			UMengUtil.beginEvent(this, "tabbarClickAction", "加油站");
		} catch (Exception e) {
			e.printStackTrace();
		}
		sPU = SharedPreferencesUtil.getInstance(this);
		netLib = LanbeliaNetLib.getInstance(this);
		// Order matters: findView creates marker and mMapView, which initPopUp needs, and popView,
		// listView and the map must exist before setListener and setLocationPoint touch them.
		findView();
		initPopUp();
		setListener();
		textLocation.setText(sPU.getString("dizhi"));
		setGongGao();
		setLocationPoint();
	}

	/**
	 * 查找id
	 */
	private void findView() {

		mMapView = (MapView) findViewById(R.id.traffic_mapview);
		mBottomActionBar = (BottomActionBar) findViewById(R.id.bottomactionbar_tab);
		mBottomActionBar.resetFocus(currentPageId);
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				mBottomActionBar.setScrollRight();
			}
		}, 100);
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

		sendButton = (Button) findViewById(R.id.send_gas);
		sendButton.setOnClickListener(this);

		textBroadcast = (MarqueeTextView) findViewById(R.id.text_map_broadcast);
		textBroadcast.setOnClickListener(this);
		loading_progress = (ProgressBar) findViewById(R.id.loading_progress);

		noMessage = (LinearLayout) findViewById(R.id.noMessage);

		// 设置地图Controller属性
		mMapView.setBuiltInZoomControls(false);
		loading_progressSmall = (ProgressBar) findViewById(R.id.loading_progressSmall);
		// 设置地图上定位图标
		mMapController = mMapView.getController();
		// Stored coordinates are already in millionths of a degree, so they go straight into the
		// GeoPoint without scaling.
		locationGeo = new GeoPoint(sPU.getLat(), sPU.getLong());
		mMapController.setCenter(locationGeo);
		mMapController.setZoom(11);

		myOverlay = new MyOverlay(this);
		marker = getResources().getDrawable(R.drawable.gas_location);
		adapter = new TabGasAdapter(TabGasStationActivity.this);
		listView = pullToRefreshListView.getRefreshableView();
		listView.setAdapter(adapter);
		mapList = new ArrayList<GasBean>();
		haveNews = (HaveNewsImageView) findViewById(R.id.have_news);
	}

	private void setLocationPoint() {
		// With no cached fix the handler only refreshes the address text; the search waits for the
		// location listener.
		if (AppContext.location == null) {
			NewLocationHandler.sendEmptyMessage(1);
		} else {
			// Degrees are scaled to integer microdegrees, e.g. 39.9 becomes 39900000.
			locationGeo = new GeoPoint((int) (AppContext.location.getLatitude() * 1E6),
					(int) (AppContext.location.getLongitude() * 1E6));
			buttonLocation.setEnabled(true);
			mMapView.getOverlays().clear();
			mapList.clear();
			// A fresh search around the user starts from zero rows, so message 0 asks for the
			// first 10 and a successful result lifts currentNum to 10.
			currentNum = 0;
			popView.setVisibility(View.GONE);
			mMapView.getOverlays().add(myOverlay);
			myOverlay.setLocation(AppContext.location);
			// 定位我的位置到地图中心
			mMapController.animateTo(locationGeo);
			String strGeoP = locationGeo.getLatitudeE6() /1E6 + "," + locationGeo.getLongitudeE6() /1E6;
			// The cached fix already placed the map, so the listener must not recentre and refetch
			// on its first fix.
			isCanLocation = false;
			currentGeo=locationGeo;
			NewLocationHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * 设置头公告
	 */
	private void setGongGao() {
		if (AppContext.announcementBeanInfo != null) {
			if (AppContext.announcementBeanInfo.data != null) {
				// Titles are joined with four spaces after each one, so they scroll as a single
				// marquee line.
				StringBuffer sb = new StringBuffer();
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
				isGonggaoLoad = false;
			} else {
				// With nothing cached, the announcement fetch is left to the first
				// GetGasNearbyTask.
				isGonggaoLoad = true;
			}
		} else {
			isGonggaoLoad = true;
		}
	}

	protected void getLoction() {
		textLocation.setText(sPU.getString("dizhi"));
	}

	/**
	 * 设置监听
	 */
	private void setListener() {
		/**
		 * 列表Item点击事件
		 * */
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A list tap switches back to the map side and focuses the matching marker.
				Transition3d.executeRotation(listRelative, mapRelative, false,
						changeImage);
				changeImage.setImageResource(R.drawable.list_icon);
				isChecked = true;
				// The list reports positions one higher than the marker index, so position - 1
				// selects the matching item in GeoList; this depends on showMapItem keeping the
				// list rows and markers in the same order. The focus callback is called directly
				// so the popup is shown even if the focus does not change.
				new ItemizedOverlayListener().onFocusChanged(overItemT,
						overItemT.GeoList.get(position - 1));
				overItemT.setFocus(overItemT.GeoList
						.get(position - 1));
			}
		});

		/**
		 * 下拉刷新
		 * */
		pullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

					@Override
					public void onPullDownToRefresh() {
						System.out.println("onPullDownToRefresh     ");
						// Old markers are removed and only the user's own overlay is put back
						// before the reload.
						mMapView.getOverlays().clear();
						mapList.clear();
						popView.setVisibility(View.GONE);
						mMapView.getOverlays().add(myOverlay);
						myOverlay.setLocation(AppContext.location);
						// Pull-down reloads the currentNum rows already shown, so the count must
						// not advance when they arrive.
						isCanAddCurrent = false;
						if (getGasNearbyTask != null) {
							getGasNearbyTask.cancel(true);
						}
						getGasNearbyTask = new GetGasNearbyTask(
								TabGasStationActivity.this);
						// The first pair of coordinates is always the user's position; the second
						// pair is the user again or the dragged-to centre, and the last argument
						// is the matching mode flag.
						if(isFromWhere==IS_FROM_LOC){
							getGasNearbyTask
							.execute(locationGeo.getLatitudeE6() / 1e6
									+ "",
									locationGeo.getLongitudeE6() / 1e6 + "",
									locationGeo.getLatitudeE6() / 1e6 + "",
									locationGeo.getLongitudeE6() / 1e6 + "",
									"0", currentNum + "","0");
						}else{
							getGasNearbyTask
							.execute(locationGeo.getLatitudeE6() / 1e6
									+ "",
									locationGeo.getLongitudeE6() / 1e6 + "",
									currentGeo.getLatitudeE6() / 1e6 + "",
									currentGeo.getLongitudeE6() / 1e6 + "",
									"0", currentNum + "","1");
						}
						
					}

					@Override
					public void onPullUpToRefresh() {
						System.out.println("onPullUpToRefresh     "
								+ currentNum);
						// A response that was missing or reported no stations ends pull-up here.
						if (isHasCurrentNum==false) {
							pullToRefreshListView.onRefreshComplete();
						} else {
							try {
								// More rows are requested only while fewer than the reported total
								// have been asked for; e.g. with currentNum 10 and total 25 the
								// request asks for 20, and success raises currentNum to 20.
								if (currentNum < Integer
										.parseInt(gasBeanInfo.total)) {
									System.out.println("currentNum     --"
											+ currentNum);
									if (getGasNearbyTask != null) {
										getGasNearbyTask.cancel(true);
									}
									getGasNearbyTask = new GetGasNearbyTask(
											TabGasStationActivity.this);
									if(isFromWhere==IS_FROM_LOC){
										getGasNearbyTask
										.execute(locationGeo.getLatitudeE6() / 1e6
												+ "",
												locationGeo.getLongitudeE6() / 1e6 + "",
												locationGeo.getLatitudeE6() / 1e6 + "",
												locationGeo.getLongitudeE6() / 1e6 + "",
												"0", (currentNum + 10) + "","0");
									}else{
										getGasNearbyTask
										.execute(locationGeo.getLatitudeE6() / 1e6
												+ "",
												locationGeo.getLongitudeE6() / 1e6 + "",
												currentGeo.getLatitudeE6() / 1e6 + "",
												currentGeo.getLongitudeE6() / 1e6 + "",
												"0", (currentNum + 10) + "","1");
									}
								} else {
									pullToRefreshListView.onRefreshComplete();
								}
							} catch (NullPointerException e) {
								e.printStackTrace();
								pullToRefreshListView.onRefreshComplete();
							}
						}
					}
				});
		mMapView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(final View v, MotionEvent event) {
				switch (event.getAction()) {
				// A new touch cancels any reload still waiting from the previous drag.
				case MotionEvent.ACTION_DOWN:
					isHuadongCanLoad=false;
					System.out.println("down------------");
					break;
				case MotionEvent.ACTION_UP:
					// Releasing the map allows the reload thread below to run; the first drag
					// measures from the user's position.
					isHuadongCanLoad=true;
					if(currentGeo==null){
						currentGeo=locationGeo;
					}
					if(currentGeo!=null){
						Projection pj = mMapView.getProjection();
						// Takes the map point under the pixel at the view's horizontal centre and
						// half its bottom coordinate as the new view centre.
						final GeoPoint gp = pj.fromPixels(v.getLeft()+v.getWidth()/2, v.getBottom()/2);
						double dis = CalculateDisByLonAndLat.gps2m(currentGeo.getLatitudeE6() / 1e6, currentGeo.getLongitudeE6() / 1e6, 
								gp.getLatitudeE6() / 1e6,gp.getLongitudeE6() / 1e6);
						// Drags shorter than 500 m from the last search centre start no new
						// search.
						if(dis>500){//大于500米时才可以计算
							isFromWhere=IS_FROM_CURRENT_GEO;
							final long time=System.currentTimeMillis();
							// The thread polls until 1000 ms after the release and then posts
							// message 2; a touch-down or marker focus in that second clears the
							// flag and ends the loop without loading.
							new Thread(){
								@Override
								public void run() {
									while (isHuadongCanLoad) { //true则一直计算任务，得到任务开始时间
										if((System.currentTimeMillis()-time)>=1000){
											System.out.println("time----->---1000");
											currentGeo=new GeoPoint(gp.getLatitudeE6(), gp.getLongitudeE6());
											// The message is handled on the main thread, because
											// the handler was created there with the activity's
											// fields.
											NewLocationHandler.sendEmptyMessage(2);
											break;
										}
									}
								};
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
	 * 定位事件监听
	 */
	private LocationListener locationListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			// Every fix updates locationGeo, which MyOverlay draws from, and the global cached
			// location, even when no new search follows.
			if (location != null) {
				locationGeo = new GeoPoint((int) (location.getLatitude() * 1E6),
						(int) (location.getLongitude() * 1E6));
				AppContext.location = (AMapLocation) location;
				// Only a fix that is awaited recentres the map, stores the position and resets the
				// rows.
				if (isCanLocation) {
					try {
						sPU.setLat((int) (location.getLatitude() * 1E6));
						sPU.setLong(((int) (location.getLongitude() * 1E6)));
						buttonLocation.setEnabled(true);
						mMapView.getOverlays().clear();
						mapList.clear();
						currentNum = 0;
						popView.setVisibility(View.GONE);
						mMapView.getOverlays().add(myOverlay);
						myOverlay.setLocation(location);

						// 定位我的位置到地图中心
						mMapController.animateTo(locationGeo);
					} catch (NullPointerException e) {
						e.printStackTrace();
					}

					// A located search measures around the user, so later pulls use mode "0"
					// again.
					isFromWhere=IS_FROM_LOC;
					String strGeoP = locationGeo.getLatitudeE6() /1E6 + "," + locationGeo.getLongitudeE6() /1E6;
					Log.e("bririvioTraffic", strGeoP);
					// Cleared so the next fixes do not trigger more searches until the locate
					// button is pressed again.
					isCanLocation = false;
					currentGeo=locationGeo;
					NewLocationHandler.sendEmptyMessage(0);
				}
				Log.e("button定位成功");
			}
		}

		public void onProviderDisabled(String provider) {
			System.out.println("onProviderDisabled    " + provider);
		}

		public void onProviderEnabled(String provider) {
			System.out.println("onProviderEnabled    " + provider);
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
			System.out.println("onStatusChanged    " + provider);
		}
	};
	/**
	 * Message 0 searches around the user for the first 10 rows, message 1 refreshes the address
	 * text, and message 2 searches around currentGeo for the rows already counted.
	 */
	Handler NewLocationHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if (getGasNearbyTask != null) {
					getGasNearbyTask.cancel(true);
				}
				getGasNearbyTask = new GetGasNearbyTask(
						TabGasStationActivity.this);
				// The row count is the fixed "10" instead of currentNum, because every caller
				// reset currentNum to 0 first.
				getGasNearbyTask
						.execute(locationGeo.getLatitudeE6() / 1e6 + "",
								locationGeo.getLongitudeE6() / 1e6 + "",
								locationGeo.getLatitudeE6() / 1e6 + "",
								locationGeo.getLongitudeE6() / 1e6 + "", "0",
								"10","0");
				isHuadongCanLoad = false;
				break;
			// Only redisplays the stored address; no search is started.
			case 1:
				getLoction();
				break;
			case 2://current geo need to load 
				// A drag search reloads currentNum rows around the new centre, so the count is
				// kept as is.
				isCanAddCurrent = false;
				if (getGasNearbyTask != null) {
					getGasNearbyTask.cancel(true);
				}
				getGasNearbyTask = new GetGasNearbyTask(
						TabGasStationActivity.this);
				getGasNearbyTask
						.execute(locationGeo.getLatitudeE6() / 1e6 + "",
								locationGeo.getLongitudeE6() / 1e6 + "",
								currentGeo.getLatitudeE6() / 1e6 + "",
								currentGeo.getLongitudeE6() / 1e6 + "", "0",
								currentNum + "","1");
				isHuadongCanLoad = false;
				break;
			default:
				break;
			}

		};
	};
	private OverItemT overItemT = null;
	/**
	 * The user's position in microdegrees; it starts from the stored coordinates in findView and
	 * follows each fix.
	 */
	private GeoPoint locationGeo;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_map_broadcast:
			Intent intent = new Intent(this, AnnouncementActivity.class);
			startActivity(intent);
			break;

		case R.id.button_map_broadcast:
			// Toggles the marquee and stores the choice globally, so other screens and later
			// announcement loads respect it.
			if (AppContext.isShow == true) {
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
			// Disabled until the next fix or onResume re-enables it, so it cannot be pressed again
			// mid-request.
			buttonLocation.setEnabled(false);
			isCanLocation = true;
			// Stopping first makes enableMyLocation build a new listener, because it does nothing
			// while one exists.
			disableMyLocation();
			enableMyLocation();
			textLocation.setText("当前位置：正在获取中...");
			NewLocationHandler.sendEmptyMessage(1);
			break;
		case R.id.button_change:
			popView.setVisibility(View.GONE);
			if (isChecked) {
				// isChecked true means the map is showing, so this rotates to the list and changes
				// the icon to offer the map.
				Transition3d.executeRotation(mapRelative, listRelative, true,
						changeImage);
				changeImage.setImageResource(R.drawable.map_icon);
				isChecked = false;
			} else {
				Transition3d.executeRotation(listRelative, mapRelative, false,
						changeImage);
				changeImage.setImageResource(R.drawable.list_icon);
				isChecked = true;
			}
			break;
		case R.id.homeLinear:
			home.performClick();
			break;
		case R.id.personLinear:
			person.performClick();
			break;
		case R.id.person:
			// A member id of "0" opens the login screen; any other id opens the personal centre.
			if ("0".equals(mSPUtil.getMemberId())) {
				Intent intentLogin = new Intent(this, LoginUI.class);
				startActivity(intentLogin);
			} else {
				Intent personalIntent = new Intent(this,
						NullPersonCenterActivity.class);
				startActivity(personalIntent);
			}
			break;
		case R.id.send_gas:// 发送加油信息
			Intent in = new Intent(this, SendGasActivity.class);
			startActivity(in);
			break;
		default:
			break;
		}
	}

	/**
	 * 初始化POP
	 */
	private void initPopUp() {
		// 初始化泡泡窗体
		popView = MapView.inflate(this, R.layout.pop_gas_view, null);
		// The popup is anchored bottom-centre and has no point until a marker is focused.
		MapView.LayoutParams paramsMap = new MapView.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, null,
				Gravity.BOTTOM | Gravity.CENTER);
		// Shifts it half a marker to the side and one marker height up, so the bubble sits above
		// the pin.
		paramsMap.x += marker.getIntrinsicWidth() / 2;
		paramsMap.y = paramsMap.y - marker.getIntrinsicHeight();
		mMapView.addView(popView, paramsMap);
		popView.setVisibility(View.GONE);
	}

	/**
	 * Copies the list, builds one overlay holding a marker per parsable row, adds it to the map,
	 * and hands the copied rows to the list adapter.
	 */
	private void showMapItem(ArrayList<GasBean> list) {
		stationList = new ArrayList<GasBean>();
		for (int i = 0; i < list.size(); i++) {
			GasBean bean = list.get(i);
			stationList.add(bean);
		}
		// Starts a new overlay each call; callers have already cleared the map's overlays, so old
		// markers do not stay.
		overItemT = null;
		for (int j = 0; j < stationList.size(); j++) {
			GasBean gasBean = stationList.get(j);
			if (overItemT == null) {
				overItemT = new OverItemT(marker, TabGasStationActivity.this);
				overItemT.setOnFocusChangeListener(new ItemizedOverlayListener());
			}
			try {
				int lat = ((int) (Double.parseDouble(gasBean.latitude) * 1E6));
				int lon = ((int) (Double
						.parseDouble(gasBean.longitude) * 1E6));
				GeoPoint gp = new GeoPoint(lat,lon);
				// The snippet packs distance and address joined by "#", which onFocusChanged
				// splits apart again.
				OverlayItem overlayitem = new OverlayItem(gp, gasBean.name,gasBean.distance+"#"+gasBean.address);
				overItemT.addOverlay(overlayitem);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				// A row with an unparsable coordinate is left out of the list too, so list
				// positions keep matching the markers.
				stationList.remove(j--);
			}
		}
		// An empty list creates no overlay, so only the user's overlay is drawn.
		if (overItemT != null) {
			mMapView.getOverlays().add(overItemT);
		}
		if (mMapView != null) {
			mMapView.invalidate();
		}
		System.out.println("carList---" + stationList.size());
		// The adapter receives the copied rows, so the list matches the markers one to one.
		adapter.setData(stationList);
	}

	/**
	 * 出现
	 */
	class ItemizedOverlayListener implements ItemizedOverlay.OnFocusChangeListener {
		// 每次选中的Item都会回调此方法
		public void onFocusChanged(ItemizedOverlay overlay, OverlayItem newFocus) {
			// Hides the popup first; a null focus leaves it hidden.
			if (popView != null) {
				popView.setVisibility(View.GONE);
			}
			if (newFocus != null) {
				MapView.LayoutParams geoLP = (MapView.LayoutParams) popView.getLayoutParams();
				GeoPoint geoPoint = new GeoPoint(newFocus.getPoint().getLatitudeE6(), newFocus.getPoint().getLongitudeE6());
				// Pins the popup to the focused marker's point and pans the map there.
				geoLP.point = geoPoint;
				mMapController.animateTo(geoLP.point);
				TextView name = (TextView) popView.findViewById(R.id.bicycle_name);
				TextView distance = (TextView) popView.findViewById(R.id.bicycle_distance);
				TextView address = (TextView) popView.findViewById(R.id.bicycle_address);
				// Cancels any drag reload still waiting, so focusing a marker does not trigger a
				// new search.
				isHuadongCanLoad=false;
				name.setText(newFocus.getTitle());
				// info[0] is the distance in metres and info[1] the address; a snippet without "#"
				// fails the address lookup, which is caught and leaves the old text.
				String[] info = newFocus.getSnippet().split("#");
				try {
					double dis = Double.parseDouble(info[0]);
					// Distances over 10000 m are shown in kilometres cut to six characters, e.g.
					// 12345.0 becomes "12.345km" and 123456.7 becomes "123.45km"; shorter ones
					// keep metres, e.g. "850.0m".
					if (dis > 10000) {//10km
						String disText = (dis / 1000) + "";
						disText=disText.substring(0, Math.min(6, disText.length()));
						distance.setText(disText + "km");
					} else {
						distance.setText(dis + "m");
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (NumberFormatException e) {
				   e.printStackTrace();
				} catch (IndexOutOfBoundsException e) {
				   e.printStackTrace();
				}
				try {
					address.setText(info[1]);
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (IndexOutOfBoundsException e) {
					e.printStackTrace();
				}

				mMapView.updateViewLayout(popView, geoLP);
				popView.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * Holds the station markers; GeoList order follows the list rows, and the base class reads
	 * items through size and createItem.
	 */
	class OverItemT extends ItemizedOverlay<OverlayItem> {
		// 用来绘制自定义的图标
		private List<OverlayItem> GeoList = new ArrayList<OverlayItem>();
		private Drawable marker;
		private Context mContext;

		public OverItemT(Drawable marker, Context context) {
			// Anchors each marker at its bottom centre, so the pin's tip sits on the station.
			super(ItemizedOverlay.boundCenterBottom(marker));
			this.marker = marker;
			this.mContext = context;
			// populate must run after every change to GeoList so the base class picks up the new
			// count and items.
			populate();
		}

		@Override
		public void draw(android.graphics.Canvas canvas, MapView mapView,
				boolean shadow) {
			super.draw(canvas, mapView, shadow);
		}

		// 添加Item图层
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
			// Toggles the popup first; setFocus then hands the tapped item to the focus listener
			// set in showMapItem, which places and shows the popup when the focus changes.
			if (popView.getVisibility() == View.GONE) {
				popView.setVisibility(View.VISIBLE);
			} else {
				popView.setVisibility(View.GONE);
			}

			setFocus(GeoList.get(i));
			return true;
		}

		public boolean onTap(GeoPoint p, MapView mapView) {

			return super.onTap(p, mapView);
		}
	}

	/**
	 * Draws the user's position as an accuracy circle and a centred icon.
	 */
	class MyOverlay extends Overlay {

		private Point mMapCoords = new Point();
		protected final Paint mCirclePaint = new Paint();
		private Bitmap gps_marker = null;
		Location mLocation;
		protected final Paint mPaint = new Paint();
		private final float gps_marker_CENTER_X;
		private final float gps_marker_CENTER_Y;

		public MyOverlay(Context context) {
			this.gps_marker = ((BitmapDrawable) context.getResources()
					.getDrawable(R.drawable.bmp_mylocation_point)).getBitmap();
			// Half the bitmap size minus half a pixel, so the icon is centred on the location's
			// pixel.
			gps_marker_CENTER_X = (gps_marker.getWidth() / 2) - 0.5f;
			gps_marker_CENTER_Y = (gps_marker.getHeight() / 2) - 0.5f;
		}

		@Override
		public void draw(android.graphics.Canvas canvas, MapView mapView,
				boolean shadow) {
			super.draw(canvas, mapView, shadow);
			// The icon is drawn at locationGeo while mLocation only supplies the accuracy radius,
			// so nothing is drawn until setLocation gets a non-null location.
			drawMyLocation(canvas, mapView, mLocation, locationGeo, 1000);
		}

		public void setLocation(Location location) {
			mLocation = location;

		}

		public boolean onTap(GeoPoint p, MapView mapView) {

			return super.onTap(p, mapView);
		}

		protected void drawMyLocation(Canvas canvas, MapView mapView,
				Location mLocation, GeoPoint point, long time) {
			final Projection pj = mapView.getProjection();
			if (mLocation != null) {
				mMapCoords = pj.toPixels(point, null);

				// 绘制当前位置光圈
				float radius = pj
						.metersToEquatorPixels(mLocation.getAccuracy());
				// The radius is the fix's accuracy in metres converted to screen pixels for the
				// current zoom.
				mCirclePaint.setAntiAlias(true);

				// fill
				mCirclePaint.setARGB(35, 131, 182, 222);
				// setAlpha replaces the alpha set by setARGB, so the fill is drawn at alpha 50.
				mCirclePaint.setAlpha(50);
				mCirclePaint.setStyle(Paint.Style.FILL);
				canvas.drawCircle(mMapCoords.x, mMapCoords.y, radius,
						mCirclePaint);

				// line
				mCirclePaint.setARGB(225, 131, 182, 222);
				// Likewise the outline ends at alpha 150.
				mCirclePaint.setAlpha(150);
				mCirclePaint.setStyle(Paint.Style.STROKE);
				canvas.drawCircle(mMapCoords.x, mMapCoords.y, radius,
						mCirclePaint);

				// 绘制当前位置图标
				canvas.drawBitmap(gps_marker, mMapCoords.x - gps_marker_CENTER_X,
						mMapCoords.y - gps_marker_CENTER_Y, mPaint);
			}
		}
	}

	/**
	 * 拿dialog把activity送走
	 */
	private void showDailog(String msg) {
		// Asks before quitting; only the positive button acts, and cancel just closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle("确认退出");

		builder.setMessage(msg);

		builder.setPositiveButton("是的", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				// Without auto login, the member id and all stored preferences are cleared before
				// exit.
				if (mSPUtil.getAutoLogin() == 0) {
					BririVioAppConfig.mMemberID = null;
					mSPUtil.clearAllItem();
				}

				Intent messageIntent = new Intent(TabGasStationActivity.this,
						GetNewsBoxServer.class);
				stopService(messageIntent);

				// Ends the whole process right after stopping the news service.
				System.exit(0);
			}
		});

		builder.setNegativeButton("取消", null);
		builder.create().show();
	}

	@Override
	public void onTabClick(int index) {
		// Ignores taps on the current tab and any tap while another switch is running; onDestroy
		// sets the flag back to true.
		if (index != currentPageId && AppContext.isCanTurnPage) {
			onClick(index);
			AppContext.isCanTurnPage = false;
		}

	}

	public boolean enableMyLocation() {
		// Returns true while a listener already exists; otherwise returns whatever startListening
		// reports.
		boolean result = true;
		if (mLocationListener == null) {
			mLocationListener = new LocationListenerProxy(locationManager);
			result = mLocationListener.startListening(locationListener,
					mLocationUpdateMinTime, mLocationUpdateMinDistance);
		}

		return result;
	}

	// 移除位置监听
	public void disableMyLocation() {
		if (mLocationListener != null) {
			mLocationListener.stopListening();
		}
		// Nulling the field lets the next enableMyLocation create a new listener.
		mLocationListener = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Request 100 quits at once with the same logout clearing as the dialog; any other
			// value asks first.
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
		// Returns false for every key and does not call super.
		return false;
	}

	private void cleanData() {
		marker = null;
		stationList = null;
		gasBeanInfo = null;
		mapList = null;
		announcementBeanInfo = null;
		getAnnouncementTask = null;
		mMapView = null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Tasks are cancelled before their fields and views are nulled by cleanData.
		if (getGasNearbyTask != null) {
			getGasNearbyTask.cancel(true);
		}
		if (getAnnouncementTask != null) {
			getAnnouncementTask.cancel(true);
		}
		// Frees tab switching again for the next screen.
		AppContext.isCanTurnPage = true;
		cleanData();
		System.gc();
	}

	/**
	 * Loads announcements into the marquee and the global cache.
	 */
	class GetAnnouncementTask extends
			LanbeliaAsyncTask<String, String, AnnouncementBeanInfo> {

		public GetAnnouncementTask(Activity context) {
			super(context, null, true, true, false, "正在加载...");
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected AnnouncementBeanInfo doInBackground(String... params) {
			try {
			    // Only an IOException sets errorStr; HTTP and JSON failures return whatever
			    // announcementBeanInfo held before.
			    announcementBeanInfo = netLib.getAnnouncementBeanInfo("3", "0", "10");
			} catch (HttpException e) {
				e.printStackTrace();
			} catch (IOException e) {
				errorStr = "网络连接失败";
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return announcementBeanInfo;
		}

		@Override
		protected void onPostExecute(AnnouncementBeanInfo result) {
			super.onPostExecute(result);
			getAnnouncementTask = null;
			// On error nothing is shown; otherwise a non-empty list is cached and displayed, and
			// every empty or missing case shows "暂无公告".
			if (errorStr == null) {
				if (result != null) {
					if (result.data != null) {
						if (result.data.size() != 0) {
							AppContext.announcementBeanInfo = result;
							StringBuffer sb = new StringBuffer();
							for (int i = 0; i < result.data.size(); i++) {
								sb.append(result.data.get(i).title + "    ");
							}
							textBroadcast.setText(sb.toString());
							if (AppContext.isShow) {
								Animation animation = AnimationUtils
										.loadAnimation(
												TabGasStationActivity.this,
												R.anim.visible_broadcast_anima);
								textBroadcast.setAnimation(animation);
								textBroadcast.setVisibility(View.VISIBLE);
							}
						} else {
							textBroadcast.setText("暂无公告");
							if (AppContext.isShow) {
								Animation animation = AnimationUtils
										.loadAnimation(
												TabGasStationActivity.this,
												R.anim.visible_broadcast_anima);
								textBroadcast.setAnimation(animation);
								textBroadcast.setVisibility(View.VISIBLE);
							}
						}
					} else {
						textBroadcast.setText("暂无公告");
						if (AppContext.isShow) {
							Animation animation = AnimationUtils
									.loadAnimation(
											TabGasStationActivity.this,
											R.anim.visible_broadcast_anima);
							textBroadcast.setAnimation(animation);
							textBroadcast.setVisibility(View.VISIBLE);
						}
					}
				} else {
					textBroadcast.setText("暂无公告");
					if (AppContext.isShow) {
						Animation animation = AnimationUtils.loadAnimation(
								TabGasStationActivity.this,
								R.anim.visible_broadcast_anima);
						textBroadcast.setAnimation(animation);
						textBroadcast.setVisibility(View.VISIBLE);
					}
				}
			}

		}

	}

	/**
	 * Runs one station search; params are the user's latitude and longitude, the search centre's
	 * latitude and longitude, "0", a row count and a mode flag.
	 */
	class GetGasNearbyTask extends
			LanbeliaAsyncTask<String, String, GasBeanInfo> {

		public GetGasNearbyTask(Activity context) {
			super(context, null, true, true, false, "正在加载...");
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shows both spinners and hides the empty notice while loading.
			loading_progressSmall.setVisibility(View.VISIBLE);
			loading_progress.setVisibility(View.VISIBLE);
			noMessage.setVisibility(View.GONE);
		}

		@Override
		protected GasBeanInfo doInBackground(String... params) {
			try {
				// "3000" is inserted between the coordinates and the remaining params; any failure
				// sets errorStr and keeps the previous gasBeanInfo.
				gasBeanInfo = netLib.getGasBeanInfo(
						params[0], params[1], params[2],
						params[3], "3000", params[4],
						params[5],params[6]);
			} catch (HttpException e) {
				errorStr = "网络连接失败";
				e.printStackTrace();

			} catch (IOException e) {
				errorStr = "网络连接失败";
				e.printStackTrace();
			} catch (JSONException e) {
				errorStr = "网络连接失败";
				e.printStackTrace();
			}
				try {
					// The announcement fetch runs in the same background call, only while nothing
					// was cached.
					if (isGonggaoLoad == true) {
						announcementBeanInfo = netLib.getAnnouncementBeanInfo("3", "0", "10");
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
			return gasBeanInfo;
		}

		@Override
		protected void onPostExecute(GasBeanInfo result) {
			super.onPostExecute(result);
			// Announcement results are applied before the station result, with the same display
			// rules as GetAnnouncementTask.
			if (isGonggaoLoad == true) {
				try {
					if (announcementBeanInfo != null) {
						if (announcementBeanInfo.data != null) {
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
											.loadAnimation(
													TabGasStationActivity.this,
													R.anim.visible_broadcast_anima);
									textBroadcast.setAnimation(animation);
									textBroadcast.setVisibility(View.VISIBLE);
								}

							} else {
								textBroadcast.setText("暂无公告");
								if (AppContext.isShow) {
									Animation animation = AnimationUtils
											.loadAnimation(
													TabGasStationActivity.this,
													R.anim.visible_broadcast_anima);
									textBroadcast.setAnimation(animation);
									textBroadcast.setVisibility(View.VISIBLE);
								}
							}
						} else {
							textBroadcast.setText("暂无公告");
							if (AppContext.isShow) {
								Animation animation = AnimationUtils
										.loadAnimation(
												TabGasStationActivity.this,
												R.anim.visible_broadcast_anima);
								textBroadcast.setAnimation(animation);
								textBroadcast.setVisibility(View.VISIBLE);
							}
						}
					} else {
						textBroadcast.setText("暂无公告");
						if (AppContext.isShow) {
							Animation animation = AnimationUtils.loadAnimation(
									TabGasStationActivity.this,
									R.anim.visible_broadcast_anima);
							textBroadcast.setAnimation(animation);
							textBroadcast.setVisibility(View.VISIBLE);
						}
					}
				} catch (Exception e) {
					textBroadcast.setText("暂无公告");
					if (AppContext.isShow) {
						Animation animation = AnimationUtils.loadAnimation(
								TabGasStationActivity.this,
								R.anim.visible_broadcast_anima);
						textBroadcast.setAnimation(animation);
						textBroadcast.setVisibility(View.VISIBLE);
					}
					e.printStackTrace();
				}
				// Cleared even when the fetch failed, so no later search tries again.
				isGonggaoLoad = false;
			}

			getGasNearbyTask = null;
			// On error the current markers and list stay; only an empty list is redrawn and marked
			// with the empty notice.
			if (errorStr != null) {
				try {
					showOnlyButtonDailog(errorStr);
				} catch (Exception e) {
					e.printStackTrace();
				}

				loading_progress.setVisibility(View.GONE);
				pullToRefreshListView.onRefreshComplete();
				try {
					if (mapList.size() == 0) {
						showMapItem(mapList);
						noMessage.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					noMessage.setVisibility(View.VISIBLE);
					e.printStackTrace();
				}

			} else {

				try {
					noMessage.setVisibility(View.GONE);
					pullToRefreshListView.onRefreshComplete();
					loading_progress.setVisibility(View.GONE);
					loading_progressSmall.setVisibility(View.GONE);
					popView.setVisibility(View.GONE);
					// On success every marker is removed and only the user's overlay is put back
					// before the new rows are added.
					mMapView.getOverlays().clear();
					mapList.clear();
					mMapView.getOverlays().add(myOverlay);
					myOverlay.setLocation(AppContext.location);
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (result != null) {
					System.out.println("result.data=----------" + result.data);
					try {
						// Each normal load adds 10, matching the 10 extra rows it asked for; a
						// reload skips this once.
						if (isCanAddCurrent) {
							currentNum = currentNum + 10;
						} else {
							isCanAddCurrent = true;
						}
						// A total of 0, or a total that cannot be read, stops pull-up from
						// loading until a later search finds stations.
						isHasCurrentNum = Integer.parseInt(result.total) != 0;
					} catch (NumberFormatException e1) {
						e1.printStackTrace();
						isHasCurrentNum = false;
					} catch (NullPointerException e1) {
						e1.printStackTrace();
						isHasCurrentNum = false;
					}
					try {
						// mapList was just cleared, so it now holds only this response; a null
						// data list throws before showMapItem, leaving it empty.
						mapList.addAll(result.data);
						if (mapList.size() == 0) {
							noMessage.setVisibility(View.VISIBLE);
						}
						showMapItem(mapList);
					} catch (NullPointerException e) {
						e.printStackTrace();
					}

				} else {
					// A missing response stops pull-up until a later search succeeds.
					isHasCurrentNum = false;
					try {
						if (mapList.size() == 0) {
							noMessage.setVisibility(View.VISIBLE);
						}
					} catch (Exception e) {

						e.printStackTrace();
					}
				}
			}

		}
	}

}
