/*
 * A child row under a bus stop that shows how many stops remain before arrival, plus an image
 * fetched from a URL. setData writes the count text first. For an http picture URL it then asks
 * the application's AsyncImageLoader for the bitmap, using the ImageView's tag to match late
 * callbacks to the URL most recently requested.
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
import com.bririvio.traffic.bean.BusLineidStopidBean;

/**
 * 公交线路
 * 显示到站站数与图片的子项控件
 */
public class ItemPathDetailChildView extends LinearLayout {
	private Context mContext;
	private TextView text_path_content;
	private AppContext app;
	private ImageView image_title;

	public ItemPathDetailChildView(Context context) {
		super(context);
		mContext = context;
		app = (AppContext) context.getApplicationContext();
		init();
		setListener();
	}

	private void init() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_path_detail_child_view, this);
		image_title = (ImageView) view.findViewById(R.id.image_title);
		text_path_content = (TextView) view.findViewById(R.id.text_path_content);
	}

	private void setListener() {
	}

	public void setData(BusLineidStopidBean busLineidStopidBean) {
		// An empty stopnum shows the no-data text, as does a null bean or stopnum through the
		// catch; otherwise a value such as "3" becomes "3站后到达此站".
		try{
			if(busLineidStopidBean.stopnum.equals("")){
				text_path_content.setText("暂无数据");
			}else{
				text_path_content.setText(busLineidStopidBean.stopnum+"站后到达此站");
			}
		}catch(Exception e){
			e.printStackTrace();
			text_path_content.setText("暂无数据");
		}
		if(busLineidStopidBean != null && URLUtil.isHttpUrl(busLineidStopidBean.picture)){
			// The tag holds the latest requested URL, so a callback for an earlier URL on this
			// view no longer matches and is ignored.
			image_title.setTag(busLineidStopidBean.picture);
			Bitmap bitmap = app.getAsyncImageLoader().loadBitmapForView(mContext, busLineidStopidBean.picture, new AsyncImageLoader.ImageCallback() {
				@Override
				public void imageLoaded(Bitmap bitmap, String imageUrl) {
					// 如果与Tag相同才贴图
					String icon = (String) image_title.getTag();
					if(icon.equals(imageUrl)){
						image_title.setImageBitmap(bitmap);
					}
				}
			}, AsyncImageLoader.CACHE_TYPE_SD);
			// A null return leaves image_title unchanged here, and only the callback can set it
			// after that.
			if(bitmap!=null){
				image_title.setImageBitmap(bitmap);
			}
		}
	}
}
