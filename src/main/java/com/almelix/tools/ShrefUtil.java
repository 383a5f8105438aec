/*
 * Reads and writes string values in one private SharedPreferences file, named by the constructor
 * argument.
 */
package com.almelix.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写
 */
public class ShrefUtil {

	private final SharedPreferences sp;

	public ShrefUtil(Context context, String name) {
		sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public String readString(String key) {
		// A missing key returns null.
		return sp.getString(key, null);
	}

	public void write(String key, String value) {
		// commit writes synchronously on the calling thread before returning.
		sp.edit().putString(key, value).commit();
	}
}
