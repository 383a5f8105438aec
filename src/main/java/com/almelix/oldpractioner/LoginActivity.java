/*
 * Login screen that checks the typed name and password, sends them to the login URL and routes by
 * the result. initData prefills both fields from the "data" store that LogActivity also reads. On
 * a true Status with a complete profile (non-empty name and ProID), the credentials are saved,
 * MyApp.model is set and the home tabs open; an incomplete profile opens the profile-completion
 * page instead. A progress dialog is shown before the request, and every callback path closes it.
 */
package com.almelix.oldpractioner;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.almelix.bean.loginModel;
import com.almelix.fengbase.HttpUtils;
import com.almelix.fengbase.exception.HttpException;
import com.almelix.fengbase.http.ResponseInfo;
import com.almelix.fengbase.http.callback.RequestCallBack;
import com.almelix.fengbase.http.client.HttpRequest;
import com.almelix.fengbase.util.JsonUtil;
import com.almelix.tools.AppManager;
import com.almelix.tools.MyTools;
import com.almelix.tools.ShrefUtil;
import com.almelix.url.MyApp;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login page
 *
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	
	// variable
	private ShrefUtil  mShrefUtil;
	private Button loading_bt;
	private TextView loading_newusername_tv;
	private TextView forgect_password_tv;
	private EditText loading_username_et;
	private EditText loading_password_et;
	private String username;
	private String password;
	/**
	 * Response profiles; only the first is used, as MyApp.model.
	 */
	private List<loginModel> prolist;// Reception Object

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading);
		AppManager.getAppManager().addActivity(this);
		mShrefUtil = new ShrefUtil(this, "data");
		initView();
		initData();
	}

	/**
	 * Initialize interface
	 */
	private void initView() {

		loading_username_et = (EditText) findViewById(R.id.loading_username_et);
		loading_password_et = (EditText) findViewById(R.id.loading_password_et);
		loading_bt = (Button) findViewById(R.id.loading_bt);
		loading_newusername_tv = (TextView) findViewById(R.id.loading_newusername_tv);
		forgect_password_tv = (TextView) findViewById(R.id.forgect_password_tv);
		loading_bt.setOnClickListener(this);
		loading_newusername_tv.setOnClickListener(this);
		forgect_password_tv.setOnClickListener(this);
		
	
	
	}

	
	

	
	/**
	 * Initialize data
	 */
	private void initData() {		
		String user_name=mShrefUtil.readString("user_name");
		// This local hides the password field; the fields themselves are set only on a login
		// click.
		String  password= mShrefUtil.readString("user_psd");
			loading_username_et.setText(user_name);
			loading_password_et.setText(password);
		
		
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.loading_newusername_tv:// Register Click

			startActivity(new Intent(this, RegisteActivity.class));
			break;
		case R.id.forgect_password_tv:// Forgot password click
			startActivity(new Intent(this, Activity_ForgetPsd.class));
			break;

		case R.id.loading_bt:// Login button click
		
			username = loading_username_et.getText().toString().trim();
			password = loading_password_et.getText().toString().trim();

			// Values are trimmed first, so input made only of spaces counts as empty.
			if (username.equals("") || username == null) {
				Toast.makeText(this, "用户名不能为空", Toast.LENGTH_SHORT).show();
			} else if (password.equals("") || password == null) {
				Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
			} else {
				
				// Loading process
				if (MyTools.checkNetWorkStatus(this)) {		
					// Shown only when the request is actually sent; each callback path below calls
					// closeDialog.
					showDialog(this, "");	
					// Same URL shape as in LogActivity: the base login URL plus the encoded name
					// and password.
					final String url = MyApp.URl_Loging + "&name=" + encodeParam(username) + "&password="
							+ encodeParam(password);
					doLoging(url, username, password);
					
				} else {
					Toast.makeText(this, "请检查网络", Toast.LENGTH_SHORT).show();
					
				}
			}
			break;
		default:
			break;
		}

	}

	

	private static String encodeParam(String value) {
		try {
			// Example: "a b&c" is sent as "a+b%26c"; a null value becomes the text "null".
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 
	 * @Note Log in processing
	 * @param url
	 * @param username 
	 * @param password 
	 */
	private void doLoging(String url, final String username, final String password) {

		HttpUtils httpUtil = new HttpUtils();
		httpUtil.send(HttpRequest.HttpMethod.POST, url
				+ "&notimes="+new Date().getTime(), new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jobj = new JSONObject(responseInfo.result);

					// Results field returned by the server

					String results = jobj.getString("Results");

					if (jobj.getString("Status").equals("true")) {

						if (results != null) {
							prolist = JsonUtil.deserializeList(results,
									loginModel.class);
						}
						MyApp.model = prolist.get(0);      
						// The credentials are stored only when the profile is complete; otherwise
						// the store keeps its earlier values.
						if (!MyApp.model.name.equals("") && !MyApp.model.ProID.equals("")) {
							
							mShrefUtil.write("user_name", username);
							mShrefUtil.write("user_psd", password);
							Toast.makeText(LoginActivity.this, "登录成功",
									Toast.LENGTH_SHORT).show();

							startActivity(new Intent(LoginActivity.this,
									TabHostActivity.class));
							// Finishing removes the login page from the back stack; the
							// incomplete-profile branch keeps it.
							finish();

						} else  {
							// Incomplete profile, go to the register page
							Toast.makeText(LoginActivity.this, "请完善信息",
									Toast.LENGTH_SHORT).show();
							startActivity(new Intent(LoginActivity.this,
									Register_DactorData_Activity.class));

						}

					} else {
						closeDialog();
						// On a false Status, the server's Results text is shown as the message.
						Toast.makeText(LoginActivity.this, results,
								Toast.LENGTH_SHORT).show();
					
						

					}	

				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(LoginActivity.this, "连接服务器失败!请稍后再试",
							Toast.LENGTH_LONG).show();
				}

				// Runs after every path of onSuccess, so a parsing failure still closes the
				// dialog.
				closeDialog();

			}

			@Override
			public void onFailure(HttpException error, String msg) {

				// Any network error shows the same text as a parse failure.
				Toast.makeText(LoginActivity.this.getApplicationContext(), "连接服务器失败!请稍后再试",
						Toast.LENGTH_LONG).show();
				closeDialog();
				

			}
		}, "YOUR_APP_KEY");

	}



	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back calls AppManager.AppExit with this activity, then still passes the key to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AppManager.getAppManager().AppExit(this);
		}
		return super.onKeyDown(keyCode, event);
	}

}
