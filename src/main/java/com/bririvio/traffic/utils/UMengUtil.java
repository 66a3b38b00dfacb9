/*
 * Times one analytics duration event at a time with static fields shared by every caller:
 * beginEvent records id, optional tag and start time, first reporting any open event's elapsed
 * milliseconds through MobclickAgent, and endLastEvent reports the open event and clears it.
 */
package com.bririvio.traffic.utils;

import android.content.Context;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;

/**
 * 应用场景: UMeng帮助类
 */
public final class UMengUtil {

	private static Context mContext;
	private static String lastEventId;
	private boolean isFirst;
	private static String lastEventTag;
	private static long timeFlag;

	public static void beginEvent(Context context, String id) {
		beginEvent(context, id, "");
	}

	public static void beginEvent(Context context, String id, String tag) {
		mContext = context;
		// An open event is reported before start overwrites the shared id, tag and start time.
		if (!TextUtils.isEmpty(lastEventId)) {
			end();
		}
		start(id, tag);
	}

	private static void start(String id, String tag) {
		lastEventId = id;
		lastEventTag = tag;
		timeFlag = System.currentTimeMillis();
	}

	private static void end() {
		if (TextUtils.isEmpty(lastEventTag)) {
			MobclickAgent.onEventDuration(mContext, lastEventId,
					System.currentTimeMillis() - timeFlag);
		} else {
			MobclickAgent.onEventDuration(mContext, lastEventId, lastEventTag,
					System.currentTimeMillis() - timeFlag);
		}
	}

	public static void endLastEvent() {
		if (!TextUtils.isEmpty(lastEventId)) {
			end();
			// Clearing the id stops a repeated call or the next beginEvent from reporting this
			// event again.
			lastEventId = "";
		}
	}

	public static void endEventByExitApp() {
		endLastEvent();
	}

	private UMengUtil() {

	}
}
