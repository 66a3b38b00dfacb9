/*
 * Adapter for a list of announcements: setData swaps in the caller's list and notifies observers,
 * and getView binds each entry to a new or recycled ItemAnnouncementView.
 */
package com.bririvio.traffic.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bririvio.traffic.bean.AnnouncementBean;
import com.bririvio.traffic.view.ItemAnnouncementView;

import java.util.ArrayList;

/**
 * Announcement list: title and content of each entry.
 */
public class AnnouncementAdapter extends BaseAdapter {

	Context mContext;

	private ArrayList<AnnouncementBean> list;

	public AnnouncementAdapter(Context context) {
		mContext = context;
		list = new ArrayList<AnnouncementBean>();
	}

	/**
	 * Keeps the given list object itself, so later changes to it show only after another notify.
	 */
	public void setData(ArrayList<AnnouncementBean> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so getView is never reached with it.
		return list == null ? 0 : list.size();
	}

	@Override
	public AnnouncementBean getItem(int position) {
		// No null check here, unlike getCount: after setData(null) this throws.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they change whenever setData replaces the list or entries
		// shift.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemAnnouncementView view;
		if (convertView == null) {
			view = new ItemAnnouncementView(mContext);
		} else {
			// The cast holds because this adapter creates only ItemAnnouncementView rows and
			// reports a single view type.
			view = (ItemAnnouncementView) convertView;
		}
		view.setData(list.get(position));
		return view;
	}

}
