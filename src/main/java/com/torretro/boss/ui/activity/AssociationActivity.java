/*
 * Shows one association's header and a tabbed pager whose tabs depend on the viewer's membership
 * state or, in manage mode, on management views. initData parses the JSON passed by toAssocition
 * or toDynamicManage to get the id and state. initCommonLayout then draws from that local copy at
 * once and requests the full detail from the server, drawing again when it arrives. showDetail
 * fills name, type, images and the follow/join buttons for the current state, then rebuilds the
 * pager through showPager, so every redraw replaces the adapter and its fragments. follow flips
 * state between not-followed and followed on success and redraws, while join only shows a toast.
 */
package com.torretro.boss.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.util.AbToastUtil;
import com.torretro.boss.R;
import com.torretro.boss.config.BsHttpUrls;
import com.torretro.boss.core.activity.WskCommonActivity;
import com.torretro.boss.core.http.BSHResponseListener;
import com.torretro.boss.core.http.HttpRequestUtil;
import com.torretro.boss.model.Constans.AssociationConstans;
import com.torretro.boss.ui.fragment.ActionsFragment;
import com.torretro.boss.ui.fragment.AssociationInfoFragment;
import com.torretro.boss.ui.fragment.DynamicsFragment;
import com.torretro.boss.ui.fragment.NeedsFragment;
import com.torretro.boss.ui.fragment.NewsFragment;
import com.torretro.boss.utils.BsDataRequestUtil;
import com.torretro.boss.utils.ImageUtil;
import com.torretro.boss.utils.ShareUtil;
import com.drasalin.adapter.TabFragmentPagerAdapter;
import com.drasalin.util.ScrollTabUtil;
import com.drasalin.util.StrUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 协会界面
 */
public class AssociationActivity extends WskCommonActivity {

    private ViewPager viewPager;
    private HorizontalScrollView hsv;
    private TextView tv_news, tv_action, tv_trends, tv_needs, tv_detail;
    private View vLiner;
    private Button bt_follow, bt_join, bt_share;

    private FragmentPagerAdapter pagerAdapter;

    private String associationJson;
    private long associationId;
    private int state;//协会类型 0 未关注 1关注 2会员
    /**
     * When true, the bottom bar is hidden and showPager builds the four management tabs whatever
     * the state is.
     */
    private boolean isManageDyanmic;//是否是管理页面
    /**
     * Starts as the parsed intent JSON and is replaced by the full server detail once
     * requestDetail succeeds; share and the info tab read it.
     */
    private JSONObject association;

    private TextView tv_type, tv_name;
    private ImageView iv_photo, iv_header_bg;
    private LinearLayout ll_bottom;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_follow:
                follow();
                break;
            case R.id.bt_join:
                join();
                break;
            case R.id.bt_share:
                try {
                    // A missing teamImgUrl or id throws; the error is printed and the share sheet
                    // is not shown.
                    String teamImgUrl = BsHttpUrls.appendServer(association.getString("teamImgUrl"));
                    String title = StrUtil.getNotNullStr(association, "teamName");
                    String content = StrUtil.getNotNullStr(association, "teamDesc");
                    String link = BsHttpUrls.BS_SHARE_ASSOCIATION + association.getLong("id");
                    ShareUtil.showShare(this, content, title, link, teamImgUrl);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void initCommonLayout() {
        View view = getLayoutInflater().inflate(R.layout.activity_association, null);
        setContentView(view);
        // The tab strip stays hidden until showPager makes it visible.
        hsv.setVisibility(View.GONE);
        setStatusBgColor(getResources().getColor(R.color.mcolor),view);
        // A fully transparent status bar, so the colour set on the line above shows through.
        setStatusBarAlpha(0.0F);
        requestDetail();

        // Manage mode hides the follow, join and share bar.
        if (isManageDyanmic) {
            ll_bottom.setVisibility(View.GONE);
        }
    }

    /**
     * 关闭页面
     *
     * @param view
     */
    public void back(View view) {
        onBackPressed();
    }

    @Override
    public void initData() {
        try {
            // If parsing fails part-way, associationId and state keep whatever was read before the
            // failure or their default of 0, and the detail URL then ends with that id.
            association = new JSONObject(associationJson);
            associationId = association.getLong("id");
            state = association.getInt("state");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 申请成员
     */
    private void join() {
        // Only sends the request and toasts on success; state is left unchanged, so buttons and
        // tabs stay as they are.
        HttpRequestUtil.getInstance(this).get(
                BsHttpUrls.BS_ASSOCIATION_JOIN
                        + associationId,
                new BSHResponseListener(this, true) {
                    @Override
                    public void onResultOk(JSONObject result) {
                        super.onResultOk(result);
                        AbToastUtil.showToast(getApplicationContext(),
                                R.string.submit_join_ok);
                    }
                });
    }

    /**
     * 关注或取消关注协会
     */
    private void follow() {
        // Only not-followed and followed send a request; for a member or any other state value the
        // tap does nothing. E.g. state 0 calls the follow URL and becomes 1 on success.
        switch (state) {
            case AssociationConstans.STATE_NORMAL:
                HttpRequestUtil.getInstance(this).get(
                        BsHttpUrls.BS_ASSOCIATION_FOLLOW
                                + associationId,
                        new BSHResponseListener(this, true) {

                            @Override
                            public void onResultOk(JSONObject result) {
                                super.onResultOk(result);
                                AbToastUtil.showToast(getApplicationContext(),
                                        R.string.follow_ok);
                                bt_follow.setText(R.string.cancel_follow);
                                state = AssociationConstans.STATE_FOLLOWED;
                                // Redraws from the cached association so the pager picks up the
                                // new state's tabs; going from not-followed to followed adds the
                                // news tab.
                                showDetail(association);
                                BsDataRequestUtil.requestASSFAJ(AssociationActivity.this,
                                        associationId, state);
                            }
                        });
                break;
            case AssociationConstans.STATE_FOLLOWED:
                HttpRequestUtil.getInstance(this).get(
                        BsHttpUrls.BS_ASSOCIATION_CANCEL_FOLLOW
                                + associationId,
                        new BSHResponseListener(this, true) {
                            @Override
                            public void onResultOk(JSONObject result) {
                                super.onResultOk(result);
                                AbToastUtil.showToast(getApplicationContext(),
                                        R.string.cancel_follow_ok);
                                bt_follow.setText(R.string.follow_association);
                                state = AssociationConstans.STATE_NORMAL;
                                // Going back to not-followed removes the news tab and hides the
                                // strip again.
                                showDetail(association);
                                BsDataRequestUtil.requestASSFAJ(AssociationActivity.this, associationId, state);
                            }
                        });
                break;

            default:
                break;
        }
    }


    private void requestDetail() {
        HttpRequestUtil.getInstance(this).get(
                BsHttpUrls.BS_ASSOCIATION_DETAIL + associationId,
                new BSHResponseListener(this, true) {

                    @Override
                    public void onResultOk(JSONObject result) {
                        super.onResultOk(result);
                        // The cache is replaced before redrawing, so later shares and the info tab
                        // use the full server detail.
                        association = result;
                        showDetail(result);
                    }

                });
        // Runs immediately with the intent JSON, before the response. If that JSON lacks
        // teamImgUrl, as the id-only JSON from toDynamicManage does, getString throws, the error
        // is printed, and the pager waits for the server copy.
        showDetail(association);
    }

    private void showDetail(JSONObject detail) {
        tv_name.setText(StrUtil.getNotNullStr(detail, "teamName"));
        tv_type.setText(StrUtil.getNotNullStr(detail, "teamType"));
        // Listeners are set again on every redraw, which replaces the earlier ones on the same
        // buttons.
        setClick(bt_follow, bt_join, bt_share);

        try {
            String teamImgUrl = BsHttpUrls.appendServer(detail.getString("teamImgUrl"));
            ImageUtil.load(teamImgUrl, iv_photo, R.drawable.img_association_def);

            String imageUrl = BsHttpUrls.appendServer(detail.getString("bgTeamImgUrl"));
            ImageUtil.load(imageUrl, iv_header_bg, R.drawable.img_association_bg);
            // Button visibility follows state alone: not-followed and followed show both buttons
            // with the matching follow text, members see neither, and any other value leaves them
            // as they were.
            switch (state) {
                case AssociationConstans.STATE_NORMAL:
                    bt_follow.setVisibility(View.VISIBLE);
                    bt_follow.setText(R.string.follow_association);
                    bt_join.setVisibility(View.VISIBLE);
                    break;
                case AssociationConstans.STATE_FOLLOWED:
                    bt_follow.setVisibility(View.VISIBLE);
                    bt_follow.setText(R.string.cancel_follow);
                    bt_join.setVisibility(View.VISIBLE);
                    break;
                case AssociationConstans.STATE_JOINED:
                    bt_follow.setVisibility(View.GONE);
                    bt_join.setVisibility(View.GONE);
                    break;

                default:
                    break;
            }
            // Reached only if both image keys exist, because a missing one jumps to the catch and
            // skips the pager.
            showPager();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void showPager() {
        // Shown first; the not-followed case below hides it again.
        hsv.setVisibility(View.VISIBLE);
        List<Fragment> fragments = new ArrayList<Fragment>();
        // Fragments and tab labels are added in the same order, so each label lines up with its
        // fragment by index.
        List<TextView> tvs = new ArrayList<TextView>();
        // Manage mode hides the detail label and adds news, actions, dynamics and needs, all
        // switched to manage mode.
        if (isManageDyanmic) {
            tv_detail.setVisibility(View.GONE);
            NewsFragment newsFragment = new NewsFragment(
                    BsHttpUrls.BS_NEWS_TEAM_LIST,
                    associationId);
            newsFragment.setManage();
            fragments.add(newsFragment);
            ActionsFragment actionsFragemnt = new ActionsFragment(
                    BsHttpUrls.BS_ACTION_TEAM_LIST,
                    associationId);
            fragments.add(actionsFragemnt);
            actionsFragemnt.setManage();
            DynamicsFragment df = new DynamicsFragment(
                    BsHttpUrls.BS_DYNAMIC_TEAM_LIST, associationId);
            df.setManage();
            fragments.add(df);
            NeedsFragment nf = new NeedsFragment();
            nf.setManage();
            nf.setArgs(BsHttpUrls.BS_NEED_TEAM_LIST, associationId, true);
            fragments.add(nf);
            tvs.add(tv_news);
            tvs.add(tv_action);
            tvs.add(tv_trends);
            tvs.add(tv_needs);
        } else {
            tvs.add(tv_detail);
            // The info tab always comes first in viewer mode and receives the cached association
            // as a string.
            fragments.add(new AssociationInfoFragment(association.toString()));
            // E.g. state 0 leaves only the info fragment with the strip hidden, 1 gives info plus
            // news with the other labels hidden, and 2 gives five tabs.
            switch (state) {
                case AssociationConstans.STATE_NORMAL:
                    hsv.setVisibility(View.GONE);
                    break;
                case AssociationConstans.STATE_FOLLOWED:
                    hsv.setVisibility(View.VISIBLE);
                    fragments.add(new NewsFragment(
                            BsHttpUrls.BS_NEWS_TEAM_LIST, associationId));
                    tvs.add(tv_news);
                    tv_action.setVisibility(View.GONE);
                    tv_trends.setVisibility(View.GONE);
                    tv_needs.setVisibility(View.GONE);
                    break;
                case AssociationConstans.STATE_JOINED:
                    hsv.setVisibility(View.VISIBLE);
                    tv_action.setVisibility(View.VISIBLE);
                    tv_trends.setVisibility(View.VISIBLE);
                    tv_needs.setVisibility(View.VISIBLE);
                    fragments.add(new NewsFragment(
                            BsHttpUrls.BS_NEWS_TEAM_LIST, associationId));
                    fragments.add(new ActionsFragment(
                            BsHttpUrls.BS_ACTION_TEAM_LIST, associationId));
                    fragments.add(new DynamicsFragment(
                            BsHttpUrls.BS_DYNAMIC_TEAM_LIST, associationId));
                    NeedsFragment nf = new NeedsFragment();
                    nf.setArgs(BsHttpUrls.BS_NEED_TEAM_LIST, associationId, true);
                    fragments.add(nf);
                    tvs.add(tv_news);
                    tvs.add(tv_action);
                    tvs.add(tv_trends);
                    tvs.add(tv_needs);
                    break;

                // An unknown state keeps only the info tab, with the strip visible.
                default:
                    break;
            }
        }

        // A new adapter is built on every call, so each redraw replaces the previous set of
        // fragments.
        pagerAdapter = new TabFragmentPagerAdapter(
                getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        ScrollTabUtil.initScrollTab(tvs, viewPager, vLiner, hsv, 0);
    }


    /**
     * The JSON must contain id and state for initData, and both image keys for the immediate first
     * draw to build the pager.
     */
    public static void toAssocition(Context context, JSONObject json) {
        Intent intent = new Intent(context, AssociationActivity.class);
        intent.putExtra("associationJson", json.toString());
        context.startActivity(intent);
    }

    /**
     * Sends an id-only JSON plus the manage flag; initData reads id, then getInt on the absent
     * state throws, so state stays at its default.
     */
    public static void toDynamicManage(Context context, long teamId) {
        Intent intent = new Intent(context, AssociationActivity.class);
        JSONObject json = new JSONObject();
        try {
            json.put("id", teamId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        intent.putExtra("associationJson", json.toString());
        intent.putExtra("isManageDyanmic", true);
        context.startActivity(intent);
    }

}
