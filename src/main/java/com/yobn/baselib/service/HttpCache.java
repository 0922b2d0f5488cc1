/*
 * Runs GET or form POST requests on a shared pool of four daemon threads and reports each result
 * to a listener on the main thread. A call first invokes onPreGet on the caller's thread, then a
 * pooled task performs the request. On success the body is stored in a static, size-bounded LRU
 * map keyed by URL plus body. On any exception the last stored body for that key is returned
 * instead, with the in-cache flag set. The pool and map are static, so every instance shares them,
 * and both map accesses are synchronized on the map.
 */
package com.yobn.baselib.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.yobn.baselib.entity.HttpRequest;
import com.yobn.baselib.entity.HttpResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 异步网络请求:在后台线程用 HttpURLConnection 访问,结果回到主线程;
 * 每个请求的最近一次应答留在内存里,网络失败时返回它(isInCache 为 true),没有时返回null
 */
public class HttpCache {

	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 20000;
	/**
	 * When an insertion makes the map exceed this count, the least recently accessed entry is
	 * evicted.
	 */
	private static final int MAX_CACHE = 100;

	/**
	 * Daemon threads, so the pool's threads do not by themselves keep the JVM from exiting.
	 */
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(4, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "HttpCache");
			t.setDaemon(true);
			return t;
		}
	});

	/** 请求(地址+参数) -> 最近一次应答,所有实例共用 */
	private static final Map<String, String> CACHE = new LinkedHashMap<String, String>(16, 0.75f, true) {
		@Override
		protected boolean removeEldestEntry(Map.Entry<String, String> eldest) {
			// The constructor's true flag selects access order, so get and put move an entry to
			// the end and this drops the least recently used entry once size passes MAX_CACHE.
			return size() > MAX_CACHE;
		}
	};

	/** @param context 应用上下文(缓存只在内存中,不需要保存) */
	public HttpCache(Context context) {
	}

	/** POST 表单(UTF-8) */
	public void httpPost(HttpRequest request, HttpCacheListener listener) {
		execute(request.getUrl(), request.getParas(), listener);
	}

	/** GET 完整地址 */
	public void httpGet(String url, HttpCacheListener listener) {
		execute(url, null, listener);
	}

	private void execute(final String url, final String body, final HttpCacheListener listener) {
		if (listener != null) {
			listener.onPreGet();
		}
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				// GET uses the URL alone and POST uses URL, newline, body, so a GET and a POST
				// with an empty body to the same URL get different keys.
				String key = body == null ? url : url + "\n" + body;
				String content = null;
				boolean isInCache = false;
				try {
					content = request(url, body);
					// Only successful bodies are written, so a failure leaves the previous good
					// response in place.
					synchronized (CACHE) {
						CACHE.put(key, content);
					}
				} catch (Exception e) {
					synchronized (CACHE) {
						content = CACHE.get(key);
					}
					// Any exception lands here, including the IOException that request throws for
					// a non-2xx status, so HTTP errors also fall back to the cache.
					isInCache = content != null;
				}
				// A null response reaches the listener only when the request failed and nothing
				// was cached for that key.
				final HttpResponse response = content == null ? null : new HttpResponse(content);
				// Copied into a final local because isInCache is assigned twice and the anonymous
				// Runnable can only capture effectively final variables.
				final boolean inCache = isInCache;
				// Posting to the main looper lets listeners touch views; onPreGet, by contrast,
				// ran synchronously on whatever thread called execute.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onPostGet(response, inCache);
						}
					}
				});
			}
		});
	}

	/** 访问一次;body 为null时 GET,否则 POST 表单。非 2xx 作为失败抛出 */
	private static String request(String url, String body) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			// Turns off the connection's own response cache, so each call goes to the network.
			conn.setUseCaches(false);
			if (body != null) {
				byte[] data = body.getBytes("UTF-8");
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				// The length is the UTF-8 byte count, which must match exactly what is written
				// next; fixed-length mode streams the body instead of buffering it.
				conn.setFixedLengthStreamingMode(data.length);
				OutputStream out = conn.getOutputStream();
				try {
					out.write(data);
				} finally {
					out.close();
				}
			}
			int code = conn.getResponseCode();
			// Statuses outside 200 to 299 become an IOException so execute treats them like a
			// network failure.
			if (code < 200 || code >= 300) {
				throw new IOException("HTTP " + code + " " + url);
			}
			return readAll(conn.getInputStream(), charsetOf(conn.getContentType()));
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * Takes the charset parameter from a header such as 'text/html; Charset="ISO-8859-1"',
	 * matching the name case-insensitively and stripping quotes; with no header or no charset
	 * parameter it returns UTF-8.
	 */
	private static String charsetOf(String contentType) {
		if (contentType != null) {
			for (String part : contentType.split(";")) {
				part = part.trim();
				if (part.toLowerCase().startsWith("charset=")) {
					return part.substring(8).replace("\"", "").trim();
				}
			}
		}
		return "UTF-8";
	}

	/**
	 * Buffers the whole stream before decoding, so a multi-byte character split across 4096-byte
	 * reads still decodes; an unknown charset name makes toString throw
	 * UnsupportedEncodingException, an IOException.
	 */
	private static String readAll(InputStream in, String charset) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			return out.toString(charset);
		} finally {
			in.close();
		}
	}

	/**
	 * 请求回调,都在主线程
	 */
	public static abstract class HttpCacheListener {

		/** 请求开始前(调用线程) */
		protected abstract void onPreGet();

		/**
		 * 请求结束
		 * @param httpResponse 应答,失败且没有缓存时为null
		 * @param isInCache 是否来自缓存
		 */
		protected abstract void onPostGet(HttpResponse httpResponse, boolean isInCache);
	}
}
