/*
 * Receiver owned by NotiService. Once two hours have passed since the stored start time, it shows
 * a notification, marks the user as notified and ends the service.
 */
package com.evrotia.goscreenlock.theme.coffin.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evrotia.goscreenlock.theme.coffin.ThemeSetProvider;

import java.util.GregorianCalendar;

final class TimeCheckReceiver extends BroadcastReceiver {

	final NotiService service;

	TimeCheckReceiver(NotiService notiservice) {
		service = notiservice;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// Ignores the broadcast while the service's start time is unset (-1 or 0).
		if (service.startTime == -1L || service.startTime == 0L)
			return;
		GregorianCalendar gregorianCalendar = (GregorianCalendar) GregorianCalendar
				.getInstance();
		if (ThemeSetProvider.getNotifyState(context) == 9)
			return;
		long now = gregorianCalendar.getTimeInMillis();
		long storedStart = ThemeSetProvider.getStartTime(context);
		// two hours
		long twoHours = 7200000L;
		// Measures from the stored start time, not from service.startTime. For example, a start at
		// 1,000,000 ms fires on any broadcast from 8,200,000 ms onward.
		if (now - storedStart >= twoHours) {
			NotiService.showNotification(NotiService.appContext);
			ThemeSetProvider.setNotified(context);
			service.onDestroy();
		}

	}
}
