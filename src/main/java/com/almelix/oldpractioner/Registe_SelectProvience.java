/*
 * Two-column picker for province and city. One request loads all provinces, each carrying its own
 * citys list. Tapping a province copies that list into the city column with no further request.
 * Tapping a city writes the province and city into MyApp.model and returns RESULT_OK. The city id
 * stored there becomes the CityID used by the hospital picker.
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
import com.almelix.fengbase.util.JsonUtil;
import com.almelix.tools.AppManager;
import com.almelix.tools.MyTools;
import com.almelix.url.MyApp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择省市
 */
public class Registe_SelectProvience extends BaseActivity implements View.OnClickListener {

	private ListView provience_lv, city_lv;
	private ImageView selectprovience_back;
	private List<ProvienceType> provience;
	/**
	 * Single instance bound to cityAdapter; it is refilled in place on every province tap.
	 */
	private List<ProvienceType> city = new ArrayList<ProvienceType>();
	private SelectCity_Adapter provienceAdapter, cityAdapter;
	private ProvienceType selectProvience;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registeselectprovience);
		AppManager.getAppManager().addActivity(this);
		initView();
		initData();
	}

	private void initView() {
		provience_lv = (ListView) findViewById(R.id.provience_lv);
		city_lv = (ListView) findViewById(R.id.city_lv);
		selectprovience_back = (ImageView) findViewById(R.id.selectprovience_back);
		selectprovience_back.setOnClickListener(this);
		provience_lv.setOnItemClickListener(new provienceListener());
		city_lv.setOnItemClickListener(new cityListener());
	}

	private void initData() {
		if (!MyTools.checkNetWorkStatus(this)) {
			Toast.makeText(this, "请检查网络", Toast.LENGTH_SHORT).show();
		} else {
			showDialog(this, "");
			loadProvience(MyApp.URL_Provience);
		}
	}

	private void loadProvience(String url) {
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							// "Results" is read as a raw string and deserialized by JsonUtil
							// straight into ProvienceType objects, including their nested citys.
							provience = JsonUtil.deserializeList(
									json.getString("Results"), ProvienceType.class);
							provienceAdapter = new SelectCity_Adapter(provience,
									Registe_SelectProvience.this);
							provience_lv.setAdapter(provienceAdapter);
						} catch (JSONException e) {
							// On a parse failure provience stays null and the province column
							// stays empty; the dialog is still closed below.
							e.printStackTrace();
						}
						closeDialog();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(Registe_SelectProvience.this,
								"连接服务器失败!请稍后再试", Toast.LENGTH_SHORT).show();
						closeDialog();
					}
				}, "YOUR_APP_KEY");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.selectprovience_back:
			finish();
			break;
		default:
			break;
		}
	}

	// 选中省份, 显示它的城市
	private class provienceListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			selectProvience = provience.get(position);
			provienceAdapter.setSelectedPosition(position);
			provienceAdapter.notifyDataSetInvalidated();
			// Clear first so the previous province's cities do not remain; a province with null
			// citys leaves the column empty.
			city.clear();
			if (selectProvience.citys != null) {
				city.addAll(selectProvience.citys);
			}
			// The adapter is created on the first province tap and then reused with
			// notifyDataSetChanged.
			if (cityAdapter == null) {
				cityAdapter = new SelectCity_Adapter(city, Registe_SelectProvience.this);
				city_lv.setAdapter(cityAdapter);
			} else {
				cityAdapter.notifyDataSetChanged();
			}
		}
	}

	// 选中城市, 返回
	private class cityListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// selectProvience is non-null here because the city list is only filled after a
			// province has been tapped.
			ProvienceType type = city.get(position);
			MyApp.model.ProID = selectProvience.Id;
			MyApp.model.ProName = selectProvience.name;
			MyApp.model.CtiyID = type.Id;
			MyApp.model.CityName = type.name;
			setResult(RESULT_OK);
			finish();
		}
	}
}
