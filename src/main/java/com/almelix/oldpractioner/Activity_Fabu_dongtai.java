/*
 * Posts a text update for the signed-in doctor. The button checks for non-empty text and a
 * network, builds a GET URL with the doctor ID and the URL-encoded text, shows a progress dialog
 * and sends it. Any reply that parses and has a Results string is shown as a toast and closes the
 * screen; a parse error or a network failure shows an error toast and keeps the screen open.
 * onResume and onPause report the screen to MobclickAgent.
 */
package com.almelix.oldpractioner;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.almelix.fengbase.HttpUtils;
import com.almelix.fengbase.exception.HttpException;
import com.almelix.fengbase.http.ResponseInfo;
import com.almelix.fengbase.http.callback.RequestCallBack;
import com.almelix.fengbase.http.client.HttpRequest;
import com.almelix.tools.AppManager;
import com.almelix.tools.MyTools;
import com.almelix.url.MyApp;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Fabu_dongtai extends BaseActivity {

	private String myUrl;
	private EditText fabu_et;
	private Button fabu_bt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fabu_dongtai);
		AppManager.getAppManager().addActivity(this);
		initView();
	}

	private void initView() {
		fabu_et = (EditText) findViewById(R.id.fabu_et);
		fabu_bt = (Button) findViewById(R.id.fabu_bt);
		fabu_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = fabu_et.getText().toString().trim();
				if (content.equals("")) {
					Toast.makeText(Activity_Fabu_dongtai.this, "亲！ 请输入文字",
							Toast.LENGTH_SHORT).show();
				} else if (!MyTools.checkNetWorkStatus(Activity_Fabu_dongtai.this)) {
					Toast.makeText(Activity_Fabu_dongtai.this, "请检查网络",
							Toast.LENGTH_SHORT).show();
				} else {
					// hyperlink is always sent empty; only the text is encoded, and DoctorID is
					// used as it is.
					myUrl = MyApp.URL_ADDdy + "&Fid=" + MyApp.model.DoctorID
							+ "&content=" + MyTools.encode(content) + "&hyperlink=";
					System.out.println("------myUrl-" + myUrl);
					showDialog(Activity_Fabu_dongtai.this, "");
					sendInfoTo(myUrl);
				}

			}
		});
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
	 * Click handler for the back view; any other id is ignored.
	 */
	public void doclick(View view) {
		switch (view.getId()) {
		case R.id.fabu_back:
			finish();
			break;
		}
	}

	private void sendInfoTo(String url) {
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// 解析Json
						try {
							JSONObject jsobj = new JSONObject(
									responseInfo.result);
							// Status is not read, so any reply with a Results string counts as
							// finished and its text is shown.
							String result = jsobj.getString("Results");
							Toast.makeText(Activity_Fabu_dongtai.this, result,
									Toast.LENGTH_SHORT).show();
							closeDialog();
							// Runs after closeDialog so the dialog is dismissed before the
							// activity goes away.
							finish();
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(Activity_Fabu_dongtai.this,
									"连接服务器失败!请稍后再试", Toast.LENGTH_SHORT).show();
							closeDialog();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(Activity_Fabu_dongtai.this,
								"连接服务器失败!请稍后再试", Toast.LENGTH_SHORT).show();
						closeDialog();
					}
				}, "Demo_098ace89cefdd");
	}
}
