/*
 * Binds one ItemBusListenerView per listener bean, and hands each row the adapter itself, a time
 * entry at the same index, the check mode and whether listening is allowed. setData replaces all
 * four values together and then redraws.
 */
package com.bririvio.traffic.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bririvio.traffic.bean.BusLineidStopidListenerBean;
import com.bririvio.traffic.bean.BusMutiListBean;
import com.bririvio.traffic.view.ItemBusListenerView;

import java.util.ArrayList;

public class BusListenerAdapter extends BaseAdapter {
	Activity mContext;
	private ArrayList<BusLineidStopidListenerBean> list;
	private ArrayList<BusMutiListBean> timeList;
	int mode;
	private boolean isCanListener=true;

	public BusListenerAdapter(Activity context) {
		mContext = context;
		list = new ArrayList<BusLineidStopidListenerBean>();
		timeList=new ArrayList<BusMutiListBean>();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public BusLineidStopidListenerBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * The lists are stored by reference, and they must stay paired by index, since getView reads
	 * both at the same position.
	 */
	public void setData(ArrayList<BusLineidStopidListenerBean> list,ArrayList<BusMutiListBean> timeList,int checkmode,boolean isCanListener){
		this.mode=checkmode;
		this.list=list;
		this.timeList=timeList;
		this.isCanListener=isCanListener;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemBusListenerView view;
		if (convertView == null) {
			view = new ItemBusListenerView(mContext);
		} else {
			view = (ItemBusListenerView) convertView;
		}
		
		// When timeList has any entries, it is read at the row's index, so it must hold at least
		// as many entries as list. An empty timeList sends null as the time entry for every row.
		if(timeList.size()>0){
			view.setData(this,list.get(position), timeList.get(position),mode,isCanListener);
		}else{
			view.setData(this,list.get(position), null,mode,isCanListener);
		}
		
		return view;
	}
}
