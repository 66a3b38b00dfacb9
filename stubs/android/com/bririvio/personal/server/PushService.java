// Stand-in for the member-centre library: the push service, which runs the app's message polling.
package com.bririvio.personal.server;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.lanbelia.service.MessagePushService;

public class PushService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// MessagePushService polls get_push itself; starting it again while it runs does nothing new.
		startService(new Intent(this, MessagePushService.class));
	}
}
