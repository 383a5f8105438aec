/*
 * Shows the logged-in doctor's profile fields from MyApp.model and routes each row to an editing
 * or settings screen. initData fills every label, swapping empty values for a placeholder through
 * getValue. perfectInfo and the hospital row start their editors with UPDATE_INFO; a RESULT_OK
 * reply reruns initData so the labels pick up whatever the editor stored in the model. Other rows
 * start screens without waiting for a result, and the back key exits the whole app on a second
 * press within two seconds.
 */
package com.almelix.oldpractioner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.almelix.tools.AppManager;
import com.almelix.tools.MyTools;
import com.almelix.url.MyApp;
import com.umeng.analytics.MobclickAgent;

/**
 * 描述：个人中心页面（医生姓名、编号与各项设置入口）
 */
public class Activity_Myself extends BaseActivity implements View.OnClickListener {
	private TextView myself_name;// 姓名
	private TextView myself_num;// 医生编号
	private TextView myself_name_tv, myself_illness_tv, myself_carid_tv,
			myself_email_tv, myself_brief_tv, myself_hosptiol_tv;
	private RelativeLayout myself_name_rl, myself_illness_rl, myself_carid_rl,
			myself_email_rl, myself_brief_rl, myself_hosptiol_rl,
			myself_attestation_rl, myself_bank_rl, myself_chuzhen_rl,
			myself_friend_rl, myself_psd_rl, myself_articles_rl,
			myself_dongtai_rl;
	private static final int UPDATE_INFO = 1;// 修改资料, 返回后重新显示
	/**
	 * Time of the last back press that showed the exit hint; it starts at 0, so the first press
	 * always shows the hint.
	 */
	private long mExitTime; // 退出时间

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myself);
		AppManager.getAppManager().addActivity(this);// 添加当前Activity到栈
		initView();
		initData();
	}

	private void initView() {
		myself_name = (TextView) findViewById(R.id.myself_name);
		myself_num = (TextView) findViewById(R.id.myself_num);
		myself_name_tv = (TextView) findViewById(R.id.myself_name_tv);
		myself_illness_tv = (TextView) findViewById(R.id.myself_illness_tv);
		myself_carid_tv = (TextView) findViewById(R.id.myself_carid_tv);
		myself_email_tv = (TextView) findViewById(R.id.myself_email_tv);
		myself_brief_tv = (TextView) findViewById(R.id.myself_brief_tv);
		myself_hosptiol_tv = (TextView) findViewById(R.id.myself_hosptiol_tv);
		myself_name_rl = (RelativeLayout) findViewById(R.id.myself_name_rl);
		myself_illness_rl = (RelativeLayout) findViewById(R.id.myself_illness_rl);
		myself_carid_rl = (RelativeLayout) findViewById(R.id.myself_carid_rl);
		myself_email_rl = (RelativeLayout) findViewById(R.id.myself_email_rl);
		myself_brief_rl = (RelativeLayout) findViewById(R.id.myself_brief_rl);
		myself_hosptiol_rl = (RelativeLayout) findViewById(R.id.myself_hosptiol_rl);
		myself_attestation_rl = (RelativeLayout) findViewById(R.id.myself_attestation_rl);
		myself_bank_rl = (RelativeLayout) findViewById(R.id.myself_bank_rl);
		myself_chuzhen_rl = (RelativeLayout) findViewById(R.id.myself_chuzhen_rl);
		myself_friend_rl = (RelativeLayout) findViewById(R.id.myself_friend_rl);
		myself_psd_rl = (RelativeLayout) findViewById(R.id.myself_psd_rl);
		myself_articles_rl = (RelativeLayout) findViewById(R.id.myself_articles_rl);
		myself_dongtai_rl = (RelativeLayout) findViewById(R.id.myself_dongtai_rl);

		myself_name_rl.setOnClickListener(this);
		myself_illness_rl.setOnClickListener(this);
		myself_carid_rl.setOnClickListener(this);
		myself_email_rl.setOnClickListener(this);
		myself_brief_rl.setOnClickListener(this);
		myself_hosptiol_rl.setOnClickListener(this);
		myself_attestation_rl.setOnClickListener(this);
		myself_bank_rl.setOnClickListener(this);
		myself_chuzhen_rl.setOnClickListener(this);
		myself_friend_rl.setOnClickListener(this);
		myself_psd_rl.setOnClickListener(this);
		myself_articles_rl.setOnClickListener(this);
		myself_dongtai_rl.setOnClickListener(this);
	}

	private void initData() {
		myself_name.setText(MyApp.model.name);
		// The header shows the name as it is, while the detail row goes through getValue.
		myself_num.setText("医生编号: " + MyApp.model.DoctorID);
		myself_name_tv.setText(getValue(MyApp.model.name));
		myself_illness_tv.setText(getValue(MyApp.model.illness));
		myself_carid_tv.setText(getValue(MyApp.model.CarID));
		myself_email_tv.setText(getValue(MyApp.model.Email));
		myself_brief_tv.setText(getValue(MyApp.model.Brief));
		showHosptiol();
	}

	// 空值显示"未填写"
	private String getValue(String value) {
		// Null and "" both return the placeholder label; any other string, even whitespace, is
		// returned unchanged.
		if (value == null || value.equals("")) {
			return "未填写";
		}
		return value;
	}

	// 医院或者诊所
	private void showHosptiol() {
		// A non-empty hospital name wins; otherwise the clinic name MenZname is shown, or the
		// placeholder when both are empty.
		if (MyApp.model.Hosname != null && !MyApp.model.Hosname.equals("")) {
			myself_hosptiol_tv.setText(MyApp.model.Hosname);
		} else {
			myself_hosptiol_tv.setText(getValue(MyApp.model.MenZname));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the onPause call so the analytics session covers only the time this screen
		// is in front.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	// 两次按返回键退出
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Example: mExitTime 0 and a press at 10000 ms gives 10000 > 2000, so the hint shows
			// and mExitTime becomes 10000; a press at 11500 ms gives 1500 and exits. A press
			// exactly 2000 ms later also exits because the comparison is strict.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				MyTools.showToast(this, getString(R.string.exit));
				mExitTime = System.currentTimeMillis();
			} else {
				// The kill is reported to analytics before AppManager finishes the activities.
				MobclickAgent.onKillProcess(this);
				AppManager.getAppManager().AppExit(this);
			}
			// Back is always consumed, so the default handling never just finishes this screen.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.myself_name_rl:
			perfectInfo("设置姓名", "请输入姓名", MyApp.model.name);
			break;
		case R.id.myself_illness_rl:
			perfectInfo("修改擅长", "请输入擅长", MyApp.model.illness);
			break;
		case R.id.myself_carid_rl:
			perfectInfo("设置身份证", "请输入身份证号", MyApp.model.CarID);
			break;
		case R.id.myself_email_rl:
			perfectInfo("设置邮箱", "请输入邮箱", MyApp.model.Email);
			break;
		case R.id.myself_brief_rl:
			perfectInfo("修改介绍", "请输入个人介绍", MyApp.model.Brief);
			break;
		case R.id.myself_hosptiol_rl:
			// The hospital editor replies with the same UPDATE_INFO code, so every label is
			// refreshed on return.
			startActivityForResult(new Intent(this,
					Activity_ReviseHosptiolInfo.class), UPDATE_INFO);
			break;
		case R.id.myself_attestation_rl:
			startActivity(new Intent(this, Activity_DoctorAttestation.class));
			break;
		case R.id.myself_bank_rl:
			startActivity(new Intent(this, Activity_BindbankCard.class));
			break;
		case R.id.myself_chuzhen_rl:
			startActivity(new Intent(this, Activity_ChuZhen_shezhi.class));
			break;
		case R.id.myself_friend_rl:
			startActivity(new Intent(this, Activity_RequestFriend.class));
			break;
		case R.id.myself_psd_rl:
			Intent intent = new Intent(this, Activity_AlertPsd.class);
			intent.putExtra("phoneNum", MyApp.model.Tel);
			startActivity(intent);
			break;
		case R.id.myself_articles_rl:
			startActivity(new Intent(this, Activity_PublishedArticles.class));
			break;
		case R.id.myself_dongtai_rl:
			startActivity(new Intent(this, Activity_Fabu_dongtai.class));
			break;
		}
	}

	// 修改一项资料
	private void perfectInfo(String title, String hint, String value) {
		Intent intent = new Intent(this, Activity_perfectInfo.class);
		intent.putExtra("title", title);
		intent.putExtra("hint", hint);
		// An empty value is passed as the placeholder text itself, so the editor receives exactly
		// what the row shows.
		intent.putExtra("name", getValue(value));
		startActivityForResult(intent, UPDATE_INFO);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == UPDATE_INFO && resultCode == Activity.RESULT_OK) {
			// Rereads the whole model, not only the field that was edited.
			initData();
		}
	}
}
