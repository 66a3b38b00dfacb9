/*
 * Inflates item_station_detail_child_view into this row; setListener and setData have empty
 * bodies, so the row shows only the layout's own content.
 */
package com.bririvio.traffic.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.bririvio.traffic.R;

/**
 * 公交站台
 * 站台详情的子项控件
 */
public class ItemStationDetailChildView extends LinearLayout {
	private Context mContext;

	public ItemStationDetailChildView(Context context) {
		super(context);
		mContext = context;
		init();
		setListener();
	}

	private void init() {
		LayoutInflater.from(mContext).inflate(R.layout.item_station_detail_child_view, this);
	}

	private void setListener() {
	}

	/**
	 * The string passed in is ignored.
	 */
	public void setData(String bigCarStation) {
	}
}
