/*
 * Shows one bus station: its name and distance, an expandable list of the bus lines that stop
 * there, and a map holding the station marker, the user's position and a pop-up with stop details.
 * The station bean arrives in the launching Intent, and init must run before setData, initPopUp
 * and setListener because they use the views and the map it sets up. GetDateTask builds the line
 * list from the local database, and clicking a line group starts GetBusLineidStopidBeanInfoTask to
 * fill that group's children. Location fixes flow through locationListener or NewLocationHandler,
 * and isCanLocation lets only the first fix after each request redraw the map. The map view moves
 * between a small header slot and a full-screen panel.
 */
package com.bririvio.traffic.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.net.ParseException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.lanbelia.network.LanbeliaNetLib;
import com.lanbelia.overlay.LocationListenerProxy;
import com.lanbelia.overlay.MyTrafficOverlay;
import com.lanbelia.utils.PublicUtils;
import com.lanbelia.utils.Log;
import com.lanbelia.utils.SharedPreferencesUtil;
import com.lanbelia.utils.Transition3d;
import com.bririvio.traffic.AppContext;
import com.bririvio.traffic.BaseActivity;
import com.bririvio.traffic.R;
import com.bririvio.traffic.adapter.StationDetailExAdapter;
import com.bririvio.traffic.bean.AnnouncementBeanInfo;
import com.bririvio.traffic.bean.BusLineBean;
import com.bririvio.traffic.bean.BusLineStationBean;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StationDetailActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * Set to the newest instance at the start of onCreate, so other code can reach the running
	 * activity; it is not cleared in onDestroy.
	 */
	public static StationDetailActivity stationDetailActivity;
	/**
	 * Minimum movement in metres and minimum interval in milliseconds between location updates;
	 * both are passed to startListening in enableMyLocation.
	 */
	private static final float mLocationUpdateMinDistance = 10;
	private static final long mLocationUpdateMinTime = 1000;
	private BusLineStationBean busLineStationBean;

	private BusLineidStopidBeanInfo busLineidStopidBeanInfo;

	private LanbeliaNetLib netLib;
	private SharedPreferencesUtil sPU;

	private ExpandableListView expandListView;

	private StationDetailExAdapter adapter;
	
	private LinearLayout image_title;
	private RelativeLayout mapview_linear,listRelative,mapRelative;
	private Button button_back,back;
	private TextView text_path_name, text_start_station,textview_traffic_title;
	private TextView textLocation;
	private Button butBroadcast, buttonLocation;
	private MarqueeTextView textBroadcast;

	private View popView;
	private Drawable marker;

	private MapController mMapController = null;
	private List<Overlay> overlay;

	private MapView mMapView = null;

	/**
	 * Line groups shown in the list, in display order; GetDateTask appends to it, and click
	 * handlers index it by group position, so it must match the adapter's group data.
	 */
	ArrayList<BusLineBean> list = new ArrayList<BusLineBean>();

	private GeoPoint locationGeo;
	/**
	 * Gate for map redraws: set true in the field initialiser and by the location button, and
	 * cleared after the first fix is handled, so later fixes only update locationGeo.
	 */
	private boolean isCanLocation = true;
	private LocationManagerProxy locationManager = null;

	private LocationListenerProxy mLocationListener = null;
	/**
	 * Current hour of day (0 to 23), refreshed in setData and on each group click, with 12 as the
	 * fallback when parsing fails.
	 */
	int ly_time = 12;
	int openTime = 5;
	int endTime = 22;
	private LocationListener locationListener = new LocationListener()
	{
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras)
		{

		}

		@Override
		public void onProviderEnabled(String provider)
		{

		}

		@Override
		public void onProviderDisabled(String provider)
		{

		}

		// 定位程序的x轴坐标(经度)y轴坐标(纬度)
		@Override
		public void onLocationChanged(Location location)
		{
			// The fix is cast to AMapLocation both for the shared AppContext copy and for the
			// overlay, so this listener relies on the proxy delivering that subtype.
			if (location != null)
			{
				AppContext.location = (AMapLocation) location;
				// Map points use integer microdegrees: for example a latitude of 31.2304 becomes
				// 31230400.
				locationGeo = new GeoPoint((int) (location.getLatitude() * 1E6),
						(int) (location.getLongitude() * 1E6));
				// 表示定位成功以后 在得到第一次定位数据之后不再定位
				if (isCanLocation)
				{
					// Rebuilds the overlays from scratch: clearing removes the old station marker
					// and position overlay, then the station marker is redrawn and the position
					// overlay added back, with the camera moved to the fix. A NullPointerException
					// is only logged, and the gate is still closed afterwards.
					try
					{
						buttonLocation.setEnabled(true);
						overlay.clear();
						popView.setVisibility(View.GONE);
						String strGeoP = location.getLatitude() + ","
								+ location.getLongitude();
						showMapItem(busLineStationBean);
						// Coordinates go to the geocoding task as "lat,lng" text, which it places
						// into the request URL.
						new GetAdressAsyncTask().execute(strGeoP);
						overlay.add(locationOverlay);
						locationOverlay.setLocation((AMapLocation) location);
						locationOverlay.setLocationGeo(locationGeo);
						mMapController.animateTo(locationGeo);
					}
					catch (NullPointerException e)
					{
						e.printStackTrace();
					}
					isCanLocation = false;
				}
			}
		}
	};

	/**
	 * Handles message 1, sent once at the end of onCreate, to reuse a fix already stored in
	 * AppContext instead of waiting for a new one.
	 */
	Handler NewLocationHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case 1:
				// With no stored fix only the saved address text is shown; the map keeps the
				// station centre set in init.
				if (AppContext.location == null)
				{
					getLoction();
					return;
				}
				locationGeo = new GeoPoint((int) (AppContext.location
						.getLatitude() * 1E6),
						(int) (AppContext.location.getLongitude() * 1E6));

				// Same redraw as onLocationChanged, but without hiding the pop-up or moving the
				// camera; showMapItem still animates to the station.
				if (isCanLocation)
				{
					buttonLocation.setEnabled(true);
					overlay.clear();
					String strGeoP = AppContext.location.getLatitude() + ","
							+ AppContext.location.getLongitude();
					showMapItem(busLineStationBean);
					new GetAdressAsyncTask().execute(strGeoP);
					overlay.add(locationOverlay);
					locationOverlay.setLocation(AppContext.location);
					locationOverlay.setLocationGeo(locationGeo);
					isCanLocation = false;
				}
				break;

			default:
				break;
			}
		}
	};

	private MyTrafficOverlay locationOverlay;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		// Assigned before super.onCreate, so the static reference is set even if the base class's
		// onCreate uses it.
		stationDetailActivity = this;
		super.onCreate(savedInstanceState);
		
			setContentView(R.layout.detail_station);
	
		
		netLib = LanbeliaNetLib.getInstance(this);

		sPU = SharedPreferencesUtil.getInstance(this);
		init();
		locationOverlay = new MyTrafficOverlay(this);
		setData();
		initPopUp();
		setListener();
		// A cached announcement list with data is reused to build the marquee text without a
		// network call; a missing cache or one with null data starts GetAnnouncementTask.
		if (AppContext.announcementBeanInfo == null)
		{
			new GetAnnouncementTask(this).execute();
		}
		else if (AppContext.announcementBeanInfo.data != null)
		{
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < AppContext.announcementBeanInfo.data.size(); i++)
			{
				// Titles are joined with four spaces between them so they scroll as one marquee
				// line.
				sb.append(AppContext.announcementBeanInfo.data.get(i).title
						+ "    ");

			}
			textBroadcast.setText(sb.toString());
			if (AppContext.isShow)
			{
				Animation animation = AnimationUtils.loadAnimation(this,
						R.anim.visible_broadcast_anima);
				textBroadcast.setAnimation(animation);
				textBroadcast.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			new GetAnnouncementTask(this).execute();
		}
		// Runs after setListener, so the handler sees the views, overlays and station bean already
		// set.
		NewLocationHandler.sendEmptyMessage(1);
	}

	private void init()
	{
		button_back=(Button)findViewById(R.id.button_back);
		button_back.setOnClickListener(this);
		back=(Button)findViewById(R.id.back);
		back.setOnClickListener(this);
		expandListView = (ExpandableListView) findViewById(R.id.expandablelistview_path_station);
		text_path_name = (TextView) findViewById(R.id.text_path_name);
		text_start_station = (TextView) findViewById(R.id.text_start_station);
		textview_traffic_title=(TextView)findViewById(R.id.textview_traffic_title);
		mapview_linear=(RelativeLayout)findViewById(R.id.mapview_linear);
		mapRelative=(RelativeLayout)findViewById(R.id.relative_mapview);
		listRelative=(RelativeLayout)findViewById(R.id.relative_listview);
		
		expandListView.setGroupIndicator(null);
		expandListView.setHeaderDividersEnabled(false);
		expandListView.setFocusable(false);
		expandListView.setClickable(false);
		adapter = new StationDetailExAdapter(this);

		Intent in = getIntent();
		// The screen cannot work without this extra: a missing bundle or entry ends in a
		// NullPointerException here or when latitude is parsed below.
		busLineStationBean = (BusLineStationBean) in.getExtras()
				.getSerializable("BusLineStationBean");
		textLocation = (TextView) findViewById(R.id.textview_location);
		textLocation.setText(sPU.getString("dizhi"));
		butBroadcast = (Button) findViewById(R.id.button_map_broadcast);
		butBroadcast.setOnClickListener(this);
		textBroadcast = (MarqueeTextView) findViewById(R.id.text_map_broadcast);
		textBroadcast.setOnClickListener(this);
		buttonLocation = (Button) findViewById(R.id.button_map_location);
		buttonLocation.setOnClickListener(this);
		mMapView = (MapView) findViewById(R.id.traffic_mapview);
		mMapController = mMapView.getController();
		image_title=(LinearLayout) findViewById(R.id.image_title);
		// Centres the map on the station itself until a location fix arrives; zoom 11 is the
		// starting level.
		int lat = (int) (Double.parseDouble(busLineStationBean.latitude) * 1E6);
		int lon = (int) (Double.parseDouble(busLineStationBean.longitude) * 1E6);
		locationGeo = new GeoPoint(lat, lon);
		mMapController.setCenter(locationGeo);
		mMapController.setZoom(11);
		overlay = mMapView.getOverlays();
		marker = getResources().getDrawable(R.drawable.image_bus);
		// A View can have only one parent, so the full-map container is emptied before the map is
		// added to the header slot of list mode.
		mapview_linear.removeAllViews();
		image_title.addView(mMapView);

	}
	// set data to views
	private void setData()
	{
		try
		{
			// Formats the current time as a two-digit hour, such as "08", which parses to 8.
			SimpleDateFormat sdf = new SimpleDateFormat("HH");
			String ly_times = sdf.format(new Date());
			ly_time = Integer.parseInt(ly_times);
		}
		catch (NumberFormatException e)
		{
			e.printStackTrace();
			ly_time = 12;
		}

		try
		{
			text_path_name.setText(busLineStationBean.name);
			double dis = Double.parseDouble(busLineStationBean.distance);
			System.out.println("busLineStationBean......."
					+ busLineStationBean.distance);
			System.out.println("dis......." + dis);
			// Distances are in metres; above 10000 they are shown in km cut to six characters. For
			// example 12345.6 gives 12.3456, cut to "12.345km", while 850 gives "850.0m".
			if (dis > 10000)
			{
				String disText = (new StringBuilder()).append(dis / 1000)
						.toString().substring(0, 6);
				text_start_station.setText(disText + "km");
			}
			else
			{
				text_start_station.setText(dis + "m");
			}

		}
		catch (NumberFormatException e)
		{
			e.printStackTrace();
			// A distance that is not a number is shown as the raw text.
			text_start_station.setText(busLineStationBean.distance);
		}
		catch (NullPointerException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	// set listener
	private void setListener()
	{
		// set adapter
		expandListView.setAdapter(adapter);
		// set list data
		if (getDateTask != null)
		{
			// Cancels a task still in flight so two loads never append to list at once.
			getDateTask.cancel(true);
		}
		getDateTask = new GetDateTask(this);
		getDateTask.execute();
		// item click
		expandListView
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
				{
					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id)
					{
						System.out.println("groupPosition-----"
								+ groupPosition);
						// Clears the old children before a new fetch, so a group opened next never
						// shows another line's stops.
						adapter.setChildData(null);
						adapter.setPressPosition(groupPosition);
						
						try
						{
							SimpleDateFormat sdf = new SimpleDateFormat("HH");
							String ly_times = sdf.format(new Date());
							ly_time = Integer.parseInt(ly_times);
						}
						catch (NumberFormatException e)
						{
							e.printStackTrace();
							ly_time = 12;
						}

						// The check sees the state before the click: returning false lets the list
						// do its own expand or collapse, so clicking an open group just closes it
						// and no fetch runs.
						if(!expandListView.isGroupExpanded(groupPosition)){
							busLineidStopidBeanInfo = null;
							String stopid = "";
							
							try
							{
								// Looks up this station's stop id on the clicked line and
								// direction from the first matching route row; any failure leaves
								// stopid empty and the request still goes out.
								stopid = DBUtil.getBusRouteByNameAndDirection(StationDetailActivity.this, busLineStationBean.name, list.get(groupPosition).direction,list.get(groupPosition).lineid).get(0).stopid;
							}
							catch (Exception e)
							{
							}
							// Arguments are lineid, stopid, direction and the group position as
							// text, in the order doInBackground reads params[0] to params[3].
							new GetBusLineidStopidBeanInfoTask(
									StationDetailActivity.this).execute(
									list.get(groupPosition).lineid,
											stopid,
									list.get(groupPosition).direction,groupPosition+"");
						}
						return false;
					}
				});
		mMapView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// The list turns to the full map when the finger lifts.
				if (MotionEvent.ACTION_UP == event.getAction())
				{
					
					try
					{
						// Only switches when the full map panel is hidden, so touches on the full
						// map do not rebuild the layout.
						if(mapRelative.getVisibility()!=View.VISIBLE){
							
							image_title.removeAllViews();
							mapview_linear.removeAllViews();
							mapview_linear.addView(mMapView);
							back.setVisibility(View.VISIBLE);
							textview_traffic_title.setText(busLineStationBean.name);
							Transition3d.executeRotation(listRelative, mapRelative,
									false, null);
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				return false;
			}
		});
	}

	/**
	 * Shows only the address saved in preferences under "dizhi"; it does not start a location
	 * request.
	 */
	protected void getLoction()
	{
		
		textLocation.setText(sPU.getString("dizhi"));
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		
		case R.id.back:
			try
			{
				// Reverse of the map touch handler: the map goes back into the header slot, the
				// panels rotate back, and the title returns to its fixed text.
				image_title.removeAllViews();
				mapview_linear.removeAllViews();
				image_title.addView(mMapView);
				Transition3d.executeRotation(mapRelative, listRelative,
						true, null);
				back.setVisibility(View.GONE);
				textview_traffic_title.setText("站点详情");
 			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			break;
		case R.id.button_back:
			finish();
			break;

		case R.id.text_map_broadcast:
			Intent in = new Intent(this,AnnouncementActivity.class);
			startActivity(in);
			break;
		case R.id.button_map_broadcast:

			// AppContext.isShow is shared, so the marquee visibility chosen here also applies the
			// next time this or another screen builds the marquee.
			if (AppContext.isShow)
			{
				Animation animation = AnimationUtils.loadAnimation(this,
						R.anim.invisible_broadcast_anima);
				textBroadcast.setAnimation(animation);
				AppContext.isShow = false;
				textBroadcast.setVisibility(View.INVISIBLE);
			}
			else
			{
				Animation animation = AnimationUtils.loadAnimation(this,
						R.anim.visible_broadcast_anima);
				textBroadcast.setAnimation(animation);
				AppContext.isShow = true;
				textBroadcast.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.button_map_location:
			// Disabled until the next fix arrives and is handled, which re-enables it.
			buttonLocation.setEnabled(false);
			isCanLocation = true;
			textLocation.setText(sPU.getString("dizhi"));
			// Stopping first clears mLocationListener, so enableMyLocation is forced to register a
			// new listener rather than return early.
			disableMyLocation();
			enableMyLocation();
			getLoction();
			break;
		default:
			break;
		}
	}

	// set pop view
	private void initPopUp()
	{
		// The pop-up is added once to the map and then only moved and shown or hidden by the focus
		// listener.
		popView = MapView.inflate(this, R.layout.pop_bus_view, null);
		getWindowManager().getDefaultDisplay().getWidth();
		MapView.LayoutParams paramsMap = new MapView.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, null,
				MapView.LayoutParams.BOTTOM_CENTER);
		// With bottom-centre alignment, shifting right by half the marker width and up by its full
		// height places the pop-up over the marker's top.
		paramsMap.x += marker.getIntrinsicWidth() / 2;
		paramsMap.y -= marker.getIntrinsicHeight();

		mMapView.addView(popView, paramsMap);
		popView.setVisibility(View.GONE);
	}

	OverItemT overItemT = null;

	/**
	 * Builds a new one-item overlay for the station, adds it to the map overlays and focuses it,
	 * which fires ItemizedOverlayListener to fill and show the pop-up.
	 */
	private void showMapItem(BusLineStationBean bean)
	{
		GeoPoint gp = null;
		OverlayItem overlayitem = null;
		overItemT = null;
		if (overItemT == null)
		{
			overItemT = new OverItemT(marker, this);

			overItemT.setOnFocusChangeListener(new ItemizedOverlayListener());
		}
		try
		{
			int lat = (int) (Double.parseDouble(bean.latitude) * 1E6);
			int lon = (int) (Double.parseDouble(bean.longitude) * 1E6);

			System.out.println("gor----lat----" + lat + "--====--" + lon);

			gp = new GeoPoint(lat, lon);
			// The snippet packs distance and line ids as "distance#lineids"; onFocusChanged reads
			// the distance back by splitting on '#', so both sides must keep that format.
			overlayitem = new OverlayItem(gp, bean.name, bean.distance + "#"
					+ bean.lineids);
			overItemT.addOverlay(overlayitem);

		}
		catch (NumberFormatException e)
		{

			e.printStackTrace();
			overItemT = null;
		}

		System.out.println(overItemT.GeoList.size());
		if (overItemT != null)
		{
			overlay.add(overItemT);
		}
		if (overItemT != null)
		{
			overItemT.setFocus(overlayitem);
		}
		// 把地图以动画的方式移动到指定位置
		if (gp != null)
		{
			mMapController.animateTo(gp);
		}
	}

	/**
	 * Returns true without registering when a listener already exists; otherwise it returns
	 * whatever startListening reports.
	 */
	public boolean enableMyLocation()
	{
		boolean result = true;
		if (mLocationListener == null)
		{
			// Uses the manager obtained in onResume, so this must run after onResume has set
			// locationManager.
			mLocationListener = new LocationListenerProxy(locationManager);
			result = mLocationListener.startListening(locationListener,
					mLocationUpdateMinTime, mLocationUpdateMinDistance);
		}
		return result;
	}

	/**
	 * Safe to call when nothing is registered; it always leaves mLocationListener null.
	 */
	public void disableMyLocation()
	{
		if (mLocationListener != null)
		{
			mLocationListener.stopListening();
		}
		mLocationListener = null;
	}

	/**
	 * Item overlay holding the station marker; the base class reads items through size and
	 * createItem.
	 */
	class OverItemT extends ItemizedOverlay<OverlayItem>
	{
		private List<OverlayItem> GeoList = new ArrayList<OverlayItem>();
		private Drawable marker;
		private Context mContext;

		public OverItemT(Drawable marker, Context context)
		{
			// boundCenterBottom anchors the marker image at its bottom centre on the point.
			super(boundCenterBottom(marker));
			this.marker = marker;
			this.mContext = context;
			// populate must run once before the overlay is drawn, even with no items, so the base
			// class knows the item count.
			populate();
		}

		@Override
		public void draw(Canvas canvas, MapView mapView,
				boolean shadow)
		{
			super.draw(canvas, mapView, shadow);
		};

		public void addOverlay(OverlayItem overlay)
		{
			GeoList.add(overlay);
			// Calling populate again after each add makes the base class re-read size and
			// createItem.
			populate();
		}

		@Override
		protected OverlayItem createItem(int i)
		{
			return GeoList.get(i);
		}

		@Override
		public int size()
		{
			return GeoList.size();
		}

		/**
		 * A tap toggles the pop-up, then focuses the tapped item, which fires the focus listener.
		 */
		protected boolean onTap(int i)
		{
			if (popView.getVisibility() == View.GONE)
			{
				popView.setVisibility(View.VISIBLE);
			}
			else
			{
				popView.setVisibility(View.GONE);
			}
			setFocus(GeoList.get(i));

			return true;
		};

		public boolean onTap(GeoPoint point, MapView mapView)
		{
			return super.onTap(point, mapView);
		}
	}

	// 地图中标注的单击事件监听类
	class ItemizedOverlayListener implements
			com.mapbar.android.maps.ItemizedOverlay.OnFocusChangeListener
	{
		/**
		 * Hides the pop-up first, so a null focus leaves it hidden; a new focus repositions it at
		 * the item, fills its text and shows it again.
		 */
		public void onFocusChanged(ItemizedOverlay overlay, OverlayItem newFocus)
		{
			if (popView != null)
			{
				popView.setVisibility(View.GONE);
			}

			if (newFocus != null)
			{

				MapView.LayoutParams geoLP = (MapView.LayoutParams) popView
						.getLayoutParams();
				GeoPoint geoPoint = new GeoPoint(newFocus.getPoint()
						.getLatitudeE6(), newFocus.getPoint().getLongitudeE6());
				geoLP.point = geoPoint;

				// 把地图以动画的方式移动到指定位置
				mMapController.animateTo(geoLP.point);
				TextView bus_name = (TextView) popView
						.findViewById(R.id.stop_name);
				TextView distance = (TextView) popView
						.findViewById(R.id.distance);
				TextView lines = (TextView) popView.findViewById(R.id.lines);
				bus_name.setText(newFocus.getTitle());
				try
				{
					StringBuffer sb = new StringBuffer();
					ArrayList<String> linshiList = new ArrayList<String>();
					// Collects the distinct line names by looking each line id up in the database;
					// a line both directions of which are listed appears once, and lookups that
					// fail are skipped.
					for (int i = 0; i < list.size(); i++)
					{

						try
						{
							String name = DBUtil.getBusLineByLineid(
									StationDetailActivity.this,
									list.get(i).lineid).get(0).name;

							if (!linshiList.contains(name))
							{
								linshiList.add(name);
							}
						}
						catch (Exception e)
						{
						}
					}

					// Joins the names with commas, with no comma after the last, after removing
					// "公交" from each: for example A and B give "A,B", a single name gives just
					// "A".
					for (int i = 0; i < linshiList.size(); i++)
					{
						if (linshiList.size() == 1)
						{
							String str = linshiList.get(i).replace("公交", "");
							sb.append(str);
						}
						else if (i == linshiList.size() - 1)
						{
							String str = linshiList.get(i).replace("公交", "");
							sb.append(str);
						}
						else
						{
							String str = linshiList.get(i).replace("公交", "");
							sb.append(str + ",");
						}
					}

					String lineName = sb.toString();
					lines.setText("经过此站路线：" + lineName);
				}
				catch (NullPointerException e)
				{
					e.printStackTrace();
				}
				catch (NumberFormatException e)
				{
					e.printStackTrace();
				}
				catch (IndexOutOfBoundsException e)
				{
					e.printStackTrace();
				}

				try
				{
					// Only the part before '#' in the snippet is the distance; it follows the same
					// km and m rules as setData.
					double dis = Double.parseDouble(newFocus.getSnippet()

					.split("#")[0]);
					if (dis > 10000)
					{
						String disText = (new StringBuilder()).append(dis / 1000)
								.toString().substring(0, 6);
						distance.setText(disText + "km");
					}
					else
					{
						distance.setText(dis + "m");
					}
				}
				catch (NullPointerException e)
				{
					e.printStackTrace();
				}
				catch (NumberFormatException e)
				{
					e.printStackTrace();
				}
				catch(IndexOutOfBoundsException e){
					e.printStackTrace();
				}

				// 更新弹出框在地图上的位置并显示
				mMapView.updateViewLayout(popView, geoLP);
				popView.setVisibility(View.VISIBLE);
			}
		}

	}

	// for address
	class GetAdressAsyncTask extends AsyncTask<String, Object, String>
	{
		/**
		 * The four address parts stay empty unless the response holds a matching component.
		 */
		String cityLong_name1 = "";
		String cityLong_name2 = "";
		String cityLong_name3 = "";
		String cityLong_name4 = "";
		String jsonStr;

		@Override
		protected String doInBackground(String... params)
		{
			// Reverse-geocodes the "lat,lng" text through the public geocode web service, asking
			// for Chinese results.
			String uriAPI = "http://maps.google.com/maps/api/geocode/json?latlng="
					+ params[0] + "&&language=zh&&sensor=true";
			Log.e("解析城市uriAPI = " + uriAPI);

			HttpGet httpRequest = new HttpGet(uriAPI);
			HttpResponse httpResponse = null;
			// 发送请求并等待响应
			try
			{
				httpResponse = new DefaultHttpClient().execute(httpRequest);
			}
			catch (ClientProtocolException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			// 若状态码为200，判断服务器返回成功
			if (null == httpResponse)
			{
				// A failed request returns an empty string, which onPostExecute shows as an
				// unknown location.
				return "";
			}
			else if (httpResponse.getStatusLine().getStatusCode() == 200)
			{

				// 取出响应字符串
				String strResult = "";
				try
				{
					strResult = EntityUtils.toString(httpResponse.getEntity());
					JSONObject jsonObject = new JSONObject(strResult);
					JSONArray array = new JSONArray(jsonObject.getString("results"));
					int len = array.length();
					// Only the first result's address_components is used.
					for (int i = 0; i < len; i++)
					{
						JSONObject obj = array.optJSONObject(i);
						if (i == 0)
						{
							jsonStr = obj.getString("address_components");
						}

					}
					JSONArray arrays = new JSONArray(jsonStr);
					int dlen = arrays.length();
					for (int i = 0; i < dlen; i++)
					{
						JSONObject dobj = arrays.optJSONObject(i);
						// Types are matched on the exact JSON text of the types array, so the same
						// types in another order or spacing will not match.
						String typs = dobj.getString("types");
						if (typs.equals("[\"locality\",\"political\"]"))
						{
							cityLong_name1 = dobj.getString("long_name");
							if ((cityLong_name1 == null)
									|| ("null".equals(cityLong_name1)))
							{
								cityLong_name1 = "";
							}
						}
						if (typs.equals("[\"sublocality\",\"political\"]"))
						{
							cityLong_name2 = dobj.getString("long_name");
							if ((cityLong_name2 == null)
									|| ("null".equals(cityLong_name2)))
							{
								cityLong_name2 = "";
							}
						}
						if (typs.equals("[\"route\"]"))
						{
							cityLong_name3 = dobj.getString("long_name");
							if ((cityLong_name3 == null)
									|| ("null".equals(cityLong_name3)))
							{
								cityLong_name3 = "";
							}
						}
						if (typs.equals("[\"street_number\"]"))
						{
							cityLong_name4 = dobj.getString("long_name");
							if ((cityLong_name4 == null)
									|| ("null".equals(cityLong_name4)))
							{
								cityLong_name4 = "";
							}
						}
					}
				}
				catch (ParseException e)
				{
					e.printStackTrace();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				catch (NullPointerException e)
				{
					e.printStackTrace();
				}
			}

			// Builds "city district routeStreetNumber": the route and street number are joined
			// without a space.
			return cityLong_name1 + " " + cityLong_name2 + " " + cityLong_name3 + cityLong_name4;
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			Log.e("城市的名称 = " + result);
			if (result != null && !result.equals(""))
			{
				textLocation.setText("当前位置："+result);
			}
			else
			{
				textLocation.setText("当前位置： 未知");
			}
		}
	}

	/**
	 * Loads announcements in the background, caches them in AppContext when there are any, and
	 * fills the marquee text.
	 */
	class GetAnnouncementTask extends LanbeliaAsyncTask<String, String, AnnouncementBeanInfo>
	{
		public GetAnnouncementTask(Activity activity)
		{
			super(activity, null, true, true, false, "正在加载...");
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected AnnouncementBeanInfo doInBackground(String... params)
		{
			try
			{
				// Result is stored in the activity field announcementBeanInfo, so a failed request
				// returns whatever that field held before.
				announcementBeanInfo = netLib.getAnnouncementBeanInfo("3", "0",
						"10");
			}
			catch (HttpException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			catch (ConcurrentModificationException e)
			{
				e.printStackTrace();
			}
			return announcementBeanInfo;
		}

		@Override
		protected void onPostExecute(AnnouncementBeanInfo result)
		{
			super.onPostExecute(result);
			// Only a non-empty list is cached in AppContext; empty or failed results show a
			// placeholder and leave the cache as it was, so the next onCreate fetches again.
			if (result != null && result.data != null)
			{
				if (result.data.size() != 0)
				{
					AppContext.announcementBeanInfo = result;
					StringBuffer sb = new StringBuffer();
					for (int i = 0; i < result.data.size(); i++)
					{
						sb.append(result.data.get(i).title + "    ");
					}
				
					textBroadcast.setText(sb.toString());
					if (AppContext.isShow)
					{
						Animation animation = AnimationUtils.loadAnimation(
								StationDetailActivity.this,
								R.anim.visible_broadcast_anima);
						textBroadcast.setAnimation(animation);
						textBroadcast.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					textBroadcast.setText("暂无公告");
					if (AppContext.isShow)
					{
						Animation animation = AnimationUtils.loadAnimation(
								StationDetailActivity.this,
								R.anim.visible_broadcast_anima);
						textBroadcast.setAnimation(animation);
						textBroadcast.setVisibility(View.VISIBLE);
					}
				}
			}
			else
			{
				textBroadcast.setText("暂无公告");
				if (AppContext.isShow)
				{
					Animation animation = AnimationUtils.loadAnimation(
							StationDetailActivity.this,
							R.anim.visible_broadcast_anima);
					textBroadcast.setAnimation(animation);
					textBroadcast.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	private AnnouncementBeanInfo announcementBeanInfo = null;

	/**
	 * Fetches the stop data for one line and direction and shows it as the children of the clicked
	 * group.
	 */
	class GetBusLineidStopidBeanInfoTask extends
			LanbeliaAsyncTask<String, String, BusLineidStopidBeanInfo>
	{
		public GetBusLineidStopidBeanInfoTask(
				Activity activity)
		{
			super(activity, null, true, true, true, "正在加载...");
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		int pos = 0;

		@Override
		protected BusLineidStopidBeanInfo doInBackground(
				String... params)
		{
			try
			{
				// The result goes into the activity field busLineidStopidBeanInfo, which the click
				// handler sets to null before starting the task, so a failed call returns null.
				busLineidStopidBeanInfo = netLib.getBusLineidStopidBeanInfo(
						params[0], params[1], params[2]);
				// Parsed after the network call, so if that call throws, pos stays 0.
				pos = Integer.parseInt(params[3]);
			}

			catch (Exception e)
			{
				e.printStackTrace();
			}
			return busLineidStopidBeanInfo;
		}

		@Override
		protected void onPostExecute(
				BusLineidStopidBeanInfo result)
		{
			super.onPostExecute(result);

			if (result != null)
			{
				if (result.data != null)
				{
					if (result.data.size() == 0)
					{
						showOnlyButtonDailog("暂无数据");
					}
					else
					{
						adapter.setChildData(result.data);

						// Expands only the clicked group and collapses every other, so one line's
						// stops show at a time.
						expandListView.expandGroup(pos);
						for (int i = 0; i < list.size(); i++)
						{
							if (pos != i)
							{
								expandListView.collapseGroup(i);
							}
						}
					}
				}
				else
				{
					showOnlyButtonDailog("暂无数据！");
					adapter.setChildData(null);

					for (int i = 0; i < list.size(); i++)
					{
						expandListView.collapseGroup(i);
					}
				}
			}
			else
			{
				showOnlyButtonDailog("暂无数据！");
				adapter.setChildData(null);

				for (int i = 0; i < list.size(); i++)
				{
					expandListView.collapseGroup(i);
				}
			}
		}
	}

	// 开启异步任务
	GetDateTask getDateTask = null;

	/**
	 * Builds the list of lines stopping at this station from the local database, one entry per
	 * direction, grouped and sorted.
	 */
	class GetDateTask extends
			LanbeliaAsyncTask<String, String, ArrayList<BusLineBean>>
	{

		public GetDateTask(Activity activity)
		{
			super(activity, null, true, true, true, "正在加载...");
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

		}

		@Override
		protected ArrayList<BusLineBean> doInBackground(String... params)
		{
			try
			{
				// Empty direction and line id arguments select every route row with this station's
				// name.
				ArrayList<BusRouteBean> routeList = DBUtil
						.getBusRouteByNameAndDirection(
								StationDetailActivity.this,
								busLineStationBean.name, "", "");
				System.out.println("routeList---" + routeList.size());
				ArrayList<BusLineBean> busLineBeanlist = new ArrayList<BusLineBean>();
				for (int i = 0; i < routeList.size(); i++)
				{
					ArrayList<BusLineBean> beanList = DBUtil
							.getBusLineByLineid(StationDetailActivity.this,
									routeList.get(i).lineid);

					// Only the first bean for each line id is used; a line with both ends set for
					// the up and down directions yields two entries, direction "0" and "1".
					if (beanList.size() != 0)
					{
						BusLineBean bean = beanList.get(0);
						if (!TextUtils.isEmpty(bean.from)
								&& !TextUtils.isEmpty(bean.to))
						{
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
								&& !TextUtils.isEmpty(bean.down_to))
						{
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

				}
				for (int i = 0; i < busLineBeanlist.size(); i++)
				{
					System.out.println("busLineBeanlist  ---"
							+ busLineBeanlist.get(i).from + "---"
							+ busLineBeanlist.get(i).down_from + "--"
							+ "-"
							+ busLineBeanlist.get(i).direction);
				}
				HashMap<String, ArrayList<BusLineBean>> valueMap = new HashMap<String, ArrayList<BusLineBean>>();
				ArrayList<String> key = new ArrayList<String>();
				ArrayList<BusLineBean> linshiList = new ArrayList<BusLineBean>();
				// Groups entries by the first two characters of the name, and key keeps the order
				// in which each prefix is first seen. A name shorter than two characters throws
				// and the outer catch ends the build with list as filled so far.
				for (int i = 0; i < busLineBeanlist.size(); i++)
				{
					if (!valueMap.containsKey(busLineBeanlist.get(i).name
							.substring(0, 2)))
					{
						valueMap.put(busLineBeanlist.get(i).name.substring(0, 2),
								new ArrayList<BusLineBean>());
						key.add(busLineBeanlist.get(i).name.substring(0, 2));
					}
					valueMap.get(busLineBeanlist.get(i).name.substring(0, 2)).add(
							busLineBeanlist.get(i));
				}
				linshiList.clear();
				// Each group is sorted with LineNumberComparator. The "公交" group is appended first.
				// All other groups follow, in the order their prefix first appeared.
				for (int i = 0; i < key.size(); i++)
				{
					Collections.sort(valueMap.get(key.get(i)),new LineNumberComparator());
					if (key.get(i).equals("公交"))
					{
						// Results are appended to the shared list field, and that same list is
						// returned and handed to the adapter.
						list.addAll(valueMap.get(key.get(i)));
					}
					else
					{
						linshiList.addAll(valueMap.get(key.get(i)));
					}
				}
				if (linshiList.size() != 0)
				{
					list.addAll(linshiList);
				}

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<BusLineBean> result)
		{
			super.onPostExecute(result);
			if (result != null)
			{
				// Drawing the station marker here puts it on the map as soon as the lines are
				// loaded, before any location fix.
				adapter.setGroupData(list);
				showMapItem(busLineStationBean);
			}

			// Clearing the reference tells setListener and onDestroy that no load is running.
			getDateTask = null;
		}
	}

	/**
	 * Orders lines by the number formed from the digits in their names, smallest first. Lines whose
	 * names are empty or give no number follow them, equal to each other.
	 */
	class LineNumberComparator implements Comparator<BusLineBean>
	{

		@Override
		public int compare(BusLineBean lhs, BusLineBean rhs)
		{
			// When either name is empty the order falls back to PublicUtils.noNumber on both
			// names.
			if(TextUtils.isEmpty(lhs.name)||TextUtils.isEmpty(rhs.name)){
				return Boolean.compare(PublicUtils.noNumber(lhs.name), PublicUtils.noNumber(rhs.name));
			}
			try
			{
				// Each match takes one digit together with the non-digits around it and keeps only
				// the digit, so all digits are joined: for example "K12X" becomes "12".
				String name1 = lhs.name.replaceAll("[^\\d]*(\\d)[^\\d]*", "$1");
				String name2 = rhs.name.replaceAll("[^\\d]*(\\d)[^\\d]*", "$1");
				int number1 = Integer.parseInt(name1);
				int number2 = Integer.parseInt(name2);
				// Smaller numbers sort first: 5 against 12 gives -7.
				return number1 - number2;
			}
			catch (NumberFormatException e)
			{
				
			}
			// Reached when the joined digits do not parse, such as a name with no digits or one
			// too long for an int.
			return Boolean.compare(PublicUtils.noNumber(lhs.name), PublicUtils.noNumber(rhs.name));
		}
	}

	/**
	 * Drops references to the map, overlays, data and station after the activity is destroyed.
	 */
	private void cleanData()
	{
		overlay = null;
		locationGeo = null;
		announcementBeanInfo = null;
		busLineStationBean = null;
		list = null;
		busLineidStopidBeanInfo = null;
		mMapView = null;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (getDateTask != null)
		{
			// Cancelled before cleanData so a running load is asked to stop before its list and
			// station references are set to null.
			getDateTask.cancel(true);
		}
		cleanData();
		System.gc();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Stops location updates while the screen is not in the foreground; onResume registers
		// them again.
		disableMyLocation();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Obtained on every resume, before enableMyLocation uses it to build the listener proxy.
		locationManager = LocationManagerProxy.getInstance(this);
		enableMyLocation();
	}
}
