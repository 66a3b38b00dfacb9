/*
 * Lets the user mark a parking spot on a map, give it a name and upload it with the saved address.
 * Location fixes come from a LocationManagerProxy through a LocationListenerProxy. They update
 * locationGeo and the MyOverlay marker, and recentre the map only when isCanLocation is set. The
 * user places the pinmark view by tapping the map (MapPointOverlay) or by dragging it (the touch
 * listener). Both paths set strGeoP and geoPoint, which the send button checks and GetSendParkTask
 * uploads. Listening starts in onResume and stops in onPause, and onCreate must run findView
 * before setListener and setLocationPoint, because those use the views and overlays findView
 * builds.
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
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

import org.apache.http.HttpException;
import org.json.JSONException;

/**
 * The listener, overlays, touch handler and task all share the instance fields below.
 */
public class SendParkActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Minimum time in milliseconds and minimum distance in metres between updates, both passed to
     * startListening.
     */
    private static final long mLocationUpdateMinTime = 1000L;
    private static final float mLocationUpdateMinDistance = 10.0f;
    /**
     * Assigned in onCreate to the instance being created.
     */
    public static SendParkActivity sendParkActivity;
    private MapView mMapView = null;
    private MapController mMapController;
    private ImageView back;
    private Button buttonLocation, sendButton;
    private EditText input;
    private MarqueeTextView address;
    /**
     * True means the next location fix should move the map to it. It is cleared after one recentre
     * and set again by the location button.
     */
    private boolean isCanLocation = true;
    /**
     * locationGeo holds the latest fix or the default centre. geoPoint holds the point the user
     * chose, which is the one uploaded. gp is the working point while the pin is dragged.
     */
    private GeoPoint locationGeo, geoPoint, gp;
    private SharedPreferencesUtil sPU;
    private UserInfoSharedPreferences mSPUtil;
    private SendBean sendBean = null;
    /**
     * Set only by getLoction. The send button refuses to upload until it is true.
     */
    private boolean isGetAdressOk = false;
    /**
     * The chosen position as "lat,lng" in degrees. It stays empty until the pin is placed by a tap
     * or a drag, and send checks for that.
     */
    private String strGeoP = "";
    private LocationManagerProxy locationManager = null;
    private LocationListenerProxy mLocationListener = null;
    private LocationListener locationListener = new LocationListener() {

        public void onLocationChanged(Location location) {
            if (location != null) {
                buttonLocation.setEnabled(true);
                // Degrees are scaled to integer microdegrees and truncated by the cast. For
                // example, 39.909230 becomes 39909230.
                locationGeo = new GeoPoint((int) (location.getLatitude() * 1E6),
                        (int) (location.getLongitude() * 1E6));
                // Stored as the app-wide last location, which setLocationPoint reads the next time
                // this screen is created.
                AppContext.location = (AMapLocation) location;
                gp = locationGeo;
                if (isCanLocation) {
                    try {
                        myOverlay.setLocation(location);
                        mMapController.animateTo(locationGeo);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    // After this, later fixes still update locationGeo and gp but no longer move
                    // the map.
                    isCanLocation = false;
                }
                Log.e("button定位成功");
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
     * Message 1 only refills the address label from preferences; it does not query a new address.
     */
    Handler NewLocationHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:// 更新地理位置
                    getLoction();
                    break;
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Stops updates while the screen is hidden, and nulls the listener proxy so onResume can
        // start a new one.
        disableMyLocation();
    }

    @Override
    protected void onResume() {
        // Re-enables the location button in case a location click left it disabled without a fix
        // arriving.
        buttonLocation.setEnabled(true);
        super.onResume();
        // Must be set before enableMyLocation, which passes it to the new LocationListenerProxy.
        locationManager = LocationManagerProxy.getInstance(this);
        enableMyLocation();
    }

    /**
     * 初始化地图
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        sendParkActivity = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_send_park);
        try {
            MobclickAgent.onEvent(this, "uploadParkingAction"); // 统计用户行为
        } catch (Exception e) {
            e.printStackTrace();
        }
        sPU = SharedPreferencesUtil.getInstance(this);
        mSPUtil = UserInfoSharedPreferences.getInstance(this);
        // Must be set before GetSendParkTask runs, because doInBackground calls it.
        netLib = LanbeliaNetLib.getInstance(this);
        findView();
        setListener();
        setLocationPoint();
    }

    private void findView() {
        mMapView = (MapView) findViewById(R.id.traffic_mapview);
        buttonLocation = (Button) findViewById(R.id.button_map_location);
        buttonLocation.setOnClickListener(this);
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        input = (EditText) findViewById(R.id.input);
        address = (MarqueeTextView) findViewById(R.id.address);
        sendButton = (Button) findViewById(R.id.sendButton);
        sendButton.setOnClickListener(this);
        mMapView.setBuiltInZoomControls(false);
        // 获取controller
        mMapController = mMapView.getController();
        // 设置地图中心点
        locationGeo = new GeoPoint(39909230, 116397428);
        mMapController.setCenter(locationGeo);
        // 设置地图缩放级别
        mMapController.setZoom(12);
        myOverlay = new MyOverlay(this);
        mMapView.getOverlays().add(myOverlay);
        // 选择精准定位地图标
        Drawable tempDraw = getResources().getDrawable(R.drawable.dingwei);
        // The pin is not on the map yet; MapPointOverlay.onTap adds it on the first tap, and only
        // then can it be dragged.
        pinmark = new ImageView(this);
        pinmark.setImageDrawable(tempDraw);
        pinmark.setClickable(true);
        pinmark.setFocusable(true);
        pinmark.setFocusableInTouchMode(true);
        // Tap handling for placing the pin is added after the location overlay.
        overlay = new MapPointOverlay();
        mMapView.getOverlays().add(overlay);
    }

    private void setListener() {
        pinmark.setOnTouchListener(new View.OnTouchListener() {
            // The grab offset inside the pin. Index 0 is the touch x within the view; index 1 is
            // the raw y minus the view's top.
            int temp[] = new int[2];

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int eventaction = event.getAction();
                int x = (int) event.getRawX();
                int y = (int) event.getRawY();

                switch (eventaction) {
                    case MotionEvent.ACTION_DOWN:
                        temp[0] = (int) event.getX();
                        // For example, with the pin's top at 300 and a raw y of 340, temp[1] is
                        // 40. A move to raw y 400 then lays the pin out with its top at 360, so
                        // the pin keeps its grab point.
                        temp[1] = y - v.getTop();
                        // A touch without a drag keeps the pin's place.
                        gp = geoPoint;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        v.layout(x - temp[0], y - temp[1], v.getWidth() + x - temp[0],
                                y - temp[1] + v.getHeight());
                        v.postInvalidate();
                        Projection pj = mMapView.getProjection();
                        // The pin's bottom-centre pixel, its tip, is turned into a map point.
                        // setMarkerLayoutParams then anchors the view there with BOTTOM_CENTER so
                        // the tip stays on that point.
                        gp = pj.fromPixels(v.getLeft() + v.getWidth() / 2, v.getBottom());
                        setMarkerLayoutParams(gp);
                        break;
                    case MotionEvent.ACTION_UP:
                        mMapController.animateTo(gp);
                        System.out
                                .println("gp-----" + gp.getLatitudeE6() + "---"
                                        + gp.getLongitudeE6());
                        // For example, a latitude of 39909230 in microdegrees is written as
                        // 39.90923.
                        strGeoP = gp.getLatitudeE6() / 1E6 + "," + gp.getLongitudeE6() / 1E6;
                        geoPoint = gp;
                        break;
                }
                // Returning false lets the view's own handling run. Because pinmark is clickable,
                // it still takes the gesture, so MOVE and UP events keep reaching this listener.
                return false;
            }
        });
    }

    protected void getLoction() {
        // The label shows the last saved address string. isGetAdressOk is set to true whether or
        // not a value was stored.
        address.setText(sPU.getString("dizhi"));// 获取上次位置
        isGetAdressOk = true;
    }

    /**
     * 将mark下移到精准位置
     */
    private void setMarkerLayoutParams(GeoPoint p) {
        // Re-anchors the existing pin view at p with its bottom centre on the point.
        MapView.LayoutParams params = new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, null,
                MapView.LayoutParams.BOTTOM_CENTER);
        params.point = p;
        mMapView.updateViewLayout(pinmark, params);
        pinmark.setVisibility(View.VISIBLE);
    }

    /**
     * 设置当前位置的坐标点
     */
    private void setLocationPoint() {
        // With no cached fix, only the address is filled in, and the map stays at the default
        // centre until the listener's first fix recentres it.
        if (AppContext.location == null) {
            NewLocationHandler.sendEmptyMessage(1);
        } else {
            Double geoLat = AppContext.location.getLatitude();
            Double geoLng = AppContext.location.getLongitude();
            // The fix is saved to preferences as microdegrees, then read back to build
            // locationGeo.
            sPU.setLat((int) (geoLat * 1E6));
            sPU.setLong((int) (geoLng * 1E6));
            locationGeo = new GeoPoint(sPU.getLat(), sPU.getLong());
            gp = locationGeo;
            myOverlay.setLocation(AppContext.location);
            mMapController.animateTo(locationGeo);
            // The map is already centred here, so the first fix from the listener will not move it
            // again.
            isCanLocation = false;
            NewLocationHandler.sendEmptyMessage(1);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.button_map_location:
                // The button stays disabled until the next fix re-enables it in onLocationChanged,
                // or until onResume runs.
                buttonLocation.setEnabled(false);
                isCanLocation = true;
                // Disabling first forces a new listener proxy, because enableMyLocation only
                // starts listening when mLocationListener is null.
                disableMyLocation();
                enableMyLocation();
                NewLocationHandler.sendEmptyMessage(1);
                break;
            case R.id.sendButton:
                // The checks run in order: name, chosen position, then address flag. Only the
                // first one that fails shows a dialog.
                if (input.getText().toString().equals("")) {
                    showOnlyButtonDailog("您还没有输入名字");
                } else if (strGeoP.equals("")) {
                    showOnlyButtonDailog("您还没有选择位置");
                } else if (!isGetAdressOk) {
                    showOnlyButtonDailog("正在搜索位置...");
                } else {
                    System.out.println("mSPUtil.getMemberId()--------------"
                            + mSPUtil.getMemberId());
                    // A member id of "0" opens LoginUI instead of uploading, and the task is not
                    // started.
                    if ("0".equals(mSPUtil.getMemberId())) {
                        Intent intent = new Intent(this, LoginUI.class);
                        startActivity(intent);
                    } else {
                        new GetSendParkTask(this).execute();
                    }

                }
                break;
            default:
                break;
        }
    }

    /**
     * Pressing OK dismisses the dialog and also finishes the activity. It is used after a
     * successful upload.
     */
    private void showOnlyButtonDailog1(String message) {
        LayoutInflater layout = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = layout.inflate(R.layout.dialog_only_button,
                (ViewGroup) findViewById(R.id.dialog_layout));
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

    public boolean enableMyLocation() {
        // Returns true when already listening; otherwise it returns what startListening reports.
        boolean result = true;
        if (mLocationListener == null) {
            mLocationListener = new LocationListenerProxy(locationManager);
            result = mLocationListener.startListening(locationListener,
                    mLocationUpdateMinTime,
                    mLocationUpdateMinDistance);
        }
        return result;
    }

    // 实现disableMyLocation方法停止来自LocationManagerProxy的位置更新。
    public void disableMyLocation() {
        if (mLocationListener != null) {
            mLocationListener.stopListening();
        }
        mLocationListener = null;
    }

    /**
     * 数据资源清理
     */
    private void cleanData() {
        // Runs after super.onDestroy and releases the map view and the last upload result.
        locationGeo = null;
        mMapView = null;
        sendBean = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cleanData();
        System.gc();
    }

    /*
     * 标注位置overlay
     */
    public class MapPointOverlay extends Overlay {

        @Override
        public void draw(android.graphics.Canvas canvas, MapView mapView, boolean shadow) {
            super.draw(canvas, mapView, shadow);
        };

        /*
         * 地图点击事件
         */
        @Override
        public boolean onTap(GeoPoint point, MapView view) {
            // Removing the pin before adding it again means each tap moves the single pin instead
            // of adding a second view.
            if (pinmark != null)
                view.removeView(pinmark);
            MapView.LayoutParams lp = new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, point, 0, 0,
                    MapView.LayoutParams.BOTTOM_CENTER);
            view.addView(pinmark, lp);
            // Tapping sets the same two fields as finishing a drag. The send checks read strGeoP,
            // while the upload reads geoPoint.
            strGeoP = point.getLatitudeE6() / 1E6 + "," + point.getLongitudeE6() / 1E6;
            geoPoint = point;
            mMapController.animateTo(geoPoint);
            return super.onTap(point, view);
        }
    }

    private LanbeliaNetLib netLib;

    class GetSendParkTask extends LanbeliaAsyncTask<String, String, SendBean> {

        public GetSendParkTask(Activity activity) {
            super(activity, null, true, true, true, "正在上传...");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected SendBean doInBackground(String... params) {
            // Cleared first, so on any caught exception null is returned, and onPostExecute then
            // reports failure.
            sendBean = null;
            try {
                // Coordinates are sent as degree strings, together with the typed name, the
                // address label text, an empty string and the member id.
                sendBean = netLib.getSubmit("2", geoPoint.getLatitudeE6() / 1E6 + "",
                        geoPoint.getLongitudeE6() / 1E6 + "", input.getText().toString(), address
                                .getText().toString(), "", mSPUtil.getMemberId());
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
            if (result != null) {
                // Only a result field equal to "1" counts as success. Any other value, or a null
                // result after a caught exception, shows the failure dialog, and the screen stays
                // open.
                if (result.result.equals("1")) {
                    showOnlyButtonDailog1("上传成功！");
                } else {
                    showOnlyButtonDailog("上传失败！");
                }
            } else {
                showOnlyButtonDailog("上传失败！");
            }
        }
    }

    /**
     * Draws the current-location marker and its accuracy circle at locationGeo. It draws only
     * after setLocation has supplied a Location.
     */
    class MyOverlay extends Overlay {
        Location mLocation;
        private Point mMapCoords = new Point();
        /**
         * Paint for the circle element drawn at the location.
         */
        protected final Paint mCirclePaint = new Paint();

        private Bitmap gps_marker = null;

        protected final Paint mPaint = new Paint();
        private final float gps_marker_CENTER_X;
        private final float gps_marker_CENTER_Y;

        public MyOverlay(Context context) {
            gps_marker = ((BitmapDrawable) context.getResources().getDrawable(
                    R.drawable.bmp_mylocation_point)).getBitmap();
            // The bitmap's centre minus half a pixel. For example, a width of 20 gives 9.5, so the
            // bitmap is drawn centred on the point.
            gps_marker_CENTER_X = gps_marker.getWidth() / 2 - 0.5F;
            gps_marker_CENTER_Y = gps_marker.getHeight() / 2 - 0.5F;
        }

        @Override
        public void draw(Canvas canvas, MapView mapView, boolean shadow) {
            super.draw(canvas, mapView, shadow);
            // The position comes from locationGeo; mLocation supplies only the accuracy radius.
            drawMyLocation(canvas, mapView, mLocation, locationGeo, 1000);
        }

        public void setLocation(Location location) {
            mLocation = location;
        }

        public boolean onTap(GeoPoint point, MapView mapView) {
            return super.onTap(point, mapView);
        }

        /**
         * 设置绘制位置
         */
        protected void drawMyLocation(Canvas canvas, MapView mapView, Location mLocation,
                GeoPoint point,
                long when) {
            Projection pj = mapView.getProjection();
            if (mLocation != null) {
                mMapCoords = pj.toPixels(point, null);
                // The fix's accuracy in metres, converted to pixels, gives the circle radius.
                float radius = pj.metersToEquatorPixels(mLocation.getAccuracy());
                mCirclePaint.setAntiAlias(true);
                mCirclePaint
                        .setARGB(35, 131, 182, 222);
                // setAlpha replaces the alpha given to setARGB, so the fill is drawn at alpha 50
                // and the outline below at alpha 150.
                mCirclePaint.setAlpha(50);
                mCirclePaint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(mMapCoords.x, mMapCoords.y, radius, mCirclePaint);

                mCirclePaint
                        .setARGB(225, 131, 182, 222);
                mCirclePaint.setAlpha(150);
                mCirclePaint.setStyle(Paint.Style.STROKE);
                canvas.drawCircle(mMapCoords.x, mMapCoords.y, radius, mCirclePaint);
                canvas.drawBitmap(gps_marker, mMapCoords.x - gps_marker_CENTER_X, mMapCoords.y
                        - gps_marker_CENTER_Y, mPaint);
            }
        }
    }

    private MyOverlay myOverlay;
    private MapPointOverlay overlay;
    /**
     * Created in findView and attached to the map only by MapPointOverlay.onTap.
     */
    private ImageView pinmark;

}
