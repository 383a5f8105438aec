/*
 * Pairs an HTTP status code with the decoded response body.
 */
package com.almelix.fengbase.http;

/**
 * 服务器返回的结果
 */
public class ResponseInfo<T> {

	public final int statusCode;
	public final T result;

	public ResponseInfo(int statusCode, T result) {
		this.statusCode = statusCode;
		this.result = result;
	}
}
