/*
 * Shows the doctor's image-text consultation price and open state, both read from the shared
 * MyApp.model, and lets either row open Activity_BookSetting to change them. initData copies the
 * state into imgState and fills both labels. onClick passes the current price and state as extras
 * and waits on SET_BOOK. onActivityResult reads back "money" and "isOpen", redraws both labels and
 * writes the new state into the model so other screens see it.
 */
package com.almelix.oldpractioner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.almelix.tools.AppManager;
import com.almelix.url.MyApp;

/**
 * 出诊设置（图文咨询的价格与开通状态）
 */
public class Activity_ChuZhen_shezhi extends BaseActivity implements
		View.OnClickListener {
	private ImageView chuzhen_back;// 返回
	private RelativeLayout chuzhen_book_rl;// 图文咨询
	private RelativeLayout chuzhen_price_rl;// 图文咨询价格
	private TextView chuzhen_state_tv;// 开通状态
	private TextView chuzhen_price_tv;// 价格
	/**
	 * Request code that onActivityResult matches, so results from other requests are ignored.
	 */
	private static final int SET_BOOK = 1;
	// 0 关闭, 1 开通
	private int imgState;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chuzhen_shezhi);
		AppManager.getAppManager().addActivity(this);
		initView();
		initData();
	}

	private void initView() {
		chuzhen_back = (ImageView) findViewById(R.id.chuzhen_back);
		chuzhen_book_rl = (RelativeLayout) findViewById(R.id.chuzhen_book_rl);
		chuzhen_price_rl = (RelativeLayout) findViewById(R.id.chuzhen_price_rl);
		chuzhen_state_tv = (TextView) findViewById(R.id.chuzhen_state_tv);
		chuzhen_price_tv = (TextView) findViewById(R.id.chuzhen_price_tv);
		chuzhen_back.setOnClickListener(this);
		chuzhen_book_rl.setOnClickListener(this);
		chuzhen_price_rl.setOnClickListener(this);
	}

	private void initData() {
		imgState = MyApp.model.ImgState;
		showPrice(MyApp.model.Imgcharge);
		showState();
	}

	private void showPrice(String money) {
		// Null and "" both count as unset, so the label never shows a bare currency sign; for
		// example "30" becomes "￥30".
		if (money != null && !money.equals("")) {
			chuzhen_price_tv.setText("￥" + money);
		} else {
			chuzhen_price_tv.setText("未设置");
		}
	}

	private void showState() {
		if (imgState == 1) {
			chuzhen_state_tv.setText("已开通");
		} else {
			chuzhen_state_tv.setText("未开通");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chuzhen_back:
			finish();
			break;
		case R.id.chuzhen_book_rl:
		// Both rows open the same settings screen with the same extras.
		case R.id.chuzhen_price_rl:
			Intent intent = new Intent(this, Activity_BookSetting.class);
			intent.putExtra("Imgcharge", MyApp.model.Imgcharge);
			intent.putExtra("imgState", imgState);
			startActivityForResult(intent, SET_BOOK);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == SET_BOOK && resultCode == Activity.RESULT_OK) {
			showPrice(data.getStringExtra("money"));
			// A missing "isOpen" extra defaults to false, which sets the state to 0.
			if (data.getBooleanExtra("isOpen", false)) {
				imgState = 1;
			} else {
				imgState = 0;
			}
			// Only the state is written back to the model here; the returned price is just
			// displayed.
			MyApp.model.ImgState = imgState;
			showState();
		}
	}
}
