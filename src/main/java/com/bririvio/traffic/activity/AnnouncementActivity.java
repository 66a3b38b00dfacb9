/*
 * Shows the announcement list held in AppContext.announcementBeanInfo and lets a pull-down gesture
 * reload it. onCreate stores the instance in a static field and logs an analytics event. findView
 * then fills the adapter from the shared AppContext data, and setListener wires the back button
 * and the refresh callbacks. A pull-down starts GetAnnouncementTask, which fetches in the
 * background and, back on the UI thread, replaces both AppContext.announcementBeanInfo and the
 * adapter data, so a later visit starts from the newest list.
 */
package com.bririvio.traffic.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lanbelia.network.LanbeliaAsyncTask;
import com.lanbelia.view.pullrefreshview.PullToRefreshBase;
import com.lanbelia.view.pullrefreshview.PullToRefreshListView;
import com.bririvio.traffic.AppContext;
import com.bririvio.traffic.BaseActivity;
import com.bririvio.traffic.R;
import com.bririvio.traffic.adapter.AnnouncementAdapter;
import com.bririvio.traffic.bean.AnnouncementBeanInfo;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ConcurrentModificationException;

import org.apache.http.HttpException;
import org.json.JSONException;

public class AnnouncementActivity extends BaseActivity {
	private AnnouncementAdapter adapter;
	private ListView listview;
	private PullToRefreshListView pullToRefreshListView;
	private LinearLayout noMessage;
	private Button back;
	private AnnouncementBeanInfo announcementBeanInfo = null;
	public static AnnouncementActivity announcementActivity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The static reference is assigned before super.onCreate runs, so it already points at
		// this instance during base-class setup.
		announcementActivity=this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.announcement);
		try {
			// A failure in the analytics call only prints a stack trace and does not stop the
			// screen from being built.
			MobclickAgent.onEvent(AnnouncementActivity.this,
					"goAnnouncementViewAction");
		} catch (Exception e) {
			e.printStackTrace();
		}
		findView();
		setListener();
	}

	private void findView() {
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		noMessage = (LinearLayout) findViewById(R.id.noMessage);
		back = (Button) findViewById(R.id.back);
		adapter = new AnnouncementAdapter(this);
		// The adapter goes on the inner ListView returned by the pull-to-refresh wrapper, not on
		// the wrapper itself.
		listview = pullToRefreshListView.getRefreshableView();
		listview.setAdapter(adapter);
		// A null shared bean or null list throws into the catch below, which shows the empty-state
		// view just as an empty list does.
		try {
			if (AppContext.announcementBeanInfo.data.size() == 0) {
				noMessage.setVisibility(View.VISIBLE);
			} else {
				adapter.setData(AppContext.announcementBeanInfo.data);
			}
		} catch (Exception e) {
			noMessage.setVisibility(View.VISIBLE);
			e.printStackTrace();
		}
	}

	private void setListener() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		pullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

					@Override
					public void onPullDownToRefresh() {
						System.out.println("onPullDownToRefresh     ");
						new GetAnnouncementTask(AnnouncementActivity.this)
								.execute();
					}

					@Override
					public void onPullUpToRefresh() {
						// Pull-up loads nothing; it only ends the refresh animation so the list
						// does not stay in its loading state.
						pullToRefreshListView.onRefreshComplete();
					}

				});
	}

	class GetAnnouncementTask extends
			LanbeliaAsyncTask<String, String, AnnouncementBeanInfo> {
		public GetAnnouncementTask(Activity activity) {
			super(activity, null, true, true, false, "正在加载...");
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected AnnouncementBeanInfo doInBackground(String... params) {
			// Any of the four caught exceptions leaves announcementBeanInfo unchanged, so the
			// return value is null on a first failed run and the previous successful result on
			// later failed runs.
			try {
				announcementBeanInfo = netLib.getAnnouncementBeanInfo("3", "0",
						"10");
			} catch (HttpException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ConcurrentModificationException e) {
				e.printStackTrace();
			}
			return announcementBeanInfo;
		}

		@Override
		protected void onPostExecute(AnnouncementBeanInfo result) {
			super.onPostExecute(result);
			// The refresh indicator is stopped first in every case. The empty view is then hidden
			// and shown again for a null result, a null list or an empty list. A non-null result
			// replaces the shared copy even when its list is empty, so the adapter may then
			// receive null or an empty list.
			pullToRefreshListView.onRefreshComplete();
			noMessage.setVisibility(View.GONE);
			if (result != null) {
				if (result.data == null) {
					noMessage.setVisibility(View.VISIBLE);
				} else if (result.data.size() == 0) {
					noMessage.setVisibility(View.VISIBLE);
				}
				AppContext.announcementBeanInfo = result;
				try {
					adapter.setData(AppContext.announcementBeanInfo.data);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				noMessage.setVisibility(View.VISIBLE);
			}
		}
	}
}
