/*
 * Lets the user pick a bus line or bus stop. It has two pages in a ViewFlipper, and each page
 * shows a history list loaded through DBUtil plus a search box. Every edit of a box queries the
 * local database and shows a drop-down of matches over the page. Stop rows get a distance from
 * locationGeo, the current position in microdegrees. Tapping a row in the drop-down or in the
 * history records it in history and opens a detail activity. The search buttons pass the text to a
 * result activity, and the clear-history buttons confirm in a dialog, then delete and reload.
 */
package com.bririvio.traffic.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.amap.api.location.AMapLocation;
import com.lanbelia.db.DBUtil;
import com.lanbelia.network.LanbeliaNetLib;
import com.lanbelia.utils.PublicUtils;
import com.lanbelia.utils.CalculateDisByLonAndLat;
import com.bririvio.traffic.AppContext;
import com.bririvio.traffic.BaseActivity;
import com.bririvio.traffic.R;
import com.bririvio.traffic.adapter.BusSearchListAdapter;
import com.bririvio.traffic.adapter.BusSearchListStationAdapter;
import com.bririvio.traffic.adapter.TabBusAdapter;
import com.bririvio.traffic.adapter.TabBusStationAdapter;
import com.bririvio.traffic.bean.BusBean;
import com.bririvio.traffic.bean.BusLineBean;
import com.bririvio.traffic.bean.BusLineStationBean;
import com.mapbar.android.maps.GeoPoint;
import com.mapbar.android.maps.ItemizedOverlay;
import com.mapbar.android.maps.MapView;
import com.mapbar.android.maps.Overlay;
import com.mapbar.android.maps.OverlayItem;
import com.mapbar.android.maps.Projection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class AddListenerActivity extends BaseActivity implements OnClickListener{

	/**
	 * Runs the delayed finish posted by the back button on the main thread.
	 */
	private Handler handler = new Handler();
	private Button back;
	private ViewFlipper viewFlipper;
	private TextView text_path,text_station;
	private ListView pathListView,stationListView,searchListView,searchStationListView;
	
	private TabBusAdapter pathAdapter;
	private TabBusStationAdapter stationAdapter;
	private BusSearchListAdapter busSearchListAdapter;
	private BusSearchListStationAdapter busSearchListStationAdapter;
	
	private EditText pathInput,stationInput;
	private Button pathSearch,stationSearch,pathclear_history,stationclear_history;
	private ImageButton pathClear_input,stationClear_input;
	private TextView noListText,noStationListText;
	private RelativeLayout searchListViewLinear,searchStationListViewLinear;
	
	/**
	 * Raw rows returned by the last line query. They are only used to decide whether the "no
	 * result" text shows.
	 */
	private ArrayList<BusLineBean> busLineBeanlist = null;
	/**
	 * Rows actually shown in the line drop-down, one per direction. The same instance is cleared
	 * and refilled on each query, and the item click indexes it by position.
	 */
	private ArrayList<BusLineBean> busLineBeanList = new ArrayList<BusLineBean>();
	/**
	 * Stops returned by the last stop query, with distances filled in. The stop drop-down's item
	 * click indexes this list.
	 */
	private ArrayList<BusLineStationBean> busStationBeanlist = null;
	/**
	 * History lists reloaded in onResume and after a clear. The history item clicks index them, so
	 * they must stay the lists last given to the adapters.
	 */
	private ArrayList<BusLineBean> pathHistoryList = null;
	private ArrayList<BusLineStationBean> stationHistoryList = null;
	
	private ArrayList<BusBean> mapList = null;
	
	private LanbeliaNetLib netLib;
	
	private Button mapBack;
	private LocationManager locationManager;
	/**
	 * Current position as a GeoPoint in degrees times one million. It stays null until
	 * setLocationPoint or locationListener sets it, and while it is null no distances are
	 * computed.
	 */
	private GeoPoint locationGeo;
	
	/**
	 * Holds the most recently created instance. It is set at the start of onCreate, and nothing in
	 * this class clears it.
	 */
	public static AddListenerActivity addListenerActivity;
	
	@Override
	protected void onResume() {
		// Reloads both histories on every resume, so rows added by the item clicks before a detail
		// activity opened show up on return.
		super.onResume();
		
		pathHistoryList = DBUtil.getBusLineHistoryListener(this);
		pathAdapter.setData( pathHistoryList );
		
		stationHistoryList = DBUtil.getBusStopHistoryListener(this);
		// Without a known position, the distance of each history stop is left as loaded.
		if ((locationGeo) != null) {
			for (int i = 0; i < stationHistoryList.size(); i++) {
				BusLineStationBean bean = stationHistoryList.get(i);
				try {
					// Converts microdegrees back to degrees, e.g. 31234567 gives 31.234567,
					// because gps2m takes plain degree values.
					double myLat = (locationGeo.getLatitudeE6() / 1E6);
					double myLon = (locationGeo.getLongitudeE6() / 1E6);
					double movLat = Double.parseDouble(stationHistoryList.get(i).latitude);
					double movLon = Double.parseDouble(stationHistoryList.get(i).longitude);
					double dis = CalculateDisByLonAndLat.gps2m(myLat,
							myLon, movLat, movLon);
					// The distance is stored as text, and a stop whose coordinates fail to parse
					// gets an empty distance instead of stopping the loop.
					bean.distance = new StringBuilder(dis + "").toString();
	
				} catch (NumberFormatException e) {
					e.printStackTrace();
					bean.distance = "";
				}
			}
		}
		stationAdapter.setData( stationHistoryList );
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, so the static field already points here while the base class
		// runs.
		addListenerActivity = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bus_listener);
		
		netLib = LanbeliaNetLib.getInstance(this);
		
		// Order matters: init creates the views, adapters and mapList, setLocationPoint may set
		// locationGeo, and setListener then wires views that must already exist. The
		// mapList.clear() call needs init to have created the list first.
		init();
        setLocationPoint();  
        
		setListener();
		
		mapList.clear();
	}
	
	/**
	 * Only looks up views and builds adapters. The adapters are attached to their list views
	 * later, in setListener.
	 */
	private void init() 
	{
		back = (Button) findViewById(R.id.button_back);
		viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper1);
		pathListView = (ListView) findViewById(R.id.bus_listview);
		stationListView = (ListView) findViewById(R.id.bus_listview2);
		searchListView = (ListView)findViewById(R.id.searchListView);
		searchStationListView = (ListView)findViewById(R.id.searchStationListView);
		
		
		pathAdapter = new TabBusAdapter(this);
		stationAdapter = new TabBusStationAdapter(this);
		text_path = (TextView) findViewById(R.id.text_path_search);
		text_station = (TextView) findViewById(R.id.text_station_search);
		
		pathInput = (EditText) findViewById(R.id.edittext_input_search);
		stationInput = (EditText) findViewById(R.id.edittext_input_search2);
		pathSearch = (Button) findViewById(R.id.button_bus_search);
		stationSearch = (Button) findViewById(R.id.button_bus_search2);
		pathClear_input = (ImageButton) findViewById(R.id.button_input_delete);
		stationClear_input = (ImageButton) findViewById(R.id.button_input_delete2);
		pathclear_history = (Button) findViewById(R.id.button_delete_history);
		stationclear_history = (Button) findViewById(R.id.button_delete_history2);
		
		noListText = (TextView)findViewById(R.id.noListText);
		noStationListText = (TextView)findViewById(R.id.noStationListText);
		busSearchListAdapter = new BusSearchListAdapter(this);
		busSearchListStationAdapter = new BusSearchListStationAdapter(this);
		searchListViewLinear = (RelativeLayout)findViewById(R.id.searchListViewLinear);
		searchStationListViewLinear = (RelativeLayout)findViewById(R.id.searchStationListViewLinear);
		
		mapBack = (Button) findViewById(R.id.back);

		mapList = new ArrayList<BusBean>();
	}
	
	private void setLocationPoint() 
	{
		// With no cached location, getLoction is called and locationGeo is not set here. Otherwise
		// the cached fix is converted to microdegrees, and the int cast truncates, e.g. latitude
		// 31.2345678 gives 31234567.
		if(AppContext.location == null)
	    {
			getLoction() ;
	    }else
	    {
			Double geoLat = AppContext.location.getLatitude()  ;
			Double geoLng = AppContext.location.getLongitude() ;
			locationGeo = new GeoPoint( (int) (geoLat*1E6), (int) (geoLng*1E6));  
	    }
	}
	 
	protected void getLoction()
	{

	}
	
	private void setListener() {
		
		back.setOnClickListener(this);
		

		
		// The line box does two jobs. onTextChanged shows the clear button only while there is
		// text, and afterTextChanged runs a new database query.
		pathInput.addTextChangedListener(new TextWatcher() 
		{
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if(!TextUtils.isEmpty(s))
					pathClear_input.setVisibility(View.VISIBLE);
				else
					pathClear_input.setVisibility(View.GONE);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) 
			{
				if(!TextUtils.isEmpty(pathInput.getText().toString()))
				{
					// Apostrophes are stripped from the query text before the lookup.
					busLineBeanlist  = DBUtil.getBusLine(AddListenerActivity.this, pathInput.getText().toString().replace("'", ""));
					if(busLineBeanList.size() != 0)
					{
						busLineBeanList.clear();
					}
					
					//将搜索到的公交线路加入到显示list中，如果存在上下行，则需要拆分成两条数据来显示
					HashMap<String, ArrayList<BusLineBean>> valueMap  = new HashMap<String, ArrayList<BusLineBean>>();
					ArrayList<BusLineBean> list  = new ArrayList<BusLineBean>();
					ArrayList<String> key = new ArrayList<String>();
					ArrayList<BusLineBean> linshiList = new ArrayList<BusLineBean>();
					
					for(int i=0;i<busLineBeanlist.size();i++)
					{
						// Groups lines by the first two characters of their name. The keys list
						// keeps first-seen order, because a HashMap does not.
						if(!valueMap.containsKey(busLineBeanlist.get(i).name.substring(0, 2)))
						{
							valueMap.put(busLineBeanlist.get(i).name.substring(0, 2),new ArrayList<BusLineBean>());
							key.add(busLineBeanlist.get(i).name.substring(0, 2));
						}
						valueMap.get(busLineBeanlist.get(i).name.substring(0, 2)).add(busLineBeanlist.get(i));
					}
					
					linshiList.clear();
					for(int i=0;i<key.size();i++)
					{
						// Each group is sorted by line number. The group keyed "公交" goes first,
						// and the other groups follow in first-seen order. For example, 公交12路,
						// 夜班1路 and 公交3路 come out as 公交3路, 公交12路, 夜班1路.
						Collections.sort(valueMap.get(key.get(i)), new LineNumberComparator());
						
						if(key.get(i).equals("公交"))
						{
							list.addAll(valueMap.get(key.get(i)));
						}else
						{
							linshiList.addAll(valueMap.get(key.get(i)));
						}
					}
					
					if(linshiList.size() != 0)
						list.addAll(linshiList);
					
					// Expands each line into up to two rows. Direction "0" takes from/to and
					// direction "1" takes down_from/down_to. A side missing either end gives no
					// row, so a line with neither side shows nothing.
					for(int i=0;i<list.size();i++)
					{
						if(!TextUtils.isEmpty(list.get(i).from) && !TextUtils.isEmpty(list.get(i).to ))
						{
							BusLineBean bean  = new BusLineBean();
							bean.lineid = list.get(i).lineid ;
							bean.name = list.get(i).name ;
							bean.from = list.get(i).from ;
							bean.to = list.get(i).to ;
							bean.opentime = list.get(i).opentime ;
							bean.endtime = list.get(i).endtime ;
							bean.price = list.get(i).price ;
							bean.direction = "0" ;
							busLineBeanList.add(bean) ;
						}
						
						if(!TextUtils.isEmpty(list.get(i).down_from) && !TextUtils.isEmpty(list.get(i).down_to ))
						{
							BusLineBean bean  = new BusLineBean();
							bean.lineid = list.get(i).lineid ;
							bean.name = list.get(i).name ;
							bean.from = list.get(i).down_from ;
							bean.to = list.get(i).down_to ;
							bean.opentime = list.get(i).opentime ;
							bean.endtime = list.get(i).endtime ;
							bean.price = list.get(i).price ;
							bean.direction = "1" ;
							busLineBeanList.add(bean) ;
						}
					}
					
					// The line drop-down is shown and the stop drop-down hidden, so only one
					// overlay is visible at a time.
					busSearchListAdapter.setData(busLineBeanList);
					searchListViewLinear.setVisibility(View.VISIBLE);
					searchStationListViewLinear.setVisibility(View.GONE);
					
					// The empty text is decided by the raw query result, not by the expanded rows.
					// A found line without endpoints gives no rows but still hides the text.
					if(busLineBeanlist!=null){
		    			if(busLineBeanlist.size()==0){
		    				noListText.setVisibility(View.VISIBLE);
		    			}else{
		    				noListText.setVisibility(View.GONE);
		    			}
		    		}

				}
				else
				{
					// An empty box hides both drop-downs. Clearing the box with the clear button
					// therefore also closes them, because setText("") fires this watcher.
					searchListViewLinear.setVisibility(View.GONE);
					searchStationListViewLinear.setVisibility(View.GONE);
				}
			}
		});
		
		// Same flow as the line box, but without grouping or splitting. Stops are shown in the
		// order the query returns them, with a distance added when locationGeo is known.
		stationInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if(!TextUtils.isEmpty(s))
					stationClear_input.setVisibility(View.VISIBLE);
				else
					stationClear_input.setVisibility(View.GONE);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(!TextUtils.isEmpty(stationInput.getText().toString()))
				{
					busStationBeanlist = DBUtil.getBusStation(AddListenerActivity.this, stationInput.getText().toString().replace("'", ""));
					if ((locationGeo) != null) {
						for (int i = 0; i < busStationBeanlist.size(); i++) {
							BusLineStationBean bean = busStationBeanlist.get(i);
							try {
								double myLat = (locationGeo.getLatitudeE6() / 1E6);
								double myLon = (locationGeo.getLongitudeE6() / 1E6);
								double movLat = Double.parseDouble(busStationBeanlist.get(i).latitude);
								double movLon = Double.parseDouble(busStationBeanlist.get(i).longitude);
								double dis = CalculateDisByLonAndLat.gps2m(myLat,
										myLon, movLat, movLon);
								bean.distance = new StringBuilder(dis + "").toString();
				
							} catch (NumberFormatException e) {
								e.printStackTrace();
								bean.distance = "";
							}
						}
					}
					busSearchListStationAdapter.setData(busStationBeanlist);
					searchStationListViewLinear.setVisibility(View.VISIBLE);
					searchListViewLinear.setVisibility(View.GONE);
					
					if(busStationBeanlist!=null){
		    			if(busStationBeanlist.size()==0){
		    				noStationListText.setVisibility(View.VISIBLE);
		    			}else{
		    				noStationListText.setVisibility(View.GONE);
		    			}
		    		}
				}
				else
				{
					searchStationListViewLinear.setVisibility(View.GONE);
					searchListViewLinear.setVisibility(View.GONE);
				}
			}
		});
		
		searchListView.setAdapter(busSearchListAdapter);
		searchListView.setOnItemClickListener(new OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Records the chosen direction row in history before opening the detail screen.
				// putExtra with a bean needs it to be Serializable or Parcelable.
				DBUtil.addBusLineHistoryListener(AddListenerActivity.this, busLineBeanList.get(position) );
				searchListViewLinear.setVisibility(View.GONE);
				Intent intent = new Intent(AddListenerActivity.this, ListenerPathDetailActivity.class);
    	  		intent.putExtra("BusLineBean", busLineBeanList.get(position));
	            startActivity(intent);
				  
			}
		});
		
		searchStationListView.setAdapter(busSearchListStationAdapter);
		searchStationListView.setOnItemClickListener(new OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) 
			{
				DBUtil.addBusStopHistoryListener( AddListenerActivity.this, busStationBeanlist.get(position));
				searchStationListViewLinear.setVisibility(View.GONE);
				Intent intent = new Intent(AddListenerActivity.this, ListenerStationDetailActivity.class);
    	  		intent.putExtra("BusLineStationBean", busStationBeanlist.get(position) );
	            startActivity(intent);
			}
		});
		
		// Tapping the drop-down's container, outside the list rows, closes it.
		searchListViewLinear.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				searchListViewLinear.setVisibility(View.GONE);
			}
		});
		
		searchStationListViewLinear.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				searchStationListViewLinear.setVisibility(View.GONE);
			}
		});
		
		
		text_path.setOnClickListener(this);
		text_station.setOnClickListener(this);
		pathSearch.setOnClickListener(this);
		stationSearch.setOnClickListener(this);
		pathClear_input.setOnClickListener(this);
		stationClear_input.setOnClickListener(this);
		pathclear_history.setOnClickListener(this);
		stationclear_history.setOnClickListener(this);
		
		pathListView.setAdapter(pathAdapter);
		pathListView.setOnItemClickListener(new OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) 
			{
				// Picking a history row records it again and opens the same detail screen as a
				// search result.
				DBUtil.addBusLineHistoryListener(AddListenerActivity.this, pathHistoryList.get(position));
				
				searchListViewLinear.setVisibility(View.GONE);
				Intent intent = new Intent(AddListenerActivity.this, ListenerPathDetailActivity.class);
    	  		intent.putExtra("BusLineBean", pathHistoryList.get(position) );
	            startActivity(intent);
			}
		});
		
		stationListView.setAdapter(stationAdapter);
		stationListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id){
				
				DBUtil.addBusStopHistoryListener( AddListenerActivity.this, stationHistoryList.get(position));
				
				searchStationListViewLinear.setVisibility(View.GONE);
				Intent intent = new Intent(AddListenerActivity.this, ListenerStationDetailActivity.class);
    	  		intent.putExtra("BusLineStationBean", stationHistoryList.get(position) );
	            startActivity(intent);

			}

		});
		
	}
	
	
	/**
	 * currentPage holds the index of the child shown in viewFlipper. PATH_PAGE and STOP_PAGE are
	 * those child indexes.
	 */
	private int currentPage = 0;
	private final int PATH_PAGE = 0;
	private final int STOP_PAGE = 1;

	@Override
	public void onClick(View v) 
	{
		// Every button shares this handler, told apart by view id.
		switch (v.getId()) {
		case R.id.button_back:
			
			//300毫秒后返回
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					AddListenerActivity.this.finish();
				}
			}, 300);
			
			break;
		case R.id.text_path_search:
			// Restyles the tabs and flips the page only when the page actually changes. Both
			// drop-downs are hidden either way.
			if (currentPage != PATH_PAGE) {
				text_path.setBackgroundResource(R.drawable.select_bg);
				text_station.setBackgroundResource(android.R.color.transparent);
				text_path.setTextColor(getResources().getColor(R.color.color_black));
				text_station.setTextColor(getResources().getColor(R.color.color_white));
				viewFlipper.setDisplayedChild(PATH_PAGE);
				currentPage = PATH_PAGE;
			}
			searchListViewLinear.setVisibility(View.GONE);
			searchStationListViewLinear.setVisibility(View.GONE);
			break;
		case R.id.text_station_search:
			if (currentPage != STOP_PAGE) {
				
				text_station.setBackgroundResource(R.drawable.select_bg);
				text_path.setBackgroundResource(android.R.color.transparent);
				text_station.setTextColor(getResources().getColor(R.color.color_black));
				text_path.setTextColor(getResources().getColor(R.color.color_white));
				viewFlipper.setDisplayedChild(STOP_PAGE);
				currentPage = STOP_PAGE;
			}
			searchListViewLinear.setVisibility(View.GONE);
			searchStationListViewLinear.setVisibility(View.GONE);
			break;
		case R.id.button_bus_search:
			
			//通过公交路线搜索，跳转到搜索结果界面
			if(!TextUtils.isEmpty(pathInput.getText().toString()))
			{
				Intent intent = new Intent(this,ListenerSearchPathActivity.class);
				intent.putExtra("search", pathInput.getText().toString());
		        startActivity(intent);
			}
			else
			{
				showOnlyButtonDailog("搜索内容为空");
			}
			
			searchListViewLinear.setVisibility(View.GONE);
			searchStationListViewLinear.setVisibility(View.GONE);
			break;
		case R.id.button_input_delete:
			// setText fires the watcher, which hides the drop-downs and the clear button. Hiding
			// the button here as well does not depend on that.
			pathInput.setText("");
			pathClear_input.setVisibility(View.GONE);
			break;
		case R.id.button_delete_history:
			searchListViewLinear.setVisibility(View.GONE);
			searchStationListViewLinear.setVisibility(View.GONE);
			// The button id is passed on so the dialog knows which history to delete.
			showDeleteDailog(R.id.button_delete_history);
			break;
		case R.id.button_bus_search2:
			//通过站点名搜索，跳转到搜索结果界面
			if(!TextUtils.isEmpty(stationInput.getText().toString()))
			{
				Intent intent = new Intent(this,ListenerSearchStationActivity.class);
				intent.putExtra("search", stationInput.getText().toString());
		        startActivity(intent);
			}
			else
			{
				showOnlyButtonDailog("搜索内容为空");
			}
			searchListViewLinear.setVisibility(View.GONE);
			searchStationListViewLinear.setVisibility(View.GONE);
			break;
		case R.id.button_input_delete2:
			stationInput.setText("");
			stationClear_input.setVisibility(View.GONE);
			break;
		case R.id.button_delete_history2:
			searchListViewLinear.setVisibility(View.GONE);
			searchStationListViewLinear.setVisibility(View.GONE);
			showDeleteDailog(R.id.button_delete_history2);
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Map overlay for a list of marker items. Each add calls populate so the base class re-reads
	 * size and createItem.
	 */
	class OverItemT extends ItemizedOverlay<OverlayItem> 
	{
		private List<OverlayItem> GeoList = new ArrayList<OverlayItem>();
		private Drawable marker;
		private Context mContext;
		public OverItemT(Drawable marker, Context context) 
		{
			// boundCenterBottom sets the marker's bounds so its bottom centre sits on the item's
			// point.
			super(boundCenterBottom(marker));
			this.marker = marker;
			mContext = context;
			// populate runs on the still-empty list so the overlay starts in a consistent state
			// before any item is added.
			populate();
		}

		@Override
		public void draw(Canvas canvas,MapView mapView,boolean shadow) 
		{
			super.draw(canvas, mapView, shadow);
		}
		public void addOverlay(OverlayItem overlay) 
		{
			GeoList.add(overlay);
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
		@Override
		protected boolean onTap(int i) 
		{
			// A tap on an item gives it focus and reports the tap as handled.
			setFocus(GeoList.get(i));
			return true;
		}
		public boolean onTap(GeoPoint p, MapView mapView) 
		{
			return super.onTap(p, mapView);
		}
	}
	
	/**
	 * Draws the current position as a translucent accuracy circle with an outline, plus a marker
	 * bitmap centred on the point.
	 */
	class MyOverlay extends Overlay 
	{
		Location mLocation;
		private Point mMapCoords = new Point();
		protected final Paint mCirclePaint = new Paint();

		private Bitmap gps_marker = null;
		protected final Paint mPaint = new Paint();
		private final float gps_marker_CENTER_X;
		private final float gps_marker_CENTER_Y;
		
		public MyOverlay(Context context)
		{
			gps_marker = ((BitmapDrawable) context.getResources().getDrawable(
					R.drawable.bmp_mylocation_point)).getBitmap();
			
			
			// Half-size offsets used to centre the bitmap. Integer division runs first, so a width
			// of 21 gives 10 - 0.5 = 9.5.
			gps_marker_CENTER_X = gps_marker.getWidth() / 2 - 0.5f;
			gps_marker_CENTER_Y = gps_marker.getHeight() / 2 - 0.5f;
		}
		
		@Override
		public void draw(Canvas canvas, MapView mapViews, boolean shadow) 
		{
			super.draw(canvas, mapViews, shadow);
			// The position drawn is the activity's locationGeo. mLocation only gates the drawing
			// and gives the accuracy radius.
			drawMyLocation( canvas , mapViews , mLocation , locationGeo, 1000 );
		}
		 
		public void setLocation(Location location)
		{
			mLocation = location;
		}
		public boolean onTap(GeoPoint p, MapView mapView) 
		{
			return super.onTap(p, mapView);
		}
		
		  
		protected void drawMyLocation( Canvas canvas , MapView mapView, Location mLocation , GeoPoint point , long time ) 
		{
			Projection pj = mapView.getProjection();
			
			if (mLocation != null) 
			{
				mMapCoords = pj.toPixels(point, null);
				
				// Converts the fix's accuracy in metres to a pixel radius at the current zoom.
				float radius = pj.metersToEquatorPixels(mLocation.getAccuracy()); 
				
				mCirclePaint.setAntiAlias(true);
				// setAlpha after setARGB overrides its alpha. The fill is drawn at 50 and the
				// outline at 150.
				mCirclePaint.setARGB(35, 131, 182, 222);
				mCirclePaint.setAlpha(50);
				mCirclePaint.setStyle(Style.FILL);
				 
				canvas.drawCircle(mMapCoords.x , mMapCoords.y, radius, mCirclePaint);

				mCirclePaint.setARGB(225, 131, 182, 222);
				mCirclePaint.setAlpha(150);
				mCirclePaint.setStyle(Style.STROKE);
				canvas.drawCircle(mMapCoords.x, mMapCoords.y, radius, mCirclePaint);
				
				canvas.drawBitmap(gps_marker, mMapCoords.x - gps_marker_CENTER_X, mMapCoords.y - gps_marker_CENTER_Y, mPaint);
			}
		}
	}
	
		/**
		 * On each fix, locationGeo is updated in microdegrees and the fix is cached in
		 * AppContext.location. The cast there requires the fix to be an AMapLocation.
		 */
		private LocationListener locationListener = new LocationListener()
		{

			@Override
			public void onLocationChanged(Location location)
			{
				if(location != null)
				{
					Double geoLat = location.getLatitude() * 1E6;
					Double geoLng = location.getLongitude() * 1E6;
					locationGeo = new GeoPoint(geoLat.intValue(), geoLng.intValue());
					AppContext.location = (AMapLocation) location;
				}
			}

			@Override
			public void onProviderDisabled(String provider)
			{
				System.out.println("onProviderDisabled    "+provider);
			}

			@Override
			public void onProviderEnabled(String provider)
			{
				System.out.println("onProviderEnabled    "+provider);
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras)
			{
				System.out.println("onStatusChanged    "+provider);
			}
		};
		
		private void showDeleteDailog(int id)
		{
			// Builds a confirm dialog from the dialog_del layout. The cancel label only closes it.
			LayoutInflater layout = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = layout.inflate(R.layout.dialog_del, (ViewGroup) findViewById(R.id.dialog_layout));

			final Dialog builder = new Dialog(this, R.style.dialog);
			builder.setContentView(v);

			final TextView pay_message = (TextView)v.findViewById(R.id.pay_message);
			final TextView pay_no = (TextView)v.findViewById(R.id.pay_no);
			final TextView pay_ok = (TextView)v.findViewById(R.id.pay_ok);
			
			try {
				pay_message.setText("确定要清空历史记录么？");

			} catch (NumberFormatException e) {
				e.printStackTrace();
			}

			pay_no.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					builder.dismiss();
				}
			});
			pay_ok.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The ok action depends on which clear button opened the dialog. It deletes
					// that history, reloads it, and gives the new list to its adapter so later
					// item clicks index the right list.
					switch (id)
					{
					case R.id.button_delete_history:
						DBUtil.delBusLineHistoryListener(AddListenerActivity.this);
						pathHistoryList = DBUtil.getBusLineHistoryListener(AddListenerActivity.this);
						pathAdapter.setData(pathHistoryList);
						break;
					case R.id.button_delete_history2:
						DBUtil.delBusStopHistoryListener(AddListenerActivity.this);
						stationHistoryList = DBUtil.getBusStopHistoryListener(AddListenerActivity.this);
						// Recomputes stop distances after reloading, the same way onResume does.
						for (int i = 0; i < stationHistoryList.size(); i++) {
							BusLineStationBean bean = stationHistoryList.get(i);
							try {
								double myLat = (locationGeo.getLatitudeE6() / 1E6);
								double myLon = (locationGeo.getLongitudeE6() / 1E6);
								double movLat = Double.parseDouble(stationHistoryList.get(i).latitude);
								double movLon = Double.parseDouble(stationHistoryList.get(i).longitude);
								double dis = CalculateDisByLonAndLat.gps2m(myLat,
										myLon, movLat, movLon);
								bean.distance = new StringBuilder(dis + "").toString();
				
							} catch (NumberFormatException e) {
								e.printStackTrace();
								bean.distance = "";
							}
						}
						stationAdapter.setData(stationHistoryList);
						break;
					default:
						break;
					
					}
					builder.dismiss();
				}
			});
			builder.show();
		}
		
		
		@Override
		protected boolean isRouteDisplayed() {
			return false;
		}
		
		/**
		 * Orders lines by the digits in their name, smallest first; names that give no number
		 * come after them.
		 */
		class LineNumberComparator implements Comparator<BusLineBean> 
		{
			 
			@Override
			public int compare(BusLineBean o1, BusLineBean o2) 
			{
				// A null or empty name skips parsing, and the pair is ordered only by
				// PublicUtils.noNumber.
				if(!TextUtils.isEmpty(o1.name) && !TextUtils.isEmpty(o2.name) )
				{
					try
					{
						// The pattern matches each digit together with the non-digits around it
						// and keeps only the digit, so all digits end up joined: "公交12路" gives
						// "12", and 3 sorts before 12. A name with no digit is left unchanged, so
						// parseInt throws and the comparison falls through to the line below, as
						// does a digit run too long for an int.
						String name1 = o1.name.replaceAll("[^\\d]*(\\d)[^\\d]*", "$1");
				        String name2 = o2.name.replaceAll("[^\\d]*(\\d)[^\\d]*", "$1");
				        int number1 = Integer.parseInt(name1);
				        int number2 = Integer.parseInt(name2);
				        // Plain subtraction orders the lines. A zero result leaves equal numbers
				        // in their query order, because Collections.sort is stable.
				        return number1-number2;
					}catch (NumberFormatException e)
					{
					}
				}
				
				// Names that give no number sort after those that do, and equal to each other.
				return Boolean.compare(PublicUtils.noNumber(o1.name), PublicUtils.noNumber(o2.name));
			}
		 
		}
		
		private boolean textIsShow = true ;
}
