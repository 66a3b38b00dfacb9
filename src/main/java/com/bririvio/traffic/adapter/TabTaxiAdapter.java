/*
 * Shows taxis: setData installs the caller's CarBean list and notifies observers, and each row is
 * an ItemTaxiView bound to the car at its position.
 */
package com.bririvio.traffic.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bririvio.traffic.bean.CarBean;
import com.bririvio.traffic.view.ItemTaxiView;

import java.util.ArrayList;

/**
 * Nearby taxis with status 1, 2 or 3, in the order of the map markers.
 */
public class TabTaxiAdapter extends BaseAdapter {

	Context mContext;

	private ArrayList<CarBean> list;

	public TabTaxiAdapter(Context context) {
		mContext = context;
		list = new ArrayList<CarBean>();
	}

	/**
	 * Keeps the given list object itself, so later changes to it show only after another notify.
	 */
	public void setData(ArrayList<CarBean> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so getView is never reached with it.
		return list == null ? 0 : list.size();
	}

	@Override
	public CarBean getItem(int position) {
		// Direct lookup in the held list; an index at or past getCount(), or a null list, throws.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemTaxiView view;
		if (convertView == null) {
			view = new ItemTaxiView(mContext);
		} else {
			// Every view this adapter returns is an ItemTaxiView, so recycled rows cast directly
			// and are rebound below.
			view = (ItemTaxiView) convertView;
		}
		view.setData(list.get(position));
		return view;
	}

}
