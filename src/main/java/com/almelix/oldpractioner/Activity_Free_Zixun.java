/*
 * Shows a doctor's paged list of patient questions in three tabs: the unclaimed question pool,
 * claimed questions still open, and finished ones. Tab buttons, pull gestures, the search button
 * and a returning answer screen each build a page URL from a base URL, the doctor ID and pageNum,
 * then pass it to loadImgList. loadImgList fetches JSON and either replaces proList (mIsStart
 * true) or appends the page to it. The fields nowStatu, pageNum and mIsStart are shared by these
 * loaders and by the response callbacks, which read mIsStart only when the response arrives. Rows
 * are drawn according to nowStatu; claiming a pool row goes through sendInfoTo, and tapping an
 * open row opens a close or answer screen depending on whether 48 hours have passed since Rentime.
 */
package com.almelix.oldpractioner;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.almelix.bean.freeconsult;
import com.almelix.fengbase.HttpUtils;
import com.almelix.fengbase.adapter.DataAdapter;
import com.almelix.fengbase.adapter.DataViewHolder;
import com.almelix.fengbase.exception.HttpException;
import com.almelix.fengbase.http.ResponseInfo;
import com.almelix.fengbase.http.callback.RequestCallBack;
import com.almelix.fengbase.http.client.HttpRequest;
import com.almelix.fengbase.util.JsonUtil;
import com.almelix.pulltorefresh.PullToRefreshBase;
import com.almelix.pulltorefresh.PullToRefreshListView;
import com.almelix.tools.AppManager;
import com.almelix.tools.MyTools;
import com.almelix.url.HttpUtil;
import com.almelix.url.MyApp;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/** 患者问题列表*/
@SuppressLint({ "SimpleDateFormat", "ShowToast" })
public class Activity_Free_Zixun extends BaseActivity implements View.OnClickListener {

	// Passed with the three tab buttons to MyTools.changeThreeBackground when a tab is chosen.
	private LinearLayout ll_layout;// 内侧线性布局floatL
	private PullToRefreshListView freezixun_lv;// 界面放置listview
	private Button problem_rb, uncomplete_rb, complete_rb;
	private ListView mListview;
	// Built once in initData with page 1; only the search button in doclick reads these fields.
	private String problem_Url, unFinish_Url;
	private String evenFinish_Url;
	// 封装接收信息的集合,及适配器
	private List<freeconsult> proList;
	// Null means the next replacing load creates and binds a new adapter; clearProlist sets it
	// back to null.
	private myListAdapter adapter;
	// Written as a side effect of isClose and read right after that call, by renderData and by the
	// item click, for the same row.
	private int overplusHour;
	// 记录列表滚动位置，加载更多后恢复
	private int current;
	// 判断 是问题库、未完成、我的处理状态 的变量
	enum Statu {
		/**
		 * The selected tab: it picks the URL for reloads, which controls a row shows, and whether
		 * item clicks do anything.
		 */
		ProblemLibrary, NotFinish, EvenFinish
	}

	private Statu nowStatu = Statu.ProblemLibrary;
	// ----------------pulltorefreah----------------------
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	// True makes the next response replace proList; false makes it append the page. Only pull-up
	// sets it to false.
	private boolean mIsStart = true;
	// Page last requested for the current tab; pull-up increments it and the reload paths reset it
	// to 1.
	private int pageNum = 1;// 设置默认起始值

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_free_zixun);
		AppManager.getAppManager().addActivity(this);
		// Order matters: initView finds freezixun_lv, initData takes mListview from it, and
		// initListview uses mListview.
		initView();
		initData();
		initListview();

	}

	// The search button reloads page 1 of the current tab from its stored URL field, after
	// clearing the list.
	public void doclick(View v) {
		switch (v.getId()) {
		case R.id.free_back:
			finish();
			break;
		case R.id.huanzhe_search:
			pageNum = 1;
			mIsStart = true;
			switch (nowStatu) {
			case ProblemLibrary:
				clearProlist();
				showDialog(Activity_Free_Zixun.this, "");
				// Waits one second and checks the network again before loading; if offline it
				// closes the dialog opened here.
				postDelayed(problem_Url);
				break;
			case NotFinish:
				clearProlist();
				showDialog(Activity_Free_Zixun.this, "");
				postDelayed(unFinish_Url);
				break;
			case EvenFinish:
				clearProlist();
				showDialog(Activity_Free_Zixun.this, "");
				postDelayed(evenFinish_Url);
				break;

			default:
				break;
			}

			break;

		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause below so Umeng analytics can track when this screen is
		// shown.
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	// --------------------------------------------设置界面刷新------------------
	private void initListview() {
		// Enables the pull-up gesture that triggers onPullUpToRefresh and loads the next page.
		freezixun_lv.setPullLoadEnabled(true);// 允许上拉加载更多
		mListview.setOnItemClickListener(new MyItemClicklistener());
		freezixun_lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 检查网络
				if (!MyTools.checkNetWorkStatus(Activity_Free_Zixun.this)) {
					Toast.makeText(Activity_Free_Zixun.this, "请检查网络", Toast.LENGTH_SHORT).show();
					// Ends the pull gesture even though nothing was requested.
					freezixun_lv.onPullDownRefreshComplete();
					return;
				} else {
					// Replace mode, so the response overwrites proList instead of being appended
					// to it.
					mIsStart = true;
					// 刷新第一页
					pageNum = 1;
					showDialog(Activity_Free_Zixun.this, "");
					clearProlist();
					switch (nowStatu) {
					case ProblemLibrary:
						String problem_Url = MyApp.URL_freeconsult + "&DoctorID=" + MyApp.model.DoctorID + "&Page="
								+ pageNum;
						loadImgList(problem_Url);
						break;
					case NotFinish:
						String unFinish_Url = MyApp.URL_unFinish + "&Doctorid=" + MyApp.model.DoctorID + "&type=0"
								+ "&state=0" + "&Page=" + pageNum;// 未完成
						loadImgList(unFinish_Url);
						break;
					case EvenFinish:
						String evenFinish_Url = MyApp.URL_unFinish + "&Doctorid=" + MyApp.model.DoctorID + "&type=0"
								+ "&state=1" + "&Page=" + pageNum;// 已完成
						loadImgList(evenFinish_Url);
						break;
					default:
						break;
					}
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 检查网络
				if (!MyTools.checkNetWorkStatus(Activity_Free_Zixun.this)) {
					Toast.makeText(Activity_Free_Zixun.this, "请检查网络", Toast.LENGTH_SHORT).show();
					freezixun_lv.onPullUpRefreshComplete();
					return;
				} else {
					// Append mode; pageNum moves forward before the request, and onFailure moves
					// it back if the request fails.
					mIsStart = false;
					pageNum += 1;
					switch (nowStatu) {
					case ProblemLibrary:
						// Local variables, so the fields that the search button reloads stay at
						// page 1.
						String problem_Url = MyApp.URL_freeconsult + "&DoctorID=" + MyApp.model.DoctorID + "&Page=" + pageNum;
						loadImgList(problem_Url);
						break;
					case NotFinish:
						String unFinish_Url = MyApp.URL_unFinish + "&Doctorid=" + MyApp.model.DoctorID + "&type=0" + "&state=0"
								+ "&Page=" + pageNum;// 未完成
						loadImgList(unFinish_Url);
						break;
					case EvenFinish:

						String evenFinish_Url = MyApp.URL_unFinish + "&Doctorid=" + MyApp.model.DoctorID + "&type=0"
								+ "&state=1" + "&Page=" + pageNum;// 已完成
						loadImgList(evenFinish_Url);
						break;
					default:
						break;
					}
				}
			}
		});
		// Called only here, so the label keeps the time the list was set up, not the time of the
		// last load.
		setLastUpdateTime();

	}

	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		freezixun_lv.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		// A time of 0 gives an empty label rather than the epoch date.
		if (0 == time) {
			return "";
		}
		return mDateFormat.format(new Date(time));
	}

	private void postDelayed(final String url) {
		// The Handler is created on the calling thread, which is the UI thread for the search
		// button.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// 检查网络
				if (!MyTools.checkNetWorkStatus(Activity_Free_Zixun.this)) {
					Toast.makeText(Activity_Free_Zixun.this, "请检查网络", Toast.LENGTH_SHORT).show();
					closeDialog();
					return;
				} else {
					loadImgList(url);
				}
			}
		}, 1000);
	}

	// Empties the list in place so the bound adapter shows no rows, then drops the adapter. The
	// next replacing load deserializes a new list, so it needs a new adapter built over that list.
	private void clearProlist() {
		if (proList != null) {
			this.proList.clear();
		}
		if (adapter != null) {
			this.adapter.notifyDataSetChanged();
			adapter = null;
		}

	}

	// ---------------------------------------------------------------------------------------
	// 初始化控件
	private void initView() {
		ll_layout = (LinearLayout) findViewById(R.id.ll_layout);
		freezixun_lv = (PullToRefreshListView) findViewById(R.id.freezixun_lv);

		problem_rb = (Button) findViewById(R.id.problem_rb);// 问题库
		uncomplete_rb = (Button) findViewById(R.id.uncomplete_rb);// 未完成
		complete_rb = (Button) findViewById(R.id.complete_rb);// 我的处理
		problem_rb.setOnClickListener(this);
		uncomplete_rb.setOnClickListener(this);
		complete_rb.setOnClickListener(this);
	}

	private void initData() {
		// The inner ListView of the pull-to-refresh wrapper; rows, clicks and scrolling are
		// handled on it.
		mListview = freezixun_lv.getRefreshableView();
		mListview.setOnItemClickListener(new MyItemClicklistener());
		// Keeps current up to date so that append loads can restore the scroll position.
		mListview.setOnScrollListener(new myScrollerListenertwo());
		// pageNum is still 1 here, so these stored URLs always point at the first page.
		problem_Url = MyApp.URL_freeconsult + "&DoctorID=" + MyApp.model.DoctorID + "&Page=" + pageNum;// 问题库
		unFinish_Url = MyApp.URL_unFinish + "&Doctorid=" + MyApp.model.DoctorID + "&type=0" + "&state=0" + "&Page="
				+ pageNum;// 未完成
		evenFinish_Url = MyApp.URL_unFinish + "&Doctorid=" + MyApp.model.DoctorID + "&type=0" + "&state=1" + "&Page="
				+ pageNum;// 已完成
		// 检查网络
		if (!MyTools.checkNetWorkStatus(Activity_Free_Zixun.this)) {
			Toast.makeText(Activity_Free_Zixun.this, "请检查网络", Toast.LENGTH_SHORT).show();
		} else {
			showDialog(this, "");
			// The pool tab is the default because nowStatu starts as ProblemLibrary and mIsStart
			// starts true.
			loadImgList(problem_Url);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.problem_rb:// 问题库点击事件

			// The last argument, 0, 1 or 2, tells changeThreeBackground which of the three buttons
			// to highlight.
			MyTools.changeThreeBackground(this, ll_layout, problem_rb, uncomplete_rb, complete_rb, 0);
			nowStatu = Statu.ProblemLibrary;
			// 检查网络
			if (!MyTools.checkNetWorkStatus(Activity_Free_Zixun.this)) {
				Toast.makeText(Activity_Free_Zixun.this, "请检查网络", Toast.LENGTH_SHORT).show();
				return;
			} else {
				pageNum = 1;// 从第一页开始
				String problem_Url = MyApp.URL_freeconsult + "&DoctorID=" + MyApp.model.DoctorID + "&Page=" + pageNum;
				showDialog(this, "");
				clearProlist();
				loadImgList(problem_Url);
			}
			break;
		case R.id.uncomplete_rb:// 未完成事件
			// This tab shows the dialog before the network check, so the offline branch below has
			// to close it.
			showDialog(this, "");
			MyTools.changeThreeBackground(this, ll_layout, problem_rb, uncomplete_rb, complete_rb, 1);
			nowStatu = Statu.NotFinish;
			// 检查网络
			if (!MyTools.checkNetWorkStatus(Activity_Free_Zixun.this)) {
				Toast.makeText(Activity_Free_Zixun.this, "请检查网络", Toast.LENGTH_SHORT).show();
				closeDialog();
				return;
			} else {
				pageNum = 1;// 从第一页开始
				String unFinish_Url = MyApp.URL_unFinish + "&Doctorid=" + MyApp.model.DoctorID + "&type=0" + "&state=0"
						+ "&Page=" + pageNum;// 未完成
				clearProlist();
				loadImgList(unFinish_Url);

			}
			break;
		case R.id.complete_rb:// 我的处理事件
			showDialog(this, "");
			MyTools.changeThreeBackground(this, ll_layout, problem_rb, uncomplete_rb, complete_rb, 2);
			nowStatu = Statu.EvenFinish;
			// 检查网络
			if (!MyTools.checkNetWorkStatus(Activity_Free_Zixun.this)) {
				Toast.makeText(Activity_Free_Zixun.this, "请检查网络", Toast.LENGTH_SHORT).show();
				closeDialog();
				return;
			} else {
				pageNum = 1;// 从第一页开始
				String evenFinish_Url = MyApp.URL_unFinish + "&Doctorid=" + MyApp.model.DoctorID + "&type=0" + "&state=1"
						+ "&Page=" + pageNum;// 已完成
				clearProlist();
				loadImgList(evenFinish_Url);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only the open-tab item click starts an activity for result, so a RESULT_OK reload always
		// targets the open tab at page 1.
		if (resultCode == RESULT_OK) {
			if (MyTools.checkNetWorkStatus(Activity_Free_Zixun.this)) {
				showDialog(this, "");
				clearProlist();
				pageNum = 1;
				String unFinish_Url = MyApp.URL_unFinish + "&Doctorid=" + MyApp.model.DoctorID + "&type=0" + "&state=0"
						+ "&Page=" + pageNum;// 未完成
				loadImgList(unFinish_Url);

			} else {
				Toast.makeText(Activity_Free_Zixun.this, "请检查网络", Toast.LENGTH_SHORT).show();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void loadImgList(String url) {// http请求数据
		HttpUtils httpUtils = new HttpUtils();
		// Appends the current time in milliseconds so that each request URL is different.
		String requestUrl = url + "&notimes=" + new Date().getTime();
		httpUtils.send(HttpRequest.HttpMethod.GET, requestUrl, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String Json = responseInfo.result;
				try {
					// 将数据转化成json对象
					JSONObject json = new JSONObject(Json);
					// getString throws JSONException if "Results" is missing; the catch below logs
					// it, then the dialog is still closed.
					String results = json.getString("Results");
					// The literal "[]" means an empty page; no list is built and proList stays as
					// it was.
					if (results == null || results.equals("[]")) {
						Toast.makeText(Activity_Free_Zixun.this, "没有数据", Toast.LENGTH_SHORT).show();
						freezixun_lv.onPullUpRefreshComplete();
					} else {
						if (mIsStart) {
							// Replaces proList with the new list, so an adapter built earlier over
							// the old list no longer refers to it.
							proList = JsonUtil.deserializeList(results, freeconsult.class);
							if (proList != null) {
								if (adapter == null) {
									// 第一次进入时创建适配器
									adapter = new myListAdapter(Activity_Free_Zixun.this);
									mListview.setAdapter(adapter);
								} else {
									// 下拉刷新时更新适配器
									adapter.notifyDataSetChanged();
								}
							}
							freezixun_lv.onPullDownRefreshComplete();
						} else {
							// 上拉加载更多时
							List<freeconsult> templist = JsonUtil.deserializeList(results, freeconsult.class);
							// A page can hold data that deserializes to an empty list without
							// being "[]"; in that case only the toast is shown.
							if (templist.isEmpty()) {
								Toast.makeText(Activity_Free_Zixun.this, "无更多数据", Toast.LENGTH_SHORT).show();
							} else {
								proList.addAll(templist);
							}
							if (proList != null) {
								// Rebuilds the adapter over the grown list, then setSelection
								// jumps back to the first row that was visible before loading.
								adapter = new myListAdapter(Activity_Free_Zixun.this);
								mListview.setAdapter(adapter);
								mListview.setSelection(current);
							}
							freezixun_lv.onPullUpRefreshComplete();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs after either branch and after a JSON error, so the dialog and the pull-down
				// state always end.
				closeDialog();
				freezixun_lv.onPullDownRefreshComplete();// 刷新完成
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFailure(HttpException error, String errmsg) {
				// errmsg comes from the HTTP library and is shown to the user as is.
				Toast.makeText(Activity_Free_Zixun.this, errmsg, Toast.LENGTH_SHORT).show();
				closeDialog();
				freezixun_lv.onPullDownRefreshComplete();// 刷新完成
				// Both gestures are ended, because the failed request may have come from either
				// one.
				freezixun_lv.onPullUpRefreshComplete();
				// 加载更多失败时退回页码, 再次上拉时重新加载这一页
				if (!mIsStart) {
					pageNum -= 1;
				}
			}
		},"YOUR_APP_KEY");
	}

	// Sends a claim request for one pool row; location is that row's index in proList. On Status
	// "true" the server's message is shown and the row is removed. On "false" only the message is
	// shown, and any other value just closes the dialog.
	private void sendInfoTo(String url, final int location) {
		HttpUtil.get(url, this, returnDialog(), new JsonHttpResponseHandler() {
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				Toast.makeText(Activity_Free_Zixun.this, "连接服务器失败!请稍后再试", Toast.LENGTH_SHORT).show();
				closeDialog();
			};

			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					if (response.getString("Status").equals("true")) {
						// 认领成功时提示结果并从列表移除该项
						String results = response.getString("Results");
						Toast.makeText(Activity_Free_Zixun.this, results, Toast.LENGTH_SHORT).show();
						// Removes by index, so this relies on proList not having been reloaded
						// since the click.
						proList.remove(location);
						adapter.notifyDataSetChanged();

					} else if (response.getString("Status").equals("false")) {
						String results = response.getString("Results");
						Toast.makeText(Activity_Free_Zixun.this, results, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				closeDialog();
			};
		});
	}

	// 自定义适配器
	private class myListAdapter extends DataAdapter<freeconsult> {
		public myListAdapter(Context c) {
			// Holds the proList reference current at construction, which is why a replacing load
			// builds a new adapter.
			super(c, proList);
		}

		@Override
		public int[] getFindViewByIDs() {
			// Lists all twelve view IDs that renderData fetches from the holder.
			return new int[] { R.id.patientname_tv, R.id.sex_tv, R.id.age_tv, R.id.time_tv, R.id.information_tv1,
					R.id.internal_bt, R.id.problem_overplus_time, R.id.problem_appraise_tv, R.id.problem_close_bt,
					R.id.claim_bt, R.id.patient_problem_rl, R.id.carrers_tv };
		}

		@Override
		public View getLayout(int position, DataViewHolder holder) {
			return this.getResourceView(R.layout.patient_problem);
		}

		@Override
		public void renderData(final int position, DataViewHolder vh) {
			// 解决闭包引用错误
			final int location = position;
			final freeconsult hz = getItemT(position);
			TextView patientname_tv = (TextView) vh.getView(R.id.patientname_tv);
			TextView sex_tv = (TextView) vh.getView(R.id.sex_tv);
			TextView age_tv = (TextView) vh.getView(R.id.age_tv);
			TextView time_tv = (TextView) vh.getView(R.id.time_tv);
			TextView carrers_tv = (TextView) vh.getView(R.id.carrers_tv);
			TextView problem_overplus_time = (TextView) vh.getView(R.id.problem_overplus_time);
			RelativeLayout patient_problem_rl = (RelativeLayout) vh.getView(R.id.patient_problem_rl);
			TextView information_tv1 = (TextView) vh.getView(R.id.information_tv1);
			Button problem_close_bt = (Button) vh.getView(R.id.problem_close_bt);
			Button internal_bt = (Button) vh.getView(R.id.internal_bt);
			Button claim_bt = (Button) vh.getView(R.id.claim_bt);
			TextView problem_appraise_tv = (TextView) vh.getView(R.id.problem_appraise_tv);

			patientname_tv.setText(hz.name);

			String Createtime = hz.Createtime;
			// getRenlingTime returns 0 on a parse error, which makes xiaoshi very large, so the
			// raw Createtime string is shown.
			long timestart = getRenlingTime(Createtime);
			long justNow = System.currentTimeMillis();
			// Whole hours since creation. Example: 2h40m gives 2, shown as "2小时之前"; from 3 hours
			// on, the raw Createtime string is shown.
			int xiaoshi = (int) ((justNow - timestart) / 1000 / 60 / 60);
			if (xiaoshi < 1) {
				time_tv.setText("刚刚");
			} else if (xiaoshi >= 1 && xiaoshi < 3) {

				time_tv.setText(xiaoshi + "小时之前");
			} else if (xiaoshi >= 3) {
				time_tv.setText(Createtime);
			}
			// Values other than 1 or 2 leave the sex text unset.
			if (hz.sex == 1) {
				sex_tv.setText("男");
			} else if (hz.sex == 2) {
				sex_tv.setText("女");
			}
			carrers_tv.setText(hz.careers);
			age_tv.setText(hz.age + "岁");
			information_tv1.setText(hz.content);
			// keshiId must be a numeric string; Integer.parseInt throws NumberFormatException
			// otherwise.
			internal_bt.setText(MyTools.getkeshi(Integer.parseInt(hz.keshiId)));
			// 根据当前状态显示对应控件
			switch (nowStatu) {
			// Only pool rows get the claim button; the remaining-time and close views stay hidden.
			case ProblemLibrary:// 认领列表
				problem_appraise_tv.setVisibility(View.GONE);
				claim_bt.setVisibility(View.VISIBLE);
				patient_problem_rl.setVisibility(View.GONE);
				problem_close_bt.setVisibility(View.GONE);
				claim_bt.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						showDialog(Activity_Free_Zixun.this, "");
						// Id and Uid are read from proList when the button is clicked, using this
						// row's index.
						final int id = proList.get(location).Id;
						final int uid = proList.get(location).Uid;
						if (!MyTools.checkNetWorkStatus(Activity_Free_Zixun.this)) {
							Toast.makeText(Activity_Free_Zixun.this, "请检查网络", Toast.LENGTH_SHORT).show();
							closeDialog();
							return;
						} else {
							String url = MyApp.URL_renling + "&Docrotid=" + MyApp.model.DoctorID + "&id=" + id + "&Uid="
									+ uid;
							sendInfoTo(url, location);
						}
					}
				});
				break;
			case NotFinish:// 未完成

				problem_appraise_tv.setVisibility(View.GONE);
				claim_bt.setVisibility(View.GONE);
				String renTime = hz.Rentime;
				// A claim older than 48 hours shows the close button; otherwise the remaining time
				// is shown.
				boolean isClose = isClose(renTime);
				if (isClose) {
					problem_close_bt.setVisibility(View.VISIBLE);
					patient_problem_rl.setVisibility(View.GONE);
				} else {
					problem_close_bt.setVisibility(View.GONE);
					patient_problem_rl.setVisibility(View.VISIBLE);
					// overplusHour was set by the isClose call above for this same row and counts the
					// hour under way, so 1 means fewer than one hour remains: then the remaining
					// minutes are shown, and only if positive.
					if (overplusHour > 1)
						problem_overplus_time.setText("还剩" + overplusHour + "小时");
					else {
						int fengzhong = getmMin(renTime);
						if (fengzhong > 0) {
							problem_overplus_time.setText("还剩" + fengzhong + "分钟");
						}

					}
				}

				break;
			case EvenFinish:// 已完成
				problem_appraise_tv.setVisibility(View.VISIBLE);
				claim_bt.setVisibility(View.GONE);
				patient_problem_rl.setVisibility(View.GONE);
				problem_close_bt.setVisibility(View.GONE);

				// Only the scores 30, 10 and -10 have labels; any other score leaves the text
				// unset.
				if (hz.score == 30) {
					problem_appraise_tv.setText("综合评价: 非常满意");
				} else if (hz.score == 10) {
					problem_appraise_tv.setText("综合评价: 满意");
				} else if (hz.score == -10) {
					problem_appraise_tv.setText("综合评价: 不满意");
				}

				break;

			default:
				break;
			}
		}

	}

	// Clicks act only on the open tab; in the other tabs they do nothing.
	private class MyItemClicklistener implements AdapterView.OnItemClickListener {

		public void onItemClick(AdapterView<?> adapterview, View view, int position, long rowId) {
			if (nowStatu == Statu.NotFinish) {

				// position is used directly as the index into proList.
				freeconsult consult = proList.get(position);
				String renTime = consult.Rentime;
				int id = consult.Id;
				int Uid = consult.Uid;

				// isClose also refreshes overplusHour, which is then sent as the "time" extra, a
				// string of whole hours remaining.
				boolean isClose = isClose(renTime);
				if (isClose) {
					Intent intent = new Intent(Activity_Free_Zixun.this, Activity_Problem_Close.class);
					intent.putExtra("Id", id);
					startActivity(intent);

				} else {
					Intent intent = new Intent(Activity_Free_Zixun.this, Activity_Answer_Problem.class);// 未完成的点击进入时
					intent.putExtra("time", overplusHour + "");
					intent.putExtra("id", id + "");
					intent.putExtra("Uid", Uid + "");
					// Request code 0; when the screen returns RESULT_OK, onActivityResult reloads
					// the open tab.
					startActivityForResult(intent, 0);
				}

			}

		}

	}

	// Current local time formatted as hours and minutes, for example "09:05".
	public static String getTimeShort() {
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
		Date currentTime = new Date();
		String dateString = formatter.format(currentTime);
		return dateString;
	}

	// Parses "yyyy/MM/dd HH:mm:ss" in the device's default time zone and returns milliseconds
	// since the epoch, or 0 if the text does not match.
	public long getRenlingTime(String renLtime) {
		long millionSeconds = 0;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");// 定义格式，不显示毫秒

		try {
			millionSeconds = sdf.parse(renLtime).getTime();// 毫秒
			Log.i("test", "millionSeconds=" + millionSeconds);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return millionSeconds;
	}

	// 判断问题是否关闭
	private boolean isClose(String renLtime) {
		long timestart1 = getRenlingTime(renLtime);
		long justNow1 = System.currentTimeMillis();
		// Whole hours elapsed, rounded down. Example: 47h30m gives 47, so overplusHour is 1 and
		// the claim is not closed; 48h00m gives 48, so it is closed and overplusHour is 0.
		int xiaoshi1 = (int) ((justNow1 - timestart1) / 1000 / 60 / 60);
		overplusHour = 48 - xiaoshi1;
		return xiaoshi1 >= 48 ? true : false;
	}

	private int getmMin(final String renLtime) {
		long timestart1 = getRenlingTime(renLtime);
		long justNow1 = System.currentTimeMillis();
		// Minutes left of the 48-hour window. Example: 47h30m elapsed gives (172800000 -
		// 171000000) / 60000 = 30.
		int fenzhong = (int) ((48 * 60 * 60 * 1000 - (justNow1 - timestart1)) / 1000 / 60);
		return fenzhong;
	}

	private class myScrollerListenertwo implements AbsListView.OnScrollListener {

		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			// The visibleItemCount terms cancel, so current is the index of the first visible row.
			current = firstVisibleItem + visibleItemCount - visibleItemCount;

		}

		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

	}
}
