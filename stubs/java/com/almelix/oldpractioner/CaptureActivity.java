/*
 * Stand-in for the camera's QR code scanner (a device this host does not have): the user types the
 * text the scanner would have read, and "确定" returns RESULT_OK with it in the String extra "result".
 */
package com.almelix.oldpractioner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CaptureActivity extends Activity {

	private EditText result_et;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(this);
		title.setText("扫描二维码：请输入扫描到的内容");
		result_et = new EditText(this);
		result_et.setSingleLine(true);
		Button ok = new Button(this);
		ok.setText("确定");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK, new Intent().putExtra("result", result_et.getText().toString().trim()));
				finish();
			}
		});
		layout.addView(title);
		layout.addView(result_et);
		layout.addView(ok);
		setContentView(layout);
	}
}
