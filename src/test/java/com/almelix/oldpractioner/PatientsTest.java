/*
 * Tests the doctor's patient list, Activity_Huan_zhe, with its two tabs and pull to refresh, and
 * also name search and adding a patient by a scanned code. The rows() and texts() helpers flatten
 * a list into one string of all the TextView texts, row by row; PatientPageTest uses rows() too.
 * Lists are compared as that string inside waitUntil, and rows are opened with the header count
 * added to the position. Scanner and search results are handed between screens with receiveResult,
 * as the other tests do.
 */
package com.almelix.oldpractioner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.almelix.pulltorefresh.PullToRefreshListView;
import com.almelix.url.MyApp;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** My patients (two tabs, pull to refresh), search by name, add a patient by his code. */
public class PatientsTest extends AppTest {

	@Before
	public void doctor() {
		loginAs("13800000001");
	}

	/** The texts of every data row, e.g. "张三 男 45岁 ;李四 女 32岁 ;". */
	static String rows(ListView lv) {
		StringBuilder sb = new StringBuilder();
		ListAdapter ad = lv.getAdapter();
		for (int i = 0; ad != null && i < ad.getCount(); i++) {
			if (ad.getItem(i) != null) {
				sb.append(texts(ad.getView(i, null, lv))).append(';');
			}
		}
		return sb.toString();
	}

	/**
	 * Depth-first over the view tree. A TextView, which includes EditText and Button, returns its
	 * text and a space without looking further; any other view that is not a ViewGroup returns "".
	 */
	static String texts(View v) {
		if (v instanceof TextView) {
			return ((TextView) v).getText() + " ";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			sb.append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return sb.toString();
	}

	private static ListView list(Activity_Huan_zhe a) {
		return ((PullToRefreshListView) a.findViewById(R.id.patient_lv)).getRefreshableView();
	}

	private void search(Activity_SearchPatient s, String text) {
		EditText et = (EditText) s.findViewById(R.id.search_et);
		et.setText(text);
		// Sends the keyboard's search action, so the search runs the same way as from the IME.
		et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	@Test
	public void tabsListMyPatientsAndPullDownReloads() {
		Activity_Huan_zhe a = start(Activity_Huan_zhe.class);
		waitUntil(() -> rows(list(a)).equals("张三 男 45岁  ;李四 女 32岁  ;"));
		a.findViewById(R.id.wx_gg_wx).performClick();
		waitUntil(() -> rows(list(a)).contains("王五 男 60岁"));
		assertFalse(rows(list(a)).contains("张三"));
		a.findViewById(R.id.wx_my_wx).performClick();
		waitUntil(() -> rows(list(a)).contains("张三"));

		// Patient 2005 is added to the store over http, outside the screen, so only the pull-down
		// can make 孙七 appear.
		http(MyApp.URL_addhuanzhe + "&DoctorID=1001&Uid=2005&type=0");
		pullDown(a.findViewById(R.id.patient_lv));
		waitUntil(() -> rows(list(a)).contains("孙七 男 28岁"));

		// Adding the header count turns the click into one on the first data row; the intent then
		// carries that patient's Uid and name.
		list(a).performItemClick(null, list(a).getHeaderViewsCount(), 0);
		Intent info = next(a);
		assertEquals(Activity_patient_informationOne.class.getName(), info.getComponent().getClassName());
		assertEquals("2001", info.getStringExtra("Uid"));
		assertEquals("张三", info.getStringExtra("name"));
	}

	/** Clicks the first row; its name must be the one the patient page gets. */
	private static void firstRowOpensItsPatient(Activity_Huan_zhe a) {
		list(a).performItemClick(null, list(a).getHeaderViewsCount(), 0);
		// The name passed on must be the text the first row starts with.
		assertTrue(rows(list(a)).startsWith(next(a).getStringExtra("name") + " "));
	}

	@Test
	public void tabSwitchedWhileLoadingOpensTheRowShown() {
		Activity_Huan_zhe a = start(Activity_Huan_zhe.class);
		a.findViewById(R.id.wx_gg_wx).performClick();
		a.findViewById(R.id.wx_my_wx).performClick();
		waitUntil(() -> !rows(list(a)).isEmpty());
		// Waits another 500 ms so that any late answer for the tab left during loading has arrived
		// before the row is clicked.
		long t = System.currentTimeMillis() + 500;
		waitUntil(() -> System.currentTimeMillis() > t);
		firstRowOpensItsPatient(a);
	}

	@Test
	public void openedOfflineRowsOpenAndRefreshOnceOnline() {
		network(false);
		Activity_Huan_zhe a = start(Activity_Huan_zhe.class);
		// Offline at start the list only shows a toast; the pull-down once online loads the
		// patients.
		waitToast("请检查网络");
		network(true);
		pullDown(a.findViewById(R.id.patient_lv));
		waitUntil(() -> rows(list(a)).contains("张三"));
		a.findViewById(R.id.wx_gg_wx).performClick();
		waitUntil(() -> rows(list(a)).startsWith("王五"));
		firstRowOpensItsPatient(a);
	}

	@Test
	public void aDoctorWithoutPatientsIsTold() {
		loginAs("13800000002");
		start(Activity_Huan_zhe.class);
		waitToast("沒有患者");
	}

	@Test
	public void searchByNameEmptyAndNoMatch() {
		Activity_SearchPatient s = start(Activity_SearchPatient.class);
		search(s, "");
		waitToast("请输入搜索内容");
		search(s, "张");
		ListView lv = (ListView) s.findViewById(R.id.searchpatient_lv);
		waitUntil(() -> rows(lv).equals("张三 男 45岁  ;"));
		lv.performItemClick(null, 0, 0);
		assertEquals("2001", next(s).getStringExtra("Uid"));

		search(s, "不存在");
		waitToast("查无此人");
		// A search with no match also clears the search field.
		assertEquals("", ((EditText) s.findViewById(R.id.search_et)).getText().toString());
	}

	@Test
	public void addByScannedCodeThenListed() {
		Activity_Huan_zhe h = start(Activity_Huan_zhe.class);
		waitUntil(() -> rows(list(h)).contains("李四"));
		h.findViewById(R.id.huanzhe_search).performClick();
		Intent toSearch = next(h);
		Activity_SearchPatient s = start(Activity_SearchPatient.class, toSearch);
		s.findViewById(R.id.search_zxing).performClick();
		Intent scan = next(s);
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		// the scanner (a device) hands back the patient's code
		shadowOf(s).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "2005"));
		waitToast("添加成功");
		assertTrue(s.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
		// The search screen's RESULT_OK is handed to the patient list, which reloads and shows the
		// added patient.
		shadowOf(h).receiveResult(toSearch, Activity.RESULT_OK, null);
		waitUntil(() -> rows(list(h)).contains("孙七"));
	}

	@Test
	public void unknownOrAlreadyAddedCodeIsRefused() {
		Activity_SearchPatient s = start(Activity_SearchPatient.class);
		s.findViewById(R.id.search_zxing).performClick();
		Intent scan = next(s);
		shadowOf(s).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "9999"));
		waitToast("搜索失败");
		// The refusal toast was shown before "搜索失败", so showedToast checks all earlier toasts and
		// not just the latest.
		assertTrue(ShadowToast.showedToast("没有找到该患者"));
		shadowOf(s).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "2001"));
		waitUntil(() -> ShadowToast.showedToast("该患者已经是您的患者"));
		// Patient 2001 is already on the list, so he is refused and the search screen stays open.
		assertFalse(s.isFinishing());
	}
}
