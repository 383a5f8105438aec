/*
 * Gives the account-flow tests small user actions on top of AppTest: tapping a view, waiting for
 * the next started screen, picking a named row from a ProvienceType list, passing a picker's
 * result back to its caller, and confirming a single-choice dialog. Each waiting helper drives the
 * main looper through AppTest.waitUntil, so a screen that never reacts fails the test after 10 s
 * instead of hanging it.
 */
package com.almelix.oldpractioner;

import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.almelix.bean.ProvienceType;

/** Steps of a user shared by the start, login, register, profile and password tests (start, login, register, profile, password). */
abstract class AccountTest extends AppTest {

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** Lets time pass (the start screen waits 0.8 / 1.5 s) until a opens another screen. */
	static Intent waitNext(Activity a) {
		waitUntil(() -> {
			// idleFor moves the looper clock forward 100 ms on every poll, so delayed posts fire
			// without real waiting.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return shadowOf(a).peekNextStartedActivity() != null;
		});
		return next(a);
	}

	/** Taps the row with this name once the list shows it. */
	static void pick(Activity a, int listId, String name) {
		ListView lv = a.findViewById(listId);
		// The adapter can still be null or unfilled while its data loads; row keeps returning -1
		// until the name appears.
		waitUntil(() -> row(lv, name) >= 0);
		int i = row(lv, name);
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
	}

	private static int row(ListView lv, String name) {
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
			if (((ProvienceType) lv.getAdapter().getItem(i)).name.equals(name)) {
				return i;
			}
		}
		return -1;
	}

	/** Hands the picker's result back to the screen that opened it with this request. */
	static void answer(Activity caller, Intent request, Activity picker) {
		shadowOf(caller).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/** Picks an item of the single-choice dialog now showing and confirms it. */
	static void choose(int item) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(d).clickOnItem(item);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
