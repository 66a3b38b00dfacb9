/*
 * Shows nearby bicycle stations both as coloured map markers and as a pull-to-refresh list, with
 * an announcement marquee and an auto-scrolling ad gallery on the same screen. A location fix,
 * either cached in AppContext.location or delivered to locationListener, sets locationGeo and
 * posts message 0 to NewLocationHandler. The handler starts GetBicycleNearbyTask, whose
 * onPostExecute refills mapList, calls showMapItem to build the overlays and list rows, and then
 * starts a thread that posts message 2 or 3 after ten seconds to reload. Dragging the map far
 * enough switches isFromWhere so later loads are centred on currentGeo instead. The flags
 * isCanLoadTime, isCanAddCurrent and isHuadongCanLoad are shared between the UI thread and those
 * helper threads and decide which pending reload still fires.
 */
package com.bririvio.traffic.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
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
import com.bririvio.traffic.adapter.GuanggaoAdapter;
import com.bririvio.traffic.adapter.TabBicycleAdapter;
import com.bririvio.traffic.bean.AnnouncementBeanInfo;
import com.bririvio.traffic.bean.BicycleBean;
import com.bririvio.traffic.bean.BicycleBeanInfo;
import com.bririvio.traffic.bean.GuanggaoBeanInfo;
import com.bririvio.traffic.utils.UMengUtil;
import com.bririvio.traffic.view.BottomActionBar;
import com.bririvio.traffic.view.GalleryView;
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
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpException;
import org.json.JSONException;

public class TabBicycleActivity extends TabBaseActivity implements
		View.OnClickListener{

	/**
	 * onCreate sets this to the instance being created, before super.onCreate runs.
	 */
	public static TabBicycleActivity tabBicycleAct = null;
	private TabBicycleAdapter adapter;
	private MapView mMapView = null ;
	private MapController mMapController ;
	private Drawable marker,markerGray,markerGreen ;
	/**
	 * True while the map side is in front. button_change flips it as it rotates between map and
	 * list, and a list row click sets it back to true.
	 */
	private boolean isChecked = true;
	/**
	 * Latest fix in microdegrees (E6 integers). findView seeds it from the saved preferences, then
	 * setLocationPoint or the location listener replaces it. Every station request sends it as the
	 * first coordinate pair.
	 */
	private GeoPoint locationGeo ;
	private BicycleBeanInfo bicycleBeanInfo = null;
	/**
	 * Stations that received a marker, in the same order as the items of overItemT, so list rows
	 * and map items line up.
	 */
	private ArrayList<BicycleBean> stationList = null;
	/**
	 * When true, the next fix recentres the map and starts a fresh load. It starts true, is set
	 * false once that load is posted, and the location button sets it true again.
	 */
	private boolean isCanLocation = true;
	/**
	 * Holds only the data of the latest successful response, because onPostExecute clears it
	 * before calling addAll.
	 */
	private ArrayList<BicycleBean> mapList = null;
	/**
	 * Sent as the sixth request argument. It is reset to 0 on a new fix and grows by 20 after a
	 * response only while isCanAddCurrent is true. Example: a fix request sends "10"; its response
	 * lifts 0 to 20; a pull-up sends 40, and its response lifts it to 40.
	 */
	private int currentNum = 0;
	/**
	 * Cleared when a response has no total, a total of 0 or no result; pull-up then completes at
	 * once without a request.
	 */
	private boolean isHasCurrentNum = true;
	/**
	 * Pull-down, timed reloads and map drags set this false because they re-request the current
	 * count, so their response must not advance currentNum. onPostExecute sets it back to true.
	 */
	private boolean isCanAddCurrent = true;
	
	/**
	 * Filled in the background only while isGonggaoLoad is true.
	 */
	private AnnouncementBeanInfo announcementBeanInfo = null;
	private LanbeliaNetLib netLib ;
	private SharedPreferencesUtil sPU;
	BottomActionBar mBottomActionBar;
	private Button butBroadcast,buttonLocation;
	private MarqueeTextView textBroadcast;
	private RelativeLayout mapRelative;
	private RelativeLayout personLinear;
	private LinearLayout homeLinear;
	private RelativeLayout listRelative;
	private TextView textLocation;
	private ImageView home,person,changeImage;
	
	/**
	 * At most one task is kept here. Each starter cancels the previous one before creating the
	 * next, and a successful onPostExecute sets this to null.
	 */
	GetBicycleNearbyTask getBicycleNearbyTask;
	/**
	 * Tab index of this screen. It is passed to closeActivity and resetFocus, and onTabClick
	 * compares against it.
	 */
	public int currentPageId = 2 ;
	
	private LocationManagerProxy  locationManager=null;
	
	 /**
	  * Passed to startListening after the listener, together with mLocationUpdateMinTime below.
	  */
	 private  final  static float mLocationUpdateMinDistance =10;
     private final static long mLocationUpdateMinTime =  1*1000;
     private LocationListenerProxy mLocationListener = null;
     private GalleryView gallery = null;
     private RelativeLayout guanggaoLinear = null;
     /**
      * True when no announcements are cached. The next bicycle task then also fetches
      * announcements, and onPostExecute clears the flag afterwards.
      */
     private boolean isGonggaoLoad = false;
     GuanggaoAdapter guanggaoAdapter = null;
     
     GuanggaoBeanInfo guanggaoBeanInfo = null;
     
     private ImageView closeGuanggao = null;
     /**
      * Delay and period of the gallery timer. It is replaced by an ad's adtime times 1000; if
      * parsing throws, the previous value stays, because the assignment never runs.
      */
     Long adtime = 10*1000L;
     /**
      * Together with isDialogShowing, this keeps the error dialog from opening repeatedly.
      * isDialogShowing is only ever set to true here, so the dialog opens at most once per
      * instance.
      */
     private boolean unNetLoad = false;
     private boolean isDialogShowing = false;
    private ProgressBar loading_progress,loading_progressSmall;
    private LinearLayout noMessage;
    
    private HaveNewsImageView haveNews;
    /**
     * Set false on touch down, by a popup focus change and by message 3. The one-second drag
     * thread keeps waiting only while this stays true.
     */
    private boolean isHuadongCanLoad = true;
    /**
     * Centre of requests made in the IS_FROM_CURRENT_GEO mode. It is sent as the second coordinate
     * pair with flag "1".
     */
    private GeoPoint currentGeo = null;
    
    //显示从哪个定位点刷新
    private final int IS_FROM_LOC = 0;
	private final int IS_FROM_CURRENT_GEO = 1;
	/**
	 * Chooses whether reloads use locationGeo twice with flag "0", or locationGeo and currentGeo
	 * with flag "1".
	 */
	private int isFromWhere = IS_FROM_LOC;
	
	private PullToRefreshListView pullToRefreshListView;
	private ListView listView;
    @Override
    protected void onPause(){
    	super.onPause();
    	UMengUtil.endLastEvent();
    	isCanLoadTime = false;
    	disableMyLocation();
    }
    
    @Override
    protected void onResume(){
    	buttonLocation.setEnabled(true);
    	super.onResume();
    	locationManager = LocationManagerProxy.getInstance(this);
    	enableMyLocation();
    	isCanLoadTime = true;
    	System.out.println("currentPageId ===="+currentPageId);
    	haveNews.setIsVisible();
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		tabBicycleAct = this;
		super.onCreate(savedInstanceState);
		closeActivity(currentPageId);
		setContentView(R.layout.layout_tab_bicycle);
		// Analytics calls are wrapped so that a failure there does not stop the screen from being
		// built.
		try {
			MobclickAgent.onEvent(this, "tabbarClickAction", "自行车");
			UMengUtil.beginEvent(this, "tabbarClickAction", "自行车");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		sPU = SharedPreferencesUtil.getInstance(this);
		netLib = LanbeliaNetLib.getInstance(this);
		
		findView();
		initPopUp();
		setListener();
		// Shows the last saved address text until a fix arrives.
		textLocation.setText(sPU.getString("dizhi"));
		
		setGongGao();
		setLocationPoint();
		
		// Ads load only while AppContext.isCanGuanggao is set. Closing the ad banner clears it for
		// the app.
		if(AppContext.isCanGuanggao){
			new GetGuanggaoTask(this).execute();
		}
	}

    /**
     * Besides binding views, this centres the map on the saved coordinates at zoom 12 and creates
     * the markers, adapters and the location overlay that later methods use.
     */
    private void findView(){
    	mMapView = (MapView)findViewById(R.id.traffic_mapview);
    	mBottomActionBar = (BottomActionBar) findViewById(R.id.bottomactionbar_tab);
		mBottomActionBar.resetFocus(currentPageId);
		textLocation = (TextView)findViewById(R.id.textview_location);
		buttonLocation = (Button)findViewById(R.id.button_map_location);
		buttonLocation.setOnClickListener(this);
		changeImage = (ImageView)findViewById(R.id.button_change);
		changeImage.setOnClickListener(this);
		mapRelative = (RelativeLayout)findViewById(R.id.relative_mapview);
		listRelative = (RelativeLayout)findViewById(R.id.relative_listview);
		pullToRefreshListView = (PullToRefreshListView)findViewById(R.id.listview_taxi);
		loading_progress = (ProgressBar)findViewById(R.id.loading_progress);
		noMessage = (LinearLayout)findViewById(R.id.noMessage);
		person = (ImageView)findViewById(R.id.person);
		person.setOnClickListener(this);
		home = (ImageView)findViewById(R.id.home);
		home.setOnClickListener(this);
		homeLinear = (LinearLayout)findViewById(R.id.homeLinear);
		personLinear = (RelativeLayout)findViewById(R.id.personLinear);
		homeLinear.setOnClickListener(this);
		personLinear.setOnClickListener(this);
		butBroadcast = (Button)findViewById(R.id.button_map_broadcast);
		butBroadcast.setOnClickListener(this);
		textBroadcast = (MarqueeTextView)findViewById(R.id.text_map_broadcast);
		textBroadcast.setOnClickListener(this);
		mMapController = mMapView.getController();
	    // The saved coordinates are the E6 integers that the location listener writes with setLat
	    // and setLong, so no scaling is needed here.
	    locationGeo = new GeoPoint(sPU.getLat(), sPU.getLong());
	    mMapController.setCenter(locationGeo);
	    mMapController.setZoom(12); // 设置地图zoom级别
	    
	    myOverlay = new MyOverlay(this);
	    gallery = (GalleryView)findViewById(R.id.guanggaoGallery);
	    guanggaoLinear = (RelativeLayout)findViewById(R.id.guanggaoLinear);
	    
	    marker = getResources().getDrawable(R.drawable.bicycle_location);
	    markerGray = getResources().getDrawable(R.drawable.image_bicycle_gray_location);
	    markerGreen  = getResources().getDrawable(R.drawable.image_bicycle_green_location);
	    closeGuanggao = (ImageView)findViewById(R.id.closeGuanggao);
	    loading_progressSmall = (ProgressBar)findViewById(R.id.loading_progressSmall);
	    closeGuanggao.setOnClickListener(this);
	    adapter = new TabBicycleAdapter(this);
	    guanggaoAdapter = new GuanggaoAdapter(this);
	    listView = pullToRefreshListView.getRefreshableView();
	    listView.setAdapter(adapter);
	    mapList = new ArrayList<BicycleBean>();
	    haveNews = (HaveNewsImageView)findViewById(R.id.have_news);
	    
    }
    
    /**
     * With no cached location, message 1 only shows the saved address, and the listener performs
     * the first load once a fix arrives, because isCanLocation is still true. With a cached
     * location, the listener's reset steps are repeated here and message 0 loads stations around
     * it.
     */
    private void setLocationPoint(){
    	 if(AppContext.location == null){
    			Log.i("DCL", "为空，需要重新定位");
    		 NewLocationHandler.sendEmptyMessage(1);
    	 }else {
    		 locationGeo = new GeoPoint((int)(AppContext.location.getLatitude() * 1E6),
                     (int)(AppContext.location.getLongitude() * 1E6));
    		 buttonLocation.setEnabled(true);
    		    // Clearing all overlays removes the old station markers, so myOverlay has to be
    		    // added back straight after.
    		    mMapView.getOverlays().clear();
			    mapList.clear();
			    currentNum = 0;
			    popView.setVisibility(View.GONE);
			    mMapView.getOverlays().add(myOverlay);
			    myOverlay.setLocation( AppContext.location );
			    mMapController.animateTo(locationGeo);
			    String dizhiGeo = locationGeo.getLatitudeE6()/1e6+","+locationGeo.getLongitudeE6()/1e6;
				isCanLocation = false;
			 currentGeo = locationGeo;
			 NewLocationHandler.sendEmptyMessage(0);
    	 }
    }
    
    /**
     * Joins all announcement titles, each followed by four spaces; titles "A" and "B" become "A
     * B    ". A missing info object or missing data sets isGonggaoLoad, so the next station task
     * fetches announcements. An empty but present list leaves the marquee blank and does not
     * refetch.
     */
    private void setGongGao() {
    	if(AppContext.announcementBeanInfo != null){
    		if(AppContext.announcementBeanInfo.data != null){
    			StringBuffer sb=new StringBuffer();
        		for(int i=0;i<AppContext.announcementBeanInfo.data.size();i++){
        		sb.append(AppContext.announcementBeanInfo.data.get(i).title+"    ");
        		}
        		textBroadcast.setText(sb.toString());
    			if(AppContext.isShow){
        			Animation animation = AnimationUtils.loadAnimation(this,
        					R.anim.visible_broadcast_anima);
        			textBroadcast.setAnimation(animation);
        			textBroadcast.setVisibility(View.VISIBLE);
        		}
        		isGonggaoLoad = false;
    		}else{
    			isGonggaoLoad = true;
    		}
    		
    	}else{
    		isGonggaoLoad = true;
    	}
	}
    
    /**
     * Runs for message 1 and shows the saved address again.
     */
    protected void getLoction()
	{
		textLocation.setText(sPU.getString("dizhi"));
	}
    
	private void setListener(){
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rotates back to the map so that the focused marker and its popup are visible.
				Transition3d.executeRotation(listRelative,mapRelative,false,changeImage);
				changeImage.setImageResource(R.drawable.list_icon);
				isChecked = true;
				// Rows are offset by one against stationList and overItemT.GeoList, so position-1
				// picks the station. The same three count tests as showMapItem choose which colour
				// overlay takes focus. The direct onFocusChanged call places and fills the popup,
				// and setFocus then marks the item.
				if (Integer.parseInt(stationList.get(position-1).freenum) == 0) {
					new ItemizedOverlayListener().onFocusChanged(overItemTGray, overItemT.GeoList.get(position-1));
					overItemTGray.setFocus(overItemT.GeoList.get(position-1));
				}
				if (Integer.parseInt(stationList.get(position-1).totalnum) - Integer.parseInt(stationList.get(position-1).freenum) > 0
						&&Integer.parseInt(stationList.get(position-1).freenum) > 0) {
					new ItemizedOverlayListener().onFocusChanged(overItemTGreen, overItemT.GeoList.get(position-1));
					overItemTGreen.setFocus(overItemT.GeoList.get(position-1));
				}
				if (Integer.parseInt(stationList.get(position-1).totalnum) - Integer.parseInt(stationList.get(position-1).freenum) == 0
						&&Integer.parseInt(stationList.get(position-1).freenum) > 0) {
					new ItemizedOverlayListener().onFocusChanged(overItemTRed, overItemT.GeoList.get(position-1));
					overItemTRed.setFocus(overItemT.GeoList.get(position-1));
				}
			}
		});
		
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh() {
				// 下拉刷新
				System.out.println("onPullDownToRefresh     " );
				// Clearing isCanLoadTime cancels the pending timed reload. Clearing
				// isCanAddCurrent keeps currentNum unchanged, since the same count is requested
				// again.
				unNetLoad = false;
				isCanLoadTime = false;
				isCanAddCurrent = false;
					if(getBicycleNearbyTask != null) getBicycleNearbyTask.cancel(true);
					getBicycleNearbyTask = new GetBicycleNearbyTask(TabBicycleActivity.this);
					if(isFromWhere == IS_FROM_LOC){
						getBicycleNearbyTask.execute(locationGeo.getLatitudeE6()/1e6 + "",locationGeo.getLongitudeE6()/1e6 + "",locationGeo.getLatitudeE6()/1e6 + "",locationGeo.getLongitudeE6()/1e6 +"","0",currentNum+"","0");
					}else{
						getBicycleNearbyTask.execute(locationGeo.getLatitudeE6()/1e6 + "",locationGeo.getLongitudeE6()/1e6 + "",currentGeo.getLatitudeE6()/1e6 + "",currentGeo.getLongitudeE6()/1e6 +"","0",currentNum+"","1");
					}
			}

			@Override
			public void onPullUpToRefresh() {
				isCanLoadTime = false;
				unNetLoad = false;
				System.out.println("onPullUpToRefresh     "+currentNum );
				if(!isHasCurrentNum){
					pullToRefreshListView.onRefreshComplete();
				}else{
					try {
						if(currentNum < Integer.parseInt(bicycleBeanInfo.total)){
							if(getBicycleNearbyTask != null) getBicycleNearbyTask.cancel(true);
							getBicycleNearbyTask = new GetBicycleNearbyTask(TabBicycleActivity.this);
							if(isFromWhere == IS_FROM_LOC){
								getBicycleNearbyTask.execute(locationGeo.getLatitudeE6()/1e6 + "",locationGeo.getLongitudeE6()/1e6 + "",locationGeo.getLatitudeE6()/1e6 + "",locationGeo.getLongitudeE6()/1e6 +"","0",currentNum+20+"","0");
							}else{
								getBicycleNearbyTask.execute(locationGeo.getLatitudeE6()/1e6 + "",locationGeo.getLongitudeE6()/1e6 + "",currentGeo.getLatitudeE6()/1e6 + "",currentGeo.getLongitudeE6()/1e6 +"","0",currentNum+20+"","1");
							}
						}else {
							pullToRefreshListView.onRefreshComplete();
						}
					} catch (NullPointerException e) {
						e.printStackTrace();
						pullToRefreshListView.onRefreshComplete();
					}
				}
					
			}
		});
		
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Each newly selected ad restarts the timer with that ad's own adtime in seconds;
				// "5" gives a 5000 delay and period. A null guanggaoBeanInfo is caught by the
				// general handler, and the previous adtime is kept.
				if(AppContext.isCanGuanggao){
					System.out.println("select-------------"+position);
					try {
						adtime = Long.parseLong(guanggaoBeanInfo.data.get(position).adtime);
						adtime = adtime * 1000;
					}catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					setTimer(adtime, adtime,position);
				} 
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The stock browser component is tried first.
				Intent it = new Intent(Intent.ACTION_VIEW,Uri.parse(guanggaoAdapter.getItem(position).url));  
				it.setClassName("com.android.browser","com.android.browser.BrowserActivity");
				try {
					startActivity(it);
				} catch (ActivityNotFoundException e) {
					// No stock browser: the ad opens in the browser the device has.
					it.setComponent(null);
					startActivity(it);
				}
				try {
					MobclickAgent.onEvent(TabBicycleActivity.this, "bicycleAdViewAction", guanggaoAdapter.getItem(position).url);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		// Returning false lets the map still receive the event, so panning works as usual.
		mMapView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// A new touch stops any pending drag reload thread.
					isHuadongCanLoad = false;
					System.out.println("down------------");
					break;
				case MotionEvent.ACTION_UP:
					isHuadongCanLoad = true;
					if(currentGeo == null){
	    				currentGeo = locationGeo;
					}
					
					if(currentGeo != null){
						Projection pj = mMapView.getProjection();
						// The map point at the horizontal centre and half the view's bottom
						// coordinate is taken as the new centre.
						final GeoPoint gp = pj.fromPixels(v.getLeft()+v.getWidth()/2,v.getBottom()/2);
						double dis = CalculateDisByLonAndLat.gps2m(currentGeo.getLatitudeE6()/1e6,
								currentGeo.getLongitudeE6()/1e6, gp.getLatitudeE6()/1e6,
								gp.getLongitudeE6()/1e6);
						// Only a move of more than 500, as returned by gps2m from currentGeo,
						// switches to centre-based loading. Smaller moves keep the current mode.
						if(dis > 500 ){
							isFromWhere = IS_FROM_CURRENT_GEO;
							
							final long time = System.currentTimeMillis();
							new Thread(){

								@Override
								public void run() {
									// The thread waits until one second has passed since release.
									// A new touch or a marker focus clears isHuadongCanLoad and
									// ends it without loading; otherwise it stores the new centre
									// and posts message 3.
									while(isHuadongCanLoad){
										if(System.currentTimeMillis() - time >= 1*1000){
											System.out.println("time----->---1000");
											currentGeo = new GeoPoint(gp.getLatitudeE6(), gp.getLongitudeE6()); 
											NewLocationHandler.sendEmptyMessage(3);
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
	
	@Override
	public void onClick(View v) {
		Intent in;
		switch (v.getId()) {
		case R.id.text_map_broadcast:
			in = new Intent(this,AnnouncementActivity.class);
			startActivity(in);
			break;
		case R.id.button_map_broadcast:
			// AppContext.isShow remembers whether the marquee is visible, so setGongGao and
			// onPostExecute follow the same choice.
			if(AppContext.isShow){
				Animation animation = AnimationUtils.loadAnimation(this,
						R.anim.invisible_broadcast_anima);
				textBroadcast.setAnimation(animation);
				AppContext.isShow=false;
				textBroadcast.setVisibility(View.INVISIBLE);
			}else{
				Animation animation = AnimationUtils.loadAnimation(this,
						R.anim.visible_broadcast_anima);
				textBroadcast.setAnimation(animation);
				AppContext.isShow=true;
				textBroadcast.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.button_map_location:
			// The button stays disabled until a fix is handled. Restarting the listener with
			// isCanLocation true makes the next fix recentre the map and reload.
			buttonLocation.setEnabled(false);
			isCanLocation = true;
			disableMyLocation();
			enableMyLocation();
			textLocation.setText("当前位置：正在获取中...");
			NewLocationHandler.sendEmptyMessage(1);
			break;
		case R.id.button_change:
			popView.setVisibility(View.GONE);
			if(isChecked){
				Transition3d.executeRotation(mapRelative,listRelative,true,changeImage);
				changeImage.setImageResource(R.drawable.map_icon);
				isChecked = false;
			}else{
				Transition3d.executeRotation(listRelative,mapRelative,false,changeImage);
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
			// A stored member id of "0" opens the login screen; any other value opens the personal
			// centre.
			if ("0".equals(mSPUtil.getMemberId())) {// 没有登录
				Intent intent = new Intent(this, LoginUI.class);
				startActivity(intent);
			} else {
				Intent personalIntent = new Intent(this,
						NullPersonCenterActivity.class);
				startActivity(personalIntent);
			}
			break;
		case R.id.closeGuanggao:
			guanggaoLinear.setVisibility(View.GONE);
			AppContext.isCanGuanggao=false;
		default:
			break;
		}
	}

	private MyOverlay myOverlay;
	public OverItemT overItemT = null;
	public OverItemT overItemTGreen = null;
	public OverItemT overItemTGray = null;
	public OverItemT overItemTRed = null;
	private View popView;
	/**
	 * The popup is added to the map once and then only shown, hidden or moved. Its anchor is the
	 * bottom centre, shifted right by half the marker width and up by its full height. No geo
	 * point is set until a focus change assigns one.
	 */
	private void initPopUp(){
		popView = MapView.inflate(this, R.layout.pop_bicycle_view, null);
		MapView.LayoutParams paramsMap = new MapView.LayoutParams(
				MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, null,MapView.LayoutParams.BOTTOM_CENTER);
		paramsMap.x+=marker.getIntrinsicWidth()/2;
		paramsMap.y-=marker.getIntrinsicHeight();
		mMapView.addView(popView, paramsMap);
		popView.setVisibility(View.GONE);
	}
	
	private void showMapItem(ArrayList<BicycleBean> list){
		// A fresh list is built, so the later mapList.clear() in onPostExecute does not empty
		// stationList.
		stationList = new ArrayList<BicycleBean>();
		for(int i=0;i<list.size();i++){
			BicycleBean bean = list.get(i);
			stationList.add(bean);
		}
		// Old overlay objects are dropped. The caller has already cleared the map overlays, so
		// only the overlays built below are drawn.
		overItemT = null;
		overItemTGray = null;
		overItemTGreen = null;
		overItemTRed = null;
		overItemT = new OverItemT(marker,this);
		// Each station goes to one colour overlay by its counts. Free 0 goes to gray, total 0 too;
		// free above 0 with some taken goes to green; free above 0 and equal to total goes to
		// overItemTRed, which uses the default marker. With total 20: free 0 is gray, free 5 is
		// green, free 20 is red. Every placed item is also added to overItemT, which is not added
		// to the map here and serves to find a station by list index. A station with no marker
		// (free above total, counts or coordinates that do not parse) is dropped from stationList.
		for(int i=0;i<stationList.size();i++){
			BicycleBean bicycleBean = stationList.get(i);
			try {
				if (Integer.parseInt(bicycleBean.freenum) == 0) {
					if (overItemTGray == null) {
						overItemTGray = new OverItemT(markerGray, this);
						overItemTGray
								.setOnFocusChangeListener(new ItemizedOverlayListener());
					}
					try {
						int lat = (int) (Double.parseDouble(bicycleBean.latitude) * 1e6);
						int lon = (int) (Double.parseDouble(bicycleBean.longitude) * 1e6);
						GeoPoint gp = new GeoPoint(lat, lon);
				
						OverlayItem overlayitem = new OverlayItem(gp,
								bicycleBean.name, bicycleBean.distance + "#" + bicycleBean.address
										+ "#" + bicycleBean.freenum+"#"+bicycleBean.totalnum);
						overItemTGray.addOverlay(overlayitem);
						overItemT.addOverlay(overlayitem);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					
				} 
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			try {
				if (Integer.parseInt(bicycleBean.totalnum)
						- Integer.parseInt(bicycleBean.freenum) > 0
						&& Integer.parseInt(bicycleBean.freenum) > 0) {
					if (overItemTGreen == null) {
						System.out.println("overItemgreen----------------");
						overItemTGreen = new OverItemT(markerGreen, this);
						overItemTGreen
								.setOnFocusChangeListener(new ItemizedOverlayListener());
					}
					try {
						int lat = (int) (Double.parseDouble(bicycleBean.latitude) * 1e6);
						int lon = (int) (Double.parseDouble(bicycleBean.longitude) * 1e6);
						GeoPoint gp = new GeoPoint(lat, lon);

						OverlayItem overlayitem = new OverlayItem(gp,
								bicycleBean.name, bicycleBean.distance + "#" + bicycleBean.address
										+ "#" + bicycleBean.freenum+"#"+bicycleBean.totalnum);
						overItemTGreen.addOverlay(overlayitem);
						overItemT.addOverlay(overlayitem);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			try {
				if (Integer.parseInt(bicycleBean.totalnum)
						- Integer.parseInt(bicycleBean.freenum) == 0
						&& Integer.parseInt(bicycleBean.freenum) > 0) {
					if (overItemTRed == null) {
						overItemTRed = new OverItemT(marker, this);
						overItemTRed
								.setOnFocusChangeListener(new ItemizedOverlayListener());
					}
					try {
						int lat = (int) (Double.parseDouble(bicycleBean.latitude) * 1e6);
						int lon = (int) (Double.parseDouble(bicycleBean.longitude) * 1e6);
						GeoPoint gp = new GeoPoint(lat, lon);

						OverlayItem overlayitem = new OverlayItem(gp,
								bicycleBean.name, bicycleBean.distance + "#" + bicycleBean.address
										+ "#" + bicycleBean.freenum+"#"+bicycleBean.totalnum);
						overItemTRed.addOverlay(overlayitem);
						overItemT.addOverlay(overlayitem);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			// A station left without a marker leaves the list too, so rows keep matching overItemT.
			if (overItemT.size() == i) {
				// Stepping i back re-checks the same index, which now holds the next station. With
				// three stations where only the second fails, index 1 is removed and the former
				// third station is checked at index 1.
				stationList.remove(i--);
			}
    	}
		// Only colour groups that received items are added, in the order red, green, gray.
		if(overItemTRed!=null)mMapView.getOverlays().add(overItemTRed);
		if(overItemTGreen!=null)mMapView.getOverlays().add(overItemTGreen);
		if(overItemTGray!=null)mMapView.getOverlays().add(overItemTGray);
		if(mMapView!=null)mMapView.invalidate();
		adapter.setData(stationList);
	}
	
	/**
	 * 自行车覆盖物
	 */
	class OverItemT extends ItemizedOverlay<OverlayItem> {

		/**
		 * Items in insertion order. createItem and size read from this list, and populate runs
		 * after every add so the overlay sees the new count.
		 */
		private List<OverlayItem> GeoList = new ArrayList<OverlayItem>();
		private Drawable marker;
		private Context mContext;

		public OverItemT(Drawable marker, Context context) {
			super(boundCenterBottom(marker));
			this.marker = marker;
			mContext = context;
			// Populating with the empty list makes an overlay that has no stations still valid to
			// draw.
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
			if(popView.getVisibility()==View.GONE){
				popView.setVisibility(View.VISIBLE);
			}else{
				popView.setVisibility(View.GONE);
			}
			setFocus(GeoList.get(i));
			return true;
		}
		
		public boolean onTap(GeoPoint point, MapView mapView) 
		{
			
			return super.onTap(point, mapView);
		}

		
		
	}
    
	/**
	 * On "yes", saved items are cleared when auto-login is 0, the news service is stopped and the
	 * whole process exits.
	 */
	private void showDailog(String msg) {
		new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle("确认退出").setMessage(msg)
				.setPositiveButton("是的", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (mSPUtil.getAutoLogin() == 0) {
							BririVioAppConfig.mMemberID = null;
							mSPUtil.clearAllItem();
						}

						Intent messageIntent = new Intent(
								TabBicycleActivity.this,
								GetNewsBoxServer.class);
						stopService(messageIntent);

						System.exit(0);
					}
				}).setNegativeButton("取消", null).create().show();
	}

	
	class GetBicycleNearbyTask extends LanbeliaAsyncTask<String, String, BicycleBeanInfo> {

		public GetBicycleNearbyTask(Activity activity) {
			super(activity, null, true,true,false,"正在加载...");
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loading_progress.setVisibility(View.VISIBLE);
			loading_progressSmall.setVisibility(View.VISIBLE);
			noMessage.setVisibility(View.GONE);
		}
		
		@Override
		protected BicycleBeanInfo doInBackground(String... params) {
			
			try {
				// Only a successful call replaces bicycleBeanInfo. An HTTP, network or JSON failure
				// sets errorStr, so the previous response is not shown again as new. The fifth
				// argument is fixed at "3000", and params[4] to params[6] follow it.
				bicycleBeanInfo = netLib.getBicycleBeanInfo(params[0], params[1],params[2],params[3],"3000",params[4],params[5],params[6]);
			} catch (HttpException e) {
				errorStr = "网络连接失败";
				e.printStackTrace();
			} catch (IOException e) {
				errorStr = "网络连接失败";
				e.printStackTrace();
			} catch (JSONException e) {
				errorStr = "网络连接失败";
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				if(isGonggaoLoad){
					// Announcements piggyback on the station request only while none are cached.
					announcementBeanInfo = netLib.getAnnouncementBeanInfo("3", "0","10");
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
			
			return bicycleBeanInfo;
		}

		@Override
		protected void onPostExecute(BicycleBeanInfo result) {
			super.onPostExecute(result);
			
			// An empty or missing announcement list, or any exception, shows the no-announcement
			// text, respecting AppContext.isShow. isGonggaoLoad is cleared in every case, so a
			// failed fetch is not retried by the next task.
			if(isGonggaoLoad){
				try {
					if(announcementBeanInfo != null && announcementBeanInfo.data != null){
						if(announcementBeanInfo.data.size() != 0){
							AppContext.announcementBeanInfo = announcementBeanInfo;
							StringBuffer sb=new StringBuffer();
				    		for(int i=0;i<announcementBeanInfo.data.size();i++){
				    		sb.append(announcementBeanInfo.data.get(i).title+"    ");
				    		}
				    		textBroadcast.setText(sb.toString());
				    		
				    		if(AppContext.isShow){
				    			Animation animation = AnimationUtils.loadAnimation(TabBicycleActivity.this,
				    					R.anim.visible_broadcast_anima);
				    			textBroadcast.setAnimation(animation);
				    			textBroadcast.setVisibility(View.VISIBLE);
				    		}
						}else{
							textBroadcast.setText("暂无公告");
				    		if(AppContext.isShow){
				    			Animation animation = AnimationUtils.loadAnimation(TabBicycleActivity.this,
				    					R.anim.visible_broadcast_anima);
				    			textBroadcast.setAnimation(animation);
				    			textBroadcast.setVisibility(View.VISIBLE);
				    		}
						}
					}else{
						textBroadcast.setText("暂无公告");
			    		if(AppContext.isShow){
			    			Animation animation = AnimationUtils.loadAnimation(TabBicycleActivity.this,
			    					R.anim.visible_broadcast_anima);
			    			textBroadcast.setAnimation(animation);
			    			textBroadcast.setVisibility(View.VISIBLE);
			    		}
					}
				} catch (Exception e) {
					textBroadcast.setText("暂无公告");
		    		if(AppContext.isShow){
		    			Animation animation = AnimationUtils.loadAnimation(TabBicycleActivity.this,
		    					R.anim.visible_broadcast_anima);
		    			textBroadcast.setAnimation(animation);
		    			textBroadcast.setVisibility(View.VISIBLE);
		    		}
					e.printStackTrace();
				}
			
				isGonggaoLoad = false;
			}
			
			if (errorStr != null) {
			        	try {
			        		// The dialog opens only when no earlier error dialog was shown.
			        		// Reloading continues silently every ten seconds regardless.
			        		if(!unNetLoad&&!isDialogShowing){
					    		showOnlyButtonDailog(errorStr);
					    		unNetLoad = true;
					    		isDialogShowing = true;
					        }
			        		
			        		currentTime = System.currentTimeMillis();
			    			isCanLoadTime = true;
			    			
			    		
			    			// This thread spins until ten seconds after currentTime, then posts
			    			// message 2 for fix-centred loading or message 3 for map-centred
			    			// loading. Clearing isCanLoadTime ends it without posting.
			    			new Thread(){
			    				
			    				@Override
			    				public void run() {
			    					while(isCanLoadTime){
			    						if(System.currentTimeMillis() - currentTime  >= 10*1000){
			    							if(isFromWhere == IS_FROM_LOC){
			    								NewLocationHandler.sendEmptyMessage(2);
			    							}else{
			    								NewLocationHandler.sendEmptyMessage(3);
			    							}
			    							interrupt();
			    							break;
			    						}
			    					}
			    				}
			    				
			    			}.start();
						} catch (Exception e) {
							e.printStackTrace();
						}
			        
				loading_progress.setVisibility(View.GONE);
				loading_progressSmall.setVisibility(View.GONE);
				pullToRefreshListView.onRefreshComplete();
				try {
					// On an error with no stations kept, the list adapter is emptied through
					// showMapItem and the empty-state view is shown. Existing markers stay on the
					// map.
					if(mapList.size() == 0 ){
						showMapItem(mapList);
						noMessage.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					noMessage.setVisibility(View.VISIBLE);
					e.printStackTrace();
				}
			} 
			
			else {
				try {
					noMessage.setVisibility(View.GONE);
					pullToRefreshListView.onRefreshComplete();
					loading_progress.setVisibility(View.GONE);
					loading_progressSmall.setVisibility(View.GONE);
					popView.setVisibility(View.GONE);
					// Every successful response replaces all markers, so old stations never mix
					// with new ones.
					mMapView.getOverlays().clear();
					mapList.clear();
					
					mMapView.getOverlays().add(myOverlay);
					// The popup is hidden because its station may no longer exist after the
					// reload.
					myOverlay.setLocation( AppContext.location );
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				if (result != null) {
					try {
							if(isCanAddCurrent){
								currentNum = currentNum + 20;
							}else{
								isCanAddCurrent = true;
							}
							
							// A total of 0, an unparsable total or a missing field turns off
							// further pull-up loading, until a later response has stations.
							isHasCurrentNum = Integer.parseInt(result.total) != 0;
					}catch (NumberFormatException e) {
							e.printStackTrace();
							isHasCurrentNum = false;
					} catch (NullPointerException e) {
						e.printStackTrace();
						isHasCurrentNum = false;
					}
		
					try {
						mapList.addAll(result.data);
						if(mapList.size() == 0 ){
							noMessage.setVisibility(View.VISIBLE);
						}
						showMapItem(mapList);
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
				}else{
					// A null result turns pull-up loading off and keeps the empty-state view in
					// line with mapList.
					isHasCurrentNum = false;
					try {
						if(mapList.size() == 0 ){
							noMessage.setVisibility(View.VISIBLE);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
				
				// A successful load also schedules the next automatic reload ten seconds later,
				// through the same thread logic as the error branch.
				currentTime = System.currentTimeMillis();
    			isCanLoadTime = true;
    			unNetLoad = false;
    			new Thread(){
    				
    				@Override
    				public void run() {
    					while(isCanLoadTime){
    						if(System.currentTimeMillis() - currentTime  >= 10*1000){
    							if(isFromWhere == IS_FROM_LOC){
    								NewLocationHandler.sendEmptyMessage(2);
    							}else{
    								NewLocationHandler.sendEmptyMessage(3);
    							}
    							interrupt();
    							break;
    						}
    					}
    				}
    				
    			}.start();
				getBicycleNearbyTask = null;
			}
		}
	}
		
	/**
	 * Created on the UI thread, so the background threads post here to touch views. Message 1
	 * shows the saved address, 0 loads around a new fix with a count of "10", 2 reloads around the
	 * fix with currentNum, and 3 reloads around currentGeo with flag "1".
	 */
	Handler NewLocationHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				getLoction();
				break;
			case 0:
				// isCanAddCurrent is left true here, so the response to this first request lifts
				// currentNum from 0 to 20.
				if(getBicycleNearbyTask!=null) getBicycleNearbyTask.cancel(true);
				getBicycleNearbyTask = new GetBicycleNearbyTask(TabBicycleActivity.this);
				getBicycleNearbyTask.execute(locationGeo.getLatitudeE6()/1e6+"",locationGeo.getLongitudeE6()/1e6+"",locationGeo.getLatitudeE6()/1e6+"",locationGeo.getLongitudeE6()/1e6+"","0","10","0");
				break;
			case 2:
				try {
					isCanLoadTime = false;
					isCanAddCurrent = false;
					System.out.println("currentNum==============="+currentNum);
					if(getBicycleNearbyTask!=null) getBicycleNearbyTask.cancel(true);
					getBicycleNearbyTask = new GetBicycleNearbyTask(TabBicycleActivity.this);
					getBicycleNearbyTask.execute(locationGeo.getLatitudeE6()/1e6 + "",locationGeo.getLongitudeE6()/1e6 + "",locationGeo.getLatitudeE6()/1e6 + "",locationGeo.getLongitudeE6()/1e6 +"","0",currentNum+"","0");
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
				break;
			case 3:
				unNetLoad = false;
				isCanLoadTime = false;
				isCanAddCurrent = false;
				if(getBicycleNearbyTask != null) getBicycleNearbyTask.cancel(true);
				getBicycleNearbyTask = new GetBicycleNearbyTask(TabBicycleActivity.this);
				getBicycleNearbyTask.execute(locationGeo.getLatitudeE6()/1e6 + "",locationGeo.getLongitudeE6()/1e6 + "",currentGeo.getLatitudeE6()/1e6 + "",currentGeo.getLongitudeE6()/1e6+"","0",currentNum+"","1");
				// Clearing the flag ends any drag thread that is still waiting, so the same drag
				// cannot post message 3 a second time.
				isHuadongCanLoad = false;
				break;
			}
		}

	};
	
	/**
	 * Clearing isCanLoadTime ends any waiting reload thread. Cancelling the timer stops the
	 * gallery posts, and isCanTurnPage is reopened for the next tab switch.
	 */
	protected void onDestroy() {
		super.onDestroy();
		isCanLoadTime = false;
		if(getBicycleNearbyTask!=null){
			getBicycleNearbyTask.cancel(true);
		}
		if (mAutoTimer != null) {
			mAutoTimer.cancel();
		}
		AppContext.isCanTurnPage=true;
		cleanData();
		System.gc();
	}
    
    /**
     * Back either exits the process directly when AppContext.Request is 100, after clearing saved
     * items when auto-login is 0, or asks for confirmation. All keys return false.
     */
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
		if( keyCode == KeyEvent.KEYCODE_BACK ){
			if(AppContext.Request==100){
				    if (mSPUtil.getAutoLogin() == 0) {
						BririVioAppConfig.mMemberID = null;
						mSPUtil.clearAllItem();
					}
					System.exit(0);
			}else{
			    showDailog("您确定要退出么？");
			}
		} 
		return false ;
	}

	/**
	 * Drops references to map and station data once the screen is destroyed.
	 */
	private void cleanData(){		
		marker = null;
		stationList = null;
		locationGeo = null;
		mapList = null;
		bicycleBeanInfo = null;
		getBicycleNearbyTask = null;
		mMapView = null ;
	}
	Timer mAutoTimer;
	/**
	 * 设置timer
	 * 
	 * @param aDelay
	 *            第一次多久执行
	 * @param aPeriod
	 *            每隔多久执行
	 */
	public void setTimer(long aDelay, long aPeriod,int aPos) {
		// Cancelling first keeps a single auto-advance schedule running. A cancelled Timer cannot
		// be reused, so a new one is created.
		if (mAutoTimer != null) {
			mAutoTimer.cancel();
		}
		mAutoTimer = new Timer();
		mAutoTimer.schedule(new AutoGalleryTask(aPos), aDelay, aPeriod);
	}
	
	/**
	 * 自动播放线程
	 */
	class AutoGalleryTask extends TimerTask {

		/**
		 * The position is kept between runs, so each run advances one step from the last one.
		 */
		int gallerypisition ;
		public AutoGalleryTask(int aPos) {
			gallerypisition = aPos;
		}
		@Override
		public void run() {
			// Wraps to the first ad after the last; with 3 ads the positions go 0, 1, 2, 0.
			if (gallerypisition < guanggaoAdapter.getCount() - 1) {
				gallerypisition++;
			} else {
				gallerypisition = 0;
			}
			// TimerTask runs on the timer's own thread, so the selection is sent to the handler
			// instead of being set on the gallery here.
			Message msg = new Message();
			msg.arg1 = gallerypisition;
			msg.what = 0;
			mAutoGalleryHandler.sendMessage(msg);

		}

	}
	
	
	/**
	 * 使用handler处理接收到的消息
	 */
	final Handler mAutoGalleryHandler = new Handler() {
		public void handleMessage(Message message) {
			super.handleMessage(message);
			switch (message.what) {
			case 0:
				System.out.println("message.arg1---------"+message.arg1);
				gallery.setSelection(message.arg1);
				break;
			default:
				break;
			}
		}

	};


	@Override
	public void onTabClick(int index) {
		// A switch happens only to another tab and only while AppContext.isCanTurnPage is true; it
		// then blocks further switches until onDestroy sets the flag back.
		if (index != currentPageId && AppContext.isCanTurnPage) {
			onClick(index);
			AppContext.isCanTurnPage=false;
		}
	}
	
	class ItemizedOverlayListener implements ItemizedOverlay.OnFocusChangeListener{
		/**
		 * Hides the popup first, so a null focus leaves it hidden. For a real item it moves the
		 * map and the popup to the item and fills the popup from the snippet that showMapItem
		 * built as distance#address#free#total.
		 */
		@Override
		public void onFocusChanged(ItemizedOverlay overlay,
				OverlayItem newFocus) {
			if(popView!=null){
				popView.setVisibility(View.GONE);
			}
			System.out.println("onfocus----------");
			if (newFocus != null) {
				System.out.println("newFocus----------");
				
				MapView.LayoutParams geoLP = (MapView.LayoutParams) popView.getLayoutParams();
				GeoPoint geoPoint;	
				geoPoint = new GeoPoint(newFocus
						.getPoint().getLatitudeE6(), newFocus.getPoint()
						.getLongitudeE6());
				geoLP.point = geoPoint;
				mMapController.animateTo(geoLP.point);
				// Focusing a marker moves the map, so this stops a waiting drag thread from
				// treating that move as a drag.
				isHuadongCanLoad = false;
				TextView name = (TextView) popView.findViewById(R.id.bicycle_name);
				TextView distance = (TextView) popView
						.findViewById(R.id.bicycle_distance);
				TextView address = (TextView) popView
						.findViewById(R.id.bicycle_address);
				TextView empty = (TextView) popView
						.findViewById(R.id.bicycle_empty);
				TextView total = (TextView) popView
						.findViewById(R.id.bicycle_total);
				ProgressBar progressBar = (ProgressBar) popView.findViewById(R.id.progressBar);
				
				name.setText(newFocus.getTitle());
				String snippet = newFocus.getSnippet();
				String info[] = snippet.split("#");
				try {
					double dis = Double.parseDouble(info[0]);
					// The total view shows total minus free, and the empty view shows freenum.
					// With free 5 and total 20, these show "5" and "15".
					int free = Integer.parseInt(info[3])-Integer.parseInt(info[2]);
					address.setText(info[1]);
					empty.setText(info[2]);
					total.setText(free+"");
					// Distances above 10000 are shown in km, cut to six characters: 12345.0
					// becomes "12.345km" and 123456.7 becomes "123.45km". Smaller distances keep
					// the double text, as in "850.0m".
					if(dis>10000){
						String disText = (dis/1000)+"";
						disText = disText.substring(0, Math.min(6, disText.length()));
						distance.setText(disText+"km");
					}else{
						distance.setText(dis+"m");
					}
					
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				try {
					// Gives the free share as a percentage: free 5 of total 20 gives (1 - 15/20) *
					// 100 = 25. A total of 0 makes NaN, which the int cast turns into 0.
					int per = (int) ((1.0 - (Double.parseDouble(info[3])-Double.parseDouble(info[2]))/Double.parseDouble(info[3]))*100.0);
					progressBar.setProgress(per);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// Moves the popup to the new geoLP.point before showing it.
				mMapView.updateViewLayout(popView,geoLP);
				popView.setVisibility(View.VISIBLE);
				
				
			}
		
		}
	}
	
	class GetGuanggaoTask extends LanbeliaAsyncTask<String, String, GuanggaoBeanInfo> {

		public GetGuanggaoTask(Activity activity) {
			super(activity, null, true,true,false,"正在加载...");
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected GuanggaoBeanInfo doInBackground(String... params) {
			
			try {
				// Kept in the field so the gallery selection listener can read each ad's adtime
				// later.
				guanggaoBeanInfo = netLib.getGuanggaoBeanInfo("17");
			} catch (HttpException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return guanggaoBeanInfo;
		}

		@Override
		protected void onPostExecute(GuanggaoBeanInfo result) {
			super.onPostExecute(result);
			// Only a result with data shows the banner and starts the auto-advance from the first
			// ad, using that ad's adtime.
			if (result != null) {
				if(result.data != null){
					gallery.setAdapter(guanggaoAdapter);
					guanggaoAdapter.setData(result.data);
					guanggaoLinear.setVisibility(View.VISIBLE);
					try {
						adtime = Long.parseLong(guanggaoBeanInfo.data.get(0).adtime);
						adtime = adtime * 1000;
					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					setTimer(adtime, adtime,0);
				}
			} 
		}
		
		
	}
    
    /**
     * A proxy is created only when none exists, so repeated calls do not register twice. Returns
     * true when already listening.
     */
    public boolean enableMyLocation() {
        boolean result = true;
        if (mLocationListener == null) {
        	mLocationListener = new LocationListenerProxy(locationManager);
            result = mLocationListener.startListening(locationListener,mLocationUpdateMinTime,mLocationUpdateMinDistance);
        }
        return result;
    }
	
    
  //disable gps
    public void disableMyLocation() {
        if (mLocationListener != null) {
        	mLocationListener.stopListening();
        }
        mLocationListener = null;
    }
    
    private LocationListener locationListener = new LocationListener() {
        // Every fix updates locationGeo and AppContext.location. The map reset and station load
        // happen only while isCanLocation is true. Otherwise only the location dot moves, because
        // MyOverlay draws at locationGeo.
        public void onLocationChanged(Location location) {
            if (location == null) {
                return;
            } 
            
            locationGeo = new GeoPoint((int)(location.getLatitude() * 1E6),
                    (int)(location.getLongitude() * 1E6));
            // The cast assumes fixes come from the proxy's location type.
            AppContext.location = (AMapLocation) location;
            Log.i("DCL","GPS定位,AppContext.location:"+location);
            if(isCanLocation){
            	try {
            		// Saved in E6 form, which findView reads back as the starting map centre.
            		sPU.setLat((int)(location.getLatitude() * 1E6));
            		sPU.setLong((int)(location.getLongitude() * 1E6));
            		buttonLocation.setEnabled(true);
            		    mMapView.getOverlays().clear();
					    mapList.clear();
					    currentNum = 0;
					    popView.setVisibility(View.GONE);
					    mMapView.getOverlays().add(myOverlay);
					    myOverlay.setLocation( location );
					    mMapController.animateTo(locationGeo);
				}catch (NullPointerException e) {
					e.printStackTrace();
				}
            	isFromWhere = IS_FROM_LOC;
            	String dizhiGeo = locationGeo.getLatitudeE6()/1e6+","+locationGeo.getLongitudeE6()/1e6;
            	Log.e("bririvioTraffic",dizhiGeo);
				isCanLocation = false;
				currentGeo = locationGeo;
				NewLocationHandler.sendEmptyMessage(0);
            } 
            Log.i("DCL","定位成功");
        }

		public void onProviderDisabled(String provider) {
			System.out.println("onProviderDisabled    "+provider);
		}

		public void onProviderEnabled(String provider) {
			System.out.println("onProviderEnabled    "+provider);
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
			System.out.println("onStatusChanged    "+provider);
		}

    };
    
    
   /**
    * Start time of the ten-second wait in the reload threads, reset before each thread is started.
    */
   private long currentTime = 0;
   /**
    * Loop condition of the reload threads. Clearing it from the UI thread lets them exit without
    * posting.
    */
   private boolean isCanLoadTime = true;
	
		 
 class MyOverlay extends Overlay {
	    
	    /**
	     * Set on each map reset. Its accuracy sizes the circle, while the dot itself is drawn at
	     * locationGeo.
	     */
	    Location mLocation; 
		private Point mMapCoords = new Point();
		protected final Paint mCirclePaint = new Paint();
		private Bitmap gps_marker = null;
	    protected final Paint mPaint = new Paint();
		private final float gps_marker_CENTER_X;
		private final float gps_marker_CENTER_Y;
		
		public MyOverlay(Context context){
			gps_marker = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.bmp_mylocation_point)).getBitmap();
			
			// Offsets used to centre the bitmap on the point; a width of 21 gives 21 / 2 - 0.5 =
			// 9.5.
			gps_marker_CENTER_X = gps_marker.getWidth() / 2 - 0.5f;
			gps_marker_CENTER_Y = gps_marker.getHeight() / 2 - 0.5f;
		}
	    
	    public void draw(android.graphics.Canvas canvas, MapView mapView, boolean shadow){
	    	super.draw(canvas, mapView, shadow);
	    	drawMyLocation(canvas, mapView, mLocation, locationGeo, 1000);
	    }
	    
	    public void setLocation(Location location)
	    {
	        mLocation = location; 
	    }
	    
		public boolean onTap(GeoPoint p, MapView mapView) {
			return super.onTap(p, mapView);
		}
		
		protected void drawMyLocation(Canvas canvas, MapView mapView, Location lastFix, GeoPoint myLocation, long when) {
			Projection pj = mapView.getProjection();

			// Nothing is drawn until setLocation has supplied a fix.
			if (lastFix != null) {
				
				mMapCoords = pj.toPixels(myLocation, null);// 转为屏幕坐标
				
				float radius;
				
				// The accuracy radius is converted into screen pixels at the current zoom level.
				radius = pj.metersToEquatorPixels(lastFix.getAccuracy());


				/*
				 * Draw a translucent circle to show accuracy in addition to the
				 * my-location dot.
				 */
				mCirclePaint.setAntiAlias(true);
				mCirclePaint.setARGB(35,131,182,222);
				// setAlpha overrides the alpha given to setARGB, so the fill is drawn with alpha
				// 50 and the outline below with alpha 150.
				mCirclePaint.setAlpha(50);
				mCirclePaint.setStyle(Paint.Style.FILL);
				canvas.drawCircle(mMapCoords.x, mMapCoords.y, radius, mCirclePaint);

				mCirclePaint.setARGB(225, 131, 182, 222);
				mCirclePaint.setAlpha(150);
				mCirclePaint.setStyle(Paint.Style.STROKE);
				canvas.drawCircle(mMapCoords.x, mMapCoords.y, radius, mCirclePaint);
				
				// The bitmap is drawn centred on the point, on top of the filled circle and its
				// outline.
				canvas.drawBitmap(gps_marker, mMapCoords.x - gps_marker_CENTER_X, mMapCoords.y - gps_marker_CENTER_Y, mPaint);
			}
		}
	}
	
}
