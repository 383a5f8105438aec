/*
 * Caches a row's child views by id so binding skips repeated lookups.
 */
package com.almelix.fengbase.adapter;

import android.util.SparseArray;
import android.view.View;

/**
 * 列表项中控件的缓存
 */
public class DataViewHolder {

	private final SparseArray<View> views = new SparseArray<View>();

	public void setView(int viewId, View view) {
		views.put(viewId, view);
	}

	public View getView(int viewId) {
		// Returns null for any id not put in first, so only ids listed in getFindViewByIDs are
		// available.
		return views.get(viewId);
	}
}
