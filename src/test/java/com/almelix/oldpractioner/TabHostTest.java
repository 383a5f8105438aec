/*
 * Checks that the main TabHostActivity shows the right screen for each tab, highlights only the
 * chosen tab's button, and leaves on a second back press. The Config shadows let the platform's
 * own tab classes run. assertTab reads the tab index, the LocalActivityManager's current activity,
 * and every button's text colour and top drawable.
 */
package com.almelix.oldpractioner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.TabHost;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;

/** Main tabs: the four tab screens, the highlight of the chosen tab, and back twice to leave. */
@Config(shadows = { TabHostTest.RealTabHost.class, TabHostTest.RealTabSpec.class,
		TabHostTest.RealTabActivity.class, TabHostTest.NoSdkSandbox.class })
public class TabHostTest extends AppTest {

	/** Host settings: empty shadows bring back the real TabHost, TabSpec and TabActivity. */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivityGroup {
	}

	/** The real LocalActivityManager asks this with a null system context on SDK 35. */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSdkSandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			// This always returns false, so every tab intent is an ordinary activity launch.
			return false;
		}
	}

	// The four arrays share one order: tab i has button BUTTONS[i], drawables OFF[i] and ON[i],
	// and screen SCREENS[i]; reordering one of them breaks assertTab.
	private static final int[] BUTTONS = { R.id.radio_btn_shouye, R.id.radio_btn_bingli, R.id.radio_btn_wenxian,
			R.id.radio_btn_myself };
	private static final int[] OFF = { R.drawable.tab_shouye_1, R.drawable.tab_bingli_1, R.drawable.tab_wenxian_1,
			R.drawable.tab_myself_1 };
	private static final int[] ON = { R.drawable.tab_shouye_2, R.drawable.tab_bingli_2, R.drawable.tab_wenxian_2,
			R.drawable.tab_myself_2 };
	private static final Class<?>[] SCREENS = { Activity_Shouye.class, Activity_BingLi.class,
			Activity_Wenxian.class, Activity_Myself.class };

	private static void assertTab(TabHostActivity a, int tab) {
		assertEquals(tab, a.getTabHost().getCurrentTab());
		assertTrue(SCREENS[tab].isInstance(a.getLocalActivityManager().getCurrentActivity()));
		for (int i = 0; i < 4; i++) {
			RadioButton b = a.findViewById(BUTTONS[i]);
			assertEquals(a.getResources().getColor(i == tab ? R.color.tab_dibu : R.color.text_color),
					b.getCurrentTextColor());
			// Index 1 of getCompoundDrawables() is the top drawable, matched by the resource it
			// was made from.
			assertEquals(i == tab ? ON[i] : OFF[i], shadowOf(b.getCompoundDrawables()[1]).getCreatedFromResId());
		}
	}

	@Test
	public void tabsShowTheirScreensHighlightedAndBackTwiceLeaves() {
		loginAs("13800000001");
		TabHostActivity a = start(TabHostActivity.class);
		assertTab(a, 0);
		// This order visits every tab, comes back to the first, and ends on tab 2, the screen
		// checked next.
		for (int tab : new int[] { 1, 2, 3, 0, 2 }) {
			((RadioButton) a.findViewById(BUTTONS[tab])).performClick();
			// Idling the looper lets the click switch the tab.
			shadowOf(Looper.getMainLooper()).idle();
			assertTab(a, tab);
		}
		Activity wenxian = a.getLocalActivityManager().getCurrentActivity();
		assertTrue(CaseLibraryTest.shows(wenxian.getWindow().getDecorView(), "文献库"));

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press is consumed and only shows the exit toast; the screen stays open.
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals(a.getString(R.string.exit), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		// The second press exits.
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		// AppExit finished every tab screen (on a device the TabActivity goes with its tabs: finishFromChild)
		for (String tag : new String[] { "A_TAB", "B_TAB", "C_TAB", "D_TAB" }) {
			assertTrue(a.getLocalActivityManager().getActivity(tag).isFinishing());
		}
	}
}
