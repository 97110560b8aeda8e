/*
 * Builds, in code, a tab row inside a HorizontalScrollView above a ViewPager. setTabBgs creates
 * the tabs. The pager's own listener calls checkTab on every page change and forwards the events
 * to opc, so tab marking and scrolling follow the pager.
 */
package com.drasalin.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.List;

/**
 * 上面一排选项卡（可横向滚动），下面是ViewPager；选项卡与页面一一对应，点选项卡翻页，
 * 翻页时选中对应的选项卡，并把翻页事件转给setOPC设置的监听。
 */
public class MyTabHost extends LinearLayout {

	private HorizontalScrollView sv;
	private LinearLayout llTop;
	private ViewPager mViewPager;
	private List<RadioButton> tabs = new ArrayList<RadioButton>();
	private ViewPager.OnPageChangeListener opc;

	public MyTabHost(Context context) {
		super(context);
		init(context);
	}

	public MyTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		sv = new HorizontalScrollView(context);
		sv.setHorizontalScrollBarEnabled(false);
		// tabs share the width when they fit in it
		sv.setFillViewport(true);
		llTop = new LinearLayout(context);
		llTop.setOrientation(HORIZONTAL);
		sv.addView(llTop, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(sv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mViewPager = new ViewPager(context);
		// Height 0 with weight 1, so the pager takes all the height left under the tab row.
		addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		// The pager keeps a single such listener. Setting another one through getmViewPager()
		// replaces this one and the tabs stop following the pages, so outside listeners go through
		// setOPC.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				checkTab(position);
				if (opc != null) {
					opc.onPageSelected(position);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				if (opc != null) {
					opc.onPageScrolled(position, positionOffset, positionOffsetPixels);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (opc != null) {
					opc.onPageScrollStateChanged(state);
				}
			}
		});
	}

	/**
	 * One tab per drawable, the i-th tab showing page i; each drawable is the tab's background (its
	 * checked/selected state marks the current page).
	 */
	public void setTabBgs(int[] drawableIds) {
		llTop.removeAllViews();
		tabs.clear();
		for (int i = 0; i < drawableIds.length; i++) {
			final int index = i;
			RadioButton tab = new RadioButton(getContext());
			// No radio circle; the background alone shows the state.
			tab.setButtonDrawable(null);
			tab.setBackgroundResource(drawableIds[i]);
			tab.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(index);
					// a tap on the current tab leaves it checked
					checkTab(mViewPager.getCurrentItem());
				}
			});
			// Width 0 with weight 1 gives each tab an equal share of the row.
			llTop.addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			tabs.add(tab);
		}
		// getCurrentItem is 0 until pages are set, so the first tab starts checked.
		checkTab(mViewPager.getCurrentItem());
	}

	private void checkTab(int position) {
		for (int i = 0; i < tabs.size(); i++) {
			tabs.get(i).setChecked(i == position);
			// Both checked and selected are set, so a selector on either state works.
			tabs.get(i).setSelected(i == position);
		}
		if (position >= 0 && position < tabs.size()) {
			View tab = tabs.get(position);
			// Tab edges are in the coordinates of the scrolled content, which starts at 0.
			// Example: width 720, scroll 0 and a tab ending at 900 scroll to 180. Before layout
			// the width is 0 and no scroll is made.
			int x = sv.getScrollX();
			if (tab.getLeft() < x) {
				sv.smoothScrollTo(tab.getLeft(), 0);
			} else if (tab.getRight() > x + sv.getWidth() && sv.getWidth() > 0) {
				sv.smoothScrollTo(tab.getRight() - sv.getWidth(), 0);
			}
		}
	}

	public View getSv() {
		return sv;
	}

	public View getLlTop() {
		return llTop;
	}

	public ViewPager getmViewPager() {
		return mViewPager;
	}

	public void setOPC(ViewPager.OnPageChangeListener opc) {
		this.opc = opc;
	}
}
