/*
 * Holds theme settings and screen metrics as static fields shared by all views. The defaults
 * describe a 480 by 800 screen at scale 1.0 and stay in place until refreshMetrics runs.
 * refreshMetrics reads the display size, subtracts the status bar height unless fullScreen is set,
 * and derives scale factors against a 720 by 1280 reference layout.
 */
package com.evrotia.goscreenlock.theme.coffin.view;

import android.content.Context;
import android.util.DisplayMetrics;

import com.evrotia.goscreenlock.theme.coffin.util.AppUtils;

import java.lang.reflect.Field;

public final class ThemeConfig {
	public static float scaleX = 1.0F;
	public static float scaleY = 1.0F;

	public static int screenWidth = 480;
	public static int screenHeight = 800;
	public static int statusBarHeight = 0;
	
	public static boolean displayDate = true;
	public static String dateFormat = "yyyy-MM-dd";
	public static boolean lockSound = false;
	public static boolean unlockSound = true;
	public static boolean quake = true;
	public static int time24 = 1;
	public static int callState = 0;
	public static int smsState = 0;
	public static boolean fullScreen = false;
	public static int batteryState = 0;
	public static int batteryLevel = 50;
	public static boolean screenResumed = false;
	
	public static int mode = 0;
	public static float densityScaleX = 1.0F;
	public static float densityScaleY = 1.0F;

	/**
	 * Caches the first positive height. If the reflection lookup fails, the stack trace is printed
	 * and the current value is returned, which stays 0 until a lookup succeeds, so the next call
	 * tries again.
	 */
	private static int getStatusBarHeight(Context context) {
		if (statusBarHeight > 0)
			return statusBarHeight;
		try {
			Class<?> cls = Class.forName("com.android.internal.R$dimen");

			Object obj = cls.newInstance();
			Field field = cls.getField("status_bar_height");

			int resourceId = Integer.parseInt(field.get(obj).toString());

			statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return statusBarHeight;
	}

	public static void refreshMetrics(Context context) {
		DisplayMetrics displayMetrics = context.getResources()
				.getDisplayMetrics();
		AppUtils.screenWidth = displayMetrics.widthPixels;
		AppUtils.screenHeight = displayMetrics.heightPixels;
		screenWidth = AppUtils.screenWidth;
		if (fullScreen)
			screenHeight = AppUtils.screenHeight;
		else
			screenHeight = AppUtils.screenHeight - getStatusBarHeight(context);
		densityScaleX = BitmapRecycler.getDensityScaleX();
		densityScaleY = BitmapRecycler.getDensityScaleY();
		// Example: a 1080 by 1920 display with a 72 px status bar, not full screen, gives scaleX =
		// 1080 / 720 = 1.5 and scaleY = 1848 / 1280 = 1.44375.
		scaleX = screenWidth / 720F;
		scaleY = screenHeight / 1280F;
	}
}
