/*
 * Draws the skull bitmap at the skull button's resting spot inside the holder, using the alpha
 * CrossView last stored. It flashes in step with the cross and keeps redrawing itself while
 * previewing.
 */
package com.evrotia.goscreenlock.theme.coffin.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.Log;
import android.widget.ImageView;

final class SkullView extends ImageView {
	final CoffinLockView owner;

	SkullView(CoffinLockView owner, Context context) {
		super(context);
		this.owner = owner;
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		canvas.save();

		if (owner.skullBitmap != null) {
			try {
				// CrossView is an earlier child of the holder, so in a shared draw pass it updates
				// crossAlpha before this reads it.
				owner.paint.setAlpha(owner.crossAlpha);
				canvas.drawBitmap(
						owner.skullBitmap,
						((int) (340.0F * ThemeConfig.scaleY) - (int) (136.0F * ThemeConfig.scaleY)) / 2,
						(int) (110.0F * ThemeConfig.scaleY), owner.paint);
			} catch (Exception e) {
				Log.e("dly", "e : " + e.toString());

			}
		}

		canvas.restore();

		if (owner.previewing && ThemeConfig.screenResumed) {
			invalidate();
		}

		super.onDraw(canvas);
	}
}
