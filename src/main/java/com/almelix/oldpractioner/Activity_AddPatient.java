/*
 * Lets a doctor add a medical record for one patient. The patient id and name come from the
 * intent. On save, the title and content are checked as non-empty and the network is checked. The
 * record is then sent as a GET request. The server's Results text is toasted whatever the outcome,
 * and the screen closes only when Status is "true".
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
 * 添加病历资料: 医生为患者录入一条病历 (类型 医生录入)
 */
public class Activity_AddPatient extends BaseActivity implements View.OnClickListener {
	private ImageView addpatient_back;
	private TextView addpatient_name;
	private EditText addpatient_title;
	private EditText addpatient_content;
	private Button addpatient_save;
	/**
	 * Uid goes into the request URL; patientName is only shown.
	 */
	private String Uid, patientName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addpatient);
		// Registers with AppManager when created.
		AppManager.getAppManager().addActivity(this);
		initView();
		initData();
	}

	private void initView() {
		addpatient_back = (ImageView) findViewById(R.id.addpatient_back);
		addpatient_name = (TextView) findViewById(R.id.addpatient_name);
		addpatient_title = (EditText) findViewById(R.id.addpatient_title);
		addpatient_content = (EditText) findViewById(R.id.addpatient_content);
		addpatient_save = (Button) findViewById(R.id.addpatient_save);
		addpatient_back.setOnClickListener(this);
		addpatient_save.setOnClickListener(this);
	}

	private void initData() {
		// A missing "Uid" extra leaves Uid null, which then appears as "null" in the URL.
		Uid = getIntent().getStringExtra("Uid");
		patientName = getIntent().getStringExtra("patientName");
		addpatient_name.setText("患者: " + patientName);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addpatient_back:
			finish();
			break;
		case R.id.addpatient_save:
			// Trimmed, so input of only spaces counts as empty.
			String title = addpatient_title.getText().toString().trim();
			String content = addpatient_content.getText().toString().trim();
			// Checks run in order: title, content, then network. Only the first failure is toasted
			// and nothing is sent.
			if (title.equals("")) {
				Toast.makeText(this, "请输入标题", Toast.LENGTH_SHORT).show();
			} else if (content.equals("")) {
				Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
			} else if (!MyTools.checkNetWorkStatus(this)) {
				Toast.makeText(this, "请检查网络", Toast.LENGTH_SHORT).show();
			} else {
				// Title and content are percent-encoded because they are free text and may hold
				// '&' or Chinese. Uid and DoctorID are appended as is.
				String url = MyApp.URL_AddRecord + "&Uid=" + Uid + "&DoctorID=" + MyApp.model.DoctorID
						+ "&title=" + Uri.encode(title) + "&content=" + Uri.encode(content);
				showDialog(this, "");
				addRecord(url);
			}
			break;
		}
	}

	private void addRecord(String url) {
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					// Toasted before Status is checked, so the server's message shows on success
					// and failure alike.
					Toast.makeText(Activity_AddPatient.this, json.getString("Results"), Toast.LENGTH_SHORT).show();
					if (json.getString("Status").equals("true")) {
						// finish does not stop this method, so closeDialog below still runs.
						finish();
					}
				} catch (JSONException e) {
					// A malformed response is only logged and the screen stays open.
					e.printStackTrace();
				}
				closeDialog();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(Activity_AddPatient.this, "连接服务器失败!请稍后再试", Toast.LENGTH_SHORT).show();
				closeDialog();
			}
		}, "YOUR_APP_KEY");
	}
}
