/*
 * Sets a new password for the account identified by the "phoneNum" extra. On submit, the two
 * entries are checked as non-empty and equal and the network is checked. A POST is then sent.
 * HttpUtils moves the query part of the URL into a form body, so tel and password travel in the
 * body and not in the URL. The server's Results text is toasted, and the screen closes when Status
 * is true.
 */
package com.almelix.oldpractioner;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
 * 设置新密码 ("phoneNum": 医生的手机号)
 */
public class Activity_AlertPsd extends BaseActivity implements View.OnClickListener {

	private ImageView alertpsd_back;
	private EditText newpsd_et;
	private EditText againpsd_et;
	private Button alertpsd_bt;
	private String phoneNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alertpsd);
		AppManager.getAppManager().addActivity(this);
		// Read once; it is sent as the tel value without encoding.
		phoneNum = getIntent().getStringExtra("phoneNum");
		initView();
	}

	private void initView() {
		alertpsd_back = (ImageView) findViewById(R.id.alertpsd_back);
		newpsd_et = (EditText) findViewById(R.id.newpsd_et);
		againpsd_et = (EditText) findViewById(R.id.againpsd_et);
		alertpsd_bt = (Button) findViewById(R.id.alertpsd_bt);
		alertpsd_back.setOnClickListener(this);
		alertpsd_bt.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.alertpsd_back:
			finish();
			break;
		case R.id.alertpsd_bt:
			String password = newpsd_et.getText().toString().trim();
			String again = againpsd_et.getText().toString().trim();
			// Only the first entry is checked for empty. If it is filled, a mismatch with the
			// second is caught next.
			if (password.equals("")) {
				Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
			} else if (!password.equals(again)) {
				Toast.makeText(this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
			} else if (!MyTools.checkNetWorkStatus(this)) {
				Toast.makeText(this, "请检查网络", Toast.LENGTH_SHORT).show();
			} else {
				// Shown before the URL is built; alterPsd's callbacks close it.
				showDialog(this, "");
				// The password is percent-encoded so characters such as '&' or '=' do not split
				// the form body.
				String url = MyApp.URL_AlterPsd + "&tel=" + phoneNum + "&password="
						+ Uri.encode(password);
				alterPsd(url);
			}
			break;
		default:
			break;
		}
	}

	private void alterPsd(String url) {
		HttpUtils httpUtils = new HttpUtils();
		// POST, so HttpUtils sends everything after '?' as the form-encoded body.
		httpUtils.send(HttpRequest.HttpMethod.POST, url,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							Toast.makeText(Activity_AlertPsd.this,
									json.getString("Results"), Toast.LENGTH_SHORT).show();
							// Status is read as a boolean. If it is missing or cannot be read so,
							// the exception is caught, the screen stays open and the dialog still
							// closes.
							if (json.getBoolean("Status")) {
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Outside the try, so the dialog closes even when parsing fails.
						closeDialog();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(Activity_AlertPsd.this,
								"连接服务器失败!请稍后再试", Toast.LENGTH_SHORT).show();
						closeDialog();
					}
				}, "YOUR_APP_KEY");
	}
}
