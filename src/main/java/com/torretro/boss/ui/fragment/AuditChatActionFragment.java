/*
 * Lists audit entries for a team's chat actions from BS_CHAT_ACTION_AUDIT_LIST. It does this
 * through PullListFragment, with AuditAdapter rows separated by 1 px gray dividers.
 */
package com.torretro.boss.ui.fragment;

import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;

import com.torretro.boss.R;
import com.torretro.boss.adapter.AuditAdapter;
import com.torretro.boss.config.BsHttpUrls;
import com.torretro.boss.core.fragment.PullListFragment;
import com.drasalin.adapter.ZBaseAdapter;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class AuditChatActionFragment extends PullListFragment {


    /**
     * 参数
     *
     * @param teamId 社团id
     */
    public AuditChatActionFragment(long teamId) {
        // The team id is kept in the arguments Bundle under "teamId".
        Bundle data = new Bundle();
        data.putLong("teamId", teamId);
        setArguments(data);
    }

    private long teamId;


    @Override
    public void onClick(View v) {

    }

    @Override
    public void addParameter(JSONObject json) throws JSONException {
        // A teamId of 0 means the request carries no team filter; the key is added only for
        // non-zero ids.
        if (teamId != 0) {
            json.put("teamId", teamId);
        }
    }

    @Override
    public String getUrl() {
        return BsHttpUrls.BS_CHAT_ACTION_AUDIT_LIST;
    }

    @Override
    public void initView(View view) {
        // The height is set after the drawable, because ListView.setDivider resets the divider
        // height from the drawable's intrinsic size.
        xlv.setDivider(new ColorDrawable(getResources().getColor(R.color.gray)));
        xlv.setHeaderDividersEnabled(false);
        xlv.setFooterDividersEnabled(false);
        xlv.setDividerHeight(1);
    }

    @Override
    public ZBaseAdapter createAdapter() {
        return (new AuditAdapter(null, getActivity()));
    }

}
