/*
 * Form that creates a case record under a department. The caller passes the department id as the
 * String extra "id". onClick checks the title, the content and the network in that order, and
 * addyian sends them in one GET. When the server answers "Status" "true", the screen sets
 * RESULT_OK and finishes so the caller can reload; any other answer leaves the form filled for
 * another try.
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
 * 描述：新建医案，"id" 为科室id（String）；保存成功后返回 RESULT_OK，列表页重新加载
 */
public class Activity_XingJianYiAn extends BaseActivity implements View.OnClickListener {
	private ImageView xingjianyian_back;// 返回
	private EditText xingjianyian_title;// 标题
	private EditText xingjianyian_content;// 内容
	private Button xingjianyian_bt;// 保存
	private String id;// 科室id

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xingjianyian);
		AppManager.getAppManager().addActivity(this);// 添加当前Activity到栈
		initView();
		// Read once here and used only when the save button builds the URL.
		id = getIntent().getStringExtra("id");
	}

	private void initView() {
		xingjianyian_back = (ImageView) findViewById(R.id.xingjianyian_back);
		xingjianyian_title = (EditText) findViewById(R.id.xingjianyian_title);
		xingjianyian_content = (EditText) findViewById(R.id.xingjianyian_content);
		xingjianyian_bt = (Button) findViewById(R.id.xingjianyian_bt);
		xingjianyian_back.setOnClickListener(this);
		xingjianyian_bt.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.xingjianyian_back:
			finish();
			break;
		case R.id.xingjianyian_bt:
			String title = xingjianyian_title.getText().toString().trim();
			String content = xingjianyian_content.getText().toString().trim();
			// The order of the checks decides which toast appears: an empty title is reported
			// before empty content, and both before a missing network.
			if (title.equals("")) {
				Toast.makeText(this, "请输入标题", Toast.LENGTH_SHORT).show();
			} else if (content.equals("")) {
				Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
			} else if (!MyTools.checkNetWorkStatus(this)) {
				Toast.makeText(this, "请检查网络", Toast.LENGTH_SHORT).show();
			} else {
				showDialog(this, "");
				// Title and content are percent-encoded so spaces, line breaks or "&" typed in the
				// form cannot break the query.
				String url = MyApp.URL_AddCase + "&DoctorID=" + MyApp.model.DoctorID
						+ "&keshiID=" + id + "&title=" + Uri.encode(title)
						+ "&content=" + Uri.encode(content);
				addyian(url);
			}
			break;
		}
	}

	private void addyian(String url) {
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject object = new JSONObject(responseInfo.result);
					Toast.makeText(Activity_XingJianYiAn.this, object.getString("Results"), 500).show();
					// The server's "Results" message is shown whether or not the save succeeded.
					if (object.getString("Status").equals("true")) {
						setResult(RESULT_OK);
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs on every success path, including after finish, so the dialog is always
				// dismissed.
				closeDialog();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(Activity_XingJianYiAn.this, "连接服务器失败!请稍后再试", 500).show();
				closeDialog();
			}
		}, "YOUR_APP_KEY");
	}
}
