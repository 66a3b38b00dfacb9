/*
 * Shows gas stations: setData takes the caller's list, and each GasBean is drawn into an
 * ItemGasView that is created once and reused as rows scroll.
 */
package com.bririvio.traffic.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bririvio.traffic.bean.GasBean;
import com.bririvio.traffic.view.ItemGasView;

import java.util.ArrayList;

/**
 * Gas stations around the search centre, in the order of the map markers.
 */
public class TabGasAdapter extends BaseAdapter {

	Context mContext;

	private ArrayList<GasBean> list;

	public TabGasAdapter(Context context) {
		mContext = context;
		list = new ArrayList<GasBean>();
	}

	/**
	 * Keeps the given list object itself, so later changes to it show only after another notify.
	 */
	public void setData(ArrayList<GasBean> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so getView is never reached with it.
		return list == null ? 0 : list.size();
	}

	@Override
	public GasBean getItem(int position) {
		// Looks up the same list object that setData received; a null list or a bad position
		// throws.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemGasView view;
		if (convertView == null) {
			view = new ItemGasView(mContext);
		} else {
			// Only ItemGasView rows exist in this adapter, so the cast holds.
			view = (ItemGasView) convertView;
		}
		// Binding on every call, reused views included, keeps a scrolled row from showing the
		// previous station.
		view.setData(list.get(position));
		return view;
	}

}
