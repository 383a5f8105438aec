/*
 * Shows a doctor's paid consultation services: the four prices come from the shared MyApp.model,
 * and each service's buyer count and open count come from one server request made when the screen
 * is created. onCreate runs initView before initData because initData writes into the views that
 * initView binds. initData fills in the prices and starts the request only when the network check
 * passes. loadImgList parses the "Results" array into TypeSum rows and sends each row, by its type
 * string "1" to "4", to one pair of count views. Tapping a row opens that service's screen, and
 * the back icon finishes the activity.
 */
package com.almelix.oldpractioner;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.almelix.bean.TypeSum;
import com.almelix.fengbase.HttpUtils;
import com.almelix.fengbase.exception.HttpException;
import com.almelix.fengbase.http.ResponseInfo;
import com.almelix.fengbase.http.callback.RequestCallBack;
import com.almelix.fengbase.http.client.HttpRequest;
import com.almelix.fengbase.util.JsonUtil;
import com.almelix.tools.AppManager;
import com.almelix.tools.MyTools;
import com.almelix.url.MyApp;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 费用咨询
 */
public class Activity_FuFei_zixun extends BaseActivity implements
		View.OnClickListener {
	private ImageView fufei_back;// 返回
	private TextView book_pay_num_tv;// 预约咨询
	private Button book_enen_num_bt;// 预约咨询
	private TextView phone_pay_num_tv;// 电话咨询
	private Button phone_even_num_bt;// 电话咨询未服务
	private TextView myDoctor_pay_num_tv;// 我的医生
	private Button myDoctor_even_num_bt;// 我的医生未解答数目
	private TextView order_pay_num_tv;// 订购咨询;
	private Button order_even_num_bt;// 订购咨询未解答
	private TextView book_price;// 预约咨询费用
	/**
	 * Hidden after any successful HTTP answer, even one whose JSON fails to parse; onFailure
	 * leaves it visible.
	 */
	private RelativeLayout fufei_zixun_rl;
	private TextView phone_price;
	private TextView order_price;
	/**
	 * Replaced whole on each successful answer and read only inside that callback.
	 */
	private List<TypeSum> prolist;
	private RelativeLayout order_consult_rl;
	private RelativeLayout text_consult_rl;
	private RelativeLayout phone_consult_rl;
	private RelativeLayout mydoctor_consult_rl;
	private TextView private_price;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fufei_zixun);
		AppManager.getAppManager().addActivity(this);
		initView();
		initData();
	}

	private void initView() {
		text_consult_rl = (RelativeLayout) findViewById(R.id.text_consult_rl);
		phone_consult_rl = (RelativeLayout) findViewById(R.id.phone_consult_rl);
		mydoctor_consult_rl = (RelativeLayout) findViewById(R.id.mydoctor_consult_rl);
		fufei_zixun_rl = (RelativeLayout) findViewById(R.id.fufei_zixun_rl);
		order_consult_rl = (RelativeLayout) findViewById(R.id.order_consult_rl);
		fufei_back = (ImageView) findViewById(R.id.fufei_back);
		// 预约咨询付费人数
		book_pay_num_tv = (TextView) findViewById(R.id.book_pay_num_tv);
		// 电话咨询付费人数
		phone_pay_num_tv = (TextView) findViewById(R.id.phone_pay_num_tv);
		book_price = (TextView) findViewById(R.id.book_price);
		phone_price = (TextView) findViewById(R.id.phone_price);
		order_price = (TextView) findViewById(R.id.order_price);
		private_price = (TextView) findViewById(R.id.private_price);
		// 我的医生付费人数
		myDoctor_pay_num_tv = (TextView) findViewById(R.id.myDoctor_pay_num_tv);
		// 订购咨询付费人数
		order_pay_num_tv = (TextView) findViewById(R.id.order_pay_num_tv);
		// 预约咨询未服务人数
		book_enen_num_bt = (Button) findViewById(R.id.book_enen_num_bt);
		// 电话咨询未服务人数
		phone_even_num_bt = (Button) findViewById(R.id.phone_even_num_bt);
		// 我的医生未服务人数
		myDoctor_even_num_bt = (Button) findViewById(R.id.myDoctor_even_num_bt);
		// 订购咨询未服务人数
		order_even_num_bt = (Button) findViewById(R.id.order_even_num_bt);
		// Only the four rows and the back icon take clicks, and onClick tells them apart by view
		// id.
		text_consult_rl.setOnClickListener(this);
		phone_consult_rl.setOnClickListener(this);
		mydoctor_consult_rl.setOnClickListener(this);
		order_consult_rl.setOnClickListener(this);
		fufei_back.setOnClickListener(this);
	}

	// 当activity从停止状态回到位于栈顶的状态时将执行该函数.
	@Override
	public void onResume() {
		super.onResume();
		// 以总时长的方式获取用户使用时长
		MobclickAgent.onResume(this);
	}

	// 与前台对应的onPause函数表示Activity从获得焦点的Active状态切换到其它状态.
	@Override
	public void onPause() {
		super.onPause();
		// 将该activity暂时切换到后台
		// 此setting表示使用页面访问的方式时，需要在每个Activity的OnResume,
		// OnPuase函数中分别调用Umeng onResume, onPause函数.
		MobclickAgent.onPause(this);
	}

	private void initData() {
		// When offline, only a toast is shown, so prices and counts keep the layout's text and
		// nothing retries.
		if (!MyTools.checkNetWorkStatus(Activity_FuFei_zixun.this)) {
			Toast.makeText(Activity_FuFei_zixun.this, "请检查网络", Toast.LENGTH_SHORT)
					.show();
		} else {
			// Both callbacks of loadImgList close this dialog.
			showDialog(Activity_FuFei_zixun.this, "");
			String url = MyApp.URL_TypeSum + "&DoctorID="
					+ MyApp.model.DoctorID;

			// Each price is written only when present and non-empty, so a missing fee keeps the
			// layout's default text; a Telcharge of "30" is shown as "￥30".
			if (MyApp.model.Imgcharge != null
					&& !MyApp.model.Imgcharge.equals("")) {
				book_price.setText("￥" + MyApp.model.Imgcharge);
			}
			if (MyApp.model.Telcharge != null
					&& !MyApp.model.Telcharge.equals("")) {
				phone_price.setText("￥" + MyApp.model.Telcharge);
			}
			if (MyApp.model.Mencharge != null
					&& !MyApp.model.Mencharge.equals("")) {
				order_price.setText("￥" + MyApp.model.Mencharge);
			}
			if (MyApp.model.Privatedoctor != null
					&& !MyApp.model.Privatedoctor.equals("")) {
				// The private doctor fee is per week: "50" becomes "￥50/周".
				private_price.setText("￥" + MyApp.model.Privatedoctor + "/周");
			}
			loadImgList(url);
		}
	}

	private void loadImgList(String url) {
		HttpUtils httpUtils = new HttpUtils();
		// Appends the current epoch milliseconds, so every request URL is different.
		url += "&notimes=" + new Date().getTime();
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				JSONObject json;
				try {
					json = new JSONObject(responseInfo.result);
					// getString throws JSONException when "Results" is missing, which skips the
					// loop but still reaches closeDialog below.
					String array = json.getString("Results");
					if (array != null) {
						prolist = JsonUtil.deserializeList(array,
								TypeSum.class);
					}
					// Each row's type picks one of the four view pairs. Unknown types are ignored,
					// and a later row with the same type overwrites the text of an earlier one.
					for (int i = 0; i < prolist.size(); i++) {
						TypeSum protype = prolist.get(i);
						String type = protype.type;
						String unfinishedSum = protype.unfinishedSum;
						String SuccessSum = protype.SuccessSum;
						if (type.equals("1")) {
							// SuccessSum is shown as a buyer count, so "12" becomes "12人购买".
							book_pay_num_tv.setText(SuccessSum + "人购买");
							// An open count of "0" hides the badge; any other value is shown as
							// the badge text exactly as it arrived.
							if (unfinishedSum.equals("0")) {
								book_enen_num_bt.setVisibility(View.GONE);
							} else {
								book_enen_num_bt.setText(unfinishedSum);
							}
						} else if (type.equals("2")) {
							phone_pay_num_tv.setText(SuccessSum + "人购买");
							if (unfinishedSum.equals("0")) {
								phone_even_num_bt.setVisibility(View.GONE);
							} else {
								phone_even_num_bt.setText(unfinishedSum);
							}
						} else if (type.equals("3")) {
							myDoctor_pay_num_tv.setText(SuccessSum + "人购买");
							if (unfinishedSum.equals("0")) {
								myDoctor_even_num_bt.setVisibility(View.GONE);
							} else {
								myDoctor_even_num_bt.setText(unfinishedSum);
							}
						} else if (type.equals("4")) {
							order_pay_num_tv.setText(SuccessSum + "人购买");
							if (unfinishedSum.equals("0")) {
								order_even_num_bt.setVisibility(View.GONE);
							} else {
								order_even_num_bt.setText(unfinishedSum);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Sits after the try/catch, so the dialog closes and the layer hides even when
				// parsing fails.
				closeDialog();
				fufei_zixun_rl.setVisibility(View.GONE);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// On failure the dialog closes but fufei_zixun_rl stays visible.
				Toast.makeText(Activity_FuFei_zixun.this, "连接服务器失败!请稍后再试",
						Toast.LENGTH_SHORT).show();
				closeDialog();
			}
		}, "YOUR_APP_KEY");
	}

	@Override
	public void onClick(View v) {
		// Each row starts its screen without extras, and the back icon only finishes this one.
		switch (v.getId()) {
		case R.id.fufei_back:
			finish();
			break;
		case R.id.text_consult_rl:
			startActivity(new Intent(Activity_FuFei_zixun.this,
					Activity_Book_Consult.class));
			break;
		case R.id.phone_consult_rl:
			startActivity(new Intent(Activity_FuFei_zixun.this,
					Activity_Phone_Consult.class));
			break;
		case R.id.mydoctor_consult_rl:
			startActivity(new Intent(Activity_FuFei_zixun.this,
					Activity_MyDoctor.class));
			break;
		case R.id.order_consult_rl:
			startActivity(new Intent(Activity_FuFei_zixun.this,
					Activity_OrderAdd.class));
			break;
		}
	}

}
