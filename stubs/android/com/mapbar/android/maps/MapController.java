// Stand-in for the Mapbar map SDK: moves and zooms its MapView.
package com.mapbar.android.maps;

public class MapController {
	static final int MIN_ZOOM = 1;
	static final int MAX_ZOOM = 18;

	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		mapView.center = point;
		mapView.requestLayout();
		mapView.invalidate();
	}

	/** The plain map has no animation: it moves straight to the point. */
	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	/** Sets the zoom level, kept within MIN_ZOOM..MAX_ZOOM, and returns the level set. */
	public int setZoom(int zoomLevel) {
		mapView.zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoomLevel));
		mapView.requestLayout();
		mapView.invalidate();
		return mapView.zoom;
	}
}
