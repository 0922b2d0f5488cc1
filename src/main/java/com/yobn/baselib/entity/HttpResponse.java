/*
 * Wraps the raw response text that HttpCache passes to its listener.
 */
package com.yobn.baselib.entity;

/**
 * 请求的应答内容
 */
public class HttpResponse {

	private String responseBody;

	public HttpResponse(String responseBody) {
		this.responseBody = responseBody;
	}

	public String getResponseBody() {
		return responseBody;
	}
}
