/*
 * Stand-in for AndBase's com.ab.activity.AbActivity (outside code that no registry serves).
 * A FragmentActivity whose screen is a title bar over a content area; only the members the app calls.
 */
package com.ab.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ab.view.titlebar.AbTitleBar;

public class AbActivity extends FragmentActivity {

	/** The whole frame: title bar above the content area. */
	public RelativeLayout ab_base;

	public LinearLayout.LayoutParams layoutParamsWF = new LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);

	private AbTitleBar mAbTitleBar;
	private RelativeLayout contentLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ab_base = new RelativeLayout(this);
		mAbTitleBar = new AbTitleBar(this);
		mAbTitleBar.setId(View.generateViewId());
		ab_base.addView(mAbTitleBar, new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		contentLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams clp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		clp.addRule(RelativeLayout.BELOW, mAbTitleBar.getId());
		ab_base.addView(contentLayout, clp);
		setContentView(ab_base);
	}

	public AbTitleBar getTitleBar() {
		return mAbTitleBar;
	}

	public void setAbContentView(int resId) {
		setAbContentView(getLayoutInflater().inflate(resId, null));
	}

	public void setAbContentView(View contentView) {
		contentLayout.removeAllViews();
		contentLayout.addView(contentView, new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
}
