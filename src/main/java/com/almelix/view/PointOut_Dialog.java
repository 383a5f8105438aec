/*
 * Dialog that shows a message with OK and cancel buttons. Both buttons dismiss it, and only OK
 * calls refreshUi on the listener.
 */
package com.almelix.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.almelix.oldpractioner.R;

/**
 * 提示对话框: 确定时回调 refreshUi
 */
public class PointOut_Dialog extends Dialog implements View.OnClickListener {

	public interface refreshUIListener {
		void refreshUi();
	}

	private final refreshUIListener listener;
	private final String message;

	public PointOut_Dialog(Context context, refreshUIListener listener, String message, int theme) {
		// theme is a style resource passed straight to Dialog.
		super(context, theme);
		this.listener = listener;
		this.message = message;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_pointout);
		((TextView) findViewById(R.id.pointout_message)).setText(message);
		// Both buttons go through onClick below.
		findViewById(R.id.pointout_ok).setOnClickListener(this);
		findViewById(R.id.pointout_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Dismissed before the callback, so refreshUi runs with the dialog already closed.
		dismiss();
		if (v.getId() == R.id.pointout_ok) {
			// The listener is only used on OK, and it must be non-null for that button.
			listener.refreshUi();
		}
	}
}
