/*
 * Base for fragments in the main activity that share one title bar layout and keep a list of views
 * that the activity's menu should ignore. The title bar logo opens the activity's menu. The listed
 * views are registered with that menu while the fragment is shown and unregistered when it is
 * hidden.
 */
package com.torretro.boss.core.fragment;

import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.ab.view.titlebar.AbTitleBar;
import com.torretro.boss.R;
import com.torretro.boss.ui.activity.WskMainActivity;

import java.util.ArrayList;
import java.util.List;

public abstract class WskIndexFragment extends WskBaseFragment {
	
	/**
	 * Holds the views passed to addIgnoredView, so they can be re-registered or removed on each
	 * show or hide change.
	 */
	private List<View> ivs = new ArrayList<View>();
	private AbTitleBar titleBar;
	
	public AbTitleBar getTitleBar() {
		return titleBar;
	}
	
	@Override
	public AbTitleBar createTitlebar() {
		titleBar = new AbTitleBar(getActivity());
		titleBar.setVisibility(View.VISIBLE);
		titleBar.setBackgroundResource(R.color.mcolor);
		titleBar.setLogo(R.drawable.selector_menu);
		ImageView iv = new ImageView(getActivity());
		
		iv.setImageResource(R.drawable.selector_more);
		titleBar.addRightView(iv);
		// The more icon is added but kept invisible, and it still takes its layout space.
		titleBar.getRightLayout().setVisibility(View.INVISIBLE);
		titleBar.getTitleTextLayout().setGravity(Gravity.CENTER);
		titleBar.getLogoView2().setVisibility(View.INVISIBLE);
		titleBar.setLogoOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getWMActivity().showMenu();
			}
		});
		return titleBar;
	}
	
	@Override
	public boolean hasLoad() {
		return true;
	}

	@Override
	public void onLoading() {}
	
	public WskMainActivity getWMActivity() {
		// Returns null before the fragment is attached, which is why callers check for null, and
		// throws ClassCastException if another activity hosts the fragment.
		return ((WskMainActivity) getActivity());
	}
	
	/**
	 * The view is remembered even when no activity is attached, but it is registered with the menu
	 * right away only when one is.
	 */
	public void addIgnoredView(View ignoredView) {
		ivs.add(ignoredView);
		if (getWMActivity() != null) {
			getWMActivity().getMenu().addIgnoredView(ignoredView);
		}
	}
	
	public void removeIgnoredView(View ignoredView) {
		ivs.remove(ignoredView);
		if (getWMActivity() != null) {
			getWMActivity().getMenu().removeIgnoredView(ignoredView);
		}
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		WskMainActivity mActivity = getWMActivity();
		if (getWMActivity() != null) {
			for (View v : ivs) {
				// Reads isHidden() rather than the parameter. On show, views are added back only
				// when needIgnored() returns true, so a subclass returning false keeps them
				// unregistered after its first hide.
				if (isHidden()) {
					mActivity.getMenu().removeIgnoredView(v);
				} else if (needIgnored()) {
					mActivity.getMenu().addIgnoredView(v);
				}
			}
		}
	}
	
	/**
	 * 该界面是否需要忽略被Menu点击事件.
	 * */
	public boolean needIgnored() {
		return true;
	}
}
