/*
 * Looks up the bus lines DBUtil.getBusLine returns for the "search" extra, orders them, and lists
 * one row per travel direction, with the row count next to the search text. onCreate runs init,
 * setData and setListener in that order, because setData needs the adapter and text views created
 * in init. The item click handler indexes busLineBeanList, the same list given to the adapter, so
 * list positions map straight to rows. A tap records the row in history and opens
 * ListenerPathDetailActivity with that row as a Serializable extra.
 */
package com.bririvio.traffic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lanbelia.db.DBUtil;
import com.bririvio.traffic.BaseActivity;
import com.bririvio.traffic.R;
import com.bririvio.traffic.adapter.TabBusAdapter;
import com.bririvio.traffic.bean.BusLineBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import com.lanbelia.utils.PublicUtils;

public class ListenerSearchPathActivity extends BaseActivity implements View.OnClickListener {
	private TextView textPathName;
	private TextView textPathNum;
	private ListView listView;
	private String searchContent = "";
	private Button back;
	private TabBusAdapter pathAdapter;
	/**
	 * Raw query result; busLineBeanList below holds the per-direction rows actually shown.
	 */
	private ArrayList<BusLineBean> busLineBeanlist = null;
	private ArrayList<BusLineBean> busLineBeanList = new ArrayList<BusLineBean>();
	public static ListenerSearchPathActivity listenerSearchPathActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		listenerSearchPathActivity = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_path);
		init();
		setData();
		setListener();
	}

	private void init() {
		back = (Button) findViewById(R.id.button_back);
		textPathName = (TextView) findViewById(R.id.textview_search_key);
		textPathNum = (TextView) findViewById(R.id.textview_search_cnumber);
		listView = (ListView) findViewById(R.id.listview_search_result);
		pathAdapter = new TabBusAdapter(this);
		listView.setAdapter(pathAdapter);
		Intent in = getIntent();
		// getExtras() must be non-null, since the activity expects a "search" string extra.
		searchContent = in.getExtras().getString("search");
	}

	private void setData()
	{
		// Single quotes are removed from the search text before the query; the header below still
		// shows the text unchanged.
		busLineBeanlist = DBUtil.getBusLine(this, searchContent.replace("'", ""));
		if (busLineBeanList.size() != 0)// 需先清空数据
		{
			busLineBeanList.clear();
		}
		HashMap<String, ArrayList<BusLineBean>> valueMap = new HashMap<String, ArrayList<BusLineBean>>();
		ArrayList<BusLineBean> list = new ArrayList<BusLineBean>();
		ArrayList<String> key = new ArrayList<String>();
		ArrayList<BusLineBean> linshiList = new ArrayList<BusLineBean>();
		// Lines are grouped by the first two characters of their name, so every name needs at
		// least two characters; the key list keeps prefixes in first-seen order, which HashMap
		// alone does not give.
		for (int i = 0; i < busLineBeanlist.size(); i++) {
			if (!valueMap.containsKey(busLineBeanlist.get(i).name.substring(0, 2))) {
				valueMap.put(busLineBeanlist.get(i).name.substring(0, 2),new ArrayList<BusLineBean>());
				key.add(busLineBeanlist.get(i).name.substring(0, 2));
			}
			valueMap.get(busLineBeanlist.get(i).name.substring(0, 2)).add(busLineBeanlist.get(i));
		}
		linshiList.clear();
		// Each group is sorted by line number; the "公交" group goes first and the rest follow in
		// first-seen prefix order, e.g. 夜班3路, 公交12路, 公交2路 become 公交2路, 公交12路, 夜班3路.
		for (int i = 0; i < key.size(); i++) {
			Collections.sort(valueMap.get(key.get(i)), new LineNumberComparator());
			if (key.get(i).equals("公交"))// 首先将公交类的添加
			{
				list.addAll(valueMap.get(key.get(i)));
			} else {
				linshiList.addAll(valueMap.get(key.get(i)));
			}
		}
		if (linshiList.size() != 0) {
			list.addAll(linshiList);
		}
		// 拆分往返
		for (int i = 0; i < list.size(); i++) {
			if (!TextUtils.isEmpty(list.get(i).from)
					&& !TextUtils.isEmpty(list.get(i).to)) {
				BusLineBean bean = new BusLineBean();
				bean.lineid = list.get(i).lineid;
				bean.name = list.get(i).name;
				bean.from = list.get(i).from;
				bean.to = list.get(i).to;
				bean.opentime = list.get(i).opentime;
				bean.endtime = list.get(i).endtime;
				bean.price = list.get(i).price;
				bean.direction = "0";
				busLineBeanList.add(bean);
			}
			if (!TextUtils.isEmpty(list.get(i).down_from)
					&& !TextUtils.isEmpty(list.get(i).down_to)) {
				BusLineBean bean = new BusLineBean();
				bean.lineid = list.get(i).lineid;
				bean.name = list.get(i).name;
				bean.from = list.get(i).down_from;
				bean.to = list.get(i).down_to;
				bean.opentime = list.get(i).opentime;
				bean.endtime = list.get(i).endtime;
				bean.price = list.get(i).price;
				bean.direction = "1";
				busLineBeanList.add(bean);
			}
		}
		pathAdapter.setData(busLineBeanList);
		textPathName.setText(searchContent);
		textPathNum.setText("" + busLineBeanList.size());
	}

	private void setListener() {
		back.setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// History is written before the detail screen opens, and the same row bean is
				// passed to it.
				DBUtil.addBusLineHistoryListener(ListenerSearchPathActivity.this,busLineBeanList.get(position));
				Intent intent = new Intent(ListenerSearchPathActivity.this,ListenerPathDetailActivity.class);
				intent.putExtra("BusLineBean", (Serializable) busLineBeanList.get(position));
				startActivity(intent);
			}
		});
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			this.finish();
			break;
		default:
			break;
		}
	}

	class LineNumberComparator implements Comparator<BusLineBean> {
		public int compare(BusLineBean o1, BusLineBean o2) {
			// Empty names skip parsing and are ordered only by PublicUtils.noNumber.
			if (TextUtils.isEmpty(o1.name) || TextUtils.isEmpty(o2.name)) {
				return Boolean.compare(PublicUtils.noNumber(o1.name), PublicUtils.noNumber(o2.name));
			}
			try {
				// Strips every non-digit around each digit and keeps only the digits, so "公交12路"
				// becomes "12". A name with no digit is left unchanged and fails to parse; such
				// names, and empty ones, sort after the numbered names and equal to each other.
				String takeNoString1 = o1.name.replaceAll("[^\\d]*(\\d)[^\\d]*","$1");
				String takeNoString2 = o2.name.replaceAll("[^\\d]*(\\d)[^\\d]*","$1");
				// 判断是否为数字
				int takeNo1 = Integer.parseInt(takeNoString1);
				int takeNo2 = Integer.parseInt(takeNoString2);
				// Ascending numeric order, so 2 sorts before 12, unlike a string comparison.
				return takeNo1 - takeNo2;
			} catch (NumberFormatException e) {
				return Boolean.compare(PublicUtils.noNumber(o1.name), PublicUtils.noNumber(o2.name));
			}
		}
	}
}
