/*
 * Forwards skull touches to handleSkullTouch but consumes them only in preview mode; otherwise the
 * gesture is left to the containing views.
 */
package com.evrotia.goscreenlock.theme.coffin.view;

import android.view.MotionEvent;
import android.view.View;

final class SkullTouchListener implements View.OnTouchListener {
	final CoffinLockView owner;

	SkullTouchListener(CoffinLockView owner) {
		this.owner = owner;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		owner.handleSkullTouch(event);
		return owner.previewing;
	}
}
