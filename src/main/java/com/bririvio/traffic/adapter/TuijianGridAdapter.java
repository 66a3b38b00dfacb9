/*
 * Binds each TuijianBeanInner item to one ItemTuijianView cell, using a list supplied through
 * setData.
 */
package com.bririvio.traffic.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bririvio.traffic.bean.TuijianBean;
import com.bririvio.traffic.view.ItemTuijianView;

import java.util.ArrayList;

public class TuijianGridAdapter extends BaseAdapter {

	Activity mContext;

	/**
	 * Starts null, so getCount reports zero until setData runs, and getView is not called before
	 * then.
	 */
	private ArrayList<TuijianBean.TuijianBeanInner> tuijianList;

	public TuijianGridAdapter(Activity context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		return tuijianList == null ? 0 : tuijianList.size();
	}

	@Override
	public TuijianBean.TuijianBeanInner getItem(int position) {
		return tuijianList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setData(ArrayList<TuijianBean.TuijianBeanInner> tuijianList) {
		this.tuijianList = tuijianList;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemTuijianView view;
		if (convertView == null) {
			view = new ItemTuijianView(mContext);
		} else {
			view = (ItemTuijianView) convertView;
		}
		// Recycled cells are re-bound with the item at the current position, so no earlier content
		// stays on screen.
		view.setData(tuijianList.get(position));
		return view;
	}

}
