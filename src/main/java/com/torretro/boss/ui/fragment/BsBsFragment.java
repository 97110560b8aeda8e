/*
 * Runs the chat tab. It embeds a BsChatListFragment in fl_container and reads the joined teams
 * from SPUtil. With no joined teams it shows a prompt whose button switches the main menu to the
 * search tab; otherwise it shows a button that opens chat-member selection.
 */
package com.torretro.boss.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.torretro.boss.R;
import com.torretro.boss.core.fragment.BsIndexFragment;
import com.torretro.boss.ui.activity.CheckUserActivity;
import com.torretro.boss.utils.SPUtil;

import org.json.JSONArray;

public class BsBsFragment extends BsIndexFragment {

    private LinearLayout ll_no_join;
    private Button bt_send_chat, bt_search_association;
    private BsChatListFragment bclFragment;

    /**
     * Request code passed to CheckUserActivity for the member selection.
     */
    private final int requestCodeSelectUser = 11;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_search_association:
                getMainActivity().checkMenu(R.id.rb_search);
                break;
            case R.id.bt_send_chat:
                CheckUserActivity.toCheckChatMember(getActivity(), requestCodeSelectUser);
                break;
            default:
                break;
        }
    }

    @Override
    public void onInit(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setContentView(inflaterView(inflater, R.layout.fragment_bs_bs));
        bclFragment = new BsChatListFragment();
        // The chat list fragment is placed before the joined-team check runs.
        getFragmentManager().beginTransaction().replace(R.id.fl_container, bclFragment).commit();
        hasJoinAssociation();
        showContentView();
    }

    private void hasJoinAssociation() {
        JSONArray ja = SPUtil.getJoinAssociations();
        // A null or empty array both count as not having joined a team.
        if (ja == null || ja.length() <= 0) {
            ll_no_join.setVisibility(View.VISIBLE);
            bt_send_chat.setVisibility(View.GONE);
            // Only the button that is visible gets a click listener, so onClick never receives the
            // hidden one.
            setClick(bt_search_association);
        } else {
            ll_no_join.setVisibility(View.GONE);
            bt_send_chat.setVisibility(View.VISIBLE);
            setClick(bt_send_chat);
        }
    }

}
