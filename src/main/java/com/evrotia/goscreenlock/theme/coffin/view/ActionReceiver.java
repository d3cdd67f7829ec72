/*
 * Holds the ContentLayout it was built for and calls refreshAll on every broadcast it receives,
 * whatever the intent. Which broadcasts arrive depends only on the filter it is registered with.
 */
package com.evrotia.goscreenlock.theme.coffin.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Asks ContentLayout to refresh its views when the screen comes on.
 */
final class ActionReceiver extends BroadcastReceiver {
	final ContentLayout layout;

	ActionReceiver(ContentLayout layout) {
		this.layout = layout;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		layout.refreshAll();
	}
}
