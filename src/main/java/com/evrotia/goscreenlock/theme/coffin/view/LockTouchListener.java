/*
 * Forwards every touch on the lock layer to handleLockTouch and always consumes it, so the layer
 * receives the rest of the gesture.
 */
package com.evrotia.goscreenlock.theme.coffin.view;

import android.view.MotionEvent;
import android.view.View;

final class LockTouchListener implements View.OnTouchListener {
	final CoffinLockView owner;

	LockTouchListener(CoffinLockView owner) {
		this.owner = owner;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		owner.handleLockTouch(event);
		return true;
	}
}
