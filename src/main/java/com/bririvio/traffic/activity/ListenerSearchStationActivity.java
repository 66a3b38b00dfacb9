/*
 * Lists the bus stations DBUtil.getBusStation returns for the "search" extra, each with its
 * distance from the position last stored in preferences, and shows the station count. onCreate
 * gets the preferences before init, because init builds locationGeo from them, and setData then
 * fills the adapter. An empty search returns before any query and leaves the list empty. A tap
 * records the station in history and opens ListenerStationDetailActivity with the station as a
 * Serializable extra.
 */
package com.bririvio.traffic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lanbelia.db.DBUtil;
import com.lanbelia.utils.CalculateDisByLonAndLat;
import com.lanbelia.utils.SharedPreferencesUtil;
import com.bririvio.traffic.BaseActivity;
import com.bririvio.traffic.R;
import com.bririvio.traffic.adapter.TabBusStationAdapter;
import com.bririvio.traffic.bean.BusLineStationBean;
import com.mapbar.android.maps.GeoPoint;

import java.io.Serializable;
import java.util.ArrayList;

public class ListenerSearchStationActivity extends BaseActivity implements View.OnClickListener {
	private SharedPreferencesUtil sPU;
	private TextView textPathName;
	private TextView textPathNum;
	private ListView listView;
	private String searchContent = "";
	private Button back;
	private TabBusStationAdapter stationAdapter;
	private ArrayList<BusLineStationBean> busStationBeanlist = null;
	private GeoPoint locationGeo;
	public static ListenerSearchStationActivity listenerSearchStationActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		listenerSearchStationActivity = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_station);
		sPU = SharedPreferencesUtil.getInstance(this);
		init();
		setData();
		setListener();
	}

	private void init() {
		back = (Button) findViewById(R.id.button_back);
		textPathName = (TextView) findViewById(R.id.textview_search_key);
		textPathNum = (TextView) findViewById(R.id.textview_search_cnumber);
		listView = (ListView) findViewById(R.id.listview_search_result);
		stationAdapter = new TabBusStationAdapter(this);
		listView.setAdapter(stationAdapter);
		Intent in = getIntent();
		searchContent = in.getExtras().getString("search");
		// 定位
		locationGeo = new GeoPoint(sPU.getLat(), sPU.getLong());
	}

	private void setData()
	{
		if (TextUtils.isEmpty(searchContent))
		{
			return;
		}
		// Single quotes are removed before the query; the header still shows the original text.
		busStationBeanlist = DBUtil.getBusStation(this,searchContent.replace("'", ""));
		for (int i = 0; i < busStationBeanlist.size(); i++) {
			BusLineStationBean bean = busStationBeanlist.get(i);
			// Station coordinates come as text; if either fails to parse, the distance is set to
			// empty and the loop moves on to the next station.
			try {
				double myLat = locationGeo.getLatitudeE6() / 1E6;
				double myLon = locationGeo.getLongitudeE6() / 1E6;
				double movLat = Double.parseDouble(busStationBeanlist.get(i).latitude);
				double movLon = Double.parseDouble(busStationBeanlist.get(i).longitude);
				double dis = CalculateDisByLonAndLat.gps2m(myLat, myLon,movLat, movLon);
				// The gps2m result is stored as text on the bean itself, so the adapter receives
				// the same beans with their distance filled in.
				bean.distance = "" + dis;
			} catch (NumberFormatException e) {
				e.printStackTrace();
				bean.distance = "";
			}
		}
		stationAdapter.setData(busStationBeanlist);
		textPathName.setText(searchContent);
		textPathNum.setText("" + busStationBeanlist.size());
	}

	private void setListener() {
		back.setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				DBUtil.addBusStopHistoryListener(ListenerSearchStationActivity.this,busStationBeanlist.get(position));
				Intent intent = new Intent(ListenerSearchStationActivity.this,ListenerStationDetailActivity.class);
				intent.putExtra("BusLineStationBean",(Serializable) busStationBeanlist.get(position));
				startActivity(intent);
			}
		});
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			this.finish();
			break;
		default:
			break;
		}
	}
}
