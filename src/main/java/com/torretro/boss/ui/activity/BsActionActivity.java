/*
 * Shows a list whose header holds a detail section and a tab bar; the three tabs swap the list's
 * adapter. While the user scrolls past the detail section, the tab bar is taken out of the header
 * and added to vg_main so it stays visible. dh stores the scroll offset when tab 2 is opened, and
 * tab 1 or tab 3 scroll back to it.
 */
package com.torretro.boss.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.torretro.boss.R;
import com.torretro.boss.core.activity.WskCommonActivity;
import com.drasalin.adapter.JABaseAdapter;
import com.drasalin.view.XListView;

/**
 * 行动页面
 */
@Deprecated
public class BsActionActivity extends WskCommonActivity {

	private JABaseAdapter newsAdapter;
	private JABaseAdapter trendsAdapter;
	private JABaseAdapter actionAdapter;
	LinearLayout action_detail;
	private ViewGroup ll_vg_container;
	private ViewGroup vg_main;

	View v_tabs;
	View ll_detail;
	private XListView xlv;
	private int dh;

	/**
	 * Any message, whatever its what value, scrolls the list to dh; tab 3 sends one.
	 */
	private Handler hander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			xlv.scrollTo(0, dh);
		}
	};
	private AbsListView.OnScrollListener l = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// With the header among the first two items, its top goes negative as it scrolls up;
			// e.g. with ll_detail 300px tall, a top of -300 moves the tab bar out.
			if (firstVisibleItem <= 1) {
				int s = view.getChildAt(0).getTop();
				// The indexOfChild check keeps the view from being added twice, since a view that
				// already has a parent cannot be added to another.
				if (-s >= ll_detail.getHeight() && ll_vg_container.indexOfChild(v_tabs)>=0) {
					ll_vg_container.removeView(v_tabs);
					vg_main.addView(v_tabs);
				}
			} else if (ll_vg_container.indexOfChild(v_tabs)>=0) {
				ll_vg_container.removeView(v_tabs);
				vg_main.addView(v_tabs);
			}
		}
	};

	@Override
	public void initData() {

	}

	@Override
	public void initCommonLayout() {
		setAbContentView(R.layout.activity_actiond);
		action_detail = (LinearLayout) getLayoutInflater().inflate(
				R.layout.action_detail, null);
		ll_vg_container = (ViewGroup) action_detail.findViewById(R.id.ll_vg_container);
		ll_detail = action_detail.findViewById(R.id.ll_detail);
		v_tabs = action_detail.findViewById(R.id.v_tabs);
		setClick(action_detail.findViewById(R.id.tv_tab1),
				action_detail.findViewById(R.id.tv_tab2),
				action_detail.findViewById(R.id.tv_tab3));
		xlv.setPullRefreshEnable(false);
		xlv.setAdapter(actionAdapter);
		xlv.addHeaderView(action_detail);
		xlv.setOnScrollListener(l);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_tab1:
			xlv.setAdapter(actionAdapter);

			// 延时恢复之前的滚动位置
			hander.postDelayed(new Runnable() {
				public void run() {
					xlv.scrollTo(xlv.getScrollX(), dh);
				}
			}, 1000);
			break;
		case R.id.tv_tab2:
			// The offset is saved only when leaving for tab 2.
			dh = xlv.getScrollY();
			xlv.setAdapter(trendsAdapter);
			break;
		case R.id.tv_tab3:
			xlv.setAdapter(newsAdapter);
			if (vg_main.indexOfChild(v_tabs)>=0) {
				// Scrolls back only when the tab bar has already been moved into vg_main.
				hander.sendEmptyMessage(1);
			}
			break;
		}
	}

	public static void toAciton(Context context, long id) {
		Intent intent = new Intent(context, BsActionActivity.class);
		context.startActivity(intent);
	}

}
