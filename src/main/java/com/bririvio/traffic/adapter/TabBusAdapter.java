/*
 * Shows bus line rows: the adapter holds whatever list setData last received, reports its size,
 * and binds each BusLineBean to an ItemBusView.
 */
package com.bririvio.traffic.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bririvio.traffic.bean.BusLineBean;
import com.bririvio.traffic.view.ItemBusView;

import java.util.ArrayList;

/**
 * Bus line history rows (name and terminals). Positions index the list given to setData.
 */
public class TabBusAdapter extends BaseAdapter {

	Context mContext;

	private ArrayList<BusLineBean> list;

	public TabBusAdapter(Context context) {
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
		// Returns the element at that index of the caller's list; a null list or a bad index
		// throws.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position-based id, which is not stable across data updates.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemBusView view;
		if (convertView == null) {
			view = new ItemBusView(mContext);
		} else {
			// A convertView, when given, comes from this adapter and so is an ItemBusView; its
			// content is replaced by setData below.
			view = (ItemBusView) convertView;
		}
		view.setData(list.get(position));
		return view;
	}

}
