/*
 * Sends GET or POST requests through one shared asynchronous client and passes the outcome to a
 * RequestCallBack. The response body is decoded as UTF-8 text. Every request carries an AppKey
 * header. For POST, the query part of the given URL becomes a form-encoded body.
 */
package com.almelix.fengbase;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;

import com.almelix.fengbase.exception.HttpException;
import com.almelix.fengbase.http.ResponseInfo;
import com.almelix.fengbase.http.callback.RequestCallBack;
import com.almelix.fengbase.http.client.HttpRequest;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

/**
 * 网络请求工具, 回调在主线程中执行
 */
public class HttpUtils {

	/**
	 * Static, so every HttpUtils instance shares one client.
	 */
	private static final AsyncHttpClient client = new AsyncHttpClient();

	/**
	 * @param method GET: 参数在地址中; POST: 地址中 "?" 后的参数以表单放在请求体中, 不出现在地址中
	 * @param appKey 随请求头 "AppKey" 一起发送
	 */
	public void send(HttpRequest.HttpMethod method, String url, final RequestCallBack<String> callBack, String appKey) {
		// Adapts the library's handler to RequestCallBack, forwarding start, success and failure
		// in turn.
		AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				callBack.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// A null body becomes an empty string, so onSuccess always gets non-null text.
				String result = responseBody == null ? "" : new String(responseBody, java.nio.charset.StandardCharsets.UTF_8);
				callBack.onSuccess(new ResponseInfo<String>(statusCode, result));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// With no exception, a fixed message is used. Otherwise getMessage is used, and
				// String.valueOf turns a null message into "null".
				String msg = error == null ? "连接服务器失败" : String.valueOf(error.getMessage());
				callBack.onFailure(new HttpException(msg, error), msg);
			}
		};
		Header[] headers = new Header[] { new BasicHeader("AppKey", appKey) };
		if (method == HttpRequest.HttpMethod.POST) {
			// Splits at the first '?': "a/b?x=1&y=2" posts to "a/b" with body "x=1&y=2". A URL
			// without '?' posts to itself with an empty body.
			int query = url.indexOf('?');
			StringEntity form = new StringEntity(query < 0 ? "" : url.substring(query + 1), "UTF-8");
			form.setContentType("application/x-www-form-urlencoded");
			client.post(null, query < 0 ? url : url.substring(0, query), headers, form, null, handler);
		} else {
			// GET sends the full URL unchanged, query included.
			client.get(null, url, headers, null, handler);
		}
	}
}
