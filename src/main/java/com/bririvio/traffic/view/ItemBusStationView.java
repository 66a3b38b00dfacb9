/*
 * Shows a station on a bus line with its name and a bracketed distance, switching from metres to
 * kilometres above 10000 m.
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
 * 公交看站-站点ListItem
 * 
 */
public class ItemBusStationView extends LinearLayout {

	private Context mContext;
	private TextView path;
	private TextView station;

	public ItemBusStationView(Context context) {
		super(context);
		this.mContext = context;
		init();
		setListener();
	}

	private void init() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_search_path_view, this);
		station = (TextView) view.findViewById(R.id.text_bus_pathstation);
		path = (TextView) view.findViewById(R.id.text_bus_pathnum);
	}

	private void setListener() {
	}

	public void setData(BusLineStationBean d) {

		try {
			path.setText(d.name);

			// An empty distance is parsed here too. The resulting NumberFormatException is caught,
			// and the distance text keeps its earlier value.
			double dis = Double.parseDouble(d.distance);
			// Kilometres are cut to six characters, so 15000 gives "( 15.0km )", while 9500 gives
			// "( 9500.0m )".
			if (dis > 10000) {
				String disText = String.valueOf(dis / 1000.0);
				disText = disText.substring(0, Math.min(6, disText.length()));
				station.setText("( " + disText + "km )");
			} else {
				station.setText("( " + dis + "m )");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
