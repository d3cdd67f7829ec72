/*
 * Keeps two values in a private preferences file through one cached SharedPreferences: the first
 * start time and the reminder's notify state, which stays 0 until setNotified writes
 * STATE_NOTIFIED. Every accessor goes through getPreferences, and release drops the cache so that
 * the next call opens the file again with the context it is given.
 */
package com.evrotia.goscreenlock.theme.coffin;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The theme's stored state: when it was first started, and whether the reminder was shown.
 */
public final class ThemeSetProvider {
	private static final String PREFS_NAME = "theme_set";
	private static final String KEY_START_TIME = "start_time";
	private static final String KEY_NOTIFY_STATE = "notify_state";
	/**
	 * The notify state once the reminder has been posted.
	 */
	public static final int STATE_NOTIFIED = 9;

	private static SharedPreferences preferences;

	/**
	 * Synchronized so that two first callers cannot both create the instance; the application
	 * context keeps this static field from holding on to a caller's Activity.
	 */
	private static synchronized SharedPreferences getPreferences(Context context) {
		if (preferences == null)
			preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME,
					Context.MODE_PRIVATE);
		return preferences;
	}

	/**
	 * -1 while no start time is stored.
	 */
	public static long getStartTime(Context context) {
		return getPreferences(context).getLong(KEY_START_TIME, -1L);
	}

	public static void setStartTime(Context context, long time) {
		// commit writes synchronously before it returns, so a read right after it sees the new
		// value.
		getPreferences(context).edit().putLong(KEY_START_TIME, time).commit();
	}

	public static int getNotifyState(Context context) {
		return getPreferences(context).getInt(KEY_NOTIFY_STATE, 0);
	}

	public static void setNotified(Context context) {
		getPreferences(context).edit().putInt(KEY_NOTIFY_STATE, STATE_NOTIFIED).commit();
	}

	public static synchronized void release() {
		preferences = null;
	}
}
