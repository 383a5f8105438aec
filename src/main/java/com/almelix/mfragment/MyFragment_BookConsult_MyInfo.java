/*
 * Shows the patient's details of one booked consultation. setBookConsultId is called first;
 * onCreateView then binds the widgets and, when online, fetches MyApp.URL_oneconsult for that id
 * behind a progress dialog. The first oneconsult in Results is mapped to text: sex, type and state
 * codes become labels, and keshiId becomes a department name through MyTools.getkeshi. Its images
 * go to a PatientBook_GridView_Adapter grid, and its UID is passed to the host activity through
 * OnUidGetListener. The content layout is shown only after a full success; no network, an empty
 * list, a parse error or an HTTP failure each ends in a toast.
 */
package com.almelix.mfragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.almelix.adapter.PatientBook_GridView_Adapter;
import com.almelix.bean.oneconsult;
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

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFragment_BookConsult_MyInfo extends Fragment {

	private int id;
	private TextView patientname_tv;
	private TextView patientsex_tv;
	private TextView patientage_tv;
	private TextView patientcareers_tv;
	private TextView patientConsultInfo_time;
	private TextView patientConsultInfo_type;
	private TextView patientConsultInfo_price;
	private TextView patientConsultInfo_consult;
	private TextView patientConsultInfo_content;
	private Button patientConsultInfo_officeType;
	private GridView consultbook_img_grid;
	private LinearLayout fragment_bookconsult_ll;
	private Context context;
	private ProgressDialogFragment dialogFragment;
	private oneconsult consult;
	private List<oneconsult> prolist;
	private String uid;
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The cast makes attaching fail at once with a message when the host activity does not
			// implement OnUidGetListener.
			listener=(OnUidGetListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()+ " must implementOnUidGetlistener");
		}
	}
	
	/**
	 * Read by initData during onCreateView, so it must be set before the fragment's view is
	 * created; otherwise the request uses id 0.
	 */
	public void setBookConsultId(int id) {
		this.id = id;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// getActivity() already returns the host here, because onAttach runs before onCreate, so
		// taking it ahead of super.onCreate is fine.
		context = getActivity();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_bookconsult_myinfo,
				container, false);
		// initView comes first because it fetches dialogFragment, which initData shows, and binds
		// the views that the callback fills.
		initView(view);
		initData();
		return view;
	}

	private void initView(View view) {
		patientname_tv = (TextView) view.findViewById(R.id.patientname_tv);
		patientsex_tv = (TextView) view.findViewById(R.id.patientsex_tv);
		patientage_tv = (TextView) view.findViewById(R.id.patientage_tv);
		patientcareers_tv = (TextView) view
				.findViewById(R.id.patientcareers_tv);
		patientConsultInfo_time = (TextView) view
				.findViewById(R.id.patientConsultInfo_time);
		patientConsultInfo_type = (TextView) view
				.findViewById(R.id.patientConsultInfo_type);
		patientConsultInfo_price = (TextView) view
				.findViewById(R.id.patientConsultInfo_price);
		patientConsultInfo_consult = (TextView) view
				.findViewById(R.id.patientConsultInfo_consult);
		patientConsultInfo_content = (TextView) view
				.findViewById(R.id.patientConsultInfo_content);
		patientConsultInfo_officeType = (Button) view
				.findViewById(R.id.patientConsultInfo_officeType);
		consultbook_img_grid = (My_GridView) view
				.findViewById(R.id.consultbook_img_grid);
		fragment_bookconsult_ll = (LinearLayout) view
				.findViewById(R.id.fragment_bookconsult_ll);
		
		dialogFragment = ProgressDialogFragment.getInstance();
	}

	private void initData() {
		// Offline, only a toast appears; no request is sent and the layout stays hidden.
		if (!MyTools.checkNetWorkStatus(context)) {
			Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT).show();
		} else {
			// Example: id 25 gives MyApp.URL_oneconsult followed by "&id=25"; the request then
			// appends a notimes value.
			String url = MyApp.URL_oneconsult + "&id=" + id;
			dialogFragment.show(getFragmentManager(), "BookConsult");
			getInfoFromUrl(url);
		}

	}

	private void getInfoFromUrl(String url) {
		HttpUtils httpUtils = new HttpUtils();
		// notimes carries the current time in milliseconds, so every request URL differs from the
		// one before.
		httpUtils.send(HttpRequest.HttpMethod.GET, url+"&notimes="+new Date().getTime(), new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					// A missing "Results" key throws JSONException here, and fastjson throws its own
					// when Results is no list (the server's message for an unknown id).
					String array = json.getString("Results");
					if (array != null) {
						prolist = JsonUtil.deserializeList(array,
								oneconsult.class);
					}
					// Only the first entry is used; an empty list has none, so the layout stays
					// hidden. This local consult hides the field with the same name.
					if (prolist == null || prolist.isEmpty()) {
						Toast.makeText(context, "没有数据", Toast.LENGTH_SHORT).show();
						dialogFragment.dismiss();
						return;
					}
					oneconsult consult = prolist.get(0);
					// Guards against a null first element, which a JSON array holding null would
					// give; the layout is then shown with its fields unfilled.
					if (consult != null) {
						patientname_tv.setText(consult.name);
						String sex = consult.sex;
						// Sex codes "1" and "2" set the label; any other code leaves patientsex_tv
						// as it was.
						if (sex.equals("1")) {	
							patientsex_tv.setText("/ 男");
						}else if(sex.equals("2")){
							patientsex_tv.setText("/ 女");
						}
						patientage_tv.setText("/"+consult.age+"岁");
						patientcareers_tv.setText("/"+consult.careers);
						patientConsultInfo_time.setText(consult.Createtime);
						String typeCode = consult.type;
						String type = "";
						// Type "1" and "2" pick a label; any other code keeps type empty, so the
						// label is cleared.
						if (typeCode.equals("1")) {
							type = "图文咨询";
						}else if(typeCode.equals("2")){
							type = "电话咨询";
						}
						patientConsultInfo_type.setText(type);
						patientConsultInfo_price.setText(consult.Dprice+"");
						String state = consult.state;
						// Only states "0" and "1" set the label; other values leave it unchanged.
						if (state.equals("0")) {
							patientConsultInfo_consult.setText("未处理");
						}else if(state.equals("1")){
							patientConsultInfo_consult.setText("已处理");
						}
						patientConsultInfo_content.setText(consult.content);
						// keshiId arrives as text and is parsed to the int that MyTools.getkeshi
						// maps to the department label on the button.
						patientConsultInfo_officeType.setText(MyTools.getkeshi(Integer.parseInt(consult.keshiId)));
						consultbook_img_grid
								.setAdapter(new PatientBook_GridView_Adapter(
										context,consult.img));
						//获取病人uid
						String Uid = consult.UID;
						// The host receives the UID only after every field has been filled, and
						// only when the first entry is not null.
						listener.onGetUid(Uid);
					}
				} catch (JSONException | com.alibaba.fastjson.JSONException e) {
					e.printStackTrace();
					// Nothing to show: the layout stays hidden.
					Toast.makeText(context, "加载数据失败", Toast.LENGTH_SHORT).show();
					dialogFragment.dismiss();
					return;
				}
				//完成获取该Bean  显示布局
				fragment_bookconsult_ll.setVisibility(View.VISIBLE);
				 // The content is made visible before the dialog closes.
				 dialogFragment.dismiss();			
			}


			@Override
			public void onFailure(HttpException error, String msg) {
				// A fixed message is shown here; the library's msg is not displayed.
				Toast.makeText(context, "连接服务器失败!请稍后重试", Toast.LENGTH_SHORT)
						.show();
            dialogFragment.dismiss();
			}
		}, "Demo_098ace89cefdd");

	}


	/**
	 * Set in onAttach from the host activity; called at most once per load.
	 */
	OnUidGetListener listener;
	/**
	 * Implemented by the host activity to receive the loaded consultation's patient UID.
	 */
	public interface OnUidGetListener{
		void onGetUid(String uid);
	}
}
