/*
 * Shows the names of the patients a reminder is addressed to, above a message box. onCreate calls
 * initView before initData because initData writes into the list, the buffer and the name label
 * that initView creates. The back button finishes the screen.
 */
package com.almelix.oldpractioner;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.almelix.bean.selhuanzhe;
import com.almelix.tools.AppManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 发送提醒
 */
public class Activity_SendTiXing extends BaseActivity implements View.OnClickListener{
	private EditText sendtixing_content;
	private Button sendtixing_send;
	private ImageView sendtixing_back;
	private TextView sendtixing_name;
	private List<selhuanzhe> prolist;
	private StringBuffer sb;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sendtixing);
		AppManager.getAppManager().addActivity(this);
		initView();
		initData();
	}

	private void initView() {
		sendtixing_back=(ImageView) findViewById(R.id.sendtixing_back);
		sendtixing_content=(EditText) findViewById(R.id.sendtixing_content);
		sendtixing_name=(TextView) findViewById(R.id.sendtixing_name);
		sendtixing_send=(Button) findViewById(R.id.sendtixing_send);
		sendtixing_back.setOnClickListener(this);
		sendtixing_send.setOnClickListener(this);
		prolist = new ArrayList<selhuanzhe>();
		sb=new StringBuffer();
	}

	private void initData() {
		// The patients arrive as a serialized Object[] under "selhuanzhe"; each element is cast to
		// selhuanzhe and added to prolist.
		Object[] cobjs =(Object[]) getIntent().getSerializableExtra("selhuanzhe");
		for (int i=0;i<cobjs.length;i++) {
			selhuanzhe user = (selhuanzhe) cobjs[i];
			prolist.add(user);
			sb.append(user.name+",");
		}
		// Drops the comma the loop leaves after the last name, e.g. "A,B," becomes "A,B". This
		// needs the array to hold at least one patient.
		sb.deleteCharAt(sb.length()-1);
		sendtixing_name.setText(sb.toString());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sendtixing_back:
			finish();
			break;

		default:
			break;
		}
	}

}
