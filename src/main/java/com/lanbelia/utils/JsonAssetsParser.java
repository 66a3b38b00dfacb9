/*
 * Loads road records from the asset file road.txt once, parses them into RoadBean objects and
 * hands the list to a callback. getInstance returns one instance built when the class loads, so
 * handler posts to the looper of the thread that first loaded the class. On first use, loadRoad
 * starts a worker thread that reads the file, parses it into ROADBEAN_LIST_DATA and posts the
 * callback through handler. Later calls skip loading and pass the cached list straight to the
 * caller's callback.
 */
package com.lanbelia.utils;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.bririvio.traffic.bean.BaseBean;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 从assets文件夹读取下json数据
 * 
 */
public class JsonAssetsParser {
	private static final String TAG = "JsonAssetsParser";

	private static final String FILE_NAME = "road.txt";

	private static JsonAssetsParser singleton = new JsonAssetsParser();

	/**
	 * Stays null until a load finishes, and also when parsing fails, so a later call reads the
	 * file again; a call made while a load is running also sees null and starts another load.
	 */
	private ArrayList<RoadBean> ROADBEAN_LIST_DATA;

	Handler handler = new Handler();

	/**
	 * Shared by every load: a later loadRoad call or setIAssetsDataCallback replaces it, and a
	 * pending load then reports to the replacement.
	 */
	IAssetsDataCallback iAssetsDataCallback;

	public static JsonAssetsParser getInstance() {
		return singleton;
	}

	/**
	 * 加载道路数据
	 * 
	 * @param context
	 * @param iCallback
	 * @return 数据已加载过时返回true
	 */
	public boolean loadRoad(final Context context, IAssetsDataCallback iCallback) {
		boolean isSuccess = false;
		if (ROADBEAN_LIST_DATA == null) {
			iAssetsDataCallback = iCallback;
			new Thread(new Runnable() {
				@Override
				public void run() {
					// On a read error this gets an empty string, JSONObject then throws, and the
					// callback receives null.
					String jsonStr = readAssetsFile(context);
					ROADBEAN_LIST_DATA = parseJson(jsonStr);
					if (iAssetsDataCallback != null) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								iAssetsDataCallback.callback(ROADBEAN_LIST_DATA);
							}
						});
					}
				}
			}).start();
		} else {
			// Data is already present, so the caller's callback runs at once on the caller's thread.
			isSuccess = true;
			if (iCallback != null) {
				iCallback.callback(ROADBEAN_LIST_DATA);
			}
		}
		return isSuccess;
	}

	/**
	 * 读取Assets文件
	 * 
	 * @param context
	 * @return
	 */
	private static String readAssetsFile(Context context) {
		InputStream is = null;
		BufferedReader br = null;
		StringBuffer strBuf = new StringBuffer();
		try {
			is = context.getAssets().open(FILE_NAME);
			// Reads with an 8192-character buffer.
			br = new BufferedReader(new InputStreamReader(is), 8192);
			String tempStr = "";
			while ((tempStr = br.readLine()) != null) {
				// Lines are joined without separators, so the file's line breaks are dropped
				// before parsing.
				strBuf.append(tempStr);
			}

		} catch (IOException e) {
			Log.e(TAG, "readAssetsFile错误", e);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return strBuf.toString();
	}

	/**
	 * 解析本地道路数据
	 * 
	 * @param jsonStr
	 * @return
	 */
	private ArrayList<RoadBean> parseJson(final String jsonStr) {
		ArrayList<RoadBean> roadList = null;
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);

			JSONArray jsonArr = jsonObj.optJSONArray("data");

			int arrLen = jsonArr.length();
			roadList = new ArrayList<RoadBean>(arrLen);
			for (int i = 0; i < arrLen; i++) {
				JSONObject jsonObjRoad = jsonArr.getJSONObject(i);
				RoadBean road = new RoadBean();

				// If "roadid" is missing, the exception skips reading "coordinate" too, and the
				// bean is still added with null fields.
				road.parseJSON(jsonObjRoad);
				roadList.add(road);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return roadList;
	}

	/**
	 * 设置接口回调
	 * 
	 * @param iAssetsDataCallback
	 */
	public void setIAssetsDataCallback(IAssetsDataCallback iAssetsDataCallback) {
		this.iAssetsDataCallback = iAssetsDataCallback;
	}

	/**
	 * 解析数据成功后的回调接口
	 * 
	 */
	public interface IAssetsDataCallback {
		/**
		 * json数据解析完成后的回调方法
		 * 
		 * @param list
		 */
		public boolean callback(ArrayList<RoadBean> list);
	}

	/**
	 * An inner non-static class, so each instance is tied to a JsonAssetsParser instance.
	 */
	public class RoadBean extends BaseBean<RoadBean> {
		private static final long serialVersionUID = 1L;
		public String roadid;
		public String coordinate;

		@Override
		public RoadBean parseJSON(JSONObject inputJsonObj) {
			try {
				roadid = inputJsonObj.getString("roadid");
				coordinate = inputJsonObj.getString("coordinate");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}

		@Override
		public String toJSON() {
			return null;
		}

		@Override
		public String toString() {
			return "RoadBean [id=" + roadid + " , coordinate=" + coordinate + "]";
		}
	}

}
