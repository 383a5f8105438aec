/*
 * Shows a fixed layout with no interaction beyond the back key, which uses the same two-press exit
 * as the home screen, plus analytics session hooks in onResume and onPause.
 */
package com.almelix.oldpractioner;

import android.os.Bundle;
import android.view.KeyEvent;

import com.almelix.tools.AppManager;
import com.almelix.tools.MyTools;
import com.umeng.analytics.MobclickAgent;

/**
 * 描述：文献库页面（只有标题栏）
 */
public class Activity_Wenxian extends BaseActivity {
	private long mExitTime; // 退出时间

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wenxian);
		AppManager.getAppManager().addActivity(this);// 添加当前Activity到栈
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

	// 两次按返回键退出
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// A press within 2000 ms of the last hint exits the app; otherwise the hint shows and
			// the two-second window restarts.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				MyTools.showToast(this, getString(R.string.exit));
				mExitTime = System.currentTimeMillis();
			} else {
				MobclickAgent.onKillProcess(this);
				AppManager.getAppManager().AppExit(this);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
