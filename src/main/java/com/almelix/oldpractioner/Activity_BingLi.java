/*
 * Shows a fixed list of fourteen departments and opens Activity_BingLingInfo for the tapped one,
 * passing the selected library (my cases or public cases), a 1-based department id and the
 * department name. The two top buttons only change the library status, the tab colours and whether
 * the search bar is visible. A keyboard search sends a GET request with the encoded keyword and
 * parses "Results" into mycase objects. On a non-empty result it puts the list into
 * MyApp.bingliprolist and starts Activity_BingLiSearch, which reads that shared field. Pressing
 * back twice within two seconds exits the app.
 */
package com.almelix.oldpractioner;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.almelix.bean.mycase;
import com.almelix.fengbase.HttpUtils;
import com.almelix.fengbase.exception.HttpException;
import com.almelix.fengbase.http.ResponseInfo;
import com.almelix.fengbase.http.callback.RequestCallBack;
import com.almelix.fengbase.http.client.HttpRequest;
import com.almelix.fengbase.util.JsonUtil;
import com.almelix.tools.AppManager;
import com.almelix.tools.MyTools;
import com.almelix.url.MyApp;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：病例页面
 */
public class Activity_BingLi extends BaseActivity implements View.OnClickListener {

	private ListView bingli_list; // 侯选列表
	private RelativeLayout search_rl;// 搜索区域
	private LinearLayout bingli_layout;
	private EditText search_et;// 搜索框
	private Button bingli_myself, bingli_public;// 我的病例库和公共病例库
	/**
	 * Which library is selected: "bl_my_ku" or "bl_gg_ku". It is passed as the "type" extra on
	 * each item tap.
	 */
	private String status;
	/**
	 * Starts at 0, so the first back press always gives a difference above 2000 and shows the exit
	 * toast.
	 */
	private long mExitTime; // 退出时间

	/**
	 * Filled by a successful search and handed to the result screen through MyApp.bingliprolist.
	 */
	private List<mycase> prolist;// 病例数据列表
	/**
	 * Sets both the row count and the department ids: the id is index plus one, so "外科" at index 1
	 * is sent as "2".
	 */
	private String[] items = { "内科", "外科", "妇产科", "儿科", "骨科", "肿瘤科", "口腔科",
			"五官科", "皮肤科", "针灸推拿科", "名老中医科", "康复科", "男科", "特色科室" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bingli);
		// Registers the activity with AppManager, whose AppExit is called from onKeyDown.
		AppManager.getAppManager().addActivity(this);// 添加当前Activity到栈
		// findView must run first, because initData uses bingli_list.
		findView();
		initData();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 描述：找到控件
	 */
	private void findView() {
		bingli_list = (ListView) findViewById(R.id.bingli_list);
		search_rl = (RelativeLayout) findViewById(R.id.search_rl);
		bingli_layout = (LinearLayout) findViewById(R.id.bingli_layout);
		bingli_myself = (Button) findViewById(R.id.bingli_myself);
		bingli_public = (Button) findViewById(R.id.bingli_public);
		search_et = (EditText) findViewById(R.id.search_et);

		// 顶部点击事件
		bingli_myself.setOnClickListener(this);// 我的案例库
		bingli_public.setOnClickListener(this);// 公共案例库

		// Runs after search_et has been found, because register attaches its listener to it.
		register();
	}

	/**
	 * 描述：初始化信息
	 */
	private void initData() {
		// The default matches the "my cases" tab, which findView leaves with the search bar as the
		// layout sets it.
		status = "bl_my_ku";
		bingli_list.setAdapter(myAdapter);
		bingli_list.setOnItemClickListener(new myListener());
	}

	/*
	 * (非 Javadoc) <p>Title: register</p> <p>描述：点击搜索按钮监听</p>
	 */
	private void register() {
		// 输入文字搜索监听
		search_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				// Only the search action is consumed. Any other action returns false, so the
				// default editor handling still runs.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// 隐藏输入法
					View view = getWindow().peekDecorView();
					if (view != null) {
						InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						inputmanger.hideSoftInputFromWindow(
								view.getWindowToken(), 0);
					}
					String str = search_et.getText().toString().trim();
					// A blank or whitespace-only query sends nothing, but the action is still
					// marked handled.
					if (!str.equals("")) {
						if (!MyTools.checkNetWorkStatus(Activity_BingLi.this)) {
							Toast.makeText(Activity_BingLi.this, "请检查网络", Toast.LENGTH_SHORT)
									.show();
						} else {
							// The query is passed through MyTools.encode before it is appended as
							// the keyword parameter.
							String searchUrl = MyApp.URL_Keywordconsilia
									+ "&keyword=" + MyTools.encode(str);
							Log.e("data", "点击查询进行页面跳转/返回的数据为 http://www.service.example/api/Doctor.ashx?model=Keywordconsilia&keyword=%E8%82%A0%E8%83%83http://www.service.example/api/Doctor.ashx?model=Keywordconsilia&keyword=%E8%82%A0%E8%83%83");
							httpSearchList(searchUrl); // 获取搜索数据URL
						}
					}
					handled = true;
				}
				return handled;
			}
		});
	}

	// 两次按返回键退出
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Example: with mExitTime at 0, a press at 10000 ms shows the toast and stores 10000.
			// A press at 11500 (difference 1500) exits. A press at 12500 (difference 2500) shows
			// the toast again and resets the time.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				MyTools.showToast(this, getString(R.string.exit));
				mExitTime = System.currentTimeMillis();// 观察者，存储当前按下时间
			} else {
				MobclickAgent.onKillProcess(this);
				AppManager.getAppManager().AppExit(this);// 获取AppManager的单例模式
			}
			// The back key is consumed in both branches, so the activity is never finished by the
			// default back handling.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 点击事件
	@Override
	public void onClick(View v) {
		// Switching tabs does not reload the list; it only changes what later item taps send.
		switch (v.getId()) {
		case R.id.bingli_myself:// 切换后根据搜索框
			bingli_myself.setTextColor(getResources().getColor(R.color.tab_dibu));
			bingli_public.setTextColor(getResources().getColor(R.color.white));
			bingli_layout.setBackgroundResource(R.drawable.yianku_right);
			// The search bar is hidden for "my cases" and shown for the public library.
			if (search_rl.getVisibility() == View.VISIBLE) {
				search_rl.setVisibility(View.GONE);
			}
			status = "bl_my_ku";
			break;
		case R.id.bingli_public:
			bingli_myself.setTextColor(getResources().getColor(R.color.white));
			bingli_public.setTextColor(getResources().getColor(R.color.tab_dibu));
			bingli_layout.setBackgroundResource(R.drawable.yianku_left);
			if (search_rl.getVisibility() == View.GONE) {
				search_rl.setVisibility(View.VISIBLE);
			}
			status = "bl_gg_ku";
			break;
		}
	}

	/**
	 * Rows come only from items. getItem and getItemId carry no data, so the click listener works
	 * from the position.
	 */
	private BaseAdapter myAdapter = new BaseAdapter() {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(Activity_BingLi.this).inflate(
					R.layout.literature_item, null);
			TextView tv = (TextView) view.findViewById(R.id.offices_name);
			tv.setText(items[position]);

			return view;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public int getCount() {
			return items.length;
		}
	};

	/**
	 * @描述：列表项监听
	 */
	private class myListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// 区分我的案例库和公共病例库
			Intent intent = new Intent(Activity_BingLi.this,
					Activity_BingLingInfo.class);
			// Tells the info screen which library the department belongs to.
			intent.putExtra("type", status);
			intent.putExtra("id", (position + 1) + "");
			intent.putExtra("typename", items[position]);
			startActivity(intent);
		}
	}

	/**
	 * @描述：查询后加载查询数据
	 * @param url
	 */
	private void httpSearchList(String url) {
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {
					// 成功
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Newlines are removed from the body before it is parsed as JSON.
						String result = responseInfo.result;
						try {
							JSONObject object = new JSONObject(result.replace(
									"\n", ""));
							// getString throws JSONException if "Results" is absent; the exception
							// is caught below and only printed.
							String array = object.getString("Results");
							if (array != null) {
								prolist = JsonUtil.deserializeList(array,
										mycase.class);
							}
							// A null or empty result shows "查询无数据" and does not open the result
							// screen.
							if (prolist != null && !prolist.isEmpty()) {
								// Must be set before startActivity, because Activity_BingLiSearch
								// reads this field in its onCreate.
								MyApp.bingliprolist = prolist;
								Intent intent = new Intent(Activity_BingLi.this,
										Activity_BingLiSearch.class);
								startActivity(intent);
							} else {
								Toast.makeText(Activity_BingLi.this, "查询无数据",
										500).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Called on the success path, whether or not parsing failed, and also on
						// the failure path.
						closeDialog();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(Activity_BingLi.this, msg, Toast.LENGTH_SHORT).show();
						closeDialog();
					}
				}, "YOUR_APP_KEY");
	}
}
