/*
 * Shows the bus stations that match the "search" text from the launching intent, each with its
 * distance from the stored location. init builds a GeoPoint from the latitude and longitude in
 * SharedPreferencesUtil. setData then queries DBUtil, uses CalculateDisByLonAndLat.gps2m to work
 * out each station's distance from that point, and writes it into the bean as a string before
 * passing the list to the adapter. Tapping a station records it in history and opens
 * StationDetailActivity.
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

public class SearchStationActivity extends BaseActivity implements View.OnClickListener {
    public static SearchStationActivity searchStationActivity;
    private Button back;

    private TextView textPathName;
    private TextView textPathNum;
    private ListView listView;

    private String searchContent = "";

    private TabBusStationAdapter stationAdapter;

    /**
     * Stays null when the search text is empty, because setData skips the query; the adapter then
     * receives no data.
     */
    private ArrayList<BusLineStationBean> busStationBeanlist = null;

    private SharedPreferencesUtil sPU;
    private GeoPoint locationGeo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.searchStationActivity = this;
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.search_station);
        // Must run before init, because init reads the stored coordinates from sPU.
        sPU = SharedPreferencesUtil.getInstance(this);
        this.init();
        this.setData();
        this.setListener();
    }

    private void init() {
        back = (Button) this.findViewById(R.id.button_back);
        textPathName = (TextView) this.findViewById(R.id.textview_search_key);
        textPathNum = (TextView) this.findViewById(R.id.textview_search_cnumber);

        listView = (ListView) this.findViewById(R.id.listview_search_result);
        stationAdapter = new TabBusStationAdapter(this);
        listView.setAdapter(stationAdapter);

        Intent in = getIntent();
        searchContent = in.getExtras().getString("search");

        // setData divides the E6 getters by 1E6 to get degrees back. For example, 39904200 becomes
        // 39.9042.
        locationGeo = new GeoPoint(sPU.getLat(), sPU.getLong());
    }

    private void setData() {
        // Empty search text skips the query and leaves both labels unchanged.
        if (!TextUtils.isEmpty(searchContent)) {
            busStationBeanlist = DBUtil.getBusStation(this, searchContent.replace("'", ""));
            for (int i = 0; i < busStationBeanlist.size(); i++) {
                BusLineStationBean bean = busStationBeanlist.get(i);
                try {
                    double myLat = (double) (locationGeo.getLatitudeE6()) / 1E6;
                    double myLon = (double) (locationGeo.getLongitudeE6()) / 1E6;
                    // A coordinate string that is not a number throws NumberFormatException. The
                    // catch below sets that bean's distance to "" while the other stations still
                    // get theirs.
                    double movLat = Double.parseDouble(busStationBeanlist.get(i).latitude);
                    double movLon = Double.parseDouble(busStationBeanlist.get(i).longitude);
                    double dis = CalculateDisByLonAndLat.gps2m(myLat, myLon, movLat, movLon);
                    // The double is stored as its string form, for example "1234.5".
                    bean.distance = dis + "";
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    bean.distance = "";
                }
            }
            // The beans were changed in place, so the list given to the adapter already carries
            // the distances.
            stationAdapter.setData(busStationBeanlist);
            textPathName.setText(searchContent);
            textPathNum.setText(busStationBeanlist.size() + "");
        }
    }

    private void setListener() {
        back.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped station is saved to history before StationDetailActivity starts.
                DBUtil.addBusStationHistory(SearchStationActivity.this, busStationBeanlist.get(position));
                Intent intent = new Intent(SearchStationActivity.this, StationDetailActivity.class);
                intent.putExtra("BusLineStationBean", (Serializable) busStationBeanlist.get(position));
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_back:
                finish();
                break;
            default:
                break;
        }
    }
}
