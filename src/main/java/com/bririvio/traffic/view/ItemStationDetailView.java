/*
 * A station-detail list row that shows a bus line's name, the end points of its current direction,
 * and an arrow chosen by a pressed flag. setData fills the texts from the bean and then sets the
 * arrow background.
 */
package com.bririvio.traffic.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bririvio.traffic.R;
import com.bririvio.traffic.bean.BusLineBean;

/**
 * 公交站台
 * 显示线路名称与走向的列表项控件
 */
public class ItemStationDetailView extends LinearLayout {
	private TextView text_bus_name, text_bus_pathstation;
	private Context mContext;
	private ImageView list_arrow;

	public ItemStationDetailView(Context context) {
		super(context);
		mContext = context;
		init();
		setListener();
	}

	private void init() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_station_detail_view, this);
		text_bus_name = (TextView) view.findViewById(R.id.text_bus_name);
		text_bus_pathstation = (TextView) view.findViewById(R.id.text_bus_pathstation);
		list_arrow = (ImageView)view.findViewById(R.id.list_arrow);
	}

	private void setListener() {
	}

	public void setData(BusLineBean busLineBean,boolean pressed) {
		// A null bean skips both texts, so they keep their earlier content, but the arrow is still
		// updated.
		if(busLineBean!=null){
			// 取路线名称
			text_bus_name.setText(busLineBean.name);
			// 取路线走向
			if(busLineBean.direction.equals("0")){
				text_bus_pathstation.setText("( " + busLineBean.from + "-" + busLineBean.to + " )");
			}else{
				text_bus_pathstation.setText("( " + busLineBean.down_from + "-" + busLineBean.down_to + " )");
			}
		}
		if(pressed){
			list_arrow.setBackgroundResource(R.drawable.list_arrow_b);
		}else{
			list_arrow.setBackgroundResource(R.drawable.list_arrow_r);
		}
	}
}
