/*
 * A list row for one stop on a bus line that shows the stop name and lets the user turn an arrival
 * listener for that stop on or off. The constructor inflates the layout and wires the click
 * handlers. setData must then run before any click, because the handlers read busRouteBean and
 * busLineBean. setData loads the stored listener records through DBUtil and shows listenerOK when
 * one of them has this stop's key; otherwise it shows listenerNoLinear. Clicking listenerOK
 * deletes the record, and clicking listenerNo or its container builds a new record from both beans
 * and stores it.
 */
package com.bririvio.traffic.view;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanbelia.db.DBUtil;
import com.bririvio.traffic.R;
import com.bririvio.traffic.bean.BusLineBean;
import com.bririvio.traffic.bean.BusLineidStopidListenerBean;
import com.bririvio.traffic.bean.BusRouteBean;

import java.util.ArrayList;

/**
 * 公交线
 * 线路站点的开与关通知控件
 */
public class ItemListenerPathView extends LinearLayout {
	private TextView text_bus_pathstation;
	private Context mContext;
	private Button listenerOK, listenerNo;
	private RelativeLayout listenerNoLinear;
	private BusRouteBean busRouteBean;
	private BusLineBean busLineBean;
	/**
	 * Key of this stop's listener record, set by setData: lineid followed by stopid as plain text,
	 * so lineid "12" and stopid "305" give "12305".
	 */
	private String lsid = "";
	/**
	 * Snapshot of the stored listener records, reloaded on each setData call and used there only
	 * to find a match.
	 */
	private ArrayList<BusLineidStopidListenerBean> busLineidStopidListenerBeanList = null;

	public ItemListenerPathView(Context context) {
		super(context);
		mContext = context;
		init();
		setListener();
	}

	private void init() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_listener_path_view, this);
		listenerOK = (Button) view.findViewById(R.id.button_listener_ok);
		listenerNo = (Button) view.findViewById(R.id.button_listener_no);
		listenerNoLinear = (RelativeLayout) view.findViewById(R.id.button_listener_no_linear);
		text_bus_pathstation = (TextView) view.findViewById(R.id.text_bus_pathstation);
	}

	private void setListener() {
		listenerOK.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// listenerOK is visible only while a listener is stored for this stop, so a click
				// turns it off by swapping the controls and deleting the record under lsid.
				listenerOK.setVisibility(GONE);
				listenerNoLinear.setVisibility(VISIBLE);
				DBUtil.delBusLineStopListener(mContext, lsid);
				System.out.println("del--lsid+    " + lsid);
			}
		});
		
		listenerNo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listenerNoLinear.setVisibility(GONE);
				listenerOK.setVisibility(VISIBLE);
				BusLineidStopidListenerBean bean = new BusLineidStopidListenerBean();
				// The key is built the same way as lsid in setData, so the next setData for this
				// stop finds the record and shows listenerOK.
				bean.lsid = busRouteBean.lineid + busRouteBean.stopid;
				bean.lineid = busRouteBean.lineid;
				bean.stopid = busRouteBean.stopid;
				bean.direction = busLineBean.direction;
				bean.line_name = busLineBean.name;
				bean.stop_name = busRouteBean.name;
				bean.down_from = busLineBean.down_from;
				bean.down_to = busLineBean.down_to;
				bean.from = busLineBean.from;
				bean.to = busLineBean.to;
				Log.i("hehehe", "bean.to="+bean.to);
				Log.i("hehehe", "bean.from"+bean.from);
				Log.i("hehehe", "bean.down_from="+bean.down_from);
				Log.i("hehehe", "down_to="+bean.down_to);
				DBUtil.addBusLineStopListener(mContext, bean);
				System.out.println("del--lsid+    " + lsid);
			}
		});
		
		// The container around listenerNo repeats the subscribe handler, so a tap anywhere on it
		// also stores the listener.
		listenerNoLinear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listenerNoLinear.setVisibility(GONE);
				listenerOK.setVisibility(VISIBLE);
				BusLineidStopidListenerBean bean = new BusLineidStopidListenerBean();
				bean.lsid = busRouteBean.lineid + busRouteBean.stopid;
				bean.lineid = busRouteBean.lineid;
				bean.stopid = busRouteBean.stopid;
				bean.direction = busLineBean.direction;
				bean.line_name = busLineBean.name;
				bean.stop_name = busRouteBean.name;
				bean.down_from = busLineBean.down_from;
				bean.down_to = busLineBean.down_to;
				bean.from = busLineBean.from;
				bean.to = busLineBean.to;
				Log.i("hehehe", "bean.to="+bean.to);
				Log.i("hehehe", "bean.from"+bean.from);
				Log.i("hehehe", "bean.down_from="+bean.down_from);
				Log.i("hehehe", "down_to="+bean.down_to);
				DBUtil.addBusLineStopListener(mContext, bean);
				System.out.println("del--lsid+    " + lsid);
			}
		});
	}

	/**
	 * Binds the row to one stop of one line and sets the controls to match the stored listeners.
	 */
	public void setData(BusRouteBean busRouteBean, BusLineBean busLineBean) {
		this.busRouteBean = busRouteBean;
		this.busLineBean = busLineBean;
		text_bus_pathstation.setText(busRouteBean.name);
		lsid = busRouteBean.lineid + busRouteBean.stopid;
		busLineidStopidListenerBeanList = DBUtil.getBusLineStopListener(mContext);
		// Starts from the not-listening state and flips both controls only when a stored record
		// has this key; break stops at the first match, so duplicate records change nothing.
		listenerOK.setVisibility(GONE);
		listenerNoLinear.setVisibility(VISIBLE);
		for (int i = 0; i < busLineidStopidListenerBeanList.size(); i++) {
			if (busLineidStopidListenerBeanList.get(i).lsid.equals(lsid)) {
				System.out.println("id----------" + busLineidStopidListenerBeanList.get(i).lsid + "----------" + lsid + "            " + busRouteBean.name + "======" + busLineidStopidListenerBeanList.get(i).stop_name);
				listenerOK.setVisibility(VISIBLE);
				listenerNoLinear.setVisibility(GONE);
				break;
			}
		}
	}
}
