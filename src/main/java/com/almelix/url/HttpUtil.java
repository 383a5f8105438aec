/*
 * Thin wrapper over one shared AsyncHttpClient, whose callbacks run on the main thread. The simple
 * get can cancel a screen's requests through its dialog. The overload with parameters switches to
 * a multipart POST when the parameters include files.
 */
package com.almelix.url;

import java.io.IOException;

import org.apache.http.client.entity.UrlEncodedFormEntity;

import android.app.Dialog;
import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 异步网络请求 (回调在主线程中执行)
 */
public class HttpUtil {

	/**
	 * One client for every request, so cancelRequests by context reaches requests started by any
	 * caller with that context.
	 */
	private static final AsyncHttpClient client = new AsyncHttpClient();

	/**
	 * GET 请求; 关闭对话框时取消这个页面的请求
	 */
	public static void get(String url, final Context context, Dialog dialog, AsyncHttpResponseHandler handler) {
		if (dialog != null) {
			dialog.setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(android.content.DialogInterface d) {
					// Cancels every request started with this context, not only the one made here.
					client.cancelRequests(context, true);
				}
			});
		}
		client.get(context, url, handler);
	}

	/**
	 * 带参数的请求: 参数中有文件时以 multipart POST 发送 (GET 带不了文件), 否则参数放在 GET 的地址中
	 */
	public static void get(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		boolean hasFiles;
		try {
			// Plain parameters produce a UrlEncodedFormEntity; any other entity means multipart
			// content with files. Null params are sent as a plain GET.
			hasFiles = params != null && !(params.getEntity(handler) instanceof UrlEncodedFormEntity);
		} catch (IOException e) {
			// If the entity cannot be built, the request is treated as carrying files and sent as
			// a POST.
			hasFiles = true;
		}
		if (hasFiles) {
			client.post(url, params, handler);
		} else {
			client.get(url, params, handler);
		}
	}
}
