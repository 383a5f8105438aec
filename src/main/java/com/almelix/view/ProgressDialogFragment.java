/*
 * Shows a ProgressDialog with a fixed loading message, built anew each time the fragment creates
 * its dialog; getInstance returns a fresh fragment with no arguments.
 */
package com.almelix.view;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * 加载中对话框
 */
public class ProgressDialogFragment extends DialogFragment {

	public static ProgressDialogFragment getInstance() {
		return new ProgressDialogFragment();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setMessage("加载中...");
		return dialog;
	}
}
