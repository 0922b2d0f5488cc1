/*
 * Builds a multipart/form-data body in memory from text fields and files, then sends it in one
 * blocking POST and returns the response text. Each field and each file becomes one part opened by
 * a random boundary, and the body ends with the closing boundary. Because the full byte size is
 * known before the connection opens, it is sent with a fixed length. Non-2xx statuses are raised
 * as IOException.
 */
package com.yobn.baselib.updatefile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.UUID;

/**
 * 文件上传(multipart/form-data),同步执行,需在后台线程调用
 */
public class UpdateFileUtil {

	private static final String LINE_END = "\r\n";

	/**
	 * 上传文本参数和文件
	 * @param url 上传地址
	 * @param params 文本字段,可为null
	 * @param files 字段名 -> 文件(文件名取文件自身的名字),可为null
	 * @return 服务器返回的内容
	 */
	public static String post(String url, Map<String, String> params, Map<String, File> files) throws IOException {
		// A random UUID with dashes removed makes it unlikely that the boundary appears inside any
		// part's content.
		String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
		// 先在内存中拼好整个请求体(图片都已压缩过),以固定长度发送
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// A null value is sent as an empty field rather than the text "null".
				String value = entry.getValue() == null ? "" : entry.getValue();
				write(body, "--" + boundary + LINE_END
						+ "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END
						+ "Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END
						+ value + LINE_END);
			}
		}
		if (files != null) {
			for (Map.Entry<String, File> entry : files.entrySet()) {
				File file = entry.getValue();
				// The MIME type is guessed from the file extension, e.g. photo.jpg gives
				// image/jpeg; an unrecognised extension falls back to application/octet-stream.
				String type = URLConnection.guessContentTypeFromName(file.getName());
				write(body, "--" + boundary + LINE_END
						+ "Content-Disposition: form-data; name=\"" + entry.getKey()
						+ "\"; filename=\"" + file.getName() + "\"" + LINE_END
						+ "Content-Type: " + (type == null ? "application/octet-stream" : type) + LINE_END
						+ LINE_END);
				// copy closes the FileInputStream after reading it in full; a missing file throws
				// FileNotFoundException before any connection is opened.
				copy(new FileInputStream(file), body);
				write(body, LINE_END);
			}
		}
		// The closing delimiter is the boundary followed by two dashes, marking the end of the
		// multipart body.
		write(body, "--" + boundary + "--" + LINE_END);

		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(60000);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			// body.size() is the exact byte count that writeTo sends below, as fixed-length mode
			// requires.
			conn.setFixedLengthStreamingMode(body.size());
			OutputStream out = conn.getOutputStream();
			try {
				body.writeTo(out);
			} finally {
				out.close();
			}
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				throw new IOException("HTTP " + code + " " + url);
			}
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			copy(conn.getInputStream(), result);
			// The reply is decoded as UTF-8 whatever charset its Content-Type names.
			return result.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * Part headers are UTF-8 encoded too, so non-ASCII field and file names are sent as raw UTF-8
	 * bytes.
	 */
	private static void write(OutputStream out, String text) throws IOException {
		out.write(text.getBytes("UTF-8"));
	}

	/** 复制后关闭输入流 */
	private static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
		} finally {
			in.close();
		}
	}
}
