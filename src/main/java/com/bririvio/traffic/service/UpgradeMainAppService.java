/*
 * Checks a version endpoint at startup, compares the returned version with the installed
 * versionName, and then either calls lanch() on the hosting LoadingActivity, offers to open
 * another installed package, or offers to download and install an APK. getInstance stores the
 * Activity, a new BaseRequest and a MyHandler in static fields, so it must run before
 * checkMainApp. Every later step casts that stored Activity to LoadingActivity. GetDataTask posts
 * the request off the UI thread, parses the reply with Gson in onPostExecute, and builds
 * non-cancelable dialogs whose buttons choose the next step. Downloads run on a plain Thread that
 * fills a horizontal ProgressDialog and then hands the file to the package installer.
 */
package com.bririvio.traffic.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lanbelia.network.BaseRequest;
import com.lanbelia.utils.SharedPreferencesUtil;
import com.bririvio.personal.bean.ObjectResultBean;
import com.bririvio.personal.common.APIProtocol;
import com.bririvio.personal.network.BririVioRequest;
import com.bririvio.traffic.R;
import com.bririvio.traffic.activity.LoadingActivity;
import com.bririvio.traffic.bean.CheckMainAppBean;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UpgradeMainAppService {

	/**
	 * Message codes for MyHandler: the four error codes all end in lanch(), 106 shows a toast
	 * first, and 105 is handled as a no-op.
	 */
	private static final int MSG_WHAT_ERROR_NETWORK = 101;
	private static final int MSG_WHAT_ERROR_TIMEOUT = 102;
	private static final int MSG_WHAT_ERROR_JSON = 103;
	private static final int MSG_WHAT_ERROR_RETURN = 104;
	private static final int MSG_HIDE_CHECK_NEW_VERSION_DIALOG = 105;
	private static final int MSG_WHAT_NO_SDCARD = 106;

	/**
	 * Base of the request URL built in doInBackground; it is public and non-final, so whatever
	 * value it holds when the task runs is the one used.
	 */
	public static String rootUrl = APIProtocol.HOST_URL;

	private static BririVioRequest bririVioRequest;
	/**
	 * Created lazily on the first getInstance call and reused afterwards.
	 */
	private static UpgradeMainAppService trafficCheckMainAppService;
	/**
	 * Replaced on every getInstance call, unlike the singleton itself.
	 */
	private static BaseRequest baseRequest;

	private static MyHandler handler;
	/**
	 * Holds the last Activity passed to getInstance; each cast to LoadingActivity fails with
	 * ClassCastException if another Activity type was passed.
	 */
	private static Activity mContext;
	private PackageManager packageManager;
	private Intent intent;
	/**
	 * Filled only when the server result is 1; the download thread later reads its URL from here.
	 */
	private CheckMainAppBean checkMainAppBean = null;
	/**
	 * Set true by getFileFromServer once external storage is found mounted, then passed to
	 * installApk.
	 */
	private boolean flag = false;
	private ProgressDialog mProgressDialog;
	/**
	 * Initialised while the singleton is constructed, which happens after mContext is assigned in
	 * getInstance, so it is bound to the first Activity passed in.
	 */
	private SharedPreferencesUtil sPU = SharedPreferencesUtil
			.getInstance(mContext);
	/**
	 * While true, dialogs are still built but not shown.
	 */
	private boolean isPause = false;
	/**
	 * Chooses between exitMain() and lanch() when the download dialog is cancelled; checkMainApp
	 * resets it to false.
	 */
	private boolean isForceUpdate = false;

	public void setPause(boolean isPause) {
		this.isPause = isPause;
	}

	private UpgradeMainAppService() {
		
	}

	/**
	 * Must be called on a thread with a Looper (normally the UI thread), because the MyHandler
	 * created here binds to the calling thread's Looper.
	 */
	public static UpgradeMainAppService getInstance(Activity context,
			boolean isChangeHostUrl) {
		mContext = context;
		if (trafficCheckMainAppService == null) {
			trafficCheckMainAppService = new UpgradeMainAppService();
		}
		baseRequest = new BaseRequest();
		handler = new MyHandler(context);
		return trafficCheckMainAppService;
	}

	/**
	 * A new GetDataTask is created per call because an AsyncTask instance can only be executed
	 * once.
	 */
	public void checkMainApp() {
		isForceUpdate = false;
		setPause(false);
		Log.e("进入", "+++++++" + null);
		new GetDataTask(mContext).execute("");

	}
		
	private static class MyHandler extends Handler {
		private Context context;

		public MyHandler(Context context) {
			this.context = context;
		}

		@Override
		public void handleMessage(Message msg) {
			// Dispatches on the MSG_WHAT codes; the context field is used only for the toast,
			// while navigation goes through the static mContext.
			switch (msg.what) {
			case MSG_WHAT_ERROR_NETWORK:
				((LoadingActivity) mContext).lanch();
				break;
			case MSG_WHAT_ERROR_TIMEOUT:
				((LoadingActivity) mContext).lanch();
				break;
			case MSG_WHAT_ERROR_JSON:
				((LoadingActivity) mContext).lanch();
				break;
			case MSG_WHAT_ERROR_RETURN:
				((LoadingActivity) mContext).lanch();
				break;
			// Storage missing is not fatal: the user is told, then startup continues through
			// lanch().
			case MSG_WHAT_NO_SDCARD:
				Toast.makeText(this.context, " 无法下载升级包，请插入sd卡",
						Toast.LENGTH_SHORT).show();
				((LoadingActivity) mContext).lanch();
				break;
			case MSG_HIDE_CHECK_NEW_VERSION_DIALOG:

				break;
			}
			super.handleMessage(msg);
		}
		

	}

	private class GetDataTask extends AsyncTask<String, String, String> {
		/**
		 * Per-task cancel switch: the cancel listener clears it, the download loop checks it
		 * before every chunk, and the install step is skipped while it is false.
		 */
		private boolean isInstallFlag = true;

		private Context context;

		public GetDataTask(Context context) {
			Log.e("进入检查更新异步任务", "^^^^^^^^^^" + null);
			this.context = context;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Any exception leaves json as "", which onPostExecute treats as a network failure.
		 */
		@Override
		protected String doInBackground(String... params) {
			String json = "";
			ArrayList<NameValuePair> parames = new ArrayList();
			// Fixed form fields sent with every check.
			parames.add(new BasicNameValuePair("appid", "3"));
			parames.add(new BasicNameValuePair("type", "1"));
			try {
				// The path begins with two slashes and is appended directly to rootUrl.
				String url = UpgradeMainAppService.rootUrl
						+ "//index.php?m=version&c=api&a=get_app_version_info";
				Log.i("url", url + "---------");
				json = UpgradeMainAppService.baseRequest.postRequest(parames,
						url);
				Log.i("MUSer json=", json);
				Log.i("url", "json对象为:" + json);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return json;
		}

		@Override
		protected void onPostExecute(String json) {
			ObjectResultBean<CheckMainAppBean> resultBean = null;
			Type cvbType = new TypeToken<ObjectResultBean<CheckMainAppBean>>() {
			}.getType();
			try {
				// Gson returns null for empty input, so a failed request ("") leaves resultBean
				// null and falls through to the isEmpty branch, which sends
				// MSG_WHAT_ERROR_NETWORK.
				resultBean = new Gson().fromJson(json, cvbType);
			} catch (JsonSyntaxException jse) {
				// For malformed but non-empty JSON, resultBean stays null and json is not empty,
				// so this message is the only one sent.
				UpgradeMainAppService.handler
						.sendEmptyMessage(UpgradeMainAppService.MSG_WHAT_ERROR_JSON);
				jse.printStackTrace();
			}

			if (resultBean != null) {
				// Only 1 continues the upgrade flow and 0 reports an error; any other result value
				// sends no message and shows no dialog.
				if (1 == resultBean.getResult()) {
					checkMainAppBean = resultBean.getData();
					// The force flag is saved before any comparison, so it is stored even when no
					// update is offered.
					sPU.setString("force", checkMainAppBean.getForce());
					Log.i("url", sPU.getString("force"));
					try {
						// Exact string match against the installed versionName: "2.1" and "2.1.0"
						// count as different and lead into the upgrade branch.
						if (checkMainAppBean.getVersion().equals(
								context.getPackageManager().getPackageInfo(
										context.getPackageName(), 0).versionName)) {
							Log.i("url",
									"最新的版本号和手机上的版本号"
											+ checkMainAppBean.getVersion()
											+ ","
											+ context.getPackageManager()
													.getPackageInfo(
															context.getPackageName(),
															0).versionName);
							((LoadingActivity) mContext).lanch();
						} else {
							// When the server names an installed package other than this app's
							// own, the dialog opens that package's activity instead of offering a
							// download.
							boolean isCunzai = isAvilible(context,
									checkMainAppBean.getAppname());
							if (isCunzai && !checkMainAppBean.getAppname().equals("com.bririvio.traffic")) {
								packageManager = mContext.getPackageManager();
								intent = new Intent(Intent.ACTION_MAIN);
								ComponentName comp = new ComponentName(
										checkMainAppBean.getAppname(),
										checkMainAppBean.getUrlactivity());
								intent.setComponent(comp);
								intent.addCategory(Intent.CATEGORY_LAUNCHER);
								intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
										| Intent.FLAG_ACTIVITY_NEW_TASK);
								// The intent was assigned just above, so this check always passes.
								if (intent != null) {
									Log.i("url", "1");
									final Builder builer = new Builder(context);
									builer.setMessage(checkMainAppBean.getMsg());
									builer.setCancelable(false);
									builer.setPositiveButton(
											R.string.ok_btn,
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													// Resolution is checked at click time; if nothing
													// matches, the click only closes the dialog and the
													// loading screen stays where it is.
													List<ResolveInfo> resolveinfoList = packageManager
															.queryIntentActivities(
																	intent,
																	PackageManager.MATCH_DEFAULT_ONLY);
													if (resolveinfoList.size() > 0) {
														mContext.startActivity(intent);
														((LoadingActivity) mContext)
																.exitMain();

													}
												}
											});
									final android.app.AlertDialog dialog = builer
											.create();
									// setThreadStart(true) is called on LoadingActivity only in
									// the same case where the dialog is actually shown.
									if (!UpgradeMainAppService.this.isPause) {
										((LoadingActivity) mContext)
												.setThreadStart(true);
										dialog.show();

									}

								}
							} else {
								// Forced update: the only button either opens the hard-coded main
								// package, when it is installed, or starts the download. There is
								// no way to continue into the old version.
								if ("1".equals(checkMainAppBean.getForce())) {
									Log.i("url", "2");
									final Builder builer = new Builder(context);
									builer.setMessage(checkMainAppBean.getMsg());
									builer.setCancelable(false);
									if (isAvilible(context, "com.bririvio.main")) {
										builer.setPositiveButton(
												R.string.open_btn,
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														PackageManager packageManager = context
																.getPackageManager();
														Intent intent = new Intent();
														intent = packageManager
																.getLaunchIntentForPackage("com.bririvio.main");
														context.startActivity(intent);
														((LoadingActivity) mContext)
																.exitMain();

													}
												});
									} else {
										builer.setPositiveButton(
												R.string.ok_btn,
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														downLoadApk();
														
													}
												});
									}
									final android.app.AlertDialog dialog = builer
											.create();
									if (!UpgradeMainAppService.this.isPause) {
									((LoadingActivity) mContext)
											.setThreadStart(true);
									dialog.show();
									}

								} else if ("0".equals(checkMainAppBean
										.getForce())) {
									Log.i("url", "3");
									final Builder builer = new Builder(context);
									builer.setMessage(checkMainAppBean.getMsg());
									builer.setCancelable(false);
									builer.setNegativeButton(
											R.string.next_btn,
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													if ("1".equals(checkMainAppBean
															.getOldcanuse())) {
														((LoadingActivity) mContext)
																.lanch();
													} else {
														dialog.dismiss();
														((LoadingActivity) mContext)
																.exitMain();
													}
												}
											});
									// Unlike the forced branch, opening the other package here
									// does not call exitMain().
									if (isAvilible(context, "com.bririvio.main")) {
										builer.setPositiveButton(
												R.string.open_btn,
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														PackageManager packageManager = context
																.getPackageManager();
														Intent intent = new Intent();
														intent = packageManager
																.getLaunchIntentForPackage("com.bririvio.main");
														context.startActivity(intent);

													}
												});
									} else {
										builer.setPositiveButton(
												R.string.ok_btn,
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														Log.i("url", "3=====>1");
                                                        downLoadApk();
														
													}
												});
									}
									final android.app.AlertDialog dialog = builer
											.create();
									if (!UpgradeMainAppService.this.isPause) {
										((LoadingActivity) mContext)
												.setThreadStart(true);
										dialog.show();
									}

								}
								}
								
							}
						} catch (NameNotFoundException e) {
							e.printStackTrace();
						}
						
				} else if (resultBean.getResult() == 0) {
					// The server's error_msg travels as obj, and MyHandler's case for this code
					// calls lanch().
					Message msg = Message.obtain();
					msg.obj = resultBean.getError_msg();
					msg.what = MSG_WHAT_ERROR_RETURN;
					UpgradeMainAppService.handler.sendMessage(msg);
				}
			} else if (TextUtils.isEmpty(json)) {
				// 请求失败（无网络或服务器错误）没有返回内容，照常进入
				UpgradeMainAppService.handler
						.sendEmptyMessage(UpgradeMainAppService.MSG_WHAT_ERROR_NETWORK);
			}

		}

		/**
		 * Shows the progress dialog on the UI thread, then starts a background Thread that
		 * downloads the file and launches the installer only if the file came back and the task
		 * was not cancelled.
		 */
		private void downLoadApk() {
			mProgressDialog = new ProgressDialog(mContext);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL); // Without
																				// this
																				// the
																				// widget
																				// would
																				// be
																				// a
																				// spinner
			mProgressDialog.setMessage("正在下载新版本");
			// Because the dialog is not cancelable, the back key does not cancel it; the listener
			// runs only if cancel() is called on the dialog.
			mProgressDialog.setCancelable(false);
			mProgressDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							// Both branches clear isInstallFlag, which makes the download loop
							// stop at its next chunk.
							if (isForceUpdate) {
								isInstallFlag = false;
								mProgressDialog.dismiss();
								Log.i("url", "更新取消，退出了？");
								((LoadingActivity) mContext).exitMain();
							} else {
								Log.i("url", "嗯哼？");
								isInstallFlag = false;
								((LoadingActivity) mContext).lanch();
							}
						}
					});
			// The download still starts while paused; only the dialog is held back.
			if (!UpgradeMainAppService.this.isPause) {
				mProgressDialog.show();
			}

			new Thread() {
				public void run() {
					File mFile;
					try {
						mFile = getFileFromServer(
								checkMainAppBean.getUrl(),
								mProgressDialog);
						mProgressDialog.dismiss();
						Log.i("url",
								"url链接为："
										+ checkMainAppBean.getUrl());
						// getFileFromServer returns null when storage is missing or the download
						// was cancelled, and both cases skip installation.
						if (mFile != null && isInstallFlag) {
							installApk(mFile, flag);
						}
					} catch (Exception e) {
						// A failure anywhere in the download or install lands here; the OK button
						// only closes the notice, and no new attempt is started.
						Log.i("url", "网络错误");
						// dialogs must be created on the UI thread
						mContext.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mProgressDialog.dismiss();
								Builder builer = new Builder(context);
								builer.setMessage("下载失败！请重试");
								builer.setNegativeButton("确定",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog, int which) {
											}
										});
								android.app.AlertDialog dialog = builer.create();
								dialog.show();
							}
						});
					}
				}
			}.start();
		}

		/**
		 * Blocking call meant for the download thread. It needs mounted external storage, creates
		 * bririvio/cache there one level at a time, then writes the APK to the app's files
		 * directory under a fixed name, replacing any earlier copy.
		 */
		public File getFileFromServer(String path,
				ProgressDialog progressDialog) throws Exception {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				// 获取SD卡的路径的根目录
				String savepath = Environment.getExternalStorageDirectory()
						.getPath();
				savepath += "/bririvio";
				// 可以在SD卡上创建文件
				flag = true;
				File dir = new File(savepath);
				if (!dir.exists() || !dir.isDirectory()) {
					// mkdir （建立一个文件夹）和mkdirs（建立多个文件夹）
					dir.mkdir();
				}
				savepath += "/cache";
				dir = new File(savepath);
				if (!dir.exists() || !dir.isDirectory()) {
					// mkdir （建立一个文件夹）和mkdirs（建立多个文件夹）
					dir.mkdir();
				}

				// 定义url链接
				URL url = new URL(path);
				// 开启http链接
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				// 设置链接超时时间
				conn.setConnectTimeout(5000);
				// The progress maximum is the server's Content-Length. For example, a
				// 2,048,000-byte file read in 1024-byte chunks moves the bar to 1024, 2048, and so
				// on, up to 2,048,000.
				progressDialog.setMax(conn.getContentLength());
				// 连接网络返回数据流
				InputStream is = conn.getInputStream();
				// 创建文件：放在应用私有目录，其他应用无法在安装前替换它；安装程序可读
				File file = mContext.getFileStreamPath("com.bririvio.traffic.apk");
				Log.i("url", "又在这里挂了？");
				// 输出流
				FileOutputStream fos = mContext.openFileOutput(file.getName(),
						Context.MODE_WORLD_READABLE);
				Log.i("url", "没挂");
				// 采用缓冲流从获取到的网络数据中取出存储到文件中
				BufferedInputStream bis = new BufferedInputStream(is);
				byte[] buffer = new byte[1024];
				int len = 0;
				// 记录读取到的数据长度
				int total = 0;
				// 写入文件
				while ((len = bis.read(buffer)) != -1) {
					// Cancellation is checked per chunk; returning null here makes the caller skip
					// installation.
					if (!isInstallFlag) {
						return null;
					}
					fos.write(buffer, 0, len);
					total += len;
					// 把解析的进度赋值给progressDialog
					progressDialog.setProgress(total);
				}
				fos.close();
				bis.close();
				is.close();
				return file;
			} else {
				// Reported through MyHandler so the toast and lanch() run on the handler's thread;
				// the null return makes the caller skip installation.
				handler.sendEmptyMessage(MSG_WHAT_NO_SDCARD);
				return null;
			}
		}

		// 安装APK文件
		private void installApk(File f, boolean flag) {
			// Both branches start the same ACTION_VIEW intent with the file Uri and its MIME type,
			// using request code 1 on mContext.
			if (flag) {
				Intent i = new Intent();
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.setAction(Intent.ACTION_VIEW);
				String type = getMIMEType(f);
				i.setDataAndType(Uri.fromFile(f), type);
				mContext.startActivityForResult(i, 1);
			} else {
				Intent i = new Intent();
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.setAction(Intent.ACTION_VIEW);
				String type = getMIMEType(f);
				i.setDataAndType(Uri.fromFile(f), type);
				mContext.startActivityForResult(i, 1);
			}
		}

		private String getMIMEType(File f) {
			String type = "";
			String fName = f.getName();

			// 取得扩展名
			String end = fName.substring(fName.lastIndexOf(".") + 1,
					fName.length()).toLowerCase();

			if (end.equals("m4a") || end.equals("mp3") || end.equals("mid")
					|| end.equals("xmf") || end.equals("ogg")
					|| end.equals("wav")) {
				type = "audio";
			} else if (end.equals("3gp") || end.equals("mp4")) {
				type = "video";
			} else if (end.equals("jpg") || end.equals("gif")
					|| end.equals("png") || end.equals("jpeg")
					|| end.equals("bmp")) {
				type = "image";
			} else if (end.equals("apk")) {
				type = "application/vnd.android.package-archive";
			} else {
				type = "*";
			}

			// 如果无法直接打开，就跳出软件列表给用户选择
			if (!end.equals("apk")) {
				// Every non-APK family gets a wildcard subtype so that any matching viewer can be
				// offered.
				type += "/*";
			}

			return type;
		}

		/**
		 * Opens the store page for packageName through a market: URI; the query below keeps
		 * startActivity from being called when nothing can handle it.
		 */
		public void jumpToMarket(Context mContext, String packageName) {
			// 根据包名，跳转到Google Play Store的指定APP页面
			PackageManager packageManager = mContext.getPackageManager();
			Intent intentM = new Intent(Intent.ACTION_VIEW);
			intentM.setData(Uri.parse("market://details?id=" + packageName));
			intentM.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 注意这一行也要写上，否则报错
			List<ResolveInfo> list = packageManager.queryIntentActivities(
					intentM, PackageManager.MATCH_DEFAULT_ONLY);
			// When no activity resolves, the user gets a toast instead.
			if (list != null && list.size() > 0) {
				mContext.startActivity(intentM);
			} else {
				// no market app installed
				Toast.makeText(mContext, "Sorry! 您的手机不支持此功能。",
						Toast.LENGTH_SHORT).show();
			}
		}

		/**
		 * 检查手机上是否安装了指定的软件
		 * 
		 * @param context
		 * @param packageName
		 *            ：应用包名
		 * @return
		 */
		private boolean isAvilible(Context context, String packageName) {
			// 获取packagemanager
			final PackageManager packageManager = context.getPackageManager();
			// 获取所有已安装程序的包信息
			List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
			// 用于存储所有已安装程序的包名
			List<String> pName = new ArrayList<String>();
			// 从pinfo中将包名字逐一取出，压入pName list中
			if (pinfo != null) {
				// Copies every installed package name into a list and then checks containment, so
				// a null package list means false.
				for (int i = 0; i < pinfo.size(); i++) {
					String pn = pinfo.get(i).packageName;
					pName.add(pn);
				}
			}
			// 判断pName中是否有目标程序的包名，有TRUE，没有FALSE
			return pName.contains(packageName);
		}
	}

}
