/*
 * Calls updateTime on the ClockView it holds for every broadcast it gets, so the filter it is
 * registered with alone decides when the clock refreshes.
 */
package com.evrotia.goscreenlock.theme.coffin.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Refreshes the clock on every TIME_TICK.
 */
final class TickReceiver extends BroadcastReceiver {
	final ClockView clockView;

	TickReceiver(ClockView clockView) {
		this.clockView = clockView;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		clockView.updateTime();
	}
}
