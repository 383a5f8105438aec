/*
 * Process-wide stack of activities. Screens push themselves in onCreate through addActivity.
 * AppExit finishes every activity on the stack that is not already finishing, then empties it.
 */
package com.almelix.tools;

import java.util.Stack;

import android.app.Activity;
import android.content.Context;

/**
 * 管理打开的页面, 用于退出应用
 */
public class AppManager {

	private static AppManager instance;
	/**
	 * Activities are only added here and are removed all at once by AppExit.
	 */
	private final Stack<Activity> activityStack = new Stack<Activity>();

	private AppManager() {
	}

	public static AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/**
	 * 退出应用: 关闭所有页面
	 */
	public void AppExit(Context context) {
		for (Activity activity : activityStack) {
			// Skips activities that are already closing, so finish is not called on them twice.
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activityStack.clear();
	}
}
