/*
 * Collects a clinic and a department for the doctor before returning. Both selection rows open
 * Registe_SelectClinic. On its RESULT_OK this screen reads the chosen names from the shared
 * MyApp.model and shows them. Saving checks that both labels are filled, then returns RESULT_OK
 * with no data, so the caller must also read MyApp.model. The open-clinic button starts
 * Activity_OpenHosptiol with type "clinic".
 */
package com.almelix.oldpractioner;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.almelix.tools.AppManager;
import com.almelix.url.MyApp;

/**
 * 选择诊所和科室
 */
public class Activity_SelectClinic extends BaseActivity implements View.OnClickListener{

	private RelativeLayout selectclinic_rl;
	private RelativeLayout selectkeshi_rl;
	private Button open_clinic;
	private ImageView selectclinic_back;
	private TextView clinic_name_tv;
	private TextView keshi_name_tv;
	private Button save;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activity__select_clinic);
		AppManager.getAppManager().addActivity(this);
		initView();
	}

	private void initView() {
		selectclinic_rl=(RelativeLayout) findViewById(R.id.selectclinic_rl);
		selectkeshi_rl=(RelativeLayout) findViewById(R.id.selectkeshi_rl);
		clinic_name_tv=(TextView) findViewById(R.id.clinic_name_tv);
		keshi_name_tv=(TextView) findViewById(R.id.keshi_name_tv);
		open_clinic=(Button) findViewById(R.id.open_clinic);
		selectclinic_back=(ImageView) findViewById(R.id.selectclinic_back);
		save=(Button) findViewById(R.id.save);
		selectclinic_rl.setOnClickListener(this);
		selectkeshi_rl.setOnClickListener(this);
		open_clinic.setOnClickListener(this);
		save.setOnClickListener(this);
		selectclinic_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.selectclinic_back:
			finish();
			break;
		// Both rows launch the same picker with request code 0, so the result handler cannot tell
		// them apart and refreshes both labels.
		case R.id.selectclinic_rl:
			intent=new Intent(this,Registe_SelectClinic.class);
			startActivityForResult(intent, 0);
			break;
		case R.id.selectkeshi_rl:
			intent=new Intent(this,Registe_SelectClinic.class);
			startActivityForResult(intent, 0);
			break;
		case R.id.open_clinic:
			intent=new Intent(this,Activity_OpenHosptiol.class);
			intent.putExtra("type", "clinic");
			startActivity(intent);
			break;
		case R.id.save:
			// Text is trimmed, so a label holding only spaces counts as not chosen. The clinic is
			// checked before the department, and the first missing one stops the save.
			String clinic_name=clinic_name_tv.getText().toString().trim();
			String keshi_name=keshi_name_tv.getText().toString().trim();
			if (clinic_name.equals("")) {
				Toast.makeText(this, "请选择诊所", Toast.LENGTH_SHORT).show();
				return;
			}else if (keshi_name.equals("")) {
				Toast.makeText(this, "请选择科室", Toast.LENGTH_SHORT).show();
				return;
			}
			setResult(RESULT_OK);
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
		protected void onActivityResult(int requestCode, int resultCode,
				Intent data) {
			// The returned Intent is not read; names come from MyApp.model, and a null or empty
			// value keeps the label's previous text.
			if (resultCode==RESULT_OK) {
				String MenZname=MyApp.model.MenZname;
				String DkeshiName=MyApp.model.Dname;	
				if(MenZname!=null&&!MenZname.equals("")){
					clinic_name_tv.setText(MenZname);
				}
				if (DkeshiName!=null&&!DkeshiName.equals("")) {
						keshi_name_tv.setText(DkeshiName);
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
}
