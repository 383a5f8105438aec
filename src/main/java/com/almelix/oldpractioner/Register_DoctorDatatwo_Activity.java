/*
 * Second registration page: it takes a free-text description and, on Finish, sends every field
 * gathered in MyApp.model to MyApp.URL_adddoctor. A progress dialog is shown first. Both failure
 * callbacks and the end of onSuccess close it. When the response has Status true, MyApp.model is
 * replaced by the deserialized Results and the third page opens; otherwise a failure toast is
 * shown.
 */
package com.almelix.oldpractioner;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.almelix.bean.loginModel;
import com.almelix.fengbase.util.JsonUtil;
import com.almelix.tools.AppManager;
import com.almelix.tools.MyTools;
import com.almelix.url.HttpUtil;
import com.almelix.url.MyApp;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ShowToast")
public class Register_DoctorDatatwo_Activity extends BaseActivity implements View.OnClickListener {

	private ImageView doctordata_back;
	private Button finish;
	private EditText write_skill_et;
	/**
	 * Sex code sent to the server: 1 or 2, set in regist.
	 */
	private int num;
	/**
	 * Copy of MyApp.model taken at click time, later overwritten with the server's returned model.
	 */
	private loginModel model;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_doctordata);
		AppManager.getAppManager().addActivity(Register_DoctorDatatwo_Activity.this);
		initView();
	}

	private void initView() {
		doctordata_back = (ImageView) findViewById(R.id.doctordata_back);
		write_skill_et = (EditText) findViewById(R.id.write_skill_et);
		finish = (Button) findViewById(R.id.finish);
		doctordata_back.setOnClickListener(this);
		finish.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.finish:// 完成
			// Without a network only a toast is shown, and neither the dialog nor the request
			// starts.
			if (MyTools.checkNetWorkStatus(this)) {
				showDialog(Register_DoctorDatatwo_Activity.this, "");
				String content = write_skill_et.getText().toString().trim();
				// regist reads every parameter from this field, so it must be set before the call.
				model = MyApp.model;
				regist(MyApp.URL_adddoctor, content);
			}
			else {
				Toast.makeText(Register_DoctorDatatwo_Activity.this, "请检查网络", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.doctordata_back:
			finish();
		default:
			break;
		}
	}

	// 注册
	private void regist(String url, String content) {
		// Maps the sex text saved by the first page's dialog to a number: the first option becomes
		// 1, the second 2.
		if (model.Sex.equals("男")) {
			num = 1;
		}
		else if (model.Sex.equals("女")) {
			num = 2;
		}
		RequestParams params = new RequestParams();
		params.put("id", model.Id);
		params.put("ProID", model.ProID);
		params.put("CtiyID", model.CtiyID);
		params.put("name", model.name);
		params.put("NickName", model.NickName);
		// The numeric code is sent, not the sex text.
		params.put("Sex", num);
		params.put("HosId", model.HosId);
		params.put("clinicID", model.clinicID);
		params.put("DKeShiId", model.DKeShiId);
		params.put("XKeShiId", model.XKeShiId);
		params.put("illness", content);
		params.put("CarID", model.CarID);
		HttpUtil.get(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				Toast.makeText(Register_DoctorDatatwo_Activity.this, "完善资料失败", Toast.LENGTH_SHORT).show();
				closeDialog();
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Toast.makeText(Register_DoctorDatatwo_Activity.this, "完善资料失败", Toast.LENGTH_SHORT).show();
				closeDialog();
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// A missing Status key throws JSONException, which is caught below, and the
					// dialog still closes at the end.
					boolean status = response.getBoolean("Status");
					if (status) {
						String array = response.getString("Results");
						if (array != null) {
							model = JsonUtil.deserialize(array, loginModel.class);
						}
						// The third page reads DoctorID from MyApp.model, so the model must be
						// published before it starts.
						MyApp.model = model;
						Intent intent = new Intent(Register_DoctorDatatwo_Activity.this,
								Register_DoctorDataThree_Activity.class);
						startActivity(intent);
					}
					else {
						Toast.makeText(Register_DoctorDatatwo_Activity.this, "完善资料失败", Toast.LENGTH_SHORT).show();
					}
				}
				catch (JSONException e) {
					e.printStackTrace();
				}
				closeDialog();
			}
		});
	}
}
