/*
 * Builds the bubble shown for a bus-stop marker by inflating a layout into itself and filling in
 * the route name and a fixed arrival line from a BusRouteBean.
 */
package com.lanbelia.overlay;

import android.app.Activity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bririvio.traffic.R;
import com.bririvio.traffic.bean.BusRouteBean;

/**
 * 公交站点标记气泡
 */
public class FlagOverlayView extends LinearLayout implements View.OnClickListener {

	private Activity context;
	private View view;
	private TextView pahtName;
	private TextView pathContent;
	private BusRouteBean bus;
	public FlagOverlayView(Activity context, AttributeSet set) {
		// This constructor neither stores the context nor inflates the layout, so the view starts
		// with no children.
		super(context, set);
	}

	public FlagOverlayView(Activity context) {
		super(context);
		this.context = context;
		init();
	}

	public FlagOverlayView(Activity context, BusRouteBean bus) {
		super(context);
		this.context = context;
		this.bus=bus;
		init();
	}


	private void init() {
		view = LayoutInflater.from(context).inflate(R.layout.pop_buspath_view, this);
		pahtName = (TextView) this.view.findViewById(R.id.buspath_name);
		pathContent = (TextView) this.view.findViewById(R.id.buspath_content);
		// 无线路信息时不填充文字
		if (bus == null) {
			return;
		}
		if (!TextUtils.isEmpty(bus.name)) {
			pahtName.setText(bus.name);
		}
		// The arrival line is also tied to the name check, so it is shown only when the name is
		// non-empty.
		if (!TextUtils.isEmpty(bus.name)) {
			pathContent.setText("下辆公交车5分钟后到达此站");
		}
	}

	@Override
	public void onClick(View v) {
	}

}
