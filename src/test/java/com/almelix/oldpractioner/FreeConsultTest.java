/*
 * Exercises the free-consultation list under Robolectric: open() logs in doctor 13800000001,
 * starts Activity_Free_Zixun and waits for a first page of five rows. The tests then claim a
 * consult, switch to the unfinished and finished tabs, page with pull-up and cut the list URL or
 * the network. The fields a, ptr and lv are set only by open() and are read by rows() and text(),
 * so every test calls open() first. Results are checked both on rendered rows and in the JSON
 * returned by store().
 */
package com.almelix.oldpractioner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.almelix.bean.freeconsult;
import com.almelix.pulltorefresh.PullToRefreshListView;
import com.almelix.url.MyApp;

/** Free consultations (Activity_Free_Zixun). */
public class FreeConsultTest extends AppTest {

	private Activity_Free_Zixun a;
	private PullToRefreshListView ptr;
	private ListView lv;

	private void open() {
		loginAs("13800000001");
		a = start(Activity_Free_Zixun.class);
		ptr = (PullToRefreshListView) a.findViewById(R.id.freezixun_lv);
		lv = ptr.getRefreshableView();
		rows(5);
	}

	/**
	 * The count must match exactly, so a list that stops short of n, or passes it, never satisfies
	 * the waitUntil condition.
	 */
	private void rows(int n) {
		waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == n);
	}

	/**
	 * Builds a fresh row through the adapter instead of reading an on-screen child, so rows that
	 * are not laid out can be read and edits to an item show up at once.
	 */
	private String text(int row, int id) {
		return ((TextView) lv.getAdapter().getView(row, null, lv).findViewById(id)).getText().toString();
	}

	@Test
	public void claimThenOpenUnfinishedAndFinished() {
		open();
		assertEquals("刚刚", text(0, R.id.time_tv));
		assertEquals("2小时之前", text(1, R.id.time_tv));
		assertEquals("李四", text(1, R.id.patientname_tv));
		// A claimed consult leaves this list, which is why five rows become four and the second
		// stored consult now holds DoctorID 1001.
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.claim_bt).performClick();
		waitToast("认领成功");
		rows(4);
		assertEquals("1001", store().getJSONArray("consults").getJSONObject(1).getString("DoctorID"));

		a.findViewById(R.id.uncomplete_rb).performClick();
		rows(4);
		assertEquals("李四", text(0, R.id.patientname_tv));
		assertEquals("还剩48小时", text(0, R.id.problem_overplus_time));
		assertEquals("还剩43小时", text(1, R.id.problem_overplus_time));
		// claimed 47h29m30s ago: under one hour left
		((freeconsult) lv.getAdapter().getItem(2)).Rentime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
				.format(new Date(System.currentTimeMillis() - 47 * 3600000L - 1770000L));
		// 48 hours minus 47h29m30s leaves 30m30s, and the row shows 30 minutes, so the leftover
		// seconds are dropped.
		assertEquals("还剩30分钟", text(2, R.id.problem_overplus_time));
		assertEquals(View.VISIBLE, lv.getAdapter().getView(3, null, lv).findViewById(R.id.problem_close_bt).getVisibility());
		// Row 1 shows 43 hours left, and the answer screen gets that number and consult id 8 as
		// string extras.
		lv.performItemClick(null, 1, 1);
		Intent answer = next(a);
		assertEquals(Activity_Answer_Problem.class.getName(), answer.getComponent().getClassName());
		assertEquals("43", answer.getStringExtra("time"));
		assertEquals("8", answer.getStringExtra("id"));
		// Row 3 is the one whose close button is visible; its screen gets the id as an int extra,
		// not as a string.
		lv.performItemClick(null, 3, 3);
		Intent closed = next(a);
		assertEquals(Activity_Problem_Close.class.getName(), closed.getComponent().getClassName());
		assertEquals(10, closed.getIntExtra("Id", 0));

		a.findViewById(R.id.complete_rb).performClick();
		rows(3);
		assertEquals("综合评价: 非常满意", text(0, R.id.problem_appraise_tv));
		assertEquals("综合评价: 不满意", text(2, R.id.problem_appraise_tv));
	}

	@Test
	public void pagingAndRefreshButtonReloadsPageOne() {
		open();
		// Scrolls to the last row and runs the main looper so the list sits at its end before the
		// pull-up.
		lv.setSelection(4);
		shadowOf(Looper.getMainLooper()).idle();
		pullUp(ptr);
		// The second page adds two rows, 5 + 2 = 7; a pull-up from row 6 then finds no more data.
		rows(7);
		lv.setSelection(6);
		shadowOf(Looper.getMainLooper()).idle();
		pullUp(ptr);
		waitToast("无更多数据");
		a.findViewById(R.id.huanzhe_search).performClick();
		// Advances the main looper clock by one second before waiting for page one to come back
		// with five rows.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		rows(5);
		assertEquals("张三", text(0, R.id.patientname_tv));
	}

	@Test
	public void failedLoadMoreAndOfflineTapsCloseFooterAndDialog() {
		open();
		String list = MyApp.URL_freeconsult;
		// The next load-more fails; the saved URL is put back afterwards so the retry can reach
		// the server.
		MyApp.URL_freeconsult = NO_SERVER;
		lv.setSelection(4);
		shadowOf(Looper.getMainLooper()).idle();
		pullUp(ptr);
		waitUntil(() -> ShadowToast.shownToastCount() == 1);
		// Child 2 of the pull-to-refresh view is the footer, and it is hidden again after the
		// failed load.
		assertEquals(View.GONE, ptr.getChildAt(2).getVisibility());// the footer
		MyApp.URL_freeconsult = list;
		pullUp(ptr);
		rows(7);

		// While offline, a claim, a refresh and either tab switch must each leave no dialog open.
		network(false);
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.claim_bt).performClick();
		assertNull(a.returnDialog());
		a.findViewById(R.id.huanzhe_search).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(a.returnDialog());
		a.findViewById(R.id.uncomplete_rb).performClick();
		assertNull(a.returnDialog());
		a.findViewById(R.id.complete_rb).performClick();
		assertNull(a.returnDialog());
	}
}
