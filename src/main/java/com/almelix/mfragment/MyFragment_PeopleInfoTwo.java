/*
 * Loads one patient's details and fills name, sex, age, job and phone. The fields stay hidden
 * until a successful response. setUid must be called before the view is built, since onCreateView
 * runs initView and then initData. initData checks the network, shows the dialog and calls
 * loadInfo. The callback fills the views when Status is "true" and otherwise toasts the server's
 * Results text. The dialog is dismissed on every path once shown.
 */
package com.almelix.mfragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.almelix.bean.patientinfo;
import com.almelix.fengbase.HttpUtils;
import com.almelix.fengbase.exception.HttpException;
import com.almelix.fengbase.http.ResponseInfo;
import com.almelix.fengbase.http.callback.RequestCallBack;
import com.almelix.fengbase.http.client.HttpRequest;
import com.almelix.fengbase.util.JsonUtil;
import com.almelix.oldpractioner.R;
import com.almelix.tools.MyTools;
import com.almelix.url.MyApp;
import com.almelix.view.ProgressDialogFragment;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 患者详细信息: 姓名, 性别, 年龄, 职业, 电话
 */
public class MyFragment_PeopleInfoTwo extends Fragment {

	/**
	 * Sent as the Uid query value; unset gives "null" in the URL.
	 */
	private String uid;
	private Context context;
	private TextView peopleinfo_name;
	private TextView peopleinfo_sex;
	private TextView peopleinfo_age;
	private TextView peopleinfo_careers;
	private TextView peopleinfo_tel;
	/**
	 * Made visible only after a successful load, so failed loads never show empty fields.
	 */
	private LinearLayout fragment_peopleinfo_ll;
	private ProgressDialogFragment dialogFragment;

	public void setUid(String uid) {
		this.uid = uid;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_peopleinfotwo,
				container, false);
		initView(view);
		initData();
		return view;
	}

	private void initView(View view) {
		peopleinfo_name = (TextView) view.findViewById(R.id.peopleinfo_name);
		peopleinfo_sex = (TextView) view.findViewById(R.id.peopleinfo_sex);
		peopleinfo_age = (TextView) view.findViewById(R.id.peopleinfo_age);
		peopleinfo_careers = (TextView) view.findViewById(R.id.peopleinfo_careers);
		peopleinfo_tel = (TextView) view.findViewById(R.id.peopleinfo_tel);
		fragment_peopleinfo_ll = (LinearLayout) view.findViewById(R.id.fragment_peopleinfo_ll);
		// Fetched here so initData, which runs after initView, can show it.
		dialogFragment = ProgressDialogFragment.getInstance();
	}

	private void initData() {
		// Without network only a toast shows; the dialog is not shown.
		if (!MyTools.checkNetWorkStatus(context)) {
			Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT).show();
		} else {
			String url = MyApp.URL_patientinfo + "&Uid=" + uid;
			dialogFragment.show(getFragmentManager(), "PeopleInfo");
			loadInfo(url);
		}
	}

	private void loadInfo(String url) {
		HttpUtils httpUtils = new HttpUtils();
		// The appended timestamp makes every request URL unique.
		httpUtils.send(HttpRequest.HttpMethod.GET, url + "&notimes=" + new Date().getTime(), new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					// Read before Status is checked, because on failure the same field holds the
					// text that is toasted. A missing "Results" throws and skips both branches.
					String results = json.getString("Results");
					// Compared as the text "true"; anything else is treated as failure.
					if (json.getString("Status").equals("true")) {
						patientinfo info = JsonUtil.deserialize(results, patientinfo.class);
						peopleinfo_name.setText(info.name);
						// Only "1" and "2" are mapped; other codes leave the sex text as laid out.
						if (info.sex.equals("1")) {
							peopleinfo_sex.setText("男");
						} else if (info.sex.equals("2")) {
							peopleinfo_sex.setText("女");
						}
						// Age is an int, so 35 shows as "35岁"; a missing age shows "0岁".
						peopleinfo_age.setText(info.Age + "岁");
						peopleinfo_careers.setText(info.careers);
						peopleinfo_tel.setText(info.Tel);
						fragment_peopleinfo_ll.setVisibility(View.VISIBLE);
					} else {
						Toast.makeText(context, results, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Outside the try, so the dialog closes even when parsing fails.
				dialogFragment.dismiss();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(context, "连接服务器失败!请稍后再试", Toast.LENGTH_SHORT).show();
				dialogFragment.dismiss();
			}
		}, "Demo_098ace89cefdd");
	}

}
