/*
 * Runs the sign-up screen: the user enters a phone number, asks for an SMS code, types that code,
 * a password and an optional invite code (typed, or filled from a scan result), accepts the
 * service terms and registers. An accepted send click starts a 60-second countdown on the send
 * button. Once the server confirms, the returned code and phone number are stored in fields that
 * the register click compares against the input. timeDes starts a TimeThread with timeHandler,
 * which empties the stored code. A successful registration puts the parsed loginModel into
 * MyApp.model and opens Register_DactorData_Activity.
 */
package com.almelix.oldpractioner;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.almelix.tools.TimeThread;
import com.almelix.url.MyApp;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisteActivity extends BaseActivity implements View.OnClickListener {

	private CheckBox select_cb = null;
	private Button regist_bt, sendcode_bt;
	private TextView secret_tv;
	private loginModel model = null;
	private ImageView registe_back, erweima;
	private EditText tel_tv;
	private EditText inputcode_et;
	private EditText yaoqingma_et;
	private EditText inputpsd_et;
	private TimeCount timer, timer2;// 倒计时按钮时间
	private String phoneNum;
	/**
	 * SMS code returned by the server. It is empty until a send succeeds and is emptied again by
	 * timeHandler, so a register click with no stored code fails the comparison in onClick.
	 */
	private String code = "";
	private TimeThread timeThread;
	/**
	 * Set by any send click, even one whose number is rejected. The register click only reads it
	 * to decide whether to show a reminder.
	 */
	private boolean isClickSend = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registe);
		AppManager.getAppManager().addActivity(this);
		initView();
	}

	private void initView() {
		regist_bt = (Button) findViewById(R.id.regist_bt);
		secret_tv = (TextView) findViewById(R.id.secret_tv);
		sendcode_bt = (Button) findViewById(R.id.sendcode_bt);
		registe_back = (ImageView) findViewById(R.id.registe_back);
		erweima = (ImageView) findViewById(R.id.erweima);
		tel_tv = (EditText) findViewById(R.id.tel_tv);
		inputcode_et = (EditText) findViewById(R.id.inputcode_et);
		yaoqingma_et = (EditText) findViewById(R.id.yaoqingma_et);
		inputpsd_et = (EditText) findViewById(R.id.inputpsd_et);
		select_cb = (CheckBox) findViewById(R.id.select_cb);
		tel_tv.setInputType(InputType.TYPE_CLASS_PHONE);
		regist_bt.setOnClickListener(this);
		registe_back.setOnClickListener(this);
		sendcode_bt.setOnClickListener(this);
		erweima.setOnClickListener(this);
		secret_tv.setOnClickListener(this);
		// 短信验证码按钮倒计时
		timer = new TimeCount(60000, 1000);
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

	@Override
	protected void onDestroy() {
		// Cancels the countdown so onTick and onFinish no longer touch the button, and interrupts
		// the expiry thread if one was ever started.
		timer.cancel();
		if (timeThread != null) {
			timeThread.interrupt();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sendcode_bt:
			String tel = tel_tv.getText().toString().trim();
			boolean isPhone = MyTools.isMobileNO(tel);
			// Every send click sets this flag before the number is checked.
			isClickSend = true;
			if (isPhone) {
				// The button stays unclickable until the countdown finishes or the server reports
				// a refusal.
				sendcode_bt.setClickable(false);
				// The number is appended as typed, giving MyApp.URl_gettel followed by
				// "&tel=<number>&Type=1".
				String URl_gettel = MyApp.URl_gettel + "&tel=" + tel + "&Type=1";
				getTelCode(URl_gettel, tel);
				// The countdown starts at once, before any response arrives.
				timer.start();
			} else {
				Toast.makeText(RegisteActivity.this, "手机格式有误", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case R.id.registe_back:
			finish();
			break;
		case R.id.erweima:
			Intent intent = new Intent(RegisteActivity.this,
					CaptureActivity.class);
			startActivityForResult(intent, 0);
			break;
		case R.id.secret_tv:
			showDialog();
			break;
		// 注册
		case R.id.regist_bt:
			// The device ID from TelephonyManager is sent as the Mac parameter of the register
			// request.
			TelephonyManager TelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			String szImei = TelephonyMgr.getDeviceId();
			String username = tel_tv.getText().toString().trim();
			String password = inputpsd_et.getText().toString().trim();
			String inputcode = inputcode_et.getText().toString().trim();
			String yaoqingma = yaoqingma_et.getText().toString().trim();
			// Checks run in order: phone, code, password, terms box, phone format, network. Each
			// failure shows a toast and leaves the switch through break.
			if (username.equals("") || username == null) {
				Toast.makeText(RegisteActivity.this, "手机号不能为空",
						Toast.LENGTH_SHORT).show();
				break;
			}
			// No break follows, so the reminder shows and validation goes on. The later comparison
			// with the stored code still stops the request.
			if (!isClickSend) {
				Toast.makeText(RegisteActivity.this, "请点击发送验证码",
						Toast.LENGTH_SHORT).show();
			}
			if (inputcode.equals("") || inputcode == null) {
				Toast.makeText(RegisteActivity.this, "验证码不能为空",
						Toast.LENGTH_SHORT).show();
				break;
			}
			if (password.equals("") || password == null) {
				Toast.makeText(RegisteActivity.this, "密码不能为空",
						Toast.LENGTH_SHORT).show();
				break;
			}
			if (!select_cb.isChecked()) {
				Toast.makeText(RegisteActivity.this, "未同意服务条款",
						Toast.LENGTH_SHORT).show();
				break;
			}
			boolean isresult = MyTools.isMobileNO(username);
			if (!isresult) {
				Toast.makeText(RegisteActivity.this, "手机格式有误",
						Toast.LENGTH_SHORT).show();
				break;
			}
			if (!MyTools.checkNetWorkStatus(RegisteActivity.this)) {
				Toast.makeText(RegisteActivity.this, "请检查网络", Toast.LENGTH_SHORT)
						.show();
				break;
			}
			// Verification is done on the device. The typed code must equal the code the server
			// returned, and the number must be the one it was sent to. Changing the number after
			// sending therefore fails here.
			if (inputcode.equals(code) && username.equals(phoneNum)) {
				// Shows the progress dialog. Both register callbacks close it.
				showDialog(this,"");
				// Only the password and the invite code pass through Uri.encode. The name and the
				// device ID are appended unchanged.
				String myUrl = MyApp.URl_register + "&name=" + username + "&password="
						+ Uri.encode(password) + "&RecommendID=" + Uri.encode(yaoqingma) + "&Mac="
						+ szImei;
				register(myUrl);
			} else {
				Toast.makeText(RegisteActivity.this, "短信验证失败",
						Toast.LENGTH_SHORT).show();
				break;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 启动验证码有效期计时线程
	 */
	private void timeDes(int num) {
		// If an expiry thread already exists, it is given setThreadState(false) and replaced, so
		// each successful send starts a new expiry thread with num.
		if (timeThread == null) {
			timeThread = new TimeThread(RegisteActivity.this, timeHandler, num);
			timeThread.start();
		} else {
			timeThread.setThreadState(false);
			timeThread = new TimeThread(RegisteActivity.this, timeHandler, num);
			timeThread.start();
		}
	}

	// 验证码过期时清空
	private Handler timeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The stored code is emptied only by a message whose what equals 300000, the same
			// value getTelCode passes to timeDes.
			if (msg.what == 300000) {
				code = "";
			}
		}
	};

	/**
	 * 服务条款
	 */
	private void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(RegisteActivity.this);
		LayoutInflater inflater = LayoutInflater.from(RegisteActivity.this);
		View view = inflater.inflate(R.layout.doctorserect, null);
		TextView serect_content = (TextView) view
				.findViewById(R.id.serect_content);
		String content = getContent();
		// If the asset text is empty, the layout's own text stays in place.
		if (content != null && !content.equals("")) {
			serect_content.setText(content);
		}
		builder.setTitle("服务条款");
		builder.setView(view);
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 确定 sits on the negative button and ticks the terms box. 取消 on the positive
				// button only closes the dialog.
				select_cb.setChecked(true);
			}
		});
		builder.setPositiveButton("取消", null);
		builder.show();
	}

	private String getContent() {
		InputStream is = null;
		String content;
		try {
			is = getAssets().open("doctorsecret.txt");
			// available() is taken as the asset size, and one read fills the buffer. The bytes are
			// then decoded with the charset named "Unicode".
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			content = new String(buffer, "Unicode");
		} catch (IOException e) {
			// A missing or unreadable asset surfaces as an unchecked exception, not as empty text.
			throw new RuntimeException(e);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return content;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only a RESULT_OK return is used. Its "result" extra replaces the invite code field.
		if (resultCode == RESULT_OK) {
			String msg = data.getStringExtra("result");
			yaoqingma_et.setText(msg);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void getTelCode(String url, final String phone) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				try {
					JSONObject json = new JSONObject(new String(response));
					// When Status is true, Results holds the code itself. The code is kept with
					// the phone number it was sent to, and the expiry thread restarts.
					if (json.getBoolean("Status")) {
						Toast.makeText(RegisteActivity.this, "获取短信验证码成功",
								Toast.LENGTH_SHORT).show();
						code = json.getString("Results");
						timeDes(300000);
						phoneNum = phone;
					} else {
						Toast.makeText(RegisteActivity.this,
								json.getString("Results"),
								Toast.LENGTH_SHORT).show();
						// On a server refusal the countdown stops and the button is re-enabled
						// right away, without waiting 60 seconds.
						timer.cancel();
						sendcode_bt.setText("发送验证码");
						sendcode_bt.setClickable(true);
					}
				} catch (JSONException e) {
					// After a parse error the button stays disabled until the countdown finishes.
					e.printStackTrace();
					Toast.makeText(RegisteActivity.this, "连接服务器失败!请稍后再试",
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				// A transport failure also leaves the countdown running.
				Toast.makeText(RegisteActivity.this, "连接服务器失败!请稍后再试",
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	// 注册
	private void register(String url) {
		HttpUtils httputils = new HttpUtils();
		// The notimes parameter carries the current epoch milliseconds, so each request URL
		// differs.
		httputils.send(HttpRequest.HttpMethod.POST, url + "&notimes="
				+ new Date().getTime(), new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jobj = new JSONObject(responseInfo.result);
					Log.i("data", jobj.toString());
					if (jobj.getBoolean("Status")) {
						String array = jobj.getString("Results");
						if (array != null) {
							model = JsonUtil.deserialize(array, loginModel.class);
						}
						// The result is stored in the shared MyApp.model before the doctor data
						// screen is opened.
						MyApp.model = model;
						Toast.makeText(RegisteActivity.this, "注册成功",Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(RegisteActivity.this,
								Register_DactorData_Activity.class);
						startActivity(intent);
					} else {
						Toast.makeText(RegisteActivity.this,
								jobj.getString("Results"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs after either branch and after a parse error, so the progress dialog is
				// closed in every success-callback path.
				closeDialog();
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(RegisteActivity.this, "连接服务器失败!请稍后再试",
						Toast.LENGTH_SHORT).show();
				closeDialog();
			}
		}, "YOUR_APP_KEY");
	}

	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// When the 60 seconds end, the button offers a resend and becomes clickable again.
			sendcode_bt.setText("重新验证");
			sendcode_bt.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division shows whole seconds left. For example, 59999 ms and 59000 ms both
			// display "59".
			sendcode_bt.setText(millisUntilFinished / 1000 + "");
		}
	}
}
