/*
 * Completes an unlock when the lock layer's slide animation ends. It fires the home action, clears
 * the shared touch flag, and moves the bottom margin down a full layer height so the layer stays
 * off screen once the transform is cleared.
 */
package com.evrotia.goscreenlock.theme.coffin.view;

import android.view.animation.Animation;

import com.evrotia.goscreenlock.theme.coffin.util.AppUtils;

final class DismissAnimationListener implements Animation.AnimationListener {
	final CoffinLockView owner;

	DismissAnimationListener(CoffinLockView owner) {
		this.owner = owner;
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationEnd(Animation animation) {

		AppUtils.launchAction(owner.getContext(), "home");
		CoffinLockView.touchActive = false;

		owner.lockLayoutParams.bottomMargin = -(int) (660.0F * ThemeConfig.scaleY);
		owner.lockLayer.setLayoutParams(owner.lockLayoutParams);
	}
}
