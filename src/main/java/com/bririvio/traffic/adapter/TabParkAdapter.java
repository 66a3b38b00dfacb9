/*
 * Shows car parks: each ParkBean in the list last given to setData is bound to an ItemParkView,
 * which is reused when the list offers one back.
 */
package com.bririvio.traffic.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bririvio.traffic.bean.ParkBean;
import com.bririvio.traffic.view.ItemParkView;

import java.util.ArrayList;

/**
 * Car parks around the search centre, in the order of the map markers.
 */
public class TabParkAdapter extends BaseAdapter {

	Context mContext;

	private ArrayList<ParkBean> list;

	public TabParkAdapter(Context context) {
		mContext = context;
		list = new ArrayList<ParkBean>();
	}

	/**
	 * Keeps the given list object itself, so later changes to it show only after another notify.
	 */
	public void setData(ArrayList<ParkBean> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so getView is never reached with it.
		return list == null ? 0 : list.size();
	}

	@Override
	public ParkBean getItem(int position) {
		// Throws when the index is out of range or when setData received null.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id equals the position, so it is valid only for the current list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemParkView view;
		if (convertView == null) {
			view = new ItemParkView(mContext);
		} else {
			view = (ItemParkView) convertView;
		}
		// Binding happens for new and reused views alike, so a recycled row never keeps its old
		// park.
		view.setData(list.get(position));
		return view;
	}

}
