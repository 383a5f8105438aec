/*
 * Walks the account screens end to end against the test server: registering with an SMS code, a
 * scanned invite code and the terms; completing the profile through the province, hospital and
 * clinic pickers; opening a clinic or hospital; and resetting a forgotten password. A picker is
 * started with the Intent its caller launched (next), and answer hands its result back, so the
 * caller's fields can then be checked. The helpers doctor, sms and login read the store or call
 * the server directly to confirm what the screens saved.
 */
package com.almelix.oldpractioner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.almelix.bean.loginModel;
import com.almelix.fengbase.util.JsonUtil;
import com.almelix.url.MyApp;

/** Register, complete the doctor profile (hospital and clinic pickers, opening one), forgotten password. */
public class RegisterProfileTest extends AccountTest {

	/**
	 * Finds the stored doctor whose Tel matches by a linear scan, and gives null when none does.
	 */
	private static JSONObject doctor(String tel) {
		for (Object d : store().getJSONArray("doctors")) {
			if (tel.equals(((JSONObject) d).getString("Tel"))) {
				return (JSONObject) d;
			}
		}
		return null;
	}

	/** The last SMS code the server made for this phone. */
	private static String sms(String tel) {
		// Only the newest SMS entry is read, and the assert fails the test if it was for another
		// phone, for example when the send never reached the server; an empty table throws
		// instead.
		JSONArray sms = store().getJSONArray("sms");
		JSONObject last = sms.getJSONObject(sms.size() - 1);
		assertEquals(tel, last.getString("tel"));
		return last.getString("code");
	}

	/**
	 * Logs in through the server directly; "Results" holds the error text on failure and the
	 * doctor list as JSON on success, as the last test checks.
	 */
	private static String login(String tel, String password) {
		return JSON.parseObject(http(MyApp.URl_Loging + "&name=" + tel + "&password=" + password)).getString("Results");
	}

	@Test
	public void registerWithSmsCodeScannedInviteAndTerms() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		RegisteActivity a = start(RegisteActivity.class);
		// The checks run in order: an empty phone, a seven-digit phone, a phone already
		// registered, then a new one that gets a code.
		click(a, R.id.regist_bt);
		waitToast("手机号不能为空");
		type(a, R.id.tel_tv, "1380000");
		click(a, R.id.sendcode_bt);
		waitToast("手机格式有误");
		type(a, R.id.tel_tv, "13800000001");
		click(a, R.id.sendcode_bt);
		waitToast("该手机号已注册");
		type(a, R.id.tel_tv, "13800000009");
		click(a, R.id.sendcode_bt);
		waitToast("获取短信验证码成功");
		// After a send, the button becomes a countdown: it is not clickable and its text is only
		// digits.
		assertFalse(a.findViewById(R.id.sendcode_bt).isClickable());
		assertTrue(text(a, R.id.sendcode_bt).matches("\\d+"));
		click(a, R.id.regist_bt);
		waitToast("验证码不能为空");
		// Each missing item stops registration in turn: the code, then the password, then the
		// unaccepted terms.
		type(a, R.id.inputcode_et, "000000");
		click(a, R.id.regist_bt);
		waitToast("密码不能为空");
		type(a, R.id.inputpsd_et, "abc123");
		click(a, R.id.regist_bt);
		waitToast("未同意服务条款");
		click(a, R.id.secret_tv);
		AlertDialog terms = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(((android.widget.TextView) terms.findViewById(R.id.serect_content)).getText().toString()
				.startsWith("医生端服务条款"));
		// The dialog's negative button is the one that ticks the agree box.
		terms.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitUntil(() -> ((CheckBox) a.findViewById(R.id.select_cb)).isChecked());
		click(a, R.id.regist_bt);
		// The server's codes run from 100000 to 999999 (100000 plus nextInt(900000)), so 000000
		// never passes the SMS check.
		waitToast("短信验证失败");
		click(a, R.id.erweima);
		Intent scan = next(a);
		CaptureActivity capture = start(CaptureActivity.class, scan);
		// The scanner form is a column of label, field and button: child 1 takes the text and
		// child 2 returns it.
		ViewGroup form = (ViewGroup) ((ViewGroup) capture.findViewById(android.R.id.content)).getChildAt(0);
		((EditText) form.getChildAt(1)).setText("1001");
		form.getChildAt(2).performClick();
		answer(a, scan, capture);
		assertEquals("1001", text(a, R.id.yaoqingma_et));
		type(a, R.id.inputcode_et, sms("13800000009"));
		click(a, R.id.regist_bt);
		// With the real code, registration opens the profile form, and the stored doctor carries
		// the password, the invite code and the Id now held by MyApp.model.
		waitToast("注册成功");
		assertEquals(Register_DactorData_Activity.class.getName(), next(a).getComponent().getClassName());
		JSONObject d = doctor("13800000009");
		assertEquals("abc123", d.getString("Password"));
		assertEquals("1001", d.getString("RecommendID"));
		assertEquals(d.getString("Id"), MyApp.model.Id);
	}

	@Test
	public void completeProfileInHospitalGetsDoctorNumber() {
		// Registering through the server and loading its reply into MyApp.model puts a new,
		// logged-in doctor behind the form without using the register screen.
		String reply = http(MyApp.URl_register + "&name=13800000009&password=abc123&RecommendID=");
		MyApp.model = JsonUtil.deserialize(JSON.parseObject(reply).getString("Results"), loginModel.class);
		Register_DactorData_Activity a = start(Register_DactorData_Activity.class);
		// Each empty required field stops the form in turn: name, sex, province, hospital, then ID
		// number.
		click(a, R.id.doctordata_xiayibu_bt);
		waitToast("必须填写姓名");
		type(a, R.id.regist_name, "李时珍");
		click(a, R.id.doctordata_xiayibu_bt);
		waitToast("必须选择性别");
		click(a, R.id.select_sex);
		choose(1);
		click(a, R.id.select_professional);
		choose(2);
		assertEquals("女", text(a, R.id.sex_tv));
		assertEquals("主治医师", text(a, R.id.zhicheng_tv));
		click(a, R.id.doctordata_xiayibu_bt);
		waitToast("必须填写省市");
		click(a, R.id.select_hosptiol_rl);
		waitToast("亲！请先选择省/市");
		click(a, R.id.select_province);
		Intent request = next(a);
		Registe_SelectProvience province = start(Registe_SelectProvience.class, request);
		pick(province, R.id.provience_lv, "广东省");
		pick(province, R.id.city_lv, "广州市");
		answer(a, request, province);
		assertEquals("广东省/广州市", text(a, R.id.province_tv));
		click(a, R.id.doctordata_xiayibu_bt);
		waitToast("必须填写医院或者诊所");
		click(a, R.id.select_hosptiol_rl);
		Intent hospitalRequest = next(a);
		Activity_SelectHospital hospital = start(Activity_SelectHospital.class, hospitalRequest);
		click(hospital, R.id.save);
		waitToast("请选择医院");
		click(hospital, R.id.selecthosptiol_rl);
		request = next(hospital);
		Registe_SelectHosptiol picker = start(Registe_SelectHosptiol.class, request);
		// Choosing a department and sub-department before a hospital is refused; once the hospital
		// is picked, choosing the sub-department again closes the picker with all three.
		pick(picker, R.id.keshi_lv, "内科");
		pick(picker, R.id.xkeshi_lv, "呼吸内科");
		waitToast("请选择医院");
		pick(picker, R.id.hosptiol_lv, "广州康宁中医院");
		pick(picker, R.id.xkeshi_lv, "呼吸内科");
		answer(hospital, request, picker);
		assertEquals("内科/呼吸内科", text(hospital, R.id.keshi_name_tv));
		click(hospital, R.id.save);
		answer(a, hospitalRequest, hospital);
		assertEquals("广州康宁中医院/内科/呼吸内科", text(a, R.id.hosptiolname_tv));
		click(a, R.id.doctordata_xiayibu_bt);
		waitToast("必须填写身份证号码");
		type(a, R.id.write_self, "440101198001011234");
		click(a, R.id.doctordata_xiayibu_bt);
		Register_DoctorDatatwo_Activity two = start(Register_DoctorDatatwo_Activity.class, next(a));
		type(two, R.id.write_skill_et, "咳嗽");
		// An unknown model makes the profile request fail: the failure toast shows and the
		// progress dialog is gone, and the restored URL lets the retry go through.
		String adddoctor = MyApp.URL_adddoctor;
		MyApp.URL_adddoctor = address() + "api/Doctor.ashx?model=Nope";
		click(two, R.id.finish);
		waitToast("完善资料失败");
		assertNull(two.returnDialog());
		MyApp.URL_adddoctor = adddoctor;
		click(two, R.id.finish);
		// waitNext is used because the third screen opens only after the server answers.
		Register_DoctorDataThree_Activity three = start(Register_DoctorDataThree_Activity.class, waitNext(two));
		// The new doctor gets number 1003, the next after the seeded 1001 and 1002.
		assertEquals("1003", text(three, R.id.doctor_id));
		click(three, R.id.input_zhongyibao);
		assertEquals(TabHostActivity.class.getName(), next(three).getComponent().getClassName());
		JSONObject d = doctor("13800000009");
		// The stored row holds the names the server looked up from the chosen ids, with the title
		// kept in NickName.
		assertEquals("李时珍 女 主治医师 广州市 广州康宁中医院 呼吸内科 咳嗽", d.getString("name") + " " + d.getString("Sex")
				+ " " + d.getString("NickName") + " " + d.getString("CityName") + " " + d.getString("Hosname") + " "
				+ d.getString("Xname") + " " + d.getString("illness"));
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.loading_username_et, "13800000009");
		type(login, R.id.loading_password_et, "abc123");
		click(login, R.id.loading_bt);
		waitToast("登录成功");
	}

	@Test
	public void openedClinicAndHospitalAppearInPickers() {
		loginAs("13800000001");
		// An empty name is refused, and a successful opening finishes the open screen.
		Activity_SelectClinic clinic = start(Activity_SelectClinic.class);
		click(clinic, R.id.open_clinic);
		Activity_OpenHosptiol open = start(Activity_OpenHosptiol.class, next(clinic));
		assertEquals("开通诊所", text(open, R.id.openhosptiol_title));
		click(open, R.id.openhosptiol_bt);
		waitToast("名称不能为空");
		type(open, R.id.openhosptiol_name_et, "北京回春堂诊所");
		click(open, R.id.openhosptiol_bt);
		waitToast("诊所开通成功");
		assertTrue(open.isFinishing());
		// Opening the same clinic name again is refused because it already exists.
		open = start(Activity_OpenHosptiol.class, new Intent().putExtra("type", "clinic"));
		type(open, R.id.openhosptiol_name_et, "北京回春堂诊所");
		click(open, R.id.openhosptiol_bt);
		waitToast("该诊所已存在");
		// The clinic picker lists the new clinic, and choosing it leaves the doctor's hospital
		// name empty.
		click(clinic, R.id.selectclinic_rl);
		Intent request = next(clinic);
		Registe_SelectClinic picker = start(Registe_SelectClinic.class, request);
		pick(picker, R.id.selectclinic_lv, "北京回春堂诊所");
		pick(picker, R.id.seleckeshi_lv, "儿科");
		answer(clinic, request, picker);
		assertEquals("北京回春堂诊所", text(clinic, R.id.clinic_name_tv));
		assertEquals("", MyApp.model.Hosname);
		open = start(Activity_OpenHosptiol.class, new Intent().putExtra("type", "hosptiol"));
		type(open, R.id.openhosptiol_name_et, "北京济世中医院");
		click(open, R.id.openhosptiol_bt);
		waitToast("医院开通成功");
		pick(start(Registe_SelectHosptiol.class), R.id.hosptiol_lv, "北京济世中医院");
		// Picking only a department, with no clinic chosen, is refused and the picker stays open.
		MyApp.model.CtiyID = "202";
		picker = start(Registe_SelectClinic.class);
		pick(picker, R.id.seleckeshi_lv, "儿科");
		waitToast("请选择诊所");
		assertFalse(picker.isFinishing());
	}

	@Test
	public void forgottenPasswordSetsNewOne() {
		// The reset flow refuses an unregistered phone, then a wrong code, and only then sends the
		// phone on to the new-password screen.
		Activity_ForgetPsd a = start(Activity_ForgetPsd.class);
		type(a, R.id.input_phone_et, "13800000099");
		click(a, R.id.sendcode_bt);
		waitToast("该手机号未注册");
		type(a, R.id.input_phone_et, "13800000001");
		click(a, R.id.sendcode_bt);
		waitToast("获取短信验证码成功");
		type(a, R.id.inputcode_et, "000000");
		click(a, R.id.finish);
		waitToast("短信验证失败");
		type(a, R.id.inputcode_et, sms("13800000001"));
		click(a, R.id.finish);
		Intent alert = next(a);
		assertEquals("13800000001", alert.getStringExtra("phoneNum"));
		Activity_AlertPsd p = start(Activity_AlertPsd.class, alert);
		// The new password must be non-empty and typed the same way twice; success finishes the
		// screen.
		click(p, R.id.alertpsd_bt);
		waitToast("密码不能为空");
		type(p, R.id.newpsd_et, "654321");
		type(p, R.id.againpsd_et, "654320");
		click(p, R.id.alertpsd_bt);
		waitToast("两次输入的密码不一致");
		type(p, R.id.againpsd_et, "654321");
		click(p, R.id.alertpsd_bt);
		waitToast("密码修改成功");
		assertTrue(p.isFinishing());
		// The old password now fails, and the new one returns the doctor list.
		assertEquals("密码错误", login("13800000001", "123456"));
		assertTrue(login("13800000001", "654321").startsWith("[{"));
	}
}
