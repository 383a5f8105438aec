/*
 * Lists a doctor's phone consultations in a pull-to-refresh list with two tabs: not yet consulted
 * (state=0) and consulted (state=1). The first load, a tab click or a pull builds a URL from
 * MyApp.URL_unFinish, the doctor id, a page number and the state, then passes it to loadImgList.
 * That method's response handler either replaces prolist or appends the next page to it. Callers
 * must set mIsStart and pageNum before calling it, because the handler reads them. Tapping a row
 * opens Activity_Case_Details for a result, and a RESULT_OK return reloads the first page of the
 * current tab.
 */
package com.almelix.oldpractioner;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Phone_Consult extends BaseActivity implements
		View.OnClickListener {

	/**
	 * The ListView held inside the pull-to-refresh widget; item clicks, scrolling and the adapter
	 * attach here.
	 */
	private ListView mListView;
	/**
	 * Set to null before any reload so that the next first-page response builds a new adapter
	 * bound to the new prolist.
	 */
	private MyListAdapter adapter;
	private Button bt_notconsult, bt_evenconsult;
	/**
	 * Reset to 1 on first load, tab switch and pull-down; only pull-up increments it, and a
	 * failed pull-up takes that back.
	 */
	private int pageNum = 1;
	/**
	 * Rows shown by the adapter, which receives this list in its constructor; item clicks index
	 * into it by position.
	 */
	private List<payconsult> prolist;
	/**
	 * Holds the URL of the latest request, rebuilt before every loadImgList call.
	 */
	private String myUrl;
	// 图片
	private ImageView phone_consult_back;
	// The first tab, also when the first load finds no network, so a later pull loads it.
	private State state = State.notconsult;
	/**
	 * Sent to the details screen as the "type" extra and kept in step with state.
	 */
	private String type = "notconsult";// 页面类型
	private PullToRefreshListView treated_phone_consult_lv;
	// 切换按钮
	private LinearLayout phoneconsult_ll;

	// 是不是重新开始
	private boolean mIsStart;
	/**
	 * One past the first visible row, updated on every scroll; after a page is appended and the
	 * adapter rebuilt, the list jumps back to it. Example: firstVisibleItem 5 gives current 6.
	 */
	private int current;
	// 更新时间
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	
	/**
	 * Picks the state parameter of the request and whether renderData shows the patient's
	 * evaluation.
	 */
	enum State {
		notconsult, evenconsult,
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity__phone__consult);
		// Makes the first response replace the list rather than append to it.
		mIsStart = true;
		AppManager.getAppManager().addActivity(this);
		initView();
		// The listeners must be attached before initDate starts the first request.
		initListView();
		initDate();

	}

	private void initView() {
		bt_notconsult = (Button) findViewById(R.id.bt_notconsult);
		bt_evenconsult = (Button) findViewById(R.id.bt_evenconsult);
		phone_consult_back = (ImageView) findViewById(R.id.phone_consult_back);
		phoneconsult_ll = (LinearLayout) findViewById(R.id.phoneconsult_ll);
		// ListView获取
		treated_phone_consult_lv = (PullToRefreshListView) findViewById(R.id.treated_phone_consult_lv);
		mListView = treated_phone_consult_lv.getRefreshableView();
		bt_notconsult.setOnClickListener(this);
		bt_evenconsult.setOnClickListener(this);
		phone_consult_back.setOnClickListener(this);
	}

	private void initDate() {

		// With no network nothing is requested, and the list stays empty until a pull or a tab
		// click.
		if (MyTools.checkNetWorkStatus(this) == false) {
			Toast.makeText(Activity_Phone_Consult.this, "请检查网络", Toast.LENGTH_SHORT)
					.show();
		} else {
			showDialog(Activity_Phone_Consult.this, "");
			myUrl = MyApp.URL_unFinish + "&type=2" + "&Doctorid="
					+ MyApp.model.DoctorID + "&Page=" + pageNum + "&state="
					+ "0";
			state = State.notconsult;
			type = "notconsult";
			loadImgList(myUrl);

		}

	}

	/**
	 * 初始化ListView
	 */
	private void initListView() {
		// Turns on pull-up, which loads the next page of the current tab.
		treated_phone_consult_lv.setPullLoadEnabled(true);
		mListView.setOnItemClickListener(new MyItemClickListener());
		mListView.setOnScrollListener(new myScrollerListenertwo());
		// 上下拉刷新监听
		treated_phone_consult_lv
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						mIsStart = true;
						pageNum = 1;
						if (prolist != null) {
							// Clearing the list the adapter holds, then notifying it, empties the
							// visible rows before the adapter is dropped.
							prolist.clear();
						}
						if (adapter != null) {
							adapter.notifyDataSetChanged();
							adapter = null;
						}

						// Builds the first-page URL for whichever tab is active.
						switch (state) {
						case evenconsult:

							myUrl = MyApp.URL_unFinish + "&Doctorid="
									+ MyApp.model.DoctorID + "&type=2"
									+ "&state=1" + "&page=" + pageNum;
							loadImgList(myUrl);
							break;
						case notconsult:

							myUrl = MyApp.URL_unFinish + "&type=2"
									+ "&Doctorid=" + MyApp.model.DoctorID
									+ "&page=" + pageNum + "&state=0";
							loadImgList(myUrl);
							break;
						default:
							break;
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						mIsStart = false;
						// Example: after page 1 is shown, a pull-up asks for page 2 of the same
						// state.
						pageNum++;
					
						switch (state) {
						case evenconsult:
							myUrl = MyApp.URL_unFinish + "&Doctorid="
									+ MyApp.model.DoctorID + "&type=2"
									+ "&state=1" + "&page=" + pageNum;
							loadImgList(myUrl);
							break;
						case notconsult:

							myUrl = MyApp.URL_unFinish + "&type=2"
									+ "&Doctorid=" + MyApp.model.DoctorID
									+ "&page=" + pageNum + "&state=0";
							loadImgList(myUrl);
							break;
						default:
							break;
						}
					}
				});
		// Called once during setup, so the label shows when the list was built.
		setLastUpdateTime();

	}

	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		treated_phone_consult_lv.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		// A zero time gives an empty label rather than a 1970 date.
		if (0 == time) {
			return "";
		}
		return mDateFormat.format(new Date(time));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_notconsult:
			// Switching the background and text colours marks the left tab as selected.
			phoneconsult_ll.setBackgroundResource(R.drawable.bingli_select_zuo);
			bt_notconsult.setTextColor(getResources().getColor(
					R.color.tab_dibu));
			bt_evenconsult.setTextColor(getResources()
					.getColor(R.color.white));
			if (MyTools.checkNetWorkStatus(Activity_Phone_Consult.this) == false) {
				Toast.makeText(Activity_Phone_Consult.this, "请检查网络",
						Toast.LENGTH_SHORT).show();
			} else {
				showDialog(Activity_Phone_Consult.this, "");
				// Drops the old rows and adapter so that page 1 of this tab starts a new list.
				if (adapter != null) {
					adapter.notifyDataSetChanged();
					adapter = null;
				}
				if (prolist != null) {
					if (!prolist.isEmpty()) {
						prolist.clear();
					}
				}
				// 切换标签时从第一页重新加载
				mIsStart = true;
				pageNum = 1;
				myUrl = MyApp.URL_unFinish + "&type=2" + "&Doctorid="
						+ MyApp.model.DoctorID + "&state=" + "0" + "&page="
						+ pageNum;
				loadImgList(myUrl);
				Log.i("data", myUrl);
				state = State.notconsult;
				type = "notconsult";	
			}
			break;
		case R.id.bt_evenconsult:
			// Marks the right tab as selected.
			phoneconsult_ll.setBackgroundResource(R.drawable.bingli_select_you);
			bt_notconsult.setTextColor(getResources().getColor(R.color.white));
			bt_evenconsult.setTextColor(getResources().getColor(
					R.color.tab_dibu));
			if (MyTools.checkNetWorkStatus(Activity_Phone_Consult.this) == false) {
				Toast.makeText(Activity_Phone_Consult.this, "请检查网络",
						Toast.LENGTH_SHORT).show();
			} else {
				showDialog(Activity_Phone_Consult.this, "");
				if (adapter != null) {
					adapter.notifyDataSetChanged();
					adapter = null;
				}
				if (prolist != null) {
					if (!prolist.isEmpty()) {
						prolist.clear();
					}
				}
				// 切换标签时从第一页重新加载
				mIsStart = true;
				pageNum = 1;
				myUrl = MyApp.URL_unFinish + "&Doctorid=" + MyApp.model.DoctorID
						+ "&type=2" + "&state=" + "1" + "&page=" + pageNum;
				loadImgList(myUrl);
				Log.i("data", myUrl);
				// Later row rendering and pulls read this state to show evaluations and to request
				// state=1.
				state = State.evenconsult;
				type = "evenconsult";		
			}

			break;
		case R.id.phone_consult_back:

			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == RESULT_OK) {
			// Starts a pull-down refresh, which reloads page 1 of the current tab; the request
			// code is not checked.
			treated_phone_consult_lv.doPullRefreshing(true, 0);
		}
	}

	private void loadImgList(String url) {
		// returnDialog() supplies the loading dialog that showDialog opened before the call.
		HttpUtil.get(url, this, returnDialog(), new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				Toast.makeText(Activity_Phone_Consult.this, "请求失败",
						Toast.LENGTH_SHORT).show();
				// The page that failed is asked for again by the next pull-up.
				if (!mIsStart) {
					pageNum--;
				}
				treated_phone_consult_lv.onPullDownRefreshComplete();
				treated_phone_consult_lv.onPullUpRefreshComplete();
				closeDialog();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {

				super.onSuccess(statusCode, headers, response);
				try {
					// When Status is not "true", only the dialog is closed.
					if (response.getString("Status").equals("true")) {

						String array = response.getString("Results");
						// An empty JSON array counts as no data.
						if (array != null && !array.equals("[]")) {
							if (mIsStart) {
								prolist = JsonUtil.deserializeList(array,
										payconsult.class);
								if (prolist != null) {
									if (!prolist.isEmpty()) {
										// Before each reload adapter is set to null, so a new
										// adapter is built here for the new prolist object.
										if (adapter == null) {
											adapter = new MyListAdapter(
													Activity_Phone_Consult.this);
											mListView.setAdapter(adapter);
										} else {
											adapter.notifyDataSetChanged();
										}
									}
								}
								treated_phone_consult_lv
										.onPullDownRefreshComplete();
							} else {
								// Appends the next page, then rebuilds the adapter over the
								// combined list.
								List<payconsult> templist = JsonUtil
										.deserializeList(array,
												payconsult.class);
								if (templist.isEmpty()) {
									Toast.makeText(
											Activity_Phone_Consult.this,
											"无更多数据", Toast.LENGTH_SHORT)
											.show();
								} else if (prolist == null) {
									// Nothing was listed yet (an empty or failed first load).
									prolist = templist;
								} else {
									prolist.addAll(templist);
								}
								if (prolist != null) {

									adapter = new MyListAdapter(
											Activity_Phone_Consult.this);
									mListView.setAdapter(adapter);
									// Keeps the user near the rows they were viewing, since
									// setting a new adapter resets the scroll.
									mListView.setSelection(current);
								}
								treated_phone_consult_lv
										.onPullUpRefreshComplete();

							}
						} else {
							// Shown for an empty page, whether it was the first page or a later
							// one.
							Toast.makeText(Activity_Phone_Consult.this,
									"没有数据", Toast.LENGTH_SHORT).show();
							treated_phone_consult_lv
									.onPullDownRefreshComplete();
							treated_phone_consult_lv
									.onPullUpRefreshComplete();
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				closeDialog();
			}
		});

	}

	/**
	 * Item点击监听器
	 */
	private class MyItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The clicked position is used directly as an index into prolist.
			payconsult p = prolist.get(position);
			Intent intent = new Intent(Activity_Phone_Consult.this,
					Activity_Case_Details.class);
			intent.putExtra("type", type);
			intent.putExtra("id", p.Id);
			// Request code 1; onActivityResult reloads on RESULT_OK.
			Activity_Phone_Consult.this.startActivityForResult(intent, 1);

		}
	}

	/**
	 * 滑动监听器
	 */
	private class myScrollerListenertwo implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemcount, int totalItemCount) {
			Log.i("Activity_WenxianTwo", "firstVisibleItem" + firstVisibleItem);
			Log.i("Activity_WenxianTwo", "visibleItemCount" + visibleItemcount);
			Log.i("Activity_WenxianTwo", "totalItemCount" + totalItemCount);
			// Example: scrolled so that row 5 is at the top, current becomes 6.
			current = firstVisibleItem + 1;

		}
	}

	private class MyListAdapter extends DataAdapter<payconsult> {

		public MyListAdapter(Context c) {
			// Binds to the prolist object that exists at construction, which is why a new prolist
			// needs a new adapter.
			super(c, prolist);
		}

		@Override
		public int[] getFindViewByIDs() {
			// The three view ids the holder looks up once, read back in renderData through
			// vh.getView.
			return new int[] { R.id.untreated_info_tv, R.id.untreated_date_tv,
					R.id.treated_tv };
		}

		@Override
		public View getLayout(int position, DataViewHolder holder) {
			return getResourceView(R.layout.untreated_item);
		}

		@Override
		public void renderData(int position, DataViewHolder vh) {

			payconsult p = getItemT(position);
			TextView untreated_info_tv = (TextView) vh
					.getView(R.id.untreated_info_tv);
			TextView untreated_date_tv = (TextView) vh
					.getView(R.id.untreated_date_tv);
			TextView treated_tv = (TextView) vh.getView(R.id.treated_tv);

			String careers = p.careers;
			// An empty careers value drops the trailing "/careers" part. Sex values other than 1
			// and 2 leave out the sex, so a reused row keeps nothing of its last patient.
			if (careers.equals("")) {
				if (p.sex == 1) {
					untreated_info_tv.setText(p.name + " /" + "男" + " /"
							+ p.age + "岁");
				} else if (p.sex == 2) {
					untreated_info_tv.setText(p.name + " /" + "女" + " /"
							+ p.age + "岁");
				} else {
					untreated_info_tv.setText(p.name + " /" + p.age + "岁");
				}
			} else {
				if (p.sex == 1) {
					untreated_info_tv.setText(p.name + " /" + "男" + " /"
							+ p.age + "岁" + "/" + careers);
				} else if (p.sex == 2) {
					untreated_info_tv.setText(p.name + " /" + "女" + " /"
							+ p.age + "岁" + "/" + careers);
				} else {
					untreated_info_tv.setText(p.name + " /" + p.age + "岁"
							+ "/" + careers);
				}
			}
			untreated_date_tv.setText(p.Ordertime);

			// Reads the activity's current state, so all rows follow the active tab.
			switch (state) {
			case notconsult:
				treated_tv.setVisibility(View.GONE);
				break;
			case evenconsult:
				// Maps score 0 to not evaluated, 30 to very satisfied, 10 to satisfied and -10 to
				// unsatisfied; p.score must parse as an integer.
				int score = Integer.parseInt(p.score);
				treated_tv.setVisibility(View.VISIBLE);
				if (score == 0) {
					treated_tv.setText("病人评价：" + "未评价");
				} else if (score == 30) {
					treated_tv.setText("病人评价：" + "很满意");
				} else if (score == 10) {
					treated_tv.setText("病人评价：" + "满意");
				} else if (score == -10) {
					treated_tv.setText("病人评价：" + "不满意");
				}
				break;
			default:
				break;
			}

		}

	}

}
