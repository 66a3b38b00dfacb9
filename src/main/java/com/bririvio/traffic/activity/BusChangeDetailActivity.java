/*
 * Shows bus transfer options from a BusChangeBeanInfo passed in the intent extras, one expandable
 * group per option. onCreate calls init to bind views and read the extra, then setData to fill the
 * groups or show the empty view, then setListener to wire clicks. That order is needed because
 * setData reads the field that init assigns. Clicking a collapsed group runs GetModelTask, which
 * copies that group's Model entries off the UI thread and then expands only that group, with those
 * entries as its children. addressJiexi queries the Google geocoding service for a coordinate
 * string and joins the address parts it returns into one text.
 */
package com.bririvio.traffic.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.ParseException;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.lanbelia.network.LanbeliaAsyncTask;
import com.bririvio.traffic.BaseActivity;
import com.bririvio.traffic.R;
import com.bririvio.traffic.adapter.BusChangeDetailAdapter;
import com.bririvio.traffic.bean.BusChangeBean;
import com.bririvio.traffic.bean.BusChangeBeanInfo;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公交 - 换乘详情
 */
public class BusChangeDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private BusChangeDetailAdapter adapter;
	private Button back;
	private ExpandableListView expandListView;
	private LinearLayout noMessage;

	/**
	 * Holds the latest group-loading task so that a new group click can cancel it before starting
	 * another.
	 */
	GetModelTask getModelTask;
	private BusChangeBeanInfo busChangeBeanInfo = null;
	public static BusChangeDetailActivity busChangeDetailActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		busChangeDetailActivity=this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bus_change_detail);
		init();
		setData();
		setListener();
	}

	/**
	 * 初始化
	 */
	private void init() {
		back = (Button) findViewById(R.id.button_back);
		noMessage = (LinearLayout) findViewById(R.id.noMessage);
		expandListView = (ExpandableListView) findViewById(R.id.expandablelistview_change_detail);
		// Hides the default group indicator and header dividers, and turns off focus and click
		// handling on the list view itself.
		expandListView.setGroupIndicator(null);
		expandListView.setHeaderDividersEnabled(false);
		expandListView.setFocusable(false);
		expandListView.setClickable(false);
		adapter = new BusChangeDetailAdapter(this);
		expandListView.setAdapter(adapter);
		Intent in = getIntent();
		// getExtras() must be non-null here. The cast extra may itself be null, and setData
		// handles that case.
		busChangeBeanInfo = (BusChangeBeanInfo) in.getExtras().getSerializable(
				"BusChangeBeanInfo");

	}

	/**
	 * 设置数据
	 */
	private void setData() {
		// Each level is read only after the one before it is known to exist; groups are shown only
		// when at least one model group is present.
		if (busChangeBeanInfo != null && busChangeBeanInfo.data != null
				&& busChangeBeanInfo.data.model != null
				&& busChangeBeanInfo.data.model.size() != 0) {
			noMessage.setVisibility(View.GONE);
			adapter.setGroupData(busChangeBeanInfo.data);
		} else {
			noMessage.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 设置监听
	 */
	private void setListener() {
		back.setOnClickListener(this);
		expandListView
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						// The children are cleared and the pressed position recorded before
						// anything else. Only a collapsed group starts a task, and returning false
						// leaves the default expand and collapse handling to the
						// ExpandableListView.
						adapter.setChildData(null);
						adapter.setPressPosition(groupPosition);
						if (!expandListView.isGroupExpanded(groupPosition)) {
							if (getModelTask != null) {
								getModelTask.cancel(true);
							}
							getModelTask = new GetModelTask(
									BusChangeDetailActivity.this);
							// The group index travels as a string and is parsed back in
							// doInBackground; for example, group 2 is sent as "2".
							getModelTask.execute(groupPosition + "");
						}
						return false;
					}
				});

		expandListView
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

					@Override
					public boolean onChildClick(
							android.widget.ExpandableListView parent,
							android.view.View v, int groupPosition,
							int childPosition, long id) {

						return false;
					}

				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			this.finish();
			break;
		}
	}

	/**
	 * 加载所选分组的子项数据
	 */
	class GetModelTask extends
			LanbeliaAsyncTask<String, String, ArrayList<BusChangeBean.Model>> {
		/**
		 * The index of the group this task loads. It is set in doInBackground and read again in
		 * onPostExecute to choose which group to expand.
		 */
		int pos = 0;

		public GetModelTask(Activity activity) {
			super(activity, null, true, true, false, "正在加载...");
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ArrayList<BusChangeBean.Model> doInBackground(
				String... params) {
			// Each Model of the chosen group is copied into a new list. Any exception, such as an
			// index past the end or missing data, is caught and the list built so far is returned,
			// so the result is non-null and may be empty or partial.
			ArrayList<BusChangeBean.Model> list = new ArrayList<BusChangeBean.Model>();
			try {
				pos = Integer.parseInt(params[0]);
				for (int i = 0; i < busChangeBeanInfo.data.model.get(pos)
						.size(); i++) {
					list.add(busChangeBeanInfo.data.model.get(pos).get(i));
				}
				return list;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<BusChangeBean.Model> result) {
			super.onPostExecute(result);
			// An empty list shows a one-button dialog and leaves the groups as they are. Otherwise
			// the children go to the adapter, the chosen group is expanded and every other group
			// is collapsed. For example, with three groups and pos 1, groups 0 and 2 are
			// collapsed. The null branch clears the children and collapses every group.
			if (result != null) {
				if (result.size() == 0) {
					showOnlyButtonDailog("暂无数据");
				} else {
					adapter.setChildData(result);
					expandListView.expandGroup(pos);
					for (int i = 0; i < busChangeBeanInfo.data.model.size(); i++) {
						if (pos != i) {
							expandListView.collapseGroup(i);
						}
					}
				}
			} else {
				showOnlyButtonDailog("暂无数据");
				adapter.setChildData(null);
				for (int i = 0; i < busChangeBeanInfo.data.model.size(); i++) {
					expandListView.collapseGroup(i);
				}
			}
		}
	}

	/**
	 * google api根据经纬度获取地址信息
	 */
	private String addressJiexi(String strGeoP) {
		// strGeoP is put into the latlng query parameter unchanged, so it must already be in the
		// latitude,longitude form the service accepts.
		System.out.println("strGeoP ---" + strGeoP);
		String cityLong_name1 = "";
		String cityLong_name2 = "";
		String cityLong_name3 = "";
		String cityLong_name4 = "";
		String jsonStr = "";
		String uriAPI = "http://maps.google.com/maps/api/geocode/json?latlng="
				+ strGeoP + "&&language=zh&&sensor=true";
		HttpGet httpRequest = new HttpGet(uriAPI);
		HttpResponse httpResponse = null;
		try {
			httpResponse = new DefaultHttpClient().execute(httpRequest);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A null response, left by a failed request, returns an empty string. A response with any
		// status other than 200 skips parsing and ends as the unknown-place text below.
		if (httpResponse != null) {
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult;
				try {
					strResult = EntityUtils.toString(httpResponse.getEntity());
					JSONObject jsonObject = new JSONObject(strResult);
					String resultsJson = jsonObject.getString("results");
					JSONArray array = new JSONArray(resultsJson);
					int len = array.length();
					// Only the first result's address_components are kept; later results are
					// visited but ignored by the i == 0 test.
					for (int i = 0; i < len; i++) {
						JSONObject obj = array.optJSONObject(i);
						if (i == 0) {
							jsonStr = obj.getString("address_components");
						}
					}
					System.out.println("jsonStr ----" + jsonStr);
					JSONArray arrays = new JSONArray(jsonStr);
					int dlen = arrays.length();
					for (int i = 0; i < dlen; i++) {
						JSONObject dobj = arrays.optJSONObject(i);
						// The types array is compared as JSON text, so a component matches only
						// when its type list is exactly one of these four, in this order.
						String typs = dobj.getString("types");
						if (typs.equals("[\"locality\",\"political\"]")) {
							cityLong_name1 = dobj.getString("long_name");
							// A literal "null" text for long_name is replaced by an empty part.
							if (cityLong_name1 == null
									|| "null".equals(cityLong_name1)) {
								cityLong_name1 = "";
							}
						}
						if (typs.equals("[\"sublocality\",\"political\"]")) {
							cityLong_name2 = dobj.getString("long_name");
							if (cityLong_name2 == null
									|| "null".equals(cityLong_name2)) {
								cityLong_name2 = "";
							}
						}
						if (typs.equals("[\"route\"]")) {
							cityLong_name3 = dobj.getString("long_name");
							if (cityLong_name3 == null
									|| "null".equals(cityLong_name3)) {
								cityLong_name3 = "";
							}
						}
						if (typs.equals("[\"street_number\"]")) {
							cityLong_name4 = dobj.getString("long_name");
							if (cityLong_name4 == null
									|| "null".equals(cityLong_name4)) {
								cityLong_name4 = "";
							}
						}
					}
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					// JSON errors and null objects return the unknown-place text at once, while
					// IOException and ParseException fall through with whatever parts were already
					// found.
					e.printStackTrace();
					return "未知地点";
				} catch (NullPointerException e) {
					e.printStackTrace();
					return "未知地点";
				}
			}
		} else {
			return "";
		}
		// When all four parts are empty, the unknown-place text is returned. Otherwise locality,
		// sublocality and route are joined by single spaces and the street number follows the
		// route directly; for example, parts A, B, C and 5 give "A B C5".
		String city = (cityLong_name1 + cityLong_name2 + cityLong_name3
				+ cityLong_name4).equals("") ? "未知地点"
				: cityLong_name1 + " " + cityLong_name2 + " " + cityLong_name3
						+ cityLong_name4;
		return city;
	}
}
