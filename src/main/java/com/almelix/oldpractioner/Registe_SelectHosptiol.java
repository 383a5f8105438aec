/*
 * Three-column picker for hospital, department and sub-department. Hospitals for the city in
 * MyApp.model.CtiyID come from the server. The 14 departments are built locally from
 * MyTools.getkeshi. Sub-departments are fetched again each time a department is tapped. Hospital
 * and department taps only record a selection. A tap on a sub-department writes all three choices
 * into the shared MyApp.model and closes the screen with RESULT_OK, so the caller reads its result
 * from MyApp.model rather than from an Intent. Both server lists go through loadList, which is
 * told which one it is by isHosptiol and the JSON name key.
 */
package com.almelix.oldpractioner;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.almelix.adapter.SelectCity_Adapter;
import com.almelix.bean.ProvienceType;
import com.almelix.fengbase.HttpUtils;
import com.almelix.fengbase.exception.HttpException;
import com.almelix.fengbase.http.ResponseInfo;
import com.almelix.fengbase.http.callback.RequestCallBack;
import com.almelix.fengbase.http.client.HttpRequest;
import com.almelix.tools.AppManager;
import com.almelix.tools.MyTools;
import com.almelix.url.MyApp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择医院, 科室和二级科室
 */
public class Registe_SelectHosptiol extends BaseActivity implements View.OnClickListener {

	private ListView hosptiol_lv, keshi_lv, xkeshi_lv;
	private ImageView selecthosptiol_back;
	private List<ProvienceType> hosptiol;
	/**
	 * Created once and filled in place, so the adapter built on each list keeps pointing at the
	 * same instance.
	 */
	private List<ProvienceType> keshi = new ArrayList<ProvienceType>();
	private List<ProvienceType> xkeshi = new ArrayList<ProvienceType>();
	private SelectCity_Adapter hosptiolAdapter, keshiAdapter, xkeshiAdapter;
	/**
	 * Current selections, null until the matching list is tapped; xkeshiListener reads both.
	 */
	private ProvienceType selectHosptiol, selectKeshi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registeselecthosptiol);
		AppManager.getAppManager().addActivity(this);
		initView();
		initData();
	}

	private void initView() {
		hosptiol_lv = (ListView) findViewById(R.id.hosptiol_lv);
		keshi_lv = (ListView) findViewById(R.id.keshi_lv);
		xkeshi_lv = (ListView) findViewById(R.id.xkeshi_lv);
		selecthosptiol_back = (ImageView) findViewById(R.id.selecthosptiol_back);
		selecthosptiol_back.setOnClickListener(this);
		hosptiol_lv.setOnItemClickListener(new hosptiolListener());
		keshi_lv.setOnItemClickListener(new keshiListener());
		xkeshi_lv.setOnItemClickListener(new xkeshiListener());
		// Ids start at 1 because getkeshi is 1-based: i = 1 gives the first name in MyTools.KESHI
		// and Id "1", and i = 14 the last.
		for (int i = 1; i <= 14; i++) {
			ProvienceType bean = new ProvienceType();
			bean.Id = i + "";
			bean.name = MyTools.getkeshi(i);
			keshi.add(bean);
		}
		keshiAdapter = new SelectCity_Adapter(keshi, this);
		keshi_lv.setAdapter(keshiAdapter);
	}

	private void initData() {
		// Without a network nothing is requested, so the hospital list stays empty and hosptiol
		// stays null.
		if (!MyTools.checkNetWorkStatus(this)) {
			Toast.makeText(this, "请检查网络", Toast.LENGTH_SHORT).show();
		} else {
			// The dialog is closed in both the success and the failure callback of loadList.
			showDialog(this, "");
			// CtiyID is the city chosen earlier in Registe_SelectProvience.
			String myUrl = MyApp.URL_Hosptiol + "&CityID=" + MyApp.model.CtiyID;
			loadList(myUrl, "Hosname", true);
		}
	}

	/**
	 * 医院列表 (isHosptiol) 或者一个科室的二级科室列表
	 */
	private void loadList(String url, final String key, final boolean isHosptiol) {
		// A new HttpUtils per request; the callback runs later and updates whichever list
		// isHosptiol names.
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							JSONArray array = json.getJSONArray("Results");
							List<ProvienceType> list = new ArrayList<ProvienceType>();
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = array.getJSONObject(i);
								ProvienceType bean = new ProvienceType();
								// key is the name field of each row: "Hosname" for hospitals and
								// "Xname" for sub-departments; the id is always read from "Id".
								bean.name = obj.getString(key);
								bean.Id = obj.getString("Id");
								list.add(bean);
							}
							// Hospitals get a fresh list and adapter on each load, while
							// sub-departments reuse the xkeshi instance below.
							if (isHosptiol) {
								hosptiol = list;
								hosptiolAdapter = new SelectCity_Adapter(hosptiol,
										Registe_SelectHosptiol.this);
								hosptiol_lv.setAdapter(hosptiolAdapter);
							} else {
								// Clear and addAll rather than reassigning, because xkeshiAdapter
								// holds this list and notifyDataSetChanged only redraws what it
								// holds.
								xkeshi.clear();
								xkeshi.addAll(list);
								if (xkeshiAdapter == null) {
									xkeshiAdapter = new SelectCity_Adapter(xkeshi,
											Registe_SelectHosptiol.this);
									xkeshi_lv.setAdapter(xkeshiAdapter);
								} else {
									xkeshiAdapter.notifyDataSetChanged();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Outside the try, so the dialog is also closed when the JSON fails to
						// parse and the lists are left as they were.
						closeDialog();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(Registe_SelectHosptiol.this,
								"连接服务器失败!请稍后再试", Toast.LENGTH_SHORT).show();
						closeDialog();
					}
				}, "YOUR_APP_KEY");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.selecthosptiol_back:
			finish();
			break;
		default:
			break;
		}
	}

	private class hosptiolListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Rows exist only after hosptiol has been set by loadList, so hosptiol is non-null
			// here.
			selectHosptiol = hosptiol.get(position);
			hosptiolAdapter.setSelectedPosition(position);
			// Invalidates the rows so the adapter redraws the highlight at the new selected
			// position.
			hosptiolAdapter.notifyDataSetInvalidated();
		}
	}

	// 选中科室, 加载它的二级科室
	private class keshiListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			selectKeshi = keshi.get(position);
			keshiAdapter.setSelectedPosition(position);
			keshiAdapter.notifyDataSetInvalidated();
			showDialog(Registe_SelectHosptiol.this, "");
			// The department id (1..14) goes into the KeShiId parameter; the response replaces the
			// sub-department column.
			loadList(MyApp.URL_KeShi + "&KeShiId=" + selectKeshi.Id, "Xname", false);
		}
	}

	// 选中二级科室, 返回
	private class xkeshiListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Only the hospital is checked. selectKeshi is always set here, because xkeshi is
			// filled only through keshiListener, which sets selectKeshi before it requests.
			if (selectHosptiol == null) {
				Toast.makeText(Registe_SelectHosptiol.this, "请选择医院",
						Toast.LENGTH_SHORT).show();
				return;
			}
			ProvienceType type = xkeshi.get(position);
			MyApp.model.Hosname = selectHosptiol.name;
			MyApp.model.HosId = selectHosptiol.Id;
			MyApp.model.Dname = selectKeshi.name;
			MyApp.model.DKeShiId = selectKeshi.Id;
			MyApp.model.Xname = type.name;
			MyApp.model.XKeShiId = type.Id;
			// Cleared each time a new hospital and department are stored.
			MyApp.model.MenZname = "";
			MyApp.model.clinicID = "";
			setResult(RESULT_OK);
			finish();
		}
	}
}
