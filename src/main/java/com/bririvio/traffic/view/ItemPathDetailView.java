/*
 * A list row showing a stop name and an arrow; setData writes the BusRouteBean name and chooses
 * the arrow drawable from the pressed flag.
 */
package com.bririvio.traffic.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bririvio.traffic.R;
import com.bririvio.traffic.bean.BusRouteBean;

/**
 * 公交线路
 * 显示站点名称与箭头的列表项控件
 */
public class ItemPathDetailView extends LinearLayout {
	private TextView text_bus_pathstation;
	private Context mContext;
	private ImageView list_arrow;

	public ItemPathDetailView(Context context) {
		super(context);
		mContext = context;
		init();
		setListener();
	}

	private void init() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_path_detail_view, this);
		text_bus_pathstation = (TextView) view.findViewById(R.id.text_bus_pathstation);
		list_arrow = (ImageView)view.findViewById(R.id.list_arrow);
	}

	private void setListener() {
	}

	/**
	 * pressed selects list_arrow_b and otherwise list_arrow_r; both branches set the background,
	 * so every call replaces the previous arrow.
	 */
	public void setData(BusRouteBean busRouteBean,boolean pressed) {
		text_bus_pathstation.setText(busRouteBean.name);
		if(pressed){
			list_arrow.setBackgroundResource(R.drawable.list_arrow_b);
		}else{
			list_arrow.setBackgroundResource(R.drawable.list_arrow_r);
		}
	}
}
