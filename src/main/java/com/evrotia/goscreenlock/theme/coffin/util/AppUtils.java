/*
 * Static helpers that ThemeConfig and the views call: formatting the current time with a pattern,
 * a short vibration, telling the host an action word by broadcast, and checking whether a package
 * is installed. screenWidth and screenHeight are shared state that BitmapRecycler divides by the
 * design size.
 */
package com.evrotia.goscreenlock.theme.coffin.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Vibrator;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers shared by the views: display size, date text, vibration and the messages to the host.
 */
public final class AppUtils {
	/**
	 * The broadcast that tells the host an action word, such as "home" or "themepreview".
	 */
	public static final String ACTION_THEME = "com.evrotia.goscreenlock.theme.ACTION";

	/**
	 * Raw display size in pixels, written by ThemeConfig.refreshMetrics.
	 */
	public static int screenWidth;
	public static int screenHeight;

	public static String formatDate(String pattern, Context context) {
		// A new formatter is made on each call, in the default locale, and applied to the moment
		// of the call.
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
	}

	public static void vibrate(Context context) {
		((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(50L);
	}

	/**
	 * The extra "type" carries the action word, the same key that the host's bundles use.
	 */
	public static void launchAction(Context context, String action) {
		// No package or component is set, so any receiver registered for ACTION_THEME gets the
		// broadcast.
		Intent intent = new Intent(ACTION_THEME);
		intent.putExtra("type", action);
		context.sendBroadcast(intent);
	}

	public static boolean isAppInstalled(Context context, String packageName) {
		try {
			// Flags 0 asks for no extra package details; only whether the lookup throws matters.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
