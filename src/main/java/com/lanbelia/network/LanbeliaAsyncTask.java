package com.lanbelia.network;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;

/**
 * AsyncTask of the screens: while it runs it can show a LoadingDialog with the given message,
 * opened in onPreExecute and closed in onPostExecute / onCancelled. Subclasses that override
 * these call super.
 */
public abstract class LanbeliaAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

	/** 错误提示，子类在 doInBackground 中出错时设置，onPostExecute 中读取 */
	protected String errorStr = null;

	private Activity activity;
	private LoadingDialog loadingDialog;
	private boolean cancelable;
	private boolean cancelTaskWithDialog;
	private boolean showDialog;
	private String message;

	/**
	 * @param activity
	 *            显示对话框的界面
	 * @param loadingDialog
	 *            要使用的对话框，null 时新建一个 LoadingDialog
	 * @param cancelable
	 *            对话框能否用返回键取消
	 * @param cancelTaskWithDialog
	 *            对话框被取消时是否同时取消任务
	 * @param showDialog
	 *            运行时是否显示对话框
	 * @param message
	 *            对话框中的提示文字
	 */
	public LanbeliaAsyncTask(Activity activity, LoadingDialog loadingDialog, boolean cancelable,
			boolean cancelTaskWithDialog, boolean showDialog, String message) {
		this.activity = activity;
		this.loadingDialog = loadingDialog;
		this.cancelable = cancelable;
		this.cancelTaskWithDialog = cancelTaskWithDialog;
		this.showDialog = showDialog;
		this.message = message;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (showDialog && !activity.isFinishing()) {
			if (loadingDialog == null) {
				loadingDialog = new LoadingDialog(activity);
			}
			loadingDialog.setLoadingMessage(message);
			loadingDialog.setCancelable(cancelable);
			if (cancelTaskWithDialog) {
				loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						cancel(true);
					}
				});
			}
			loadingDialog.show();
		}
	}

	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		closeDialog();
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		closeDialog();
	}

	private void closeDialog() {
		if (loadingDialog != null) {
			loadingDialog.close();
		}
	}
}
