/*
 * Polls a server once a minute while the service runs and shows a system notification for new push
 * messages. onCreate builds a main-thread Handler, reads the stored push id, then starts a
 * background loop that re-reads the id each cycle and sends the handler one of two message codes.
 * The handler starts GetMsg_PushTask, which fetches through netLib off the main thread and, for an
 * accepted reply, saves the returned id and may call sendNotification. The push id stored through
 * SharedPreferencesUtil links each poll to the next.
 */
package com.lanbelia.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.lanbelia.network.LanbeliaNetLib;
import com.lanbelia.utils.SharedPreferencesUtil;
import com.bririvio.traffic.R;
import com.bririvio.traffic.activity.LoadingActivity;
import com.bririvio.traffic.bean.Message_Push;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;

/**
 * 消息推送service
 */
public class MessagePushService extends Service {

	private static final String APP_UPDATE_BROCAST = "com.lanbelia.vista.appupdate";

	private SharedPreferencesUtil spul;

	/**
	 * Cleared in onDestroy; the loop checks it only at the top of each cycle, so polling stops
	 * after the current sleep ends.
	 */
	private boolean isRuning = true;// 是否运行推送线程
	/**
	 * Delay between polls in milliseconds: 1 × 60 × 1000 = 60000, one minute.
	 */
	private int pushTime = 1 * 60*1000;

	protected com.lanbelia.network.LanbeliaNetLib netLib;

	/** 第一次推送请求 */
	private static final int FIRST_REQUEST_MESSAGE = 6;

	/** 推送请求 */
	private static final int REQUEST_MESSAGE = 7;

	/**
	 * Created in onCreate, which runs on the main thread, so handleMessage runs there and each
	 * AsyncTask is started from it.
	 */
	private Handler myHandler = null;

	/**
	 * Written by the loop thread and by initdata; empty means no id has been stored yet.
	 */
	private String pushId = "";

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service cannot be bound and is only started.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.e("test", "启动推送服务");

		myHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == FIRST_REQUEST_MESSAGE) {// 第一次推送请求
					// With no stored id, the task is given an empty string as its id.
					new GetMsg_PushTask(MessagePushService.this).execute("");

				} else if (msg.what == REQUEST_MESSAGE) {// 推送请求

					// Checked again when the message is handled; if empty, this cycle makes no
					// request.
					if (!TextUtils.isEmpty(pushId)) {
						new GetMsg_PushTask(MessagePushService.this).execute(pushId);
					}
				}
			}
		};

		// initdata must run before startPush, because the loop reads spul and the task uses
		// netLib.
		initdata();
		startPush();

	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	
	}

	private void initdata() {
		spul = SharedPreferencesUtil.getInstance(this);
		pushId = spul.getMessagePushId();
		netLib = LanbeliaNetLib.getInstance(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isRuning = false;
	}

	private void startPush() {
		
		new Thread(new Runnable() {
    		
    		@Override
    		public void run() {
    			while (isRuning) {
    				// Re-read each cycle so that an id saved by a finished task is used by the
    				// next poll.
    				pushId = spul.getMessagePushId();
    				if (TextUtils.isEmpty(pushId)) {
    					myHandler.sendEmptyMessage(FIRST_REQUEST_MESSAGE);
    				} else {
    					myHandler.sendEmptyMessage(REQUEST_MESSAGE);
    				}
    				// Any exception, including an interrupt, is ignored and the loop goes on to
    				// its next cycle.
    				try {
    					Thread.sleep(pushTime);
    				} catch (Exception e) {
    					
    				}
    			}
    		}
    	}).start();
	}
	
	
	/**
	 * 发送系统通知
	 */
	@SuppressWarnings("deprecation")
	private void sendNotification(Message_Push result) {
		NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.ic_launcher, "畅行昆山版本更新", System.currentTimeMillis());
		Intent intent = new Intent();
		// Nothing is shown when result is null or has an empty type.
		if (result != null && !TextUtils.isEmpty(result.type)) {
			String title ="";
			// Type "3" selects the new-version title, and every other type selects the new-message
			// title.
			if ("3".equals(result.type)) {
				title ="畅行昆山有新版本了";
			} else {
				title = "畅行昆山有新消息了";
			}
			intent.setClass(this, LoadingActivity.class);
			
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every
			// notification.
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.contentIntent = pendingIntent;
			// recoverBuilder rebuilds from the existing notification, keeping its icon, ticker,
			// time and content intent, then adds the title and the message content.
			notification = Notification.Builder.recoverBuilder(this, notification).setContentTitle(title).setContentText(result.content).build();
			// Assigned rather than OR-ed, so this replaces any flags set by the builder; the
			// notification clears when tapped.
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			// 设置震动
			notification.vibrate = new long[] { 150, 150, 150, 150, 150, 150 }; // 0:静止时长，n>0:震动时长
			notification.defaults = Notification.DEFAULT_SOUND;
			// The id is always 0, so each new notification replaces the previous one.
			notificationManager.notify(0, notification);
		}
	}

	private class AppUpdateBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			action.equals(APP_UPDATE_BROCAST);
		}
	}

	/**
	 * 获取应用推送信息
	 */
	private class GetMsg_PushTask extends AsyncTask<String, String, Message_Push> {
		private String exception;
		private Context context;

		public GetMsg_PushTask(Context context) {
			this.context = context;
		}

		@Override
		protected Message_Push doInBackground(String... params) {
			Message_Push result = null;
			// Each caught failure leaves result null; a JSON error sets no exception text and is
			// filtered out only by that null.
			try {
				result = netLib.getMsg_Push(params[0]);
			} catch (IOException e) {
				exception = "网络异常";
				e.printStackTrace();
			} catch (JSONException e) {
				System.out.println("Json数据解析异常");
				e.printStackTrace();
			} catch (TimeoutException e) {
				exception = "网络超时异常";
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(Message_Push result) {
			// Acts only on a reply with no recorded error, a non-empty id and result equal to 1.
			if (exception == null && result != null && !TextUtils.isEmpty(result.id)) {
				if (result.result == 1) {
					// A stored id of "0" gets the new id saved without a notification; any other
					// stored value gets both.
					if ("0".equals(spul.getMessagePushId())) {
						spul.setMessagePushId(result.id);
					} else {
						spul.setMessagePushId(result.id);
						sendNotification(result);
					}
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	
	
	
	
	
	 private boolean isRunningActivity(String myPackageName){
	        boolean isAppRunning = false;
	        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
	        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(100);
	        for (ActivityManager.RunningTaskInfo info : list) {
	            if (info.topActivity.getPackageName().equals(myPackageName)
	                    && info.baseActivity.getPackageName().equals(myPackageName)) {
	                isAppRunning = true;
	                break;
	            }

	        }
	        System.out.println("isAppRunning-----------"+isAppRunning);
	        return isAppRunning;
	    }

}
