package com.bririvio.traffic.view;

import android.content.Context;
import android.widget.Toast;

/**
 * 只使用一个Toast，连续提示时替换文字而不是叠加显示
 */
public class ToastAlone {
	private static Toast mToast;

	public static Toast showToast(Context context, String text, int duration) {
		if (mToast == null) {
			mToast = Toast.makeText(context.getApplicationContext(), text, duration);
		} else {
			mToast.setText(text);
			mToast.setDuration(duration);
		}
		return mToast;
	}
}
