/*
 * Links a row of tabs to a ViewPager and keeps an indicator view under the current tab. Tab clicks
 * and page changes both lead to selectTab. selectTab marks the tab, scrolls an optional
 * HorizontalScrollView just enough to show it, and calls moveLiner to size and shift the
 * indicator. A layout listener repeats the placement once tab sizes are known.
 */
package com.drasalin.util;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import java.util.List;

/**
 * 选项卡与ViewPager联动：tvs与页面一一对应，点击选项卡翻页；翻页时选中对应的选项卡，
 * 指示条移到它下面并与它同宽，HorizontalScrollView滚动到能看见它。
 */
public class ScrollTabUtil {

	public static void initScrollTab(List<TextView> tvs, ViewPager vp, View vLiner) {
		// No scroll view, and start index 0, which selects the first page when there are tabs.
		initScrollTab(tvs, vp, vLiner, null, 0);
	}

	public static void initScrollTab(final List<TextView> tvs, final ViewPager vp, final View vLiner,
			final HorizontalScrollView hsv, int startIndex) {
		for (int i = 0; i < tvs.size(); i++) {
			final int index = i;
			tvs.get(i).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					vp.setCurrentItem(index);
				}
			});
		}
		// This setter holds a single listener. It replaces any listener the pager had, and a later
		// call replaces this one.
		vp.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				selectTab(tvs, position, vLiner, hsv, true);
			}
		});
		// Tab sizes are known only after layout, and change when the tabs do: the indicator follows
		// the current tab on every layout pass. The scroll view is scrolled on the first one only, so
		// a later pass does not cut a smooth scroll short.
		vLiner.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			private boolean scrolled;

			@Override
			public void onGlobalLayout() {
				int position = vp.getCurrentItem();
				if (position < 0 || position >= tvs.size() || tvs.get(position).getWidth() == 0) {
					return;
				}
				if (!scrolled) {
					scrolled = true;
					selectTab(tvs, position, vLiner, hsv, false);
				} else {
					moveLiner(tvs.get(position), vLiner, hsv, hsv == null ? 0 : hsv.getScrollX());
				}
			}
		});
		// An out-of-range start index leaves the pager on its current page.
		if (startIndex >= 0 && startIndex < tvs.size()) {
			vp.setCurrentItem(startIndex, false);
		}
		// Before layout the tab has no width, so selectTab only sets the selected states.
		selectTab(tvs, vp.getCurrentItem(), vLiner, hsv, false);
	}

	private static void selectTab(List<TextView> tvs, int position, View vLiner, HorizontalScrollView hsv,
			boolean smooth) {
		if (position < 0 || position >= tvs.size()) {
			return;
		}
		for (int i = 0; i < tvs.size(); i++) {
			tvs.get(i).setSelected(i == position);
		}
		TextView tab = tvs.get(position);
		if (tab.getWidth() == 0) {
			// not laid out yet: the layout listener comes back to it
			return;
		}
		int scrollX = hsv == null ? 0 : hsv.getScrollX();
		// The scroll view moves only when the tab lies inside it.
		if (hsv != null && isAncestor(hsv, tab)) {
			int left = leftIn(tab, hsv, hsv, 0);
			int target = scrollX;
			// Scrolls as little as needed. With hsv width 300 and scroll 100, a tab at 350 of
			// width 80 ends at 430 > 400, so target = 130. A tab at 50 gives target 50.
			if (left < scrollX) {
				target = left;
			} else if (left + tab.getWidth() > scrollX + hsv.getWidth()) {
				target = left + tab.getWidth() - hsv.getWidth();
			}
			if (target != scrollX) {
				if (smooth) {
					hsv.smoothScrollTo(target, 0);
				} else {
					hsv.scrollTo(target, 0);
				}
				// The indicator is placed for the final scroll, not for the point a smooth scroll
				// is passing through.
				scrollX = target;
			}
		}
		moveLiner(tab, vLiner, hsv, scrollX);
	}

	/**
	 * Puts the indicator under the tab, as wide as it: its left is the tab's left seen from the
	 * indicator's parent, with the scroll view taken at the scroll it is going to.
	 */
	private static void moveLiner(TextView tab, View vLiner, HorizontalScrollView hsv, int hsvScrollX) {
		if (!(vLiner.getParent() instanceof View)) {
			return;
		}
		View parent = (View) vLiner.getParent();
		View common = parent;
		// Finds the nearest view, from the indicator's parent upward, that contains the tab.
		while (common != null && !isAncestor(common, tab)) {
			common = common.getParent() instanceof View ? (View) common.getParent() : null;
		}
		if (common == null) {
			return;
		}
		// the tab's left as seen in the indicator's parent
		int x = leftIn(tab, common, hsv, hsvScrollX) - leftIn(parent, common, hsv, hsvScrollX);
		ViewGroup.LayoutParams lp = vLiner.getLayoutParams();
		// setLayoutParams requests a layout, which calls the layout listener again. Comparing
		// first stops this from repeating on every pass.
		if (lp.width != tab.getWidth()) {
			lp.width = tab.getWidth();
			vLiner.setLayoutParams(lp);
		}
		int parentScrollX = parent == hsv ? hsvScrollX : parent.getScrollX();
		// translationX is added to the indicator's left in the parent's scrolled content. Example:
		// the indicator and the scroll view share a parent, the indicator's left is 0, the tab is
		// at 350 in the content and the target scroll is 130. Then x = 220 and the translation is
		// 220.
		vLiner.setTranslationX(x + parentScrollX - vLiner.getLeft());
	}

	private static boolean isAncestor(View ancestor, View v) {
		ViewParent p = v.getParent();
		while (p != null) {
			if (p == ancestor) {
				return true;
			}
			p = p.getParent();
		}
		return false;
	}

	/**
	 * The left of v in the coordinates of its ancestor (v itself gives 0); the scroll of hsv counts as
	 * hsvScrollX.
	 */
	private static int leftIn(View v, View ancestor, HorizontalScrollView hsv, int hsvScrollX) {
		int x = 0;
		View c = v;
		// If ancestor is not above v, the loop runs to the root and returns the left there.
		while (c != ancestor && c != null) {
			x += c.getLeft();
			ViewParent p = c.getParent();
			if (!(p instanceof View)) {
				break;
			}
			View pv = (View) p;
			x -= pv == hsv ? hsvScrollX : pv.getScrollX();
			c = pv;
		}
		return x;
	}
}
