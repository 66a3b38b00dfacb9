/*
 * Base screen for a bottom-tab map app: it tracks which of seven tab pages (0 to 6) is shown,
 * starts the matching tab activity when the bottom bar reports a click, and can finish the other
 * tabs and their child screens to free the task. Navigation goes onTabClick, then onClick, which
 * records currentPageId and starts the target with FLAG_ACTIVITY_CLEAR_TOP. A static reference to
 * the last created instance lets other code reach it through getInstance. It also reports pause
 * and resume to the Umeng analytics agent, shows a one-button message dialog, and hands off to a
 * separate launcher app, or to a market page when that app is missing.
 */
package com.bririvio.traffic.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbelia.network.LanbeliaNetLib;
import com.lanbelia.utils.Log;
import com.bririvio.personal.db.UserInfoSharedPreferences;
import com.bririvio.traffic.R;
import com.bririvio.traffic.view.BottomActionBar;
import com.mapbar.android.maps.MapActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.w3c.dom.TypeInfo;

/**
 * Extends the Mapbar MapActivity so tab pages can host map views, and receives bottom-bar clicks
 * through OnTabClickListener.
 */
public class TabBaseActivity extends MapActivity implements
        BottomActionBar.OnTabClickListener{
    public BottomActionBar mBottomActionBar;  //底部tab栏
    /**
     * Static handle that points at whichever instance most recently ran onCreate; it is never
     * cleared here, so it can refer to a finished activity.
     */
    public static TabBaseActivity mMainTabActivity;
    /**
     * Index of the tab shown, 0 to 6, matching the cases in onClick and closeActivity; onTabClick
     * compares against it to skip clicks on the current tab.
     */
    public int currentPageId = 0;
    protected LanbeliaNetLib netLib;
    GestureDetector gesture;
    public TypeInfo typeInfo;
    UserInfoSharedPreferences mSPUtil;
    public boolean isNewUpdates;
    public boolean isNewVisions;
    public boolean isNewOpnion;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Shared-preferences helper and network library are both taken from their getInstance
            // methods with this activity as context.
            mSPUtil = UserInfoSharedPreferences.getInstance(this);
            // Window features must be requested before any content view is set, which is why this
            // runs before subclasses get to call setContentView.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            netLib = LanbeliaNetLib.getInstance(this);
            mBottomActionBar = (BottomActionBar) findViewById(R.id.bottomactionbar_tab);
            // Publishing the instance here makes it the one later returned by getInstance.
            mMainTabActivity = this;
            // Reads the analytics key and channel from the manifest meta-data only to log them;
            // the catch block is empty, so any exception during the lookup or logging is swallowed
            // and onCreate carries on.
            try{
			 ApplicationInfo  ai=this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
			 		 String UMENG_APPKEY = 			ai.metaData.getString("UMENG_APPKEY");
                    Object UMENG_CHANNEL = ai.metaData.get ("UMENG_CHANNEL");
                    Log.e("kunshanjiaotong","UMENG_APPKEY:"+UMENG_APPKEY+",UMENG_CHANNEL:"+UMENG_CHANNEL.toString() );
            }catch (Exception e){    		
            }


    }

    /**
     * Returns the bottom bar field as found in onCreate, without looking it up again.
     */
    public BottomActionBar getmBottomActionBar() {
            return mBottomActionBar;
    }

    public static TabBaseActivity getInstance() {
            return mMainTabActivity;
    }

    /**
     * Umeng counts a session from paired onResume and onPause calls, so each of these must run in
     * both overrides after the super call.
     */
    protected void onPause() {
            super.onPause();
            MobclickAgent.onPause(this);
    }

    protected void onResume() {
            super.onResume();
            MobclickAgent.onResume(this);
    }
    //关闭所有子Activity
    public void closeChildActivity()
    {
    	// Each screen is reached through its own static field and finished only if that field is
    	// non-null; the order of the checks carries no meaning.
    	if(AddListenerActivity.addListenerActivity!=null)
    		AddListenerActivity.addListenerActivity.finish();
    	if(AnnouncementActivity.announcementActivity!=null)
    		AnnouncementActivity.announcementActivity.finish();
    	
    	if(BusChangeDetailActivity.busChangeDetailActivity!=null)
    		BusChangeDetailActivity.busChangeDetailActivity.finish();
    	if(BusChangeDetailMapActivity.busChangeDetailMapActivity!=null)
    		BusChangeDetailMapActivity.busChangeDetailMapActivity.finish();
    	if(BusChangePointMapActivity.busChangePointMapActivity!=null)
    		BusChangePointMapActivity.busChangePointMapActivity.finish();
    	
    	if(GuideActivity.guideActivity!=null)
    		GuideActivity.guideActivity.finish();
    	
    	if(ListenerPathDetailActivity.listenerPathDetailActivity!=null)
    		ListenerPathDetailActivity.listenerPathDetailActivity.finish();
    	if(ListenerPathDetailMapActivity.listenerPathDetailMapActivity!=null)
    		ListenerPathDetailMapActivity.listenerPathDetailMapActivity.finish();
    	if(ListenerSearchPathActivity.listenerSearchPathActivity!=null)
    		ListenerSearchPathActivity.listenerSearchPathActivity.finish();
    	if(ListenerSearchStationActivity.listenerSearchStationActivity!=null)
    		ListenerSearchStationActivity.listenerSearchStationActivity.finish();
    	
    	if(ListenerStationDetailActivity.listenerStationDetailActivity!=null)
    		ListenerStationDetailActivity.listenerStationDetailActivity.finish();
    	
    	if(MoreAboutActivity.moreAboutActivity!=null)
    		MoreAboutActivity.moreAboutActivity.finish();
    	
    	if(MoreSearchActivity.moreSearchActivity!=null)
    		MoreSearchActivity.moreSearchActivity.finish();
    	
    	if(MoreSuggestActivity.moreSuggestActivity!=null)
    		MoreSuggestActivity.moreSuggestActivity.finish();
    	
    	if(MoreTimeExcleActivity.moreTimeExcleActivity!=null)
    		MoreTimeExcleActivity.moreTimeExcleActivity.finish();
    	
    	if(PathDetailActivity.pathDetailActivity!=null)
    		PathDetailActivity.pathDetailActivity.finish();
    	if(SearchPathActivity.searchPathActivity!=null)
    		SearchPathActivity.searchPathActivity.finish();
    	
    	if(SearchStationActivity.searchStationActivity!=null)
    		SearchStationActivity.searchStationActivity.finish();
    	if(SendGasActivity.sendGasActivity!=null)
    		SendGasActivity.sendGasActivity.finish();
    	if(SendParkActivity.sendParkActivity!=null)
    		SendParkActivity.sendParkActivity.finish();
    	if(StationDetailActivity.stationDetailActivity!=null)
    		StationDetailActivity.stationDetailActivity.finish();
    }
    // 关闭除id对应tab外的其他tab页面：0交通 1公交 2自行车 3出租车 4加油站 5停车场 6更多
    public void closeActivity(int id)
    {
    	// Finishes every tab activity other than the one for id, using the same index as onClick.
    	// Example: id 3 finishes traffic, bus, bicycle, gas station, park and more, leaving only
    	// taxi. Any id outside 0 to 6 does nothing.
    	switch (id) {
		case 0://交通
			if(null!=TabBusActivity.tabBusAct)
				TabBusActivity.tabBusAct.finish();
			if(null!=TabBicycleActivity.tabBicycleAct)
				TabBicycleActivity.tabBicycleAct.finish();
			if(null!=TabTaxiActivity.tabTaxiAct)
				TabTaxiActivity.tabTaxiAct.finish();
			if(null!=TabGasStationActivity.tabGasStationAct)
				TabGasStationActivity.tabGasStationAct.finish();
			if(null!=TabParkActivity.tabParkAct)
				TabParkActivity.tabParkAct.finish();
			if(null!=TabMoreActivity.tabMoreAct)
				TabMoreActivity.tabMoreAct.finish();
			// Only the traffic tab (id 0) also finishes the child screens; the other cases leave
			// them open.
			closeChildActivity();
			break;
		case 1://公交
			if(null!=TabTrafficActivity.tabTrafficAct)
				TabTrafficActivity.tabTrafficAct.finish();
			if(null!=TabBicycleActivity.tabBicycleAct)
				TabBicycleActivity.tabBicycleAct.finish();
			if(null!=TabTaxiActivity.tabTaxiAct)
				TabTaxiActivity.tabTaxiAct.finish();
			if(null!=TabGasStationActivity.tabGasStationAct)
				TabGasStationActivity.tabGasStationAct.finish();
			if(null!=TabParkActivity.tabParkAct)
				TabParkActivity.tabParkAct.finish();
			if(null!=TabMoreActivity.tabMoreAct)
				TabMoreActivity.tabMoreAct.finish();
			break;
		case 2://自行车
			if(null!=TabTrafficActivity.tabTrafficAct)
				TabTrafficActivity.tabTrafficAct.finish();
			if(null!=TabBusActivity.tabBusAct)
				TabBusActivity.tabBusAct.finish();
			if(null!=TabTaxiActivity.tabTaxiAct)
				TabTaxiActivity.tabTaxiAct.finish();
			if(null!=TabGasStationActivity.tabGasStationAct)
				TabGasStationActivity.tabGasStationAct.finish();
			if(null!=TabParkActivity.tabParkAct)
				TabParkActivity.tabParkAct.finish();
			if(null!=TabMoreActivity.tabMoreAct)
				TabMoreActivity.tabMoreAct.finish();
			break;
		case 3://出租车
			if(null!=TabTrafficActivity.tabTrafficAct)
				TabTrafficActivity.tabTrafficAct.finish();
			if(null!=TabBusActivity.tabBusAct)
				TabBusActivity.tabBusAct.finish();
			if(null!=TabBicycleActivity.tabBicycleAct)
				TabBicycleActivity.tabBicycleAct.finish();
			if(null!=TabGasStationActivity.tabGasStationAct)
				TabGasStationActivity.tabGasStationAct.finish();
			if(null!=TabParkActivity.tabParkAct)
				TabParkActivity.tabParkAct.finish();
			if(null!=TabMoreActivity.tabMoreAct)
				TabMoreActivity.tabMoreAct.finish();
			break;
		case 4://加油站
			if(null!=TabTrafficActivity.tabTrafficAct)
				TabTrafficActivity.tabTrafficAct.finish();
			if(null!=TabBusActivity.tabBusAct)
				TabBusActivity.tabBusAct.finish();
			if(null!=TabBicycleActivity.tabBicycleAct)
				TabBicycleActivity.tabBicycleAct.finish();
			if(null!=TabTaxiActivity.tabTaxiAct)
				TabTaxiActivity.tabTaxiAct.finish();
			if(null!=TabParkActivity.tabParkAct)
				TabParkActivity.tabParkAct.finish();
			if(null!=TabMoreActivity.tabMoreAct)
				TabMoreActivity.tabMoreAct.finish();
			break;
		case 5://停车场
			if(null!=TabTrafficActivity.tabTrafficAct)
				TabTrafficActivity.tabTrafficAct.finish();
			if(null!=TabBusActivity.tabBusAct)
				TabBusActivity.tabBusAct.finish();
			if(null!=TabBicycleActivity.tabBicycleAct)
				TabBicycleActivity.tabBicycleAct.finish();
			if(null!=TabTaxiActivity.tabTaxiAct)
				TabTaxiActivity.tabTaxiAct.finish();
			if(null!=TabGasStationActivity.tabGasStationAct)
				TabGasStationActivity.tabGasStationAct.finish();
			if(null!=TabMoreActivity.tabMoreAct)
				TabMoreActivity.tabMoreAct.finish();
			break;
		case 6://更多
			if(null!=TabTrafficActivity.tabTrafficAct)
				TabTrafficActivity.tabTrafficAct.finish();
			if(null!=TabBusActivity.tabBusAct)
				TabBusActivity.tabBusAct.finish();
			if(null!=TabBicycleActivity.tabBicycleAct)
				TabBicycleActivity.tabBicycleAct.finish();
			if(null!=TabTaxiActivity.tabTaxiAct)
				TabTaxiActivity.tabTaxiAct.finish();
			if(null!=TabGasStationActivity.tabGasStationAct)
				TabGasStationActivity.tabGasStationAct.finish();
			if(null!=TabParkActivity.tabParkAct)
				TabParkActivity.tabParkAct.finish();
			break;

		default:
			break;
		}
    }
    
    public void onTabClick(int id) {
            // A click on the tab already shown is ignored, so its activity is not restarted.
            if (id != currentPageId) {
                    onClick(id);
            }
    }


    /**
     * Maps a tab index to its activity and starts it, returning true for 0 to 6 and false for any
     * other value, in which case currentPageId is left unchanged.
     */
    public boolean onClick(int v) {
            System.out.println("v-------------"+v);
            boolean ret = true;
            Intent in;
            switch (v) {
            case 0:
            	// currentPageId is set before the activity starts, so it already names the new tab
            	// when the next click arrives.
            	currentPageId = 0;
            	in  = new Intent();
            	// With FLAG_ACTIVITY_CLEAR_TOP, if the target tab activity is already in the task,
            	// the activities above it are finished and it comes back to the front instead of a
            	// second copy being stacked.
            	in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                in.setClass(this,TabTrafficActivity.class);
                startActivity(in);
                    break;
            case 1:
            	currentPageId = 1;
            	in  = new Intent();
            	in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                in.setClass(this,TabBusActivity.class);
                startActivity(in);
                    break;
            case 2:
            	currentPageId = 2;
            	in  = new Intent();
            	in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                in.setClass(this,TabBicycleActivity.class);
                startActivity(in);
                    break;
            case 3:
            	currentPageId = 3;
            	in  = new Intent();
            	System.out.println("aaaaaaaaaa");
            	in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                in.setClass(this,TabTaxiActivity.class);
                startActivity(in);
                    break;
            case 4:
            	currentPageId = 4;
            	in  = new Intent();
            	in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                in.setClass(this,TabGasStationActivity.class);
                startActivity(in);
                    break;
            case 5:
            	currentPageId = 5;
            	in  = new Intent();
            	in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                in.setClass(this,TabParkActivity.class);
                startActivity(in);
                    break;
            case 6:
            	currentPageId = 6;
            	in  = new Intent();
            	in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                in.setClass(this,TabMoreActivity.class);
                startActivity(in);
                    break;
                default:
                        ret = false;
            }
            return ret;

    }

    /**
     * Shows a modal dialog with the given text and one button that only dismisses it; the throws
     * clause forces callers to handle Exception.
     */
    public void showOnlyButtonDailog(String msg)throws Exception {
        final Dialog builder ;
        LayoutInflater layout = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated with dialog_layout as the intended parent, looked up in this
        // activity's view tree.
        View contentView = layout.inflate(R.layout.dialog_only_button,
                        (ViewGroup) this
                                        .findViewById(R.id.dialog_layout));
        // The dialog uses the app's own dialog style rather than the default theme.
        builder = new Dialog(this, R.style.dialog);
        builder.setContentView(contentView);
        TextView pay_message = (TextView) contentView.findViewById(R.id.pay_message);
        TextView pay_ok = (TextView) contentView.findViewById(R.id.pay_ok);
        try {
                pay_message.setText(msg);
        } catch (NumberFormatException e1) {
                e1.printStackTrace();
        }
        // The dismiss listener captures the final dialog reference, which is why builder is
        // declared final.
        pay_ok.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                        builder.dismiss();
                }
        });
        builder.show();
    }
    
    /**
     * Tries to open a separate app by an explicit launcher component; if it cannot be resolved,
     * asks whether to open its market page instead.
     */
    public void intentBririvioHome(final Context context) {
		final PackageManager packageManager = getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		ComponentName componetName = new ComponentName(
				"com.bririvio.main","com.bririvio.main.ui.SplashUI");//这里填写要启动的文件名
		intent.setComponent(componetName);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		// NEW_TASK starts the target in its own task, and RESET_TASK_IF_NEEDED brings that task up
		// fresh if it is already running.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		if (intent != null) {
			// queryIntentActivities is used as an installation check: an empty list means no
			// activity matches the explicit component.
			List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
					PackageManager.MATCH_DEFAULT_ONLY);
			if (list.size() > 0) {
				startActivity(intent);
				// The process is ended right after the start request, so this app does not stay in
				// memory behind the launched one.
				System.exit(0);
				return;
			}

		}
		// 未安装智慧昆山客户端
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("您未安装智慧昆山客户端！");
		builder.setMessage("您要现在去下载安装吗？");
		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface,
							int i) {
						// The market URI asks any installed app store to show the details page for
						// the package id.
						Intent intentM = new Intent(Intent.ACTION_VIEW);
						// 跳转到应用市场中智慧昆山的下载页面
						intentM.setData(Uri.parse("market://details?id=com.bririvio.main"));
						List<ResolveInfo> list = packageManager
								.queryIntentActivities(intentM,
										PackageManager.MATCH_DEFAULT_ONLY);
						// The market intent is only started when some activity can handle it;
						// otherwise a long toast, shown through the passed context, tells the user
						// to download by hand.
						if (list != null && list.size() > 0) {
							startActivity(intentM);
						} else {
							Toast.makeText(context,
									"您的手机上未安装应用市场，请手动下载！", Toast.LENGTH_LONG)
									.show();
						}
					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface,
							int i) {
						// Cancel only closes the prompt and does not reopen it.
						dialogInterface.dismiss();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}
    /**
     * Back presses only write a log line; returning false leaves the key unconsumed, so the
     * default back handling still runs.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
			    Log.e("LanbeliaApplication.exit(TabBaseActivity.this);");
				break;
			default:
				break;
		}
		return false;
	}
}
