// Stand-in for the Umeng analytics SDK: the app's analytics calls; nothing is recorded or sent.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	/**
	 * Empty here, whereas Umeng's own onResume and onPause time each activity's session.
	 */
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEvent(Context context, String eventId) {
	}

	public static void onEvent(Context context, String eventId, String label) {
	}

	public static void onEventBegin(Context context, String eventId, String label) {
	}

	public static void onEventEnd(Context context, String eventId, String label) {
	}

	public static void onEventDuration(Context context, String eventId, long duration) {
	}

	public static void onEventDuration(Context context, String eventId, String label, long duration) {
	}
}
