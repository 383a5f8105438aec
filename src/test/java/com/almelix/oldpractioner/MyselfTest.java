/*
 * Tests the doctor's personal centre, Activity_Myself, and the screens it opens for profile
 * fields, hospital or clinic, password, articles and posts. open() clicks a row, checks which
 * activity the click launched and starts that activity with the same intent. back() hands the
 * finished screen's result code and data to the centre with receiveResult, because the tests pass
 * results between screens by hand. Each save is checked twice: on the centre's labels and in
 * doctor1(), the first entry of the store's doctors array.
 */
package com.almelix.oldpractioner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.almelix.url.MyApp;

/** The personal centre's profile fields, hospital, password, articles and posts. */
public class MyselfTest extends AppTest {

	private static JSONObject doctor1() {
		// Read after each save, so the assertions see the stored record as it is after that save.
		return store().getJSONArray("doctors").getJSONObject(0);
	}

	/** Opens the row's screen from the personal centre. */
	private static <T extends Activity> T open(Activity_Myself me, int row, Class<T> cls) {
		me.findViewById(row).performClick();
		// The intent is only peeked here, so the class can be checked before next(me) takes it to
		// start the screen.
		Intent intent = shadowOf(me).peekNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return start(cls, next(me));
	}

	/** Hands the finished screen's result back to the personal centre, as Android does. */
	private static void back(Activity_Myself me, Activity done) {
		// A screen that has not finished has no result to hand back, so this fails early.
		assertTrue(done.isFinishing());
		// The finished screen's own intent is passed as the request, so the centre's result
		// handler gets the result for the screen it started.
		shadowOf(me).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
	}

	@Test
	public void profileFieldsAreSavedAndShown() {
		loginAs("13800000001");
		Activity_Myself me = start(Activity_Myself.class);
		assertEquals("王仁和", text(me, R.id.myself_name));
		assertEquals("医生编号: 1001", text(me, R.id.myself_num));
		assertEquals("未填写", text(me, R.id.myself_email_tv));

		Activity_perfectInfo p = open(me, R.id.myself_email_rl, Activity_perfectInfo.class);
		assertEquals("设置邮箱", text(p, R.id.perfectinfo_title));
		assertEquals("未填写", p.getIntent().getStringExtra("name"));
		// The extra carries the placeholder text, yet the input starts empty, so the placeholder
		// is never saved as a value.
		assertEquals("", text(p, R.id.perfectinfo_input));
		p.findViewById(R.id.perfectinfo_save).performClick();
		waitToast("内容不能为空");
		type(p, R.id.perfectinfo_input, "wang@zyb");
		p.findViewById(R.id.perfectinfo_save).performClick();
		waitToast("邮箱格式错误");
		// A malformed address also clears the field before the valid one is typed.
		assertEquals("", text(p, R.id.perfectinfo_input));
		type(p, R.id.perfectinfo_input, "wang@zyb.com");
		p.findViewById(R.id.perfectinfo_save).performClick();
		waitUntil(p::isFinishing);
		back(me, p);
		assertEquals("wang@zyb.com", text(me, R.id.myself_email_tv));
		assertEquals("wang@zyb.com", doctor1().getString("Email"));

		// The six arrays are read in parallel. For i = 0 the name row opens the title "设置姓名",
		// shows "王仁和", saves "李时珍" under key "name", and the centre then shows it in
		// myself_name_tv.
		int[] rows = { R.id.myself_name_rl, R.id.myself_illness_rl, R.id.myself_carid_rl, R.id.myself_brief_rl };
		int[] shown = { R.id.myself_name_tv, R.id.myself_illness_tv, R.id.myself_carid_tv, R.id.myself_brief_tv };
		String[] titles = { "设置姓名", "修改擅长", "设置身份证", "修改介绍" };
		String[] before = { "王仁和", "脾胃病", "110101197001011234", "从医三十年" };
		// The brief contains an ampersand, so the stored and shown value must keep that character
		// intact.
		String[] after = { "李时珍", "失眠头痛", "110101198001011234", "擅长针灸&推拿" };
		String[] keys = { "name", "illness", "CarID", "Brief" };
		for (int i = 0; i < rows.length; i++) {
			p = open(me, rows[i], Activity_perfectInfo.class);
			assertEquals(titles[i], text(p, R.id.perfectinfo_title));
			assertEquals(before[i], text(p, R.id.perfectinfo_input));
			type(p, R.id.perfectinfo_input, after[i]);
			p.findViewById(R.id.perfectinfo_save).performClick();
			waitUntil(p::isFinishing);
			back(me, p);
			assertEquals(after[i], text(me, shown[i]));
			assertEquals(after[i], doctor1().getString(keys[i]));
		}
		// Saving the name also updates the centre's header, not only the name row.
		assertEquals("李时珍", text(me, R.id.myself_name));
	}

	@Test
	public void hospitalOrClinicIsStored() {
		loginAs("13800000001");
		Activity_Myself me = start(Activity_Myself.class);
		assertEquals("北京中医医院", text(me, R.id.myself_hosptiol_tv));
		Activity_ReviseHosptiolInfo r = open(me, R.id.myself_hosptiol_rl, Activity_ReviseHosptiolInfo.class);
		r.findViewById(R.id.revise_hosptiol_save).performClick();
		waitToast("未选择省市");

		r.findViewById(R.id.revise_hosptiol_city).performClick();
		// The province picker is started with the intent the hospital screen launched, so its
		// result can be matched back to it.
		Registe_SelectProvience province = start(Registe_SelectProvience.class, next(r));
		ListView provinces = province.findViewById(R.id.provience_lv);
		waitUntil(() -> provinces.getAdapter() != null);
		// Province 1 and then city 0 give the city checked below; the result is delivered with no
		// data intent.
		provinces.performItemClick(null, 1, 1);
		((ListView) province.findViewById(R.id.city_lv)).performItemClick(null, 0, 0);
		shadowOf(r).receiveResult(province.getIntent(), shadowOf(province).getResultCode(), null);
		assertEquals("广州市", text(r, R.id.city_tv));
		r.findViewById(R.id.revise_hosptiol_save).performClick();
		waitToast("未选择医院或者诊所");

		r.findViewById(R.id.revise_select_clinic).performClick();
		assertEquals("诊所", text(r, R.id.hosptiol_or_clinic));
		r.findViewById(R.id.setting_hosptiol).performClick();
		// Two pickers are nested: Activity_SelectClinic opens Registe_SelectClinic, and each
		// result is handed one level up by hand, first to select and then to r.
		Activity_SelectClinic select = start(Activity_SelectClinic.class, next(r));
		select.findViewById(R.id.selectclinic_rl).performClick();
		Registe_SelectClinic clinic = start(Registe_SelectClinic.class, next(select));
		ListView departments = clinic.findViewById(R.id.seleckeshi_lv);
		waitUntil(() -> departments.getAdapter() != null);
		((ListView) clinic.findViewById(R.id.selectclinic_lv)).performItemClick(null, 0, 0);
		departments.performItemClick(null, 0, 0);
		shadowOf(select).receiveResult(clinic.getIntent(), shadowOf(clinic).getResultCode(), null);
		select.findViewById(R.id.save).performClick();
		shadowOf(r).receiveResult(select.getIntent(), shadowOf(select).getResultCode(), null);
		assertEquals("广州杏林诊所", text(r, R.id.hospital_tv));
		// switching the type drops the clinic: save asks for a choice of the new type
		r.findViewById(R.id.revise_select_hosptiol).performClick();
		// The toast count is taken before the save, so exactly one new toast is required and its
		// text is the latest one.
		int toasts = ShadowToast.shownToastCount();
		r.findViewById(R.id.revise_hosptiol_save).performClick();
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals("未选择医院或者诊所", ShadowToast.getTextOfLatestToast());
		// back to clinic, the picker answers with the same clinic
		r.findViewById(R.id.revise_select_clinic).performClick();
		r.findViewById(R.id.setting_hosptiol).performClick();
		// A RESULT_OK with no data from the picker keeps the clinic chosen earlier.
		shadowOf(r).receiveResult(next(r), Activity.RESULT_OK, null);
		assertEquals("广州杏林诊所", text(r, R.id.hospital_tv));

		r.findViewById(R.id.revise_hosptiol_save).performClick();
		waitUntil(r::isFinishing);
		back(me, r);
		assertEquals("广州杏林诊所", text(me, R.id.myself_hosptiol_tv));
		JSONObject doctor = doctor1();
		// The saved choice is city 201 and clinic 2, and HosId is stored empty because a clinic
		// was picked.
		assertEquals("201", doctor.getString("CtiyID"));
		assertEquals("2", doctor.getString("clinicID"));
		assertEquals("", doctor.getString("HosId"));
	}

	@Test
	public void passwordArticlesAndPosts() {
		loginAs("13800000001");
		Activity_Myself me = start(Activity_Myself.class);
		Activity_AlertPsd psd = open(me, R.id.myself_psd_rl, Activity_AlertPsd.class);
		assertEquals("13800000001", psd.getIntent().getStringExtra("phoneNum"));
		type(psd, R.id.newpsd_et, "654321");
		type(psd, R.id.againpsd_et, "654321");
		psd.findViewById(R.id.alertpsd_bt).performClick();
		waitUntil(psd::isFinishing);
		// The password screen must finish before the store is read.
		assertEquals("654321", doctor1().getString("Password"));

		Activity_PublishedArticles articles = open(me, R.id.myself_articles_rl, Activity_PublishedArticles.class);
		articles.findViewById(R.id.publishedarticle_back).performClick();
		assertTrue(articles.isFinishing());

		Activity_Fabu_dongtai post = open(me, R.id.myself_dongtai_rl, Activity_Fabu_dongtai.class);
		post.findViewById(R.id.fabu_bt).performClick();
		waitToast("亲！ 请输入文字");
		type(post, R.id.fabu_et, "本周六上午 义诊&咨询，欢迎预约。");
		String add = MyApp.URL_ADDdy;
		// With no server the post fails, the screen stays open without a dialog, and the restored
		// URL lets the retry succeed.
		MyApp.URL_ADDdy = NO_SERVER;
		post.findViewById(R.id.fabu_bt).performClick();
		waitToast("连接服务器失败!请稍后再试");
		assertNull(post.returnDialog());
		assertFalse(post.isFinishing());
		MyApp.URL_ADDdy = add;
		post.findViewById(R.id.fabu_bt).performClick();
		waitToast("发布成功");
		assertTrue(post.isFinishing());
		JSONArray posts = store().getJSONArray("posts");
		// The store starts with one post, so the new one sits at index 1 with Fid 1001 and the
		// text as typed.
		assertEquals(2, posts.size());
		assertEquals(1001, posts.getJSONObject(1).getIntValue("Fid"));
		assertEquals("本周六上午 义诊&咨询，欢迎预约。", posts.getJSONObject(1).getString("content"));
	}
}
