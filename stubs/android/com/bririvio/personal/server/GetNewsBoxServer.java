// Stand-in for the member-centre library: the news-box service.
package com.bririvio.personal.server;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The news box belongs to the member centre's own server, which this app has no request for, so this
 * stand-in fetches nothing and the "has_news" flag in UserInfoSharedPreferences keeps its stored value
 * (false unless something stores true).
 */
public class GetNewsBoxServer extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
