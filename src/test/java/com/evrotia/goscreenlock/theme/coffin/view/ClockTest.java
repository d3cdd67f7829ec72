/*
 * Builds a RootView from the application context, starts it as the host would, and reads the
 * ClockView back. Each digit ImageView is turned into a number by looking up its drawable's
 * resource id in clock.digits, and the date TextView is read as text. Expected strings come from
 * SimpleDateFormat at the same moment, and the default zone is swapped to force a given hour.
 * tearDown destroys the view and restores the zone.
 */
package com.evrotia.goscreenlock.theme.coffin.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * Job 3: the clock's digits and date line, started as the host starts the theme. The hour is
 * chosen through the default TimeZone.
 */
@RunWith(RobolectricTestRunner.class)
public class ClockTest {
	private final TimeZone savedZone = TimeZone.getDefault();
	private final Application app = RuntimeEnvironment.getApplication();
	private RootView root;

	@After
	public void tearDown() {
		if (root != null)
			root.onDestroy();
		TimeZone.setDefault(savedZone);
	}

	private ClockView start(int time24, String dateformat) {
		root = new RootView(app);
		Bundle bundle = new Bundle();
		bundle.putInt("istime24", time24);
		bundle.putString("dateformat", dateformat);
		root.onStart(bundle);
		root.onResume();
		// The content layout is RootView's first child, and the clock is the first child of that
		// layout.
		return (ClockView) ((ViewGroup) root.getChildAt(0)).getChildAt(0);
	}

	/**
	 * Makes the current local hour the given one, keeping the minutes.
	 */
	private static void atHour(int hour) {
		// At 15:xx UTC with hour 7, (7 - 15 + 24) % 24 = 16, and 15 + 16 = 31 wraps to 7. A
		// whole-hour offset leaves the minutes as they are.
		int offset = (hour - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY) + 24) % 24;
		TimeZone.setDefault(new SimpleTimeZone(offset * 3600000, "Test"));
	}

	private static String digit(ClockView clock, ImageView view) {
		// A hidden digit adds nothing, so a 12-hour "7" shows as one character; an id that is not
		// in the table shows as "?".
		if (view.getVisibility() == View.GONE)
			return "";
		int id = shadowOf(view.getDrawable()).getCreatedFromResId();
		for (int n = 0; n < clock.digits.length; n++) {
			if (clock.digits[n] == id)
				return String.valueOf(n);
		}
		return "?";
	}

	private static String shown(ClockView clock) {
		return digit(clock, clock.hourTens) + digit(clock, clock.hourOnes) + ":"
				+ digit(clock, clock.minuteTens) + digit(clock, clock.minuteOnes) + " "
				+ clock.dateText.getText();
	}

	private static String now(String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
	}

	/**
	 * Asserts that refresh makes the clock show the moment, retrying when a minute turns over
	 * during it.
	 */
	private static void assertShowsNow(ClockView clock, Runnable refresh, String pattern) {
		String expected;
		String text;
		// The expected text is taken before the refresh and checked again after it. If the minute
		// changed in between, the two texts could differ through no fault of the clock, so the
		// loop repeats.
		do {
			expected = now(pattern);
			refresh.run();
			text = shown(clock);
		} while (!expected.equals(now(pattern)));
		assertEquals(expected, text);
	}

	/**
	 * The hour digits that updateTime shows at the given local hour.
	 */
	private static String hour(ClockView clock, int hour) {
		atHour(hour);
		clock.updateTime();
		// Takes everything before the colon: two hour digits, or one when the tens are hidden.
		return shown(clock).substring(0, shown(clock).indexOf(':'));
	}

	@Test
	public void showsTheMomentAndRefreshesOnTimeTick() {
		atHour(7);
		ClockView clock = start(1, "dd.MM.yyyy");
		// The pattern matches what shown builds: the digits, a space, then the date line, which
		// for this format is the date, two spaces and the weekday.
		assertShowsNow(clock, () -> clock.show(), "HH:mm dd.MM.yyyy  EEEE");

		atHour(21);
		assertShowsNow(clock, () -> {
			// A real broadcast, so this also checks that starting registered a receiver for
			// TIME_TICK; idle delivers it.
			app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
			shadowOf(Looper.getMainLooper()).idle();
		}, "HH:mm dd.MM.yyyy  EEEE");
		assertTrue(shown(clock).startsWith("21:"));

		// Destroying must unregister the tick receiver, and root is cleared so that tearDown does
		// not destroy it a second time.
		root.onDestroy();
		root = null;
		assertTrue(shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_TIME_TICK)).isEmpty());
	}

	@Test
	public void twelveHourClockShowsMidnightAndNoonAsTwelve() {
		ClockView clock = start(0, null);
		assertEquals("12", hour(clock, 0));
		assertEquals("12", hour(clock, 12));
	}

	@Test
	public void twelveHourClockHidesTheTensOfAOneDigitHour() {
		assertEquals("7", hour(start(0, null), 7));
	}

	@Test
	public void twelveHourClockShowsAfternoonHoursLessTwelve() {
		ClockView clock = start(0, null);
		assertEquals("1", hour(clock, 13));
		assertEquals("10", hour(clock, 22));
		assertEquals("11", hour(clock, 23));
	}

	@Test
	public void twentyFourHourClockPadsAOneDigitHour() {
		assertEquals("07", hour(start(1, null), 7));
	}

	@Test
	public void twentyFourHourClockShowsATwoDigitHour() {
		assertEquals("19", hour(start(1, null), 19));
	}

	@Test
	public void dateLineFallsBackToIsoDateForMissingOrDefaultFormats() {
		ClockView clock = start(1, null);
		// null, an empty string and both cases of "Default" all give the ISO date.
		// ThemeConfig.dateFormat is set directly, so no restart is needed.
		for (String format : new String[] { null, "", "Default", "default" }) {
			ThemeConfig.dateFormat = format;
			assertShowsNow(clock, () -> clock.updateTime(), "HH:mm yyyy-MM-dd  EEEE");
		}
	}
}
