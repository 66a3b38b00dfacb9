/*
 * Fills a bus line search row with the line name, with "公交" removed, and its start and end stops
 * in brackets, as in "( A-B )".
 */
package com.bririvio.traffic.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bririvio.traffic.R;
import com.bririvio.traffic.bean.BusLineBean;

/**
 * 搜索公交路线
 * 
 */
public class ItemBusSearchView extends LinearLayout {

	private Context mContext;
	private TextView path;
	private TextView station;

	public ItemBusSearchView(Context context) {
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

	public void setData(BusLineBean d) {

		// A null bean or name throws on the first line and is only printed, so both text views
		// keep their old text.
		try {
			path.setText(d.name.replace("公交", ""));
			station.setText("( " + d.from + "-" + d.to + " )");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
