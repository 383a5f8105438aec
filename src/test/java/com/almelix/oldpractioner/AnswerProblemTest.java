/*
 * Checks the doctor's question screens against the server's seed data: Activity_Answer_Problem for
 * an open question and for one already handled, Activity_Problem_Close for closed ones, and how
 * both behave when the detail request fails or the network is off. Each test logs in first so
 * MyApp.model is set, then starts a screen with extras naming the question. The open helper waits
 * until the detail block becomes visible, which happens only once the detail has arrived.
 */
package com.almelix.oldpractioner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.almelix.url.MyApp;

import io.rong.imkit.ConversationActivity;

/** An unfinished free question (answer, chat, close) and a closed one. */
public class AnswerProblemTest extends AppTest {

	private static <T extends Activity> T open(Class<T> cls, Intent intent) {
		T a = start(cls, intent);
		// The visibility of this block is the signal that the async detail load has filled the
		// views.
		waitUntil(() -> a.findViewById(R.id.fragment_bookconsult_ll).getVisibility() == View.VISIBLE);
		return a;
	}

	@Test
	public void answerChatWithPatientThenClose() {
		loginAs("13800000001");
		Activity_Answer_Problem a = open(Activity_Answer_Problem.class,
				new Intent().putExtra("time", "43").putExtra("id", "8").putExtra("Uid", "2003"));
		assertEquals("问题关闭剩余时间(43小时)", text(a, R.id.problem_answer_time_tv));
		assertEquals("王五", text(a, R.id.patientname_tv));
		assertEquals("/男", text(a, R.id.patientsex_tv));
		assertEquals("免费咨询", text(a, R.id.patientConsultInfo_type));
		assertEquals("未处理", text(a, R.id.patientConsultInfo_consult));

		a.findViewById(R.id.online_talk_bt).performClick();
		waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent chat = next(a);
		assertEquals(ConversationActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("2003", chat.getStringExtra("targetId"));
		assertEquals("与王五会话", chat.getStringExtra("title"));

		a.findViewById(R.id.online_close_bt).performClick();
		waitToast("关闭问题成功");
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
		// Question id 8 sits at index 7 of the store's consults array, so this reads the row that
		// the close request changed.
		assertEquals("1", store().getJSONArray("consults").getJSONObject(7).getString("state"));
	}

	@Test
	public void finishedShowsHandledAndClosedWithoutPicturesShowsNoTile() {
		loginAs("13800000001");
		Activity_Answer_Problem done = open(Activity_Answer_Problem.class,
				new Intent().putExtra("time", "0").putExtra("id", "11"));
		assertEquals("已处理", text(done, R.id.patientConsultInfo_consult));

		Activity_Problem_Close closed = open(Activity_Problem_Close.class, new Intent().putExtra("Id", 10));
		assertEquals("孙七", text(closed, R.id.patientname_tv));
		assertEquals("未处理", text(closed, R.id.patientConsultInfo_consult));
		// A closed question without pictures leaves the grid with no adapter at all, not an empty
		// one.
		assertNull(((GridView) closed.findViewById(R.id.consultbook_img_grid)).getAdapter());

		Activity_Problem_Close withPicture = open(Activity_Problem_Close.class, new Intent().putExtra("Id", 1));
		assertEquals(1, ((GridView) withPicture.findViewById(R.id.consultbook_img_grid)).getAdapter().getCount());
	}

	@Test
	public void failedOrOfflineDetailClosesTheDialog() {
		loginAs("13800000001");
		// Pointing the detail URL at NO_SERVER makes the request fail; the assertions then check
		// that returnDialog is null afterwards.
		MyApp.URL_oneconsult = NO_SERVER;
		Activity_Answer_Problem failed = start(Activity_Answer_Problem.class,
				new Intent().putExtra("time", "43").putExtra("id", "8"));
		// Toasts accumulate within a test, so the second screen's failure is awaited as count 2.
		waitUntil(() -> ShadowToast.shownToastCount() == 1);
		assertNull(failed.returnDialog());
		Activity_Problem_Close closed = start(Activity_Problem_Close.class, new Intent().putExtra("Id", 10));
		waitUntil(() -> ShadowToast.shownToastCount() == 2);
		assertNull(closed.returnDialog());

		network(false);
		Activity_Answer_Problem offline = start(Activity_Answer_Problem.class,
				new Intent().putExtra("time", "43").putExtra("id", "8"));
		// Offline, the screen shows its toast during setup, so no waiting is needed.
		assertEquals("请检查网络", ShadowToast.getTextOfLatestToast());
		assertNull(offline.returnDialog());
	}
}
