/*
 * Shows three collection pages (news, actions and needs) in a ViewPager joined to tab labels by
 * ScrollTabUtil. The fragments are kept in fields so that a broadcast sent through freshen() can
 * pull-refresh the right list. The receiver is registered in initCommonLayout and removed in
 * onDestroy.
 */
package com.torretro.boss.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.torretro.boss.ui.fragment.NewsFragment;
import com.drasalin.adapter.TabFragmentPagerAdapter;
import com.drasalin.util.ScrollTabUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏
 */
public class BsMyCollectActivity extends WskCommonActivity {

    private ViewPager viewPager;
    private FragmentPagerAdapter pagerAdapter;
    private TextView tv_news, tv_action, tv_needs;
    private View vLiner;
    /**
     * Kept so the receiver can reach each page's xlv list after the pager has been built.
     */
    private ActionsFragment af;
    private NewsFragment nf;
    private NeedsFragment needF;

    /**
     * Type codes read by the receiver. The value 2 is not used, so a broadcast carrying 2
     * refreshes nothing.
     */
    public static final int FRENSH_TYPE_NEWS = 0;
    public static final int FRENSH_TYPE_ACTION = 1;
    public static final int FRENSH_TYPE_NEED = 3;
    public static final String ACTION_FRENSH = "com.torretro.boss.ui.activity.BsMyCollectActivity";

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, Intent intent) {
            // A broadcast without a "type" extra defaults to 0 and refreshes the news page.
            int type = intent.getIntExtra("type", 0);
            switch (type) {
            case FRENSH_TYPE_NEWS:
                nf.xlv.pullRefrensh();
                break;
            case FRENSH_TYPE_ACTION:
                af.xlv.pullRefrensh();
                break;
            case FRENSH_TYPE_NEED:
                needF.xlv.pullRefrensh();
                break;
            }
        }
    };

    @Override
    public void onClick(View v) {
    }

    @Override
    public void initCommonLayout() {
        setAbContentView(R.layout.activity_bs_my_collects);
        getTitleBar().setTitleText(R.string.my_collect);
        List<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(nf = new NewsFragment(
                BsHttpUrls.BS_NEWS_COLLECT_LIST, 0L));
        fragments.add(af = new ActionsFragment(
                BsHttpUrls.BS_ACTION_COLLECT_LIST, 0L));
        fragments
                .add(needF = new NeedsFragment(
                        BsHttpUrls.BS_NEED_COLLECT_LIST, 0L));

        // Label order matches the fragment order (news, action, needs), which lines each label up
        // with its page.
        List<TextView> tvs = new ArrayList<TextView>();
        tvs.add(tv_news);
        tvs.add(tv_action);
        tvs.add(tv_needs);
        pagerAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager(),
                fragments);
        viewPager.setAdapter(pagerAdapter);
        ScrollTabUtil.initScrollTab(tvs, viewPager, vLiner);
        // Registered only after nf, af and needF are assigned, so the receiver never finds them
        // null.
        IntentFilter filter = new IntentFilter(ACTION_FRENSH);
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    /**
     * Sends the refresh broadcast. It only has an effect while a BsMyCollectActivity is alive with
     * its receiver registered.
     */
    public static void freshen(Context context, int type) {
        Intent i = new Intent(ACTION_FRENSH);
        i.putExtra("type", type);
        context.sendBroadcast(i);
    }

    @Override
    public void initData() {

    }

    public static void toShowCollects(Context context) {
        Intent intent = new Intent(context, BsMyCollectActivity.class);
        context.startActivity(intent);
    }
}
