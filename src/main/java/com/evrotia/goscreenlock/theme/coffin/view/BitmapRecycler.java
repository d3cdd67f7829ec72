/*
 * Static helpers that turn AppUtils' shared screen size into scale factors, and that recycle
 * bitmaps without failing on null or already recycled ones.
 */
package com.evrotia.goscreenlock.theme.coffin.view;

import android.graphics.Bitmap;

import com.evrotia.goscreenlock.theme.coffin.util.AppUtils;

/**
 * Bitmap scales from the 720x1280 design to the display, and safe recycling.
 */
public final class BitmapRecycler {
	/**
	 * Reads the display size that ThemeConfig.refreshMetrics has just written.
	 */
	public static float getDensityScaleX() {
		// Uses float division: a display 1080 pixels wide gives 1080 / 720 = 1.5, and the result
		// is 0 while the width is still unset.
		return AppUtils.screenWidth / 720F;
	}

	public static float getDensityScaleY() {
		return AppUtils.screenHeight / 1280F;
	}

	/**
	 * Does nothing for null or an already recycled bitmap.
	 */
	public static void recycle(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled())
			bitmap.recycle();
	}
}
