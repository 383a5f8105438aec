/*
 * Static helpers used across the app: network check, URL parameter encoding, department names by
 * id, three-button tab styling, image loader options, phone and email checks, saving bitmaps as
 * JPEG, and Luhn validation of bank card numbers.
 */
package com.almelix.tools;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.almelix.oldpractioner.R;
import com.almelix.url.MyApp;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 常用工具
 */
public class MyTools {

	/** 科室, 编号 1..14 */
	private static final String[] KESHI = { "内科", "外科", "妇产科", "儿科", "骨科", "肿瘤科", "口腔科", "五官科", "皮肤科",
			"针灸推拿科", "名老中医科", "康复科", "男科", "特色科室" };

	/**
	 * 是否有可用的网络
	 */
	public static boolean checkNetWorkStatus(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager or no active network both give false.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 地址中的参数值 (UTF-8 编码)
	 */
	public static String encode(String value) {
		try {
			// String.valueOf turns null into the text "null" before encoding; UTF-8 is always
			// supported, so the checked exception is only rethrown as unchecked.
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 科室编号转名称
	 */
	public static String getkeshi(int keshiId) {
		// Out-of-range ids, such as 0 or 15, give an empty string rather than an exception.
		if (keshiId < 1 || keshiId > KESHI.length) {
			return "";
		}
		// Ids are 1-based: id 3 reads index 2.
		return KESHI[keshiId - 1];
	}

	/**
	 * 三个选项按钮, 选中第 index 个
	 */
	public static void changeThreeBackground(Context context, LinearLayout layout, Button one, Button two,
			Button three, int index) {
		Button[] buttons = { one, two, three };
		// An index outside 0..2 leaves all three buttons in the unselected style.
		for (int i = 0; i < buttons.length; i++) {
			boolean selected = i == index;
			buttons[i].setBackgroundResource(selected ? R.color.title_bg : R.color.white);
			buttons[i].setTextColor(context.getResources().getColor(selected ? R.color.white : R.color.textcolor));
		}
	}

	/**
	 * 图片加载选项, 加载中和失败时显示 drawableResId
	 */
	public static DisplayImageOptions createOptions(int drawableResId) {
		return new DisplayImageOptions.Builder().showImageOnLoading(drawableResId).showImageForEmptyUri(drawableResId)
				.showImageOnFail(drawableResId).cacheInMemory(true).cacheOnDisk(true).build();
	}

	/**
	 * 手机号: 1 开头的 11 位数字
	 */
	public static boolean isMobileNO(String mobiles) {
		// Eleven digits in total, a leading 1 followed by a digit from 3 to 9; a null argument
		// throws.
		return mobiles.matches("^1[3-9]\\d{9}$");
	}

	public static boolean isEmail(String email) {
		return email.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	}

	/**
	 * 保存图片到 MyApp.path 下
	 */
	public static boolean saveImgToSD(Bitmap bitmap, String fileName) {
		if (bitmap == null) {
			return false;
		}
		try {
			// MyApp.path ends with a separator, so fileName is appended directly.
			FileOutputStream out = new FileOutputStream(MyApp.path + fileName);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 银行卡号校验 (16-19 位, Luhn 校验位), 有效时返回 true
	 */
	public static boolean checkBankCard(String cardId) {
		// Anything other than 16 to 19 digits is rejected before the checksum.
		if (!cardId.matches("\\d{16,19}")) {
			return false;
		}
		int sum = 0;
		// Walks from the rightmost digit, with n counting positions from the right. Every second
		// digit is doubled and reduced by 9 when above 9, so 7 becomes 14 and then 5. For
		// 4111111111111111 the sum is 30, which is valid.
		for (int i = cardId.length() - 1, n = 0; i >= 0; i--, n++) {
			int d = cardId.charAt(i) - '0';
			if (n % 2 == 1) {
				d *= 2;
				if (d > 9) {
					d -= 9;
				}
			}
			sum += d;
		}
		return sum % 10 == 0;
	}
}
