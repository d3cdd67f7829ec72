/*
 * Builds the lock screen clock: a horizontal row of five image views (hour tens, hour ones, colon,
 * minute tens, minute ones) with a date line beneath it. Each digit image comes from the digits
 * table, indexed by a value from 0 to 9. The constructor registers TickReceiver for the system's
 * per-minute TIME_TICK broadcast and fills the views with placeholder images. show() calls
 * updateTime to draw the real time. destroy() unregisters the receiver and clears the field, so
 * later destroy calls skip that step. Every size scales by ThemeConfig.scaleX or scaleY, so those
 * must be set before the view is constructed.
 */
package com.evrotia.goscreenlock.theme.coffin.view;

import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrotia.goscreenlock.theme.coffin.R;
import com.evrotia.goscreenlock.theme.coffin.util.AppUtils;

import java.util.Calendar;
import java.util.Locale;

public final class ClockView extends LinearLayout implements LifecycleListener {
	ImageView hourTens;
	ImageView hourOnes;
	TextView dateText;
	ImageView colon;
	ImageView minuteTens;
	ImageView minuteOnes;
	/**
	 * Index i holds the drawable for digit i, so every lookup must use a value from 0 to 9.
	 */
	int digits[] = { R.drawable.n0, R.drawable.n1, R.drawable.n2,
			R.drawable.n3, R.drawable.n4, R.drawable.n5, R.drawable.n6,
			R.drawable.n7, R.drawable.n8, R.drawable.n9 };

	TickReceiver tickReceiver;
	int mode;

	public ClockView(Context context) {
		super(context);

		mode = 2;
		setOrientation(LinearLayout.VERTICAL);
		tickReceiver = new TickReceiver(this);
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction("android.intent.action.TIME_TICK");
		// TIME_TICK is delivered once a minute and only to receivers registered in code, as this
		// one is. destroy() undoes the registration.
		context.registerReceiver(tickReceiver, intentfilter);
		LinearLayout.LayoutParams clockParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		clockParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		// Moves the digit row down 170 reference pixels; with scaleY 1.5 the margin is 255 px.
		clockParams.topMargin = (int) (170F * ThemeConfig.scaleY);

		LinearLayout clock = new LinearLayout(getContext());

		addView(clock, clockParams);

		// Both dimensions scale by scaleY, which keeps the 103:130 image ratio; at scaleY 1.5 each
		// slot is 154 by 195 px.
		LinearLayout.LayoutParams hourTensParams = new LinearLayout.LayoutParams(

		(int) (103F * ThemeConfig.scaleY), (int) (130F * ThemeConfig.scaleY));

		hourTensParams.gravity = Gravity.TOP | Gravity.RIGHT;
		// A negative margin pulls the next digit onto this one so the images overlap; at scaleY
		// 1.0 the overlap is 40 px.
		hourTensParams.rightMargin = -(int) (40F * ThemeConfig.scaleY);
		hourTens = new ImageView(getContext());
		// Until show() calls updateTime, the placeholder images read 11:00.
		hourTens.setImageResource(R.drawable.n1);

		clock.addView(hourTens, hourTensParams);
		LinearLayout.LayoutParams hourOnesParams = new LinearLayout.LayoutParams(

		(int) (103F * ThemeConfig.scaleY), (int) (130F * ThemeConfig.scaleY));

		hourOnesParams.gravity = Gravity.TOP | Gravity.RIGHT;
		hourOnesParams.rightMargin = -(int) (50F * ThemeConfig.scaleY);
		hourOnes = new ImageView(getContext());
		hourOnes.setImageResource(R.drawable.n1);

		clock.addView(hourOnes, hourOnesParams);
		LinearLayout.LayoutParams colonParams = new LinearLayout.LayoutParams(
				(int) (103F * ThemeConfig.scaleY),
				(int) (130F * ThemeConfig.scaleY));

		colonParams.gravity = Gravity.TOP | Gravity.LEFT;
		colon = new ImageView(getContext());
		colon.setImageResource(R.drawable.point);

		clock.addView(colon, colonParams);
		LinearLayout.LayoutParams minuteTensParams = new LinearLayout.LayoutParams(
				(int) (103F * ThemeConfig.scaleY),
				(int) (130F * ThemeConfig.scaleY));

		minuteTensParams.gravity = Gravity.TOP | Gravity.LEFT;
		// The minute side mirrors the hour side with negative left margins of 50 and 40 reference
		// pixels.
		minuteTensParams.leftMargin = -(int) (50F * ThemeConfig.scaleY);
		minuteTens = new ImageView(getContext());
		minuteTens.setImageResource(R.drawable.n0);

		clock.addView(minuteTens, minuteTensParams);
		LinearLayout.LayoutParams minuteOnesParams = new LinearLayout.LayoutParams(
				(int) (103F * ThemeConfig.scaleY),
				(int) (130F * ThemeConfig.scaleY));

		minuteOnesParams.gravity = Gravity.TOP | Gravity.LEFT;
		minuteOnesParams.leftMargin = -(int) (40F * ThemeConfig.scaleY);
		minuteOnes = new ImageView(getContext());
		minuteOnes.setImageResource(R.drawable.n0);

		clock.addView(minuteOnes, minuteOnesParams);
		LinearLayout.LayoutParams dateParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		dateParams.gravity = Gravity.CENTER_HORIZONTAL;
		dateText = new TextView(getContext());
		dateText.setTextColor(Color.parseColor("#292022"));
		// The size is in raw pixels. With scaleX 1.5 that is 45 px.
		dateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (30F * ThemeConfig.scaleX));
		// Draws a shadow 3 px below the text with radius 3, in white at alpha 0x40 out of 0xFF.
		dateText.setShadowLayer(3F, 0F, 3F, 0x40Ffffff);
		dateText.setText("2014-10-20  Sunday");
		addView(dateText, dateParams);
	}

	/**
	 * Reads the current hour and minute, then sets each digit view to the drawable for that
	 * decimal digit. ThemeConfig.time24 equal to 0 selects 12-hour display; any other value
	 * selects 24-hour display with a leading zero.
	 */
	final void updateTime() {
		Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		if (ThemeConfig.time24 == 0) {
			// Midnight (hour 0) and noon (hour 12) both display as 12.
			if (hour % 12 == 0) {
				hourTens.setVisibility(View.VISIBLE);
				hourTens.setImageResource(digits[1]);
				hourOnes.setImageResource(digits[2]);
			} else if ((hour % 12 < 10) && (hour % 12 != 0)) {
				// Hours 1 to 9 and 13 to 21 show one digit. GONE, unlike INVISIBLE, frees the
				// slot, so the row shrinks.
				hourTens.setVisibility(View.GONE);
				hourOnes.setImageResource(digits[hour % 12]);
			} else if (hour % 12 > 9) {
				hourTens.setVisibility(View.VISIBLE);
				hourTens.setImageResource(digits[1]);
				if (hour < 12)
					hourOnes.setImageResource(digits[hour % 10]);
				else
					hourOnes.setImageResource(digits[(hour - 12) % 10]);
			}
		} else if ((hour == 0) || (hour == 24)) {
			// Each 24-hour branch sets the tens view back to VISIBLE, because an earlier 12-hour
			// pass may have hidden it.
			hourTens.setVisibility(View.VISIBLE);
			hourTens.setImageResource(digits[0]);
			hourOnes.setImageResource(digits[0]);
		} else if ((hour < 10) && (hour != 0) && (hour != 24)) {
			hourTens.setVisibility(View.VISIBLE);
			hourTens.setImageResource(digits[0]);
			hourOnes.setImageResource(digits[hour]);
		} else if (hour > 9) {
			hourTens.setVisibility(View.VISIBLE);
			hourTens.setImageResource(digits[hour / 10]);
			hourOnes.setImageResource(digits[hour % 10]);
		}
		// Minutes always show two digits, so minute 5 displays as 05.
		if (minute < 10) {
			minuteTens.setImageResource(digits[0]);
			minuteOnes.setImageResource(digits[minute]);
		} else {
			minuteTens.setImageResource(digits[minute / 10]);
			minuteOnes.setImageResource(digits[minute % 10]);
		}
		if (dateText != null) {
			// The configured pattern is used unless it is null, empty, "Default" or "default";
			// each of those falls back to yyyy-MM-dd.
			String date = AppUtils.formatDate(ThemeConfig.dateFormat != null
					&& !ThemeConfig.dateFormat.equals("")
					&& !ThemeConfig.dateFormat.equals("Default")
					&& !ThemeConfig.dateFormat.equals("default") ? ThemeConfig.dateFormat
					: "yyyy-MM-dd", getContext());
			// Appends two spaces and then the date formatted with the EEEE pattern.
			dateText.setText(date + "  " + AppUtils.formatDate("EEEE", getContext()));
		}

	}

	@Override
	public final void show() {
		updateTime();
	}

	@Override
	public final void resume() {

	}

	@Override
	public final void pause() {

	}

	@Override
	public final void destroy() {

		// The null check and reset let destroy run more than once. Unregistering a receiver that
		// is not registered throws IllegalArgumentException.
		if (tickReceiver != null) {
			getContext().unregisterReceiver(tickReceiver);
			tickReceiver = null;
		}
		this.removeAllViews();
	}

}
