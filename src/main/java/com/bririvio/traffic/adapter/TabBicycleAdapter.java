/*
 * Lists bicycle stations: setData takes the caller's list as is and notifies observers, and each
 * row is an ItemBicycleView rebound to the bean at its position.
 */
package com.bririvio.traffic.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bririvio.traffic.bean.BicycleBean;
import com.bririvio.traffic.view.ItemBicycleView;

import java.util.ArrayList;

/**
 * Bicycle stations around the search centre, in the order of the map markers.
 */
public class TabBicycleAdapter extends BaseAdapter {

	Context mContext;

	private ArrayList<BicycleBean> list;

	public TabBicycleAdapter(Context context) {
		mContext = context;
		list = new ArrayList<BicycleBean>();
	}

	/**
	 * Keeps the given list object itself, so later changes to it show only after another notify.
	 */
	public void setData(ArrayList<BicycleBean> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so getView is never reached with it.
		return list == null ? 0 : list.size();
	}

	@Override
	public BicycleBean getItem(int position) {
		// Direct index into the held list; throws when the position is out of range or the list is
		// null.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the position; no bean field is used for it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemBicycleView view;
		if (convertView == null) {
			view = new ItemBicycleView(mContext);
		} else {
			// Recycling relies on there being a single row type, ItemBicycleView.
			view = (ItemBicycleView) convertView;
		}
		view.setData(list.get(position));
		return view;
	}

}
