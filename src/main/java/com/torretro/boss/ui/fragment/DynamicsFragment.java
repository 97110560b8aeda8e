/*
 * A pull-to-refresh list of team dynamics that plugs a BsDynamicAdapter into
 * DynamicPullListFragment and adds no views, clicks or request parameters of its own. It can be
 * built with a url and team, or empty; BsDynamicFragment uses the empty form and later sets the
 * url and team through setArgs.
 */
package com.torretro.boss.ui.fragment;

import android.annotation.SuppressLint;
import android.view.View;

import com.torretro.boss.adapter.BsDynamicAdapter;
import com.torretro.boss.ui.fragment.base.DynamicPullListFragment;
import com.drasalin.adapter.ZBaseAdapter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc 动态列表
 */
@SuppressLint("ValidFragment")
public class DynamicsFragment extends DynamicPullListFragment {
    public DynamicsFragment(String url, long teamId) {
        // With no user id given, 0 is passed to the base class.
        this(url, teamId, 0);
    }

    public DynamicsFragment() {
    }



    public DynamicsFragment(String url, long teamId, long userId) {
        super(url, teamId, userId);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            default:
                break;
        }

    }

    /*
     * (non-Javadoc)
     * 
     * @see com.torretro.boss.ui.fragment.base.DynamicPullListFragment#createBDBAdapter()
     */
    @Override
    public ZBaseAdapter createBDBAdapter() {
        // The adapter starts with no data.
        return new BsDynamicAdapter(null, getActivity());
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.torretro.boss.ui.fragment.base.DynamicPullListFragment#initView(android.view.View)
     */
    @Override
    public void initView(View view) {

    }

    /*
     * (non-Javadoc)
     * 
     * @see com.torretro.boss.ui.fragment.base.DynamicPullListFragment#addParameter(org.json.JSONObject)
     */
    @Override
    public void addParameter(JSONObject json) throws JSONException {

    }

}
