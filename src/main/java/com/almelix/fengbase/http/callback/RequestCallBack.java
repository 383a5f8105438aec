/*
 * Receives a request's start, success or failure; only onStart is optional.
 */
package com.almelix.fengbase.http.callback;

import com.almelix.fengbase.exception.HttpException;
import com.almelix.fengbase.http.ResponseInfo;

/**
 * 请求回调, 在主线程中执行
 */
public abstract class RequestCallBack<T> {

	/**
	 * Empty by default, so subclasses override it only when needed.
	 */
	public void onStart() {
	}

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(HttpException error, String msg);
}
