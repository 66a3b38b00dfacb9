/*
 * Shows transfer station rows: setData installs the caller's list and notifies observers, and
 * getView binds each BusLineStationBean to an ItemBusStationChangeView.
 */
package com.bririvio.traffic.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bririvio.traffic.bean.BusLineStationBean;
import com.bririvio.traffic.view.ItemBusStationChangeView;

import java.util.ArrayList;

/**
 * Transfer history rows: station names only.
 */
public class TabBusStationChangeAdapter extends BaseAdapter {

	Context mContext;

	private ArrayList<BusLineStationBean> list;

	public TabBusStationChangeAdapter(Context context) {
		mContext = context;
		list = new ArrayList<BusLineStationBean>();
	}

	/**
	 * Keeps the given list object itself, so later changes to it show only after another notify.
	 */
	public void setData(ArrayList<BusLineStationBean> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so getView is never reached with it.
		return list == null ? 0 : list.size();
	}

	@Override
	public BusLineStationBean getItem(int position) {
		// No bounds or null handling: out-of-range positions or a null list throw, while getCount
		// keeps list-driven calls valid.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so the same station gets a new id when the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemBusStationChangeView view;
		if (convertView == null) {
			view = new ItemBusStationChangeView(mContext);
		} else {
			// Recycled rows are always ItemBusStationChangeView, the only type built here; a new
			// row is made only when none is offered.
			view = (ItemBusStationChangeView) convertView;
		}
		view.setData(list.get(position));
		return view;
	}

}
