/*
 * Final registration screen: it shows MyApp.model.DoctorID, which the previous page replaced with
 * the server's response model, and its button opens TabHostActivity and closes this screen.
 */
package com.almelix.oldpractioner;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.almelix.tools.AppManager;
import com.almelix.url.MyApp;

public class Register_DoctorDataThree_Activity extends BaseActivity {

	private Button doctor_id, input_zhongyibao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registerdoctordatathree);
		AppManager.getAppManager().addActivity(Register_DoctorDataThree_Activity.this);
		initView();
		initData();

	}

	private void initView() {
		doctor_id = (Button) findViewById(R.id.doctor_id);
		input_zhongyibao = (Button) findViewById(R.id.input_zhongyibao);
		input_zhongyibao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(Register_DoctorDataThree_Activity.this, TabHostActivity.class));
				// Finishing keeps this screen out of the back stack behind the tab host.
				finish();
			}
		});
	}

	private void initData() {
		// Appending "" turns whatever DoctorID holds into text for setText.
		doctor_id.setText(MyApp.model.DoctorID + "");
	}

}
