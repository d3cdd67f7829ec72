/*
 * Stacks the clock, the coffin view and the bottom lock panel in one FrameLayout, then relays
 * lifecycle calls and monitor bundles to every view beneath it. Each public method maps to an
 * integer event code, and dispatchEvent carries that code through the whole view tree. The layout
 * also registers ActionReceiver for screen-on broadcasts, and destroy() must unregister it.
 */
package com.evrotia.goscreenlock.theme.coffin.view;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evrotia.goscreenlock.theme.coffin.ThemeSetProvider;

public final class ContentLayout extends FrameLayout implements
		LifecycleListener {
	/**
	 * Holds the latest bundle passed to updateBundle; event 6 delivers it to BundleReceiver views.
	 */
	private Bundle bundle;
	/**
	 * Read only by the event-5 branch of dispatchEvent.
	 */
	private Bundle pendingBundle;

	CoffinLockView panel;
	/**
	 * Registered for SCREEN_ON in the constructor and unregistered in destroy().
	 */
	ActionReceiver receiver = new ActionReceiver(this);

	public ContentLayout(Context context) {
		super(context);
		// Children added later draw on top, so the panel covers the coffin view and the coffin
		// view covers the clock.
		addView(new ClockView(context));
		addView(new CoffinView(context));
		// The panel spans the full ThemeConfig.screenWidth.
		LayoutParams layoutparams = new FrameLayout.LayoutParams(ThemeConfig.screenWidth,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		panel = new CoffinLockView(context);
		addView(panel, layoutparams);
		context.registerReceiver(receiver, new IntentFilter("android.intent.action.SCREEN_ON"));
	}

	@Override
	public final void show() {
		dispatchEvent(this, 1);
	}

	@Override
	public final void resume() {
		clearAnimation();

		dispatchEvent(this, 2);
	}

	@Override
	public final void pause() {
		dispatchEvent(this, 3);
	}

	@Override
	public final void destroy() {
		// Children are destroyed first, so ClockView releases its tick receiver before the views
		// are removed. Call this at most once, because unregisterReceiver throws
		// IllegalArgumentException for a receiver that is not registered.
		dispatchEvent(this, 4);
		ThemeSetProvider.release();
		getContext().unregisterReceiver(receiver);
		removeAllViews();
	}

	public final void updateBundle(Bundle bundle) {
		this.bundle = bundle;
		dispatchEvent(this, 6);
	}

	public final void refreshAll() {
		dispatchEvent(this, 7);
	}

	/**
	 * Walks the tree depth first: each child receives the event, and then, if it is a ViewGroup,
	 * its own children do. The try is inside the loop, so an exception from one view is dropped
	 * and both its siblings and its descendants are still visited. A view that implements
	 * LifecycleListener gets only that call, even if it also implements a marker interface.
	 */
	private void dispatchEvent(ViewGroup viewGroup, int event) {
		for (int j = 0; j < viewGroup.getChildCount(); j++) {
			View view = viewGroup.getChildAt(j);
			try {
				switch (event) {
				case 1:
					if (view instanceof LifecycleListener)
						((LifecycleListener) view).show();
					else if (view instanceof Startable)
						;
					break;

				case 2:
					if (view instanceof LifecycleListener)
						((LifecycleListener) view).resume();
					else if (view instanceof Resumable)
						;
					break;

				case 3:
					if (view instanceof LifecycleListener)
						((LifecycleListener) view).pause();
					else if (view instanceof Pausable)
						;
					break;

				case 4:
					if (view instanceof LifecycleListener)
						((LifecycleListener) view).destroy();
					else if (view instanceof Destroyable)
						;
					break;

				case 5:
					if (view instanceof StatefulView && pendingBundle != null) {
						Bundle bundle1 = pendingBundle;
					}
					// falls through to the bundle delivery
				case 6:
					if (view instanceof BundleReceiver) {
						BundleReceiver bundlereceiver = (BundleReceiver) view;
						// Nothing is delivered until updateBundle has stored a non-null bundle.
						if (bundle != null)
							bundlereceiver.applyBundle(bundle);
					}
					break;
				// Event 7 calls nothing on any view, but the tree is still walked.
				case 7:
					break;
				}
			} catch (Exception exception) {
				// Do nothing
			}
			// After event 4, ClockView has already removed its own children, so recursing into it
			// finds none.
			if (view instanceof ViewGroup)
				dispatchEvent((ViewGroup) view, event);

		}
	}
}
