package com.evrotia.goscreenlock.theme.coffin.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.Log;
import android.widget.ImageView;

final class CrossView extends ImageView {
	final CoffinLockView owner;

	CrossView(CoffinLockView owner, Context context) {
		super(context);
		this.owner = owner;
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		canvas.save();

		// Flash Cross paint effect
		if (owner.previewing) {
			// Cycles every 800 ms as a step from 0 to 99 every 8 ms. Alpha is 0 up to 10, rises to
			// 255 by 50, holds to 60 and falls by 100; for example, 30 gives 127.
			long quake = (System.currentTimeMillis() / 8) % 100;

			if (quake < 0 || quake > 10) {
				if (quake >= 10 && quake <= 50) {
					owner.crossAlpha = (int) (255 * (quake - 10) / 40f);
				} else if (quake >= 50 && quake <= 60) {
					// Keep at max alpha.
					owner.crossAlpha = 255;
				} else {
					owner.crossAlpha = 255 - (int) (255 * (quake - 60) / 40f);
				}
			} else {
				owner.crossAlpha = 0;
			}
		} else {
			owner.crossAlpha = 0;
		}
		if (owner.crossBitmap != null) {
			try {
				owner.paint.setAlpha(owner.crossAlpha);
				canvas.drawBitmap(owner.crossBitmap, 0.0F, 0.0F, owner.paint);
			} catch (Exception e) {
				Log.e("dly", "e : " + e.toString());
			}
		}

		canvas.restore();

		// Redraws every frame while previewing and the screen is resumed; stops when either is
		// false.
		if (owner.previewing && ThemeConfig.screenResumed) {
			invalidate();
		}

		super.onDraw(canvas);
	}
}
