/*
 * Loads one case by the int extra "id" and fills the department, title, content and an image grid.
 * initData checks the network and starts the GET. The success handler in getInfoFromUrl parses
 * "Results" into XiangCase and only then makes the content container binglixiangqingtwo_ll
 * visible. The page body therefore stays hidden until a reply arrives, and stays hidden after a
 * network failure.
 */
package com.almelix.oldpractioner;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.almelix.adapter.PatientBook_GridView_Adapter;
import com.almelix.bean.XiangCase;
import com.almelix.fengbase.HttpUtils;
import com.almelix.fengbase.exception.HttpException;
import com.almelix.fengbase.http.ResponseInfo;
import com.almelix.fengbase.http.callback.RequestCallBack;
import com.almelix.fengbase.http.client.HttpRequest;
import com.almelix.fengbase.util.JsonUtil;
import com.almelix.tools.AppManager;
import com.almelix.tools.MyTools;
import com.almelix.url.MyApp;
import com.almelix.view.My_GridView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：公共医案详情，"id" 为病例id（int）
 */
public class Activity_binglixiangqingtwo extends BaseActivity implements View.OnClickListener {
	private ImageView binglixiangqingtwo_back;// 返回
	private TextView keshi, title, content;
	private LinearLayout binglixiangqingtwo_ll;
	private My_GridView binglixiangqingtwo_item_grid;// 图片显示
	private int id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_binglixiangqingtwo);
		AppManager.getAppManager().addActivity(this);// 添加当前Activity到栈
		initView();
		initData();
	}

	private void initView() {
		binglixiangqingtwo_back = (ImageView) findViewById(R.id.binglixiangqingtwo_back);
		keshi = (TextView) findViewById(R.id.keshi);
		title = (TextView) findViewById(R.id.title);
		content = (TextView) findViewById(R.id.content);
		binglixiangqingtwo_ll = (LinearLayout) findViewById(R.id.binglixiangqingtwo_ll);
		binglixiangqingtwo_item_grid = (My_GridView) findViewById(R.id.binglixiangqingtwo_item_grid);
		binglixiangqingtwo_back.setOnClickListener(this);
	}

	private void initData() {
		// A missing extra defaults to 0 and is still sent as id=0.
		id = getIntent().getIntExtra("id", 0);
		if (!MyTools.checkNetWorkStatus(this)) {
			Toast.makeText(this, "请检查网络", Toast.LENGTH_SHORT).show();
		} else {
			showDialog(this, "");
			getInfoFromUrl(MyApp.URL_XiangCase + "&id=" + id);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.binglixiangqingtwo_back:
			finish();
			break;
		}
	}

	private void getInfoFromUrl(String url) {
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					String results = new JSONObject(responseInfo.result).getString("Results");
					XiangCase xiangcase = JsonUtil.deserialize(results, XiangCase.class);
					if (xiangcase != null) {
						// The department id is turned into a display name by MyTools.getkeshi.
						keshi.setText(MyTools.getkeshi(xiangcase.KeShiId));
						title.setText(xiangcase.title);
						content.setText(xiangcase.content);
						// The grid gets an adapter only when img is non-empty; the adapter
						// receives the raw img string.
						if (!xiangcase.img.equals("")) {
							binglixiangqingtwo_item_grid.setAdapter(new PatientBook_GridView_Adapter(Activity_binglixiangqingtwo.this, xiangcase.img));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				closeDialog();
				// Shown even when parsing failed or the result was null, in which case the labels
				// stay empty.
				binglixiangqingtwo_ll.setVisibility(View.VISIBLE);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(Activity_binglixiangqingtwo.this, "连接服务器失败!请稍后再试", 500).show();
				closeDialog();
			}
		}, "YOUR_APP_KEY");
	}
}
