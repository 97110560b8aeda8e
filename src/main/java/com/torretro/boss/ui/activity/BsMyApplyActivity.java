/*
 * Shows two swipeable pages, one for actions and one for needs, each loading a list from its
 * team-list URL. ScrollTabUtil links the two tab labels and the indicator line to the ViewPager,
 * and clicking a label jumps to its page.
 */
package com.torretro.boss.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.torretro.boss.R;
import com.torretro.boss.config.BsHttpUrls;
import com.torretro.boss.core.activity.WskCommonActivity;
import com.torretro.boss.ui.fragment.ActionsFragment;
import com.torretro.boss.ui.fragment.NeedsFragment;
import com.drasalin.adapter.TabFragmentPagerAdapter;
import com.drasalin.util.ScrollTabUtil;

import java.util.ArrayList;
import java.util.List;

public class BsMyApplyActivity extends WskCommonActivity {

    private ViewPager viewPager;
    private FragmentPagerAdapter pagerAdapter;
    private TextView tv_action, tv_need;
    private View vLiner;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_action:
            // The page indexes follow the order of the fragments list: 0 is the actions page and 1
            // is the needs page.
            viewPager.setCurrentItem(0);
            break;
        case R.id.tv_need:
            viewPager.setCurrentItem(1);
            break;
        }
    }

    @Override
    public void initCommonLayout() {
        setAbContentView(R.layout.activity_bs_my_applys);
        getTitleBar().setTitleText(R.string.my_collect);
        List<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(new ActionsFragment(
                BsHttpUrls.BS_DYNAMIC_TEAM_LIST, 0L));
        fragments.add(new NeedsFragment(BsHttpUrls.BS_NEED_TEAM_LIST, 0L));
        pagerAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager(),
                fragments);
        viewPager.setAdapter(pagerAdapter);
        // Labels are added in the same order as the fragments, so each label lines up with its
        // page.
        List<TextView> tvs = new ArrayList<TextView>();
        tvs.add(tv_action);
        tvs.add(tv_need);
        ScrollTabUtil.initScrollTab(tvs, viewPager, vLiner);
        setClick(tv_action, tv_need);
    }

    @Override
    public void initData() {

    }

    public static void toShowCollects(Context context) {
        Intent intent = new Intent(context, BsMyApplyActivity.class);
        context.startActivity(intent);
    }
}
