/*
 * Carries a request failure's message and its underlying cause.
 */
package com.almelix.fengbase.exception;

public class HttpException extends Exception {

	private static final long serialVersionUID = 1L;

	public HttpException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
