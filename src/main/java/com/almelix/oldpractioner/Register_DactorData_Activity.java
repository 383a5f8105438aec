/*
 * Collects the first page of a doctor's registration: name, sex, province and city, hospital or
 * clinic, professional title, and ID card number. Sex and title are picked in one shared
 * single-choice dialog that writes straight into MyApp.model. Province and city, hospital and
 * clinic come from picker screens started for a result. Their labels are rebuilt from MyApp.model
 * fields in onActivityResult, not from the returned Intent. The hospital or clinic picker opens
 * only after a city is in the model, and the next button checks the fields in a fixed order before
 * it opens the second page.
 */
package com.almelix.oldpractioner;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.almelix.tools.AppManager;
import com.almelix.url.MyApp;

public class Register_DactorData_Activity extends BaseActivity implements View.OnClickListener {

	private TextView sex_tv;
	/**
	 * Dialog items and stored values at once: the index the user picks in the dialog is used to
	 * read this array back, so the order of entries fixes which value gets saved.
	 */
	private String[] sex = { "男", "女", };
	private String[] positional = { "主任医师", "副主任医师", "主治医师", "住院医师", };
	private RelativeLayout select_sex, select_province, select_professional, select_hosptiol_rl;
	private TextView province_tv, zhicheng_tv;
	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them, so each must be
	 * distinct (0, 4 and 5 here).
	 */
	private static final int SELECT_HOSPTIOL = 0;// 选择医院
	private static final int SELECT_PROVIENCECITY = 4;// 选择省市返回标记
	private static final int SELECT_CLINIC = 5;// 选择诊所
	private EditText write_self;
	private ImageView doctordata_back;
	private Button doctordata_xiayibu_bt;
	private EditText regist_name;
	private Button select_hosptiol, select_zhengshuo;
	private TextView hosptiolname_tv, hosptiol_or_clinic;
	/**
	 * Mode set by the two toggle buttons, either "hosptiol" or "clinic"; it decides which picker
	 * select_hosptiol_rl opens, and hospital is the default.
	 */
	private String select = "hosptiol";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_dactor_data);
		// Registers this screen with the shared AppManager instance.
		AppManager.getAppManager().addActivity(Register_DactorData_Activity.this);
		initView();
	}

	private void initView() {
		doctordata_back = (ImageView) findViewById(R.id.doctordata_back);
		province_tv = (TextView) findViewById(R.id.province_tv);
		zhicheng_tv = (TextView) findViewById(R.id.zhicheng_tv);
		hosptiolname_tv = (TextView) findViewById(R.id.hosptiolname_tv);
		hosptiol_or_clinic = (TextView) findViewById(R.id.hosptiol_or_clinic);
		sex_tv = (TextView) findViewById(R.id.sex_tv);
		doctordata_xiayibu_bt = (Button) findViewById(R.id.doctordata_xiayibu_bt);
		select_hosptiol = (Button) findViewById(R.id.select_hosptiol);
		select_zhengshuo = (Button) findViewById(R.id.select_zhengshuo);
		regist_name = (EditText) findViewById(R.id.regist_name);
		write_self = (EditText) findViewById(R.id.write_self);
		select_sex = (RelativeLayout) findViewById(R.id.select_sex);
		select_province = (RelativeLayout) findViewById(R.id.select_province);
		select_professional = (RelativeLayout) findViewById(R.id.select_professional);
		select_hosptiol_rl = (RelativeLayout) findViewById(R.id.select_hosptiol_rl);
		regist_name.setFocusable(true);
		doctordata_back.setOnClickListener(this);
		doctordata_xiayibu_bt.setOnClickListener(this);
		select_sex.setOnClickListener(this);
		select_province.setOnClickListener(this);
		select_professional.setOnClickListener(this);
		select_zhengshuo.setOnClickListener(this);
		select_hosptiol.setOnClickListener(this);
		select_hosptiol_rl.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.doctordata_back:
			finish();
			break;
		case R.id.select_sex:
			showDialog(sex, "选择性別");
			break;
		case R.id.select_province:
			Intent provienceIntent = new Intent(Register_DactorData_Activity.this, Registe_SelectProvience.class);
			startActivityForResult(provienceIntent, SELECT_PROVIENCECITY);
			break;
		case R.id.select_hosptiol:
			// Switching to hospital mode clears the clinic name in the model and the shown name,
			// so a clinic chosen earlier cannot satisfy the hospital-or-clinic check of the next
			// button.
			select = "hosptiol";
			select_hosptiol.setBackgroundResource(R.drawable.selecthosptiol);
			select_zhengshuo.setBackgroundResource(R.drawable.selectclinic);
			select_hosptiol.setTextColor(this.getResources().getColor(R.color.white));
			select_zhengshuo.setTextColor(this.getResources().getColor(R.color.textcolor));
			hosptiol_or_clinic.setText("选择医院");
			hosptiolname_tv.setText("");
			MyApp.model.MenZname = "";
			break;
		case R.id.select_zhengshuo:
			// Mirror of the hospital case: it swaps the button styles and clears the stored
			// hospital name, leaving only a clinic pick able to pass the check.
			select = "clinic";
			select_zhengshuo.setBackgroundResource(R.drawable.selecthosptiol);
			select_hosptiol.setBackgroundResource(R.drawable.selectclinic);
			select_zhengshuo.setTextColor(this.getResources().getColor(R.color.white));
			select_hosptiol.setTextColor(this.getResources().getColor(R.color.textcolor));
			hosptiol_or_clinic.setText("选择诊所");
			hosptiolname_tv.setText("");
			MyApp.model.Hosname = "";
			break;
		case R.id.select_hosptiol_rl:
			// A city must already be in MyApp.model; otherwise a toast asks for province and city
			// first and no picker opens.
			if (!MyApp.model.CityName.equals("")) {
				if (select.equals("hosptiol")) {
					Intent intent = new Intent(Register_DactorData_Activity.this, Activity_SelectHospital.class);
					startActivityForResult(intent, SELECT_HOSPTIOL);
				}
				else if (select.equals("clinic")) {
					Intent intent = new Intent(Register_DactorData_Activity.this, Activity_SelectClinic.class);
					startActivityForResult(intent, SELECT_CLINIC);
				}
			}
			else {
				Toast.makeText(Register_DactorData_Activity.this, "亲！请先选择省/市", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.select_professional:
			showDialog(positional, "选择职称");
			break;
		case R.id.doctordata_xiayibu_bt:
			// Checks run in order: name, sex, city, hospital or clinic, then ID number, and only
			// the first failure shows a toast. Only name and ID number are written here, because
			// sex, city and hospital data are already in MyApp.model.
			String name = regist_name.getText().toString().trim();
			String shengfengzhen = write_self.getText().toString().trim();
			// sex_tv is filled only by the dialog, at the same moment as model.Sex, so a non-empty
			// label means model.Sex is set.
			String sex = sex_tv.getText().toString().trim();
			if (name.equals("")) {
				Toast.makeText(Register_DactorData_Activity.this, "必须填写姓名", Toast.LENGTH_SHORT).show();
			}
			else if (sex.equals("")) {
				Toast.makeText(Register_DactorData_Activity.this, "必须选择性别", Toast.LENGTH_SHORT).show();
			}
			else if (MyApp.model.CityName.equals("")) {
				Toast.makeText(Register_DactorData_Activity.this, "必须填写省市", Toast.LENGTH_SHORT).show();
			}
			else if (MyApp.model.Hosname.equals("") && MyApp.model.MenZname.equals("")) {
				Toast.makeText(Register_DactorData_Activity.this, "必须填写医院或者诊所", Toast.LENGTH_SHORT).show();
			}
			else if (shengfengzhen.equals("")) {
				Toast.makeText(Register_DactorData_Activity.this, "必须填写身份证号码", Toast.LENGTH_SHORT).show();
			}
			else {
				MyApp.model.CarID = shengfengzhen;// 设置身份证号
				MyApp.model.name = name;// 设置姓名
				Intent intent = new Intent(Register_DactorData_Activity.this, Register_DoctorDatatwo_Activity.class);
				startActivity(intent);
			}
			break;
		default:
			break;
		}

	}

	// 处理选择页面的返回结果
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A cancelled picker returns another result code, so the labels keep their earlier text.
		if (resultCode == RESULT_OK) { // 判断返回的状态码
			switch (requestCode) {
			case SELECT_HOSPTIOL:
				String hosptiolName = MyApp.model.Hosname;
				String DkeshiName = MyApp.model.Dname;
				String XkeshiName = MyApp.model.Xname;
				// The label is replaced only when hospital, major department and minor department
				// are all non-empty, giving "hospital/dept/subdept".
				if (hosptiolName != null && !hosptiolName.equals("") && DkeshiName != null && !DkeshiName.equals("") && XkeshiName != null && !XkeshiName.equals("")) {
					hosptiolname_tv.setText(hosptiolName + "/" + DkeshiName + "/" + XkeshiName);
				}
				break;
			case SELECT_PROVIENCECITY:
				String provienceName = MyApp.model.ProName;
				String cityName = MyApp.model.CityName;
				// Shown as "province/city" only when both names are present.
				if (provienceName != null && !provienceName.equals("") && cityName != null && !cityName.equals("")) {
					province_tv.setText(provienceName + "/" + cityName);
				}
				break;
			case SELECT_CLINIC:
				String clinicName = MyApp.model.MenZname;
				String clinickeshiName = MyApp.model.Dname;
				// A clinic label has two parts, clinic and department, with no minor department.
				if (clinicName != null && !clinicName.equals("") && clinickeshiName != null && !clinickeshiName.equals("")) {
					hosptiolname_tv.setText(clinicName + "/" + clinickeshiName);
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Index of the chosen dialog item; -1 means nothing has been chosen yet.
	 */
	private int checkedItem = -1;

	/**
	 * 设置对话框的Builder
	 */
	private void showDialog(final String[] content, final String title) {
		// 性别和职称共用选中项，每次打开时清空
		checkedItem = -1;
		AlertDialog.Builder builder = new AlertDialog.Builder(Register_DactorData_Activity.this);
		builder.setTitle(title);
		// Passing -1 opens the list with no item preselected.
		builder.setSingleChoiceItems(content, checkedItem, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only records the tap; nothing is saved until the positive button is pressed.
				checkedItem = which;
			}
		});

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Pressing OK without choosing anything leaves both the label and the model
				// unchanged.
				if (checkedItem > -1) {
					// The title picks the target, so it must equal the exact literal passed from
					// onClick. Here sex is the field array, not the local string in onClick.
					if (title.equals("选择性別")) {
						sex_tv.setText(sex[checkedItem]);
						MyApp.model.Sex = sex[checkedItem];
					}
					else if (title.equals("选择职称")) {
						zhicheng_tv.setText(positional[checkedItem]);
						// The chosen professional title is stored in the model's NickName field.
						MyApp.model.NickName = positional[checkedItem];
					}
				}
			}
		}).setNegativeButton("取消", null);
		builder.show();
	}
}
