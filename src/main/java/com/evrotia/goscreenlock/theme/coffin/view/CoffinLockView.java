/*
 * Builds a lock screen with a sliding layer and a skull button. The user drags the layer down to
 * dismiss it. While preview mode is on, the skull can be dragged sideways or vertically to fire a
 * theme-preview action. LockTouchListener and SkullTouchListener forward touches to
 * handleLockTouch and handleSkullTouch, which move the pieces by editing layout margins and use
 * TranslateAnimation for the motion on release. applyBundle switches preview mode, and the shared
 * previewing flag, crossAlpha and paint drive the flashing CrossView and SkullView overlays. pause
 * puts both pieces back at rest, and destroy releases the bitmaps and the velocity tracker.
 */
package com.evrotia.goscreenlock.theme.coffin.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.util.FloatMath;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evrotia.goscreenlock.theme.coffin.R;
import com.evrotia.goscreenlock.theme.coffin.util.AppUtils;
import com.evrotia.goscreenlock.theme.coffin.util.BitmapLoader;

public final class CoffinLockView extends FrameLayout implements
		LifecycleListener, BundleReceiver {

	/**
	 * Static, so it is shared by every instance. It is set on ACTION_DOWN on the lock layer and
	 * cleared either when the layer springs back or when the dismiss animation ends.
	 */
	public static boolean touchActive = false;

	// ------------------------- Lock ---------------------
	float startY;
	/**
	 * Downward drag in pixels from the ACTION_DOWN point, never negative. It is applied as a
	 * negative bottom margin so the layer slides down.
	 */
	int dragDistance;
	FrameLayout lockLayer;
	/**
	 * The touch handler, DismissAnimationListener and pause all edit and re-apply this same params
	 * object.
	 */
	FrameLayout.LayoutParams lockLayoutParams;
	/**
	 * True while the drag is past the unlock threshold, or after a fast downward fling; on release
	 * it picks dismiss over spring-back.
	 */
	boolean swipeOver;
	/**
	 * Obtained on the first lock touch and released in destroy; it feeds the fast-fling check in
	 * ACTION_MOVE.
	 */
	private VelocityTracker velocityTracker;

	// ------------------------- Skull --------------------
	int crossAlpha = 0;
	ImageView crossView;
	ImageView skullButton;
	ImageView skullOverlay;
	/**
	 * Raw screen coordinates of the current skull touch, truncated to whole pixels, and their
	 * offsets from the ACTION_DOWN point.
	 */
	private float touchX, touchY, deltaX, deltaY;

	/**
	 * Axis and sense chosen once a skull drag passes the touch slop. It is null until then and is
	 * reset to null on every release.
	 */
	private SwipeDirection swipeDirection = null;
	/**
	 * True while the skull is far enough from rest that releasing it launches the theme-preview
	 * action.
	 */
	boolean swipeCommitted = false;
	/**
	 * Set by applyBundle. It gates skull dragging and the flashing overlays, and as a boxed
	 * Boolean it is unboxed on each read.
	 */
	Boolean previewing = false;
	/**
	 * Resting top margin of the skull, recomputed at the start of every skull event.
	 */
	private float topOffset;
	float startTouchY;
	/**
	 * Resting left margin of the skull, recomputed at the start of every skull event.
	 */
	private float centerLeft;
	/**
	 * Last skull displacement from rest along the locked axis. It is used as the start point of
	 * the return animation.
	 */
	int lastOffset;
	float startTouchX;
	private int touchSlop;

	/**
	 * Shared by CrossView and SkullView; each sets the alpha just before it draws.
	 */
	Paint paint = new Paint();
	Bitmap crossBitmap;
	Bitmap skullBitmap;
	/**
	 * Kept so pause can restore the skull's resting margins. handleSkullTouch edits the same
	 * object through getLayoutParams.
	 */
	FrameLayout.LayoutParams skullLayoutParams;

	/**
	 * Builds the hierarchy: the lock layer at the bottom of this view, a scaled 340x360 holder
	 * inside it raised 141 from its bottom, and in the holder the cross overlay, skull button and
	 * skull overlay. The holder's children are added in that order, so later ones draw on top.
	 */
	public CoffinLockView(Context context) {
		super(context);

		// ------------------ Populate theme resources ------------------

		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setColor(Color.WHITE);

		if (crossBitmap == null) {
			crossBitmap = BitmapLoader.getInstance().load(
					context.getResources(), R.drawable.cross_2,
					ThemeConfig.densityScaleY);
		}
		if (skullBitmap == null) {
			skullBitmap = BitmapLoader.getInstance().load(
					context.getResources(), R.drawable.skull_2,
					ThemeConfig.densityScaleY);
		}

		// Add sliding layer
		lockLayer = new FrameLayout(getContext());
		lockLayer.setBackgroundResource(R.drawable.gateno);
		lockLayer.setOnTouchListener(new LockTouchListener(this));
		// Full screen width and 660 scaled pixels tall, anchored to the bottom. The same 660
		// height sets the unlock threshold and the off-screen margin used after a dismiss.
		lockLayoutParams = new FrameLayout.LayoutParams(
				ThemeConfig.screenWidth, (int) (660.0F * ThemeConfig.scaleY),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		addView(lockLayer, lockLayoutParams);

		// Layout that holds Cross and Skull
		FrameLayout bottomLayer = new FrameLayout(getContext());
		bottomLayer.setBackgroundResource(R.drawable.cross_0);
		FrameLayout.LayoutParams holderLayoutParams = new FrameLayout.LayoutParams(
				(int) (340.0F * ThemeConfig.scaleY),
				(int) (360.0F * ThemeConfig.scaleY), Gravity.BOTTOM
						| Gravity.CENTER_HORIZONTAL);
		holderLayoutParams.bottomMargin = (int) (141.0F * ThemeConfig.scaleY);
		lockLayer.addView(bottomLayer, holderLayoutParams);

		// Add crossView
		crossView = new CrossView(this, getContext());
		bottomLayer.addView(crossView);

		// Add skullButton
		skullLayoutParams = new FrameLayout.LayoutParams(
				(int) (136.0F * ThemeConfig.scaleY),
				(int) (130.0F * ThemeConfig.scaleY), Gravity.LEFT
						| Gravity.TOP);
		skullLayoutParams.topMargin = (int) (110.0F * ThemeConfig.scaleY);
		// Centres the 136-wide skull in the 340-wide holder; at scaleY 1 this gives 170 - 68 =
		// 102.
		skullLayoutParams.leftMargin = (int) (340.0F * ThemeConfig.scaleY)
				/ 2
				- (int) (136.0F * ThemeConfig.scaleY)
				/ 2;
		skullButton = new ImageView(getContext());
		skullButton.setOnTouchListener(new SkullTouchListener(this));
		skullButton.setImageResource(R.drawable.skull_0);
		bottomLayer.addView(skullButton, skullLayoutParams);

		// Add skullView
		skullOverlay = new SkullView(this, getContext());
		bottomLayer.addView(skullOverlay);

		ViewConfiguration configuration = ViewConfiguration.get(context);
		// Minimum skull travel before handleSkullTouch picks a drag axis.
		touchSlop = configuration.getScaledTouchSlop();

	}

	/*
	 * -----------------------------------------------------------
	 * 
	 * Lock touch handling
	 * 
	 * ----------------------------------------------------------
	 */
	public final boolean handleLockTouch(MotionEvent event) {
		// Each event is added to the tracker so ACTION_MOVE can read a current velocity.
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}

		if (velocityTracker != null) {
			velocityTracker.addMovement(event);
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Removes any fill-after transform left by a previous spring-back or dismiss, so the
			// layer is drawn at its layout position again.
			lockLayer.clearAnimation();
			skullButton.clearAnimation();
			crossView.invalidate();
			skullOverlay.invalidate();

			touchActive = true;
			startY = event.getRawY();
			swipeOver = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float offsetY = event.getRawY() - startY;
			// Upward drags clamp to 0, so the layer can only move down from rest.
			dragDistance = (int) (offsetY > 0 ? offsetY : 0);

			// Unlock once the layer is dragged two fifths of its height
			if (Math.abs(dragDistance) >= (int) (660.0F * ThemeConfig.scaleY) * 2 / 5) {
				// At scaleY 1 the threshold is 660 * 2 / 5 = 264 pixels. The vibration fires only
				// on the move that first crosses it, because swipeOver is still false at that
				// point.
				if (!swipeOver && ThemeConfig.quake) {
					AppUtils.vibrate(getContext());
				}
				swipeOver = true;
			} else {
				swipeOver = false;
			}

			if (velocityTracker != null) {
				// Units of 1000 give pixels per second. A downward speed above 500 with any
				// positive drag also arms the dismiss, even short of the distance threshold.
				velocityTracker.computeCurrentVelocity(1000);
				int downVelocity = (int) velocityTracker.getYVelocity();

				if (downVelocity > 500 && dragDistance > 0) {
					swipeOver = true;
				}
			}

			// Moving the bottom margin below zero pushes the bottom-anchored layer down by
			// dragDistance.
			lockLayoutParams.bottomMargin = -dragDistance;
			lockLayer.setLayoutParams(lockLayoutParams);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (swipeOver) {
				// Moves the layer a further raw finger offset over 400 ms, starting from its
				// dragged margin. Fill-after holds it there until DismissAnimationListener sets
				// the off-screen margin.
				TranslateAnimation animation = new TranslateAnimation(0, 0, 0,
						event.getRawY() - startY);
				animation.setFillAfter(true);
				animation.setDuration(400);
				animation.setInterpolator(new LinearInterpolator());
				animation
						.setAnimationListener(new DismissAnimationListener(this));
				lockLayer.startAnimation(animation);
			} else {
				// The margin snaps back to rest first and the animation starts at the old offset.
				// The layer therefore seems to stay put and then ease back up over 900 ms.
				lockLayoutParams.bottomMargin = 0;
				lockLayer.setLayoutParams(lockLayoutParams);

				offsetY = event.getRawY() - startY;
				offsetY = offsetY > 0 ? offsetY : 0;

				TranslateAnimation animation = new TranslateAnimation(0, 0,
						offsetY, 0);
				animation.setFillAfter(true);
				animation.setDuration(900);
				animation.setInterpolator(new DecelerateInterpolator(4));
				lockLayer.startAnimation(animation);
				touchActive = false;
			}
			break;

		default:
			break;
		}

		// LockTouchListener ignores this result and consumes the event itself.
		return super.onTouchEvent(event);
	}

	/*
	 * -----------------------------------------------------------
	 * 
	 * Skull touch handling
	 * 
	 * ----------------------------------------------------------
	 */
	public final boolean handleSkullTouch(MotionEvent event) {
		// Outside preview mode the skull does nothing, and SkullTouchListener also reports the
		// event as not consumed.
		if (!previewing) {
			return false;
		}

		// Rest position inside the holder: at scaleY 1, centerLeft = (340 - 136) / 2 = 102 and
		// topOffset = 110.
		centerLeft = ((int) (340.0F * ThemeConfig.scaleY) - (int) (136.0F * ThemeConfig.scaleY)) / 2;

		topOffset = (int) (110.0F * ThemeConfig.scaleY);

		touchX = (int) event.getRawX();
		touchY = (int) event.getRawY();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			skullButton.clearAnimation();
			lockLayer.clearAnimation();
			startTouchY = touchY;
			startTouchX = touchX;
			deltaY = 0;
			deltaX = 0;
			swipeCommitted = false;
			break;

		case MotionEvent.ACTION_MOVE:

			deltaX = touchX - startTouchX;
			deltaY = touchY - startTouchY;
			// The axis is chosen only once per gesture. When the straight-line distance from the
			// down point first exceeds touchSlop, the larger of |deltaX| and |deltaY| wins, and
			// ties go vertical. Example: a move of (+12, -5) with a slop of 8 gives sqrt(169) = 13
			// > 8, so RIGHT.
			if (swipeDirection == null) {
				boolean pastSlop = (int) FloatMath.sqrt(((int) startTouchX - (int) touchX)
						* ((int) startTouchX - (int) touchX)
						+ ((int) startTouchY - (int) touchY)
						* ((int) startTouchY - (int) touchY)) > touchSlop;
				if (pastSlop) {
					if (Math.abs(deltaX) > Math.abs(deltaY)) {
						// Horizontal
						if (deltaX > 0) {
							swipeDirection = SwipeDirection.RIGHT;
						} else {
							swipeDirection = SwipeDirection.LEFT;
						}
					} else {
						// Vertical
						if (deltaY > 0) {
							swipeDirection = SwipeDirection.DOWN;
						} else {
							swipeDirection = SwipeDirection.UP;
						}
					}
				}
			}

			if (swipeDirection != null) {
				// The overlay is hidden while the skull is dragged and shown again on release.
				skullOverlay.setVisibility(View.GONE);
				switch (swipeDirection) {
				case LEFT:
				case RIGHT:
					((FrameLayout.LayoutParams) skullButton.getLayoutParams()).leftMargin = (int) touchX - (int) startTouchX
							+ (int) centerLeft;
					// The horizontal position follows the finger but stays 10 scaled pixels inside
					// the holder, 10..194 at scaleY 1. The top margin is pinned to rest, so the
					// skull moves on one axis only.
					if (((FrameLayout.LayoutParams) skullButton.getLayoutParams()).leftMargin < (int) (10.0F * ThemeConfig.scaleY)) {
						((FrameLayout.LayoutParams) skullButton.getLayoutParams()).leftMargin = (int) (10.0F * ThemeConfig.scaleY);
					} else if (((FrameLayout.LayoutParams) skullButton.getLayoutParams()).leftMargin > (int) (340.0F * ThemeConfig.scaleY)
							- (int) (136.0F * ThemeConfig.scaleY)
							- (int) (10.0F * ThemeConfig.scaleY)) {
						((FrameLayout.LayoutParams) skullButton.getLayoutParams()).leftMargin = (int) (340.0F * ThemeConfig.scaleY)
								- (int) (136.0F * ThemeConfig.scaleY)
								- (int) (10.0F * ThemeConfig.scaleY);
					}
					((FrameLayout.LayoutParams) skullButton.getLayoutParams()).topMargin = (int) topOffset;
					skullButton.requestLayout();
					lastOffset = (int) (((FrameLayout.LayoutParams) skullButton
							.getLayoutParams()).leftMargin - centerLeft);
					// Commits when the skull is at least two thirds of centerLeft from rest, 102 *
					// 2 / 3 = 68 pixels at scaleY 1. Vibration fires only on the first crossing,
					// and dropping back below clears the commit so a release springs back.
					if (Math.abs(lastOffset) >= (int) centerLeft * 2 / 3) {

						if (previewing) {
							if (!swipeCommitted && ThemeConfig.quake) {
								AppUtils.vibrate(getContext());
							}
						}
						if (previewing) {
							swipeCommitted = true;
						}
					} else {
						swipeCommitted = false;
					}
					break;
				case UP:
				case DOWN:
					((FrameLayout.LayoutParams) skullButton.getLayoutParams()).topMargin = (int) touchY - (int) startTouchY
							+ (int) topOffset;
					// Vertical travel is limited to 0..2 * topOffset, so the skull can move
					// topOffset either way. At scaleY 1 that is 0..220, with the commit threshold
					// at 220 / 3 = 73.
					if (((FrameLayout.LayoutParams) skullButton
							.getLayoutParams()).topMargin < 0) {
						((FrameLayout.LayoutParams) skullButton
								.getLayoutParams()).topMargin = 0;
					} else if (((FrameLayout.LayoutParams) skullButton
							.getLayoutParams()).topMargin > (int) topOffset * 2) {
						((FrameLayout.LayoutParams) skullButton
								.getLayoutParams()).topMargin = (int) topOffset * 2;
					}
					((FrameLayout.LayoutParams) skullButton.getLayoutParams()).leftMargin = (int) centerLeft;
					skullButton.requestLayout();

					lastOffset = (int) (((FrameLayout.LayoutParams) skullButton
							.getLayoutParams()).topMargin - topOffset);
					if (Math.abs(lastOffset) >= (int) topOffset * 2 / 3) {
						if (previewing) {
							if (!swipeCommitted && ThemeConfig.quake) {
								AppUtils.vibrate(getContext());
							}
						}
						if (previewing) {
							swipeCommitted = true;
						}
					} else {
						swipeCommitted = false;
					}
					break;
				}
			}
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A committed release leaves preview mode and fires the theme-preview action. The
			// skull keeps its dragged margins here; pause restores them later.
			if (swipeCommitted) {
				previewing = false;
				swipeCommitted = false;
				AppUtils.launchAction(getContext(), "themepreview");
			} else {

				((FrameLayout.LayoutParams) skullButton.getLayoutParams()).leftMargin = (int) centerLeft;
				((FrameLayout.LayoutParams) skullButton.getLayoutParams()).topMargin = (int) topOffset;
				// The margins jump back to rest and the animation starts lastOffset away along the
				// locked axis, so the skull seems to glide home over 300 ms.
				skullButton.requestLayout();
				if (SwipeDirection.LEFT == swipeDirection
						|| SwipeDirection.RIGHT == swipeDirection) {

					TranslateAnimation animation = new TranslateAnimation(
							lastOffset, 0, 0, 0);
					animation.setFillAfter(true);
					animation.setDuration(300);
					animation.setInterpolator(new DecelerateInterpolator());
					skullButton.startAnimation(animation);

				} else if (swipeDirection == SwipeDirection.UP
						|| swipeDirection == SwipeDirection.DOWN) {
					TranslateAnimation animation = new TranslateAnimation(
							0, 0, lastOffset, 0);
					animation.setFillAfter(true);
					animation.setDuration(300);
					animation.setInterpolator(new DecelerateInterpolator());
					skullButton.startAnimation(animation);

				}
				skullButton.requestLayout();
			}
			// Clearing the direction lets the next gesture choose a new axis.
			swipeDirection = null;
			startTouchX = 0.0F;
			startTouchY = 0.0F;
			skullOverlay.setVisibility(View.VISIBLE);

			break;
		}
		return true;
	}

	/*
	 * -----------------------------------------------------------
	 * 
	 * BundleReceiver implementation
	 * 
	 * ----------------------------------------------------------
	 */
	@Override
	public final void applyBundle(Bundle params) {
		// Only a "themepreview" message is handled. A nonzero "param" turns preview on and
		// invalidates both overlays, which starts their self-repeating redraw. Zero turns it off,
		// so the overlays stop queuing frames and draw at alpha 0.
		String action = params.getString("type");
		int state = params.getInt("param");

		if (action.equals("themepreview")) {
			if (state != 0) {
				previewing = true;
				crossView.invalidate();
				skullOverlay.invalidate();
			} else {
				previewing = false;
			}
		}
	}

	/*
	 * -----------------------------------------------------------
	 * 
	 * LifecycleListener implementation
	 * 
	 * ----------------------------------------------------------
	 */
	@Override
	public final void show() {
	}

	/**
	 * Clears any fill-after transform, such as the one holding the layer after a dismiss. Before
	 * Ice Cream Sandwich an explicit invalidate is also issued so the layer redraws.
	 */
	@Override
	public final void resume() {
		lockLayer.clearAnimation();

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			lockLayer.invalidate();
		}
	}

	/**
	 * Puts the lock layer and skull back at rest, re-applying params only where a margin changed.
	 */
	@Override
	public final void pause() {
		// Reset lock and skull positions
		if (lockLayoutParams.bottomMargin != 0) {
			lockLayoutParams.bottomMargin = 0;
			lockLayer.setLayoutParams(lockLayoutParams);
		}
		if (skullLayoutParams.topMargin != (int) (110.0F * ThemeConfig.scaleY)) {
			skullLayoutParams.topMargin = (int) (110.0F * ThemeConfig.scaleY);
			skullButton.setLayoutParams(skullLayoutParams);
		}
		if (skullLayoutParams.leftMargin != ((int) (340.0F * ThemeConfig.scaleY) - (int) (136.0F * ThemeConfig.scaleY)) / 2) {
			skullLayoutParams.leftMargin = ((int) (340.0F * ThemeConfig.scaleY) - (int) (136.0F * ThemeConfig.scaleY)) / 2;
			skullButton.setLayoutParams(skullLayoutParams);
		}
	}

	/**
	 * Recycles the two overlay bitmaps, releases the velocity tracker and detaches all children.
	 * Because the tracker is set to null, a later lock touch would obtain a new one.
	 */
	@Override
	public final void destroy() {
		BitmapRecycler.recycle(crossBitmap);
		BitmapRecycler.recycle(skullBitmap);

		if (velocityTracker != null) {
			velocityTracker.clear();
			velocityTracker.recycle();
			velocityTracker = null;
		}

		removeAllViews();
	}
}
