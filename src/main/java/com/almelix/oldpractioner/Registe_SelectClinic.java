/*
 * Lets the user pick a clinic and a department during registration and writes the choice into the
 * shared MyApp.model. Clinics are loaded from the server for the city ID in MyApp.model.
 * Departments come from the fixed items array. Both lists are shown with SelectCity_Adapter.
 * Tapping a clinic only records and highlights it. Tapping a department completes the choice,
 * returns RESULT_OK and closes the screen.
 */
package com.almelix.oldpractioner;

import android.os.Bundle;
import android.util.Log;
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

public class Registe_SelectClinic extends BaseActivity implements View.OnClickListener {

	private ListView selectclinic_lv, seleckeshi_lv;
	private ImageView selectclinic_back;
	private List<ProvienceType> clinic;
	private List<ProvienceType> keshi;
	private SelectCity_Adapter clinicAdapter, keshiAdapter;
	/**
	 * Fixed department names. getList gives each one an Id equal to its 1-based position.
	 */
	private String[] items = { "内科", "外科", "妇产科", "儿科", "骨科", "肿瘤科", "口腔科",
			"五官科", "皮肤科", "针灸推拿科", "名老中医科", "康复科", "男科", "特色科室" };
	/**
	 * Becomes true once any clinic row is tapped. While it is false, a department tap uses the
	 * first clinic as the default.
	 */
	private boolean isClickMengzhen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registeselectclinic);
		AppManager.getAppManager().addActivity(this);
		initView();
		initData();
	}

	private void initView() {
		selectclinic_lv = (ListView) findViewById(R.id.selectclinic_lv);
		seleckeshi_lv = (ListView) findViewById(R.id.seleckeshi_lv);
		selectclinic_back = (ImageView) findViewById(R.id.selectclinic_back);
		selectclinic_back.setOnClickListener(this);
		selectclinic_lv.setOnItemClickListener(new clinicListener());
		seleckeshi_lv.setOnItemClickListener(new keshiListener());
	}

	private void initData() {
		// Without a network no request is made, so neither list gets an adapter.
		if (!MyTools.checkNetWorkStatus(Registe_SelectClinic.this)) {
			Toast.makeText(Registe_SelectClinic.this, "请检查网络", Toast.LENGTH_SHORT)
					.show();
		} else {
			showDialog(this, "");
			// The clinic query is filtered by the CtiyID field of the shared model, so that model
			// must already be set.
			String myUrl = MyApp.URL_MenZhenName + "&CityID="
					+ MyApp.model.CtiyID;
			loadClinicList(myUrl);
		}
	}

	private void loadClinicList(String url) {
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject json = new JSONObject(
									responseInfo.result);
							JSONArray array = json
									.getJSONArray("Results");
							// The department list is built only here, after a successful clinic
							// response, so both lists appear together.
							jsonUtil(array);
							getList(items);
							if (clinic != null && !clinic.isEmpty()) {
								if (clinicAdapter == null) {
									clinicAdapter = new SelectCity_Adapter(
											clinic, Registe_SelectClinic.this);
									selectclinic_lv.setAdapter(clinicAdapter);
								} else {
									clinicAdapter.notifyDataSetChanged();
								}
							}
							if (keshi != null && !keshi.isEmpty()) {
								if (keshiAdapter == null) {
									keshiAdapter = new SelectCity_Adapter(
											keshi, Registe_SelectClinic.this);
									seleckeshi_lv.setAdapter(keshiAdapter);
								} else {
									keshiAdapter.notifyDataSetChanged();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						closeDialog();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(Registe_SelectClinic.this,
								"连接服务器失败!请稍后再试", Toast.LENGTH_SHORT).show();
						closeDialog();
					}
				}, "YOUR_APP_KEY");
	}

	/**
	 * An entry missing MenZname or Id is skipped with a stack trace, so the list can be shorter
	 * than the array.
	 */
	private void jsonUtil(JSONArray array) {
		clinic = new ArrayList<ProvienceType>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj;
			try {
				obj = array.getJSONObject(i);
				String name = obj.getString("MenZname");
				String pId = obj.getString("Id");
				ProvienceType bean = new ProvienceType();
				bean.name = name;
				bean.Id = pId;
				clinic.add(bean);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void getList(String[] items) {
		keshi = new ArrayList<ProvienceType>();
		for (int i = 0; i < items.length; i++) {
			ProvienceType bean = new ProvienceType();
			// For example, 内科 at index 0 gets Id "1" and 特色科室 at index 13 gets "14".
			bean.Id = (i + 1) + "";
			bean.name = items[i];
			keshi.add(bean);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.selectclinic_back:
			finish();
			break;
		default:
			break;
		}
	}

	private class clinicListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			isClickMengzhen = true;
			ProvienceType type = clinic.get(position);
			MyApp.model.MenZname = type.name;
			MyApp.model.clinicID = type.Id;
			// Marks the tapped row as selected and redraws the list so only it is highlighted.
			clinicAdapter.setSelectedPosition(position);
			clinicAdapter.notifyDataSetInvalidated();
		}
	}

	private class keshiListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// If no clinic was tapped, the first loaded clinic is written to the model. With no
			// clinics loaded, the tap is refused with a toast.
			if (!isClickMengzhen) {
				if (clinic.isEmpty()) {
					Toast.makeText(Registe_SelectClinic.this, "请选择诊所",
							Toast.LENGTH_SHORT).show();
					return;
				}
				ProvienceType type0 = clinic.get(0);
				MyApp.model.MenZname = type0.name;
				MyApp.model.clinicID = type0.Id;
			}
			ProvienceType type = keshi.get(position);
			MyApp.model.DKeShiId = type.Id;
			MyApp.model.Dname = type.name;
			Log.i("data", type.Id);
			// Hosname, HosId, XKeShiId and Xname are reset to empty strings, so no values from an
			// earlier choice stay alongside the new clinic and department.
			MyApp.model.Hosname = "";
			MyApp.model.HosId = "";
			MyApp.model.XKeShiId = "";
			MyApp.model.Xname = "";
			// Signals the caller that MyApp.model now holds a clinic and a department.
			setResult(RESULT_OK);
			finish();
		}
	}
}
