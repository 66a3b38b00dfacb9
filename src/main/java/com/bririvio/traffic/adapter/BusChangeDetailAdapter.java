/*
 * Feeds an expandable list in which each group is one entry of busChangeBean.model, and every
 * group shows the same shared childList, because the child methods ignore groupPosition. Group
 * rows get a single, top, middle or bottom background by position. One group, chosen by the caller
 * through setPressPosition, is drawn pressed, but only while the child list has entries. Child
 * rows wrap the model list in a start row and an end row, and each child row is tagged with a type
 * string that goes to the child view.
 */
package com.bririvio.traffic.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.bririvio.traffic.R;
import com.bririvio.traffic.bean.BusChangeBean;
import com.bririvio.traffic.view.ItemBusChangeDetailChildView;
import com.bririvio.traffic.view.ItemBusChangeDetailView;

import java.util.ArrayList;

public class BusChangeDetailAdapter extends BaseExpandableListAdapter {

	private Context mContext;
	BusChangeBean busChangeBean = null;
	ArrayList<BusChangeBean.Model> childList;
	/**
	 * The starting value of 1000 matches no group in lists of up to 1000 groups, so no group looks
	 * pressed until setPressPosition is called.
	 */
	private int pressPosition = 1000;

	public BusChangeDetailAdapter(Context conext) {
		mContext = conext;
		childList = new ArrayList<BusChangeBean.Model>();
	}

	public void setGroupData(BusChangeBean bean) {
		this.busChangeBean = bean;
		notifyDataSetChanged();
	}

	public void setChildData(ArrayList<BusChangeBean.Model> list) {
		childList = list;
		notifyDataSetChanged();
	}

	/**
	 * This does not call notifyDataSetChanged, so the new pressed look appears only after the list
	 * next redraws or a data setter notifies.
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
	public BusChangeBean.Model getChild(int groupPosition, int childPosition) {
		// Reads the shared list by raw child position and ignores groupPosition.
		return childList.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		ItemBusChangeDetailChildView view;
		if (convertView == null) {
			view = new ItemBusChangeDetailChildView(mContext);
		} else {
			view = (ItemBusChangeDetailChildView) convertView;
		}

		// The child list is framed by an extra start row and an extra end row
		if (childPosition == 0) {
			// The start row reads the first model and is tagged "1".
			view.setData(childList.get(childPosition), childList, "1", childPosition);
		} else if (childPosition == childList.size() + 2 - 1) {
			// The end row sits at position size + 1 and reads the last model. For example, with 3
			// models, positions run 0 to 4, and position 4 reads model 2 tagged "4".
			view.setData(childList.get(childList.size() - 1), childList, "4", childPosition);
		} else {
			System.out.println("childPosition--------" + childPosition + "----" + childList.size());
			// Middle rows shift back by one. With 3 models, positions 1, 2 and 3 read models 0, 1
			// and 2 tagged "3", so model 0 feeds both row 0 and row 1.
			view.setData(childList.get(childPosition - 1), childList, "3", childPosition);
		}
		return view;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The two frame rows read the first and last entries, so they are counted only while the
		// list holds at least one model.
		return childList == null || childList.isEmpty() ? 0 : childList.size() + 2;
	}

	@Override
	public ArrayList<BusChangeBean.Model> getGroup(int groupPosition) {
		// Each entry of busChangeBean.model is itself a list of models, and that list is what a
		// group holds.
		return busChangeBean.model.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		// This is zero while no bean is set or its model list is null, so no group view reads the
		// bean before setGroupData.
		return busChangeBean == null || busChangeBean.model == null ? 0 : busChangeBean.model.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		ItemBusChangeDetailView view;
		if (convertView == null) {
			view = new ItemBusChangeDetailView(mContext);
		} else {
			view = (ItemBusChangeDetailView) convertView;
		}
		// A lone group gets the single background; otherwise the first is top, the last is bottom
		// and the rest are middle. For example, with three groups: 0 top, 1 middle, 2 bottom.
		if (getGroupCount() == 1) {
			view.setBackgroundResource(R.drawable.list_middle_only_bg);
		} else if (groupPosition == 0) {
			view.setBackgroundResource(R.drawable.list_up_bg);
		} else if (groupPosition == busChangeBean.model.size() - 1) {
			view.setBackgroundResource(R.drawable.list_down_bg);
		} else {
			view.setBackgroundResource(R.drawable.list_middle_bg);
		}

		// A group looks pressed only when it is the press position and has children; the count is
		// zero while childList is null or empty.
		if (getChildrenCount(groupPosition) != 0 && getPressPosition() == groupPosition) {
			view.setData(busChangeBean.model.get(groupPosition), groupPosition, true);
		} else {
			view.setData(busChangeBean.model.get(groupPosition), groupPosition, false);
		}

		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

}
