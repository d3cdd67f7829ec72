/*
 * Checks what the lock-screen root view does when the host builds it and then starts it.
 * Construction alone loads a typeface, starts NotiService and stores a start time. Only an onStart
 * with a real bundle copies settings into ThemeConfig and builds the content once; later calls
 * reuse it.
 */
package com.evrotia.goscreenlock.theme.coffin.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.evrotia.goscreenlock.theme.coffin.ThemeSetProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Jobs 1 and 2: the host constructs RootView, then calls onStart.
 */
@RunWith(RobolectricTestRunner.class)
public class StartShowTest {

	@Test
	public void startStoresTimeAndStartsServiceThenShowBuildsContentOnce() {
		Application app = RuntimeEnvironment.getApplication();
		RootView root = new RootView(app);

		assertNotNull(RootView.typeface);
		// Robolectric records every service the constructor started, and the first one queued must
		// be NotiService.
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(NotiService.class.getName(), service.getComponent().getClassName());
		assertTrue(ThemeSetProvider.getStartTime(app) > 0);

		// A null bundle must leave the view with no children, because content is built only from
		// real settings.
		root.onStart(null);
		assertEquals(0, root.getChildCount());

		Bundle bundle = new Bundle();
		bundle.putBoolean("isdisplaydate", false);
		bundle.putString("dateformat", "dd/MM");
		bundle.putBoolean("islocksound", true);
		bundle.putBoolean("isunlocksound", false);
		bundle.putBoolean("isquake", false);
		bundle.putInt("istime24", 0);
		bundle.putInt("call", 2);
		bundle.putInt("sms", 3);
		bundle.putBoolean("isfullscreen", true);
		bundle.putInt("batterystate", 4);
		bundle.putInt("batterylevel", 77);
		// Each key maps to one ThemeConfig field checked below, and the values differ (call 2, sms
		// 3, battery 4 and 77), so a swapped key would fail.
		root.onStart(bundle);

		assertFalse(ThemeConfig.displayDate);
		assertEquals("dd/MM", ThemeConfig.dateFormat);
		assertTrue(ThemeConfig.lockSound);
		assertFalse(ThemeConfig.unlockSound);
		assertFalse(ThemeConfig.quake);
		assertEquals(0, ThemeConfig.time24);
		assertEquals(2, ThemeConfig.callState);
		assertEquals(3, ThemeConfig.smsState);
		assertTrue(ThemeConfig.fullScreen);
		assertEquals(4, ThemeConfig.batteryState);
		assertEquals(77, ThemeConfig.batteryLevel);
		assertEquals(app.getResources().getDisplayMetrics().heightPixels, ThemeConfig.screenHeight);
		assertNotNull(root.getBackground());

		ViewGroup content = (ViewGroup) root.getChildAt(0);
		// Order matters: the clock sits at index 0, the coffin at 1 and the lock view at 2.
		assertTrue(content.getChildAt(0) instanceof ClockView);
		assertTrue(content.getChildAt(1) instanceof CoffinView);
		assertTrue(content.getChildAt(2) instanceof CoffinLockView);

		// A second start with the same bundle must keep the one content group rather than add
		// another.
		root.onStart(bundle);
		assertEquals(1, root.getChildCount());
		assertSame(content, root.getChildAt(0));
		assertEquals(3, content.getChildCount());
		root.onDestroy();
	}
}
