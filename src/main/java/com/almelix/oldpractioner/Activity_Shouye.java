/*
 * Home screen whose four rows each start a separate screen without waiting for a result. The
 * lifecycle hooks report sessions to MobclickAgent. onKeyDown turns the back key into a two-press
 * exit: the first press shows a hint and records the time in mExitTime. A second press within two
 * seconds reports the kill and closes every activity through AppManager.
 */
package com.almelix.oldpractioner;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.almelix.tools.AppManager;
import com.almelix.tools.MyTools;
import com.umeng.analytics.MobclickAgent;

/**
 * 首页: 免费咨询、付费咨询、我的患者、发布动态的入口
 */
public class Activity_Shouye extends BaseActivity implements View.OnClickListener {

	private RelativeLayout shouye_free_rl;// 免费咨询
	private RelativeLayout shouye_fufei_rl;// 付费咨询
	private RelativeLayout shouye_huanzhe_rl;// 我的患者
	private RelativeLayout shouye_dongtai_rl;// 发布动态
	/**
	 * Starts at 0, so the first back press always shows the hint.
	 */
	private long mExitTime; // 退出时间

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shouye);
		AppManager.getAppManager().addActivity(this);
		initView();
	}

	private void initView() {
		shouye_free_rl = (RelativeLayout) findViewById(R.id.shouye_free_rl);
		shouye_fufei_rl = (RelativeLayout) findViewById(R.id.shouye_fufei_rl);
		shouye_huanzhe_rl = (RelativeLayout) findViewById(R.id.shouye_huanzhe_rl);
		shouye_dongtai_rl = (RelativeLayout) findViewById(R.id.shouye_dongtai_rl);
		shouye_free_rl.setOnClickListener(this);
		shouye_fufei_rl.setOnClickListener(this);
		shouye_huanzhe_rl.setOnClickListener(this);
		shouye_dongtai_rl.setOnClickListener(this);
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shouye_free_rl:
			startActivity(new Intent(Activity_Shouye.this, Activity_Free_Zixun.class));
			break;
		case R.id.shouye_fufei_rl:
			startActivity(new Intent(Activity_Shouye.this, Activity_FuFei_zixun.class));
			break;
		case R.id.shouye_huanzhe_rl:
			startActivity(new Intent(Activity_Shouye.this, Activity_Huan_zhe.class));
			break;
		case R.id.shouye_dongtai_rl:
			startActivity(new Intent(Activity_Shouye.this, Activity_Fabu_dongtai.class));
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 两秒之内连续点击返回键退出
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				MyTools.showToast(this, getString(R.string.exit));
				mExitTime = System.currentTimeMillis();
			} else {
				MobclickAgent.onKillProcess(this);
				AppManager.getAppManager().AppExit(this);
			}
			// Back is always consumed, so this screen is never finished by the default handling.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
