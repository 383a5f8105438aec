/*
 * Tests the patient page for patient 2001 (张三) as doctor 1001: details, the record book per
 * relation, opening a record, the orders with this doctor, chat and a new doctor-written record.
 * openZhangSan() runs before each test, clears MyApp.token and starts the page. book() opens the
 * record book for a relation and returns its list. List rows are compared as text through rows(),
 * imported from PatientsTest. The last test checks that the same record and order fragments also
 * work on the booked-consult screen.
 */
package com.almelix.oldpractioner;

import static com.almelix.oldpractioner.PatientsTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.almelix.url.MyApp;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The patient page: details, record book per relation and a record, orders, chat, a new record. */
public class PatientPageTest extends AppTest {

	private Activity_patient_informationOne page;

	@Before
	public void openZhangSan() {
		loginAs("13800000001");
		// With the token cleared, the chat test can see a token fetched for doctor 1001.
		MyApp.token = null;
		page = start(Activity_patient_informationOne.class, new Intent(RuntimeEnvironment.getApplication(), Activity_patient_informationOne.class)
				.putExtra("Uid", "2001").putExtra("name", "张三").putExtra("id", "1"));
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 病历本, then the relation picked in the dialog; returns the record list. */
	private ListView book(int relation) {
		// The record-book button shows a relation dialog; the clicked index picks the relation, 0
		// being the patient himself and 2 giving the child's record in these tests.
		page.findViewById(R.id.bt_medicalrecord).performClick();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		d.getListView().performItemClick(null, relation, relation);
		assertTrue(!d.isShowing());
		// The dialog must close, and the looper must run before the record list can be found.
		idle();
		return (ListView) page.findViewById(R.id.patientbook_lv);
	}

	@Test
	public void detailsOfThePatient() {
		waitUntil(() -> text(page, R.id.peopleinfo_name).equals("张三"));
		assertEquals("男", text(page, R.id.peopleinfo_sex));
		assertEquals("45岁", text(page, R.id.peopleinfo_age));
		assertEquals("教师", text(page, R.id.peopleinfo_careers));
		assertEquals("13900000001", text(page, R.id.peopleinfo_tel));
	}

	@Test
	public void recordBookPerRelationOpensRecord() {
		ListView child = book(2);
		waitUntil(() -> rows(child).startsWith("小儿咳嗽 自建病历"));
		ListView own = book(0);
		// Newest record first: the 2024-03-05 doctor entry comes before the 2024-03-01 entry the
		// patient wrote.
		waitUntil(() -> rows(own).equals("复诊记录 医生录入 2024-03-05 09:30:00 ;胃痛三天 自建病历 2024-03-01 10:00:00 ;"));

		// Row 1 is the older, patient-written record, which has id 1.
		own.performItemClick(null, 1, 1);
		Intent i = next(page);
		assertEquals(1, i.getIntExtra("id", 0));
		Activity_BingLiXiangQing_info info = start(Activity_BingLiXiangQing_info.class, i);
		waitUntil(() -> text(info, R.id.binglixiangqing_title).equals("胃痛三天"));
		assertEquals("饭后胃部隐痛，无反酸。", text(info, R.id.binglixiangqing_content));
		assertEquals("(病人)", text(info, R.id.binglixiangqing_type));
		assertEquals("张三", text(info, R.id.binglixiangqing_name));

		own.performItemClick(null, 0, 0);
		Activity_BingLiXiangQing_info byDoctor = start(Activity_BingLiXiangQing_info.class, next(page));
		waitUntil(() -> text(byDoctor, R.id.binglixiangqing_type).equals("(医生)"));
		// A record entered by the doctor shows the logged-in doctor's name, not the patient's.
		assertEquals(MyApp.model.name, text(byDoctor, R.id.binglixiangqing_name));
	}

	@Test
	public void ordersWithThisDoctor() {
		// The expected order count comes from the store: consults with Uid 2001 and DoctorID 1001.
		// Requiring it above zero keeps an empty list from passing.
		int expected = 0;
		for (Object o : store().getJSONArray("consults")) {
			JSONObject c = (JSONObject) o;
			expected += "2001".equals(c.getString("Uid")) && "1001".equals(c.getString("DoctorID")) ? 1 : 0;
		}
		assertTrue(expected > 0);
		page.findViewById(R.id.bt_orderrecord).performClick();
		idle();
		ListView lv = (ListView) page.findViewById(R.id.orderrecord_lv);
		waitUntil(() -> lv.getAdapter() != null);
		assertEquals(expected, lv.getAdapter().getCount());
		// Each row reads as the consult type, two tokens and a price with ￥, for example "图文咨询
		// 2024/06/06 10:00:00 ￥30 ;".
		assertTrue(rows(lv).matches("((免费|图文|电话)咨询|私人医生|门诊预约) \\S+ \\S+ ￥\\S+ ;.*"));
	}

	@Test
	public void chatConnectsAndOpensConversation() {
		page.findViewById(R.id.freetalk_bt).performClick();
		waitUntil(() -> shadowOf(page).peekNextStartedActivity() != null);
		// The first chat fetched this doctor's token before opening the conversation.
		assertEquals("token-1001", MyApp.token);
		Intent chat = next(page);
		assertEquals("io.rong.imkit.ConversationActivity", chat.getComponent().getClassName());
		assertEquals("与张三会话", chat.getStringExtra("title"));
		page.findViewById(R.id.send_bt).performClick();
		// The send button opens a conversation whose targetId is the patient's Uid.
		assertEquals("2001", next(page).getStringExtra("targetId"));
		// a lost connection clears the token: the next chat fetches a new one
		io.rong.imkit.RongIM.getInstance().disconnect();
		assertNull(MyApp.token);
		page.findViewById(R.id.send_bt).performClick();
		waitUntil(() -> "token-1001".equals(MyApp.token));
	}

	@Test
	public void chatWithoutTokenIsRefused() {
		// No token can be fetched for doctor 9999, so the chat is refused with a toast.
		MyApp.model.DoctorID = 9999;
		page.findViewById(R.id.send_bt).performClick();
		waitToast("对不起,请稍后重试");
	}

	@Test
	public void newRecordIsStoredAsDoctorsAndListed() {
		page.findViewById(R.id.patientinfo_add).performClick();
		Intent i = next(page);
		assertEquals("张三", i.getStringExtra("patientName"));
		Activity_AddPatient add = start(Activity_AddPatient.class, i);
		add.findViewById(R.id.addpatient_save).performClick();
		// Title and content are checked in that order, each with its own toast, before anything is
		// saved.
		waitToast("请输入标题");
		((TextView) add.findViewById(R.id.addpatient_title)).setText("针灸 第1次");
		add.findViewById(R.id.addpatient_save).performClick();
		waitToast("请输入内容");
		((TextView) add.findViewById(R.id.addpatient_content)).setText("足三里 & 内关");
		add.findViewById(R.id.addpatient_save).performClick();
		waitToast("添加成功");
		assertTrue(add.isFinishing());
		// The newest record is taken as the last one in the store's records array.
		JSONObject r = store().getJSONArray("records").getJSONObject(store().getJSONArray("records").size() - 1);
		// The fields type, Uid, relation and contest are joined with spaces, so one string checks
		// all four.
		assertEquals("医生录入 2001 自己 足三里 & 内关",
				r.getString("type") + " " + r.get("Uid") + " " + r.getString("relation") + " " + r.getString("contest"));
		ListView own = book(0);
		waitUntil(() -> rows(own).startsWith("针灸 第1次 医生录入"));
	}

	@Test
	public void unknownPatientIsTold() {
		start(Activity_patient_informationOne.class, new Intent(RuntimeEnvironment.getApplication(),
				Activity_patient_informationOne.class).putExtra("Uid", "9999").putExtra("name", "x"));
		// Uid 9999 is not in the store, which the page reports with a toast.
		waitToast("没有该患者");
	}

	@Test
	public void sameFragmentsServeABookedConsult() {
		// Consult 14 belongs to 张三, so the booked-consult screen shows his records and his orders.
		Activity_BookConsult_PatientInfo b = start(Activity_BookConsult_PatientInfo.class, new Intent(RuntimeEnvironment
				.getApplication(), Activity_BookConsult_PatientInfo.class).putExtra("id", 14).putExtra("type", "problem"));
		waitUntil(() -> text(b, R.id.patientname_tv).equals("张三"));
		b.findViewById(R.id.bt_medicalrecord).performClick();
		idle();
		ListView own = (ListView) b.findViewById(R.id.patientbook_lv);
		waitUntil(() -> rows(own).startsWith("复诊记录 医生录入"));
		b.findViewById(R.id.bt_orderrecord).performClick();
		idle();
		ListView orders = (ListView) b.findViewById(R.id.orderrecord_lv);
		waitUntil(() -> rows(orders).contains("图文咨询 2024/06/06 10:00:00 ￥30"));
	}
}
