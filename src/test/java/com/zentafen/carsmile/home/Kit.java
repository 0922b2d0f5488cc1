package com.zentafen.carsmile.home;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zentafen.carsmile.Backend;
import com.zentafen.carsmile.config.AppConfig;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/** The home package's shared test helpers: seeds with extra state, texts on screen, the next started screen. */
final class Kit {
	private Kit() {
	}

	/** Starts the backend on a copy of the seed with each text replaced by the next. */
	static void startWith(String... fromTo) throws IOException {
		// backend.seed is a system property naming the seed JSON file.
		String json = new String(Files.readAllBytes(Paths.get(System.getProperty("backend.seed"))), StandardCharsets.UTF_8);
		// fromTo comes in pairs: the text to find, then its replacement. Each text must be
		// present, or the assert names it. Every occurrence is replaced, and later pairs see the
		// earlier replacements. An odd count throws on the last index.
		for (int i = 0; i < fromTo.length; i += 2) {
			assertTrue(fromTo[i], json.contains(fromTo[i]));
			json = json.replace(fromTo[i], fromTo[i + 1]);
		}
		// A new temp file per call, removed when the JVM exits.
		File seed = File.createTempFile("seed", ".json");
		seed.deleteOnExit();
		Files.write(seed.toPath(), json.getBytes(StandardCharsets.UTF_8));
		Backend.start(seed.getPath());
	}

	/** Every text shown in the view and below it, one per line. */
	static String text(View view) {
		return Backend.text(view);
	}

	/** The views below root (itself included) that show exactly this text. */
	static List<View> withText(View root, String label) {
		List<View> found = new ArrayList<View>();
		// Matches the whole text exactly, not a part of it.
		if (root instanceof TextView && label.equals(((TextView) root).getText().toString())) {
			found.add(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				found.addAll(withText(((ViewGroup) root).getChildAt(i), label));
			}
		}
		return found;
	}

	/** Taps the first view showing the label: the nearest of it and its parents that has a click listener, or its list item. */
	static void tap(View root, String label) {
		List<View> found = withText(root, label);
		assertTrue("no " + label, !found.isEmpty());
		View v = found.get(0);
		// Climbs from the match towards the root. If a list is met first, it performs that list's
		// item click for the child instead.
		while (!v.hasOnClickListeners()) {
			if (v.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) v.getParent();
				int position = list.getPositionForView(v);
				list.performItemClick(v, position, list.getItemIdAtPosition(position));
				return;
			}
			v = (View) v.getParent();
		}
		v.performClick();
	}

	/** The oldest screen started (from anywhere in the app) not yet taken, or null. */
	static Intent started() {
		// Each call takes one intent from the queue, so a test calls it once per screen it
		// expects.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static String startedClass() {
		Intent next = started();
		// An intent without a component gives its action instead.
		return next == null ? null : next.getComponent() == null ? next.getAction() : next.getComponent().getClassName();
	}

	/** Lets the next toast show (AppConfig drops toasts within 2 s of the last one). */
	static void toastsOn() {
		// With preShowTime at 0, the 2 s check passes. Resetting ShadowToast means toast() sees
		// only toasts shown from now on.
		ReflectionHelpers.setStaticField(AppConfig.class, "preShowTime", 0L);
		ShadowToast.reset();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static <T extends Activity> T open(Class<T> cls) {
		// An explicit intent for cls. setup() runs create, start and resume.
		return Robolectric.buildActivity(cls, new Intent(RuntimeEnvironment.getApplication(), cls)).setup().get();
	}
}
