/*
 * Lists the doctor's invitation requests and lets the doctor share an invitation message. onCreate
 * builds the views and then calls initData. initData checks the network, opens a progress dialog
 * and builds a URL from MyApp.model.DoctorID. httpGetData sends a GET request, parses its
 * "Results" array into prolist and attaches the adapter only when that list has entries. Both
 * callbacks close the dialog. The share image opens a OnekeyShare dialog whose text carries the
 * DoctorID as the invitation code.
 */
package com.almelix.oldpractioner;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.almelix.bean.FriendBean;
import com.almelix.fengbase.HttpUtils;
import com.almelix.fengbase.exception.HttpException;
import com.almelix.fengbase.http.ResponseInfo;
import com.almelix.fengbase.http.callback.RequestCallBack;
import com.almelix.fengbase.http.client.HttpRequest;
import com.almelix.fengbase.util.JsonUtil;
import com.almelix.tools.AppManager;
import com.almelix.tools.MyTools;
import com.almelix.url.MyApp;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_RequestFriend extends BaseActivity implements
		View.OnClickListener {

	private ImageView requestfriend_back;
	private ListView requestfriend_lv;
	/**
	 * Written only by the HTTP success callback; the adapter reads it by position, so it must hold
	 * data before the adapter is attached.
	 */
	private List<FriendBean> prolist;
	private ImageView share;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_request_friend);
		AppManager.getAppManager().addActivity(this);
		initView();
		initData();
	}

	private void initView() {
		requestfriend_lv = (ListView) findViewById(R.id.requestfriend_lv);
		requestfriend_back = (ImageView) findViewById(R.id.requestfriend_back);
		share = (ImageView) findViewById(R.id.share);
		requestfriend_back.setOnClickListener(this);
		share.setOnClickListener(this);
	}

	private void initData() {
		// When offline, only a toast is shown: no request is sent, no dialog opens and the list
		// stays without an adapter.
		if (!MyTools.checkNetWorkStatus(Activity_RequestFriend.this)) {
			Toast.makeText(Activity_RequestFriend.this, "请检查网络", Toast.LENGTH_SHORT).show();
		} else {
			// This dialog is closed by whichever callback in httpGetData runs.
			showDialog(Activity_RequestFriend.this, "");
			String url = MyApp.URL_YaoQing + "&DoctorID="
					+ MyApp.model.DoctorID;

			httpGetData(url);

		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.requestfriend_back:
			finish();
			break;
		case R.id.share:
			showShare();
			break;
		}

	}

	// 网络请求
	private void httpGetData(String url) {
		HttpUtils httpUtils = new HttpUtils();
		// Appends the current time in milliseconds as notimes, so repeated requests carry
		// different URLs.
		url = url + "&notimes=" + new Date().getTime();
		httpUtils.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							String listString = jsonObject
									.getString("Results");
							// A missing "Results" key makes getString throw rather than return, so
							// that case goes to the catch and shows the failure toast.
							if (listString != null) {
								prolist = JsonUtil.deserializeList(listString,
										FriendBean.class);
							}
							// A null or empty list leaves the ListView without an adapter, so
							// nothing is shown and no message tells the user why.
							if (prolist != null && !prolist.isEmpty()) {
								requestfriend_lv.setAdapter(adapter);
							}

						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(Activity_RequestFriend.this,
									"连接服务器失败!请稍后再试", Toast.LENGTH_SHORT).show();
						}

						// Runs after both the parsed path and the JSON-failure path, so the dialog
						// never stays open after a reply.
						closeDialog();

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(Activity_RequestFriend.this,
								"连接服务器失败!请稍后再试", Toast.LENGTH_SHORT).show();
						closeDialog();
					}
				}, "YOUR_APP_KEY");
	}

	/**
	 * Rows map one-to-one onto prolist by position; getItem and getItemId carry no data.
	 */
	private BaseAdapter adapter = new BaseAdapter() {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A new row is inflated on every call; convertView is not reused.
			View view = LayoutInflater.from(Activity_RequestFriend.this)
					.inflate(R.layout.requestfrient_item, null);
			TextView request_tv = (TextView) view
					.findViewById(R.id.request_tv);
			TextView state = (TextView) view.findViewById(R.id.state);

			FriendBean bean = prolist.get(position);
			request_tv.setText(bean.name);
			// State "0" shows red and "1" shows blue; any other value leaves the state text and
			// colour as the layout defines them.
			if (bean.State.equals("0")) {
				state.setText("未通过");
				state.setTextColor(Color.RED);
			} else if (bean.State.equals("1")) {
				state.setText("已通过");
				state.setTextColor(Color.BLUE);
			}
			return view;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public int getCount() {
			// Safe from a null prolist only because the adapter is set after the non-empty check
			// in httpGetData.
			return prolist.size();
		}
	};
	
	
	private void showShare() {
		// The SDK is initialised on every share tap, before the OnekeyShare is built and
		// configured.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();

		oks.disableSSOWhenAuthorize();

		oks.setTitle("中医宝分享");

		oks.setTitleUrl("http://www.share-site.example/apk/appdown.html");
		// 分享文本，附带邀请码
		oks.setText("快输入邀请码:"+MyApp.model.DoctorID+"，和我一起成为中医宝医生吧！ http://www.share-site.example/apk/appdown.html");
		// The share image comes from the app's own server base URL, not from a local resource.
		oks.setImageUrl(MyApp.URL_GBase+"/brand/images/icon.png");
		oks.setUrl("http://www.share-site.example");
		oks.setSite("中医宝分享");
		oks.setSiteUrl("http://www.share-site.example/apk/appdown.html");

		// 启动分享GUI
		oks.setDialogMode();
		// setDialogMode above makes the platform picker appear as a dialog once show is called.
		oks.show(this);
	}

}
