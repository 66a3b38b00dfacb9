/*
 * Shows BusLineBean entries in ItemListenerStationView rows with backgrounds chosen by position,
 * and passes every row the same station name. setGroupData replaces both the list and the name,
 * while setData replaces only the list and keeps the last name.
 */
package com.bririvio.traffic.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bririvio.traffic.R;
import com.bririvio.traffic.bean.BusLineBean;
import com.bririvio.traffic.view.ItemListenerStationView;

import java.util.ArrayList;

public class ListenerStationAdapter extends BaseAdapter {
	Activity mContext;
	private ArrayList<BusLineBean> list = null;
	/**
	 * This changes only through setGroupData and is kept across setData calls.
	 */
	private String stationName = "";

	public ListenerStationAdapter(Activity context) {
		mContext = context;
		list = new ArrayList<BusLineBean>();
	}

	public void setGroupData(ArrayList<BusLineBean> list,String stationName) {
		this.list = list;
		this.stationName=stationName;
		notifyDataSetChanged();
	}

	public void setData(ArrayList<BusLineBean> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so getView is never asked for a row.
		return list == null?0 :list.size();
	}

	@Override
	public BusLineBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemListenerStationView view;
		if (convertView == null) {
			view = new ItemListenerStationView(mContext);
		} else {
			view = (ItemListenerStationView) convertView;
		}
		// For example, with three rows: 0 top, 1 middle, 2 bottom. Only a one-row list gets the
		// single background.
		if (getCount() == 1) {
			view.setBackgroundResource(R.drawable.list_middle_only_bg);
		} else {
			if (position == 0) {
				view.setBackgroundResource(R.drawable.list_up_bg);
			} else if (position == list.size() - 1) {
				view.setBackgroundResource(R.drawable.list_down_bg);
			} else {
				view.setBackgroundResource(R.drawable.list_middle_bg);
			}
		}

		view.setData(list.get(position), stationName);

		return view;
	}
}
