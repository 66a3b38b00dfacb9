/*
 * A list row for a nearby taxi showing its distance, a masked plate number, and a status word with
 * its colour. setData formats the distance the same way as the park row but adds the suffix "处".
 * It then masks the plate and passes the status to setDPre, which picks the prefix text.
 */
package com.bririvio.traffic.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bririvio.traffic.R;
import com.bririvio.traffic.bean.CarBean;

public class ItemTaxiView extends LinearLayout {
	/**
	 * These views are public, so callers can reach the inner text views directly.
	 */
	public View view;
	public TextView distance, name,distance_pre;
	private Context mContext;

	public ItemTaxiView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	private void init() {
		view = LayoutInflater.from(mContext).inflate(R.layout.item_taxi_view, this);
		distance = (TextView) view.findViewById(R.id.text_taix_distance);
		name = (TextView) view.findViewById(R.id.text_taix_carnum);
		distance_pre = (TextView) view.findViewById(R.id.distance_pre_text);
	}

	public void setData(CarBean carBean) {
		try{
			// 15000 gives "15.0", shown as "15.0km处"; 500 is shown as "500.0m处". Longer km strings
			// are cut to six characters.
			double d = Double.parseDouble(carBean.distance);
			if(d > 10000){
				String str = String.valueOf(d/1000);
				if(str.length() > 6){
					str = str.substring(0, 6);
				}
				distance.setText(str+"km处");
			}else{
				distance.setText(d+"m处");
			}
		}catch(NumberFormatException e){
			// 如果转换失败则显示原始值
			e.printStackTrace();
			this.distance.setText(carBean.distance);
		}catch(Exception e){
			e.printStackTrace();
		}
		// 车牌号倒数第二到第四位打码，并在前两位后加“-”
		if(carBean.name.length()>5){ //如果字符串的长度大于5才“*”
			try{
				String str = carBean.name;
				// The three characters just before the last one are replaced by "***", then "-" is
				// added after the first two. For example, "AB12345" becomes "AB1***5" and then
				// "AB-1***5". String.replace changes every occurrence of that substring, including
				// any earlier copy.
				String masked = str.replace(str.subSequence(str.length() - 4, str.length() - 1), "***");
				masked = masked.substring(0, 2)+"-"+masked.substring(2);
				name.setText(masked);
			}catch(Exception e){
				e.printStackTrace();
				name.setText(carBean.name);
			}
		}else{
			name.setText(carBean.name);
		}
		
		// 设置文字
		setDPre(this.distance_pre,carBean.status);
	}
	
	
	/**
	 * 设置车辆状态
	 * @param distance_pre
	 * @param status
	 */
	private void setDPre(TextView distance_pre, String status){
		// Only "1", "2" and "3" set a word and a colour; any other value, or null, leaves the
		// previous text and colour in place.
		if("1".equals(status)){
			distance_pre.setText("就在");
			distance_pre.setTextColor(getResources().getColor(R.color.color_distance_yellow));
		}
		if("2".equals(status)){
			distance_pre.setText("刚刚在");
			distance_pre.setTextColor(getResources().getColor(R.color.color_distance_orange));
		}
		if("3".equals(status)){
			distance_pre.setText("可能在");
			distance_pre.setTextColor(getResources().getColor(R.color.color_distance_red));
		}
	}
}
