/*
 * Refreshes ThemeConfig's display metrics, which the scale factors and the later layout read.
 */
package com.evrotia.goscreenlock.theme.coffin.util;

import android.content.Context;

import com.evrotia.goscreenlock.theme.coffin.view.ThemeConfig;

/**
 * Runs once per RootView, before anything is built.
 */
public final class ThemeInitializer {
	public static void init(Context context) {
		ThemeConfig.refreshMetrics(context);
	}
}
