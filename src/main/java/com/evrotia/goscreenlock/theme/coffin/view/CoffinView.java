/*
 * Draws an animated coffin scene by hand in dispatchDraw: two fog layers that grow and fade half a
 * cycle apart, arms, legs, body and head that sway while the lock is touched, and a pulsing head
 * light. Bitmaps load on the first frame and stay in fields, while every position is recomputed
 * each frame from ThemeConfig screen size and scale. Each animation phase comes from the wall
 * clock, and drawing calls invalidate to ask for the next frame while ThemeConfig.screenResumed is
 * set. The shared paint's alpha is reset before each translucent draw.
 */
package com.evrotia.goscreenlock.theme.coffin.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.FloatMath;
import android.widget.FrameLayout;

import com.evrotia.goscreenlock.theme.coffin.R;
import com.evrotia.goscreenlock.theme.coffin.util.BitmapLoader;

public final class CoffinView extends FrameLayout implements LifecycleListener {
	Bitmap mainBitmap;
	Bitmap armsBitmap;
	Bitmap legsBitmap;
	Bitmap[] headBitmaps;
	Bitmap[] fogBitmaps;
	Paint paint;
	Context context;
	private float fogY;
	private float fogX;
	private float headY;
	private float headX;
	private float legsY;
	private float legsX;
	private float armsY;
	private float armsX;
	private float mainX;
	private float mainY;
	private float fogProgress = 0;
	private int fogAlpha = 1;
	private int headAlpha;
	private float rotation = 0;

	public CoffinView(Context context) {
		super(context);
		this.context = context;
		// Start value only; the first frame overwrites it from the clock.
		headAlpha = 100;
		paint = new Paint();
		// Anti-aliasing and bitmap filtering smooth the fog and head light as they are scaled with
		// this paint.
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setColor(Color.WHITE);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// 绘制
		canvas.save();
		// Clock in 20 ms steps folded to 0..99, then tripled and folded again, so this phase runs
		// 0..99 three times per two-second cycle; e.g. step 40 gives 120 % 100 = 20.
		long phase = System.currentTimeMillis() / 20 % 100 * 3 % 100;
		if (ThemeConfig.screenResumed && CoffinLockView.touchActive) {
			// Triangle wave between -3 and +3 degrees: phase 20 gives -(60/25) = -2.4, phase 40
			// gives -3 + 45/25 = -1.2.
			if (phase <= 25 && phase >= 0) {
				rotation = -(phase * 3 / 25f);
			} else if (phase <= 50 && phase > 25) {
				rotation = -3 + (phase - 25) * 3 / 25f;
			} else if (phase <= 75 && phase > 50) {
				rotation = (phase - 50) * 3 / 25f;
			} else if (phase <= 100 && phase > 75) {
				rotation = 3 - (phase - 75) * 3 / 25f;
			}
			// Whole-scene wobble; the pivot uses mainY as stored by the previous frame, since
			// mainY is recomputed further down, so it is 0 on the very first frame.
			canvas.rotate(rotation, ThemeConfig.screenWidth / 2, mainY + mainY / 2);
			invalidate();
		}
		{// 浅绿色雾气
			canvas.save();
			// Runs 0 to 0.99 over two seconds and drives both fog layers.
			fogProgress = System.currentTimeMillis() / 20 % 100 * 0.01f;
			if (fogBitmaps == null) {
				fogBitmaps = new Bitmap[2];
				fogBitmaps[0] = BitmapLoader.getInstance().load(context.getResources(), R.drawable.foggreen, ThemeConfig.densityScaleX);
				fogBitmaps[1] = BitmapLoader.getInstance().load(context.getResources(), R.drawable.fogpurple,
						ThemeConfig.densityScaleX);
			}
			fogX = ThemeConfig.screenWidth / 2 - fogBitmaps[0].getWidth() / 2;
			fogY = (int) (40 * ThemeConfig.scaleY);

			if (fogProgress > 0.5 && fogProgress <= 1) {
				// Green fog stays opaque while growing to half size, then fades as it keeps
				// growing: progress 0.75 gives 510 - 382 = 128.
				fogAlpha = 510 - (int) (fogProgress * 510);
			} else {
				fogAlpha = 255;
			}
			paint.setAlpha(fogAlpha);
			canvas.scale(fogProgress, fogProgress, ThemeConfig.screenWidth / 2, fogY + fogBitmaps[0].getHeight() / 2);
			canvas.drawBitmap(fogBitmaps[0], fogX, fogY, paint);
			canvas.restore();
		}

		{// 紫色雾气
			canvas.save();
			// Purple runs half a cycle behind green: during green's first half it scales from 0.5
			// to 1 and fades (progress 0.25 gives scale 0.75, alpha 128); otherwise it grows from
			// 0 at full alpha.
			if (fogProgress < 0.5 && fogProgress >= 0.0) {
				fogAlpha = 510 - (int) (Math.abs(fogProgress + 0.5f) * 510);
				paint.setAlpha(fogAlpha);
				// Placed and pivoted with the green bitmap's size, so both layers share one
				// centre.
				canvas.scale(Math.abs(fogProgress + 0.5f), Math.abs(fogProgress + 0.5f), ThemeConfig.screenWidth / 2,
						fogY + fogBitmaps[0].getHeight() / 2);
				canvas.drawBitmap(fogBitmaps[1], fogX, fogY, paint);
			} else {
				fogAlpha = 255;
				paint.setAlpha(fogAlpha);
				canvas.scale(Math.abs(0.5f - fogProgress), Math.abs(0.5f - fogProgress), ThemeConfig.screenWidth / 2,
						fogY + fogBitmaps[0].getHeight() / 2);
				canvas.drawBitmap(fogBitmaps[1], fogX, fogY, paint);
			}
			if (ThemeConfig.screenResumed) {
				invalidate();
			}
			canvas.restore();
		}

		{// 绘制胳膊
			canvas.save();
			phase = System.currentTimeMillis() % 1000;
			if (armsBitmap == null) {
				armsBitmap = BitmapLoader.getInstance().load(context.getResources(), R.drawable.arms, ThemeConfig.densityScaleY);
			}
			armsX = ThemeConfig.screenWidth / 2 - armsBitmap.getWidth() / 2;
			armsY = (int) (354 * ThemeConfig.scaleY) + (int) (370 * ThemeConfig.scaleY);
			if (ThemeConfig.screenResumed && CoffinLockView.touchActive) {
				// Arm swing in degrees, 3 plus 9·sin(πt)·sin(5πt) with t = phase/1000, so each
				// second starts and ends near 3 degrees.
				rotation = 3
						+ 9
						* FloatMath.sin((float) (phase * 3.14 / 1000))
						* FloatMath.sin((float) (phase * 3.14 / 1000 * 5));
				canvas.rotate(rotation, ThemeConfig.screenWidth / 2, armsY + armsBitmap.getHeight() / 2);
				invalidate();
			}
			canvas.drawBitmap(armsBitmap, armsX, armsY, null);
			canvas.restore();

		}
		
		{// 绘制大腿
			canvas.save();
			phase = (long) (System.currentTimeMillis() / 1.5) % 1300;
			if (legsBitmap == null) {
				legsBitmap = BitmapLoader.getInstance().load(context.getResources(), R.drawable.legs, ThemeConfig.densityScaleY);
			}
			legsX = ThemeConfig.screenWidth / 2 - legsBitmap.getWidth() / 2;
			legsY = (int) (354 * ThemeConfig.scaleY) + (int) (360 * ThemeConfig.scaleY) + (int) (200 * ThemeConfig.scaleY);
			if (ThemeConfig.screenResumed && CoffinLockView.touchActive) {
				// Legs use a 1950 ms loop (1300 steps of 1.5 ms) and swing 3 degrees plus up to 12
				// either way about their top edge.
				rotation = 3
						+ 12 * FloatMath.sin((float) (phase * 3.14 / 650))
						* FloatMath.sin((float) (phase * 3.14 / 650 * 4));
				canvas.rotate(rotation, ThemeConfig.screenWidth / 2, legsY);
				invalidate();
			}
			canvas.drawBitmap(legsBitmap, legsX, legsY, null);
			canvas.restore();

		}

		{// 绘制身体 和 心跳灯
			canvas.save();
			phase = System.currentTimeMillis() / 20 % 100;

			if (headBitmaps == null) {
				headBitmaps = new Bitmap[2];
                headBitmaps[0] = BitmapLoader.getInstance().load(context.getResources(), R.drawable.head, ThemeConfig.densityScaleY);
				headBitmaps[1] = BitmapLoader.getInstance().load(context.getResources(), R.drawable.headlight, ThemeConfig.densityScaleY);
			}
			if (mainBitmap == null) {
				mainBitmap = BitmapLoader.getInstance().load(context.getResources(), R.drawable.main, ThemeConfig.densityScaleY);
			}
			mainX = ThemeConfig.screenWidth / 2 - mainBitmap.getWidth() / 2;
			mainY = (int) (354 * ThemeConfig.scaleY) + (int) (370 * ThemeConfig.scaleY);
			//head
			headX = ThemeConfig.screenWidth / 2 - headBitmaps[0].getWidth() / 2;
			headY = (int) (354 * ThemeConfig.scaleY);

			long swayTime = (long) (System.currentTimeMillis() / 1.5) % 1300;
			if (ThemeConfig.screenResumed && CoffinLockView.touchActive) {
				// Body and head share the legs' clock and pivot (legsY, set earlier this frame),
				// with the same shape at a quarter of the amplitude and no 3-degree offset.
				rotation = 3 * FloatMath.sin((float) (swayTime * 3.14 / 650))
						* FloatMath.sin((float) (swayTime * 3.14 / 650 * 4));
				canvas.rotate(rotation, ThemeConfig.screenWidth / 2, legsY);
				invalidate();
			}
			canvas.drawBitmap(mainBitmap, mainX, mainY, null);// rotation
			canvas.drawBitmap(headBitmaps[0], headX, headY, null);// rotation

			// Restoring here drops the body sway, so the head light is drawn with only the
			// whole-scene wobble.
			canvas.restore();
			canvas.save();

			// Pulse over the two-second phase: dark to 10, fade in to 50, full to 60, fade out to
			// 99; phase 80 gives 255 - 127 = 128.
			if (phase >= 0 && phase <= 10) {
				headAlpha = 0;
			} else if (phase >= 10 && phase <= 50) {
				headAlpha = (int) ((phase - 10) / 40f * 255);

			} else if (phase >= 50 && phase <= 60) {
				headAlpha = 255;

			} else {
				headAlpha = 255 - (int) ((phase - 60) / 40f * 255);

			}
			// Touching hides the light whatever the pulse phase.
			if (CoffinLockView.touchActive) {
				headAlpha = 0;

			}
			paint.setAlpha(headAlpha);
			canvas.drawBitmap(headBitmaps[1],headX, headY, paint);
			// Another frame keeps the clock-driven animation moving while the screen is resumed.
			if (ThemeConfig.screenResumed) {
				invalidate();
			}
			canvas.restore();

		}

		canvas.restore();
		// Children draw after the final restore, so they get none of the rotation or scaling.
		super.dispatchDraw(canvas);

	}

	@Override
	public void show() {

	}

	@Override
	public void resume() {
		// Restarts the redraw loop, which stops once screenResumed is false.
		if (ThemeConfig.screenResumed) {
			invalidate();
		}

	}

	@Override
	public void pause() {

	}

	@Override
	public void destroy() {
		// Removes child views only; the bitmap fields keep their references.
		removeAllViews();
	}
}
