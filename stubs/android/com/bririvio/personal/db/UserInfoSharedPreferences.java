// Stand-in for the member-centre library: the signed-in member's data in SharedPreferences.
package com.bririvio.personal.db;

import android.content.Context;
import android.content.SharedPreferences;

public class UserInfoSharedPreferences {

	private static final String USER_INFO = "com.bririvio.personal.userinfo";
	private static final String MEMBER_ID = "member_id";
	private static final String AUTO_LOGIN = "auto_login";
	private static final String HAS_NEWS = "has_news";

	private static UserInfoSharedPreferences instance;

	private final Context appContext;
	private final SharedPreferences sp;

	private UserInfoSharedPreferences(Context appContext) {
		this.appContext = appContext;
		sp = appContext.getSharedPreferences(USER_INFO, Context.MODE_PRIVATE);
	}

	/** One instance per application; a new application (as in each Robolectric test) gets a new one. */
	public static synchronized UserInfoSharedPreferences getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.appContext != app) {
			instance = new UserInfoSharedPreferences(app);
		}
		return instance;
	}

	/** "0" means no member is signed in. */
	public String getMemberId() {
		return sp.getString(MEMBER_ID, "0");
	}

	public void setMemberId(String memberId) {
		sp.edit().putString(MEMBER_ID, memberId).commit();
	}

	/** 0 means the sign-in is not kept when the app exits. */
	public int getAutoLogin() {
		return sp.getInt(AUTO_LOGIN, 0);
	}

	/** True when the member's news box holds news; GetNewsBoxServer is the one meant to set it. */
	public boolean getHasNews() {
		return sp.getBoolean(HAS_NEWS, false);
	}

	/** Signs out: every stored item is removed. */
	public void clearAllItem() {
		sp.edit().clear().commit();
	}
}
