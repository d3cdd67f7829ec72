/*
 * A started, unbound service. onCreate remembers the application context, reads the stored start
 * time once into startTime and registers a TimeCheckReceiver for TIME_TICK, so the receiver is
 * woken once a minute with this service at hand. showNotification builds the reminder that opens
 * the store page of SCRATCH_PACKAGE, and it works with any context. onDestroy unregisters the
 * receiver and stops the service.
 */
package com.evrotia.goscreenlock.theme.coffin.view;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;

import com.evrotia.goscreenlock.theme.coffin.R;
import com.evrotia.goscreenlock.theme.coffin.ThemeSetProvider;

/**
 * Runs while the other theme is not installed, and through TimeCheckReceiver posts one reminder
 * two hours after the stored start time.
 */
public final class NotiService extends Service {
	static final String CHANNEL_ID = "reminder";
	static final int NOTIFICATION_ID = 1;
	/**
	 * The package whose store page the reminder opens.
	 */
	static final String SCRATCH_PACKAGE = "com.evrotia.goscreenlock.theme.scratch";

	public static Context appContext;

	long startTime;

	private TimeCheckReceiver receiver;

	@Override
	public final void onCreate() {
		super.onCreate();
		appContext = getApplicationContext();
		startTime = ThemeSetProvider.getStartTime(this);
		receiver = new TimeCheckReceiver(this);
		registerReceiver(receiver, new IntentFilter(Intent.ACTION_TIME_TICK));
	}

	@Override
	public final IBinder onBind(Intent intent) {
		return null;
	}

	public static void showNotification(Context context) {
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		// Notification channels exist from API 26 on. There the channel must exist before the
		// builder names it, and creating it again with the same id only updates it.
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					context.getString(R.string.noti_title), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		Intent store = new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=" + SCRATCH_PACKAGE));
		// The pending intent starts an activity from outside any activity, and that needs a new
		// task.
		store.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		builder.setSmallIcon(android.R.drawable.stat_notify_more)
				.setContentTitle(context.getString(R.string.noti_title))
				.setContentText(context.getString(R.string.noti_text))
				.setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(context, 0, store,
						PendingIntent.FLAG_IMMUTABLE));
		// The id is fixed, so a second call replaces the posted reminder instead of adding another
		// one.
		manager.notify(NOTIFICATION_ID, builder.build());
	}

	/**
	 * TimeCheckReceiver calls this directly; the receiver is unregistered only once.
	 */
	@Override
	public final void onDestroy() {
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
		stopSelf();
		super.onDestroy();
	}
}
