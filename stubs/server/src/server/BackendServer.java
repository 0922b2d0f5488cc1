/*
 * Stand-in for the app's backend: one process on 127.0.0.1 that the app's JVM uses as its HTTP and
 * HTTPS proxy. It answers proxy-form and origin-form requests, opens CONNECT tunnels and speaks TLS
 * inside them with the key store it is given, and dispatches by path (never by host) to Backend,
 * which computes every answer from its in-memory state, loaded from the seed file at start.
 * Usage: server.BackendServer <seed.json> <keystore.p12> <storepass> [port]. It prints "PORT <n>"
 * first, then "SMS <mobile> <code>" for each text message it would send, and runs until killed or
 * until its standard input ends.
 */
package server;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.*;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import javax.net.ssl.*;

public class BackendServer {
	/** A request as the backend sees it: path without query, header names in lower case. */
	record Req(String method, String path, String query, Map<String, String> headers, byte[] body, String host) {}
	record Resp(int code, String type, byte[] body) {}

	final Backend backend;
	final SSLContext ssl;

	BackendServer(Backend backend, SSLContext ssl) { this.backend = backend; this.ssl = ssl; }

	public static void main(String[] a) throws Exception {
		if (a.length < 3) {
			System.err.println("usage: server.BackendServer <seed.json> <keystore.p12> <storepass> [port]");
			System.exit(2);
		}
		System.setProperty("java.awt.headless", "true");
		BackendServer server = new BackendServer(Backend.load(Path.of(a[0])), sslContext(a[1], a[2].toCharArray()));
		ServerSocket listener = new ServerSocket(a.length > 3 ? Integer.parseInt(a[3]) : 0, 100, InetAddress.getByName("127.0.0.1"));
		out("PORT " + listener.getLocalPort());
		daemon(() -> { // a parent that dies closes our stdin and takes us along
			try { while (System.in.read() != -1) ; } catch (IOException ignored) {}
			System.exit(0);
		});
		while (true) {
			Socket s = listener.accept();
			daemon(() -> server.serve(s));
		}
	}

	static void daemon(Runnable r) { Thread t = new Thread(r); t.setDaemon(true); t.start(); }

	/** One line on standard output, flushed (PORT, SMS). */
	static synchronized void out(String line) { System.out.println(line); System.out.flush(); }

	static SSLContext sslContext(String file, char[] pass) throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(file)) { ks.load(in, pass); }
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pass);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	/** Serves requests on one connection until it closes; a CONNECT turns it into a TLS connection served the same way. */
	void serve(Socket s) {
		try (s) {
			s.setSoTimeout(300_000);
			InputStream in = new BufferedInputStream(s.getInputStream());
			OutputStream out = new BufferedOutputStream(s.getOutputStream());
			while (true) {
				String start = line(in);
				if (start == null) return;
				if (start.isEmpty()) continue;
				String[] rl = start.split(" ");
				Map<String, String> h = new HashMap<>();
				for (String l; (l = line(in)) != null && !l.isEmpty(); ) {
					int c = l.indexOf(':');
					if (c > 0) h.put(l.substring(0, c).trim().toLowerCase(Locale.ROOT), l.substring(c + 1).trim());
				}
				if (rl.length < 2) { send(out, new Resp(400, "text/plain", "bad request".getBytes()), true); return; }
				if (rl[0].equals("CONNECT")) {
					out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
					out.flush();
					byte[] early = in.readNBytes(in.available()); // bytes a client sent before our 200, if any
					SSLSocket t = (SSLSocket) ssl.getSocketFactory().createSocket(s, new ByteArrayInputStream(early), true);
					serve(t);
					return;
				}
				if ("100-continue".equalsIgnoreCase(h.get("expect"))) {
					out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
					out.flush();
				}
				byte[] body = "chunked".equalsIgnoreCase(h.get("transfer-encoding")) ? chunked(in)
						: in.readNBytes(Integer.parseInt(h.getOrDefault("content-length", "0").trim()));
				String target = rl[1], host = h.getOrDefault("host", "");
				if (target.startsWith("http://") || target.startsWith("https://")) { // proxy form
					int p = target.indexOf('/', target.indexOf("//") + 2);
					host = target.substring(target.indexOf("//") + 2, p < 0 ? target.length() : p);
					target = p < 0 ? "/" : target.substring(p);
				}
				int q = target.indexOf('?');
				Req req = new Req(rl[0], q < 0 ? target : target.substring(0, q), q < 0 ? "" : target.substring(q + 1), h, body, host);
				Resp resp;
				try {
					resp = backend.handle(req);
				} catch (RuntimeException e) {
					e.printStackTrace();
					resp = new Resp(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
				}
				String conn = h.getOrDefault("connection", h.getOrDefault("proxy-connection", ""));
				boolean close = conn.equalsIgnoreCase("close") || (rl.length > 2 && rl[2].equals("HTTP/1.0") && !conn.equalsIgnoreCase("keep-alive"));
				send(out, resp, close);
				if (close) return;
			}
		} catch (IOException | RuntimeException ignored) {
			// the peer went away or spoke nonsense: drop the connection
		}
	}

	static void send(OutputStream out, Resp r, boolean close) throws IOException {
		String reason = switch (r.code()) { case 200 -> "OK"; case 400 -> "Bad Request"; case 404 -> "Not Found"; default -> "Error"; };
		out.write(("HTTP/1.1 " + r.code() + " " + reason + "\r\nContent-Type: " + r.type() + "\r\nContent-Length: " + r.body().length
				+ "\r\nConnection: " + (close ? "close" : "keep-alive") + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
		out.write(r.body());
		out.flush();
	}

	/** A header line without its CRLF, or null at the end of the stream. */
	static String line(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1 && c != '\n') if (c != '\r') b.write(c);
		return c == -1 && b.size() == 0 ? null : b.toString(StandardCharsets.UTF_8);
	}

	static byte[] chunked(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		while (true) {
			String size = line(in);
			if (size == null) throw new EOFException();
			int n = Integer.parseInt(size.split(";")[0].trim(), 16);
			if (n == 0) break;
			b.write(in.readNBytes(n));
			line(in);
		}
		for (String l; (l = line(in)) != null && !l.isEmpty(); ) ; // trailers
		return b.toByteArray();
	}

	/** A w x h PNG of one colour, written by hand (signature, IHDR, IDAT, IEND). */
	static byte[] png(int w, int h, int rgb) {
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
				byte[] row = new byte[1 + 3 * w];
				for (int x = 0; x < w; x++) { row[1 + 3 * x] = (byte) (rgb >> 16); row[2 + 3 * x] = (byte) (rgb >> 8); row[3 + 3 * x] = (byte) rgb; }
				for (int y = 0; y < h; y++) z.write(row);
			}
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			DataOutputStream d = new DataOutputStream(png);
			d.write(new byte[] {(byte) 137, 'P', 'N', 'G', 13, 10, 26, 10});
			ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
			new DataOutputStream(ihdr).writeInt(w);
			new DataOutputStream(ihdr).writeInt(h);
			ihdr.write(new byte[] {8, 2, 0, 0, 0}); // 8 bits, RGB
			chunk(d, "IHDR", ihdr.toByteArray());
			chunk(d, "IDAT", raw.toByteArray());
			chunk(d, "IEND", new byte[0]);
			return png.toByteArray();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		d.writeInt(data.length);
		d.write(t);
		d.write(data);
		d.writeInt((int) crc.getValue());
	}
}
