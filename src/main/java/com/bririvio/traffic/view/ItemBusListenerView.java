/*
 * Renders one saved bus stop reminder as a list row and lets the user delete it. setData first
 * fills in missing route endpoints from the database, then sets the line, stop and direction text
 * and a status line built from the arrival data and whether the reminder can still run. In delete
 * mode, tapping the icon rotates it and reveals a confirm button. Confirming removes the record
 * from the database and from two static lists in TabBusActivity, then passes the refreshed lists
 * back to the adapter. setData must run before confirm is tapped, since the handler uses the bean
 * and adapter it stores.
 */
package com.bririvio.traffic.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanbelia.db.DBUtil;
import com.bririvio.traffic.R;
import com.bririvio.traffic.activity.TabBusActivity;
import com.bririvio.traffic.adapter.BusListenerAdapter;
import com.bririvio.traffic.bean.BusLineBean;
import com.bririvio.traffic.bean.BusLineidStopidListenerBean;
import com.bririvio.traffic.bean.BusMutiListBean;

import java.util.ArrayList;

/**
 * 公交显示-路线的view
 * 
 */
public class ItemBusListenerView extends LinearLayout {

	private ImageButton imageButton_del;
	private Button button_del;
	private TextView distance;
	private TextView distanceText;
	private TextView text_listener_pathnum;
	private TextView text_listener_station;
	private TextView text_listener_direction;

	/**
	 * Reminder shown in this row; its lsid identifies the record to delete.
	 */
	private BusLineidStopidListenerBean busLineidStopidListenerBean;

	private Context mContext;

	private ArrayList<BusLineBean> busLineList;

	/**
	 * Rotate the delete icon to -90 degrees and back about its centre over 250 ms. fillAfter keeps
	 * the final angle once the animation ends.
	 */
	private RotateAnimation mFlipAnimation;
	private RotateAnimation mReverseFlipAnimation;

	/**
	 * When false, the status line says the last departure time has passed instead of showing a
	 * stop count.
	 */
	private boolean isCanListener = true;

	/**
	 * 1 hides all delete controls; 2 shows the delete icon with the confirm button hidden.
	 */
	private int mode;
	
	private BusListenerAdapter adapter;

	public ItemBusListenerView(Context context) {
		super(context);
		this.mContext = context;

		mFlipAnimation = new RotateAnimation(0, -90, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mFlipAnimation.setInterpolator(new LinearInterpolator());
		mFlipAnimation.setDuration(250);
		mFlipAnimation.setFillAfter(true);

		mReverseFlipAnimation = new RotateAnimation(-90, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mReverseFlipAnimation.setInterpolator(new LinearInterpolator());
		mReverseFlipAnimation.setDuration(250);
		mReverseFlipAnimation.setFillAfter(true);

		init();
		setListener();
	}

	private void init() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_bus_listener_view, this);
		distance = (TextView) view.findViewById(R.id.text_taix_distance);
		distanceText = (TextView) view.findViewById(R.id.text_taix_distance_text);
		imageButton_del = (ImageButton) findViewById(R.id.fav_imageButton_del);
		button_del = (Button) findViewById(R.id.fav_button_del);

		text_listener_pathnum = (TextView) view.findViewById(R.id.text_listener_pathnum);
		text_listener_station = (TextView) view.findViewById(R.id.text_listener_station);
		text_listener_direction = (TextView) view.findViewById(R.id.text_listener_direction);
	}

	private void setListener() {
		imageButton_del.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (button_del.getVisibility() == View.VISIBLE) {
					imageButton_del.clearAnimation();
					imageButton_del.startAnimation(mReverseFlipAnimation);
					button_del.setVisibility(View.GONE);
				} else {
					imageButton_del.clearAnimation();
					imageButton_del.startAnimation(mFlipAnimation);
					button_del.setVisibility(View.VISIBLE);
				}
			}
		});

		button_del.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finds this reminder's position before the database reload, because the deleted
				// record is gone afterwards. If no lsid matches, index stays 0; with duplicates,
				// the last match wins.
				int index = 0;
				System.out.println("busLineidStopidListenerBean.lineid         " + busLineidStopidListenerBean.lsid);
				for (int i = 0; i < TabBusActivity.busLineidStopidListenerBeanList.size(); i++) {
					BusLineidStopidListenerBean b = TabBusActivity.busLineidStopidListenerBeanList.get(i);
					if (b.lsid.equals(busLineidStopidListenerBean.lsid)){
						index = i;
					}
				}
				
				try {
					DBUtil.delBusLineStopListener(mContext, busLineidStopidListenerBean.lsid);
					TabBusActivity.busLineidStopidListenerBeanList = DBUtil.getBusLineStopListener(mContext);
					// busLineidStopidBeanList is kept in step with the listener list by index, so
					// the entry at the same position is removed to keep them aligned.
					TabBusActivity.busLineidStopidBeanList.remove(index);
					adapter.setData(TabBusActivity.busLineidStopidListenerBeanList, TabBusActivity.busLineidStopidBeanList, mode,isCanListener);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void setData(BusListenerAdapter adapter,BusLineidStopidListenerBean bean, BusMutiListBean busLineidStopidBean, int mode, boolean isCanListener) {
		updateData(bean);
		this.mode = mode;
		this.busLineidStopidListenerBean = bean;
		this.isCanListener = isCanListener;
		this.adapter = adapter;
		
		// Any other mode leaves the delete controls as they were.
		if (mode == 1) {
			imageButton_del.clearAnimation();
			imageButton_del.setVisibility(View.GONE);
			button_del.setVisibility(View.GONE);
		} else if (mode == 2) {
			imageButton_del.clearAnimation();
			imageButton_del.setVisibility(View.VISIBLE);
			button_del.setVisibility(View.GONE);
		}

		text_listener_pathnum.setText(bean.line_name);
		text_listener_station.setText(" — " + bean.stop_name);
		text_listener_direction.setText(getData(bean.from, bean.down_from) + " --> " + getData(bean.to, bean.down_to));
		if (busLineidStopidBean != null) {
			System.out.println("busLineidStopidBean.stopnum------------" + busLineidStopidBean.stopnum);
			// An empty stop count is treated like missing arrival data and falls through to the
			// "暂无数据" placeholder while the reminder can still run.
			if (!busLineidStopidBean.stopnum.equals("")) {
				try {
					if (isCanListener) {
						// A count other than "0" or "1" shows as "N站". "0" or "1" means the next
						// bus is near this stop, so only that message appears.
						if (!busLineidStopidBean.stopnum.equals("1") && !busLineidStopidBean.stopnum.equals("0")) {
							distance.setText(busLineidStopidBean.stopnum + "站");
							distance.setVisibility(View.VISIBLE);
							distanceText.setText("下班车距离此站：");
						} else {
							distance.setVisibility(View.GONE);
							distanceText.setText("下辆车在本站附近");
						}
					} else {
						distance.setVisibility(View.GONE);
						distanceText.setText("已过末班车发车时间");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				if (isCanListener) {
					distance.setVisibility(View.VISIBLE);
					distanceText.setText("下班车距离此站：");
					distance.setText("暂无数据");
				} else {
					distance.setVisibility(View.GONE);
					distanceText.setText("已过末班车发车时间");
				}
			}
		} else {
			if (isCanListener) {
				distance.setVisibility(View.VISIBLE);
				distanceText.setText("下班车距离此站：");
				distance.setText("暂无数据");
			} else {
				distance.setVisibility(View.GONE);
				distanceText.setText("已过末班车发车时间");
			}
		}
	}

	/**
	 * Returns the endpoint for whichever direction is filled in. Both null gives the no-data
	 * placeholder, an empty up gives down, and an empty down gives up. When both are non-empty,
	 * the result is an empty string.
	 */
	private String getData(String up, String down) {
		String data = "";
		if (up == null && down == null) {
			data = "暂无数据";
		} else if (TextUtils.isEmpty(up)) {
			data = down;
		} else if (TextUtils.isEmpty(down)) {
			data = up;
		}

		return data;
	}

	/**
	 * Runs only when neither direction has a start stop. It copies the up endpoints from the line
	 * record when direction is "0" and the down ones otherwise, then saves the bean. It changes
	 * the caller's bean, which setData reads next.
	 */
	private void updateData(BusLineidStopidListenerBean bean) {

		if (TextUtils.isEmpty(bean.from) && TextUtils.isEmpty(bean.down_from)) {
			busLineList = DBUtil.getBusLineByLineid(mContext, bean.lineid);
			if (busLineList != null && busLineList.size() >= 1) {
				BusLineBean busLineBean = busLineList.get(0);

				if (bean.direction.equals("0")) {
					bean.from = busLineBean.from;
					bean.to = busLineBean.to;
				} else {
					bean.down_from = busLineBean.down_from;
					bean.down_to = busLineBean.down_to;
				}
				DBUtil.upDateBusLineStopListener(mContext, bean.lsid, bean);
			}
		}
	}
}
