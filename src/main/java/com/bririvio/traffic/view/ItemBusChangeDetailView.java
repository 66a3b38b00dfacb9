/*
 * Shows one bus transfer plan as a list row. setData joins each leg's line name, looked up in the
 * database, with a green arrow between names, sums the legs' distances into a metre or kilometre
 * label, numbers the row, and expands or collapses the detail area.
 */
package com.bririvio.traffic.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanbelia.db.DBUtil;
import com.bririvio.traffic.R;
import com.bririvio.traffic.bean.BusChangeBean;

import java.util.ArrayList;

/**
 * 公交换乘详情-listitem
 * 
 */
public class ItemBusChangeDetailView extends LinearLayout {

	private Context mContext;
	private TextView text_bus_pathstation;
	private TextView distance;
	private TextView time;
	private TextView number;
	private ImageView list_arrow;
	private LinearLayout distanceLinear;

	/**
	 * Arrow drawn between line names. The constructor sets its bounds from its intrinsic size,
	 * which an ImageSpan needs in order to draw it.
	 */
	Drawable drawable = getResources().getDrawable(R.drawable.green_jiantou);

	public ItemBusChangeDetailView(Context context) {
		super(context);
		this.mContext = context;
		init();
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		setListener();
	}

	private void init() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_bus_change_detail_view, this);
		text_bus_pathstation = (TextView) view.findViewById(R.id.text_bus_pathstation);
		distance = (TextView) view.findViewById(R.id.distance);
		time = (TextView) view.findViewById(R.id.time);
		number = (TextView) view.findViewById(R.id.number);
		list_arrow = (ImageView) view.findViewById(R.id.list_arrow);
		distanceLinear = (LinearLayout) view.findViewById(R.id.distanceLinear);
	}

	private void setListener() {
	}

	public void setData(ArrayList<BusChangeBean.Model> bean, int position, boolean flag) {

		StringBuffer sb = new StringBuffer();
		ArrayList<Integer> intList = new ArrayList<Integer>();
		// Every leg except the last is followed by three spaces. A leg whose lookup throws is
		// skipped with no separator, so its name is simply left out.
		for (int i = 0; i < bean.size(); i++) {

			try {
				if (bean.size() == 1) {
					sb.append(DBUtil.getBusLineByLineid(mContext, bean.get(i).lineid).get(0).name.replace("公交", ""));
				} else if (i == bean.size() - 1) {
					sb.append(DBUtil.getBusLineByLineid(mContext, bean.get(i).lineid).get(0).name.replace("公交", ""));
				} else {
					sb.append(DBUtil.getBusLineByLineid(mContext, bean.get(i).lineid).get(0).name.replace("公交", "") + "   ");
					// remember where each separator ends so an arrow can be drawn there
					intList.add(sb.length());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		SpannableString ss = new SpannableString(sb.toString());
		for (int i = 0; i < intList.size(); i++) {
			ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
			// The three spaces end at the recorded offset. For "12   " the offset is 5, so the
			// middle space at 3..4 becomes the arrow and the outer two stay as padding.
			ss.setSpan(" ", intList.get(i) - 3, intList.get(i) - 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			ss.setSpan(span, intList.get(i) - 2, intList.get(i) - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			ss.setSpan(" ", intList.get(i) - 1, intList.get(i), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		}

		text_bus_pathstation.setText(ss);

		double dis = 0;
		// Sums leg distances in metres. If one fails to parse, the loop stops and the sum keeps
		// only the earlier legs.
		try {
			for (int i = 0; i < bean.size(); i++) {
				dis += Double.parseDouble(bean.get(i).distance);
			}
		} catch (Exception e) {
		}

		// Above 1000 m the value is cut, not rounded, to one decimal: 2345 gives "2.345", kept as
		// "2.3公里". At 1000 m or less, 800 shows as "800.0米".
		if (dis > 1000) {
			if (String.valueOf(dis / 1000.0).indexOf(".") != -1) {
				distance.setText(String.valueOf(dis / 1000.0).substring(0, String.valueOf(dis / 1000.0).indexOf(".") + 2) + "公里");
			} else {
				distance.setText(String.valueOf(dis / 1000.0) + "公里");
			}
		} else {
			distance.setText(String.valueOf(dis) + "米");
		}

		// position is zero-based, so numbering starts at 1.
		number.setText(position + 1 + "");

		// true marks the row as expanded, with an up arrow and the distance area shown; false
		// collapses it.
		if (flag) {
			list_arrow.setBackgroundResource(R.drawable.up_jiantou);
			distanceLinear.setVisibility(View.VISIBLE);
		} else {
			list_arrow.setBackgroundResource(R.drawable.down_jiantou);
			distanceLinear.setVisibility(View.GONE);
		}

	}

}
