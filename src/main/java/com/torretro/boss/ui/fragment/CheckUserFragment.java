/*
 * A card list for one team that lets the user pick members, one or many, with some ids ticked in
 * advance. The constructor keeps team, check and single in fields and also stores them with the
 * preselected ids in the arguments. createAdapter builds the CheckUserAdapter from those values,
 * and getCheckUserAdapter hands it back so the selection can be read.
 */
package com.torretro.boss.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.torretro.boss.adapter.CheckUserAdapter;
import com.torretro.boss.model.User;
import com.drasalin.adapter.ZBaseAdapter;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class CheckUserFragment extends VcardsFragment {

    public long getTeamId() {
        return teamId;
    }

    private boolean check;
    private long teamId;
    private boolean single;

    /**
     * Defaults to allowing more than one selection.
     */
    public CheckUserFragment(long teamId, boolean check, long[] checkedIds) {
        this(teamId, check, checkedIds, false);

    }

    public CheckUserFragment(long teamId, boolean check, long[] checkedIds, boolean single) {
        super(teamId);
        this.teamId = teamId;
        this.check = check;
        this.single = single;
        // createAdapter reads only checkedIds from these arguments; teamId, check and single come
        // from the fields.
        Bundle args = new Bundle();
        args.putLong("teamId", teamId);
        args.putBoolean("check", check);
        args.putLongArray("checkedIds", checkedIds);
        args.putBoolean("single", single);
        setArguments(args);
    }


    @Override
    public ZBaseAdapter createAdapter() {
        CheckUserAdapter cua = new CheckUserAdapter(getActivity(), null, check, teamId);

        if (getArguments() != null) {
            // Each preselected id becomes a User(id) so the adapter can mark it; a missing array
            // gives an empty selection.
            long[] checkedIds = getArguments().getLongArray("checkedIds");
            List<User> checkeds = new ArrayList<User>();

            if (checkedIds != null && checkedIds != null) {
                for (long id : checkedIds) {
                    checkeds.add(new User(id));
                }
            }

            cua.setCheckeds(checkeds);
        }

        cua.setSingle(single);


        return cua;
    }


    public CheckUserAdapter getCheckUserAdapter() {
        // Assumes mAdapter holds the CheckUserAdapter built by createAdapter.
        return (CheckUserAdapter) mAdapter;
    }

}
