/*
 * Feeds an ExpandableListView with consultations grouped by index: group headers show the matching
 * listtime entry, and each child row shows one payconsult's name line, content and an image grid.
 * Counts come from the nested item list, while headers read listtime at the same groupPosition, so
 * both lists must line up. A press on a child's grid that is released within 1500 ms reports that
 * row's Id and name to the gridViewOnTouchListener given to the constructor. The press start is
 * kept in the one mExitTime field shared by all rows.
 */
package com.almelix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.almelix.bean.payconsult;
import com.almelix.oldpractioner.R;

import java.util.List;

public class MyExpandlistviewAdapter extends BaseExpandableListAdapter {

	private String type;
	private List<List<payconsult>> item;
	Context context;
	private LayoutInflater inflater;
	/**
	 * Time in milliseconds of the latest ACTION_DOWN on any child grid; every ItemOnTouch writes
	 * this one field.
	 */
	long mExitTime = 0;
	private List<String> listtime;
	private gridViewOnTouchListener listener;

	public MyExpandlistviewAdapter(Context context, String type,
			List<List<payconsult>> item, List<String> listtime,
			gridViewOnTouchListener listener) {
		this.context = context;
		this.type = type;
		this.item = item;
		this.listtime = listtime;
		this.listener = listener;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row keeps its holder in the tag, so the three child views are looked up only
		// once per inflated row.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.expandlistchild, null);
			holder = new ViewHolder();

			holder.expandlist_name_tv = (TextView) convertView
					.findViewById(R.id.expandlist_name_tv);
			holder.expandlist_text_tv = (TextView) convertView
					.findViewById(R.id.expandlist_text_tv);
			holder.expandlist_grid = (GridView) convertView
					.findViewById(R.id.expandlist_grid);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		List<payconsult> list = item.get(groupPosition);
		payconsult p = list.get(childPosition);

		// Sex codes 1 and 2 show the sex; any other code leaves it out of the name line.
		if (p.sex == 1) {
			holder.expandlist_name_tv.setText(p.name + " / " + "男" + " / "
					+ p.age + "岁" + "/" + p.careers);
		} else if (p.sex == 2) {
			holder.expandlist_name_tv.setText(p.name + " / " + "女" + " / "
					+ p.age + "岁" + "/" + p.careers);

		} else {
			holder.expandlist_name_tv.setText(p.name + " / " + p.age + "岁" + "/"
					+ p.careers);
		}
		holder.expandlist_text_tv.setText(p.content);
		// A new grid adapter is set on every bind, since a recycled row may still show another
		// consultation's images; that adapter splits p.img on commas.
		holder.expandlist_grid.setAdapter(new PatientBook_GridView_Adapter(
				context, p.img));
		// The touch listener is replaced as well, so a recycled row reports this row's Id and
		// name.
		holder.expandlist_grid.setOnTouchListener(new ItemOnTouch(p.Id,p.name));
		return convertView;
	}


	@Override
	public int getChildrenCount(int groupPosition) {
		return item.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public int getGroupCount() {
		return item.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// A fresh header is inflated on each call and convertView is not reused; listtime needs an
		// entry for every group index, or get throws.
		View view = inflater.inflate(R.layout.expandlistgroup, null);
		TextView expandlistgroup_tv = (TextView) view
				.findViewById(R.id.expandlistgroup_tv);
		expandlistgroup_tv.setText(listtime.get(groupPosition));
		return view;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private class ViewHolder {
		TextView expandlist_name_tv;
		TextView expandlist_text_tv;
		GridView expandlist_grid;
	}
	
	/**
	 * Carries one row's Id and name so that the shared listener can be told which consultation's
	 * grid was tapped.
	 */
	class ItemOnTouch implements View.OnTouchListener{
		int id;
		String name;
		public ItemOnTouch(int id,String name) {
			this.id=id;
			this.name=name;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mExitTime=0;
				mExitTime=System.currentTimeMillis();
				break;
			case MotionEvent.ACTION_UP:
				// Example: down at 10000 ms and up at 11200 ms gives 1200, under 1500, so the
				// listener fires; an up at 11600 ms gives 1600 and nothing is reported.
				if(System.currentTimeMillis()-mExitTime<1500){
				listener.onTouch(id,name);
				}
				break;
			default:
				break;
			}
			// Returning false leaves the event unconsumed, so the GridView still handles its own
			// scrolling and clicks.
			return false;
		}

	}
	
	/**
	 * Implemented by the adapter's owner to receive the Id and name of a row whose image grid got
	 * a short press.
	 */
	public interface gridViewOnTouchListener{
		void onTouch(int id,String name);
	}

}
