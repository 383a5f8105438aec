/*
 * Stand-in for the RongCloud IM kit's conversation screen: shows the title and the other side's id.
 */
package io.rong.imkit;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class ConversationActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText(getIntent().getStringExtra("title") + "\n" + getIntent().getStringExtra("targetId"));
		setContentView(text);
	}
}
