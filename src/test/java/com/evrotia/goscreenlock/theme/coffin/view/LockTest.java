/*
 * Puts a RootView into a Robolectric Activity, starts it with quake on and a 24-hour clock, and
 * takes the CoffinLockView as the third child of the content layout. Touches are built with
 * MotionEvent.obtain and dispatched straight to lockLayer or skullButton, so the listener logic
 * runs without hit testing. Results are read from layout margins, the static
 * CoffinLockView.touchActive flag, the vibrator shadow and the ACTION_THEME broadcasts that told
 * collects.
 */
package com.evrotia.goscreenlock.theme.coffin.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evrotia.goscreenlock.theme.coffin.util.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Jobs 4, 5 and 6: unlock, theme preview and status updates, with touches dispatched to the views
 * that carry the theme's touch listeners.
 */
@RunWith(RobolectricTestRunner.class)
public class LockTest {
	private Activity activity;
	private RootView root;
	private CoffinLockView lock;

	@Before
	public void setUp() {
		activity = Robolectric.setupActivity(Activity.class);
		root = new RootView(activity);
		activity.setContentView(root);
		root.onStart(bundle(true));
		root.onResume();
		idle(0);
		lock = (CoffinLockView) ((ViewGroup) root.getChildAt(0)).getChildAt(2);
	}

	@After
	public void tearDown() {
		root.onDestroy();
	}

	private static Bundle bundle(boolean quake) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("isquake", quake);
		bundle.putInt("istime24", 1);
		return bundle;
	}

	/**
	 * Uses the same type and param keys that the host's status bundles carry.
	 */
	private static Bundle monitor(String type, int param) {
		Bundle bundle = new Bundle();
		bundle.putString("type", type);
		bundle.putInt("param", param);
		return bundle;
	}

	private static void idle(long millis) {
		// idleFor advances the looper's clock, so delayed posts such as the unlock delay and the
		// end of a vibration run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static boolean touch(View view, int action, float x, float y) {
		// The down time and meta state are 0; x and y are in the target view's own coordinates.
		MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
		boolean handled = view.dispatchTouchEvent(event);
		event.recycle();
		return handled;
	}

	/**
	 * The action words that the theme has told the host so far.
	 */
	private List<String> told() {
		List<String> words = new ArrayList<String>();
		// Covers every broadcast the application has sent, in send order, so the list also shows
		// how many times each word was told.
		for (Intent intent : shadowOf(activity.getApplication()).getBroadcastIntents()) {
			if (AppUtils.ACTION_THEME.equals(intent.getAction()))
				words.add(intent.getStringExtra("type"));
		}
		return words;
	}

	private boolean vibrating() {
		return shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating();
	}

	/**
	 * The downward drag at which the unlock zone starts.
	 */
	private static int zone() {
		// The layer's full travel is 660 design pixels scaled by scaleY, and the zone starts at
		// two fifths of it. With scaleY 1.5, (int) 990.0 = 990, and 990 * 2 / 5 = 396 in integer
		// arithmetic.
		return (int) (660.0F * ThemeConfig.scaleY) * 2 / 5;
	}

	private void swipeSkull(float dx, float dy) {
		// The down point 60,60 lies inside the skull; only the offsets of the move and up events
		// matter.
		touch(lock.skullButton, MotionEvent.ACTION_DOWN, 60, 60);
		touch(lock.skullButton, MotionEvent.ACTION_MOVE, 60 + dx, 60 + dy);
		touch(lock.skullButton, MotionEvent.ACTION_UP, 60 + dx, 60 + dy);
	}

	private FrameLayout.LayoutParams skull() {
		return (FrameLayout.LayoutParams) lock.skullButton.getLayoutParams();
	}

	@Test
	public void longDragUnlocksAndTellsTheHostHome() {
		touch(lock.lockLayer, MotionEvent.ACTION_DOWN, 10, 10);
		assertTrue(CoffinLockView.touchActive);
		// During the drag the layer follows the finger exactly: bottomMargin is minus the drag
		// distance.
		touch(lock.lockLayer, MotionEvent.ACTION_MOVE, 10, 10 + zone());
		assertEquals(-zone(), lock.lockLayoutParams.bottomMargin);
		touch(lock.lockLayer, MotionEvent.ACTION_UP, 10, 10 + zone());
		// Release alone tells nothing. Within 1000 ms of looper time "home" is sent, touchActive
		// drops and the layer ends at its full travel.
		assertTrue(told().isEmpty());

		idle(1000);
		assertEquals(List.of("home"), told());
		assertFalse(CoffinLockView.touchActive);
		assertEquals(-(int) (660.0F * ThemeConfig.scaleY), lock.lockLayoutParams.bottomMargin);
	}

	@Test
	public void previewSwipeTellsTheHostThemePreviewInAnyDirection() {
		// One skull width of travel: 136 design pixels scaled by scaleY, which reaches the preview
		// both sideways and upward.
		float travel = 136.0F * ThemeConfig.scaleY;
		// The host must switch preview on each time, because previewing is false again after a
		// completed preview swipe.
		root.onMonitor(monitor("themepreview", 1));
		swipeSkull(travel, 0);
		assertEquals(List.of("themepreview"), told());
		assertFalse(lock.previewing);

		root.onMonitor(monitor("themepreview", 1));
		swipeSkull(0, -travel);
		assertEquals(List.of("themepreview", "themepreview"), told());
		assertFalse(lock.previewing);
	}

	@Test
	public void monitorStoresStatusAndIgnoresOtherTypes() {
		root.onMonitor(monitor("call", 1));
		root.onMonitor(monitor("sms", 2));
		root.onMonitor(monitor("batterystate", 3));
		root.onMonitor(monitor("batterylevel", 42));
		root.onMonitor(monitor("weather", 9));
		root.onMonitor(monitor("unknown", 9));
		assertEquals(1, ThemeConfig.callState);
		assertEquals(2, ThemeConfig.smsState);
		assertEquals(3, ThemeConfig.batteryState);
		assertEquals(42, ThemeConfig.batteryLevel);
	}

	@Test
	public void shortDragSpringsBackAndTellsNothing() {
		touch(lock.lockLayer, MotionEvent.ACTION_DOWN, 10, 10);
		// One pixel short of the zone: on release the layer springs back to 0 and touchActive
		// clears at once, with no delay.
		touch(lock.lockLayer, MotionEvent.ACTION_MOVE, 10, 10 + zone() - 1);
		touch(lock.lockLayer, MotionEvent.ACTION_UP, 10, 10 + zone() - 1);
		assertEquals(0, lock.lockLayoutParams.bottomMargin);
		assertFalse(CoffinLockView.touchActive);
		idle(1000);
		assertTrue(told().isEmpty());
	}

	@Test
	public void upwardDragNeverMovesTheLayer() {
		touch(lock.lockLayer, MotionEvent.ACTION_DOWN, 10, 300);
		// Dragging up twice the zone distance leaves bottomMargin at 0, because the layer only
		// moves downward.
		touch(lock.lockLayer, MotionEvent.ACTION_MOVE, 10, 300 - zone() * 2);
		assertEquals(0, lock.lockLayoutParams.bottomMargin);
		touch(lock.lockLayer, MotionEvent.ACTION_UP, 10, 300 - zone() * 2);
		idle(1000);
		assertTrue(told().isEmpty());
	}

	@Test
	public void dragVibratesOnlyOnEnteringTheZoneAndOnlyWithQuake() {
		touch(lock.lockLayer, MotionEvent.ACTION_DOWN, 10, 10);
		touch(lock.lockLayer, MotionEvent.ACTION_MOVE, 10, 10 + zone() - 1);
		assertFalse(vibrating());
		touch(lock.lockLayer, MotionEvent.ACTION_MOVE, 10, 10 + zone());
		assertTrue(vibrating());
		// 200 ms outlasts the 50 ms vibration from AppUtils.vibrate.
		idle(200);
		assertFalse(vibrating());
		// Moving further inside the zone does not vibrate again, but leaving the zone and coming
		// back does.
		touch(lock.lockLayer, MotionEvent.ACTION_MOVE, 10, 20 + zone());
		assertFalse(vibrating());
		touch(lock.lockLayer, MotionEvent.ACTION_MOVE, 10, 10);
		touch(lock.lockLayer, MotionEvent.ACTION_MOVE, 10, 10 + zone());
		assertTrue(vibrating());
		idle(200);

		// A new onStart with isquake false takes effect during a drag, without a new down event.
		root.onStart(bundle(false));
		touch(lock.lockLayer, MotionEvent.ACTION_MOVE, 10, 10);
		touch(lock.lockLayer, MotionEvent.ACTION_MOVE, 10, 10 + zone());
		assertFalse(vibrating());
	}

	@Test
	public void shortSkullSwipeOrSwipeWithoutPreviewTellsNothing() {
		// The rest position that a released skull slides back to.
		int restLeft = ((int) (340.0F * ThemeConfig.scaleY) - (int) (136.0F * ThemeConfig.scaleY)) / 2;
		int restTop = skull().topMargin;
		int startLeft = skull().leftMargin;
		float travel = 136.0F * ThemeConfig.scaleY;

		// Without preview switched on, a swipe leaves the skull where it started.
		swipeSkull(travel, 0);
		assertEquals(startLeft, skull().leftMargin);

		root.onMonitor(monitor("themepreview", 1));
		root.onMonitor(monitor("themepreview", 0));
		// Switching preview off again with param 0 makes the skull refuse the down event, so the
		// swipe that follows does not move it.
		assertFalse(touch(lock.skullButton, MotionEvent.ACTION_DOWN, 60, 60));
		swipeSkull(0, travel);
		assertEquals(restTop, skull().topMargin);

		root.onMonitor(monitor("themepreview", 1));
		// One pixel short of two thirds of the rest offset: the skull slides back to rest,
		// previewing stays on and nothing is told.
		swipeSkull(restLeft * 2 / 3 - 1, 0);
		assertEquals(restLeft, skull().leftMargin);
		assertTrue(lock.previewing);
		assertTrue(told().isEmpty());
	}
}
