/*
 * Holds at most one progress dialog per activity. showDialog replaces any open one, closeDialog
 * dismisses it and forgets it, and onDestroy closes it so a finished screen leaves no dialog
 * behind.
 */
package com.almelix.oldpractioner;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.app.FragmentActivity;

/**
 * 所有页面的父类: 加载对话框
 */
public class BaseActivity extends FragmentActivity {

	private ProgressDialog dialog;

	/**
	 * 显示加载对话框
	 */
	public void showDialog(Context context, String message) {
		closeDialog();
		dialog = new ProgressDialog(context);
		// An empty message gets the default loading text.
		dialog.setMessage(message.equals("") ? "加载中..." : message);
		dialog.show();
	}

	/**
	 * 关闭加载对话框, 没有显示时什么也不做
	 */
	public void closeDialog() {
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			dialog = null;
		}
	}

	/**
	 * 当前的加载对话框, 没有时为 null
	 */
	public Dialog returnDialog() {
		return dialog;
	}

	@Override
	protected void onDestroy() {
		closeDialog();
		super.onDestroy();
	}
}
