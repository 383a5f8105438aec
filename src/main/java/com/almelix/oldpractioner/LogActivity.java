/*
 * Splash screen that decides where the user goes after launch. onCreate reads the appFirstRun flag
 * and hands the handler to ApkModify. When message 3 arrives, onlyOne either shows a two-page
 * welcome ViewPager on first run or tries an automatic login with the stored name and password.
 * The login request posts message 1 on success or 2 on any failure, and the handler then, after a
 * short delay, opens the profile-completion page, the home tabs or LoginActivity. The handler, the
 * "share" preferences and MyApp's static user fields are the state these paths share.
 */
package com.almelix.oldpractioner;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.almelix.bean.loginModel;
import com.almelix.fengbase.HttpUtils;
import com.almelix.fengbase.exception.HttpException;
import com.almelix.fengbase.http.ResponseInfo;
import com.almelix.fengbase.http.callback.RequestCallBack;
import com.almelix.fengbase.http.client.HttpRequest;
import com.almelix.fengbase.util.JsonUtil;
import com.almelix.tools.ApkModify;
import com.almelix.tools.AppManager;
import com.almelix.tools.MyTools;
import com.almelix.tools.ShrefUtil;
import com.almelix.url.MyApp;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Log and welcome pages
 * 
 */
public class LogActivity extends BaseActivity {

	/**
	 * variable
	 */

	private Intent mIntent;// Intent for jumping activity class

	/**
	 * Preferences file "share"; appFirstRun is read in onCreate, and both first-run flags are
	 * written when the welcome button is tapped.
	 */
	private SharedPreferences sharedPreferences;

	/**
	 * One welcome page per entry; getCount returns this length, and the button check in
	 * onPageSelected assumes position 1 is the last page.
	 */
	private int[] images = new int[] { R.drawable.loading_log_1,
			R.drawable.loading_log_2 };// Welcome page pictures
	private ImageView[] mImageViews;// Define Picture Arrays

	/**
	 * Defaults to true when the key is absent, so a fresh install takes the welcome-page branch of
	 * onlyOne.
	 */
	private boolean appFirstRun;// To determine whether it is the first

	/**
	 * Hidden until the last welcome page is selected; tapping it ends the first run.
	 */
	private Button loadingBtn;// Jump Pictures

	private ImageView loading_log_iv;// Template Picture

	private ViewPager loading_vp;
	

	/**
	 * Filled from the login response's Results array; only element 0 is used, as MyApp.model.
	 */
	private List<loginModel> prolist;// Reception Object

	/**
	 * Backed by the "data" store; the user_name and user_psd keys are shared with LoginActivity.
	 */
	private ShrefUtil mShrefUtil;// Storage User Name and Password 

	/**
	 * Routes three outcomes: 1 means auto-login succeeded, 2 means go to the login page, 3 starts
	 * onlyOne.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// After 800 ms, branches on the profile returned by login; an empty name or ProID
				// opens the completion page without finishing this activity, so back returns here.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						if (MyApp.model.name.equals("")
								|| MyApp.model.ProID.equals("")) { // Jump to completion information
							Toast.makeText(LogActivity.this, "请完善信息",
									Toast.LENGTH_SHORT).show();
							startActivity(new Intent(LogActivity.this,
									Register_DactorData_Activity.class));
						} else  { // Jump to the homepage
							mIntent = new Intent(LogActivity.this,
									TabHostActivity.class);
							startActivity(mIntent);
							finish();
						}
					}
				}, 800);
				break;
			case 2:
				// A longer 1500 ms pause before the login page; this path covers the first-run
				// button, a missing stored name, no network and any login failure.
				new Handler().postDelayed(new Runnable() { // Jump to the login page
					public void run() {
						mIntent = new Intent(LogActivity.this,
								LoginActivity.class);
						startActivity(mIntent);
						finish();
					}
				}, 1500);
				break;
			case 3:

				// Message 3 is never sent from this class's own code; the handler reaches it only
				// through the ApkModify instance built in onCreate.
				onlyOne();
				break;
			}
		};
	};



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_log);
		AppManager.getAppManager().addActivity(this);
		sharedPreferences = this.getSharedPreferences("share",
				Context.MODE_PRIVATE);

		appFirstRun = sharedPreferences.getBoolean("appFirstRun", true);

		loading_log_iv = (ImageView) findViewById(R.id.loading_log_iv);
		loading_vp = (ViewPager) findViewById(R.id.loading_vp);
		loadingBtn = (Button) findViewById(R.id.loading_btn);
		// On later runs the static image is shown at once instead of the pager.
		if (!appFirstRun) {
			loading_log_iv.setVisibility(View.VISIBLE);
		}
		//Check if new version is updated
		ApkModify apkModify = new ApkModify(LogActivity.this, handler);
		ApkModify.CheckVersionTask cv = apkModify.new CheckVersionTask();
		cv.run();

		// Created after the version check starts yet read in onlyOne; this works because the
		// handler is bound to the main looper and handles messages only after onCreate returns.
		mShrefUtil = new ShrefUtil(LogActivity.this, "data");

	}

	/**
	 * Template picture and welcome page display different layout resource file
	 */
	private void onlyOne() {
		// The editor is captured by the button listener; its writes persist only on the commit in
		// onClick.
		final SharedPreferences.Editor editor = sharedPreferences.edit();
		if (appFirstRun) {
			// Each drawable is wrapped in a full-size ImageView once; MyAdapter hands out these
			// same views rather than creating new ones.
			mImageViews = new ImageView[images.length];
			for (int i = 0; i < mImageViews.length; i++) {
				ImageView imageView = new ImageView(this);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);

				// Instantiate the image to an array

				mImageViews[i] = imageView;
				mImageViews[i].setImageResource(images[i]);

			}

			loadingBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Clears the stored credentials and both first-run flags before going to the
					// login page, so the next launch skips the welcome pages and finds no name for
					// auto-login.
					false_save();
					editor.putBoolean("appFirstRun", false);
					editor.putBoolean("isFirstRun", false);

					editor.commit();
					handler.sendEmptyMessage(2);

				}
			});

			// Set the adapter to equip ViewPager

			MyAdapter myAdapter = new MyAdapter();
			loading_vp.setAdapter(myAdapter);

			// Listening

			loading_vp
					.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
						@Override
						public void onPageSelected(int position) {
							super.onPageSelected(position);
							// Position 1 is the second and last page for the two images above.
							if (position == 1) {
								loadingBtn.setVisibility(View.VISIBLE);
							} else {
								loadingBtn.setVisibility(View.GONE);
							}

						}
					});

		}else {// If the user exists, there is automatic logon function, but there must be network state.
			
			// Stored values are copied into MyApp's static fields only when non-empty, so any
			// earlier values there survive an empty store.
			String user_name=mShrefUtil.readString("user_name");
			String User_Psd = mShrefUtil.readString("user_psd");
			if (user_name!=null&&!user_name.equals("")) {
				MyApp.User_Name=user_name;
			}
			if ((User_Psd!=null&&!User_Psd.equals(""))) {
				MyApp.User_Psd=User_Psd;
			}
			// Auto-login needs a stored name and a network; without a stored password, whatever
			// MyApp.User_Psd already held is sent.
			if (user_name != null && !user_name.equals("")) {
				if (MyTools.checkNetWorkStatus(this)) {
					doLoging(MyApp.User_Name, MyApp.User_Psd);
				}else {
					handler.sendEmptyMessage(2);
				}
				
			}else {
				handler.sendEmptyMessage(2);
			}
			
			
		}

	}


	/**
	 * Clear saved user name and password
	 */
	private void false_save() {

		// Empty strings, not removal, mark "no saved login"; onlyOne treats an empty name as
		// absent.
		mShrefUtil.write("user_name", "");
		mShrefUtil.write("user_psd", "");

	}


	/**
	 * String.valueOf turns null into the text "null" before encoding; for example "a b&c" becomes
	 * "a+b%26c". UTF-8 is always supported, so the catch is not expected to run.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private void doLoging(String username,String password) {
		String url = MyApp.URl_Loging + "&name=" + encodeParam(username) + "&password="
				+ encodeParam(password);

		HttpUtils httpUtil = new HttpUtils();
		// The current millisecond time is appended as notimes, so each request URL differs.
		httpUtil.send(HttpRequest.HttpMethod.POST, url
				+ "&notimes="+new Date().getTime(), new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jobj = new JSONObject(responseInfo.result);

					// Results field returned by the server

					String results = jobj.getString("Results");

					// Status is compared as the string "true"; any other value, a missing key
					// (JSONException) or a network failure all end in message 2.
					if (jobj.getString("Status").equals("true")) {

						if (results != null) {
							prolist = JsonUtil.deserializeList(results,
									loginModel.class);
						}

						// The first profile becomes the app-wide model that the message-1 branch
						// checks.
						MyApp.model = prolist.get(0);

						handler.sendEmptyMessage(1);

					} else {

						handler.sendEmptyMessage(2);

					}

				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(2);
				}

			}

			@Override
			public void onFailure(HttpException error, String msg) {

				handler.sendEmptyMessage(2);

			}
		}, "YOUR_APP_KEY");
		
	}

	/**
	 * Define the private inner class MyAdapter inherited from PagerAdapter
	 */
	private class MyAdapter extends PagerAdapter {

		/**
		 * Returns the size of the view that requires filling
		 * 
		 */
		@Override
		public int getCount() {
			return images.length;
		}

		/**
		 * Used to determine if the display view and the page from the object
		 * is a key
		 */
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * Remove View
		 * 
		 * @param position
		 *            The position of the view to remove
		 * @param object
		 *            Object View to remove
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		/**
		 * Instantiate View
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Adds the pre-built view for this page and returns that view as its own key, which
			// isViewFromObject compares by identity.
			container.addView(mImageViews[position], 0);
			return mImageViews[position];
		}

		/**
		 * Always reports POSITION_NONE so views are recreated when
		 * notifyDataSetChanged() is called
		 */

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	}

}
