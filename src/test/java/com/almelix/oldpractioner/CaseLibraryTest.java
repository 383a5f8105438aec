/*
 * Drives the case library screens against seeded server data: the department list with its
 * my/public switch and keyword search, paged lists of my cases and public cases, case detail
 * pages, deleting and sharing a case, and adding a new one. The private helpers build each row
 * straight from the adapter, so no layout pass is needed, and storedCase finds a case by Id in the
 * server's store. Paging is driven the way a user would do it: scroll to the last row, drag the
 * pull-to-refresh view up, then wait for the row count to grow or for a toast.
 */
package com.almelix.oldpractioner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import com.alibaba.fastjson.JSONObject;
import com.almelix.pulltorefresh.PullToRefreshListView;
import com.almelix.url.MyApp;
import com.almelix.view.My_GridView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The case library (departments, my / public cases, search, case pages, delete, share, new case). */
public class CaseLibraryTest extends AppTest {

	private static Intent dept(String type, String id) {
		// typename is fixed here; only the library type (bl_my_ku or bl_gg_ku) and the department
		// id vary.
		return new Intent().putExtra("type", type).putExtra("id", id).putExtra("typename", "科室");
	}

	private static ListView list(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.bingliinfo_lv)).getRefreshableView();
	}

	private static int count(ListView lv) {
		// A list with no adapter yet counts as empty, so waits can poll before the first load.
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount();
	}

	private static View row(ListView lv, int i) {
		// A null convert view forces a fresh row, whatever the ListView has laid out.
		return lv.getAdapter().getView(i, null, lv);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static JSONObject storedCase(int id) {
		for (Object c : store().getJSONArray("cases")) {
			if (((JSONObject) c).getIntValue("Id") == id) {
				return (JSONObject) c;
			}
		}
		return null;
	}

	/** The user scrolls to the last row. */
	private static void toBottom(ListView lv) {
		// The 100 ms idle lets the list settle at its last row before the pull-up gesture that
		// follows.
		lv.setSelection(count(lv) - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private static void confirm() {
		ShadowDialog.getLatestDialog().findViewById(R.id.pointout_ok).performClick();
	}

	/** True when some TextView under v shows exactly this text. */
	static boolean shows(View v, String s) {
		if (v instanceof TextView && s.equals(((TextView) v).getText().toString())) {
			return true;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (shows(((ViewGroup) v).getChildAt(i), s)) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void departmentsLibrarySwitchAndKeywordSearch() {
		loginAs("13800000001");
		Activity_BingLi a = start(Activity_BingLi.class);
		ListView departments = a.findViewById(R.id.bingli_list);
		// The department list holds 14 entries, and row 13 is the last of them.
		assertEquals(14, departments.getAdapter().getCount());
		assertEquals("特色科室", text(row(departments, 13), R.id.offices_name));
		View search = a.findViewById(R.id.search_rl);
		assertEquals(View.GONE, search.getVisibility());
		// Row 1 opens the department with id 2 in the doctor's own library.
		departments.performItemClick(null, 1, 1);
		Intent mine = next(a);
		assertEquals(Activity_BingLingInfo.class.getName(), mine.getComponent().getClassName());
		assertEquals("bl_my_ku", mine.getStringExtra("type"));
		assertEquals("2", mine.getStringExtra("id"));
		assertEquals("外科", mine.getStringExtra("typename"));

		// Switching to the public library shows the search bar and changes the type passed to
		// later screens.
		a.findViewById(R.id.bingli_public).performClick();
		assertEquals(View.VISIBLE, search.getVisibility());
		departments.performItemClick(null, 0, 0);
		assertEquals("bl_gg_ku", next(a).getStringExtra("type"));

		EditText et = a.findViewById(R.id.search_et);
		et.setText("咳嗽");
		et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Intent[] found = new Intent[1];
		// The search screen opens only after a server reply, so the test polls for the next
		// started intent; the one-slot array holds it because a lambda cannot assign a local.
		waitUntil(() -> (found[0] = next(a)) != null);
		assertEquals(Activity_BingLiSearch.class.getName(), found[0].getComponent().getClassName());
		Activity_BingLiSearch results = start(Activity_BingLiSearch.class, found[0]);
		ListView lv = results.findViewById(R.id.binglisearch_lv);
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("痰热咳嗽案", text(row(lv, 0), R.id.title));
		assertEquals("孙思远", text(row(lv, 1), R.id.name));
		lv.performItemClick(null, 1, 1);
		Intent open = next(results);
		assertEquals(Activity_binglixiangqingtwo.class.getName(), open.getComponent().getClassName());
		// Search results open the public detail screen and carry the case id as an int extra.
		assertEquals(7, open.getIntExtra("id", 0));

		et.setText("头痛");
		et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// A keyword with no match only shows a toast and starts no screen.
		waitToast("查询无数据");
		assertNull(next(a));

		a.findViewById(R.id.bingli_myself).performClick();
		assertEquals(View.GONE, search.getVisibility());
	}

	@Test
	public void myCasesComePageByPageWithImages() {
		loginAs("13800000001");
		Activity_BingLingInfo a = start(Activity_BingLingInfo.class, dept("bl_my_ku", "1"));
		ListView lv = list(a);
		// The first page holds five cases; the sixth arrives only with the next page.
		waitUntil(() -> count(lv) == 5);
		assertTrue(a.findViewById(R.id.addyian_bt).isShown());
		assertEquals("胃阴不足案", text(row(lv, 0), R.id.title));
		assertEquals("王仁和", text(row(lv, 0), R.id.name));

		toBottom(lv);
		pullUp(a.findViewById(R.id.bingliinfo_lv));
		waitUntil(() -> count(lv) == 6);
		View r = row(lv, 5);
		My_GridView grid = r.findViewById(R.id.bingli_item_grid);
		assertEquals(2, grid.getAdapter().getCount());
		ImageView img = grid.getAdapter().getView(0, null, grid).findViewById(R.id.img);
		// the seeded 64x48 picture, fetched from URL_GBase + "images/case1.png"
		waitUntil(() -> img.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth() == 64);
		// that row reused for a case without pictures shows none
		lv.getAdapter().getView(0, r, lv);
		assertTrue(grid.getAdapter() == null || grid.getAdapter().getCount() == 0);

		toBottom(lv);
		pullUp(a.findViewById(R.id.bingliinfo_lv));
		// With all six cases loaded, another pull-up brings an empty page, reported by a toast,
		// and the list keeps its rows.
		waitToast("无更多数据");
		assertEquals(6, count(lv));

		// Department 3 has no cases for this doctor in the seed, so the first load already reports
		// no data.
		start(Activity_BingLingInfo.class, dept("bl_my_ku", "3"));
		waitToast("没有数据");
	}

	@Test
	public void aFailedPullEndsItsIndicatorAndKeepsItsPage() {
		loginAs("13800000001");
		Activity_BingLingInfo a = start(Activity_BingLingInfo.class, dept("bl_my_ku", "1"));
		ListView lv = list(a);
		View pull = a.findViewById(R.id.bingliinfo_lv);
		waitUntil(() -> count(lv) == 5);
		String url = MyApp.URL_mycase;
		// Sending the list URL to NO_SERVER makes only this page fail; once the URL is restored,
		// the next pull-up must fetch the same page, which shows that the page counter did not
		// move.
		MyApp.URL_mycase = NO_SERVER;
		toBottom(lv);
		pullUp(pull);
		waitToast("获取数据失败");
		MyApp.URL_mycase = url;
		toBottom(lv);
		pullUp(pull);
		waitUntil(() -> count(lv) == 6);

		MyApp.URL_mycase = NO_SERVER;
		// Clearing the toasts makes waitToast wait for the new failure rather than match the
		// earlier one.
		ShadowToast.reset();
		lv.setSelection(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		pullDown(pull);
		waitToast("获取数据失败");
		MyApp.URL_mycase = url;
		pullDown(pull);
		// A refresh replaces the list with page 1 only, so the count drops from 6 back to 5.
		waitUntil(() -> count(lv) == 5);
	}

	@Test
	public void publicCaseOpensItsPage() {
		loginAs("13800000001");
		Activity_BingLingInfo a = start(Activity_BingLingInfo.class, dept("bl_gg_ku", "1"));
		ListView lv = list(a);
		waitUntil(() -> count(lv) == 2);
		// Public lists hide the add button, unlike the doctor's own lists.
		assertEquals(View.GONE, a.findViewById(R.id.addyian_bt).getVisibility());
		lv.performItemClick(null, 1, 1);
		Intent open = next(a);
		assertEquals(Activity_binglixiangqingtwo.class.getName(), open.getComponent().getClassName());
		Activity_binglixiangqingtwo d = start(Activity_binglixiangqingtwo.class, open);
		// Detail fields are looked up through the decor view; the title fills in only after the
		// async detail request.
		waitUntil(() -> "风寒咳嗽案".equals(text(d.getWindow().getDecorView(), R.id.title)));
		assertEquals("内科", text(d.getWindow().getDecorView(), R.id.keshi));
		assertTrue(text(d.getWindow().getDecorView(), R.id.content).startsWith("咳嗽声重"));
		My_GridView grid = d.findViewById(R.id.binglixiangqingtwo_item_grid);
		assertEquals(1, grid.getAdapter().getCount());
	}

	@Test
	public void deletingMyCaseReloadsTheListWithoutIt() {
		loginAs("13800000001");
		Activity_BingLingInfo a = start(Activity_BingLingInfo.class, dept("bl_my_ku", "1"));
		ListView lv = list(a);
		waitUntil(() -> count(lv) == 5);
		toBottom(lv);
		pullUp(a.findViewById(R.id.bingliinfo_lv));
		waitUntil(() -> count(lv) == 6);
		// In the doctor's own library a row opens Activity_BingLixiangqing, the screen that offers
		// delete.
		lv.performItemClick(null, 0, 0);
		Intent open = next(a);
		assertEquals(Activity_BingLixiangqing.class.getName(), open.getComponent().getClassName());
		Activity_BingLixiangqing d = start(Activity_BingLixiangqing.class, open);
		waitUntil(() -> "胃阴不足案".equals(text(d.getWindow().getDecorView(), R.id.title)));
		assertEquals("内科", text(d.getWindow().getDecorView(), R.id.keshi));

		d.findViewById(R.id.delete).performClick();
		confirm();
		waitUntil(d::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
		assertEquals("删除成功", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertNull(storedCase(6));

		// Handing RESULT_OK back to the list screen makes it reload from page 1.
		shadowOf(a).receiveResult(open, Activity.RESULT_OK, null);
		waitUntil(() -> count(lv) == 5 && "食积腹胀案".equals(text(row(lv, 0), R.id.title)));
		// a reload of page 1 after a pull-up starts at the top
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(0, lv.getFirstVisiblePosition());
	}

	@Test
	public void sharingNeedsACertifiedDoctor() throws Exception {
		loginAs("13800000001");
		Activity_BingLixiangqing d = start(Activity_BingLixiangqing.class, new Intent().putExtra("id", 1));
		waitUntil(() -> "脾胃虚寒胃痛案".equals(text(d.getWindow().getDecorView(), R.id.title)));
		My_GridView grid = d.findViewById(R.id.binglixiangqing_item_grid);
		assertEquals(2, grid.getAdapter().getCount());

		// The share check reads State from MyApp.model, so changing it locally covers both
		// branches without the server.
		MyApp.model.State = "0";
		d.findViewById(R.id.fengxiang).performClick();
		confirm();
		waitToast("未认证!不能分享到公共医案库");
		// The short sleep leaves time for any request sent despite the refusal to reach the store
		// before Pub is checked.
		Thread.sleep(500);
		assertEquals("0", storedCase(1).getString("Pub"));

		MyApp.model.State = "1";
		d.findViewById(R.id.fengxiang).performClick();
		confirm();
		waitToast("分享成功");
		assertEquals("1", storedCase(1).getString("Pub"));
	}

	@Test
	public void newCaseIsStoredAndListed() {
		loginAs("13800000001");
		// Department 3 starts empty, so the new case will be the only row after the reload.
		Activity_BingLingInfo a = start(Activity_BingLingInfo.class, dept("bl_my_ku", "3"));
		waitToast("没有数据");
		a.findViewById(R.id.addyian_bt).performClick();
		Intent add = next(a);
		assertEquals(Activity_XingJianYiAn.class.getName(), add.getComponent().getClassName());
		assertEquals("3", add.getStringExtra("id"));
		Activity_XingJianYiAn x = start(Activity_XingJianYiAn.class, add);
		x.findViewById(R.id.xingjianyian_bt).performClick();
		// An empty title and then an empty content are each refused with their own toast, and the
		// screen stays open.
		waitToast("请输入标题");
		((EditText) x.findViewById(R.id.xingjianyian_title)).setText("产后缺乳案");
		x.findViewById(R.id.xingjianyian_bt).performClick();
		waitToast("请输入内容");
		assertFalse(x.isFinishing());
		((EditText) x.findViewById(R.id.xingjianyian_content)).setText("乳汁稀少，乳房柔软。治以补气养血，通乳丹加减。");
		x.findViewById(R.id.xingjianyian_bt).performClick();
		waitUntil(x::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(x).getResultCode());
		// Id 12 is the id the server gives the first case added to this seed; the department comes
		// from the intent's id extra.
		JSONObject c = storedCase(12);
		assertEquals("产后缺乳案", c.getString("title"));
		assertEquals(3, c.getIntValue("KeShiId"));
		assertEquals("王仁和", c.getString("CreateName"));

		shadowOf(a).receiveResult(add, Activity.RESULT_OK, null);
		ListView lv = list(a);
		waitUntil(() -> count(lv) == 1 && "产后缺乳案".equals(text(row(lv, 0), R.id.title)));
	}
}
