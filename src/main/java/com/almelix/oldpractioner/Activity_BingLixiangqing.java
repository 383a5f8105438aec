/*
 * Shows one case, fetched by an integer id from the intent, and lets the user delete it or share
 * it to the public library, each after a confirmation dialog. initData loads the detail and fills
 * in department, title, content and image grid, then reveals the content layout. A successful
 * delete response sets RESULT_OK and finishes, which makes the list screen reload. Sharing is
 * refused locally unless MyApp.model.State equals "1".
 */
package com.almelix.oldpractioner;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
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
import com.almelix.view.PointOut_Dialog;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_BingLixiangqing extends BaseActivity implements View.OnClickListener{
	private ImageView binglixiangqing_back;
	private TextView delete,keshi,title,content;
	private Button dianzhan;
	private Button fengxiang;
	private LinearLayout binglixiangqing_ll;
	/**
	 * Case id from the "id" extra, defaulting to 0 when the extra is missing; the detail, delete
	 * and share URLs all use it.
	 */
	private int id;
	private My_GridView binglixiangqing_item_grid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_binglixiangqing);
		AppManager.getAppManager().addActivity(this);
		initView();
		initData();
	}

	private void initView() {
		binglixiangqing_back=(ImageView)findViewById(R.id.binglixiangqing_back);
		delete=(TextView)findViewById(R.id.delete);
		keshi=(TextView)findViewById(R.id.keshi);
		title=(TextView)findViewById(R.id.title);
		content=(TextView)findViewById(R.id.content);
		dianzhan=(Button)findViewById(R.id.dianzhan);
		fengxiang=(Button)findViewById(R.id.fengxiang);
		binglixiangqing_ll=(LinearLayout)findViewById(R.id.binglixiangqing_ll);
		binglixiangqing_item_grid=(My_GridView)findViewById(R.id.binglixiangqing_item_grid);
		
		binglixiangqing_back.setOnClickListener(this);
		dianzhan.setOnClickListener(this);
		fengxiang.setOnClickListener(this);
		delete.setOnClickListener(this);
	}
	
	private void initData() {
		if (!MyTools.checkNetWorkStatus(this)) {
			Toast.makeText(this, "请检查网络", Toast.LENGTH_SHORT).show();
		}else{
			showDialog(this, "");
			// id is read only on the online path; when offline it stays 0 and no request is made.
			id = getIntent().getIntExtra("id", 0);
			String url=MyApp.URL_XiangCase+"&id="+id;
			getInfoFromUrl(url);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.binglixiangqing_back:
			finish();
			break;
		case R.id.delete:
			// The delete request is sent from the dialog's refreshUi callback, not directly from
			// this click.
			PointOut_Dialog deleteDialog=new PointOut_Dialog(this, new PointOut_Dialog.refreshUIListener() {
				@Override
				public void refreshUi() {
					showDialog(Activity_BingLixiangqing.this, "");
					String url=MyApp.URL_DelCase+"&id="+id;
					deleteyian(url);
				}
			},"是否删除这条医案？", R.style.OutpointDialog);
			deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			deleteDialog.show();
			break;
		case R.id.fengxiang:
			PointOut_Dialog shareDialog=new PointOut_Dialog(this, new PointOut_Dialog.refreshUIListener() {
				@Override
				public void refreshUi() {
					// The State check runs inside the callback, after the user confirms, so it
					// uses the model's value at that moment.
					if (!MyApp.model.State.equals("1")) {
						Toast.makeText(Activity_BingLixiangqing.this, "未认证!不能分享到公共医案库", 500).show();
						return;
					}
					showDialog(Activity_BingLixiangqing.this, "");
					String url=MyApp.URL_ShareCase+"&id="+id;
					fenxiangyian(url);
				}
			},"是否分享这条医案到公共医案？", R.style.OutpointDialog);
			shareDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			shareDialog.show();
			break;
		}
	}
	private void fenxiangyian(String url) {
		HttpUtils utils=new HttpUtils();
		// The current time in milliseconds is appended as "notimes", so every share request URL is
		// different.
		utils.send(HttpRequest.HttpMethod.GET, url+"&notimes="+new Date().getTime(),new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					// The server's Results text is shown as the toast, whatever it says.
					String results=new JSONObject(responseInfo.result).getString("Results");
					Toast.makeText(Activity_BingLixiangqing.this, results, 500).show();
					fengxiang.setFocusable(false);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				closeDialog();
			}
			@Override
			public void onStart() {
				super.onStart();
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(Activity_BingLixiangqing.this, "分享失败", 500).show();
				closeDialog();
			}
		},"YOUR_APP_KEY");
	}

	private void getInfoFromUrl(String url) {
		HttpUtils utils=new HttpUtils();
		utils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					String results = new JSONObject(responseInfo.result).getString("Results");
					XiangCase xiangcase = JsonUtil.deserialize(results, XiangCase.class);
					if (xiangcase!=null&&!xiangcase.equals("")) {
						int keshiid =xiangcase.KeShiId;
						// The department text comes from MyTools.getkeshi, mapping KeShiId.
						keshi.setText(MyTools.getkeshi(keshiid));
						title.setText(xiangcase.title);
						content.setText(xiangcase.content);
						// With an empty img string, the grid gets no adapter.
						if (!xiangcase.img.equals("")) {
							binglixiangqing_item_grid.setAdapter(new PatientBook_GridView_Adapter(Activity_BingLixiangqing.this,xiangcase.img));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				closeDialog();
				// The layout is shown after any success response, even one whose JSON failed to
				// parse. On failure only the dialog is closed.
				binglixiangqing_ll.setVisibility(View.VISIBLE);
			}
			@Override
			public void onStart() {
				super.onStart();
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				closeDialog();
			}
		},"YOUR_APP_KEY");
	}
	private void deleteyian(String url) {
		HttpUtils utils=new HttpUtils();
		utils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					String results=new JSONObject(responseInfo.result).getString("Results");
					Toast.makeText(Activity_BingLixiangqing.this, results, 500).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				closeDialog();
				// RESULT_OK is set on any success response, including one whose Results failed to
				// parse; the list screen then reloads page 1.
				Activity_BingLixiangqing.this.setResult(RESULT_OK);
				finish();
			}
			@Override
			public void onStart() {
				super.onStart();
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				// On failure the screen stays open, and the library's message is shown before the
				// failure text.
				Toast.makeText(Activity_BingLixiangqing.this, msg+"删除医案失败", 500).show();
				closeDialog();
			}
		},"YOUR_APP_KEY");
	}
}
