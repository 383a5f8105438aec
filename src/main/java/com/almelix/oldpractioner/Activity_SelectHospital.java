/*
 * Has the doctor pick a hospital and a department before returning. Both selection rows open
 * Registe_SelectHosptiol. After it returns RESULT_OK, the labels are refreshed from MyApp.model
 * rather than from the result Intent. Saving requires both labels to be non-empty, then finishes
 * with RESULT_OK and no data. The open button starts Activity_OpenHosptiol with type "hosptiol".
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
 * 选择医院
 */
public class Activity_SelectHospital extends BaseActivity implements
	View.OnClickListener {
    private RelativeLayout selecthosptiol_rl;
    private RelativeLayout selectkeshi_rl;
    private Button open_hosptiol;
    private ImageView doctordata_back;
    private Button save;
    private TextView hosptiol_name_tv;
    private TextView keshi_name_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_selecthospital);
	AppManager.getAppManager().addActivity(this);
	initView();
	initData();
    }

    private void initView() {
	selecthosptiol_rl = (RelativeLayout) findViewById(R.id.selecthosptiol_rl);
	selectkeshi_rl = (RelativeLayout) findViewById(R.id.selectkeshi_rl);
	open_hosptiol = (Button) findViewById(R.id.open_hosptiol);
	save = (Button) findViewById(R.id.save);
	keshi_name_tv = (TextView) findViewById(R.id.keshi_name_tv);
	hosptiol_name_tv = (TextView) findViewById(R.id.hosptiol_name_tv);
	doctordata_back = (ImageView) findViewById(R.id.doctordata_back);
	open_hosptiol.setOnClickListener(this);
	save.setOnClickListener(this);
	selectkeshi_rl.setOnClickListener(this);
	selecthosptiol_rl.setOnClickListener(this);
	doctordata_back.setOnClickListener(this);
    }

    private void initData() {

    }

    @Override
    public void onClick(View v) {
	Intent intent;
	switch (v.getId()) {
	    // Uses the same picker and request code as the hospital row, so returning from either row
	    // refreshes both labels.
	    case R.id.selectkeshi_rl:
		intent = new Intent(Activity_SelectHospital.this,
			Registe_SelectHosptiol.class);
		startActivityForResult(intent, 0);
		break;
	    case R.id.save:
		// The text is not trimmed, so any text, even spaces, passes. The hospital is checked
		// first, and the first empty label stops the save.
		String hosptiol_name = hosptiol_name_tv.getText().toString();
		String keshi_name = keshi_name_tv.getText().toString();
		if (hosptiol_name.equals("")) {
		    Toast.makeText(this, "请选择医院", Toast.LENGTH_SHORT).show();
		    return;
		}
		if (keshi_name.equals("")) {
		    Toast.makeText(this, "请选择科室", Toast.LENGTH_SHORT).show();
		    return;
		}
		setResult(RESULT_OK);
		finish();
		break;
	    case R.id.open_hosptiol:
		intent = new Intent(Activity_SelectHospital.this,
			Activity_OpenHosptiol.class);
		intent.putExtra("type", "hosptiol");
		startActivity(intent);
		break;
	    case R.id.doctordata_back:
		finish();
		break;
	    case R.id.selecthosptiol_rl:
		intent = new Intent(Activity_SelectHospital.this,
			Registe_SelectHosptiol.class);
		startActivityForResult(intent, 0);
		break;

	}
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	if (resultCode == RESULT_OK) {
	    String hosptiolName = MyApp.model.Hosname;
	    String DkeshiName = MyApp.model.Dname;
	    String XkeshiName = MyApp.model.Xname;
	    if (hosptiolName != null && !hosptiolName.equals("")) {
		hosptiol_name_tv.setText(hosptiolName);
	    }
	    // The department label needs both levels, e.g. Dname "A" and Xname "B" show "A/B". If
	    // either is null or empty, the label keeps its old text.
	    if (DkeshiName != null && !DkeshiName.equals("")) {
		if (XkeshiName != null && !XkeshiName.equals("")) {
		    keshi_name_tv
			    .setText(DkeshiName + "/" + XkeshiName);
		}
	    }
	}
	super.onActivityResult(requestCode, resultCode, data);
    }
}
