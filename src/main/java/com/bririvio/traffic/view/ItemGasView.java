/*
 * Fills a gas station row with its distance, name and address.
 */
package com.bririvio.traffic.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bririvio.traffic.R;
import com.bririvio.traffic.bean.GasBean;

/**
 * 加油站的listView的Itemview
 * 
 */
public class ItemGasView extends LinearLayout {

	private View view;
	private Context mContext;
	private TextView distance;
	private TextView name;
	private TextView address;

	public ItemGasView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	private void init() {
		view = LayoutInflater.from(mContext).inflate(R.layout.item_gas_view, this);
		distance = (TextView) view.findViewById(R.id.bicycle_distance);
		name = (TextView) view.findViewById(R.id.bicycle_name);
		address = (TextView) view.findViewById(R.id.bicycle_address);
	}

	public void setData(GasBean d) {

		try {
			// Above 10000 m the distance shows in kilometres cut to six characters, so 23456 gives
			// "23.456km". Otherwise it shows metres as a double, as in "850.0m".
			double dis = Double.parseDouble(d.distance);
			if (dis > 10000) {
				System.out.println("dis-----ee----" + dis);
				String disText = String.valueOf(dis / 1000.0);
				disText = disText.substring(0, Math.min(6, disText.length()));
				distance.setText(disText+"km");
			} else {
				distance.setText(String.valueOf(dis)+"m");
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
			distance.setText(d.distance);
		}catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Name and address are set after the try, so they update even when the distance fails.
		name.setText(d.name);
		address.setText(d.address);
	}
}
