/*
 * A list row for a park entry: setData formats the distance string and fills the distance, name
 * and address texts.
 */
package com.bririvio.traffic.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bririvio.traffic.R;
import com.bririvio.traffic.bean.ParkBean;

public class ItemParkView extends LinearLayout {
	private View view;
	private TextView distance, name, address;
	private Context mContext;

	public ItemParkView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	private void init() {
		view = LayoutInflater.from(mContext).inflate(R.layout.item_park_view,	this);
		
		distance = (TextView) view.findViewById(R.id.bicycle_distance);
		name = (TextView) view.findViewById(R.id.bicycle_name);
		address = (TextView) view.findViewById(R.id.bicycle_address);
	}

	public void setData(ParkBean parkBean) {
		try {
			// Values above 10000 are shown in km, cut to six characters: "12345.6" gives
			// "12.3456", which is cut to "12.345km". Smaller values show the parsed double with
			// "m", so "850" reads "850.0m".
			double d = Double.parseDouble(parkBean.distance);
			if (d > 10000) {
				String str = String.valueOf(d / 1000);
				if (str.length() > 6) {
					str = str.substring(0, 6);
				}
				this.distance.setText(str + "km");
			} else {
				this.distance.setText(d + "m");
			}
		} catch (NumberFormatException e) {
			// 如果转换失败则显示原始值
			e.printStackTrace();
			this.distance.setText(parkBean.distance);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		name.setText(parkBean.name);
		address.setText(parkBean.address);
	}
}
