/*
 * Adds a header to a ListView and wraps its scroll listener. When scrolling stops with the header
 * partly off screen, the list scrolls to show or hide it fully, and every event is then forwarded
 * to the caller's own listener.
 */
package com.torretro.boss.utils;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 列表头自动隐藏：header作为ListView的第一个头部，滚动停下时若header只露出一部分，
 * 露出不到一半就滚到完全隐藏，否则滚回完全显示。
 */
public class AutoHideUtil {

	/**
	 * @param listener 列表原来的滚动监听，可为null，事件照样转给它
	 * @param duration 收起/展开的滚动时长(毫秒)
	 */
	public static void applyListViewAutoHide(Context context, final ListView lv, final View header,
			final AbsListView.OnScrollListener listener, final int duration) {
		// On older platforms a header must be added before the list's adapter is set.
		lv.addHeaderView(header);
		lv.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Acts only when the header is the first visible child, so its top gives how far
				// it is scrolled off.
				if (scrollState == SCROLL_STATE_IDLE && lv.getFirstVisiblePosition() == 0
						&& lv.getChildCount() > 0 && lv.getChildAt(0) == header) {
					// getTop is zero or negative here. With height 100 and top -60, hidden is 60.
					int hidden = -header.getTop();
					int height = header.getHeight();
					if (hidden > 0 && hidden < height) {
						// Hidden 60 of 100 is at least half, so the list scrolls by 40 to hide the
						// header fully. Hidden 30 would scroll by -30 to show it in full.
						if (hidden * 2 >= height) {
							lv.smoothScrollBy(height - hidden, duration);
						} else {
							lv.smoothScrollBy(-hidden, duration);
						}
					}
				}
				// Forwarded for every state, after any snap has started.
				if (listener != null) {
					listener.onScrollStateChanged(view, scrollState);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (listener != null) {
					listener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
			}
		});
	}
}
