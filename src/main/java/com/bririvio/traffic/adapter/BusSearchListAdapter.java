/*
 * Feeds the bus line search dropdown: whatever list the caller last passed to setData is shown,
 * one ItemBusSearchView per line, and recycled rows are rebound through setData.
 */
package com.bririvio.traffic.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bririvio.traffic.bean.BusLineBean;
import com.bririvio.traffic.view.ItemBusSearchView;

import java.util.ArrayList;

/**
 * Dropdown of bus lines matching the typed text.
 */
public class BusSearchListAdapter extends BaseAdapter {

	Context mContext;

	private ArrayList<BusLineBean> list;

	public BusSearchListAdapter(Context context) {
		mContext = context;
		list = new ArrayList<BusLineBean>();
	}

	/**
	 * Keeps the given list object itself, so later changes to it show only after another notify.
	 */
	public void setData(ArrayList<BusLineBean> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so getView is never reached with it.
		return list == null ? 0 : list.size();
	}

	@Override
	public BusLineBean getItem(int position) {
		// Throws for a position outside the current list and when the list is null; getCount keeps
		// the framework's own calls within range.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across data changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemBusSearchView view;
		if (convertView == null) {
			view = new ItemBusSearchView(mContext);
		} else {
			// Recycled rows are always ItemBusSearchView, the only row type built here.
			view = (ItemBusSearchView) convertView;
		}
		view.setData(list.get(position));
		return view;
	}

}
