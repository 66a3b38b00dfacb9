/*
 * Drives an expandable list of BusLineBean groups drawn by ItemStationDetailView, and every group
 * shows the same shared childList of BusLineidStopidBean rows. Groups and children each take a
 * single, top, middle or bottom background by their position. The group at pressPosition is drawn
 * pressed only while the child list has entries. getChild returns null, getGroup returns the
 * position itself, and every child id is 0.
 */
package com.bririvio.traffic.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.bririvio.traffic.R;
import com.bririvio.traffic.bean.BusLineBean;
import com.bririvio.traffic.bean.BusLineidStopidBean;
import com.bririvio.traffic.view.ItemPathDetailChildView;
import com.bririvio.traffic.view.ItemStationDetailView;

import java.util.ArrayList;

public class StationDetailExAdapter extends BaseExpandableListAdapter {
	private ArrayList<BusLineBean> list = null;
	private ArrayList<BusLineidStopidBean> childList;
	private Context mContext;
	/**
	 * This defaults to 0, so group 0 appears pressed once children exist, before any
	 * setPressPosition call.
	 */
	private int pressPosition;

	public StationDetailExAdapter(Context conext) {
		mContext = conext;
		list = new ArrayList<BusLineBean>();
		childList = new ArrayList<BusLineidStopidBean>();
	}

	public void setGroupData(ArrayList<BusLineBean> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public void setChildData(ArrayList<BusLineidStopidBean> list) {
		this.childList = list;
		notifyDataSetChanged();
	}

	/**
	 * Does not notify; the change shows on the next redraw.
	 */
	public void setPressPosition(int position) {
		this.pressPosition = position;
	}

	private int getPressPosition() {
		return pressPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Every child reports id 0.
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		ItemPathDetailChildView view;
		if (convertView == null) {
			view = new ItemPathDetailChildView(mContext);
		} else {
			view = (ItemPathDetailChildView) convertView;
		}
		// Uses the shared child count. For example, with 2 children, child 0 is top and child 1 is
		// bottom.
		if (getChildrenCount(groupPosition) == 1) {
			view.setBackgroundResource(R.drawable.list_middle_only_bg);
		} else if (childPosition == 0) {
			view.setBackgroundResource(R.drawable.list_up_bg);
		} else if (childPosition == getChildrenCount(groupPosition) - 1) {
			view.setBackgroundResource(R.drawable.list_down_bg);
		} else {
			view.setBackgroundResource(R.drawable.list_middle_bg);
		}

		view.setData(childList.get(childPosition));
		return view;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Every group reports this same count, whatever groupPosition is.
		return childList == null ? 0 : childList.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		// Returns the position, autoboxed to Integer, and not the bean at that position.
		return groupPosition;
	}

	@Override
	public int getGroupCount() {
		// setGroupData must be given a non-null list, since this has no null check.
		return list.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		ItemStationDetailView view;
		if (convertView == null) {
			view = new ItemStationDetailView(mContext);
		} else {
			view = (ItemStationDetailView) convertView;
		}

		if (getGroupCount() == 1) {
			view.setBackgroundResource(R.drawable.list_middle_only_bg);
		} else if (groupPosition == 0) {
			view.setBackgroundResource(R.drawable.list_up_bg);
		} else if (groupPosition == list.size() - 1) {
			view.setBackgroundResource(R.drawable.list_down_bg);
		} else {
			view.setBackgroundResource(R.drawable.list_middle_bg);
		}

		// A group is drawn pressed only when it matches the press position and the shared child
		// list is non-empty.
		if (getChildrenCount(groupPosition) != 0 && getPressPosition() == groupPosition) {
			view.setData(list.get(groupPosition), true);
		} else {
			view.setData(list.get(groupPosition), false);
		}

		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

}
