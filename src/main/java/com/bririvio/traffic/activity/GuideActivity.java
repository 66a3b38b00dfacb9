/*
 * Shows a five-page swipeable guide of full-screen images and then leaves it, either by a tap on
 * the last page or by trying to swipe past it. Both exits run the same step. When the "from" extra
 * is 0, which is also its default, the help flag is set to "false" and TabTrafficActivity is
 * started before this activity finishes. Any other value just finishes. The pager listener uses
 * beforePage to tell an overscroll on the last page from simply arriving there. Each page image is
 * decoded at reduced size through setBackGround, and locationListener writes a received position
 * into preferences as integer microdegrees.
 */
package com.bririvio.traffic.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.lanbelia.utils.SharedPreferencesUtil;
import com.bririvio.traffic.R;

import java.io.IOException;
import java.io.InputStream;

//引导界面
public class GuideActivity extends Activity {
	private SharedPreferencesUtil sPU;
	private int from;
	private ViewPager viewPager;
	/**
	 * Page index seen at the last idle scroll state, compared with the current page to detect a
	 * second idle on the last page.
	 */
	private int beforePage = 0;
	/**
	 * Points at the live instance; onDestroy clears it only if it still points at this one, so a
	 * newer instance's reference is kept.
	 */
	public static GuideActivity guideActivity;
	/**
	 * Page count returned by the adapter; the listener's last-page test uses GUIDE_COUNT-1, which
	 * is 4.
	 */
	private final int GUIDE_COUNT = 5;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		guideActivity=this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);
		sPU = SharedPreferencesUtil.getInstance(this);
		viewPager = (ViewPager) findViewById(R.id.guide_viewPager);
		from = getIntent().getIntExtra("from", 0);
		//位置改变监听器
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {
			public void onPageSelected(int arg0) {
			}
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			public void onPageScrollStateChanged(int arg0) {
				//arg0:0空闲，1拖动，2滑动
				if (arg0 == ViewPager.SCROLL_STATE_IDLE) {
					//如果当前是最后一页，跳转
					if (viewPager.getCurrentItem() ==GUIDE_COUNT-1 && beforePage == GUIDE_COUNT-1) {
						if (from == 0) {
							sPU.setHelp1("false");
							//如果是从引导页进来，则跳到主界面,否则返回
							Intent intent = new Intent(GuideActivity.this,TabTrafficActivity.class);
							startActivity(intent);
						}
						finish();
					} else {
						//记录当前页号
						beforePage = viewPager.getCurrentItem();
					}
				}
			}
		});
		viewPager.setAdapter(new GuideAdapter(this));
		//初始化到第0页
		viewPager.setCurrentItem(0, false);
	}
	protected void onDestroy() {
		if (guideActivity == this)
			guideActivity = null;
		viewPager = null;
		System.gc();
		super.onDestroy();
	}
	protected void onResume() {
		super.onResume();
		
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	public void setBackGround(ImageView img,int res)
	{
		// Decodes at half width and height in 16-bit RGB_565, e.g. a 1080x1920 image becomes
		// 540x960 at 2 bytes per pixel, about one eighth of the memory of a full-size ARGB_8888
		// decode.
		BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();  //建立空间
		bmpFactoryOptions.inPreferredConfig = Bitmap.Config.RGB_565;        //定义色彩模式
		bmpFactoryOptions.inPurgeable = true;                                   
		bmpFactoryOptions.inSampleSize = 2;       //压缩，数值越大，图片越压缩
		bmpFactoryOptions.inInputShareable = true;                              
		InputStream is = this.getResources().openRawResource(res);
		Bitmap  imageBG = BitmapFactory.decodeStream(is,
				null, bmpFactoryOptions);// 这样就可以使用imageBG对象了
		// The stream is closed after decoding; a close failure is only logged and the decoded
		// bitmap is still applied.
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		img.setImageBitmap(imageBG);
	}
	//页面适配器
	class GuideAdapter extends PagerAdapter {
		Context mContext;
		public GuideAdapter(Context context) {
			this.mContext = context;
		}
		public void destroyItem(View container, int position, Object object) {
			ImageView imageView = (ImageView) object;
			((ViewPager) container).removeView(imageView);
		}
		public void finishUpdate(View container) {
		}
		public int getCount() {
			return GUIDE_COUNT;
		}
		/**
		 * Builds the page view for a position: a tap on any of pages 0 to 3 moves to the next
		 * page, and a tap on page 4 runs the exit step. A position outside 0 to 4 gets an empty
		 * ImageView with no image and no click action.
		 */
		public Object instantiateItem(View container, int position) {
			ImageView imageView = new ImageView(mContext);
			imageView.setScaleType(ScaleType.FIT_XY);
			switch (position) {
			case 0:
				setBackGround(imageView, R.drawable.help1);
				imageView.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						viewPager.setCurrentItem(1, true);
					}
				});
				break;
			case 1:
				setBackGround(imageView, R.drawable.help2);
				imageView.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						viewPager.setCurrentItem(2, true);
					}
				});
				break;
			case 2:
				setBackGround(imageView, R.drawable.help3);
				imageView.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						viewPager.setCurrentItem(3, true);
					}
				});
				break;
			case 3:
				setBackGround(imageView, R.drawable.help4);
				imageView.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						viewPager.setCurrentItem(4, true);
					}
				});
				break;	
			case 4:
				setBackGround(imageView, R.drawable.help5);
				imageView.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if (from == 0) {
							sPU.setHelp1("false");
							//如果是从引导页进来，则跳到主界面,否则返回
							Intent intent = new Intent(GuideActivity.this,TabTrafficActivity.class);
							startActivity(intent);
						}
						finish();
					}
				});
				break;
			}
			((ViewPager) container).addView(imageView);
			// The view itself is the key object, which isViewFromObject compares by identity and
			// destroyItem casts back to ImageView to remove.
			return imageView;
		}
		public boolean isViewFromObject(View view, Object object) {
			return view == ((View) object);
		}
		public void restoreState(Parcelable state, ClassLoader loader) {
		}
		public Parcelable saveState() {
			return null;
		}
		public void startUpdate(View container) {
		}
	}
	LocationListener locationListener = new LocationListener() {
		//当坐标改变时触发此函数，如果Provider传进相同的坐标，它就不会被触发
		public void onLocationChanged(Location location) {
			if (location != null) {
				Double geoLat = location.getLatitude();
				Double geoLng = location.getLongitude();
				// Coordinates are stored as degrees times 1E6 truncated to int, e.g. latitude
				// 31.2304 becomes 31230400.
				sPU.setLat((int) (geoLat * 1E6));
				sPU.setLong((int) (geoLng * 1E6));
			}
		}
		//Provider被disable时触发此函数，比如GPS被关闭
		public void onProviderDisabled(String provider) {
		}
		//Provider被enable时触发此函数，比如GPS被打开
		public void onProviderEnabled(String provider) {
		}
		//Provider的转态在可用、暂时不可用和无服务三个状态直接切换时触发此函数
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};
}
