/*
 * Uses a single shared instance: each load decodes a resource, scales it by one factor on both
 * axes and records the result, so that release can recycle every bitmap it has handed out and then
 * forget them.
 */
package com.evrotia.goscreenlock.theme.coffin.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.evrotia.goscreenlock.theme.coffin.view.BitmapRecycler;

import java.util.ArrayList;
import java.util.List;

/**
 * Decodes and scales the theme's bitmaps and keeps each one until release().
 */
public final class BitmapLoader {
	private static final BitmapLoader instance = new BitmapLoader();

	private final List<Bitmap> bitmaps = new ArrayList<Bitmap>();

	public static BitmapLoader getInstance() {
		return instance;
	}

	public final synchronized Bitmap load(Resources resources, int id, float scale) {
		Bitmap bitmap = BitmapFactory.decodeResource(resources, id);
		// The sizes are rounded: a 100x40 image at scale 1.5 becomes 150x60, and at scale 1 the
		// decoded bitmap is kept as it is.
		int width = Math.round(bitmap.getWidth() * scale);
		int height = Math.round(bitmap.getHeight() * scale);
		if (width != bitmap.getWidth() || height != bitmap.getHeight()) {
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
			// createScaledBitmap can hand back its source, which must not be recycled in that
			// case.
			if (scaled != bitmap)
				bitmap.recycle();
			bitmap = scaled;
		}
		bitmaps.add(bitmap);
		return bitmap;
	}

	public final synchronized void release() {
		for (Bitmap bitmap : bitmaps)
			BitmapRecycler.recycle(bitmap);
		bitmaps.clear();
	}
}
