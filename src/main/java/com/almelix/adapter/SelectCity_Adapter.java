/*
 * Shows a list of named places or units, such as provinces, cities, hospitals or departments, and
 * highlights at most one row. Rows are reused by the list view, so getView always resets both the
 * background and the text color of a row. This ensures a reused row never keeps another row's
 * highlight. The caller sets the highlighted index with setSelectedPosition and then has the list
 * redraw.
 */
package com.almelix.adapter;

import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.almelix.bean.ProvienceType;
import com.almelix.oldpractioner.R;

/**
 * 省市/医院/科室选择列表, 选中的一项高亮
 */
public class SelectCity_Adapter extends BaseAdapter {

	private final List<ProvienceType> list;
	private final Context context;
	/**
	 * -1 matches no row, so nothing is highlighted until a position is set.
	 */
	private int selectedPosition = -1;

	public SelectCity_Adapter(List<ProvienceType> list, Context context) {
		this.list = list;
		this.context = context;
	}

	/**
	 * Only stores the index. getView is the only reader, so the highlight appears only when the
	 * list next redraws its rows.
	 */
	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_selectcity, null);
		}
		TextView name = (TextView) convertView.findViewById(R.id.selectcity_name);
		name.setText(list.get(position).name);
		boolean selected = position == selectedPosition;
		// Both the background and the text color are set on every call, selected or not, so a
		// recycled row drops a highlight left from its earlier position.
		convertView.setBackgroundResource(selected ? R.color.title_bg : R.color.white);
		name.setTextColor(context.getResources().getColor(selected ? R.color.white : R.color.textcolor));
		return convertView;
	}
}
