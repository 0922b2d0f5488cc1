package com.zentafen.carsmile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: does the host's part for the app. It starts the backend stand-in, launches the
 * manifest's launcher activity, follows the app as a user would (the first-launch guide, then the
 * main screen) until the home tab shows the backend's data, prints the visible texts and saves a
 * screenshot as target/start.png. Run it with: mvn -B test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

	@Test
	public void start() throws Exception {
		Backend.start();
		try {
			Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
			Activity screen = Backend.launch(launcher);
			System.out.println("launched " + screen.getClass().getSimpleName());
			screen = Backend.launch(Backend.nextStarted(screen));
			System.out.println("then " + screen.getClass().getSimpleName());
			if (!(screen instanceof com.zentafen.carsmile.activity.MainActivity)) {
				// the first-launch guide: swipe to its last page and tap its button
				ViewPager pager = (ViewPager) screen.findViewById(R.id.pager);
				pager.setCurrentItem(pager.getAdapter().getCount() - 1);
				ShadowLooper.idleMainLooper();
				for (int i = 0; i < pager.getChildCount(); i++) {
					View enter = pager.getChildAt(i).findViewById(R.id.btnEnter);
					if (enter.isShown()) {
						enter.performClick();
					}
				}
				screen = Backend.launch(Backend.nextStarted(screen));
				System.out.println("then " + screen.getClass().getSimpleName());
			}
			final ListView guessLike = (ListView) screen.findViewById(R.id.lvStores);
			Backend.await("the home data", () -> guessLike.getAdapter() != null && guessLike.getAdapter().getCount() > 0);
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			printTexts(screen.getWindow().getDecorView());

			View root = screen.getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			try (OutputStream out = new FileOutputStream("target/start.png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("screenshot: target/start.png");
		} finally {
			Backend.stop();
		}
	}

	private void printTexts(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
