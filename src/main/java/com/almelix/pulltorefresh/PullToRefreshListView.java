/*
 * PullToRefreshBase wrapping a ListView created in code. The edge checks only allow a pull when
 * the list is scrolled fully to its top or bottom. An empty list counts as being at both edges.
 */
package com.almelix.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;

/**
 * 可下拉刷新, 上拉加载的 ListView
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context);
		// The list is built in code and not inflated, so it is given a generated unique id here.
		listView.setId(View.generateViewId());
		return listView;
	}

	@Override
	protected boolean isReadyForPullDown() {
		ListView lv = getRefreshableView();
		Adapter adapter = lv.getAdapter();
		// With no adapter, no items or no laid-out children, both directions are allowed, so an
		// empty list can still be pulled.
		if (adapter == null || adapter.isEmpty() || lv.getChildCount() == 0) {
			return true;
		}
		// The top is reached when item 0 is the first visible row and its top edge is not scrolled
		// above the list.
		return lv.getFirstVisiblePosition() == 0 && lv.getChildAt(0).getTop() >= 0;
	}

	@Override
	protected boolean isReadyForPullUp() {
		ListView lv = getRefreshableView();
		Adapter adapter = lv.getAdapter();
		if (adapter == null || adapter.isEmpty() || lv.getChildCount() == 0) {
			return true;
		}
		int last = lv.getLastVisiblePosition();
		// The bottom is reached when the last item is visible and its bottom fits within the list
		// height, for example when the last visible position is 19 for 20 items.
		return last >= adapter.getCount() - 1 && lv.getChildAt(lv.getChildCount() - 1).getBottom() <= lv.getHeight();
	}
}
