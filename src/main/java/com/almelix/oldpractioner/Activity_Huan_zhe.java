/*
 * Lists a doctor's patients in a pull-to-refresh list with two tabs that send state 1 and state 0
 * to the same endpoint. First open, tab taps, pull-down and a non-cancelled return from the search
 * screen all end in loadImgList with myUrl. Before loading, tab taps, pull-down and the search
 * return clear the current rows. On success, loadImgList replaces prolist and builds a new adapter
 * around it. prolist is shared by the adapter and the item click listener, so a tapped position
 * indexes the last loaded list, and the patient information screen receives Uid, name and id as
 * string extras. First open, tab taps and pull-down check connectivity and show a toast when
 * offline.
 */
package com.almelix.oldpractioner;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.almelix.bean.selhuanzhe;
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
import com.almelix.url.MyApp;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Huan_zhe extends BaseActivity {
	private List<selhuanzhe> prolist;
	private List<selhuanzhe> prolist2;
	/**
	 * Holds the current tab's URL. Pull-down and the return from search reload it, so switching
	 * tabs also changes what those reload.
	 */
	private String myUrl;
	/**
	 * Two-digit month and day followed by 24-hour time, used for the refresh label.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	/**
	 * Sent as state by the first tab; lineDownUrl's 0 is sent by the second.
	 */
	private static int lineUpUrl = 1;
	private static int lineDownUrl = 0;
	private myDialogAdapter dialogAdapter;
	private int screenWidth;
	private LinearLayout huanzhe_ll;
	private int doctorId;
	private myListAdapter adapter;
	private ListView mListview;
	private PullToRefreshListView patient_lv;
	private LinearLayout rel_my_gg_wx;
	private Button wx_my_wx;
	private Button wx_gg_wx;
	private AlertDialog myDialog = null;
	private boolean[] isSelect;
	private Map<Integer, Boolean> isSelectMap = new HashMap<Integer, Boolean>();
	private boolean isshowDialog = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wodehuanzhe);
		AppManager.getAppManager().addActivity(this);
		WindowManager wm = this.getWindowManager();

		screenWidth = wm.getDefaultDisplay().getWidth();

		// initView must come first, since initDate reads patient_lv, which initView binds.
		initView();
		initDate();
	}

	public void doclick(View view) {
		switch (view.getId()) {
		case R.id.huanzhe_search:
			// 搜索
			Intent searchPatient = new Intent(Activity_Huan_zhe.this,
					Activity_SearchPatient.class);
			// Request code 0; onActivityResult reloads the current tab whenever this screen
			// returns anything other than RESULT_CANCELED.
			startActivityForResult(searchPatient, 0);
			break;
		case R.id.huanzhe_back:
			// 返回
			finish();

			break;
		// Both tab cases recolour both buttons and swap the background so the chosen side is
		// marked, then point myUrl at that tab's state and reload it.
		case R.id.wx_my_wx:
			wx_my_wx.setTextColor(getResources().getColor(R.color.tab_dibu));
			wx_gg_wx.setTextColor(getResources().getColor(R.color.white));
			rel_my_gg_wx.setBackgroundResource(R.drawable.bingli_select_zuo);
			myUrl = MyApp.URL_selhuanzhe + "&DoctorID=" + doctorId
					+ "&state=" + lineUpUrl;
			// Rows are cleared before the network check, so tapping a tab offline leaves an empty
			// list while myUrl already names the new tab.
			clearProlist();
			if (!MyTools.checkNetWorkStatus(Activity_Huan_zhe.this)) {
				Toast.makeText(Activity_Huan_zhe.this, "请检查网络", 500).show();
				return;
			} else {
				showDialog(Activity_Huan_zhe.this, "");
				loadImgList(myUrl);
			}
			break;
		case R.id.wx_gg_wx:
			wx_gg_wx.setTextColor(getResources().getColor(R.color.tab_dibu));
			wx_my_wx.setTextColor(getResources().getColor(R.color.white));
			rel_my_gg_wx.setBackgroundResource(R.drawable.bingli_select_you);
			myUrl = MyApp.URL_selhuanzhe + "&DoctorID=" + doctorId
					+ "&state=" + lineDownUrl;
			clearProlist();
			if (!MyTools.checkNetWorkStatus(Activity_Huan_zhe.this)) {
				Toast.makeText(Activity_Huan_zhe.this, "请检查网络",
						Toast.LENGTH_SHORT).show();
				return;
			} else {
				showDialog(Activity_Huan_zhe.this, "");
				loadImgList(myUrl);
			}
			break;
		}
	}

	private void initView() {
		patient_lv = (PullToRefreshListView) findViewById(R.id.patient_lv);
		rel_my_gg_wx = (LinearLayout) findViewById(R.id.rel_my_gg_wx);
		huanzhe_ll = (LinearLayout) findViewById(R.id.huanzhe_ll);
		wx_my_wx = (Button) findViewById(R.id.wx_my_wx);
		wx_gg_wx = (Button) findViewById(R.id.wx_gg_wx);
		myDialog = new AlertDialog.Builder(Activity_Huan_zhe.this).create();
		prolist2 = new ArrayList<selhuanzhe>();
	}

	// 当activity从停止状态回到位于栈顶的状态时将执行该函数.
	@Override
	public void onResume() {
		super.onResume();
		// 以总时长的方式获取用户使用时长
		MobclickAgent.onResume(this);
	}

	// 与前台对应的onPause函数表示Activity从获得焦点的Active状态切换到其它状态.
	@Override
	public void onPause() {
		super.onPause();
		// 将该activity暂时切换到后台
		// 此setting表示使用页面访问的方式时，需要在每个Activity的OnResume,
		// OnPuase函数中分别调用Umeng onResume, onPause函数.
		MobclickAgent.onPause(this);
	}

	private void initDate() {
		doctorId = MyApp.model.DoctorID;
		// Clicks and the adapter go on this inner ListView, while refresh callbacks go on the
		// wrapping patient_lv.
		mListview = patient_lv.getRefreshableView();
		// The first tab's URL and the listeners are set before the network check, so a screen opened
		// offline can still open and refresh its rows once the network is back.
		myUrl = MyApp.URL_selhuanzhe + "&DoctorID=" + doctorId
				+ "&state=" + lineUpUrl;
		initListview();
		if (!MyTools.checkNetWorkStatus(Activity_Huan_zhe.this)) {
			Toast.makeText(Activity_Huan_zhe.this, "请检查网络", Toast.LENGTH_SHORT)
					.show();
			return;
		} else {
			showDialog(Activity_Huan_zhe.this, "");
			loadImgList(myUrl);
		}

	}

	private void initListview() {
		// 关闭滚动到底部自动加载
		patient_lv.setScrollLoadEnabled(false);
		mListview.setOnItemClickListener(new myItemClicklistener());
		patient_lv
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						if (!MyTools
								.checkNetWorkStatus(Activity_Huan_zhe.this)) {
							Toast.makeText(Activity_Huan_zhe.this, "请检查网络",
									Toast.LENGTH_SHORT).show();
							// Ending the refresh here stops the pull indicator, even though no
							// load is made.
							patient_lv.onPullDownRefreshComplete();
							return;
						} else {
							clearProlist();
							loadImgList(myUrl);
						}
					}

					// Does nothing; scroll loading is turned off above.
					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
					}
				});
		// 设置更新时间
		setLastUpdateTime();
	}

	/**
	 * Empties the list in place so the adapter still holding it shows no rows, then drops the
	 * adapter; loadImgList makes a new one on the next success.
	 */
	private void clearProlist() {
		if (prolist != null) {
			prolist.clear();
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
			adapter = null;
		}
	}

	/**
	 * Called only from initListview, so the label keeps the time the list was set up, not the time
	 * of later reloads.
	 */
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		patient_lv.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		// A time of 0 gives an empty label instead of a formatted one.
		if (0 == time) {
			return "";
		}

		return mDateFormat.format(new Date(time));
	}

	private void loadImgList(String url) {
		HttpUtils httpUtils = new HttpUtils();
		url += "&notimes=" + new Date().getTime();
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				JSONObject json;
				try {
					json = new JSONObject(responseInfo.result);
					String array = json.getString("Results");
					// A null or "[]" result shows a "no patients" toast and leaves the list as
					// clearProlist left it.
					if (array != null && !array.equals("[]")) {
						prolist = JsonUtil.deserializeList(array,
								selhuanzhe.class);
						if (prolist != null) {
							// Every answer brings a new list (two may follow one clear when the tab
							// changes during a load), so the adapter is built around it each time.
							adapter = new myListAdapter(
									Activity_Huan_zhe.this, prolist);
							mListview.setAdapter(adapter);
						}
					} else {
						Toast.makeText(Activity_Huan_zhe.this, "沒有患者",
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(Activity_Huan_zhe.this, "连接服务器失败!请稍后再试",
							Toast.LENGTH_SHORT).show();
				}
				// Both callbacks end the pull-down refresh and close the dialog, whichever of them
				// the trigger started.
				patient_lv.onPullDownRefreshComplete();
				closeDialog();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Shows the message passed in by the HTTP layer as it is.
				Toast.makeText(Activity_Huan_zhe.this, msg, Toast.LENGTH_SHORT)
						.show();
				patient_lv.onPullDownRefreshComplete();
				closeDialog();
			}
		}, "YOUR_APP_KEY");
	}

	private class myItemClicklistener implements
			android.widget.AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The position indexes prolist, the same list the current adapter was built from.
			selhuanzhe hz = prolist.get(position);
			int Uid = hz.Uid;
			String name = hz.name;
			String id2 = String.valueOf(hz.Id);
			// 患者信息页
			Intent info = new Intent(Activity_Huan_zhe.this,
					Activity_patient_informationOne.class);
			// All three extras are strings; the int fields are converted, so a Uid of 42 is sent
			// as "42".
			info.putExtra("Uid", Uid + "");
			info.putExtra("name", name);
			info.putExtra("id", id2);
			startActivity(info);
		}

	}

	private class myListAdapter extends DataAdapter<selhuanzhe> {

		public myListAdapter(Context context, List<selhuanzhe> data) {
			super(context, data);
		}

		@Override
		public int[] getFindViewByIDs() {
			// The row view ids that renderData reads through the holder.
			return new int[] { R.id.name_tv, R.id.sex_tv, R.id.age_tv,
					R.id.carrers };
		}

		@Override
		public View getLayout(int position, DataViewHolder holder) {
			return getResourceView(R.layout.patient_information);
		}

		@Override
		public void renderData(int position, DataViewHolder vh) {
			selhuanzhe hz = getItemT(position);
			TextView name = (TextView) vh.getView(R.id.name_tv);
			TextView sex_tv = (TextView) vh.getView(R.id.sex_tv);
			TextView age_tv = (TextView) vh.getView(R.id.age_tv);
			name.setText(hz.name);

			// An empty sex string leaves the text unset. "1" and "0" show 男, "2" shows 女, and
			// other numbers leave the text as it was.
			if (!hz.sex.equals("")) {
				int i = Integer.parseInt(hz.sex);
				if (i == 1) {
					sex_tv.setText("男");
				} else if (i == 2) {
					sex_tv.setText("女");
				} else if (i == 0) {
					sex_tv.setText("男");
				}
			}
			// Age is followed by 岁, so 30 is shown as "30岁".
			age_tv.setText(hz.Age + "岁");
		}

	}

	/**
	 * Builds checklist rows for the loaded patients. Each position inflates a fresh view, and its
	 * checkbox reads and writes isSelect at the same index.
	 */
	private class myDialogAdapter extends BaseAdapter {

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
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(Activity_Huan_zhe.this).inflate(
					R.layout.send_tixing_dialog_item, null);
			TextView send_tixing_item_tv = (TextView) view
					.findViewById(R.id.send_tixing_item_tv);
			CheckBox send_tixing_item_cb = (CheckBox) view
					.findViewById(R.id.send_tixing_item_cb);
			selhuanzhe hz = prolist.get(position);

			send_tixing_item_tv.setText(hz.name);
			send_tixing_item_cb.setChecked(isSelect[position]);
			send_tixing_item_cb
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (isChecked) {
								isSelect[position] = true;
							} else {
								isSelect[position] = false;
							}
						}
					});
			return view;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_CANCELED clears the rows and reloads the current tab's URL,
		// without a connectivity check.
		if (resultCode != RESULT_CANCELED) {
			clearProlist();
			showDialog(Activity_Huan_zhe.this, "");
			loadImgList(myUrl);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
