/*
 * Covers the paid-consultation side: the home tab's four entries, the paid hub's prices and
 * counts, booked text consults grouped by date, private-doctor and outpatient-order lists, and the
 * consult detail screen's answer, record and close actions. opens() clicks a view and returns the
 * class name of the activity it launched, which several tests compare against. Results between
 * screens are delivered with receiveResult, and some URLs in MyApp are pointed at NO_SERVER or at
 * other queries to force failures and empty answers. A last test builds MyExpandlistviewAdapter
 * directly to check row reuse.
 */
package com.almelix.oldpractioner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.almelix.adapter.MyExpandlistviewAdapter;
import com.almelix.bean.payconsult;
import com.almelix.mfragment.MyFragment_OrderRecord;
import com.almelix.pulltorefresh.PullToRefreshListView;
import com.almelix.url.MyApp;

import io.rong.imkit.ConversationActivity;

/** The home tab, paid consultations, booked text consults, private doctor and outpatient orders. */
public class PaidConsultTest extends AppTest {

	private static String opens(Activity a, int id) {
		a.findViewById(id).performClick();
		// Relies on each click starting exactly one activity; next(a) takes it so the next call
		// sees the following one.
		return next(a).getComponent().getClassName();
	}

	@Test
	public void homeTabOpensItsFourEntries() {
		Activity_Shouye a = start(Activity_Shouye.class);
		assertEquals(Activity_Free_Zixun.class.getName(), opens(a, R.id.shouye_free_rl));
		assertEquals(Activity_FuFei_zixun.class.getName(), opens(a, R.id.shouye_fufei_rl));
		assertEquals(Activity_Huan_zhe.class.getName(), opens(a, R.id.shouye_huanzhe_rl));
		assertEquals(Activity_Fabu_dongtai.class.getName(), opens(a, R.id.shouye_dongtai_rl));
	}

	@Test
	public void paidHubShowsPricesCountsAndOpensEachList() {
		loginAs("13800000001");
		Activity_FuFei_zixun a = start(Activity_FuFei_zixun.class);
		// The hub's prices and counts are read only once fufei_zixun_rl is GONE.
		waitUntil(() -> a.findViewById(R.id.fufei_zixun_rl).getVisibility() == View.GONE);
		assertEquals("￥30", text(a, R.id.book_price));
		assertEquals("￥200/周", text(a, R.id.private_price));
		assertEquals("5人购买", text(a, R.id.book_pay_num_tv));
		assertEquals("3", text(a, R.id.book_enen_num_bt));
		assertEquals("7", text(a, R.id.phone_even_num_bt));
		assertEquals("3人购买", text(a, R.id.order_pay_num_tv));
		assertEquals(Activity_Book_Consult.class.getName(), opens(a, R.id.text_consult_rl));
		assertEquals(Activity_Phone_Consult.class.getName(), opens(a, R.id.phone_consult_rl));
		assertEquals(Activity_MyDoctor.class.getName(), opens(a, R.id.mydoctor_consult_rl));
		assertEquals(Activity_OrderAdd.class.getName(), opens(a, R.id.order_consult_rl));

		// a doctor without consults: no badges, prices not set
		loginAs("13800000002");
		// A second login replaces the first doctor, and a fresh hub is started for doctor
		// 13800000002.
		Activity_FuFei_zixun b = start(Activity_FuFei_zixun.class);
		waitUntil(() -> b.findViewById(R.id.fufei_zixun_rl).getVisibility() == View.GONE);
		assertEquals("0人购买", text(b, R.id.phone_pay_num_tv));
		assertEquals(View.GONE, b.findViewById(R.id.phone_even_num_bt).getVisibility());
		assertEquals("未开通", text(b, R.id.phone_price));
	}

	@Test
	public void bookedTextConsultsByDateChatWithThePatientAndClosingOneLeavesTheList() {
		loginAs("13800000001");
		Activity_Book_Consult a = start(Activity_Book_Consult.class);
		ExpandableListView lv = (ExpandableListView) a.findViewById(R.id.bookconsult_expandlv);
		waitUntil(() -> lv.getExpandableListAdapter() != null);
		ExpandableListAdapter ad = lv.getExpandableListAdapter();
		// Two date groups; the first, 2024/06/06, holds two consults.
		assertEquals(2, ad.getGroupCount());
		TextView day = (TextView) ad.getGroupView(0, true, null, lv).findViewById(R.id.expandlistgroup_tv);
		assertEquals("2024/06/06", day.getText().toString());
		assertEquals(2, ad.getChildrenCount(0));
		// Flat position 1 is passed to performItemClick, and the started intent carries consult id
		// 15 with type "problem".
		lv.performItemClick(null, 1, 1);
		Intent info = next(a);
		assertEquals(15, info.getIntExtra("id", 0));
		assertEquals("problem", info.getStringExtra("type"));

		Activity_BookConsult_PatientInfo p = start(Activity_BookConsult_PatientInfo.class, info);
		waitUntil(() -> "李四".equals(text(p, R.id.patientname_tv)));
		assertEquals("图文咨询", text(p, R.id.patientConsultInfo_type));
		p.findViewById(R.id.bookconsult_answer).performClick();
		// The chat screen is started after a background step, so the test waits for it before
		// taking it with next(p).
		waitUntil(() -> shadowOf(p).peekNextStartedActivity() != null);
		assertEquals("与李四会话", next(p).getStringExtra("title"));
		p.findViewById(R.id.bt_orderrecord).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The order-record button swaps MyFragment_OrderRecord into the patient-info container
		// once the looper has run.
		assertTrue(p.getSupportFragmentManager().findFragmentById(R.id.fragment_bookconsult_patientinfo_ll)
				instanceof MyFragment_OrderRecord);
		p.findViewById(R.id.bookconsult_close).performClick();
		waitToast("关闭成功");
		// A successful close sets RESULT_OK, which the list screen needs to reload.
		assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());

		shadowOf(a).receiveResult(info, Activity.RESULT_OK, null);
		// The list builds a new adapter on reload, so the wait is for an instance other than ad;
		// afterwards group 0 has one consult left and both groups remain.
		waitUntil(() -> lv.getExpandableListAdapter() != ad);
		assertEquals(1, lv.getExpandableListAdapter().getChildrenCount(0));
		assertEquals(2, lv.getExpandableListAdapter().getGroupCount());
	}

	@Test
	public void privateDoctorAndOrdersListOpenConsultsWithoutPicturesAndChat() {
		loginAs("13800000001");
		Activity_OrderAdd o = start(Activity_OrderAdd.class);
		ListView olv = ((PullToRefreshListView) o.findViewById(R.id.mydoctor_lv)).getRefreshableView();
		waitUntil(() -> olv.getAdapter() != null && olv.getAdapter().getCount() == 2);
		TextView when = (TextView) olv.getAdapter().getView(0, null, olv).findViewById(R.id.untreated_date_tv);
		assertEquals("2024/06/10 09:00", when.getText().toString());

		Activity_MyDoctor a = start(Activity_MyDoctor.class);
		ListView lv = ((PullToRefreshListView) a.findViewById(R.id.mydoctor_lv)).getRefreshableView();
		waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
		lv.performItemClick(null, 0, 0);
		Intent info = next(a);
		assertEquals(30, info.getIntExtra("id", 0));
		assertEquals("张三", info.getStringExtra("name"));

		Activity_BookConsult_PatientInfo p = start(Activity_BookConsult_PatientInfo.class, info);
		waitUntil(() -> "张三".equals(text(p, R.id.patientname_tv)));
		assertEquals(0, ((GridView) p.findViewById(R.id.consultbook_img_grid)).getAdapter().getCount());
		p.findViewById(R.id.bookconsult_answer).performClick();
		waitUntil(() -> shadowOf(p).peekNextStartedActivity() != null);
		Intent chat = next(p);
		assertEquals(ConversationActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("与张三会话", chat.getStringExtra("title"));
	}

	@Test
	public void bookedConsultWithoutItsPatientOrWithAFailedCloseOrUnknownStaysUsable() {
		loginAs("13800000001");
		String url = MyApp.URL_oneconsult;
		// The saved URL is put back later in this test.
		MyApp.URL_oneconsult = NO_SERVER;
		Intent info = new Intent().putExtra("id", 15).putExtra("type", "problem").putExtra("name", "李四");
		Activity_BookConsult_PatientInfo p = start(Activity_BookConsult_PatientInfo.class, info);
		waitToast("连接服务器失败!请稍后重试");
		p.findViewById(R.id.bookconsult_answer).performClick();
		// With the consult not loaded, answering is refused at once with a toast, so no wait is
		// needed.
		assertEquals("对不起,请稍后重试", ShadowToast.getTextOfLatestToast());
		MyApp.URL_BackQue = NO_SERVER;
		p.findViewById(R.id.bookconsult_close).performClick();
		waitToast("连接服务器失败!请稍后再试");
		assertNull(p.returnDialog());

		MyApp.URL_oneconsult = url;
		Activity_BookConsult_PatientInfo u = start(Activity_BookConsult_PatientInfo.class,
				new Intent(info).putExtra("id", 999));
		waitToast("加载数据失败");
		waitUntil(() -> u.getSupportFragmentManager().findFragmentByTag("BookConsult") == null);
		// The single-consult URL is pointed at an unfinished-consult query for doctor 1002, whose
		// answer makes the screen report no data.
		MyApp.URL_oneconsult = address() + "api/Doctor.ashx?model=unFinish&Doctorid=1002&type=1&state=0";
		Activity_BookConsult_PatientInfo e = start(Activity_BookConsult_PatientInfo.class, info);
		waitToast("没有数据");
		waitUntil(() -> e.getSupportFragmentManager().findFragmentByTag("BookConsult") == null);
	}

	@Test
	public void bookedConsultsOpenedOfflineLoadATabLater() {
		loginAs("13800000001");
		// The list screen starts offline, and the network is back before the tab is clicked, so
		// that click alone loads the two groups.
		network(false);
		Activity_Book_Consult a = start(Activity_Book_Consult.class);
		network(true);
		a.findViewById(R.id.bt_evenconsult).performClick();
		ExpandableListView lv = (ExpandableListView) a.findViewById(R.id.bookconsult_expandlv);
		waitUntil(() -> lv.getExpandableListAdapter() != null && lv.getExpandableListAdapter().getGroupCount() == 2);
	}

	@Test
	public void aReusedRowOfAPatientWithoutSexShowsOnlyTheNewPatient() {
		// Only the first patient has a sex set; the second has an age and a career but no sex.
		payconsult man = new payconsult();
		man.name = "张三";
		man.sex = 1;
		payconsult other = new payconsult();
		other.name = "赵六";
		other.age = "30";
		other.careers = "工人";
		MyExpandlistviewAdapter ad = new MyExpandlistviewAdapter(RuntimeEnvironment.getApplication(), "problem",
				Collections.singletonList(Arrays.asList(man, other)), Collections.singletonList("2024/06/06"), null);
		// Child 0's view is passed as the convertView for child 1, so anything child 1 does not
		// set is left over from child 0.
		View row = ad.getChildView(0, 1, true, ad.getChildView(0, 0, false, null, null), null);
		// The expected "name / age岁/career" text has no sex part, so nothing from the reused row
		// may remain.
		assertEquals("赵六 / 30岁/工人", ((TextView) row.findViewById(R.id.expandlist_name_tv)).getText().toString());
	}
}
