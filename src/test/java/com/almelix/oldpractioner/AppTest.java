/*
 * Sets up the base that every app test runs on: a Robolectric runner, one StubServer per JVM whose
 * address the app reads from a system property, and a reset of that server and of the logged-in
 * MyApp state before each test. The helpers talk to the server over plain HTTP (login, _reset,
 * _store), start activities, switch the network state, poll the main looper until a condition
 * holds, and simulate pull gestures. Tests usually call loginAs, start a screen, wait with
 * waitUntil or waitToast for its async result, then read store() to check what the server kept.
 */
package com.almelix.oldpractioner;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.almelix.bean.loginModel;
import com.almelix.fengbase.util.JsonUtil;
import com.almelix.stubserver.StubServer;
import com.almelix.url.MyApp;

/**
 * Base of the app's tests: the backend stand-in runs on a free port of this machine (one per test JVM, its
 * address handed to the app as the setting "server.address") and is reset to its seed before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@BeforeClass
	public static void startServer() {
		// The property is set only once per JVM, so later test classes reuse the first server
		// instead of starting another; port 0 lets the system choose a free port.
		if (System.getProperty("server.address") == null) {
			try {
				StubServer server = new StubServer(0, "stubs/server/seed.json");
				System.setProperty("server.address", "http://localhost:" + server.port() + "/");
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** An address of this machine where nothing listens: a request to it fails as a lost connection does. */
	protected static final String NO_SERVER = "http://localhost:1/x?a=b";

	/** Types this text into the view with this id. */
	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** The text that the view with this id shows. */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Switches the network that MyTools.checkNetWorkStatus sees off or back on. */
	protected static void network(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Off is modelled as no active network at all (null), on as a connected Wi-Fi network.
		shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	protected static String address() {
		return System.getProperty("server.address");
	}

	@Before
	public void resetServer() {
		// The server is reset first and the static login fields are cleared after it, so no test
		// inherits another test's store or user.
		http(address() + "_reset");
		MyApp.model = null;
		MyApp.token = null;
	}

	/** Logs the doctor in through the server (password 123456) and makes him MyApp.model. */
	protected static loginModel loginAs(String tel) {
		JSONObject reply = JSON.parseObject(http(MyApp.URl_Loging + "&name=" + tel + "&password=123456"));
		// The first element of the reply's Results list becomes the logged-in doctor.
		MyApp.model = JsonUtil.deserializeList(reply.getString("Results"), loginModel.class).get(0);
		return MyApp.model;
	}

	protected static <T extends Activity> T start(Class<T> cls) {
		return Robolectric.buildActivity(cls).setup().get();
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The next activity that a started (null if none). */
	protected static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	/** Runs the main looper until the condition holds (10 s at most). */
	protected static void waitUntil(BooleanSupplier condition) {
		// Uses wall-clock time, not the looper clock, because the awaited work can finish outside
		// the looper when the HTTP server answers; each round idles, checks, then sleeps 20 ms.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// Restores the interrupt flag and goes on polling until the deadline.
				Thread.currentThread().interrupt();
			}
		}
		fail("condition not met within 10 s");
	}

	/** Waits until the latest toast shows this text. */
	protected static void waitToast(String text) {
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The server's whole store now. */
	protected static JSONObject store() {
		return JSON.parseObject(http(address() + "_store"));
	}

	protected static String http(String url) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			// Statuses of 400 and above are read from the error stream, so callers get the
			// server's error body instead of an exception.
			try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				in.transferTo(out);
				return out.toString(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** A user's drag down from the top of a pull-to-refresh view, then release. */
	protected static void pullDown(View v) {
		drag(v, 5, 600);
	}

	/** A user's drag up from the bottom of a pull-to-refresh view, then release. */
	protected static void pullUp(View v) {
		drag(v, 600, 5);
	}

	private static void drag(View v, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		float x = 10;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			// Makes ten evenly spaced moves: from 600 to 5, y runs 540.5, 481, … down to 5.
			float y = fromY + (toY - fromY) * i / 10;
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, toY, 0));
		// Idling afterwards lets the view run the refresh or load-more that the release started.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
