// Stand-in for the member-centre library: a plain sign-in screen that stores the entered member id.
package com.bririvio.personal.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bririvio.personal.BririVioAppConfig;
import com.bririvio.personal.db.UserInfoSharedPreferences;

public class LoginUI extends Activity {

	private EditText memberIdEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		memberIdEdit = new EditText(this);
		memberIdEdit.setHint("用户ID");
		memberIdEdit.setSingleLine();
		Button loginButton = new Button(this);
		loginButton.setText("登录");
		loginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// "0" is the signed-out id, so it cannot be used to sign in.
				String memberId = memberIdEdit.getText().toString().trim();
				if (memberId.length() == 0 || "0".equals(memberId)) {
					Toast.makeText(LoginUI.this, "请输入用户ID", Toast.LENGTH_SHORT).show();
					return;
				}
				UserInfoSharedPreferences.getInstance(LoginUI.this).setMemberId(memberId);
				BririVioAppConfig.mMemberID = memberId;
				finish();
			}
		});
		layout.addView(memberIdEdit);
		layout.addView(loginButton);
		setContentView(layout);
	}
}
