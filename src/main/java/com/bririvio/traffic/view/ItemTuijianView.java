/*
 * Shows one recommendation item in a grid: it inflates the item layout into itself and fills in a
 * bean's title and cover icon. setData tags the ImageView with the cover URL before asking the
 * app-wide async loader for the bitmap. A bitmap returned by that call is shown at once. Otherwise
 * the callback applies a bitmap only if its URL still matches the tag, so a view rebound to
 * another item keeps its newer icon.
 */
package com.bririvio.traffic.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanbelia.network.AsyncImageLoader;
import com.bririvio.traffic.AppContext;
import com.bririvio.traffic.R;
import com.bririvio.traffic.bean.TuijianBean;

public class ItemTuijianView extends LinearLayout {

	private Context mContext;
	private AppContext app;

	private View view;
	private TextView appNameText;
	private ImageView image;

	public ItemTuijianView(Context context) {
		super(context);
		mContext = context;
		// The cast assumes the application object is an AppContext, else it throws
		// ClassCastException.
		app = (AppContext) context.getApplicationContext();
		init();
	}

	private void init() {
		// With a root given, inflate attaches the layout to this view and returns this view as its
		// root.
		view = LayoutInflater.from(mContext).inflate(
				R.layout.item_tuijian_grid_view, this);
		image = (ImageView) view.findViewById(R.id.image);
		appNameText = (TextView) view.findViewById(R.id.appName);
	}

	public void setData(TuijianBean.TuijianBeanInner bean) {
		if (bean == null)
			return;
		appNameText.setText(bean.title);
		// Without an http URL no load starts; a reused view drops the former item's icon and tag
		// (so its pending load is not applied) for the placeholder.
		if (!URLUtil.isHttpUrl(bean.cover)) {
			image.setTag("");
			image.setImageResource(R.drawable.tuijian_zhanwei);
			return;
		}
		/**
		 * 设置tag值，防止加载图片的时候乱入
		 */
		image.setTag(bean.cover);
		AsyncImageLoader asyncImageLoader = app.getAsyncImageLoader();
		Bitmap bitmap = asyncImageLoader.loadBitmapForView(mContext,
				bean.cover, new AsyncImageLoader.ImageCallback() {

					@Override
					public void imageLoaded(Bitmap bitmap, String bitmapUrl) {
						// The tag may by now be "" or another item's URL, so an older load is
						// dropped.
						String url = (String) image.getTag();
						if (url.equals(bitmapUrl)) {
							image.setImageBitmap(bitmap);
						}

					}
				}, AsyncImageLoader.CACHE_TYPE_SD);
		// A null result means the bitmap, if any, arrives later through the callback.
		if (bitmap != null) {
			image.setImageBitmap(bitmap);
		}
	}
}
