/*
 * A ViewPager whose first and last pages can be pulled past the edge and then spring back.
 * dispatchTouchEvent records the last x and resets state on each new down. onTouchEvent lets the
 * pager drag first, then turns extra drag at an edge into overscroll. setOverscroll shows the
 * overscroll by offsetting the scroll, and bounceBack animates it to zero.
 */
package com.drasalin.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;

import com.drasalin.R;

/**
 * 第一页再往右拉、最后一页再往左拉时，页面跟着手指移动（最多overscroll_translation），
 * 松手后在overscroll_animation_duration毫秒内弹回。
 */
public class BounceBackViewPager extends ViewPager {

	/** 手指移动距离折算成越界距离的比例 */
	private static final float DRAG_RATIO = 0.5f;

	private float overscrollTranslation;
	private int animationDuration;
	/** 当前越界距离：正数是第一页被往右拉，负数是最后一页被往左拉 */
	private float overscroll;
	private float lastX;
	private ValueAnimator bounce;

	public BounceBackViewPager(Context context) {
		this(context, null);
	}

	public BounceBackViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BounceBackViewPager);
		// The default of 150dp is converted to pixels, e.g. 450 px at density 3.
		overscrollTranslation = a.getDimension(R.styleable.BounceBackViewPager_overscroll_translation,
				150 * context.getResources().getDisplayMetrics().density);
		animationDuration = a.getInt(R.styleable.BounceBackViewPager_overscroll_animation_duration, 400);
		a.recycle();
		// the bounce takes the place of the edge glow
		setOverScrollMode(OVER_SCROLL_NEVER);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			lastX = ev.getX();
			// A new touch stops any bounce and snaps the pager to its edge before the pager sees
			// the down.
			if (bounce != null) {
				bounce.cancel();
			}
			if (overscroll != 0) {
				setOverscroll(0);
			}
		}
		boolean handled = super.dispatchTouchEvent(ev);
		// Updated after super, so onTouchEvent, which is called inside it, measures dx from the
		// previous event.
		lastX = ev.getX();
		return handled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int count = getAdapter() == null ? 0 : getAdapter().getCount();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE: {
			boolean handled = super.onTouchEvent(ev);
			if (count > 0) {
				float dx = ev.getX() - lastX;
				// Edge test: page 0 scrolled at most to its own left, or the last page scrolled at
				// least to its own left.
				boolean first = getCurrentItem() == 0 && getScrollX() <= edgeScrollX();
				boolean last = getCurrentItem() == count - 1 && getScrollX() >= edgeScrollX();
				float o = overscroll;
				if (o > 0 || (o == 0 && first && dx > 0)) {
					// Example: at rest on page 0 with dx = +40, o becomes 20, capped at
					// overscrollTranslation. A move back the other way shrinks o but never past 0.
					o = Math.max(0, Math.min(overscrollTranslation, o + dx * DRAG_RATIO));
				} else if (o < 0 || (o == 0 && last && dx < 0)) {
					o = Math.min(0, Math.max(-overscrollTranslation, o + dx * DRAG_RATIO));
				}
				if (o != 0 || overscroll != 0) {
					setOverscroll(o);
				}
			}
			return handled;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL: {
			float o = overscroll;
			// the pager settles on its edge page with nothing left to scroll, then the bounce runs
			if (o != 0) {
				setOverscroll(0);
			}
			boolean handled = super.onTouchEvent(ev);
			if (o != 0) {
				bounceBack(o);
			}
			return handled;
		}
		default:
			return super.onTouchEvent(ev);
		}
	}

	private int edgeScrollX() {
		return getCurrentItem() * (getWidth() + getPageMargin());
	}

	/** The pager's own drag keeps it at its edge, so the overscroll is put back after each move. */
	private void setOverscroll(float o) {
		overscroll = o;
		// Example: on page 0, o = 20 gives scrollX = -20, so the content sits 20 px to the right.
		int x = edgeScrollX() - (int) o;
		if (getScrollX() != x) {
			scrollTo(x, getScrollY());
		}
	}

	private void bounceBack(float from) {
		bounce = ValueAnimator.ofFloat(from, 0);
		bounce.setDuration(animationDuration);
		bounce.setInterpolator(new DecelerateInterpolator());
		bounce.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// Each frame re-applies the offset, easing from the release point back to the
				// edge.
				setOverscroll((Float) animation.getAnimatedValue());
			}
		});
		bounce.start();
	}
}
