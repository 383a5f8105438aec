/*
 * Checks the consult price and open state along the path from the profile screen through
 * Activity_ChuZhen_shezhi to Activity_BookSetting and back, plus the invitation list and its share
 * intent. Values travel as intent extras into the setting screen and are saved on the server. They
 * come back to the caller through the result, which the test hands over with receiveResult. Each
 * test logs in as one of the two seeded doctors and checks both the screen and the server's
 * doctors array.
 */
package com.almelix.oldpractioner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

/** Consult settings (Activity_ChuZhen_shezhi -> Activity_BookSetting) and invitations. */
public class ConsultSettingTest extends AppTest {

	@Test
	public void priceAndStateAreStoredAndShown() {
		loginAs("13800000001");
		Activity_Myself me = start(Activity_Myself.class);
		me.findViewById(R.id.myself_chuzhen_rl).performClick();
		Activity_ChuZhen_shezhi chuzhen = start(Activity_ChuZhen_shezhi.class, next(me));
		assertEquals("￥30", text(chuzhen, R.id.chuzhen_price_tv));
		assertEquals("已开通", text(chuzhen, R.id.chuzhen_state_tv));

		chuzhen.findViewById(R.id.chuzhen_book_rl).performClick();
		Intent intent = next(chuzhen);
		// The price travels as a string extra while the state is an int, 1 here, matching the open
		// label shown above.
		assertEquals("30", intent.getStringExtra("Imgcharge"));
		assertEquals(1, intent.getIntExtra("imgState", 0));
		Activity_BookSetting setting = start(Activity_BookSetting.class, intent);
		setting.findViewById(R.id.settingbook_add).performClick();
		setting.findViewById(R.id.settingbook_add).performClick();
		setting.findViewById(R.id.settingbook_delete).performClick();
		// The add and delete buttons step the price by 10: 30 + 10 + 10 − 10 = 40.
		assertEquals("40", text(setting, R.id.settingbook_input));
		// The open toggle flips the state from 1 to 0, which is what the store holds after saving.
		setting.findViewById(R.id.settingbook_open).performClick();
		setting.findViewById(R.id.settingbook_save).performClick();
		waitToast("设置成功");
		assertTrue(setting.isFinishing());
		// The test passes the setting screen's result back by hand, because Robolectric does not
		// deliver it on its own.
		shadowOf(chuzhen).receiveResult(intent, shadowOf(setting).getResultCode(), shadowOf(setting).getResultIntent());
		assertEquals("￥40", text(chuzhen, R.id.chuzhen_price_tv));
		assertEquals("未开通", text(chuzhen, R.id.chuzhen_state_tv));
		JSONObject doctor = store().getJSONArray("doctors").getJSONObject(0);
		assertEquals("40", doctor.getString("Imgcharge"));
		assertEquals(0, doctor.getIntValue("ImgState"));

		// reopened, the screen shows the saved state
		Activity_ChuZhen_shezhi again = start(Activity_ChuZhen_shezhi.class);
		assertEquals("￥40", text(again, R.id.chuzhen_price_tv));
		assertEquals("未开通", text(again, R.id.chuzhen_state_tv));
	}

	@Test
	public void negativePriceIsRefused() {
		loginAs("13800000002");
		// An empty price string starts the counter at 0, so one delete gives −10.
		Intent intent = new Intent().putExtra("Imgcharge", "").putExtra("imgState", 0);
		Activity_BookSetting setting = start(Activity_BookSetting.class, intent);
		setting.findViewById(R.id.settingbook_delete).performClick();
		assertEquals("-10", text(setting, R.id.settingbook_input));
		setting.findViewById(R.id.settingbook_save).performClick();
		waitToast("请输入正确的金额");
		assertFalse(setting.isFinishing());
		// The refused save leaves the stored price empty.
		assertEquals("", store().getJSONArray("doctors").getJSONObject(1).getString("Imgcharge"));
	}

	@Test
	public void invitationsAndShare() {
		loginAs("13800000001");
		Activity_RequestFriend friends = start(Activity_RequestFriend.class);
		ListView list = friends.findViewById(R.id.requestfriend_lv);
		waitUntil(() -> list.getAdapter() != null);
		ListAdapter adapter = list.getAdapter();
		assertEquals(1, adapter.getCount());
		// Builds row 0 straight from the adapter and returns its request text view and its state
		// view.
		TextView[] row = row(adapter, list);
		assertEquals("13800000002", row[0].getText().toString());
		assertEquals("未通过", row[1].getText().toString());

		friends.findViewById(R.id.share).performClick();
		Intent chooser = next(friends);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The invite text carries the inviting doctor's code, 1001 for the first doctor.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("快输入邀请码:1001，"));

		// The second doctor sees the same invitation from the other side, showing the inviter's
		// name and a different state.
		loginAs("13800000002");
		Activity_RequestFriend second = start(Activity_RequestFriend.class);
		ListView list2 = second.findViewById(R.id.requestfriend_lv);
		waitUntil(() -> list2.getAdapter() != null);
		row = row(list2.getAdapter(), list2);
		assertEquals("王仁和", row[0].getText().toString());
		assertEquals("已通过", row[1].getText().toString());
	}

	private static TextView[] row(ListAdapter adapter, ListView list) {
		android.view.View view = adapter.getView(0, null, list);
		return new TextView[] { view.findViewById(R.id.request_tv), view.findViewById(R.id.state) };
	}
}
