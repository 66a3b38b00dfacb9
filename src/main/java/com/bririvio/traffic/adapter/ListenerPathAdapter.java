/*
 * Shows BusRouteBean entries in ItemListenerPathView rows, giving each row a background by its
 * position in the list. Every row also receives the same BusLineBean, which is set together with
 * the list.
 */
package com.bririvio.traffic.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bririvio.traffic.R;
import com.bririvio.traffic.bean.BusLineBean;
import com.bririvio.traffic.bean.BusRouteBean;
import com.bririvio.traffic.view.ItemListenerPathView;

import java.util.ArrayList;

public class ListenerPathAdapter extends BaseAdapter {

	ArrayList<BusRouteBean> list;

	Activity mContext;

	BusLineBean busLineBean;

	public ListenerPathAdapter(Activity context) {
		mContext = context;
		list = new ArrayList<BusRouteBean>();
	}

	/**
	 * Swaps both the list and the shared line bean in one call and then redraws, so the rows never
	 * mix an old list with a new bean.
	 */
	public void setData(ArrayList<BusRouteBean> list, BusLineBean busLineBean) {
		this.list = list;
		this.busLineBean = busLineBean;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// There is no null check here, so setData must be given a non-null list.
		return list.size();
	}

	@Override
	public BusRouteBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemListenerPathView view;
		if (convertView == null) {
			view = new ItemListenerPathView(mContext);
		} else {
			view = (ItemListenerPathView) convertView;
		}
		// With two rows, row 0 is top and row 1 is bottom, and there is no middle row. Only a
		// one-row list gets the single background.
		if(getCount()==1){
			view.setBackgroundResource(R.drawable.list_middle_only_bg);
		}else{
			if (position == 0) {
				view.setBackgroundResource(R.drawable.list_up_bg);
			} else if (position == list.size() - 1) {
				view.setBackgroundResource(R.drawable.list_down_bg);
			} else {
				view.setBackgroundResource(R.drawable.list_middle_bg);
			}
		}
		view.setData(list.get(position), busLineBean);
		return view;
	}

}
