// Stand-in for the member-centre library: a plain personal centre showing the member id, with sign-out.
package com.bririvio.personal;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bririvio.personal.db.UserInfoSharedPreferences;

public class NullPersonCenterActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final UserInfoSharedPreferences spUtil = UserInfoSharedPreferences.getInstance(this);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView memberIdText = new TextView(this);
		memberIdText.setText("用户ID：" + spUtil.getMemberId());
		Button logoutButton = new Button(this);
		logoutButton.setText("退出登录");
		logoutButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BririVioAppConfig.mMemberID = null;
				spUtil.clearAllItem();
				finish();
			}
		});
		layout.addView(memberIdText);
		layout.addView(logoutButton);
		setContentView(layout);
	}
}
