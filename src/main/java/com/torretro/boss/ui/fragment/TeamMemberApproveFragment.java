/*
 * Lists team member approval entries without paging: requestData replaces the base-class loading
 * with a single GET, and its result array replaces all adapter rows.
 */
package com.torretro.boss.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;

import com.torretro.boss.adapter.TeamMemberApproveAdapter;
import com.torretro.boss.config.BsHttpUrls;
import com.torretro.boss.core.fragment.PullListFragment;
import com.torretro.boss.core.http.BSHResponseListener;
import com.torretro.boss.core.http.HttpRequestUtil;
import com.drasalin.adapter.ZBaseAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class TeamMemberApproveFragment extends PullListFragment {
    private long teamId;

    @Override
    public void onClick(View v) {
    }

    public TeamMemberApproveFragment(long teamId) {
        Bundle args = new Bundle();
        args.putLong("teamId", teamId);
        setArguments(args);
    }

    @Override
    public void addParameter(JSONObject json) throws JSONException {

    }

    @Override
    public void requestData() {
        // addParameter adds nothing and no page number is used, so each call fetches the whole
        // list from getUrl and overwrites the rows.
        HttpRequestUtil.getInstance(getActivity()).get(getUrl(),
                new BSHResponseListener(getActivity(), false) {
                    @Override
                    public void onResultOk(JSONArray result) {
                        super.onResultOk(result);
                        mAdapter.setData(result);
                    }

                    @Override
                    public void onFinish() {
                        xlv.stopLoadMore();
                        xlv.stopRefresh();
                    }
                });
    }

    @Override
    public String getUrl() {
        // The id is appended directly to the path; teamId 7 gives the base URL followed by 7.
        return BsHttpUrls.BS_TEAM_MEMBER_APPROVE_LIST + teamId;
    }

    @Override
    public void initView(View view) {


    }

    @Override
    public ZBaseAdapter createAdapter() {
        return new TeamMemberApproveAdapter(null, getActivity(), teamId);
    }

}
