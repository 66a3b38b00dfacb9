/*
 * Renders one step of a bus transfer plan from a layout with four alternative sections, type1 to
 * type4. setData stores the step, the full step list and its position, then picks a section by the
 * type string: "1" shows the start stop with a map button, "3" a coloured ride-and-exit text, "2"
 * changes no visibility, and any other value shows the end stop. For type "3", a click on the
 * whole view opens BusChangeDetailMapActivity with the stored model, list and position, and a flag
 * blocks a second launch for about two seconds.
 */
package com.bririvio.traffic.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bririvio.traffic.R;
import com.bririvio.traffic.activity.BusChangeDetailMapActivity;
import com.bririvio.traffic.bean.BusChangeBean;

import java.util.ArrayList;

/**
 * 自定义View，显示公交换成路线信息
 */
//CHECKSTYLE:OFF
public class ItemBusChangeDetailChildView extends LinearLayout {
//CHECKSTYLE:ON
	private LinearLayout type1, type2, type3, type4;
	BusChangeBean.Model model;
	private int pos;
	ArrayList<BusChangeBean.Model> list;
	private LinearLayout mapButton;
	private Context mContext;
	View view;
	private String type = "";
	/**
	 * Cleared when a type-3 click opens the map page and set back by a background thread about 2 s
	 * later.
	 */
	boolean flag = true;

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文
	 */
	public ItemBusChangeDetailChildView(Context context) {
		super(context);
		mContext = context;
		init();
		setListener();
	}

	private void init() {
		view = LayoutInflater.from(mContext).inflate(
				R.layout.item_bus_change_detail_child_type3, this);
		type1 = (LinearLayout) view.findViewById(R.id.type1);
		type2 = (LinearLayout) view.findViewById(R.id.type2);
		type3 = (LinearLayout) view.findViewById(R.id.type3);
		type4 = (LinearLayout) view.findViewById(R.id.type4);
		mapButton = (LinearLayout) view.findViewById(R.id.mapButton1);
		stopName1 = (MarqueeTextView) view.findViewById(R.id.stopName1);
		stopName2 = (TextView) view.findViewById(R.id.stopName2);
		stopName4 = (TextView) view.findViewById(R.id.stopName4);
		lineName3 = (TextView) view.findViewById(R.id.lineName3);
	}

	MarqueeTextView stopName1;
	private TextView stopName2;
	private TextView stopName3;
	private TextView lineName3;
	private TextView stopName4;

	private void setListener() {
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// model and type are only set by setData, so clicks before it, or on other types,
				// do nothing.
				if (model != null && type.equals("3")) {
					// Every type-3 click starts a new 2-second timer, even when flag is already
					// false, and each timer sets flag back to true when it ends.
					if (flag) {
						Intent in = new Intent(mContext,
								BusChangeDetailMapActivity.class);
						in.putExtra("Model", model);
						in.putExtra("list", list);
						in.putExtra("pos", pos);
						mContext.startActivity(in);
						flag = false;
					}
					// 2秒内防止重复打开地图页
					new Thread() {
						@Override
						public void run() {
							super.run();
							try {
								sleep(2000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							flag = true;
						}
					}.start();
				}
			}

		});
	}

	/**
	 * @param bean
	 *            实体类
	 * @param list
	 *            数据体
	 * @param type
	 *            控件类型
	 */
	public void setData(final BusChangeBean.Model bean,
			final ArrayList<BusChangeBean.Model> list, final String type,
			final int pos) {
		// Any exception, such as from a null type, bean or line name, is printed and swallowed;
		// fields assigned before it keep their new values.
		try {
			this.model = bean;
			this.pos = pos;
			this.list = list;
			this.type = type;

			if (type.equals("1")) {
				// 显示1
				stopName1.setText(bean.start);
				// The listener is replaced on each call and always passes position 0, not pos.
				mapButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						System.out.println("go------map--------");
						Intent in = new Intent(mContext,
								BusChangeDetailMapActivity.class);
						in.putExtra("Model", bean);
						in.putExtra("list", list);
						in.putExtra("pos", 0);
						mContext.startActivity(in);
					}
				});
				type1.setVisibility(View.VISIBLE);
				type2.setVisibility(View.GONE);
				type3.setVisibility(View.GONE);
				type4.setVisibility(View.GONE);
			} else if (type.equals("2")) {
				// 类型2不改变显示
			} else if (type.equals("3")) {
				// Text is "乘 " + line + " 到 " + end + "下车": with line "K1" (length 2) the first
				// span covers indices 1 up to 4, the space and "K1", and the end stop starts at 5
				// + 2 = 7, after " 到 ".
				StringBuffer sb = new StringBuffer();
				sb.append("乘 " + bean.linename + " 到 " + bean.end + "下车");
				SpannableString ss = new SpannableString(sb.toString());
				ss.setSpan(new ForegroundColorSpan(Color.rgb(253, 119, 30)), 1,
						2 + bean.linename.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ss.setSpan(new ForegroundColorSpan(Color.rgb(253, 119, 30)),
						5 + bean.linename.length(),
						5 + bean.linename.length() + bean.end.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				lineName3.setText(ss);

				// 显示3
				type1.setVisibility(View.GONE);
				type2.setVisibility(View.GONE);
				type3.setVisibility(View.VISIBLE);
				type4.setVisibility(View.GONE);
			} else {
				// 显示4
				stopName4.setText(bean.end);
				type1.setVisibility(View.GONE);
				type2.setVisibility(View.GONE);
				type3.setVisibility(View.GONE);
				type4.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
