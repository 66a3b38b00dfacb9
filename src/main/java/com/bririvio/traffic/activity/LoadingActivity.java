/*
 * Splash screen that shows the loading layout while a background task prepares the local bus
 * database and fetches guanggao and announcement data, then moves on to GuideActivity or
 * TabTrafficActivity. onCreate records the help version, runs the upgrade check and starts
 * PushService and GetNewsBoxServer. onRestart runs lanch() only when the stored "force" value is
 * "0". lanch() starts CopyDBTask. The task's doInBackground fills the guanggaoBeanInfo and
 * announcementBeanInfo fields, which onPostExecute then reads on the UI thread. Navigation either
 * happens at once or is handed to the handler, which first shows the guanggao image for its
 * adtime.
 */
package com.bririvio.traffic.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanbelia.db.DBManager;
import com.lanbelia.db.DBUtil;
import com.lanbelia.db.LanbeliaDB;
import com.lanbelia.db.LocalFileManager;
import com.lanbelia.network.AsyncImageLoader;
import com.lanbelia.network.BaseRequest;
import com.lanbelia.network.LanbeliaAsyncTask;
import com.lanbelia.network.LanbeliaRequest;
import com.lanbelia.utils.PublicUtils;
import com.lanbelia.utils.SharedPreferencesUtil;
import com.bririvio.personal.server.GetNewsBoxServer;
import com.bririvio.personal.server.PushService;
import com.bririvio.traffic.AppContext;
import com.bririvio.traffic.BaseActivity;
import com.bririvio.traffic.R;
import com.bririvio.traffic.bean.AnnouncementBeanInfo;
import com.bririvio.traffic.bean.BusLineBean;
import com.bririvio.traffic.bean.BusLineStationBean;
import com.bririvio.traffic.bean.BusRouteBean;
import com.bririvio.traffic.bean.GuanggaoBeanInfo;
import com.bririvio.traffic.bean.UpdateSqliteBean;
import com.bririvio.traffic.bean.VersionInfo;
import com.bririvio.traffic.service.UpgradeMainAppService;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpException;

public class LoadingActivity extends BaseActivity {
	public static boolean flag = false;
	private AppContext app;
	private SharedPreferencesUtil sPU;
	protected LanbeliaRequest mRequest;
	LocalFileManager fileManager;
	
	private GuanggaoBeanInfo guanggaoBeanInfo;
	private ImageView guanggaoImage;
	private RelativeLayout loadingBg;
	private RelativeLayout guanggaoBg;
	private Animation animationFromRightToLeftGone;

	private static final float TARGET_HEAP_UTILIZATION = 0.80f;
	private static final long CWJ_HEAP_SIZE = (long) (1024 * 1024);
	CopyDBTask copyDBTask;
	
	private VersionInfo versionInfo = null;
	private UpgradeMainAppService upgradeService = null;
	
	private String version_saved;
	/**
	 * Compared with the stored help version; a different value sets help1 to "true", so the next
	 * navigation opens GuideActivity.
	 */
	private String current_version ="3.0";
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Any "force" value other than "0" skips the load sequence and only repeats the upgrade
		// check and the push service start.
		if(sPU.getString("force").equals("0")){
			lanch();
		} else{
			upgradeService =  UpgradeMainAppService.getInstance(this, false);
			upgradeService.checkMainApp();
			startService(new Intent(LoadingActivity.this,PushService.class));
		}
	}
	
	private BaseRequest baseRequest;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.loading_activity);
		
		baseRequest = new BaseRequest();
		
		app = (AppContext) getApplicationContext();
		sPU = SharedPreferencesUtil.getInstance(this);
		mRequest = new LanbeliaRequest(this);
		fileManager = new LocalFileManager();
		
		guanggaoImage = (ImageView) LoadingActivity.this
				.findViewById(R.id.guanggaoImage);
		loadingBg = (RelativeLayout) LoadingActivity.this
				.findViewById(R.id.loadingBg);
		guanggaoBg = (RelativeLayout) LoadingActivity.this
				.findViewById(R.id.guanggaoBg);
		
		version_saved = sPU.getHelpVerson();
		Log.i("test", "sPU.getVerson()="+sPU.getHelpVerson());
		Log.i("test", "current_version"+current_version);
		// The new version is stored right after help1 is set, so the guide is re-armed once per
		// change of current_version, not on every launch.
		if(!current_version.equals(version_saved)){
			sPU.setHelp1("true");
			sPU.setHelpVerson(current_version);
		}
		/********
		 * 升级检查
		 */
		upgradeService =  UpgradeMainAppService.getInstance(this, false);
		upgradeService.checkMainApp();
		startService(new Intent(LoadingActivity.this,PushService.class));
		Intent messageIntent = new Intent(LoadingActivity.this,GetNewsBoxServer.class);
		startService(messageIntent);
	}
	
	/**
	 * Clears the bus line, route and station tables through DBUtil.
	 */
	private void cleanDB(){
		DBUtil.deleteAllBusLine(this);
		DBUtil.deleteAllBusRoute(this);
		DBUtil.deleteAllBusStation(this);
	}
	
	
	/**
	 * setFillAfter keeps the view at the animation's final state instead of snapping back; the
	 * loaded animation is also kept in animationFromRightToLeftGone.
	 */
	public void tranlateLittile(Context context, View view, int animationId) {
		animationFromRightToLeftGone = AnimationUtils.loadAnimation(context,
				animationId);
		animationFromRightToLeftGone.setFillAfter(true);
		view.setAnimation(animationFromRightToLeftGone);
	}
	
    /**
     * The back key ends the whole process with System.exit(0); every other key returns false
     * without calling super.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event){
    	switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			System.exit(0);
			break;

		default:
			break;
		}
    	return false;
    }
	
	@Override
	protected void onDestroy() {
		// Cancelling the task and removing pending message 1 keeps the load result and the adtime
		// delay from opening another screen after this activity is gone.
		if (copyDBTask != null)
			copyDBTask.cancel(true);
		copyDBTask = null;
		app = null;
		sPU = null;
		mRequest = null;
		fileManager = null;
		guanggaoImage = null;
		loadingBg = null;
		guanggaoBg = null;
		guanggaoBg = null;
		loadingBg = null;
		guanggaoImage = null;
		guanggaoBeanInfo = null;
		announcementBeanInfo = null;
		animationFromRightToLeftGone = null;
		netLib=null;
		handler.removeMessages(1);
		runClearHeap();
		System.gc();
		
		Log.i("time", "LoadingActivity onDestroy()");
		super.onDestroy();
	}
	
	
    /**
     * A process counts as less important than a service when its importance number is greater than
     * IMPORTANCE_SERVICE. Each package in such a process is stopped with killBackgroundProcesses
     * above API 8 (FROYO), or with restartPackage on API 8 and below.
     */
    private void clearHeap(){
		// kill the packages of processes less important than a service
    	ActivityManager activityManger = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
    	List<ActivityManager.RunningAppProcessInfo> list = activityManger.getRunningAppProcesses();
    	if(list!=null){
    		for (int i = 0; i < list.size(); i++) {
    			ActivityManager.RunningAppProcessInfo apinfo = list.get(i);
    			
    			System.out.println("pid            "+apinfo.pid);
    			System.out.println("processName              "+apinfo.processName);
    			System.out.println("importance            "+apinfo.importance);
    			
    			String[] pkgList = apinfo.pkgList;
    			
    			if(apinfo.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE){
    				
    				for (int j = 0; j < pkgList.length; j++) {
    					// restartPackage is only used on API level 8 and below
						if(getAPILevel() > Build.VERSION_CODES.FROYO){
							activityManger.killBackgroundProcesses(pkgList[j]);
						}else{
							activityManger.restartPackage(pkgList[j]);
						}
					}
    			}
    			
    		}
    	}
	
    }
    
    /**
     * SDK_INT is read by reflection. If that fails with any of the four caught exceptions, the
     * legacy Build.VERSION.SDK string is parsed instead.
     */
    public static int getAPILevel() {
		// try to get the API level dynamically
		int apiLevel;
		try {
			java.lang.reflect.Field f = Build.VERSION.class.getField("SDK_INT");
			apiLevel = f.getInt(null);
		} catch (SecurityException | NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {
			// fall back to the legacy SDK string
			apiLevel = Integer.parseInt(Build.VERSION.SDK);
		}
		return apiLevel;
	}
    public void setThreadStart(boolean falg){
    	
    }
    
	/**
	 * Logs total and available memory in megabytes before and after clearHeap, so the log shows
	 * the effect of the kill pass.
	 */
	private void runClearHeap(){
		Log.i("heap", "totle heap1="+getTotalMemory(LoadingActivity.this));
		Log.i("heap", "avail heap1="+getAvailMemory(LoadingActivity.this));
		clearHeap();
		Log.i("heap", "totle heap2="+getTotalMemory(LoadingActivity.this));
		Log.i("heap", "avail heap2="+getAvailMemory(LoadingActivity.this));
    };
    
    private long getAvailMemory(Context context){
    	//获取android 当前可用内存大小
    	ActivityManager am = (ActivityManager)  context.getSystemService(Context.ACTIVITY_SERVICE);
    	ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
    	am.getMemoryInfo(mi);
    	
		// Converts bytes to whole megabytes, for example 536870912 bytes gives 512.
		return mi.availMem/(1024*1024);
    };
	/**
	 * The first line of /proc/meminfo has the form "MemTotal: 2048000 kB", and splitting it on
	 * whitespace puts the number in fields[1]. 2048000 × 1024 = 2097152000 bytes, and dividing by
	 * 1048576 gives 2000 MB. An IOException leaves initial_memory at 0, so the result is 0.
	 */
	private long getTotalMemory(Context context){  
	    String memInfoPath = "/proc/meminfo";//系统内存信息文件  
	    String firstLine;  
	    String[] fields;
	    long initial_memory = 0;  
	    try {  
	        
	    	FileReader fileReader = new FileReader(memInfoPath);  
	        BufferedReader bufferedReader = new BufferedReader(
	            fileReader, 8192);  
	        firstLine = bufferedReader.readLine();//读取meminfo第一行，系统总内存大小  
	          
	        fields = firstLine.split("\\s+");//按常规空格或者制表键分隔  
	        for (String num : fields) {  
	            Log.i(firstLine, num + "\t");  
	        }  
	        //将查询结果里的第二个值(kB)换算成Byte  
	        initial_memory = Integer.valueOf(fields[1]).intValue() * 1024L;
	        bufferedReader.close();  
	          
	    } catch (IOException e) {  
	    }
	    return initial_memory/(1024*1024);  
	}  
	
	
	/**
	 * The whole response body is held in memory as a byte array before DBManager.createDBFile
	 * reads it. HttpException and IOException reach upDateSql, which turns them into a result of
	 * 0.
	 */
	private void createDBFile(String urlStr) throws HttpException,IOException{
		byte[] bytes = baseRequest.getRequest(urlStr);
		DBManager.createDBFile(new java.io.ByteArrayInputStream(bytes));
	}
	
	/**
	 * Starts the load task, then copies the "Request" int extra into AppContext.Request when the
	 * launching intent has extras.
	 */
	public void lanch() {
		copyDBTask = new CopyDBTask(LoadingActivity.this);
		copyDBTask.execute();
		
		Intent in = getIntent();
		if(in != null && in.getExtras() != null){
			AppContext.Request = in.getExtras().getInt("Request");
		}
		
	}
	
	/**
	 * When true, onPostExecute finishes this activity before running its navigation logic.
	 */
	boolean finish = false;
	public void exitMain(){
		finish();
	}

	/**
	 * Shows the "正在加载..." message through LanbeliaAsyncTask while the database and network work
	 * runs off the UI thread.
	 */
	class CopyDBTask extends LanbeliaAsyncTask<String, String, String> {

		public CopyDBTask(Activity context) {
			super(context, null, true, true, false, "正在加载...");
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// All steps share one try block, so an exception at any step skips every step after
			// it. The guanggao and announcement fields then stay null, and onPostExecute navigates
			// at once. The method always returns "".
			try {
				ArrayList<BusLineBean> pathList = DBUtil.getBusLine(LoadingActivity.this, "");
				
				ArrayList<BusLineStationBean> stationList = DBUtil.getBusStation(LoadingActivity.this, "");
				
				ArrayList<BusRouteBean> routeList = DBUtil.getBusRouteByStopid(LoadingActivity.this,"");
				
				Log.i("time","pathList.size() ==》》"+pathList.size());
				Log.i("time","stationList.size() ==》》"+stationList.size());
				Log.i("time","routeList.size() ==》》"+routeList.size());
				
				// An empty bus line table triggers LanbeliaDB.copyDataBase() before any network
				// work.
				if (pathList.size() == 0) {
					LanbeliaDB.copyDataBase();
				}
				
				//获取更新服务器更新时间
				 UpdateSqliteBean update_bean = netLib.getUpdateSqliteBean();
				 System.out.println("result="+update_bean.result);
				 System.out.println("updatetime="+update_bean.updatetime);
				 System.out.println("sqlite_url="+update_bean.sqlite_url);
				 // updatetime must be a numeric string. Otherwise Long.parseLong throws, and the
				 // database update and both data fetches below are skipped.
				 String time = PublicUtils.convertForTimeMillis(Long.parseLong(update_bean.updatetime));
				 System.out.println("updatetime formate="+time);
				 // The new update time is stored only when upDateSql returns 1, so a failed
				 // download or import is retried on the next load.
				 if(!sPU.getSQUpdateTime().equals(update_bean.updatetime)){
					 System.out.println("需要更新数据库");
					 int resut = upDateSql(update_bean.sqlite_url);
					 Log.i("time", "upDateSql  resut ： "+resut);
					 if(resut == 1){
						 sPU.setSQUpdateTime(update_bean.updatetime);
					 }
				 }
				 Log.i("time", "update db ： "+sPU.getSQUpdateTime());
				 
				 guanggaoBeanInfo = netLib.getGuanggaoBeanInfo("16");
				 
				 announcementBeanInfo = netLib.getAnnouncementBeanInfo("3", "0", "10");
				 
				 
				 
			} catch (Exception e) {
				e.printStackTrace();
			}
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			 if(finish){
				 LoadingActivity.this.finish();
			 }
			
			 // The announcement is published only when it carries data; otherwise AppContext keeps
			 // its earlier value.
			 if(announcementBeanInfo!=null && announcementBeanInfo.data!=null){
				 AppContext.announcementBeanInfo = announcementBeanInfo;
			 }
			 AppContext.mVersionInfo = versionInfo;
			 if (guanggaoBeanInfo != null && guanggaoBeanInfo.data != null
						&& guanggaoBeanInfo.data.size() > 0) {
					
					if (guanggaoBeanInfo.data.get(0) != null&&URLUtil.isHttpUrl(guanggaoBeanInfo.data.get(0).true_bigpicurl)) {
						
						// The tag holds the requested URL, so the callback sets a bitmap only if
						// it matches what the view is still waiting for.
						guanggaoImage.setTag(guanggaoBeanInfo.data.get(0).true_bigpicurl);
						Bitmap bitmap = app.getAsyncImageLoader().loadBitmapForView(LoadingActivity.this,
										guanggaoBeanInfo.data.get(0).true_bigpicurl,
										new AsyncImageLoader.ImageCallback() {
											public void imageLoaded(
													final Bitmap bitmap, String bitmapUrl) {
												String url = (String) guanggaoImage.getTag();
												
												if(url.equals(bitmapUrl)){
													guanggaoImage.setImageBitmap(bitmap);
												}
											}
										}, 2);
						// A bitmap returned at once is shown immediately. Otherwise the callback
						// above sets it when it arrives.
						if(bitmap!=null){
							guanggaoImage.setImageBitmap(bitmap);
							loadingBg.setVisibility(View.GONE);
							guanggaoBg.setVisibility(View.VISIBLE);
						}
						
						// Message 0 is sent whether or not the bitmap was ready; the handler swaps
						// the layouts and starts the adtime wait.
						handler.sendEmptyMessage(0);
					}else{
						
						if(sPU.getHelp1().equals("true")){
							Intent intent = new Intent(LoadingActivity.this,GuideActivity.class);
							LoadingActivity.this.startActivity(intent);
							LoadingActivity.this.finish();
						}else{
							Intent in = new Intent(LoadingActivity.this,TabTrafficActivity.class);
							LoadingActivity.this.startActivity(in);
							LoadingActivity.this.finish();
						}
					}
				}else{
					
					if(sPU.getHelp1().equals("true")){
						Intent intent = new Intent(LoadingActivity.this,GuideActivity.class);
						LoadingActivity.this.startActivity(intent);
						LoadingActivity.this.finish();
					}else{
						Intent in = new Intent(LoadingActivity.this,TabTrafficActivity.class);
						LoadingActivity.this.startActivity(in);
						LoadingActivity.this.finish();
					}
				}
		}
	}

	/**
	 * Message 0 schedules message 1 after adtime seconds, so "3" waits 3000 ms. Any other message
	 * leaves for the next screen. A missing entry or a non-numeric adtime throws into the catch,
	 * which navigates at once. Both handler paths set help1 to "false" before opening
	 * GuideActivity; the direct paths in onPostExecute do not.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				loadingBg.setVisibility(View.GONE);
				guanggaoBg.setVisibility(View.VISIBLE);
				if (msg.what == 0) {
					// 广告显示adtime秒后再进入下一页，期间不阻塞UI线程
					sendEmptyMessageDelayed(1, Long.parseLong(guanggaoBeanInfo.data.get(0).adtime)*1000);
					return;
				}
				if(sPU.getHelp1().equals("true")){
					sPU.setHelp1("false");
					Intent intent = new Intent(LoadingActivity.this,GuideActivity.class);
					LoadingActivity.this.startActivity(intent);
					LoadingActivity.this.finish();
				}else{
					Intent in = new Intent(LoadingActivity.this,TabTrafficActivity.class);
					LoadingActivity.this.startActivity(in);
					LoadingActivity.this.finish();
				}
			} catch (Exception e) {
				if(sPU.getHelp1().equals("true")){
					sPU.setHelp1("false");
					Intent intent = new Intent(LoadingActivity.this,GuideActivity.class);
					LoadingActivity.this.startActivity(intent);
					LoadingActivity.this.finish();
				}else{
					Intent in = new Intent(LoadingActivity.this,TabTrafficActivity.class);
					LoadingActivity.this.startActivity(in);
					LoadingActivity.this.finish();
				}
			}
			
		}
	};
	
	/**
	 * Returns 0 for an empty URL, a failed download or any database error. Otherwise it returns
	 * whatever updateBusSql reports for the route, stop and line cursors read from the downloaded
	 * file. The timing logs use integer division, so 2500 ms is logged as 2 seconds.
	 */
	private int upDateSql(String sql_url){
		if(TextUtils.isEmpty(sql_url)){
			return 0;
		}
		long start = System.currentTimeMillis();
		DBManager dbm = new DBManager(LoadingActivity.this);
		try {
			createDBFile(sql_url);
		} catch (Exception e1) {
			e1.printStackTrace();
			return 0;
		}
		long middle = System.currentTimeMillis();
		Log.i("time", "网络耗时："+(middle-start)/1000+"秒");
		SQLiteDatabase db;
		try {
			db = dbm.openDatabase();
			String sqlRoute = "select * from kswx_traffic_bus_route";
			String sqlStation = "select * from kswx_traffic_bus_stop";
			String sqlLine = "select * from kswx_traffic_bus_line";
			
			// The three cursors are opened before the import and passed to LanbeliaDB together;
			// dbm.closeDatabase() runs only after updateBusSql returns.
			Cursor routecursor = db.rawQuery(sqlRoute, null);
			Cursor stationcursor = db.rawQuery(sqlStation, null);
			Cursor linecursor = db.rawQuery(sqlLine, null);
			
			LanbeliaDB lanbeliaDb = LanbeliaDB.getLanbeliaDBInstance(LoadingActivity.this);
			int resut = lanbeliaDb.updateBusSql(routecursor, stationcursor, linecursor);
			
			
			dbm.closeDatabase();
			long end = System.currentTimeMillis();
			Log.i("time", "数据库耗时："+(end-middle)/1000+"秒");
			return resut;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
		
	}
	
	/**
	 * Builds the list of installed package names and checks whether it contains packageName; a
	 * null package list gives false.
	 */
	private boolean isAvilible(Context context, String packageName) {  
        
        // 获取packagemanager  
        final PackageManager packageManager = context.getPackageManager();  
        // 获取所有已安装程序的包信息  
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);  
        // 用于存储所有已安装程序的包名  
        List<String> packageNames = new ArrayList<String>();  
        // 从packageInfos中将包名字逐一取出，压入packageNames中  
        if (packageInfos != null) {  
            for (int i = 0; i < packageInfos.size(); i++) {  
                String packName = packageInfos.get(i).packageName;  
                packageNames.add(packName);  
            }  
        }  
        // 判断packageNames中是否有目标程序的包名，有TRUE，没有FALSE  
        return packageNames.contains(packageName);  
  
    }
	
	/**
	 * Set by CopyDBTask on the background thread, read in onPostExecute and cleared in onDestroy.
	 */
	private AnnouncementBeanInfo announcementBeanInfo = null;
}
