/*
 * Supplies ad rows for a gallery-style view: each GuanggaoBean from the list given to setData is
 * bound to an ItemGuanggaoView, new or recycled.
 */
package com.bririvio.traffic.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bririvio.traffic.bean.GuanggaoBean;
import com.bririvio.traffic.view.ItemGuanggaoView;

import java.util.ArrayList;

/**
 * Ad gallery: one image per ad. getItem gives the ad whose url a tap opens.
 */
public class GuanggaoAdapter extends BaseAdapter {

	Context mContext;

	private ArrayList<GuanggaoBean> list;

	public GuanggaoAdapter(Context context) {
		mContext = context;
		list = new ArrayList<GuanggaoBean>();
	}

	/**
	 * Keeps the given list object itself, so later changes to it show only after another notify.
	 */
	public void setData(ArrayList<GuanggaoBean> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so getView is never reached with it.
		return list == null ? 0 : list.size();
	}

	@Override
	public GuanggaoBean getItem(int position) {
		// The index must be below getCount; a null list or a stale position throws here.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Because the id is the position, a tapped id maps straight back to getItem.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemGuanggaoView view;
		if (convertView == null) {
			view = new ItemGuanggaoView(mContext);
		} else {
			// Every row this adapter hands out is an ItemGuanggaoView, so recycled views cast
			// directly.
			view = (ItemGuanggaoView) convertView;
		}
		view.setData(list.get(position));
		return view;
	}

}
