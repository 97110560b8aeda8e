/*
 * Shows the user's business cards, one pager page per joined association, or an empty panel with a
 * search button when there are none. checkAssociation chooses between the two states at init and
 * wires a click only for the button that state shows. The card button opens the association behind
 * the page currently shown.
 */
package com.torretro.boss.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.torretro.boss.R;
import com.torretro.boss.adapter.VcardsPagerAdapter;
import com.torretro.boss.core.fragment.BsIndexFragment;
import com.torretro.boss.ui.activity.AssociationActivity;
import com.torretro.boss.utils.SPUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @desc 名片首页
 */
@SuppressLint("ValidFragment")
public class BsVcardFragment extends BsIndexFragment {
    private LinearLayout ll_no_join;
    private Button bt_association;
    //名片列表
    private ViewPager pager;
    private PagerTabStrip pagerTabStrip;
    private VcardsPagerAdapter vpAdapter;
    private Button bt_search_association;

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.bt_search_association:
                getMainActivity().checkMenu(R.id.rb_search);
                break;

            case R.id.bt_association:
                JSONObject association;

                // The current page index selects that association's JSON from the adapter. The
                // listener is set only when the joined list is non-empty, so vpAdapter exists
                // whenever this case runs.
                association = vpAdapter.getItemJson(pager.getCurrentItem());

                AssociationActivity.toAssocition(getActivity(), association);

                break;

            default:
                break;
        }

    }

    @Override
    public void onInit(LayoutInflater inflater, ViewGroup container,
                       Bundle savedInstanceState) {
        View view = inflaterView(inflater, R.layout.fragment_bs_vcard);

        setContentView(view);
        checkAssociation();

        showContentView();

    }

    private void checkAssociation() {
        JSONArray ja = SPUtil.getJoinAssociations();
        if (ja != null && ja.length() > 0) {
            ll_no_join.setVisibility(View.GONE);
            bt_association.setVisibility(View.VISIBLE);

            pagerTabStrip.setTabIndicatorColorResource(R.color.yellow_selected);
            pagerTabStrip.setDrawFullUnderline(true);
            vpAdapter = new VcardsPagerAdapter(getActivity(), ja);
            pager.setAdapter(vpAdapter);
            // Keeps every card page alive off screen; for example, three joined associations give
            // a limit of 3.
            pager.setOffscreenPageLimit(ja.length());
            setClick(bt_association);
        } else {
            ll_no_join.setVisibility(View.VISIBLE);
            bt_association.setVisibility(View.GONE);
            // With no joined association, only the search button is wired, and it switches to the
            // search tab.
            setClick(bt_search_association);
        }
    }

}
