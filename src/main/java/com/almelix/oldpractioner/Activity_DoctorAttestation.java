/*
 * Lets a doctor fill in a license number and three certification photos, then submit them. On
 * open, a background thread downloads any photos already on the server, saves each under a fixed
 * file name and shows it once done. Tapping a photo stores its slot in type and opens a source
 * chooser; the picked or captured image comes back through onActivityResult to saveAndShowImage,
 * which shows it and saves it to that slot's file. Submitting needs a license number, a network
 * and all three num flags set, then uploads the saved files and writes the server's reply back
 * into MyApp.model.
 */
package com.almelix.oldpractioner;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.almelix.tools.AppManager;
import com.almelix.tools.MyTools;
import com.almelix.url.HttpUtil;
import com.almelix.url.MyApp;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_DoctorAttestation extends BaseActivity implements View.OnClickListener {

	private ImageView attestation_back;
	private ImageView office_iv_two;
	private ImageView office_iv;
	private ImageView doctor_iv;
	private Button renzheng_bt;

	private List<String> photoList = new ArrayList<String>();

	private static final int SELECT_PICTURE = 1;
	private static final int SELECT_CAMER = 2;
	private Bitmap bmp;
	/**
	 * Written by the loader thread in initData and read on the UI thread afterwards; null means no
	 * image was loaded for that slot.
	 */
	private Bitmap bitmap1, bitmap2, bitmap3;
	/**
	 * Fixed file names under MyApp.path; a newly chosen picture overwrites the file of its slot,
	 * and renzhen uploads these same files.
	 */
	private static String photo1 = "regist_photo1.jpg";
	private static String photo2 = "regist_photo2.jpg";
	private static String photo3 = "regist_photo3.jpg";

	private EditText write_doctornum;
	/**
	 * Each flag holds its own number (1, 2, 3) once its slot has an image; submission requires
	 * num1==1, num2==2 and num3==3 together.
	 */
	private int num1;
	private int num2;
	private int num3;

	// 1 2 3 显示哪张图片
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctorattestation);
		AppManager.getAppManager().addActivity(this);

		initView();
		initData();

	}

	private void initView() {
		attestation_back = (ImageView) findViewById(R.id.attestation_back);
		doctor_iv = (ImageView) findViewById(R.id.doctor_iv);
		office_iv = (ImageView) findViewById(R.id.office_iv);
		office_iv_two = (ImageView) findViewById(R.id.office_iv_two);
		write_doctornum = (EditText) findViewById(R.id.write_doctornum);

		renzheng_bt = (Button) findViewById(R.id.renzheng_bt);

		attestation_back.setOnClickListener(this);
		office_iv.setOnClickListener(this);
		doctor_iv.setOnClickListener(this);
		office_iv_two.setOnClickListener(this);
		renzheng_bt.setOnClickListener(this);

	}

	private void initData() {
		// Stays open until the UI runnable below calls closeDialog, even when nothing was
		// downloaded.
		showDialog(this, "");
		write_doctornum.setText(MyApp.model.LicenseID);
		final String licenseUrl = MyApp.model.LicenseImg;
		final String badge = MyApp.model.Badge;

		new Thread() {
			public void run() {
				if (licenseUrl != null && !licenseUrl.equals("")) {
					// LicenseImg holds comma-separated relative paths; only the first two are
					// used, e.g. "a.jpg,b.jpg" loads URL_GBase+"a.jpg" into slot 1 and
					// URL_GBase+"b.jpg" into slot 2.
					String[] strs = licenseUrl.split(",");
					// loadImageSync blocks until the download ends, which is why this runs off the
					// main thread.
					bitmap1 = ImageLoader.getInstance().loadImageSync(
							MyApp.URL_GBase + strs[0]);
					if (MyTools.saveImgToSD(bitmap1, photo1)) {
						num1 = 1;
					}
					bitmap2 = ImageLoader.getInstance().loadImageSync(
							MyApp.URL_GBase + strs[1]);
					if (MyTools.saveImgToSD(bitmap2, photo2)) {
						num2 = 2;
					}
				}

				if (badge != null && !badge.equals("")) {
					bitmap3 = ImageLoader.getInstance().loadImageSync(
							MyApp.URL_GBase + badge);
					if (MyTools.saveImgToSD(bitmap3, photo3)) {
						num3 = 3;
					}
				}

				// Views may only be changed on the main thread, so the loaded bitmaps are applied
				// here.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (bitmap1 != null) {
							office_iv.setImageBitmap(bitmap1);
						}
						if (bitmap2 != null) {
							office_iv_two.setImageBitmap(bitmap2);
						}
						if (bitmap3 != null) {
							doctor_iv.setImageBitmap(bitmap3);
						}
						closeDialog();
					}
				});
			}
		}.start();

	}

	private void showdialogtwo() {
		// 选择图片来源的对话框
		final CharSequence[] items = { "选择本地图片", "拍照" };

		AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle("选择图片来源")
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Item 1 is the camera; any other index falls through to the gallery
						// picker.
						if (which == 1) {
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							startActivityForResult(intent, SELECT_CAMER);
						} else {
							Intent intent = new Intent(
									Intent.ACTION_GET_CONTENT);
							intent.addCategory(Intent.CATEGORY_OPENABLE);
							intent.setType("image/*");
							startActivityForResult(intent, SELECT_PICTURE);
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).create();
		dialog.show();

	}

	/**
	 * num is the request code, so SELECT_PICTURE reads the image from the returned Uri and
	 * SELECT_CAMER takes the small bitmap the camera puts in the "data" extra. The target view and
	 * file come from type, set when the image was tapped.
	 */
	private void saveAndShowImage(Intent data, int num) {
		Bitmap photo = null;
		if (num == SELECT_PICTURE) {
			Uri uri = data.getData();
			ContentResolver cr = this.getContentResolver();
			try {
				if (bmp != null) {
					bmp.recycle();
					bmp = BitmapFactory.decodeStream(cr.openInputStream(uri));
				}

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			// A null result here, or from the camera extra, leads to the failure toast below and
			// leaves every slot unchanged.
			photo = getBitmapFromUri(uri);
		} else if (num == SELECT_CAMER) {
			photo = (Bitmap) data.getExtras().getParcelable("data");
		}

		if (photo == null) {
			Toast.makeText(this, "获取图片失败", Toast.LENGTH_SHORT).show();
		} else {
			switch (type) {
			case 1:
				doctor_iv.setImageBitmap(photo);
				num1 = 1;
				MyTools.saveImgToSD(photo, photo3);
				break;
			case 2:
				office_iv.setImageBitmap(photo);
				num2 = 2;
				MyTools.saveImgToSD(photo, photo1);
				break;
			case 3:
				office_iv_two.setImageBitmap(photo);
				num3 = 3;
				MyTools.saveImgToSD(photo, photo2);
				break;

			default:
				break;
			}
		}
	}

	private Bitmap getBitmapFromUri(Uri uri) {
		Bitmap bm = null;
		try {
			bm = MediaStore.Images.Media.getBitmap(this.getContentResolver(),
					uri);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns null on any decoding or access error rather than throwing.
		return bm;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.attestation_back:
			finish();
			break;
		case R.id.office_iv:
			// The dialog returns at once, so type is already set by the time the user picks a
			// source and the result arrives.
			showdialogtwo();
			type = 2;
			break;
		case R.id.office_iv_two:
			showdialogtwo();
			type = 3;
			break;
		case R.id.doctor_iv:
			showdialogtwo();
			type = 1;
			break;
		case R.id.renzheng_bt:
			// Checks run in this order: empty license number, no network, then missing images;
			// only the first failing one is reported.
			String LicenseID = write_doctornum.getText().toString().trim();
			if (LicenseID.equals("")) {
				Toast.makeText(this, "请填写医师资格证编号", Toast.LENGTH_LONG).show();
			} else if (!MyTools.checkNetWorkStatus(this)) {
				Toast.makeText(this, "请检查网络", Toast.LENGTH_SHORT).show();
			} else {
				if(num1==1&&num2==2&&num3==3){
					
					showDialog(this, "");
					// Only the ID and the URL-encoded license number go in the query string; the
					// photos are sent as request params by renzhen.
					String url = MyApp.URL_DocRenZheng + "&ID=" + MyApp.model.Id
							+ "&LicenseID=" + MyTools.encode(LicenseID);
					renzhen(url);
				}else {
					Toast.makeText(this, "请上传三张图片", Toast.LENGTH_LONG).show();
				}
			}

			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any other result, including the user cancelling, only shows the failure toast.
		if (resultCode == RESULT_OK) {
			// 显示并保存图片
			saveAndShowImage(data, requestCode);

		} else {
			Toast.makeText(this, "获取图片失败", Toast.LENGTH_SHORT).show();
		}
	}

	private void renzhen(String url) {

		RequestParams params = new RequestParams();
		// File params are added only for flagged slots; a FileNotFoundException skips the files
		// after it, and the request is still sent.
		try {
			if (num1 == 1) {
				params.put("registdoctor_photo1",
						new File(MyApp.path + photo1));
			}
			if (num2 == 2) {
				params.put("registdoctor_photo2", new File(MyApp.path + photo2));
			}

			if (num3 == 3) {
				params.put("registdoctor_photo3", new File(MyApp.path + photo3));
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		HttpUtil.get(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				Toast.makeText(Activity_DoctorAttestation.this, "检查网络", 500)
						.show();
				closeDialog();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					JSONObject obj = response.optJSONObject("Results");
					String status = response.getString("Status");
					// Status is compared as the text "true"; on success Results is an object,
					// otherwise Results is the message shown.
					if (status.equals("true")) {
						Toast.makeText(Activity_DoctorAttestation.this,
								"认证成功，请等待审核", 500).show();
						// Copying the returned fields into MyApp.model means the next time this
						// screen opens, initData loads the new license number and images.
						MyApp.model.LicenseID=obj.getString("LicenseID");
						MyApp.model.Badge=obj.getString("Badge");
						MyApp.model.LicenseImg=obj.getString("LicenseImg");
						finish();
					} else {
						Toast.makeText(Activity_DoctorAttestation.this,
								response.getString("Results"), Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs after a JSONException too, so the dialog never stays open on a bad reply.
				closeDialog();
			}
		});

	}
}
