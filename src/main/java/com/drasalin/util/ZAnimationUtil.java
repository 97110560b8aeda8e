/*
 * Starts a rotation animation on a view.
 */
package com.drasalin.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

/**
 * 动画工具
 */
public class ZAnimationUtil {

	/**
	 * Turns the view about its centre, one full turn every durationMs. repeatCount -1 turns without
	 * end (Animation.INFINITE) until view.clearAnimation(); repeatMode is Animation.RESTART or
	 * REVERSE, and -1 (like any other value) means RESTART.
	 */
	public static void playRotateAnimation(View view, long durationMs, int repeatCount, int repeatMode) {
		if (view == null) {
			return;
		}
		// Pivots at half the view's own width and height, i.e. its centre.
		RotateAnimation ra = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		ra.setDuration(durationMs);
		// Linear, so the speed is constant and the turns join without easing.
		ra.setInterpolator(new LinearInterpolator());
		// Any negative count runs without end. A count of 2 gives three turns in total.
		ra.setRepeatCount(repeatCount < 0 ? Animation.INFINITE : repeatCount);
		ra.setRepeatMode(repeatMode == Animation.REVERSE ? Animation.REVERSE : Animation.RESTART);
		view.startAnimation(ra);
	}
}
