/*
 * Lets the doctor choose a province and city, then a hospital or clinic with its department, and
 * submit the choice. Each picker screen is opened with startActivityForResult and writes its
 * choice into the shared MyApp.model. On RESULT_OK, onActivityResult reads that model, fills the
 * text views and sets the num1/num2 flags. Save needs both flags set; it then opens a dialog and
 * saveInfo sends a GET request built from the model's IDs. A reply containing "Results" returns
 * RESULT_OK to the caller and closes the screen. The select field decides which picker the
 * hospital row opens.
 */
package com.almelix.oldpractioner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.almelix.bean.loginModel;
import com.almelix.fengbase.HttpUtils;
import com.almelix.fengbase.exception.HttpException;
import com.almelix.fengbase.http.ResponseInfo;
import com.almelix.fengbase.http.callback.RequestCallBack;
import com.almelix.fengbase.http.client.HttpRequest;
import com.almelix.tools.AppManager;
import com.almelix.url.MyApp;

import org.json.JSONException;
import org.json.JSONObject;

// 选择医院 或者诊所
public class Activity_ReviseHosptiolInfo extends BaseActivity implements
		View.OnClickListener {

	private ImageView revise_hosptiol_back;
	private Button revise_hosptiol_save;
	private TextView provience_tv, city_tv, hospital_tv, hosptiol_or_clinic, kesi_tv;
	private RelativeLayout revise_hosptiol_provience, revise_hosptiol_city,setting_hosptiol, setting_keshi;
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult; each must
	 * stay distinct so that a returned result reaches the right case.
	 */
	private static final int SELECT_HOSPTIOL = 0;
	private static final int SELECT_PROVIENCECITY = 4;
	private static final int SELECT_CLINIC = 5;
	private Button revise_select_hosptiol, revise_select_clinic;
 	private static final int UPLODE_SENIORITY_UP = 1;
	private static final int UPLODE_SENIORITY_DOWN = 2;
	private static final int UPLODE_WORKCARD_UP = 3;
	/**
	 * num1 becomes 1 once a province and city are returned, and num2 becomes 2 once a hospital or
	 * clinic is returned (switching the type sets it back to 0). Save requires both.
	 */
	private int num1,num2,num3;
	 //默认医院
	private String select = "hosptiol";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activity__revise_hosptiol_info);
		AppManager.getAppManager().addActivity(this);
		initView();

	}

	private void initView() {
		revise_hosptiol_back = (ImageView) findViewById(R.id.revise_hosptiol_back);
		revise_hosptiol_save = (Button) findViewById(R.id.revise_hosptiol_save);
		revise_select_hosptiol = (Button) findViewById(R.id.revise_select_hosptiol);
		revise_select_clinic = (Button) findViewById(R.id.revise_select_clinic);
		provience_tv = (TextView) findViewById(R.id.provience_tv);
		city_tv = (TextView) findViewById(R.id.city_tv);
		hospital_tv = (TextView) findViewById(R.id.hospital_tv);
		hosptiol_or_clinic = (TextView) findViewById(R.id.hosptiol_or_clinic);
		kesi_tv = (TextView) findViewById(R.id.kesi_tv);
		revise_hosptiol_provience = (RelativeLayout) findViewById(R.id.revise_hosptiol_provience);
		revise_hosptiol_city = (RelativeLayout) findViewById(R.id.revise_hosptiol_city);
		setting_hosptiol = (RelativeLayout) findViewById(R.id.setting_hosptiol);
		setting_keshi = (RelativeLayout) findViewById(R.id.setting_keshi);

		revise_hosptiol_back.setOnClickListener(this);
		revise_hosptiol_save.setOnClickListener(this);
		revise_select_hosptiol.setOnClickListener(this);
		revise_select_clinic.setOnClickListener(this);
		revise_hosptiol_provience.setOnClickListener(this);
		revise_hosptiol_city.setOnClickListener(this);
		setting_hosptiol.setOnClickListener(this);
		setting_keshi.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.revise_hosptiol_back:
			finish();
			break;
		case R.id.revise_hosptiol_save:
			// The province/city check comes first, so with nothing chosen only the province toast
			// appears.
			if (num1 != 1) {
				Toast.makeText(Activity_ReviseHosptiolInfo.this, "未选择省市", Toast.LENGTH_SHORT).show();
			}else {
				if (num2 != 2) {
					Toast.makeText(Activity_ReviseHosptiolInfo.this, "未选择医院或者诊所", Toast.LENGTH_SHORT).show();
				}else {
					// The dialog opened here is closed in saveInfo's success and failure
					// callbacks.
					showDialog(Activity_ReviseHosptiolInfo.this, "");
					saveInfo();
				}
			}
			
			break;
		case R.id.revise_hosptiol_provience:
			// The province and city rows open the same picker with the same request code, because
			// one result supplies both names.
			Intent provienceIntent = new Intent(Activity_ReviseHosptiolInfo.this,
					Registe_SelectProvience.class);
			startActivityForResult(provienceIntent, SELECT_PROVIENCECITY);
			break;
		case R.id.revise_hosptiol_city:
			Intent cityIntent = new Intent(Activity_ReviseHosptiolInfo.this,
					Registe_SelectProvience.class);
			startActivityForResult(cityIntent, SELECT_PROVIENCECITY);
			break;

		case R.id.revise_select_hosptiol:
			select = "hosptiol";
			revise_select_hosptiol
					.setBackgroundResource(R.drawable.selecthosptiol);
			revise_select_clinic
					.setBackgroundResource(R.drawable.selectclinic);
			revise_select_hosptiol.setTextColor(getResources().getColor(
					R.color.white));
			revise_select_clinic.setTextColor(getResources().getColor(
					R.color.textcolor));
			hosptiol_or_clinic.setText("医院");
			// Switching type clears the shown hospital and department, since they belonged to the
			// other type, and save again needs a choice of this type.
			hospital_tv.setText("");
			kesi_tv.setText("");
			num2 = 0;
			break;
		case R.id.revise_select_clinic:
			select = "clinic";
			revise_select_clinic
					.setBackgroundResource(R.drawable.selecthosptiol);
			revise_select_hosptiol
					.setBackgroundResource(R.drawable.selectclinic);
			revise_select_clinic.setTextColor(getResources().getColor(
					R.color.white));
			revise_select_hosptiol.setTextColor(getResources().getColor(
					R.color.textcolor));
			hosptiol_or_clinic.setText("诊所");
			hospital_tv.setText("");
			kesi_tv.setText("");
			num2 = 0;
			break;
		case R.id.setting_hosptiol:
			// Gated on the province text that is shown, not on num1, so the picker opens only
			// after a province has appeared on screen.
			if (provience_tv.getText().toString().equals("")) {
				Toast.makeText(Activity_ReviseHosptiolInfo.this, "亲！请先选择省/市", Toast.LENGTH_SHORT)
						.show();
			} else {
				// select is either "hosptiol" (the default) or "clinic"; it picks both the target
				// screen and the request code, which decides how the result is read.
				if (select.equals("hosptiol")) {
					Intent intent = new Intent(Activity_ReviseHosptiolInfo.this,
							Activity_SelectHospital.class);
					startActivityForResult(intent, SELECT_HOSPTIOL);
				} else if (select.equals("clinic")) {
					Intent intent = new Intent(Activity_ReviseHosptiolInfo.this,
							Activity_SelectClinic.class);
					startActivityForResult(intent, SELECT_CLINIC);
				}
			}
			break;
		case R.id.setting_keshi:
			
			break;
		}
	}

	private void initData() {

	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result code, such as leaving a picker without choosing, is ignored, so the
		// flags and texts keep their earlier values.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case SELECT_PROVIENCECITY:
				// The pickers return their choice through MyApp.model, not through the Intent;
				// data is never read.
				String provienceName = MyApp.model.ProName;
				String cityName = MyApp.model.CityName;
				// Both names must be non-empty; for example, a province with an empty city leaves
				// the texts and num1 unchanged.
				if (provienceName != null && !provienceName.equals("")
						&& cityName != null && !cityName.equals("")) {
					provience_tv.setText(provienceName);
					city_tv.setText(cityName);
					num1 = 1;
				}

				break;
			case SELECT_HOSPTIOL:
				String hosptiolName = MyApp.model.Hosname;
				String DkeshiName = MyApp.model.Dname;
				String XkeshiName = MyApp.model.Xname;
				// A hospital needs its name and both department levels, which are shown as
				// "Dname/Xname".
				if (hosptiolName != null && !hosptiolName.equals("")
						&& DkeshiName != null && !DkeshiName.equals("")
						&& XkeshiName != null && !XkeshiName.equals("")) {
					hospital_tv.setText(hosptiolName);
					kesi_tv.setText(DkeshiName + "/" + XkeshiName);
					num2 = 2;
				}

				break;
			case SELECT_CLINIC:
				// A clinic needs only its name and Dname, and the department text shows Dname
				// alone.
				String clinicName = MyApp.model.MenZname;
				String clinickeshiName = MyApp.model.Dname;
				if (clinicName != null && !clinicName.equals("")
						&& clinickeshiName != null
						&& !clinickeshiName.equals("")) {
					hospital_tv.setText(clinicName);
					kesi_tv.setText(clinickeshiName);
					num2 = 2;
				}
				
				break;

			}

		}

		// super is called for every result, whether or not it was handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void saveInfo(){
		// Sends the IDs held in MyApp.model at the time of the call, not the texts on screen; both
		// HosId and clinicID are always sent, whatever the select field holds.
		loginModel model=MyApp.model;
		// Parameters are appended in a fixed order: for example, Id 7 and ProID 3 give
		// "…&id=7&ProID=3&CtiyID=…", with null fields written as "null".
		String url=MyApp.URL_adddoctor+"&id="+
                model.Id+"&ProID="+
                model.ProID+"&CtiyID="+
                model.CtiyID+"&HosId="+
                model.HosId+"&clinicID="+
                model.clinicID+"&DKeShiId="+
                model.DKeShiId+"&XKeShiId="+
                model.XKeShiId;
		
		HttpUtils httpUtils=new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					// Used only as a check: a missing "Results" throws, skipping setResult and
					// finish so the screen stays open with the failure toast.
					jsonObject.getString("Results");
					setResult(Activity.RESULT_OK);
					finish();
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(Activity_ReviseHosptiolInfo.this,
							"连接服务器失败!请稍后再试", Toast.LENGTH_SHORT).show();
				}

				// Runs after both the success and the JSON-failure paths, so the dialog is closed
				// even when finish was already called.
				closeDialog();

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(Activity_ReviseHosptiolInfo.this,
						"连接服务器失败!请稍后再试", Toast.LENGTH_SHORT).show();
				closeDialog();
			}
		}, "YOUR_APP_KEY");
	}
}
