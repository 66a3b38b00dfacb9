/*
 * Handles a received broadcast with an empty onReceive, so it does nothing.
 */
package com.lanbelia.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
