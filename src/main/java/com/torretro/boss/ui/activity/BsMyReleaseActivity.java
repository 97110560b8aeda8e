/*
 * Shows the user's own releases as three swipeable pages (actions, dynamics and needs), each a
 * fragment that loads its list from a user-specific URL. initCommonLayout builds the fragment list
 * and a parallel list of tab labels, hands the fragments to a pager adapter, and lets
 * ScrollTabUtil tie the labels, the pager and the indicator view together.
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
import com.torretro.boss.ui.fragment.DynamicsFragment;
import com.torretro.boss.ui.fragment.NeedsFragment;
import com.drasalin.adapter.TabFragmentPagerAdapter;
import com.drasalin.util.ScrollTabUtil;

import java.util.ArrayList;
import java.util.List;

public class BsMyReleaseActivity extends WskCommonActivity {

    @Override
    public void initCommonLayout() {
        setAbContentView(R.layout.activity_bs_my_releases);
        getTitleBar().setTitleText(R.string.my_relese);
        List<Fragment> fragments = new ArrayList<Fragment>();
        List<TextView> tvs = new ArrayList<TextView>();

        // The fragments and the tab labels are added in the same order, so page i belongs to label
        // i; reordering one list without the other mismatches tabs and pages.
        fragments.add(new ActionsFragment(BsHttpUrls.BS_ACTION_USER_LIST, 0L));
        fragments.add(new DynamicsFragment(BsHttpUrls.BS_DYNAMIC_USER_LIST, 0L));
        fragments.add(new NeedsFragment(BsHttpUrls.BS_NEED_USER_LIST, 0L));
        tvs.add(tv_action);
        tvs.add(tv_trends);
        tvs.add(tv_needs);


        pagerAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);

        ScrollTabUtil.initScrollTab(tvs, viewPager, vLiner);
    }

    @Override
    public void initData() {
    }

    /**
     * Indicator view handed to ScrollTabUtil together with the tab labels and the pager.
     */
    private View vLiner;

    private TextView tv_action;

    private TextView tv_trends;

    private TextView tv_needs;

    private ViewPager viewPager;

    private FragmentPagerAdapter pagerAdapter;

    public static void toShowRelease(Context context) {
        Intent intent = new Intent(context, BsMyReleaseActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
    }
}
