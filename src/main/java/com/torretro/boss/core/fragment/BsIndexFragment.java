/*
 * Fragment base for index pages. It reports itself as already loaded, does nothing on loading,
 * supplies no title bar view, and offers a factory for transparent, white-text title-bar buttons.
 */
package com.torretro.boss.core.fragment;

import android.content.res.ColorStateList;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ab.view.titlebar.AbTitleBar;
import com.torretro.boss.R;
import com.torretro.boss.ui.activity.BsMainActivity;

public abstract class BsIndexFragment extends WskBaseFragment {

	private Button btLeft;

	private Button btRight;

	private AbTitleBar titleBar;

	@Override
	public void onLoading() {

	}

	@Override
	public boolean hasLoad() {
		return true;
	}

	public Button getBtLeft() {
		return btLeft;
	}

	public Button getBtRight() {
		return btRight;
	}

	public AbTitleBar getTitleBar() {
		return titleBar;
	}

	@Override
	public View createTitlebar() {
		return null;
	}

	public BsMainActivity getMainActivity() {
		// Throws ClassCastException if the hosting activity is not a BsMainActivity.
		return (BsMainActivity) getActivity();
	}

	/**
	 * Returns a button with no text, wrap-content width, full parent height and 16dip text;
	 * callers set the text and listeners.
	 */
	public Button createTitleBarButton() {
		Button bt = new Button(getActivity());
		ColorStateList csl = getResources().getColorStateList(R.color.text_white);
		bt.setTextColor(csl);
		bt.setBackgroundResource(R.color.transparent);
		bt.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		bt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		return bt;
	}

}
