/*
 * Loads a bitmap for a URL by checking a shared in-memory map first, then a stored copy read
 * through DBUtil, and only then downloading it on a pool thread. A hit returns the bitmap at once.
 * A miss returns null, and the downloaded bitmap is later handed to the ImageCallback through the
 * Handler. Both the calling thread and the pool threads write the map. cache_type only decides
 * where a downloaded bitmap is also kept.
 */
package com.lanbelia.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.lanbelia.db.DBUtil;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncImageLoader {
	/** 下载后的缓存方式：2表示缓存到SD卡（不可用时缓存到内存），3表示缓存到内存，其余不额外缓存 **/
	public static final int CACHE_TYPE_DB = 1;
	public static final int CACHE_TYPE_SD = 2;
	public static final int CACHE_TYPE_RUNTIME = 3;
	public static final int NO_CACHE = 4;
	
	/**
	 * Keys are weak and values are soft. An entry can drop out once nothing else holds that URL
	 * string, and its bitmap can be cleared under memory pressure while the key stays. Synchronized,
	 * as the downloads put into it from the pool threads.
	 */
	public Map<String, SoftReference<Bitmap>>imageCache=Collections.synchronizedMap(new WeakHashMap<String, SoftReference<Bitmap>> ());
	/**
	 * Three threads, so at most three downloads run at once and later requests wait in the queue.
	 */
	private ExecutorService executorService=Executors.newFixedThreadPool(3);
	/**
	 * Bound to the Looper of the thread that builds this loader, so callbacks run on that thread
	 * and it must have a Looper.
	 */
	private final Handler handler=new Handler ();

	public interface ImageCallback {
		public void imageLoaded (Bitmap imageDrawable, String imageUrl);
		
	}
	
	public Bitmap loadBitmapForView(final Context context, final String imageUrl,
			final ImageCallback imageCallback, final int cache_type){
		// A key mapped to a null reference is dropped first, so the lookup below can call get() on
		// the value without a null check.
		if (imageCache.containsKey(imageUrl)){
			if (imageCache.get(imageUrl)==null){
				imageCache.remove(imageUrl);
			}
		}
		if (imageCache.containsKey(imageUrl)){
			Bitmap bitmap=imageCache.get(imageUrl).get();
			if (bitmap!=null){//缓存中有数据
				return imageCache.get(imageUrl).get();
			}
		}
		// 内存中没有时先从SD卡读取
		Bitmap pic = DBUtil.getSDPicture(context, imageUrl);
		// Stored even when pic is null, so the next call finds a reference whose get() is null and
		// reads the stored copy again.
		SoftReference<Bitmap> picReference=new SoftReference<Bitmap> (pic);
		imageCache.put(imageUrl, picReference);
		if (pic != null){
			return pic;
		}
		
		executorService.submit(new Runnable(){

			@Override
			public void run() {
				try {
					final Bitmap bitmap=loadImageFromUrl (imageUrl, false);
					switch (cache_type)
					{
						case CACHE_TYPE_SD:
							String dirPath = null;
							File dirImage = null;
							String sdState = android.os.Environment.getExternalStorageState();
							if(sdState.equals(android.os.Environment.MEDIA_MOUNTED)){
								dirPath = android.os.Environment.getExternalStorageDirectory().getPath();
								dirPath = dirPath + "/bririvio_trffic"; // 创建应用目录
								File dirMyCachesImage = new File(dirPath);
								if (!dirMyCachesImage.exists() || !dirMyCachesImage.isDirectory()) {
									dirMyCachesImage.mkdir();
								}
								dirPath = dirPath + "/image_cache"; // 创建存放从网络下载的临时图片
								dirImage = new File(dirPath);
								if (!dirImage.exists() || !dirImage.isDirectory()) {
									dirImage.mkdir();
								}
								// The file name is the URL's last path segment, so ".../img/a.png"
								// becomes a.png inside image_cache.
								File fileTempImage = new File(dirImage, imageUrl.substring(imageUrl.lastIndexOf("/") + 1));
								String real_path = fileTempImage.getPath();
								DBUtil.addSDPicture(context, bitmap, imageUrl, real_path);	
							}else{
								// With no mounted card the bitmap is kept in memory only, the same
								// as CACHE_TYPE_RUNTIME.
								SoftReference<Bitmap> softReference=new SoftReference (bitmap);
								imageCache.put(imageUrl, softReference);
							}
							break;
						case CACHE_TYPE_RUNTIME:
							SoftReference<Bitmap> softReference=new SoftReference (bitmap);
							imageCache.put(imageUrl, softReference);
							break;
						default:
							break;
					}
					
					if (imageCallback != null) {
						handler.post (new Runnable (){

							@Override
							public void run() {
								imageCallback.imageLoaded (bitmap, imageUrl);
							}
							
						});
					}
				}catch(Exception e){
					// submit keeps this exception in the Future it returns, and that Future is
					// dropped, so a failed download ends with no callback.
					throw new RuntimeException (e);
				}
			}
		
		});
		// Null means the download is pending and its result will come only through imageCallback.
		return null;
}
		
	protected Bitmap loadImageFromUrl(String imageUrl, boolean isFromList){
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();   
			bmpFactoryOptions.inPreferredConfig = Bitmap.Config.RGB_565;   
			bmpFactoryOptions.inPurgeable = true;   
			bmpFactoryOptions.inInputShareable = true;  
			InputStream in = new URL (imageUrl).openStream();
			try {
				bitmap = BitmapFactory.decodeStream(in, null, bmpFactoryOptions);
			} finally {
				in.close();
			}
			SoftReference<Bitmap> softReference=new SoftReference (bitmap);
			// Every decoded bitmap is put in the map here, whatever cache_type the caller chose.
			imageCache.put(imageUrl, softReference);
			return bitmap;
		} catch (Exception e) {
			throw new RuntimeException (e);
		}
	}
	public void recycleBitmaps(){
		
		// Only asks for a collection: nothing is recycled or removed from imageCache.
		System.gc();
	}
}
