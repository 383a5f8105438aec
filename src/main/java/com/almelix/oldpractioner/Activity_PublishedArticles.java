/*
 * Shows the published-articles screen: onCreate sets the layout, registers the activity with the
 * shared AppManager, then wires the back image so that a tap finishes this activity and returns to
 * the screen below it.
 */
package com.almelix.oldpractioner;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.almelix.tools.AppManager;

public class Activity_PublishedArticles extends BaseActivity implements View.OnClickListener{
	private ImageView publishedarticle_back;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_published_articles);
		AppManager.getAppManager().addActivity(this);
		initView();
	}
	
	private void initView(){
		publishedarticle_back = (ImageView) findViewById(R.id.publishedarticle_back);
		publishedarticle_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		
		case R.id.publishedarticle_back:
			finish();
			break;
			
		}
		
	}
}
