/*
 * Runs the bus tab. A ViewFlipper holds four pages (followed stops, transfer planning, stop search
 * and line search) next to a map of nearby stops and an announcement marquee. Typing queries the
 * local database through DBUtil and fills drop-down adapters. Picks are written to history tables
 * and then open detail screens or start network tasks. Location fixes, map drags and the
 * followed-list timer all post to NewLocationHandler, which starts GetBusNearbyTask or
 * GetBusLineidStopidBeanInfoTask on the main thread. init must run before initPopUp and
 * setListener, and onPause stops the location updates that onResume restarts.
 */
package com.bririvio.traffic.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.amap.api.location.AMapLocation;
import com.amap.mapapi.location.LocationManagerProxy;
import com.lanbelia.db.DBUtil;
import com.lanbelia.network.LanbeliaAsyncTask;
import com.lanbelia.network.LanbeliaNetLib;
import com.lanbelia.overlay.LocationListenerProxy;
import com.lanbelia.overlay.MyTrafficOverlay;
import com.lanbelia.utils.PublicUtils;
import com.lanbelia.utils.CalculateDisByLonAndLat;
import com.lanbelia.utils.Log;
import com.lanbelia.utils.SharedPreferencesUtil;
import com.lanbelia.utils.Transition3d;
import com.bririvio.personal.BririVioAppConfig;
import com.bririvio.personal.NullPersonCenterActivity;
import com.bririvio.personal.activity.LoginUI;
import com.bririvio.personal.server.GetNewsBoxServer;
import com.bririvio.personal.widget.HaveNewsImageView;
import com.bririvio.traffic.AppContext;
import com.bririvio.traffic.R;
import com.bririvio.traffic.adapter.BusListenerAdapter;
import com.bririvio.traffic.adapter.BusSearchListAdapter;
import com.bririvio.traffic.adapter.BusSearchListStationAdapter;
import com.bririvio.traffic.adapter.TabBusAdapter;
import com.bririvio.traffic.adapter.TabBusStationAdapter;
import com.bririvio.traffic.adapter.TabBusStationChangeAdapter;
import com.bririvio.traffic.bean.AnnouncementBeanInfo;
import com.bririvio.traffic.bean.BusBean;
import com.bririvio.traffic.bean.BusBeanInfo;
import com.bririvio.traffic.bean.BusChangeBeanInfo;
import com.bririvio.traffic.bean.BusLineBean;
import com.bririvio.traffic.bean.BusLineStationBean;
import com.bririvio.traffic.bean.BusLineidStopidListenerBean;
import com.bririvio.traffic.bean.BusMutiListBean;
import com.bririvio.traffic.bean.BusMutiListBeanInfo;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpException;
import org.apache.http.conn.ConnectionPoolTimeoutException;
import org.json.JSONException;

/**
 * One onClick(View) serves every view registered with setOnClickListener(this) and switches on the
 * view id. A newly registered view needs its own case; otherwise it reaches the default case,
 * which only hides the three drop-down lists.
 */
public class TabBusActivity extends TabBaseActivity implements View.OnClickListener {

	/** 展示车站位置地图 */
	private MapView mMapView = null;

	/** 是否可以定位 */
	private boolean isCanLocation = true;

	/** 是否可以定时刷新关注数据 */
	private boolean isCanLoadTime = true;

	/** 列表适配器 */
	private TabBusAdapter pathAdapter;
	private TabBusStationAdapter stationAdapter;
	private TabBusStationChangeAdapter stationChangeAdapter;
	private BusListenerAdapter listenerAdapter;
	/**
	 * busSearchListAdapter backs the line drop-down only.
	 */
	private BusSearchListAdapter busSearchListAdapter;
	/**
	 * busSearchListStationAdapter is set on both searchStationListView and
	 * searchStationChangeListView, so whichever watcher last called setData decides the rows both
	 * lists show.
	 */
	private BusSearchListStationAdapter busSearchListStationAdapter;

	/** 标题按钮 */
	private TextView text_path;
	/**
	 * Marquee for announcement titles. setGongGao, GetBusNearbyTask and GetAnnouncementTask all
	 * write its text, and they only make it visible while AppContext.isShow is true.
	 */
	private MarqueeTextView textBroadcast;
	private TextView text_station;
	private TextView text_listener;
	private TextView text_change;
	/**
	 * Overlay labels for the empty transfer fields. setEdittext_Focus_first and
	 * setEdittext_Focus_second set them to "我的位置" or "地图上的点", or hide them.
	 */
	private TextView my_loc_text_image1;
	private TextView my_loc_text_image2;

	/** 加载进度条 */
	private ProgressBar loading_progressSmall;
	/**
	 * Spinner shown while GetBusLineidStopidBeanInfoTask runs. loading_progressSmall plays the
	 * same role for GetBusNearbyTask.
	 */
	private ProgressBar loading_progress_listener;

	private ImageView button_change;

	/**
	 * currentPage holds one of the four page constants below. onClick passes the same values to
	 * viewFlipper.setDisplayedChild, so each constant must equal the index of its child in the
	 * layout. The field starts on LISTEN_PAGE.
	 */
	private int currentPage = 0;
	private final int LISTEN_PAGE = 0;
	private final int CHANGE_PAGE = 1;
	private final int STOP_PAGE = 2;
	private final int PATH_PAGE = 3;
	/**
	 * Passed to closeActivity and mBottomActionBar.resetFocus at start-up. onTabClick ignores any
	 * tab index equal to it.
	 */
	public int currentPageId = 1;

	/** 输入框 */
	private EditText pathInput;
	private EditText stationInput;

	/** 查询按钮 */
	private Button pathSearch;
	private Button stationSearch;

	/** 输入框删除按钮 */
	private ImageButton pathClear_input;
	private ImageButton stationClear_input;

	/** 清空历史 */
	private Button pathclear_history;
	private Button stationclear_history;
	private Button button_delete_change_history;

	/** 添加监听 */
	private Button addListener;

	/** 路线查询列表 */
	private ListView pathListView;
	/** 关注列表 */
	private ListView listenerListView;
	/** 站点查询列表 */
	private ListView stationListView;
	/** 换乘查询列表 */
	private ListView bus_change_history_listview;
	/** 下拉列表 */
	private ListView searchListView;
	private ListView searchStationListView;
	private ListView searchStationChangeListView;
	/**
	 * Containers that wrap the three drop-down lists. Tapping the line and stop containers hides
	 * them, and almost every click path hides all three.
	 */
	private RelativeLayout searchListViewLinear;
	private RelativeLayout searchStationListViewLinear;
	private RelativeLayout searchStationChangeListViewLinear;
	/** 空列表展示 */
	private TextView noListText;
	private TextView noStationListText;
	private TextView noStationChangeListText;

	/**
	 * The two faces of the 3D flip. button_bus_map rotates from listRelative to mapRelative, and
	 * back rotates the other way.
	 */
	private RelativeLayout mapRelative;
	private RelativeLayout listRelative;

	/** 滚动公告 */
	private Button butBroadcast;

	/** 定位地址 */
	private Button buttonLocation;
	private TextView textLocation;

	private LinearLayout noMessage;

	/** 页面切换 */
	private ViewFlipper viewFlipper;
	BottomActionBar mBottomActionBar;
	private Button butLeft;

	private Button button_bus_change_search;
	private Button button_bus_search_map1;
	private Button button_bus_search_map2;
	private EditText edittext_input_first;
	private EditText edittext_input_second;
	private ImageButton button_change_input_del1;
	private ImageButton button_change_input_del2;

	private Button button_bus_map;
	private Button back;
	private MapController mMapController;
	/** 定位位置 */
	private GeoPoint locationGeo;
	/** 地图覆盖物 */
	private List<Overlay> trafficOverlay;
	/** 标注 */
	private Drawable marker;
	/**
	 * Marks the device position. Every reload of nearby stops clears the map overlays and adds
	 * this overlay back before the stop markers.
	 */
	private MyTrafficOverlay locationOverlay;

	private ImageView home;
	private LinearLayout homeLinear;

	private ImageView personLeft;
	private ImageView personRight;
	private RelativeLayout personLeftLinear;
	private RelativeLayout personRightLinear;

	/**
	 * Static handle to the live instance, assigned at the top of onCreate before super.onCreate
	 * runs.
	 */
	public static TabBusActivity tabBusAct = null;

	// 关注的线路站点
	public static ArrayList<BusLineidStopidListenerBean> busLineidStopidListenerBeanList = null;
	LanbeliaNetLib netLib;
	/**
	 * Live results for the followed stops. GetBusLineidStopidBeanInfoTask.onPostExecute appends to
	 * it with addAll, so every refresh path (onResume, the listen tab, the 10-second thread)
	 * clears it first to avoid duplicated rows.
	 */
	public static ArrayList<BusMutiListBean> busLineidStopidBeanList = new ArrayList<BusMutiListBean>();
	/**
	 * Written on the task's background thread and then returned to onPostExecute. It becomes null
	 * when the request throws.
	 */
	private BusMutiListBeanInfo busMutiListBeanInfo;
	GetBusLineidStopidBeanInfoTask getBusLineidStopidBeanInfoTask;
	/** 获取公告 */
	GetAnnouncementTask getAnnouncementTask = null;
	/**
	 * At most one nearby-stops request is kept. Each new request first cancels the previous one,
	 * so a slow earlier reply does not overwrite a newer map.
	 */
	GetBusNearbyTask getBusNearbyTask = null;
	/**
	 * setGongGao sets this true when AppContext has no cached announcements. The next
	 * GetBusNearbyTask then fetches them in the same background run and resets the flag in
	 * onPostExecute.
	 */
	private boolean isGonggaoLoad = false;
	/**
	 * Current hour from the "HH" pattern, 0 to 23, with 12 used when parsing fails. Case 0 of the
	 * handler compares it with openTime and endTime.
	 */
	int ly_time = 12;
	int openTime = 5;
	int endTime = 22;
	/**
	 * Passed to every listenerAdapter.setData call. It also gates the thread that repeats the
	 * followed-list refresh every 10 seconds.
	 */
	private boolean isCanListener = true;

	public TabBusActivity() {

	}

	/**
	 * Text of the two transfer fields as last typed. The watchers update these unless the swap
	 * button has just set isFromChangeButton1 or isFromChangeButton2.
	 */
	private String huanchengString1 = "";
	private String huanchengString2 = "";
	/**
	 * Chosen point of each transfer field as "lat,lon" in degrees, or "" when none. Picks from the
	 * map or the drop-down set it, typing clears it, and the swap button exchanges the two.
	 */
	private String huanchengGeoString1 = "";
	private String huanchengGeoString2 = "";
	/**
	 * Which transfer field stands for the device position while it is empty and has no point. The
	 * swap button toggles it. The same constants are the field argument of changePoint and the
	 * picker's resultCode.
	 */
	private int currentMyLoc = MY_LOC_FIRST;

	/**
	 * One-shot flags that the swap button sets before calling setText. The next afterTextChanged
	 * of that field keeps the swapped geo string instead of clearing it, then resets the flag.
	 */
	private boolean isFromChangeButton1 = false;
	private boolean isFromChangeButton2 = false;
	/**
	 * One-shot flags that make the next afterTextChanged of that field skip the database lookup. A
	 * programmatic setText from a pick or a swap therefore does not reopen the drop-down.
	 */
	private boolean isFromChangeListviewItemClick1 = false;
	private boolean isFromChangeListviewItemClick2 = false;
	private static final int MY_LOC_FIRST = 0;
	private static final int MY_LOC_SECOND = 1;

	/**
	 * currentFocus chooses which transfer field a picked list item fills. The focus listeners
	 * set it when a field gains focus.
	 */
	private final int FOCUS_FIRST = 0;
	private final int FOCUS_SECOND = 1;
	private int currentFocus = FOCUS_FIRST;

	/**
	 * Stop beans for the start and the destination. A search saves them to the transfer history.
	 * List picks set them, and the watchers fill them only while they are null, taking the first
	 * result whose name equals the text exactly.
	 */
	BusLineStationBean bean1;
	BusLineStationBean bean2;
	/**
	 * Stores the last fix as integer microdegrees through setLat and setLong, plus the "dizhi"
	 * address string that init and the location button show.
	 */
	SharedPreferencesUtil sPU;
	/**
	 * True while no finger is on the map. The drag thread waits only while it stays true. A new
	 * ACTION_DOWN, a marker focus or a case 3 load sets it false, which ends any pending wait.
	 */
	private boolean isHuadongCanLoad = true;

	/** 获取定位 */
	private LocationManagerProxy locationManager = null;
	/**
	 * Non-null while updates are requested. enableMyLocation only creates the listener when this
	 * is null, so repeated onResume calls do not register a second listener.
	 */
	private LocationListenerProxy mLocationListener = null;

	@Override
	protected void onResume() {

		super.onResume();
		// The manager must be fetched before enableMyLocation, because the LocationListenerProxy
		// constructor takes it.
		locationManager = LocationManagerProxy.getInstance(this);
		enableMyLocation();
		System.out.println("currentPageId ====" + currentPageId);
		haveNews_left.setIsVisible();
		haveNews_right.setIsVisible();
		/** 更新历史记录 */
		ArrayList<BusLineBean> pathHistoryList = DBUtil
				.getBusLineHistory(this, "");
		// Histories are reloaded on every resume, so entries added while a detail screen was open
		// appear when the user returns.
		pathAdapter.setData(pathHistoryList);

		ArrayList<BusLineStationBean> stationHistoryList = DBUtil
				.getBusStationHistory(this, "");

		// Sets each stored stop's distance from the last fix. A missing fix (NullPointerException)
		// or an unparsable stored coordinate (NumberFormatException) leaves the distance as "".
		for (int i = 0; i < stationHistoryList.size(); i++) {

			BusLineStationBean bean = stationHistoryList.get(i);

			try {

				// Degrees become integer microdegrees by multiplying by 1e6 and truncating. For
				// example, 39.9087 gives 39908700, and dividing by 1E6 below gives 39.9087 back
				// for gps2m.
				locationGeo = new GeoPoint(
						(int) (AppContext.location.getLatitude() * 1e6),
						(int) (AppContext.location.getLongitude() * 1e6));

				double myLat = locationGeo.getLatitudeE6() / 1E6;
				double myLon = locationGeo.getLongitudeE6() / 1E6;
				double movLat = Double
						.parseDouble(stationHistoryList.get(i).latitude);
				double movLon = Double
						.parseDouble(stationHistoryList.get(i).longitude);
				double dis = CalculateDisByLonAndLat.gps2m(myLat, myLon, movLat,
						movLon);
				// Stored as the double's string form, for example "1234.5678".
				bean.distance = dis + "";

			} catch (NumberFormatException e) {
				e.printStackTrace();
				bean.distance = "";
			} catch (NullPointerException e) {
				e.printStackTrace();
				bean.distance = "";
			}

		}

		stationAdapter.setData(stationHistoryList);

		ArrayList<BusLineStationBean> stationChangeHistoryList = DBUtil
				.getBusStationChangeHistory(this, "");
		stationChangeAdapter.setData(stationChangeHistoryList);

		// Reloaded into the static list, which the adapter, setTimeListenerData and the refresh
		// thread all read.
		busLineidStopidListenerBeanList = DBUtil
				.getBusLineStopListener(TabBusActivity.this);

		// On the followed page, the refresh that onPause stopped is started again. isCanLoadTime
		// is re-armed, old results are dropped and message 0 requests new ones.
		if (currentPage == LISTEN_PAGE) {
			isCanLoadTime = true;
			busLineidStopidBeanList.clear();

			NewLocationHandler.sendEmptyMessage(0);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Published before anything else in onCreate, so code reached through super.onCreate can
		// already see the instance.
		tabBusAct = this;
		super.onCreate(savedInstanceState);
		closeActivity(currentPageId);
		setContentView(R.layout.layout_tab_bus);

		// The analytics calls sit in a try block, so a failure there does not stop the screen from
		// being built.
		try {
			MobclickAgent.onEventBegin(TabBusActivity.this,
					"tabbarClickAction", "公交");
			MobclickAgent.onEvent(TabBusActivity.this, "busTabAction", "关注");
			UMengUtil.beginEvent(TabBusActivity.this, "busTabAction", "关注");
		} catch (Exception e) {
			e.printStackTrace();
		}
		sPU = SharedPreferencesUtil.getInstance(TabBusActivity.this);
		netLib = LanbeliaNetLib.getInstance(this);

		// 界面初始化
		init();
		// Must follow init, because it reads marker and mMapView, which init assigns.
		initPopUp();
		// 获取信息
		setGongGao();
		// 监听事件
		setListener();

		// Message 1 loads stops around AppContext.location when a fix already exists. Otherwise
		// nothing loads until onLocationChanged gets its first fix.
		NewLocationHandler.sendEmptyMessage(1);

	}

	/**
	 * 初始化ui
	 */
	private void init() {
		viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper1);
		mBottomActionBar = (BottomActionBar) findViewById(R.id.bottomactionbar_tab);
		my_loc_text_image1 = (TextView) findViewById(R.id.my_loc_text_image1);
		my_loc_text_image2 = (TextView) findViewById(R.id.my_loc_text_image2);
		button_change = (ImageView) findViewById(R.id.button_change);
		button_bus_search_map1 = (Button) findViewById(R.id.button_bus_search_map1);
		button_bus_search_map2 = (Button) findViewById(R.id.button_bus_search_map2);
		mBottomActionBar.resetFocus(currentPageId);
		pathListView = (ListView) findViewById(R.id.bus_listview);
		stationListView = (ListView) findViewById(R.id.bus_listview2);
		bus_change_history_listview = (ListView) findViewById(R.id.bus_change_history_listview);
		listenerListView = (ListView) findViewById(R.id.listview_listener);
		searchStationListView = (ListView) findViewById(R.id.searchStationListView);
		searchStationChangeListView = (ListView) findViewById(R.id.searchStationChangeListView);
		pathAdapter = new TabBusAdapter(this);
		stationAdapter = new TabBusStationAdapter(this);
		stationChangeAdapter = new TabBusStationChangeAdapter(this);
		listenerAdapter = new BusListenerAdapter(this);
		busSearchListAdapter = new BusSearchListAdapter(this);
		busSearchListStationAdapter = new BusSearchListStationAdapter(this);
		text_path = (TextView) findViewById(R.id.text_path_search);
		textBroadcast = (MarqueeTextView) findViewById(R.id.text_map_broadcast);
		textBroadcast.setOnClickListener(this);
		text_station = (TextView) findViewById(R.id.text_station_search);
		text_listener = (TextView) findViewById(R.id.text_listener_search);
		text_change = (TextView) findViewById(R.id.text_change_search);
		loading_progressSmall = (ProgressBar) findViewById(R.id.loading_progressSmall);
		pathInput = (EditText) findViewById(R.id.edittext_input_search);
		edittext_input_first = (EditText) findViewById(R.id.edittext_input_first);
		edittext_input_second = (EditText) findViewById(R.id.edittext_input_second);
		// Keeps the line search field from taking focus as the page opens.
		pathInput.clearFocus();

		home = (ImageView) findViewById(R.id.home);
		home.setOnClickListener(this);

		personLeft = (ImageView) findViewById(R.id.personLeft);
		personLeft.setOnClickListener(this);
		personRight = (ImageView) findViewById(R.id.personRight);
		personRight.setOnClickListener(this);
		homeLinear = (LinearLayout) findViewById(R.id.homeLinear);

		personLeftLinear = (RelativeLayout) findViewById(R.id.personLeftLinear);
		personRightLinear = (RelativeLayout) findViewById(R.id.personRightLinear);
		homeLinear.setOnClickListener(this);
		personLeftLinear.setOnClickListener(this);
		personRightLinear.setOnClickListener(this);
		stationInput = (EditText) findViewById(R.id.edittext_input_search2);
		pathSearch = (Button) findViewById(R.id.button_bus_search);
		stationSearch = (Button) findViewById(R.id.button_bus_search2);
		pathClear_input = (ImageButton) findViewById(R.id.button_input_delete);
		stationClear_input = (ImageButton) findViewById(R.id.button_input_delete2);
		button_change_input_del1 = (ImageButton) findViewById(R.id.button_change_input_del1);
		button_change_input_del2 = (ImageButton) findViewById(R.id.button_change_input_del2);
		button_delete_change_history = (Button) findViewById(R.id.button_delete_change_history);
		pathclear_history = (Button) findViewById(R.id.button_delete_history);
		stationclear_history = (Button) findViewById(R.id.button_delete_history2);
		addListener = (Button) findViewById(R.id.button_add_listener);
		searchListView = (ListView) findViewById(R.id.searchListView);
		searchListViewLinear = (RelativeLayout) findViewById(R.id.searchListViewLinear);
		searchStationListViewLinear = (RelativeLayout) findViewById(R.id.searchStationListViewLinear);
		searchStationChangeListViewLinear = (RelativeLayout) findViewById(R.id.searchStationChangeListViewLinear);
		noListText = (TextView) findViewById(R.id.noListText);
		noStationListText = (TextView) findViewById(R.id.noStationListText);
		noStationChangeListText = (TextView) findViewById(R.id.noStationChangeListText);
		mapRelative = (RelativeLayout) findViewById(R.id.relative_mapview);
		listRelative = (RelativeLayout) findViewById(R.id.relative_listview);
		butBroadcast = (Button) findViewById(R.id.button_map_broadcast);
		noMessage = (LinearLayout) findViewById(R.id.noMessage);
		loading_progress_listener = (ProgressBar) findViewById(R.id.loading_progress_listener);
		butBroadcast.setOnClickListener(this);
		button_bus_change_search = (Button) findViewById(R.id.button_bus_change_search);
		back = (Button) findViewById(R.id.back);
		button_bus_map = (Button) findViewById(R.id.button_bus_map);
		textLocation = (TextView) findViewById(R.id.textview_location);
		// Shows the last saved address until a new one is stored.
		textLocation.setText(sPU.getString("dizhi"));
		buttonLocation = (Button) findViewById(R.id.button_map_location);
		buttonLocation.setOnClickListener(this);
		butLeft = (Button) findViewById(R.id.button_change_listener);
		mMapView = (MapView) findViewById(R.id.traffic_mapview);
		mMapController = mMapView.getController();
		locationOverlay = new MyTrafficOverlay(this);
		// Before any fix arrives, the map is centred on the last saved position (microdegrees from
		// preferences, written by onLocationChanged) at zoom level 12.
		mMapController.setCenter(new GeoPoint(sPU.getLat(), sPU.getLong()));
		mMapController.setZoom(12);
		// This is the map's own overlay list, so clear and add on it change what the map draws.
		trafficOverlay = mMapView.getOverlays();
		// Icon for stop markers. initPopUp also uses its size to place the bubble above a marker.
		marker = getResources().getDrawable(R.drawable.image_bus);

		try {

			// Formats only the hour, so the result is 0 to 23; a parse failure falls back to noon.
			SimpleDateFormat sdf = new SimpleDateFormat("HH");
			ly_time = Integer.parseInt(sdf.format(new Date()));
		} catch (NumberFormatException e) {
			e.printStackTrace();
			ly_time = 12;
		}

		// Assigned last, and onResume calls setIsVisible on both.
		haveNews_left = (HaveNewsImageView) findViewById(R.id.have_news_left);
		haveNews_right = (HaveNewsImageView) findViewById(R.id.have_news_right);

	}

	/**
	 * 获取公告
	 */
	private void setGongGao() {
		// Uses announcements already cached in AppContext. When none are cached, isGonggaoLoad
		// makes the next GetBusNearbyTask fetch them as well.
		if (AppContext.announcementBeanInfo != null) {
			if (AppContext.announcementBeanInfo.data != null) {
				// Titles are joined into one marquee string, each followed by four spaces. For
				// example, titles A and B give "A    B    ".
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < AppContext.announcementBeanInfo.data.size(); i++) {
					sb.append(AppContext.announcementBeanInfo.data.get(i).title
							+ "    ");
				}
				textBroadcast.setText(sb.toString());
				if (AppContext.isShow) {
					Animation animation = AnimationUtils.loadAnimation(
							TabBusActivity.this, R.anim.visible_broadcast_anima);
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

	/**
	 * Sorts the list in place by line number, then regroups it for the digits typed in name. The
	 * regex keeps every digit, so "公交12路" becomes "12". Matches are bucketed as: 1-digit names
	 * starting with name, 2-digit ones starting with it, 3-digit ones starting with it, other
	 * 2-digit ones, 3-digit ones matching from their second digit, then other 3-digit ones. When
	 * name has no parsable digits, the sorted list is returned unchanged.
	 */
	private ArrayList<BusLineBean> getSortList(String name,
			ArrayList<BusLineBean> list) {
		Collections.sort(list, new LineNumberComparator());
		ArrayList<BusLineBean> list_ = new ArrayList<BusLineBean>();
		try {
			Integer.parseInt(name.replaceAll("[^\\d]*(\\d)[^\\d]*", "$1"));
			ArrayList<BusLineBean> list1 = new ArrayList<BusLineBean>();
			ArrayList<BusLineBean> list2 = new ArrayList<BusLineBean>();
			ArrayList<BusLineBean> list2_ = new ArrayList<BusLineBean>();
			ArrayList<BusLineBean> list3 = new ArrayList<BusLineBean>();
			ArrayList<BusLineBean> list3_ = new ArrayList<BusLineBean>();
			ArrayList<BusLineBean> list3_2 = new ArrayList<BusLineBean>();
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).name.replaceAll("[^\\d]*(\\d)[^\\d]*", "$1")
						.length() == 1) {
					if (list.get(i).name
							.replaceAll("[^\\d]*(\\d)[^\\d]*", "$1")
							.substring(0, name.length()).equals(name)) {
						list1.add(list.get(i));
					}
				} else if (list.get(i).name
						.replaceAll("[^\\d]*(\\d)[^\\d]*", "$1").length() == 2) {
					if (list.get(i).name
							.replaceAll("[^\\d]*(\\d)[^\\d]*", "$1")
							.substring(0, name.length()).equals(name)) {
						list2.add(list.get(i));
					} else {
						list2_.add(list.get(i));
					}
				} else if (list.get(i).name
						.replaceAll("[^\\d]*(\\d)[^\\d]*", "$1").length() == 3) {
					if (list.get(i).name
							.replaceAll("[^\\d]*(\\d)[^\\d]*", "$1")
							.substring(0, name.length()).equals(name)) {
						list3.add(list.get(i));
					} else if (list.get(i).name
							.replaceAll("[^\\d]*(\\d)[^\\d]*", "$1")
							.substring(1, name.length() + 1).equals(name)) {
						list3_2.add(list.get(i));
					} else {
						list3_.add(list.get(i));
					}

				}
			}
			list_.addAll(list1);
			list_.addAll(list2);
			list_.addAll(list3);
			list_.addAll(list2_);
			list_.addAll(list3_2);
			list_.addAll(list3_);
			return list_;
		} catch (NumberFormatException e) {
			return list;
		}

	}

	/**
	 * 设置监听事件
	 */
	private void setListener() {

		pathInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// onTextChanged only toggles the clear button. Emptying the field also closes the
				// line drop-down.
				if (!TextUtils.isEmpty(s)) {
					pathClear_input.setVisibility(View.VISIBLE);
				} else {
					searchListViewLinear.setVisibility(View.GONE);
					pathClear_input.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Single quotes are stripped from the typed text before it reaches DBUtil.
				if (!TextUtils.isEmpty(pathInput.getText().toString())) {

					ArrayList<BusLineBean> busLineBeanlist = DBUtil
							.getBusLine(
									TabBusActivity.this,
									pathInput.getText().toString()
											.replace("\'", ""));

					ArrayList<BusLineBean> busLineBeanList = new ArrayList<BusLineBean>();
					HashMap<String, ArrayList<BusLineBean>> valueMap = new HashMap<String, ArrayList<BusLineBean>>();
					ArrayList<BusLineBean> list = new ArrayList<BusLineBean>();
					ArrayList<String> key = new ArrayList<String>();
					ArrayList<BusLineBean> linshiList = new ArrayList<BusLineBean>();

					// Lines are grouped by the first two characters of their name. The key list
					// keeps the order in which each group was first seen.
					for (int i = 0; i < busLineBeanlist.size(); i++) {
						if (!valueMap.containsKey(busLineBeanlist.get(i).name
								.substring(0, 2))) {
							valueMap.put(
									busLineBeanlist.get(i).name.substring(0, 2),
									new ArrayList<BusLineBean>());
							key.add(busLineBeanlist.get(i).name
									.substring(0, 2));
						}
						valueMap.get(busLineBeanlist.get(i).name.substring(0, 2))
								.add(busLineBeanlist.get(i));
					}

					linshiList.clear();
					// Each group is sorted by line number. The group keyed "公交" goes first, and
					// the other groups follow in first-seen order.
					for (int i = 0; i < key.size(); i++) {
						Collections.sort(valueMap.get(key.get(i)),
								new LineNumberComparator());
						if (key.get(i).equals("公交")) {
							list.addAll(valueMap.get(key.get(i)));
						} else {
							linshiList.addAll(valueMap.get(key.get(i)));
						}
					}

					if (linshiList.size() != 0) {
						list.addAll(linshiList);
					}

					// Each line becomes up to two rows, one per direction. Direction "0" uses
					// from/to and direction "1" uses down_from/down_to, and a direction with
					// either end empty is skipped.
					for (int i = 0; i < list.size(); i++) {

						if (!TextUtils.isEmpty(list.get(i).from)
								&& !TextUtils.isEmpty(list.get(i).to)) {
							BusLineBean bean = new BusLineBean();
							bean.lineid = list.get(i).lineid;
							bean.name = list.get(i).name;
							bean.from = list.get(i).from;
							bean.to = list.get(i).to;
							bean.opentime = list.get(i).opentime;
							bean.endtime = list.get(i).endtime;
							bean.price = list.get(i).price;
							bean.direction = 0 + "";
							busLineBeanList.add(bean);
						}

						if (!TextUtils.isEmpty(list.get(i).down_from)
								&& !TextUtils.isEmpty(list.get(i).down_to)) {
							BusLineBean bean = new BusLineBean();
							bean.lineid = list.get(i).lineid;
							bean.name = list.get(i).name;
							bean.from = list.get(i).down_from;
							bean.to = list.get(i).down_to;
							bean.endtime = list.get(i).endtime;
							bean.opentime = list.get(i).opentime;
							bean.price = list.get(i).price;
							bean.direction = 1 + "";
							busLineBeanList.add(bean);
						}

					}

					// Only one drop-down is visible at a time, so showing this one hides the stop
					// and transfer lists.
					busSearchListAdapter.setData(busLineBeanList);
					searchListViewLinear.setVisibility(View.VISIBLE);
					searchStationListViewLinear.setVisibility(View.GONE);
					searchStationChangeListViewLinear.setVisibility(View.GONE);
					if (list != null) {
						if (list.size() == 0) {
							noListText.setVisibility(View.VISIBLE);
						} else {
							noListText.setVisibility(View.GONE);
						}
					}

				} else {
					searchListViewLinear.setVisibility(View.GONE);
					searchStationListViewLinear.setVisibility(View.GONE);
					searchStationChangeListViewLinear.setVisibility(View.GONE);
				}
			}
		});

		stationInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!TextUtils.isEmpty(s)) {
					stationClear_input.setVisibility(View.VISIBLE);
				} else {
					searchStationListViewLinear.setVisibility(View.GONE);
					stationClear_input.setVisibility(View.GONE);
					searchStationChangeListViewLinear.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!TextUtils.isEmpty(stationInput.getText().toString())) {

					// Same quote stripping as the line search, but this looks up stops.
					ArrayList<BusLineStationBean> busStationBeanlist = DBUtil
							.getBusStation(
									TabBusActivity.this,
									stationInput.getText().toString()
											.replace("\'", ""));

					// Distances are only filled once a fix has been seen. Without locationGeo, the
					// beans' distance fields are left untouched.
					if (locationGeo != null) {
						for (int i = 0; i < busStationBeanlist.size(); i++) {

							BusLineStationBean bean = busStationBeanlist.get(i);
							try {
								double myLat = locationGeo.getLatitudeE6() / 1E6;
								double myLon = locationGeo.getLongitudeE6() / 1E6;
								double movLat = Double
										.parseDouble(busStationBeanlist.get(i).latitude);
								double movLon = Double
										.parseDouble(busStationBeanlist.get(i).longitude);
								double dis = CalculateDisByLonAndLat.gps2m(
										myLat, myLon, movLat, movLon);
								bean.distance = dis + "";

							} catch (NumberFormatException e) {
								e.printStackTrace();
								bean.distance = "";
							}

						}
					}

					busSearchListStationAdapter.setData(busStationBeanlist);
					searchStationListViewLinear.setVisibility(View.VISIBLE);
					searchListViewLinear.setVisibility(View.GONE);
					searchStationChangeListViewLinear.setVisibility(View.GONE);
					if (busStationBeanlist != null) {
						if (busStationBeanlist.size() == 0) {
							noStationListText.setVisibility(View.VISIBLE);
						} else {
							noStationListText.setVisibility(View.GONE);
						}
					}

				} else {
					searchStationListViewLinear.setVisibility(View.GONE);
					searchListViewLinear.setVisibility(View.GONE);
					searchStationChangeListViewLinear.setVisibility(View.GONE);
				}
			}
		});

		// 换乘起点输入
		edittext_input_first.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!TextUtils.isEmpty(s)) {
					button_change_input_del1.setVisibility(View.VISIBLE);
				} else {
					searchStationChangeListViewLinear.setVisibility(View.GONE);
					button_change_input_del1.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				System.out
						.println("after----------------------------------");
				// Typing makes the field a stop name again by clearing its map point. Right after
				// a swap the flag is set, so the swapped point is kept and the flag is reset. The
				// swap button sets the flag before setText, which runs this watcher.
				if (!isFromChangeButton1) {
					huanchengString1 = s.toString();
					huanchengGeoString1 = "";
				} else {
					isFromChangeButton1 = false;
				}

				// A list pick or a swap fills the field through setText. Skipping the lookup once
				// keeps the drop-down closed, and the flag is reset here.
				if (!isFromChangeListviewItemClick1) {

					if (!TextUtils.isEmpty(edittext_input_first.getText()
							.toString())) {

						ArrayList<BusLineStationBean> busStationBeanlist = DBUtil
								.getBusStation(
										TabBusActivity.this,
										edittext_input_first.getText()
												.toString().replace("\'", ""));
						busSearchListStationAdapter.setData(busStationBeanlist);

						// Keeps a stop bean that an earlier pick chose. Otherwise it takes the
						// first result whose name equals the text exactly.
						if (bean1 == null && busStationBeanlist != null) {
							for (int i = 0; i < busStationBeanlist.size(); i++) {
								if (busStationBeanlist.get(i).name
										.equals(edittext_input_first.getText()
												.toString())) {
									bean1 = busStationBeanlist.get(i);
									break;
								}
							}
						}

						searchStationListViewLinear.setVisibility(View.GONE);
						searchStationChangeListViewLinear
								.setVisibility(View.VISIBLE);
						searchListViewLinear.setVisibility(View.GONE);
						if (busStationBeanlist != null) {
							if (busStationBeanlist.size() == 0) {
								noStationChangeListText
										.setVisibility(View.VISIBLE);
							} else {
								noStationChangeListText
										.setVisibility(View.GONE);
							}
						}

					} else {
						searchStationListViewLinear.setVisibility(View.GONE);
						searchListViewLinear.setVisibility(View.GONE);
						searchStationChangeListViewLinear
								.setVisibility(View.GONE);
					}

				} else {
					isFromChangeListviewItemClick1 = false;
				}
			}
		});

		edittext_input_first
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {

						if (hasFocus) {
							currentFocus = FOCUS_FIRST;
						}

					}
				});

		// Starts a transfer plan from the two fields. The same steps are repeated in both
		// editor-action listeners below.
		button_bus_change_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String fromName = "";
				String toName = "";
				String from_lat = changePoint(MY_LOC_FIRST, 0);
				String from_lon = changePoint(MY_LOC_FIRST, 1);
				String to_lat = changePoint(MY_LOC_SECOND, 0);
				String to_lon = changePoint(MY_LOC_SECOND, 1);

				ArrayList<BusLineStationBean> list1 = DBUtil
						.getBusStationByName(TabBusActivity.this,
								edittext_input_first.getText().toString()
										.replace("\'", ""));
				ArrayList<BusLineStationBean> list2 = DBUtil
						.getBusStationByName(TabBusActivity.this,
								edittext_input_second.getText().toString()
										.replace("\'", ""));
				// Each end needs either an exact stop-name match or a point from changePoint. For
				// example, an unknown name with no map point shows a dialog and nothing is sent.
				if (list1.size() == 0 && from_lat.equals("")) {
					try {
						showOnlyButtonDailog("请输入始发站");
					} catch (Exception e) {
						e.printStackTrace();
					}
					return;
				} else if (list2.size() == 0 && to_lat.equals("")) {
					try {
						showOnlyButtonDailog("请输入目的地");
					} catch (Exception e) {
						e.printStackTrace();
					}
					return;
				}

				// The first exact match supplies the name. A field that has only a point sends ""
				// as its name.
				if (list1.size() != 0) {
					fromName = list1.get(0).name;
				}

				if (list2.size() != 0) {
					toName = list2.get(0).name;
				}

				// A field's map or list point, or the fix for an empty 我的位置 field, goes as its
				// coordinates, and the server plans from the stop nearest to it.
				new GetChangeSearchTask(TabBusActivity.this).execute(fromName,
						toName, from_lat, from_lon, to_lat, to_lon);
				// History is saved only for ends that resolved to a named stop and for which a
				// bean is held.
				if (!fromName.equals("") && bean1 != null) {
					DBUtil.addBusStationChangeHistory(TabBusActivity.this,
							bean1);
				}
				if (!toName.equals("") && bean2 != null) {
					DBUtil.addBusStationChangeHistory(TabBusActivity.this,
							bean2);
				}

			}
		});

		edittext_input_first
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						System.out.println("actionId====" + actionId);
						System.out.println("84");

						System.out.println("BririVioAppConfig.mDeviceModel---"
								+ Build.MODEL);

						System.out.println("EditorInfo.IME_ACTION_SEARCH"
								+ "========" + EditorInfo.IME_ACTION_SEARCH);
						// 该机型的输入法按键按搜索处理
						if (Build.MODEL.contains("MI-ONE")) {
							// On this model every editor action runs the search.
							actionId = EditorInfo.IME_ACTION_SEARCH;
						}

						// The same planning steps as the search button, run from the keyboard's
						// search action.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {

							String fromName = "";
							String toName = "";
							String from_lat = changePoint(MY_LOC_FIRST, 0);
							String from_lon = changePoint(MY_LOC_FIRST, 1);
							String to_lat = changePoint(MY_LOC_SECOND, 0);
							String to_lon = changePoint(MY_LOC_SECOND, 1);

							ArrayList<BusLineStationBean> list1 = DBUtil
									.getBusStationByName(
											TabBusActivity.this,
											edittext_input_first.getText()
													.toString()
													.replace("\'", ""));
							ArrayList<BusLineStationBean> list2 = DBUtil
									.getBusStationByName(
											TabBusActivity.this,
											edittext_input_second.getText()
													.toString()
													.replace("\'", ""));
							if (list1.size() == 0 && from_lat.equals("")) {
								try {
									showOnlyButtonDailog("请输入始发站");
								} catch (Exception e) {
									e.printStackTrace();
								}
								// Returning false leaves the editor action unconsumed in every
								// case.
								return false;
							} else if (list2.size() == 0 && to_lat.equals("")) {
								try {
									showOnlyButtonDailog("请输入目的地");
								} catch (Exception e) {
									e.printStackTrace();
								}
								return false;
							}

							if (list1.size() != 0) {
								fromName = list1.get(0).name;
							}

							if (list2.size() != 0) {
								toName = list2.get(0).name;
							}

							new GetChangeSearchTask(TabBusActivity.this)
									.execute(fromName, toName, from_lat,
											from_lon, to_lat, to_lon);
							if (!fromName.equals("") && bean1 != null) {
								DBUtil.addBusStationChangeHistory(
										TabBusActivity.this, bean1);
							}
							if (!toName.equals("") && bean2 != null) {
								DBUtil.addBusStationChangeHistory(
										TabBusActivity.this, bean2);
							}

						}
						return false;
					}

				});

		edittext_input_second.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!TextUtils.isEmpty(s)) {
					button_change_input_del2.setVisibility(View.VISIBLE);
				} else {
					searchStationChangeListViewLinear.setVisibility(View.GONE);
					button_change_input_del2.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Mirrors the start field's watcher for the destination, using huanchengString2,
				// huanchengGeoString2 and bean2.
				if (!isFromChangeButton2) {
					huanchengString2 = s.toString();
					huanchengGeoString2 = "";
				} else {
					isFromChangeButton2 = false;
				}

				if (!isFromChangeListviewItemClick2) {
					if (!TextUtils.isEmpty(edittext_input_second.getText()
							.toString())) {

						ArrayList<BusLineStationBean> busStationBeanlist = DBUtil
								.getBusStation(
										TabBusActivity.this,
										edittext_input_second.getText()
												.toString().replace("\'", ""));
						busSearchListStationAdapter.setData(busStationBeanlist);

						// As for bean1, a bean chosen earlier is kept. Otherwise the first exact
						// name match is taken.
						if (bean2 == null && busStationBeanlist != null) {
							for (int i = 0; i < busStationBeanlist.size(); i++) {
								if (busStationBeanlist.get(i).name
										.equals(edittext_input_second.getText()
												.toString())) {
									bean2 = busStationBeanlist.get(i);
									break;
								}
							}
						}

						searchStationListViewLinear.setVisibility(View.GONE);
						searchStationChangeListViewLinear
								.setVisibility(View.VISIBLE);
						searchListViewLinear.setVisibility(View.GONE);
						if (busStationBeanlist != null) {
							if (busStationBeanlist.size() == 0) {
								noStationChangeListText
										.setVisibility(View.VISIBLE);
							} else {
								noStationChangeListText
										.setVisibility(View.GONE);
							}
						}

					} else {
						searchStationListViewLinear.setVisibility(View.GONE);
						searchListViewLinear.setVisibility(View.GONE);
						searchStationChangeListViewLinear
								.setVisibility(View.GONE);
					}

				} else {
					isFromChangeListviewItemClick2 = false;
				}

			}
		});

		edittext_input_second
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							currentFocus = FOCUS_SECOND;
						}
					}
				});

		edittext_input_second
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// 该机型的输入法按键按搜索处理
						if (Build.MODEL.contains("MI-ONE")) {
							actionId = EditorInfo.IME_ACTION_SEARCH;
						}

						// The same planning steps as the search button, triggered from the
						// destination field.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {

							String fromName = "";
							String toName = "";
							String from_lat = changePoint(MY_LOC_FIRST, 0);
							String from_lon = changePoint(MY_LOC_FIRST, 1);
							String to_lat = changePoint(MY_LOC_SECOND, 0);
							String to_lon = changePoint(MY_LOC_SECOND, 1);

							ArrayList<BusLineStationBean> list1 = DBUtil
									.getBusStationByName(
											TabBusActivity.this,
											edittext_input_first.getText()
													.toString()
													.replace("\'", ""));
							ArrayList<BusLineStationBean> list2 = DBUtil
									.getBusStationByName(
											TabBusActivity.this,
											edittext_input_second.getText()
													.toString()
													.replace("\'", ""));
							if (list1.size() == 0 && from_lat.equals("")) {
								try {
									showOnlyButtonDailog("请输入始发站");
								} catch (Exception e) {
									e.printStackTrace();
								}
								return false;
							} else if (list2.size() == 0 && to_lat.equals("")) {
								try {
									showOnlyButtonDailog("请输入目的地");
								} catch (Exception e) {
									e.printStackTrace();
								}
								return false;
							}

							if (list1.size() != 0) {
								fromName = list1.get(0).name;
							}

							if (list2.size() != 0) {
								toName = list2.get(0).name;
							}

							new GetChangeSearchTask(TabBusActivity.this)
									.execute(fromName, toName, from_lat,
											from_lon, to_lat, to_lon);
							if (!fromName.equals("") && bean1 != null) {
								DBUtil.addBusStationChangeHistory(
										TabBusActivity.this, bean1);
							}
							if (!toName.equals("") && bean2 != null) {
								DBUtil.addBusStationChangeHistory(
										TabBusActivity.this, bean2);
							}

						}
						return false;
					}

				});

		// These views are all handled by onClick(View) in this class.
		text_path.setOnClickListener(this);
		text_station.setOnClickListener(this);
		text_listener.setOnClickListener(this);
		text_change.setOnClickListener(this);

		pathSearch.setOnClickListener(this);
		stationSearch.setOnClickListener(this);

		pathClear_input.setOnClickListener(this);
		stationClear_input.setOnClickListener(this);
		button_change_input_del1.setOnClickListener(this);
		button_change_input_del2.setOnClickListener(this);

		pathclear_history.setOnClickListener(this);
		stationclear_history.setOnClickListener(this);
		button_delete_change_history.setOnClickListener(this);
		addListener.setOnClickListener(this);
		butLeft.setOnClickListener(this);
		button_change.setOnClickListener(this);
		button_bus_search_map1.setOnClickListener(this);
		button_bus_search_map2.setOnClickListener(this);

		pathListView.setAdapter(pathAdapter);// 线路查询
		pathListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						// While the line drop-down is open, a tap on the history list only closes
						// it; the next tap opens the detail.
						if (searchListViewLinear.getVisibility() == View.VISIBLE) {
							searchListViewLinear.setVisibility(View.GONE);
						} else {
							Intent intent = new Intent(TabBusActivity.this,
									PathDetailActivity.class);
							intent.putExtra("BusLineBean",
									pathAdapter.getItem(position));
							startActivity(intent);
						}

					}
				});
		// 设置adapter
		listenerListView.setAdapter(listenerAdapter);// 关注
		listenerListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						searchListViewLinear.setVisibility(View.GONE);
						// Looks up the full line by its lineid, takes the first row, and copies
						// the followed direction and stopid into the intent. When the database has
						// no such line, the IndexOutOfBoundsException is caught and nothing opens.
						if (busLineidStopidListenerBeanList != null) {
							try {
								Intent intent = new Intent(
										TabBusActivity.this,
										ListenerPathDetailMapActivity.class);
								BusLineBean bean = DBUtil
										.getBusLineByLineid(
												TabBusActivity.this,
												busLineidStopidListenerBeanList
														.get(position).lineid)
										.get(0);
								bean.direction = busLineidStopidListenerBeanList
										.get(position).direction;
								intent.putExtra("BusLineBean", bean);
								intent.putExtra("stopid", busLineidStopidListenerBeanList
										.get(position).stopid);
								startActivity(intent);
							} catch (IndexOutOfBoundsException e) {
								e.printStackTrace();
							}

						}
					}
				});
		stationListView.setAdapter(stationAdapter);// 站点查询
		stationListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						// As with the line history, the first tap closes an open stop drop-down
						// instead of opening a stop.
						if (searchStationListViewLinear.getVisibility() == View.VISIBLE) {
							searchStationListViewLinear.setVisibility(View.GONE);
						} else {
							Intent intent = new Intent(TabBusActivity.this,
									StationDetailActivity.class);
							intent.putExtra("BusLineStationBean",
									stationAdapter.getItem(position));
							startActivity(intent);
						}

					}
				});
		bus_change_history_listview.setAdapter(stationChangeAdapter);// 换乘历史
		bus_change_history_listview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						if (searchStationChangeListViewLinear.getVisibility() == View.VISIBLE) {
							searchStationChangeListViewLinear
									.setVisibility(View.GONE);
						} else {
							// Filling the focused field from history skips the drop-down lookup.
							// Because isFromChangeButton is not set, the watcher still clears that
							// field's map point, so the plan goes by stop name.
							isFromChangeListviewItemClick1 = true;
							isFromChangeListviewItemClick2 = true;
							if (currentFocus == FOCUS_FIRST) {
								edittext_input_first
										.setText(stationChangeAdapter.getItem(
												position).name);
								bean1 = stationChangeAdapter.getItem(position);

							} else if (currentFocus == FOCUS_SECOND) {
								edittext_input_second
										.setText(stationChangeAdapter.getItem(
												position).name);
								bean2 = stationChangeAdapter.getItem(position);
							}

						}
					}
				});

		searchListView.setAdapter(busSearchListAdapter);// 查询
		searchListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// The line is written to history before its detail screen opens, so it
						// shows in the history on return.
						DBUtil.addBusLineHistory(TabBusActivity.this,
								busSearchListAdapter.getItem(position));
						searchListViewLinear.setVisibility(View.GONE);
						Intent intent = new Intent(TabBusActivity.this,
								PathDetailActivity.class);
						intent.putExtra("BusLineBean",
								busSearchListAdapter.getItem(position));
						startActivity(intent);

					}
				});

		searchStationListView.setAdapter(busSearchListStationAdapter);// 查询
		searchStationListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// The stop is written to history before its detail screen opens.
						DBUtil.addBusStationHistory(TabBusActivity.this,
								busSearchListStationAdapter.getItem(position));
						searchStationListViewLinear.setVisibility(View.GONE);
						Intent intent = new Intent(TabBusActivity.this,
								StationDetailActivity.class);
						intent.putExtra("BusLineStationBean",
								busSearchListStationAdapter.getItem(position));
						startActivity(intent);

					}
				});

		searchStationChangeListView
				.setAdapter(busSearchListStationAdapter);// 查询
		searchStationChangeListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// Fills whichever transfer field last gained focus. The geo string is
						// assigned after setText, because the watcher that setText runs clears it;
						// reversing these steps would lose the pick's coordinates.
						if (currentFocus == FOCUS_FIRST) {
							isFromChangeListviewItemClick1 = true;
							edittext_input_first
									.setText(busSearchListStationAdapter
											.getItem(position).name);
							bean1 = busSearchListStationAdapter
									.getItem(position);
							huanchengGeoString1 = busSearchListStationAdapter
									.getItem(position).latitude
									+ ","
									+ busSearchListStationAdapter
											.getItem(position).longitude;
							searchStationChangeListViewLinear
									.setVisibility(View.GONE);
						} else if (currentFocus == FOCUS_SECOND) {
							isFromChangeListviewItemClick2 = true;
							edittext_input_second
									.setText(busSearchListStationAdapter
											.getItem(position).name);
							bean2 = busSearchListStationAdapter
									.getItem(position);
							huanchengGeoString2 = busSearchListStationAdapter
									.getItem(position).latitude
									+ ","
									+ busSearchListStationAdapter
											.getItem(position).longitude;
							searchStationChangeListViewLinear
									.setVisibility(View.GONE);
						}
						System.out
								.println("position--------"
										+ busSearchListStationAdapter
												.getItem(position).name);
					}
				});

		searchListViewLinear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchListViewLinear.setVisibility(View.GONE);

			}
		});

		searchStationListViewLinear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchStationListViewLinear.setVisibility(View.GONE);

			}
		});

		button_bus_map.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Rotates from the list face to the map face. The back button becomes visible and
				// the home and left person buttons are hidden.
				Transition3d.executeRotation(listRelative, mapRelative, false,
						null);
				back.setVisibility(View.VISIBLE);
				homeLinear.setVisibility(View.GONE);
				personLeftLinear.setVisibility(View.GONE);

			}
		});

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Transition3d.executeRotation(mapRelative, listRelative, true,
						null);

				back.setVisibility(View.GONE);
				homeLinear.setVisibility(View.VISIBLE);
				// Only LISTEN_PAGE shows the left person button.
				if (currentPage == LISTEN_PAGE) {
					personLeftLinear.setVisibility(View.VISIBLE);
					personRightLinear.setVisibility(View.GONE);
				} else {
					personLeftLinear.setVisibility(View.GONE);
					personRightLinear.setVisibility(View.VISIBLE);
				}

			}
		});

		mMapView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false at the end lets the map still pan and zoom with the same touch.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					isHuadongCanLoad = false;
					System.out.println("down------------");
					break;
				case MotionEvent.ACTION_UP:
					isHuadongCanLoad = true;
					// Before any drag, distance is measured from the position fix.
					if (currentGeo == null) {
						currentGeo = locationGeo;
					}
					if (currentGeo != null) {

						// The sampled point is at the view's horizontal centre and half its bottom
						// coordinate.
						Projection pj = mMapView.getProjection();
						final GeoPoint gp = pj.fromPixels(v.getLeft()
								+ v.getWidth() / 2, v.getBottom() / 2);

						// 地图中心移动超过500米后，停留1秒再加载附近站点
						if (CalculateDisByLonAndLat.gps2m(
								currentGeo.getLatitudeE6() / 1E6,
								currentGeo.getLongitudeE6() / 1E6,
								gp.getLatitudeE6() / 1E6,
								gp.getLongitudeE6() / 1E6) > 500) {

							isFromWhere = IS_FROM_CURRENT_GEO;
							final long time = System.currentTimeMillis();

							// Example: a drag of 800 m followed by a one-second rest posts message
							// 3. A 300 m drag does nothing and leaves currentGeo in place, so a
							// further 300 m drag that ends 600 m from it does load.
							new Thread() {
								@Override
								public void run() {
									while (isHuadongCanLoad) {
										if (System.currentTimeMillis() - time >= 1000) {

											System.out
													.println("time----->---1000");
											currentGeo = new GeoPoint(gp
													.getLatitudeE6(), gp
													.getLongitudeE6());
											NewLocationHandler
													.sendEmptyMessage(3);
											break;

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
	 * Reloads the followed entries and joins them as "lineid,stopid,direction" separated by "|".
	 * For example, (10,5,0) and (12,7,1) give "10,5,0|12,7,1", which one request sends.
	 */
	private void setTimeListenerData(int position) {
		busLineidStopidListenerBeanList = DBUtil
				.getBusLineStopListener(TabBusActivity.this);
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < busLineidStopidListenerBeanList.size(); i++) {
			if (busLineidStopidListenerBeanList.size() == 1) {
				sb.append(busLineidStopidListenerBeanList.get(i).lineid + ","
						+ busLineidStopidListenerBeanList.get(i).stopid + ","
						+ busLineidStopidListenerBeanList.get(i).direction);
			} else if (i == 0) {
				sb.append(busLineidStopidListenerBeanList.get(i).lineid + ","
						+ busLineidStopidListenerBeanList.get(i).stopid + ","
						+ busLineidStopidListenerBeanList.get(i).direction);
			} else {
				sb.append("|" + busLineidStopidListenerBeanList.get(i).lineid
						+ "," + busLineidStopidListenerBeanList.get(i).stopid
						+ "," + busLineidStopidListenerBeanList.get(i).direction);
			}

		}

		String data = sb.toString();
		System.out.println("data-----------------------" + data);
		getBusLineidStopidBeanInfoTask = new GetBusLineidStopidBeanInfoTask(
				this);
		getBusLineidStopidBeanInfoTask.execute(data);

	}

	/**
	 * Part 0 (lat) or 1 (lon) of the point a transfer field searches from: its map or list point,
	 * else the fix while the field is empty and holds the my-location role; "" when there is none.
	 */
	private String changePoint(int field, int part) {
		String geo = field == MY_LOC_FIRST ? huanchengGeoString1 : huanchengGeoString2;
		EditText input = field == MY_LOC_FIRST ? edittext_input_first : edittext_input_second;
		if (TextUtils.isEmpty(geo) && currentMyLoc == field && TextUtils.isEmpty(input.getText())
				&& AppContext.location != null) {
			geo = AppContext.location.getLatitude() + "," + AppContext.location.getLongitude();
		}
		// For example, "39.9,116.4" gives "39.9" for part 0 and "116.4" for part 1.
		return TextUtils.isEmpty(geo) ? "" : geo.split(",")[part];
	}

	/**
	 * Chooses the placeholder for the start field. Any text hides the label. An empty field shows
	 * "地图上的点" when it holds a point. Without a point, it shows "我的位置" only when unfocused and
	 * holding the my-location role, and otherwise the hint "输入始发地".
	 */
	private void setEdittext_Focus_first(boolean hasFocus) {
		if (!hasFocus) {

			if (currentMyLoc == MY_LOC_FIRST) {
				if (TextUtils.isEmpty(edittext_input_first.getText()
						.toString())) {
					if (TextUtils.isEmpty(huanchengGeoString1)) {
						edittext_input_first.setHint("");
						my_loc_text_image1.setText("我的位置");
						my_loc_text_image1.setVisibility(View.VISIBLE);
					} else {
						edittext_input_first.setHint("");
						my_loc_text_image1.setText("地图上的点");
						my_loc_text_image1.setVisibility(View.VISIBLE);
					}

				} else {
					my_loc_text_image1.setVisibility(View.GONE);
				}
			} else {
				if (TextUtils.isEmpty(edittext_input_first.getText()
						.toString())) {
					if (TextUtils.isEmpty(huanchengGeoString1)) {
						edittext_input_first.setHint("输入始发地");
						my_loc_text_image1.setVisibility(View.GONE);
					} else {
						edittext_input_first.setHint("");
						my_loc_text_image1.setText("地图上的点");
						my_loc_text_image1.setVisibility(View.VISIBLE);
					}
				} else {
					my_loc_text_image1.setVisibility(View.GONE);
				}

			}
		} else {
			if (TextUtils.isEmpty(edittext_input_first.getText().toString())) {
				if (!TextUtils.isEmpty(huanchengGeoString1)) {
					edittext_input_first.setHint("");
					my_loc_text_image1.setText("地图上的点");
					my_loc_text_image1.setVisibility(View.VISIBLE);
				} else {
					edittext_input_first.setHint("输入始发地");
					my_loc_text_image1.setVisibility(View.GONE);
				}

			} else {
				my_loc_text_image1.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Same rules as setEdittext_Focus_first for the destination, using huanchengGeoString2 and the
	 * hint "输入目的地".
	 */
	private void setEdittext_Focus_second(boolean hasFocus) {
		if (!hasFocus) {
			if (currentMyLoc == MY_LOC_SECOND) {
				if (TextUtils.isEmpty(edittext_input_second.getText()
						.toString())) {
					if (TextUtils.isEmpty(huanchengGeoString2)) {
						edittext_input_second.setHint("");
						my_loc_text_image2.setText("我的位置");
						my_loc_text_image2.setVisibility(View.VISIBLE);
					} else {
						edittext_input_second.setHint("");
						my_loc_text_image2.setText("地图上的点");
						my_loc_text_image2.setVisibility(View.VISIBLE);
					}
				} else {
					my_loc_text_image2.setVisibility(View.GONE);
				}
			} else {
				if (TextUtils.isEmpty(edittext_input_second.getText()
						.toString())) {
					if (TextUtils.isEmpty(huanchengGeoString2)) {
						edittext_input_second.setHint("输入目的地");
						my_loc_text_image2.setVisibility(View.GONE);
					} else {
						edittext_input_second.setHint("");
						my_loc_text_image2.setText("地图上的点");
						my_loc_text_image2.setVisibility(View.VISIBLE);
					}

				} else {
					my_loc_text_image2.setVisibility(View.GONE);
				}

			}

		} else {
			if (TextUtils.isEmpty(edittext_input_second.getText().toString())) {
				if (!TextUtils.isEmpty(huanchengGeoString2)) {
					edittext_input_second.setHint("");
					my_loc_text_image2.setText("地图上的点");
					my_loc_text_image2.setVisibility(View.VISIBLE);
				} else {
					edittext_input_second.setHint("输入目的地");
					my_loc_text_image2.setVisibility(View.GONE);
				}

			} else {
				my_loc_text_image2.setVisibility(View.GONE);
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_map_broadcast:
			Intent in = new Intent(TabBusActivity.this,
					AnnouncementActivity.class);
			startActivity(in);
			break;
		case R.id.button_map_broadcast:
			// The visible state lives in AppContext.isShow, which setGongGao and the announcement
			// tasks check before showing the marquee.
			if (AppContext.isShow) {
				Animation animation = AnimationUtils.loadAnimation(
						TabBusActivity.this, R.anim.invisible_broadcast_anima);
				textBroadcast.setAnimation(animation);
				AppContext.isShow = false;
				textBroadcast.setVisibility(View.INVISIBLE);
			} else {
				Animation animation = AnimationUtils.loadAnimation(
						TabBusActivity.this, R.anim.visible_broadcast_anima);
				textBroadcast.setAnimation(animation);
				AppContext.isShow = true;
				textBroadcast.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.button_map_location:
			// The button stays disabled and isCanLocation is re-armed. The next fix then recentres
			// the map, saves the position, reloads nearby stops and enables the button again.
			buttonLocation.setEnabled(false);
			isCanLocation = true;
			textLocation.setText(sPU.getString("dizhi"));
			break;
		case R.id.text_path_search:
			// Leaving the followed page sets isCanLoadTime false, so the waiting refresh thread
			// exits on its next check.
			if (currentPage != PATH_PAGE) {
				text_path.setBackgroundResource(R.drawable.select_bg);
				text_station.setBackgroundResource(android.R.color.transparent);
				text_listener
						.setBackgroundResource(android.R.color.transparent);
				text_change.setBackgroundResource(android.R.color.transparent);
				text_path.setTextColor(getResources().getColor(
						R.color.color_black));
				text_station.setTextColor(getResources().getColor(
						R.color.color_white));
				text_listener.setTextColor(getResources().getColor(
						R.color.color_white));
				text_change.setTextColor(getResources().getColor(
						R.color.color_white));
				viewFlipper.setDisplayedChild(PATH_PAGE);
				butLeft.setVisibility(View.INVISIBLE);
				searchListViewLinear.setVisibility(View.GONE);
				searchStationListViewLinear.setVisibility(View.GONE);
				searchStationChangeListViewLinear.setVisibility(View.GONE);
				isCanLoadTime = false;
				currentPage = PATH_PAGE;
				noMessage.setVisibility(View.GONE);

				// currentPage was just set to PATH_PAGE, so the right person button shows.
				if (currentPage == LISTEN_PAGE) {
					personLeftLinear.setVisibility(View.VISIBLE);
					personRightLinear.setVisibility(View.GONE);
				} else {
					personLeftLinear.setVisibility(View.GONE);
					personRightLinear.setVisibility(View.VISIBLE);
				}

				try {
					MobclickAgent.onEvent(TabBusActivity.this, "busTabAction",
							"线路");
					UMengUtil.beginEvent(TabBusActivity.this, "busTabAction", "线路");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case R.id.text_station_search:
			if (currentPage != STOP_PAGE) {
				text_station.setBackgroundResource(R.drawable.select_bg);
				text_path.setBackgroundResource(android.R.color.transparent);
				text_listener
						.setBackgroundResource(android.R.color.transparent);
				text_change.setBackgroundResource(android.R.color.transparent);
				text_station.setTextColor(getResources().getColor(
						R.color.color_black));
				text_path.setTextColor(getResources().getColor(
						R.color.color_white));
				text_listener.setTextColor(getResources().getColor(
						R.color.color_white));
				text_change.setTextColor(getResources().getColor(
						R.color.color_white));
				viewFlipper.setDisplayedChild(STOP_PAGE);
				butLeft.setVisibility(View.INVISIBLE);
				searchListViewLinear.setVisibility(View.GONE);
				searchStationListViewLinear.setVisibility(View.GONE);
				searchStationChangeListViewLinear.setVisibility(View.GONE);
				isCanLoadTime = false;
				currentPage = STOP_PAGE;
				noMessage.setVisibility(View.GONE);

				if (currentPage == LISTEN_PAGE) {
					personLeftLinear.setVisibility(View.VISIBLE);
					personRightLinear.setVisibility(View.GONE);
				} else {
					personLeftLinear.setVisibility(View.GONE);
					personRightLinear.setVisibility(View.VISIBLE);
				}

				try {
					MobclickAgent.onEvent(TabBusActivity.this, "busTabAction",
							"站点");
					UMengUtil.beginEvent(TabBusActivity.this, "busTabAction", "站点");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			break;
		case R.id.button_bus_search:
			// The full search screen gets the text as typed, without stripping quotes.
			if (!TextUtils.isEmpty(pathInput.getText().toString())) {
				Intent intent = new Intent(TabBusActivity.this,
						SearchPathActivity.class);
				intent.putExtra("search", pathInput.getText().toString());
				startActivity(intent);
			} else {
				try {
					showOnlyButtonDailog("搜索内容为空");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			searchListViewLinear.setVisibility(View.GONE);
			searchStationListViewLinear.setVisibility(View.GONE);
			searchStationChangeListViewLinear.setVisibility(View.GONE);
			break;
		case R.id.button_input_delete:
			pathInput.setText("");
			pathClear_input.setVisibility(View.GONE);
			searchListViewLinear.setVisibility(View.GONE);
			searchStationListViewLinear.setVisibility(View.GONE);
			searchStationChangeListViewLinear.setVisibility(View.GONE);
			break;
		case R.id.button_delete_history:
			searchListViewLinear.setVisibility(View.GONE);
			searchStationListViewLinear.setVisibility(View.GONE);
			searchStationChangeListViewLinear.setVisibility(View.GONE);
			// The dialog receives the button id and uses it to decide which history to delete.
			showDeleteDailog(R.id.button_delete_history);
			break;
		case R.id.button_bus_search2:
			if (!TextUtils.isEmpty(stationInput.getText().toString())) {
				Intent intent = new Intent(TabBusActivity.this,
						SearchStationActivity.class);
				intent.putExtra("search", stationInput.getText().toString());
				startActivity(intent);
			} else {
				try {
					showOnlyButtonDailog("搜索内容为空");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			searchListViewLinear.setVisibility(View.GONE);
			searchStationListViewLinear.setVisibility(View.GONE);
			searchStationChangeListViewLinear.setVisibility(View.GONE);
			break;
		case R.id.button_input_delete2:
			stationInput.setText("");
			stationClear_input.setVisibility(View.GONE);
			searchListViewLinear.setVisibility(View.GONE);
			searchStationListViewLinear.setVisibility(View.GONE);
			searchStationChangeListViewLinear.setVisibility(View.GONE);
			break;
		case R.id.button_delete_history2:
			searchListViewLinear.setVisibility(View.GONE);
			searchStationListViewLinear.setVisibility(View.GONE);
			searchStationChangeListViewLinear.setVisibility(View.GONE);
			showDeleteDailog(R.id.button_delete_history2);
			break;
		// All four flags are set before setText, so both watchers keep the swapped points and skip
		// the drop-down. For example, a start of "A" with no point and an empty destination with
		// point P become an empty start with P and a destination of "A". The my-location role
		// moves to the other field.
		case R.id.button_change:
			isFromChangeButton1 = true;
			isFromChangeButton2 = true;
			isFromChangeListviewItemClick1 = true;
			isFromChangeListviewItemClick2 = true;
			if (currentMyLoc == MY_LOC_FIRST) {
				currentMyLoc = MY_LOC_SECOND;
			} else {
				currentMyLoc = MY_LOC_FIRST;
			}

			String st1 = edittext_input_first.getText().toString();
			String st2 = edittext_input_second.getText().toString();

			String geostr1 = huanchengGeoString1;
			String geostr2 = huanchengGeoString2;
			huanchengGeoString1 = geostr2;
			huanchengGeoString2 = geostr1;

			System.out.println("st1--------" + huanchengGeoString1);
			System.out.println("st2--------" + huanchengGeoString2);

			edittext_input_first.setText(st2);
			edittext_input_second.setText(st1);

			break;

		case R.id.homeLinear:
			// Forwards to the home view, whose own case does nothing here.
			home.performClick();
			break;
		case R.id.home:
			break;

		case R.id.button_change_listener:
			// The adapter mode is 2 while editing and 1 otherwise. Leaving edit mode rereads the
			// followed list from the database to decide whether to show the empty message.
			if (!isShow) {
				System.out.println("isShowaaaaaaaaaaa");
				listenerAdapter.setData(
						TabBusActivity.busLineidStopidListenerBeanList,
						busLineidStopidBeanList, 2, isCanListener);
				butLeft.setText("完成");
				butLeft.setBackgroundResource(R.drawable.button_complete);
				isShow = true;
			} else {
				System.out.println("!isShow----------");
				listenerAdapter.setData(
						TabBusActivity.busLineidStopidListenerBeanList,
						busLineidStopidBeanList, 1, isCanListener);
				butLeft.setText("编辑");
				butLeft.setBackgroundResource(R.drawable.button_map_change);
				isShow = false;
				ArrayList<BusLineidStopidListenerBean> busLineidStopidListenerBeanList = DBUtil
						.getBusLineStopListener(TabBusActivity.this);
				if (busLineidStopidListenerBeanList.size() > 0) {
					noMessage.setVisibility(View.GONE);
				} else {
					noMessage.setVisibility(View.VISIBLE);
				}
			}
			searchListViewLinear.setVisibility(View.GONE);
			searchStationListViewLinear.setVisibility(View.GONE);
			searchStationChangeListViewLinear.setVisibility(View.GONE);
			break;

		case R.id.personLeftLinear:
		case R.id.personRightLinear:
			personLeft.performClick();
			break;

		case R.id.personLeft:
		case R.id.personRight:
			// A member id of "0" opens the login screen; any other id opens the personal screen.
			if ("0".equals(mSPUtil.getMemberId())) {
				Intent intent_login = new Intent(TabBusActivity.this, LoginUI.class);
				startActivity(intent_login);
			} else {
				Intent personalIntent = new Intent(TabBusActivity.this,
						NullPersonCenterActivity.class);
				startActivity(personalIntent);
			}

			break;
		case R.id.text_listener_search:
			if (currentPage != LISTEN_PAGE) {
				// Re-arms the timed refresh, drops old live results and posts message 0 with arg1
				// 0 before currentPage changes.
				text_listener.setBackgroundResource(R.drawable.select_bg);
				text_path.setBackgroundResource(android.R.color.transparent);
				text_station.setBackgroundResource(android.R.color.transparent);
				text_change.setBackgroundResource(android.R.color.transparent);
				text_listener.setTextColor(getResources().getColor(
						R.color.color_black));
				text_path.setTextColor(getResources().getColor(
						R.color.color_white));
				text_station.setTextColor(getResources().getColor(
						R.color.color_white));
				text_change.setTextColor(getResources().getColor(
						R.color.color_white));
				viewFlipper.setDisplayedChild(LISTEN_PAGE);
				butLeft.setVisibility(View.VISIBLE);
				searchListViewLinear.setVisibility(View.GONE);
				searchStationListViewLinear.setVisibility(View.GONE);
				searchStationChangeListViewLinear.setVisibility(View.GONE);
				isCanLoadTime = true;
				busLineidStopidBeanList.clear();

				Message msg = new Message();
				msg.what = 0;
				msg.arg1 = 0;
				NewLocationHandler.sendMessage(msg);
				currentPage = LISTEN_PAGE;

				if (currentPage == LISTEN_PAGE) {
					personLeftLinear.setVisibility(View.VISIBLE);
					personRightLinear.setVisibility(View.GONE);
				} else {
					personLeftLinear.setVisibility(View.GONE);
					personRightLinear.setVisibility(View.VISIBLE);
				}

				try {
					MobclickAgent.onEvent(TabBusActivity.this, "busTabAction",
							"关注");
					UMengUtil.beginEvent(TabBusActivity.this, "busTabAction", "关注");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case R.id.text_change_search:
			if (currentPage != CHANGE_PAGE) {
				text_path.setBackgroundResource(android.R.color.transparent);
				text_station.setBackgroundResource(android.R.color.transparent);
				text_listener
						.setBackgroundResource(android.R.color.transparent);
				text_change.setBackgroundResource(R.drawable.select_bg);
				text_path.setTextColor(getResources().getColor(
						R.color.color_white));
				text_station.setTextColor(getResources().getColor(
						R.color.color_white));
				text_listener.setTextColor(getResources().getColor(
						R.color.color_white));
				text_change.setTextColor(getResources().getColor(
						R.color.color_black));
				viewFlipper.setDisplayedChild(CHANGE_PAGE);
				butLeft.setVisibility(View.INVISIBLE);
				searchListViewLinear.setVisibility(View.GONE);
				searchStationListViewLinear.setVisibility(View.GONE);
				searchStationChangeListViewLinear.setVisibility(View.GONE);
				isCanLoadTime = false;
				currentPage = CHANGE_PAGE;
				noMessage.setVisibility(View.GONE);

				if (currentPage == LISTEN_PAGE) {
					personLeftLinear.setVisibility(View.VISIBLE);
					personRightLinear.setVisibility(View.GONE);
				} else {
					personLeftLinear.setVisibility(View.GONE);
					personRightLinear.setVisibility(View.VISIBLE);
				}

				try {
					MobclickAgent.onEvent(TabBusActivity.this, "busTabAction",
							"换乘");
					UMengUtil.beginEvent(TabBusActivity.this, "busTabAction", "换乘");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case R.id.button_add_listener:
			try {
				MobclickAgent.onEvent(TabBusActivity.this, "addMonitorAction");
			} catch (Exception e) {
				e.printStackTrace();
			}
			searchListViewLinear.setVisibility(View.GONE);
			searchStationListViewLinear.setVisibility(View.GONE);
			searchStationChangeListViewLinear.setVisibility(View.GONE);
			Intent intent = new Intent(TabBusActivity.this,
					AddListenerActivity.class);
			startActivity(intent);
			break;
		case R.id.button_bus_search_map1:
			Intent in1 = new Intent(TabBusActivity.this,
					BusChangePointMapActivity.class);
			in1.putExtra("MY_LOC", MY_LOC_FIRST);
			// The picker is told which field it serves. onActivityResult later switches on
			// resultCode rather than on this request code.
			startActivityForResult(in1, 0);
			break;

		case R.id.button_change_input_del1:
			// The watcher that setText runs also clears huanchengGeoString1, so an emptied field
			// falls back to the device position only if it holds the my-location role.
			edittext_input_first.setText("");
			searchStationChangeListViewLinear.setVisibility(View.GONE);
			break;

		case R.id.button_bus_search_map2:
			Intent in2 = new Intent(TabBusActivity.this,
					BusChangePointMapActivity.class);
			in2.putExtra("MY_LOC", MY_LOC_SECOND);
			startActivityForResult(in2, 1);
			break;
		case R.id.button_change_input_del2:
			edittext_input_second.setText("");
			searchStationChangeListViewLinear.setVisibility(View.GONE);
			break;
		case R.id.button_delete_change_history:
			searchListViewLinear.setVisibility(View.GONE);
			searchStationListViewLinear.setVisibility(View.GONE);
			searchStationChangeListViewLinear.setVisibility(View.GONE);
			showDeleteDailog(R.id.button_delete_change_history);
			break;
		default:
			searchListViewLinear.setVisibility(View.GONE);
			searchStationListViewLinear.setVisibility(View.GONE);
			searchStationChangeListViewLinear.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Coordinates arrive as int microdegrees. For example, lat 39908700 becomes 39.9087. Each
		// field is cleared before its geo string is set, because the clearing watcher would
		// otherwise wipe the new point.
		if (data != null) {
			switch (resultCode) {
			case MY_LOC_FIRST:
				edittext_input_first.setText("");
				huanchengGeoString1 = data.getExtras().getInt("lat") / 1E6 + ","
						+ data.getExtras().getInt("lon") / 1E6;
				setEdittext_Focus_first(false);
				break;
			case MY_LOC_SECOND:
				edittext_input_second.setText("");
				huanchengGeoString2 = data.getExtras().getInt("lat") / 1E6 + ","
						+ data.getExtras().getInt("lon") / 1E6;
				setEdittext_Focus_second(false);
				break;
			default:
				break;
			}

		}
	}

	/**
	 * 切换底部标签页
	 */
	@Override
	public void onTabClick(int index) {
		// AppContext.isCanTurnPage allows one switch and is set back to true in onDestroy.
		if (index != currentPageId) {
			if (AppContext.isCanTurnPage) {
				onClick(index);
				AppContext.isCanTurnPage = false;
			}
		}
	}

	@Override
	protected void onPause() {
		// Stops the timed refresh and location updates while the screen is hidden; onResume starts
		// both again.
		super.onPause();
		MobclickAgent.onEventEnd(TabBusActivity.this, "tabbarClickAction", "公交");
		UMengUtil.endLastEvent();
		isCanLoadTime = false;
		disableMyLocation();
	}

	/**
	 * 初始化弹出框。每个车站显示
	 */
	private void initPopUp() {
		// The bubble is added to the map once and then hidden. Markers move it later by changing
		// its layout point.
		popView = MapView.inflate(this, R.layout.pop_bus_view, null);

		getWindowManager().getDefaultDisplay().getWidth();

		// 底部居中
		MapView.LayoutParams paramsMap = new MapView.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, null, MapView.LayoutParams.BOTTOM_CENTER);
		// 气泡显示在标注上方
		paramsMap.x += marker.getIntrinsicWidth() / 2;
		// Bottom-centre alignment, shifted right by half the marker width and up by the marker
		// height, puts the bubble over the marker's tip.
		paramsMap.y -= marker.getIntrinsicHeight();
		mMapView.addView(popView, paramsMap);
		popView.setVisibility(View.GONE);
	}

	/**
	 * popView的详细内容
	 */
	private View popView = null;

	/**
	 * 添加车站覆盖物
	 * 
	 * @param list
	 *            项列表
	 */
	private void showMapItem(ArrayList<BusBean> list) {
		// Each call builds a new overlay. The snippet packs distance and line ids as
		// "distance#lineids", for example "350.0#12,34", which ItemizedOverlayListener splits on
		// "#".
		overItemT = null;

		for (int j = 0; j < list.size(); j++) {
			BusBean busBean = list.get(j);
			if (overItemT == null) {
				overItemT = new OverItemT(marker, this);
				overItemT.setOnFocusChangeListener(new ItemizedOverlayListener());
			}
			try {
				int lat = (int) (Double.parseDouble(busBean.latitude) * 1e6);
				int lon = (int) (Double.parseDouble(busBean.longitude) * 1e6);
				GeoPoint gp = new GeoPoint(lat, lon);

				OverlayItem overlayitem = new OverlayItem(gp, busBean.name,
						busBean.distance + "#" + busBean.lineids);
				overItemT.addOverlay(overlayitem);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				overItemT = null;
			}
		}
		// Callers add locationOverlay first, so stop markers are drawn above it.
		if (null != overItemT) {
			mMapView.getOverlays().add(overItemT);
		}
		if (null != mMapView) {
			mMapView.invalidate();
		}
	}

	/**
	 * 显示删除历史记录的dialog
	 */
	private void showDeleteDailog(final int id) {
		// Confirmation dialog for clearing one history. The OK handler deletes the table chosen by
		// id, then reloads that list into its adapter.
		LayoutInflater layout = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View v = layout.inflate(R.layout.dialog_del,
				(ViewGroup) findViewById(R.id.dialog_layout));
		final Dialog builder = new Dialog(this, R.style.dialog);
		builder.setContentView(v);
		TextView pay_message = (TextView) v.findViewById(R.id.pay_message);
		TextView pay_no = (TextView) v.findViewById(R.id.pay_no);
		TextView pay_ok = (TextView) v.findViewById(R.id.pay_ok);
		try {
			pay_message.setText("确定要清空历史记录么？");
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		pay_no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				builder.dismiss();
			}
		});
		pay_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (id) {
				case R.id.button_delete_history:
					DBUtil.delBusLineHistory(TabBusActivity.this);
					ArrayList<BusLineBean> pathHistoryList = DBUtil
							.getBusLineHistory(TabBusActivity.this, "");
					pathAdapter.setData(pathHistoryList);
					break;
				case R.id.button_delete_history2:
					DBUtil.delBusStationHistory(TabBusActivity.this);
					ArrayList<BusLineStationBean> stationHistoryList = DBUtil
							.getBusStationHistory(TabBusActivity.this, "");
					// Recomputes distances from locationGeo as onResume does, with unparsable
					// coordinates shown as "".
					for (int i = 0; i < stationHistoryList.size(); i++) {

						BusLineStationBean bean = stationHistoryList.get(i);

						try {

							double myLat = locationGeo.getLatitudeE6() / 1E6;
							double myLon = locationGeo.getLongitudeE6() / 1E6;
							double movLat = Double
									.parseDouble(stationHistoryList.get(i).latitude);
							double movLon = Double
									.parseDouble(stationHistoryList.get(i).longitude);
							double dis = CalculateDisByLonAndLat.gps2m(myLat,
									myLon, movLat, movLon);
							bean.distance = dis + "";

						} catch (NumberFormatException e) {
							e.printStackTrace();
							bean.distance = "";
						}

					}
					stationAdapter.setData(stationHistoryList);
					break;
				case R.id.button_delete_change_history:

					DBUtil.delBusStationChangeHistory(TabBusActivity.this);
					ArrayList<BusLineStationBean> stationChangeHistoryList = DBUtil
							.getBusStationChangeHistory(TabBusActivity.this, "");
					stationChangeAdapter.setData(stationChangeHistoryList);

					break;
				default:
					break;
				}
				builder.dismiss();
			}
		});

		builder.show();
	}

	/**
	 * Confirms leaving the app. When auto-login is 0, the member id and all stored items are
	 * cleared. The news service is stopped before the process exits.
	 */
	private void showDailog(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle("确认退出");
		builder.setMessage(msg);
		builder.setPositiveButton("是的", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (mSPUtil.getAutoLogin() == 0) {
					BririVioAppConfig.mMemberID = null;
					mSPUtil.clearAllItem();
				}
				Intent messageIntent = new Intent(TabBusActivity.this,
						GetNewsBoxServer.class);
				stopService(messageIntent);

				System.exit(0);
			}
		});
		builder.setNegativeButton("取消", null);
		builder.create().show();
	}

	/**
	 * Map point that the last nearby load used. Drag distances are measured from here.
	 */
	private GeoPoint currentGeo = null;

	OverItemT overItemT = null;
	/**
	 * Edit mode of the followed list. It decides between adapter mode 2 with "完成" and mode 1 with
	 * "编辑".
	 */
	private boolean isShow = false;
	private static final int IS_FROM_LOC = 0;
	private static final int IS_FROM_CURRENT_GEO = 1;
	private int isFromWhere = IS_FROM_LOC;

	/**
	 * 监听器，焦点变化时在popView中显示车站名称、距离和经过线路
	 */
	class ItemizedOverlayListener implements ItemizedOverlay.OnFocusChangeListener {
		@Override
		public void onFocusChanged(ItemizedOverlay overlay,
				OverlayItem newFocus) {
			// The bubble is hidden first, so losing focus leaves it hidden.
			if (popView != null) {
				popView.setVisibility(View.GONE);
			}
			if (null != newFocus) {
				MapView.LayoutParams geoLP = (MapView.LayoutParams) popView
						.getLayoutParams();

				GeoPoint geoPoint = new GeoPoint(newFocus.getPoint()
						.getLatitudeE6(), newFocus.getPoint().getLongitudeE6());

				geoLP.point = geoPoint;// 把地址详细信息的view移到当前地址位置
				mMapController.animateTo(geoLP.point);// 把地图移动到当前地址上
				// Ends any drag wait still running, so centring on the marker is not followed by a
				// drag reload.
				isHuadongCanLoad = false;
				TextView bus_name = (TextView) popView
						.findViewById(R.id.stop_name);
				TextView distance = (TextView) popView
						.findViewById(R.id.distance);
				TextView lines = (TextView) popView.findViewById(R.id.lines);
				bus_name.setText(newFocus.getTitle());
				// Part 0 is the distance and part 1 the comma-separated line ids. Each id's name
				// has "公交" removed and the names are joined by commas; for example, ids "12,34"
				// for 公交12路 and 公交34路 give "12路,34路". A failed lookup for one id is skipped.
				String[] snippet = newFocus.getSnippet().split("#");

				try {
					StringBuffer sb = new StringBuffer();
					for (int i = 0; i < snippet[1].split(",").length; i++) {
						if (!snippet[1].split(",")[i].equals("")) {
							String s = snippet[1].split(",")[i];
							try {
								if (null != s) {
									if (i == snippet[1].split(",").length - 1) {
										sb.append(DBUtil
												.getBusLineByLineid(
														TabBusActivity.this,
														snippet[1].split(",")[i])
												.get(0).name
												.replace("公交", ""));
									} else {
										sb.append(DBUtil
												.getBusLineByLineid(
														TabBusActivity.this,
														snippet[1].split(",")[i])
												.get(0).name
												.replace("公交", "")
												+ ",");
									}
								}
							} catch (Exception e) {
							}

						}

					}
					String lineName = sb.toString();
					lines.setText("经过此站路线：" + lineName);
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (IndexOutOfBoundsException e) {
					e.printStackTrace();
				}

				try {
					double dis = Double.parseDouble(snippet[0]);
					// Above 10000 the distance is shown in km, cut to six characters: 12345.6
					// gives "12.3456", then "12.345km". Smaller values show the double in metres,
					// for example "350.0m".
					if (dis > 10000) {
						String disText = (dis / 1000) + "";
						disText = disText.substring(0, 6);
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
				mMapView.updateViewLayout(popView, geoLP);
				popView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Marker overlay for stops. populate must run after every change to GeoList, so the overlay
	 * reads size and createItem again.
	 */
	class OverItemT extends ItemizedOverlay<OverlayItem> {
		private List<OverlayItem> GeoList = new ArrayList<OverlayItem>();
		private Drawable marker;
		@SuppressWarnings("unused")
		private Context mContext;

		public OverItemT(Drawable marker, Context context) {
			// boundCenterBottom anchors the icon's bottom centre on the stop's point.
			super(boundCenterBottom(marker));
			this.marker = marker;
			mContext = context;
			populate();
		}

		@Override
		public void draw(Canvas canvas, MapView mapView,
				boolean shadow) {
			super.draw(canvas, mapView, shadow);
		}

		/** 将覆盖物增加到列表中的方法 */
		public void addOverlay(OverlayItem overlay) {
			GeoList.add(overlay);
			populate();
		}

		/** 获取第i个Item的方法 */
		@Override
		protected OverlayItem createItem(int i) {
			return GeoList.get(i);
		}

		/** 获取Item数量的方法 */
		@Override
		public int size() {
			return GeoList.size();
		}

		/** 处理当点击事件 */
		@Override
		protected boolean onTap(int i) {
			// Toggles the bubble, then moves the focus to the tapped item; ItemizedOverlayListener
			// reacts to that focus change.
			if (popView.getVisibility() == View.GONE) {
				popView.setVisibility(View.VISIBLE);
			} else {
				popView.setVisibility(View.GONE);
			}
			setFocus(GeoList.get(i));
			return true;
		}

		@Override
		public boolean onTap(GeoPoint point, MapView mapView) {
			return super.onTap(point, mapView);
		}
	}

	/**
	 * Fetches live data for the joined followed-entry string. Each completion can schedule the
	 * next refresh, forming a loop that repeats every 10 seconds.
	 */
	class GetBusLineidStopidBeanInfoTask extends
			LanbeliaAsyncTask<String, String, BusMutiListBeanInfo> {

		public GetBusLineidStopidBeanInfoTask(Activity activity) {
			super(activity, null, true, true, false, "正在加载...");
			System.out.println("load--ready-super------------");
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loading_progress_listener.setVisibility(View.VISIBLE);
			System.out.println("load--ready-------------");
		}

		@Override
		protected BusMutiListBeanInfo doInBackground(String... params) {
			try {
				System.out.println("load---------------");
				busMutiListBeanInfo = netLib
						.getMutiBusLineidStopidBeanInfo(params[0]);

			} catch (Exception e) {
				e.printStackTrace();
				busMutiListBeanInfo = null;
			}
			return busMutiListBeanInfo;
		}

		@Override
		protected void onPostExecute(BusMutiListBeanInfo result) {
			super.onPostExecute(result);
			loading_progress_listener.setVisibility(View.GONE);
			System.out.println("load-------over--------");
			if (result != null && result.data != null) {
				// Results are appended, which is why each refresh path clears the list first.
				busLineidStopidBeanList.addAll(result.data);
			}
			System.out.println("busLineidStopidBeanList.size    "
					+ busLineidStopidBeanList.size() + "    " + isShow);
			if (!isShow) {
				listenerAdapter.setData(
						TabBusActivity.busLineidStopidListenerBeanList,
						busLineidStopidBeanList, 1, isCanListener);
				butLeft.setText("编辑");
				butLeft.setBackgroundResource(R.drawable.button_map_change);
			} else {
				listenerAdapter.setData(
						TabBusActivity.busLineidStopidListenerBeanList,
						busLineidStopidBeanList, 2, isCanListener);
				butLeft.setText("完成");
				butLeft.setBackgroundResource(R.drawable.button_complete);
			}

			// 10秒后重新刷新关注数据
			if (isCanListener) {
				currentTime = System.currentTimeMillis();
				new Thread() {

					@Override
					public void run() {
						while (true) {
							if (isCanLoadTime
									&& TabBusActivity.busLineidStopidListenerBeanList
											.size() > 0) {
								if (System.currentTimeMillis() - currentTime >= 10000) {
									busLineidStopidBeanList.clear();
									Message msg = new Message();
									msg.what = 0;
									NewLocationHandler.sendMessage(msg);
									interrupt();
									break;
								}
							} else {
								break;
							}

						}
					}
				}.start();
			}

		}
	}

	/**
	 * Filled on a background thread by GetBusNearbyTask or GetAnnouncementTask and read in their
	 * onPostExecute.
	 */
	AnnouncementBeanInfo announcementBeanInfo = null;
	/**
	 * Start of the current 10-second wait.
	 */
	long currentTime = 0;
	HaveNewsImageView haveNews_left;
	HaveNewsImageView haveNews_right;

	/**
	 * Created during construction on the main thread, so background threads post here to touch
	 * views. Messages 1, 2 and 3 start nearby-stop loads around the fix, the fix again, or the map
	 * centre. Message 0 refreshes the followed list.
	 */
	Handler NewLocationHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// 以当前定位加载附近站点
				if (AppContext.location != null) {
					locationGeo = new GeoPoint(
							(int) (AppContext.location.getLatitude() * 1e6),
							(int) (AppContext.location.getLongitude() * 1e6));
					currentGeo = locationGeo;
					trafficOverlay.clear();

					popView.setVisibility(View.GONE);
					if (getBusNearbyTask != null) {
						getBusNearbyTask.cancel(true);
					}
					// The fix is sent twice as the two coordinate pairs, with "0" last. Case 3
					// instead sends the map centre as the second pair and "1".
					getBusNearbyTask = new GetBusNearbyTask(
							TabBusActivity.this);
					getBusNearbyTask
							.execute(locationGeo.getLatitudeE6() / 1E6
									+ "", locationGeo.getLongitudeE6()
									/ 1E6
									+ "", locationGeo.getLatitudeE6()
									/ 1E6
									+ "", locationGeo.getLongitudeE6()
									/ 1E6
									+ "", "0", "10", "0");

					trafficOverlay.add(locationOverlay);
					locationOverlay
							.setLocation(AppContext.location);
					locationOverlay.setLocationGeo(locationGeo);
					mMapController.animateTo(locationGeo);
				}
				break;
			case 2:
				if (getBusNearbyTask != null) {
					getBusNearbyTask.cancel(true);
				}
				getBusNearbyTask = new GetBusNearbyTask(TabBusActivity.this);
				getBusNearbyTask.execute(locationGeo.getLatitudeE6() / 1E6
						+ "", locationGeo.getLongitudeE6() / 1E6 + "",
						locationGeo.getLatitudeE6() / 1E6 + "",
						locationGeo.getLongitudeE6() / 1E6 + "",
						"0", "10", "0");
				break;
			case 3:
				// 以地图中心加载附近站点
				// A drag's wait that ends after onDestroy finds locationGeo cleared and loads nothing.
				if (locationGeo == null) {
					break;
				}
				if (getBusNearbyTask != null) {
					getBusNearbyTask.cancel(true);
				}
				getBusNearbyTask = new GetBusNearbyTask(TabBusActivity.this);
				getBusNearbyTask.execute(locationGeo.getLatitudeE6() / 1E6
						+ "", locationGeo.getLongitudeE6() / 1E6 + "",
						currentGeo.getLatitudeE6() / 1E6 + "",
						currentGeo.getLongitudeE6() / 1E6 + "",
						"0", "10", "1");
				isHuadongCanLoad = false;

				break;
			case 0:
				// 刷新关注数据
				try {
					SimpleDateFormat sdf = new SimpleDateFormat("HH");
					ly_time = Integer.parseInt(sdf.format(new Date()));
				} catch (NumberFormatException e) {
					e.printStackTrace();
					ly_time = 12;
				}

				// A refresh happens only while isCanLoadTime is true, meaning the followed page is
				// showing and the screen has not been paused.
				if (isCanLoadTime) {
					if (ly_time < endTime && ly_time >= openTime) {
						isCanListener = true;
					} else {
						isCanListener = true;
					}
					// With entries, a request goes out and its onPostExecute fills the adapter.
					// Without entries, the empty message shows and the adapter is refreshed
					// directly in the current mode.
					if (busLineidStopidListenerBeanList.size() > 0) {
						setTimeListenerData(msg.arg1);
						noMessage.setVisibility(View.GONE);
					} else {
						noMessage.setVisibility(View.VISIBLE);
						if (isShow) {
							listenerAdapter.setData(
									busLineidStopidListenerBeanList,
									busLineidStopidBeanList, 2, isCanListener);
							butLeft.setText("完成");
							butLeft.setBackgroundResource(R.drawable.button_complete);
						} else {
							listenerAdapter.setData(
									busLineidStopidListenerBeanList,
									busLineidStopidBeanList, 1, isCanListener);
							butLeft.setText("编辑");
							butLeft.setBackgroundResource(R.drawable.button_map_change);
						}

					}

				}

				break;

			default:
				break;

			}
		}
	};

	/**
	 * Loads stops around a point and, when isGonggaoLoad is set, the announcements in the same
	 * background run.
	 */
	class GetBusNearbyTask extends
			LanbeliaAsyncTask<String, String, BusBeanInfo> {

		/** 查询返回的结果 */
		private BusBeanInfo busBeanInfo = null;

		public GetBusNearbyTask(Activity activity) {
			super(activity, null, true, true, false, "正在加载...");
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loading_progressSmall.setVisibility(View.VISIBLE);
		}

		@Override
		protected BusBeanInfo doInBackground(String... params) {
			try {
				System.out.println(params[0] + "=" + params[1] + "=="
						+ params[2] + "===" + params[3]);
				busBeanInfo = netLib.getBusBeanInfo(params[0], params[1],
						params[2], params[3], "1000", params[4], params[5],
						params[6]);

			} catch (HttpException e) {
				e.printStackTrace();
			} catch (IOException e) {
				// errorStr is set on IOException, but this task's onPostExecute does not read it.
				errorStr = "网络连接失败";
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {

				if(isGonggaoLoad) {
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
			return busBeanInfo;
		}

		@Override
		protected void onPostExecute(BusBeanInfo result) {
			super.onPostExecute(result);
			// isGonggaoLoad is reset here even after a failed fetch, so a later nearby load does
			// not fetch announcements again. An empty or failed reply shows "暂无公告".
			if(isGonggaoLoad) {
				try {
					if (announcementBeanInfo != null
							&& announcementBeanInfo.data != null) {
						if (announcementBeanInfo.data.size() != 0) {
							AppContext.announcementBeanInfo = announcementBeanInfo;
							StringBuffer sb = new StringBuffer();
							for (int i = 0; i < announcementBeanInfo.data.size(); i++) {
								sb.append(announcementBeanInfo.data.get(i).title
										+ "    ");
							}
							textBroadcast.setText(sb.toString());
							if (AppContext.isShow) {
								Animation animation = AnimationUtils.loadAnimation(
										TabBusActivity.this,
										R.anim.visible_broadcast_anima);
								textBroadcast.setAnimation(animation);
								textBroadcast.setVisibility(View.VISIBLE);
							}
						} else {
							textBroadcast.setText("暂无公告");
							if (AppContext.isShow) {
								Animation animation = AnimationUtils.loadAnimation(
										TabBusActivity.this,
										R.anim.visible_broadcast_anima);
								textBroadcast.setAnimation(animation);
								textBroadcast.setVisibility(View.VISIBLE);
							}
						}
					} else {
						textBroadcast.setText("暂无公告");
						if (AppContext.isShow) {
							Animation animation = AnimationUtils.loadAnimation(
									TabBusActivity.this,
									R.anim.visible_broadcast_anima);
							textBroadcast.setAnimation(animation);
							textBroadcast.setVisibility(View.VISIBLE);
						}
					}
				} catch (Exception e) {
					textBroadcast.setText("暂无公告");
					if (AppContext.isShow) {
						Animation animation = AnimationUtils.loadAnimation(
								TabBusActivity.this,
								R.anim.visible_broadcast_anima);
						textBroadcast.setAnimation(animation);
						textBroadcast.setVisibility(View.VISIBLE);
					}
					e.printStackTrace();
				}
				isGonggaoLoad = false;
			}
			loading_progressSmall.setVisibility(View.GONE);

			// A null reply leaves the previous markers on the map. A good reply rebuilds the
			// overlays, adding the position overlay before the stops.
			if (null != result && result.data != null) {
				try {
					mMapView.getOverlays().clear();
					popView.setVisibility(View.GONE);
					mMapView.getOverlays().add(locationOverlay);
					locationOverlay.setLocation(AppContext.location);
					showMapItem(result.data);
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Sends the transfer plan request. The parameters are, in order, start name, destination name,
	 * start lat, start lon, destination lat, destination lon.
	 */
	class GetChangeSearchTask extends
			LanbeliaAsyncTask<String, String, BusChangeBeanInfo> {
		BusChangeBeanInfo busChangeBeanInfo;

		public GetChangeSearchTask(Activity activity) {
			super(activity, null, true, true, true, "正在加载...");

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected BusChangeBeanInfo doInBackground(String... params) {

			try {
				busChangeBeanInfo = netLib.getChangBeanInfo(params[0],
						params[1], params[2], params[3], params[4], params[5]);
			} catch (HttpException e) {
				e.printStackTrace();
			} catch (ConnectionPoolTimeoutException e) {
				errorStr = "网络连接超时";
			} catch (IOException e) {
				errorStr = "网络连接失败";
				e.printStackTrace();
			} catch (JSONException e) {
				errorStr = "网络连接失败";
				e.printStackTrace();
			} catch (ConcurrentModificationException e) {
				errorStr = "网络连接失败";
				e.printStackTrace();
			} catch (Exception e) {
				errorStr = "网络连接失败";
				e.printStackTrace();
			}
			return busChangeBeanInfo;
		}

		@Override
		protected void onPostExecute(BusChangeBeanInfo result) {
			super.onPostExecute(result);
			// A reply opens the detail screen. Without one, errorStr is shown when it has been
			// set.
			if (result != null) {
				Intent in = new Intent(TabBusActivity.this,
						BusChangeDetailActivity.class);
				in.putExtra("BusChangeBeanInfo", result);
				startActivity(in);
			} else {
				if (errorStr != null) {
					try {
						showOnlyButtonDailog(errorStr);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}

		}
	}

	/**
	 * Returns true when already listening, or whatever startListening reports. Updates are
	 * requested with mLocationUpdateMinTime and mLocationUpdateMinDistance.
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

	public void disableMyLocation() {
		// The listener is set to null even when it was never started, so the next enableMyLocation
		// creates a fresh one.
		if (mLocationListener != null) {
			mLocationListener.stopListening();
		}
		mLocationListener = null;
	}

	private LocationListener locationListener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {

			if (location != null) {

				// Each fix is cast to AMapLocation, so the provider behind the proxy must deliver
				// that type. AppContext.location and locationGeo update on every fix.
				AppContext.location = (AMapLocation) location;
				locationGeo = new GeoPoint((int) (location.getLatitude() * 1e6),
						(int) (location.getLongitude() * 1e6));
				// Only the first fix, or the first one after the location button, recentres the
				// map, saves the position and reloads stops. isCanLocation then goes false, so
				// later fixes only update the stored position.
				if (isCanLocation) {
					try {
						sPU.setLat((int) (location.getLatitude() * 1e6));
						sPU.setLong((int) (location.getLongitude() * 1e6));
						buttonLocation.setEnabled(true);
						trafficOverlay.clear();
						trafficOverlay.add(locationOverlay);
						locationOverlay.setLocation((AMapLocation) location);
						locationOverlay.setLocationGeo(locationGeo);
						mMapController.animateTo(locationGeo);
						currentGeo = locationGeo;
						isCanLocation = false;
						if (getBusNearbyTask != null) {
							getBusNearbyTask.cancel(true);
						}
						isFromWhere = IS_FROM_LOC;
						getBusNearbyTask = new GetBusNearbyTask(
								TabBusActivity.this);
						getBusNearbyTask
								.execute(locationGeo.getLatitudeE6() / 1E6
										+ "", locationGeo.getLongitudeE6()
										/ 1E6
										+ "", locationGeo.getLatitudeE6()
										/ 1E6
										+ "", locationGeo.getLongitudeE6()
										/ 1E6
										+ "", "0", "10", "0");

					} catch (NullPointerException e) {
						e.printStackTrace();
					}

				}
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onProviderDisabled(String provider) {

		}
	};

	private static final float mLocationUpdateMinDistance = 10;
	private static final long mLocationUpdateMinTime = 1000;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// When AppContext.Request is 100, Back exits at once, clearing the login data when
			// auto-login is 0. Otherwise Back asks first through showDailog.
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
		if (keyCode == KeyEvent.KEYCODE_HOME) {
			Log.i("tiem", "home is pushed");
		}
		return false;

	}

	/**
	 * 释放引用，便于回收
	 */
	private void cleanData() {
		// Nulls references after destroy. Late callbacks such as handler case 3 check locationGeo
		// before using these fields.
		pathAdapter = null;
		marker = null;
		announcementBeanInfo = null;
		trafficOverlay = null;
		stationAdapter = null;
		busSearchListAdapter = null;
		busSearchListStationAdapter = null;
		listenerAdapter = null;
		viewFlipper = null;
		butLeft = null;
		locationGeo = null;
		mMapView = null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels every running task before cleanData nulls the views their callbacks use.
		if (getAnnouncementTask != null) {
			getAnnouncementTask.cancel(true);
		}
		if (getBusNearbyTask != null) {
			getBusNearbyTask.cancel(true);
		}
		if (getBusLineidStopidBeanInfoTask != null) {
			getBusLineidStopidBeanInfoTask.cancel(true);
		}
		AppContext.isCanTurnPage = true;
		cleanData();
		System.gc();
	}

	/**
	 * 获取公告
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
				errorStr = "网络连接失败";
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
			// Views change only when no error was recorded. An empty or missing list shows "暂无公告",
			// and the task reference is cleared once it completes.
			if (errorStr == null) {

				if (result != null && result.data != null) {

					if (result.data.size() != 0) {
						AppContext.announcementBeanInfo = result;
						StringBuffer sb = new StringBuffer();
						for (int i = 0; i < result.data.size(); i++) {
							sb.append(result.data.get(i).title + "    ");
						}
						textBroadcast.setText(sb.toString());
						if (AppContext.isShow) {
							Animation animation = AnimationUtils.loadAnimation(
									TabBusActivity.this,
									R.anim.visible_broadcast_anima);
							textBroadcast.setAnimation(animation);
							textBroadcast.setVisibility(View.VISIBLE);
						}
					} else {
						textBroadcast.setText("暂无公告");
						if (AppContext.isShow) {
							Animation animation = AnimationUtils.loadAnimation(
									TabBusActivity.this,
									R.anim.visible_broadcast_anima);
							textBroadcast.setAnimation(animation);
							textBroadcast.setVisibility(View.VISIBLE);
						}
					}

				} else {

					textBroadcast.setText("暂无公告");
					if (AppContext.isShow) {
						Animation animation = AnimationUtils.loadAnimation(
								TabBusActivity.this,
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
	 * Orders lines by the number in the name, smaller first. For example "公交3路" comes before
	 * "公交12路", because 3 - 12 is negative. Names without a number, and empty names, come after
	 * the numbered ones and compare equal among themselves.
	 */
	class LineNumberComparator implements Comparator<BusLineBean> {

		@Override
		public int compare(BusLineBean o1, BusLineBean o2) {
			if (!TextUtils.isEmpty(o1.name) && !TextUtils.isEmpty(o2.name)) {
				try {
					// The regex keeps every digit, so "公交3路" gives 3 and "公交12路" gives 12.
					String name1 = o1.name.replaceAll("[^\\d]*(\\d)[^\\d]*",
							"$1");
					String name2 = o2.name.replaceAll("[^\\d]*(\\d)[^\\d]*",
							"$1");
					int number1 = Integer.parseInt(name1);
					int number2 = Integer.parseInt(name2);
					return (number1 - number2);

				} catch (NumberFormatException e) {
					// Used when either name's digits do not parse, for example a name with no
					// digits at all.
					return Boolean.compare(PublicUtils.noNumber(o1.name), PublicUtils.noNumber(o2.name));
				}
			} else {
				return Boolean.compare(PublicUtils.noNumber(o1.name), PublicUtils.noNumber(o2.name));
			}
		}
	}
}
