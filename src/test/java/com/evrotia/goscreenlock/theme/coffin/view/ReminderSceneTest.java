/*
 * Covers the reminder service and the coffin scene. startService constructs a RootView from the
 * application, which starts NotiService, then builds the service from that started intent and runs
 * onCreate, so the service reads the start time the test stored beforehand. tick sends a TIME_TICK
 * and drains the main looper so that TimeCheckReceiver runs. show starts and resumes a RootView in
 * an Activity and draws the window once, so the views are laid out and drawn from their bitmaps.
 * The content layout's child 1 is the CoffinView and child 2 is the CoffinLockView.
 */
package com.evrotia.goscreenlock.theme.coffin.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.evrotia.goscreenlock.theme.coffin.R;
import com.evrotia.goscreenlock.theme.coffin.ThemeSetProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * Jobs 1 (the service part), 7, 8 and 9: the reminder service, the coffin scene, pause and stop,
 * and tear-down.
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderSceneTest {
	/**
	 * Two hours in milliseconds: 2 * 60 * 60 * 1000.
	 */
	private static final long TWO_HOURS = 7200000L;
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// The stored state is cached per process; each test has an application of its own.
		ThemeSetProvider.release();
	}

	/**
	 * Constructs a RootView as the host does, and creates the service that it started.
	 */
	private ServiceController<NotiService> startService() {
		new RootView(app);
		// Robolectric only records the RootView constructor's start request; the service does not
		// run until it is built here.
		Intent intent = shadowOf(app).getNextStartedService();
		return Robolectric.buildService(NotiService.class, intent).create();
	}

	private void tick() {
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	private boolean registered(String action) {
		return !shadowOf(app).getReceiversForIntent(new Intent(action)).isEmpty();
	}

	private RootView show(Activity activity) {
		RootView root = new RootView(activity);
		activity.setContentView(root);
		Bundle bundle = new Bundle();
		bundle.putInt("istime24", 1);
		root.onStart(bundle);
		root.onResume();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		View window = activity.getWindow().getDecorView();
		window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(),
				Bitmap.Config.ARGB_8888)));
		return root;
	}

	private static ViewGroup content(RootView root) {
		return (ViewGroup) root.getChildAt(0);
	}

	@Test
	public void reminderIsPostedOnceTwoHoursAfterTheStartTime() {
		// Exactly two hours before now, so the first tick is at or past the two-hour mark.
		long start = System.currentTimeMillis() - TWO_HOURS;
		ThemeSetProvider.setStartTime(app, start);
		ServiceController<NotiService> service = startService();
		// A start time that is already stored survives both the RootView constructor and the
		// creation of the service.
		assertEquals(start, ThemeSetProvider.getStartTime(app));

		tick();
		assertEquals(1, notifications().size());
		Notification notification = notifications().getAllNotifications().get(0);
		assertEquals(app.getString(R.string.noti_title),
				notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(app.getString(R.string.noti_text),
				notification.extras.getString(Notification.EXTRA_TEXT));
		// Posting sets the notify state to 9, stops the service and unregisters the tick receiver,
		// all in the same tick.
		assertEquals(9, ThemeSetProvider.getNotifyState(app));
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		assertFalse(registered(Intent.ACTION_TIME_TICK));

		// Destroying after the service has already torn itself down must neither fail nor lead to
		// a second reminder on later ticks.
		service.destroy();
		tick();
		assertEquals(1, notifications().size());
	}

	@Test
	public void nothingIsPostedBeforeTwoHours() {
		// One minute short of two hours: the tick posts nothing, the state stays 0 and the
		// receiver stays registered for the next minute.
		ThemeSetProvider.setStartTime(app, System.currentTimeMillis() - TWO_HOURS + 60000L);
		startService();
		tick();
		assertEquals(0, notifications().size());
		assertEquals(0, ThemeSetProvider.getNotifyState(app));
		assertTrue(registered(Intent.ACTION_TIME_TICK));
	}

	@Test
	public void nothingIsPostedOnceTheStateIsNine() {
		ThemeSetProvider.setStartTime(app, System.currentTimeMillis() - TWO_HOURS * 2);
		// State 9 blocks the reminder even four hours after the start.
		ThemeSetProvider.setNotified(app);
		startService();
		tick();
		assertEquals(0, notifications().size());
	}

	@Test
	public void secondRootViewKeepsTheFirstStartTime() {
		new RootView(app);
		long first = ThemeSetProvider.getStartTime(app);
		// The first RootView stores a start time when none is stored, and later ones leave it
		// unchanged.
		assertTrue(first > 0);
		new RootView(app);
		assertEquals(first, ThemeSetProvider.getStartTime(app));
	}

	@Test
	public void noServiceWhenTheScratchThemeIsInstalled() {
		// getPackageInfo needs only the package name to find the package.
		PackageInfo scratch = new PackageInfo();
		scratch.packageName = "com.evrotia.goscreenlock.theme.scratch";
		shadowOf(app.getPackageManager()).installPackage(scratch);

		RootView root = new RootView(app);
		// With the other theme installed nothing is started, no start time is stored, and
		// onDestroy stops nothing.
		assertNull(shadowOf(app).getNextStartedService());
		assertEquals(-1L, ThemeSetProvider.getStartTime(app));
		root.onDestroy();
		assertNull(shadowOf(app).getNextStoppedService());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void sceneIsDrawnFromBitmapsScaledToTheDisplay() {
		RootView root = show(Robolectric.setupActivity(Activity.class));
		CoffinView coffin = (CoffinView) content(root).getChildAt(1);

		// While the lock is touched the head light is hidden, so the head shows at its middle.
		CoffinLockView.touchActive = true;
		Bitmap frame = Bitmap.createBitmap(coffin.getWidth(), coffin.getHeight(),
				Bitmap.Config.ARGB_8888);
		coffin.draw(new Canvas(frame));
		// Reset at once, because touchActive is static and would otherwise carry over into later
		// tests.
		CoffinLockView.touchActive = false;
		// The expected colour is read at the centre of the unscaled resource. The frame is sampled
		// at the screen's horizontal centre, half the scaled head's height below its top at 354
		// design pixels.
		Bitmap head = BitmapFactory.decodeResource(app.getResources(), R.drawable.head);
		assertEquals(head.getPixel(head.getWidth() / 2, head.getHeight() / 2),
				frame.getPixel(ThemeConfig.screenWidth / 2,
						(int) (354 * ThemeConfig.scaleY) + coffin.headBitmaps[0].getHeight() / 2));

		float scaleX = app.getResources().getDisplayMetrics().widthPixels / 720F;
		float scaleY = app.getResources().getDisplayMetrics().heightPixels / 1280F;
		// Makes sure the display really differs from the 1280-pixel design height, so a loader
		// that skipped scaling would fail here.
		assertTrue(scaleY != 1F);
		int[] ids = { R.drawable.foggreen, R.drawable.fogpurple, R.drawable.arms, R.drawable.legs,
				R.drawable.head, R.drawable.headlight, R.drawable.main };
		Bitmap[] loaded = { coffin.fogBitmaps[0], coffin.fogBitmaps[1], coffin.armsBitmap,
				coffin.legsBitmap, coffin.headBitmaps[0], coffin.headBitmaps[1], coffin.mainBitmap };
		for (int i = 0; i < ids.length; i++) {
			Bitmap original = BitmapFactory.decodeResource(app.getResources(), ids[i]);
			// The two fog bitmaps follow the display width and all the others follow the height;
			// each size is rounded the way BitmapLoader rounds it.
			float scale = i < 2 ? scaleX : scaleY;
			assertEquals(Math.round(original.getWidth() * scale), loaded[i].getWidth());
			assertEquals(Math.round(original.getHeight() * scale), loaded[i].getHeight());
		}
		root.onDestroy();
	}

	@Test
	public void pauseResetsTheLockAndStopClearsResumed() {
		RootView root = show(Robolectric.setupActivity(Activity.class));
		CoffinLockView lock = (CoffinLockView) content(root).getChildAt(2);
		int skullTop = lock.skullLayoutParams.topMargin;
		// Moves the lock away from rest, so onPause has something to reset.
		lock.lockLayoutParams.bottomMargin = -50;
		lock.skullLayoutParams.topMargin = 0;
		assertTrue(ThemeConfig.screenResumed);

		root.onPause();
		assertEquals(0, lock.lockLayoutParams.bottomMargin);
		assertEquals(skullTop, lock.skullLayoutParams.topMargin);
		assertFalse(ThemeConfig.screenResumed);

		root.onResume();
		// onStop after a resume also clears screenResumed.
		root.onStop();
		assertFalse(ThemeConfig.screenResumed);
		root.onDestroy();
	}

	@Test
	public void tearDownStopsTheServiceUnregistersAndRecyclesThenANewRootViewWorks() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		RootView root = show(activity);
		CoffinLockView lock = (CoffinLockView) content(root).getChildAt(2);
		CoffinView coffin = (CoffinView) content(root).getChildAt(1);
		// The screen-on receiver that was registered while the view was shown must be gone after
		// tear-down.
		assertTrue(registered(Intent.ACTION_SCREEN_ON));

		root.onDestroy();
		// onDestroy stops NotiService, and Robolectric records it as the next stopped service.
		assertEquals(NotiService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertFalse(registered(Intent.ACTION_TIME_TICK));
		assertFalse(registered(Intent.ACTION_SCREEN_ON));
		assertTrue(lock.crossBitmap.isRecycled());
		assertTrue(lock.skullBitmap.isRecycled());
		assertTrue(coffin.armsBitmap.isRecycled());
		assertTrue(coffin.fogBitmaps[0].isRecycled());
		// Tear-down removes every child from the RootView.
		assertEquals(0, root.getChildCount());

		// A second RootView in the same Activity gets freshly loaded bitmaps, not the recycled
		// ones of the first.
		RootView again = show(activity);
		CoffinView fresh = (CoffinView) content(again).getChildAt(1);
		assertNotNull(fresh.armsBitmap);
		assertFalse(fresh.armsBitmap.isRecycled());
		assertFalse(((CoffinLockView) content(again).getChildAt(2)).crossBitmap.isRecycled());
		again.onDestroy();
	}
}
