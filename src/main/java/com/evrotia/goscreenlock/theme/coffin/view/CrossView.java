/*
 * Draws the cross bitmap with an alpha that cycles every 800 ms while preview mode is on. It
 * stores that alpha in the owner's crossAlpha so SkullView can reuse it.
 */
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
			// Time is cut into 8 ms steps, giving a phase of 0..99 per 800 ms cycle. Phases 0..10
			// stay dark, 11..50 fade in (phase 30 gives 127), 50..60 stay full, and the rest fade
			// out (phase 80 gives 128, phase 99 gives 7).
			long phase = (System.currentTimeMillis() / 8) % 100;

			if (phase < 0 || phase > 10) {
				if (phase >= 10 && phase <= 50) {
					owner.crossAlpha = (int) (255 * (phase - 10) / 40f);
				} else if (phase >= 50 && phase <= 60) {
					// Keep at max alpha.
					owner.crossAlpha = 255;
				} else {
					owner.crossAlpha = 255 - (int) (255 * (phase - 60) / 40f);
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

		// Queues the next frame while previewing and the screen is resumed, which keeps the flash
		// animating.
		if (owner.previewing && ThemeConfig.screenResumed) {
			invalidate();
		}

		super.onDraw(canvas);
	}
}
