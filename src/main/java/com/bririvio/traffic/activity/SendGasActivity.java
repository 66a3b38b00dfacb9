/*
 * Lets the user pick a map point and submit it with a typed description and a stored address. The
 * map opens on a fixed centre, then moves to the cached fix in AppContext or to the first fix from
 * the location listener, which onResume starts and onPause stops. A map tap places a draggable
 * pin, and releasing a tap or drag stores the chosen point in geoPoint and its text form in
 * strGeoP. The send button checks the inputs and the login, then runs GetSendGasTask, which posts
 * the point, text and address in the background and reports the outcome in a dialog.
 */
package com.bririvio.traffic.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.mapapi.location.LocationManagerProxy;
import com.lanbelia.network.LanbeliaAsyncTask;
import com.lanbelia.network.LanbeliaNetLib;
import com.lanbelia.overlay.LocationListenerProxy;
import com.lanbelia.utils.Log;
import com.lanbelia.utils.SharedPreferencesUtil;
import com.bririvio.personal.activity.LoginUI;
import com.bririvio.personal.db.UserInfoSharedPreferences;
import com.bririvio.traffic.AppContext;
import com.bririvio.traffic.BaseActivity;
import com.bririvio.traffic.R;
import com.bririvio.traffic.bean.SendBean;
import com.bririvio.traffic.view.MarqueeTextView;
import com.mapbar.android.maps.GeoPoint;
import com.mapbar.android.maps.MapController;
import com.mapbar.android.maps.MapView;
import com.mapbar.android.maps.Overlay;
import com.mapbar.android.maps.Projection;

import java.io.IOException;

import org.apache.http.HttpException;
import org.json.JSONException;

public class SendGasActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Set to the most recently created instance in onCreate; nothing in this class clears it.
	 */
	public static SendGasActivity sendGasActivity;
	private MapView mMapView = null;
	
	private MapController mMapController;
	private MyOverlay myOverlay;
	
	/**
	 * While true, the next location fix recentres the map. It is cleared after that recentre and
	 * set again by the locate button.
	 */
	private boolean isCanLocation=true;//获取经纬度时判断是否是第一次进入
	private Button buttonLocation;
	private ImageView back;
	/**
	 * Set only when a map tap or pin drag ends, together with strGeoP, so the send checks on
	 * strGeoP keep the upload from reading it while it is still null.
	 */
	private GeoPoint geoPoint;//选中位置的经纬度
	private EditText input; //输入详细描述
	private MarqueeTextView address; //详细地址
	

	private SendBean sendBean =null;//上传返回的结果
	private Button sendButton; //提交按钮
	/**
	 * Set true by getLoction, which runs when the handler gets message 1 from setLocationPoint or
	 * the locate button. Sending waits for it.
	 */
	private boolean isGetAdressOk=false; //判断是否获取地址成功
	
	private ImageView pinmark;
	private MapPointOverlay overlay;
	private GeoPoint locationGeo; // 当前位置对象
	/**
	 * Working point during a pin drag; each location fix also resets it to the current position.
	 */
	private GeoPoint gp;
	
	private SharedPreferencesUtil sPU;
	private LanbeliaNetLib netLib;

	private UserInfoSharedPreferences mSPUtil;
	/**
	 * Chosen point as "lat,lng" in degrees; empty means nothing has been picked yet.
	 */
	private String strGeoP="";

	private LocationManagerProxy locationManager = null;
	private LocationListenerProxy mLocationListener = null;

	@Override
	protected void onPause() {
		super.onPause();
		disableMyLocation();
	}

	@Override
	protected void onResume() {
		// Undoes the disabling done by the locate button, in case no fix arrived before the
		// activity was paused.
		buttonLocation.setEnabled(true);
		super.onResume();
		// A proxy is fetched on every resume; enableMyLocation starts listening only because
		// onPause's disableMyLocation has nulled mLocationListener.
		locationManager = LocationManagerProxy.getInstance(this);
		enableMyLocation();
	}

	/**
	 * Passed to startListening: at most one update per 1000 ms and per 10 m moved.
	 */
	private static final long mLocationUpdateMinTime = (long) 1 * 1000; // 1秒
	private static final float mLocationUpdateMinDistance = (float) 10.0; // 10米
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		sendGasActivity = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_send_gas);
		sPU=SharedPreferencesUtil.getInstance(this);
		mSPUtil = UserInfoSharedPreferences.getInstance(this);
		netLib = LanbeliaNetLib.getInstance(this);
		// findView must run first, since setListener needs pinmark and setLocationPoint needs
		// myOverlay and mMapController.
		findView();
		setListener();
		setLocationPoint();
	}

	

	private void findView() {
		mMapView = (MapView) findViewById(R.id.traffic_mapview);
		buttonLocation=(Button)findViewById(R.id.button_map_location);
		buttonLocation.setOnClickListener(this);
		back=(ImageView)findViewById(R.id.back);
		back.setOnClickListener(this);
		input=(EditText)findViewById(R.id.input);
		address=(MarqueeTextView)findViewById(R.id.address);
		sendButton=(Button)findViewById(R.id.sendButton);
		sendButton.setOnClickListener(this);
		mMapView.setBuiltInZoomControls(false);
		mMapController = mMapView.getController();
		// GeoPoint takes microdegrees, so this centre is 39.909230, 116.397428 degrees.
		locationGeo = new GeoPoint(39909230, 116397428);
		mMapController.setCenter(locationGeo);
		mMapController.setZoom(12);
		
		// 我的位置
		myOverlay = new MyOverlay(this);
		mMapView.getOverlays().add(myOverlay);
		
		// 定点图标
		Drawable tempDraw = getResources().getDrawable(R.drawable.dingwei);
		// The pin is only built here; it joins the map on the first tap, in MapPointOverlay.onTap.
		pinmark = new ImageView(this);
		pinmark.setImageDrawable(tempDraw);
		pinmark.setClickable(true);
		pinmark.setFocusable(true);
		pinmark.setFocusableInTouchMode(true);

		// 地图上的点击处理
		overlay = new MapPointOverlay();
		mMapView.getOverlays().add(overlay);

	}

	private void setLocationPoint() {
		// With no cached fix the map stays on the default centre; either way the cached address is
		// shown.
		if(AppContext.location == null){
			NewLocationHandler.sendEmptyMessage(1);
		}else{
		Double geoLat = AppContext.location.getLatitude();
		Double geoLng = AppContext.location.getLongitude();
		// Degrees are stored as truncated microdegree ints, e.g. 39.9092301 becomes 39909230, and
		// read back below to build the GeoPoint.
		sPU.setLat((int) (geoLat * 1E6));
		sPU.setLong((int) (geoLng * 1E6));
		locationGeo = new GeoPoint(sPU.getLat(),sPU.getLong());
		gp = locationGeo;
		myOverlay.setLocation(AppContext.location); 
		mMapController.animateTo(locationGeo);
		// Already centred on the cached fix, so the first live fix does not recentre again.
		isCanLocation=false;
		NewLocationHandler.sendEmptyMessage(1);
		}
	}

	
	private void setListener() {
		// The down event records where the finger grips the pin, each move shifts the pin and
		// converts its tip to a map point, and release centres the map there and stores it.
		pinmark.setOnTouchListener(new View.OnTouchListener() {
			int[] temp = new int[2];

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int eventaction = event.getAction();
				int x = (int) event.getRawX();
				int y = (int) event.getRawY();
				switch (eventaction) {
				case MotionEvent.ACTION_DOWN:
					// Offsets keep the pin under the finger: x comes from the view-local touch, y
					// from raw y minus the pin's top, e.g. raw 500 with top 460 gives 40, so a
					// move to raw 600 puts the top at 560.
					temp[0] = (int) event.getX();
					temp[1] = y - v.getTop();
					// A touch without a drag keeps the pin's place.
					gp = geoPoint;
					break;
				case MotionEvent.ACTION_MOVE:
					v.layout(x - temp[0], y - temp[1], v.getWidth() + x - temp[0], y - temp[1] + v.getHeight());
					v.postInvalidate();
					Projection pj = mMapView.getProjection();
					// The bottom-centre pixel of the pin is mapped back to a map point, matching
					// the BOTTOM_CENTER alignment, which anchors the pin's bottom tip on its point.
					gp = pj.fromPixels(v.getLeft() + v.getWidth() / 2, v.getBottom());
					setMarkerLayoutParams(gp);
					break;
				case MotionEvent.ACTION_UP:
					// A touch with no move leaves gp equal to the previous geoPoint, so the stored
					// point stays the same.
					mMapController.animateTo(gp);
					System.out.println("gp-----"+gp.getLatitudeE6()+"---"+gp.getLongitudeE6());
					 // E.g. latitudeE6 39909230 and longitudeE6 116397428 give
					 // "39.90923,116.397428".
					 strGeoP = gp.getLatitudeE6()/ 1E6+","+gp.getLongitudeE6()/ 1E6;
					geoPoint=gp;
					
					break;
				}
				// Returning false lets the view's own handling run; since findView made the pin
				// clickable, that handling takes the down event, so move and up events still reach
				// this listener.
				return false;
			}
		});
		
	}
	private void setMarkerLayoutParams(GeoPoint p) {
		// BOTTOM_CENTER puts the bottom centre of the pin on p, so the pin tip marks the chosen spot.
		MapView.LayoutParams params = new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, null, MapView.LayoutParams.BOTTOM_CENTER);
		params.point = p;
		// updateViewLayout needs the pin to be a child of the map already, which a prior tap
		// ensures before any drag.
		mMapView.updateViewLayout(pinmark, params);
		pinmark.setVisibility(View.VISIBLE);
	}

	/**
	 * Created on the UI thread, so messages are handled there. Code 1 shows the stored address;
	 * other codes are ignored.
	 */
	Handler NewLocationHandler = new Handler(){
	     public void handleMessage(Message msg) {
	         super.handleMessage(msg);
			switch (msg.what) {
	 		case 1://显示缓存的地址
	 			getLoction();
	 			break;
	 		default:
	 			break;
	 		}
	     }
	 };

	 /**
	  * Every non-null fix caches its coordinates, updates AppContext.location and the
	  * current-location marker, re-enables the locate button, and recentres only when
	  * isCanLocation allows.
	  */
	 private LocationListener locationListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				
				if (location != null) {
					buttonLocation.setEnabled(true);
					//缓存经纬度
					Double geoLat = location.getLatitude();
					Double geoLng = location.getLongitude();
					sPU.setLat((int) (geoLat * 1E6));
					sPU.setLong((int) (geoLng * 1E6));
					// The cast expects fixes from the AMap proxy to arrive as AMapLocation
					// objects.
					AppContext.location = (AMapLocation) location;
		
					locationGeo = new GeoPoint(sPU.getLat(),sPU.getLong());
					gp = locationGeo;
					
					myOverlay.setLocation(location); 
					if (isCanLocation) {
						mMapController.animateTo(locationGeo);
						isCanLocation=false;
					}
					
					Log.e( "button定位成功");
				}
			}

			@Override
			public void onProviderDisabled(String provider) {
				System.out.println("onProviderDisabled    " + provider);
			}

			@Override
			public void onProviderEnabled(String provider) {
				System.out.println("onProviderEnabled    " + provider);
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
				System.out.println("onStatusChanged    " + provider);
			}
		};
		
		 /**
		  * Shows the address saved under "dizhi" rather than looking one up, then marks the
		  * address as ready for sending.
		  */
		 protected void getLoction(){
			address.setText(sPU.getString("dizhi"));
			isGetAdressOk=true;
		}
		 
		public class MapPointOverlay extends Overlay {
			@Override
			public void draw(android.graphics.Canvas canvas, MapView mapView, boolean shadow) {
				super.draw(canvas, mapView, shadow);
			};

			@Override
			public boolean onTap(GeoPoint point, MapView view) {
				
				if(pinmark != null){
					// Removed before re-adding, since a view can have only one parent; each tap
					// moves the single pin.
					view.removeView(pinmark);
				}
				
				System.out.println("point   " + point);
				// Offsets of 0 with BOTTOM_CENTER put the pin's bottom tip on the tapped point.
				MapView.LayoutParams lp = new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, point, 0, 0, MapView.LayoutParams.BOTTOM_CENTER);
				
				view.addView(pinmark, lp);
				  strGeoP = point.getLatitudeE6()/ 1E6+","+point.getLongitudeE6()/ 1E6;
				geoPoint=point;
				
				mMapController.animateTo(geoPoint);
				
				return super.onTap(point, view);
			}
		}


	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
			
		case R.id.button_map_location:
			// Stays disabled until the next fix or resume. Restarting the listener and setting
			// isCanLocation let the next fix recentre the map.
			buttonLocation.setEnabled(false);
			isCanLocation=true;
			disableMyLocation();
			enableMyLocation();
			NewLocationHandler.sendEmptyMessage(1);
			break;
		case R.id.sendButton:
			// Checks run in order: description, chosen point, address, login. The first failing
			// one shows its dialog and stops the send.
			if(input.getText().toString().equals("")){
				showOnlyButtonDailog("您还没有输入名字");
				break;
			}
			
			if(strGeoP.equals("")){
			 	showOnlyButtonDailog("您还没有选择位置");
			 	break;
			}
			if(!isGetAdressOk){
					showOnlyButtonDailog("正在搜索位置...");
					break;
			}
			//判断有没有登陆
			if("0".equals(mSPUtil.getMemberId())){
				Intent intent=new Intent(this,LoginUI.class);
				startActivity(intent);
				break;
			}
			new GetSendGasTask(this).execute();
			break;
		}

	}
	
	/**
	 * 上传任务
	 *
	 */
	 class GetSendGasTask extends LanbeliaAsyncTask<String, String, SendBean>{
		public GetSendGasTask(Activity activity) {
			super(activity,null, true, true, true, "正在上传...");
		}
		
		protected void onPreExecute(){
			super.onPreExecute();
		};
		
		@Override
		protected SendBean doInBackground(String... params) {
			// Cleared first, so on any caught exception null is returned, and onPostExecute
			// reports that as failure.
			sendBean=null;
			try {
				// Sends "1", latitude and longitude as degree strings, the description, the
				// address, an empty string and the member id.
				sendBean=netLib.getSubmit("1",
						geoPoint.getLatitudeE6()/1E6+"",
						geoPoint.getLongitudeE6()/1E6+"", 
						input.getText().toString(),
						address.getText().toString(), "",
						mSPUtil.getMemberId());
			} catch (HttpException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return sendBean;

		}

		@Override
		protected void onPostExecute(SendBean result) {
			super.onPostExecute(result);
			if(result!=null){
				// Only a result field of "1" counts as success; its dialog closes this screen when
				// dismissed.
				if(result.result.equals("1")){
					showOnlyButtonDailog1("上传成功！");
				}else {
					showOnlyButtonDailog("上传失败！");
				}
			}else {
				showOnlyButtonDailog("上传失败！");
			}
		}
	}
	 
  /**
     * 设置 一个按钮的 对话框
     */
    private void showOnlyButtonDailog1(String message) {
		// The OK button both dismisses the dialog and finishes the activity, so it is used only
		// after a successful upload.
		LayoutInflater layout = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View v = layout.inflate(R.layout.dialog_only_button,(ViewGroup)findViewById(R.id.dialog_layout));
		final Dialog builder = new Dialog(this, R.style.dialog);
		builder.setContentView(v);
		TextView pay_message = (TextView) v.findViewById(R.id.pay_message);
		TextView pay_ok = (TextView) v.findViewById(R.id.pay_ok);
			try {
				pay_message.setText(message);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}

		pay_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				builder.dismiss();
        		finish();
			}
		});
		builder.show();
	} 
	
	/**
	 * Returns true when a listener already exists; otherwise returns whether startListening
	 * succeeded. Needs locationManager, which onResume sets.
	 */
	public boolean enableMyLocation() {
		boolean result = true;
		if (mLocationListener == null) {
			mLocationListener = new LocationListenerProxy(locationManager);
			result = mLocationListener.startListening(locationListener, mLocationUpdateMinTime, mLocationUpdateMinDistance);
		}
		return result;
	}
	
	
	public void disableMyLocation() {
		if (mLocationListener != null) {
			mLocationListener.stopListening();
		}
		// Nulled so the next enableMyLocation builds a fresh proxy.
		mLocationListener = null;
	}
	
	/**
	 * 我的位置
	 *
	 *
	 */
	class MyOverlay extends Overlay {

		private Point mMapCoords = new Point();
		protected final Paint mCirclePaint = new Paint();
		private Bitmap gps_marker = null;
		protected final Paint mPaint = new Paint();
		/**
		 * Offsets centre the bitmap on the point, e.g. a 41-pixel width gives 41/2 - 0.5 = 19.5
		 * under integer division.
		 */
		private final float gps_marker_CENTER_X;
		private final float gps_marker_CENTER_Y;
		/**
		 * Null until setLocation is called; until then draw paints nothing.
		 */
		Location mLocation;

		public MyOverlay(Context context) {
			gps_marker = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.bmp_mylocation_point)).getBitmap();
			gps_marker_CENTER_X = (gps_marker.getWidth()) / 2 - 0.5F;
			gps_marker_CENTER_Y = (gps_marker.getHeight()) / 2 - 0.5F;
		}

		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {
			super.draw(canvas, mapView, shadow);
			// Draws at locationGeo, the cached position; mLocation supplies only the accuracy for
			// the radius.
			drawMyLocation(canvas, mapView, mLocation, locationGeo, 1000);

		}

		
		@Override
		public boolean onTap(GeoPoint point, MapView mapView) {
			
			
			return super.onTap(point, mapView);
		}
		
		public void setLocation(Location location) {
			mLocation = location;
		}

		protected void drawMyLocation(Canvas canvas, MapView mapView, Location mLocation, GeoPoint point, long time) {
			Projection pj = mapView.getProjection();
			if (mLocation != null) {
				mMapCoords = pj.toPixels(point, null);
				// The fix's accuracy in metres becomes a pixel radius at the current zoom, using
				// equator scale.
				float radius = pj.metersToEquatorPixels(mLocation.getAccuracy());
				mCirclePaint.setAntiAlias(true);
				// setAlpha overrides the alpha given to setARGB, so the fill is drawn at alpha 50
				// and the outline below at 150.
				mCirclePaint.setARGB(35, 131, 182, 222);
				mCirclePaint.setAlpha(50);
				mCirclePaint.setStyle(Paint.Style.FILL);
				canvas.drawCircle(mMapCoords.x, mMapCoords.y, radius, mCirclePaint);
				mCirclePaint.setARGB(225, 131, 182, 222);
				mCirclePaint.setAlpha(150);
				mCirclePaint.setStyle(Paint.Style.STROKE);
				canvas.drawCircle(mMapCoords.x, mMapCoords.y, radius, mCirclePaint);
				// Drawn after both circles, so the marker sits on top of them.
				canvas.drawBitmap(gps_marker, (mMapCoords.x) - gps_marker_CENTER_X, (mMapCoords.y) - gps_marker_CENTER_Y, mPaint);
			}
		}

	};
	
	private void cleanData() {
		// Called from onDestroy to drop the last position and upload result.
		locationGeo=null;
		sendBean=null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		cleanData();
		System.gc();
	}
	
}
