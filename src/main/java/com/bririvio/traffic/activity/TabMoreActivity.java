/*
 * Runs the "more" tab screen. onCreate binds the views and starts GetTuijianTask, which fills the
 * recommended-app grid. It then either reuses the version info cached in AppContext.mVersionInfo
 * or fetches it with GetUpdateTask, and in both cases ends in checkVersion, which picks the
 * version label to show. Clicks open other screens, log in or start an upgrade. The back key exits
 * the process, either at once or after a confirm dialog. AppContext.isCanTurnPage is shared with
 * the tab bar: it is cleared after a tab switch and set again in onDestroy.
 */
package com.bririvio.traffic.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbelia.network.LanbeliaAsyncTask;
import com.bririvio.personal.BririVioAppConfig;
import com.bririvio.personal.NullPersonCenterActivity;
import com.bririvio.personal.activity.LoginUI;
import com.bririvio.personal.server.GetNewsBoxServer;
import com.bririvio.personal.util.Log;
import com.bririvio.personal.widget.HaveNewsImageView;
import com.bririvio.traffic.AppContext;
import com.bririvio.traffic.R;
import com.bririvio.traffic.adapter.TuijianGridAdapter;
import com.bririvio.traffic.bean.TuijianBean;
import com.bririvio.traffic.bean.TuijianBeanInfo;
import com.bririvio.traffic.bean.VersionInfo;
import com.bririvio.traffic.service.UpgradeService;
import com.bririvio.traffic.utils.UMengUtil;
import com.bririvio.traffic.view.BottomActionBar;
import com.bririvio.traffic.view.TuijianGridView;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;

/**
 * Acts as the click listener for its own labels and icons, so onClick tells the sources apart by
 * view id.
 */
public class TabMoreActivity extends TabBaseActivity implements View.OnClickListener{
	
	private TextView textTime ;
	private TextView textSuggest ;
	private TextView textAbout ;
	private TextView verson1;
	private TextView verson2;
	private ImageView person;
	private ImageView home;
	private LinearLayout homeLinear;
	private RelativeLayout personLinear;
	private TextView more_help;
	private TextView more_version;
	
	/**
	 * This tab's id, passed to closeActivity, to the bottom bar's resetFocus and checked in
	 * onTabClick to ignore taps on the current tab.
	 */
	public int currentPageId = 6;
	/**
	 * Static handle to the latest instance, assigned at the start of onCreate.
	 */
	public static TabMoreActivity tabMoreAct;
	BottomActionBar mBottomActionBar ;
	private UpgradeService upgradeService = null;
	/**
	 * Grid data after filtering. The item click handler indexes it by grid position, so it must
	 * hold the same entries, in the same order, as the adapter.
	 */
	private ArrayList<TuijianBean.TuijianBeanInner> tuijianList = null;
	
	private VersionInfo versionInfo = null;
	TuijianBeanInfo tuijianBeanInfo;
	
	private HaveNewsImageView haveNews;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, so code run from the base class already sees this
		// instance.
		tabMoreAct = this;
		super.onCreate(savedInstanceState);
		closeActivity(currentPageId);
		// 还需要告诉setContentView现在对应的是哪个xml文件
		setContentView(R.layout.layout_tab_more);
		
		// Kept for GetUpdateTask; clicks on the upgrade label fetch the service again through
		// getInstance.
		upgradeService = UpgradeService.getInstance(this,false);
		// Analytics calls are wrapped so that a failure there cannot stop the screen from being
		// built.
		try {
			MobclickAgent.onEvent(this, "tabbarClickAction","更多");
			UMengUtil.beginEvent(this, "tabbarClickAction","更多");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		init();
		// Cached version info skips the network request; otherwise GetUpdateTask stores the result
		// in AppContext and calls checkVersion itself.
		if(AppContext.mVersionInfo != null){
			checkVersion();
		}else{
			new GetUpdateTask(this).execute();
		}
		
		setListener();
	}

	/**
	 * Must run before setListener, which uses the views found here, including gridview.
	 */
	private void init() {
		mBottomActionBar = (BottomActionBar) findViewById(R.id.bottomactionbar_tab);
		mBottomActionBar.resetFocus(currentPageId);
		
		verson1 = (TextView)this.findViewById(R.id.more_version1);
		verson2 = (TextView)this.findViewById(R.id.more_version2);
		textTime = (TextView) this.findViewById(R.id.more_timeexcle);
		textSuggest = (TextView) this.findViewById(R.id.more_suggest);
		textAbout = (TextView) this.findViewById(R.id.more_about);
		more_help = (TextView)findViewById(R.id.more_help);
		more_version = (TextView)findViewById(R.id.more_version);
		person = (ImageView)findViewById(R.id.person);
		home = (ImageView)findViewById(R.id.home);
		person.setOnClickListener(this);
		home.setOnClickListener(this);
		
		homeLinear = (LinearLayout)findViewById(R.id.homeLinear);
		personLinear = (RelativeLayout)findViewById(R.id.personLinear);
		homeLinear.setOnClickListener(this);
		personLinear.setOnClickListener(this);
		
		gridview = (TuijianGridView) findViewById(R.id.gridview);
		
		// Created empty before the task starts, so the item click handler never sees null.
		tuijianList= new ArrayList<TuijianBean.TuijianBeanInner>();
		haveNews=(HaveNewsImageView) findViewById(R.id.have_news);
		Log.i("DCL", "异步请求推荐应用");
		new GetTuijianTask(this).execute();
	}

	private void setListener() {
		textTime.setOnClickListener(this);
		textSuggest.setOnClickListener(this);
		textAbout.setOnClickListener(this);
		verson1.setOnClickListener(this);
		more_help.setOnClickListener(this);
		
		
		// Opens the entry's url with a VIEW intent, but only if some installed activity can handle
		// it; otherwise a toast asks for a manual download.
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				PackageManager pm = getPackageManager();
				Intent intent = new Intent("android.intent.action.VIEW");
				intent.setData(Uri.parse(tuijianList.get(position).url));
				List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
				if(list != null && list.size()>0){
					startActivity(intent);
				}else{
					Toast.makeText(TabMoreActivity.this,"您的手机上未安装应用市场，请手动下载！",Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
	/**
	 * Shows one of two version labels; only verson1 has a click listener, so it is the upgrade
	 * entry. Example: needupdate 1, server "2.1" against installed "2.0" makes verson1 visible;
	 * equal strings make verson2 visible. A needupdate other than 0 or 1 leaves both labels as
	 * they were.
	 */
	public void checkVersion(){
		//获取包管理者
		PackageManager pm = getPackageManager();
		try {
			//获取指定包名对应的应用信息
			PackageInfo pi = pm.getPackageInfo(this.getPackageName(), 0);
			
			if(AppContext.mVersionInfo != null){
				if(AppContext.mVersionInfo.needupdate == 0){
					verson2.setVisibility(View.VISIBLE);
				}else if(AppContext.mVersionInfo.needupdate == 1){
					if(AppContext.mVersionInfo.version.equals(pi.versionName)){
						verson2.setVisibility(View.VISIBLE);
					}else{
						verson1.setVisibility(View.VISIBLE);
					}
				}
			}else{
				// Reached when GetUpdateTask stored a null result, for example after a non-IO
				// exception.
				verson2.setVisibility(View.VISIBLE);
			}
			
			// The label shows the installed versionName, not the server's.
			more_version.setText("版本更新V" + pi.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The surrounding layouts forward their clicks to the icons so that both share one code
		// path.
		case R.id.homeLinear:
			home.performClick();
			break;
		case R.id.personLinear:
			person.performClick();
			break;
		case R.id.person:
			// A stored member id of "0" means no one is logged in, so the login screen opens
			// instead of the personal center.
			if("0".equals(mSPUtil.getMemberId())){
				Intent i = new Intent(TabMoreActivity.this,LoginUI.class);
				startActivity(i);
			}else{
				Intent perintent  = new Intent(TabMoreActivity.this,NullPersonCenterActivity.class);
				startActivity(perintent);
			}
			break;
		case R.id.more_timeexcle:
			Intent moreTimeIntent = new Intent(TabMoreActivity.this,MoreTimeExcleActivity.class);
			startActivity(moreTimeIntent);
			break;
		case R.id.more_help:
			Intent intent = new Intent(TabMoreActivity.this,GuideActivity.class);
			intent.putExtra("from", 1);
			startActivity(intent);
			break;
		case R.id.more_version1:
			if(AppContext.mVersionInfo != null){
				// force 1 runs forceUpDown and force 0 runs directUpDown; any other value, or no
				// cached info, does nothing.
				if(AppContext.mVersionInfo.force == 1){
					UpgradeService.getInstance(TabMoreActivity.this,false).forceUpDown(AppContext.mVersionInfo);
				}else if(AppContext.mVersionInfo.force == 0){
					UpgradeService.getInstance(TabMoreActivity.this,false).directUpDown(AppContext.mVersionInfo);
				}
			}
			break;
		case R.id.more_suggest:
			Intent moreSuggestIntent = new Intent(TabMoreActivity.this,MoreSuggestActivity.class);
			startActivity(moreSuggestIntent);
			break;
		case R.id.more_about:
			Intent moreAboutIntent = new Intent(TabMoreActivity.this,MoreAboutActivity.class);
			startActivity(moreAboutIntent);
			break;
		
		}
	}
	
	private void showDailog(String title) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle("确认退出");
		builder.setMessage(title);
		builder.setPositiveButton("是的", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Without auto-login the member id and every stored item are cleared before exit,
				// so the next start is logged out.
				if (mSPUtil.getAutoLogin() == 0) {
					BririVioAppConfig.mMemberID = null;
					mSPUtil.clearAllItem();
				}
				
				Intent intent1 = new  Intent(TabMoreActivity.this,GetNewsBoxServer.class);
				stopService(intent1);
				// The news service is stopped first, because System.exit ends the process without
				// the normal activity lifecycle.
				System.exit(0);
			}

		});
		builder.setNegativeButton("取消", null);
		builder.create().show();
	}

	@Override
	public void onTabClick(int id) {
		// The flag is cleared after a switch and set again only in onDestroy, so repeated taps
		// cannot start a second page turn.
		if (id!=currentPageId&&AppContext.isCanTurnPage==true) {
			onClick(id);
			AppContext.isCanTurnPage = false;
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// With Request 100 the app exits at once, with the same logout cleanup as the dialog;
			// any other value asks first.
			if(AppContext.Request==100){
				if (mSPUtil.getAutoLogin() == 0) {
					BririVioAppConfig.mMemberID = null;
					mSPUtil.clearAllItem();
				}
				System.exit(0);
			}else{
				showDailog("您确定要退出么？");	
			}
			
		}
		// Returns false for every key, the back key included.
		return false;
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("currentPageId ===="+currentPageId);
		// Refreshes the new-message indicator each time the tab returns to the front.
		haveNews.setIsVisible();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		UMengUtil.endLastEvent();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Lets the tab bar turn pages again once this screen is gone.
		AppContext.isCanTurnPage = true;
		System.gc();
	}

	
	private TuijianGridView gridview;
	/**
	 * Runs once per onCreate, through init.
	 */
	class GetTuijianTask extends LanbeliaAsyncTask<String, String, TuijianBeanInfo> {

		public GetTuijianTask(Activity activity) {
			super(activity, null, true, true,false, "正在加载...");
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected TuijianBeanInfo doInBackground(String... arg0) {
			try {
				// errorStr is set only on IOException. Other exceptions leave it null and return
				// whatever tuijianBeanInfo held, which can be null.
				tuijianBeanInfo = netLib.getTuijianBeanInfo();
				Log.i("DCL", String.valueOf(netLib.getTuijianBeanInfo()).toString());
			}catch (ConcurrentModificationException e){
				Log.i("DCL", "1");
				e.printStackTrace();
			}catch (IOException e) {
				errorStr = "网络连接失败";
				Log.i("DCL", "errorStr" +errorStr);
				e.printStackTrace();
			}catch (Exception e){
				Log.i("DCL", "11");
				e.printStackTrace();
			}
			return tuijianBeanInfo;
		}

		@Override
		protected void onPostExecute(TuijianBeanInfo result) {
			super.onPostExecute(result);
			// On a network failure a dialog is shown and the grid stays empty.
			if(errorStr != null){
				try {
					showOnlyButtonDailog(errorStr);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				if(result != null && result.data != null){
					Log.i("DCL", String.valueOf(result).toString());
					final TuijianGridAdapter mAdapter = new TuijianGridAdapter(TabMoreActivity.this);
					gridview.setAdapter(mAdapter);
					// Skip this app itself from the recommended list
					for(int i=0;i<result.data.list.size();i++)
					{
						// Leaves out the entry for this app itself. Example: five entries, one
						// with this package name, add four.
						if(!result.data.list.get(i).url_identifier.equals("com.bririvio.traffic"))
						{
							tuijianList.add(result.data.list.get(i));
						}
					}
					// The adapter gets the same list object that the click handler indexes.
					mAdapter.setData(tuijianList);
				}
			}
		}

	}
	
	/**
	 * On success it caches the result in AppContext.mVersionInfo, where the upgrade click reads
	 * it.
	 */
	class GetUpdateTask extends LanbeliaAsyncTask<String, String, VersionInfo>{

		public GetUpdateTask(Activity activity) {
			super(activity, null, true, true, true, "正在加载...");
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected VersionInfo doInBackground(String... arg0) {
			try {
				versionInfo = upgradeService.checkVersion();
			}catch (ConcurrentModificationException e){
				e.printStackTrace();
			}catch (IOException e) {
				errorStr = "网络连接失败";
				e.printStackTrace();
			}catch (Exception e){
				e.printStackTrace();
			}
			return versionInfo;
		}

		@Override
		protected void onPostExecute(VersionInfo result) {
			super.onPostExecute(result);
			if(errorStr != null){
				try {
					showOnlyButtonDailog(errorStr);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				// Stored even when null, and checkVersion then shows verson2.
				AppContext.mVersionInfo = result;
				checkVersion();
			}
		}
		
	}
}
