/*
 * Shows three inflated intro pages in a ViewPager. The start button on the last page records in
 * shared preferences that the intro has been seen, opens login and closes this screen.
 */
package com.torretro.boss.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.torretro.boss.R;
import com.torretro.boss.core.activity.WskBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 第一次运行时的引导页，最后一页点"开始群宝"后不再显示，进入登录。
 */
public class GuideActivity extends WskBaseActivity {

	/** 与BsLoginActivity读取的相同 */
	private static final String SHAREDPREFERENCES_FIRST = "first_pref";

	private ViewPager viewpager;

	public static void toGuide(Context context) {
		context.startActivity(new Intent(context, GuideActivity.class));
	}

	@Override
	public void initData() {
	}

	@Override
	public void initLayout() {
		setContentView(R.layout.guide);
		// The list is final so the anonymous adapter can capture it, and its order is the page
		// order, so index 2 is the last page.
		final List<View> views = new ArrayList<View>();
		views.add(getLayoutInflater().inflate(R.layout.what_new_one, null));
		views.add(getLayoutInflater().inflate(R.layout.what_new_two, null));
		views.add(getLayoutInflater().inflate(R.layout.what_new_three, null));
		// Only the last page's button gets this activity as its click listener, so onClick only
		// ever sees that id.
		setClick(views.get(2).findViewById(R.id.bt_start_qunbao));
		viewpager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return views.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page object is the View itself, as returned by instantiateItem, so an
				// identity comparison is enough.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// The same view instance is reused for a position, so destroyItem must remove it
				// before it is added again, because a view can have only one parent.
				container.addView(views.get(position));
				return views.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.bt_start_qunbao) {
			// Mode 0 is private mode. commit writes synchronously before the login screen starts,
			// so the flag is stored even if the process ends right after.
			getSharedPreferences(SHAREDPREFERENCES_FIRST, 0).edit().putBoolean("isFirstIn", false).commit();
			BsLoginActivity.toLogin(this);
			finish();
		}
	}
}
