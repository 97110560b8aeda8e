/*
 * Activity base that styles the shared title bar with the main colour, a back logo, a centred
 * title and a hidden right-hand image, then hands off to initCommonLayout(). Helper methods build
 * transparent, white-text buttons for the title bar.
 */
package com.torretro.boss.core.activity;

import android.content.res.ColorStateList;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.torretro.boss.R;

public abstract class WskCommonActivity extends WskBaseActivity {

	private ImageView ivRight;

	@Override
	public void initLayout() {
		getTitleBar().setBackgroundResource(R.color.mcolor);
		getTitleBar().setLogo(R.drawable.selector_back);
		ivRight = new ImageView(this);
		ivRight.setImageResource(R.drawable.selector_more);
		getTitleBar().addRightView(ivRight);
		// INVISIBLE hides the right layout but keeps its space; subclasses can show it again
		// through getIvRight() or the title bar.
		getTitleBar().getRightLayout().setVisibility(View.INVISIBLE);
		getTitleBar().getRightLayout().setLayoutParams(layoutParamsWF);
		getTitleBar().getTitleTextLayout().setGravity(Gravity.CENTER);
		setStatusBgColor(getResources().getColor(R.color.mcolor));
		// Called last so subclass layout code sees the finished title bar.
		initCommonLayout();
	}

	public abstract void initCommonLayout();

	/**
	 * Resolves the string resource and delegates, so both overloads produce the same 14dip button.
	 */
	public Button createRightButton(int strId) {
		String text = getString(strId);
		return createRightButton(text);
	}

	public Button createRightButton(String text) {
		Button bt = new Button(this);
		ColorStateList csl = getResources().getColorStateList(R.color.text_white);
		bt.setTextColor(csl);
		bt.setBackgroundResource(R.color.transparent);
		bt.setLayoutParams(layoutParamsWF);
		bt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		bt.setText(text);
		return bt;
	}

	public ImageView getIvRight() {
		return ivRight;
	}

}
