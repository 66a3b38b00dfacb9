/*
 * Inflates item_search_station_view into this row; setListener and setData have empty bodies, so
 * the row shows only the layout's own content.
 */
package com.bririvio.traffic.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.bririvio.traffic.R;

/**
 * 公交站
 * 搜索页的站台控件
 */
public class ItemSearchStationView extends LinearLayout {
	private Context mContext;
	public ItemSearchStationView(Context context) {
		super(context);
		mContext = context;
		init();
		setListener();
	}

	private void init() {
		LayoutInflater.from(mContext).inflate(R.layout.item_search_station_view, this);
	}

	private void setListener() {
	}

	/**
	 * The string passed in is ignored.
	 */
	public void setData(String bigCarStation) {
	}
}
