/*
 * Resets a forgotten password by SMS code. The send button checks the phone format, disables
 * itself, asks the server for a code and starts a 60-second countdown shown on the button. On
 * success the phone number and the code from the reply are stored, and a TimeThread is started
 * with 300000, the value timeHandler checks before clearing the code. The finish button compares
 * the typed code and phone with the stored ones, then opens Activity_AlertPsd with the phone
 * number. onDestroy stops both timers.
 */
package com.almelix.oldpractioner;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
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
import com.almelix.tools.TimeThread;
import com.almelix.url.MyApp;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_ForgetPsd extends BaseActivity implements
		View.OnClickListener {
	private EditText input_phone_et;
	private EditText inputcode_et;
	private Button sendcode_bt;
	private Button finish;
	private ImageView forgetpsd_back;
	private TimeThread timeThread;

	/**
	 * The number the current code was sent to; changing the phone field after sending makes the
	 * check in onClick fail.
	 */
	private String phoneNum = "";
	// 接受到的验证码
	private String code = "";
	// 点击发送验证码
	private boolean isClickSend = false;

	private TimeCount timer; // 倒数计时类

	/**
	 * Created on the main thread, so its messages run there; a message whose what is 300000
	 * empties code, and any later attempt to finish fails.
	 */
	private Handler timeHandler = new Handler() {// 倒计时短信验证码是否过期
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 300000) {
				code = "";
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgetpsd);
		AppManager.getAppManager().addActivity(this);
		initView();
	}

	private void initView() {
		input_phone_et = (EditText) findViewById(R.id.input_phone_et);
		inputcode_et = (EditText) findViewById(R.id.inputcode_et);
		sendcode_bt = (Button) findViewById(R.id.sendcode_bt);
		finish = (Button) findViewById(R.id.finish);
		forgetpsd_back = (ImageView) findViewById(R.id.forgetpsd_back);
		sendcode_bt.setOnClickListener(this);
		finish.setOnClickListener(this);
		forgetpsd_back.setOnClickListener(this);
		// One timer is reused for every send; start() runs it again from 60 seconds.
		timer = new TimeCount(60000, 1000);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.finish:
			String inputphone = input_phone_et.getText().toString().trim();
			String inputCode = inputcode_et.getText().toString().trim();
			if (!isClickSend) {// 第一步验证是否点击发送验证码
				Toast.makeText(Activity_ForgetPsd.this, "请点击发送验证码", Toast.LENGTH_SHORT).show();
			}
			if (inputCode.equals("")) {
				Toast.makeText(Activity_ForgetPsd.this, "验证码不能为空", Toast.LENGTH_SHORT).show();
			} else {
				// While code is empty, either because nothing was received or because it was
				// cleared, any non-empty input fails here.
				if (!inputCode.equals(code) || !inputphone.equals(phoneNum)) {
					// 第二步验证验证码是否正确
					Toast.makeText(Activity_ForgetPsd.this, "短信验证失败", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(Activity_ForgetPsd.this,
							Activity_AlertPsd.class);
					intent.putExtra("phoneNum", phoneNum);
					startActivity(intent);
				}
			}
			break;
		case R.id.forgetpsd_back:
			finish();
			break;
		case R.id.sendcode_bt:
			String phone = input_phone_et.getText().toString().trim();
			if (phone.equals("")) {
				Toast.makeText(Activity_ForgetPsd.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
			} else {
				boolean isresult = MyTools.isMobileNO(phone);
				if (!isresult) {
					Toast.makeText(Activity_ForgetPsd.this, "手机格式有误", Toast.LENGTH_SHORT).show();
				} else {
					// Set as soon as the format check passes, even if the network check below then
					// fails.
					isClickSend = true;
					if (!MyTools.checkNetWorkStatus(Activity_ForgetPsd.this)) {
						Toast.makeText(Activity_ForgetPsd.this, "请检查网络", Toast.LENGTH_SHORT)
								.show();
					} else {
						showDialog(this, "");
						// The button stays unclickable until the countdown finishes or the server
						// refuses the request.
						sendcode_bt.setClickable(false);
						getTelCode(phone);
						timer.start();
					}
				}

			}
			break;

		}
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops onTick and onFinish from changing the button after the activity is
		// gone.
		timer.cancel();
		if (timeThread != null) {
			timeThread.interrupt();
		}
		super.onDestroy();
	}

	/**
	 * Each successful send replaces the previous TimeThread, first calling setThreadState(false)
	 * on the old one, so a resend starts a new expiry period.
	 */
	private void timeDes(int num) {
		if (timeThread == null) {

			timeThread = new TimeThread(this, timeHandler, num);
			timeThread.start();
		} else {
			timeThread.setThreadState(false);
			timeThread = new TimeThread(this, timeHandler, num);
			timeThread.start();
		}
	}

	// 获取验证码
	private void getTelCode(final String phone) {
		String URl_gettel = MyApp.URl_gettel + "&tel=" + phone + "&Type=2";
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET, URl_gettel,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject jobj = new JSONObject(responseInfo.result);
							Boolean status = jobj.getBoolean("Status");
							if (status) {
								Toast.makeText(Activity_ForgetPsd.this,
										"获取短信验证码成功", Toast.LENGTH_SHORT).show();
								// Stored only on success, so phoneNum and code always come from
								// the same reply.
								phoneNum = phone;// 将登录参数保存
								code = jobj.getString("Results");
								// Passes 300000, the same value timeHandler checks before it
								// clears code.
								timeDes(300000);
							} else {
								Toast.makeText(Activity_ForgetPsd.this,
										jobj.getString("Results"), Toast.LENGTH_SHORT).show();
								// On a refusal, the countdown is stopped and the button is
								// restored so the user can try again at once.
								timer.cancel();
								sendcode_bt.setText("发送验证码");
								sendcode_bt.setClickable(true);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Runs after a parse error too; the button then stays disabled until the
						// countdown ends.
						closeDialog();
					}

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// The dialog is closed, but the button stays disabled until the countdown
						// finishes.
						Toast.makeText(Activity_ForgetPsd.this, "请检查网络", Toast.LENGTH_SHORT)
								.show();
						closeDialog();
					}
				}, "Demo_098ace89cefdd");
	}

	private void httpYanzhen(String url) {
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// 解析Json
						try {
							JSONObject jobj = new JSONObject(
									responseInfo.result);
							String result = jobj.getString("Results");
							Boolean status = jobj.getBoolean("Status");
							if (status) {
								Toast.makeText(Activity_ForgetPsd.this, result,
										Toast.LENGTH_SHORT).show();
								Intent intent = new Intent(
										Activity_ForgetPsd.this,
										Activity_AlertPsd.class);
								intent.putExtra("phoneNum", phoneNum);
								startActivity(intent);
							} else {
								Toast.makeText(Activity_ForgetPsd.this, result,
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						closeDialog();
					}

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(Activity_ForgetPsd.this, "请检查网络", Toast.LENGTH_SHORT)
								.show();
						closeDialog();
					}
				}, "Demo_098ace89cefdd");
	}

	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {
			// Runs when the full 60 seconds have passed, making the button clickable again.
			sendcode_bt.setText("重新验证");
			sendcode_bt.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates, e.g. 59999 ms left shows "59" and 999 ms shows "0".
			sendcode_bt.setText("" + millisUntilFinished / 1000);
		}
	}
}
