package com.bririvio.traffic.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bririvio.traffic.R;
import com.bririvio.traffic.bean.AnnouncementBean;

/**
 * 公告列表的Itemview
 */
public class ItemAnnouncementView extends LinearLayout {

	private View view;
	private Context mContext;
	private TextView title;
	private TextView content;

	public ItemAnnouncementView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	private void init() {
		view = LayoutInflater.from(mContext).inflate(R.layout.item_announcement_view, this);
		title = (TextView) view.findViewById(R.id.title);
		content = (TextView) view.findViewById(R.id.content);
	}

	public void setData(AnnouncementBean d) {
		title.setText(d.title);
		content.setText(d.content);
	}
}
