/*
 * Shows one consultation in full. It reads the int extra "Id", requests MyApp.URL_oneconsult with
 * that id, and fills the patient, time, type, department, images, state and content views from the
 * first entry of "Results". The detail layout is made visible once the request succeeds, after the
 * dialog closes.
 */
package com.almelix.oldpractioner;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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
import com.almelix.tools.AppManager;
import com.almelix.tools.MyTools;
import com.almelix.url.MyApp;
import com.almelix.view.My_GridView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Problem_Close extends BaseActivity implements
		View.OnClickListener {

	private TextView patientConsultInfo_time;
	private TextView patientConsultInfo_type;
	private TextView patientConsultInfo_consult;
	private My_GridView consultbook_img_grid;
	private TextView patientConsultInfo_content;
	private TextView patientname_tv, patientsex_tv, patientage_tv,
			patientacareers_tv;
	/**
	 * Holds every entry of "Results", but only the first is shown.
	 */
	private List<oneconsult> prolist;

	private Button patientConsultInfo_officeType;

	private ImageView problem_close_back;

	private LinearLayout fragment_bookconsult_ll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity__problem_);
		AppManager.getAppManager().addActivity(this);
		iniView();
		initDate();
	}

	private void iniView() {
		patientname_tv = (TextView) findViewById(R.id.patientname_tv);
		patientsex_tv = (TextView) findViewById(R.id.patientsex_tv);
		patientage_tv = (TextView) findViewById(R.id.patientage_tv);
		patientConsultInfo_officeType = (Button) findViewById(R.id.patientConsultInfo_officeType);
		
		consultbook_img_grid = (My_GridView) findViewById(R.id.consultbook_img_grid);
		patientacareers_tv = (TextView) findViewById(R.id.patientacareers_tv);
		patientConsultInfo_type = (TextView) findViewById(R.id.patientConsultInfo_type);
		patientConsultInfo_consult = (TextView) findViewById(R.id.patientConsultInfo_consult);
		patientConsultInfo_time = (TextView) findViewById(R.id.patientConsultInfo_time);
		patientConsultInfo_content = (TextView) findViewById(R.id.patientConsultInfo_content);
		fragment_bookconsult_ll = (LinearLayout) findViewById(R.id.fragment_bookconsult_ll);
		problem_close_back = (ImageView) findViewById(R.id.problem_close_back);
		problem_close_back.setOnClickListener(this);
	}

	private void initDate() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The extra key is "Id" with a capital I; a missing extra reads as 0.
		int id = bundle.getInt("Id");
		if (MyTools.checkNetWorkStatus(this) == false) {
			Toast.makeText(this, "请检查网络", Toast.LENGTH_SHORT).show();
		} else {
			showDialog(Activity_Problem_Close.this, "");
			// Example: an id of 42 appends "&id=42" to the base URL.
			String myUrl = MyApp.URL_oneconsult + "&id=" + id;
			loadImgList(myUrl);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.problem_close_back:		
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Requests the consultation and fills the views from the first result. The failure callback
	 * shows the error and closes the dialog.
	 */
	private void loadImgList(String url) {
		new HttpUtils().send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							// The response body is parsed as a JSON object whose "Results" field
							// holds the array text.
							JSONObject json = new JSONObject(
									responseInfo.result);
							String array = json.getString("Results");

							if (array != null) {
								prolist = JsonUtil.deserializeList(array,
										oneconsult.class);

							}
							oneconsult p = prolist.get(0);

							patientname_tv.setText(p.name);
							String sexNum = p.sex;
							// Sex "1" shows male and "2" shows female; any other value leaves only
							// the "/" separator.
							String sex = "";
							if (sexNum.equals("1")) {
								sex = "男";
							} else if (sexNum.equals("2")) {
								sex = "女";
							}
							patientsex_tv.setText("/" + sex);
							patientage_tv.setText("/" + p.age + "岁");

							// An empty careers value leaves that view as the layout defines it.
							if (!p.careers.equals("")) {
								patientacareers_tv.setText("/" + p.careers);
							}
							patientConsultInfo_time.setText(p.Createtime);

							String type = p.type;
							// Only type "0" sets a label (free consultation); other types keep the
							// layout's text.
							if (type.equals("0")) {
								patientConsultInfo_type.setText("免费咨询");
							}
							
							// keshiId must parse as an integer, which MyTools.getkeshi turns into
							// a department name shown on the button.
							patientConsultInfo_officeType.setText(MyTools.getkeshi(Integer.parseInt(p.keshiId)));
										
							String img = p.img;
							// The image grid gets an adapter only when the img string is
							// non-empty.
							if (!img.equals("")) {
							consultbook_img_grid
									.setAdapter(new PatientBook_GridView_Adapter(
											Activity_Problem_Close.this,
											p.img));
							}

							String state = p.state;
							// State "0" shows unprocessed and "1" shows processed.
							if (state.equals("0")) {
								patientConsultInfo_consult.setText("未处理");
							} else if (state.equals("1")) {
								patientConsultInfo_consult.setText("已处理");
							}
							patientConsultInfo_content.setText(p.content);	
							
						} catch (JSONException e) {

							e.printStackTrace();
						}

						// These run after the try block, so the dialog closes and the layout
						// appears even when parsing throws JSONException.
						closeDialog();
						fragment_bookconsult_ll.setVisibility(View.VISIBLE);

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Shows the message passed to the failure callback, and the detail layout
						// stays hidden.
						Toast.makeText(Activity_Problem_Close.this, msg, Toast.LENGTH_SHORT).show();
						closeDialog();
					}
				}, "YOUR_APP_ID");
	}

}
