/*
 * Draws the device's current position on the map as a shaded accuracy circle with an outline, then
 * a marker bitmap centred on the point. The caller supplies the fix and its map point separately
 * through setLocation and setLocationGeo. The fix gives the radius and the GeoPoint gives the
 * screen position, so the point must be set whenever a fix is.
 */
package com.lanbelia.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;

import com.amap.api.location.AMapLocation;
import com.bririvio.traffic.R;
import com.mapbar.android.maps.GeoPoint;
import com.mapbar.android.maps.MapView;
import com.mapbar.android.maps.Overlay;
import com.mapbar.android.maps.Projection;

public class MyTrafficOverlay extends Overlay {

	/**
	 * 屏幕坐标
	 */
	private Point mMapCoords = new Point();
	/**定位信息*/
	Location mLocation;
	protected final Paint mCirclePaint = new Paint();
	/**
	 * 当前位置
	 */
	private GeoPoint locationGeo;
	/** 当前位置标志*/
	private Bitmap gps_marker = null;
	protected final Paint mPaint = new Paint();
	private final float gps_marker_CENTER_X;
	private final float gps_marker_CENTER_Y;
	public MyTrafficOverlay(Context context) {
		// The resource must be a BitmapDrawable or this cast fails.
		gps_marker = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.bmp_mylocation_point)).getBitmap();

		// Integer division happens before the float subtraction. A 24 px or a 25 px wide bitmap
		// both give 12-0.5=11.5.
		gps_marker_CENTER_X = gps_marker.getWidth() / 2 - 0.5f;
		gps_marker_CENTER_Y = gps_marker.getHeight() / 2 - 0.5f;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		super.draw(canvas, mapView, shadow);
		// The base overlay draws first, so the location is painted on top.
		drawMyLocation(canvas, mapView, mLocation, locationGeo, 1000);
	}
	public void setLocation(AMapLocation location) {
		this.mLocation = location;
	}
	public void setLocationGeo(GeoPoint geoPoint) {
		locationGeo = geoPoint;
	}
	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {

		return super.onTap(p, mapView);
	}

	/**
	 * 绘制当前位置<br>
	 * 
	 * @param canvas
	 * @param mapView
	 * @param mLocation
	 * @param locationGeo
	 * @param timestamp
	 */
	protected void drawMyLocation(Canvas canvas, MapView mapView, Location mLocation, GeoPoint locationGeo, long timestamp) {
		Projection pj = mapView.getProjection();
		// Until a fix is set, nothing is drawn.
		if (mLocation != null) {

			mMapCoords = pj.toPixels(locationGeo, null);
			// The accuracy in metres becomes a pixel radius at the equator scale of the current
			// zoom.
			float accuracy = pj.metersToEquatorPixels(mLocation.getAccuracy());
			mCirclePaint.setAntiAlias(true);
			mCirclePaint.setARGB(35, 131, 182, 222);
			// setAlpha replaces the 35 from setARGB, so the fill is drawn at alpha 50 out of 255.
			mCirclePaint.setAlpha(50);
			mCirclePaint.setStyle(Paint.Style.FILL);
			canvas.drawCircle(mMapCoords.x, mMapCoords.y, accuracy, mCirclePaint);// 画出精度

			mCirclePaint.setARGB(225, 131, 182, 222);
			// The same override applies here, so the outline uses alpha 150 instead of 225.
			mCirclePaint.setAlpha(150);
			mCirclePaint.setStyle(Paint.Style.STROKE);
			canvas.drawCircle(mMapCoords.x, mMapCoords.y, accuracy, mCirclePaint);// 画出精度

			// Subtracting the centre offsets puts the middle of the bitmap on the point rather
			// than its top-left corner.
			canvas.drawBitmap(gps_marker, mMapCoords.x - gps_marker_CENTER_X, mMapCoords.y - gps_marker_CENTER_Y, mPaint);
		}
	}
}
