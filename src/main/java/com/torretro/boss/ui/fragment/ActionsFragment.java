/*
 * Shows a team's actions as a pull-to-refresh list built on DynamicPullListFragment. The base
 * receives the url, team id and user id; this class supplies a BsActionAdapter and opens
 * ActionActivity for a tapped row.
 */
package com.torretro.boss.ui.fragment;

import android.annotation.SuppressLint;
import android.view.View;

import com.torretro.boss.adapter.BsActionAdapter;
import com.torretro.boss.ui.activity.ActionActivity;
import com.torretro.boss.ui.fragment.base.DynamicPullListFragment;
import com.drasalin.adapter.ZBaseAdapter;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class ActionsFragment extends DynamicPullListFragment {


    /**
     * 参数
     *
     * @param teamId 社团id
     */
    public ActionsFragment(String url, long teamId,long userId) {
        super(url, teamId,userId);
    }

    /**
     * 参数
     *
     * @param teamId 社团id
     */
    public ActionsFragment(String url, long teamId) {
        // The two-argument form passes 0 as the user id.
        this(url, teamId,0);
    }

    public ActionsFragment() {
        super();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void initView(View view) {
        // mAdapter is not created in this class, so it must already exist when initView runs.
        mAdapter.setOnItemClickListener(new ZBaseAdapter.OnItemClickListener<JSONObject>() {

            @Override
            public void onItemClick(int position, JSONObject json) {
                ActionActivity.toAction(getActivity(), json);
            }
        });
    }

    @Override
    public void addParameter(JSONObject json) throws JSONException {

    }

    @Override
    public ZBaseAdapter createBDBAdapter() {
        // The adapter gets teamId from the fragment arguments, or 0 when no such key is present.
        return new BsActionAdapter(null, getActivity(), getArguments().getLong("teamId", 0));
    }


}
