/*
 * Lists a doctor's phone consultations in two tabs, pending (state=0) and finished (state=1), and
 * groups them into expandable sections by the day part of each record's creation time. initDate
 * builds both request URLs and loads the pending tab. Each tab button clears the current data and
 * calls getInfoFromUrl with its URL, whose success handler groups the records with consultList,
 * binds or refreshes MyExpandlistviewAdapter and expands the groups. proList, item, listtime,
 * adapter and type are shared by these steps, and type is passed on with every opened row. A
 * RESULT_OK coming back from the patient screen reloads the pending list.
 */
package com.almelix.oldpractioner;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.almelix.adapter.MyExpandlistviewAdapter;
import com.almelix.adapter.MyExpandlistviewAdapter.gridViewOnTouchListener;
import com.almelix.bean.SortComparator;
import com.almelix.bean.payconsult;
import com.almelix.fengbase.util.JsonUtil;
import com.almelix.tools.AppManager;
import com.almelix.tools.MyTools;
import com.almelix.url.HttpUtil;
import com.almelix.url.MyApp;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预约咨询
 */
public class Activity_Book_Consult extends BaseActivity implements OnClickListener {
	private ImageView book_consult_back;
	private Button bt_notconsult, bt_evenconsult;
	private LinearLayout bookconsult_ll;
	private ExpandableListView bookconsult_expandlv;
	/**
	 * Raw records from the last successful response, replaced as a whole by each response.
	 */
	private List<payconsult> proList;// 电话咨询
	/**
	 * Records grouped per day and index-aligned with listtime: item.get(g) holds the records whose
	 * day equals listtime.get(g).
	 */
	private List<List<payconsult>> item;// 咨询信息paylist
	private List<String> listtime;// 咨询时间
	/**
	 * Built once in initDate with the page number of that moment; pageNum is never changed, so
	 * both always request page 1.
	 */
	private String problem_rb_Url,complete_rb_url;// 电话咨询地址

	private int pageNum = 1;// 页码
	/**
	 * time holds the day part last extracted in consultList; type is "problem" or "complete" for
	 * the loaded tab.
	 */
	private String time, type;
	MyExpandlistviewAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity__book__consult);
		AppManager.getAppManager().addActivity(this);

		// 初始化视图
		initView();
		// 初始化数据
		initDate();

	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		book_consult_back = (ImageView) findViewById(R.id.book_consult_back);
		bt_notconsult = (Button) findViewById(R.id.bt_notconsult);
		bt_evenconsult = (Button) findViewById(R.id.bt_evenconsult);
		bookconsult_ll = (LinearLayout) findViewById(R.id.bookconsult_ll);
		bookconsult_expandlv = (ExpandableListView) findViewById(R.id.bookconsult_expandlv);
		// Removes the default expand arrow; groups are kept open by setExpandType instead.
		bookconsult_expandlv.setGroupIndicator(null);

		bt_evenconsult.setOnClickListener(this);
		bt_notconsult.setOnClickListener(this);
		book_consult_back.setOnClickListener(this);

		bookconsult_expandlv.setOnChildClickListener(new OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
					long id) {
				// groupPosition and childPosition index into item, the same nested list given to
				// the adapter, so the clicked row maps straight to its record.
				payconsult p = item.get(groupPosition).get(childPosition);
				Intent intent = new Intent(Activity_Book_Consult.this, Activity_BookConsult_PatientInfo.class);
				intent.putExtra("id", p.Id);
				intent.putExtra("type", type);
				intent.putExtra("name", p.name);
				// Request code 0; onActivityResult ignores the code and reloads only on RESULT_OK.
				startActivityForResult(intent, 0);
				return false;
			}
		});

	}

	/**
	 * 初始化数据
	 */
	private void initDate() {
		// 电话咨询地址, built also offline so that the tabs can load them later
		problem_rb_Url = MyApp.URL_selconsultstater + "&Doctorid=" + MyApp.model.DoctorID + "&type=1" + "&state=0"
				+ "&Page=" + pageNum;
		complete_rb_url= MyApp.URL_unFinish + "&Doctorid=" + MyApp.model.DoctorID + "&type=1" + "&state=1"
				+ "&Page=" + pageNum;
		// When offline, only a toast is shown: no request is sent and type stays unset.
		if(!MyTools.checkNetWorkStatus(this)){
			Toast.makeText(this, "请检查网络", Toast.LENGTH_SHORT).show();
		}else{
			// Opens the loading dialog that every callback of getInfoFromUrl closes again.
			showDialog(this, "");
			// 得到信息
			getInfoFromUrl(problem_rb_Url);
			type = "problem";
		}
		
	}

	/**
	 * 刷新数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result, such as returning with back, leaves the list as it is.
		if (resultCode == RESULT_OK) {
			showDialog(this, "");
			// Drops all lists and the adapter so the success handler rebuilds them and creates a
			// new adapter; the reload always uses the pending URL.
			if (proList != null) {
				proList.clear();
				proList = null;
			}
			if (item != null) {
				item.clear();
				item = null;
			}
			if (listtime != null) {
				listtime.clear();
				listtime = null;
			}
			if (adapter != null) {
				adapter.notifyDataSetChanged();
				adapter = null;
			}
			getInfoFromUrl(problem_rb_Url);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 设置组不点击，组默认打开
	 */
	public void setExpandType() {
		bookconsult_expandlv.setOnGroupClickListener(new OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Returning true consumes the click, so tapping a group header never collapses it.
				return true;
			}
		});

		// Expands each index below the view's current item count; it is called after every bind so
		// freshly built groups open.
		int groupCount = bookconsult_expandlv.getCount();
		for (int i = 0; i < groupCount; i++) {
			bookconsult_expandlv.expandGroup(i);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.book_consult_back:
			finish();
			break;
		case R.id.bt_notconsult:
			bookconsult_ll.setBackgroundResource(R.drawable.bingli_select_zuo);
			bt_notconsult.setTextColor(getResources().getColor(R.color.tab_dibu));
			bt_evenconsult.setTextColor(getResources().getColor(R.color.white));
			// Clearing first means an empty or failed response leaves the list empty rather than
			// showing the other tab's rows.
			clearProlist();
			showDialog(this, "");
			getInfoFromUrl(problem_rb_Url);
			// type is set after the request is sent, but the response handler runs later, so it
			// already sees this value when building the adapter.
			type = "problem";
			break;
		case R.id.bt_evenconsult:
			bookconsult_ll.setBackgroundResource(R.drawable.bingli_select_you);
			bt_notconsult.setTextColor(getResources().getColor(R.color.white));
			bt_evenconsult.setTextColor(getResources().getColor(R.color.tab_dibu));
			clearProlist();
			showDialog(this, "");
			getInfoFromUrl(complete_rb_url);
			type = "complete";
			break;
		}
	
	}
	
	private void clearProlist(){
		if (proList != null) {
			proList.clear();
		}
		if (item != null) {
			item.clear();
		}
		if (listtime != null) {
			listtime.clear();
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
			// With adapter null, the next successful response constructs a new adapter with the
			// lists consultList has just built.
			adapter = null;
		}
	}

	/**
	 * 请求数据
	 * 
	 * @param url
	 */
	private void getInfoFromUrl(String url) {

		// Both callbacks close the loading dialog; onSuccess does it after the try block, so a
		// JSONException still closes it.
		HttpUtil.get(url, this, returnDialog(), new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				Toast.makeText(Activity_Book_Consult.this, "连接服务器失败!请稍后再试", Toast.LENGTH_SHORT).show();
				closeDialog();
			}

			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// Status is compared as text: "true" loads data, "false" shows a load-failure
					// toast, any other value shows nothing; a missing key throws JSONException,
					// caught below.
					if (response.getString("Status").equals("true")) {
						String array = response.getString("Results");
						// An empty array "[]" shows a no-data toast; an array that deserializes to
						// nothing shows no message and leaves the list as cleared.
						if (array != null && !array.equals("[]")) {
							proList = JsonUtil.deserializeList(array, payconsult.class);
							if (proList != null && !proList.isEmpty()) {
								consultList(proList);
								// A new adapter is built only when none exists, and it receives
								// type, item and listtime as they are at this moment.
								if (adapter == null) {
									adapter = new MyExpandlistviewAdapter(Activity_Book_Consult.this, type, item,
											listtime, new gridViewOnTouchListener() {

												@Override
												public void onTouch(int id,String name) {
													
													Intent intent = new Intent(Activity_Book_Consult.this,
															Activity_BookConsult_PatientInfo.class);
													intent.putExtra("id", id);
													intent.putExtra("type", type);
													intent.putExtra("name", name);
													startActivityForResult(intent, 0);
												}
											});
									bookconsult_expandlv.setAdapter(adapter);
								} else {
									adapter.notifyDataSetChanged();
								}
								// Registers the group-click blocker and expands the groups now
								// that the adapter has them.
								setExpandType();

							}
						} else {
							Toast.makeText(Activity_Book_Consult.this, "没有数据", Toast.LENGTH_SHORT).show();
						}
					} else if ((response.getString("Status").equals("false"))) {
						Toast.makeText(Activity_Book_Consult.this, "加载数据失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				closeDialog();
			}
		});

	}

	// 按日期分组咨询信息
	private void consultList(List<payconsult> proList) {
		// Two passes: collect the distinct days, then gather each sorted day's records. Example:
		// creation times "A 09:00", "B 10:00", "A 11:00" give days A and B, item [[first, third],
		// [second]] and listtime [A, B], with records kept in response order inside a group.
		item = new ArrayList<List<payconsult>>();
		listtime = new ArrayList<String>();

		List<String> date = new ArrayList<String>();
		for (int i = 0; i < proList.size(); i++) {
			// The day is the text before the first space of Createtime; a value without a space is
			// used whole.
			String[] str = proList.get(i).Createtime.split(" ");
			time = str[0];
			if (!date.contains(time)) {
				date.add(time);
			}
		}
		// Day order is whatever SortComparator defines, and listtime follows it.
		Comparator cmp = new SortComparator();
		Collections.sort(date, cmp);

		// Replaces the list created above; listtime is not recreated, so both end the loop with
		// one entry per day.
		item = new ArrayList<List<payconsult>>();
		for (int i = 0; i < date.size(); i++) {
			String creatTime = date.get(i);
			List<payconsult> payconsultList = new ArrayList<payconsult>();
			// Each day scans every record, so the work grows with days times records.
			for (int j = 0; j < proList.size(); j++) {
				payconsult p = proList.get(j);
				String[] str = p.Createtime.split(" ");
				String time = str[0];
				if (time.equals(creatTime)) {
					payconsultList.add(p);
				}
			}
			item.add(payconsultList);
			listtime.add(creatTime);
		}

	}

}
