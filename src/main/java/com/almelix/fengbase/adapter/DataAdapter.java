/*
 * Base list adapter where subclasses supply the row layout, the ids of the views to cache and the
 * binding of one item. getView inflates a row only when none is offered for reuse. It caches the
 * listed views in a DataViewHolder stored as the row's tag, then calls renderData on every call.
 */
package com.almelix.fengbase.adapter;

import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 通用列表适配器: 子类给出布局、控件 id 和数据绑定
 */
public abstract class DataAdapter<T> extends BaseAdapter {

	protected Context context;
	protected List<T> list;

	public DataAdapter(Context c, List<T> list) {
		this.context = c;
		this.list = list;
	}

	/** 列表项中要查找的控件 id */
	public abstract int[] getFindViewByIDs();

	/** 列表项的布局 */
	public abstract View getLayout(int position, DataViewHolder holder);

	/** 把数据填入控件 */
	public abstract void renderData(int position, DataViewHolder vh);

	public View getResourceView(int layoutResId) {
		// Inflated without a parent, so layout params of the row root come from the list later.
		return LayoutInflater.from(context).inflate(layoutResId, null);
	}

	public T getItemT(int position) {
		return list.get(position);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, but getItemT would still fail on it.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return getItemT(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DataViewHolder holder;
		// Layout and view lookup happen once per new row. Reused rows get their cached holder back
		// from the tag.
		if (convertView == null) {
			holder = new DataViewHolder();
			convertView = getLayout(position, holder);
			for (int id : getFindViewByIDs()) {
				holder.setView(id, convertView.findViewById(id));
			}
			convertView.setTag(holder);
		} else {
			// Assumes every reused view came from this adapter and so carries a DataViewHolder
			// tag.
			holder = (DataViewHolder) convertView.getTag();
		}
		// Runs for new and reused rows alike, so renderData must set every view it uses or old
		// values show through.
		renderData(position, holder);
		return convertView;
	}
}
