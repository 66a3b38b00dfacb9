package com.lanbelia.network;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中对话框：一个转圈的进度条和一行提示文字，界面在代码中生成。
 */
public class LoadingDialog extends Dialog {

	private TextView messageView;

	public LoadingDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		float density = context.getResources().getDisplayMetrics().density;
		int padding = (int) (20 * density);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(padding, padding, padding, padding);

		ProgressBar progressBar = new ProgressBar(context);
		progressBar.setIndeterminate(true);
		layout.addView(progressBar);

		messageView = new TextView(context);
		messageView.setTextSize(16);
		messageView.setPadding(padding, 0, 0, 0);
		layout.addView(messageView);

		setContentView(layout);
		setCanceledOnTouchOutside(false);
	}

	public void setLoadingMessage(String message) {
		messageView.setText(message);
	}

	/** 关闭对话框（未显示时不做任何事） */
	public void close() {
		if (isShowing()) {
			dismiss();
		}
	}
}
