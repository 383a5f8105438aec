/*
 * Loads one case record by the integer "id" extra and fills in its title, content, author label
 * and image grid. It then reveals the blinfo_ll container. The request is sent only when the
 * network check passes; a progress dialog is shown first and closed in both callbacks. The
 * record's type decides the label and name: a doctor entry shows the logged-in user's name from
 * MyApp.model, and a self-built record shows the patient name from the record. A single
 * options-menu item opens Activity_Shouye.
 */
package com.almelix.oldpractioner;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.almelix.adapter.PatientBook_GridView_Adapter;
import com.almelix.bean.onecasehistory;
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
 * @描述：病例详情
 */
public class Activity_BingLiXiangQing_info extends BaseActivity {
	private ImageView binglixiangqing_back;// 返回
	private TextView binglixiangqing_title;// 标题
	private TextView binglixiangqing_content;// 内容
	private TextView binglixiangqing_name;// 姓名
	private TextView binglixiangqing_type;// 病例类型

	private LinearLayout blinfo_ll;// 内容
	private My_GridView binglixiangqing_img_grid;// 图片显示

	private int id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_binglixiangqinginfo);
		AppManager.getAppManager().addActivity(this);// 添加当前Activity到栈
		initView();
		initData();
	}

	private void initView() {
		binglixiangqing_title = (TextView) findViewById(R.id.binglixiangqing_title);
		binglixiangqing_content = (TextView) findViewById(R.id.binglixiangqing_content);
		binglixiangqing_name = (TextView) findViewById(R.id.binglixiangqing_name);
		binglixiangqing_type = (TextView) findViewById(R.id.binglixiangqing_type);

		binglixiangqing_back = (ImageView) findViewById(R.id.binglixiangqing_back);

		blinfo_ll = (LinearLayout) findViewById(R.id.blinfo_ll);
		binglixiangqing_img_grid = (My_GridView) findViewById(R.id.binglixiangqing_img_grid);

		binglixiangqing_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		//定义菜单项
		//group(组)，Id(Item项编号)，order(顺序)，menuName(菜单名称)
		menu.add(1, 1, 1, "回到首页");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only item 1 opens the home screen; super is called for every item.
		if(item.getItemId()==1)
		{
			//点击菜单1时进行页面的切换
			Intent intent = new Intent(this,Activity_Shouye.class);
			startActivity(intent);
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void initData() {
		// The id is 0 when the extra is missing, and it is still sent in the request.
		id = getIntent().getIntExtra("id", 0);

		// Without a network only a toast is shown; no request is made and blinfo_ll is never made
		// visible.
		if (MyTools.checkNetWorkStatus(this)) {
			// This dialog is closed by closeDialog in both onSuccess and onFailure.
			showDialog(this, "");
			String url = MyApp.URL_onecasehistory + "&id=" + id;
			loadImgList(url);
		} else {
			Toast.makeText(this, "请检查网络", 500).show();
		}

	}

	/*
	 * @数据请求
	 */
	private void loadImgList(String url) {
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
					}

					// 成功
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						try {
							// Unlike the search request, the body is parsed as it is, without
							// removing newlines.
							JSONObject object = new JSONObject(result);
							String array = object.getString("Results");
							onecasehistory casehistory = null;
							if (array != null) {
								// "Results" holds a single object here, not a list, so deserialize
								// is used instead of deserializeList.
								casehistory = JsonUtil.deserialize(array, onecasehistory.class);
							}
								if (casehistory != null&&!casehistory.equals("")) {
									binglixiangqing_title
											.setText(casehistory.title);
									binglixiangqing_content
											.setText(casehistory.contest);
									String type = casehistory.type;
									// A type other than these two values leaves the type and name
									// views unchanged.
									if (type.equals("医生录入")) {
										binglixiangqing_type.setText("(医生)");
										binglixiangqing_name
												.setText(MyApp.model.name);
									} else if (type.equals("自建病历")) {
										binglixiangqing_type.setText("(病人)");
										binglixiangqing_name
												.setText(casehistory.name);
									}

									binglixiangqing_img_grid
											.setAdapter(new PatientBook_GridView_Adapter(
													Activity_BingLiXiangQing_info.this,
													casehistory.Img));
								}

						} catch (JSONException e) {
							e.printStackTrace();
						}
						closeDialog();
						// The container is shown after any successful response, even when parsing
						// threw and no fields were filled.
						blinfo_ll.setVisibility(View.VISIBLE);
					}

					// 失败
					@Override
					public void onFailure(HttpException error, String msg) {
						// A fixed message is shown here, unlike the search screen, which shows the
						// library's msg.
						Toast.makeText(Activity_BingLiXiangQing_info.this,
								"连接服务器失败!请稍后再试", 500).show();
						closeDialog();
					}
				}, "YOUR_APP_KEY");
	}
}
