/*
 * Shows only a station's name in a row of a transfer route's station list. The layout is inflated
 * into this view itself, and no click handling is set up.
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
 * 公交换乘线路详情-list没item
 * 
 */
public class ItemBusStationChangeView extends LinearLayout {

	private Context mContext;
	private TextView path;

	public ItemBusStationChangeView(Context context) {
		super(context);
		this.mContext = context;
		init();
		setListener();
	}

	private void init() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_search_path_view, this);
		path = (TextView) view.findViewById(R.id.text_bus_pathnum);
	}

	private void setListener() {
	}

	public void setData(BusLineStationBean d) {

		// A null bean throws here; the exception is printed and the row keeps its old text.
		try {
			path.setText(d.name);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
