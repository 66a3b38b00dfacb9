/*
 * Shows a map with road congestion lines, the device's position marker, the current address and a
 * scrolling announcement bar, plus navigation to the home and personal pages. onCreate sets up a
 * continuous location client, centres the map on saved coordinates, reuses or fetches
 * announcements and runs a one-time version check. It ends by posting message 1 to
 * NewLocationHandler to place the marker. Each onResume starts GetTrafficTask, which fetches red
 * and yellow road ids, loads road geometry through JsonAssetsParser and adds one coloured line
 * overlay per road; onPause removes those lines through clean(). The location listener writes each
 * good fix to AppContext.location and the preferences, which the handler and later map centring
 * read back.
 */
package com.bririvio.traffic.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.lanbelia.network.LanbeliaAsyncTask;
import com.lanbelia.network.LanbeliaNetLib;
import com.lanbelia.overlay.LineItemizedOverlay;
import com.lanbelia.overlay.MyTrafficOverlay;
import com.lanbelia.utils.JsonAssetsParser;
import com.lanbelia.utils.Log;
import com.lanbelia.utils.SharedPreferencesUtil;
import com.bririvio.personal.BririVioAppConfig;
import com.bririvio.personal.NullPersonCenterActivity;
import com.bririvio.personal.activity.LoginUI;
import com.bririvio.personal.server.GetNewsBoxServer;
import com.bririvio.personal.widget.HaveNewsImageView;
import com.bririvio.traffic.AppContext;
import com.bririvio.traffic.R;
import com.bririvio.traffic.bean.AnnouncementBeanInfo;
import com.bririvio.traffic.bean.TrafficBeanInfo;
import com.bririvio.traffic.service.UpgradeService;
import com.bririvio.traffic.utils.UMengUtil;
import com.bririvio.traffic.view.BottomActionBar;
import com.bririvio.traffic.view.MarqueeTextView;
import com.mapbar.android.maps.GeoPoint;
import com.mapbar.android.maps.MapController;
import com.mapbar.android.maps.MapView;
import com.mapbar.android.maps.Overlay;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;

import org.apache.http.HttpException;
import org.json.JSONException;

/**
 * 道路拥堵信息显示 地图
 */
public class TabTrafficActivity extends TabBaseActivity implements View.OnClickListener {

	private MapView mMapView = null;
	/**
	 * When true, the next successful fix also moves the marker and recentres the map; the listener
	 * sets it false after doing so, and the location button sets it true again.
	 */
	private boolean isCanLocation = true;
	private final static float mLocationUpdateMinDistance = 10;
	private final static long mLocationUpdateMinTime = 1 * 1000;
	private MyTrafficOverlay locationOverlay;
	/**
	 * Position in degrees times 1e6 as ints, the scale GeoPoint takes; for example 31.2 degrees
	 * becomes 31200000.
	 */
	private GeoPoint locationGeo;
	private TextView textLocation;
	private MarqueeTextView textBroadcast;
	private Button buttonLocation, butBroadcast;
	private ImageView person, home;
	private LinearLayout homeLinear;
	private RelativeLayout personLinear;
	BottomActionBar mBottomActionBar;
	public int currentPageId = 0;

	/**
	 * Holds the list from mMapView.getOverlays(); the location marker and every road line are
	 * added to it, and clean() empties it.
	 */
	private List<Overlay> trafficOverlay;
	private MapController mMapController;
	GetAnnouncementTask getAnnouncementTask = null;
	GetTrafficTask getTrafficTask = null;
	private String strGeoP;
	/**
	 * Set at the very start of onCreate to the instance being created.
	 */
	public static TabTrafficActivity tabTrafficAct;
	private SharedPreferencesUtil sPU;
	protected LanbeliaNetLib netLib;
	private HaveNewsImageView haveNews;
	TrafficBeanInfo trafficBeanInfo;
	AMapLocationClient mLocationClient = null;
	AMapLocationListener mLocationListener = new mLocationListener();
	/**
	 * Colour codes passed to LineItemizedOverlay.setPaintColor: 1 for roads in the red list, 2 for
	 * the yellow list, 3 for roads in neither.
	 */
	private static int RED_LINE = 1;
	private static int YELLOW_LINE = 2;
	private static int GREEN_LINE = 3;
	/**
	 * Written by GetAnnouncementTask on its background thread and returned as that task's result;
	 * it keeps the last value when a later fetch throws.
	 */
	private AnnouncementBeanInfo announcementBeanInfo = null;

	@Override
	protected void onResume() {
		super.onResume();
		// onPause clears the road lines, so each resume reloads and redraws them. Any
		// load still running is cancelled first so only one is in flight.
		if (getTrafficTask != null) {
			getTrafficTask.cancel(true);
		}
		getTrafficTask = new GetTrafficTask(TabTrafficActivity.this);
		getTrafficTask.execute();
		
		haveNews.setIsVisible();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		tabTrafficAct = this;
		super.onCreate(savedInstanceState);
		closeActivity(currentPageId);
		AppContext.isCanTurnPage = true;
		setContentView(R.layout.layout_tab_traffic);
		mLocationClient = new AMapLocationClient(this.getApplicationContext());
		mLocationClient.setLocationListener(mLocationListener);
		//初始化定位参数
		AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        //设置定位模式为高精度模式
		mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		//设置是否返回地址信息
		mLocationOption.setNeedAddress(true);
		//设置是否只定位一次
		mLocationOption.setOnceLocation(false);
		//设置是否强制刷新WIFI
		mLocationOption.setWifiActiveScan(true);
		//设置是否允许模拟位置
		mLocationOption.setMockEnable(false);
		//设置定位间隔,单位毫秒
		mLocationOption.setInterval(10000);
		//给定位客户端对象设置定位参数
		mLocationClient.setLocationOption(mLocationOption);
		
		mLocationClient.startLocation(); 
		try {
			MobclickAgent.onEvent(TabTrafficActivity.this, "tabbarClickAction",
					"路况");
			UMengUtil.beginEvent(TabTrafficActivity.this, "tabbarClickAction",
					"路况");
		} catch (Exception e) {
			e.printStackTrace();
		}
		sPU = SharedPreferencesUtil.getInstance(TabTrafficActivity.this);
		netLib = LanbeliaNetLib.getInstance(this);
		mBottomActionBar = (BottomActionBar) findViewById(R.id.bottomactionbar_tab);
		mBottomActionBar.resetFocus(currentPageId);
		mMapView = (MapView) findViewById(R.id.traffic_mapview); // 地图控件

		textLocation = (TextView) findViewById(R.id.textview_location); // 当前位置地址文字

		buttonLocation = (Button) findViewById(R.id.button_map_location); // 定位按钮
		buttonLocation.setOnClickListener(this);
		butBroadcast = (Button) findViewById(R.id.button_map_broadcast); // 公告按钮

		butBroadcast.setOnClickListener(this);

		textBroadcast = (MarqueeTextView) findViewById(R.id.text_map_broadcast);

		textBroadcast.setOnClickListener(this);

		person = (ImageView) findViewById(R.id.person);
		person.setOnClickListener(this);
		home = (ImageView) findViewById(R.id.home);
		home.setOnClickListener(this);
		homeLinear = (LinearLayout) findViewById(R.id.homeLinear);
		personLinear = (RelativeLayout) findViewById(R.id.personLinear);
		haveNews = (HaveNewsImageView) findViewById(R.id.have_news);
		homeLinear.setOnClickListener(this);
		personLinear.setOnClickListener(this);

		mMapController = mMapView.getController();
		trafficOverlay = mMapView.getOverlays();

		mMapController.setZoom(11);
		// Saved coordinates use the same times-1e6 int scale that the location listener writes, so
		// the map opens where the last fix was.
		mMapController.setCenter(new GeoPoint(sPU.getLat(), sPU.getLong()));

		locationOverlay = new MyTrafficOverlay(this);
		trafficOverlay.add(locationOverlay);

		

		// Announcements cached in AppContext by an earlier run are reused; only a missing cache or
		// one with no items triggers a fetch. Titles are joined with four spaces, so "A" and "B"
		// show as "A    B    ".
		if (AppContext.announcementBeanInfo == null) {
			getAnnouncementTask = new GetAnnouncementTask(this);
			getAnnouncementTask.execute();
		} else {
			if (AppContext.announcementBeanInfo.data.size() != 0) // 返回的是有值，就赋值显示
			{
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
			} else {
				getAnnouncementTask = new GetAnnouncementTask(this);
				getAnnouncementTask.execute();
			}
		}
		// The upgrade check runs only when version info is present and isFirstOpen is still set.
		if (AppContext.mVersionInfo != null) {

			if (AppContext.isFirstOpen) {
				PackageManager pm = this.getPackageManager();
				String versionNmae = "";
				try {
					versionNmae = pm.getPackageInfo(this.getPackageName(), 0).versionName;

					// needupdate 0 means no update is offered: the server's version is recorded
					// and setUpload(false) is stored.
					if (AppContext.mVersionInfo.needupdate == 0) {
						sPU.setVerson(AppContext.mVersionInfo.version);
						sPU.setUpload(false);
					} else if (AppContext.mVersionInfo.needupdate == 1) {

						// An update is started only when the server version string differs from
						// the installed versionName; force 1 calls forceUpDown, force 0 calls
						// directUpDown, and other values start nothing.
						if (!AppContext.mVersionInfo.version
								.equals(versionNmae)) { // 版本更新
							if (AppContext.mVersionInfo.force == 1) { // 强制更新

								UpgradeService.getInstance(this, false)
										.forceUpDown(AppContext.mVersionInfo);
							} else if (AppContext.mVersionInfo.force == 0) { // 可选更新
								UpgradeService.getInstance(this, false)
										.directUpDown(AppContext.mVersionInfo);
							}
							// isFirstOpen is cleared only on this path, so a later onCreate will
							// not start the upgrade a second time; the other paths leave it set.
							AppContext.isFirstOpen = false;
						} else {
							sPU.setVerson(AppContext.mVersionInfo.version);
							sPU.setUpload(false);
						}
					}
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}

			}

		}
		// Placing the marker goes through the handler so it uses the same code as any later
		// message 1.
		NewLocationHandler.sendEmptyMessage(1);

	}

	/**
	 * Created in a field initializer, so it is bound to the thread that builds the activity, which
	 * is the main thread; its messages therefore may touch views and the map.
	 */
	@SuppressLint("HandlerLeak")
	Handler NewLocationHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// With no stored fix yet, getLoction restarts the client and the listener will
				// place the marker when a fix arrives.
				if (AppContext.location == null) {
					getLoction();
				} else {

					// A fix is already known, so the continuous client is stopped here and the
					// stored fix is drawn at once.
					if (mLocationClient.isStarted()) {
						mLocationClient.stopLocation();
					}
					Log.i("url", "第二次：" + strGeoP);
					locationOverlay.setLocation(AppContext.location);
					Log.i("url", "AppContext.location:"
							+ AppContext.location.getLatitude() + ","
							+ AppContext.location.getLongitude());
					// For example, latitude 31.25 becomes GeoPoint latitude 31250000.
					locationGeo = new GeoPoint(
							(int) (AppContext.location.getLatitude() * 1e6),
							(int) (AppContext.location.getLongitude() * 1e6));
					locationOverlay.setLocationGeo(locationGeo);
					mMapController.animateTo(locationGeo);
				}

				break;
			// Message 2 reloads the traffic lines in the same way as onResume: any running load is
			// cancelled before a new one starts.
			case 2:
				if (getTrafficTask != null) {
					getTrafficTask.cancel(true);
				}
				getTrafficTask = new GetTrafficTask(TabTrafficActivity.this);
				getTrafficTask.execute();
				break;

			default:
				break;
			}
		};

	};

	public void clean() {
		// This removes the road lines. The location marker is put back, so fixes after the
		// next resume still reach an overlay on the map.
		trafficOverlay.clear();
		trafficOverlay.add(locationOverlay);
		mMapView.postInvalidate();
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * Fetches announcements in the background and shows their titles in the scrolling bar.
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

			// An HTTP or IO failure sets errorStr; a JSON or concurrent-modification failure sets
			// nothing, so the field's earlier value, null at first, is returned as if the fetch
			// had worked.
			try {
				announcementBeanInfo = netLib.getAnnouncementBeanInfo("3", "0",
						"10");

			} catch (HttpException e) {
				errorStr = "网络连接失败";
			} catch (IOException e) {
				errorStr = "网络连接失败";
			} catch (JSONException e) {

			} catch (ConcurrentModificationException e) {

			}

			return announcementBeanInfo;
		}

		@Override
		protected void onPostExecute(AnnouncementBeanInfo result) {
			super.onPostExecute(result);
			// When errorStr is set, nothing on screen changes and getAnnouncementTask keeps its
			// reference, since the reset below lies inside this branch.
			if (errorStr == null) {
			if (result != null && result.data!=null) {
				
				if ((result.data.size() != 0)) // 返回的是有值，就赋值显示
				{
					// Same joining as in onCreate: each title followed by four spaces.
					StringBuffer sb = new StringBuffer();
					for (int i = 0; i < result.data.size(); i++) {
						sb.append(result.data.get(i).title + "    ");
					}
					textBroadcast.setText(sb.toString());

					if (AppContext.isShow) {
						Animation animation = AnimationUtils.loadAnimation(
								TabTrafficActivity.this,
								R.anim.visible_broadcast_anima);
						textBroadcast.setAnimation(animation);
						textBroadcast.setVisibility(View.VISIBLE);
					}

					// Caching the result lets the next onCreate show these titles without fetching
					// again; an empty result is cached too, so that onCreate will fetch again.
					AppContext.announcementBeanInfo = result;

				} else { // 没有值则默认为暂无公告
					textBroadcast.setText("暂无公告");

					if (AppContext.isShow) {
						Animation animation = AnimationUtils.loadAnimation(
								TabTrafficActivity.this,
								R.anim.visible_broadcast_anima);
						textBroadcast.setAnimation(animation);
						textBroadcast.setVisibility(View.VISIBLE);
					}

					AppContext.announcementBeanInfo = result;

				}
			} else {
				// A null result, or one with null data, shows the empty message and is not cached.
				textBroadcast.setText("暂无公告");

				if (AppContext.isShow) {
					Animation animation = AnimationUtils.loadAnimation(
							TabTrafficActivity.this,
							R.anim.visible_broadcast_anima);
					textBroadcast.setAnimation(animation);
					textBroadcast.setVisibility(View.VISIBLE);
				}
			}

			getAnnouncementTask = null;

		}
		}
	}

	/**
	 * Fetches the lists of congested road ids and redraws every known road in its congestion
	 * colour.
	 */
	class GetTrafficTask extends LanbeliaAsyncTask<String, String, TrafficBeanInfo> {

		public GetTrafficTask(Activity activity) {
			super(activity, null, true, true, false, "正在加载...");
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected TrafficBeanInfo doInBackground(String... params) {

			try {
				trafficBeanInfo = netLib.getTrafficBeanInfo();

			} catch (HttpException e) {
				errorStr = "网络连接失败";
			} catch (IOException e) {
				errorStr = "网络连接失败";
			} catch (JSONException e) {
				errorStr = "网络连接失败";
				e.printStackTrace();

			} catch (ConcurrentModificationException e) {
				e.printStackTrace();

			}

			return trafficBeanInfo;
		}

		@Override
		protected void onPostExecute(TrafficBeanInfo result) {
			super.onPostExecute(result);
			// An HTTP, network or JSON failure sets errorStr, so the trafficBeanInfo field, which
			// still holds the previous load's data, is not drawn again as new.
			if (errorStr != null) {
				try {
					showOnlyButtonDailog(errorStr);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else{
				// Only a result whose result field is 1 is drawn; any other value adds no lines,
				// but the task reference is still cleared.
				if (result != null && result.result == 1) {
					final ArrayList<String> redList = result.redroad;
					final ArrayList<String> yellowList = result.yellowroad;
					// Road geometry comes from JsonAssetsParser, which hands back the full road
					// list through the callback; the two id lists are copied into finals so the
					// callback can read them.
					new JsonAssetsParser().loadRoad(TabTrafficActivity.this,
							new JsonAssetsParser.IAssetsDataCallback() {

								@Override
								public boolean callback(
										ArrayList<JsonAssetsParser.RoadBean> callbackList) {
									// Red takes priority over yellow, so a road id in both lists
									// is drawn red; a road in neither list, or with both lists
									// null, is green.
									for (int i = 0; i < callbackList.size(); i++) {
										LineItemizedOverlay lineOverlay = new LineItemizedOverlay();
										if (redList != null
												&& redList.contains(callbackList
														.get(i).roadid)) {
											lineOverlay.setPaintColor(RED_LINE);
										} else if (yellowList != null
												&& yellowList.contains(callbackList
														.get(i).roadid)) {
											lineOverlay
													.setPaintColor(YELLOW_LINE);
										} else {
											lineOverlay
													.setPaintColor(GREEN_LINE);
										}
										// Every road line is drawn six units wide.
										lineOverlay.setPaintSize(6);
										// Coordinates look like "(a,b),(c,d)"; replacing "),("
										// with ";" and splitting gives one string per point, and a
										// leading "(" is cut off. For example "(31.1,120.2"
										// becomes "31.1,120.2", which is parsed as latitude
										// 31100000 and longitude 120200000.
										String point = callbackList.get(i).coordinate;
										point = point.replace("),(", ";");
										String[] pointArr = point.split(";");
										for (int j = 0; j < pointArr.length; j++) {
											if (pointArr[j].indexOf("(") != -1) {
												pointArr[j] = pointArr[j]
														.substring(1);
											}
											if (pointArr[j].indexOf(")") != -1) {
												if (","
														.equals(pointArr[j]
																.indexOf(pointArr[j]
																		.length() - 1))) {
													pointArr[j] = pointArr[j]
															.substring(
																	0,
																	pointArr[j]
																			.length() - 3);
												} else {
													pointArr[j] = pointArr[j]
															.substring(
																	0,
																	pointArr[j]
																			.length() - 2);
												}
											}
											String[] arrPoint = pointArr[j]
													.trim().split(",");
											// A piece that does not split into exactly two numbers
											// is skipped, so a road may end up with fewer points
											// than its text lists.
											if (arrPoint.length == 2) {
												int lat = (int) (Double
														.parseDouble(arrPoint[0]) * 1e6);
												int lng = (int) (Double
														.parseDouble(arrPoint[1]) * 1e6);
												
												lineOverlay
														.addLinePoint(new GeoPoint(
																lat,
																lng));
												
											}
										}
										
										// Each road is a separate overlay added after the location
										// marker; all of them are removed at the next onPause.
										if (trafficOverlay != null) {
											trafficOverlay.add(lineOverlay);
										}
									}
									if (mMapView != null) {
										// After all lines are added the map is moved to this fixed
										// point, not to the device position.
										mMapController.animateTo(new GeoPoint(31377382, 120967020));
									}
									return false;
								}
							});
				}
				
				// Cleared only when no error occurred; after an error the reference stays until
				// the next load cancels it.
				getTrafficTask = null;
			
			}
			
		}
	}

	protected void getLoction() {
		// If the client is already running it is stopped and started again to get a fresh fix.
		// Each call also replaces the map's MyTrafficOverlay with a new one.
		if (!mLocationClient.isStarted()) {
			mLocationClient.startLocation();
		} else {
			mLocationClient.stopLocation();
			mLocationClient.startLocation();
		}
		// The map centre and zoom are reset to the saved coordinates until the new fix arrives.
		mMapController = mMapView.getController();

		trafficOverlay = mMapView.getOverlays();

		mMapController.setZoom(11);
		mMapController.setCenter(new GeoPoint(sPU.getLat(), sPU.getLong()));

		// The old marker is removed before the new one is added, so the map holds a single marker.
		trafficOverlay.remove(locationOverlay);
		locationOverlay = new MyTrafficOverlay(this);
		trafficOverlay.add(locationOverlay);
		
	}

	/**
	 * Receives fixes from the location client every 10 seconds, as set in onCreate.
	 */
	private class mLocationListener implements AMapLocationListener {

		@Override
		public void onLocationChanged(AMapLocation amapLocation) {
			 if (amapLocation != null) {
			        // Error code 0 is a usable fix: it re-enables the location button, stores the
			        // fix globally and saves its coordinates for the next map centring.
			        if (amapLocation.getErrorCode() == 0) {
			            buttonLocation.setEnabled(true);
			            AppContext.location = amapLocation;
			            locationGeo = new GeoPoint(
								(int) (amapLocation.getLatitude() * 1e6),
								(int) (amapLocation.getLongitude() * 1e6));
						sPU.setLat((int) (amapLocation.getLatitude() * 1e06));
						sPU.setLong((int) (amapLocation.getLongitude() * 1e06));
						// Only the first fix after startup or after a location button press moves
						// the marker and the map; later fixes just update the stored position and
						// address.
						if (isCanLocation) {
							try {
								locationOverlay.setLocation(amapLocation);
								locationOverlay.setLocationGeo(locationGeo);
								mMapController.animateTo(locationGeo);
							} catch (NullPointerException e) {
								e.printStackTrace();
							}
							isCanLocation = false;
						}
			            amapLocation.getCity();//城市信息
			            amapLocation.getDistrict();//城区信息
			            amapLocation.getStreet();//街道信息
			            amapLocation.getStreetNum();//街道门牌号信息
			            amapLocation.getLatitude();//获取纬度
			            amapLocation.getLongitude();//获取经度
			            amapLocation.getAccuracy();//获取精度信息
			            Log.i("DCL", amapLocation.getLatitude()+","+amapLocation.getLongitude());
			            sPU.setLat((int) (amapLocation.getLatitude() * 1e06));
			            sPU.setLong((int) (amapLocation.getLongitude() * 1e06));
			            
			            // The address is shown and saved under "dizhi" only when city, district,
			            // street and number are all non-null and non-empty; otherwise the last
			            // saved address is shown.
			            if(amapLocation.getCity()!= null && amapLocation.getDistrict()!=null && amapLocation.getStreet()!=null && amapLocation.getStreetNum()!=null &&
			            		!amapLocation.getCity().equals("") && !amapLocation.getDistrict().equals("") && !amapLocation.getStreet().equals("") && !amapLocation.getStreetNum().equals("") ){
			            	textLocation.setText(amapLocation.getCity()+ amapLocation.getDistrict()+ amapLocation.getStreet()+amapLocation.getStreetNum() );
				            sPU.setString("dizhi",amapLocation.getCity()+ amapLocation.getDistrict()+ amapLocation.getStreet()+amapLocation.getStreetNum());
			            }else{
			            	textLocation.setText(sPU.getString("dizhi"));
			            	Log.i("DCL", amapLocation.getCity() + amapLocation.getDistrict() + amapLocation.getStreet() + amapLocation.getStreetNum() );
			            }
			        } else {
			        	// A failed fix shows the placeholder text and logs the code and message;
			        	// the stored position is left unchanged.
			        	textLocation.setText("正在获取当前位置");
			            Log.e("AmapError","location Error, ErrCode:"
			                + amapLocation.getErrorCode() + ", errInfo:"
			                + amapLocation.getErrorInfo());
			        }
			    }
		}
		
	}
	
	

	@Override
	protected void onPause() {
		super.onPause();
		// Ends the analytics event begun in onCreate before the road lines are removed.
		UMengUtil.endLastEvent(); // umeng
		clean();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.text_map_broadcast: // 打开公告页面
			Intent in = new Intent(TabTrafficActivity.this,
					AnnouncementActivity.class);
			startActivity(in);
			break;
		case R.id.button_map_broadcast:

			// AppContext.isShow holds the announcement bar's visibility, so the choice carries
			// over to the next onCreate and to announcement loads.
			if (AppContext.isShow) {// 如果可见就动画不可见，如果不可见就动画可见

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
			// The button stays disabled until the listener gets a good fix, which also recentres
			// the map because isCanLocation is set.
			buttonLocation.setEnabled(false);
			isCanLocation = true;
			textLocation.setText("当前位置：正在获取中...");
			getLoction();
			break;
		// The larger home and person areas forward taps to their icons, so both take the same
		// path.
		case R.id.homeLinear:
			home.performClick();
			break;
		case R.id.personLinear:
			person.performClick();
			break;
		case R.id.person:// 个人中心
			// A member id of "0" opens the login screen; any other id opens the personal centre.
			if ("0".equals(mSPUtil.getMemberId())) {
				Intent intent = new Intent(TabTrafficActivity.this,
						LoginUI.class);
				startActivity(intent);
			} else {

				Intent personalIntent = new Intent(TabTrafficActivity.this,
						NullPersonCenterActivity.class);
				startActivity(personalIntent);

			}

			break;
		default:
			break;

		}

	}

	/**
	 * 自定义对话框
	 * 
	 * @param msg
	 */
	private void showDailog(String msg) throws Exception {
		// Asks whether to leave the app; "取消" just closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle("确认退出");
		builder.setMessage(msg);
		builder.setPositiveButton("是的", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				// With auto-login off, the member id and all saved items are cleared before exit,
				// so the next start needs a new login.
				if (mSPUtil.getAutoLogin() == 0) {
					BririVioAppConfig.mMemberID = null;
					mSPUtil.clearAllItem();

				}
				Intent messageIntent = new Intent(TabTrafficActivity.this,
						GetNewsBoxServer.class);
				stopService(messageIntent);
				// 退出程序时先结束service
				System.exit(0);
			}
		});
		builder.setNegativeButton("取消", null);
		builder.create().show();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// When AppContext.Request is 100, back exits at once with the same auto-login cleanup
			// but without the dialog or stopping the message service.
			if (AppContext.Request == 100) {

				if (mSPUtil.getAutoLogin() == 0) {
					BririVioAppConfig.mMemberID = null;
					mSPUtil.clearAllItem();

				}

				System.exit(0);

			} else {
				try {

					showDailog("您确定要退出么？");
				} catch (Exception e) {

				}
			}

		}
		return false;
	}

	@Override
	public void onTabClick(int index) {

		// A page switch runs only for a different tab and only while isCanTurnPage is true;
		// clearing it ignores further taps until onCreate or onDestroy sets it again.
		if (index != currentPageId && AppContext.isCanTurnPage) {
			onClick(index);
			AppContext.isCanTurnPage = false;

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.out.println("onDestory---------");
		// Pending loads are cancelled and location updates stopped, so no callback reaches the
		// views that are then set to null.
		if (getTrafficTask != null) {
			getTrafficTask.cancel(true);
		}
		if (getAnnouncementTask != null) {
			getAnnouncementTask.cancel(true);
		}
		mLocationClient.stopLocation();
		AppContext.isCanTurnPage = true;
		textLocation = null;
		textBroadcast = null;
		buttonLocation = null;
		butBroadcast = null;
		person = null;
		home = null;
		locationGeo = null;
		trafficOverlay = null;
		mMapController = null;
		mMapView = null;
		System.gc();
	}

}
