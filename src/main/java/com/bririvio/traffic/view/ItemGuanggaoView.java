/*
 * Shows the image of a GuanggaoBean in a list row, loaded through the AsyncImageLoader held by the
 * AppContext application object. The image view's tag matches each loader callback to the URL most
 * recently set on this view.
 */
package com.bririvio.traffic.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanbelia.network.AsyncImageLoader;
import com.bririvio.traffic.AppContext;
import com.bririvio.traffic.R;
import com.bririvio.traffic.bean.GuanggaoBean;

public class ItemGuanggaoView extends LinearLayout {

	private View view;
	private Context mContext;
	private ImageView image;
	/**
	 * Taken from the context's application context, which must be an AppContext or the cast
	 * throws.
	 */
	private AppContext app;

	public ItemGuanggaoView(Context context) {
		super(context);
		this.mContext = context;
		app = (AppContext) context.getApplicationContext();
		init();
	}

	private void init() {
		view = LayoutInflater.from(mContext).inflate(R.layout.item_guanggao_list_view, this);
		image = (ImageView) view.findViewById(R.id.image_gallery);
	}

	public void setData(GuanggaoBean bean) {

		// Only URLs that URLUtil.isHttpUrl accepts are loaded. A null bean or any other URL leaves
		// the image as it was.
		if (bean != null && URLUtil.isHttpUrl(bean.true_picurl)) {

			// tag the view with its url so a late callback for a recycled view is ignored
			image.setTag(bean.true_picurl);
			AsyncImageLoader asyncImageLoader = app.getAsyncImageLoader();
			Bitmap bitmap =
			asyncImageLoader.loadBitmapForView(mContext, bean.true_picurl, new AsyncImageLoader.ImageCallback() {
				@Override
				public void imageLoaded(Bitmap bit, String bitmapUrl) {
					String urlTag = (String)image.getTag();
					if (urlTag.equals(bitmapUrl)) {
						image.setImageBitmap(bit);
					}		
				}
			}, AsyncImageLoader.CACHE_TYPE_SD);
			
			// A non-null return is drawn at once; otherwise the image waits for the callback.
			if (bitmap != null) {
				image.setImageBitmap(bitmap);
			}
		}
	}
}
