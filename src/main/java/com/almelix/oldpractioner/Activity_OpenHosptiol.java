/*
 * Asks the server to create a hospital or clinic, with a typed name, in the doctor's current city.
 * initData reads the "type" extra, which picks the title and hint and is sent back unchanged in
 * the request. onClick checks the name and the network, then open sends one GET. The screen closes
 * only when the server reports success, and the server's "Results" message is shown for every
 * parsed reply.
 */
package com.almelix.oldpractioner;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.almelix.fengbase.HttpUtils;
import com.almelix.fengbase.exception.HttpException;
import com.almelix.fengbase.http.ResponseInfo;
import com.almelix.fengbase.http.callback.RequestCallBack;
import com.almelix.fengbase.http.client.HttpRequest;
import com.almelix.tools.AppManager;
import com.almelix.tools.MyTools;
import com.almelix.url.MyApp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开通医院或诊所 ("type": "hosptiol" / "clinic"), 开在医生所选的城市
 */
public class Activity_OpenHosptiol extends BaseActivity implements View.OnClickListener {

	private ImageView openhosptiol_back;
	private TextView openhosptiol_title;
	private TextView openhosptiol_city_tv;
	private EditText openhosptiol_name_et;
	private Button openhosptiol_bt;
	/**
	 * Anything other than "clinic" gets the hospital labels, but the value is still sent as is.
	 */
	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_openhosptiol);
		AppManager.getAppManager().addActivity(this);
		initView();
		initData();
	}

	private void initView() {
		openhosptiol_back = (ImageView) findViewById(R.id.openhosptiol_back);
		openhosptiol_title = (TextView) findViewById(R.id.openhosptiol_title);
		openhosptiol_city_tv = (TextView) findViewById(R.id.openhosptiol_city_tv);
		openhosptiol_name_et = (EditText) findViewById(R.id.openhosptiol_name_et);
		openhosptiol_bt = (Button) findViewById(R.id.openhosptiol_bt);
		openhosptiol_back.setOnClickListener(this);
		openhosptiol_bt.setOnClickListener(this);
	}

	private void initData() {
		type = getIntent().getStringExtra("type");
		// The caller must supply "type": a missing extra is null, and this call would then throw.
		if (type.equals("clinic")) {
			openhosptiol_title.setText("开通诊所");
			openhosptiol_name_et.setHint("请输入诊所名称");
		} else {
			openhosptiol_title.setText("开通医院");
			openhosptiol_name_et.setHint("请输入医院名称");
		}
		// The city shown here comes from the same model as the CityID sent in the request.
		openhosptiol_city_tv.setText(MyApp.model.ProName + "/" + MyApp.model.CityName);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.openhosptiol_back:
			finish();
			break;
		case R.id.openhosptiol_bt:
			// Trimmed, so a name of only spaces is rejected as empty.
			String name = openhosptiol_name_et.getText().toString().trim();
			if (name.equals("")) {
				Toast.makeText(this, "名称不能为空", Toast.LENGTH_SHORT).show();
			} else if (!MyTools.checkNetWorkStatus(this)) {
				Toast.makeText(this, "请检查网络", Toast.LENGTH_SHORT).show();
			} else {
				showDialog(this, "");
				// Uri.encode percent-encodes the name so spaces, Chinese text or "&" cannot split
				// the query.
				String url = MyApp.URL_OpenHosptiol + "&type=" + type + "&name="
						+ Uri.encode(name) + "&CityID=" + MyApp.model.CtiyID;
				open(url);
			}
			break;
		default:
			break;
		}
	}

	private void open(String url) {
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							Toast.makeText(Activity_OpenHosptiol.this,
									json.getString("Results"), Toast.LENGTH_SHORT).show();
							// "Status" is read as a JSON boolean here; on false the screen stays
							// open so another name can be tried.
							if (json.getBoolean("Status")) {
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Runs even when parsing fails, so the dialog always closes.
						closeDialog();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(Activity_OpenHosptiol.this,
								"连接服务器失败!请稍后再试", Toast.LENGTH_SHORT).show();
						closeDialog();
					}
				}, "YOUR_APP_KEY");
	}
}
