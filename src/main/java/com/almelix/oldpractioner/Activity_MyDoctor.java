/*
 * Lists a doctor's unfinished consultations of one type, page by page, in a pull-to-refresh list,
 * and opens the patient info screen for a tapped entry. getUrl builds each request from getType,
 * the doctor id and pageNum. The refresh listener sets mIsStart and pageNum before calling
 * loadImgList. Its success handler either replaces prolist (first page) or appends to it, then
 * rebuilds the adapter. Subclasses override getTitleText, getType and getTime to reuse the whole
 * flow with another type.
 */
package com.almelix.oldpractioner;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.almelix.bean.payconsult;
import com.almelix.fengbase.adapter.DataAdapter;
import com.almelix.fengbase.adapter.DataViewHolder;
import com.almelix.fengbase.util.JsonUtil;
import com.almelix.pulltorefresh.PullToRefreshBase;
import com.almelix.pulltorefresh.PullToRefreshListView;
import com.almelix.tools.AppManager;
import com.almelix.tools.MyTools;
import com.almelix.url.HttpUtil;
import com.almelix.url.MyApp;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 私人医生: 购买了私人医生服务(type=3)且未完成的咨询, 点击进入预诊单. 门诊预约 (Activity_OrderAdd) 同样
 */
public class Activity_MyDoctor extends BaseActivity implements View.OnClickListener {

	private ImageView mydoctor_back;// 返回
	private PullToRefreshListView mydoctor_lv;
	private ListView mListView;
	private MyListAdapter adapter;
	private List<payconsult> prolist;
	/**
	 * 1-based page sent to the server: pull-up increments it before the request, and an empty page
	 * decrements it again.
	 */
	private int pageNum = 1;// 页码
	/**
	 * Set by the refresh listener before each request and read by the success handler: true
	 * replaces the list, false appends to it.
	 */
	private boolean mIsStart = true;// 是否加载第一页
	/**
	 * Kept current by MyScrollListener and restored with setSelection after a page is appended,
	 * because replacing the adapter resets the scroll position.
	 */
	private int current;// 加载更多后恢复的位置

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mydoctor);
		AppManager.getAppManager().addActivity(this);
		initView();
		initListView();
		initDate();
	}

	private void initView() {
		mydoctor_back = (ImageView) findViewById(R.id.mydoctor_back);
		mydoctor_lv = (PullToRefreshListView) findViewById(R.id.mydoctor_lv);
		((TextView) findViewById(R.id.mydoctor_title)).setText(getTitleText());
		mListView = mydoctor_lv.getRefreshableView();
		mydoctor_back.setOnClickListener(this);
	}

	private void initDate() {
		// Without network no request is sent, so no adapter is ever set on the list.
		if (!MyTools.checkNetWorkStatus(this)) {
			Toast.makeText(this, "请检查网络", Toast.LENGTH_SHORT).show();
		} else {
			showDialog(this, "");
			loadImgList(getUrl());
		}
	}

	protected String getTitleText() {
		return "私人医生";
	}

	// 咨询类型: 3 私人医生
	protected String getType() {
		return "3";
	}

	// 列表中显示的时间
	protected String getTime(payconsult p) {
		return p.Createtime;
	}

	// 未完成的咨询
	private String getUrl() {
		// Example: type "3" on page 2 gives a query ending
		// "&type=3&Doctorid=<DoctorID>&state=0&page=2".
		return MyApp.URL_unFinish + "&type=" + getType() + "&Doctorid=" + MyApp.model.DoctorID + "&state=0" + "&page=" + pageNum;
	}

	private void initListView() {
		// Enables pull-up to load the next page in addition to pull-down refresh.
		mydoctor_lv.setPullLoadEnabled(true);
		mListView.setOnItemClickListener(new MyItemClickListener());
		mListView.setOnScrollListener(new MyScrollListener());
		mydoctor_lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down always restarts at page one, and the response will replace the whole
				// list.
				mIsStart = true;
				pageNum = 1;
				loadImgList(getUrl());
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				mIsStart = false;
				pageNum++;
				loadImgList(getUrl());
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mydoctor_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 关闭咨询后从第一页刷新
		if (resultCode == RESULT_OK) {
			// Any RESULT_OK reloads, whatever the request code.
			mydoctor_lv.doPullRefreshing(true, 0);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void loadImgList(String url) {
		HttpUtil.get(url, this, returnDialog(), new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				Toast.makeText(Activity_MyDoctor.this, "请求失败", Toast.LENGTH_SHORT).show();
				// Both indicators are completed because the handler does not track which pull
				// started the request.
				mydoctor_lv.onPullDownRefreshComplete();
				mydoctor_lv.onPullUpRefreshComplete();
				closeDialog();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// "Status" is compared as the string "true"; on any other value "Results"
					// holds a message that is shown as a toast.
					if (response.getString("Status").equals("true")) {
						List<payconsult> templist = JsonUtil.deserializeList(response.getString("Results"),
								payconsult.class);
						if (mIsStart) {
							// The first page replaces prolist outright; an empty result still
							// installs an empty adapter before the no-data toast.
							prolist = templist;
							adapter = new MyListAdapter(Activity_MyDoctor.this);
							mListView.setAdapter(adapter);
							if (prolist.isEmpty()) {
								Toast.makeText(Activity_MyDoctor.this, "没有数据", Toast.LENGTH_SHORT).show();
							}
						} else if (templist.isEmpty()) {
							// Rolls the page back so the next pull-up asks for the same page again
							// instead of skipping past it.
							pageNum--;
							Toast.makeText(Activity_MyDoctor.this, "无更多数据", Toast.LENGTH_SHORT).show();
						} else {
							// MyListAdapter is built over prolist, so the list is appended first
							// and a new adapter created over it.
							prolist.addAll(templist);
							adapter = new MyListAdapter(Activity_MyDoctor.this);
							mListView.setAdapter(adapter);
							mListView.setSelection(current);
						}
					} else {
						Toast.makeText(Activity_MyDoctor.this, response.getString("Results"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Reached after both the success and the JSON error paths, so the indicators and
				// dialog always close.
				mydoctor_lv.onPullDownRefreshComplete();
				mydoctor_lv.onPullUpRefreshComplete();
				closeDialog();
			}
		});
	}

	/**
	 * 点击进入预诊单
	 */
	private class MyItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The position indexes prolist directly, because the adapter shows the same list in
			// the same order.
			payconsult p = prolist.get(position);
			Intent intent = new Intent(Activity_MyDoctor.this, Activity_BookConsult_PatientInfo.class);
			intent.putExtra("id", p.Id);
			intent.putExtra("type", "problem");
			intent.putExtra("name", p.name);
			// The request code is 0; onActivityResult ignores it and reacts only to RESULT_OK.
			startActivityForResult(intent, 0);
		}
	}

	private class MyScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			current = firstVisibleItem;
		}
	}

	private class MyListAdapter extends DataAdapter<payconsult> {

		public MyListAdapter(Context c) {
			super(c, prolist);
		}

		@Override
		public int[] getFindViewByIDs() {
			// Views the DataViewHolder looks up once, which renderData then fetches by the same
			// ids.
			return new int[] { R.id.untreated_info_tv, R.id.untreated_date_tv, R.id.treated_tv };
		}

		@Override
		public View getLayout(int position, DataViewHolder holder) {
			return getResourceView(R.layout.untreated_item);
		}

		@Override
		public void renderData(int position, DataViewHolder vh) {
			payconsult p = getItemT(position);
			TextView untreated_info_tv = (TextView) vh.getView(R.id.untreated_info_tv);
			TextView untreated_date_tv = (TextView) vh.getView(R.id.untreated_date_tv);
			TextView treated_tv = (TextView) vh.getView(R.id.treated_tv);
			// Sex 1 maps to male and 2 to female; anything else leaves it blank. Example: name
			// "A", sex 2, age 40, careers "" gives "A /女 /40岁", and a non-empty careers value is
			// added after another slash.
			String sex = p.sex == 1 ? "男" : p.sex == 2 ? "女" : "";
			String info = p.name + " /" + sex + " /" + p.age + "岁";
			if (!p.careers.equals("")) {
				info += "/" + p.careers;
			}
			untreated_info_tv.setText(info);
			// getTime lets a subclass choose which timestamp each row shows.
			untreated_date_tv.setText(getTime(p));
			treated_tv.setText(p.content);
		}
	}
}
