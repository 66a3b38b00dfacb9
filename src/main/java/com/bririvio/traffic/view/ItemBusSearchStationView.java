/*
 * Fills a station search row with the station name and a bracketed distance in metres or
 * kilometres.
 */
package com.bririvio.traffic.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bririvio.traffic.R;
import com.bririvio.traffic.bean.BusLineStationBean;

/**
 * 站点查询的站点view
 * 
 */
public class ItemBusSearchStationView extends LinearLayout {

	private Context mContext;
	private TextView path;
	private TextView station;

	public ItemBusSearchStationView(Context context) {
		super(context);
		this.mContext = context;
		init();
		setListener();
	}

	private void init() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_bus_search_list_view, this);
		station = (TextView) view.findViewById(R.id.text_bus_pathstation);
		path = (TextView) view.findViewById(R.id.text_bus_pathnum);
	}

	private void setListener() {
	}

	public void setData(BusLineStationBean d) {

		try {
			path.setText(d.name);

			// An empty distance leaves the distance text unchanged. Exceptions such as a null
			// field or an unparseable number are caught and printed.
			if (!d.distance.equals("")) {
				
				double dis = Double.parseDouble(d.distance);
				// Above 10000 m the kilometre value is cut to six characters, so 12345.6 gives "(
				// 12.345km )". Otherwise 850 shows as "( 850.0m )".
				if (dis > 10000) {
					String disText = String.valueOf(dis / 1000.0);
					disText = disText.substring(0, Math.min(6, disText.length()));
					station.setText("( " + disText + "km )");
				} else {
					station.setText("( " + dis + "m )");
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
