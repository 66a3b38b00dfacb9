package com.lanbelia.overlay;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.mapbar.android.maps.GeoPoint;
import com.mapbar.android.maps.MapView;
import com.mapbar.android.maps.Overlay;
import com.mapbar.android.maps.Projection;

import java.util.ArrayList;

/**
 * 画线图层：按加入顺序把各点连成一条线（路况道路、公交线路）。
 */
public class LineItemizedOverlay extends Overlay {

	/** 画笔颜色代码（setPaintColor 的参数） */
	private static final int RED_LINE = 1; // 拥堵
	private static final int YELLOW_LINE = 2; // 缓行
	private static final int GREEN_LINE = 3; // 畅通
	private static final int ROUTE_LINE = 4; // 公交线路

	private final ArrayList<GeoPoint> linePoints = new ArrayList<GeoPoint>();
	private final Paint paint = new Paint();

	public LineItemizedOverlay() {
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(6);
		setPaintColor(ROUTE_LINE);
	}

	public void addLinePoint(GeoPoint point) {
		linePoints.add(point);
	}

	/**
	 * @param colorCode
	 *            RED_LINE / YELLOW_LINE / GREEN_LINE / ROUTE_LINE; any other code draws as a route
	 */
	public void setPaintColor(int colorCode) {
		switch (colorCode) {
		case RED_LINE:
			paint.setColor(Color.argb(220, 230, 30, 30));
			break;
		case YELLOW_LINE:
			paint.setColor(Color.argb(220, 245, 190, 0));
			break;
		case GREEN_LINE:
			paint.setColor(Color.argb(220, 40, 170, 60));
			break;
		default:
			paint.setColor(Color.argb(200, 30, 110, 230));
			break;
		}
	}

	/** 线宽（像素） */
	public void setPaintSize(float size) {
		paint.setStrokeWidth(size);
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		super.draw(canvas, mapView, shadow);
		// The line has no shadow; it needs at least two points.
		if (shadow || linePoints.size() < 2) {
			return;
		}
		Projection projection = mapView.getProjection();
		Path path = new Path();
		for (int i = 0; i < linePoints.size(); i++) {
			Point p = projection.toPixels(linePoints.get(i), null);
			if (i == 0) {
				path.moveTo(p.x, p.y);
			} else {
				path.lineTo(p.x, p.y);
			}
		}
		canvas.drawPath(path, paint);
	}
}
