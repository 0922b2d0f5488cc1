package com.zentafen.carsmile;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/**
 * The test harness's part of the host: runs the backend stand-in (stubs/server) in its own JVM,
 * points the app's HTTP and HTTPS traffic at it through the JVM's proxy settings, reads the SMS
 * codes it prints, and waits for answers by idling the main looper.
 */
public class Backend {
	private static Process process;
	private static final List<String> smsLines = new ArrayList<String>();

	/** Starts a backend with fresh state from the seed (or from the given seed file). */
	public static void start() {
		start(System.getProperty("backend.seed"));
	}

	public static synchronized void start(String seed) {
		stop();
		try {
			ProcessBuilder builder = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
					"-cp", System.getProperty("backend.classpath"), "server.BackendServer", seed,
					System.getProperty("backend.keystore"), System.getProperty("backend.storepass"));
			builder.redirectError(ProcessBuilder.Redirect.INHERIT);
			process = builder.start();
			final BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
			final BlockingQueue<String> port = new LinkedBlockingQueue<String>();
			Thread reader = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						for (String line; (line = out.readLine()) != null;) {
							if (line.startsWith("PORT ")) {
								port.add(line.substring(5).trim());
							} else if (line.startsWith("SMS ")) {
								synchronized (smsLines) {
									smsLines.add(line);
								}
							}
						}
					} catch (IOException e) {
						// the backend has stopped
					}
				}
			});
			reader.setDaemon(true);
			reader.start();
			String p = port.poll(30, TimeUnit.SECONDS);
			if (p == null) {
				throw new IllegalStateException("the backend printed no port");
			}
			for (String scheme : new String[] { "http", "https" }) {
				System.setProperty(scheme + ".proxyHost", "127.0.0.1");
				System.setProperty(scheme + ".proxyPort", p);
			}
			System.setProperty("http.nonProxyHosts", "");
		} catch (IOException | InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	public static synchronized void stop() {
		if (process != null) {
			process.destroy();
			process = null;
		}
	}

	/** The last SMS code the backend sent to the mobile, or null. */
	public static String smsCode(String mobile) {
		synchronized (smsLines) {
			for (int i = smsLines.size() - 1; i >= 0; i--) {
				String[] parts = smsLines.get(i).split(" ");
				if (parts.length >= 3 && parts[1].equals(mobile)) {
					return parts[2];
				}
			}
		}
		return null;
	}

	/**
	 * The Intent of the next screen the activity starts, waiting for it with the main looper's
	 * clock running (for delayed starts such as the welcome screen's); fails after 20 s.
	 */
	public static Intent nextStarted(final Activity activity) {
		final Intent[] started = new Intent[1];
		await("a screen started by " + activity.getClass().getSimpleName(), new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
				started[0] = Shadows.shadowOf(activity).getNextStartedActivity();
				return started[0] != null;
			}
		});
		return started[0];
	}

	/** Builds and shows the screen the Intent names, as the system would start it. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T launch(Intent intent) {
		try {
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Every text shown in the view and below it, one per line: what a user sees there. */
	public static String text(View view) {
		StringBuilder all = new StringBuilder();
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			all.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				all.append(text(((ViewGroup) view).getChildAt(i)));
			}
		}
		return all.toString();
	}

	/** Idles the main looper until the condition holds; fails after 20 s. */
	public static void await(String what, BooleanSupplier done) {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
