/*
 * Holds a target URL and optional form fields, and turns the fields into a URL-encoded form string
 * on demand.
 */
package com.yobn.baselib.entity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 一次请求:地址加表单参数
 */
public class HttpRequest {

	private String url;
	/**
	 * May be null, in which case getParas yields an empty string; pairs come out in the iteration
	 * order of the map passed in.
	 */
	private Map<String, String> paras;

	public HttpRequest(String url) {
		this(url, null);
	}

	public HttpRequest(String url, Map<String, String> paras) {
		this.url = url;
		this.paras = paras;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * 参数拼成 k=v&k=v(UTF-8 编码),没有参数时为""
	 */
	public String getParas() {
		StringBuilder sb = new StringBuilder();
		if (paras == null) {
			return "";
		}
		for (Map.Entry<String, String> entry : paras.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			// Both key and value are percent-encoded as UTF-8, e.g. key "a b" with value "x&y"
			// becomes "a+b=x%26y".
			sb.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
		}
		return sb.toString();
	}

	private static String encode(String s) {
		if (s == null) {
			return "";
		}
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so this branch only satisfies
			// the checked exception.
			return s;
		}
	}
}
