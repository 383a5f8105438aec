/*
 * Lists the search results that Activity_BingLi left in MyApp.bingliprolist. Each row shows the
 * case title, creator and content, plus an image grid when the case has images. Tapping a row, or
 * pressing and releasing on its image grid within 1.5 seconds, opens Activity_binglixiangqingtwo
 * with that case's Id. One press timestamp is shared by every row's touch listener.
 */
package com.almelix.oldpractioner;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.almelix.adapter.PatientBook_GridView_Adapter;
import com.almelix.bean.mycase;
import com.almelix.tools.AppManager;
import com.almelix.url.MyApp;
import com.almelix.view.My_GridView;

import java.util.List;

/**
 * @描述：病例列表展示
 */
public class Activity_BingLiSearch extends BaseActivity {
	private ListView binglisearch_lv;// 病例列表
	private ImageView binglisearch_back;// 返回
	/**
	 * Must be non-null before the adapter is attached, because getCount calls size() on it.
	 */
	private List<mycase> prolist;

	/**
	 * Shared by all ItemOnTouch instances: written on ACTION_DOWN and compared on ACTION_UP.
	 */
	long mExitTime = 0;// 观察者，存储手指触摸屏幕时间

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_binglisearch);
		AppManager.getAppManager().addActivity(this);//添加当前Activity到栈
		initView();
		initData();
	}

	/**
	 * @描述：初始化控件
	 */
	private void initView() {
		binglisearch_back = (ImageView) findViewById(R.id.binglisearch_back);
		binglisearch_lv = (ListView) findViewById(R.id.binglisearch_lv);
	}

	/**
	 * @描述：初始化数据
	 */
	private void initData() {
		// Takes the reference set by Activity_BingLi just before this screen was started.
		prolist = MyApp.bingliprolist;

		binglisearch_lv.setAdapter(new myAdapter());
		binglisearch_lv.setOnItemClickListener(new myItemClicklistener());
		// 点击返回
		binglisearch_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/*
	 * @描述：病例Adapter
	 */
	private class myAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return prolist.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(Activity_BingLiSearch.this)
					.inflate(R.layout.item_bingli_list, null);
			TextView title = (TextView) view.findViewById(R.id.title);// 标题
			TextView name = (TextView) view.findViewById(R.id.name);// 提交人
			TextView bingli_item_content = (TextView) view.findViewById(R.id.bingli_item_content);// 内容
			My_GridView bingli_item_grid = (My_GridView) view
					.findViewById(R.id.bingli_item_grid);
			// 获取到当前对象
			mycase mcase = prolist.get(position);
			title.setText(mcase.title);
			name.setText(mcase.CreateName);
			bingli_item_content.setText(mcase.content);
			// The grid gets its own listener that carries this case's Id, so a tap on the images
			// opens the same detail screen as a row click.
			bingli_item_grid.setOnTouchListener(new ItemOnTouch(mcase.Id));

			// 赋值到display
			if (!mcase.img.equals("")) {
				bingli_item_grid
						.setAdapter(new PatientBook_GridView_Adapter(
								Activity_BingLiSearch.this, mcase.img));
			}
			return view;
		}
	}

	// 每项列表触发事件监听
	class ItemOnTouch implements View.OnTouchListener {
		int Id;// 病例id

		public ItemOnTouch(int Id) {
			this.Id = Id;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: // 手指按下
				mExitTime = 0;
				mExitTime = System.currentTimeMillis();
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_UP:
				// Example: down at 1000 ms and up at 2200 gives 1200, which is under 1500, so the
				// detail opens. Up at 2600 gives 1600, which counts as a long press and opens
				// nothing.
				if ((System.currentTimeMillis() - mExitTime) < 1500) {
					Intent intent = new Intent(Activity_BingLiSearch.this,
							Activity_binglixiangqingtwo.class);
					intent.putExtra("id", Id);
					startActivityForResult(intent, 0);
				}
				break;
			}
			// Returns false, so the touch events still reach the grid's own handling.
			return false;
		}
	}

	// 病例列表项点击监听
	private class myItemClicklistener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The list position indexes prolist directly, because getItem returns null.
			mycase mcase = prolist.get(position);

			Intent intent = new Intent(Activity_BingLiSearch.this,
					Activity_binglixiangqingtwo.class);
			intent.putExtra("id", mcase.Id);
			startActivity(intent);
		}
	}
}
