/*
 * A list row at a bus station that shows one line's name and the end points of its direction, and
 * lets the user turn an arrival listener for that line at this station on or off. setData looks up
 * the station's stopid from its name, the line's direction and lineid, and builds the key as
 * lineid plus stopid. It fills the texts from the line's stored record and shows listenerOK when a
 * stored listener has that key. The click handlers add or delete the record only once setData has
 * supplied busLineBean; before that they just swap the two controls. The stored record takes its
 * line name from text_bus_name, so it holds whatever setData displayed.
 */
package com.bririvio.traffic.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanbelia.db.DBUtil;
import com.lanbelia.utils.Log;
import com.bririvio.traffic.R;
import com.bririvio.traffic.bean.BusLineBean;
import com.bririvio.traffic.bean.BusLineidStopidListenerBean;

import java.util.ArrayList;

/**
 * 公交站台
 * 收听通知的站台控件
 */
public class ItemListenerStationView extends LinearLayout {
	private TextView text_bus_name, text_bus_pathstation;
	private Context mContext;
	private Button listenerOK, listenerNo;
	private RelativeLayout listenerNoLinear;
	private BusLineBean busLineBean;
	/**
	 * All three are set by setData; stopid becomes "-1" when the station lookup fails, and lsid is
	 * lineid followed by stopid.
	 */
	private String stationName = "", stopid = "", lsid = "";
	private ArrayList<BusLineidStopidListenerBean> busLineidStopidListenerBeanList = null;

	public ItemListenerStationView(Context context) {
		super(context);
		mContext = context;
		init();
		setListener();
	}

	private void init() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_listener_station_view, this);
		listenerOK = (Button) findViewById(R.id.button_listener_ok);
		listenerNo = (Button) findViewById(R.id.button_listener_no);
		listenerNoLinear = (RelativeLayout) view.findViewById(R.id.button_listener_no_linear);
		text_bus_name = (TextView) view.findViewById(R.id.text_bus_name);
		text_bus_pathstation = (TextView) view.findViewById(R.id.text_bus_pathstation);
	}

	private void setListener() {
		listenerOK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listenerOK.setVisibility(GONE);
				listenerNoLinear.setVisibility(VISIBLE);
				// With no line bound there is no key to delete, so only the visible state changes.
				if (busLineBean != null) {
					DBUtil.delBusLineStopListener(mContext, lsid);
				}
			}
		});
		listenerNo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listenerNoLinear.setVisibility(GONE);
				listenerOK.setVisibility(VISIBLE);
				if (busLineBean != null) {
					BusLineidStopidListenerBean bean = new BusLineidStopidListenerBean();
					// Same key as lsid in setData; line_name is read from the displayed text,
					// which stays empty if setData found no line record.
					bean.lsid = busLineBean.lineid + stopid;
					bean.lineid = busLineBean.lineid;
					bean.stopid = stopid;
					bean.direction = busLineBean.direction;
					bean.line_name = text_bus_name.getText().toString();
					bean.stop_name = stationName;
					bean.down_from = busLineBean.down_from;
					bean.down_to = busLineBean.down_to;
					bean.from = busLineBean.from;
					bean.to = busLineBean.to;
					Log.i("hehehe", "bean.to="+bean.to);
					Log.i("hehehe", "bean.from"+bean.from);
					Log.i("hehehe", "bean.down_from="+bean.down_from);
					Log.i("hehehe", "down_to="+bean.down_to);
					DBUtil.addBusLineStopListener(mContext, bean);
				}
			}
		});
		
		// The container around listenerNo repeats the subscribe handler, so taps on it also store
		// the listener.
		listenerNoLinear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listenerNoLinear.setVisibility(GONE);
				listenerOK.setVisibility(VISIBLE);
				if (busLineBean != null) {
					BusLineidStopidListenerBean bean = new BusLineidStopidListenerBean();
					bean.lsid = busLineBean.lineid + stopid;
					bean.lineid = busLineBean.lineid;
					bean.stopid = stopid;
					bean.direction = busLineBean.direction;
					bean.line_name = text_bus_name.getText().toString();
					bean.stop_name = stationName;
					bean.down_from = busLineBean.down_from;
					bean.down_to = busLineBean.down_to;
					bean.from = busLineBean.from;
					bean.to = busLineBean.to;
					Log.i("hehehe", "bean.to="+bean.to);
					Log.i("hehehe", "bean.from"+bean.from);
					Log.i("hehehe", "bean.down_from="+bean.down_from);
					Log.i("hehehe", "down_to="+bean.down_to);
					DBUtil.addBusLineStopListener(mContext, bean);
				}
			}
		});
	}

	public void setData(BusLineBean busLineBean, String stationName) {
		this.busLineBean = busLineBean;
		this.stationName = stationName;
		// get(0) throws on an empty result, and the catch then sets stopid to "-1" so the key is
		// still built, e.g. lineid "12" gives "12-1".
		try{
			// 取stopid
			stopid = DBUtil.getBusRouteByNameAndDirection(mContext, stationName, busLineBean.direction, busLineBean.lineid).get(0).stopid;
		}catch(Exception e){
			stopid = "-1";
			e.printStackTrace();
		}
		lsid = busLineBean.lineid + stopid;
		// 取路线名称
		ArrayList<BusLineBean> busline = DBUtil.getBusLineByLineid(mContext, busLineBean.lineid);
		// When the line has no stored record, both texts keep their previous content.
		if (busline.size() > 0) {
			text_bus_name.setText(busline.get(0).name);
			// 取路线走向
			if(busLineBean.direction.equals("0")){
				text_bus_pathstation.setText("( " + busline.get(0).from + "-" + busline.get(0).to + " )");
			}else{
				text_bus_pathstation.setText("( " + busline.get(0).down_from + "-" + busline.get(0).down_to + " )");
			}
		}
		// Starts from the not-listening state and flips both controls at the first stored record
		// whose lsid equals lineid plus stopid.
		listenerOK.setVisibility(GONE);
		listenerNoLinear.setVisibility(VISIBLE);
		busLineidStopidListenerBeanList = DBUtil.getBusLineStopListener(mContext);
		for (int i = 0; i < busLineidStopidListenerBeanList.size(); i++) {
			if (busLineidStopidListenerBeanList.get(i).lsid.equals(busLineBean.lineid+stopid)) {
				listenerOK.setVisibility(VISIBLE);
				listenerNoLinear.setVisibility(GONE);
				break;
			}
		}
	}
}
