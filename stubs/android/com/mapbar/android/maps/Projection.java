// Stand-in for the Mapbar map SDK: GeoPoint <-> MapView pixels (Web Mercator around the centre, 256 << zoom pixels per world).
package com.mapbar.android.maps;

import android.graphics.Point;

public class Projection {
	private static final double EQUATOR_METERS = 40075016.686;

	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	private double worldSize() {
		return 256.0 * (1 << mapView.zoom);
	}

	private double worldX(int longitudeE6) {
		return (longitudeE6 / 1E6 + 180.0) / 360.0 * worldSize();
	}

	private double worldY(int latitudeE6) {
		double lat = Math.toRadians(latitudeE6 / 1E6);
		return (1.0 - Math.log(Math.tan(lat) + 1.0 / Math.cos(lat)) / Math.PI) / 2.0 * worldSize();
	}

	/** Pixel position of the point in the MapView, written to out (or a new Point if out is null). */
	public Point toPixels(GeoPoint in, Point out) {
		if (out == null) {
			out = new Point();
		}
		GeoPoint center = mapView.center;
		out.x = (int) Math.round(worldX(in.getLongitudeE6()) - worldX(center.getLongitudeE6()) + mapView.getWidth() / 2.0);
		out.y = (int) Math.round(worldY(in.getLatitudeE6()) - worldY(center.getLatitudeE6()) + mapView.getHeight() / 2.0);
		return out;
	}

	/** The map position under pixel (x, y) of the MapView. */
	public GeoPoint fromPixels(int x, int y) {
		GeoPoint center = mapView.center;
		double wx = worldX(center.getLongitudeE6()) + x - mapView.getWidth() / 2.0;
		double wy = worldY(center.getLatitudeE6()) + y - mapView.getHeight() / 2.0;
		double lon = wx / worldSize() * 360.0 - 180.0;
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1.0 - 2.0 * wy / worldSize()))));
		return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lon * 1E6));
	}

	/** Pixels that the given distance in metres spans on the equator at the current zoom. */
	public float metersToEquatorPixels(float meters) {
		return (float) (meters * worldSize() / EQUATOR_METERS);
	}
}
