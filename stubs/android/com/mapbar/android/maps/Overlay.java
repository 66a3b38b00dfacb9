// Stand-in for the Mapbar map SDK: base class of what a MapView draws over the map.
package com.mapbar.android.maps;

import android.graphics.Canvas;

public class Overlay {

	/** Called twice per frame by the MapView: first with shadow true, then with shadow false. */
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/** A tap on the map at point p; return true to consume it. */
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
