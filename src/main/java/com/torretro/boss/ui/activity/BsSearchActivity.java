/*
 * Opens a search screen whose title bar carries the search view from TitleBarUtil and a single
 * search button on the right. toSearch and finish pair their transitions so the screen slides in
 * from the bottom and back out.
 */
package com.torretro.boss.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.torretro.boss.R;
import com.torretro.boss.core.activity.WskCommonActivity;
import com.torretro.boss.utils.TitleBarUtil;

public class BsSearchActivity extends WskCommonActivity {

    @Override
    public void initCommonLayout() {
        setAbContentView(R.layout.activity_bs_search);
        TitleBarUtil.attchSeach(getTitleBar(),this);
        // The right layout is cleared first so the search button is its only child.
        getTitleBar().getRightLayout().removeAllViews();
        getTitleBar().getRightLayout().setVisibility(View.VISIBLE);
        getTitleBar().getRightLayout().addView(createRightButton(R.string.search));
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.buttom_out);
    }

    public static void toSearch(Activity activity) {
        Intent intent = new Intent(activity, BsSearchActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.buttom_in, 0);
    }
}
