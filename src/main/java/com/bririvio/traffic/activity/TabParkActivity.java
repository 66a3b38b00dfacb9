/*
 * Shows parks near the device, or near a spot the user has dragged the map to, both as pins on a
 * map and as rows in a pull-to-refresh list, and lets the user flip between the two faces. A
 * position comes in through locationListener, or from AppContext.location via setLocationPoint.
 * Either path resets the overlays and posts message 0 to NewLocationHandler, which starts a
 * GetParkNearbyTask. The task's onPostExecute refills mapList, and showMapItem turns it into
 * parkList, one OverItemT pin layer and the adapter's rows. Every request first cancels the task
 * held in getParkNearbyTask, and currentNum, isCanAddCurrent and isHasCurrentNum carry paging
 * state between pull-down, pull-up and drag-started loads.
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
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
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
import com.bririvio.traffic.adapter.TabParkAdapter;
import com.bririvio.traffic.bean.AnnouncementBeanInfo;
import com.bririvio.traffic.bean.ParkBean;
import com.bririvio.traffic.bean.ParkBeanInfo;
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
 * Implements View.OnClickListener so that one onClick switch serves the broadcast, location,
 * face-switch, home, person and send views. onTabClick hands tab indexes to onClick(int).
 */
public class TabParkActivity extends TabBaseActivity implements
		View.OnClickListener {
	private MapView mMapView = null;
	private Drawable marker;
	private TextView textLocation;
	private Button buttonLocation;
	/**
	 * Pin layer for the parks. addOverlay keeps each item in GeoList in insertion order, and
	 * showMapItem adds items in parkList order, so a GeoList index equals a parkList index. A tap
	 * toggles popView and then focuses the tapped item.
	 */
	class OverItemT extends ItemizedOverlay<OverlayItem> {
		private List<OverlayItem> GeoList = new ArrayList<OverlayItem>();
		private Drawable marker;

		private Context mContext;

		public OverItemT(Drawable marker, Context context) {

			// boundCenterBottom anchors each pin at its bottom centre, so the pin tip sits on the
			// coordinate; initPopUp offsets the bubble to match.
			super(boundCenterBottom(marker));
			this.marker = marker;

			mContext = context;
			// populate runs here and again after each add, so the superclass rebuilds its items
			// from size and createItem.
			populate();
		}

		@Override
		public void draw(android.graphics.Canvas canvas, MapView mapView,
				boolean shadow) {
			super.draw(canvas, mapView, shadow);
		}

		/**
		 * Each add calls populate again, so adding n pins rebuilds the item set n times.
		 */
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

			// The bubble is toggled here; setFocus below then hands the item to the focus listener
			// that showMapItem set, which places and fills the bubble.
			if (popView.getVisibility() == View.GONE) {
				popView.setVisibility(View.VISIBLE);
			} else {
				popView.setVisibility(View.GONE);
			}
			setFocus(GeoList.get(i));
			// Returning true marks the tap as handled by this overlay.
			return true;

		}

		public boolean onTap(GeoPoint point, MapView mapView) {
			return super.onTap(point, mapView);

		}

	};

	/**
	 * Gates locationListener: a fix recentres the map and starts a load only while this is true.
	 * The location button sets it true, and each handled fix or setLocationPoint sets it false.
	 */
	private boolean isCanLocation = true;
	private MapController mMapController;
	OverItemT overItemT = null;
	/**
	 * Device position in microdegrees. Every fetch sends it as the first point, and MyOverlay
	 * draws its marker here.
	 */
	private GeoPoint locationGeo; // 位置点
	private MyOverlay myOverlay;
	private View popView;// 用于显示标注点的气泡

	/**
	 * Passed to startListening as the minimum distance and time between location updates.
	 */
	private static final float mLocationUpdateMinDistance = 10;
	private static final long mLocationUpdateMinTime = 1000;

	/**
	 * 显示列表、地图服务
	 */
	private ImageView changeImage;
	private ImageView person;
	private ImageView home;
	private LinearLayout homeLinear;
	private RelativeLayout personLinear;
	private Button sendButton;

	private RelativeLayout mapRelative;
	private RelativeLayout listRelative;
	private ListView listView;
	/**
	 * True while the map face is shown; button_change and list taps flip it together with the
	 * rotation.
	 */
	private boolean isChecked = true;
	private TabParkAdapter adapter;
	private ArrayList<ParkBean> parkList = null;// 用于最终显示的数据，本页加载所有的数据
	private PullToRefreshListView pullToRefreshListView;
	private ParkBeanInfo parkBeanInfo = null;
	/**
	 * Holds the parks of the current result. onPostExecute clears and refills it, and showMapItem
	 * copies it into parkList.
	 */
	private ArrayList<ParkBean> mapList = null;
	/**
	 * Paging counter. It grows by 10 after each successful load unless isCanAddCurrent was
	 * cleared, new fixes reset it to 0, and requests send it, or it plus 10 on pull-up.
	 */
	private int currentNum = 0;
	private LinearLayout noMessage;
	private ProgressBar loading_progress, loading_progressSmall;
	public static TabParkActivity tabParkAct;
	private Button butBroadcast;
	private MarqueeTextView textBroadcast;
	private LanbeliaNetLib netLib;
	/**
	 * When isHasCurrentNum is false, pull-up ends at once with no request. When isCanAddCurrent is
	 * false, the next successful load skips the +10 step once and then sets it true again.
	 */
	private boolean isHasCurrentNum = true;
	private boolean isCanAddCurrent = true;

	/**
	 * 定位管理类
	 */
	private LocationManager locationManager;

	private SharedPreferencesUtil sPU;
	private HaveNewsImageView haveNews;
	/**
	 * Index of this tab: it is passed to closeActivity and resetFocus, and onTabClick ignores taps
	 * on it.
	 */
	public int currentPageId = 5;
	private LocationManagerProxy locationManagerProxy = null;
	/**
	 * location listener
	 */
	private LocationListenerProxy mLocationListener = null;
	/**
	 * The fetch in flight, if any. Every starter cancels it first, and onPostExecute sets it to
	 * null.
	 */
	GetParkNearbyTask getParkNearbyTask = null;
	TabGasStationActivity.GetAnnouncementTask getAnnouncementTask = null;
	BottomActionBar mBottomActionBar;
	/**
	 * Set by setGongGao when no cached announcements exist, so the next park fetch also loads
	 * them. Cleared once onPostExecute has handled them.
	 */
	private boolean isGonggaoLoad = false;
	/**
	 * Cleared by ACTION_DOWN, by each handler-started load and by pin focus. A drag's waiting
	 * thread loops only while this stays true.
	 */
	private boolean isHuadongCanLoad = true;
	/**
	 * Second point sent with drag loads: the map centre after a drag, or locationGeo after a fix.
	 */
	private GeoPoint currentGeo = null;
	/**
	 * isFromWhere picks which point pull-down and pull-up send as the second coordinate pair, and
	 * it is also sent as the last parameter.
	 */
	private final int IS_FROM_LOC = 0, IS_FROM_CURRENT_GEO = 1;
	private int isFromWhere = IS_FROM_LOC;

	/**
	 * Stops the platform listener, empties the map and mapList and cancels any fetch. onResume
	 * rebuilds through setLocationPoint once it finds myOverlay gone from the overlays.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		UMengUtil.endLastEvent();
		System.out.println("onPause------------");
		if (locationManager != null && locationListener != null) {

			locationManager.removeUpdates(locationListener);
		}

		mMapView.getOverlays().clear();

		mMapView.destroyDrawingCache();
		mapList.clear();
		popView.setVisibility(View.GONE);
		if (getParkNearbyTask != null) {
			getParkNearbyTask.cancel(true);
		}

	}

	@Override
	protected void onStop() {
		System.out.println("onStop--------");
		super.onStop();
	}

	@Override
	protected void onResume() {
		buttonLocation.setEnabled(true);
		super.onResume();
		// A fresh proxy is taken on each resume, but enableMyLocation builds a listener only while
		// mLocationListener is null.
		locationManagerProxy = LocationManagerProxy.getInstance(this);
		enableMyLocation();
		// onPause cleared the pins and the location marker: they are loaded again.
		if (!mMapView.getOverlays().contains(myOverlay)) {
			setLocationPoint();
		}
		System.out.println("currentPageId ====" + currentPageId);
		haveNews.setIsVisible();
	}

	/**
	 * Called from onDestroy after the tasks are cancelled; any later use of these fields meets
	 * null.
	 */
	private void cleanData() {
		marker = null;
		parkList = null;
		parkBeanInfo = null;
		mapList = null;

		getParkNearbyTask = null;
		announcementBeanInfo = null;
		getAnnouncementTask = null;

		mMapView = null;

	}

	/**
	 * Order matters: findView must create marker, mapList and listView before initPopUp,
	 * setListener and setLocationPoint use them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		tabParkAct = this;
		super.onCreate(savedInstanceState);
		closeActivity(currentPageId);
		setContentView(R.layout.layout_tab_park);
		// Analytics failures are caught so they cannot stop the screen from opening.
		try {
			MobclickAgent.onEvent(this, "tabbarClickAction", "停车场");
			UMengUtil.beginEvent(this, "tabbarClickAction", "停车场");
		} catch (Exception e) {
			e.printStackTrace();
		}

		currentNum = 0;
		sPU = SharedPreferencesUtil.getInstance(this);
		netLib = LanbeliaNetLib.getInstance(this);
		findView();
		initPopUp();
		setListener();
		// Shows the address text stored under "dizhi" until a newer one is read.
		textLocation.setText(sPU.getString("dizhi"));
		setGongGao();
		setLocationPoint();

	}

	/**
	 * Binds views and click listeners, and builds the map controller, myOverlay, marker, adapter
	 * and mapList that later methods rely on.
	 */
	private void findView() {
		mMapView = (MapView) findViewById(R.id.traffic_mapview);
		mBottomActionBar = (com.bririvio.traffic.view.BottomActionBar) findViewById(R.id.bottomactionbar_tab);
		mBottomActionBar.resetFocus(currentPageId);
		handler.postDelayed(new Runnable() {
			public void run() {
				mBottomActionBar.setScrollRight();
			};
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
		noMessage = (LinearLayout) findViewById(R.id.noMessage);
		loading_progress = (ProgressBar) findViewById(R.id.loading_progress);
		loading_progressSmall = (ProgressBar) findViewById(R.id.loading_progressSmall);

		mMapController = mMapView.getController();
		// Starts at the last stored position, which onLocationChanged keeps current in
		// microdegrees; 11 is the opening zoom.
		locationGeo = new GeoPoint(sPU.getLat(), sPU.getLong());
		mMapController.setCenter(locationGeo);
		mMapController.setZoom(11);
		myOverlay = new MyOverlay(this);
		marker = getResources().getDrawable(R.drawable.park_location);
		adapter = new TabParkAdapter(this);
		listView = pullToRefreshListView.getRefreshableView();
		listView.setAdapter(adapter);

		mapList = new ArrayList<ParkBean>();
		haveNews = (HaveNewsImageView) findViewById(R.id.have_news);
	}

	private void setListener() {
		// Flips back to the map face and focuses the pin that matches the tapped row.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Transition3d.executeRotation(listRelative, mapRelative, false,
						changeImage);
				changeImage.setImageResource(R.drawable.list_icon);
				isChecked = true;
				// List row p maps to GeoList index p - 1. This relies on overItemT existing and on
				// list and overlay being built from the same parkList in the same order.
				new ItemizedOverlayListener().onFocusChanged(overItemT,
						overItemT.GeoList.get(position - 1));
				// setFocus follows the direct listener call, so the overlay's own focus matches
				// the bubble now shown.
				overItemT.setFocus(overItemT.GeoList.get(position - 1));

			}
		});

		pullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

					@Override
					public void onPullDownToRefresh() {
						System.out.println("onPullDownToRefresh     ");
						// Pull-down reloads the current page: the map and mapList are emptied and
						// the location marker is restored before the request.
						mMapView.getOverlays().clear();
						mapList.clear();
						popView.setVisibility(View.GONE);
						mMapView.getOverlays().add(myOverlay);
						myOverlay.setLocation(AppContext.location);
						// With isCanAddCurrent false, this result leaves currentNum unchanged, so
						// repeated pull-downs ask for the same value.
						isCanAddCurrent = false;
						if (getParkNearbyTask != null) {
							getParkNearbyTask.cancel(true);
						}
						getParkNearbyTask = new GetParkNearbyTask(
								TabParkActivity.this);
						// With IS_FROM_LOC both points are locationGeo; otherwise the second is
						// currentGeo from the last drag. Coordinates go out in degrees, e.g.
						// latitudeE6 30500000 / 1E6 gives "30.5".
						if (isFromWhere == IS_FROM_LOC) {
							getParkNearbyTask.execute(locationGeo
									.getLatitudeE6() / 1E6 + "", locationGeo
									.getLongitudeE6() / 1E6 + "", locationGeo
									.getLatitudeE6() / 1E6 + "", locationGeo
									.getLongitudeE6() / 1E6 + "", "0",
									currentNum + "", isFromWhere + "");
						} else {
							getParkNearbyTask.execute(locationGeo
									.getLatitudeE6() / 1E6 + "", locationGeo
									.getLongitudeE6() / 1E6 + "", currentGeo
									.getLatitudeE6() / 1E6 + "", currentGeo
									.getLongitudeE6() / 1E6 + "", "0",
									currentNum + "", isFromWhere + "");
						}

					}

					@Override
					public void onPullUpToRefresh() {
						System.out.println("onPullUpToRefresh     "
								+ currentNum);
						if (!isHasCurrentNum) {
							// 第一页中数据量显示都不够的时候
							pullToRefreshListView.onRefreshComplete();
						} else {

							try {
								// parkBeanInfo is null before any load succeeds, and total may not
								// be numeric. Either way the catch below just ends the refresh.
								if (currentNum < Integer
										.parseInt(parkBeanInfo.total)) {
									System.out.println("currentNum     --"
											+ currentNum);
									if (getParkNearbyTask != null) {
										getParkNearbyTask.cancel(true);
									}
									getParkNearbyTask = new GetParkNearbyTask(
											TabParkActivity.this);

									if (isFromWhere == IS_FROM_LOC) {
										getParkNearbyTask.execute(locationGeo
												.getLatitudeE6() / 1E6 + "",
												locationGeo.getLongitudeE6()
														/ 1E6 + "", locationGeo
														.getLatitudeE6() / 1E6
														+ "", locationGeo
														.getLongitudeE6() / 1E6
														+ "", "0", currentNum
														+ 10 + "", isFromWhere
														+ "");
									} else {
										getParkNearbyTask.execute(locationGeo
												.getLatitudeE6() / 1E6 + "",
												locationGeo.getLongitudeE6()
														/ 1E6 + "", currentGeo
														.getLatitudeE6() / 1E6
														+ "", currentGeo
														.getLongitudeE6() / 1E6
														+ "", "0", currentNum
														+ 10 + "", isFromWhere
														+ "");
									}
								} else {
									pullToRefreshListView.onRefreshComplete();
								}
							} catch (Exception e) {
								e.printStackTrace();
								pullToRefreshListView.onRefreshComplete();
							}
						}

					}
				});
		// Watches drags in order to reload around a new map centre. Returning false leaves the
		// event to the map, so panning still works.
		mMapView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					isHuadongCanLoad = true;
					// Before any drag, currentGeo falls back to locationGeo so the distance check
					// has a base.
					if (currentGeo == null) {
						currentGeo = locationGeo;
					}
					if (currentGeo != null) {
						Projection pj = mMapView.getProjection();
						// gp is the map point at the view's horizontal centre and at half its
						// bottom coordinate, read from the projection after the drag.
						final GeoPoint gp = pj.fromPixels((v.getLeft() + v.getWidth() / 2), v.getBottom() / 2);
						// Only a move of more than 500, as gps2m measures it, from currentGeo
						// starts a load; smaller drags change nothing.
						if (CalculateDisByLonAndLat.gps2m(currentGeo
								.getLatitudeE6() / 1E6, currentGeo
								.getLongitudeE6() / 1E6,
								gp.getLatitudeE6() / 1E6,
								gp.getLongitudeE6() / 1E6) > 500) {
							
							isFromWhere = IS_FROM_CURRENT_GEO;
							final long time = System.currentTimeMillis();
							// 手指抬起 1 秒后仍未再次按下，才按新的地图中心加载
							new Thread() {
								public void run() {
									while (isHuadongCanLoad) {
										if ((System.currentTimeMillis() - time) >= 1000) {
											System.out
													.println("time----->---1000");
											currentGeo = new GeoPoint(gp
													.getLatitudeE6(), gp
													.getLongitudeE6());
											NewLocationHandler
													.sendEmptyMessage(2);
											break;
										}

									}
								};
							}.start();

						}

					}
					break;
				case MotionEvent.ACTION_DOWN:
					isHuadongCanLoad = false;
					System.out.println("down------------");
					break;
				}

				return false;
			}
		});

	}

	/**
	 * With no cached fix, this only refreshes the address text (message 1) and waits for
	 * locationListener. With a fix, it resets the map the way a new fix does and posts message 0
	 * to load the first page.
	 */
	private void setLocationPoint() {

		if (AppContext.location == null) {
			NewLocationHandler.sendEmptyMessage(1);
		} else {
			locationGeo = new GeoPoint((int) (AppContext.location
					.getLatitude() * 1E6),
					(int) (AppContext.location.getLongitude() * 1E6));
			buttonLocation.setEnabled(true);
			mMapView.getOverlays().clear();
			mapList.clear();
			currentNum = 0;
			popView.setVisibility(View.GONE);
			mMapView.getOverlays().add(myOverlay);
			myOverlay.setLocation(AppContext.location);
			mMapController.animateTo(locationGeo);
			String strGeoP = (double) (locationGeo.getLatitudeE6()) / 1E6 + ""
					+ "," + (locationGeo.getLongitudeE6()) / 1E6;
			// Clearing isCanLocation means the next listener fix only updates the stored position
			// and does not reload.
			isCanLocation = false;

			currentGeo = locationGeo;
			NewLocationHandler.sendEmptyMessage(0);
		}
	}

	private AnnouncementBeanInfo announcementBeanInfo = null;

	/**
	 * Fills the marquee from the cached AppContext.announcementBeanInfo, ending each title with
	 * four spaces, so titles A and B give "A    B    ". With no cached list, it sets isGonggaoLoad
	 * so that the next fetch loads one.
	 */
	private void setGongGao() {
		if (AppContext.announcementBeanInfo != null) {
			if (AppContext.announcementBeanInfo.data != null) {
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < AppContext.announcementBeanInfo.data.size(); i++) {
					sb.append(AppContext.announcementBeanInfo.data.get(i).title
							+ "    ");

				}
				textBroadcast.setText(sb.toString());
				// Whether the marquee shows is kept in AppContext.isShow, which
				// button_map_broadcast toggles.
				if (AppContext.isShow) {
					Animation anima = AnimationUtils.loadAnimation(this,
							R.anim.visible_broadcast_anima);
					textBroadcast.setAnimation(anima);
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

	/**
	 * Main-thread handler, used here only for the delayed bottom-bar scroll.
	 */
	Handler handler = new Handler();

	/**
	 * Reloads the address text from preferences; message 1 runs it.
	 */
	protected void getLoction() {
		textLocation.setText(sPU.getString("dizhi"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_map_broadcast:
			Intent intent = new Intent(this, AnnouncementActivity.class);
			startActivity(intent);
			break;
		case R.id.button_map_broadcast:
			if (AppContext.isShow) {
				Animation anima = AnimationUtils.loadAnimation(this,
						R.anim.invisible_broadcast_anima);
				textBroadcast.setAnimation(anima);
				AppContext.isShow = false;
				textBroadcast.setVisibility(View.INVISIBLE);
			} else {
				Animation anima = AnimationUtils.loadAnimation(this,
						R.anim.visible_broadcast_anima);
				textBroadcast.setAnimation(anima);
				AppContext.isShow = true;
				textBroadcast.setVisibility(View.VISIBLE);
			}
			break;
		// Disables the button, sets isCanLocation so that the next listener fix recentres and
		// reloads, and shows a waiting text. That fix or onResume enables the button again.
		case R.id.button_map_location:
			buttonLocation.setEnabled(false);
			isCanLocation = true;
			if (locationManager != null && locationListener != null) {
				locationManager.removeUpdates(locationListener);
			}
			textLocation.setText("当前位置：正在获取中...");
			NewLocationHandler.sendEmptyMessage(1);

			break;
		// Hides the bubble, then rotates to the other face and swaps the icon to show the face it
		// would switch to.
		case R.id.button_change:
			popView.setVisibility(View.GONE);
			if (isChecked) {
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
			// A member id of "0" opens LoginUI; any other id opens NullPersonCenterActivity.
			if ("0".equals(mSPUtil.getMemberId())) {
				Intent intentLogin = new Intent(this, LoginUI.class);
				startActivity(intentLogin);
			} else {
				Intent personalIntent = new Intent(this,
						NullPersonCenterActivity.class);
				startActivity(personalIntent);
			}
			break;
		case R.id.send_gas:
			Intent in = new Intent(this, SendParkActivity.class);
			startActivity(in);
			break;
		}
	}

	private void initPopUp() {
		// Creates the bubble once and adds it to the map view with BOTTOM_CENTER alignment and no
		// point yet; ItemizedOverlayListener sets its point on each focus.
		popView = MapView.inflate(this, R.layout.pop_gas_view, null);
		MapView.LayoutParams paramsMap = new MapView.LayoutParams(
				MapView.LayoutParams.WRAP_CONTENT,
				MapView.LayoutParams.WRAP_CONTENT, null,
				MapView.LayoutParams.BOTTOM_CENTER);
		// The offsets move the bubble half a marker right and one marker height up, above a pin
		// drawn with boundCenterBottom. This needs marker, so initPopUp must run after findView.
		paramsMap.x += marker.getIntrinsicWidth() / 2;
		paramsMap.y -= marker.getIntrinsicHeight();
		mMapView.addView(popView, paramsMap);
		popView.setVisibility(View.GONE);
	}

	/**
	 * Rebuilds pins and list rows from list. It copies list into parkList and makes a new
	 * OverItemT only when there is at least one row. An empty list adds no pin layer and gives the
	 * adapter an empty list.
	 */
	private void showMapItem(ArrayList<ParkBean> list) {
		parkList = new ArrayList<ParkBean>();
		// Copied so parkList keeps the shown items when mapList is cleared later.
		for (int i = 0; i < list.size(); i++) {
			ParkBean bean = list.get(i);
			parkList.add(bean);
		}

		overItemT = null;
		for (int j = 0; j < parkList.size(); j++) {
			ParkBean parkBean = parkList.get(j);
			if (overItemT == null) {
				overItemT = new OverItemT(marker, TabParkActivity.this);
				overItemT.setOnFocusChangeListener(new ItemizedOverlayListener());
			}

			try {
				int lat, lon;
				// Degree strings become microdegrees, e.g. "30.5" * 1E6 gives 30500000; a
				// malformed string throws NumberFormatException and drops the row.
				lat = (int) (Double.parseDouble(parkBean.latitude) * 1E6);
				lon = (int) (Double.parseDouble(parkBean.longitude) * 1E6);
				GeoPoint gp = new GeoPoint(lat, lon);

				// The snippet packs distance and address as "distance#address", and
				// ItemizedOverlayListener splits it on # to fill the bubble.
				OverlayItem overlayitem = new OverlayItem(gp, parkBean.name,
						parkBean.distance + "#" + parkBean.address);

				overItemT.addOverlay(overlayitem);

			} catch (NumberFormatException e) {
				e.printStackTrace();
				// A row with an unparsable coordinate is left out of the list too, so list
				// positions keep matching the pins.
				parkList.remove(j--);
			}
		}
		if (overItemT != null) {
			mMapView.getOverlays().add(overItemT);
		}

		if (mMapView != null) {
			mMapView.invalidate();
		}

		adapter.setData(parkList);

	}

	/**
	 * 确定退出Dialog
	 */
	private void showDailog(String msg) {
		// Asks before leaving. On yes, it clears stored login data when getAutoLogin returns 0,
		// stops GetNewsBoxServer and ends the process with System.exit.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setIcon(android.R.drawable.ic_dialog_alert);

		builder.setTitle("确认退出");

		builder.setMessage(msg);

		builder.setPositiveButton("是的",

				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (mSPUtil.getAutoLogin() == 0) {
							BririVioAppConfig.mMemberID = null;
							mSPUtil.clearAllItem();
						}
						Intent messageIntent = new Intent(TabParkActivity.this,
								GetNewsBoxServer.class);
						stopService(messageIntent);
						System.exit(0);

					}

				});

		builder.setNegativeButton("取消", null);

		builder.create().show();

	}

	@Override
	public void onTabClick(int index) {
		// AppContext.isCanTurnPage is cleared after a switch, so further tab taps are ignored
		// until it is set true again; onDestroy here is one place that does so.
		if (index != currentPageId && AppContext.isCanTurnPage) {
			onClick(index);
			AppContext.isCanTurnPage = false;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// When AppContext.Request is 100, Back exits at once with the same login cleanup as
			// the dialog; otherwise it asks first.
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

	/**
	 * Starts the proxy listener only once. Later calls return true without restarting while
	 * mLocationListener is set.
	 */
	public boolean enableMyLocation() {
		boolean result = true;
		if (mLocationListener == null) {
			mLocationListener = new LocationListenerProxy(locationManagerProxy);
			result = mLocationListener.startListening(locationListener,
					mLocationUpdateMinTime, mLocationUpdateMinDistance);

		}
		return result;
	}

	/**
	 * Stops and forgets the listener so that a later enableMyLocation can start a new one.
	 */
	public void disableMyLocation() {
		if (mLocationListener != null) {
			mLocationListener.stopListening();
		}
		mLocationListener = null;
	}

	/**
	 * Runs on the main thread. Message 0 loads the first page around locationGeo, 1 refreshes the
	 * address text, and 2 loads around currentGeo after a drag; other codes are ignored.
	 */
	Handler NewLocationHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if (getParkNearbyTask != null) {
					getParkNearbyTask.cancel(true);
				}
				getParkNearbyTask = new GetParkNearbyTask(
						TabParkActivity.this);

				// Message 0 sends locationGeo as both points, with "10" in the slot where other
				// calls send currentNum and "0" as the source.
				getParkNearbyTask.execute(locationGeo.getLatitudeE6() / 1E6
						+ "", locationGeo.getLongitudeE6() / 1E6 + "",
						locationGeo.getLatitudeE6() / 1E6 + "", locationGeo
								.getLongitudeE6()
								/ 1E6 + "", "0", "10", "0");
				isHuadongCanLoad = false;
				break;
			case 1:

				getLoction();
				break;

			case 2:
				// As with pull-down, this result leaves currentNum unchanged; the request sends
				// currentNum and source "1".
				isCanAddCurrent = false;
				if (getParkNearbyTask != null) {
					getParkNearbyTask.cancel(true);
				}
				getParkNearbyTask = new GetParkNearbyTask(
						TabParkActivity.this);

				getParkNearbyTask.execute(locationGeo.getLatitudeE6() / 1E6
						+ "", locationGeo.getLongitudeE6() / 1E6 + "",
						currentGeo.getLatitudeE6() / 1E6 + "", currentGeo
								.getLongitudeE6()
								/ 1E6 + "", "0", currentNum + "", "1");
				isHuadongCanLoad = false;
				break;
			default:
				break;
			}
		}

	};

	private LocationListener locationListener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			if (location != null) {
				// Each fix is stored in preferences as microdegrees (latitude 30.5 saves
				// 30500000), so findView can start from it next time.
				sPU.setLat((int) (location.getLatitude() * 1E6));
				sPU.setLong((int) (location.getLongitude() * 1E6));
				locationGeo = new GeoPoint((int) (location.getLatitude() * 1E6),
						(int) (location.getLongitude() * 1E6));
				// The cast requires every delivered Location to be an AMapLocation.
				AppContext.location = (AMapLocation) location;
				// Only a fix that arrives while isCanLocation is set resets the map and loads.
				// Later fixes just move locationGeo, which MyOverlay draws at.
				if (isCanLocation) {
					buttonLocation.setEnabled(true);
					try {
						mMapView.getOverlays().clear();
						mapList.clear();
						currentNum = 0;
						popView.setVisibility(View.GONE);
						mMapView.getOverlays().add(myOverlay);
						myOverlay.setLocation(location);
						mMapController.animateTo(locationGeo);
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
					isFromWhere = IS_FROM_LOC;
					String strGeoP = locationGeo.getLatitudeE6() / 1E6 + ","
							+ locationGeo.getLongitudeE6() / 1E6;
					Log.e("bririvioTraffic", strGeoP);
					isCanLocation = false;
					currentGeo = locationGeo;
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
	 * Fetches a page of parks off the main thread, plus announcements when isGonggaoLoad is set.
	 * Its seven strings are two latitude/longitude pairs in degrees, "0", a paging value and the
	 * source flag.
	 */
	class GetParkNearbyTask extends
			LanbeliaAsyncTask<String, String, ParkBeanInfo> {

		public GetParkNearbyTask(Activity activity) {
			super(activity, null, true, true, false, "正在加载...");
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shows both spinners and hides the empty-state view while the request runs.
			loading_progressSmall.setVisibility(View.VISIBLE);
			loading_progress.setVisibility(View.VISIBLE);
			noMessage.setVisibility(View.GONE);
		}

		@Override
		protected ParkBeanInfo doInBackground(String... params) {
			try {
				// params[0..3] are the two points and params[4..6] the remaining strings, with
				// "3000" always inserted after the points. The result is kept in parkBeanInfo,
				// whose total pull-up reads.
				parkBeanInfo = netLib.getParkBeanInfo(params[0], params[1],
						params[2], params[3], "3000", params[4], params[5],
						params[6]);
			} catch (HttpException e) {
				errorStr = "网络连接失败";
				e.printStackTrace();
			} catch (IOException e) {
				// errorStr makes onPostExecute show a dialog and leave a non-empty list as it was,
				// rather than show the former result in parkBeanInfo as new.
				errorStr = "网络连接失败";
				e.printStackTrace();
			} catch (JSONException e) {
				errorStr = "网络连接失败";
				e.printStackTrace();
			}
			try {
				// Announcement errors are only logged. announcementBeanInfo then keeps its earlier
				// value, or null, and onPostExecute reacts to that.
				if (isGonggaoLoad) {
					announcementBeanInfo = netLib.getAnnouncementBeanInfo("3",
							"0", "10");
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
			return parkBeanInfo;
		}

		@Override
		protected void onPostExecute(ParkBeanInfo result) {
			super.onPostExecute(result);
			if (isGonggaoLoad) {
				try {
					// Each branch sets the marquee text, and a null or empty list gives the
					// no-announcement text. Only a non-empty list is cached in AppContext for
					// setGongGao.
					if (announcementBeanInfo == null || announcementBeanInfo.data == null) {
						textBroadcast.setText("暂无公告");
						if (AppContext.isShow) {
							Animation anima = AnimationUtils.loadAnimation(
									TabParkActivity.this,
									R.anim.visible_broadcast_anima);
							textBroadcast.setAnimation(anima);
							textBroadcast.setVisibility(View.VISIBLE);
						}
					} else {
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
								Animation anima = AnimationUtils.loadAnimation(
										TabParkActivity.this,
										R.anim.visible_broadcast_anima);
								textBroadcast.setAnimation(anima);
								textBroadcast.setVisibility(View.VISIBLE);
							}

						} else {
							textBroadcast.setText("暂无公告");
							if (AppContext.isShow) {
								Animation anima = AnimationUtils.loadAnimation(
										TabParkActivity.this,
										R.anim.visible_broadcast_anima);
								textBroadcast.setAnimation(anima);
								textBroadcast.setVisibility(View.VISIBLE);
							}
						}
					}
				} catch (Exception e) {
					textBroadcast.setText("暂无公告");
					if (AppContext.isShow) {
						Animation anima = AnimationUtils.loadAnimation(
								TabParkActivity.this,
								R.anim.visible_broadcast_anima);
						textBroadcast.setAnimation(anima);
						textBroadcast.setVisibility(View.VISIBLE);
					}
					e.printStackTrace();
				}

				isGonggaoLoad = false;
			}

			// Cleared before the results are applied, so later starters find no task to cancel.
			getParkNearbyTask = null;

			// On failure, a list that holds items is left as it is. An empty mapList still goes
			// through showMapItem, so the adapter receives an empty list.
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
					// On success, the map is cleared and the location marker restored before the
					// new pins go in.
					mMapView.getOverlays().clear();
					mapList.clear();
					mMapView.getOverlays().add(myOverlay);
					myOverlay.setLocation(AppContext.location);
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (result != null) {
					try {
						if (isCanAddCurrent) {
							currentNum = currentNum + 10;
						} else {
							isCanAddCurrent = true;
						}
						// A total of 0, an unparsable total or a null result sets isHasCurrentNum
						// to false. After that, pull-up only ends the refresh until a later load
						// finds parks.
						isHasCurrentNum = Integer.parseInt(result.total) != 0;
					} catch (NumberFormatException e) {
						e.printStackTrace();
						isHasCurrentNum = false;
					} catch (NullPointerException e) {
						e.printStackTrace();
						isHasCurrentNum = false;
					}
					try {
						// If result.data is null, this throws and the exception is caught. mapList
						// stays empty and the adapter keeps its earlier rows.
						mapList.addAll(result.data);
						if (mapList.size() == 0) {
							noMessage.setVisibility(View.VISIBLE);
						}
						showMapItem(mapList);
					} catch (NullPointerException e) {
						e.printStackTrace();
					}

				} else {
					// A null result also stops pull-up from sending requests.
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

	@Override
	protected void onDestroy() {
		System.out.println("onDestroy-------");
		super.onDestroy();

		// Cancels both tasks before cleanData drops them, then allows tab switching again.
		if (getParkNearbyTask != null) {
			getParkNearbyTask.cancel(true);
		}

		if (getAnnouncementTask != null) {
			getAnnouncementTask.cancel(true);
		}

		AppContext.isCanTurnPage = true;

		cleanData();
		System.gc();

	}

	/**
	 * Draws the device position as a translucent accuracy circle with an outline and the
	 * gps_marker bitmap centred on locationGeo. It draws nothing until setLocation gives it a
	 * non-null Location.
	 */
	class MyOverlay extends Overlay {
		Location mLocation;// 定位返回地址
		private Point mMapCoords = new Point();

		protected final Paint mCirclePaint = new Paint();// 圆圈画笔
		private Bitmap gps_marker = null;
		private final float gps_marker_CENTER_X;// 定位图片的中心点的横坐标
		private final float gps_marker_CENTER_Y;// 定位图片的中心点的纵坐标
		protected final Paint mPaint = new Paint();// 画笔

		public MyOverlay(Context context) {
			super();
			gps_marker = ((BitmapDrawable) context.getResources().getDrawable(
					R.drawable.bmp_mylocation_point)).getBitmap();
			// Centre offsets: a 40-pixel-wide bitmap gives 40/2 - 0.5 = 19.5.
			gps_marker_CENTER_X = gps_marker.getWidth() / 2 - 0.5f;
			gps_marker_CENTER_Y = gps_marker.getHeight() / 2 - 0.5f;
		}

		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {
			super.draw(canvas, mapView, shadow);
			// The position comes from locationGeo; mLocation supplies only the accuracy radius and
			// the null check.
			drawMyLocation(
					canvas,
					mapView,
					mLocation,
					locationGeo,
					1000);
		}

		public void setLocation(Location location) {
			mLocation = location;
		}

		public boolean onTap(GeoPoint point, MapView mapView) {

			return super.onTap(point, mapView);
		}

		protected void drawMyLocation(Canvas canvas, MapView mapView,
				Location mLocation, GeoPoint point, long time) {
			Projection pj = mapView.getProjection();
			if (mLocation != null) {
				mMapCoords = pj.toPixels(point, null);
				// Converts the fix accuracy, in metres, to pixels at the projection's equator
				// scale.
				float radius = pj.metersToEquatorPixels(mLocation.getAccuracy());
				mCirclePaint.setAntiAlias(true);
				// setAlpha after setARGB replaces the alpha, so the fill is drawn at alpha 50 and
				// the outline at 150.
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
				canvas.drawBitmap(gps_marker, mMapCoords.x
						- gps_marker_CENTER_X, mMapCoords.y
						- gps_marker_CENTER_Y, mPaint);
			}

		}
	}

	/**
	 * 图层气泡点击事件监听
	 */
	class ItemizedOverlayListener implements
			ItemizedOverlay.OnFocusChangeListener {
		// Overlay的项目点击事件
		public void onFocusChanged(ItemizedOverlay overlay, OverlayItem newFocus) {
			// Hides the bubble first, so a null focus leaves it hidden.
			if (popView != null) {
				popView.setVisibility(View.GONE);
			}

			if (newFocus != null) {
				MapView.LayoutParams geoLP = (MapView.LayoutParams) popView
						.getLayoutParams();// 可以得到前面传过来的所绑定的经纬度等位置信息
				GeoPoint geoPoint = new GeoPoint(newFocus.getPoint()
						.getLatitudeE6(), newFocus.getPoint().getLongitudeE6());
				// Setting geoLP.point pins the bubble to the item's coordinate; updateViewLayout
				// below applies it.
				geoLP.point = geoPoint;

				mMapController.animateTo(geoLP.point);

				TextView name = (TextView) popView
						.findViewById(R.id.bicycle_name);

				TextView distance = (TextView) popView
						.findViewById(R.id.bicycle_distance);
				TextView address = (TextView) popView
						.findViewById(R.id.bicycle_address);

				// Clearing isHuadongCanLoad ends any waiting drag thread without a load.
				isHuadongCanLoad = false;
				name.setText(newFocus.getTitle());

				String[] info = newFocus.getSnippet().split("#");
				try {
					// Distances over 10000 are shown in km, cut to six characters: 12345.6 gives
					// 12.3456, cut to "12.345km". Smaller values print as the double, so 850 gives
					// "850.0m".
					double dis = Double.parseDouble(info[0]);
					if (dis > 10000) {
						String disText = dis / 1000 + "";
						disText = disText.substring(0, Math.min(6, disText.length()));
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
					// A snippet with no # leaves info with one element, so the address view keeps
					// its previous text.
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

	}

}
