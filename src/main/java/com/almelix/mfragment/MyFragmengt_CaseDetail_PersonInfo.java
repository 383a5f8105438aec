/*
 * Shows one case consultation's details. The host sets the id with setId, and onCreateView then
 * binds the widgets and, when the network is up, fetches MyApp.URL_oneconsult for that id behind a
 * progress dialog. On success the first PhoneConsultBean in Results fills the phone, time, price,
 * state label, image grid and content. Its UID and phone then go to the host activity through
 * getUidListener before the content layout is made visible. A toast reports an offline start,
 * empty list, parse error or HTTP failure, and the content stays hidden.
 */
package com.almelix.mfragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.almelix.adapter.PatientBook_GridView_Adapter;
import com.almelix.bean.PhoneConsultBean;
import com.almelix.fengbase.HttpUtils;
import com.almelix.fengbase.exception.HttpException;
import com.almelix.fengbase.http.ResponseInfo;
import com.almelix.fengbase.http.callback.RequestCallBack;
import com.almelix.fengbase.http.client.HttpRequest;
import com.almelix.fengbase.util.JsonUtil;
import com.almelix.oldpractioner.R;
import com.almelix.tools.MyTools;
import com.almelix.url.MyApp;
import com.almelix.view.My_GridView;
import com.almelix.view.ProgressDialogFragment;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFragmengt_CaseDetail_PersonInfo extends Fragment {

	private int id;
	private Context context;
	private TextView patient_phone;
	private TextView consult_time;
	private TextView bookOrphone_consult;
	private TextView consult_price;
	private My_GridView casedetail_img_grid;
	private TextView consult_type;
	private TextView consult_content;
	private LinearLayout fragment_phoneconsult_ll;
	private ProgressDialogFragment dialogFragment;
	private List<PhoneConsultBean> prolist;

	/**
	 * Takes effect only if called before onCreateView, because initData reads id there; left
	 * unset, the request asks for id 0.
	 */
	public void setId(int id) {
		this.id = id;
	}
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast makes attaching fail at once with a message when the host activity does not
		// implement getUidListener.
		try {
			listener=(getUidListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()+ " must implementOnUidGetlistener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.fragment_casedetail_peopleinfo, container, false);
		// initView must run first: it fetches dialogFragment, which initData shows, and binds the
		// views the callback writes to.
		initView(view);
		initData();
		return view;
	}

	private void initView(View view) {
		patient_phone = (TextView) view.findViewById(R.id.patient_phone);
		fragment_phoneconsult_ll = (LinearLayout) view.findViewById(R.id.fragment_phoneconsult_ll);
		consult_time = (TextView) view.findViewById(R.id.consult_time);
		bookOrphone_consult = (TextView) view.findViewById(R.id.bookOrphone_consult);
		consult_price = (TextView) view.findViewById(R.id.consult_price);
		casedetail_img_grid = (My_GridView) view.findViewById(R.id.casedetail_img_grid);
		consult_type = (TextView) view.findViewById(R.id.consult_type);
		consult_content = (TextView) view.findViewById(R.id.consult_content);
		dialogFragment = ProgressDialogFragment.getInstance();
		
	}

	private void initData() {
		// Offline, only a toast appears; no request is sent and the content layout stays hidden.
		if (!MyTools.checkNetWorkStatus(context)) {
			Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT).show();
		} else {
			// Example: id 25 gives MyApp.URL_oneconsult followed by "&id=25".
			String myUrl = MyApp.URL_oneconsult + "&id=" + id;
			// The dialog is opened before the request; the empty, parse-error, success and failure
			// outcomes below each dismiss it.
			dialogFragment.show(getFragmentManager(), "ProgressDialog");
			loadImgList(myUrl);
		}
	}

	private void loadImgList(String url) {
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					// getString throws JSONException when "Results" is missing, and fastjson throws
					// its own when Results is no list (the server's message for an unknown id).
					String array = jsonObject.getString("Results");
					if (array != null) {
						prolist = JsonUtil.deserializeList(array, PhoneConsultBean.class);
					}
					// Only the first result is shown; an empty list has none, so the content stays
					// hidden.
					if (prolist == null || prolist.isEmpty()) {
						Toast.makeText(context, "没有数据", Toast.LENGTH_SHORT).show();
						dialogFragment.dismiss();
						return;
					}
					PhoneConsultBean consult = prolist.get(0);
					patient_phone.setText(consult.Tel);
					consult_time.setText(consult.Createtime);
					consult_price.setText(consult.Dprice + "");
					// state arrives as text; only "0" and "1" set the label.
					String state = consult.state;
					if ("0".equals(state)) {
						consult_type.setText("未处理");
					}else if("1".equals(state)){
						consult_type.setText("已处理");
					}
					// The new image adapter splits consult.img on commas to fill the grid.
					casedetail_img_grid.setAdapter(new PatientBook_GridView_Adapter(
							context,consult.img));
					consult_content.setText(consult.casecontent);
					//获取病例咨询病人id和电话
					String uid = consult.UID;
					String tel = consult.Tel;
					listener.getUid(uid,tel);
				} catch (JSONException | com.alibaba.fastjson.JSONException e) {
					e.printStackTrace();
					// Nothing to show: the content stays hidden.
					Toast.makeText(context, "加载数据失败", Toast.LENGTH_SHORT).show();
					dialogFragment.dismiss();
					return;
				}
				// Reached only when parsing and binding finished; the layout becomes visible just
				// after the dialog closes.
				dialogFragment.dismiss();
				fragment_phoneconsult_ll.setVisibility(View.VISIBLE);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// msg is the failure text supplied by the HTTP layer, shown as is.
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
				dialogFragment.dismiss();
			}
		}, "Demo_098ace89cefdd");

	}
	/**
	 * Set in onAttach from the host activity and called once per successful load.
	 */
	getUidListener listener;
	/**
	 * Implemented by the host activity to receive the loaded consultation's patient UID and phone.
	 */
	public interface getUidListener{
		void getUid(String uid,String tel);
	}

}
