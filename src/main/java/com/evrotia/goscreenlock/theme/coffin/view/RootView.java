/*
 * Top-level lock screen view, driven by its host through onStart, onMonitor, onResume, onPause,
 * onStop and onDestroy. onStart copies settings from a bundle into ThemeConfig's static fields,
 * recomputes the screen metrics, and creates and shows a single ContentLayout; the later callbacks
 * update ThemeConfig flags and pass the call on to that layout. If the package named in initialize
 * is not installed, the view records a start time and starts NotiService, which onDestroy stops.
 * onResume uses contentView without a null check, so it needs an earlier onStart with a non-null
 * bundle.
 */
package com.evrotia.goscreenlock.theme.coffin.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.evrotia.goscreenlock.theme.coffin.R;
import com.evrotia.goscreenlock.theme.coffin.ThemeSetProvider;
import com.evrotia.goscreenlock.theme.coffin.util.AppUtils;
import com.evrotia.goscreenlock.theme.coffin.util.BitmapLoader;
import com.evrotia.goscreenlock.theme.coffin.util.ThemeInitializer;

public class RootView extends FrameLayout {
	int lockBackground;

	private ContentLayout contentView;

	private Intent notiIntent = null;

	/**
	 * Static, so the font asset is loaded once and shared by every RootView.
	 */
	public static Typeface typeface;

	public boolean active;

	public RootView(Context context) {
		super(context);

		lockBackground = 0;
		active = false;
		initialize(context);
	}

	public RootView(Context context, AttributeSet attributeset) {
		super(context, attributeset);

		lockBackground = 0;
		active = false;
		initialize(context);
	}

	private void initialize(Context context) {
		ThemeInitializer.init(context);

		if (typeface == null) {
			typeface = Typeface.createFromAsset(getContext().getAssets(),
					"fonts/font.ttf");
		}
		if (!AppUtils.isAppInstalled(context, "com.evrotia.goscreenlock.theme.scratch")) {
			// A start time of -1 or 0 counts as unset. The current time is stored only in that
			// case, so an existing start time survives later initializations.
			if (ThemeSetProvider.getStartTime(context) == -1L
					|| ThemeSetProvider.getStartTime(context) == 0L)
				ThemeSetProvider.setStartTime(context, System.currentTimeMillis());
			// notiIntent is non-null only on this path, which is how onDestroy knows whether to
			// stop the service.
			notiIntent = new Intent();
			notiIntent.setClass(getContext(), NotiService.class);
			context.startService(notiIntent);
			ThemeSetProvider.getNotifyState(context);
		}
	}

	public void setBG(int r) {
		setBackgroundResource(R.drawable.bg);
	}

	public void onActivity(Activity activity) {
		// Do nothing
	}

	public void onMonitor(Bundle bundle) {
		// Both the bundle and its type string must be non-null, because equals is called on the
		// value directly. Each recognised type copies the int under "param" into one ThemeConfig
		// field. "weather" and unknown types change no field, but every bundle is still forwarded
		// to contentView.
		String value = bundle.getString("type");

		if (value.equals("call"))
			ThemeConfig.callState = bundle.getInt("param");
		else if (value.equals("sms"))
			ThemeConfig.smsState = bundle.getInt("param");
		else if (value.equals("weather"))
			;
		else if (value.equals("batterystate")) {
			ThemeConfig.batteryState = bundle.getInt("param");
		} else if (value.equals("batterylevel")) {
			ThemeConfig.batteryLevel = bundle.getInt("param");
		}
		if (contentView != null)
			contentView.updateBundle(bundle);
	}

	public void onStart(Bundle bundle) {
		if (bundle != null) {
			ThemeConfig.displayDate = bundle.getBoolean("isdisplaydate");
			ThemeConfig.dateFormat = bundle.getString("dateformat");
			ThemeConfig.lockSound = bundle.getBoolean("islocksound");
			ThemeConfig.unlockSound = bundle.getBoolean("isunlocksound");
			ThemeConfig.quake = bundle.getBoolean("isquake");
			ThemeConfig.time24 = bundle.getInt("istime24");
			ThemeConfig.callState = bundle.getInt("call");
			ThemeConfig.smsState = bundle.getInt("sms");
			lockBackground = bundle.getInt("lockbg");
			ThemeConfig.fullScreen = bundle.getBoolean("isfullscreen");
			ThemeConfig.batteryState = bundle.getInt("batterystate");
			ThemeConfig.batteryLevel = bundle.getInt("batterylevel");
			// Runs after fullScreen is read, because the status bar height is subtracted only when
			// fullScreen is false.
			ThemeConfig.refreshMetrics(getContext());
			bundle.getBoolean("isweatherserviceopened");
			setBG(R.drawable.bg);
			// The metrics must already be set here, since the ClockView and ContentLayout
			// constructors read ThemeConfig's scales and screenWidth. The null check means a later
			// onStart only updates settings and does not build a second layout.
			if (contentView == null) {
				contentView = new ContentLayout(getContext());
				super.addView(contentView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT, Gravity.TOP | Gravity.LEFT));
				contentView.show();
			}
		}
	}

	public void onResume() {
		ThemeConfig.screenResumed = true;
		// No null check, so this requires that onStart has already created contentView.
		contentView.resume();
	}

	public void onPause() {
		ThemeConfig.screenResumed = false;
		if (contentView != null)
			contentView.pause();
	}

	public void onStop() {
		ThemeConfig.screenResumed = false;
	}

	public void onDestroy() {
		ThemeConfig.screenResumed = false;
		if (notiIntent != null) {
			notiIntent.setClass(getContext(), NotiService.class);
			getContext().stopService(notiIntent);
		}
		// Pauses before destroying, so the children receive the pause event first.
		if (contentView != null) {
			contentView.pause();
			contentView.destroy();
		}
		BitmapLoader.getInstance().release();
		removeAllViews();
	}

}
