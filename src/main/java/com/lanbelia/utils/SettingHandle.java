/*
 * Builds intents for system settings screens and for adding a contact, shows short toasts through
 * one shared Toast, and shows a no-network dialog. The dialog's confirm button starts the wireless
 * settings screen built by openNetworkSettingActivity.
 */
package com.lanbelia.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Contacts;
import android.provider.Settings;
import android.widget.Toast;

public class SettingHandle {
	/**
	 * Created by the first showToast call of either overload and reused by both afterwards.
	 */
	private static Toast mToast = null;

	/**
	 * 获取网络设置Intent
	 * 
	 * @return
	 */
	public static Intent openNetworkSettingActivity() {
		// Static, so showDialog can call it without an instance.
		return new Intent(Settings.ACTION_WIRELESS_SETTINGS);
	}

	/**
	 * 获取安全、位置设置的Intent
	 * 
	 * @return
	 */
	public Intent openPositionAndSecurity() {
		// Unlike openNetworkSettingActivity, this needs a SettingHandle instance.
		return new Intent(
				Settings.ACTION_LOCATION_SOURCE_SETTINGS);
	}

	/**
	 * 添加联系人
	 * 
	 * @param name
	 *            名字
	 * @param number
	 *            电话号码
	 * @param address
	 *            地址
	 */
	public Intent saveContact(String name, String number, String address) {
		// Uses the Contacts.People content URI with extras keyed name, phone and postal.
		Uri uri = Contacts.People.CONTENT_URI;
		Intent intent = new Intent(Intent.ACTION_INSERT, uri);
		intent.putExtra("name", name);
		intent.putExtra("phone", number);
		intent.putExtra("postal", address);
		return intent;
	}

	/**
	 * 自定义Toast提示
	 * 
	 * @param ctx
	 *            上下文环境
	 * @param stringid
	 *            字符串ID
	 */
	public static void showToast(Context ctx, int stringid) {
		// The current toast is cancelled before being shown again, so repeated calls replace the
		// message instead of queueing another toast.
		if (mToast != null) {
			mToast.cancel();
		} else {
			mToast = Toast.makeText(ctx, stringid, Toast.LENGTH_LONG);
		}
		// LENGTH_SHORT overrides the LENGTH_LONG given at creation.
		mToast.setDuration(Toast.LENGTH_SHORT);
		mToast.setText(stringid);
		mToast.show();
	}

	/**
	 * 自定义Toast提示
	 * 
	 * @param ctx
	 *            上下文环境
	 * @param strText
	 *            字符串
	 */
	public static void showToast(Context ctx, String strText) {
		if (mToast != null) {
			mToast.cancel();
		} else {
			mToast = Toast.makeText(ctx, strText, Toast.LENGTH_LONG);
		}
		// Same sequence as the int overload: shorten the duration, swap the text, show.
		mToast.setDuration(Toast.LENGTH_SHORT);
		mToast.setText(strText);
		mToast.show();
	}

	/**
	 * 展示警告的Dialog
	 * 
	 */
	public static void showDialog(final Activity activity) {
		 
		  AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		  builder.setTitle("没有可用网络");
		  builder.setMessage("没有可用网络，请开启GPRS或WIFI");
		  // Only a positive button is set, so there is no explicit cancel choice.
		  builder.setPositiveButton("确认",
		    new DialogInterface.OnClickListener() {
		     public void onClick(DialogInterface dialog, int which) {
		    	 // Starts the wireless settings screen from the activity passed in.
		    	 activity.startActivity(SettingHandle.openNetworkSettingActivity());
		     }
		    });
	

		  Dialog dialog = builder.create();
		  dialog.show();
	}
}
