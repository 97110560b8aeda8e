/*
 * Runs the association feed tab. It picks a current association from the stored joined and
 * followed lists, shows its name and a pager of list fragments, and lets members post new items.
 * onInit calls validateShow, which either keeps the stored choice or falls back to autoCheck; both
 * paths end in checkAssocition, which saves the choice, sets the title and rebuilds the pager
 * through showContent. A receiver registered in onInit and unregistered in onDestroy reacts to a
 * newly chosen association, to refreshed association lists and to refresh requests. The checked
 * association stored through SPUtil is the shared state that every path reads and writes.
 */
package com.torretro.boss.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torretro.boss.R;
import com.torretro.boss.config.BsHttpUrls;
import com.torretro.boss.core.fragment.BsIndexFragment;
import com.torretro.boss.model.Constans.AssociationConstans;
import com.torretro.boss.ui.activity.CheckAssociationActivity;
import com.torretro.boss.ui.activity.SendActionActivity;
import com.torretro.boss.ui.activity.SendDynamicActivity;
import com.torretro.boss.ui.activity.SendNeedActivity;
import com.torretro.boss.ui.activity.SendNewsActivity;
import com.torretro.boss.utils.AlertUtil;
import com.torretro.boss.utils.SPUtil;
import com.drasalin.adapter.TabFragmentPagerAdapter;
import com.drasalin.util.ScrollTabUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc 动态首页
 */
public class BsDynamicFragment extends BsIndexFragment {
    /**
     * Action of the refresh broadcast; the receiver registered in onInit listens for it so other
     * screens can ask this page to reload one of its lists.
     */
    public static final String ACTION_FRENSH = "com.torretro.boss.ui.fragment.BsDynamicFragment.frensh";

    /**
     * Puts one of the frensh* codes into the "frensh" extra; the receiver maps it to a pager page.
     * Nothing happens unless an instance has already run onInit and registered its receiver.
     */
    public static void frensh(Context context, int frensh) {
        Intent intent = new Intent(ACTION_FRENSH);
        intent.putExtra("frensh", frensh);
        context.sendBroadcast(intent);
    }

    /**
     * Refresh codes match the page order that showContent builds for a joined association: 0 news,
     * 1 actions, 2 dynamics, 3 needs.
     */
    public static final int frenshNews = 0;
    public static final int frenshAction = 1;
    public static final int frenshDynamic = 2;
    public static final int frenshNeed = 3;

    private Button bt_search_association;
    private TextView tv_title;
    private TextView bt_send;
    private LinearLayout ll_no_faj;
    private TextView bt_check_association;
    List<View> views = new ArrayList<View>();
    private ViewPager viewPager;
    private FragmentPagerAdapter pagerAdapter;

    private TextView tv_news;
    private TextView tv_action;
    private TextView tv_trends;
    private TextView tv_needs;
    private HorizontalScrollView hsv;
    private View vLiner;

    /**
     * Copied from the checked association's "sendInfo" key in checkAssocition; the value 1 selects
     * the longer send menu, which starts with news.
     */
    private int sendInfo;

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.bt_send:
                // The switch below maps menu positions to screens by sendInfo. With 1 (all_sends),
                // positions 0–3 open news, action, dynamic and need. Otherwise position 0 opens
                // action, 1 dynamic and 2 need. For example, sendInfo 0 with position 1 opens
                // SendDynamicActivity. Every screen gets the stored checked association id.
                String[] sends = getResources().getStringArray(R.array.sends);
                if (sendInfo == 1) {
                    sends = getResources().getStringArray(R.array.all_sends);
                }
                df = AlertUtil.alert(getActivity(), null, sends,
                        new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent,
                                                    View view, int position, long id) {
                                switch (position) {
                                    case 0:
                                        if (sendInfo == 1) {
                                            SendNewsActivity.sedNews(getActivity(), SPUtil.getCheckedAssociationId());
                                        } else {
                                            SendActionActivity.sendAction(getActivity(), SPUtil.getCheckedAssociationId());
                                        }
                                        break;
                                    case 1:
                                        if (sendInfo == 1) {
                                            SendActionActivity.sendAction(getActivity(), SPUtil.getCheckedAssociationId());
                                        } else {
                                            SendDynamicActivity.SendDynamic(getActivity(), SPUtil.getCheckedAssociationId());
                                        }
                                        break;
                                    case 2:
                                        if (sendInfo == 1) {
                                            SendDynamicActivity.SendDynamic(getActivity(), SPUtil.getCheckedAssociationId());
                                        } else {
                                            SendNeedActivity.sendNeed(getActivity(), SPUtil.getCheckedAssociationId());
                                        }
                                        break;
                                    case 3:
                                        SendNeedActivity.sendNeed(getActivity(), SPUtil.getCheckedAssociationId());

                                        break;
                                    default:
                                        break;

                                }
                                // The dialog is dismissed after any tap, including an unmatched
                                // position.
                                df.dismiss();
                            }
                        });
                break;
            case R.id.bt_check_association:
                CheckAssociationActivity.toCheckAssociation(this, SPUtil.getCheckedAssociationId());
                break;
            case R.id.bt_search_association:
                // Switches the host activity to its search tab; as the last case it needs no
                // break.
                getMainActivity().checkMenu(R.id.rb_search);
        }
    }

    private DialogFragment df;

    @Override
    public void onInit(LayoutInflater inflater, ViewGroup container,
                       Bundle savedInstanceState) {
        // validateShow writes to the title, buttons and pager, so it must run after the content
        // view is set.
        View view = inflaterView(inflater, R.layout.fragment_bs_trends);

        setContentView(view);

        validateShow();

        showContentView();


        setClick(bt_check_association, bt_send, bt_search_association);
        // Registered on the host activity; onDestroy unregisters it from the same activity, so the
        // pair must stay together.
        IntentFilter filter = new IntentFilter("com.torretro.boss.ui.activity.CheckAssociationActivity.checkedAssociation");
        filter.addAction("com.torretro.boss.utils.BsDataRequestUtil.requestedASSFAJ");
        filter.addAction(ACTION_FRENSH);
        getActivity().registerReceiver(receiver, filter);

    }

    /**
     * Dispatches on action: refreshed association lists may change or replace the checked
     * association, a chosen association is shown directly, and a refresh code reloads one list and
     * moves the pager to it.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.torretro.boss.utils.BsDataRequestUtil.requestedASSFAJ".equals(action)) {

                // Id of the association whose state changed; 0 when the extra is missing.
                long updateId = intent.getLongExtra("updateId", 0);

                // No association has been checked yet (id 0), so the first joined one is picked,
                // or else the first followed one.
                if (SPUtil.getCheckedAssociationId() == 0) {
                    autoCheck(SPUtil.getJoinAssociations(),
                            SPUtil.getFollowAssociations());
                } else if (SPUtil.getCheckedAssociationId() == updateId) {
                    int state = intent.getIntExtra("state", -1);
                    switch (state) {
                        // STATE_NORMAL replaces the checked association with autoCheck's pick. For
                        // STATE_FOLLOWED or STATE_JOINED the page is rebuilt only when the state
                        // differs. For example, stored FOLLOWED and broadcast JOINED gives all
                        // four pages and the send button. A missing state (-1) or any other value
                        // does nothing.
                        case AssociationConstans.STATE_NORMAL:
                            autoCheck(SPUtil.getJoinAssociations(),
                                    SPUtil.getFollowAssociations());
                            break;
                        case AssociationConstans.STATE_FOLLOWED:
                        case AssociationConstans.STATE_JOINED:
                            JSONObject checkedAssociation = SPUtil.getCheckedAssociation();
                            try {
                                if (checkedAssociation.getInt("state") != state) {
                                    checkedAssociation.put("state", state);
                                    checkAssocition(checkedAssociation);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                    }
                }

            } else if ("com.torretro.boss.ui.activity.CheckAssociationActivity.checkedAssociation".equalsIgnoreCase(action)) {
                // The chosen association arrives as a JSON string; a parse failure is logged and
                // the current selection stays.
                String assStr = intent.getStringExtra("KEY_ASSOCIATION_JSONSTR");
                try {
                    JSONObject json = new JSONObject(assStr);
                    checkAssocition(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (ACTION_FRENSH.equals(action)) {
                // A missing extra defaults to 0, the news page. Each code reloads the fragment
                // created by showContent and selects its page index.
                int frensh = intent.getIntExtra("frensh", 0);
                switch (frensh) {
                    case frenshNews:
                        newsFragment.frensh();
                        viewPager.setCurrentItem(0);
                        break;
                    case frenshAction:
                        actionsFragment.frensh();
                        viewPager.setCurrentItem(1);
                        break;
                    case frenshDynamic:
                        viewPager.setCurrentItem(2);
                        dynamicsFragment.frensh();
                        break;
                    case frenshNeed:
                        viewPager.setCurrentItem(3);
                        needsFragment.frensh();
                        break;
                    default:
                        break;

                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onInit.
        getActivity().unregisterReceiver(receiver);
    }

    /**
     * Prefers the first joined association over the first followed one and stamps its "state",
     * because showContent decides from that state whether to show the member pages. When both
     * lists are empty or null, it only hides the send button and shows the ll_no_faj panel; the
     * title and pager keep whatever they showed before.
     */
    private void autoCheck(JSONArray joins, JSONArray follows) {
        if (joins != null && joins.length() > 0) {
            try {
                JSONObject json = joins.getJSONObject(0);
                json.put("state", AssociationConstans.STATE_JOINED);

                checkAssocition(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (follows != null && follows.length() > 0) {
            try {
                JSONObject json = follows.getJSONObject(0);
                json.put("state", AssociationConstans.STATE_FOLLOWED);
                checkAssocition(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            bt_send.setVisibility(View.GONE);
            ll_no_faj.setVisibility(View.VISIBLE);
        }
    }

    // 校验已选社团是否仍在已加入或已关注列表中，且状态一致
    private boolean validateCheckedInFaj(JSONObject association, JSONArray joins, JSONArray follows) {

        // Matching needs both id and state, so a choice stored as joined that now appears only in
        // follows fails. A list entry that lacks id or state is logged and skipped. If the checked
        // association itself lacks either key, the result is false.
        try {
            int state = association.getInt("state");
            long checkedId = association.getLong("id");

            if (joins != null && joins.length() > 0) {
                for (int i = 0; i < joins.length(); i++) {
                    JSONObject json;
                    try {
                        json = joins.getJSONObject(i);

                        if (checkedId == json.getLong("id") && state == json.getLong("state")) {
                            return true;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
            if (follows != null && follows.length() > 0) {
                for (int i = 0; i < follows.length(); i++) {
                    JSONObject json;
                    try {
                        json = follows.getJSONObject(i);

                        if (checkedId == json.getLong("id") && state == json.getLong("state")) {
                            return true;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return false;
    }

    /**
     * Runs once at init. It keeps the stored choice only if validateCheckedInFaj still finds it
     * with the same state; otherwise autoCheck picks again from the current lists.
     */
    private void validateShow() {

        JSONArray joins = SPUtil.getJoinAssociations();
        JSONArray follows = SPUtil.getFollowAssociations();

        JSONObject checkedAssociation = SPUtil.getCheckedAssociation();

        if (checkedAssociation == null || !validateCheckedInFaj(SPUtil.getCheckedAssociation(), joins, follows)) {

            autoCheck(joins, follows);
        } else {
            checkAssocition(checkedAssociation);
        }

    }

    /**
     * Saves the choice before reading it, so JSON without teamName is still stored. The first
     * missing key stops the remaining steps. sendInfo is read last, so without it the pages still
     * show but the previous sendInfo stays in effect. The receiver calls this method too.
     */
    public void checkAssocition(JSONObject json) {

        ll_no_faj.setVisibility(View.GONE);
        bt_search_association.setVisibility(View.VISIBLE);
        SPUtil.saveCheckedAssociation(json);

        try {
            int state = json.getInt("state");
            tv_title.setText(json.getString("teamName"));
            showContent(state == AssociationConstans.STATE_JOINED);
            sendInfo = json.getInt("sendInfo");


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private NewsFragment newsFragment;

    /**
     * Each getter reuses one fragment instance and reapplies its list url and the current checked
     * id on every call, so a new choice reaches the same fragment when showContent rebuilds the
     * pager.
     */
    private NewsFragment getNewsFragment() {
        if (newsFragment == null) {
            newsFragment = new NewsFragment();
        }
        newsFragment.setArgs(BsHttpUrls.BS_NEWS_TEAM_LIST, SPUtil.getCheckedAssociationId());
        return newsFragment;
    }

    private ActionsFragment actionsFragment;

    private ActionsFragment getActionsFragment() {
        if (actionsFragment == null) {
            actionsFragment = new ActionsFragment();
        }
        actionsFragment.setArgs(BsHttpUrls.BS_ACTION_TEAM_LIST, SPUtil.getCheckedAssociationId());
        return actionsFragment;
    }

    private DynamicsFragment dynamicsFragment;

    private DynamicsFragment getDynamicsFragment() {
        if (dynamicsFragment == null) {
            dynamicsFragment = new DynamicsFragment();
        }
        dynamicsFragment.setArgs(BsHttpUrls.BS_DYNAMIC_TEAM_LIST, SPUtil.getCheckedAssociationId());
        return dynamicsFragment;
    }

    private NeedsFragment needsFragment;

    private NeedsFragment getNeedsFragment() {
        if (needsFragment == null) {
            needsFragment = new NeedsFragment();
        }
        // Unlike the other three lists, this setArgs call takes an extra true argument.
        needsFragment.setArgs(BsHttpUrls.BS_NEED_TEAM_LIST, SPUtil.getCheckedAssociationId(), true);
        return needsFragment;
    }

    /**
     * The news page is always present; the other three pages, their labels, the tab scroller and
     * the send button appear only for a joined association. For example, a followed association
     * gets one page with the tabs and send button hidden. initScrollTab pairs each label with the
     * page at the same index and starts on page 0.
     */
    public void showContent(boolean joined) {
        bt_send.setVisibility(joined ? View.VISIBLE : View.GONE);
        List<Fragment> fragments = new ArrayList<Fragment>();
        List<TextView> tvs = new ArrayList<TextView>();

        fragments.add(getNewsFragment());
        tvs.add(tv_news);

        hsv.setVisibility(joined ? View.VISIBLE : View.GONE);
        if (joined) {
            fragments.add(getActionsFragment());
            fragments.add(getDynamicsFragment());
            fragments.add(getNeedsFragment());

            tvs.add(tv_action);
            tvs.add(tv_trends);
            tvs.add(tv_needs);
        }
        // A fresh adapter is built on every call so the page count can switch between one and
        // four.
        pagerAdapter = new TabFragmentPagerAdapter(getActivity().getSupportFragmentManager(), fragments);

        viewPager.setAdapter(pagerAdapter);

        ScrollTabUtil.initScrollTab(tvs, viewPager, vLiner, hsv, 0);
    }

}
