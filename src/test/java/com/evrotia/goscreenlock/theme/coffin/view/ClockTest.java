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
		return (ClockView) ((ViewGroup) root.getChildAt(0)).getChildAt(0);
	}

	/**
	 * Makes the current local hour the given one, keeping the minutes.
	 */
	private static void atHour(int hour) {
		int offset = (hour - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY) + 24) % 24;
		TimeZone.setDefault(new SimpleTimeZone(offset * 3600000, "Test"));
	}

	private static String digit(ClockView clock, ImageView view) {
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
				+ digit(clock, clock.minuteTens) + digit(clock, clock.minuteOnes);
	}

	/**
	 * Runs refresh until no minute turns over during it, then returns what the clock shows, with the
	 * expected text put in expected[0] from the pattern.
	 */
	private static String refresh(ClockView clock, Runnable refresh, String pattern, String[] expected) {
		while (true) {
			String before = new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
			refresh.run();
			String text = shown(clock) + " " + clock.dateText.getText();
			if (before.equals(new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date()))) {
				expected[0] = before;
				return text;
			}
		}
	}

	private static String refresh(ClockView clock, String pattern, String[] expected) {
		return refresh(clock, () -> clock.updateTime(), pattern, expected);
	}

	@Test
	public void showsTheMomentAndRefreshesOnTimeTick() {
		atHour(7);
		ClockView clock = start(1, "dd.MM.yyyy");
		String[] expected = new String[1];
		assertEquals(refresh(clock, () -> clock.show(), "HH:mm dd.MM.yyyy  EEEE", expected), expected[0]);

		atHour(21);
		String text = refresh(clock, () -> {
			app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
			shadowOf(Looper.getMainLooper()).idle();
		}, "HH:mm dd.MM.yyyy  EEEE", expected);
		assertEquals(expected[0], text);
		assertTrue(text.startsWith("21:"));

		root.onDestroy();
		root = null;
		assertTrue(shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_TIME_TICK)).isEmpty());
	}

	@Test
	public void twelveHourClockShowsMidnightAndNoonAsTwelve() {
		ClockView clock = start(0, null);
		String[] expected = new String[1];
		atHour(0);
		assertEquals(refresh(clock, ":mm", expected).substring(0, 5), "12" + expected[0]);
		atHour(12);
		assertEquals(refresh(clock, ":mm", expected).substring(0, 5), "12" + expected[0]);
	}

	@Test
	public void twelveHourClockHidesTheTensOfAOneDigitHour() {
		ClockView clock = start(0, null);
		String[] expected = new String[1];
		atHour(7);
		assertEquals(refresh(clock, ":mm", expected).substring(0, 4), "7" + expected[0]);
	}

	@Test
	public void twelveHourClockShowsAfternoonHoursLessTwelve() {
		ClockView clock = start(0, null);
		String[] expected = new String[1];
		atHour(13);
		assertEquals(refresh(clock, ":mm", expected).substring(0, 4), "1" + expected[0]);
		atHour(22);
		assertEquals(refresh(clock, ":mm", expected).substring(0, 5), "10" + expected[0]);
		atHour(23);
		assertEquals(refresh(clock, ":mm", expected).substring(0, 5), "11" + expected[0]);
	}

	@Test
	public void twentyFourHourClockPadsAOneDigitHour() {
		ClockView clock = start(1, null);
		String[] expected = new String[1];
		atHour(7);
		assertEquals(refresh(clock, "HH:mm", expected).substring(0, 5), expected[0]);
		assertTrue(expected[0].startsWith("07:"));
	}

	@Test
	public void twentyFourHourClockShowsATwoDigitHour() {
		ClockView clock = start(1, null);
		String[] expected = new String[1];
		atHour(19);
		assertEquals(refresh(clock, "HH:mm", expected).substring(0, 5), expected[0]);
		assertTrue(expected[0].startsWith("19:"));
	}

	@Test
	public void dateLineFallsBackToIsoDateForMissingOrDefaultFormats() {
		ClockView clock = start(1, null);
		String[] expected = new String[1];
		for (String format : new String[] { null, "", "Default", "default" }) {
			ThemeConfig.dateFormat = format;
			assertEquals(refresh(clock, "HH:mm yyyy-MM-dd  EEEE", expected), expected[0]);
		}
	}
}
