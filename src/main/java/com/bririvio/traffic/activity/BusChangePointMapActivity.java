/*
 * Lets the user pick a point on a map and returns it to the caller as latitude and longitude in
 * microdegrees. The point can be set by tapping the map, which anchors a pin there, or by dragging
 * the pin; either way it ends up in geoPoint. Location updates run only between onResume and
 * onPause. Each fix is saved to preferences and drawn by MyOverlay, and only the first fix after a
 * start or a re-locate press moves the map. A scrolling announcement bar reuses the app-wide
 * cached announcements or fetches them once in the background.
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.mapapi.location.LocationManagerProxy;
import com.lanbelia.network.LanbeliaAsyncTask;
import com.lanbelia.network.LanbeliaNetLib;
import com.lanbelia.overlay.LocationListenerProxy;
import com.lanbelia.utils.Log;
import com.lanbelia.utils.SharedPreferencesUtil;
import com.bririvio.personal.db.UserInfoSharedPreferences;
import com.bririvio.traffic.AppContext;
import com.bririvio.traffic.BaseActivity;
import com.bririvio.traffic.R;
import com.bririvio.traffic.bean.AnnouncementBeanInfo;
import com.bririvio.traffic.bean.SendBean;
import com.bririvio.traffic.view.MarqueeTextView;
import com.bririvio.traffic.view.ToastAlone;
import com.mapbar.android.maps.GeoPoint;
import com.mapbar.android.maps.MapController;
import com.mapbar.android.maps.MapView;
import com.mapbar.android.maps.Overlay;
import com.mapbar.android.maps.Projection;

import java.io.IOException;
import java.util.ConcurrentModificationException;

import org.apache.http.HttpException;
import org.json.JSONException;

/**
 * 确定乘车的点类
 */
public class BusChangePointMapActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * Static handle to the most recent instance, assigned in onCreate before super.onCreate runs.
     */
    public static BusChangePointMapActivity busChangePointMapActivity;

    private MapView mMapView = null;

    /**
     * Controller of mMapView, used for every centering and animateTo call.
     */
    private MapController mMapController;
    /**
     * Draggable pin view; it is added to the map only on the first tap, and onTap removes and
     * re-adds it for each later tap.
     */
    private ImageView pinmark;
    /**
     * Point the user has chosen; button_ok refuses to finish while it is null.
     */
    private GeoPoint geoPoint;
    /**
     * Map point of the pin while it is being dragged; ACTION_DOWN clears it, each move sets it,
     * and on release it becomes geoPoint. Location fixes also write the current position here.
     */
    private GeoPoint gp;
    private MyOverlay myOverlay;
    /**
     * When true, the next location fix re-centers the map; it is cleared after one use and set
     * again by the re-locate button.
     */
    private boolean isCanLocation = true;

    /**
     * 定位按钮
     */
    private Button buttonLocation;

    /**
     * 选择完后的点击按钮
     */
    private Button button_ok;

    /**
     * 轮播公告
     */
    private MarqueeTextView textBroadcast;

    /** 显示当前位置 */
    private TextView textLocation;

    private ImageView back;

    /**
     * Only ever set to null, in cleanData.
     */
    private SendBean sendBean = null;

    /**
     * 自定发的点
     */
    private MapPointOverlay overlay;

    /**
     * 当前位置的经纬度
     */
    private GeoPoint locationGeo;

    /**
     * Network client used by GetAnnouncementTask.
     */
    private LanbeliaNetLib netLib;

    /**
     * Holds the last fix as integer microdegrees and a saved address string under the key "dizhi".
     */
    private SharedPreferencesUtil sPU; // 点的经纬度
    private UserInfoSharedPreferences mSPUtil;

    /**
     * 获取公告调用类
     */
    class GetAnnouncementTask extends
            LanbeliaAsyncTask<String, String, AnnouncementBeanInfo> {

        /**
         * Hands the activity, a loading text and fixed flags to the base task; what the flags do
         * is decided by LanbeliaAsyncTask.
         */
        public GetAnnouncementTask(Activity activity) {
            super(activity, null, true, true, false, "正在加载...");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected AnnouncementBeanInfo doInBackground(String... params) {
            try {
                // Any of the caught exceptions leaves the outer announcementBeanInfo field
                // unchanged (null unless set earlier), and that value is returned.
                announcementBeanInfo = netLib.getAnnouncementBeanInfo("3", "0",
                        "10");
            } catch (HttpException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ConcurrentModificationException e) {
                e.printStackTrace();
            }
            return announcementBeanInfo;
        }

        @Override
        protected void onPostExecute(AnnouncementBeanInfo result) {
            super.onPostExecute(result);
            // Null result, null data and empty data all show the "no announcement" text; only
            // non-empty data is cached in AppContext and displayed.
            if (null != result) {
                if (result.data == null) {
                    textBroadcast.setText("暂无公告");
                    // Whatever the outcome, the bar fades in only when AppContext.isShow is set.
                    if (AppContext.isShow) {
                        Animation animation = AnimationUtils.loadAnimation(
                                BusChangePointMapActivity.this,
                                R.anim.visible_broadcast_anima);
                        textBroadcast.setAnimation(animation);
                        textBroadcast.setVisibility(View.VISIBLE);
                    }
                    return;
                }
                if (result.data.size() == 0) {
                    textBroadcast.setText("暂无公告");
                    if (AppContext.isShow) {
                        Animation animation = AnimationUtils.loadAnimation(
                                BusChangePointMapActivity.this,
                                R.anim.visible_broadcast_anima);
                        textBroadcast.setAnimation(animation);
                        textBroadcast.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Caching here lets later instances skip the network call in findView.
                    AppContext.announcementBeanInfo = result;
                    StringBuffer sb = new StringBuffer();
                    for (int i = 0; i < result.data.size(); i++) {
                        // Titles are joined with four trailing spaces each, so two titles A and B
                        // become "A    B    " for the marquee.
                        sb.append(result.data.get(i).title + "    ");
                    }
                    textBroadcast.setText(sb.toString());
                    if (AppContext.isShow) {
                        Animation animation = AnimationUtils.loadAnimation(
                                BusChangePointMapActivity.this,
                                R.anim.visible_broadcast_anima);
                        textBroadcast.setAnimation(animation);
                        textBroadcast.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                textBroadcast.setText("暂无公告");
                if (AppContext.isShow) {
                    Animation animation = AnimationUtils.loadAnimation(
                            BusChangePointMapActivity.this,
                            R.anim.visible_broadcast_anima);
                    textBroadcast.setAnimation(animation);
                    textBroadcast.setVisibility(View.VISIBLE);
                }
            }

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops location updates while hidden; onResume starts them again.
        disableMyLocation();
    }

    @Override
    protected void onResume() {
        // Re-enables re-locate in case an earlier press disabled it and no fix arrived to enable
        // it.
        buttonLocation.setEnabled(true);
        super.onResume();
        // The proxy must exist before enableMyLocation, which passes it to a new
        // LocationListenerProxy.
        locationManager = LocationManagerProxy.getInstance(this);
        enableMyLocation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the static handle is ready as soon as creation starts.
        this.busChangePointMapActivity = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_bus_change_point_map);

        sPU = SharedPreferencesUtil.getInstance(this);
        mSPUtil = UserInfoSharedPreferences.getInstance(this);
        netLib = LanbeliaNetLib.getInstance(this);
        // Must run before setListener and setLocationPoint, which use pinmark, myOverlay and
        // mMapController.
        findView();

        // Caller-supplied code returned as the result code in onClick; 0 if absent.
        MY_LOC = getIntent().getIntExtra("MY_LOC", 0);

        setListener();
        setLocationPoint();

    }

    private void findView() {
        mMapView = (MapView) findViewById(R.id.traffic_mapview);
        buttonLocation = (Button) findViewById(R.id.button_map_location);
        buttonLocation.setOnClickListener(this);
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        textLocation = (TextView) findViewById(R.id.textview_location);
        textLocation.setText("当前位置：正在获取中...");
        textBroadcast = (MarqueeTextView) findViewById(R.id.text_map_broadcast);
        textBroadcast.setOnClickListener(this);
        button_ok = (Button) findViewById(R.id.button_ok);
        button_ok.setOnClickListener(this);

        mMapView.setBuiltInZoomControls(false);
        mMapController = mMapView.getController();
        // Default center in microdegrees, used until a real fix arrives.
        locationGeo = new GeoPoint(39909230, 116397428);

        mMapController.setCenter(locationGeo);
        mMapController.setZoom(12);

        myOverlay = new MyOverlay(this);
        // MyOverlay is added before the tap overlay, so the position marker is drawn below any
        // later overlay.
        mMapView.getOverlays().add(myOverlay);

        Drawable tempDraw = getResources().getDrawable(R.drawable.dingwei);
        pinmark = new ImageView(this);
        pinmark.setImageDrawable(tempDraw);
        pinmark.setClickable(true);
        pinmark.setFocusable(true);
        pinmark.setFocusableInTouchMode(true);

        overlay = new MapPointOverlay();
        mMapView.getOverlays().add(overlay);

        // Fetches only when nothing is cached or the cache holds null data; an empty cached list
        // is shown as an empty bar with no fetch.
        if (AppContext.announcementBeanInfo == null) {
            new GetAnnouncementTask(BusChangePointMapActivity.this).execute();
        } else {
            if (AppContext.announcementBeanInfo.data != null) {
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < AppContext.announcementBeanInfo.data.size(); i++) {
                    sb.append(AppContext.announcementBeanInfo.data.get(i).title
                            + "    ");
                }
                textBroadcast.setText(sb.toString());
                if (AppContext.isShow) {
                    Animation animation = AnimationUtils.loadAnimation(
                            BusChangePointMapActivity.this,
                            R.anim.visible_broadcast_anima);
                    textBroadcast.setAnimation(animation);
                    textBroadcast.setVisibility(View.VISIBLE);
                }
            } else {
                new GetAnnouncementTask(BusChangePointMapActivity.this)
                        .execute();
            }
        }

    }

    /** 有定位时将地图移到当前位置，否则显示保存的地址 */
    private void setLocationPoint() {

        // With no cached fix the saved address text is shown instead; otherwise the cached fix is
        // used at once and isCanLocation is cleared, so the first live fix will not move the map
        // again.
        if (AppContext.location == null) {
            NewLocationHandler.sendEmptyMessage(1);
        } else {
            // 相应的地图中心移到location上
            Double geoLat = AppContext.location.getLatitude();
            Double geoLng = AppContext.location.getLongitude();
            // Degrees become integer microdegrees by multiplying and truncating, so 39.9092305
            // becomes 39909230.
            sPU.setLat((int) (geoLat * 1E6));
            sPU.setLong((int) (geoLng * 1E6));
            // 根据GPS返回的经纬度设置当前位置的经纬度
            locationGeo = new GeoPoint(sPU.getLat(), sPU.getLong());
            gp = locationGeo;
            myOverlay.setLocation(AppContext.location);
            mMapController.animateTo(locationGeo);
            isCanLocation = false;
        }
    }

    private void setListener() {
        // 拖动标记时将Marker显示至相应的位置
        pinmark.setOnTouchListener(new View.OnTouchListener() {
            // Offset of the finger inside the pin at press time, x from the view and y from the
            // raw screen y minus the view top.
            int[] temp = new int[2];

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int eventaction = event.getAction();
                int x, y;
                switch (eventaction) {
                // 手指按压屏幕
                case MotionEvent.ACTION_DOWN: // Touch screen pressed
                    temp[0] = (int) event.getX();
                    temp[1] = (int) event.getRawY() - v.getTop();
                    // Only a point from this touch's moves replaces the chosen one on release.
                    gp = null;
                    break;
                // 移动预览
                case MotionEvent.ACTION_MOVE:
                    x = (int) event.getRawX();
                    y = (int) event.getRawY();
                    // Lays out the pin so the finger keeps its press-time offset; with a raw x of
                    // 300 and temp[0] of 20, the left edge goes to 280.
                    v.layout(x - temp[0], y - temp[1], x - temp[0]
                            + v.getWidth(), y - temp[1] + v.getHeight());
                    v.postInvalidate();
                    Projection pj = mMapView.getProjection();
                    // Converts the bottom center pixel of the pin, its tip, back into a map point.
                    gp = pj.fromPixels(v.getLeft() + v.getWidth() / 2,
                            v.getBottom());
                    // Anchors the pin at that map point so it stays in place if the map redraws.
                    setMarkerLayoutParams(gp);
                    break;

                // 手指离开屏幕
                case MotionEvent.ACTION_UP:
                    if (gp != null) {
                        mMapController.animateTo(gp);
                        System.out.println("gp-----" + gp.getLatitudeE6()
                                + "---" + gp.getLongitudeE6());
                        geoPoint = gp;
                    }
                    break;
                }
                // Returning false lets the event continue past this listener.
                return false;
            }

        });

    }

    private void setMarkerLayoutParams(GeoPoint p) {

        // BOTTOM_CENTER aligns the pin's bottom center on params.point, matching the pixel used in
        // fromPixels.
        MapView.LayoutParams params = new MapView.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, null,
                MapView.LayoutParams.BOTTOM_CENTER);

        params.point = p;
        mMapView.updateViewLayout(pinmark, params);
        pinmark.setVisibility(View.VISIBLE);
    }

    /**
     * 自定义覆盖物，点击地图时放置标记
     */
    public class MapPointOverlay extends Overlay {

        @Override
        public void draw(Canvas canvas, MapView mapView, boolean shadow) {

            super.draw(canvas, mapView, shadow);

        }

        @Override
        public boolean onTap(GeoPoint point, MapView view) {

            // 如果是新的点删除原来的覆盖物
            if (pinmark != null) {
                // Removing first ensures the pin has no parent when it is added again below.
                view.removeView(pinmark);
            }
            // 添加新的覆盖物
            System.out.println("point   " + point);
            MapView.LayoutParams lp = new MapView.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    point, 0, 0, MapView.LayoutParams.BOTTOM_CENTER);
            view.addView(pinmark, lp);

            // A tap sets the chosen point directly; no drag is needed.
            geoPoint = point;
            mMapController.animateTo(geoPoint);

            // The result of the base onTap is passed back unchanged.
            return super.onTap(point, view);
        }
    }

    /**
     * Passed to startListening as the minimum distance between updates.
     */
    private static final float mLocationUpdateMinDistance = 10;
    /**
     * Passed to startListening as the minimum time between updates, and also handed to
     * drawMyLocation.
     */
    private static final long mLocationUpdateMinTime = 1000;

    /**
     * Fetched anew on each onResume.
     */
    private LocationManagerProxy locationManager = null;

    /** 得到当前的地址名称 */
    private MarqueeTextView address;

    /**
     * Non-null only while listening; enableMyLocation and disableMyLocation use null to mean
     * stopped.
     */
    private LocationListenerProxy mLocationListener = null;

    protected void getLoction() {
        // Shows the address string saved in preferences under "dizhi", not one derived from the
        // current fix.
        textLocation.setText(sPU.getString("dizhi"));
    }

    /** 根据定位更新当前位置 */
    Handler NewLocationHandler = new Handler() {

        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {
            // Message 1 is the only one handled; it shows the saved address.
            case 1:
                // 显示保存的地址
                getLoction();
                break;
            default:
                break;
            }
        }

    };

    /**
     * Result code passed to setResult, read from the "MY_LOC" extra in onCreate.
     */
    private int MY_LOC = 0;
    /**
     * Written by GetAnnouncementTask.doInBackground and returned even when the fetch throws.
     */
    private AnnouncementBeanInfo announcementBeanInfo = null;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back:
            finish();
            break;
        case R.id.button_map_location: // 用户点击重定位按钮

            // Kept disabled until onLocationChanged or the next onResume enables it, to avoid
            // repeated restarts.
            buttonLocation.setEnabled(false);
            isCanLocation = true;
            textLocation.setText("当前位置：正在获取中...");

            // Stopping first clears mLocationListener, so enableMyLocation really starts a new
            // listener instead of returning early.
            disableMyLocation();
            enableMyLocation();
            NewLocationHandler.sendEmptyMessage(1);
            break;

        case R.id.button_ok:
            if (geoPoint == null) {
                ToastAlone.showToast(BusChangePointMapActivity.this, "请选择点",
                        Toast.LENGTH_SHORT).show();
                return;
            }
            Intent in = new Intent(BusChangePointMapActivity.this,
                    TabBusActivity.class);
            // Coordinates go back to the caller as integer microdegrees under "lat" and "lon".
            in.putExtra("lat", geoPoint.getLatitudeE6());
            in.putExtra("lon", geoPoint.getLongitudeE6());
            setResult(MY_LOC, in);
            System.out.println("MY_LOC------" + MY_LOC);
            finish();

            break;

        default:
            break;
        }
    }

    /**
     * 显示只有确定按钮的弹出框
     * 
     * @param message
     *            提示内容
     */
    @SuppressWarnings("deprecation")
    private void showOnlyButtonDailog1(final String message) {
        LayoutInflater layout = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View v = layout.inflate(R.layout.dialog_only_button,
                (ViewGroup) findViewById(R.id.dialog_layout));
        // Dialog with one confirm view; confirming both dismisses it and finishes the activity.
        final Dialog builder = new Dialog(BusChangePointMapActivity.this, R.style.dialog);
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
     * 开启我的位置
     */
    public boolean enableMyLocation() {

        // Returns true without doing anything when a listener is already running, so repeated
        // calls never start a second one.
        boolean result = true;
        if (mLocationListener == null) {
            mLocationListener = new LocationListenerProxy(locationManager);
            result = mLocationListener.startListening(locationListener,
                    mLocationUpdateMinTime, mLocationUpdateMinDistance);
        }

        return result;
    }

    /**
     * 停止我的位置
     */
    public void disableMyLocation() {
        if (mLocationListener != null) {
            mLocationListener.stopListening();
        }
        // Nulling here allows the next enableMyLocation to create a fresh listener.
        mLocationListener = null;
    }

    // 更新当前位置
    private LocationListener locationListener = new LocationListener() {

        // 获取到新的位置信息
        public void onLocationChanged(Location location) {
            if (location != null) {
                // A fix ends a pending re-locate, so the button works again.
                buttonLocation.setEnabled(true);
                // 经/纬度
                Double geoLat = location.getLatitude();

                Double geoLng = location.getLongitude();

                sPU.setLat((int) (geoLat * 1E6));
                sPU.setLong((int) (geoLng * 1E6));
                // The cast means every Location delivered here must be AMapLocation.
                AppContext.location = (AMapLocation) location;
                // 根据GPS返回的经纬度设置当前位置的经纬度
                locationGeo = new GeoPoint(sPU.getLat(), sPU.getLong());
                // Also overwrites gp, the point a drag release would copy into geoPoint.
                gp = locationGeo;
                myOverlay.setLocation(location);
                // Only the first fix after start, or after a re-locate press, moves the map, so
                // later fixes do not pull the view away from where the user is looking.
                if (isCanLocation) {
                    mMapController.animateTo(locationGeo);
                    isCanLocation = false;
                }
                String message = location.getLatitude() + "," + location.getLongitude();
                Log.e("button定位成功");
            }
        }

        // 提供者被用户关闭
        public void onProviderDisabled(String provider) {
            System.out.println("onProviderDisabled    " + provider);
        }

        // 提供者被用户开启
        public void onProviderEnabled(String provider) {
            System.out.println("onProviderEnabled    " + provider);
        }

        // 提供者当前的 可用状态发生改变
        public void onStatusChanged(String provider, int status, Bundle extras) {
            System.out.println("onStatusChanged    " + provider);
        }

    };

    /** 实现自定义覆盖物 */
    class MyOverlay extends Overlay {
        /**
         * Last fix; a null value means nothing is drawn, and its accuracy sets the circle radius.
         */
        Location mLocation;
        private Point mMapCoords = new Point();
        protected final Paint mCirclePaint = new Paint();
        private Bitmap gps_marker = null;
        protected final Paint mPaint = new Paint();
        private final float gps_marker_CENTER_X;
        private final float gps_marker_CENTER_Y;

        public MyOverlay(Context context) {
            gps_marker = ((BitmapDrawable) context.getResources().getDrawable(
                    R.drawable.bmp_mylocation_point)).getBitmap();
            // Offsets that center the bitmap on the point; a 31 pixel wide bitmap gives 31 / 2 =
            // 15 by integer division, minus 0.5, so 14.5.
            gps_marker_CENTER_X = gps_marker.getWidth() / 2 - 0.5f;
            gps_marker_CENTER_Y = gps_marker.getHeight() / 2 - 0.5f;
        }

        @Override
        public void draw(Canvas canvas, MapView mapView, boolean shadow) {
            super.draw(canvas, mapView, shadow);
            // Draws at locationGeo, the outer field, with mLocation supplying only the accuracy.
            drawMyLocation(canvas, mapView, mLocation, locationGeo,
                    mLocationUpdateMinTime);
        }

        public void setLocation(Location location) {
            this.mLocation = location;
        }

        @Override
        public boolean onTap(GeoPoint p, MapView mapView) {
            return super.onTap(p, mapView);

        }

        protected void drawMyLocation(Canvas canvas, MapView mapView,
                Location lastFix, GeoPoint myLocation, long time) {
            Projection pj = mapView.getProjection();
            if (lastFix != null) {
                // 把经纬度变换到相对于MapView左上角的屏幕像素坐标
                mMapCoords = pj.toPixels(myLocation, null);
                // Accuracy in meters is turned into a pixel radius at the current zoom.
                float radius = pj.metersToEquatorPixels(lastFix.getAccuracy());
                mCirclePaint.setAntiAlias(true);
                // The later setAlpha replaces this alpha, so the fill is drawn with alpha 50.
                mCirclePaint.setARGB(35, 131, 182, 222); // 蓝色
                mCirclePaint.setAlpha(50);
                mCirclePaint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(mMapCoords.x, mMapCoords.y, radius,
                        mCirclePaint);

                // As above, the stroke ends with alpha 150, so the ring is stronger than the fill.
                mCirclePaint.setARGB(225, 131, 182, 222); // 蓝色
                mCirclePaint.setAlpha(150);
                mCirclePaint.setStyle(Paint.Style.STROKE);
                canvas.drawCircle(mMapCoords.x, mMapCoords.y, radius,
                        mCirclePaint);

                // Subtracting the center offsets places the bitmap's center on the location pixel.
                canvas.drawBitmap(gps_marker, mMapCoords.x
                        - gps_marker_CENTER_X, mMapCoords.y
                        - gps_marker_CENTER_Y, mPaint);
            }
        }
    }

    private void cleanData() {
        locationGeo = null;
        sendBean = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy, so it only affects this object's fields.
        cleanData();
        System.gc();
    }

}
