/*
 * Gallery subclass that adds no behaviour; each constructor passes its arguments unchanged to the
 * matching Gallery constructor.
 */
package com.bririvio.traffic.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * 广告栏使用的Gallery
 */
public class GalleryView extends Gallery {

	public GalleryView(Context context) {
		super(context);
	}

	/**
	 * Layout inflation uses this form when the view is declared in XML.
	 */
	public GalleryView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GalleryView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
