/*
 * Drives one RootView through the host's lifecycle calls in order (construct, onStart with a
 * bundle, onResume, onPause, onDestroy) and lets the main looper run in between. It saves a
 * drawing of the decor view and prints the clock's date text. The qualifiers give a screen of 360
 * by 640 dp at xhdpi, which is 720 by 1280 pixels.
 */
package com.evrotia.goscreenlock.theme.coffin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrotia.goscreenlock.theme.coffin.view.RootView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Plays the lock-screen host's part, and no more: puts a RootView into an Activity, starts and
 * resumes it with a bundle from -D properties (istime24, dateformat, isquake), draws the window into
 * target/host-screen.png, then pauses and destroys it. Not a test: the default test run leaves it
 * out, and the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HostExample {

	@Test
	public void run() throws Exception {
		// A lock screen covers the whole display, with no title bar.
		ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class);
		// The theme must be set before setup creates the window, or it does not take effect.
		controller.get().setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		Activity activity = controller.setup().get();
		RootView root = new RootView(activity);
		activity.setContentView(root);

		Bundle bundle = new Bundle();
		// Integer.getInteger reads a system property, not an environment variable; an unset or
		// non-numeric value gives 1.
		bundle.putInt("istime24", Integer.getInteger("istime24", 1));
		bundle.putString("dateformat", System.getProperty("dateformat", "yyyy-MM-dd"));
		// Any value other than "true", ignoring case, turns isquake off.
		bundle.putBoolean("isquake", Boolean.parseBoolean(System.getProperty("isquake", "true")));
		root.onStart(bundle);
		root.onResume();
		// Runs the tasks queued on the main looper, such as posted layout work, so the views are
		// laid out before the drawing.
		shadowOf(Looper.getMainLooper()).idle();

		View window = activity.getWindow().getDecorView();
		// Uses the decor view's size after layout; a zero size would make createBitmap throw.
		Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(),
				Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(screen));
		// The path is relative to the working directory, and the target directory must already
		// exist.
		File file = new File("target/host-screen.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: " + file.getAbsolutePath());
		System.out.println("Date line: " + findText(root).getText());

		root.onPause();
		root.onDestroy();
	}

	/**
	 * The first TextView under view: the clock's date line.
	 */
	private static TextView findText(View view) {
		// Searches depth first, children in index order, and returns null when there is no
		// TextView.
		if (view instanceof TextView)
			return (TextView) view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView text = findText(((ViewGroup) view).getChildAt(i));
				if (text != null)
					return text;
			}
		}
		return null;
	}
}
