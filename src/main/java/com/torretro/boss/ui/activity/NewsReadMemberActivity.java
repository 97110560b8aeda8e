/*
 * Shows which members of a team have and have not read a news item, on two swipeable tabs.
 * initCommonLayout builds two NewsReadsFragment pages for the same item and team, with flag 1 and
 * then 0, and pairs them in that order with the tv_readed and tv_not_read tabs. Only the first
 * page reports results. Its callback writes the member total into the title and the read and
 * unread counts into the tab labels.
 */
package com.torretro.boss.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.torretro.boss.R;
import com.torretro.boss.core.activity.WskCommonActivity;
import com.torretro.boss.ui.fragment.NewsReadsFragment;
import com.drasalin.adapter.TabFragmentPagerAdapter;
import com.drasalin.util.ScrollTabUtil;

import java.util.ArrayList;
import java.util.List;

public class NewsReadMemberActivity extends WskCommonActivity {
    private ViewPager viewPager;
    private FragmentPagerAdapter pagerAdapter;

    private long informationId;
    private String teamName;
    private long teamId;
    private View vLiner;
    private TextView tv_readed;
    private TextView tv_not_read;

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void initCommonLayout() {
        setAbContentView(R.layout.activity_news_reads);
        getTitleBar().setTitleText(teamName);

        List<Fragment> newsReadsFragment = new ArrayList<>();
        // 1 = members who have read, 0 = members who have not
        NewsReadsFragment readedFragment = new NewsReadsFragment(informationId, 1, teamId);
        newsReadsFragment.add(readedFragment);
        readedFragment.setOnResult(new NewsReadsFragment.OnResult() {

            @Override
            public void onResult(int memberCount, int readCount, int noReadCount) {
                // For a team of 12, the title becomes teamName（12）, replacing the plain team name
                // set above.
                getTitleBar().setTitleText(teamName + "（" + memberCount + "）");
                tv_readed.setText("已阅读（" + readCount + "）");
                tv_not_read.setText("未阅读（" + noReadCount + "）");
            }
        });
        newsReadsFragment.add(new NewsReadsFragment(informationId, 0, teamId));
        // The tab order must match the fragment order so that each label selects its own page.
        List<TextView> viewList = new ArrayList<TextView>();
        viewList.add(tv_readed);
        viewList.add(tv_not_read);
        pagerAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager(), newsReadsFragment);
        viewPager.setAdapter(pagerAdapter);
        ScrollTabUtil.initScrollTab(viewList, viewPager, vLiner);
    }

    /**
     * Opens the screen, passing the item id, team name and team id as extras.
     */
    public static void toNewsReadMember(Activity activity, long informationId, String teamName, long teamId) {
        Intent intent = new Intent(activity, NewsReadMemberActivity.class);
        intent.putExtra("informationId", informationId);
        intent.putExtra("teamName", teamName);
        intent.putExtra("teamId", teamId);
        activity.startActivity(intent);
    }
}
