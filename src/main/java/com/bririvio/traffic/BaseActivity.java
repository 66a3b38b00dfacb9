/*
 * Base for the non-tab screens, built on the map library's MapActivity: onCreate stores the
 * network library's shared instance in netLib, and showOnlyButtonDailog shows a message dialog
 * whose single button closes it.
 */
package com.bririvio.traffic;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanbelia.network.LanbeliaNetLib;
import com.mapbar.android.maps.MapActivity;

/**
 * 非tab页面的基类：提供网络接口netLib和只有一个按钮的提示框
 */
public class BaseActivity extends MapActivity {
	protected LanbeliaNetLib netLib;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// netLib stays null until this runs, so subclasses must call super.onCreate before sending
		// any request.
		netLib = LanbeliaNetLib.getInstance(this);
	}

	/**
	 * 显示只有一个确定按钮的提示框
	 */
	public void showOnlyButtonDailog(String msg) {
		final Dialog builder;
		LayoutInflater layout = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = layout.inflate(R.layout.dialog_only_button,
				(ViewGroup) this.findViewById(R.id.dialog_layout));
		// Each call builds a new dialog, so repeated calls stack separate dialogs.
		builder = new Dialog(this, R.style.dialog);
		builder.setContentView(contentView);
		TextView pay_message = (TextView) contentView.findViewById(R.id.pay_message);
		TextView pay_ok = (TextView) contentView.findViewById(R.id.pay_ok);
		pay_message.setText(msg);
		pay_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				builder.dismiss();
			}
		});
		builder.show();
	}
}
