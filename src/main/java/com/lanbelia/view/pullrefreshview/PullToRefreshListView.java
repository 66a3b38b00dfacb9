package com.lanbelia.view.pullrefreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * 可下拉刷新、上拉加载的 ListView。The pull-down header is the ListView's one header view, so
 * item positions in its listeners start at 1.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		// Not built from attrs: the XML id and layout belong to this container.
		return new ListView(context);
	}

	@Override
	protected void addHeaderLayout(View header) {
		mRefreshableView.addHeaderView(header, null, false);
		mRefreshableView.setHeaderDividersEnabled(false);
	}

	@Override
	protected boolean isReadyForPullDown() {
		if (mRefreshableView.getChildCount() == 0) {
			return true;
		}
		return mRefreshableView.getFirstVisiblePosition() == 0
				&& mRefreshableView.getChildAt(0).getTop() >= mRefreshableView.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullUp() {
		int childCount = mRefreshableView.getChildCount();
		if (childCount == 0) {
			return true;
		}
		return mRefreshableView.getLastVisiblePosition() == mRefreshableView.getCount() - 1
				&& mRefreshableView.getChildAt(childCount - 1).getBottom() <= mRefreshableView.getHeight()
						- mRefreshableView.getPaddingBottom();
	}
}
