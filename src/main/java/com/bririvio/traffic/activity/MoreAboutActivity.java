/*
 * About screen with a static layout; its only behaviour is a back button that finishes the
 * activity.
 */
package com.bririvio.traffic.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.bririvio.traffic.BaseActivity;
import com.bririvio.traffic.R;

/**
 * 关于页面
 */
public class MoreAboutActivity extends BaseActivity implements View.OnClickListener {
	public static MoreAboutActivity moreAboutActivity;
	private Button back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The static reference is set before super.onCreate and is not cleared in this class, so
		// it keeps pointing at the last created instance even after that instance finishes.
		moreAboutActivity = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_about);
		back = (Button) findViewById(R.id.button_back);
		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			finish();
			break;
		default:
			break;
		}
	}
}
