/*
 * Hosts four activity-backed tabs under a row of four radio buttons, restyling the checked button
 * and sliding between tab pages. onCreate calls init, which builds the four intents, attaches the
 * listener and has setupIntent register the tabs in the same order as the indices 0 to 3 used by
 * onCheckedChanged, setView and nextView. onCheckedChanged resets every button through reBack,
 * highlights the checked one and passes the old and new index to setCurrentTabWithAnim to pick the
 * slide direction. Two back presses within two seconds exit through AppManager; a single press
 * only shows a toast.
 */
package com.almelix.oldpractioner;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.KeyEvent;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.almelix.tools.AppManager;
import com.almelix.tools.MyTools;
import com.almelix.tools.ShrefUtil;

public class TabHostActivity extends TabActivity implements
		CompoundButton.OnCheckedChangeListener {
	/**
	 * Intents that start the four tab activities; init creates them before setupIntent, because
	 * buildTabSpec uses them as tab content.
	 */
	private Intent mAIntent;
	private Intent mBIntent;
	private Intent mCIntent;
	private Intent mDIntent;
	/**
	 * Assigned in setupIntent and null until init runs, so any use in onCreate must come after
	 * init.
	 */
	public TabHost mTabHost;
	RadioButton btn_shouye;
	RadioButton btn_bingli;
	RadioButton btn_wenxian;
	RadioButton btn_myself;
	/**
	 * Time in milliseconds of the last back press that showed the exit toast; it starts at 0, so
	 * the first press shows the toast.
	 */
	private long mExitTime;
	/**
	 * Stays false until the first onResume, so only later resumes apply the left-to-right return
	 * transition.
	 */
	private boolean firstIn=false;
	private ShrefUtil mShrefUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Logs disk and network access on this thread, and the VM policy kills the process when a
		// SQLite object is leaked, because penaltyDeath is set.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.detectDiskReads().detectDiskWrites().detectNetwork()
				.penaltyLog().build();
		StrictMode.setThreadPolicy(policy);
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
				.detectLeakedSqlLiteObjects().penaltyLog().penaltyDeath()
				.build());
		setContentView(R.layout.maintabs);
		firstIn=false;
		// Slides this screen in from the right when it opens.
		overridePendingTransition(R.anim.in_rightleft, R.anim.out_rightleft);
		mShrefUtil=new ShrefUtil(this, "data");
		
		btn_shouye = (RadioButton) findViewById(R.id.radio_btn_shouye);
		btn_bingli = (RadioButton) findViewById(R.id.radio_btn_bingli);
		btn_wenxian = (RadioButton) findViewById(R.id.radio_btn_wenxian);
		btn_myself = (RadioButton) findViewById(R.id.radio_btn_myself);
		// init must run before setCurrentTab, because mTabHost is only assigned inside it.
		init();
		mTabHost.setCurrentTab(0);
		// Tab 0 is shown directly rather than through onCheckedChanged, so its button is given the
		// selected colour and icon here.
		btn_shouye.setTextColor(getResources().getColor(R.color.tab_dibu));
		Drawable img_shouye_2 = getResources().getDrawable(R.drawable.tab_shouye_2);
		btn_shouye.setCompoundDrawablesWithIntrinsicBounds(null, img_shouye_2, null, null);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
	}

	private void init() {

		mAIntent = new Intent(this, Activity_Shouye.class);
		mBIntent = new Intent(this, Activity_BingLi.class);
		mCIntent = new Intent(this, Activity_Wenxian.class);
		mDIntent = new Intent(this, Activity_Myself.class);
		// The first button starts unclickable while its tab is shown; the other three cases of
		// onCheckedChanged make it clickable again.
		btn_shouye.setClickable(false);
		btn_shouye.setOnCheckedChangeListener(this);
		btn_bingli.setOnCheckedChangeListener(this);
		btn_wenxian.setOnCheckedChangeListener(this);
		btn_myself.setOnCheckedChangeListener(this);
		setupIntent();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecked events are ignored, so each switch is handled once, by the button that became
		// checked.
		if (isChecked) {
			// Read before the switch so setCurrentTabWithAnim can compare the old index with the
			// new one.
			int currentTab = mTabHost.getCurrentTab();
			// Returns all four buttons to the unselected colour and icon before the chosen one is
			// highlighted.
			reBack();
			switch (buttonView.getId()) {
			case R.id.radio_btn_shouye:
				btn_shouye.setTextColor(getResources()
						.getColor(R.color.tab_dibu));
				Drawable img_shouye_2 = getResources().getDrawable(
						R.drawable.tab_shouye_2);
				btn_shouye.setCompoundDrawablesWithIntrinsicBounds(null,
						img_shouye_2, null, null);
				setCurrentTabWithAnim(currentTab, 0, "A_TAB");
				break;
			case R.id.radio_btn_bingli:
				btn_shouye.setClickable(true);
				btn_bingli.setTextColor(getResources().getColor(R.color.tab_dibu));
				Drawable img_bingli_2 = getResources().getDrawable(R.drawable.tab_bingli_2);
				btn_bingli.setCompoundDrawablesWithIntrinsicBounds(null, img_bingli_2, null, null);
				setCurrentTabWithAnim(currentTab, 1, "B_TAB");
				break;
			case R.id.radio_btn_wenxian:
				btn_shouye.setClickable(true);
				btn_wenxian.setTextColor(getResources().getColor(R.color.tab_dibu));
				Drawable img_wenxian_2 = getResources().getDrawable(R.drawable.tab_wenxian_2);
				btn_wenxian.setCompoundDrawablesWithIntrinsicBounds(null, img_wenxian_2, null, null);
				setCurrentTabWithAnim(currentTab, 2, "C_TAB");
				break;
			case R.id.radio_btn_myself:
				btn_shouye.setClickable(true);
				btn_myself.setTextColor(getResources().getColor(R.color.tab_dibu));
				Drawable img_myself_2 = getResources().getDrawable(R.drawable.tab_myself_2);
				btn_myself.setCompoundDrawablesWithIntrinsicBounds(null, img_myself_2, null, null);
				setCurrentTabWithAnim(currentTab, 3, "D_TAB");
				break;
			}
		}
	}

	/**
	 * Chooses the slide direction by comparing indices. Going from tab 2 to tab 1 (now > next)
	 * slides left-to-right, while going from 1 to 3, or staying on the same tab, slides
	 * right-to-left. The outgoing animation starts on the current view before the switch and the
	 * incoming one on the new view after it, so these three calls must stay in this order.
	 */
	private void setCurrentTabWithAnim(int now, int next, String tag) {
		if(now > next){
			mTabHost.getCurrentView().startAnimation(AnimationUtils.loadAnimation(this,R.anim.out_leftright));
			mTabHost.setCurrentTabByTag(tag);
			mTabHost.getCurrentView().startAnimation(AnimationUtils.loadAnimation(this,R.anim.in_leftright));
		}else{
			mTabHost.getCurrentView().startAnimation(AnimationUtils.loadAnimation(this,R.anim.out_rightleft));
			mTabHost.setCurrentTabByTag(tag);
			mTabHost.getCurrentView().startAnimation(AnimationUtils.loadAnimation(this,R.anim.in_rightleft));
			}
	}

	private void reBack() {
		btn_shouye.setTextColor(getResources().getColor(R.color.text_color));
		Drawable img_shouye_1 = getResources().getDrawable(R.drawable.tab_shouye_1);
		btn_shouye.setCompoundDrawablesWithIntrinsicBounds(null, img_shouye_1, null, null);
		btn_bingli.setTextColor(getResources().getColor(R.color.text_color));
		Drawable img_bingli_1 = getResources().getDrawable(R.drawable.tab_bingli_1);
		btn_bingli.setCompoundDrawablesWithIntrinsicBounds(null, img_bingli_1, null, null);
		btn_wenxian.setTextColor(getResources().getColor(R.color.text_color));
		Drawable img_wenxian_1 = getResources().getDrawable(R.drawable.tab_wenxian_1);
		btn_wenxian.setCompoundDrawablesWithIntrinsicBounds(null, img_wenxian_1, null, null);
		btn_myself.setTextColor(getResources().getColor(R.color.text_color));
		Drawable img_myself_1 = getResources().getDrawable(R.drawable.tab_myself_1);
		btn_myself.setCompoundDrawablesWithIntrinsicBounds(null, img_myself_1, null, null);
	}

	/**
	 * Checks the button at index before and recolours it while keeping its unselected icon, then
	 * shows tab after and highlights its button through setView. An index outside 0 to 3 skips the
	 * button step.
	 */
	private void nextView(int before, int after) {
		switch (before) {
		case 0:
			btn_shouye.setChecked(true);
			btn_shouye.setTextColor(getResources().getColor(R.color.tab_dibu));
			Drawable img_shouye_1 = getResources().getDrawable(R.drawable.tab_shouye_1);
			btn_shouye.setCompoundDrawablesWithIntrinsicBounds(null, img_shouye_1, null, null);
			break;
		case 1:
			btn_bingli.setChecked(true);
			btn_bingli.setTextColor(getResources().getColor(R.color.tab_dibu));
			Drawable img_bingli_1 = getResources().getDrawable(R.drawable.tab_bingli_1);
			btn_bingli.setCompoundDrawablesWithIntrinsicBounds(null, img_bingli_1, null, null);
			break;
		case 2:
			btn_wenxian.setChecked(true);
			btn_wenxian.setTextColor(getResources().getColor(R.color.tab_dibu));
			Drawable img_wenxian_1 = getResources().getDrawable(R.drawable.tab_wenxian_1);
			btn_wenxian.setCompoundDrawablesWithIntrinsicBounds(null, img_wenxian_1, null, null);
			break;
		case 3:
			btn_myself.setChecked(true);
			btn_myself.setTextColor(getResources().getColor(R.color.tab_dibu));
			Drawable img_myself_1 = getResources().getDrawable(R.drawable.tab_myself_1);
			btn_myself.setCompoundDrawablesWithIntrinsicBounds(null, img_myself_1, null, null);
			break;
		}
		
		// Switches by index, not by tag, so the order of addTab in setupIntent decides which
		// activity appears.
		mTabHost.setCurrentTab(after);
		setView(after);
	}

	
	/**
	 * Checks the button for num and gives it the selected colour and icon; a num outside 0 to 3
	 * changes nothing. Checking a button that was unchecked fires onCheckedChanged, which also
	 * restyles the buttons and animates to that tab.
	 */
	private void setView(int num){
		
		switch (num) {
		case 0:
			btn_shouye.setChecked(true);
			btn_shouye.setTextColor(getResources().getColor(R.color.tab_dibu));
			Drawable img_shouye_2 = getResources().getDrawable(R.drawable.tab_shouye_2);
			btn_shouye.setCompoundDrawablesWithIntrinsicBounds(null, img_shouye_2, null, null);
			break;
		case 1:
			btn_bingli.setChecked(true);
			btn_bingli.setTextColor(getResources().getColor(R.color.tab_dibu));
			Drawable img_bingli_2 = getResources().getDrawable(R.drawable.tab_bingli_2);
			btn_bingli.setCompoundDrawablesWithIntrinsicBounds(null, img_bingli_2, null, null);
			break;
		case 2:
			btn_wenxian.setChecked(true);
			btn_wenxian.setTextColor(getResources().getColor(R.color.tab_dibu));
			Drawable img_wenxian_2 = getResources().getDrawable(R.drawable.tab_wenxian_2);
			btn_wenxian.setCompoundDrawablesWithIntrinsicBounds(null, img_wenxian_2, null, null);
			break;
		case 3:
			btn_myself.setChecked(true);
			btn_myself.setTextColor(getResources().getColor(R.color.tab_dibu));
			Drawable img_myself_2 = getResources().getDrawable(R.drawable.tab_myself_2);
			btn_myself.setCompoundDrawablesWithIntrinsicBounds(null, img_myself_2, null, null);
			break;
		}
	}
	
	
	/**
	 * Tags A_TAB to D_TAB, added in this order, take indices 0 to 3; onCheckedChanged depends on
	 * each tag and index pairing up.
	 */
	private void setupIntent() {

		mTabHost =getTabHost();
	
		mTabHost.addTab(buildTabSpec("A_TAB", "首页", R.drawable.tab_shouye_1, mAIntent));
		mTabHost.addTab(buildTabSpec("B_TAB", "病例库", R.drawable.tab_bingli_1, mBIntent));
		mTabHost.addTab(buildTabSpec("C_TAB", "文献库", R.drawable.tab_wenxian_1, mCIntent));
		mTabHost.addTab(buildTabSpec("D_TAB", "个人中心", R.drawable.tab_myself_1, mDIntent));
	}

	/**
	 * Builds one tab whose indicator shows the label with the unselected icon and whose content is
	 * the activity started by content.
	 */
	private TabHost.TabSpec buildTabSpec(String tag, String resLabel,
			int resIcon, final Intent content) {
		return this.mTabHost
				.newTabSpec(tag)
				.setIndicator(resLabel,
						getResources().getDrawable(resIcon))
				.setContent(content);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Skips the first resume, which follows onCreate's own transition; later resumes slide the
		// screen back in from the left.
		if(firstIn==true){
			overridePendingTransition(R.anim.in_leftright, R.anim.out_leftright);
		}else{
			firstIn=true;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every back press is consumed, so the default finish never runs. A press at time t shows
		// the toast and sets mExitTime to t. A second press at t+1500 or exactly t+2000 exits,
		// while one at t+2500 shows the toast again.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 判断是否在两秒之内连续点击返回键，是则退出，否则不退出
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				MyTools.showToast(this, getString(R.string.exit));
				mExitTime = System.currentTimeMillis();

			} else {
				AppManager.getAppManager().AppExit(this);
			}
			return true;
		}
		// Other keys keep the default handling.
		return super.onKeyDown(keyCode, event);
	}
}
