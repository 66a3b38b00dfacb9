// Stand-in for the Mapbar map SDK: the activity base class of screens that show a MapView.
package com.mapbar.android.maps;

import android.app.Activity;

public class MapActivity extends Activity {

	/** Whether the screen shows route information; screens that do override this. */
	protected boolean isRouteDisplayed() {
		return false;
	}
}
