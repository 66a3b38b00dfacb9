/*
 * Checks whether the main app needs an upgrade, then either opens an installed app named by the
 * server or downloads an installer package and opens it. getInstance keeps the calling Activity, a
 * request object and the preferences helper in static fields, and checkMainApp runs GetDataTask,
 * which fetches the version record on a worker thread and decides on the UI thread by comparing it
 * with the installed version name. Outcomes reach the host through mHandler messages (LOGIN_APP,
 * errors, a finished download) or through dialogs whose buttons start a download thread.
 * directUpDown and forceUpDown are a second, VersionInfo-driven prompt-and-download path that
 * opens the installer from its own thread. Every path writes the package to the same private file,
 * bririvio_traffic.apk.
 */
package com.bririvio.traffic.service;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lanbelia.network.BaseRequest;
import com.lanbelia.network.LanbeliaNetLib;
import com.lanbelia.utils.Log;
import com.lanbelia.utils.SharedPreferencesUtil;
import com.bririvio.personal.bean.ObjectResultBean;
import com.bririvio.personal.common.APIProtocol;
import com.bririvio.traffic.R;
import com.bririvio.traffic.activity.LoadingActivity;
import com.bririvio.traffic.bean.CheckMainAppBean;
import com.bririvio.traffic.bean.VersionInfo;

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

import org.apache.http.HttpException;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

/*
 * 检验主APP是否需要升级
 */

public class UpgradeService {

    /**
     * Message codes for mHandler; they only need to differ from one another.
     */
    private static final int DOWNLOAD_FAILED = 0;
    private static final int DOWNLOAD_SUCC = 1;
    private static final int SERVER_TIMEOUT = 2;
    private static final int VERSION_COMPARE = 3;
    private static final int MSG_WHAT_ERROR_RETURN = 10;// 服务器返回错误

    private static final int MSG_WHAT_ERROR_JSON = 12; // 服务器返回数据解析异常
    /**
     * When true, onPostExecute builds its upgrade dialog but does not show it; checkMainApp sets
     * it back to false before each check.
     */
    private boolean isPause = false;
    private static final int LOGIN_APP = 11;
    /**
     * Activity from the latest getInstance call, used for every dialog, toast, launch and file
     * write; the dialog branches cast it to LoadingActivity, so those paths need getInstance to
     * have been given a LoadingActivity.
     */
    private static Activity mContext;
    private static boolean mShow;
    public static UpgradeService mUpgradeService;
    private VersionInfo mUpdateInfo;
    /**
     * Progress dialog of downLoadApk only; directUpDown and forceUpDown create their own local
     * ones.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Set by the downLoadApk thread before it posts DOWNLOAD_SUCC; a failed download leaves the
     * previous value in place.
     */
    private File mFile;
    static final String TAG = "UpgradeMainAppService";
    /**
     * Base address that the version request path is appended to; because it is public and static,
     * a change affects every later check.
     */
    public static String rootUrl = APIProtocol.HOST_URL;
    public static final int NO_NEED = 0;
    public static final int NEED = 1;
    /**
     * Refreshed on every getInstance call; the handler and the dialog listeners store the offered
     * version and the upload flag through it.
     */
    private static SharedPreferencesUtil sPU;
    // 设置是否需要强制更新
    private boolean isForceUpdate = false;// false 不强制更新、、true 强制更新

    /**
     * Assigned in checkVersion, not by getInstance.
     */
    private static LanbeliaNetLib mLib;
    /**
     * Recreated by each getInstance call and used by doInBackground for the GET request.
     */
    private static BaseRequest baseRequest;

    /**
     * Record from the last successful check, set in onPostExecute before any dialog appears;
     * dialog listeners and the download thread read it later, so a newer check replaces what an
     * open dialog will download.
     */
    private CheckMainAppBean checkMainAppBean;
    /**
     * Kept as a field, together with intent, because the launch dialog's OK listener runs after
     * onPostExecute has returned.
     */
    private PackageManager packageManager;
    private Intent intent;

    // 下载时sd卡是否可用（安装包存在应用私有目录）
    boolean flag;

    /**
     * Affects only dialogs built after the call; a dialog already on screen stays.
     */
    public void setPause(boolean pause) {
        this.isPause = pause;
    }

    // 升级主APP
    public void checkMainApp() {
        // Must run on the UI thread, as AsyncTask.execute requires; each call starts a new task,
        // so two quick calls give two checks that both write checkMainAppBean.
        isForceUpdate = false;
        setPause(false);
        // GetDataTask keeps this Activity for its dialogs and its version lookup; the string
        // argument is not read.
        new GetDataTask(mContext).execute("");
    }

    // 检查本应用的版本信息（在后台线程调用）
    public VersionInfo checkVersion() throws IOException, HttpException, JSONException {
        // Blocking network call meant for a worker thread; the library instance is fetched into
        // mLib on each call, and I/O, HTTP and JSON failures pass to the caller.
        mLib = LanbeliaNetLib.getInstance(mContext);
        return mLib.getVerSionInfo("3");
    }

    private void callBack() {
    }

    /**
     * The no-argument Handler binds to the looper of the thread that first calls getInstance,
     * which must have one, such as the UI thread; download threads post their results here, so
     * toasts and the downLoadApk install start run on that thread.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Posted when a download thread throws and when downLoadApk's progress dialog is
                // cancelled.
                case DOWNLOAD_FAILED:
                    Toast.makeText(mContext, R.string.version_error, Toast.LENGTH_SHORT).show();
                    callBack();
                    break;
                case DOWNLOAD_SUCC:
                    callBack();
                    // mFile stays null until some download in this process has finished.
                    if (mFile != null) {
                        installApk(mFile, flag);
                    }
                    break;
                case SERVER_TIMEOUT:
                    callBack();
                    break;
               
                // Posted when the installed version equals the server version, or when the user
                // defers an optional update whose old version still works; it clears the upload
                // preference and raises LoadingActivity.flag.
                case LOGIN_APP:
                    sPU.setUpload(false);
                    LoadingActivity.flag = true;
                    break;
                // Posted for a server result of 0; the error text placed in msg.obj is not read,
                // and a fixed already-latest toast is shown.
                case MSG_WHAT_ERROR_RETURN:
                    Toast.makeText(mContext, "当前已是最新版本", Toast.LENGTH_SHORT).show();
                    break;
            }
            super.handleMessage(msg);
        };

        private void installApk(File f, boolean flag) {

            // Both branches build the same ACTION_VIEW intent for f with its MIME type; flag only
            // decides whether a log line is written.
            if (flag) {
                Intent intent = new Intent();
                // 执行动作
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Intent.ACTION_VIEW);
                // 执行的数据类型
                String type = getMIMEType(f);
                intent.setDataAndType(Uri.fromFile(f), type);
                mContext.startActivity(intent);
            } else {

                Intent intent = new Intent();
                // 执行动作
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Intent.ACTION_VIEW);
                String type = getMIMEType(f);
                Log.e("type = " + type);
                // 执行的数据类型
                intent.setDataAndType(Uri.fromFile(f), type);
                mContext.startActivity(intent);

            }
        }

        private String getMIMEType(File f) {
            String type = "";
            String fName = f.getName();
            /* 取得扩展名 */
            String end = fName
                    .substring(fName.lastIndexOf(".") + 1, fName.length())
                    .toLowerCase();
            /* 依扩展名的类型决定MimeType */
            if (end.equals("m4a") || end.equals("mp3") || end.equals("mid")
                    || end.equals("xmf") || end.equals("ogg") || end.equals("wav")) {
                type = "audio";
            } else if (end.equals("3gp") || end.equals("mp4")) {
                type = "video";
            } else if (end.equals("jpg") || end.equals("gif") || end.equals("png")
                    || end.equals("jpeg") || end.equals("bmp")) {
                type = "image";
            } else if (end.equals("apk")) {
                /* android.permission.INSTALL_PACKAGES */
                type = "application/vnd.android.package-archive";
            } else {
                type = "*";
            }
            /* 如果无法直接打开，就跳出軟件列表給用戶選擇 */
            if (end.equals("apk")) {
            } else {
                type += "/*";
            }
            return type;
        }
    };

    /**
     * Private, so instances come only from getInstance.
     */
    private UpgradeService() {

    }

    /**
     * Not synchronized, so it is meant for one thread. Even when the singleton exists, each call
     * replaces the static Activity, the show flag, the request object and the preferences helper,
     * so later dialogs attach to the most recent caller.
     */
    public static UpgradeService getInstance(Activity context,
            boolean show) {
        mContext = context;
        mShow = show;
        if (mUpgradeService == null) {
            mUpgradeService = new UpgradeService();
        }
        baseRequest = new BaseRequest();
        sPU = SharedPreferencesUtil.getInstance(mContext);
        return mUpgradeService;
    }

    /**
     * 检查更新的异步任务
     */
    private class GetDataTask extends AsyncTask<String, String, String> {

        /**
         * Activity passed at construction, used for the decision dialogs and the installed-version
         * lookup; the launch and download code uses the static mContext instead, which differs if
         * getInstance was called again in the meantime.
         */
        private Context context;

        public GetDataTask(Context activity) {
            android.util.Log.e("进入检查更新异步任务", "^^^^^^^^^^" + context);
            this.context = activity;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Stays empty if the request throws, so onPostExecute receives the empty string; Gson
            // reads that as null, and the check ends without a dialog or message.
            String url = "";
            String json = "";
            List<NameValuePair> param = new ArrayList<NameValuePair>();
            // Fixed query parameters sent with every check.
            param.add(new BasicNameValuePair("appid", "6"));
            param.add(new BasicNameValuePair("type", "1"));

            try {
                url = rootUrl
                        + "/m=version&c=api&a=get_app_version_info";
                android.util.Log.i("url", url + "---------");
                // Blocks this worker thread until the server answers; the raw body becomes the
                // task result.
                json = baseRequest.getRequest(param, url);
                android.util.Log.i("MUSer json=", json);
            } catch (IOException e) {

                e.printStackTrace();
            } catch (Exception e) {

                e.printStackTrace();
            }
            return json;
        }

        @Override
        protected void onPostExecute(String result) {

            // Runs on the UI thread. Decision order: result 1 with a matching version name posts
            // LOGIN_APP; otherwise an installed package named by appname leads to a launch dialog;
            // otherwise force "1" gives a download-only dialog and force "0" a download-or-later
            // dialog, while any other force value shows nothing. Result 0 posts
            // MSG_WHAT_ERROR_RETURN, and any other result code does nothing.
            ObjectResultBean<CheckMainAppBean> obResultBean = null;
            // The anonymous TypeToken subclass keeps the generic argument, so Gson builds data as
            // a CheckMainAppBean rather than as a map.
            Type cvbType = new TypeToken<ObjectResultBean<CheckMainAppBean>>() {
            }.getType();
            try {
                // Malformed JSON leaves obResultBean null; mHandler has no case for
                // MSG_WHAT_ERROR_JSON, so nothing is shown for it.
                obResultBean = new Gson().fromJson(result, cvbType);
            } catch (JsonSyntaxException e) {
                // 返回数据解析错误
                mHandler.sendEmptyMessage(MSG_WHAT_ERROR_JSON);
                e.printStackTrace();
            }

            // 当前手机获取更新版本Json
            if (obResultBean != null) {
                if (1 == obResultBean.getResult()) {
                    checkMainAppBean = obResultBean.getData();

                    try {
                        // A missing version field makes the comparison below throw
                        // NullPointerException, which the NameNotFoundException catch does not
                        // handle.
                        String version = checkMainAppBean.getVersion();
                        // Exact string match against the installed versionName: "2.1" and "2.1.0"
                        // count as different, and so does a server version older than the
                        // installed one; only equality counts as current.
                        if (version.equals(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName)) {// login_app
                            mHandler.sendEmptyMessage(LOGIN_APP);
                        } else {
                            // If the package in appname is installed, the user is offered that app
                            // to open rather than a download.
                            boolean isCunzai = isAvilible(context,checkMainAppBean.getAppname());
                            if (isCunzai) {
                                packageManager = mContext.getPackageManager();
                                intent = new Intent(Intent.ACTION_MAIN);
                                // ComponentName takes the package and the fully qualified activity
                                // class, here appname and urlactivity; a wrong urlactivity means
                                // the resolve step on OK finds nothing.
                                ComponentName component = new ComponentName(checkMainAppBean.getAppname(), checkMainAppBean.getUrlactivity()); 
                                intent.setComponent(component);
                                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

                                if (intent != null) {
                                    AlertDialog.Builder builer = new AlertDialog.Builder(context);
                                    builer.setTitle("升级提示");
                                    builer.setMessage(checkMainAppBean.getMsg());
                                    // Not cancelable and with only an OK button, so the back key
                                    // cannot close it.
                                    builer.setCancelable(false);
                                    builer.setPositiveButton(R.string.ok_btn,new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface arg0, int arg1) {
                                            // Resolving first avoids ActivityNotFoundException;
                                            // when nothing matches, the tap just closes the dialog
                                            // and nothing is launched.
                                            List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY); 
                                            // 检测列表非空
                                            if (list.size() > 0) {
                                                mContext.startActivity(intent);
                                                callBack();
                                            }
                                        }
                                    });
                                    AlertDialog dialog = builer.create();
                                    // While paused, the dialog is built but never shown, so this
                                    // check's prompt is lost; otherwise the host is told through
                                    // setThreadStart(true) just before the dialog appears.
                                    if (!isPause) {
                                        ((LoadingActivity) mContext).setThreadStart(true);
                                        dialog.show();
                                    }
                                }

                            } else if ("1".equals(checkMainAppBean.getForce())) {
                                // Forced update: one OK button and no cancel, so the only way on
                                // is the download.
                                AlertDialog.Builder builer = new AlertDialog.Builder(context);
                                builer.setTitle("升级提示");
                                builer.setMessage(checkMainAppBean.getMsg());
                                builer.setCancelable(false);
                                builer.setPositiveButton(R.string.ok_btn, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        GetDataTask.this.downLoadApk();
                                    }
                                });
                                AlertDialog dialog = builer.create();
                                if (!isPause) {
                                    ((LoadingActivity) mContext).setThreadStart(true);
                                    dialog.show();
                                }
                            } else if ("0".equals(checkMainAppBean.getForce())) {

                                // Optional update: OK downloads, while the second button decides
                                // by oldcanuse below.
                                AlertDialog.Builder builer = new AlertDialog.Builder(context);
                                builer.setTitle("升级提示");
                                builer.setMessage(checkMainAppBean.getMsg());
                                builer.setCancelable(false);
                                builer.setPositiveButton(R.string.ok_btn, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        GetDataTask.this.downLoadApk();
                                    }
                                });
                                builer.setNegativeButton(R.string.next_btn,new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,int which) {
                                        // Only an old version that still works ("1") lets the flow
                                        // go on with LOGIN_APP; any other value just closes the
                                        // dialog without that signal.
                                        if ("1".equals(checkMainAppBean.getOldcanuse())) {
                                            mHandler.sendEmptyMessage(LOGIN_APP);
                                        } else {
                                            dialog.dismiss();
                                            callBack();
                                        }
                                    }
                                });
                                AlertDialog dialog = builer.create();
                                if (!isPause) {
                                    ((LoadingActivity) mContext).setThreadStart(true);
                                    dialog.show();
                                }
                            }
                        }

                    } catch (PackageManager.NameNotFoundException e) {
                        // Thrown only by the installed-package lookup; it is printed, and no
                        // dialog appears.
                        e.printStackTrace();
                    }

                } else if (obResultBean.getResult() == 0) {
                    // Message.obtain reuses a pooled message instead of allocating a new one.
                    Message msg = Message.obtain();
                    msg.obj = obResultBean.getError_msg();
                    msg.what = MSG_WHAT_ERROR_RETURN;
                    mHandler.sendMessage(msg);
                }
            }
        }

        /**
         * Prompt driven by mUpdateInfo, which must be set before the call because every listener
         * reads it. Cancel and the second button act alike: force 1 finishes the Activity, and any
         * other value stores the version via setVerson, sets upload and raises
         * LoadingActivity.flag. OK starts downLoadApk.
         */
        public void showUpdataDialog() {

            AlertDialog.Builder builer = new AlertDialog.Builder(mContext);
            builer.setTitle(R.string.upgrade_title);
            builer.setMessage(mUpdateInfo.msg);
            builer.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (mUpdateInfo.force == 1) {
                        mContext.finish();
                    } else {
                        sPU.setVerson(mUpdateInfo.version);
                        sPU.setUpload(true);
                        LoadingActivity.flag = true;
                        callBack();
                    }
                }
            });

            builer.setPositiveButton(R.string.ok_btn, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    GetDataTask.this.downLoadApk();
                }
            });

            builer.setNegativeButton(R.string.next_btn,new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog,int which) {
                    if (mUpdateInfo.force == 1) {
                        mContext.finish();
                    } else {
                        sPU.setVerson(mUpdateInfo.version);
                        sPU.setUpload(true);
                        LoadingActivity.flag = true;
                        callBack();
                    }
                }
            });

            AlertDialog dialog = builer.create();
            dialog.show();
        }

        private void downLoadApk() {
            // Shows a cancelable progress dialog and downloads on a new thread: success stores the
            // file in mFile and posts DOWNLOAD_SUCC, failure posts DOWNLOAD_FAILED. Cancelling
            // posts DOWNLOAD_FAILED at once but does not stop the thread, which may still post
            // DOWNLOAD_SUCC later and start the install.
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setMessage(mContext.getString(R.string.download_version));
            mProgressDialog.setCancelable(true);

            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    mHandler.sendEmptyMessage(DOWNLOAD_FAILED);
                }
            });
            mProgressDialog.show();
            new Thread() {

                public void run() {
                    try {
                        // The URL is read from checkMainAppBean when the thread runs, so it
                        // belongs to the latest check.
                        mFile = getFileFromServer(checkMainAppBean.getUrl(),mProgressDialog);
                        mProgressDialog.dismiss();
                        mHandler.sendEmptyMessage(DOWNLOAD_SUCC);
                    } catch (Exception e) {
                        // Any exception from getFileFromServer, such as a malformed URL or a
                        // connection failure, ends here with DOWNLOAD_FAILED.
                        android.util.Log.e(TAG, "出现异常");
                        mProgressDialog.dismiss();
                        mHandler.sendEmptyMessage(DOWNLOAD_FAILED);
                    }
                }
            }.start();
        }

        /**
         * 将服务端的文件直接写入本地
         * 
         * @param path
         *            网络文件路径
         * @param pd
         *            进度条
         * @return 写入本地后的文件
         * @throws Exception
         */

        public File getFileFromServer(final String path,
                ProgressDialog pd) throws Exception {
            // Makes a folder on mounted external storage, or under the fixed data path otherwise,
            // plus a cache subfolder, and records the choice in flag; the package itself is
            // written to the private file bririvio_traffic.apk, not into those folders.
            String savepath = null;

            // 如果相等的话表示sd卡存在 //判断sd卡是否存在
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                //获取sd卡的根目录
                savepath = Environment.getExternalStorageDirectory().getPath();

                // 在sd卡根目录中创建一个名为kunshan的文件夹
                savepath = savepath + "/bririvio";

                Log.e("sd卡");
                // flag is written on this worker thread and read later by mHandler on the UI
                // thread.
                flag = true;

            } else {
                Log.e("/data/data/com.bririvio.food");
                savepath = "/data/data/com.bririvio.traffic";
                flag = false;
            }

            // 先在savepath下创建一个名为kunshan的根目录
            File file1 = new File(savepath);
            // 判断根目录不存在并且是一个文件夹的话
            if (!file1.exists() || !file1.isDirectory()) {
                // 创建根目录
                file1.mkdir();
            }

            // 在根目录下创建一个名为cache的文件夹 缓存数据
            savepath = savepath + "/cache";
            File file = new File(savepath);

            // 判断缓存文件夹并且是一个文件夹的话
            if (!file.exists() || !file.isDirectory()) {
               // 创建缓存文件夹
                file.mkdir();
            }

            //定义一个路径对象url
            URL url = new URL(path);
            //获取连接web的对象
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            //设置连接超时时间
            conn.setConnectTimeout(5 * 1000);
            //设置进度条大小
            pd.setMax(conn.getContentLength());
            //输入流
            InputStream is = conn.getInputStream();

            //安装包放在应用私有目录，其他应用无法在安装前替换它；安装程序可读
            File file2 = mContext.getFileStreamPath("bririvio_traffic.apk");
            //文件输出流
            FileOutputStream fos = mContext.openFileOutput(file2.getName(), Context.MODE_WORLD_READABLE);
            //定义内存缓冲流
            BufferedInputStream bis = new BufferedInputStream(is);
            //定义缓冲器
            byte[] buffer = new byte[1024];
            //定义每次加载的个数
            int len;
            //定义已加载的总个数
            int total = 0;
            // Copies in 1 KB chunks and reports the running byte count: a 2,500-byte body read in
            // full chunks reports 1024, 2048, then 2500. The bar's maximum comes from
            // getContentLength, which is -1 when the server sends no length. total is an int, so
            // counts beyond 2 GB overflow.
            while ((len = bis.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
                total += len;
                //设置进度条进度;
                pd.setProgress(total);
            }
            // An exception during the copy propagates to downLoadApk's thread, which dismisses the
            // dialog and posts DOWNLOAD_FAILED.
            fos.close();
            //关闭内存缓冲流
            bis.close();
            //关闭输入流
            is.close();
            //返回文件
            return file2;
        }
    }

        private String getMIMEType(File f) {
            String type = "";
            String fName = f.getName();
            /* 取得扩展名 */
            String end = fName.substring(fName.lastIndexOf(".") + 1, fName.length()).toLowerCase();
            /* 依扩展名的类型决定MimeType */
            if (end.equals("m4a") || end.equals("mp3") || end.equals("mid")
                    || end.equals("xmf") || end.equals("ogg") || end.equals("wav")) {
                type = "audio";
            } else if (end.equals("3gp") || end.equals("mp4")) {
                type = "video";
            } else if (end.equals("jpg") || end.equals("gif") || end.equals("png")
                    || end.equals("jpeg") || end.equals("bmp")) {
                type = "image";
            } else if (end.equals("apk")) {
                /* android.permission.INSTALL_PACKAGES */
                type = "application/vnd.android.package-archive";
            } else {
                type = "*";
            }
            /* 如果无法直接打开，就跳出軟件列表給用戶選擇 */
            if (end.equals("apk")) {
            } else {
                type += "/*";
            }
            return type;
        }

        /**
         * Shared by directUpDown and forceUpDown: each resets it to true, cancelling their prompt
         * sets it false, and their download loops check it after every chunk, stopping early and
         * skipping the install.
         */
        boolean isCanDown = true;
        /**
         * Lets the OK button of directUpDown start only one download per prompt; reset on each
         * directUpDown call.
         */
        boolean isCanOpenNewDialog = true;

        public void directUpDown(final VersionInfo mVersionInfo) {
            // Optional-update prompt for a VersionInfo, shown only when external storage is
            // mounted; otherwise a toast appears and callBack is called. OK starts one download
            // thread, which opens the installer itself when complete, and the second button stores
            // the version via setVerson and sets upload.
            isCanDown = true;
            isCanOpenNewDialog = true;
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                // The builder uses mContext, so the prompt attaches to the most recent getInstance
                // caller.
                AlertDialog.Builder builer = new AlertDialog.Builder(mContext);
                builer.setTitle(R.string.upgrade_title);
                builer.setMessage(mVersionInfo.msg);
                builer.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (mVersionInfo.force == 1) {
                            int sdkVersion = Integer.valueOf(Build.VERSION.SDK);
                            ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
                            if (sdkVersion < 8) {
                                manager.restartPackage(mContext.getPackageName());
                                System.exit(0);
                            } else {

                                Intent startMain = new Intent(Intent.ACTION_MAIN);
                                startMain.addCategory(Intent.CATEGORY_HOME);
                                startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                mContext.startActivity(startMain);
                                System.exit(0);
                            }
                        } else {
                            sPU.setVerson(mVersionInfo.version);
                            sPU.setUpload(true);
                        }
                    }
                });
                builer.setPositiveButton(R.string.ok_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (isCanOpenNewDialog) {
                            isCanOpenNewDialog = false;

                            // A local dialog, so this path leaves the mProgressDialog field alone.
                            final ProgressDialog mProgressDialog = new ProgressDialog(mContext);
                            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                            mProgressDialog.setMessage(mContext.getString(R.string.download_version));
                            // Cancelling the progress dialog only hides it; the thread keeps going
                            // and still opens the installer when finished.
                            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    Toast.makeText(mContext, "已在后台下载", Toast.LENGTH_SHORT).show();
                                }
                            });
                            mProgressDialog.show();
                            new Thread() {
                                public void run() {
                                    try {
                                        // Repeats the folder setup and copy of getFileFromServer
                                        // inline, but reads the URL from mVersionInfo and can stop
                                        // early on isCanDown.
                                        String savepath = null;
                                        // 如果相等的话表示sd卡存在 //判断sd卡是否存在
                                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                                            //获取sd卡的根目录
                                            savepath = Environment.getExternalStorageDirectory().getPath();

                                            // 在sd卡根目录中创建一个名为kunshan的文件夹
                                            savepath = savepath + "/bririvio";

                                            Log.e("sd卡");
                                            flag = true;

                                        } else {
                                            Log.e("/data/data/com.bririvio.food");
                                            savepath = "/data/data/com.bririvio.traffic";
                                            flag = false;
                                        }

                                        // 先在savepath下创建一个名为kunshan的根目录
                                        File file1 = new File(savepath);
                                        // 判断根目录不存在并且是一个文件夹的话
                                        if (!file1.exists() || !file1.isDirectory()) {
                                            // 创建根目录
                                            file1.mkdir();
                                        }

                                        // 在根目录下创建一个名为cache的文件夹 缓存数据
                                        savepath = savepath + "/cache";
                                        File file = new File(savepath);

                                        // 判断缓存文件夹并且是一个文件夹的话
                                        if (!file.exists() || !file.isDirectory()) {
                                            // 创建缓存文件夹
                                            file.mkdir();
                                        }

                                        //定义一个路径对象url
                                        URL url = new URL(mVersionInfo.url);
                                        //获取连接web的对象
                                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                                        //设置连接超时时间
                                        conn.setConnectTimeout(5 * 1000);
                                        //设置进度条大小
                                        mProgressDialog.setMax(conn.getContentLength());
                                        //输入流
                                        InputStream is = conn.getInputStream();

                                        //安装包放在应用私有目录，其他应用无法在安装前替换它；安装程序可读
                                        File file2 = mContext.getFileStreamPath("bririvio_traffic.apk");
                                        //文件输出流
                                        FileOutputStream fos = mContext.openFileOutput(file2.getName(), Context.MODE_WORLD_READABLE);
                                        //定义内存缓冲流
                                        BufferedInputStream bis = new BufferedInputStream(is);
                                        //定义缓冲器
                                        byte[] buffer = new byte[1024];
                                        //定义每次加载的个数
                                        int len;
                                        //定义已加载的总个数
                                        int total = 0;
                                        // After each chunk the loop checks isCanDown; an early
                                        // break leaves len at the last chunk size, such as 1024,
                                        // so the install check below fails.
                                        while ((len = bis.read(buffer)) != -1) {
                                            fos.write(buffer, 0, len);
                                            total += len;
                                            //设置进度条进度;
                                            mProgressDialog.setProgress(total);
                                            if (!isCanDown) {
                                                break;
                                            }
                                        }
                                        mProgressDialog.dismiss();

                                        fos.close();
                                        //关闭内存缓冲流
                                        bis.close();
                                        //关闭输入流
                                        is.close();

                                        // 下载完成才安装，取消时不安装
                                        if (len == -1) {
                                            // Reached only when the loop ended with -1, that is,
                                            // when the whole body was read.
                                            Intent intent = new Intent();
                                            // 执行动作
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            intent.setAction(Intent.ACTION_VIEW);
                                            // 执行的数据类型
                                            String type = getMIMEType(file2);
                                            intent.setDataAndType(Uri.fromFile(file2), type);
                                            mContext.startActivity(intent);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        android.util.Log.e(TAG, "出现异常");
                                        mProgressDialog.dismiss();
                                        // Any failure dismisses the progress dialog and lets
                                        // mHandler show the download error toast.
                                        mHandler.sendEmptyMessage(DOWNLOAD_FAILED);
                                    }
                                }
                            }.start();
                        }
                    }
                });

                builer.setNegativeButton(R.string.next_btn,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,int which) {
                        // Later: stores the offered version and sets upload without downloading.
                        sPU.setVerson(mVersionInfo.version);
                        sPU.setUpload(true);
                        callBack();
                    }
                });

                AlertDialog dialog = builer.create();
                // Cancelling the prompt with back clears isCanDown and stores the version, as the
                // second button does.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        isCanDown = false;
                        sPU.setVerson(mVersionInfo.version);
                        sPU.setUpload(true);
                        callBack();
                    }
                });
                dialog.show();
            } else {
                // Without mounted external storage the whole flow ends here with a toast.
                Toast.makeText(mContext, "当前设备没有sd卡", Toast.LENGTH_LONG).show();
                callBack();
            }

        }

        private boolean isAvilible(Context context, String packageName) {
            // Collects every installed package name and checks membership, so the cost grows with
            // the number of installed packages; a null packageName matches nothing and gives
            // false.
            final PackageManager packageManager = context.getPackageManager();
            List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
            List<String> pName = new ArrayList<String>();
            if (pinfo != null) {
                for (int i = 0; i < pinfo.size(); i++) {
                    String pn = pinfo.get(i).packageName;
                    pName.add(pn);
                }
            }
            return pName.contains(packageName);

        }

        public void forceUpDown(final VersionInfo mVersionInfo) {
            // Forced-update prompt for a VersionInfo, also shown only when external storage is
            // mounted. It shares the download and install steps of directUpDown but has no second
            // button, and cancelling the prompt leaves the app entirely.
            isCanDown = true;
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                AlertDialog.Builder builer = new AlertDialog.Builder(mContext);
                builer.setTitle(R.string.upgrade_title);
                builer.setMessage(mVersionInfo.msg);
                builer.setPositiveButton(R.string.ok_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        final ProgressDialog mProgressDialog = new ProgressDialog(mContext);
                        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        mProgressDialog.setMessage(mContext.getString(R.string.download_version));
                        mProgressDialog.setCancelable(true);
                        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                Toast.makeText(mContext, "已在后台下载", Toast.LENGTH_SHORT).show();
                            }
                        });
                        mProgressDialog.show();
                        new Thread() {
                            public void run() {
                                try {
                                    String savepath = null;

                                    // 如果相等的话表示sd卡存在 //判断sd卡是否存在
                                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                                        //获取sd卡的根目录
                                        savepath = Environment.getExternalStorageDirectory().getPath();

                                        // 在sd卡根目录中创建一个名为kunshan的文件夹
                                        savepath = savepath + "/bririvio";

                                        Log.e("sd卡");
                                        flag = true;

                                    } else {
                                        Log.e("/data/data/com.bririvio.food");
                                        savepath = "/data/data/com.bririvio.traffic";
                                        flag = false;
                                    }

                                    // 先在savepath下创建一个名为kunshan的根目录
                                    File file1 = new File(savepath);
                                    // 判断根目录不存在并且是一个文件夹的话
                                    if (!file1.exists() || !file1.isDirectory()) {
                                        // 创建根目录
                                        file1.mkdir();
                                    }

                                    // 在根目录下创建一个名为cache的文件夹 缓存数据
                                    savepath = savepath + "/cache";
                                    File file = new File(savepath);

                                    // 判断缓存文件夹并且是一个文件夹的话
                                    if (!file.exists() || !file.isDirectory()) {
                                        // 创建缓存文件夹
                                        file.mkdir();
                                    }

                                    //定义一个路径对象url
                                    URL url = new URL(mVersionInfo.url);
                                    //获取连接web的对象
                                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                                    //设置连接超时时间
                                    conn.setConnectTimeout(5 * 1000);
                                    //设置进度条大小
                                    mProgressDialog.setMax(conn.getContentLength());
                                    //输入流
                                    InputStream is = conn.getInputStream();

                                    //安装包放在应用私有目录，其他应用无法在安装前替换它；安装程序可读
                                    File file2 = mContext.getFileStreamPath("bririvio_traffic.apk");
                                    //文件输出流
                                    FileOutputStream fos = mContext.openFileOutput(file2.getName(), Context.MODE_WORLD_READABLE);
                                    //定义内存缓冲流
                                    BufferedInputStream bis = new BufferedInputStream(is);
                                    //定义缓冲器
                                    byte[] buffer = new byte[1024];
                                    //定义每次加载的个数
                                    int len;
                                    //定义已加载的总个数
                                    int total = 0;
                                    while ((len = bis.read(buffer)) != -1) {
                                        fos.write(buffer, 0, len);
                                        total += len;
                                        //设置进度条进度;
                                        mProgressDialog.setProgress(total);
                                        // Stops the copy once isCanDown has been cleared, leaving
                                        // len positive so no installer starts.
                                        if (!isCanDown) {
                                            break;
                                        }
                                    }
                                    mProgressDialog.dismiss();

                                    fos.close();
                                    //关闭内存缓冲流
                                    bis.close();
                                    //关闭输入流
                                    is.close();

                                    // 下载完成才安装，取消时不安装
                                    if (len == -1) {
                                        // Only a complete read, with len at -1, opens the
                                        // installer.
                                        Intent intent = new Intent();
                                        // 执行动作
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.setAction(Intent.ACTION_VIEW);
                                        // 执行的数据类型
                                        String type = getMIMEType(file2);
                                        intent.setDataAndType(Uri.fromFile(file2), type);
                                        mContext.startActivity(intent);
                                    }

                                } catch (Exception e) {
                                    android.util.Log.e(TAG, "出现异常");
                                    mProgressDialog.dismiss();
                                    mHandler.sendEmptyMessage(DOWNLOAD_FAILED);
                                }
                            }
                        }.start();
                    }
                });

                AlertDialog dialog = builer.create();
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Leaving is the only alternative to updating: below API level 8 the
                        // package is restarted through ActivityManager, from 8 on the home screen
                        // is brought up, and both paths end the process with System.exit(0).
                        isCanDown = false;
                        // Build.VERSION.SDK holds the API level as a string, parsed here to an
                        // int.
                        int sdkVersion = Integer.valueOf(Build.VERSION.SDK);
                        ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
                        if (sdkVersion < 8) {
                            manager.restartPackage(mContext.getPackageName());
                            System.exit(0);
                        } else {
                            Intent startMain = new Intent(Intent.ACTION_MAIN);
                            startMain.addCategory(Intent.CATEGORY_HOME);
                            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(startMain);
                            System.exit(0);
                        }
                    }
                });
                dialog.show();
            } else {
                // No mounted external storage: a toast is shown and the flow stops without
                // offering the forced update.
                Toast.makeText(mContext, "当前设备没有sd卡", Toast.LENGTH_LONG).show();
                callBack();
            }
        }
}
