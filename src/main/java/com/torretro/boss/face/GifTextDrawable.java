/*
 * Animation drawable for a TextView span. Its callback turns each frame change into a redraw of
 * the host view and runs frame timing on that view's message queue.
 */
package com.torretro.boss.face;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.widget.TextView;

/**
 * TextView里ImageSpan用的动画表情：每换一帧就让所在的TextView重画。
 */
public class GifTextDrawable extends AnimationDrawable {

	/** Drawable只弱引用它的Callback，所以这里要持有 */
	private final Callback mCallback;

	public GifTextDrawable(final TextView host) {
		mCallback = new Callback() {
			@Override
			public void invalidateDrawable(Drawable who) {
				host.invalidate();
			}

			@Override
			public void scheduleDrawable(Drawable who, Runnable what, long when) {
				// when is an uptimeMillis timestamp, converted here to the relative delay that
				// postDelayed expects.
				host.postDelayed(what, when - SystemClock.uptimeMillis());
			}

			@Override
			public void unscheduleDrawable(Drawable who, Runnable what) {
				host.removeCallbacks(what);
			}
		};
		setCallback(mCallback);
	}
}
