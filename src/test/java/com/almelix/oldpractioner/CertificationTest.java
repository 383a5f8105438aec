/*
 * Covers the doctor certification screen and the bank-card screen against the server's store.
 * pickPhoto follows the real picking path: tap a tile, choose the first dialog entry, expect an
 * image GET_CONTENT intent, and answer it with the file URI of a PNG that png writes to a temp
 * file. Both tests press submit again and again so that each validation toast shows in order
 * before the successful save. Each then reopens its screen to see the stored values loaded back.
 */
package com.almelix.oldpractioner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.almelix.url.MyApp;

/** Certification with three photos picked from files, and the bank card. */
public class CertificationTest extends AppTest {

	private static JSONObject doctor(String tel) {
		// The seeded doctors sit at index 0 for a number ending in 1 and at index 1 otherwise, so
		// only the two seeded numbers work here.
		return store().getJSONArray("doctors").getJSONObject(tel.endsWith("1") ? 0 : 1);
	}

	/** Taps a photo tile, chooses 选择本地图片 and picks a small PNG file as the user would. */
	private static void pickPhoto(Activity a, int tile, File png) {
		a.findViewById(tile).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		shadowOf(dialog).clickOnItem(0);
		Intent pick = next(a);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
	}

	private static File png(String name, int rgb) throws Exception {
		// An 8 by 6 image of one colour keeps the file tiny; the colours differ so the three
		// uploads are distinct files.
		BufferedImage image = new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 8; x++) {
			for (int y = 0; y < 6; y++) {
				image.setRGB(x, y, rgb);
			}
		}
		// createTempFile adds random characters to the prefix, so files from repeated runs do not
		// collide.
		File file = File.createTempFile(name, ".png");
		ImageIO.write(image, "png", file);
		return file;
	}

	@Test
	public void certificationUploadsThreePhotos() throws Exception {
		loginAs("13800000001");
		Activity_DoctorAttestation a = start(Activity_DoctorAttestation.class);
		a.findViewById(R.id.renzheng_bt).performClick();
		waitToast("请填写医师资格证编号");
		((EditText) a.findViewById(R.id.write_doctornum)).setText("110101200012345");
		pickPhoto(a, R.id.office_iv, png("licence1", 0xff0000));
		pickPhoto(a, R.id.office_iv_two, png("licence2", 0x00ff00));
		a.findViewById(R.id.renzheng_bt).performClick();
		// With only two of the three photos set, submission is refused.
		waitToast("请上传三张图片");
		pickPhoto(a, R.id.doctor_iv, png("badge", 0x0000ff));
		a.findViewById(R.id.renzheng_bt).performClick();
		waitToast("认证成功，请等待审核");
		assertTrue(a.isFinishing());

		JSONObject doctor = doctor("13800000001");
		assertEquals("110101200012345", doctor.getString("LicenseID"));
		// The two licence photos are stored as one comma-joined field and the badge in a field of
		// its own.
		String[] licence = doctor.getString("LicenseImg").split(",");
		assertEquals(2, licence.length);
		for (String path : new String[] { licence[0], licence[1], doctor.getString("Badge") }) {
			assertTrue(path.startsWith("upload/"));
			// Each stored path must be served back under URL_GBase, which shows that the upload
			// reached the server's files.
			assertNotEquals("not found", http(MyApp.URL_GBase + path));
		}
		// The screen also copies the new LicenseImg into MyApp.model.
		assertEquals(doctor.getString("LicenseImg"), MyApp.model.LicenseImg);

		// reopened, the screen shows the stored number and loads the three stored photos
		Activity_DoctorAttestation again = start(Activity_DoctorAttestation.class);
		assertEquals("110101200012345", ((EditText) again.findViewById(R.id.write_doctornum)).getText().toString());
		waitUntil(() -> ((ImageView) again.findViewById(R.id.office_iv)).getDrawable() != null
				&& ((ImageView) again.findViewById(R.id.office_iv_two)).getDrawable() != null
				&& ((ImageView) again.findViewById(R.id.doctor_iv)).getDrawable() != null);
	}

	@Test
	public void bankCardChecksStoresAndRefills() {
		loginAs("13800000002");
		Activity_BindbankCard a = start(Activity_BindbankCard.class);
		EditText name = a.findViewById(R.id.input_name_et);
		EditText bank = a.findViewById(R.id.input_bankname_et);
		EditText card = a.findViewById(R.id.input_bankcard_et);
		a.findViewById(R.id.finish).performClick();
		waitToast("请输入姓名");
		name.setText("李 明");
		a.findViewById(R.id.finish).performClick();
		waitToast("请输入开户银行");
		bank.setText("中国建设银行");
		a.findViewById(R.id.finish).performClick();
		waitToast("请输入卡号");
		card.setText("6217000000000000128");
		a.findViewById(R.id.finish).performClick();
		// The two card numbers differ only in their last digit; the app refuses the first and
		// accepts the second.
		waitToast("请输入正确的卡号");
		assertTrue(!a.isFinishing());
		card.setText("6217000000000000129");
		a.findViewById(R.id.finish).performClick();
		waitToast("绑定成功");
		assertTrue(a.isFinishing());
		// The new binding is the second row of the banks array and belongs to the doctor with id
		// 1002.
		JSONObject row = store().getJSONArray("banks").getJSONObject(1);
		assertEquals(1002, row.getIntValue("DoctorID"));
		assertEquals("6217000000000000129", row.getString("brankID"));

		Activity_BindbankCard again = start(Activity_BindbankCard.class);
		waitUntil(() -> ((EditText) again.findViewById(R.id.input_bankcard_et)).getText().toString()
				.equals("6217000000000000129"));
		assertEquals("中国建设银行", ((EditText) again.findViewById(R.id.input_bankname_et)).getText().toString());
	}
}
