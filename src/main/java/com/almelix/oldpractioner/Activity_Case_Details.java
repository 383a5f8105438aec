/*
 * Shows one patient's details under three tabs that swap fragments into the same container:
 * MyFragmengt_CaseDetail_PersonInfo by default, MyFragment_patientbook and MyFragment_OrderRecord.
 * The first fragment is given the consultation id from the intent and reports back through getUid,
 * which stores the patient uid and phone. The other two tabs and the free call use those values,
 * which stay null until that callback runs. For type "notconsult" the screen also offers a free
 * call, sent as a POST with both phone numbers, and closing the consultation, which after a
 * confirmation dialog sends a GET and, on success, returns RESULT_OK and finishes.
 */
package com.almelix.oldpractioner;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.almelix.mfragment.MyFragmengt_CaseDetail_PersonInfo;
import com.almelix.mfragment.MyFragmengt_CaseDetail_PersonInfo.getUidListener;
import com.almelix.mfragment.MyFragment_OrderRecord;
import com.almelix.mfragment.MyFragment_patientbook;
import com.almelix.tools.AppManager;
import com.almelix.tools.MyTools;
import com.almelix.url.HttpUtil;
import com.almelix.url.MyApp;
import com.almelix.view.PointOut_Dialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;

/**
 * 患者个人信息界面
 */

public class Activity_Case_Details extends BaseActivity implements OnClickListener, getUidListener {

	private Button casedetail_problem_rb, freePhone_bt, casedeatil_close;
	private Button casedetail_uncomplete_rb, casedetail_complete_rb;
	private LinearLayout casedetail_ll_layout;
	private MyFragmengt_CaseDetail_PersonInfo caseDetail_PersonInfo;
	private ImageView casedetail_addpatient_back;

	private MyFragment_OrderRecord orderRecord;
	private MyFragment_patientbook patient;
	/**
	 * Set only by getUid; null until the info fragment calls it.
	 */
	private String Uid;// 接收Uid
	private String type;// 接收患者类型
	private int checkedItem = -1; // -1：默认没有选
	private Button casedeatil_bt;
	private AlertDialog dialog;
	private String DetailTel;// 接收患者电话
	/**
	 * Consultation id from the intent, 0 if absent; used for the info fragment and the close
	 * request.
	 */
	private int id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_case_details);
		AppManager.getAppManager().addActivity(this);

		initView();
		initDate();
	}

	/**
	 * 视图初始化
	 */
	private void initView() {
		casedetail_problem_rb = (Button) findViewById(R.id.casedetail_problem_rb);
		casedeatil_close = (Button) findViewById(R.id.casedeatil_close);
		casedetail_uncomplete_rb = (Button) findViewById(R.id.casedetail_uncomplete_rb);
		casedetail_complete_rb = (Button) findViewById(R.id.casedetail_complete_rb);
		freePhone_bt = (Button) findViewById(R.id.freePhone_bt);
		// Looked up with the same id as casedeatil_close, so both fields point to one button and
		// its clicks arrive under case casedeatil_close.
		casedeatil_bt = (Button) findViewById(R.id.casedeatil_close);

		casedetail_ll_layout = (LinearLayout) findViewById(R.id.casedetail_ll_layout);
		casedetail_addpatient_back = (ImageView) findViewById(R.id.casedetail_addpatient_back);

		casedetail_problem_rb.setOnClickListener(this);
		casedetail_uncomplete_rb.setOnClickListener(this);
		casedetail_complete_rb.setOnClickListener(this);
		casedetail_addpatient_back.setOnClickListener(this);
		freePhone_bt.setOnClickListener(this);
		casedeatil_bt.setOnClickListener(this);

	}

	/**
	 * 数据初始化
	 */
	private void initDate() {
		Intent intent = getIntent();
		type = intent.getStringExtra("type");
		id = intent.getIntExtra("id", 0);

		// Only "notconsult" and "evenconsult" change the two buttons; any other value keeps the
		// layout's default visibility.
		if (type.equals("notconsult")) {
			freePhone_bt.setVisibility(View.VISIBLE);
			casedeatil_close .setVisibility(View.VISIBLE);
		} else if (type.equals("evenconsult")) {
			freePhone_bt.setVisibility(View.GONE);
			casedeatil_close .setVisibility(View.GONE);
		}
		
		setDefaultFragment();

	}

	// Activity设置默认Fragment显示数据
	private void setDefaultFragment() {
		FragmentManager fm = getSupportFragmentManager();
		android.support.v4.app.FragmentTransaction transaction = fm.beginTransaction();
		caseDetail_PersonInfo = new MyFragmengt_CaseDetail_PersonInfo();
		// The fragment gets only the consultation id; the uid and phone come back through getUid.
		caseDetail_PersonInfo.setId(id);

		transaction.replace(R.id.fragment_casedeatil_ll, caseDetail_PersonInfo);
		// Each tab switch adds a back-stack entry, but onKeyDown finishes the activity on back, so
		// entries are never popped one by one.
		transaction.addToBackStack(null);
		transaction.commit();
	}

	/**
	 * 点击切换Fragment界面
	 */
	public void onClick(View v) {
		// A transaction is begun on every click but committed only by the two tabs that replace a
		// fragment here; the first tab commits its own in setDefaultFragment.
		FragmentManager fm = getSupportFragmentManager();
		android.support.v4.app.FragmentTransaction transaction = fm.beginTransaction();
		switch (v.getId()) {
		case R.id.casedetail_addpatient_back:
			finish();
			break;
		case R.id.casedetail_problem_rb:
			MyTools.changeThreeBackground(this, casedetail_ll_layout, casedetail_problem_rb, casedetail_uncomplete_rb,
					casedetail_complete_rb, 0);
			// Creates a new info fragment each time rather than reusing caseDetail_PersonInfo.
			setDefaultFragment();
			break;
		case R.id.casedetail_uncomplete_rb:
			MyTools.changeThreeBackground(this, casedetail_ll_layout, casedetail_problem_rb, casedetail_uncomplete_rb,
					casedetail_complete_rb, 1);
			patient = new MyFragment_patientbook();
			// Uid is still null if the info fragment has not reported it yet.
			patient.setUid(Uid);
			transaction.replace(R.id.fragment_casedeatil_ll, patient);
			transaction.addToBackStack(null);
			transaction.commit();
			break;
		case R.id.casedetail_complete_rb:
			MyTools.changeThreeBackground(this, casedetail_ll_layout, casedetail_problem_rb, casedetail_uncomplete_rb,
					casedetail_complete_rb, 2);
			orderRecord = new MyFragment_OrderRecord();
			orderRecord.setUid(Uid);
			transaction.replace(R.id.fragment_casedeatil_ll, orderRecord);
			transaction.addToBackStack(null);
			transaction.commit();
			break;
		//关闭患者问题
		case R.id.casedeatil_close:
			// The network check and the close request run only inside the callback handed to
			// PointOut_Dialog, not when the dialog opens.
			PointOut_Dialog dialog = new PointOut_Dialog(this, new PointOut_Dialog.refreshUIListener() {
				public void refreshUi() {
					if (MyTools.checkNetWorkStatus(Activity_Case_Details.this)) {
						showDialog(Activity_Case_Details.this, "");
						String url = MyApp.URL_BackQue + "&ID=" + id;
						httpCloseQue(url);
					} else {
						Toast.makeText(Activity_Case_Details.this, "请检查网络", 500).show();
					}
				}
			}, "是否关闭这条电话咨询！", R.style.OutpointDialog);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.show();
			break;
		case R.id.freePhone_bt:
			if (!MyTools.checkNetWorkStatus(this)) {
				Toast.makeText(this, "请检查网络", 500).show();
			} else {
				// Checks run in order: network, then the doctor's model, then the patient phone
				// from getUid; only when all pass is the call sent.
				if (MyApp.model==null) {
					Toast.makeText(this, "请您完善您的电话信息", 500).show();
				}else {
					if (DetailTel == null || DetailTel.isEmpty()) {
						Toast.makeText(this, "患者的信息不完善,无法免费通话", 500).show();
					} else {
						Toast.makeText(this, "免费通话中,请等待...", 500).show();
						// The button stays disabled and relabelled until either callback of
						// httpFreeCall restores it, so a second call cannot start meanwhile.
						freePhone_bt.setClickable(false);
						freePhone_bt.setText("请等待...");
						httpFreeCall();
					}
				}
				
			}
			break;
		default:
			break;
		}
	}
	/**
	 * 免费通话请求数据
	 */
	private void httpFreeCall() {
		AsyncHttpClient client = new AsyncHttpClient();
		// Parameters go in the query string of a POST with no body, and no loading dialog is shown
		// for this request.
		String url = MyApp.URL_Call + "tel1=" + MyApp.model.Tel + "&tel2=" + DetailTel + "&DoctorID="
				+ MyApp.model.DoctorID + "&Uid=" + Uid;
		client.post(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				freePhone_bt.setClickable(true);
				freePhone_bt.setText("免费通话");
				Toast.makeText(Activity_Case_Details.this, "连接成功,请等待...", 3000).show();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				freePhone_bt.setClickable(true);
				freePhone_bt.setText("免费通话");
				Toast.makeText(Activity_Case_Details.this, "通话失败,请稍后再试", 500).show();
			}
		});
	}

	// 关闭问题
	private void httpCloseQue(String url) {
		HttpUtil.get(url, this, returnDialog(), new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					org.json.JSONObject errorResponse) {
				// A failed connection brings no body, so errorResponse is null then.
				Toast.makeText(Activity_Case_Details.this, errorResponse == null ? "请求失败"
						: errorResponse.optString("Results", "请求失败"), Toast.LENGTH_SHORT).show();
				closeDialog();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, org.json.JSONObject response) {
				super.onSuccess(statusCode, headers, response);

				try {
					if (response.getString("Status").equals("true")) {
						// The server's Results text is shown for both outcomes.
						Toast.makeText(Activity_Case_Details.this, response.getString("Results"), Toast.LENGTH_SHORT).show();
						// RESULT_OK tells the starting activity that the consultation was closed.
						setResult(RESULT_OK);
						finish();
					} else {
						Toast.makeText(Activity_Case_Details.this, response.getString("Results"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Placed after the try block so a JSONException still closes the dialog.
				closeDialog();
			};
		});
	}

	// 点击返回关闭界面
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity at once, discarding the fragments on the back stack with it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void getUid(String uid, String tel) {
		// Called through getUidListener; the values feed the two tab fragments and httpFreeCall.
		Uid = uid;
		DetailTel = tel;
	}
}
