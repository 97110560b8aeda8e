/*
 * Stand-in for AndBase's com.ab.view.titlebar.AbTitleBar (outside code that no registry serves).
 * A horizontal bar: logo, second logo, title area, right area. The logo finishes the activity
 * unless another listener is set.
 */
package com.ab.view.titlebar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Lays out at least 48dp of horizontal bar: a hidden logo, a hidden second logo, a title area
 * weighted to take the leftover width, then a right area; setLogo shows the logo, and addRightView
 * appends views to the right area.
 */
public class AbTitleBar extends LinearLayout {

	private ImageView logoView;
	private ImageView logoView2;
	private LinearLayout titleTextLayout;
	private TextView titleTextBtn;
	private LinearLayout rightLayout;

	public AbTitleBar(final Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setMinimumHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
				getResources().getDisplayMetrics()));
		LayoutParams wrap = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		logoView = new ImageView(context);
		logoView.setVisibility(GONE);
		logoView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (context instanceof Activity) {
					((Activity) context).finish();
				}
			}
		});
		addView(logoView, wrap);
		logoView2 = new ImageView(context);
		logoView2.setVisibility(GONE);
		addView(logoView2, new LayoutParams(wrap));
		titleTextLayout = new LinearLayout(context);
		titleTextLayout.setGravity(Gravity.CENTER_VERTICAL);
		titleTextBtn = new TextView(context);
		titleTextBtn.setTextColor(Color.WHITE);
		titleTextBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		titleTextLayout.addView(titleTextBtn, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		addView(titleTextLayout, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		rightLayout = new LinearLayout(context);
		rightLayout.setGravity(Gravity.CENTER_VERTICAL);
		addView(rightLayout, new LayoutParams(wrap));
	}

	public void setTitleText(int resId) {
		setTitleText(getContext().getString(resId));
	}

	public void setTitleText(String text) {
		titleTextBtn.setText(text);
	}

	public void setLogo(int resId) {
		logoView.setImageResource(resId);
		logoView.setVisibility(VISIBLE);
	}

	public void setLogoOnClickListener(OnClickListener l) {
		logoView.setOnClickListener(l);
	}

	public void addRightView(View view) {
		rightLayout.setVisibility(VISIBLE);
		rightLayout.addView(view);
	}

	public LinearLayout getRightLayout() {
		return rightLayout;
	}

	public LinearLayout getTitleTextLayout() {
		return titleTextLayout;
	}

	public ImageView getLogoView2() {
		return logoView2;
	}
}
