/*
 * Covers the launch screen and the login screen: the first-run guide, the later-run login with
 * saved credentials, the field checks, a server error, and where each answer leads. First-run
 * state lives in the "share" preferences and credentials in "data"; laterRun seeds both and
 * returns the screen that the launch activity moves on to.
 */
package com.almelix.oldpractioner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.almelix.tools.ShrefUtil;
import com.almelix.url.MyApp;

/** Start (first run, later runs) and log in. */
public class StartLoginTest extends AccountTest {

	private static SharedPreferences share() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("share", Context.MODE_PRIVATE);
	}

	@Test
	public void firstRunPagesThroughGuideToLogin() {
		LogActivity a = start(LogActivity.class);
		ViewPager pager = a.findViewById(R.id.loading_vp);
		View button = a.findViewById(R.id.loading_btn);
		// The guide has two pages and its button shows only on the last one; pressing it clears
		// appFirstRun and goes to login.
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(View.GONE, button.getVisibility());
		pager.setCurrentItem(1);
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		assertFalse(share().getBoolean("appFirstRun", true));
		assertEquals(LoginActivity.class.getName(), waitNext(a).getComponent().getClassName());
	}

	private static Intent laterRun(String password) {
		share().edit().putBoolean("appFirstRun", false).commit();
		ShrefUtil saved = new ShrefUtil(RuntimeEnvironment.getApplication(), "data");
		saved.write("user_name", "13800000001");
		saved.write("user_psd", password);
		LogActivity a = start(LogActivity.class);
		assertEquals(View.VISIBLE, a.findViewById(R.id.loading_log_iv).getVisibility());
		// waitNext is used because the launch screen moves on only after trying the saved login.
		return waitNext(a);
	}

	@Test
	public void laterRunLogsInBySavedPassword() {
		assertEquals(TabHostActivity.class.getName(), laterRun("123456").getComponent().getClassName());
		assertEquals(1001, MyApp.model.DoctorID);
		// The model is cleared so the test can see that a failed auto-login leaves it null.
		MyApp.model = null;
		assertEquals(LoginActivity.class.getName(), laterRun("000000").getComponent().getClassName());
		assertNull(MyApp.model);
		// A login URL that gives no login answer also falls back to the login screen.
		MyApp.URl_Loging = address() + "_store?a=b";
		assertEquals(LoginActivity.class.getName(), laterRun("123456").getComponent().getClassName());
	}

	@Test
	public void loginChecksFieldsAndServerAnswer() throws Exception {
		LoginActivity a = start(LoginActivity.class);
		click(a, R.id.loading_bt);
		waitToast("用户名不能为空");
		type(a, R.id.loading_username_et, "13800000001");
		click(a, R.id.loading_bt);
		waitToast("密码不能为空");
		type(a, R.id.loading_password_et, "111111");
		click(a, R.id.loading_bt);
		waitToast("密码错误");
		String loging = MyApp.URl_Loging;
		// A local socket on a free port (0) plays the server: it reads one request line and
		// answers 404. The timeout makes accept fail after ten seconds instead of hanging if no
		// request comes.
		try (ServerSocket s = new ServerSocket(0)) {
			s.setSoTimeout(10000);
			MyApp.URl_Loging = "http://localhost:" + s.getLocalPort() + "/api/Doctor.ashx?model=Loging";
			click(a, R.id.loading_bt);
			try (Socket c = s.accept()) {
				// The request line carries no query, so the model and the other parameters are not
				// sent in it.
				assertEquals("POST /api/Doctor.ashx HTTP/1.1", new BufferedReader(new InputStreamReader(c.getInputStream())).readLine());
				c.getOutputStream().write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\n\r\n".getBytes());
			}
		}
		waitToast("连接服务器失败!请稍后再试");
		MyApp.URl_Loging = loging;
		type(a, R.id.loading_password_et, "123456");
		click(a, R.id.loading_bt);
		waitToast("登录成功");
		assertEquals(TabHostActivity.class.getName(), next(a).getComponent().getClassName());
		// A successful login saves the phone and password in "data", and a fresh login screen
		// fills in the phone.
		ShrefUtil saved = new ShrefUtil(a, "data");
		assertEquals("13800000001", saved.readString("user_name"));
		assertEquals("123456", saved.readString("user_psd"));
		assertEquals("13800000001", text(start(LoginActivity.class), R.id.loading_username_et));
	}

	@Test
	public void incompleteProfileGoesToProfileForm() {
		LoginActivity a = start(LoginActivity.class);
		type(a, R.id.loading_username_et, "13800000002");
		type(a, R.id.loading_password_et, "123456");
		click(a, R.id.loading_bt);
		// Doctor 1002's profile is incomplete: login leads to the profile form, saves no
		// credentials, keeps the login screen open and still sets MyApp.model.
		waitToast("请完善信息");
		assertEquals(Register_DactorData_Activity.class.getName(), next(a).getComponent().getClassName());
		assertNull(new ShrefUtil(a, "data").readString("user_name"));
		assertFalse(a.isFinishing());
		assertEquals(1002, MyApp.model.DoctorID);
	}
}
