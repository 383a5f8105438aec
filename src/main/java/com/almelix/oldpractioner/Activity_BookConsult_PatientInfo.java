/*
 * Shows one booked consultation and lets the doctor browse the patient's details, answer by chat
 * or close the question. The intent extras "type", "name" and "id" are read first, and the bottom
 * layout and the first fragment depend on them. Three tab buttons swap fragments in one container.
 * The info fragment reports the patient's uid through onGetUid, and the other two tabs and the
 * answer button use that uid. Answering opens a private RongIM conversation, and it first fetches
 * a token and connects when no token is cached in MyApp. Closing sends a GET request and, when the
 * server accepts it, returns RESULT_OK and finishes.
 */
package com.almelix.oldpractioner;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.almelix.mfragment.MyFragment_BookConsult_MyInfo;
import com.almelix.mfragment.MyFragment_OrderRecord;
import com.almelix.mfragment.MyFragment_patientbook;
import com.almelix.rongyun.RongCloudEvent;
import com.almelix.tools.AppManager;
import com.almelix.tools.MyTools;
import com.almelix.url.HttpUtil;
import com.almelix.url.MyApp;
import com.loopj.android.http.JsonHttpResponseHandler;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预诊单界面
 */
public class Activity_BookConsult_PatientInfo extends BaseActivity implements
		android.view.View.OnClickListener, MyFragment_BookConsult_MyInfo.OnUidGetListener {

	/**
	 * Passed with the three tab buttons to MyTools.changeThreeBackground, which receives the
	 * selected index (0, 1 or 2).
	 */
	private LinearLayout patientinfo_ll;
	/**
	 * Made visible when type is "problem" and gone when it is "complete"; any other type leaves
	 * the layout's own visibility.
	 */
	private LinearLayout ll_openorclose;
	private ImageView patientinfo_back;

	// 底部
	private Button bt_patientinfo;
	private Button bt_medicalrecord;
	private Button bt_orderrecord;

	/**
	 * Each tab click builds a new instance of these fragments and stores it here, so each field
	 * holds the latest one.
	 */
	private MyFragment_patientbook myFragment_patientbook;// 患者用户档案
	private MyFragment_OrderRecord fragment_OrderRecord;// 订单记录
	private MyFragment_BookConsult_MyInfo bookConsult_MyInfo;// 订单详情
	// 设置用户Uid
	private String bookconsult_Uid;

	/**
	 * Read from the "type" extra and compared with equals in initBottomView, so the extra must be
	 * present.
	 */
	private String type;

	/**
	 * The "id" extra, 0 when absent; handed to the info fragment and appended as ID to the close
	 * URL.
	 */
	private int bookconsult_id;

	private int uid;

	/**
	 * Used only for the chat title, for example "与" + name + "会话"; a missing extra gives
	 * "与null会话".
	 */
	private String patientName;

	private Button bookconsult_answer;

	private Button bookconsult_close;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bookconsult_patientinfo);
		AppManager.getAppManager().addActivity(this);
		// 初始化界面
		initView();
		// 初始化数据
		initDate();
		// 初始化底部
		initBottomView();
	}

	private void initView() {
		patientinfo_ll = (LinearLayout) findViewById(R.id.patientinfo_ll);
		ll_openorclose = (LinearLayout) findViewById(R.id.ll_openorclose);
		patientinfo_back = (ImageView) findViewById(R.id.patientinfo_back);
		bt_patientinfo = (Button) findViewById(R.id.bt_patientinfo);
		bt_medicalrecord = (Button) findViewById(R.id.bt_medicalrecord);
		bt_orderrecord = (Button) findViewById(R.id.bt_orderrecord);

		bookconsult_answer = (Button) findViewById(R.id.bookconsult_answer);
		bookconsult_close = (Button) findViewById(R.id.bookconsult_close);

		bt_patientinfo.setOnClickListener(this);
		bt_medicalrecord.setOnClickListener(this);
		bt_orderrecord.setOnClickListener(this);
		patientinfo_back.setOnClickListener(this);

		bookconsult_answer.setOnClickListener(this);
		bookconsult_close.setOnClickListener(this);

	}

	private void initDate() {
		Intent intent = getIntent();
		type = intent.getStringExtra("type");
		patientName = intent.getStringExtra("name");
		bookconsult_id = intent.getIntExtra("id", 0);
	}

	/**
	 * Needs type, so it must run after initDate.
	 */
	private void initBottomView() {
		if (this.type.equals("problem")) {
			ll_openorclose.setVisibility(View.VISIBLE);
		} else if (this.type.equals("complete")) {
			ll_openorclose.setVisibility(View.GONE);
		}
		setDefaultFragment();
	}

	/**
	 * 设置显示某一个fragment
	 *
	 */
	private void setDefaultFragment() {
		// Builds a fresh info fragment with the consultation id on every call; that fragment
		// delivers the uid back through onGetUid.
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		bookConsult_MyInfo = new MyFragment_BookConsult_MyInfo();
		bookConsult_MyInfo.setBookConsultId(bookconsult_id);
		transaction.replace(R.id.fragment_bookconsult_patientinfo_ll,
				bookConsult_MyInfo);
		transaction.addToBackStack(null);
		transaction.commit();
	}

	@Override
	public void onClick(View v) {
		// A transaction is begun for every click, but only the two tab cases below commit it; the
		// other cases leave it unused.
		FragmentManager fm = this.getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		switch (v.getId()) {
		// 底部
		case R.id.patientinfo_back:
			finish();
			break;
		case R.id.bt_patientinfo:
			MyTools.changeThreeBackground(this, patientinfo_ll, bt_patientinfo,
					bt_medicalrecord, bt_orderrecord, 0);
			setDefaultFragment();
			break;
		case R.id.bt_medicalrecord:
			MyTools.changeThreeBackground(this, patientinfo_ll, bt_patientinfo,
					bt_medicalrecord, bt_orderrecord, 1);
			myFragment_patientbook = new MyFragment_patientbook();
			transaction.replace(R.id.fragment_bookconsult_patientinfo_ll,
					myFragment_patientbook);
			// Until onGetUid has run, bookconsult_Uid is null, and that null reaches the fragment.
			myFragment_patientbook.setUid(bookconsult_Uid);
			transaction.addToBackStack(null);
			transaction.commit();
			break;
		case R.id.bt_orderrecord:
			MyTools.changeThreeBackground(this, patientinfo_ll, bt_patientinfo,
					bt_medicalrecord, bt_orderrecord, 2);
			fragment_OrderRecord = new MyFragment_OrderRecord();
			fragment_OrderRecord.setUid(bookconsult_Uid);
			transaction.replace(R.id.fragment_bookconsult_patientinfo_ll,
					fragment_OrderRecord);
			transaction.addToBackStack(null);
			transaction.commit();
			break;
		case R.id.bookconsult_close:
			if (!MyTools.checkNetWorkStatus(this)) {
				Toast.makeText(this, "请检查网络", Toast.LENGTH_SHORT).show();
				return;
			}
			this.showDialog(this, "");
			// With id 42 the URL ends in "&ID=42".
			String url = MyApp.URL_BackQue + "&ID=" + bookconsult_id;
			closeProblem(url);
			break;
		case R.id.bookconsult_answer:
			// A token is fetched only when none is cached. Both paths need bookconsult_Uid, which
			// is null until the info fragment has delivered it.
			if (bookconsult_Uid == null) {
				Toast.makeText(this, "对不起,请稍后重试", Toast.LENGTH_SHORT).show();
			} else if (MyApp.token == null || MyApp.token.equals("")) {
				this.showDialog(this, "");
				// The uid string is parsed as the chat target, so "1057" opens a conversation with
				// 1057; text that is not a number throws NumberFormatException.
				getToken(Integer.parseInt(bookconsult_Uid));
			} else {
				setContent(Integer.parseInt(bookconsult_Uid), patientName);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 关闭问题
	 *
	 * @param url
	 */
	private void closeProblem(String url) {
		// The dialog from showDialog is handed over, and each callback calls closeDialog.
		HttpUtil.get(url, this, this.returnDialog(),
				new JsonHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  Throwable throwable, JSONObject errorResponse) {
						try {
							// A failed connection brings no body, so errorResponse is null then.
							Toast.makeText(
									Activity_BookConsult_PatientInfo.this,
									errorResponse == null ? "连接服务器失败!请稍后再试" : errorResponse.getString("Results"),
									Toast.LENGTH_SHORT).show();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Also runs when "Results" is missing.
						closeDialog();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							// Status arrives as a string, so it is compared with "true" rather
							// than read as a boolean.
							if (response.getString("Status")
									.equals("true")) {
								Toast.makeText(
										Activity_BookConsult_PatientInfo.this,
										response.getString("Results"),
										Toast.LENGTH_SHORT).show();
								// Tells the caller the question is closed before this screen
								// finishes.
								setResult(RESULT_OK);
								finish();
							} else {
								Toast.makeText(
										Activity_BookConsult_PatientInfo.this,
										response.getString("Results"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						closeDialog();
					}
				});
	}

	/**
	 * Until this callback arrives, the answer button only shows a retry toast.
	 */
	@Override
	public void onGetUid(String Uid) {
		// 接收fragment传过来的Uid
		this.bookconsult_Uid = Uid;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the activity, and super.onKeyDown still runs afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void setContent(int targetId, String name) {
		// The numeric target id becomes a string with targetId + "".
		RongIM.getInstance().startConversation(this,
				Conversation.ConversationType.PRIVATE, targetId + "", "与" + name + "会话");
	}

	/***
	 * 获取token
	 * 
	 * @param id
	 */
	public void getToken(final int id) {
		// The token is requested for the logged-in doctor, while id is the patient the chat will
		// target.
		String url = MyApp.URL_getToken + MyApp.model.DoctorID;
		HttpUtil.get(url, this, returnDialog(), new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
								  JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					if (response.getString("code").equals("200")) {
						// Cached app-wide, so later answer clicks skip this request and connect; a
						// token that the connect refuses is dropped.
						MyApp.token = response.getString("token").toString();
						// 异步调用融云
						RongIM.connect(MyApp.token, new RongIMClient.ConnectCallback() {
							@Override
							public void onTokenIncorrect() {
								// 连接失败的 token 不留, 下次会话重新获取
								MyApp.token = null;
								Toast.makeText(Activity_BookConsult_PatientInfo.this,
										"对不起,请稍后重试", Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onSuccess(String userid) {
								// firstFlag belongs to this activity instance, so setOtherListener
								// runs once per instance, on its first successful connect.
								if (firstFlag) {
									firstFlag = false;
									// 监听其他事件
									RongCloudEvent.getInstance().setOtherListener();
								}
								setContent(id, patientName);
							}

							@Override
							public void onError(RongIMClient.ErrorCode errorCode) {
								// 连接失败的 token 不留, 下次会话重新获取
								MyApp.token = null;
								Toast.makeText(Activity_BookConsult_PatientInfo.this,
										"对不起,请稍后重试", Toast.LENGTH_SHORT).show();
							}
						});
					} else {
						Toast.makeText(Activity_BookConsult_PatientInfo.this,
								"对不起,请稍后重试", 500).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs as soon as connect has been started, not after its callback; the chat opens
				// later from onSuccess.
				closeDialog();
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				Toast.makeText(Activity_BookConsult_PatientInfo.this,
						"对不起,请稍后重试", 500).show();
				closeDialog();
			}
		});
	}

	private boolean firstFlag = true;
}
