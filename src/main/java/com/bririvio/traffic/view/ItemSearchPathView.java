/*
 * Inflates item_search_path_view into this row; setListener and setData have empty bodies, so the
 * row shows only the layout's own content.
 */
package com.bririvio.traffic.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.bririvio.traffic.R;

/**
 * 公交线
 * 搜索页的线路控件
 */
public class ItemSearchPathView extends LinearLayout {
	private Context mContext;

	public ItemSearchPathView(Context context) {
		super(context);
		mContext = context;
		init();
		setListener();
	}

	private void init() {
		LayoutInflater.from(mContext).inflate(R.layout.item_search_path_view, this);
	}

	private void setListener() {
	}

	/**
	 * The string passed in is ignored.
	 */
	public void setData(String bigCarStation) {
	}
}
