/*
 * Runs the phone-consultation list and case-details screens under Robolectric against the test
 * server's store. Each test logs in as a seeded doctor, starts an activity, then waits on an
 * adapter count, a view's text or a toast, since the screens fill in only after their requests
 * answer. Failures come from pointing a MyApp URL at NO_SERVER or at another query, or from
 * network(false).
 */
package com.almelix.oldpractioner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.almelix.pulltorefresh.PullToRefreshListView;
import com.almelix.url.MyApp;

/** Phone consultations (Activity_Phone_Consult, Activity_Case_Details). */
public class PhoneConsultTest extends AppTest {

	@Test
	public void twoTabsAndPagingKeepsToUnconsulted() {
		loginAs("13800000001");
		Activity_Phone_Consult a = start(Activity_Phone_Consult.class);
		PullToRefreshListView ptr = (PullToRefreshListView) a.findViewById(R.id.treated_phone_consult_lv);
		ListView lv = ptr.getRefreshableView();
		// The first page of unconsulted items holds five rows; the null check covers the time
		// before any adapter is set.
		waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 5);
		// Selecting the last row and idling the looper puts the list at its end before the
		// pull-up.
		lv.setSelection(4);
		shadowOf(Looper.getMainLooper()).idle();
		pullUp(ptr);
		waitUntil(() -> lv.getAdapter().getCount() == 7);
		lv.setSelection(6);
		shadowOf(Looper.getMainLooper()).idle();
		// A third pull-up finds no more data: the toast shows and the count stays at 5 + 2 = 7.
		pullUp(ptr);
		waitToast("无更多数据");
		assertEquals(7, lv.getAdapter().getCount());
		// The first row is consult 19, opened as an unconsulted case.
		lv.performItemClick(null, 0, 0);
		Intent details = next(a);
		assertEquals("notconsult", details.getStringExtra("type"));
		assertEquals(19, details.getIntExtra("id", 0));

		// The other tab reloads the list with consulted items: four rows, the first with the
		// patient's summary and rating.
		a.findViewById(R.id.bt_evenconsult).performClick();
		waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 4);
		TextView row = (TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.untreated_info_tv);
		assertEquals("王五 /男 /60岁/退休", row.getText().toString());
		TextView score = (TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.treated_tv);
		assertEquals("病人评价：很满意", score.getText().toString());
	}

	@Test
	public void detailsFreeCallIsRecordedAndCloseEndsTheConsult() {
		loginAs("13800000001");
		Activity_Case_Details a = start(Activity_Case_Details.class,
				new Intent().putExtra("type", "notconsult").putExtra("id", 19));
		waitUntil(() -> "13900000001".equals(((TextView) a.findViewById(R.id.patient_phone)).getText().toString()));
		a.findViewById(R.id.freePhone_bt).performClick();
		waitToast("连接成功,请等待...");
		// The free call becomes the first row of the store's "calls" table, with the doctor's
		// phone as tel1 and the patient's as tel2.
		JSONObject call = store().getJSONArray("calls").getJSONObject(0);
		assertEquals("13800000001", call.getString("tel1"));
		assertEquals("13900000001", call.getString("tel2"));
		assertEquals("2001", call.getString("Uid"));

		a.findViewById(R.id.casedeatil_close).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.pointout_ok).performClick();
		waitToast("关闭成功");
		// A successful close returns RESULT_OK and sets the stored consult at index 18, which is
		// consult 19, to state "1".
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("1", store().getJSONArray("consults").getJSONObject(18).getString("state"));
	}

	@Test
	public void aFailedPullUpAsksForItsPageAgainAndAnOfflineStartPagesLater() {
		loginAs("13800000001");
		Activity_Phone_Consult a = start(Activity_Phone_Consult.class);
		PullToRefreshListView ptr = (PullToRefreshListView) a.findViewById(R.id.treated_phone_consult_lv);
		ListView lv = ptr.getRefreshableView();
		waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 5);
		String url = MyApp.URL_unFinish;
		MyApp.URL_unFinish = NO_SERVER;
		lv.setSelection(4);
		shadowOf(Looper.getMainLooper()).idle();
		pullUp(ptr);
		waitToast("请求失败");
		MyApp.URL_unFinish = url;
		// The retry after the failed pull-up still brings the second page, so a failure does not
		// skip a page.
		pullUp(ptr);
		waitUntil(() -> lv.getAdapter().getCount() == 7);

		network(false);
		Activity_Phone_Consult b = start(Activity_Phone_Consult.class);
		assertEquals("请检查网络", ShadowToast.getTextOfLatestToast());
		network(true);
		PullToRefreshListView bptr = (PullToRefreshListView) b.findViewById(R.id.treated_phone_consult_lv);
		// Once online, a pull-up yields only the two rows of the second page, so the offline start
		// counted the first page although it loaded nothing.
		pullUp(bptr);
		waitUntil(() -> bptr.getRefreshableView().getAdapter() != null
				&& bptr.getRefreshableView().getAdapter().getCount() == 2);
	}

	@Test
	public void detailsOfAnUnknownOrEmptyConsultAndAFailedOrOfflineCloseEndTheirDialogs() {
		loginAs("13800000001");
		Activity_Case_Details a = start(Activity_Case_Details.class,
				new Intent().putExtra("type", "notconsult").putExtra("id", 19));
		waitUntil(() -> "13900000001".equals(((TextView) a.findViewById(R.id.patient_phone)).getText().toString()));
		MyApp.URL_BackQue = NO_SERVER;
		a.findViewById(R.id.casedeatil_close).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.pointout_ok).performClick();
		waitToast("请求失败");
		// A null returnDialog() means the failed close also dismissed its progress dialog.
		assertNull(a.returnDialog());

		// No consult has id 999, so loading fails, yet the dialog still closes.
		Activity_Case_Details u = start(Activity_Case_Details.class,
				new Intent().putExtra("type", "notconsult").putExtra("id", 999));
		waitToast("加载数据失败");
		waitUntil(() -> u.getSupportFragmentManager().findFragmentByTag("ProgressDialog") == null);
		// A list query the test expects to be empty gives the "no data" toast.
		MyApp.URL_oneconsult = address() + "api/Doctor.ashx?model=unFinish&Doctorid=1002&type=2&state=0";
		Activity_Case_Details e = start(Activity_Case_Details.class,
				new Intent().putExtra("type", "notconsult").putExtra("id", 19));
		waitToast("没有数据");
		waitUntil(() -> e.getSupportFragmentManager().findFragmentByTag("ProgressDialog") == null);

		network(false);
		a.findViewById(R.id.casedeatil_close).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.pointout_ok).performClick();
		assertEquals("请检查网络", ShadowToast.getTextOfLatestToast());
		assertNull(a.returnDialog());
	}
}
