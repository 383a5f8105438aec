/*
 * Lets the doctor set the price and the on/off state of picture-and-text consultation. The intent
 * extras "Imgcharge" and "imgState" fill in the starting values. The add and delete buttons move
 * the price in steps of 10, and the toggle flips openState together with its background. Save
 * sends both values in a GET request. When the server reports success, the code stores the price
 * in MyApp.model and returns RESULT_OK with "money" and "isOpen".
 */
package com.almelix.oldpractioner;

import android.content.Intent;
import android.os.Bundle;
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
import com.almelix.url.MyApp;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置开通图文咨询
 */
public class Activity_BookSetting extends BaseActivity implements
		android.view.View.OnClickListener {
	private Button settingbook_add;
	private Button settingbook_save;
	private Button settingbook_delete;
	private Button settingbook_open;
	private EditText settingbook_input;

	private ImageView settingbook_back;

	// 标志符
	private int openState = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_setting);
		AppManager.getAppManager().addActivity(this);
		initView();
		initData();
	}

	private void initView() {
		settingbook_add = (Button) findViewById(R.id.settingbook_add);
		settingbook_save = (Button) findViewById(R.id.settingbook_save);
		settingbook_delete = (Button) findViewById(R.id.settingbook_delete);
		settingbook_open = (Button) findViewById(R.id.settingbook_open);

		settingbook_back = (ImageView) findViewById(R.id.settingbook_back);

		settingbook_input = (EditText) findViewById(R.id.settingbook_input);

		settingbook_add.setOnClickListener(this);
		settingbook_delete.setOnClickListener(this);
		settingbook_open.setOnClickListener(this);
		settingbook_back.setOnClickListener(this);

		settingbook_save.setOnClickListener(this);
	}

	private void initData() {
		Intent intent = getIntent();
		String Imgcharge = intent.getStringExtra("Imgcharge");
		int imgState = intent.getIntExtra("imgState", 0);
		settingbook_input.setText(Imgcharge);
		// An imgState other than 0 or 1 leaves openState at 0 and the toggle's layout background
		// unchanged.
		if (imgState == 0) {
			settingbook_open.setBackgroundResource(R.drawable.settingtwo);
			openState = 0;
		} else if (imgState == 1) {
			settingbook_open.setBackgroundResource(R.drawable.settingone);
			openState = 1;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.settingbook_back:
			finish();
			break;
		case R.id.settingbook_save:
			// 保存调用服务
			if (!MyTools.checkNetWorkStatus(this)) {
				Toast.makeText(this, "请检查网络", Toast.LENGTH_SHORT).show();
				return;
			}
			this.showDialog(this, "");
			// The trimmed text is sent as it is, so an empty field sends an empty price.
			saveStateMoney(settingbook_input.getText().toString().trim(),
					openState);
			break;
		case R.id.settingbook_open:
			// openState 1 pairs with settingone and 0 with settingtwo, the same mapping initData
			// uses.
			if (openState == 1) {
				settingbook_open.setBackgroundResource(R.drawable.settingtwo);
				openState = 0;
			} else if (openState == 0) {
				settingbook_open.setBackgroundResource(R.drawable.settingone);
				openState = 1;
			}
			break;
		case R.id.settingbook_delete:
			String moneytwo = settingbook_input.getText().toString().trim();
			// An empty field counts as 0, so delete on it gives "-10"; there is no lower bound,
			// and non-numeric text makes parseInt throw.
			if (moneytwo.equals("")) {
				moneytwo = "0";
			}
			// For example, "30" becomes "20" here, and add turns "30" into "40".
			settingbook_input.setText(Integer.parseInt(moneytwo) - 10 + "");
			break;
		case R.id.settingbook_add:
			String moneyone = settingbook_input.getText().toString().trim();
			if (moneyone.equals("")) {
				moneyone = "0";
			}
			settingbook_input.setText(Integer.parseInt(moneyone) + 10 + "");
			break;

		default:
			break;
		}
	}

	/**
	 * 保存金额与开通状态
	 * 
	 * @param money
	 *            金额
	 * @param state
	 *            0 关闭, 1 开通
	 */
	private void saveStateMoney(final String money, final int state) {
		// The price is encoded with MyTools.encode, and States carries openState as 0 or 1.
		String url = MyApp.URL_DocSetMoney + "&DoctorID="
				+ MyApp.model.DoctorID + "&ImgMoney=" + MyTools.encode(money) + "&States="
				+ state;
		HttpUtils http = new HttpUtils();
		// The current time in milliseconds goes on as notimes, so two saves never send the same
		// URL.
		http.send(HttpRequest.HttpMethod.GET, url + "&notimes="
						+ new Date().getTime(), new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject jobj = new JSONObject(responseInfo.result);
							if (jobj.getString("Status").equals(
									"true")) {
								Toast.makeText(Activity_BookSetting.this,
										jobj.getString("Results"),
										Toast.LENGTH_SHORT).show();
								// isOpen is true only for state 1, since openState holds only 0 or
								// 1.
								boolean isOpen = false;
								if (state == 0) {
									isOpen = false;
								} else if (state == 1) {
									isOpen = true;
								}
								// The intent names Activity_ChuZhen_shezhi but is only passed to
								// setResult as data; nothing is started here.
								Intent intent = new Intent(
										Activity_BookSetting.this,
										Activity_ChuZhen_shezhi.class);
								intent.putExtra("money", money);
								intent.putExtra("isOpen", isOpen);
								// The shared model is updated so that other screens reading
								// Imgcharge see the saved price.
								MyApp.model.Imgcharge = money;
								Activity_BookSetting.this.setResult(
										RESULT_OK, intent);
								finish();
							} else {
								Toast.makeText(Activity_BookSetting.this,
										jobj.getString("Results"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Runs on both Status branches and after a JSON error, so the dialog is
						// always dismissed on success.
						closeDialog();
					}

					@Override
					public void onFailure(HttpException error,
							String msg) {
						// Shows the library's failure message as a long toast.
						Toast.makeText(getApplicationContext(),
								msg, Toast.LENGTH_LONG).show();
						closeDialog();
					}

				}, "Demo_098ace89cefdd");
	}
}
