/*
 * Names the two request methods that HttpUtils distinguishes.
 */
package com.almelix.fengbase.http.client;

/**
 * 请求方式
 */
public class HttpRequest {

	public enum HttpMethod {
		GET, POST
	}
}
